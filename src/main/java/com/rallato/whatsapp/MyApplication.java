/*
 * Sets up app-wide services when the process starts. It keeps the application as a static context,
 * configures the default Realm database, and then initializes FileDownloader.
 */
package com.rallato.whatsapp;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.rallato.whatsapp.statics.VersionValue;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyApplication extends Application {

    private static final String TAG = "ApplicationMain";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before initRealm, which reads the context back through getContext. Until
        // onCreate runs, getContext returns null.
        sContext = this;

        initRealm();
        FileDownloader.init(MyApplication.this);
    }
    private void initRealm() {
        Realm.init(getContext());
        // If the stored schema version differs, the stored database is deleted instead of
        // migrated.
        final RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(VersionValue.REALM_SCHEMA_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);
    }
    public static Context getContext(){
        return sContext;
    }
}
