/*
 * Numeric category codes, with a lookup from a code to the string resource id of its display name.
 */
package com.rallato.whatsapp.statics;

import com.rallato.whatsapp.R;

public class CategoryCode {
    public static final int WHATSAPP_RINGTONE = 11;
    public static final int MY_NAME_RINGTONE = 12;
    public static final int VOICE_RECORDING = 13;
    public static final int MAKING_RINGTONE = 14;
    public static final int EFFECT_SOUND = 15;
    /**
     * STORAGE is 99, outside the 11 to 15 run of the other codes.
     */
    public static final int STORAGE = 99;

    /**
     * Returns a resource id, not text, so callers resolve it with getString. Any unknown code,
     * such as 42, falls back to the same string as WHATSAPP_RINGTONE.
     */
    public static int getCategoryName(int categoryCode) {
        switch (categoryCode) {
            case WHATSAPP_RINGTONE:
                return R.string.whatsapp_notifications;

            case MY_NAME_RINGTONE:
                return R.string.myname_notifications;

            case VOICE_RECORDING:
                return R.string.voice_recording;

            case MAKING_RINGTONE:
                return R.string.making_ringtone;

            case EFFECT_SOUND:
                return R.string.effect_sound;

            case STORAGE:
                return R.string.storage;

            default:
                return R.string.whatsapp_notifications;
        }
    }
}
