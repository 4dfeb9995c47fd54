/*
 * Saves, lists, finds and deletes RmStorageData records in the default Realm, one record per saved
 * file. Both updateStorageData overloads map either a server product or a local audio item onto a
 * new record and pass it to insertOrUpdate, which writes it in its own short transaction. Lookups
 * return live managed Realm objects, so they and deleteStorageData must run on the same thread.
 */
package com.rallato.whatsapp.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.rallato.whatsapp.data.AudioData;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.statics.CategoryCode;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * DB manager(Realm)
 */

public class RealmManager {

    Realm realm;

    //===============================================================
    // Singleton
    //===============================================================

    private static RealmManager instance = null;

    public static RealmManager getInstance() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    public RealmManager() {
        realm = Realm.getDefaultInstance();
    }

    public void updateStorageData(ProductData productData, File downloadFile, int saveType, Uri ringtoneUri)
    {
        RmStorageData storageData = new RmStorageData();

        storageData.setProductNo(String.valueOf(productData.getProduct_no()));
        // Category codes arrive as strings and are parsed only when non-empty; otherwise the
        // record keeps its defaults. A non-numeric value such as "A1" throws NumberFormatException
        // and nothing is saved.
        if(!TextUtils.isEmpty(productData.getProduct_category_code()))
            storageData.setProductCategoryCode(Integer.parseInt(productData.getProduct_category_code()));
        if(!TextUtils.isEmpty(productData.getProduct_category_sub_code()))
            storageData.setProductCategorySubCode(Integer.parseInt(productData.getProduct_category_sub_code()));
        storageData.setProductTitle(productData.getProduct_title());
        storageData.setProductSinger(productData.getProduct_singer());
        storageData.setDownloadUrl(productData.getDownload_url());
        storageData.setSampleUrl(productData.getSample_url());
        storageData.setProductFile(productData.getProduct_file());
        storageData.setUpdateDate(productData.getYyyymmdd());

        // The device time of saving, which getStorageList sorts by.
        storageData.setLocalUpdateDate(new Date());
        storageData.setLocalPath(downloadFile.getAbsolutePath());
        storageData.setSaveType(saveType);
        storageData.setRingtoneUriPath(ringtoneUri.toString());

        insertOrUpdate(storageData);
    }

    public void updateStorageData(AudioData audioData, File downloadFile, int saveType, Uri ringtoneUri)
    {
        RmStorageData storageData = new RmStorageData();

        // Local audio has no server product number, so its id is stored as productNo, and the URLs
        // and server date stay unset.
        storageData.setProductNo(audioData.getId());
        // Category code used for local audio files
        storageData.setProductCategoryCode(CategoryCode.MAKING_RINGTONE);
        storageData.setProductTitle(audioData.getTitle());
        storageData.setProductSinger(audioData.getArtist());

        storageData.setLocalUpdateDate(new Date());
        storageData.setLocalPath(downloadFile.getAbsolutePath());
        storageData.setSaveType(saveType);
        storageData.setRingtoneUriPath(ringtoneUri.toString());

        insertOrUpdate(storageData);
    }

    private void insertOrUpdate(RmStorageData storageData)
    {
        // One instance for the write, closed after it.
        Realm writeRealm = Realm.getDefaultInstance();
        // Realm's insertOrUpdate stores a copy of the unmanaged object, so the object passed in is
        // still unmanaged after the call.
        writeRealm.beginTransaction();
        writeRealm.insertOrUpdate(storageData);
        writeRealm.commitTransaction();
        writeRealm.close();
    }

    public RealmList<RmStorageData> getStorageList(int saveType)
    {
        // Returns the records of one saveType, newest localUpdateDate first; for example, files
        // saved at 10:00 and 11:00 come back as 11:00 then 10:00. The results are copied into a
        // new standalone RealmList, whose elements are still the live Realm objects.
        RealmList<RmStorageData> storageDataList = new RealmList<>();

        List<RmStorageData> localList = Realm.getDefaultInstance()
                .where(RmStorageData.class)
                .equalTo("saveType", saveType)
                .findAllSorted("localUpdateDate", Sort.DESCENDING);

        storageDataList.addAll(localList);
        return storageDataList;
    }

    public RmStorageData getStorageDataByProductNo(String productNo)
    {
        // Returns the first record with this productNo, or null when none matches.
        return Realm.getDefaultInstance()
                .where(RmStorageData.class)
                .equalTo("productNo", productNo)
                .findFirst();
    }

    public void deleteStorageData(RmStorageData storageData)
    {
        // storageData must be a managed object queried on this thread, such as a result of
        // getStorageDataByProductNo; deleteFromRealm needs the write transaction opened just
        // before it.
        Realm writeRealm = Realm.getDefaultInstance();
        writeRealm.beginTransaction();
        storageData.deleteFromRealm();
        writeRealm.commitTransaction();
        writeRealm.close();
    }

    public boolean isStorageDataExist(String productNo)
    {
        // Runs the same productNo query and only tests its result for null.
        return getStorageDataByProductNo(productNo) != null;
    }
}
