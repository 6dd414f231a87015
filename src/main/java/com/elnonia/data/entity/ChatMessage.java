package com.elnonia.data.entity;

/**
 * One message of a conversation as the chat screen shows it.
 */
public class ChatMessage {
    public String content;
    public boolean isMine;
    public String senderName;
    public String avatar;
    public long timestamp;
    /** The message starts a new time block, so its time is shown above it. */
    public boolean showTime;
}
