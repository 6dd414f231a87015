package com.elnonia.core.utils;

/**
 * Jabber ids of the chat: a user is "uid@domain/resource" on the chat server, so a username must
 * be usable as the node part of a jid.
 */
public class JidUtils {

    /** The node of a jid, the user's id: "u1@host/res" gives "u1"; a bare node is returned as is. */
    public static String parseUserId(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /** The bare jid of a user on the given chat domain. */
    public static String toJid(String userId, String domain) {
        return userId + "@" + domain;
    }

    public static boolean isValidEmail(String email) {
        return StringUtils.isEmail(email);
    }

    /** A jid node: not empty, at most 1023 characters, no white space and none of "&'/:<>@. */
    public static boolean isValidUsername(String username) {
        if (username == null || username.isEmpty() || username.length() > 1023) {
            return false;
        }
        for (int i = 0; i < username.length(); i++) {
            char c = username.charAt(i);
            if (Character.isWhitespace(c) || "\"&'/:<>@".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
