package com.elnonia.core.xmpp;

import org.jivesoftware.smack.packet.Message;

/**
 * Told of each chat message that arrives over the XMPP connection, on the connection's thread.
 */
public interface OnMessageListener {
    void onMessage(Message message);
}
