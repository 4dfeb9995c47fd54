/*
 * Groups string key names under nested classes, each with a TABLE_NAME. Every nested class
 * implements BaseColumns, so each also inherits the _ID and _COUNT names. All groups but
 * StorageTable use snake_case keys. StorageTable uses camelCase keys and takes its TABLE_NAME from
 * the simple name of RmStorageData, the type StorageListRow binds.
 */
package com.rallato.whatsapp.statics;

import android.provider.BaseColumns;

public class DBConstant {

    /**
     * Phone and device keys; LogInTable repeats every one of these keys with the same strings and
     * adds USER_NO.
     */
    public static class SignInTable implements BaseColumns {
        public static final String TABLE_NAME = "SignInTable";

        public static final String PHONE_NO = "phone_no";
        public static final String COUNTRY_CODE = "country_code";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_TOKEN = "device_token";
        public static final String DEVICE_MODEL = "device_model";
        public static final String DEVICE_ID = "device_id";
        public static final String AD_ID = "ad_id";
        public static final String MAC_ADDRESS = "mac_address";
        public static final String VER_APP = "ver_app";
        public static final String VER_OS = "ver_os";
    }

    public static class LogInTable implements BaseColumns {
        public static final String TABLE_NAME = "LogInTable";

        public static final String PHONE_NO = "phone_no";
        public static final String COUNTRY_CODE = "country_code";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_TOKEN = "device_token";
        public static final String DEVICE_MODEL = "device_model";
        public static final String DEVICE_ID = "device_id";
        public static final String AD_ID = "ad_id";
        public static final String MAC_ADDRESS = "mac_address";
        public static final String VER_APP = "ver_app";
        public static final String VER_OS = "ver_os";
        public static final String USER_NO = "user_no";
    }

    /**
     * This group and the three after it all start with USER_NO and PRODUCT_CATEGORY_CODE, using
     * identical key strings.
     */
    public static class ProductTable implements BaseColumns {
        public static final String TABLE_NAME = "ProductTable";

        public static final String USER_NO = "user_no";
        public static final String PRODUCT_CATEGORY_CODE = "product_category_code";
        /**
         * Here the key is "product_category_sub_code", while StorageTable spells the same idea
         * "productCategorySubCode"; lookups match on the strings, not the constant names.
         */
        public static final String PRODUCT_CATEGORY_SUB_CODE = "product_category_sub_code";
        public static final String PAGE_NO = "page_no";
        public static final String PAGE_SIZE = "page_size";
        public static final String ORDER_BY = "order_by";
        public static final String SEARCH = "search";
    }

    public static class MyNameInsertTable implements BaseColumns {
        public static final String TABLE_NAME = "MyNameInsertTable";

        public static final String USER_NO = "user_no";
        public static final String PRODUCT_CATEGORY_CODE = "product_category_code";
        public static final String SPEECH = "speech";
        public static final String SEX = "sex";
    }

    public static class VoiceRecordingInsertTable implements BaseColumns {
        public static final String TABLE_NAME = "VoiceRecordingInsertTable";

        public static final String USER_NO = "user_no";
        public static final String PRODUCT_CATEGORY_CODE = "product_category_code";
        public static final String PRODUCT_TITLE = "product_title";
        public static final String PRODUCT_FILE = "product_file";
    }

    /**
     * Picks the item by PRODUCT_NO together with the user and category keys.
     */
    public static class VoiceRecordingDeleteTable implements BaseColumns {
        public static final String TABLE_NAME = "VoiceRecordingDeleteTable";

        public static final String USER_NO = "user_no";
        public static final String PRODUCT_CATEGORY_CODE = "product_category_code";
        public static final String PRODUCT_NO = "product_no";
    }

    public static class StorageTable implements BaseColumns {
        /**
         * The value equals the RmStorageData type name, and the keys below are camelCase; any
         * lookup by these strings has to use exactly the same spelling.
         */
        public static final String TABLE_NAME = "RmStorageData";

        public static final String PRODUCT_NO = "productNo";
        public static final String PRODUCT_CATEGORY_CODE = "productCategoryCode";
        public static final String PRODUCT_CATEGORY_SUBCODE = "productCategorySubCode";
        public static final String PRODUCT_TITLE = "productTitle";
        public static final String PRODUCT_SINGER = "productSinger";
        public static final String PRODUCT_FILE = "productFile";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String SAMPLE_URL = "sampleUrl";
        public static final String SAVE_TYPE = "saveType";
        public static final String UPDATE_DATE = "updateDate";
        public static final String LOCAL_PATH = "localPath";
        public static final String LOCAL_UPDATE_DATE = "localUpdateDate";
    }
}
