package com.melmerix.tank.login;

import android.content.Context;

import com.melmerix.tank.util.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in. login() asks the WeChat app for an auth code; WeChat hands it to
 * wxapi.WXEntryActivity, which broadcasts it as com.melmerix.tank.LOGINWX (extra "code").
 */
public class WechatLoginHelper {

    private final IWXAPI wxApi;

    public WechatLoginHelper(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "tank_wx_login";
        Logger.logInfo("wechat login:" + wxApi.sendReq(req));
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
