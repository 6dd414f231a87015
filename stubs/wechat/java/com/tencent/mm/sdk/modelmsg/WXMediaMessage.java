/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*), which is not served on Maven Central.
 * Written from the app's callers (wxapi.WeChatUtils, wxapi.WXEntryActivity).
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A message to share: title, description, thumbnail and one media object.
 */
public class WXMediaMessage {

    /**
     * What a message carries: a text, a web page, ...
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    /** thumbnail image, encoded (for example as PNG) */
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
