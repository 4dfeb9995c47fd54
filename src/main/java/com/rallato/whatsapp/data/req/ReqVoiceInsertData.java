/*
 * Bundles the four values a voice upload sends: user number, category code as a String, the
 * recorded audio File and a title. VoiceAdmobDialog sets all four before passing the object to the
 * network call.
 */
package com.rallato.whatsapp.data.req;

import java.io.File;

public class ReqVoiceInsertData {
    int userNo;
    String productCategoryCode;
    /**
     * Holds a File reference, not the audio bytes; in VoiceAdmobDialog it points at the temporary
     * recording path.
     */
    File productFile;     //음원파일
    String productTitle;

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

    public File getProductFile() {
        return productFile;
    }

    public void setProductFile(File productFile) {
        this.productFile = productFile;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }
}
