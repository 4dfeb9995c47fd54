package com.rallato.whatsapp.data.req;

import com.rallato.whatsapp.data.UserData;

/**
 * Request body for logging in: the sign-up fields plus the user number.
 */
public class ReqLogInData extends ReqSignInData {

    public ReqLogInData getLogInData(UserData userData) {
        getSignInData(userData);
        // userNo is the one field getSignInData does not copy.
        userNo = userData.getUserNo();
        return this;
    }
}
