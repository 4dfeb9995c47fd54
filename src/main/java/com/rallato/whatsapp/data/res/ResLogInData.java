/*
 * Holds the login reply beyond what ResData carries: two version fields, a push flag, cash and
 * point balances, a link, a theme upload flag with its image address, and the user number. Every
 * flag is a String rather than a boolean, so the text set on it passes through unchanged. The int
 * fields default to 0 when never set.
 */
package com.rallato.whatsapp.data.res;

public class ResLogInData extends ResData{
    private String new_ver_app;
    private String ver_msg;
    /**
     * This is text, not a boolean, so a caller reads it by comparing strings rather than testing
     * true or false.
     */
    private String push_yn;
    private int cash;
    private int point;
    private String link_url;
    private String my_theme_upload_yn;
    private String my_theme_upload_image_url;
    /**
     * This reads 0 until it is set, so a reply that carried no user number looks the same as user
     * number 0.
     */
    private int user_no;

    public int getUser_no() {
        return user_no;
    }

    public void setUser_no(int user_no) {
        this.user_no = user_no;
    }

    public String getNew_ver_app() {
        return new_ver_app;
    }

    public void setNew_ver_app(String new_ver_app) {
        this.new_ver_app = new_ver_app;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getPush_yn() {
        return push_yn;
    }

    public void setPush_yn(String push_yn) {
        this.push_yn = push_yn;
    }

    public String getVer_msg() {
        return ver_msg;
    }

    public void setVer_msg(String ver_msg) {
        this.ver_msg = ver_msg;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getMy_theme_upload_yn() {
        return my_theme_upload_yn;
    }

    public void setMy_theme_upload_yn(String my_theme_upload_yn) {
        this.my_theme_upload_yn = my_theme_upload_yn;
    }

    public String getMy_theme_upload_image_url() {
        return my_theme_upload_image_url;
    }

    public void setMy_theme_upload_image_url(String my_theme_upload_image_url) {
        this.my_theme_upload_image_url = my_theme_upload_image_url;
    }
}
