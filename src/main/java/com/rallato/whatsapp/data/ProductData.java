/*
 * A plain mutable record for one product item: numeric ids and counts, category codes, title,
 * singer, two URLs, a file name and a date string, plus a local selection flag. Parcelable support
 * lets it pass between Android components. writeToParcel flattens the fields in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. A new field
 * must go at the same position in both methods, or every later value is read from the wrong slot.
 */
package com.rallato.whatsapp.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductData implements Parcelable{
    private int product_no;
    private String product_category_code;
    private String product_category_sub_code;
    private int user_no;
    private String my_yn;
    private String product_title;
    private String product_singer;
    private String download_url;
    private String sample_url;
    private String product_file;
    private int hit;
    private int download_cnt;
    private String new_yn;
    private String yyyymmdd;
    /**
     * Starts false for new objects. It is also written to the parcel, so a selection survives a
     * round trip.
     */
    private boolean isSelected = false;




    /**
     * This constructor leaves the ints at 0 and the strings at null, and the getters return those
     * values until the setters run. Null strings are safe to parcel, because writeString accepts
     * null and readString gives back null.
     */
    public ProductData() {
    }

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

    public String getProduct_category_sub_code() {
        return product_category_sub_code;
    }

    public void setProduct_category_sub_code(String product_category_sub_code) {
        this.product_category_sub_code = product_category_sub_code;
    }

    public int getUser_no() {
        return user_no;
    }

    public void setUser_no(int user_no) {
        this.user_no = user_no;
    }

    public String getMy_yn() {
        return my_yn;
    }

    public void setMy_yn(String my_yn) {
        this.my_yn = my_yn;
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

    public int getHit() {
        return hit;
    }

    public void setHit(int hit) {
        this.hit = hit;
    }

    public int getDownload_cnt() {
        return download_cnt;
    }

    public void setDownload_cnt(int download_cnt) {
        this.download_cnt = download_cnt;
    }

    public String getNew_yn() {
        return new_yn;
    }

    public void setNew_yn(String new_yn) {
        this.new_yn = new_yn;
    }

    public String getYyyymmdd() {
        return yyyymmdd;
    }

    public void setYyyymmdd(String yyyymmdd) {
        this.yyyymmdd = yyyymmdd;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    /**
     * Reads in the exact order writeToParcel writes: an int, two strings, an int, six strings, two
     * ints, two strings, and then one byte. If a read is moved, the values shift into the wrong
     * fields, and where the types differ the data comes out garbled.
     */
    protected ProductData(Parcel in) {
        product_no = in.readInt();
        product_category_code = in.readString();
        product_category_sub_code = in.readString();
        user_no = in.readInt();
        my_yn = in.readString();
        product_title = in.readString();
        product_singer = in.readString();
        download_url = in.readString();
        sample_url = in.readString();
        product_file = in.readString();
        hit = in.readInt();
        download_cnt = in.readInt();
        new_yn = in.readString();
        yyyymmdd = in.readString();
        // Any nonzero byte counts as true, and writeToParcel only ever writes 1 or 0.
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(product_no);
        dest.writeString(product_category_code);
        dest.writeString(product_category_sub_code);
        dest.writeInt(user_no);
        dest.writeString(my_yn);
        dest.writeString(product_title);
        dest.writeString(product_singer);
        dest.writeString(download_url);
        dest.writeString(sample_url);
        dest.writeString(product_file);
        dest.writeInt(hit);
        dest.writeInt(download_cnt);
        dest.writeString(new_yn);
        dest.writeString(yyyymmdd);
        // The flag is written as one byte, 1 for true and 0 for false, to match the read in the
        // Parcel constructor.
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor, which is the case
        // CONTENTS_FILE_DESCRIPTOR would flag.
        return 0;
    }

    /**
     * Android looks up this public static field by name to rebuild instances. createFromParcel
     * delegates to the Parcel constructor, and newArray allocates an array of the requested size
     * with every slot null.
     */
    public static final Creator<ProductData> CREATOR = new Creator<ProductData>() {
        @Override
        public ProductData createFromParcel(Parcel in) {
            return new ProductData(in);
        }

        @Override
        public ProductData[] newArray(int size) {
            return new ProductData[size];
        }
    };
}
