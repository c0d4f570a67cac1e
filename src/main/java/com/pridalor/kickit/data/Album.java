/*
 * Holds an album's id, name and cover photo reference as plain strings.
 */
package com.pridalor.kickit.data;

public class Album {
	public String name, id, coverPhoto;
	public Album(String id, String name, String coverPhoto){
		this.id = id;
		this.name = name;
		this.coverPhoto = coverPhoto;
	}
}
