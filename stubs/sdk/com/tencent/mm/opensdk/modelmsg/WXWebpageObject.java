// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.WXWebpageObject): the real SDK only talks to an
// installed WeChat app, which no build or test run has. A web page link to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
