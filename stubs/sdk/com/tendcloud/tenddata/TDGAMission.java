// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata.TDGAMission): not served by
// Maven Central; calls are recorded through TalkingDataGA.recordedEvents().
package com.tendcloud.tenddata;

public class TDGAMission {
    public static void onBegin(String missionId) {
        TalkingDataGA.record("TDGAMission.onBegin " + missionId);
    }

    public static void onCompleted(String missionId) {
        TalkingDataGA.record("TDGAMission.onCompleted " + missionId);
    }
}
