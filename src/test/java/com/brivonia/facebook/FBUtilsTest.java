/*
 * Checks that FBUtils parses Graph API JSON into FBContact objects, giving each friend the owner
 * id passed in, and that an error object in place of data makes both parsers throw JSONException.
 */
package com.brivonia.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;

public class FBUtilsTest
{
	@Test
	public void graphAnswersParseToContacts() throws JSONException
	{
		// Ids past 2^53 keep every digit.
		FBContact me = FBUtils.GetContactInfo("{\"id\":\"9007199254740993\",\"name\":\"Owen Park\",\"locale\":\"en_US\"}");
		// 9007199254740993 is 2^53 + 1, which a double rounds to 9007199254740992, so this passes
		// only if the id is read as a long.
		assertEquals(9007199254740993L, me.Id);
		assertEquals("Owen Park", me.Name);

		ArrayList<FBContact> friends = FBUtils.GetFriends("{\"data\":[{\"name\":\"Ann Lee\",\"id\":\"1001\"},{\"name\":\"Cy Doe\",\"id\":\"1002\"}]}", 7);
		assertEquals(2, friends.size());
		assertEquals("Cy Doe", friends.get(1).Name);
		assertEquals(1002, friends.get(1).Id);
		assertEquals(7, friends.get(1).OwnerId);
		// An empty data array gives an empty list, not an error.
		assertEquals(0, FBUtils.GetFriends("{\"data\":[]}", 7).size());
	}

	@Test
	public void graphErrorAnswersThrow()
	{
		String error = "{\"error\":{\"type\":\"OAuthException\",\"message\":\"Invalid access token.\"}}";
		try
		{
			FBUtils.GetFriends(error, 7);
			fail("friends from an error answer");
		}
		catch (JSONException expected)
		{
		}
		try
		{
			FBUtils.GetContactInfo(error);
			fail("me from an error answer");
		}
		catch (JSONException expected)
		{
		}
	}
}
