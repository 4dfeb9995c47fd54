package com.rallato.whatsapp.statics;

/**
 * Each key string equals its constant's name. This keeps every key distinct as long as the
 * constant names stay distinct.
 */
public class MuseumParamName {
    public static final String TOP_BANNER_DATA = "TOP_BANNER_DATA";                         // 상단 배너 데이터
    public static final String CATEGORY_CODE = "CATEGORY_CODE";                             // 카테고리 코드
    public static final String CATEGORY_SUB_CODE = "CATEGORY_SUB_CODE";                     // 서브 카테고리 코드
    public static final String PK = "PK";
    public static final String PRODUCT_LIST = "PRODUCT_LIST";                               // 상품 리스트
    public static final String ACTIONBAR_TITLE = "ACTIONBAR_TITLE";                         // 액션바 타이틀
    public static final String ACTIONBAR_TYPE = "ACTIONBAR_TYPE";                           // 액션바 타입
    public static final String PRODUCT_DATA = "PRODUCT_DATA";                               // 상품 데이터
    public static final String AUDIO_DATA = "AUDIO_DATA";                                   // 오디오 데이터
    public static final String SEARCH_KEYWORD = "SEARCH_KEYWORD";                           // 검색 키워드
    public static final String PRODUCT_NO = "PRODUCT_NO";                                   // 상품코드
    public static final String TITLE = "TITLE";                                             // 타이틀
    public static final String INDEX = "INDEX";                                             // 인덱스
    public static final String CHECK_SET_DEFAULT = "CHECK_SET_DEFAULT";                     // 기본 설정 체크
}
