/*
 * Extends ResData with the single user number this reply returns.
 */
package com.rallato.whatsapp.data.res;

public class ResSignInData extends ResData{
    private int user_no;

    public int getUser_no() {
        return user_no;
    }

    public void setUser_no(int user_no) {
        this.user_no = user_no;
    }
}
