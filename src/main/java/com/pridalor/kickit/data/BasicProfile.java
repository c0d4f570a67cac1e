/*
 * Holds a user's id, display name and picture URL.
 */
package com.pridalor.kickit.data;

public class BasicProfile {
    public BasicProfile(int id, String name, String pictureURL){
        this.id = id;
        this.name = name;
        this.pictureURL = pictureURL;

        // A three-word name drops its middle word, so "Ann Marie Lee" becomes "Ann Lee"; names
        // with any other word count are kept as given.
        String[] splitName = name.split(" ");
        if(splitName.length == 3){
        	this.name = splitName[0] + " " + splitName[2];
        }

    }
    public String name, pictureURL;
    public int id;
}
