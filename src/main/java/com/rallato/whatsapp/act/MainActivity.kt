/*
 * Runs the app's main screen: it fetches a banner list and two product lists, shows each in a
 * carousel ViewPager, and fades the banner and a parallax header as the user scrolls. Taps from
 * the drawer, the content cards, the search button and bus events from child fragments all go
 * through one pattern: the target is stored in drawerCloseType, a full-screen ad is shown if one
 * is loaded, and showMenu opens the target either at once or from the ad's onClose callback. A
 * mini audio player is created on the first BusNotifyMainPlayAudio event and then reloaded for
 * later ones; onEverySecond ticks its time label and seek bar. Lifecycle methods pause, stop and
 * release the player and the reward-video ads, and the bus registration made in onCreate is undone
 * in onDestroy.
 */
package com.rallato.whatsapp.act

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.rallato.whatsapp.R
import com.rallato.whatsapp.bus.BusNotifyEffectSubCategoryClick
import com.rallato.whatsapp.bus.BusNotifyMainPlayAudio
import com.rallato.whatsapp.bus.BusNotifyTopBannerClick
import com.rallato.whatsapp.bus.BusProvider
import com.rallato.whatsapp.data.ProductData
import com.rallato.whatsapp.data.TopBannerData
import com.rallato.whatsapp.data.req.ReqProductData
import com.rallato.whatsapp.data.res.ResProductData
import com.rallato.whatsapp.data.res.ResTopBannerData
import com.rallato.whatsapp.enums.ActionbarType
import com.rallato.whatsapp.enums.AudioState
import com.rallato.whatsapp.enums.MenuType
import com.rallato.whatsapp.enums.SortType
import com.rallato.whatsapp.frag.EffectSoundFragment1
import com.rallato.whatsapp.frag.EffectSoundFragment2
import com.rallato.whatsapp.frag.MainBellFragment
import com.rallato.whatsapp.frag.TopBannerFragment
import com.rallato.whatsapp.manager.AdmobManager
import com.rallato.whatsapp.manager.AudioManager
import com.rallato.whatsapp.manager.NetworkManager
import com.rallato.whatsapp.manager.PropertyManager
import com.rallato.whatsapp.manager.WhatsappManager
import com.rallato.whatsapp.statics.APIErrorCode
import com.rallato.whatsapp.statics.CategoryCode
import com.rallato.whatsapp.statics.EffectCategoryCode
import com.rallato.whatsapp.utils.BackPressCloseHandler
import com.rallato.whatsapp.utils.CarouselEffectTransformer
import com.rallato.whatsapp.utils.OgLog
import com.rallato.whatsapp.utils.UtilDate
import com.rallato.whatsapp.utils.UtilIntent
import com.rallato.whatsapp.utils.UtilSystem
import com.rallato.whatsapp.utils.UtilView
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.squareup.otto.Subscribe

import java.util.ArrayList
import java.util.Random

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Stays null until the first play event reaches playSound; after that the same instance is
    // reused through reload, so every non-null access below assumes at least one track was
    // requested.
    var audioManager: AudioManager? = null

    // Each flag becomes true once its network response has arrived, whether or not the request
    // succeeded.
    var isMyNameLoad = false
    var isTopBannerLoad = false
    var isWhatsappLoad = false

    // Full height of the parallax header, read after the first layout pass; it stays 0 until then,
    // so scrolling earlier resizes the header to 0.
    var parallaxHeight = 0

    // The destination waiting to be opened once the drawer closes or the full-screen ad is
    // dismissed; showMenu and the two settings branches put it back to CLOSE_ONLY.
    var drawerCloseType = MenuType.CLOSE_ONLY

    // Filled only by addAll in the response callbacks; the pager builders read them when those
    // callbacks fire.
    var bannerList = ArrayList<TopBannerData>()
    var whatsappList = ArrayList<ProductData>()
    var mynameList = ArrayList<ProductData>()

    // Built at field initialization with this activity; onBackPressed reaches it only when the
    // drawer is closed.
    var backPressCloseHandler: BackPressCloseHandler = BackPressCloseHandler(this)

    // Effect sub category handed to showMenu when the ad closes; it has to be set before
    // showFullAd is called, because the ad's onClose reads it.
    var subCategoryCode = EffectCategoryCode.ANIMALS
    // Captured from the action bar search field in clickAbRight so the search screen can still get
    // it after an ad has been shown in between.
    var searchKeyword = ""

    // Holds both the full-screen ad used to gate navigation and the reward ads; initFullAdmob sets
    // its listener.
    var admobManager = AdmobManager()

    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    // Registering with the bus lets the @Subscribe methods below receive events from fragments;
    // the same instance is unregistered in onDestroy.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initActionBar(ActionbarType.MAIN, getString(R.string.app_name))

        // Loading the first full-screen ad here means isFullAdLoaded may already be true by the
        // first tap, which decides whether navigation waits for the ad.
        initFullAdmob()

        BusProvider.getInstance().register(this)

        admobManager.makeRewardVideoAd(this)
        admobManager.makeRewardAd(this)
    }

    // Starts three independent requests; each callback fills its own list and builds its own
    // pager, so they can finish in any order without waiting on each other.
    override fun initData() {

        //top banner
        NetworkManager.getInstance().getTopBannerList(this, object : NetworkManager.OnNetworkResultListener<ResTopBannerData> {
            override fun onResult(data: ResTopBannerData) {
                // On success the pager is shown and the received banners are appended; on failure
                // it is GONE, so it takes no layout space.
                if (data.errcode == APIErrorCode.SUCCESS) {
                    vpTopBanner.visibility = View.VISIBLE
                    bannerList.addAll(data.list)
                } else {
                    vpTopBanner.visibility = View.GONE
                }
                // initTopBanner runs on both outcomes; after a failure the list is empty and the
                // pager gets no pages.
                isTopBannerLoad = true
                initTopBanner()
            }
        })

        //whatsapp list news banner
        val reqWhatsapp = ReqProductData()
        reqWhatsapp.userNo = PropertyManager.getInstance().userNo
        reqWhatsapp.pageNo = 1
        // Nine items is what initWhatsapp splits into three pages of three.
        reqWhatsapp.pageSize = 9
        reqWhatsapp.productCategoryCode = CategoryCode.WHATSAPP_RINGTONE
        reqWhatsapp.orderBy = SortType.NEW.type

        NetworkManager.getInstance().getProductList(this, reqWhatsapp, object : NetworkManager.OnNetworkResultListener<ResProductData> {
            override fun onResult(data: ResProductData) {
                if (data.errcode == APIErrorCode.SUCCESS) {
                    vpWhatsapp.visibility = View.VISIBLE
                    whatsappList.addAll(data.list)
                } else {
                    // INVISIBLE hides the pager but keeps its space, unlike the GONE used for the
                    // top banner.
                    vpWhatsapp.visibility = View.INVISIBLE

                }
                isWhatsappLoad = true
                initWhatsapp()
            }
        })

        //my name list news banner
        val reqMyName = ReqProductData()
        reqMyName.userNo = PropertyManager.getInstance().userNo
        reqMyName.pageNo = 1
        reqMyName.pageSize = 9
        reqMyName.productCategoryCode = CategoryCode.MY_NAME_RINGTONE
        reqMyName.orderBy = SortType.NEW.type

        NetworkManager.getInstance().getProductList(this, reqMyName, object : NetworkManager.OnNetworkResultListener<ResProductData> {
            override fun onResult(data: ResProductData) {
                // Same success and failure handling as the whatsapp request, filling mynameList
                // and building vpMyname.
                if (data.errcode == APIErrorCode.SUCCESS) {
                    vpMyname.visibility = View.VISIBLE
                    mynameList.addAll(data.list)
                } else {
                    vpMyname.visibility = View.INVISIBLE
                }
                isMyNameLoad = true
                initMyName()
            }
        })
    }

    // Wires the drawer, the scroll effects and the effect-sound pager; the product and banner
    // pagers are built later, when initData's responses arrive.
    override fun initView() {
        initNavigationMenu()
        initScrollView()

        initEffectSound()
    }

    // Drawer item taps only record a MenuType and close the drawer; the listener's onDrawerClosed
    // then carries out that choice, so the action starts only after the close animation.
    private fun initNavigationMenu() {

        dlDrawer.setDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                OgLog.d("onDrawerSlide")

            }

            override fun onDrawerOpened(drawerView: View) {
                OgLog.d("onDrawerOpened")
                // The status bar uses the drawer color while the drawer is open and goes back to
                // colorAccent in onDrawerClosed.
                window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.drawer_statusbar_color)
            }

            override fun onDrawerClosed(drawerView: View) {
                window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.colorAccent)

                // CLOSE_ONLY and types not listed here do nothing, so a plain close leaves
                // everything unchanged.
                when (drawerCloseType) {
                    // The two settings entries open the system sound settings directly, with no
                    // ad, and reset the type themselves because they bypass showMenu.
                    MenuType.RINGTONE_SETUP -> {
                        showRingtoneSetting()
                        drawerCloseType = MenuType.CLOSE_ONLY
                    }
                    MenuType.NOTIFICATION_SETUP -> {
                        showNotificationSetting()
                        drawerCloseType = MenuType.CLOSE_ONLY
                    }
                    // If an ad is loaded, drawerCloseType stays set so the ad's onClose callback
                    // can open the screen; otherwise showMenu opens it now. The sub code passed
                    // here matters only for EFFECT_SOUND.
                    MenuType.STORAGE -> {
                        if (admobManager.isFullAdLoaded) {
                            admobManager.showFullAd()
                        } else {
                            showMenu(drawerCloseType, EffectCategoryCode.ANIMALS)
                        }
                    }
                    MenuType.WHATSAPP_NOTIFICATION -> {
                        if (admobManager.isFullAdLoaded) {
                            admobManager.showFullAd()
                        } else {
                            showMenu(drawerCloseType, EffectCategoryCode.ANIMALS)
                        }
                    }
                    MenuType.VOICE_RECORDING -> {
                        if (admobManager.isFullAdLoaded) {
                            admobManager.showFullAd()
                        } else {
                            showMenu(drawerCloseType, EffectCategoryCode.ANIMALS)
                        }
                    }
                    MenuType.MAKING_RINGTONE -> {
                        if (admobManager.isFullAdLoaded) {
                            admobManager.showFullAd()
                        } else {
                            showMenu(drawerCloseType, EffectCategoryCode.ANIMALS)
                        }
                    }
                    MenuType.MYNAME_NOTIFICATION -> {
                        if (admobManager.isFullAdLoaded) {
                            admobManager.showFullAd()
                        } else {
                            showMenu(drawerCloseType, EffectCategoryCode.ANIMALS)
                        }
                    }
                }

            }

            override fun onDrawerStateChanged(newState: Int) {
                OgLog.d("onDrawerStateChanged")
                when (newState) {
                    DrawerLayout.STATE_IDLE -> {
                        OgLog.d("STATE_IDLE")
                    }
                    // When a drag begins while the drawer is open, the drawer is closed.
                    DrawerLayout.STATE_DRAGGING -> {
                        OgLog.d("STATE_DRAGGING")
                        if (dlDrawer.isDrawerOpen) {
                            dlDrawer.closeDrawer()
                        }
                    }
                    DrawerLayout.STATE_SETTLING -> {
                        OgLog.d("STATE_SETTLING")
                    }
                }

            }

        })

        // Each of these views is handled in onClick, which this activity overrides.
        llMenuSetRingtone.setOnClickListener(this)
        llMenuSetNotification.setOnClickListener(this)
        llMenuStorage.setOnClickListener(this)
        llMenuWhatsappNotification.setOnClickListener(this)
        llMenuVoiceRecording.setOnClickListener(this)
        llMenuMakingRingtone.setOnClickListener(this)
        llMenuMynameNotifications.setOnClickListener(this)

        llWhatsappNotifications.setOnClickListener(this)
        cvVoiceRecording.setOnClickListener(this)
        cvMakingRingtone.setOnClickListener(this)
        llMynameNotifications.setOnClickListener(this)
        llEffectSound.setOnClickListener(this)

        flMusicPlayer.setOnClickListener(this)

        // Puts the app version into the version_name format string in the drawer footer.
        tvMenuVersion.text = String.format(getString(R.string.version_name), UtilSystem.getAppVersion(this))

        v_ab_line.visibility = View.GONE
    }

    // Two listeners share the scroll: one shrinks the parallax header and fades the top banner,
    // and the other puts the banner back to full opacity once the bottom is reached.
    private fun initScrollView() {

        // Posting waits until layout has run, so height holds the measured value rather than 0.
        vParallax.post {
            parallaxHeight = vParallax.height
        }

        svContents.viewTreeObserver.addOnScrollChangedListener {
            val scrollY = svContents.scrollY
            // Scroll range for the content, in pixels; for example, a 3000 px child on a 2200 px
            // display with a 100 px status bar gives 900.
            val contentHeight = svContents.getChildAt(0).height - UtilSystem.getDisplayHeight(this) + UtilSystem.getStatusBarHeight(this)

            // With that 900 px range, scrollY 450 gives scrollAlpha 0.5 and parallaxAlpha 0.5, so
            // the header shrinks to half of parallaxHeight.
            var scrollAlpha = scrollY.toFloat() / contentHeight.toFloat()
            var parallaxAlpha = 1.0f - scrollAlpha

            // Near the bottom of the range the header snaps to fully hidden; for example, scrollY
            // 800 of 900 gives parallaxAlpha about 0.11, which becomes 0.
            if (parallaxAlpha >= 0.0f && parallaxAlpha <= 0.2f) {
                parallaxAlpha = 0.0f
            }

            // Ratios outside 0 to 1, as from an overscroll past either end or a negative range,
            // leave the banner and header unchanged.
            if (scrollAlpha in 0.0..1.0) {
                vpTopBanner.alpha = parallaxAlpha

                val lp = vParallax.layoutParams as LinearLayout.LayoutParams
                lp.height = (parallaxHeight * parallaxAlpha).toInt()
                vParallax.layoutParams = lp
            }
        }

        // bottomDetector is 0 exactly when the last child's bottom edge meets the visible bottom,
        // meaning the view is scrolled all the way down.
        svContents.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val bottomDetector = (svContents.getChildAt(svContents.childCount - 1).bottom - (svContents.height + svContents.scrollY))
            if (bottomDetector == 0) {
                vpTopBanner.alpha = 1.0f
            }
        }
    }

    // Two fixed effect-sound pages with no arguments; unlike the other pagers, it does not depend
    // on any network data.
    private fun initEffectSound() {

        val pages = FragmentPagerItems.with(this)
                .add("Line", EffectSoundFragment1::class.java)
                .add("Line", EffectSoundFragment2::class.java)
                .create()
        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages)
        vpEffectSound.adapter = adapter

    }

    // The action bar's left button opens or closes the drawer depending on its current state.
    override fun clickAbLeft() {
        if (dlDrawer.isDrawerOpen) {
            dlDrawer.closeDrawer()
        } else {
            dlDrawer.openDrawer()
        }
    }

    override fun clickAbRight() {
        // Read before any ad is shown, because showSearchActivity may run later from the ad's
        // onClose callback.
        searchKeyword = etAbSearch!!.text.toString()
        if (admobManager.isFullAdLoaded) {
            drawerCloseType = MenuType.SEARCH
            admobManager.showFullAd()
        } else {
            // The sub code argument has no effect for SEARCH.
            showMenu(MenuType.SEARCH, 0)
        }
    }

    // Passes the stored keyword to the search screen and then asks for a new full-screen ad, since
    // the previous one has been used or was not loaded.
    private fun showSearchActivity() {
        val mIntent = Intent(this, SearchListActivity::class.java)
        mIntent.putExtra("SEARCH_KEYWORD", searchKeyword)
        startActivity(mIntent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)

        admobManager.makeFullAd(this)
    }

    // Runs inside post so vpTopBanner.width is already measured when the height is derived from
    // it.
    private fun initTopBanner() {

        vpTopBanner.post {
            val lp = vpTopBanner.layoutParams as FrameLayout.LayoutParams
            // Height is a fixed fraction of the width after removing 35 dp; for example, 1080 px
            // width minus 105 px (35 dp at density 3) gives 975 × 0.33103448 ≈ 322 px.
            lp.height = ((vpTopBanner.width - UtilView.dpToPx(this, 35)) * 0.33103448f).toInt()
            vpTopBanner.layoutParams = lp

            // Turning off clipping, together with the page margin and the carousel transformer,
            // lets neighboring pages show beside the current one.
            vpTopBanner.clipChildren = false
            vpTopBanner.setPageMargin(resources.getDimensionPixelOffset(R.dimen.cener_museum_pager_margin))
            // One offscreen slot per banner keeps every banner page alive rather than recreating
            // it while swiping.
            vpTopBanner.offscreenPageLimit = bannerList.size

            vpTopBanner.setPageTransformer(false, CarouselEffectTransformer(this))

            val pages = FragmentPagerItems.with(this@MainActivity)
            // One TopBannerFragment per banner, each given its banner as a parcelable argument
            // under TOP_BANNER_DATA.
            bannerList.forEach {
                pages.add("Line", TopBannerFragment::class.java, Bundler().putParcelable("TOP_BANNER_DATA", it).get())
            }
            val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages.create())
            vpTopBanner.adapter = adapter

            // The carousel opens on the third page rather than the first.
            vpTopBanner.currentItem = 2
        }
    }

    // Splits the first nine items into three pages of three; with fewer items the last pages are
    // short or empty. It is called after every response, including when errcode is not 1 and the
    // list stays empty.
    private fun initWhatsapp() {
        val productList1 = ArrayList<ProductData>()
        val productList2 = ArrayList<ProductData>()
        val productList3 = ArrayList<ProductData>()

        productList1.addAll(whatsappList.take(3))
        productList2.addAll(whatsappList.drop(3).take(3))
        productList3.addAll(whatsappList.drop(6).take(3))

        vpWhatsapp.clipChildren = false
        vpWhatsapp.setPageMargin(resources.getDimensionPixelOffset(R.dimen.cener_museum_pager_margin))
        vpWhatsapp.offscreenPageLimit = bannerList.size

        vpWhatsapp.setPageTransformer(false, CarouselEffectTransformer(this))

        // All three pages use the same fragment class and differ only in their product slice and
        // their INDEX argument of 0, 1 or 2.
        val pages = FragmentPagerItems.with(this@MainActivity)
                .add("Line", MainBellFragment::class.java, Bundler().putParcelableArrayList("PRODUCT_LIST", productList1).putInt("INDEX", 0).get())
                .add("Line", MainBellFragment::class.java, Bundler().putParcelableArrayList("PRODUCT_LIST", productList2).putInt("INDEX", 1).get())
                .add("Line", MainBellFragment::class.java, Bundler().putParcelableArrayList("PRODUCT_LIST", productList3).putInt("INDEX", 2).get())
                .create()

        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages)
        vpWhatsapp.adapter = adapter
    }

    // Same three-by-three split as initWhatsapp.
    private fun initMyName() {
        val productList1 = ArrayList<ProductData>()
        val productList2 = ArrayList<ProductData>()
        val productList3 = ArrayList<ProductData>()

        productList1.addAll(mynameList.take(3))
        productList2.addAll(mynameList.drop(3).take(3))
        productList3.addAll(mynameList.drop(6).take(3))

        vpMyname.clipChildren = false
        vpMyname.setPageMargin(resources.getDimensionPixelOffset(R.dimen.cener_museum_pager_margin))
        vpMyname.offscreenPageLimit = bannerList.size

        vpMyname.setPageTransformer(false, CarouselEffectTransformer(this))

        // Builds three MainBellFragment pages from the mynameList slices, the same way
        // initWhatsapp does from whatsappList.
        val pages = FragmentPagerItems.with(this@MainActivity)
                .add("Line", MainBellFragment::class.java, Bundler().putParcelableArrayList("PRODUCT_LIST", productList1).putInt("INDEX", 0).get())
                .add("Line", MainBellFragment::class.java, Bundler().putParcelableArrayList("PRODUCT_LIST", productList2).putInt("INDEX", 1).get())
                .add("Line", MainBellFragment::class.java, Bundler().putParcelableArrayList("PRODUCT_LIST", productList3).putInt("INDEX", 2).get())
                .create()

        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages)
        vpMyname.adapter = adapter
    }

    // Builds the player and a state listener that keeps the play button, time labels and seek bar
    // in step with the player, then starts preparation. Playback follows preparePlayer, then
    // PREPARED, where play is called, then START, where the once-a-second ticker begins.
    private fun initSoundPlayer(audioUrl: String) {
        audioManager = AudioManager(this, audioUrl)
        audioManager!!.setOnAudioListener(object : AudioManager.OnAudioListener {
            override fun onResult(mp: MediaPlayer, audioState: AudioState?) {
                // A null state is ignored.
                audioState?.apply {
                    when (audioState) {
                        AudioState.AUDIO_STATE_STOP -> {
                            // On stop the ticker is removed before the UI is reset, so a pending
                            // tick cannot move the seek bar again.
                            tvCurrentTime.removeCallbacks(onEverySecond)
                            tvCurrentTime.text = "00:00"
                            ibPlay.setImageResource(R.drawable.btn_play_s)
                            sbAudio.progress = 0
                        }
                        AudioState.AUDIO_STATE_START -> {
                            ibPlay.setImageResource(R.drawable.btn_pause_s)
                            // The first tick runs one second after playback starts; onEverySecond
                            // reschedules itself from there.
                            tvCurrentTime.postDelayed(onEverySecond, 1000)
                        }
                        AudioState.AUDIO_STATE_PAUSE -> {
                            ibPlay.setImageResource(R.drawable.btn_play_s)
                            tvCurrentTime.removeCallbacks(onEverySecond)
                        }
                        AudioState.AUDIO_STATE_COMPLETE -> {
                            tvCurrentTime.text = "00:00"
                            ibPlay.setImageResource(R.drawable.btn_play_s)

                            // Rewinding on completion lets the next play start from the beginning;
                            // the ticker stops by itself because isPlaying is false.
                            audioManager!!.mediaPlayer.seekTo(0)
                            sbAudio.progress = 0
                        }
                        AudioState.AUDIO_STATE_PREAPRED -> {
                            // The seek bar range is the track length in milliseconds, so progress
                            // values can be passed straight to seekTo.
                            sbAudio.max = mp.duration
                            // Formats milliseconds as minutes:seconds, for example
                            // 83000 ms shows as "01:23".
                            tvTotalTime.text = UtilDate.getMinSec(mp.duration.toLong())

                            // Playback starts as soon as preparation finishes, with no extra tap.
                            audioManager!!.play()
                        }
                        // Reached when a new URL is loaded into an existing player: the UI is
                        // cleared and preparation runs again, which leads back to PREPARED and
                        // then play.
                        AudioState.AUDIO_STATE_RELOAD -> {
                            tvCurrentTime.removeCallbacks(onEverySecond)
                            tvCurrentTime.text = "00:00"
                            ibPlay.setImageResource(R.drawable.btn_play_s)
                            sbAudio.progress = 0

                            audioManager!!.preparePlayer()
                        }
                    }
                }

            }
        })

        sbAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek the player; the programmatic progress updates from
                // onEverySecond are skipped here, so they do not seek in a loop.
                if (fromUser) {
                    audioManager!!.mediaPlayer.seekTo(progress)
                    tvCurrentTime.text = UtilDate.getMinSec(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        // Starts the asynchronous preparation; the listener above must already be attached so that
        // the PREPARED state reaches it.
        audioManager!!.preparePlayer()

        // The play and close buttons get their click handling only here, so they do nothing until
        // the first track has been requested.
        ibPlay.setOnClickListener(this)
        ibPlayerClose.setOnClickListener(this)
    }

    // Updates the current time once and reschedules itself only while the player is prepared and
    // playing; pause, stop and completion end the loop by removing it or by failing that check.
    private val onEverySecond = object : Runnable {
        override fun run() {

            if (audioManager!!.mediaPlayer != null) {
                tvCurrentTime.text = UtilDate.getMinSec(audioManager!!.currentPosition.toLong())
            }

            // When this is false, no further run is posted, so the ticker needs a new START to
            // resume.
            if (audioManager!!.isPrepared && audioManager!!.mediaPlayer.isPlaying) {

                OgLog.d("position:${audioManager!!.currentPosition}")
                sbAudio.progress = audioManager!!.currentPosition

                tvCurrentTime.postDelayed(this, 1000)
            }
        }
    }

    // Loads a full-screen ad and sets the listener that completes the deferred navigation; it
    // calls itself again on close, so each dismissed ad is followed by a new load.
    fun initFullAdmob() {
        admobManager.makeFullAd(this)
        admobManager.setOnAdmobListener(object : AdmobManager.OnAdmobListener {
            override fun onLoaded() {
                OgLog.d("MainActivity onLoaded")
            }

            override fun onFailed() {
                OgLog.d("MainActivity onFailed")
            }

            // Closing the ad opens whatever drawerCloseType and subCategoryCode were set before
            // showFullAd; when the type is CLOSE_ONLY, showMenu only resets it.
            override fun onClose() {
                OgLog.d("MainActivity onClose")

                initFullAdmob()
                showMenu(drawerCloseType, subCategoryCode)
            }
        })
    }

    // Opens the screen for the given type; subCategoryCode is used only by EFFECT_SOUND. Types
    // with no branch, such as CLOSE_ONLY and the two settings types, open nothing.
    fun showMenu(type: MenuType, subCategoryCode: Int) {
        when (type) {
            MenuType.STORAGE -> {
                showStorage()
            }
            MenuType.WHATSAPP_NOTIFICATION -> {
                showWhatsAppNotification()
            }
            MenuType.VOICE_RECORDING -> {
                showVoiceRecording()
            }
            MenuType.MAKING_RINGTONE -> {
                showMakingRingtone()
            }
            MenuType.MYNAME_NOTIFICATION -> {
                showMyNameNotification()
            }
            MenuType.EFFECT_SOUND -> {
                showEffectSound(subCategoryCode)
            }
            MenuType.SEARCH -> {
                showSearchActivity()
            }
        }

        // Resetting here, after every branch, keeps a later drawer close or ad dismissal from
        // opening the same screen a second time.
        drawerCloseType = MenuType.CLOSE_ONLY
    }

    // Both settings entries open the same sound settings screen through UtilIntent.
    private fun showRingtoneSetting() {
        UtilIntent.intentSoundSettings(this)
    }

    private fun showNotificationSetting() {
        UtilIntent.intentSoundSettings(this)
    }

    // Each show method starts its screen with a title extra, plus a category code where the target
    // is a shared list screen, and uses the same slide-in transition.
    private fun showStorage() {
        val mIntent = Intent(this, StorageActivity::class.java)
        mIntent.putExtra("ACTIONBAR_TITLE", getString(R.string.storage))
        startActivity(mIntent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }

    private fun showWhatsAppNotification() {
        val mIntent = Intent(this, BellListActivity::class.java)
        mIntent.putExtra("ACTIONBAR_TITLE", getString(R.string.whatsapp_notifications))
        mIntent.putExtra("CATEGORY_CODE", CategoryCode.WHATSAPP_RINGTONE)
        startActivity(mIntent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }

    private fun showVoiceRecording() {
        val mIntent = Intent(this, BellListActivity::class.java)
        mIntent.putExtra("ACTIONBAR_TITLE", getString(R.string.voice_recording))
        mIntent.putExtra("CATEGORY_CODE", CategoryCode.VOICE_RECORDING)
        startActivity(mIntent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }

    private fun showMakingRingtone() {
        val mIntent = Intent(this, MakingListActivity::class.java)
        mIntent.putExtra("ACTIONBAR_TITLE", getString(R.string.making_ringtone))
        startActivity(mIntent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }

    private fun showMyNameNotification() {
        val mIntent = Intent(this, BellListActivity::class.java)
        mIntent.putExtra("ACTIONBAR_TITLE", getString(R.string.myname_notifications))
        mIntent.putExtra("CATEGORY_CODE", CategoryCode.MY_NAME_RINGTONE)
        startActivity(mIntent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }

    // The only destination that also passes the effect sub category, read from CATEGORY_SUB_CODE.
    private fun showEffectSound(code: Int) {
        val mIntent = Intent(this, EffectListActivity::class.java)
        mIntent.putExtra("ACTIONBAR_TITLE", getString(R.string.effect_sound))
        mIntent.putExtra("CATEGORY_CODE", CategoryCode.EFFECT_SOUND)
        mIntent.putExtra("CATEGORY_SUB_CODE", code)
        startActivity(mIntent)
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_stop)
    }

    // Two families of clicks: drawer entries only record the destination and close the drawer,
    // leaving the rest to onDrawerClosed, while content cards record it and then go straight
    // through the ad gate.
    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            // Reached only after initSoundPlayer has attached this listener, so audioManager has
            // already been set.
            R.id.ibPlay -> {
                if (audioManager!!.mediaPlayer.isPlaying) {
                    audioManager!!.pause()
                } else {
                    audioManager!!.play()
                }
            }
            R.id.ibPlayerClose -> {
                hideMusicPlayer()
            }
            R.id.llDrawer -> {
                OgLog.d("llDrawer")
            }
            R.id.flContents -> {
                OgLog.d("flContents")
            }
            R.id.llMenuSetRingtone -> {
                // The destination is stored first and the drawer closed; onDrawerClosed then reads
                // drawerCloseType and acts on it.
                drawerCloseType = MenuType.RINGTONE_SETUP
                dlDrawer.closeDrawer()
            }
            R.id.llMenuSetNotification -> {
                drawerCloseType = MenuType.NOTIFICATION_SETUP
                dlDrawer.closeDrawer()
            }
            R.id.llMenuStorage -> {
                drawerCloseType = MenuType.STORAGE
                dlDrawer.closeDrawer()
            }
            R.id.llMenuWhatsappNotification -> {
                drawerCloseType = MenuType.WHATSAPP_NOTIFICATION
                dlDrawer.closeDrawer()
            }
            R.id.llMenuVoiceRecording -> {
                drawerCloseType = MenuType.VOICE_RECORDING
                dlDrawer.closeDrawer()
            }
            R.id.llMenuMakingRingtone -> {
                drawerCloseType = MenuType.MAKING_RINGTONE
                dlDrawer.closeDrawer()
            }
            R.id.llMenuMynameNotifications -> {
                drawerCloseType = MenuType.MYNAME_NOTIFICATION
                dlDrawer.closeDrawer()
            }
            R.id.flMusicPlayer -> {
                // Tapping the player's background hides the player, the same as its close button.
                hideMusicPlayer()
            }

            // Menu Items
            R.id.llWhatsappNotifications -> {
                // The same ad gate as the drawer path, but without waiting for a drawer to close.
                drawerCloseType = MenuType.WHATSAPP_NOTIFICATION
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            R.id.cvVoiceRecording -> {
                drawerCloseType = MenuType.VOICE_RECORDING
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            R.id.cvMakingRingtone -> {
                drawerCloseType = MenuType.MAKING_RINGTONE
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            R.id.llMynameNotifications -> {
                drawerCloseType = MenuType.MYNAME_NOTIFICATION
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            R.id.llEffectSound -> {
                drawerCloseType = MenuType.EFFECT_SOUND
                // The sub category is reset before the ad is shown so that the ad's onClose opens
                // the default effect category, not one left over from an earlier list tap.
                subCategoryCode = EffectCategoryCode.ANIMALS
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, EffectCategoryCode.ANIMALS)
                }
            }

        }
    }

    // Fades the player in over 500 ms; the end action sets alpha to 1 again in case the animation
    // is cut short.
    private fun showMusicPlayer(productData: ProductData) {
        tvPlayerTitle.text = productData.product_title
        flMusicPlayer.visibility = View.VISIBLE
        flMusicPlayer.alpha = 0.0f
        flMusicPlayer.animate().setDuration(500).alpha(1.0f).withEndAction {
            flMusicPlayer.alpha = 1.0f
        }.start()
    }

    // Stops playback if it is running, then fades the player from half opacity to 0 and makes it
    // GONE at the end, which lets playSound show it again for the next track.
    private fun hideMusicPlayer() {
        audioManager?.apply {
            if (audioManager!!.mediaPlayer.isPlaying) {
                audioManager!!.stop()
            }
        }

        flMusicPlayer.alpha = 0.5f
        flMusicPlayer.animate().setDuration(500).alpha(0.0f).withEndAction {
            flMusicPlayer.alpha = 0.0f
            flMusicPlayer.visibility = View.GONE
        }.start()
    }

    // Refreshes the default ringtone and notification titles in the drawer each time the screen
    // returns, since they may have changed in the system settings, and picks a new floating image.
    override fun onResume() {
        super.onResume()

        tvMenuRingtone.text = WhatsappManager.getInstance().getDefaultRingtone(this).getTitle(this)
        tvMenuNotification.text = WhatsappManager.getInstance().getDefaultNotification(this).getTitle(this)

        val floatingImageResourceId = getRandomFloatingImageResourceId()
        ibFloating.setImageResource(floatingImageResourceId)

        admobManager.onResumeRewardVideoAd(this)
    }

    private fun getRandomFloatingImageResourceId(): Int {
        // nextInt(3) gives 0 to 2, so the name is one of ad_r01, ad_r02 or ad_r03.
        val fileName = "ad_r0" + (Random().nextInt(3) + 1)
        return UtilView.getImageResourceIdByFileName(this, fileName)
    }

    override fun onPause() {
        super.onPause()

        admobManager.onPauseRewardVideoAd(this)
    }

    // Playback stops when the screen is no longer visible; the player itself is kept until
    // onDestroy.
    override fun onStop() {
        super.onStop()

        audioManager?.apply {
            if (audioManager!!.mediaPlayer.isPlaying) {
                audioManager!!.stop()
            }
        }
    }

    // Unregisters from the bus before releasing the player, so no late play event can reach a
    // released player, and releases the reward ad before calling super.
    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)

        audioManager?.apply {
            if (audioManager!!.mediaPlayer.isPlaying) {
                // Removes a pending tick so it cannot run against the released player.
                tvCurrentTime.removeCallbacks(onEverySecond)
            }

            audioManager!!.release()
        }

        admobManager.onDestroyRewardVideoAd(this)
        super.onDestroy()
    }

    // Sent by other components with the product to preview; the player is faded in only if it is
    // hidden, and the first event creates the player while later ones reload it with the new
    // sample URL.
    @Subscribe
    fun playSound(event: BusNotifyMainPlayAudio?) {

        val productData = event!!.productData
        if (flMusicPlayer.visibility == View.GONE) {
            showMusicPlayer(productData)
        }

        if (audioManager == null) {
            // initSoundPlayer prepares and plays at once, so the first track starts without a
            // separate play call.
            initSoundPlayer(productData.sample_url)
        } else {
            audioManager!!.reload(productData.sample_url)
        }
    }

    // Maps a banner's category code to the matching destination and runs it through the same ad
    // gate as the content cards; codes not listed here are ignored.
    @Subscribe
    fun clickTopBanner(busNotifyTopBannerClick: BusNotifyTopBannerClick) {

        when (busNotifyTopBannerClick.menuCode) {
            CategoryCode.WHATSAPP_RINGTONE -> {
                drawerCloseType = MenuType.WHATSAPP_NOTIFICATION
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            CategoryCode.VOICE_RECORDING -> {
                drawerCloseType = MenuType.VOICE_RECORDING
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            CategoryCode.MAKING_RINGTONE -> {
                drawerCloseType = MenuType.MAKING_RINGTONE
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            CategoryCode.MY_NAME_RINGTONE -> {
                drawerCloseType = MenuType.MYNAME_NOTIFICATION
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, 0)
                }
            }
            CategoryCode.EFFECT_SOUND -> {
                drawerCloseType = MenuType.EFFECT_SOUND
                // An effect-sound banner opens with sub code 11, with or without an ad.
                subCategoryCode = EffectCategoryCode.ANIMALS
                if (admobManager.isFullAdLoaded) {
                    admobManager.showFullAd()
                } else {
                    showMenu(drawerCloseType, EffectCategoryCode.ANIMALS)
                }
            }
        }
    }

    // A tapped effect sub category is stored in the field, not only passed along, because the ad's
    // onClose reads subCategoryCode from there.
    @Subscribe
    fun clickEffectSoundList(busNotifyEffectSubCategoryClick: BusNotifyEffectSubCategoryClick) {
        subCategoryCode = busNotifyEffectSubCategoryClick.subCategoryCode
        drawerCloseType = MenuType.EFFECT_SOUND
        if (admobManager.isFullAdLoaded) {
            admobManager.showFullAd()
        } else {
            showMenu(drawerCloseType, subCategoryCode)
        }
    }

    // An open drawer takes the back press first; only when it is closed does the press reach
    // backPressCloseHandler.
    override fun onBackPressed() {
        if (dlDrawer.isDrawerOpen) {
            dlDrawer.closeDrawer()
        } else {
            backPressCloseHandler.onBackPressed()
        }
    }

    // Shows a full-screen ad if one is loaded and does nothing otherwise; when the ad is
    // dismissed, onClose runs showMenu with whatever drawerCloseType holds at that moment.
    fun onClickFloatingButton(view: View) {
        if (admobManager.isFullAdLoaded) {
            admobManager.showFullAd()
        }

    }
}
