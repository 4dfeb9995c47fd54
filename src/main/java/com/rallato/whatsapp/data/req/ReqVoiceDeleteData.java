/*
 * Carries what a voice delete request needs: the user number, the category code as a String, and
 * the number of the product to remove, all read and written through plain accessors.
 */
package com.rallato.whatsapp.data.req;

public class ReqVoiceDeleteData {
    int userNo;
    String productCategoryCode;
    int productNo;

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public String getProductCategoryCode() {
        return productCategoryCode;
    }

    public void setProductCategoryCode(String productCategoryCode) {
        this.productCategoryCode = productCategoryCode;
    }

    public int getProductNo() {
        return productNo;
    }

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }
}
