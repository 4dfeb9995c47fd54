/*
 * Covers the main screen: startMain signs a user up, builds MainActivity as visible, and waits for
 * the load flags of the top banner, the Whatsapp list and the my-name list before returning. Tests
 * then check the pagers' page counts, the effect grid and banner clicks, the drawer, the search
 * field, the mini player and the double back press. The helpers page, drawFrames and lastStarted
 * read a pager's fragment view, move the drawer animation forward, and take started intents from
 * the shadow's queue.
 */
package com.rallato.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.rallato.whatsapp.act.EffectListActivity;
import com.rallato.whatsapp.act.MainActivity;
import com.rallato.whatsapp.act.SearchListActivity;
import com.rallato.whatsapp.act.StorageActivity;
import com.rallato.whatsapp.act.BellListActivity;
import com.rallato.whatsapp.manager.PropertyManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MainScreenTest extends AppTestBase {

    MainActivity startMain() {
        PropertyManager.getInstance().setUserNo(server.signUpForTest());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Waits until all three load flags are set, then idles once more so work posted after
        // loading runs before the caller asserts.
        idleUntil(() -> activity.isTopBannerLoad() && activity.isWhatsappLoad() && activity.isMyNameLoad());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withNoAnswerFromTheServerTheSectionsStayHidden() {
        // The user signs up while the server still runs; stopping it then leaves every section
        // request unanswered, yet the load flags still become true, the banner pager is GONE, the
        // two list pagers stay INVISIBLE and the activity stays open.
        PropertyManager.getInstance().setUserNo(server.signUpForTest());
        stopServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idleUntil(() -> activity.isTopBannerLoad() && activity.isWhatsappLoad() && activity.isMyNameLoad());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.vpTopBanner).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vpWhatsapp).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vpMyname).getVisibility());
        assertFalse(activity.isFinishing());
    }

    static View page(MainActivity activity, int pagerId, int position) {
        ViewPager pager = activity.findViewById(pagerId);
        // getPage returns the fragment at that position of the pager's FragmentPagerItemAdapter,
        // and the helper returns its view.
        Fragment fragment = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(position);
        return fragment.getView();
    }

    /** Draws the screen for a second of frames: the drawer moves only when it is drawn. */
    static void drawFrames(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must be laid out with nonzero
        // width and height, which createBitmap requires; startMain calls visible() for this.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each advance the clock by 960 ms.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    static Intent lastStarted(MainActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call after a click reads
        // the intent that click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsBannersNewestListsAndEffectGrid() {
        MainActivity activity = startMain();

        // The stub catalogue yields five banners and three pages for each of the two newest lists.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.vpTopBanner)).getAdapter().getCount());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpWhatsapp)).getAdapter().getCount());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vpMyname)).getAdapter().getCount());
        ViewGroup firstPage = (ViewGroup) page(activity, R.id.vpWhatsapp, 0);
        // Each list page shows three rows, and the first row's title is numbered, starting "1. ".
        assertEquals(3, firstPage.getChildCount());
        // the newest of category 11 in the catalogue is "Notify ... 26" (2024-02-26 is the latest date)
        String first = ((TextView) firstPage.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        assertTrue(first, first.startsWith("1. Notify"));
        // The menu shows the version name formatted into the version_name string.
        assertEquals(activity.getString(R.string.version_name, "1.2"), ((TextView) activity.findViewById(R.id.tvMenuVersion)).getText().toString());

        ViewGroup effects = (ViewGroup) page(activity, R.id.vpEffectSound, 0);
        // The effect grid's first page holds ten cells; the third opens the effect list on
        // sub-category 13.
        assertEquals(10, effects.getChildCount());
        effects.getChildAt(2).performClick();
        Intent effectList = lastStarted(activity);
        assertEquals(EffectListActivity.class.getName(), effectList.getComponent().getClassName());
        assertEquals(13, effectList.getIntExtra("CATEGORY_SUB_CODE", 0));

        // Banner page 1 opens the bell list on category 12.
        page(activity, R.id.vpTopBanner, 1).performClick();
        Intent banner = lastStarted(activity);
        assertEquals(BellListActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(12, banner.getIntExtra("CATEGORY_CODE", 0));
    }

    @Test
    public void drawerShowsTheDefaultSoundAndAnEntryOpensItsScreenAfterClosing() throws java.io.IOException {
        // A stored default notification, product 61, shows by title in the drawer's notification
        // entry.
        StorageTest.save(61, com.rallato.whatsapp.enums.SaveType.NOTIFICATION, true);
        MainActivity activity = startMain();
        String notification = ((TextView) activity.findViewById(R.id.tvMenuNotification)).getText().toString();
        assertTrue(notification, notification.contains("Product 61"));
        activity.findViewById(R.id.ib_ab_left).performClick();
        // The drawer moves only while drawn, so frames are drawn before asking whether it is open.
        drawFrames(activity);
        assertTrue(((nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout) activity.findViewById(R.id.dlDrawer)).isDrawerOpen());

        activity.findViewById(R.id.llMenuStorage).performClick();
        // Drawing again lets the drawer close; the storage screen is started after that.
        drawFrames(activity);
        assertEquals(StorageActivity.class.getName(), lastStarted(activity).getComponent().getClassName());
    }

    @Test
    public void searchOpensSearchListWithTheKeyword() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.ib_ab_right).performClick();
        EditText search = activity.findViewById(R.id.et_ab_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("Calm");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent intent = lastStarted(activity);
        assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Calm", intent.getStringExtra("SEARCH_KEYWORD"));
    }

    @Test
    public void miniPlayerPlaysPausesSeeksAndCloses() {
        MainActivity activity = startMain();
        // Playing from the first my-name page opens the mini player and starts the 2000 ms sample.
        page(activity, R.id.vpMyname, 0).findViewById(R.id.ib_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.flMusicPlayer).getVisibility());
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.sbAudio)).getMax());

        activity.findViewById(R.id.ibPlay).performClick();
        assertFalse(activity.getAudioManager().getMediaPlayer().isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.sbAudio);
        // Seeking to 1000 ms shows 00:01 as the current time.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, activity.getAudioManager().getMediaPlayer().getCurrentPosition());
        assertEquals("00:01", ((TextView) activity.findViewById(R.id.tvCurrentTime)).getText().toString());

        activity.findViewById(R.id.ibPlayerClose).performClick();
        // A second of clock time passes before the player is checked as gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.flMusicPlayer).getVisibility());
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = startMain();
        // The first back press only arms the exit; the second, right after, finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
