/*
 * Holds a conversation summary: id, last chat text, timestamp, a user id, name and picture URL,
 * and an unread flag. The constructor always overwrites unread, so the field initializer only
 * matters for code that never runs the constructor.
 */
package com.pridalor.kickit.data;

public class Conversation {
    public Conversation(String id, String lastChat, String timestamp, int userId, boolean unread, String name, String pictureUrl){
        this.id = id;
        this.lastChat = lastChat;
        this.userId = userId;
        this.unread = unread;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.timestamp = timestamp;
    }

    public String id, lastChat, name, pictureUrl, timestamp;
    public int userId;
    public boolean unread = false;

}
