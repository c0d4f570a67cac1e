/*
 * Parses a suggestions reply into SuggestionRow objects kept in server order, reading its own
 * "success" field rather than relying on a shared base class. A row whose "type" equals
 * SuggestionRow.HEADER keeps only its title. Other rows also take details, an integer fire value,
 * bg and an optional url. Any JSONException is logged and ends parsing, and rows already added are
 * kept.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import com.pridalor.kickit.data.SuggestionRow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  ActivitySuggestionsResponse {
    public boolean success = false;
    public ArrayList<SuggestionRow> suggestionList = new ArrayList<>();
    /**
     * Read only after every row parses, so any failure earlier leaves it at its default 0.
     */
    public int addSuggestionsIndex;

    public ActivitySuggestionsResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            success = obj.getBoolean("success");

            if(success) {
                JSONArray suggestionsJSON = obj.getJSONArray("suggestions");

                for(int i=0;i<suggestionsJSON.length();i++) {
                    JSONObject suggestion = suggestionsJSON.getJSONObject(i);
                    // Defaults to an empty string when the suggestion has no url, so the row
                    // constructor always receives a string.
                    String url = "";
                    if(suggestion.has("url")) {
                        url = suggestion.getString("url");
                    }
                    SuggestionRow row;
                    // Any other type value, or a missing one (which throws instead), falls to the
                    // full-row branch.
                    if( suggestion.getString("type").equals(SuggestionRow.HEADER) ){
                        row = new SuggestionRow(
                            suggestion.getString("title")
                        );
                    }
                    else {
                        row = new SuggestionRow(
                            suggestion.getString("title"),
                            suggestion.getString("details"),
                            suggestion.getInt("fire"),
                            suggestion.getString("bg"),
                            url
                        );
                    }
                    suggestionList.add(row);
                }

                addSuggestionsIndex = obj.getInt("add_suggestions_index");
            }
        }
        catch(JSONException e) {
            Log.d("irl", e.getMessage());
        }
    }
}
