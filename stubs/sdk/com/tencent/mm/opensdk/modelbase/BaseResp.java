// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseResp): the real SDK only talks to an installed
// WeChat app, which no build or test run has. A response IWXAPI.handleIntent hands to the app's
// IWXAPIEventHandler.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** One of ConstantsAPI.COMMAND_*. */
    public abstract int getType();
}
