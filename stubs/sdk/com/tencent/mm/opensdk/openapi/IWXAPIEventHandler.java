// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.IWXAPIEventHandler): the real SDK only talks to an
// installed WeChat app, which no build or test run has. Implemented by the app's WXEntryActivity and passed to
// IWXAPI.handleIntent.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
