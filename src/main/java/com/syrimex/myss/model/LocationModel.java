/*
 * Tree node for regions that links to its parent by id and name and holds its child nodes.
 * writeToParcel and the Parcel constructor must keep the same field order. The children go through
 * as a typed list using CREATOR, so the whole subtree crosses the parcel recursively.
 */
package com.syrimex.myss.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One place of the province / city / district tree. Parcelling carries the whole subtree.
 */
public class LocationModel implements Parcelable {
    public int id;
    public int parentId;
    public String name;
    public String parentName;
    /**
     * Initialised at declaration, so the Parcel constructor can fill it and a new node starts with
     * an empty list.
     */
    public ArrayList<LocationModel> children = new ArrayList<>();

    public LocationModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.parentId);
        dest.writeString(this.name);
        dest.writeString(this.parentName);
        // Each child writes itself the same way, so every level of the tree adds to the parcel's
        // size.
        dest.writeTypedList(this.children);
    }

    protected LocationModel(Parcel in) {
        this.id = in.readInt();
        this.parentId = in.readInt();
        this.name = in.readString();
        this.parentName = in.readString();
        // Fills the existing list through CREATOR, which comes back into this constructor once for
        // each child.
        in.readTypedList(this.children, CREATOR);
    }

    public static final Parcelable.Creator<LocationModel> CREATOR = new Parcelable.Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel source) {
            return new LocationModel(source);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
