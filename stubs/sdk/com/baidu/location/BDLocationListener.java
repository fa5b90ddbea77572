// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): not served by Maven
// Central. Implemented by the app (services/TankService.LocationReceiver) with these two methods.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
