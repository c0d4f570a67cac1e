/*
 * Holds a contact's fbid and picture URL; name and the two status flags are set separately after
 * construction.
 */
package com.pridalor.kickit.data;

public class ContactInfo {
    public ContactInfo(String fbid, String pictureUrl){
        this.fbid = fbid;
        this.pictureUrl = pictureUrl;
    }

    public String fbid, pictureUrl, name;
    public boolean alreadyFriends, pending;
}
