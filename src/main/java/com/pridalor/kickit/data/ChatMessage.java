/*
 * Represents one item in a chat stream whose chatType tag decides which fields carry meaning.
 * Plain messages use msg, vote calls use the three change fields, and vote casts use voteResponse.
 * The two constructors that take an explicit type let callers tag text or boolean results with any
 * kind, including the join and leave tags.
 */
package com.pridalor.kickit.data;

public class ChatMessage {
    public static int CHAT_MSG = 0, CALL_VOTE = 1, VOTE_CAST = 2, VOTE_END = 3, USER_JOIN = 4, USER_LEAVE = 5;
    public int chatType;
    public ChatMessage(int id, int userId, String msg, String timestamp){
        chatType = CHAT_MSG;
        this.id = id;
        this.userId = userId;
        this.msg = msg;
        this.timestamp = timestamp;
    }

    public ChatMessage(int id, int userId, String locationChange, String activityChange, String timeChange, String timestamp){
        chatType = CALL_VOTE;
        this.id = id;
        this.userId = userId;
        this.locationChange = locationChange;
        this.activityChange = activityChange;
        this.timeChange = timeChange;
        this.timestamp = timestamp;
    }

    public ChatMessage(int id, int userId, boolean voteResponse, String timestamp){
        chatType = VOTE_CAST;
        this.id = id;
        this.userId = userId;
        this.voteResponse = voteResponse;
        this.timestamp = timestamp;
    }

    /**
     * Unlike the first constructor, this one takes the tag from the caller instead of fixing it to
     * CHAT_MSG.
     */
    public ChatMessage(int id, int userId, String msg, String timestamp, int chatType){
        this.id = id;
        this.userId = userId;
        this.msg = msg;
        this.timestamp = timestamp;
        this.chatType = chatType;
    }

    /**
     * The signature matches the vote-cast constructor except for the extra type argument, but the
     * boolean is stored in voteResult rather than voteResponse.
     */
    public ChatMessage(int id, int userId, boolean voteResult, String timestamp, int type){
        this.chatType = type;
        this.id = id;
        this.userId = userId;
        this.voteResult = voteResult;
        this.timestamp = timestamp;
    }

    /**
     * Constructors that take no msg argument leave msg as an empty string rather than null.
     */
    public String msg = "", timestamp, locationChange, activityChange, timeChange;
    public boolean voteResponse, voteResult;
    public int id, userId;
}
