// The host's part under Robolectric, used by the tests and the start (never by the app): registers the stand-in
// media provider and the raw audio codec of the stand-in decoder (HostMediaExtractor, a shadow named in
// robolectric.properties), lets FileDownloader bind its download service, gives the device free storage, and
// gives Robolectric's MediaPlayer the length of the sounds the stand-in server and the app make.
package com.rallato.whatsapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

public class Host {

    /** The sounds here are the server's two-second tones and files made from them. */
    public static final int SOUND_DURATION_MS = 2000;

    public static void register() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        Application app = RuntimeEnvironment.getApplication();
        Class<?> serviceClass = FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, serviceClass);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), service.onBind(intent));

        HostMediaExtractor.registerCodec();

        // one storage of 1 GiB with half of it free (4 KiB blocks), for every path
        ShadowStatFs.registerStats("/", 262144, 131072, 131072);

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(SOUND_DURATION_MS, 0));
    }
}
