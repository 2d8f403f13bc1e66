/*
 * Turns a JSONArray into an ArrayList, either through a per-object parser or by casting raw
 * elements; a null array gives an empty list.
 */
package com.zenbelor.guaiguai.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil<T> {
	
	
	public interface JSONObjectParser<T> {
		
		T parseFromJSONObject(JSONObject obj);
		
		
		
	}
	
	public ArrayList<T> parseFrom(JSONArray array, JSONObjectParser<T> parser) {
		ArrayList<T> returnList = new ArrayList<T>();
		if (array != null) {
			int count = array.length();
			for (int index = 0; index < count; index++) {
				try {
					if (parser != null) {
						returnList.add(parser.parseFromJSONObject(array.getJSONObject(index)));
					} else {
						returnList.add((T)array.get(index));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Stops at the first element that fails and returns the items gathered so far.
					break;
				}
			}
		}
		
		return returnList;
	}
	
}
