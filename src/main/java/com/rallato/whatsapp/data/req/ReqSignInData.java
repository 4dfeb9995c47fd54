package com.rallato.whatsapp.data.req;

import com.rallato.whatsapp.data.UserData;

/**
 * Request body for signing up a device.
 */
public class ReqSignInData {
    String phoneNo;
    String countryCode;
    String deviceType;
    String deviceToken;
    String deviceModel;
    String deviceId;
    String adId;
    String macAddress;
    String verApp;
    String verOs;

    public ReqSignInData getSignInData(UserData userData) {
        phoneNo = userData.getPhoneNo();
        countryCode = userData.getCountryCode();
        deviceType = userData.getDeviceType();
        deviceToken = userData.getDeviceToken();
        deviceModel = userData.getDeviceModel();
        deviceId = userData.getDeviceId();
        adId = userData.getAdId();
        macAddress = userData.getMacAddress();
        verApp = userData.getVerApp();
        verOs = userData.getVerOs();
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
}
