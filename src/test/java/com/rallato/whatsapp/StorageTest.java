/*
 * Tests the saved-files screens and the storage layer beneath them. Products are saved the way a
 * finished download does, through WhatsappManager, which writes a Realm storage record and a
 * MediaStore row and can set the system default for the save type. StorageActivity lists one save
 * type at a time, newest first, previews a row and opens StoragePlayerActivity for it. The player
 * plays the file, sets it as the default of its type, or deletes the file, the media row and the
 * record together. The tests compare the Realm records, the MediaStore rows and the
 * RingtoneManager defaults to confirm the three stay in step.
 */
package com.rallato.whatsapp;

import static com.rallato.whatsapp.BellListTest.row;
import static com.rallato.whatsapp.BellPlayerTest.mediaRows;
import static com.rallato.whatsapp.BellPlayerTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallato.whatsapp.act.StorageActivity;
import com.rallato.whatsapp.act.StoragePlayerActivity;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.manager.RealmManager;
import com.rallato.whatsapp.manager.WhatsappManager;
import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.utils.UtilFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

public class StorageTest extends AppTestBase {

    /** Saves a product's file the way a finished download does, a second after the previous save. */
    static ProductData save(int no, SaveType type, boolean setDefault) throws IOException {
        // Advancing the clock by a second before each save gives every record a distinct time,
        // which the newest-first ordering below relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ProductData data = product(no, "11");
        // The last byte is the product number, so every saved file's content differs.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), no + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, (byte) no});
        }
        // setDefault decides whether the file also becomes the system default for the given type.
        WhatsappManager.getInstance().setDownloadRingtoneWithDefault(RuntimeEnvironment.getApplication(), file, data, setDefault, type);
        return data;
    }

    static Uri defaultUri(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Counts MediaStore rows for a product and closes the cursor afterwards.
     */
    static int mediaCount(int no) {
        try (Cursor rows = mediaRows(String.valueOf(no))) {
            return rows.getCount();
        }
    }

    @Test
    public void listsTheChosenTypeNewestFirstPreviewsAndOpensThePlayer() throws IOException {
        // Saves two notifications and one ringtone. The list opens on notifications, so it holds
        // 23 and 21, with 23 first as the newer.
        save(21, SaveType.NOTIFICATION, false);
        save(22, SaveType.RINGTONE, false);
        save(23, SaveType.NOTIFICATION, false);
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "storage")).setup().visible();
        StorageActivity activity = controller.get();
        assertEquals(2, activity.getStorageList().size());
        assertEquals("23", activity.getStorageList().get(0).getProductNo());

        // The ringtones tab shows only 22. The notifications tab is selected again so the row
        // positions below refer to 23 then 21.
        activity.findViewById(R.id.btRingtones).performClick();
        assertEquals(1, activity.getStorageList().size());
        assertEquals("22", activity.getStorageList().get(0).getProductNo());
        activity.findViewById(R.id.btNotifications).performClick();

        // Row 1 is product 21. Idling lets the preview start, after which that item is marked
        // selected and the player's source is its local path.
        row(activity, R.id.slvBell, 1).findViewById(R.id.ib_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getStorageList().get(1).isSelected());
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());
        assertEquals(activity.getStorageList().get(1).getLocalPath(), activity.getAudioManager().getAudioUrl());

        // Tapping a row body, as opposed to its play button, opens the player with that row's
        // product number.
        row(activity, R.id.slvBell, 0).findViewById(R.id.ll_row).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoragePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("23", player.getStringExtra("PRODUCT_NO"));

        // The record is removed behind the screen's back. The pause/resume cycle makes the
        // activity reload, leaving one item in both the list and its adapter.
        RealmManager.getInstance().deleteStorageData(RealmManager.getInstance().getStorageDataByProductNo("23"));
        controller.pause().resume();
        assertEquals(1, activity.getStorageList().size());
        assertEquals(1, ((ListView) activity.findViewById(R.id.slvBell)).getAdapter().getCount());
    }

    @Test
    public void switchingToOrFromAnEmptyTypeShowsItsRowsOrTheEmptyText() throws IOException {
        save(24, SaveType.RINGTONE, false);
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "storage")).setup().get();
        // Only a ringtone exists, so the default notifications tab is empty and shows
        // tvInvalidList instead of the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvInvalidList).getVisibility());

        activity.findViewById(R.id.btRingtones).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tvInvalidList).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slvBell).getVisibility());
        assertEquals(1, ((ListView) activity.findViewById(R.id.slvBell)).getAdapter().getCount());

        activity.findViewById(R.id.btNotifications).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvInvalidList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.slvBell).getVisibility());
    }

    /**
     * Opens the player for one product. Idling lets its startup work finish before the test reads
     * its views.
     */
    static StoragePlayerActivity startPlayer(String productNo) {
        Intent intent = new Intent().putExtra("ACTIONBAR_TITLE", "storage").putExtra("PRODUCT_NO", productNo);
        StoragePlayerActivity activity = Robolectric.buildActivity(StoragePlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void storagePlayerPlaysAndSetsTheDefaultOfItsType() throws IOException {
        save(31, SaveType.RINGTONE, false);
        // The expected total time of 00:02 must also hold under inHalfHourTimeZone, so the
        // duration text cannot depend on the zone offset.
        StoragePlayerActivity activity = inHalfHourTimeZone(() -> startPlayer("31"));
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tvTotalTime)).getText().toString());
        // Each tap on ibPlay toggles between playing and paused.
        activity.findViewById(R.id.ibPlay).performClick();
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());
        activity.findViewById(R.id.ibPlay).performClick();
        assertFalse(activity.getAudioManager().getMediaPlayer().isPlaying());

        // Setting the default makes the ringtone default point at the stored record's URI. Only
        // the last path segment is compared, since the two URIs may differ in form.
        activity.findViewById(R.id.btSetDefault).performClick();
        RmStorageData stored = RealmManager.getInstance().getStorageDataByProductNo("31");
        assertEquals(Uri.parse(stored.getRingtoneUriPath()).getLastPathSegment(), defaultUri(RingtoneManager.TYPE_RINGTONE).getLastPathSegment());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePlayerDeleteRemovesFileMediaRowAndRecord() throws IOException {
        // Saved as the default notification, so deleting it must also clear that default to null,
        // remove the file, remove its media row and remove the record.
        save(32, SaveType.NOTIFICATION, true);
        String localPath = RealmManager.getInstance().getStorageDataByProductNo("32").getLocalPath();
        assertEquals(1, mediaCount(32));

        StoragePlayerActivity activity = startPlayer("32");
        activity.findViewById(R.id.btDelete).performClick();
        assertFalse(new File(localPath).exists());
        assertEquals(0, mediaCount(32));
        assertFalse(RealmManager.getInstance().isStorageDataExist("32"));
        assertNull(defaultUri(RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingAgainReplacesTheRecordAndSavesOnlyItsOwnType() throws IOException {
        // An alarm save flags only is_alarm, and is_pending is 0, so the row is final. With
        // setDefault false, no alarm default is set.
        save(41, SaveType.ALARM, false);
        try (Cursor rows = mediaRows("41")) {
            rows.moveToFirst();
            assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow("is_alarm")));
            assertEquals(0, rows.getInt(rows.getColumnIndexOrThrow("is_ringtone")));
            assertEquals(0, rows.getInt(rows.getColumnIndexOrThrow("is_notification")));
            assertEquals(0, rows.getInt(rows.getColumnIndexOrThrow("is_pending")));
        }
        assertNull(defaultUri(RingtoneManager.TYPE_ALARM));
        // Saving the same product again under another type replaces its record, so it moves from
        // the alarm list to the ringtone list instead of appearing in both.
        save(41, SaveType.RINGTONE, false);
        assertEquals(SaveType.RINGTONE.getType(), RealmManager.getInstance().getStorageDataByProductNo("41").getSaveType());
        assertEquals(0, RealmManager.getInstance().getStorageList(SaveType.ALARM.getType()).size());
        assertEquals(1, RealmManager.getInstance().getStorageList(SaveType.RINGTONE.getType()).size());
    }

    @Test
    public void copyFileCopiesInChunksAndRefusesAMissingSource() throws IOException {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "source.bin");
        // 2,500 bytes of the repeating (byte) i pattern, so an out-of-order or truncated chunk
        // would change the copied bytes.
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(data);
        }
        File copy = new File(source.getParent(), "copy.bin");
        assertTrue(UtilFile.copyFile(source, copy.getAbsolutePath()));
        assertTrue(java.util.Arrays.equals(data, java.nio.file.Files.readAllBytes(copy.toPath())));

        File missingCopy = new File(source.getParent(), "none.bin");
        // A missing source makes copyFile return false without creating the destination file.
        assertFalse(UtilFile.copyFile(new File(source.getParent(), "missing.bin"), missingCopy.getAbsolutePath()));
        assertFalse(missingCopy.exists());
    }
}
