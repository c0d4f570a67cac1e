/*
 * Holds a user's profile fields as set by the constructor. personal is not a constructor argument,
 * so it stays false until a caller sets it.
 */
package com.pridalor.kickit.data;

public class UserProfile {
    public UserProfile(String name, String profilePictureUrl, String bio, int userId, String schoolName,
                       int age, String work){
        this.name = name;
        this.profilePictureUrl = profilePictureUrl;
        this.bio = bio;
        this.userId = userId;
        this.schoolName = schoolName;
        this.age = age;
        this.work = work;
    }

    public String name, profilePictureUrl, bio, schoolName, work;
    public int userId, age;
    public boolean personal;
}
