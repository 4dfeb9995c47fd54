/*
 * Holds the reply to a voice upload: the stored product's number, category code, title, singer,
 * download and sample addresses, product_file value, a yyyymmdd string and the owner's user
 * number. VoiceAdmobDialog copies each of these nine values one by one into a ProductData. A field
 * added here is not carried over until that copy is extended too.
 */
package com.rallato.whatsapp.data.res;

public class ResVoiceInsertData extends ResData {
    /**
     * The category code is text here, the same type that ReqVoiceInsertData sends.
     */
    private String product_category_code;
    private String product_title;
    private String product_singer;
    private String download_url;
    private String sample_url;
    private String product_file;
    private String yyyymmdd;
    /**
     * product_no and user_no are ints and read 0 when never set.
     */
    private int product_no;
    private int user_no;


    public int getProduct_no() {
        return product_no;
    }

    public void setProduct_no(int product_no) {
        this.product_no = product_no;
    }

    public String getProduct_category_code() {
        return product_category_code;
    }

    public void setProduct_category_code(String product_category_code) {
        this.product_category_code = product_category_code;
    }

    public int getUser_no() {
        return user_no;
    }

    public void setUser_no(int user_no) {
        this.user_no = user_no;
    }

    public String getProduct_title() {
        return product_title;
    }

    public void setProduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getProduct_singer() {
        return product_singer;
    }

    public void setProduct_singer(String product_singer) {
        this.product_singer = product_singer;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getSample_url() {
        return sample_url;
    }

    public void setSample_url(String sample_url) {
        this.sample_url = sample_url;
    }

    public String getProduct_file() {
        return product_file;
    }

    public void setProduct_file(String product_file) {
        this.product_file = product_file;
    }

    public String getYyyymmdd() {
        return yyyymmdd;
    }

    public void setYyyymmdd(String yyyymmdd) {
        this.yyyymmdd = yyyymmdd;
    }
}
