package com.elnonia;

import com.solrevia.standin.Store;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another user chatting from another device: signed in to the chat server's stand-in (the setting
 * elnonia.xmpp) with a session of the store, through Smack as the app is.
 */
public final class ChatUser {
    private final XMPPTCPConnection mConnection;
    private final BlockingQueue<Message> mReceived = new LinkedBlockingQueue<>();

    public ChatUser(String uid) throws Exception {
        String endpoint = System.getProperty("elnonia.xmpp");
        String host = endpoint.substring(0, endpoint.lastIndexOf(':'));
        ConnectionConfiguration config = new ConnectionConfiguration(host,
                Integer.parseInt(endpoint.substring(endpoint.lastIndexOf(':') + 1)), host);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        mConnection = new XMPPTCPConnection(config);
        mConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                mReceived.add((Message) packet);
            }
        }, new PacketTypeFilter(Message.class));
        mConnection.connect();
        mConnection.login(uid, Store.get().openSession(uid).accessToken, "phone");
    }

    /** Sends a chat message as the app writes it ({"content": text}). */
    public void say(String toUid, String text) throws Exception {
        Message message = new Message(toUid + "@" + mConnection.getServiceName(), Message.Type.chat);
        message.setBody("{\"content\":\"" + text + "\"}");
        mConnection.sendPacket(message);
    }

    /** The next message that reaches this user, or null after the time given. */
    public Message received(long timeoutMs) throws InterruptedException {
        return mReceived.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void leave() throws Exception {
        mConnection.disconnect();
    }
}
