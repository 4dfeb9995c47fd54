/*
 * Gathers device and app details into one object from Android system services, Build and
 * PropertyManager. ReqSignInData and ReqLogInData then copy this object into request bodies. Call
 * getUserData before the getters; apart from setUserNo, it is the only method that sets the
 * fields. The fields are protected so those subclasses can assign them directly.
 */
package com.rallato.whatsapp.data;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rallato.whatsapp.manager.PropertyManager;
import com.rallato.whatsapp.utils.UtilSystem;

/**
 * The device fields that the sign-up and log-in requests send.
 */
public class UserData {
    private static final String DEVICE_TYPE = "android";

    protected String phoneNo;
    protected String countryCode;
    protected String deviceType;
    protected String deviceToken;
    protected String deviceModel;
    protected String deviceId;
    protected String adId;
    protected String macAddress;
    protected String verApp;
    protected String verOs;
    protected int userNo;

    /**
     * Fills this object from the device; the phone number and country are left empty where the
     * device gives none.
     */
    public UserData getUserData(Context context, String adId) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without phone permission, getLine1Number throws SecurityException; the number then
        // becomes null and the rest of the fill still runs.
        try {
            phoneNo = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            phoneNo = null;
        }
        countryCode = telephonyManager.getSimCountryIso();
        deviceType = DEVICE_TYPE;
        deviceToken = PropertyManager.getInstance().getPushToken();
        deviceModel = Build.MODEL;
        // ANDROID_ID from Settings.Secure serves as the device id.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.adId = adId;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        macAddress = wifiManager.getConnectionInfo().getMacAddress();
        verApp = UtilSystem.getAppVersion(context);
        verOs = Build.VERSION.RELEASE;
        userNo = PropertyManager.getInstance().getUserNo();
        // Returns itself so the filled object can be passed straight into getSignInData or
        // getLogInData.
        return this;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAdId() {
        return adId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getVerApp() {
        return verApp;
    }

    public String getVerOs() {
        return verOs;
    }

    public int getUserNo() {
        return userNo;
    }

    /**
     * Lets the user number be changed without refilling every device field.
     */
    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }
}
