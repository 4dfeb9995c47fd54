/*
 * Sends the app's API calls as form POSTs and downloads product files, all through one shared
 * AsyncHttpClient that keeps cookies on the device. Each API method copies fields from a request
 * object into RequestParams, logs them, posts to a fixed endpoint and, when a reply arrives,
 * parses its JSON body with Gson into the matching response type for the caller's listener. A
 * request that fails is turned into a response object carrying UNKNOWN_ERROR and a network-check
 * message, so callers handle failed requests and server errors through the same errcode check.
 * insertVoiceRecording differs: it shows toasts itself and calls the listener only on success.
 */
package com.rallato.whatsapp.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.rallato.whatsapp.MyApplication;
import com.rallato.whatsapp.R;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.data.req.ReqLogInData;
import com.rallato.whatsapp.data.req.ReqMyNameInsertData;
import com.rallato.whatsapp.data.req.ReqProductData;
import com.rallato.whatsapp.data.req.ReqSignInData;
import com.rallato.whatsapp.data.req.ReqVoiceDeleteData;
import com.rallato.whatsapp.data.req.ReqVoiceInsertData;
import com.rallato.whatsapp.data.res.ResData;
import com.rallato.whatsapp.data.res.ResLogInData;
import com.rallato.whatsapp.data.res.ResProductData;
import com.rallato.whatsapp.data.res.ResSignInData;
import com.rallato.whatsapp.data.res.ResTopBannerData;
import com.rallato.whatsapp.data.res.ResVoiceInsertData;
import com.rallato.whatsapp.statics.APIErrorCode;
import com.rallato.whatsapp.utils.OgLog;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Obtained only through getInstance, since the constructor is private, so every caller shares the
 * clients below and with them one cookie store and one connection limit.
 */
public class NetworkManager {

    private static ProgressDialog progress;

    /**
     * Sends every request in this class; each method returns without waiting for the response, and
     * the listener is called later from the handler callback.
     */
    AsyncHttpClient client;
    SyncHttpClient syncHttpClient;

    //===============================================================
    // Singleton
    //===============================================================

    private static NetworkManager instance = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so the
     * clients are built and configured once per process.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private NetworkManager() {
        // At most 10 connections run at once, and setMaxRetriesAndTimeout(1, 1000) lets the
        // library retry a failed attempt once before onFailure fires.
        client = new AsyncHttpClient();

        // Cookies from any reply are written to a PersistentCookieStore built on the application
        // context, so they are sent again with later requests, even after the app restarts.
        client.setCookieStore(new PersistentCookieStore(MyApplication.getContext()));

        // Max connections
        client.setMaxConnections(10);

        // How many times do you want to retry?
        // and
        // How long do you want to timeout? (milliseconds)
        client.setMaxRetriesAndTimeout(1, 1000);

        // Set up with the same cookie store, connection limit and retry setting as client.
        syncHttpClient = new SyncHttpClient();
        syncHttpClient.setCookieStore(new PersistentCookieStore(MyApplication.getContext()));

        // Max connections
        syncHttpClient.setMaxConnections(10);

        // How many times do you want to retry?
        // and
        // How long do you want to timeout? (milliseconds)
        syncHttpClient.setMaxRetriesAndTimeout(1, 1000);

    }

    /**
     * Cancels the pending requests that were started with this Context; false lets requests
     * already running finish instead of interrupting them. The download in downloadBellFile is
     * started without a Context, so it is not matched here.
     */
    public void cancelRequests(Context context) {
        client.cancelRequests(context, false);
    }

    /**
     * Callback for every method here; T is the response type the method parses or builds for that
     * endpoint.
     */
    public interface OnNetworkResultListener<T> {
        public void onResult(T response);
    }

    /** A request that got no answer (no network, a timeout or an error status) reaches its caller as UNKNOWN_ERROR. */
    private static <T extends ResData> T failure(T data) {
        // Fills the fresh response object passed in and returns that same instance, so each
        // onFailure can hand listener.onResult(failure(new X())) the concrete type its listener
        // expects. The message comes from a string resource through the application context, so no
        // Activity is needed.
        data.setErrcode(APIErrorCode.UNKNOWN_ERROR);
        data.setErrmsg(MyApplication.getContext().getString(R.string.network_check));
        return data;
    }

    //===============================================================
    // Network i/f 01 :: signIn
    //===============================================================
    public void signIn(Context context, ReqSignInData param, final OnNetworkResultListener<ResSignInData> listener) {

        // Sends the phone number and device details exactly as param holds them; nothing is
        // checked or filled in here.
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone_no", param.getPhoneNo());
        requestParams.put("ad_id", param.getAdId());
        requestParams.put("device_type", param.getDeviceType());
        requestParams.put("device_id", param.getDeviceId());
        requestParams.put("device_token", param.getDeviceToken());
        requestParams.put("device_model", param.getDeviceModel());
        requestParams.put("mac_address", param.getMacAddress());
        requestParams.put("ver_app", param.getVerApp());
        requestParams.put("ver_os", param.getVerOs());
        requestParams.put("country_code", param.getCountryCode());


        OgLog.d(requestParams.toString());

        // Posted with the caller's context, so cancelRequests with that same Context can drop it.
        client.post(context, "https://api.ringtone-app.example/api/user/join", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OgLog.d("fail");
                // The status code, body and Throwable are not passed on; the caller sees only
                // UNKNOWN_ERROR with the network-check text, whatever the cause of the failure.
                listener.onResult(failure(new ResSignInData()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the bytes with the platform default charset, which is UTF-8 on Android.
                String response = new String(responseBody);
                OgLog.d(response);

                // Gson fills only the fields present in the JSON. An empty body gives null, which
                // is passed to the listener unchanged, and malformed JSON throws here, so the
                // listener is not called.
                ResSignInData data = new Gson().fromJson(response, ResSignInData.class);

                // Callers check errcode themselves and show errmsg on failure.
                listener.onResult(data);
            }
        });
    }

    //===============================================================
    // Network i/f 02 :: logIn
    //===============================================================
    public void logIn(Context context, ReqLogInData param, final OnNetworkResultListener<ResLogInData> listener) {

        // Same fields as signIn plus user_no.
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_no", param.getUserNo());
        requestParams.put("phone_no", param.getPhoneNo());
        requestParams.put("ad_id", param.getAdId());
        requestParams.put("device_type", param.getDeviceType());
        requestParams.put("device_id", param.getDeviceId());
        requestParams.put("device_token", param.getDeviceToken());
        requestParams.put("device_model", param.getDeviceModel());
        requestParams.put("mac_address", param.getMacAddress());
        requestParams.put("ver_app", param.getVerApp());
        requestParams.put("ver_os", param.getVerOs());
        requestParams.put("country_code", param.getCountryCode());

        OgLog.d(requestParams.toString());

        // Replies follow the signIn path: failure() when the request fails, otherwise the parsed
        // body whatever its errcode.
        client.post(context, "https://api.ringtone-app.example/api/user/login", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OgLog.d("fail");
                listener.onResult(failure(new ResLogInData()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                OgLog.d(response);

                ResLogInData data = new Gson().fromJson(response, ResLogInData.class);

                // Callers check errcode themselves and show errmsg on failure.
                listener.onResult(data);
            }
        });
    }

    //===============================================================
    // Network i/f 03 :: getProductList
    //===============================================================
    public void getProductList(Context context, ReqProductData param, final OnNetworkResultListener<ResProductData> listener) {

        // page_no and page_size are sent as given, so the caller chooses which page to load and
        // how big it is.
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_no", param.getUserNo());
        requestParams.put("page_no", param.getPageNo());
        requestParams.put("page_size", param.getPageSize());
        // A category code of 0 is left out of the request, so 0 means no filter. For example,
        // category 0 with sub-category 5 sends only product_category_sub_code=5, while 3 with 0
        // sends only product_category_code=3.
        if(param.getProductCategoryCode() != 0)
            requestParams.put("product_category_code", param.getProductCategoryCode());
        if(param.getProductCategorySubCode() != 0)
            requestParams.put("product_category_sub_code", param.getProductCategorySubCode());
        requestParams.put("search", param.getSearch());
        requestParams.put("order_by", param.getOrderBy());

        OgLog.d(requestParams.toString());

        client.post(context, "https://api.ringtone-app.example/api/product", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OgLog.d("fail");
                listener.onResult(failure(new ResProductData()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                OgLog.d(response);

                ResProductData data = new Gson().fromJson(response, ResProductData.class);

                // Callers check errcode themselves and show errmsg on failure.
                listener.onResult(data);
            }
        });
    }

    //===============================================================
    // Network i/f 04 :: insertMyNameRingtone
    //===============================================================
    public void insertMyNameRingtone(Context context, ReqMyNameInsertData param, final OnNetworkResultListener<ResData> listener) {

        // Sends the speech text with the user number and category code.
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_no", param.getUserNo());
        requestParams.put("product_category_code", param.getProductCategoryCode());
        requestParams.put("speech", param.getSpeech());

        OgLog.d(requestParams.toString());

        client.post(context, "https://api.ringtone-app.example/api/product/request", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OgLog.d("fail");
                listener.onResult(failure(new ResData()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                OgLog.d(response);

                // The reply is parsed as the plain ResData type, so only the fields ResData
                // declares are read.
                ResData data = new Gson().fromJson(response, ResData.class);

                // No errcode check here; the caller decides what an error code means.
                listener.onResult(data);
            }
        });
    }

    //===============================================================
    // Network i/f 05 :: insertVoiceRecording
    //===============================================================
    public void insertVoiceRecording(Context context, ReqVoiceInsertData param, final OnNetworkResultListener<ResVoiceInsertData> listener) throws FileNotFoundException{

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_no", param.getUserNo());
        requestParams.put("product_category_code", param.getProductCategoryCode());
        requestParams.put("product_file", param.getProductFile());
        requestParams.put("product_title", param.getProductTitle());

        OgLog.d(requestParams.toString());

        // Unlike the other calls, this reply reaches the listener only when it succeeds.
        client.post(context, "https://api.ringtone-app.example/api/product/reg", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OgLog.d("fail");
                // A failure shows the network-check toast on the given context instead of calling
                // the listener, so context must still be usable for a toast when the reply
                // arrives.
                Toast.makeText(context, R.string.network_check, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                OgLog.d(response);

                // Only an errcode of SUCCESS reaches the listener; any other code shows the
                // server's errmsg as a toast, so callers of this method never receive error
                // responses.
                ResVoiceInsertData data = new Gson().fromJson(response, ResVoiceInsertData.class);

                /** Error Message */
                if (data.getErrcode() == APIErrorCode.SUCCESS) {
                    listener.onResult(data);
                } else {
                    Toast.makeText(context, data.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //===============================================================
    // Network i/f 06 :: deleteVoiceRecording
    //===============================================================
    public void deleteVoiceRecording(Context context, ReqVoiceDeleteData param, final OnNetworkResultListener<ResData> listener) throws FileNotFoundException{

        // Names the recording to remove by user_no, product_category_code and product_no.
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_no", param.getUserNo());
        requestParams.put("product_category_code", param.getProductCategoryCode());
        requestParams.put("product_no", param.getProductNo());

        OgLog.d(requestParams.toString());

        client.post(context, "https://api.ringtone-app.example/api/product/del", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OgLog.d("fail");
                listener.onResult(failure(new ResData()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                OgLog.d(response);

                // Parsed as plain ResData and passed on whatever its errcode, as in the other
                // calls.
                ResData data = new Gson().fromJson(response, ResData.class);

                // Callers check errcode themselves and show errmsg on failure.
                listener.onResult(data);
            }
        });
    }

    //===============================================================
    // Network i/f 07 :: getTopBannerList
    //===============================================================
    public void getTopBannerList(Context context, final OnNetworkResultListener<ResTopBannerData> listener) throws FileNotFoundException{

        // The endpoint takes no parameters, so the POST carries an empty form and the log line
        // shows an empty parameter list.
        RequestParams requestParams = new RequestParams();

        OgLog.d(requestParams.toString());

        client.post(context, "https://api.ringtone-app.example/api/banner", requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                OgLog.d("fail");
                listener.onResult(failure(new ResTopBannerData()));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                OgLog.d(response);

                ResTopBannerData data = new Gson().fromJson(response, ResTopBannerData.class);

                // Callers check errcode themselves and show errmsg on failure.
                listener.onResult(data);
            }
        });
    }

    //===============================================================
    // downloadBellFile
    //===============================================================
    public void downloadBellFile(Context context, final ProductData data, final OnNetworkResultListener<ResData> listener) {

        // A GET to the product's download_url with no Context argument, so cancelRequests(context)
        // does not cancel it. FileAsyncHttpResponseHandler writes the body into a temporary file
        // it creates through the given context.
        client.get(data.getDownload_url(), new FileAsyncHttpResponseHandler(context) {

            // Called when request fails
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Unlike failure(), no errmsg is set, so the caller gets UNKNOWN_ERROR alone and
                // no file.
                ResData resData = new ResData();
                resData.setErrcode(APIErrorCode.UNKNOWN_ERROR);
                listener.onResult(resData);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The downloaded File travels to the caller inside a ResData through
                // setDownloadFile, marked with SUCCESS.
                ResData resData = new ResData();
                resData.setErrcode(APIErrorCode.SUCCESS);
                resData.setDownloadFile(file);
                listener.onResult(resData);
            }
        });
    }
}
