/*
 * Bank card record that Android can pass between components as a Parcelable. writeToParcel writes
 * seven strings and then the created long. The protected Parcel constructor reads them back in
 * that same order, and CREATOR is the entry point Android uses to rebuild instances and arrays.
 */
package com.syrimex.myss.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankcardModel implements Parcelable {
    public String bankcard_id;
    public String member_id;
    public String member_type;
    public String name;
    public String number;
    public String bank;
    public String mobile;
    public long created;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout. Any field added or reordered here must
        // be changed the same way in the Parcel constructor, or values will land in the wrong
        // fields.
        dest.writeString(this.bankcard_id);
        dest.writeString(this.member_id);
        dest.writeString(this.member_type);
        dest.writeString(this.name);
        dest.writeString(this.number);
        dest.writeString(this.bank);
        dest.writeString(this.mobile);
        dest.writeLong(this.created);
    }

    /**
     * This is the only constructor, so new instances come from a Parcel, either through CREATOR or
     * through a subclass.
     */
    protected BankcardModel(Parcel in) {
        this.bankcard_id = in.readString();
        this.member_id = in.readString();
        this.member_type = in.readString();
        this.name = in.readString();
        this.number = in.readString();
        this.bank = in.readString();
        this.mobile = in.readString();
        this.created = in.readLong();
    }

    public static final Parcelable.Creator<BankcardModel> CREATOR = new Parcelable.Creator<BankcardModel>() {
        @Override
        public BankcardModel createFromParcel(Parcel source) {
            return new BankcardModel(source);
        }

        @Override
        public BankcardModel[] newArray(int size) {
            return new BankcardModel[size];
        }
    };

    @Override
    public String toString() {
        return "BankcardModel{" +
                "bankcard_id='" + bankcard_id + '\'' +
                ", member_id='" + member_id + '\'' +
                ", member_type='" + member_type + '\'' +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", bank='" + bank + '\'' +
                ", mobile='" + mobile + '\'' +
                ", created=" + created +
                '}';
    }
}
