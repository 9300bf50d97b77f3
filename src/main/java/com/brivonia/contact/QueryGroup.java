/*
 * Immutable pair of a group index and a start position, both fixed by the constructor and read
 * through getters.
 */
package com.brivonia.contact;

public class QueryGroup
{
	private int mGroupIndex;
	private int mStartPosition;

	public QueryGroup(int groupIndex, int startPosition)
	{
		super();
		this.mGroupIndex = groupIndex;
		this.mStartPosition = startPosition;
	} 
	
	public int GetGroupIndex()
	{
		return mGroupIndex;
	}
	
	public int GetStartPosition()
	{
		return mStartPosition;
	}
}
