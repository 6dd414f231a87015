package com.elnonia.core.base;

import android.content.Context;

/**
 * The instant-messaging account of the signed-in user. The IM account is the app account: the
 * user's uid, signed in with the session's access token. The chat server's endpoint
 * ("host:port") is the setting "elnonia.xmpp"; without it the host is empty (":5588", the
 * default port), which IMService reads as "no chat server set".
 */
public class AccountPreferences {
    private static final String IM_ENDPOINT = System.getProperty("elnonia.xmpp", ":5588");

    public static String getImEndpoint(Context context) {
        return IM_ENDPOINT;
    }

    public static String getImUser(Context context) {
        return HbSessionContext.getInstance().userCache.uid;
    }

    public static String getImPassword(Context context) {
        return HbSessionContext.getInstance().userCache.access_token;
    }
}
