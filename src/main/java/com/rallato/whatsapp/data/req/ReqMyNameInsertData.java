/*
 * Holds the request fields for submitting a user's own name entry: the user number, an int
 * category code, a sex value and a speech text, each in a plain field with a getter and setter.
 */
package com.rallato.whatsapp.data.req;

public class ReqMyNameInsertData {
    int userNo;
    int productCategoryCode;
    String sex;
    String speech;

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public int getProductCategoryCode() {
        return productCategoryCode;
    }

    public void setProductCategoryCode(int productCategoryCode) {
        this.productCategoryCode = productCategoryCode;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }
}
