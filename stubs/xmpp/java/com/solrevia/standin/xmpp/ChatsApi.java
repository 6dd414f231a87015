/*
 * Stand-in for the app's web API: the chat history endpoint that ui/chat (through
 * data/graph/ChatDataContext) calls, served from the chat messages that the chat server's
 * stand-in (XmppServer) kept in the Store.
 */
package com.solrevia.standin.xmpp;

import com.solrevia.standin.Store;
import com.solrevia.standin.WebApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * GET /api/chats/{opposite}/messages?page=N&count=M: the messages between the session's user and
 * the opposite, page 1 being the newest M (default 20), each page oldest first, as
 * {"from", "to", "body", "tstamp"}.
 */
public final class ChatsApi {
    private ChatsApi() {
    }

    /** Answers a chats request, or returns null when it is none. */
    public static JSONObject answer(String method, String path, String query, String uid,
                                   JSONObject reply) throws JSONException {
        if (!"GET".equals(method) || !path.matches("/api/chats/[^/]+/messages")) {
            return null;
        }
        String opposite = path.split("/")[3];
        int page = number(query, "page", 1);
        int count = number(query, "count", 20);
        List<XmppServer.ChatRecord> between = new ArrayList<>();
        for (Store.Item item : Store.get().items(XmppServer.KIND_CHAT, uid)) {
            XmppServer.ChatRecord record = (XmppServer.ChatRecord) item.value;
            if (record.from.equals(opposite) || record.to.equals(opposite)) {
                between.add(record);
            }
        }
        int end = Math.max(0, between.size() - (page - 1) * count);
        JSONArray data = new JSONArray();
        for (XmppServer.ChatRecord record : between.subList(Math.max(0, end - count), end)) {
            data.put(new JSONObject().put("from", record.from).put("to", record.to)
                    .put("body", record.body).put("tstamp", record.timestamp));
        }
        return reply.put("code", "200").put("data", data);
    }

    private static int number(String query, String name, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(WebApi.param(query, name)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
