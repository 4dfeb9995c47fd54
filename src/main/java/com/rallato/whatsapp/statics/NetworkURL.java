/*
 * Endpoint URLs built by appending fixed paths to DOMAIN, so changing DOMAIN moves every endpoint;
 * three write endpoints share the /product prefix with the list endpoint.
 */
package com.rallato.whatsapp.statics;

public class NetworkURL {
    public static final String DOMAIN = "https://ringtone-api.example/api";

    public static final String SIGN_IN = DOMAIN + "/user/join";

    public static final String LOG_IN = DOMAIN + "/user/login";

    public static final String TOP_BANNER_LIST = DOMAIN + "/banner";

    public static final String PRODUCT_LIST = DOMAIN + "/product";

    public static final String MY_NAME_INSERT = DOMAIN + "/product/request";

    public static final String VOICE_RECORDING_INSERT = DOMAIN + "/product/reg";

    public static final String VOICE_RECORDING_DELETE = DOMAIN + "/product/del";
}
