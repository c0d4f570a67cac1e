/*
 * Holds a notification's strings and an int type, alongside the POST and QUESTION tag values.
 */
package com.pridalor.kickit.data;

public class Notification {
    public static int POST = 0, QUESTION = 1;
    public String name, pictureUrl, text, id, timestamp, postId;
    public int type;
}
