// Stand-in for androidx.ads.identifier's AdvertisingIdClient (not served): hands on to the served Play services
// client; on a device without Play services the future fails with its exception.
package androidx.ads.identifier;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AdvertisingIdClient {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Returns a plain Future, where androidx returns a ListenableFuture.
     */
    public static Future<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        Context appContext = context.getApplicationContext();
        return executor.submit(() -> new AdvertisingIdInfo(
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId()));
    }
}
