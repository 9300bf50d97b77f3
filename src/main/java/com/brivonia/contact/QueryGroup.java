package com.brivonia.contact;

/**
 * Holds a group index and a start position, both fixed at construction.
 */
public class QueryGroup
{
	private int mGroupIndex;
	private int mStartPosition;

	public QueryGroup(int mGroupIndex, int mStartPosition)
	{
		super();
		this.mGroupIndex = mGroupIndex;
		this.mStartPosition = mStartPosition;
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
