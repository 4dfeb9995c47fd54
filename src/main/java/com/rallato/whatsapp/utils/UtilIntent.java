package com.rallato.whatsapp.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class UtilIntent {

    /**
     * Opens the system sound settings, where the ringtone and notification sound are chosen.
     */
    public static void intentSoundSettings(Context context) {
        // Needs an activity context, as the intent carries no new-task flag.
        context.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
    }
}
