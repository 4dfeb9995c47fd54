/*
 * Needs two back presses within 2000 ms to exit: a press outside that window records its time and
 * shows a toast, and a press inside it finishes the activity.
 */
package com.rallato.whatsapp.utils;

import android.app.Activity;
import android.widget.Toast;

import com.rallato.whatsapp.R;

// Description: 두번 누르면 앱 종료
public class BackPressCloseHandler {

    private Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            activity.finish();
            // toast is set by now: backKeyPressedTime starts at 0, so the first press always goes
            // through showGuide.
            toast.cancel();
        }
    }

    public void showGuide() {
        toast = Toast.makeText(activity,
                activity.getString(R.string.msg_backpressed), Toast.LENGTH_SHORT);

        toast.show();
    }
}
