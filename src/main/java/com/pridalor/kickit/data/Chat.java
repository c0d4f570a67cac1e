/*
 * Holds one chat entry: its id, the sender id, the message text and timestamp string, and the
 * sender's name and picture, all set by the constructor.
 */
package com.pridalor.kickit.data;

public class Chat {
    public Chat(int chatId, int fromId, String msg, String timestamp, String name, String picture){
        this.chatId = chatId;
        this.fromId = fromId;
        this.msg = msg;
        this.timestamp = timestamp;
        this.name = name;
        this.picture = picture;
    }

    public int chatId, fromId;
    public String msg, timestamp;
    public String name;
    public String picture;
}
