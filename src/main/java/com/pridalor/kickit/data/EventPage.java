/*
 * Holds the data for one event's page: title, id, details, owner id, a socket address string, and
 * the going and left lists of BasicProfile entries.
 */
package com.pridalor.kickit.data;

import java.util.ArrayList;

public class EventPage {
	public EventPage(String title, String id, ArrayList<BasicProfile> going, ArrayList<BasicProfile> left, String socketIP, int ownerId, String details) {
		this.title = title;
		this.id = id;
		this.going = going;
		this.left = left;
		this.socketIP = socketIP;
		this.ownerId = ownerId;
		this.details = details;
	}
	public String title;
	public String id, socketIP, details;
	public ArrayList<BasicProfile> going, left;
	public int ownerId;
}
