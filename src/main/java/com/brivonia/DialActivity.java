/*
 * A dial pad screen with a contact search grid. Key presses append characters to the number slot,
 * a button whose text is the number being dialled. Each change to that text or to the search bar
 * is fed through one shared SmartDialer and searched on a new background thread. The results come
 * back through a Handler that shows only the newest search, counted by mSearchCount. Tapping a
 * result opens a popup action menu over a dimmed grid, and the root layout stays locked until the
 * next touch closes it. Long presses on 2 to 9 are speed dial keys, and onActivityResult stores a
 * newly picked number.
 */
package com.brivonia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.brivonia.adapter.ContactInfoAdapter;
import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.ContactMenuAdapter;
import com.brivonia.adapter.ListButtonAdapter;
import com.brivonia.adapter.SearchContactAdapter;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;
import com.brivonia.smartdialer.SmartDialer;

import java.util.List;

import view.GCDialog;
import view.LockableFrameLayout;

/**
 * All UI wiring happens once in InitialSearchContactView, so every listener captures the views of
 * the one layout set in onCreate.
 */
public class DialActivity extends Activity 
{	
	final String TAG = "DialActivity";
	
	/**
	 * Static hand-off slot: text stored here before the activity starts is copied into the number
	 * slot in onStart and then cleared, so it is applied once.
	 */
	public static String InputNumber;
	
	GridView mSearchContactView;
	/**
	 * Result item last tapped in the grid; the menu buttons and onActivityResult cases 5 and 6
	 * read it, so they act on whichever contact was tapped most recently.
	 */
	ContactItem mClickedItem;
	/**
	 * Popup from the latest CreateContactMenu call; onKeyDown checks whether it is showing so that
	 * back closes the menu before doing anything else.
	 */
	PopupWindow mContactMenu;
	/**
	 * Together these two flags mirror what is on screen, and every handler that changes the pad,
	 * control bar or search bar visibility updates them, because onKeyDown decides from them alone
	 * whether back is consumed.
	 */
	boolean mIsSearchBarShow;
	boolean mIsDialerPadHide;	
	/**
	 * Set in InitialSearchContactView, so Vibrate must not run before onCreate has finished.
	 */
	Vibrator mVibrator;	
	// Counts the searches started, so that only the latest one's results are shown.
	int mSearchCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		 super.onCreate(savedInstanceState);               
	     // The layout must be set first, because InitialSearchContactView finds every view by id
	     // in it.
	     setContentView(R.layout.dialer_pad);
	     
	     InitialSearchContactView();
	}
	
	@Override
	protected void onResume()
	{
		// Title is a static view of the tab host, so the dialer sets its own title each time it
		// comes back to the front.
		MainTabActivity.Title.setText(R.string.dialer);
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		Button numberSlot = (Button)findViewById(R.id.Dialer_Btn_NumberSlot);
		// Setting the text fires the number slot's watcher, so a handed-off number also starts a
		// search; clearing the field afterwards stops a later restart from overwriting what the
		// user typed since.
		if(InputNumber != null)
		{
			numberSlot.setText(InputNumber);
			InputNumber = null;
		}
		super.onStart();
	}
	
	void Vibrate(long ms)
	{
		mVibrator.vibrate(ms);
	}
	
	void InitialSearchContactView()
	{
		// The vibrator comes from the application context, and Vibrate uses it for every key press
		// when the vibration setting is on.
		mVibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE); 
		
		final LockableFrameLayout _root = (LockableFrameLayout)findViewById(R.id.Dialer_Root);
		mSearchContactView = (GridView)_root.findViewById(R.id.GridView_SearchContact);	
		// The number of contacts per row comes from a user setting, not from the layout.
		mSearchContactView.setNumColumns(AppConfig.GetNumberContactsARow(this));
		// padRoot is passed to CreateContactMenu as an extra view to dim while a contact menu is
		// open.
		final View padRoot = _root.findViewById(R.id.Dialer_Pad_Root);
    	// The adapter owns the SmartDialer fetched below, and Initial binds it to the grid before
    	// it becomes the grid's adapter.
    	final SearchContactAdapter adapter = new SearchContactAdapter(DialActivity.this);
    	adapter.Initial(mSearchContactView);

    	//Sorting spinner.
    	Spinner sortingwayspinner = (Spinner)_root.findViewById(R.id.Spinner_SortInSearch);
    	// Picking a sort order is saved inside CreateSortingSpinnerInSearch and then forwarded
    	// here, where the current results are re-sorted by the spinner position.
    	CreateSortingSpinnerInSearch(sortingwayspinner, new AdapterView.OnItemSelectedListener() 
    	{    		
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
			{   		
				adapter.Sort(pos);	    			
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
    	});
    	//Set adapter to phone search view.
    	mSearchContactView.setAdapter(adapter);
		mSearchContactView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long arg3) 
			{	
				try
				{	
					// If the position is past the adapter's items, the total count and the
					// position are logged and shown as an error, and no menu opens.
					mClickedItem = (ContactItem)adapter.getItemAtPosition(position);
				}
				catch(IndexOutOfBoundsException e)
				{
					String msg = "Total count:" + String.valueOf(adapter.getCount()) + ", get item at position:" + String.valueOf(position);
					Log.e(TAG,msg);
					GCUtils.ShowErrorMsg(DialActivity.this, msg);
					return;
				}
				
				CreateContactMenu(mSearchContactView, v, mClickedItem,
						new String[]{getString(R.string.call),getString(R.string.send_sms),getString(R.string.edit),getString(R.string.more)}, 
						new int[]{R.drawable.btn_call,R.drawable.btn_sms,R.drawable.btn_edit,R.drawable.btn_more}, 
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								// Each menu button carries its index as its tag, matching the
								// order of the titles and icons arrays passed above: 0 call, 1
								// SMS, 2 edit, 3 more.
								int pos = (Integer) v.getTag();
								switch(pos)
								{		
								case 0:
									GCUtils.StartCallIntent(DialActivity.this, mClickedItem.GetContactInfo().GetNumber(DialActivity.this));
									break;
								case 1:
									GCUtils.StartSendSMSToNumber(DialActivity.this, mClickedItem.GetContactInfo().GetNumber(DialActivity.this));
									break;
								case 2://edit							
									GCUtils.StartEditContactIntent(DialActivity.this, mClickedItem);
									break;
								case 3:
									// The root is unlocked before the contacts app opens; this is
									// the same call onKeyDown makes when back is pressed with the
									// menu showing.
									_root.UnLock();
									GCUtils.StartContactAppIntent(DialActivity.this, mClickedItem);
									break;
								}									
							}
						},new View[]{padRoot});
			}		
		});
		
		// Created on the UI thread, so handleMessage runs there even though the search threads
		// send to it; arg1 carries the search number and obj the result array.
		final Handler showSearchResult = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			// Only the latest search is shown; an older one that ends later is dropped.
    			if(msg.arg1 == mSearchCount)
    				adapter.SetItems((CacheContactInfo[])msg.obj);
    		}    		
    	};
    	
    	// Both text watchers share this one SmartDialer; each rebuilds it from scratch with Clear
    	// and then one AddChar per character, so its state depends only on the latest text.
    	final SmartDialer smartDialer = adapter.GetSmartDialer();
    	final Button numberSlot = (Button)_root.findViewById(R.id.Dialer_Btn_NumberSlot);
    	numberSlot.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) 
			{			
	    		final String number = s.toString();
	    		if(number != null)
				{
	    			if(!number.equals(""))
	    			{
						smartDialer.Clear();
						for(char ch:number.toCharArray())
							smartDialer.AddChar(ch);
						
						// Each text change starts a new search thread, on the query as it is now;
						// the handler shows only the latest one's results.
						final String query = smartDialer.toString();
						// Captured into a final local so that the thread reports the number it
						// started with. Example: typing 1 and then 12 starts searches 1 and 2; if
						// search 1 ends last, its arg1 of 1 no longer equals mSearchCount of 2,
						// and it is ignored.
						final int search = ++mSearchCount;
						new Thread(new Runnable()
						{
							@Override
							public void run() 
							{								
								Message msg = new Message();
								msg.arg1 = search;
				    			// The true flag marks the number slot search; the search bar
				    			// passes false for the same call.
				    			msg.obj = ContactManager.Manager().SearchContact(DialActivity.this, query, true);
				    			showSearchResult.sendMessage(msg);								
							}				    		
						}).start();		
	    			}
	    			else
	    			{
	    				// An empty slot posts an empty array directly under a new search number,
	    				// which clears the grid and also makes any search still running be dropped
	    				// when it ends.
	    				Message msg = new Message();
	    				msg.arg1 = ++mSearchCount;
	    				msg.obj = new CacheContactInfo[0];
	    				showSearchResult.sendMessage(msg);
	    			}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {	
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}	    		
    	});
    	
    	// Tapping the number slot itself dials its text, or shows an empty-number alert when there
    	// is none.
    	numberSlot.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)	
			{
				String number = numberSlot.getText().toString();
				if(number.length() == 0 || number == null)
				{
					GCDialog.Builder b = new GCDialog.Builder(DialActivity.this);
					b.setTitle(R.string.alert);
					b.setMessage(android.R.string.emptyPhoneNumber);
					b.setNegativeButton(R.string.confirm, null);
					b.show();
				}
				else
					GCUtils.StartCallIntent(DialActivity.this, number);
			}    		
		});
    	
    	ImageButton n1 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N1);
    	n1.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			
				// Appending through setText fires the slot's watcher, so each key press starts a
				// new search; the vibration setting is read on every press, so a change to it
				// takes effect at once.
				numberSlot.setText(numberSlot.getText() + "1");
				if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	// Long press on 1 calls the device's voicemail number, and a null or empty number shows a
    	// prompt to set one instead; returning true consumes the long press, so the click does not
    	// also append a 1.
    	n1.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   			
    			TelephonyManager manager = (TelephonyManager)DialActivity.this.getSystemService(TELEPHONY_SERVICE);
    			String voiceMail = manager.getVoiceMailNumber();
    			if(voiceMail != null)
    			{
    				if(voiceMail.equals(""))
    					GCUtils.ShowAlertDialog(DialActivity.this, getString(R.string.set_voice_mail));
    				else
    					GCUtils.StartCallIntent(DialActivity.this, voiceMail);
    			}
    			else    				
    				GCUtils.ShowAlertDialog(DialActivity.this, getString(R.string.set_voice_mail));
    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n2 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N2);
    	n2.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "2");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	// Keys 2 to 9 act as speed dial keys on long press: CheckKeyNumber calls the stored number
    	// or offers to assign one to this key.
    	n2.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			final int key = 2;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n3 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N3);
    	n3.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "3");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	n3.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			final int key = 3;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);
    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n4 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N4);
    	n4.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "4");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	n4.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			final int key = 4;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);
    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n5 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N5);
    	n5.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "5");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	n5.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			final int key = 5;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);
    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n6 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N6);
    	n6.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "6");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	n6.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			final int key = 6;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);
    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n7 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N7);
    	n7.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "7");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	n7.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			final int key = 7;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);
    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n8 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N8);
    	n8.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "8");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	n8.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			final int key = 8;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);
    			
    			return true;
    		}  		
    	});
    	
    	ImageButton n9 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N9);
    	n9.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "9");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	n9.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{
    			final int key = 9;
    			CheckKeyNumber(AppConfig.GetSpeedDial(DialActivity.this, key), key);
    			
    			return true;
    		}  		
    	});
    	
    	// Zero and star have no long press action, so only 1 to 9 and pound react to holding.
    	ImageButton n0 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_N0);
    	n0.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "0");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});    	
    	
    	ImageButton star = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Star);
    	star.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "*");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	
    	ImageButton pound = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Pound);
    	pound.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			numberSlot.setText(numberSlot.getText() + "#");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	pound.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View arg0) 
    		{   
    			// Long press on pound appends a comma instead of a pound sign and consumes the
    			// press, so no pound is added as well.
    			numberSlot.setText(numberSlot.getText() + ",");
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);

				return true;
    		}  		
    	});
    	
    	ImageButton del = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Delete);
    	del.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{   
    			String number = numberSlot.getText().toString();
				// Removes the last character; on an empty slot nothing changes, but the key still
				// vibrates when vibration is on.
				if(number.length() > 0)
			    	numberSlot.setText(number.subSequence(0, number.length() - 1));
    			if(AppConfig.GetIfVibrateWhenDial(DialActivity.this))
					Vibrate(20);
    		}    		
    	});
    	del.setOnLongClickListener(new View.OnLongClickListener()
    	{
    		@Override
    		public boolean onLongClick(View v) 
    		{   
    			numberSlot.setText("");
    			// Returning false leaves the long press unconsumed, so the click handler also runs
    			// on release and finds the slot already empty.
    			return false;
    		}  		
    	});
    	
    	// The search bar shares the SmartDialer, the counter and the result handler with the
    	// number slot, so whichever of the two changed last decides what the grid shows.
    	final EditText searchBar = (EditText)_root.findViewById(R.id.Dialer_SearchBar);
    	searchBar.addTextChangedListener(new TextWatcher()
    	{
			@Override
			public void afterTextChanged(Editable s) 
			{
				final String name = s.toString();
	    		if(name != null)
				{
	    			if(!name.equals(""))
	    			{
						// Same rebuild-then-search steps as the number slot watcher, but with the
						// false flag for a text search.
						smartDialer.Clear();
						for(char ch:name.toCharArray())
							smartDialer.AddChar(ch);
						
						final String query = smartDialer.toString();
						final int search = ++mSearchCount;
						new Thread(new Runnable()
						{
							@Override
							public void run() 
							{								
								Message msg = new Message();
								msg.arg1 = search;
				    			msg.obj = ContactManager.Manager().SearchContact(DialActivity.this, query, false);
				    			showSearchResult.sendMessage(msg);								
							}				    		
						}).start();		
	    			}
	    			else
	    			{
	    				Message msg = new Message();
	    				msg.arg1 = ++mSearchCount;
	    				msg.obj = new CacheContactInfo[0];
	    				showSearchResult.sendMessage(msg);
	    			}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
    	});
    	
    	final View pad = _root.findViewById(R.id.Dialer_Pad);
    	final View controlBar = _root.findViewById(R.id.Dialer_ControlBar);
    	// The pad and the control bar are shown one at a time: whenever one becomes visible the
    	// other is hidden, and this flag records which is showing.
    	mIsDialerPadHide = false;
    	
    	ImageButton hide = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Hide);
    	hide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				controlBar.setVisibility(View.VISIBLE);
				pad.setVisibility(View.GONE);
				mIsDialerPadHide = true;
			}    		
		});
    	
    	ImageButton showPad = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Show_Pad);
    	showPad.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Showing the pad also hides the search bar, but hides the keyboard only when the
				// bar was open, and clears that flag.
				pad.setVisibility(View.VISIBLE);
				controlBar.setVisibility(View.GONE);
				mIsDialerPadHide = false;
				//Hide search bar.
				searchBar.setVisibility(View.GONE);
				if(mIsSearchBarShow)
				{
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(searchBar.getWindowToken(),0);
					mIsSearchBarShow = false;
				}
			}    		
		});
    	
    	ImageButton search = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Search);
    	search.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Toggles between two states: the open state swaps the pad for the control bar and
				// the search bar with the keyboard; the closed state restores the pad and hides
				// the bar and keyboard.
				if(mIsSearchBarShow)
        		{
        			mIsSearchBarShow = false;
        			//Hide Search Bar
        			pad.setVisibility(View.VISIBLE);
        			controlBar.setVisibility(View.GONE);				
        			searchBar.setVisibility(View.GONE);
        			mIsDialerPadHide = false;       			

        			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    		mgr.hideSoftInputFromWindow(searchBar.getWindowToken(),0);
        		}
        		else
        		{
        			controlBar.setVisibility(View.VISIBLE);
        			searchBar.setVisibility(View.VISIBLE);	        			
        			// Focus is requested before showSoftInput so that the search bar is the view
        			// the keyboard opens for.
        			searchBar.requestFocus();
        			mIsSearchBarShow = true;
        			pad.setVisibility(View.GONE);
        			mIsDialerPadHide = true;
        			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    		mgr.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
        		}
			}    		
		});
    	
    	ImageButton search2 = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Search2);
    	search2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Unlike the first search button, this one toggles only the search bar and
				// keyboard and leaves the pad and control bar as they are.
				if(mIsSearchBarShow)
        		{
        			mIsSearchBarShow = false;
        			//Hide Search Bar
        			searchBar.setVisibility(View.GONE);	        			
        			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    		mgr.hideSoftInputFromWindow(searchBar.getWindowToken(),0);
        		}
        		else
        		{
        			searchBar.setVisibility(View.VISIBLE);	        			
        			searchBar.requestFocus();
        			mIsSearchBarShow = true;           			
        			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	    		mgr.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
        		}
			}    		
		});
    	
    	mSearchContactView.setOnTouchListener(new View.OnTouchListener() 
    	{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// A press on the results grid closes the search bar and its keyboard and swaps the
				// pad for the control bar; returning false lets the grid still handle the touch as
				// a scroll or an item tap.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(mIsSearchBarShow)
					{					
						searchBar.setVisibility(View.GONE);
	        			mIsSearchBarShow = false;
	        			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    		mgr.hideSoftInputFromWindow(searchBar.getWindowToken(),0);
	    	    	}
					
					if(!mIsDialerPadHide)
					{
						controlBar.setVisibility(View.VISIBLE);
						pad.setVisibility(View.GONE);
						mIsDialerPadHide = true;
					}					
				}
				return false;
			}
    		
    	});
    	    	
    	ImageButton call = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Call);
    	call.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{				
				// Dials the slot's text, or shows the same empty-number alert as tapping the slot.
				String number = numberSlot.getText().toString();
				if(number.length() == 0 || number == null)
				{
					GCDialog.Builder b = new GCDialog.Builder(DialActivity.this);
					b.setTitle(getString(R.string.alert));
					b.setMessage(getString(android.R.string.emptyPhoneNumber));
					b.setNegativeButton(getString(R.string.confirm), null);
					b.show();
				}
				else
					GCUtils.StartCallIntent(DialActivity.this, numberSlot.getText().toString());
			}    		
		});
    	
    	ImageButton options = (ImageButton)_root.findViewById(R.id.Dialer_ImgBtn_Options);
    	options.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			String number = numberSlot.getText().toString();
				if(number.length() == 0 || number == null)
				{
					GCDialog.Builder b = new GCDialog.Builder(DialActivity.this);
					b.setTitle(getString(R.string.alert));
					b.setMessage(getString(android.R.string.emptyPhoneNumber));
					b.setNegativeButton(getString(R.string.confirm), null);
					b.show();
				}
				else
				{
					// The name is null here, so the options dialog's title is just the number.
					ShowNumberOptionsDialog(number, null);
				}
    		}    		
    	});
	}
	
	void CheckKeyNumber(String number, int key)
	{
		// A null or empty stored number counts as an unassigned key.
		if(number != null && !number.equals(""))
			GCUtils.StartCallIntent(DialActivity.this, number);
		else
			ShowAssignSpeedDialNumber(key);
	}
	
	/**
	 * On OK, the picker is started with request code 18 and the key as an extra; onActivityResult
	 * reads the key back from the returned intent, so the picker has to return that extra for the
	 * number to be saved.
	 */
	void ShowAssignSpeedDialNumber(final int key)
	{		
		GCDialog.Builder b = GCUtils.GetConfirmDialog(DialActivity.this);
		b.setTitle(R.string.speed_dial);
		// The format string receives the key number as text, for example "5" for key 5.
		b.setMessage(String.format(getString(R.string.assgin_number_to), String.valueOf(key)));
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.putExtra("key", key);
				intent.setType(ContactManager.Manager().GetPhoneMimeType());
				intent.setClassName(DialActivity.this, PickContactActivity.class.getName());
				startActivityForResult(intent, 18);
			}    		
		});
		b.setNegativeButton(android.R.string.cancel, null);
		b.show();
	}
	
	/**
	 * The item titles, their descriptions and the switch cases line up by index, so adding or
	 * reordering an option means changing all three together; a null name gives a title of just
	 * the number.
	 */
	void ShowNumberOptionsDialog(final String number, final String name)
	{
		String title = number;
		if(name != null)
			title += " <" + name +">"; 
		new GCDialog.Builder(this)
		.setDialogType(GCDialog.DIALOG_OPTIONS)
		.setTitle(title)
		.setMessage(getString(R.string.what_to_do))
		.setItems(
				new String[]{
						getString(R.string.add_to_contact),
						getString(R.string.add_to_new_contact),
						getString(R.string.call),
						getString(R.string.send_sms),
						getString(R.string.send_number),
						getString(R.string.copy_number)},
				new String[]{
						getString(R.string.add_to_contact_desc),
						getString(R.string.add_to_new_contact_desc),
						"",
						"",
						getString(R.string.send_number_desc),
						getString(R.string.copy_number_desc)},
				null,
				new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch(which)
				{
				case 0:
					GCUtils.StartPickContactForInsertNumberIntent(DialActivity.this,number);					
					break;
				case 1:
					GCUtils.Version().ShowNewContactWithNumber(DialActivity.this, number);
					break;
				case 2:
					GCUtils.StartCallIntent(DialActivity.this, number);
					break;
				case 3:
					GCUtils.StartSendSMSToNumber(DialActivity.this, number);
					break;
				case 4:
					GCUtils.StartSendNumberToOtherIntent(DialActivity.this, number, name);
					break;
				case 5:
					// Uses the text-only ClipboardManager from android.text, so only the plain
					// number is copied.
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
                	clipboard.setText(number);
					break;
				}						
			}			
		})
		.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i) 
			{
			}					
		}).show();
	}
	
	void CreateSortingSpinnerInSearch(Spinner spinner, final AdapterView.OnItemSelectedListener selectedListener)
	{
		// Spinner positions 0 to 2 are the sort modes: by times, by name A to Z and by name Z to
		// A; the same position is saved and passed to the caller's listener.
		ListButtonAdapter adapter = new ListButtonAdapter(this,R.layout.spinner_item_sort);			
		String[] names = new String[]{getString(R.string.sort_times),getString(R.string.sort_name_az),getString(R.string.sort_name_za)};
		
		// Descriptions and icons are left as empty arrays of length 3 so they match the three
		// names.
		String[] descs = new String[3];			
		Drawable[] icons = new Drawable[3];				
		adapter.SetData(names, descs, icons, false);
		spinner.setAdapter(adapter);
		spinner.setSelection(AppConfig.GetSortMethodSearch(this), true);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{	
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) 
			{
				// Saves before forwarding, so the stored sort method always matches the one just
				// applied.
				AppConfig.SetSortMethodSearch(DialActivity.this, pos);					
				selectedListener.onItemSelected(arg0, arg1, pos, arg3);						
			}	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
	}
	
	/**
	 * Dims every grid child except the tapped one, plus the extra views, then shows the action
	 * menu anchored at the tapped view and locks the root until the next touch, which closes the
	 * menu and undoes the dimming.
	 */
	void CreateContactMenu(ViewGroup grid, View v, ContactItem item, String[] titles, int[] icons,final View.OnClickListener listener, View[] viewsToAlpha)
	{
		final LockableFrameLayout root = (LockableFrameLayout)findViewById(R.id.Dialer_Root);
		final int height = grid.getHeight();
		
		// Vertical centre of the tapped cell in grid coordinates; it is compared with half the
		// grid height to place the menu above or below the cell.
		int posY = (v.getTop() + v.getBottom())/2;
		
		//Make view alpha
		Animation alpha = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		// Fill-after keeps the views faded after the animation ends, until CloseContactMenu starts
		// the fade back in.
		alpha.setFillEnabled(true);
		alpha.setFillAfter(true);
		for(int i = 0; i < grid.getChildCount(); ++i)
		{
			View child = grid.getChildAt(i);
			if(v != child)	
				child.startAnimation(alpha);
		}
		for(final View viewToAlpha:viewsToAlpha)
			viewToAlpha.startAnimation(alpha);
		
		//Inflate View   
		View layout = View.inflate(DialActivity.this, R.layout.contact_menu, null);
		
		Spinner numbers = (Spinner)layout.findViewById(R.id.Spinner_Numbers);
		GCUtils.CreatePhoneNumberSpinner(DialActivity.this, item, numbers);
		
		GridView menuGrid = (GridView)layout.findViewById(R.id.GridView_Btn);
		ContactMenuAdapter adapter = new ContactMenuAdapter(DialActivity.this);
		
    	adapter.SetButton(titles, icons, listener);	    		
    	menuGrid.setNumColumns(4);
    	menuGrid.setAdapter(adapter);		
		// The menu grid is measured before the popup is built so its height is known for the
		// offset.
		menuGrid.measure(root.getMeasuredWidth(), root.getMeasuredHeight());
		int offY = 0;
		// Lower half: show the menu above the item, otherwise below it; keep it inside the grid.
		if(posY > height/2)
		{
			// Above the cell, the menu shifts up by its height, the cell height and a 15 pixel
			// gap. Example: cell bottom 300, cell height 100 and menu height 250 give offY -365
			// and topy -65, so offY becomes -300 and the menu's top lands at 0.
			offY = -( menuGrid.getMeasuredHeight() + v.getHeight() + 15);
			int topy = v.getBottom() + offY;
			if(topy < 0)
			{
				offY -= topy;
			}
		}
		else
		{
			// Below the item, the menu is shifted up by however much it overflows the grid.
			// Example: item bottom 100 and menu height 200 in a grid of height 250 give offY = -50.
			int bottomY = v.getBottom() + offY + menuGrid.getMeasuredHeight();
			if(bottomY > height)
			{
				offY -= (bottomY - height);
			}
		}
		
		// Full width and content height; offY sets the vertical offset from the tapped view when
		// the popup is shown below.
		mContactMenu = new PopupWindow(layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		
		mContactMenu.setOutsideTouchable(true);
		mContactMenu.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.null_background));
		mContactMenu.showAsDropDown(v, 0, offY);
		
		// The close step runs as the callback given to LockUntilTouch, with the same grid, tapped
		// view and extra views used to dim them.
		root.LockUntilTouch(new Runnable()
		{
			@Override
			public void run() 
			{
				CloseContactMenu(mContactMenu,grid,v,viewsToAlpha);
			}			
		});
	}
	
	/**
	 * Reverses CreateContactMenu: dismisses the popup and fades back in the same set of views,
	 * again skipping the tapped one, which was never faded.
	 */
	protected void CloseContactMenu(PopupWindow window, ViewGroup grid, View v, View[] viewsToBack)
	{
		final Animation alphaback = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		
		window.dismiss();
		
		for(int i = 0; i < grid.getChildCount(); ++i)
		{
			View child = grid.getChildAt(i);
			if(v != child)	
				child.startAnimation(alphaback);
		}			
		
		if(viewsToBack != null)
		{
			for(View viewToBack:viewsToBack)
				viewToBack.startAnimation(alphaback);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch(requestCode)
		{
		case 18://Assign key number
			if(resultCode == RESULT_OK)
			{
				// A key of -1 means the extra was missing; the speed dial name is saved even when
				// saving the number reports failure.
				int key = data.getIntExtra("key", -1);
				String number = data.getStringExtra("number");
	    		if(key != -1 && number != null)
	    		{
	    			if(AppConfig.SetSpeedDial(this, key, number))
	    				Log.i(TAG,"Set speed dial key(" + String.valueOf(key) + ") number(" + number + ")");
	    			else
	    				Log.i(TAG,"Set speed dial key(" + String.valueOf(key) + ") failed.");
	    			
	    			AppConfig.SetSpeedDialName(this, key, data.getStringExtra("name"));
	    		}
	    		else
	    			Log.e(TAG,"error, key missing or number is null");
			}
			break;
		case 10://Add the number to the picked contact
			// Request code 10 leaves handling of the result code and data to
			// MainActivityUI.InsertNumber.
			MainActivityUI.InsertNumber(this, resultCode, data);
			break;
		case 5:
			if(resultCode == RESULT_OK)
			{
				// Uses mClickedItem, so it is the most recently tapped contact whose groups are
				// each passed to the updater, whose cache is refreshed and whose photo is
				// reloaded.
				List<Long> groupIds = ContactManager.Manager().GetAllMemberShips(this,mClickedItem.GetId());
				for(long id : groupIds)
				{
					MainActivityUpdater.Updater().AddGroup(id);
				}
				((ContactInfoAdapter)mClickedItem).UpdateCacheContactInfo(this);
				UpdateGridView();
			}
			break;
		case 6:
			if(resultCode == RESULT_OK)
			{
				// Passes the fixed group id -2 to the updater, then refreshes the clicked contact
				// the same way as case 5.
				MainActivityUpdater.Updater().AddGroup(-2L);
				((ContactInfoAdapter)mClickedItem).UpdateCacheContactInfo(this);
				UpdateGridView();
			}
			break;
		}
	}
	
	/**
	 * Unlocks the root first, then drops the cached photo for the clicked contact so that Update
	 * reloads it along with the grid.
	 */
	void UpdateGridView()
	{
		LockableFrameLayout root = (LockableFrameLayout)findViewById(R.id.Dialer_Root);
		root.UnLock();
		SearchContactAdapter adapter = (SearchContactAdapter)mSearchContactView.getAdapter();
		adapter.ClearPhoto(mClickedItem.GetId());
		adapter.Update();
	}
	
	/**
	 * Same pad-to-control-bar swap as the hide button, called by onKeyDown.
	 */
	void HidePad()
	{
		//Hide Pad
		View pad = findViewById(R.id.Dialer_Pad);
		View controlBar = findViewById(R.id.Dialer_ControlBar);
		pad.setVisibility(View.GONE);
		controlBar.setVisibility(View.VISIBLE);
		mIsDialerPadHide = true;
	}
	
	void HideSearchBar()
	{
		//Hide Search Bar
		View searchBar = findViewById(R.id.Dialer_SearchBar);
		searchBar.setVisibility(View.INVISIBLE);
		mIsSearchBarShow = false;
	}
		
	/**
	 * Back first unlocks the root if a contact menu is showing. Otherwise, with the pad hidden and
	 * the search bar closed, it returns false; in any other state it hides the pad and search bar
	 * and consumes the key. The search key is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(keyCode == KeyEvent.KEYCODE_BACK) 
			{				
				//Hide contact menu
				if(mContactMenu != null && mContactMenu.isShowing())
				{
					LockableFrameLayout root = (LockableFrameLayout)findViewById(R.id.Dialer_Root);
					root.UnLock();
					return true;
				}
			
				if(mIsDialerPadHide && !mIsSearchBarShow)
					return false;
				else
				{				
					HidePad();				
					HideSearchBar();
					return true;
				}
			}
			else if(keyCode == KeyEvent.KEYCODE_SEARCH)
			{
				return true;
			}
		}
        
		return super.onKeyDown(keyCode, event);
	}
}
