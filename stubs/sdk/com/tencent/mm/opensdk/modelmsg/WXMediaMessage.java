// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.WXMediaMessage): the real SDK only talks to an
// installed WeChat app, which no build or test run has. The shared card that dialog/ShareWebDialog fills in.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    /** What a message carries, e.g. a WXWebpageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
