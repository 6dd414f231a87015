package com.elnonia.core.xmpp;

import android.util.Log;

import com.elnonia.core.base.AccountPreferences;
import com.elnonia.core.base.HbApplication;
import com.elnonia.core.utils.JidUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The one XMPP connection of the app: signs in to the chat server of the IM endpoint
 * (AccountPreferences), hands each incoming chat message to the message listener and sends the
 * user's messages. A message body is JSON: {"content": text}. Chat type 3 is a group chat.
 */
public class XmppManager {
    private static final String TAG = "XmppManager";
    private static final String RESOURCE = "android";

    private static XmppManager sInstance;

    private XMPPConnection mConnection;
    private OnMessageListener mMessageListener;

    public static synchronized XmppManager getInstance() {
        if (sInstance == null) {
            sInstance = new XmppManager();
            // the server stamps each message with <tstamp>; Message.getExtensions then holds it
            ProviderManager.addExtensionProvider("tstamp", "jabber:client", new WTProvider());
        }
        return sInstance;
    }

    public boolean isConnected() {
        XMPPConnection connection = mConnection;
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    public void setMessageListener(OnMessageListener listener) {
        mMessageListener = listener;
    }

    /** Connects and signs in; blocks on the network, so it runs off the main thread. */
    public synchronized boolean login(String user, String password) {
        if (isConnected()) {
            return true;
        }
        String endpoint = AccountPreferences.getImEndpoint(HbApplication.getContext());
        int colon = endpoint.lastIndexOf(':');
        String host = endpoint.substring(0, colon);
        ConnectionConfiguration config = new ConnectionConfiguration(host,
                Integer.parseInt(endpoint.substring(colon + 1)), host);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                OnMessageListener listener = mMessageListener;
                if (listener != null && message.getBody() != null
                        && message.getType() != Message.Type.error) {
                    listener.onMessage(message);
                }
            }
        }, new PacketTypeFilter(Message.class));
        try {
            connection.connect();
            connection.login(user, password, RESOURCE);
            mConnection = connection;
            return true;
        } catch (SmackException | IOException | XMPPException e) {
            Log.w(TAG, "cannot sign in to the chat server " + endpoint, e);
            try {
                connection.disconnect();
            } catch (SmackException.NotConnectedException ignored) {
                // never connected
            }
            return false;
        }
    }

    /** Sends text to the opposite of a chat: a user, or for type 3 the group. */
    public void sendMessage(String opposites, int type, String text) {
        XMPPConnection connection = mConnection;
        if (connection == null) {
            return;
        }
        Message message = new Message(JidUtils.toJid(opposites, connection.getServiceName()),
                type == 3 ? Message.Type.groupchat : Message.Type.chat);
        try {
            message.setBody(new JSONObject().put("content", text).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (type == 3) {
            message.addExtension(new WTPacketExtension_meta());
        }
        try {
            connection.sendPacket(message);
        } catch (SmackException.NotConnectedException e) {
            Log.w(TAG, "message not sent: the chat connection is down", e);
        }
    }

    /** Disconnects on a background thread. */
    public synchronized void destroy() {
        final XMPPConnection connection = mConnection;
        mConnection = null;
        if (connection != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        connection.disconnect();
                    } catch (SmackException.NotConnectedException ignored) {
                        // gone already
                    }
                }
            }).start();
        }
    }
}
