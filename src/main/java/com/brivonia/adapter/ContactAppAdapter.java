/*
 * Shows icon buttons, each with a title under it. The data comes from one of two SetButton
 * variants, one taking drawable resource ids and the other ready drawables. Every button shares
 * the background resource given as btnBack, and rows reuse recycled views.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.R;

public class ContactAppAdapter extends BaseAdapter{
	Context mContext;
	int mCount;
	String[] mTitles;
	String[] mDescs;
	Drawable[] mIcons;
	int mBtnBack;
	public ContactAppAdapter(Context context){
		mContext = context;
	}
	/**
	 * Resolves each resource id to a drawable at once; iconIds needs at least as many entries as
	 * titles.
	 */
	public void SetButton(String[] titles,String[] desc, int[] iconIds,int btnBack){	
		mCount = titles.length; 
		mTitles = titles;
		mDescs = desc;
		mIcons = new Drawable[mCount];
		for (int i=0;i<mCount;i++)
			mIcons[i] = mContext.getResources().getDrawable(iconIds[i]);
		mBtnBack = btnBack;
		notifyDataSetChanged();
	}
	public void SetButton(String[] titles,String[] desc, Drawable[] icons,int btnBack){	
		mCount = titles.length; 
		mTitles = titles;
		mDescs = desc;
		mIcons = icons;
		mBtnBack = btnBack;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mCount;
	}

	/**
	 * The item for a position is its title string.
	 */
	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rlt = convertView;
		if (rlt==null){
			rlt = View.inflate(mContext,R.layout.capp_btn,null);
		}
		ImageView btn = (ImageView)rlt.findViewById(R.id.Button);
		TextView text = (TextView)rlt.findViewById(R.id.Text);
		btn.setImageDrawable(mIcons[position]);
		btn.setBackgroundResource(mBtnBack);
		text.setText(mTitles[position]);
		return rlt;
	}
}
