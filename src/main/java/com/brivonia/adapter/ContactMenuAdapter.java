/*
 * Shows labelled image buttons that all share one click listener, which identifies the pressed
 * button by its position tag.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivonia.R;

public class ContactMenuAdapter extends BaseAdapter {
	Context mContext;
	int mCount;
	String[] mNames;
	View.OnClickListener mListener;
	int[] mIconIds;
	public ContactMenuAdapter(Context context){
		mContext = context;
	}
	/**
	 * The icon array needs an entry for each name; the list is not refreshed here.
	 */
	public void SetButton(String[] name, int[] iconId, View.OnClickListener listener){
		mCount = name.length;
		mNames = name;
		mIconIds = iconId;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rlt = convertView;
		if (rlt==null)
			rlt = View.inflate(mContext,R.layout.tool_btn, null);
		ImageButton btn = (ImageButton)rlt.findViewById(R.id.Button);
		// The position is stored as the tag, so the single shared listener can tell which button
		// was pressed; it is set again on each bind because rows are recycled.
		btn.setTag(Integer.valueOf(position));
		TextView label = (TextView)rlt.findViewById(R.id.Text);
		btn.setImageResource(mIconIds[position]);
		btn.setOnClickListener(mListener);
		label.setText(mNames[position]);
		return rlt;
	}
}
