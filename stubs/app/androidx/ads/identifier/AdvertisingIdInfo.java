// Stand-in for androidx.ads.identifier's AdvertisingIdInfo (only alphas exist; not served).
package androidx.ads.identifier;

public class AdvertisingIdInfo {
    private final String id;

    AdvertisingIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
