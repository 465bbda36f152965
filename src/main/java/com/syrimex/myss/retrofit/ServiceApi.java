/*
 * Declares the backend endpoints as Retrofit methods; ResultService turns them into a working
 * proxy. Every method returns an Observable<JsonObject> that performs the HTTP call when
 * subscribed and emits the raw body, so callers interpret it themselves, usually through
 * JsonUtil's code, msg and info envelope. FormUrlEncoded methods send their @Field or @FieldMap
 * values as a form body, while GET methods send only query parameters and the interceptor's
 * headers. Paths without a scheme resolve against the base URL; the one absolute GET URL overrides
 * it, and its cardno query is appended to the query string already in that URL.
 */
package com.syrimex.myss.retrofit;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Wire names come from the annotation strings, not from Java parameter names, so renaming a
 * parameter changes nothing the server sees, but editing a string does.
 */
public interface ServiceApi {

    /*发送验证码*/
    @FormUrlEncoded
    @POST("merchant/sendTextCode")
    Observable<JsonObject> sendTextCode(@Field("mobile") String mobile);

    /*身份验证*/
    @GET("https://apis.juhe.cn/idcard/index?key=YOUR_JUHE_KEY")
    Observable<JsonObject> checkCardNo(@Query("cardno") String cardno);

    /**
     *
     * @param field 需要的接口参数
     * @return
     *api/merchant/approve
     */
    @FormUrlEncoded
    @POST("merchant/approve")
    Observable<JsonObject> approve(@FieldMap Map<String, String> field);
    /**
     * Each map entry becomes one form field; Retrofit rejects a null key or value with an
     * exception before anything is sent.
     */
    @FormUrlEncoded
    @POST("merchant/home_approve")
    Observable<JsonObject> homeApprove(@FieldMap Map<String, String> field);
    /**
     * Same form-map rules as homeApprove, posted to the shop path instead.
     */
    @FormUrlEncoded
    @POST("merchant/shop_approve")
    Observable<JsonObject> shopApprove(@FieldMap Map<String, String> field);

    /**
     * Sends a single avatar field; no other merchant field is part of this request.
     */
    @FormUrlEncoded
    @POST("merchant/updateMerchantInfo")
    Observable<JsonObject> updateMerchantInfo(@Field("avatar") String avatar);

    /**
     * Takes no arguments, so the only caller-specific data sent is the headers the client
     * interceptor adds.
     */
    @GET("merchant/getMerchantBasicInfo")
    Observable<JsonObject> getMerchantBasicInfo();

    /**
     * All login fields come from the caller's map; whether a token header is added depends on the
     * user state the interceptor reads, not on this call.
     */
    @FormUrlEncoded
    @POST("merchant/login")
    Observable<JsonObject> login(@FieldMap Map<String, String> field);

    /**
     * An HTTP error status reaches the subscriber through onError, while an application-level
     * failure arrives as a normal emission whose "code" must be checked.
     */
    @GET("merchant/logout")
    Observable<JsonObject> logout();

    /**
     * Like the other parameterless GETs, this depends on the interceptor's headers for any
     * per-user context.
     */
    @GET("account/getMerchantAccountBalance")
    Observable<JsonObject> getMerchantAccountBalance();

    /**
     * HomeInfoActivity uses this call and reads the displayed fields from the "info" object of the
     * emitted body.
     */
    @FormUrlEncoded
    @POST("service/detail")
    Observable<JsonObject> serviceDetail(@Field("service_id") String service_id);
    /*接口地址：api/bankcard/getMerchantBankcardList
    请求方式：GET

    参数

    无约束
    */
    @GET("bankcard/getMerchantBankcardList")
    Observable<JsonObject> getMerchantBankcardList();

    /*
     *add bank card
     */
    @FormUrlEncoded
    @POST("bankcard/addMerchantBankcard")
    Observable<JsonObject> addMerchantBankcard(@Field("name") String name,
                                               @Field("number") String number,
                                               @Field("bank") String bank,
                                               @Field("mobile") String mobile);

    /*
    删除银行卡接口：
    接口地址：api/bankcard/deleteMerchantBankcard

    请求方式：POST

    参数：

    bankcard_id：银行卡编号
    */
    @FormUrlEncoded
    @POST("bankcard/deleteMerchantBankcard")
    Observable<JsonObject> deleteMerchantBankcard(@Field("bankcard_id") String bankcard_id);

    /**获取账号流水
     * curpage：页码
     * pagesize：每页显示数量
     */
    @FormUrlEncoded
    @POST("account/getMerchantAccountFlow")
    Observable<JsonObject> getMerchantAccountFlow(@Field("curpage") String curpage,
                                                  @Field("pagesize") String pagesize);

    /**
     * Page number and page size travel as strings, so callers format the numbers themselves;
     * category is passed through unchanged.
     */
    @FormUrlEncoded
    @POST("order/getMerchantOrderList")
    Observable<JsonObject> getMerchantOrderList(@Field("curpage") String index,
                                                @Field("pagesize") String PageSize,
                                                @Field("category") String category);

    /*     *订单详情       *接口地址：api/order/getMerchantOrderDetail
        请求方式：POST
         参数

        order_id：订单编号
*/
    @FormUrlEncoded
    @POST("order/getMerchantOrderDetail")
    Observable<JsonObject> getMerchantOrderDetail(@Field("order_id") String order_id);
/*发送反馈
地址:    misc/sendFeedback
类型:    POST
 */
    @FormUrlEncoded
    @POST("misc/sendFeedback")
    Observable<JsonObject> sendFeedback(@FieldMap Map<String,String> fieldMap);
    /**
     * 接口地址：api/merchant/updateGPSInfo
     * 请求方式：POST
     * 参数
     * lat：纬度
     * lon：经度
     */
    @FormUrlEncoded
    @POST("merchant/updateGPSInfo")
    Observable<JsonObject> updateGPSInfo(@Field("lat")String lat,
                                         @Field("lon")String lon);

    /**商家余额提现       *接口地址：api/account/merchantWithdraw
    请求方式：POST
    参数
    bankcard_id：提现银行卡编号
    withdraw_amount：提现金额
*/
    @FormUrlEncoded
    @POST("account/merchantWithdraw")
    Observable<JsonObject> merchantWithdraw(@Field("bankcard_id") String bankcard_id,
                                            @Field("withdraw_amount") String withdraw_amount);
    /**
     * *接口地址：api/order/getOrderLobbyList
     *     请求方式：POST
     */
    @FormUrlEncoded
    @POST("order/getOrderLobbyList")
    Observable<JsonObject> getOrderLobbyList(@FieldMap Map<String,String> fieldMap);
    /**
     * 接受订单接口
     * 接口地址：api/order/takeOrder
     * 请求方式：POST
     * 参数
     * order_id：订单编号
     *
     */
    @FormUrlEncoded
    @POST("order/takeOrder")
    Observable<JsonObject> takeOrder(@Field("order_id") String order_id);
    /**
     * 接口地址：api/merchant_order/doPay
     * 请求方式：POST
     * 参数
     * payment：支付方式
     */
    @FormUrlEncoded
    @POST("merchant_order/doPay")
    Observable<JsonObject> doPay(@Field("payment") String order_id);

    /**
     * 接口地址：api/order/merchantCancellOrder
     * 请求方式： POST
     * 参数
     * order_id：订单编号
     */
    @FormUrlEncoded
    @POST("order/merchantCancellOrder")
    Observable<JsonObject> merchantCancellOrder(@Field("order_id") String order_id);

    /**
     * 接口地址：api/message/getMerchantMessages
     * 请求方式：POST
     * 参数
     * curpage：页码
     * pagesize：每页显示数量
     */
    @FormUrlEncoded
    @POST("message/getMerchantMessages")
    Observable<JsonObject> getMerchantMessages(@Field("curpage") String curpage,
                                                @Field("pagesize") String pagesize);
    /**
     * 接口地址：api/misc/checkAndroidVersion
     *  类型：	POST
     *
     * @param vern 版本号
     *
     * @param type 客户端类型
     */
    @FormUrlEncoded
    @POST("misc/checkAndroidVersion")
    Observable<JsonObject> checkAndroidVersion(@Field("version") String vern,
                                               @Field("type") String type);

    /**
     *  接口地址：api/user
     * 请求方式 GET
     *
     * 参数    无
     */
    @GET("user")
    Observable<JsonObject> get();

    /**
     *  接口地址：api/user
     *  请求方式 POST
     *
     * @param demo 测试参数
     */
    @FormUrlEncoded
    @POST("user")
    Observable<JsonObject> post(@Field("demo") String demo);

}
