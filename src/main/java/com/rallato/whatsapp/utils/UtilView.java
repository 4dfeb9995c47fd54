package com.rallato.whatsapp.utils;

import android.content.Context;

public class UtilView {

    public static int dpToPx(Context context, int dp) {
        // Rounded to nearest: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The drawable id for a file name such as "ad_r01", or 0 when there is none.
     */
    public static int getImageResourceIdByFileName(Context context, String fileName) {
        // The name goes without extension.
        return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
    }
}
