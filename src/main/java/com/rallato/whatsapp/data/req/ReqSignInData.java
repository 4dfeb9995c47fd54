package com.rallato.whatsapp.data.req;

import com.rallato.whatsapp.data.UserData;

/**
 * Request body for signing up a device: the device fields of UserData, read through its getters.
 */
public class ReqSignInData extends UserData {

    /**
     * Copies every device field except userNo, which keeps its own value; ReqLogInData copies it
     * afterwards.
     */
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
}
