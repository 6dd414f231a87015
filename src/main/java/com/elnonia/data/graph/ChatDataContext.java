package com.elnonia.data.graph;

import com.elnonia.core.base.HbServiceBase;
import com.elnonia.data.entity.ChatMessage;
import com.elnonia.data.executor.HbExecuteResult;
import com.elnonia.data.executor.HttpExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat history kept by the chat server, read through the web API.
 */
public class ChatDataContext extends HbServiceBase {
    private static volatile ChatDataContext _instance;

    public static ChatDataContext getInstance() {
        if (_instance == null)
            synchronized (ChatDataContext.class) {
                if (_instance == null)
                    _instance = new ChatDataContext();
            }
        return _instance;
    }

    private static final String segment_for_get_messages = "/api/chats/%s/messages?page=%s&count=%s";

    /**
     * One page of the messages between the user and the opposite (page 1 is the newest), oldest
     * first. A message's content is the "content" of its JSON body; isMine is set when owner sent
     * it.
     */
    public HbExecuteResult<List<ChatMessage>> get_messages(final String owner, final String opposite,
                                                          final int page, final int count) {
        HttpExecutor<List<ChatMessage>> executor = new HttpExecutor<List<ChatMessage>>("GET") {
            @Override
            protected List<ChatMessage> parseResponse(String response) throws JSONException {
                JSONArray array = new JSONObject(response).getJSONArray("data");
                List<ChatMessage> messages = new ArrayList<ChatMessage>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ChatMessage message = new ChatMessage();
                    message.content = new JSONObject(item.getString("body")).optString("content");
                    message.isMine = item.getString("from").equals(owner);
                    message.senderName = item.getString("from");
                    message.timestamp = item.getLong("tstamp");
                    messages.add(message);
                }
                return messages;
            }

            @Override
            protected String getSegment() {
                return String.format(segment_for_get_messages, opposite, page, count);
            }
        };
        return executor.execute();
    }
}
