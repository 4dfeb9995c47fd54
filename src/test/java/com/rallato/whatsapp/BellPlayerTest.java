/*
 * Drives the product player screen under Robolectric: each test builds a ProductData with product,
 * signs a user up against the stub server and starts the player with startPlayer, then clicks its
 * controls and checks the media player, the write-settings gate and the download results.
 * setWriteSettings must run before the click it governs, since with the permission denied the
 * download click goes to the system screen instead. The last test checks the downloaded file, its
 * Realm record, its MediaStore row and the system default notification sound together.
 */
package com.rallato.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.os.Process;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallato.whatsapp.act.BellPlayerActivity;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.manager.PropertyManager;
import com.rallato.whatsapp.manager.RealmManager;
import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.stubs.ApiServer;
import com.rallato.whatsapp.utils.UtilWhatsapp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class BellPlayerTest extends AppTestBase {

    /**
     * Both URLs sit under the stub server's host and are keyed by the number, so product(4, "11")
     * points at /files/4.mp3 and /files/sample/4.mp3 and is titled "Product 4".
     */
    static ProductData product(int no, String category) {
        ProductData data = new ProductData();
        data.setProduct_no(no);
        data.setProduct_category_code(category);
        data.setProduct_title("Product " + no);
        data.setDownload_url(ApiServer.HOST + "/files/" + no + ".mp3");
        data.setSample_url(ApiServer.HOST + "/files/sample/" + no + ".mp3");
        return data;
    }

    /** The user's choice on the system's write-settings screen. */
    static void setWriteSettings(boolean allowed) {
        // Sets the mode for this app's uid and package name; a denial is MODE_ERRORED rather than
        // MODE_IGNORED.
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * A user number must be stored before the activity starts; the intent carries the title and
     * the product under the keys the activity reads, setup() runs it through create, start and
     * resume, and idling the main looper lets posted work finish before the caller asserts.
     */
    BellPlayerActivity startPlayer(ProductData data) {
        PropertyManager.getInstance().setUserNo(server.signUpForTest());
        Intent intent = new Intent().putExtra("ACTIONBAR_TITLE", "player").putExtra("PRODUCT_DATA", data);
        BellPlayerActivity activity = Robolectric.buildActivity(BellPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Matches rows by their album column, which holds the product number as a string; the caller
     * closes the returned cursor, as the try-with-resources below does.
     */
    static Cursor mediaRows(String album) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.ALBUM + "=?", new String[]{album}, null);
    }

    @Test
    public void playsPausesAndSeeksTheSample() {
        BellPlayerActivity activity = inHalfHourTimeZone(() -> startPlayer(product(3, "11")));
        // The seek bar works in milliseconds: a 2000 ms sample gives a maximum of 2000 and a total
        // time of 00:02.
        assertEquals(2000, ((SeekBar) activity.findViewById(R.id.sbAudio)).getMax());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tvTotalTime)).getText().toString());
        activity.findViewById(R.id.ibPlay).performClick();
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());
        SeekBar seekBar = activity.findViewById(R.id.sbAudio);
        // Calls the listener directly with fromUser true, as a drag would, then idles so the seek
        // reaches the player at 1500 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, activity.getAudioManager().getMediaPlayer().getCurrentPosition());
        // The same button toggles, so a second click pauses.
        activity.findViewById(R.id.ibPlay).performClick();
        assertFalse(activity.getAudioManager().getMediaPlayer().isPlaying());
    }

    @Test
    public void withoutWriteSettingsOpensTheSystemScreen() {
        setWriteSettings(false);
        BellPlayerActivity activity = startPlayer(product(3, "11"));
        // With the permission denied, the download click starts the system write-settings screen
        // and the download panel never appears.
        activity.findViewById(R.id.btDownload).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.llDownload).getVisibility());
    }

    @Test
    public void setDefaultDownloadsRegistersStoresAndCloses() {
        setWriteSettings(true);
        ProductData data = product(4, "11");
        BellPlayerActivity activity = startPlayer(data);
        // Set-default both downloads and registers the sound, so the download panel shows at once
        // while the rest runs in the background.
        activity.findViewById(R.id.btSetDefault).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDownload).getVisibility());

        // The storage record appears only after the download finishes, so the test waits for it
        // before looking at the file.
        idleUntil(() -> RealmManager.getInstance().isStorageDataExist("4"));
        File file = new File(UtilWhatsapp.getDownloadPath(activity, data));
        assertTrue(file.length() > 0);
        RmStorageData stored = RealmManager.getInstance().getStorageDataByProductNo("4");
        assertEquals(SaveType.NOTIFICATION.getType(), stored.getSaveType());
        try (Cursor rows = mediaRows("4")) {
            assertTrue(rows.moveToFirst());
            assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
            assertEquals(file.length(), rows.getLong(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
        }
        // Only the last path segment, the row id, is compared, so the stored URI and the system
        // default must name the same MediaStore row.
        assertEquals(Uri.parse(stored.getRingtoneUriPath()).getLastPathSegment(),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION).getLastPathSegment());
        // The activity closes itself once the default is set.
        idleUntil(activity::isFinishing);
    }
}
