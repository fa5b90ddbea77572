// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.SendAuth): the real SDK only talks to an installed
// WeChat app, which no build or test run has. The sign-in request (Req) and the answer carrying the auth
// code (Resp) that reaches <appPackage>.wxapi.WXEntryActivity through IWXAPI.handleIntent.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }
}
