// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata.TDGAItem): not served by
// Maven Central; calls are recorded through TalkingDataGA.recordedEvents().
package com.tendcloud.tenddata;

public class TDGAItem {
    public static void onPurchase(String item, int number, double priceInVirtualCurrency) {
        TalkingDataGA.record("TDGAItem.onPurchase " + item + " " + number + " " + priceInVirtualCurrency);
    }
}
