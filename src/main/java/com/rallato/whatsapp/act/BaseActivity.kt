/*
 * An abstract activity base that runs subclass setup in a fixed order and drives a custom action
 * bar built into each screen's layout: a left button, a title, a right button and a search field
 * that takes the title's place. The subclass supplies the layout and setup steps, and
 * initActionBar looks up the bar views and shapes them by ActionbarType. Clicks and keyboard
 * search actions then call back into clickAbLeft and clickAbRight. The click handlers dereference
 * the bar fields with !!, so initActionBar must run before any bar click arrives. Whether the
 * search field is open is read from the title's visibility.
 */
package com.rallato.whatsapp.act

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rallato.whatsapp.R
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.utils.UtilSystem

/***********************************************************
 *
 *  액티비티 베이스
 *
 ***********************************************************/
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Layout resource id that onCreate passes to setContentView.
     */
    protected abstract fun getContentView(): Int
    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun clickAbLeft()
    protected abstract fun clickAbRight()


    /**
     * Set by initActionBar; clickSearchButton compares it with STORAGE to call clickAbRight
     * directly instead of opening the search field.
     */
    var abType: Enum<ActionbarType>? = null

    /**
     * These bar views stay null until initActionBar finds them, and every later use dereferences
     * them with !!.
     */
    var llAbContainer: LinearLayout? = null
    var ibAbLeft: ImageButton? = null
    var ibAbRight: ImageButton? = null
    var tvAbTitle: TextView? = null
    var etAbSearch: EditText? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(getContentView())
        // initData runs before initView, so view setup can use whatever initData prepared.
        initData()
        initView()
        supportActionBar!!.hide() // 초기화 후 액션바 한번 더 숨김
    }


    protected fun initActionBar(abType: Enum<ActionbarType>, title: String?) {
        this.abType = abType
        // The lookups search the whole window hierarchy, so the layout from getContentView must
        // contain every one of these ids or the !! calls below throw.
        llAbContainer = window.decorView.findViewById(R.id.ll_ab_container)
        ibAbLeft = window.decorView.findViewById(R.id.ib_ab_left)
        ibAbRight = window.decorView.findViewById(R.id.ib_ab_right)
        tvAbTitle = window.decorView.findViewById(R.id.tv_ab_title)
        etAbSearch = window.decorView.findViewById(R.id.et_ab_search)

        // 하단 네비게이션 바 숨김에 따른 패딩설정
        window.decorView.setOnSystemUiVisibilityChangeListener { flag ->
            setBottomPaddingByNavigationBar(flag)
        }

        // 검색 버튼 리스너
        etAbSearch!!.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            // Only the keyboard's search action is handled. Non-empty text triggers clickAbRight,
            // and the bar then returns to title mode whatever the text was. Returning true
            // consumes the action; any other action returns false and gets default handling.
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var rtn = false
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(etAbSearch!!.text.toString())) {
                        // Called before setText(null), so the subclass can still read the query
                        // from etAbSearch.
                        clickAbRight()
                    }
                    etAbSearch!!.setText(null)
                    tvAbTitle!!.visibility = View.VISIBLE
                    etAbSearch!!.visibility  = View.GONE
                    ibAbRight!!.setImageResource(R.drawable.btn_search)
                    UtilSystem.hideKeyboard(this@BaseActivity, etAbSearch)

                    rtn = true
                }
                return rtn
            }
        })



        // Both buttons route to this activity's onClick, which tells them apart by view id.
        ibAbLeft!!.setOnClickListener(this)
        ibAbRight!!.setOnClickListener(this)


        // title
        if (title == null || title.isEmpty()) {
            // INVISIBLE rather than GONE keeps the title's space in the bar.
            tvAbTitle!!.visibility = View.INVISIBLE
        } else {
            tvAbTitle!!.text = title
            tvAbTitle!!.visibility = View.VISIBLE
        }

        when {
            // Only MAIN and LIST keep the right button as a search toggle. Every other type hides
            // it and removes its listener, so taps on it no longer reach onClick.
            abType === ActionbarType.MAIN -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_menu)
                ibAbRight!!.setImageResource(R.drawable.btn_search)
            }
            abType === ActionbarType.LIST -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_back)
                ibAbRight!!.setImageResource(R.drawable.btn_search)
            }
            abType === ActionbarType.STORAGE -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_back)
                ibAbRight!!.visibility = View.INVISIBLE
                ibAbRight!!.setOnClickListener(null)
            }
            abType === ActionbarType.RECORDER -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_back)
                ibAbRight!!.visibility = View.INVISIBLE
                ibAbRight!!.setOnClickListener(null)
            }
            abType === ActionbarType.PLAYER -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_close)
                ibAbRight!!.visibility = View.INVISIBLE
                ibAbRight!!.setOnClickListener(null)
            }
            abType === ActionbarType.MAKING_EDIT -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_close)
                ibAbRight!!.visibility = View.INVISIBLE
                ibAbRight!!.setOnClickListener(null)
            }
            abType === ActionbarType.MAKING_LIST -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_back)
                ibAbRight!!.visibility = View.INVISIBLE
                ibAbRight!!.setOnClickListener(null)
            }
            abType === ActionbarType.SEARCH_LIST -> {
                ibAbLeft!!.setImageResource(R.drawable.btn_back)
                ibAbRight!!.visibility = View.INVISIBLE
                ibAbRight!!.setOnClickListener(null)
            }
        }
    }

    /**
     * The right button goes through the search toggle rather than straight to clickAbRight.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ib_ab_left -> clickAbLeft()
            R.id.ib_ab_right -> clickSearchButton()
        }
    }

    // 검색 버튼 클릭 처리
    private fun clickSearchButton(){
        // Each tap moves through three states. If the title is visible, the field opens with the
        // keyboard. If the field holds text, for example "abc", the tap only clears it. If the
        // field is empty, the tap closes it. Only the keyboard search action submits a query.
        if(abType == ActionbarType.STORAGE){
            clickAbRight() // 저장소 타입은 바로 처리
        } else {
            if (tvAbTitle!!.visibility == View.VISIBLE) { // 검색창 닫힌 상태 -> 열기
                tvAbTitle!!.visibility = View.GONE
                etAbSearch!!.visibility = View.VISIBLE
                ibAbRight!!.setImageResource(R.drawable.ntn_delete_text)
                etAbSearch!!.requestFocus() // 입력을 위해 포커스 요청
                UtilSystem.showKeyboard(this, etAbSearch) // 키보드 보이기
            } else { // 검색창 열린 상태
                if (etAbSearch!!.text.toString().isNotEmpty()) {
                    etAbSearch!!.setText(null)
                } else {
                    tvAbTitle!!.visibility = View.VISIBLE
                    etAbSearch!!.visibility = View.GONE
                    ibAbRight!!.setImageResource(R.drawable.btn_search)
                    UtilSystem.hideKeyboard(this, etAbSearch) // 키보드 숨기기
                }
            }
        }
    }

    /**
     * The pending transition is set right after super.finish() so the slide-out animation applies
     * to this closing activity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_slide_stop, R.anim.anim_slide_out_right)
    }

    override fun onResume() {
        super.onResume()
    }

    fun hideSystemUi() { // 네비게이션 바 영역까지 레이아웃 확장, 몰입 모드
        // The navigation bar is hidden and the layout flags let content extend under it; the
        // sticky flag brings bars back only briefly on a swipe.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }


    private fun setBottomPaddingByNavigationBar(flag: Int) {
    }



}
