/*
 * Models a list row that is either a HEADER carrying only a title, or a SUGGESTION with details, a
 * fire count, bg and url. type holds the matching string tag.
 */
package com.pridalor.kickit.data;

public class SuggestionRow {
    public static String HEADER = "header", SUGGESTION = "suggestion";
    public String type, title, details, bg, url;
    public int fire;
    public SuggestionRow(String title){
        this.title = title;
        this.type = HEADER;
    }

    public SuggestionRow(String title, String details, int fire, String bg, String url){
        this.title = title;
        this.details = details;
        this.fire = fire;
        this.bg = bg;
        this.url = url;
        this.type = SUGGESTION;
    }
}
