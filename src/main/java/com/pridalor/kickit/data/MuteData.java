/*
 * Keeps the set of muted ids as the keys of a JSON object. The object is parsed from a string and
 * written back out through toString, so callers can store it and rebuild it later.
 */
package com.pridalor.kickit.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MuteData {

	private JSONObject muteData = new JSONObject();

	/**
	 * Input that cannot be parsed leaves the empty object, so nothing starts out muted.
	 */
	public MuteData (String muteDataStr) {
		try {
			muteData = new JSONObject(muteDataStr);
		} catch (JSONException exception) {

		}
	}

	public void muteCommunity (String uid) {
		try {
			muteData.put(uid, true);
		} catch (JSONException exception) {
			Log.d("irl", exception.getMessage());
		}
	}

	public void unMuteCommunity (String uid) {
		if (muteData.has(uid)) {
			muteData.remove(uid);
		}
	}

	public boolean isMuted (String uid) {
		// Only the presence of the key counts; the stored true value is never read.
		return muteData.has(uid);
	}

	@Override
	public String toString () {
		return muteData.toString();
	}
}
