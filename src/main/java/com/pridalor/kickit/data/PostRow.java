/*
 * Models one row of a post screen list. A HEADER row carries the post's own fields, while a
 * COMMENT row wraps a Comment and leaves the post fields unset.
 */
package com.pridalor.kickit.data;

public class PostRow {
    public static int HEADER = 0, COMMENT = 1;

    public PostRow(String name, int posterId, String pictureUrl, String text, String distance,
                   int score, int vote, String timestamp, String postImage){
        type = HEADER;
        this.posterId = posterId;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.text = text;
        this.distance = distance;
        this.score = score;
        this.vote = vote;
        this.timestamp = timestamp;
        this.postPictureUrl = postImage;
    }

    /**
     * Only type and comment are set here, so readers must check type before using the header
     * fields, which stay null or zero.
     */
    public PostRow(Comment comment){
        type = COMMENT;
        this.comment = comment;
    }

    public int posterId;
    public Comment comment;
    public int type, score, vote;
    public String name, pictureUrl, text, distance, timestamp, postPictureUrl;
}
