/*
 * Exercises the effect list and search list activities, using startList, row and scrollToBottom
 * shared from BellListTest. The effect test walks one screen from its first page through a
 * sub-category switch, playing and opening rows, to a search that carries the new sub-category.
 * The search tests check keyword matching, paging past 20 items and the empty-result text.
 */
package com.rallato.whatsapp;

import static com.rallato.whatsapp.BellListTest.row;
import static com.rallato.whatsapp.BellListTest.scrollToBottom;
import static com.rallato.whatsapp.BellListTest.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.whatsapp.act.BellPlayerActivity;
import com.rallato.whatsapp.act.EffectListActivity;
import com.rallato.whatsapp.act.SearchListActivity;
import com.rallato.whatsapp.data.ProductData;

import org.junit.Test;

public class EffectAndSearchListTest extends AppTestBase {

    @Test
    public void effectListSwitchesSubCategoryAndReloadsFromPageOne() {
        // Category 15 with sub-category 13 opens on the Bells list, which holds two items whose
        // titles start with Bells.
        Intent intent = new Intent().putExtra("ACTIONBAR_TITLE", "effects").putExtra("CATEGORY_CODE", 15).putExtra("CATEGORY_SUB_CODE", 13);
        EffectListActivity activity = startList(EffectListActivity.class, intent);
        TextView label = activity.findViewById(R.id.tvSubCategory);
        assertEquals("Bells", label.getText().toString());
        assertEquals(2, activity.getBellList().size());
        assertTrue(activity.getBellList().get(0).getProduct_title().startsWith("Bells"));

        label.performClick();
        ListView subCategories = activity.findViewById(R.id.lvSubCategory);
        assertEquals(View.VISIBLE, subCategories.getVisibility());
        // Idling lays out the sub-category rows so getChildAt(5) returns a view.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 5 is the Crash sub-category, code 16; picking it hides the list and starts a
        // reload.
        subCategories.performItemClick(subCategories.getChildAt(5), 5, 5);
        assertEquals(View.GONE, subCategories.getVisibility());
        // The reload is done once the progress view is gone; the request then holds code 16 and is
        // back at page 1, and every loaded item belongs to 16.
        idleUntil(() -> activity.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        assertEquals("Crash", label.getText().toString());
        assertEquals(16, activity.getReqBellData().getProductCategorySubCode());
        assertEquals(1, activity.getReqBellData().getPageNo());
        for (ProductData product : activity.getBellList()) {
            assertEquals("16", product.getProduct_category_sub_code());
        }

        row(activity, R.id.slvBell, 0).findViewById(R.id.ib_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());
        // Opening a row starts the player titled with the effect_sound string, not with this
        // screen's own title.
        row(activity, R.id.slvBell, 1).findViewById(R.id.ll_row).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(BellPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(activity.getString(R.string.effect_sound), player.getStringExtra("ACTIONBAR_TITLE"));

        // The right action bar button shows the search field; the search it starts carries the
        // current sub-category, 16, not the 13 the screen opened with.
        activity.findViewById(R.id.ib_ab_right).performClick();
        EditText search = activity.findViewById(R.id.et_ab_search);
        search.setText("Crash");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent searchIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), searchIntent.getComponent().getClassName());
        assertEquals(16, searchIntent.getIntExtra("CATEGORY_SUB_CODE", 0));
    }

    @Test
    public void searchFindsTheKeywordAndPages() {
        // A one-letter keyword matches many titles, compared in lower case, so the first page is
        // full at 20 and scrolling loads more.
        Intent intent = new Intent().putExtra("SEARCH_KEYWORD", "o");
        SearchListActivity activity = startList(SearchListActivity.class, intent);
        assertEquals(20, activity.getBellList().size());
        for (ProductData product : activity.getBellList()) {
            assertTrue(product.getProduct_title().toLowerCase().contains("o"));
        }
        scrollToBottom(activity, R.id.slvSearch);
        assertTrue(activity.getBellList().size() > 20);

        row(activity, R.id.slvSearch, 0).findViewById(R.id.ib_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing a row also marks its item selected.
        assertTrue(activity.getBellList().get(0).isSelected());
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());
        row(activity, R.id.slvSearch, 3).findViewById(R.id.ll_row).performClick();
        assertEquals(BellPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchWithinACategoryWithNoMatchShowsTheInvalidListText() {
        // No title in category 12 contains Notify, so the list is empty and the invalid-list text
        // shows.
        Intent intent = new Intent().putExtra("SEARCH_KEYWORD", "Notify").putExtra("CATEGORY_CODE", 12);
        SearchListActivity activity = startList(SearchListActivity.class, intent);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvInvalidList).getVisibility());
        assertFalse(activity.getBellList().iterator().hasNext());
    }
}
