/*
 * A plain holder that FBUtils fills from Graph answers: name, numeric id and the owner's id.
 */
package com.brivonia.facebook;

/**
 * A Facebook friend of the owner (or the owner, read from "me", whose owner id is 0).
 */
public class FBContact
{
	public String Name;
	public long Id;
	public long OwnerId;
	// The stored address of the friend's profile picture, when the provider row has one.
	public String ExactUrl;

	public FBContact(String name, long id, long ownerId)
	{
		Name = name;
		Id = id;
		OwnerId = ownerId;
	}
}
