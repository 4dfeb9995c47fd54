package com.rallato.whatsapp.act

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.rallato.whatsapp.R
import com.rallato.whatsapp.adapter.BellListAdapter
import com.rallato.whatsapp.adapter.CategorySubListAdapter
import com.rallato.whatsapp.bus.BusNotifyListPlayAudio
import com.rallato.whatsapp.bus.BusNotifyListShowPlayer
import com.rallato.whatsapp.bus.BusProvider
import com.rallato.whatsapp.data.ProductData
import com.rallato.whatsapp.data.req.ReqProductData
import com.rallato.whatsapp.data.res.ResProductData
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.enums.SortType
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.NetworkManager
import com.rallato.whatsapp.manager.PropertyManager
import com.rallato.whatsapp.statics.APIErrorCode
import com.rallato.whatsapp.statics.CategoryCode
import com.rallato.whatsapp.statics.EffectCategoryCode
import com.rallato.whatsapp.utils.ScrollListView
import com.squareup.otto.Subscribe

class EffectListActivity : BaseActivity() {
    lateinit var categorySubList: Array<out String>
    var categorySubCode = 0
    var categoryCode = 0
    var bellList = ArrayList<ProductData>() // 벨, 투기..목록을 담는 곳
    var bellListAdapter: BellListAdapter? = null // 벨,투기 목록 어댑터
    var audioManager: AudioManager? = null // 오디오 관리자
    var reqBellData = ReqProductData() // 요청 모델
    var isListEnd = false // 마지막 리스트인지 체크
    var isPaging = false // 페이징 체크를 위한 변수

    // 한페이지당 보여질 아이템 수 - Default value : 20
    val PAGE_SIZE = 20

    protected override fun getContentView(): Int {
        return R.layout.activity_effect_list
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("ACTIONBAR_TITLE")
        initActionBar(ActionbarType.LIST, title)
    }

    override fun onResume() {
        super.onResume()
        // Subscribed only while in front, so a list screen below another one answers no rows.
        BusProvider.getInstance().register(this)
    }

    override fun onPause() {
        BusProvider.getInstance().unregister(this)
        super.onPause()
    }

    /* ----- abstract method override ------ */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.tvSubCategory -> subCategoryCollapse()
        }
    }
    /**
     * 데이터 초기화.
     */
    protected override fun initData() {
        categorySubList = resources.getStringArray(R.array.effect_sound_menus)

        // 초기화 로딩
        val llProgress = findViewById<LinearLayout>(R.id.llProgress)
        llProgress.visibility = View.VISIBLE

        // 데이터와 함께 전달받은 카테고리 값.
        categoryCode = intent.getIntExtra("CATEGORY_CODE", 0)
        categorySubCode = intent.getIntExtra("CATEGORY_SUB_CODE", 0)

        // 리스트 부분 요청 필드
        reqBellData.userNo = PropertyManager.getInstance().getUserNo()
        reqBellData.pageNo = 1
        reqBellData.pageSize = PAGE_SIZE
        reqBellData.productCategoryCode = categoryCode // 카테고리 코드
        reqBellData.productCategorySubCode = categorySubCode // 서브 카테고리 코드
        reqBellData.orderBy = SortType.NEW.type // 정렬 기준
        NetworkManager.getInstance().getProductList(
            this@EffectListActivity,
            reqBellData,
            object : NetworkManager.OnNetworkResultListener<ResProductData> {
                override fun onResult(data: ResProductData) {
                    // 초기화 로딩 종료
                    val llProgress = findViewById<LinearLayout>(R.id.llProgress)
                    llProgress.visibility = View.GONE

                    if (data.errcode == APIErrorCode.SUCCESS) {
                        // The server marks the last page with "Y". Once this is set, the
                        // bottom-reached listener stops asking for more pages.
                        isListEnd = data.end_yn == "Y"
                        bellList.addAll(data.list)
                        // The adapter and the scroll listener are only attached here. When the
                        // first page is empty, they stay unset until a later sub-category result
                        // fills the list.
                        initListView()
                    } else {
                        Toast.makeText(this@EffectListActivity, data.errmsg, Toast.LENGTH_SHORT)
                            .show()
                        finish()
                    }
                }
            })
    }

    /**
     * 전체 뷰 초기화.
     */
    protected override fun initView() {
        val lvSubCategory = findViewById<ListView>(R.id.lvSubCategory)
        lvSubCategory.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            // 이펙트 서브 카테고리 초기값 계산.
            selectSubCategory(position + EffectCategoryCode.ANIMALS)
        }
        val adapter = CategorySubListAdapter(this, categorySubList)
        lvSubCategory.adapter = adapter

        // 설정되어있는 서브카테고리로 이름 세팅.
        val tvSubCategory = findViewById<TextView>(R.id.tvSubCategory)
        // Sub-category codes start at 11, so code minus 11 is the index into categorySubList. For
        // example, code 13 selects the third label. This relies on initData having already loaded
        // categorySubList and categorySubCode.
        tvSubCategory.text = categorySubList[categorySubCode - EffectCategoryCode.ANIMALS]
        findViewById<View>(R.id.tvSubCategory).setOnClickListener(this)
    }

    /**
     * 오디오 세팅.
     *
     * @param position 재생할 소리 포지션.
     */
    fun initAudio(position: Int) {
        // 미리듣기 사운드 설정
        val url = bellList[position].sample_url
        audioManager = AudioManager(this@EffectListActivity, url)
        audioManager!!.setOnAudioListener { mediaPlayer, state ->
            // 상태값에 따라 액션을 수행한다.
            when (state) {
                // Playback starts only after preparation reports it is ready. That is why
                // preparePlayer is called below instead of play.
                AudioState.AUDIO_STATE_PREAPRED -> audioManager!!.play()
                AudioState.AUDIO_STATE_COMPLETE -> {
                    // Rewinding keeps the player prepared for the same sample. Clearing every
                    // isSelected flag resets the play state shown in the list once playback
                    // finishes.
                    audioManager!!.mediaPlayer.seekTo(0)
                    for (data in bellList) {
                        data.isSelected = false
                    }
                    bellListAdapter!!.notifyDataSetChanged()
                }
                // After reload swaps the sample URL, the player is prepared again, and the
                // prepared state then starts playback.
                AudioState.AUDIO_STATE_RELOAD -> audioManager!!.preparePlayer()
                else -> {}
            }
        }
        audioManager!!.preparePlayer()
    }

    /**
     * 리스트뷰 초기화.
     */
    fun initListView() {
        if (!bellList.isEmpty()) {
            findViewById<View>(R.id.slvBell).visibility = View.VISIBLE
            findViewById<View>(R.id.tvInvalidList).visibility = View.GONE

            // 벨 리스트 세팅
            bellListAdapter = BellListAdapter(this@EffectListActivity, bellList)
            findViewById<ScrollListView>(R.id.slvBell).setOnBottomReachedListener {
                // 페이징 종료된 데이터는 요청을 하지 않는다.
                if (!isListEnd) {
                    pagingList() // 페이징
                }
            }
            findViewById<ScrollListView>(R.id.slvBell).adapter = bellListAdapter
        } else {
            findViewById<View>(R.id.slvBell).visibility = View.GONE
            findViewById<View>(R.id.tvInvalidList).visibility = View.VISIBLE
        }
    }

    /**
     * 해당 엑티비티 액션바 왼쪽 클릭시 수행할 액션.
     */
    protected override fun clickAbLeft() {
        finish()
    }

    /**
     * 해당엑티비티 액션바 오른쪽 클릭시 수행할 액션.
     */
    protected override fun clickAbRight() {
        showSearchActivity()
    }

    /**
     * 리스트뷰 페이징.
     */
    fun pagingList() {
        // This guards against repeated bottom-reached callbacks sending several page requests at
        // once. The flag is cleared only when a page arrives successfully.
        if (!isPaging) {
            // 로딩
            val llProgress = findViewById<LinearLayout>(R.id.llProgress)
            llProgress.visibility = View.VISIBLE

            // 페이징 진행 체크
            isPaging = true

            // 요청 번호 증가
            reqBellData.pageNo = reqBellData.pageNo + 1
            val pageSubCode = reqBellData.productCategorySubCode

            NetworkManager.getInstance().getProductList(
                this@EffectListActivity,
                reqBellData,
                object : NetworkManager.OnNetworkResultListener<ResProductData> {
                    override fun onResult(data: ResProductData) {
                        // A page of a sub-category that is no longer chosen is dropped.
                        if (pageSubCode != reqBellData.productCategorySubCode) {
                            isPaging = false
                            return
                        }
                        // 로딩 끝
                        val llProgress = findViewById<LinearLayout>(R.id.llProgress)
                        llProgress.visibility = View.GONE
                        if (data.errcode == APIErrorCode.SUCCESS) {
                            findViewById<View>(R.id.slvBell).visibility = View.VISIBLE
                            findViewById<View>(R.id.tvInvalidList).visibility = View.GONE

                            // 페이징 종료 유무
                            isListEnd = data.end_yn == "Y"
                            // New items are appended, so earlier pages keep their positions. Bus
                            // events that use those positions still point at the same items.
                            bellList.addAll(data.list) // arraylist 에 데이터 담음
                            bellListAdapter!!.notifyDataSetChanged()

                            // 페이징 진행 끝.
                            isPaging = false
                        } else {
                            findViewById<View>(R.id.slvBell).visibility = View.GONE
                            findViewById<View>(R.id.tvInvalidList).visibility = View.VISIBLE
                            Toast.makeText(this@EffectListActivity, data.errmsg, Toast.LENGTH_SHORT)
                                .show()
                            finish()
                        }
                    }
                })
        }
    }

    /**
     * 서브 카테고리 선택.
     *
     * @param selectedSubCategoryCode 선택된 서브 카테고리 코드.
     */
    fun selectSubCategory(selectedSubCategoryCode: Int) {
        // 카테고리 인식자를 접는다.
        subCategoryCollapse()

        // 현재 서브 카테고리 코드를 설정.
        categorySubCode = selectedSubCategoryCode

        // 서브 카테고리 이름으로 라벨 세팅.
        val tvSubCategory = findViewById<TextView>(R.id.tvSubCategory)
        // This uses the same offset as initView: the code minus 11 is the label index.
        tvSubCategory.text = categorySubList[selectedSubCategoryCode - EffectCategoryCode.ANIMALS]

        // 로딩
        val llProgress = findViewById<LinearLayout>(R.id.llProgress)
        llProgress.visibility = View.VISIBLE
        // 서브 카테고리값으로 필터를 걸어서 리스트를 다시 불러온다.

        // 페이징 종료 체크 초기화
        isListEnd = false

        // 페이징 처리될 페이지를 초기화
        reqBellData.pageNo = 1

        // 새로운 서브 카테고리 값으로 설정.
        reqBellData.productCategorySubCode = selectedSubCategoryCode

        // 상품리스트 요청 진행
        NetworkManager.getInstance().getProductList(this@EffectListActivity, reqBellData, object : NetworkManager.OnNetworkResultListener<ResProductData?> {
            override fun onResult(data: ResProductData?) {
                // 로딩 끝
                val llProgress = findViewById<LinearLayout>(R.id.llProgress)
                llProgress.visibility = View.GONE
                if (data!!.errcode == APIErrorCode.SUCCESS) {

                    // 해당 데이터가 있을 경우.
                    if (data.list.size > 0) {
                        findViewById<View>(R.id.slvBell).visibility = View.VISIBLE
                        findViewById<View>(R.id.tvInvalidList).visibility = View.GONE

                        // 페이징 종료 유무
                        isListEnd = data.end_yn == "Y"

                        // 기존 리스트 데이터 비우고 새로운 값을 넣는다.
                        bellList.clear()
                        bellList.addAll(data.list) // arraylist 에 데이터 담음
                        // 처음 목록이 비어 있었다면 어댑터가 아직 없다.
                        if (bellListAdapter == null) {
                            initListView()
                        } else {
                            bellListAdapter!!.notifyDataSetChanged()
                        }

                        // 가장 최상단으로 리스트를 올려준다.
                        findViewById<View>(R.id.slvBell).post { findViewById<ScrollListView>(R.id.slvBell).smoothScrollToPosition(0) }
                    } else {
                        findViewById<View>(R.id.slvBell).visibility = View.GONE
                        findViewById<View>(R.id.tvInvalidList).visibility = View.VISIBLE
                    }
                } else {
                    Toast.makeText(this@EffectListActivity, data.errmsg, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        })
    }

    /**
     * 서브 카테고리 접기/펼치기 처리.
     */
    fun subCategoryCollapse() {

        // 전체 카테고리 아이콘 및 리스트 보여주고 감추고..처리
        // 접기/펼치기 처리
        val isVisible = findViewById<ListView>(R.id.lvSubCategory).visibility == View.GONE
        if (isVisible) {
            findViewById<ImageView>(R.id.ivSubCategoryCollapse).rotation = 180f
            findViewById<ListView>(R.id.lvSubCategory).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivSubCategoryCollapse).rotation = 0f
            findViewById<ListView>(R.id.lvSubCategory).visibility = View.GONE
        }
    }

    /* ----- extend method override ------ */
    /**
     * 화면 정지시 수행하는 액션.
     */
    override fun onStop() {
        super.onStop()
        if (audioManager != null) {
            // Stopping is done only while the player is playing. The player itself stays alive
            // until onDestroy releases it.
            if (audioManager!!.mediaPlayer.isPlaying) {
                audioManager!!.stop()
            }
        }
    }

    /**
     * 화면이 종료되었을때 수행하는 액션.
     */
    override fun onDestroy() {
        if (audioManager != null) {
            audioManager!!.release()
        }
        super.onDestroy()
    }

    /* ----- 사용자 정의 OTTO 이벤트 리스너 ----- */
    /**
     * 벨 플레이어 화면 보여주기 이벤트 수신.
     *
     * @param event 아이템 클릭 이벤트.
     */
    @Subscribe
    fun showWhatsappPlayer(event: BusNotifyListShowPlayer) {
        // 해당 포지션의 데이터 가져오기.
        val data = bellList[event.position]
        // The category name comes from the item's own category code, not from this screen's
        // categoryCode.
        val categoryName =
            getString(CategoryCode.getCategoryName(data.product_category_code!!.toInt()))

        // 인텐트에 담아서.
        val intent = Intent(this@EffectListActivity, BellPlayerActivity::class.java)
        intent.putExtra("ACTIONBAR_TITLE", categoryName)
        // The item is passed to the player screen as a Parcelable under "PRODUCT_DATA".
        intent.putExtra("PRODUCT_DATA", data)
        startActivity(intent)
    }

    /**
     * 미리듣기 재생 처리 이벤트 수신.
     *
     * @param event 선택된 포지션에 대한 이벤트.
     */
    @Subscribe
    fun playSound(event: BusNotifyListPlayAudio) {
        // 모든 아이템에 대해서 선택 취소 처리니한다.
        for (data in bellList) {
            data.isSelected = false
        }

        // 새로 선택된 값에 대해서만 선택 처리.
        bellList[event.position].isSelected = event.isPlay
        bellListAdapter!!.notifyDataSetChanged()


        // 해당 아이템에 대해서 플레이어를 세팅한다.
        if (event.isPlay) {
            // 플레이어 첫 생성.
            if (audioManager == null) {
                initAudio(event.position)
            } else {
                // 플레이어 교체.
                audioManager!!.reload(bellList[event.position].sample_url)
            }
        } else {
            // 현재 재생중인 음원을 중지시킨다.
            audioManager!!.stop()
        }
    }

    /**
     * 검색 엑티비티 열기 화면 이동.
     */
    fun showSearchActivity() {
        val intent = Intent(this@EffectListActivity, SearchListActivity::class.java)
        // The current search text and both category codes are handed on, so the search screen
        // starts from the same filter.
        intent.putExtra("SEARCH_KEYWORD", etAbSearch!!.text.toString())
        intent.putExtra("CATEGORY_CODE", categoryCode)
        intent.putExtra("CATEGORY_SUB_CODE", categorySubCode)
        startActivity(intent)

        // 이동 애니메이션 처리.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }
}
