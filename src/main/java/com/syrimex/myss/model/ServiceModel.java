/*
 * Service catalogue entry whose fields are all strings, plus a derived typeId. getTypeId
 * recomputes typeId from type on every call and stores the result, so the parcel carries whichever
 * value was last set or computed. writeToParcel and the Parcel constructor share the same
 * ten-field order.
 */
package com.syrimex.myss.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ServiceModel implements Parcelable {

    public String service_id;
    public String name;
    public String price;
    public String origin_price;
    public String summary;
    public String favor_num;
    public String cover;
    public String type;
    public String duration;

    private int typeId;



    /**
     * Maps all to 0, shop to 1, home to 2, and anything else, including null, to 0. A value passed
     * to setTypeId is overwritten the next time this runs.
     */
    public int getTypeId() {
        if(TextUtils.equals(type,"all")){
            typeId = 0;
        }else if(TextUtils.equals(type,"home")){
            typeId = 2;
        }else if(TextUtils.equals(type,"shop")){
            typeId =1;
        }else {
            typeId = 0;
        }
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.service_id);
        dest.writeString(this.name);
        dest.writeString(this.price);
        dest.writeString(this.origin_price);
        dest.writeString(this.summary);
        dest.writeString(this.favor_num);
        dest.writeString(this.cover);
        dest.writeString(this.type);
        dest.writeString(this.duration);
        // typeId is written as stored, not recomputed, so if getTypeId was never called it carries
        // 0 or the last setTypeId value.
        dest.writeInt(this.typeId);
    }

    public ServiceModel() {
    }

    protected ServiceModel(Parcel in) {
        this.service_id = in.readString();
        this.name = in.readString();
        this.price = in.readString();
        this.origin_price = in.readString();
        this.summary = in.readString();
        this.favor_num = in.readString();
        this.cover = in.readString();
        this.type = in.readString();
        this.duration = in.readString();
        this.typeId = in.readInt();
    }

    public static final Parcelable.Creator<ServiceModel> CREATOR = new Parcelable.Creator<ServiceModel>() {
        @Override
        public ServiceModel createFromParcel(Parcel source) {
            return new ServiceModel(source);
        }

        @Override
        public ServiceModel[] newArray(int size) {
            return new ServiceModel[size];
        }
    };
}
