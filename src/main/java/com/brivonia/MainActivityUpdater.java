/*
 * Holds one shared store of pending group changes: ids to update, ids to delete, and flags for
 * reloading everything and for background changes. Both id lists stay free of duplicates. Reload
 * asks the registered handler to reload groups, and without a handler it discards all pending
 * state.
 */
package com.brivonia;

import java.util.ArrayList;

public class MainActivityUpdater {

	private static MainActivityUpdater mInstance;
	public static MainActivityUpdater Updater(){
		if(mInstance == null) mInstance = new MainActivityUpdater();
		return mInstance;
	}
	
	private ContactHandler mHandler;
	private boolean mReloadAll;
	private boolean mBackgroundChanged;
	private ArrayList<Long> mUpdateGroupIds = new ArrayList<Long>();
	private ArrayList<Long> mDeleteGroupIds = new ArrayList<Long>();
	
	MainActivityUpdater(){
		
	}
	
	public void AddGroup(long groupId){
		if(!mUpdateGroupIds.contains(groupId)){
			mUpdateGroupIds.add(groupId);
		}
	}
	
	public void DeleteGroup(long groupId){
		if(!mDeleteGroupIds.contains(groupId)){
			mDeleteGroupIds.add(groupId);
		}
	}
	
	public void Clear(){
		mUpdateGroupIds.clear();
		mDeleteGroupIds.clear();
		mReloadAll = false;
		mBackgroundChanged = false;
	}
	
	/**
	 * Returns the live list, so callers see and share later changes.
	 */
	public ArrayList<Long> GetUpdateList(){
		return mUpdateGroupIds;
	}
	
	public ArrayList<Long> GetDeleteList(){
		return mDeleteGroupIds;
	}
	
	public void SetReloadHandler(ContactHandler handler){
		mHandler = handler;
	}
	
	public boolean IsReloadAll(){
		return mReloadAll;
	}
	public boolean IsBackgroundChanged(){
		return mBackgroundChanged;
	}
	public void ReloadAll(){
		mReloadAll = true;
	}
	
	public void Reload(){
		if(mHandler != null){
			// A null handler means nothing can apply the pending changes, so they are cleared.
			mHandler.ReloadGroups(false);
		}else Clear();
	}
	
	public void ChangeBackground(){
		mBackgroundChanged = true;
	}
}
