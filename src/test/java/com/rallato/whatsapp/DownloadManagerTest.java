/*
 * Runs DownloadManager directly, without an activity, from four starting states: a product already
 * in storage, a file already in MediaStore, a device with no free space, and a media provider that
 * refuses inserts. start attaches a listener that appends "complete" or "cancel <code>" to events,
 * then calls initDownloadManager. Each test then checks events, the Realm storage record,
 * MediaStore row counts and the default notification URI.
 */
package com.rallato.whatsapp;

import static com.rallato.whatsapp.BellPlayerTest.product;
import static com.rallato.whatsapp.StorageTest.defaultUri;
import static com.rallato.whatsapp.StorageTest.mediaCount;
import static com.rallato.whatsapp.StorageTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.manager.DownloadManager;
import com.rallato.whatsapp.manager.RealmManager;
import com.rallato.whatsapp.manager.WhatsappManager;
import com.rallato.whatsapp.stubs.MediaProvider;
import com.rallato.whatsapp.utils.UtilWhatsapp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerTest extends AppTestBase {

    /**
     * JUnit makes a new test instance per method, so the list starts empty in every test.
     */
    final List<String> events = new ArrayList<>();

    /**
     * The listener must be set before initDownloadManager, because a stored product completes
     * inside that call: the first test reads events right after start with no idling.
     */
    DownloadManager start(ProductData data, boolean setDefault) {
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), setDefault, data);
        manager.setOnCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete() {
                events.add("complete");
            }

            @Override
            public void onDownloadCancel(int result) {
                events.add("cancel " + result);
            }
        });
        manager.initDownloadManager();
        return manager;
    }

    @Test
    public void aStoredProductCompletesAtOnceAndSetsItsDefault() throws Exception {
        save(51, SaveType.NOTIFICATION, false);
        start(product(51, "11"), true);
        assertEquals(List.of("complete"), events);
        // No new MediaStore row is added for a product already stored: the count stays at 1, and
        // the default points at the stored row.
        assertEquals(1, mediaCount(51));
        Uri stored = Uri.parse(RealmManager.getInstance().getStorageDataByProductNo("51").getRingtoneUriPath());
        assertEquals(stored.getLastPathSegment(), defaultUri(RingtoneManager.TYPE_NOTIFICATION).getLastPathSegment());
    }

    @Test
    public void aProductAlreadyInMediaStoreIsRegisteredFromItsFileWithoutDownloading() throws Exception {
        ProductData data = product(52, "11");
        File file = new File(UtilWhatsapp.getDownloadPath(RuntimeEnvironment.getApplication(), data));
        // A three-byte file at the download path plus a MediaStore row tagged with album 52 is
        // enough for the manager to skip downloading.
        java.nio.file.Files.write(file.toPath(), new byte[]{9, 9, 9});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.ALBUM, 52);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        start(data, true);
        assertEquals(List.of("complete"), events);
        assertTrue(RealmManager.getInstance().isStorageDataExist("52"));
        assertEquals(file.getAbsolutePath(), RealmManager.getInstance().getStorageDataByProductNo("52").getLocalPath());
        // Registration adds its own row beside the existing one, giving two rows for album 52.
        assertEquals(2, mediaCount(52));
    }

    @Test
    public void aFileLargerThanTheFreeSpaceIsCancelled() {
        // the device storage is full: one free block
        ShadowStatFs.registerStats("/", 100, 1, 1);
        ProductData data = product(53, "11");
        start(data, false);
        // Here the result arrives asynchronously, unlike the stored cases, so the test waits for
        // the first event; it must carry the memory cancel code, and no record is kept.
        idleUntil(() -> !events.isEmpty());
        assertEquals("cancel " + DownloadManager.DOWNLOAD_CANCEL_MEMORY, events.get(0));
        assertFalse(RealmManager.getInstance().isStorageDataExist("53"));
    }

    /** A media provider that refuses every new row, as a device's may. */
    public static class RefusingMediaProvider extends MediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert answers null instead of a row URI.
            return null;
        }
    }

    @Test
    public void aRowTheMediaProviderRefusesIsNeitherWrittenNorStored() throws Exception {
        // Installing it under the "media" authority, MediaStore's own, puts it in place of the
        // usual provider for the rest of the test.
        Robolectric.setupContentProvider(RefusingMediaProvider.class, "media");
        ProductData data = product(54, "11");
        File file = new File(UtilWhatsapp.getDownloadPath(RuntimeEnvironment.getApplication(), data));
        java.nio.file.Files.write(file.toPath(), new byte[]{9, 9, 9});

        // With setDefault true and no row to point at, nothing is stored and the notification
        // default stays unset.
        WhatsappManager.getInstance().setDownloadRingtoneWithDefault(RuntimeEnvironment.getApplication(), file, data, true, SaveType.NOTIFICATION);
        assertFalse(RealmManager.getInstance().isStorageDataExist("54"));
        assertNull(defaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }
}
