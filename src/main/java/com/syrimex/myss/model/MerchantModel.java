/*
 * Merchant profile record passed between Android components as a Parcelable. Its five strings are
 * written in declaration order, the protected Parcel constructor reads them back in that same
 * order, and CREATOR rebuilds instances and arrays.
 */
package com.syrimex.myss.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MerchantModel implements Parcelable {
    public String merchant_id;
    public String avatar;
    public String realname;
    public String mobile;
    public String sex;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.merchant_id);
        dest.writeString(this.avatar);
        dest.writeString(this.realname);
        dest.writeString(this.mobile);
        dest.writeString(this.sex);
    }

    /**
     * The public no-arg constructor lets code build an empty instance and then fill the public
     * fields directly.
     */
    public MerchantModel() {
    }

    protected MerchantModel(Parcel in) {
        this.merchant_id = in.readString();
        this.avatar = in.readString();
        this.realname = in.readString();
        this.mobile = in.readString();
        this.sex = in.readString();
    }

    public static final Parcelable.Creator<MerchantModel> CREATOR = new Parcelable.Creator<MerchantModel>() {
        @Override
        public MerchantModel createFromParcel(Parcel source) {
            return new MerchantModel(source);
        }

        @Override
        public MerchantModel[] newArray(int size) {
            return new MerchantModel[size];
        }
    };
}
