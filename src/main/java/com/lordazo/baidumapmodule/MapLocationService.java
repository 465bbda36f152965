package com.lordazo.baidumapmodule;

import android.content.Context;

import com.baidu.location.LocationClientOption;

/**
 * Hands out the location options the app's screens start from.
 */
public class MapLocationService {

    private static MapLocationService instance;

    public static synchronized MapLocationService getInstance(Context context) {
        if (instance == null) instance = new MapLocationService();
        return instance;
    }

    /**
     * A fresh option each time, since callers change it.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        return new LocationClientOption();
    }
}
