/*
 * Drives the ringtone list screens under Robolectric against the server started in AppTestBase:
 * paging, sorting, empty categories, previewing and opening samples, search, the name request
 * dialog, and the recorder button. startListController signs up a user, builds and shows the
 * activity, and waits until its progress view is gone, so each test begins from a loaded first
 * page. Category codes select server data; the tests expect 26 products in category 11 and none in
 * 14.
 */
package com.rallato.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rallato.whatsapp.act.BellListActivity;
import com.rallato.whatsapp.act.BellPlayerActivity;
import com.rallato.whatsapp.act.SearchListActivity;
import com.rallato.whatsapp.act.VoiceRecordActivity;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.manager.PropertyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BellListTest extends AppTestBase {

    static <T extends android.app.Activity> T startList(Class<T> activityClass, Intent intent) {
        return startListController(activityClass, intent).get();
    }

    static <T extends android.app.Activity> ActivityController<T> startListController(Class<T> activityClass, Intent intent) {
        // The user number is stored before the activity is built, so it is already in place when
        // the activity starts.
        PropertyManager.getInstance().setUserNo(server.signUpForTest());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup().visible();
        // idleUntil advances the main looper while it waits, so responses from the server's thread
        // can be delivered.
        idleUntil(() -> controller.get().findViewById(R.id.llProgress).getVisibility() == View.GONE);
        // One more idle runs any tasks still queued after the progress view was hidden.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static BellListActivity startBellList(int categoryCode) {
        Intent intent = new Intent().putExtra("ACTIONBAR_TITLE", "list").putExtra("CATEGORY_CODE", categoryCode);
        return startList(BellListActivity.class, intent);
    }

    /** Scrolls the list to its last row, as a user's fling does, and waits for any page it asks for. */
    static void scrollToBottom(android.app.Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // Selecting the last row scrolls it into view, which fires ScrollListView's bottom
        // callback.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A progress view missing from the layout counts as finished.
        idleUntil(() -> activity.findViewById(R.id.llProgress) == null || activity.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(android.app.Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted. For example, position 5 with row 3 at the top is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void pagesTwentyAtATimeUntilTheLastPage() {
        BellListActivity activity = startBellList(11);
        // The first page holds 20 products. Category 11 has 26, which leaves 6 for the second
        // page, after which the list is marked as ended.
        assertEquals(20, activity.getBellList().size());
        assertFalse(activity.isListEnd());

        scrollToBottom(activity, R.id.slvBell);
        assertEquals(26, activity.getBellList().size());
        assertTrue(activity.isListEnd());
        // A further scroll once the list has ended must neither fetch again nor add rows.
        scrollToBottom(activity, R.id.slvBell);
        assertEquals(26, activity.getBellList().size());
    }

    @Test
    public void sortsByPopularityAndBackToNewest() {
        BellListActivity activity = startBellList(11);
        activity.findViewById(R.id.btPopular).performClick();
        idleUntil(() -> activity.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        // Starting at MAX_VALUE lets the first hit count pass; each later count must be no higher
        // than the one before.
        int previous = Integer.MAX_VALUE;
        for (ProductData product : activity.getBellList()) {
            assertTrue(product.getHit() <= previous);
            previous = product.getHit();
        }
        activity.findViewById(R.id.btNew).performClick();
        idleUntil(() -> activity.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        // This compares the getYyyymmdd strings of the first two rows, and the first must not be
        // the lower.
        assertTrue(activity.getBellList().get(0).getYyyymmdd().compareTo(activity.getBellList().get(1).getYyyymmdd()) >= 0);
    }

    @Test
    public void emptyCategoryShowsTheInvalidListText() {
        BellListActivity activity = startBellList(14);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvInvalidList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llVallidList).getVisibility());
    }

    @Test
    public void previewsOneSampleAtATimeAndOpensThePlayer() {
        BellListActivity activity = startBellList(11);
        row(activity, R.id.slvBell, 0).findViewById(R.id.ib_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping play on a row marks it selected and starts playback.
        assertTrue(activity.getBellList().get(0).isSelected());
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());

        row(activity, R.id.slvBell, 1).findViewById(R.id.ib_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing another row deselects the previous one and switches the audio manager to the new
        // sample's URL.
        assertFalse(activity.getBellList().get(0).isSelected());
        assertTrue(activity.getBellList().get(1).isSelected());
        assertEquals(activity.getBellList().get(1).getSample_url(), activity.getAudioManager().getAudioUrl());
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());

        row(activity, R.id.slvBell, 1).findViewById(R.id.ib_play).performClick();
        // A second tap on the row that is playing stops it.
        assertFalse(activity.getAudioManager().getMediaPlayer().isPlaying());

        row(activity, R.id.slvBell, 2).findViewById(R.id.ll_row).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(BellPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The product travels as a Parcelable extra, identified here by its product number.
        assertEquals(activity.getBellList().get(2).getProduct_no(), ((ProductData) player.getParcelableExtra("PRODUCT_DATA")).getProduct_no());
        assertEquals(activity.getString(R.string.whatsapp_notifications), player.getStringExtra("ACTIONBAR_TITLE"));
    }

    @Test
    public void searchOpensSearchListWithKeywordAndCategory() {
        // The activity is kept as a controller so its lifecycle can be paused and resumed further
        // down.
        ActivityController<BellListActivity> below = startListController(BellListActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "list").putExtra("CATEGORY_CODE", 12));
        BellListActivity activity = below.get();
        activity.findViewById(R.id.ib_ab_right).performClick();
        EditText search = activity.findViewById(R.id.et_ab_search);
        search.setText("Soft");
        // The search fires on the IME search action and carries the category code over.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Soft", intent.getStringExtra("SEARCH_KEYWORD"));
        assertEquals(12, intent.getIntExtra("CATEGORY_CODE", 0));

        // the search comes in front of the list: only it answers its rows, and the list answers again on return
        below.pause();
        // Pausing the list first follows the order the system uses when another activity covers
        // it.
        ActivityController<SearchListActivity> front = startListController(SearchListActivity.class, intent);
        SearchListActivity searchList = front.get();
        row(searchList, R.id.slvSearch, 1).findViewById(R.id.ib_play).performClick();
        row(searchList, R.id.slvSearch, 0).findViewById(R.id.ll_row).performClick();
        assertEquals(BellPlayerActivity.class.getName(), shadowOf(searchList).getNextStartedActivity().getComponent().getClassName());
        // While the search list is in front, the paused list starts nothing and holds no audio
        // manager.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getAudioManager());
        front.pause();
        below.resume();
        // After resuming, the list's rows open the player again.
        row(activity, R.id.slvBell, 0).findViewById(R.id.ll_row).performClick();
        assertEquals(BellPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myNameRequestNeedsANameAndReachesTheServer() {
        BellListActivity activity = startBellList(12);
        activity.findViewById(R.id.ibFloating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyNameSubmitDialog");
        // Without passTime, the one-second double-tap guard would swallow this click.
        passTime();
        dialog.getView().findViewById(R.id.btOk).performClick();
        // An empty name is refused with a toast, and the dialog stays open.
        assertEquals(activity.getString(R.string.write_descript_submit), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        // Requests are counted before the valid submit, so only the one it causes is awaited.
        int requests = server.myNameRequestCount();
        ((TextView) dialog.getView().findViewById(R.id.etSubmit)).setText("Minji");
        passTime();
        dialog.getView().findViewById(R.id.btOk).performClick();
        idleUntil(() -> server.myNameRequestCount() == requests + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A successful submit dismisses the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void recordingCategoryFloatingButtonOpensTheRecorder() {
        BellListActivity activity = startBellList(13);
        activity.findViewById(R.id.ibFloating).performClick();
        // In category 13, the floating button opens the recorder instead of the name dialog that
        // category 12 shows.
        assertEquals(VoiceRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
