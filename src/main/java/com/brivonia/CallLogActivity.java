/*
 * Lists the call log in the mode the four buttons choose, and reads it again after each change.
 * Row taps go three ways: a row the adapter maps to a call opens it with the call's bundle as
 * extras; the first row with no call asks to delete all calls; any other row with no call asks the
 * adapter for more. mMode is kept so that resume and delete-all reload the chosen mode, not the
 * default.
 */
package com.brivonia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivonia.adapter.CallLogAdapter;
import com.brivonia.contact.CacheCallInfo;
import com.brivonia.contact.ContactManager;

/**
 * Call log tab: the calls of the mode the four buttons pick, under a "delete all" row and above a
 * "load more" row. A tapped call opens in CallItemActivity.
 */
public class CallLogActivity extends Activity {
	CallLogAdapter mAdapter;
	/**
	 * The last chosen mode. It starts at NORMAL, the mode of the show-all button, so the first
	 * resume shows every call.
	 */
	int mMode=CallLogAdapter.NORMAL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogs);
		
		ListView listView=(ListView)findViewById(R.id.GridView_CallLog);
		mAdapter=new CallLogAdapter(this, PhotoPool.Pool().GetLoader("contact"), listView);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item marks a row with no call behind it, and its position then decides
				// between delete-all and show-more.
				CacheCallInfo call=(CacheCallInfo)mAdapter.getItem(position);
				if(call!=null){
					Intent intent=new Intent(CallLogActivity.this, CallItemActivity.class);
					intent.putExtras(call.GetBundle());
					startActivity(intent);
				}
				else if(position==0){
					GCUtils.GetConfirmDialog(CallLogActivity.this)
					.setMessage(getString(R.string.delete_all_calllog))
					.setNegativeButton(getString(android.R.string.cancel),null)
					.setPositiveButton(getString(android.R.string.yes),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ContactManager.Manager().DeleteAllCalls(CallLogActivity.this);
							// Reloads in the current mode so the deleted calls leave the list at
							// once.
							mAdapter.SetMode(CallLogActivity.this, mMode);
						}
					}).show();
				}
				else{
					mAdapter.ShowMore();
				}
			}
		});
		
		int[] buttons={R.id.Button_ShowAllLog, R.id.Button_ShowMissed, R.id.Button_ShowIncoming, R.id.Button_ShowOutgoing};
		// Paired with buttons by index, so the second button gives MISSED_ONLY, the third
		// INCOMING_ONLY and so on.
		final int[] modes={CallLogAdapter.NORMAL, CallLogAdapter.MISSED_ONLY, CallLogAdapter.INCOMING_ONLY, CallLogAdapter.OUTGOING_ONLY};
		for(int i=0;i<buttons.length;i++){
			// Copied into a final local on each pass, so each listener keeps its own mode.
			final int mode=modes[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMode=mode;
					mAdapter.SetMode(CallLogActivity.this, mMode);
				}
			});
		}
	}
	
	/**
	 * The title is shared by the tabs. The calls are read again on every resume, so a call deleted
	 * in CallItemActivity or made meanwhile shows.
	 */
	@Override
	protected void onResume() {
		MainTabActivity.Title.setText(R.string.calllog);
		mAdapter.SetMode(this, mMode);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Frees the adapter's cursor once the tab is gone.
		mAdapter.CloseCursor();
		super.onDestroy();
	}
}
