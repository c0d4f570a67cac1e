package com.pridalor.kickit.data;

public class CommunitiesPageRow {
	public static int YOUR_COMMUNITY_HEADER = 0, DISCOVER_HEADER = 1, 
			JOINED_COMMUNITY = 2, DISCOVER_COMMUNITY = 3;
	public String header, communityName, communityId;
	public int type;
	
	/**
	 * Used for making a header for the recycler view
	 * 
	 * @param type
	 * @param header
	 */
	public CommunitiesPageRow(int type, String header) {
		this.type = type;
		this.header = header;
	}
	
	/**
	 * Used for making a community
	 * 
	 * @param type
	 * @param communityName
	 * @param communityId
	 */
	public CommunitiesPageRow(int type, String communityName, String communityId) {
		this.type = type;
		this.communityId = communityId;
		this.communityName = communityName;
	}
}
