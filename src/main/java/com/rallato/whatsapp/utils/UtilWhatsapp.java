package com.rallato.whatsapp.utils;

import android.content.Context;
import android.os.Environment;

import com.rallato.whatsapp.data.ProductData;

import java.io.File;

/**
 * Where the app keeps its sound files.
 */
public class UtilWhatsapp {

    private static final int MAX_TEMP_NAMES = 100;

    /**
     * The file a product is saved to, named by its product number in the app's notifications folder.
     */
    public static String getDownloadPath(Context context, ProductData productData) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        // One file per product number, so saving the same product again overwrites it.
        return new File(dir, productData.getProduct_no() + ".mp3").getAbsolutePath();
    }

    /**
     * The one temp file a voice recording is written to and played from.
     */
    public static String getVoiceRecordTempPath(Context context) {
        // A single fixed name: each recording replaces the previous one.
        return new File(context.getCacheDir(), "voice_record_temp.mp3").getAbsolutePath();
    }

    /**
     * A path that no file uses yet for a cut ringtone, such as key.mp3 or key_1.mp3, or null when
     * there is no folder or no free name.
     */
    public static String getRingdroidTempPath(Context context, String key, String extension) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        if (dir == null) {
            return null;
        }
        // Tries key, key_1 up to key_99, in that order.
        for (int i = 0; i < MAX_TEMP_NAMES; i++) {
            // extension is given without the dot.
            File file = new File(dir, (i == 0 ? key : key + "_" + i) + "." + extension);
            if (!file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
