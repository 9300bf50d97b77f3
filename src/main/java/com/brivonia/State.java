/*
 * Holds a current and a previous screen state code, taken from the STATE_ constants, and saves or
 * restores both through an Android Bundle. ChangeState moves the current code into the last one
 * before storing the new one, so only one step of history is kept. Subclasses supply lastPage.
 */
package com.brivonia;

import android.os.Bundle;

public abstract class State {
	public final static int STATE_GROUPVIEW_NONE = 0;
	public final static int STATE_GROUPVIEW_CONTACT_MENU = 1;
	public final static int STATE_SPLITVIEW_NONE = 2;
	public final static int STATE_SPLITVIEW_CONTACT_MENU = 3;
	public final static int STATE_MULTIPLE_SELECTION = 4;
	public final static int STATE_EDIT_GROUP = 5;
	public final static int STATE_NEW_GROUP = 6;
	public final static int STATE_CALLLOG_INFO = 7;
	public final static int STATE_CALLLOG_LIST = 8;
	public final static int STATE_CAPP = 9;
	public final static int STATE_CAPPM = 10;
	public final static int STATE_ORDER_GROUP = 11;
	public final static int STATE_SEARCH_CONTACT_NONE = 12;
	public final static int STATE_SEARCH_CONTACT_MENU = 13;
	public final static int STATE_SPLITVIEW_SWITCHER = 14;
	public final static int STATE_EXTRA_TOOLS = 15;
	
	protected int mState;
	protected int mLastState;
	public abstract void lastPage();
	
	/**
	 * Keys shared by GetBundle and the Bundle constructor, so a saved state restores both values.
	 */
	public static final String CURRENT = "current";
	public static final String LAST = "last";
	
	
	public State(Bundle bundle) {
		// Bundle.getInt returns 0 for a missing key, which is STATE_GROUPVIEW_NONE.
		mState = bundle.getInt(CURRENT);
		mLastState = bundle.getInt(LAST);
	}
	
	/**
	 * Starts with no history: the last state equals the current one.
	 */
	public State(int state) {
		mState = state;
		mLastState = state;
	}
	
	public State(State state) {
		mState = state.mState;
		mLastState = state.mLastState;
	}
	
	final public int GetState() {
		return mState;
	}
	
	public void ChangeState(int state) {
		mLastState = mState;
		mState = state;
	}
	
	
	final public int GetLastState() {
		return mLastState;
	}
	
	public Bundle GetBundle() {
		Bundle b = new Bundle();
		b.putInt(CURRENT, mState);
		b.putInt(LAST, mLastState);
		return b;
	}
}
