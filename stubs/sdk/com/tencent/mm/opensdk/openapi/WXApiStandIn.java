// Stand-in for the WeChat OpenSDK's IWXAPI implementation (com.tencent.mm.opensdk.openapi): the real
// SDK only talks to an installed WeChat app, which no build or test run has; it is not rebuilt.
// The run supplies the WeChat sign-in in the system property "standin.wechat.code" (the auth code
// WeChat would issue). isWXAppInstalled() is true when it is set. sendReq(SendAuth.Req) does what
// the WeChat app does when it is done: it starts <appPackage>.wxapi.WXEntryActivity with extras
// that handleIntent turns into a SendAuth.Resp: errCode ERR_OK with that code, or ERR_USER_CANCEL
// (no code) when none is set. Other requests (sharing: SendMessageToWX.Req) are only accepted and
// recorded; sentRequests() lists every request sent so far.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXApiStandIn implements IWXAPI {
    private static final String TAG = "WXApiStandIn";
    private static final String PROP_CODE = "standin.wechat.code";
    private static final String EXTRA_COMMAND = "standin.wechat.command";
    private static final String EXTRA_ERR_CODE = "standin.wechat.errCode";
    private static final String EXTRA_CODE = "standin.wechat.code";
    private static final String EXTRA_STATE = "standin.wechat.state";
    private static final String EXTRA_TRANSACTION = "standin.wechat.transaction";

    private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

    private final Context context;
    private final String appId;
    private String registeredAppId;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Every request passed to sendReq so far, oldest first. */
    public static List<BaseReq> sentRequests() {
        synchronized (SENT) {
            return new ArrayList<BaseReq>(SENT);
        }
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        String code = System.getProperty(PROP_CODE);
        return code != null && !code.isEmpty();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        SENT.add(req);
        Log.i(TAG, "sendReq type " + req.getType() + " from app " + (registeredAppId != null ? registeredAppId : appId));
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            String code = System.getProperty(PROP_CODE);
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_SENDAUTH);
            intent.putExtra(EXTRA_STATE, auth.state);
            intent.putExtra(EXTRA_TRANSACTION, auth.transaction);
            if (code != null && !code.isEmpty()) {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_CODE, code);
            } else {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            }
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
