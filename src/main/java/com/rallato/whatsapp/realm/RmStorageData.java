/*
 * Realm model for one saved product. It holds the product data, the local file path, the
 * MediaStore URI string and the integer save type that WhatsappManager reads back to set or clear
 * defaults and delete the saved sound. Plain getters and setters expose every field, and Realm
 * persists all fields except isSelected.
 */
package com.rallato.whatsapp.realm;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * productNo is the primary key, so each product has at most one stored record.
 */
public class RmStorageData extends RealmObject {
    //데이터 원본
    @PrimaryKey
    private String productNo;
    private int productCategoryCode;
    private int productCategorySubCode;
    private String productTitle;
    private String productSinger;
    private String downloadUrl;
    private String sampleUrl;
    //mp3 파일셋팅
    private String productFile;

    /**
     * updateDate is kept as a raw string, while localUpdateDate below is a Date.
     */
    private String updateDate;


    //로컬
    private String localPath; //실제 파일위치 (사용자가 경로에 접근할 수 있는...)

    @Ignore
    private boolean isSelected;

    /**
     * Held as a string; WhatsappManager turns it back into a Uri with Uri.parse before setting a
     * default or deleting the row.
     */
    private String ringtoneUriPath;//링톤,알람,벨소리,...등 사용자에 접근할 수 없는 URI경로

    /**
     * Holds the SaveType.getType() value, which WhatsappManager compares against RINGTONE and
     * NOTIFICATION.
     */
    private int saveType;

    private Date localUpdateDate;//지정시간

    /**
     * Realm needs a public no-argument constructor to create instances when it reads records.
     */
    public RmStorageData(){

    }



    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public int getProductCategoryCode() {
        return productCategoryCode;
    }

    public void setProductCategoryCode(int productCategoryCode) {
        this.productCategoryCode = productCategoryCode;
    }



    public int getProductCategorySubCode() {
        return productCategorySubCode;
    }

    public void setProductCategorySubCode(int productCategorySubCode) {
        this.productCategorySubCode = productCategorySubCode;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getProductSinger() {
        return productSinger;
    }

    public void setProductSinger(String productSinger) {
        this.productSinger = productSinger;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSampleUrl() {
        return sampleUrl;
    }

    public void setSampleUrl(String sampleUrl) {
        this.sampleUrl = sampleUrl;
    }

    public String getProductFile() {
        return productFile;
    }

    public void setProductFile(String productFile) {
        this.productFile = productFile;
    }
    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }


    public Date getLocalUpdateDate() {
        return localUpdateDate;
    }

    public void setLocalUpdateDate(Date localUpdateDate) {
        this.localUpdateDate = localUpdateDate;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getRingtoneUriPath() {
        return ringtoneUriPath;
    }

    public void setRingtoneUriPath(String ringtoneUriPath) {
        this.ringtoneUriPath = ringtoneUriPath;
    }
}
