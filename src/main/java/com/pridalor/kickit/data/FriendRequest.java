/*
 * Holds a friend request's name, its fbid string and its integer uid.
 */
package com.pridalor.kickit.data;

public class FriendRequest {
	public FriendRequest(String name, String fbid, int uid) {
		this.name = name;
		this.fbid = fbid;
		this.uid = uid;
	}
	
	public String name, fbid;
	public int uid;
}
