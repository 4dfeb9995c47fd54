/*
 * Tests the voice-recording flow end to end. VoiceRecordActivity encodes microphone input into an
 * MP3 at the temp path and hands off to VoicePlayerActivity. The player previews that file, asks
 * for a title and a save type, then uploads it under category 13. The returned product is
 * downloaded into local storage, registered in MediaStore and, when requested, set as the default.
 * The temp recording file is shared by the recorder, the player and these tests. Uploads go
 * through NetworkManager's AsyncHttpClient to the stub server, so the tests poll both the server
 * and Realm until the product appears on each side.
 */
package com.rallato.whatsapp;

import static com.rallato.whatsapp.BellPlayerTest.mediaRows;
import static com.rallato.whatsapp.BellPlayerTest.setWriteSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.rallato.whatsapp.act.VoicePlayerActivity;
import com.rallato.whatsapp.act.VoiceRecordActivity;
import com.rallato.whatsapp.dialog.VoiceAdmobDialog;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.manager.NetworkManager;
import com.rallato.whatsapp.manager.PropertyManager;
import com.rallato.whatsapp.manager.RealmManager;
import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.stubs.ApiServer;
import com.rallato.whatsapp.utils.UtilWhatsapp;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class VoiceTest extends AppTestBase {

    /**
     * The temp recording file the recorder writes and the player and uploader read.
     */
    static File recording() {
        return new File(UtilWhatsapp.getVoiceRecordTempPath(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void recordsTheMicrophoneIntoAnMp3AndOpensThePlayer() throws IOException {
        // the microphone hears a 440 Hz tone, delivered at the pace of 8 kHz audio
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter persists across reads, so the sine wave continues smoothly from
            // one buffer to the next.
            long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, sample++) {
                    audioData[offsetInShorts + i] = (short) (Math.sin(2 * Math.PI * 440 * sample / 8000.0) * 10000);
                }
                try {
                    // At 8,000 samples per second a read of n samples spans n / 8 milliseconds;
                    // 1,024 samples, for example, sleep 128 ms, so the recording advances at
                    // real-time pace.
                    Thread.sleep(sizeInShorts / 8);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        VoiceRecordActivity activity = Robolectric.buildActivity(VoiceRecordActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "record")).setup().get();
        activity.findViewById(R.id.ibRecord).performClick();
        // Waits until encoding has produced more than 1,000 bytes and the progress text shows one
        // elapsed second.
        idleUntil(() -> activity.isRecord() && recording().length() > 1000);
        idleUntil(() -> ((TextView) activity.findViewById(R.id.tvProgress)).getText().toString().equals("00 : 01"));

        // A second tap stops recording, finishes the screen and starts the player. The file must
        // then be a non-trivial MP3 beginning with a frame sync.
        activity.findViewById(R.id.ibRecord).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(VoicePlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        byte[] mp3 = Files.readAllBytes(recording().toPath());
        assertTrue(mp3.length > 1000);
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    @Test
    public void aQuickSecondTapStopsTheRecordingItStarted() {
        VoiceRecordActivity activity = Robolectric.buildActivity(VoiceRecordActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "record")).setup().get();
        // Both taps happen without idling in between, so the stop arrives while the recording it
        // began may still be starting up. The recorder must still end up stopped and move to the
        // player.
        activity.findViewById(R.id.ibRecord).performClick();
        activity.findViewById(R.id.ibRecord).performClick();
        idleUntil(activity::isFinishing);
        assertFalse(activity.isRecord());
        assertEquals(VoicePlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Prepares the upload tests: it signs up a user, stores that user's number, puts a one-second
     * MP3 tone at the recording path, and grants write-settings access so defaults can be set.
     */
    static int signedUpUser() throws IOException {
        int userNo = server.signUpForTest();
        PropertyManager.getInstance().setUserNo(userNo);
        Files.write(recording().toPath(), ApiServer.mp3Tone(330, 1));
        setWriteSettings(true);
        return userNo;
    }

    /** Waits for the upload's product to be stored locally as the given MediaStore type; returns its record. */
    static RmStorageData awaitStored(int userNo, String title, String typeColumn) {
        // A one-element array lets the polling lambda keep the product it found.
        Map<String, Object>[] uploaded = new Map[1];
        // Polls until the server holds the titled product and a local storage record exists for
        // its product number. The upload and the download both complete asynchronously.
        idleUntil(() -> (uploaded[0] = server.findProduct(title)) != null
                && RealmManager.getInstance().isStorageDataExist(String.valueOf(uploaded[0].get("product_no"))));
        // The upload must carry category 13 and the signed-up user's number. The saved file must
        // be non-empty, and its media row must flag the requested type.
        assertEquals("13", uploaded[0].get("product_category_code"));
        assertEquals(userNo, uploaded[0].get("user_no"));
        RmStorageData stored = RealmManager.getInstance().getStorageDataByProductNo(String.valueOf(uploaded[0].get("product_no")));
        assertTrue(new File(stored.getLocalPath()).length() > 0);
        try (Cursor rows = mediaRows(stored.getProductNo())) {
            assertTrue(rows.moveToFirst());
            assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow(typeColumn)));
        }
        return stored;
    }

    @Test
    public void savesTheRecordingUnderATitleUploadsCopiesAndRegistersIt() throws IOException {
        int userNo = signedUpUser();
        VoicePlayerActivity activity = Robolectric.buildActivity(VoicePlayerActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "voice")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ibPlay).performClick();
        assertTrue(activity.getAudioManager().getMediaPlayer().isPlaying());
        activity.findViewById(R.id.ibPlay).performClick();

        activity.findViewById(R.id.btSetDefault).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title dialog is found by its tag. passTime gives it time to appear before its
        // buttons are used.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("voiceRecordingTitleDialog");
        passTime();
        dialog.getView().findViewById(R.id.btOk).performClick();
        // An empty title is rejected with a toast. Once a title is entered, OK reveals the
        // save-type panel.
        assertEquals(activity.getString(R.string.msg_put_title), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.getView().findViewById(R.id.etSubmit)).setText("My voice");
        passTime();
        dialog.getView().findViewById(R.id.btOk).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSaveType).getVisibility());

        // Choosing alarm and confirming hides the panel and shows the download progress. Advancing
        // by a second lets that switch take effect.
        activity.findViewById(R.id.flSaveTypeAlarm).performClick();
        activity.findViewById(R.id.btSaveTypeOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.llSaveType).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDownload).getVisibility());

        RmStorageData stored = awaitStored(userNo, "My voice", "is_alarm");
        assertEquals(SaveType.ALARM.getType(), stored.getSaveType());
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM);
        // The alarm default must now point at the stored record's URI, compared by last path
        // segment.
        assertEquals(Uri.parse(stored.getRingtoneUriPath()).getLastPathSegment(), defaultUri.getLastPathSegment());
    }

    /**
     * Opens the upload dialog directly on a new player with CHECK_SET_DEFAULT false. showNow
     * commits the fragment at once, so its view exists on return.
     */
    static VoiceAdmobDialog showUploadDialog(String title) {
        VoicePlayerActivity activity = Robolectric.buildActivity(VoicePlayerActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "voice")).setup().get();
        VoiceAdmobDialog dialog = new VoiceAdmobDialog();
        Bundle args = new Bundle();
        args.putBoolean("CHECK_SET_DEFAULT", false);
        args.putString("TITLE", title);
        dialog.setArguments(args);
        dialog.showNow(activity.getSupportFragmentManager(), "VoiceAdmobDialog");
        return dialog;
    }

    @Test
    public void uploadDialogUploadsCopiesRegistersAndCancelCloses() throws IOException {
        int userNo = signedUpUser();
        VoiceAdmobDialog dialog = showUploadDialog("Dialog voice");
        VoicePlayerActivity activity = (VoicePlayerActivity) dialog.getActivity();
        assertTrue(dialog.getView().findViewById(R.id.ib_cancel) != null);

        // The dialog stores the recording as a notification. With CHECK_SET_DEFAULT false, the
        // notification default stays null. Cancel then removes the dialog.
        awaitStored(userNo, "Dialog voice", "is_notification");
        assertEquals(null, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        dialog.getView().findViewById(R.id.ib_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aReplyAfterCancelSavesNothing() throws Exception {
        signedUpUser();
        // cancelled before the main looper runs again, so before the reply can be handled
        VoiceAdmobDialog dialog = showUploadDialog("Cancelled voice");
        FragmentManager fragments = dialog.getParentFragmentManager();
        // Cancelling and executing pending transactions removes the dialog before the upload's
        // reply can reach the main looper.
        dialog.getView().findViewById(R.id.ib_cancel).performClick();
        fragments.executePendingTransactions();
        assertFalse(dialog.isAdded());

        // the reply is on the main looper once the client's request task has ended
        Field client = NetworkManager.class.getDeclaredField("client");
        client.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(NetworkManager.getInstance())).getThreadPool();
        idleUntil(() -> requests.getCompletedTaskCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, Object> uploaded = server.findProduct("Cancelled voice");
        // The server did receive the product, yet no local record exists, because the reply
        // arrived after the dialog was gone.
        assertFalse(RealmManager.getInstance().isStorageDataExist(String.valueOf(uploaded.get("product_no"))));
    }
}
