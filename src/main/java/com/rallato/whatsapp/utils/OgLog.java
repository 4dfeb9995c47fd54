/*
 * Debug logging: the message-only d discards its input, while the activity variant writes to
 * Logcat under the activity's local class name when both arguments are non-null.
 */
package com.rallato.whatsapp.utils;

import android.app.Activity;
import android.util.Log;

public class OgLog {

    public static final String TAG = "organ";

    public static final boolean D = true;

    // 일반 로그는 출력하지 않는다
    public static void d(String message) {
    }

    public static void d(Activity activity, String message) {

        if (D) {
            if (activity != null && message != null) {
                Log.d(activity.getLocalClassName(), message);
            }
        }
    }

}
