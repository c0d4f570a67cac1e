/*
 * Holds a comment's strings plus its integer score, user id and vote, which callers assign
 * directly because there is no constructor.
 */
package com.pridalor.kickit.data;

public class Comment {
    public String id, text, timestamp, name, pictureUrl, location;
    public int score, userId, vote;
}
