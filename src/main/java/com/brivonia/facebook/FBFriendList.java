/*
 * Holds a friend list's name, id and owner; MemberCount stays 0 until set.
 */
package com.brivonia.facebook;

/**
 * One of the owner's Facebook friend lists.
 */
public class FBFriendList
{
	public String Name;
	public long Id;
	public long OwnerId;
	public int MemberCount;

	public FBFriendList(String name, long listId, long ownerId)
	{
		Name = name;
		Id = listId;
		OwnerId = ownerId;
	}
}
