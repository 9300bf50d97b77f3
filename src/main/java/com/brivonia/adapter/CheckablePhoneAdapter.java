/*
 * Lists contact items, each with a name, a phone-number spinner, an optional photo and a check box
 * whose state lives in a shared boolean array. Before rows are drawn, the caller supplies the
 * items, the check array, the photo loader and the parent list through setters. Toggling a box
 * writes straight into that array, and GetChecked hands the same array back.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivonia.MainActivityUI;
import com.brivonia.R;

public class CheckablePhoneAdapter extends BaseAdapter {
	final String TAG = "CheckablePhoneAdapter";
	Context mContext;
	int mCount;
	ContactItem[] mItems;	
	boolean[] mChecked;
	AsyncPhotoLoader mLoader;
	ListView mListView;
	public CheckablePhoneAdapter(Context context){
		mContext = context;
	}
	public void SetParent(ListView listView){
		mListView = listView;
	}
	public void SetData(ContactItem[] items){
		mItems = items;
		mCount = items.length;
		notifyDataSetChanged();
	}
	/**
	 * Keeps the caller's array itself, so later toggles are visible to whoever passed it in; it
	 * needs an entry for every item position.
	 */
	public void SetChecked(boolean[] checked){
		mChecked = checked;
	}
	public boolean[] GetChecked(){
		return mChecked;
	}
	public void SetLoader(AsyncPhotoLoader loader){
		mLoader = loader;
	}
	@Override
	public int getCount() {
		return mCount;
	}
	/**
	 * Reports false for every position until a check array is set.
	 */
	public boolean GetCheck(int pos){
		if (mChecked!=null)
			return mChecked[pos];
		else
			return false;
	}
	@Override
	public Object getItem(final int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not used, so no listener or
		// photo carries over from another position.
		View rlt = View.inflate(mContext, R.layout.listview_phone_check_btn,null);
		TextView label = (TextView)rlt.findViewById(R.id.TextView_Function);
		Spinner numberSpinner = (Spinner)rlt.findViewById(R.id.Spinner_Numbers);
		// Making the spinner and check box non-focusable keeps the row itself clickable in the
		// list.
		numberSpinner.setFocusable(false);
		final ContactItem item = mItems[position];
		MainActivityUI.CreatePhoneNumberSpinner(mContext, item, numberSpinner);
		// Photos are requested only for contacts flagged as having one. A cached result is set at
		// once; otherwise the callback finds the row by position, skips it if it has scrolled away
		// and logs a null photo.
		if (item.GetContactInfo().HasPhoto){
			Drawable cacheImg = 
				mLoader.loadDrawable(item.GetId(), new AsyncPhotoLoader.ImageCallback(){
					@Override
					public void imageLoaded(Drawable imageDrawable, long personId) {
						if (imageDrawable==null){
							Log.e(TAG,"Cannot load photo of contact:" +item.GetName() +
		                      ", id:" +item.GetId() +"; photo is null");
						}
						else{
							View view = mListView.getChildAt(position-mListView.getFirstVisiblePosition());
							if (view!=null){
								ImageView img =	(ImageView)view.findViewById(R.id.ImageView_Icon);
								img.setImageDrawable(imageDrawable);
							}
						}
					}					
				});
			if (cacheImg!=null){
				ImageView img = (ImageView)rlt.findViewById(R.id.ImageView_Icon);
				img.setImageDrawable(cacheImg);
			}
		}
		label.setText(mItems[position].GetName());
	    CheckBox cb = (CheckBox)rlt.findViewById(R.id.CheckBox);
	    cb.setFocusable(false);
	    // The state is set before the listener is attached, so restoring it does not write back
	    // into mChecked.
	    cb.setChecked(mChecked[position]);
	    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				mChecked[position] = isChecked;					
			}	    	
	    });
		return rlt;
	}
}
