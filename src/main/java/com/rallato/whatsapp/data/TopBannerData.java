/*
 * A mutable record for one top banner, holding its number, image, link URL, and the menu code and
 * name it is tied to, all as strings. Parcelable support writes the five strings in declaration
 * order, and the Parcel constructor, reached through CREATOR, reads them back in the same order,
 * so both sequences must change together.
 */
package com.rallato.whatsapp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TopBannerData implements Parcelable {
    private String banner_no;
    private String banner_image;
    private String banner_url;
    private String menu_code;
    private String menu_name;

    /**
     * Leaves all five fields null. writeString and readString carry null through a parcel round
     * trip unchanged.
     */
    public TopBannerData() {

    }

    public String getBanner_no() {
        return banner_no;
    }

    public void setBanner_no(String banner_no) {
        this.banner_no = banner_no;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public void setBanner_image(String banner_image) {
        this.banner_image = banner_image;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getMenu_code() {
        return menu_code;
    }

    public void setMenu_code(String menu_code) {
        this.menu_code = menu_code;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.banner_no);
        dest.writeString(this.banner_image);
        dest.writeString(this.banner_url);
        dest.writeString(this.menu_code);
        dest.writeString(this.menu_name);
    }

    /**
     * The field order here must match writeToParcel exactly. Because every slot is a string,
     * reading out of order raises no error and just assigns values to the wrong fields, for
     * example an image path into banner_no.
     */
    protected TopBannerData(Parcel in) {
        this.banner_no = in.readString();
        this.banner_image = in.readString();
        this.banner_url = in.readString();
        this.menu_code = in.readString();
        this.menu_name = in.readString();
    }

    /**
     * The framework finds this field by name. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of the requested size with every slot null.
     */
    public static final Creator<TopBannerData> CREATOR = new Creator<TopBannerData>() {
        @Override
        public TopBannerData createFromParcel(Parcel source) {
            return new TopBannerData(source);
        }

        @Override
        public TopBannerData[] newArray(int size) {
            return new TopBannerData[size];
        }
    };
}
