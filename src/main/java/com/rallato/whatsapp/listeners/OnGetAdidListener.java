package com.rallato.whatsapp.listeners;

/**
 * This is a single-method interface, so a lambda can implement it.
 */
public interface OnGetAdidListener {
    /**
     * Called with the advertising id, or null when it could not be read.
     */
    void onResult(String adId);
}
