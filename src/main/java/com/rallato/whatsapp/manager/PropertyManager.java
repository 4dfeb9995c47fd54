/*
 * Stores the user number, push token and a first-time flag in one private SharedPreferences file.
 * Each getter reads the stored value again on every call and caches it in its field, and each
 * setter writes through the single shared editor.
 */
package com.rallato.whatsapp.manager;

import android.content.SharedPreferences;

import com.rallato.whatsapp.MyApplication;

/**
 * User data manager
 */
public class PropertyManager {

    private static final String PREF_NAME = "whats_early.xml";

    private static final String USER_NO = "USER_NO";
    private static final String PUSH_TOKEN = "PUSH_TOKEN";
    private static final String IS_AUTHORITY_FIRST = "IS_AUTHORITY_FIRST";

    SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;

    private int userNo;
    private String pushToken;
    private boolean isAuthorityFirst;

    //===============================================================
    // Singleton
    //===============================================================

    private static PropertyManager instance = null;

    public static PropertyManager getInstance() {
        if (instance == null) {
            instance = new PropertyManager();
        }
        return instance;
    }

    private PropertyManager() {
        mPrefs = MyApplication.getContext().getSharedPreferences(PREF_NAME, MyApplication.getContext().MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    /**
     * Returns -1 until setUserNo has stored a number.
     */
    public int getUserNo() {
        userNo = mPrefs.getInt(USER_NO, -1);
        return userNo;
    }

    public void setUserNo(int userNo) {
        mEditor.putInt(USER_NO, userNo);
        // commit writes to disk before returning, so the next getter call reads the new value,
        // even after a restart.
        mEditor.commit();
    }

    public String getPushToken() {
        pushToken = mPrefs.getString(PUSH_TOKEN, "");
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        mEditor.putString(PUSH_TOKEN, pushToken);
        mEditor.commit();
    }

    public boolean getAuthorityFirst() {
        // Defaults to true until setAuthorityFirst has stored a value.
        isAuthorityFirst = mPrefs.getBoolean(IS_AUTHORITY_FIRST, true);
        return isAuthorityFirst;
    }

    public void setAuthorityFirst(boolean isFirst) {
        mEditor.putBoolean(IS_AUTHORITY_FIRST, isFirst);
        mEditor.commit();
    }
}
