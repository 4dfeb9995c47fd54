/*
 * Looks up the device's advertising ID on a background thread and passes it to the listener on the
 * main thread, giving null when the lookup fails. executeParallel runs the task on the shared
 * thread pool so it does not wait behind other tasks on the serial executor.
 */
package com.rallato.whatsapp.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import androidx.ads.identifier.AdvertisingIdClient;
import androidx.ads.identifier.AdvertisingIdInfo;

import com.rallato.whatsapp.listeners.OnGetAdidListener;

import java.util.concurrent.ExecutionException;

public class GoogleAppIdTask extends AsyncTask<Void, Void, String> {
    protected Context mContext = null;

    public GoogleAppIdTask(Context context, OnGetAdidListener listener) {
        mContext = context;
        adidListener = listener;
    }

    OnGetAdidListener adidListener = null;

    protected String doInBackground(Void... params) {
        String idString = null;
        try {
            // get() blocks this worker thread until the ID lookup finishes, and either caught
            // exception leaves idString null.
            AdvertisingIdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(mContext).get();
            idString = info.getId();
            OgLog.d("adid : " + idString);
        } catch (ExecutionException ee) {
            OgLog.d(ee.getLocalizedMessage());
        } catch (InterruptedException ie) {
            OgLog.d(ie.getLocalizedMessage());
        }
        return idString;
    }

    protected void onPostExecute(String result) {
        adidListener.onResult(result);
    }

    public void executeParallel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }
}
