// Stand-in for the Baidu location SDK: told each location the client finds.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
