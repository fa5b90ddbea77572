// Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata.TDGAAccount): not served by
// Maven Central. The account is kept in memory and each change is recorded through
// TalkingDataGA.recordedEvents().
package com.tendcloud.tenddata;

public class TDGAAccount {
    public enum AccountType {
        ANONYMOUS, REGISTERED, QQ, TYPE1
    }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        TalkingDataGA.record("TDGAAccount.setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountName(String name) {
        TalkingDataGA.record("TDGAAccount.setAccountName " + accountId + " " + name);
    }

    public void setAccountType(AccountType type) {
        TalkingDataGA.record("TDGAAccount.setAccountType " + accountId + " " + type);
    }

    public void setLevel(int level) {
        TalkingDataGA.record("TDGAAccount.setLevel " + accountId + " " + level);
    }
}
