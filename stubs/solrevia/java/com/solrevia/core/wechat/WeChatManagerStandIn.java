/*
 * Stand-in for the native core libsolrevia (the maker's cache and web API client, not in the tree):
 * the natives of WeChatManager, bound by com.solrevia.standin.NativeBindings, served from the Store.
 */
package com.solrevia.core.wechat;

import com.solrevia.core.api.WebApiError;
import com.solrevia.standin.Store;

/**
 * WeChatManager's natives: the WeChat account bound to the signed-in user.
 */
public final class WeChatManagerStandIn {
    private WeChatManagerStandIn() {
    }

    /** Whether the signed-in user has a WeChat account bound, and its nickname and union id. */
    public static void nativeGetWeChatBindInfo(final WeChatManager self, long handler) {
        final Store.Session session = Store.get().sessionOfManager(handler);
        final Store.WeChatBinding binding = session == null ? null
                : Store.get().weChatOf(session.uid);
        Store.reply(() -> {
            if (session == null) {
                self.onGetWeChatBindInfo(false, WebApiError.PERMISSION_DENIED, false, "", "");
            } else if (binding == null) {
                self.onGetWeChatBindInfo(true, "", false, "", "");
            } else {
                self.onGetWeChatBindInfo(true, "", true, binding.nickName, binding.unionId);
            }
        });
    }

    /**
     * Binds the WeChat account to the signed-in user under the nickname given; refused when
     * either is bound already.
     */
    public static void nativeBindWeChatNickName(final WeChatManager self, long handler,
                                                String unionId, String openId, String nickName) {
        final Store.Session session = Store.get().sessionOfManager(handler);
        final Store.WeChatBinding binding = session == null ? null
                : Store.get().bindWeChat(session.uid, unionId, openId, nickName);
        Store.reply(() -> {
            if (session == null) {
                self.onBindWeChatNickName(false, WebApiError.PERMISSION_DENIED);
            } else {
                self.onBindWeChatNickName(binding != null,
                        binding != null ? "" : WebApiError.INVALID_INPUT);
            }
        });
    }
}
