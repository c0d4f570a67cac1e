/*
 * Holds a post's display strings and share links, plus its score, vote, poster id and comment
 * count.
 */
package com.pridalor.kickit.data;

public class Post {
    public String name, pictureUrl, text, id, timestamp, postPictureUrl, distance, twitterShare, fbLink, otherShare;
    public int score, posterId, vote, numComments;

}
