/*
 * Makes sure a product's audio file is available on the device and then hands it to ringtone
 * setup. initDownloadManager computes the save path and checks two things in turn: a stored Realm
 * record for the product number, then an existing ringtone for it. Only when both are missing does
 * FileDownloader fetch the product URL into that path. Both the already-present path and the
 * finished-download path notify onDownloadComplete before any ringtone setup. Failures are
 * reported through onDownloadCancel with one of the DOWNLOAD_CANCEL codes.
 */
package com.rallato.whatsapp.manager;

import android.content.Context;

import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.utils.OgLog;
import com.rallato.whatsapp.utils.UtilFile;
import com.rallato.whatsapp.utils.UtilWhatsapp;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownloadManager {

    Context context;
    private static DownloadManager instance;
    ProductData productData;
    String audioSavePath;
    OnDownloadCompleteListener mListener;
    /**
     * When true, the file found or downloaded is also passed on to become a default ringtone. When
     * false, a file already present only triggers the completion notice.
     */
    boolean checkDefaultSet;

    public static final int TIMED_OUT = 0;

    public static final int SUCCESS = 1;
    public static final int WRITE_ERROR = 2;
    public static final int WARNING = 3;
    // 메모리 부족
    public static final int UNAVAILABLE_FREE_SIZE = 4;

    // 지연 후 다운로드 시작.
    public static final int DELAYED_DOWNLOAD = 5;


    // 다운로드가 취소 되었을 때.
    public static final int DOWNLOAD_CANCEL_MEMORY = 0; // 메모리가 부족할때.
    public static final int DOWNLOAD_CANCEL_USER = 1; // 유저에 의해서 취소될 때 - 지금은 사용하지 않음.
    public static final int DOWNLOAD_CANCEL_NOT_PATH = 2; // 저장할 경로가 없을 때.

    public void setOnCompleteListener(OnDownloadCompleteListener listener) {
        mListener = listener;
    }

    /**
     * checkDefaultSet is first set to false and then overwritten with isDefaultSet, so the
     * constructor argument decides it.
     */
    public DownloadManager(Context context, boolean isDefaultSet, ProductData mData) {
        this.checkDefaultSet = false;
        this.context = context;
        this.checkDefaultSet = isDefaultSet;
        productData = mData;
    }


    public interface OnDownloadCompleteListener {
        void onDownloadComplete();
        void onDownloadCancel(int result);
    }

    /**
     * Set the listener before calling this. When the file already exists, the completion notice
     * fires right away inside this call, and a listener set afterwards misses it.
     */
    public void initDownloadManager() {
        audioSavePath = UtilWhatsapp.getDownloadPath(context, productData);
        checkStorageData();
    }


    private void checkStorageData() {
        // The Realm lookup is keyed by the product number converted to a String, and the same key
        // is reused in checkDefaultRingtoneOnly.
        if (RealmManager.getInstance().isStorageDataExist(String.valueOf(productData.getProduct_no()))) {
            checkDefaultRingtoneOnly();
        } else {
            checkExistRingtone();
        }
    }


    private void checkExistRingtone() {
        // If a ringtone for this product number is already present, the download is skipped and
        // the already-present path is taken.
        if(WhatsappManager.getInstance().isRingtoneExist(context, productData.getProduct_no())) {
            checkDefaultRingtoneOnly();
        }else{
            startFileDownloader();
        }
    }

    /**
     * Sends the completion notice in every case, but changes the ringtone only when
     * checkDefaultSet is true. A stored Realm record is preferred. Without one, the file at
     * audioSavePath is registered as a NOTIFICATION save, the same way downloadComplete does it.
     */
    private void checkDefaultRingtoneOnly() {
        if (mListener != null) {
            mListener.onDownloadComplete();
        }
        if (checkDefaultSet) {
            RmStorageData data = RealmManager.getInstance().getStorageDataByProductNo(String.valueOf(productData.getProduct_no()));
            if (data != null) {
                WhatsappManager.getInstance().setDefaultRingtoneByStorage(context, data);
            } else {
                File file = new File(audioSavePath);
                WhatsappManager.getInstance().setDownloadRingtoneWithDefault(context, file, productData, checkDefaultSet, SaveType.NOTIFICATION);
            }
        }

    }

    private void startFileDownloader() {
        FileDownloadListener downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                OgLog.d("total:" + totalBytes);
                OgLog.d("freeSize:" + UtilFile.getInternalFreeSize());
                // Compares the server-reported size with free internal space, in bytes. For
                // example, 5,000,000 total against 3,000,000 free cancels with
                // DOWNLOAD_CANCEL_MEMORY, pausing the task. Task data is cleared only when a
                // listener is set.
                if (totalBytes > UtilFile.getInternalFreeSize()) {
                    if (DownloadManager.this.mListener != null) {
                        task.pause();
                        DownloadManager.this.mListener.onDownloadCancel(DownloadManager.DOWNLOAD_CANCEL_MEMORY);
                        FileDownloader.getImpl().clearAllTaskData();
                    }
                }
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Worked example: 1,500,000 of 6,000,000 bytes gives 25.0, logged as "25%". The
                // double cast keeps integer division from rounding every partial value to 0.
                double progress = ((double) soFarBytes / totalBytes) * 100;
                OgLog.d((int) progress + "%");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                downloadComplete();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Both error and warn report DOWNLOAD_CANCEL_NOT_PATH. Only error also clears all
                // queued task data, and that happens only when a listener is set.
                if (DownloadManager.this.mListener != null) {
                    DownloadManager.this.mListener.onDownloadCancel(DownloadManager.DOWNLOAD_CANCEL_NOT_PATH);
                    FileDownloader.getImpl().clearAllTaskData();
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (DownloadManager.this.mListener != null) {
                    DownloadManager.this.mListener.onDownloadCancel(DownloadManager.DOWNLOAD_CANCEL_NOT_PATH);
                }
            }

            @Override
            protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }
        };

        // ready() queues the task bound to downloadListener. start(downloadListener, false) then
        // runs every queued task for that listener in parallel mode, with the network thread limit
        // set to 12 before starting.
        FileDownloader.getImpl().create(productData.getDownload_url()).setPath(audioSavePath).setListener(downloadListener).ready();
        FileDownloader.getImpl().setMaxNetworkThreadCount(12);
        FileDownloader.getImpl().start(downloadListener, false);
    }

    /**
     * The listener is told of completion before the file is registered as a ringtone. The stored
     * checkDefaultSet value is passed along to that registration.
     */
    private void downloadComplete() {
        if (mListener != null) {
            mListener.onDownloadComplete();
        }
        File file = new File(audioSavePath);
        WhatsappManager.getInstance().setDownloadRingtoneWithDefault(context, file, productData, checkDefaultSet, SaveType.NOTIFICATION);
    }
}
