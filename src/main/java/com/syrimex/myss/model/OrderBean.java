/*
 * Order record for a listing, with private fields behind getters and setters and a Parcelable
 * form. resetDistance turns the order's stored coordinates and a merchant position, given as
 * strings, into a readable distance label, which getDistance returns and which also travels
 * through the parcel. Helper methods map the sex codes to Chinese display text, and isHome checks
 * service_type. writeToParcel and the protected Parcel constructor must keep the same 17-field
 * order.
 */
package com.syrimex.myss.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.annotations.SerializedName;
import com.syrimex.myss.util.TimeUtil;

import java.math.BigDecimal;

public class OrderBean implements Parcelable {

    public static final String HOME = "home";
    public static final String SHOP = "shop";

    /**
     * Marker annotation with no members and no retention set; it is placed on the service_type
     * getter and setter to tag values intended to be HOME or SHOP.
     */
    public @interface TYPE {
    }

    /**
     * This is a display label produced by resetDistance or setDistance, not a number: a kilometre
     * or metre figure followed by its unit.
     */
    private String distance;
    private long order_id;
    private String sn;
    private String name;
    private long service_id;
    private String service_type;
    /**
     * The JSON key merchant_earn fills this field, so getTotal_price returns the merchant's
     * earning under the total_price name.
     */
    @SerializedName("merchant_earn")
    private double total_price;
    private long service_time;
    private long user_id;
    private String client_area;
    private String client_sex;
    private String merchant_sex;
    private long created;
    /**
     * The order's position; resetDistance uses lat and lon as the first point of the distance
     * measurement.
     */
    private double lon;
    private double lat;
    private String cover;
    private String duration;

    public String getDistance() {
        return distance;
    }

    /**
     * Parses the merchant latitude and longitude, measures the distance in metres from this
     * order's lat/lon with DistanceUtil, and stores the label. At 1000 metres or more, the value
     * is divided by 1000 and rounded half-up to two places, so 2345.6 becomes 2.35 followed by 千米.
     * Below 1000, the value goes through TimeUtil.DISTANCE_FORMAT and is followed by 米.
     */
    public void resetDistance(String merchantLat,String merchantLng) {
        try {
            double mLat = Double.parseDouble(merchantLat);
            double mLng = Double.parseDouble(merchantLng);
            double distance = DistanceUtil.getDistance(new LatLng(lat,lon),new LatLng(mLat,mLng));
            // The rounded BigDecimal is turned back into a double and printed with
            // Double.toString, so 2000 metres shows as 2.0 rather than 2.00.
            if(distance >= 1000){
                distance = BigDecimal.valueOf(distance).divide(BigDecimal.valueOf(1000),2, BigDecimal.ROUND_HALF_UP).doubleValue();
                this.distance = distance+"千米";
            }else {
                this.distance = TimeUtil.DISTANCE_FORMAT.format(distance)+"米";
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            this.distance = "~米";
        }

    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getService_id() {
        return service_id;
    }

    public void setService_id(long service_id) {
        this.service_id = service_id;
    }

    @TYPE
    public String getService_type() {
        return service_type;
    }

    /**
     * TextUtils.equals is null-safe, so a missing service_type counts as not home instead of
     * throwing.
     */
    public boolean isHome(){
        return TextUtils.equals(HOME,service_type);
    }

    public void setService_type(@TYPE String service_type) {
        this.service_type = service_type;
    }

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    public long getService_time() {
        return service_time;
    }

    public void setService_time(long service_time) {
        this.service_time = service_time;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getClient_area() {
        return client_area;
    }

    public void setClient_area(String client_area) {
        this.client_area = client_area;
    }

    public String getClient_sex() {
        return client_sex;
    }

    /**
     * Maps male and female to the Chinese words for male and female, and any other value,
     * including null, to the word for none.
     */
    public String getClientSex() {
         return TextUtils.equals(client_sex,"male") ? "男性" : TextUtils.equals(client_sex,"female") ? "女性" : "无";
    }

    public void setClient_sex(String client_sex) {
        this.client_sex = client_sex;
    }

    public String getMerchant_sex() {
        return merchant_sex;
    }

    /**
     * Same mapping for merchant_sex, but the labels restrict the beautician to male or female; any
     * other value, including null, yields 无.
     */
    public String getMerchantSex() {
         return TextUtils.equals(merchant_sex,"male") ? "限男性美容师" : TextUtils.equals(merchant_sex,"female") ? "限女性美容师" : "无";
    }

    public void setMerchant_sex(String merchant_sex) {
        this.merchant_sex = merchant_sex;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.distance);
        dest.writeLong(this.order_id);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeLong(this.service_id);
        dest.writeString(this.service_type);
        dest.writeDouble(this.total_price);
        dest.writeLong(this.service_time);
        dest.writeLong(this.user_id);
        dest.writeString(this.client_area);
        dest.writeString(this.client_sex);
        dest.writeString(this.merchant_sex);
        dest.writeLong(this.created);
        dest.writeDouble(this.lon);
        dest.writeDouble(this.lat);
        dest.writeString(this.cover);
        dest.writeString(this.duration);
    }

    /**
     * No-arg constructor for building an empty instance and filling it through the setters.
     */
    public OrderBean() {
    }

    protected OrderBean(Parcel in) {
        this.distance = in.readString();
        this.order_id = in.readLong();
        this.sn = in.readString();
        this.name = in.readString();
        this.service_id = in.readLong();
        this.service_type = in.readString();
        this.total_price = in.readDouble();
        this.service_time = in.readLong();
        this.user_id = in.readLong();
        this.client_area = in.readString();
        this.client_sex = in.readString();
        this.merchant_sex = in.readString();
        this.created = in.readLong();
        this.lon = in.readDouble();
        this.lat = in.readDouble();
        this.cover = in.readString();
        this.duration = in.readString();
    }

    /**
     * CREATOR rebuilds instances from a parcel and sizes arrays for Android's Parcelable
     * machinery.
     */
    public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {
        @Override
        public OrderBean createFromParcel(Parcel source) {
            return new OrderBean(source);
        }

        @Override
        public OrderBean[] newArray(int size) {
            return new OrderBean[size];
        }
    };
}
