/*
 * Keeps an ordered list of selected contacts for a list or grid widget and draws each one as its
 * photo above its display name. AddContact and DeleteContact change the list, refresh mCount and
 * then notify observers, so getCount always matches the list after either call.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.R;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;

import java.util.ArrayList;

public class SelectedContactAdapter extends BaseAdapter {
	Context mContext;
	
	/**
	 * Cached list size returned by getCount; it is updated after every add or remove.
	 */
	int mCount;
	ArrayList<CacheContactInfo> mItems = new ArrayList<CacheContactInfo>();
	public SelectedContactAdapter(Context c) {
		mContext = c;
	}
	
	public void AddContact(CacheContactInfo info)
	{
		mItems.add(info);
		mCount = mItems.size();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Removes only the first contact whose Id matches; an unknown id leaves the list unchanged and
	 * sends no notification.
	 */
	public void DeleteContact(long id)
	{
		for(CacheContactInfo info : mItems)
		{
			if(info.Id == id)
			{
				mItems.remove(info);
				mCount = mItems.size();
				this.notifyDataSetChanged();
				// Stopping here is required, because continuing the for-each after removing from
				// the list makes its iterator throw ConcurrentModificationException.
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call, and ContactManager fetches the photo again each time;
		// a null bitmap leaves the image empty.
		View layout = View.inflate(mContext, R.layout.selected_contact_item, null);
		ImageView imgV = (ImageView)layout.findViewById(R.id.ImageView_Photo);
		TextView textV = (TextView)layout.findViewById(R.id.TextView_Name);
		
		CacheContactInfo info = mItems.get(position);
		Bitmap b = ContactManager.Manager().GetContactPhoto(mContext, info.Id);
		imgV.setImageBitmap(b);
		textV.setText(info.DisplayName);
		return layout;
	}

}
