/*
 * Models rows of a profile list, each tagged with a type that decides which fields are filled.
 * Dividers carry nothing, basic info uses the three texts, and a bio uses subText1. Title rows use
 * mainText, and the mutual rows carry a friend list or a Like.
 */
package com.pridalor.kickit.data;

import java.util.ArrayList;

public class ProfileActivitiyRow {
    public static int DIVIDER = 0, BASIC_INFO = 1, BIO = 2, TITLE = 3, MUTUAL_FRIENDS = 4, BIO_TITLE = 5,
    MUTUAL_LIKE = 6;

    /**
     * mututalFriendsPage starts at 0, and no constructor changes it.
     */
    public int type, mututalFriendsPage = 0;
    public String mainText, subText1, subText2;
    public ArrayList<BasicProfile> mutualFriends;
    public Like like;

    public ProfileActivitiyRow(){
        this.type = DIVIDER;
    }

    public ProfileActivitiyRow(Like like){
        this.type = MUTUAL_LIKE;
        this.like = like;
    }

    /**
     * An age of -1 is left out of the label, so ("Sam", work, school, 25) gives "Sam, 25" but an
     * age of -1 gives just "Sam".
     */
    public ProfileActivitiyRow(String name, String work, String schoolName, int age){
        this.type = BASIC_INFO;
        this.subText1 = work;
        this.subText2 = schoolName;
        this.mainText = name;
        if(age != -1)
            this.mainText += ", " + age;
    }

    public ProfileActivitiyRow(String bio){
        this.type = BIO;
        this.subText1 = bio;
    }

    /**
     * The caller passes the type, so this title form can tag a row of any kind, not only TITLE.
     */
    public ProfileActivitiyRow(int type, String title){
        this.type = type;
        this.mainText = title;
    }

    public ProfileActivitiyRow(int type){
        this.type = type;
    }

    public ProfileActivitiyRow(ArrayList<BasicProfile> mutualFriends){
        type = MUTUAL_FRIENDS;
        this.mutualFriends = mutualFriends;
    }
}
