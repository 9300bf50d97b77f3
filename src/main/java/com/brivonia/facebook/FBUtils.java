/*
 * Turns Graph JSON answers into FBContact objects.
 */
package com.brivonia.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the Graph answers. Ids come as strings of digits and are read as such, so long ids keep
 * every digit.
 */
public class FBUtils
{
	/**
	 * The answer for "me": {"id":"...","name":"...",...}.
	 */
	public static FBContact GetContactInfo(String json) throws JSONException
	{
		JSONObject me = new JSONObject(json);
		// The owner is made with owner id 0. A missing field throws JSONException, and an id that
		// Long.parseLong cannot read throws NumberFormatException.
		return new FBContact(me.getString("name"), Long.parseLong(me.getString("id")), 0);
	}

	/**
	 * The answer for "me/friends": {"data":[{"name":"...","id":"..."},...]}. An error answer has
	 * no "data" and throws.
	 */
	public static ArrayList<FBContact> GetFriends(String json, long ownerId) throws JSONException
	{
		ArrayList<FBContact> friends = new ArrayList<FBContact>();
		JSONArray data = new JSONObject(json).getJSONArray("data");
		for (int i = 0; i < data.length(); i++)
		{
			JSONObject friend = data.getJSONObject(i);
			// Each friend gets the given ownerId; an empty data array gives an empty list.
			friends.add(new FBContact(friend.getString("name"), Long.parseLong(friend.getString("id")), ownerId));
		}
		return friends;
	}
}
