// Stand-in for the Baidu location SDK's options: the stand-in client always makes a single fix.
package com.baidu.location;

public class LocationClientOption {

    public void setScanSpan(int millis) {
    }
}
