/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.*), which is not served on Maven Central.
 * Written from the app's callers (wxapi.WeChatUtils, wxapi.WXEntryActivity, core.utils.WeiChatUtils).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message into WeChat.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** scene: a chat session */
        public static final int WXSceneSession = 0;
        /** scene: the person's timeline (moments) */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public boolean checkArgs() {
            return message != null && message.mediaObject != null;
        }
    }
}
