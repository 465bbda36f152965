/*
 * Full order record with public fields, status and type string constants, and two nested
 * Parcelable objects: a UserBean and a ServiceModel. writeToParcel writes 24 scalar fields and
 * then the two nested objects. The protected Parcel constructor reads them back in that same
 * order, using each nested class's loader to rebuild them.
 */
package com.syrimex.myss.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {

    /**
     * Accessors for the nested user object; the field is also public, so callers can bypass them.
     */
    public UserBean getUserModel() {
        return userModel;
    }

    public void setUserModel(UserBean userModel) {
        this.userModel = userModel;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    /**
     * status is a plain String compared against these constants, and nothing in this class
     * restricts it to them.
     */
    public static final String CANCELLED = "cancelled";//订单取消
    public static final String CREATED = "created";//订单已发起
    public static final String TAKEN = "taken";//订单进行中
    public static final String FINISHED = "finished";//订单已完成
    public static final String PAID = "paid";
    public static final String REFUNDING = "refunding";
    public static final String REFUNDED = "refunded";

    /**
     * Empty marker annotations with default class retention; STATUS and TYPE express intent only
     * and perform no checking.
     */
    public @interface STATUS {
    }

    /**
     * Same home and shop values as OrderBean, for use with service_type.
     */
    public static final String HOME = "home";
    public static final String SHOP = "shop";

    public @interface TYPE {
    }

    public long order_id;
    public String sn;
    public String name;
    public long service_id;
    public String service_type;
    public String status;
    /**
     * Three money fields are kept separately, total_price, merchant_earn and amount, and each is
     * parcelled as a double in this order.
     */
    public double total_price;
    public double merchant_earn;
    public double  amount;
    public long service_time;
    public long user_id;
    public String evaluation_status;
    public String star_rating;
    public String merchant_id;
    public long taken_time;
    public String client_area;
    public String client_address;
    public String client_sex;
    public String merchant_sex;
    public double lon;
    public double lat;
    public String voucher_id;
    public String voucher_price;
    public long created;
    public UserBean userModel;
    public ServiceModel serviceModel;


    /**
     * Customer summary nested in an order, parcelled as a long id followed by four strings; the
     * no-arg constructor allows filling it field by field.
     */
    public static class UserBean implements Parcelable {
        public long user_id;
        public String avatar;
        public String nickname;
        public String mobile;
        public String sex;


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.user_id);
            dest.writeString(this.avatar);
            dest.writeString(this.nickname);
            dest.writeString(this.mobile);
            dest.writeString(this.sex);
        }

        public UserBean() {
        }

        protected UserBean(Parcel in) {
            this.user_id = in.readLong();
            this.avatar = in.readString();
            this.nickname = in.readString();
            this.mobile = in.readString();
            this.sex = in.readString();
        }

        /**
         * The unqualified Creator name resolves through the Parcelable interface that this class
         * implements.
         */
        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.order_id);
        dest.writeString(this.sn);
        dest.writeString(this.name);
        dest.writeLong(this.service_id);
        dest.writeString(this.service_type);
        dest.writeString(this.status);
        dest.writeDouble(this.total_price);
        dest.writeDouble(this.merchant_earn);
        dest.writeDouble(this.amount);
        dest.writeLong(this.service_time);
        dest.writeLong(this.user_id);
        dest.writeString(this.evaluation_status);
        dest.writeString(this.star_rating);
        dest.writeString(this.merchant_id);
        dest.writeLong(this.taken_time);
        dest.writeString(this.client_area);
        dest.writeString(this.client_address);
        dest.writeString(this.client_sex);
        dest.writeString(this.merchant_sex);
        dest.writeDouble(this.lon);
        dest.writeDouble(this.lat);
        dest.writeString(this.voucher_id);
        dest.writeString(this.voucher_price);
        dest.writeLong(this.created);
        // writeParcelable records each nested object's class before its fields. A null userModel
        // or serviceModel is written as a null marker and reads back as null.
        dest.writeParcelable(this.userModel, flags);
        dest.writeParcelable(this.serviceModel, flags);
    }

    public OrderModel() {
    }

    protected OrderModel(Parcel in) {
        this.order_id = in.readLong();
        this.sn = in.readString();
        this.name = in.readString();
        this.service_id = in.readLong();
        this.service_type = in.readString();
        this.status = in.readString();
        this.total_price = in.readDouble();
        this.merchant_earn = in.readDouble();
        this.amount = in.readDouble();
        this.service_time = in.readLong();
        this.user_id = in.readLong();
        this.evaluation_status = in.readString();
        this.star_rating = in.readString();
        this.merchant_id = in.readString();
        this.taken_time = in.readLong();
        this.client_area = in.readString();
        this.client_address = in.readString();
        this.client_sex = in.readString();
        this.merchant_sex = in.readString();
        this.lon = in.readDouble();
        this.lat = in.readDouble();
        this.voucher_id = in.readString();
        this.voucher_price = in.readString();
        this.created = in.readLong();
        // Each read passes the nested class's own loader so the written class name can be
        // resolved. These reads must come after the scalar fields, matching the write order, or
        // the parcel falls out of step.
        this.userModel = in.readParcelable(UserBean.class.getClassLoader());
        this.serviceModel = in.readParcelable(ServiceModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<OrderModel> CREATOR = new Parcelable.Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };
}
