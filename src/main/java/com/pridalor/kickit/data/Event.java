/*
 * Holds an event's listing details and turns its stored time string into a Date through
 * DateHandler, then into a short label relative to the current day.
 */
package com.pridalor.kickit.data;

import com.pridalor.kickit.etc.DateHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Event {
	public Event(String title, String id, String address, String time, boolean asap, int amountGoing, boolean going, String userName, String communityName, String eventType) {
		this.title = title;
		this.id = id;
		this.address = address;
		this.time = time;
		this.asap = asap;
		this.going = going;
		this.userName = userName;
		this.communityName = communityName;
		this.amountGoing = amountGoing;
		this.eventType = eventType;
	}
	
	public Event(String id, String title) {
		this.id = id;
		this.title = title;
	}
	
	/**
	 * Builds a label such as "3:05 PM". An event on the calendar day after today gets a "Tomorrow,
	 * " prefix, and a later one gets a month-day prefix, giving "Mar 4, 3:05 PM".
	 */
	public String getDateString() {
		Date eventDate = getDate();
		Calendar cal = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		String result = "";
		
		result = sdf.format(eventDate);
		cal.setTime(eventDate);
		
		// tomorrow is now plus exactly one day. Matching both day-of-year and year stops the same
		// date in another year from counting as tomorrow. An event that fails that check but is
		// after tomorrow must fall on a later date. Events today or in the past fail both checks
		// and show only the time.
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		if (cal.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR) && cal.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) {
			result = "Tomorrow, " + result;
		} else if (cal.after(tomorrow)) {
			result = new SimpleDateFormat("MMM d").format(eventDate) + ", " + result;
		}
		
		return result;
	}
	
	public Date getDate() {
		return DateHandler.getDate(time);
	}
	
	public String title, address, id, time, userName, communityName, eventType;
	public int amountGoing;
	public boolean asap, going;
}
