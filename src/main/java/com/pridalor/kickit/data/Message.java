/*
 * Holds a message's text, profile URL and timestamp, together with the title and id of its event
 * and an integer message id.
 */
package com.pridalor.kickit.data;

public class Message {
    public Message(String msg, String profURL, String eventTitle, String timestamp, String eventId, int messageId){
        this.msg = msg;
        this.profURL = profURL;
        this.eventTitle = eventTitle;
        this.timestamp = timestamp;
        this.messageId = messageId;
        this.eventId = eventId;
    }
    public String msg, profURL, eventTitle, timestamp, eventId;
    public int messageId;
}
