package com.rallato.whatsapp.data.res;

import java.io.File;

/**
 * Common reply fields; errcode 1 is success. downloadFile is set locally, never read from JSON.
 */
public class ResData {
    /**
     * Defaults to 0 when the reply has no errcode, which is not the success value 1.
     */
    private int errcode;
    private String errmsg;
    /**
     * transient keeps this out of serialization, so a reply's JSON can never set it.
     */
    private transient File downloadFile;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }
}
