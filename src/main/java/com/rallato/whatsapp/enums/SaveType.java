package com.rallato.whatsapp.enums;

import android.media.RingtoneManager;

/**
 * Kind of sound a file is saved as; the type code is stored in RmStorageData.saveType.
 */
public enum SaveType {
    /**
     * The codes are RingtoneManager's TYPE_ constants, so getType() can be passed straight to
     * setActualDefaultRingtoneUri.
     */
    RINGTONE(RingtoneManager.TYPE_RINGTONE),
    NOTIFICATION(RingtoneManager.TYPE_NOTIFICATION),
    ALARM(RingtoneManager.TYPE_ALARM);

    private final int type;

    SaveType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
