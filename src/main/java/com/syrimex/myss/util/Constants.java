/*
 * Shared constants: request and result codes for activity results and permission requests, the
 * server and image host roots and URLs built from them, Intent extra keys, and the
 * customer-service phone text.
 */
package com.syrimex.myss.util;

public class Constants {
    /**
     * Each numbered REQUEST_CODE pairs with a RESULT_CODE of the same size but negative, e.g. 12
     * and -12; the request codes 10 to 18 are all distinct.
     */
    public static final int REQUEST_CODE = 10;
    public static final int RESULT_CODE = -10;
    public static final int REQUEST_CODE1 = 11;
    public static final int RESULT_CODE1 = -11;
    public static final int REQUEST_CODE2 = 12;
    public static final int RESULT_CODE2 = -12;
    public static final int REQUEST_CODE3 = 13;
    public static final int RESULT_CODE3 = -13;
    public static final int REQUEST_CODE4 = 14;
    public static final int RESULT_CODE4 = -14;
    public static final int REQUEST_CODE5 = 15;
    public static final int RESULT_CODE5 = -15;
    public static final int ADDRESS_REQUEST_CODE = 16;
    public static final int REQUEST_PERMISSION_PHONE = 17;
    public static final int REQUEST_PERMISSION_LOCATION = 18;


    public static final String KEY_ = "";
    /**
     * ICODE and URL_1 to URL_9 concatenate this base. All of these are compile-time constants that
     * callers inline, so changing SERVICE requires those callers to be recompiled.
     */
    public static final String SERVICE = "http://www.shop.example/";
    public static final String SERVICE_PHONE_NUMBER = "4000000000";
    public static final String SERVICE_PHONE_CONTENT = "如有相关疑问，请及时拨打官方客服热线：" + SERVICE_PHONE_NUMBER;
    /**
     * An invite code is appended directly after the trailing icode= query parameter.
     */
    public static final String ICODE = SERVICE + "misc/invite?icode=";
    public static final String IMG_HEADER = "http://img.shop.example/";
    public static final String IMG_HEADER1 = "res://com.syrimex.myss/";
    public static final String IMG_HEADER2 = "file://com.syrimex.myss/";
    public static final String IMG_FOOT = "@240w";
    public static final String IMG_FOOT2 = "@120w";
    public static final String IMG_FOOT3 = "@800w";

    public static final String RATING = "*";
    /**
     * ISNULL, IMGPATH and ASPECT_RATIO are the Intent extra keys that ImageUtil.setImage fills.
     */
    public static final String ISNULL = "isNull";
    public static final String IMGPATH = "_imgPath";
    public static final String DISPLAY_NAME = "_display_name";
    public static final String ASPECT_RATIO = "aspectRatio";
    public static final String ID = "id";
    public static final String MODEL = "model";

    public static final String URL_1 = SERVICE + "misc/static_page/1";
    public static final String URL_2 = SERVICE + "misc/static_page/2";
    public static final String URL_3 = SERVICE + "misc/static_page/3";
    public static final String URL_4 = SERVICE + "misc/static_page/4";
    public static final String URL_5 = SERVICE + "misc/static_page/5";
    public static final String URL_6 = SERVICE + "misc/static_page/6";
    public static final String URL_7 = SERVICE + "misc/static_page/7";
    public static final String URL_8 = SERVICE + "misc/static_page/8";
    public static final String URL_9 = SERVICE + "misc/static_page/9";
}
