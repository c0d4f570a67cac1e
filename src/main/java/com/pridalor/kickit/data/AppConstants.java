/*
 * Wraps a JSON string of app settings and exposes typed getters for four fixed keys. Parsing and
 * every lookup swallow JSONException, so a malformed input string leaves the empty object and each
 * getter falls back to its default.
 */
package com.pridalor.kickit.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConstants {
	
	private JSONObject constants = new JSONObject();
	
	public AppConstants (String constStr) {
		try {
			constants = new JSONObject(constStr);
		} catch (JSONException exception) {
			
		}
	}
	
	public String getCommunityTipDialogTitle () {
		// An empty string comes back when the key is absent, and the same holds for the other
		// string getters.
		String result = "";
		
		try {
			result = constants.getString("dialog_community_tip_title");
		} catch (JSONException exception) {
			
		}
		
		return result;
	}
	
	public String getCommunityTipDialogText () {
		String result = "";
		
		try {
			result = constants.getString("dialog_community_tip_text");
		} catch (JSONException exception) {
			
		}
		
		return result;
	}
	
	public String getCommunityFbPageText () {
		String result = "";
		
		try {
			result = constants.getString("community_login_fb_page");
		} catch (JSONException exception) {
			
		}
		
		return result;
	}
	
	public boolean getForceLocation () {
		// Returns false when force_location is missing or not readable as a boolean.
		boolean result = false;
		
		try {
			result = constants.getBoolean("force_location");
		} catch (JSONException exception) {
			
		}
		
		return result;
	}
}
