/*
 * Tests the making flow: addMusic puts songs on the device as files plus MediaStore album and
 * media rows, MakingListActivity lists them twenty at a time, and MakingEditActivity loads one
 * into a waveform, cuts a selection and saves it. openEditor grants write settings and starts the
 * editor; saveAs then drives the title dialog and the save-type choice. After a save the tests
 * check the Realm storage record, the written file, its MediaStore row and the system default;
 * otherwise they check the error dialog shown.
 */
package com.rallato.whatsapp;

import static com.rallato.whatsapp.BellListTest.row;
import static com.rallato.whatsapp.BellListTest.scrollToBottom;
import static com.rallato.whatsapp.BellPlayerTest.setWriteSettings;
import static com.rallato.whatsapp.StorageTest.startPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rallato.whatsapp.act.MakingEditActivity;
import com.rallato.whatsapp.act.MakingListActivity;
import com.rallato.whatsapp.data.AudioData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.manager.RealmManager;
import com.rallato.whatsapp.manager.RingdroidManager;
import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.ringdroid.WaveformView;
import com.rallato.whatsapp.stubs.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class MakingTest extends AppTestBase {

    /** Puts a music file on the device: the file, its MediaStore row and its album with art. */
    static AudioData addMusic(String title, byte[] content, String extension) throws IOException {
        // The file sits in the app's files directory named title.extension, so "Song 3" with mp3
        // becomes Song 3.mp3.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), title + "." + extension);
        Files.write(file.toPath(), content);
        ContentValues album = new ContentValues();
        // Only a path is stored as album art, and the list reports it as a string, which is what
        // the endsWith check below reads.
        album.put(MediaStore.Audio.Albums.ALBUM_ART, file.getParent() + "/" + title + ".png");
        Uri albumUri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist of " + title);
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        // The album id is the last segment of the inserted album URI, linking the media row to the
        // album row that carries the art path.
        values.put(MediaStore.Audio.Media.ALBUM_ID, Long.parseLong(albumUri.getLastPathSegment()));
        // Rows without IS_MUSIC are left out of the making list, as the first test shows.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Mirrors the media row, so tests can pass it straight to the editor without going through
        // the list.
        AudioData audioData = new AudioData();
        audioData.setTitle(title);
        audioData.setArtist("Artist of " + title);
        audioData.setPath(file.getAbsolutePath());
        return audioData;
    }

    @Test
    public void listsTheDevicesMusicTwentyAPageAndOpensTheEditor() throws IOException {
        for (int i = 1; i <= 25; i++) {
            addMusic("Song " + i, new byte[]{1}, "mp3");
        }
        // This row lacks IS_MUSIC, so after paging the list still ends at 25, the songs alone.
        ContentValues notMusic = new ContentValues();
        notMusic.put(MediaStore.Audio.Media.TITLE, "A saved notification");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, notMusic);

        MakingListActivity activity = Robolectric.buildActivity(MakingListActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "making")).setup().visible().get();
        // The first page holds 20 songs, with Song 1 first carrying its album art path and artist.
        assertEquals(20, activity.getAudioList().size());
        assertTrue(activity.getAudioList().get(0).getAlbumArt().endsWith("Song 1.png"));
        assertEquals("Artist of Song 1", activity.getAudioList().get(0).getArtist());
        // Scrolling loads the remaining five, for 25 in all.
        scrollToBottom(activity, R.id.slvMaking);
        assertEquals(25, activity.getAudioList().size());

        View third = row(activity, R.id.slvMaking, 2);
        assertEquals("Song 3", ((TextView) third.findViewById(R.id.tvTitle)).getText().toString());
        android.widget.ListView list = activity.findViewById(R.id.slvMaking);
        // Clicking position 2 opens the editor with the third song as its AUDIO_DATA extra.
        list.performItemClick(third, 2, 2);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakingEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Song 3", ((AudioData) editor.getParcelableExtra("AUDIO_DATA")).getTitle());
    }

    @Test
    public void noMusicShowsTheNoListText() {
        // Without any music rows the no-list text replaces the list.
        MakingListActivity activity = Robolectric.buildActivity(MakingListActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "making")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.slvMaking).getVisibility());
    }

    static MakingEditActivity openEditor(AudioData audioData) {
        // Write settings are granted first; visible() lays the window out so the waveform has a
        // size.
        setWriteSettings(true);
        MakingEditActivity activity = Robolectric.buildActivity(MakingEditActivity.class,
                new Intent().putExtra("ACTIONBAR_TITLE", "edit").putExtra("AUDIO_DATA", audioData)).setup().visible().get();
        return activity;
    }

    static void saveAs(MakingEditActivity activity, String title, int saveTypeId) {
        // The download button shows the title dialog as a fragment; idling commits it so it can be
        // found by its tag.
        activity.findViewById(R.id.btDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("voiceRecordingTitleDialog");
        ((TextView) dialog.getView().findViewById(R.id.etSubmit)).setText(title);
        passTime();
        dialog.getView().findViewById(R.id.btOk).performClick();
        // After the title is accepted, a save-type view is picked by id and confirmed, and a
        // second of idling follows before the caller checks the result.
        activity.findViewById(saveTypeId).performClick();
        activity.findViewById(R.id.btSaveTypeOk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cutsTheSelectionAndSavesItAsANotification() throws IOException {
        // A tone long enough to cut, written as an mp3 and registered as music.
        AudioData song = addMusic("Long song", ApiServer.mp3Tone(440, 8), "mp3");
        MakingEditActivity activity = openEditor(song);
        RingdroidManager manager = activity.getMRingdroidManager();
        WaveformView waveform = activity.findViewById(R.id.wvWaveform);
        // The markers are checked only after the waveform is initialized, so the test waits for
        // it.
        idleUntil(waveform::isInitialized);
        assertEquals(View.VISIBLE, manager.mStartMarker.getVisibility());
        assertEquals(View.VISIBLE, manager.mEndMarker.getVisibility());
        int frames = manager.mSoundFile.getNumFrames();
        // The bound is 8 * 8000 / 1024 - 2, which in integer arithmetic is 62 - 2 = 60 frames.
        assertTrue("frames " + frames, frames >= 8 * 8000 / 1024 - 2);

        // The same button plays and then pauses.
        activity.findViewById(R.id.ibPlay).performClick();
        assertTrue(manager.mPlayer.isPlaying());
        activity.findViewById(R.id.ibPlay).performClick();
        float scale = waveform.getScale();
        // Zoom in doubles the waveform scale and zoom out brings it back, within 0.001.
        activity.findViewById(R.id.ibZoomIn).performClick();
        assertEquals(2 * scale, waveform.getScale(), 0.001);
        activity.findViewById(R.id.ibZoomOut).performClick();
        assertEquals(scale, waveform.getScale(), 0.001);

        // Saving as a notification finishes the editor and leaves exactly one NOTIFICATION record,
        // titled Cut.
        saveAs(activity, "Cut", R.id.flSaveTypeNotification);
        idleUntil(activity::isFinishing);
        List<RmStorageData> saved = RealmManager.getInstance().getStorageList(SaveType.NOTIFICATION.getType());
        assertEquals(1, saved.size());
        assertEquals("Cut", saved.get(0).getProductTitle());
        // The cut is an mp3 file of more than 1000 bytes.
        File cut = new File(saved.get(0).getLocalPath());
        assertTrue(cut.getName().endsWith(".mp3"));
        assertTrue(cut.length() > 1000);
        // The MediaStore row found by title must be flagged as a notification, point at the cut
        // file, and have the row id that ends the record's URI.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.TITLE + "=?", new String[]{"Cut"}, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals(1, rows.getInt(rows.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
            assertEquals(cut.getAbsolutePath(), rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            assertEquals(rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)), Uri.parse(saved.get(0).getRingtoneUriPath()).getLastPathSegment());
        }
        // the record keeps the row's URI, so the storage player can make the cut the default
        startPlayer(saved.get(0).getProductNo()).findViewById(R.id.btSetDefault).performClick();
        // The player's set-default makes the system notification default name that same row.
        assertEquals(Uri.parse(saved.get(0).getRingtoneUriPath()).getLastPathSegment(),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION).getLastPathSegment());
    }

    @Test
    public void anUnreadableFileShowsTheReadErrorAlert() throws IOException {
        // Five bytes that are not valid audio make loading fail; the editor shows the read_error
        // message in a dialog, which the test waits for.
        AudioData broken = addMusic("Broken", new byte[]{1, 2, 3, 4, 5}, "mp3");
        MakingEditActivity activity = openEditor(broken);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.read_error), message.getText().toString());
    }

    @Test
    public void aSelectionThatCannotBeMp3IsSavedAsWavWithNoAlert() throws IOException {
        // LAME cannot encode 1000 Hz audio
        File lowRate = SoundFileTest.wav("Low.wav", 1000, 5000, 5000, 5000, 5000);
        // The WAV file's bytes are registered as a wav song.
        AudioData song = addMusic("Low", Files.readAllBytes(lowRate.toPath()), "wav");
        MakingEditActivity activity = openEditor(song);
        idleUntil(((WaveformView) activity.findViewById(R.id.wvWaveform))::isInitialized);

        // Saved as a ringtone, the cut falls back to a wav file: no alert dialog appears, only the
        // save_complete toast.
        saveAs(activity, "Low cut", R.id.flSaveTypeRingtone);
        idleUntil(activity::isFinishing);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof androidx.appcompat.app.AlertDialog);
        }
        assertEquals(activity.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        RmStorageData saved = RealmManager.getInstance().getStorageList(SaveType.RINGTONE.getType()).get(0);
        // The stored path ends in .wav.
        assertTrue(saved.getLocalPath().endsWith(".wav"));
    }

    @Test
    public void whenNeitherFileCanBeWrittenOnlyTheAlertShows() throws IOException {
        AudioData song = addMusic("Song", ApiServer.mp3Tone(440, 2), "mp3");
        // Deleting the ringtones directory and writing a one-byte file at its path leaves no
        // directory there to write the cut into.
        File ringtones = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_RINGTONES);
        ringtones.delete();
        Files.write(ringtones.toPath(), new byte[]{0});
        MakingEditActivity activity = openEditor(song);
        idleUntil(((WaveformView) activity.findViewById(R.id.wvWaveform))::isInitialized);

        saveAs(activity, "Nowhere", R.id.flSaveTypeNotification);
        // The write_error dialog appears, and after a further second still no notification record
        // exists.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.write_error), message.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(RealmManager.getInstance().getStorageList(SaveType.NOTIFICATION.getType()).isEmpty());
    }
}
