// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata.TDGAVirtualCurrency): not
// served by Maven Central; calls are recorded through TalkingDataGA.recordedEvents().
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount,
                                       String currencyType, double virtualCurrencyAmount,
                                       String paymentType) {
        TalkingDataGA.record("TDGAVirtualCurrency.onChargeRequest " + orderId + " " + iapId + " "
                + currencyAmount + " " + currencyType + " " + virtualCurrencyAmount + " " + paymentType);
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        TalkingDataGA.record("TDGAVirtualCurrency.onReward " + virtualCurrencyAmount + " " + reason);
    }
}
