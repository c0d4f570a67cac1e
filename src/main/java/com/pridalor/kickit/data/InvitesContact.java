/*
 * Holds an invite contact's name, phone string and a friend count, all set once by the
 * constructor.
 */
package com.pridalor.kickit.data;

public class InvitesContact {
    public InvitesContact(String name, String phone, int numFriends){
        this.name = name;
        this.phone = phone;
        this.numFriends = numFriends;
    }

    public String name, phone;
    public int numFriends;
}
