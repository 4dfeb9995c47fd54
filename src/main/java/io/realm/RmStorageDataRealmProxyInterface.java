/*
 * Declares a get and set accessor pair, prefixed realmGet$ and realmSet$, for each stored field of
 * a product record, so Realm can read and write those fields through one interface; each setter
 * takes the same type its getter returns.
 */
package io.realm;

import java.util.Date;

public interface RmStorageDataRealmProxyInterface {
    public String realmGet$productNo();
    public void realmSet$productNo(String value);
    public String realmGet$productTitle();
    public void realmSet$productTitle(String value);
    public String realmGet$productSinger();
    public void realmSet$productSinger(String value);
    public String realmGet$productFile();
    public void realmSet$productFile(String value);
    public String realmGet$sampleUrl();
    public void realmSet$sampleUrl(String value);
    /**
     * updateDate is held as a String, while localUpdateDate further down uses java.util.Date.
     */
    public String realmGet$updateDate();
    public void realmSet$updateDate(String value);
    /**
     * The category, subcategory and save type accessors use primitive int, so these fields cannot
     * be null, unlike the String fields.
     */
    public int realmGet$productCategoryCode();
    public void realmSet$productCategoryCode(int value);
    public int realmGet$productCategorySubCode();
    public void realmSet$productCategorySubCode(int value);
    public String realmGet$ringtoneUriPath();
    public void realmSet$ringtoneUriPath(String value);
    public int realmGet$saveType();
    public void realmSet$saveType(int value);
    public String realmGet$downloadUrl();
    public void realmSet$downloadUrl(String value);
    public String realmGet$localPath();
    public void realmSet$localPath(String value);
    public Date realmGet$localUpdateDate();
    public void realmSet$localUpdateDate(Date value);
}
