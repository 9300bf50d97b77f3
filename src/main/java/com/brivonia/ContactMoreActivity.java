/*
 * Shows the grid of actions the app offers for one contact or for a group of contacts, with the
 * layout chosen from the launching intent's action. onCreate reads the contact ids from the intent
 * and loads each one through ContactManager. It then hands them to one of the ShowContactMore
 * overloads, which fill a four-column grid and call an InitializeCAppTool overload. That call
 * wires the common, advance, plugin and back buttons, each of which swaps the grid's adapter and
 * listeners. In the multiple case, a dialog lets the user uncheck contacts, and ChangeContacts
 * rebuilds the grid for the ones still checked.
 */
package com.brivonia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import capp.AdvanceCApp;
import capp.CommonCApp;
import capp.PluginCApp;

import com.brivonia.adapter.AsyncPhotoLoader;
import com.brivonia.adapter.CheckablePhoneAdapter;
import com.brivonia.adapter.ContactAppAdapter;
import com.brivonia.adapter.ContactInfoAdapter;
import com.brivonia.adapter.ContactItem;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;

import java.util.ArrayList;

import view.GCDialog;

public class ContactMoreActivity extends AdActivity
{
	/**
	 * Intent actions this activity accepts: the single action expects a long extra "id", and the
	 * multiple action expects a long array extra "ids".
	 */
	public static String ACTION_SINGLE = "single";
	public static String ACTION_MULTIPLE = "multiple";

	/**
	 * Created in onCreate before any grid is built; every click listener set on the grid is given
	 * this handler, and it is told which grid to use through SetPluginGridView.
	 */
	CAppHandler mCAppHandler;
	/**
	 * Checked state for the selection dialog, one flag per contact of the array first shown; it
	 * stays null until that dialog first opens and then lives as long as the activity.
	 */
	boolean[] mMultipleChecked;
	
	/**
	 * Picks the layout from the action and builds the custom title bar. It then loads the contacts
	 * and shows them; an unknown action, a missing id or a null id array ends the activity with
	 * RESULT_CANCELED.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TAG = "ContactMoreActivity";

		Intent intent = getIntent();
		String action = intent.getAction();
		
		// Each of the two actions has its own layout, so the single and multiple screens find
		// their views under different root ids.
		int layout = 0;
		if( action.equals(ACTION_SINGLE) ){
			layout = R.layout.contact_app;
		}else if( action.equals(ACTION_MULTIPLE) ){
			layout = R.layout.contact_app_multi;
		}else{
			setResult(RESULT_CANCELED);
			Log.w(TAG, "unsupport action:" + action);
			finish();
			return;
		}

		// Android only accepts a window feature request before the content view is set, so this
		// must stay ahead of setContentView; setFeatureInt below must come after it.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(layout);
		
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setFormat(PixelFormat.RGBA_8888);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		// Put the title back into its container with a tiled title bar background
		LinearLayout title = (LinearLayout)this.findViewById(R.id.Title_Root);
		BitmapDrawable titleImg = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.title_bar));
		// Repeats the bitmap sideways so it spans the whole bar width, and stretches its edge
		// pixels vertically instead of tiling.
		titleImg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		// Empties the title container, moves the tiled image onto it as its background and adds
		// back only the title layout.
		ViewGroup parent = (ViewGroup)title.getParent();
		parent.removeAllViews();
		parent.setBackgroundDrawable(titleImg);
		parent.addView(title);

		InitializeAd();
		
		mCAppHandler = new CAppHandler(this);

		if( action.equals(ACTION_SINGLE) ){
			// -1 marks a missing extra; a real id goes through the contact cache and is shown on
			// the single-contact screen.
			long personId = intent.getLongExtra("id", -1);
			if( personId == -1 ){
				setResult(RESULT_CANCELED);
				finish();
			}else{
				CacheContactInfo c = ContactManager.Manager().GetContactInfo(this, personId);
				ShowContactMore( new ContactInfoAdapter(c, null) );
			}
		}else if( action.equals(ACTION_MULTIPLE) ){
			// Each id is looked up in order, so items[i] is the contact for personIds[i], and that
			// order is what the selection dialog later lists.
			long[] personIds = intent.getLongArrayExtra("ids");
			
			if( personIds == null ){
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			
			if( personIds.length == 0 ){
				setResult(RESULT_CANCELED);
				finish();
			}
			
			ContactItem [] items = new ContactItem[personIds.length];
			for( int i = 0; i < personIds.length; i++ ){
				CacheContactInfo c = ContactManager.Manager().GetContactInfo(this, personIds[i]);
				items[i] = new ContactInfoAdapter(c, null);
			}
			
			ShowContactMore( items );
			return;
		}
		
	}
	
	/**
	 * Fills the multiple-contact screen. It attaches the grid to the handler, shows the common
	 * actions and a count line, and binds the "view contacts" button to the array given here.
	 * Later dialog openings therefore list this first array even after ChangeContacts narrows the
	 * grid.
	 */
	void ShowContactMore( final ContactItem[] contacts )
	{
		View root = findViewById(R.id.MultiContactApp_Root);
		Button view = (Button) root.findViewById(R.id.Button_ViewContacts);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{
				ShowViewMultipleContacts( contacts );
			}
		});
		GridView appView = (GridView)root.findViewById(R.id.GridView_Multi);
		// The handler must know this grid before any plugin action runs against it.
		mCAppHandler.SetPluginGridView(appView);
		ContactAppAdapter adapter = new ContactAppAdapter(this);
		
		adapter.SetButton(
				CommonCApp.Titles_MultipleContact(this), 
				CommonCApp.Descs_MultipleContact(this), 
				CommonCApp.Icons_MultipleContact,
				R.drawable.selector_common_btn);
		appView.setAdapter(adapter);
		appView.setNumColumns(4);
		appView.setOnItemClickListener(CommonCApp.ClickListener_MultipleContact(contacts, mCAppHandler));
		
		TextView name = (TextView) root.findViewById(R.id.TextView_Name);
		// The count goes into the string resource's format argument, so three contacts fill it
		// with 3.
		name.setText( String.format( getString(R.string.num_contact_selected), contacts.length ) );

		InitializeCAppTool( appView, contacts );
	}
	
	/**
	 * Rebuilds the grid, count text and tool buttons for a narrower contact set chosen in the
	 * dialog. It reuses the grid the handler already knows and leaves the "view contacts" button
	 * bound to the original array.
	 */
	void ChangeContacts( final ContactItem[] contacts )
	{
		GridView appView = (GridView)findViewById(R.id.GridView_Multi);
		ContactAppAdapter adapter = new ContactAppAdapter(this);
		
		adapter.SetButton(
				CommonCApp.Titles_MultipleContact(this), 
				CommonCApp.Descs_MultipleContact(this), 
				CommonCApp.Icons_MultipleContact,
				R.drawable.selector_common_btn);
		appView.setAdapter(adapter);
		appView.setNumColumns(4);
		appView.setOnItemClickListener(CommonCApp.ClickListener_MultipleContact(contacts, mCAppHandler));
		
		TextView name = (TextView) findViewById(R.id.TextView_Name);
		name.setText( String.format( getString(R.string.num_contact_selected), contacts.length ) );

		InitializeCAppTool( appView, contacts );
	}
	
	/**
	 * Fills the single-contact screen: the common action grid, a spinner of phone numbers, the
	 * name and the photo, then the tool buttons for this contact.
	 */
	void ShowContactMore(final ContactInfoAdapter contact)
	{
		View root = findViewById(R.id.ContactApp_Root);
		GridView appView = (GridView)root.findViewById(R.id.GridView);
		
		mCAppHandler.SetPluginGridView(appView);
		
		ContactAppAdapter adapter = new ContactAppAdapter(this);
		
		adapter.SetButton(
				CommonCApp.Titles_SingleContact(this), 
				CommonCApp.Descs_SingleContact(this), 
				CommonCApp.Icons_SingleContact,
				R.drawable.selector_common_btn);
		appView.setAdapter(adapter);
		appView.setNumColumns(4);
		appView.setOnItemClickListener(CommonCApp.ClickListener_SingleContact(contact, mCAppHandler));
		
		TextView name = (TextView) root.findViewById(R.id.TextView_Name);
		Spinner number = (Spinner) root.findViewById(R.id.Spinner_Numbers);
		GCUtils.CreatePhoneNumberSpinner(this, contact, number);
		ImageView photo = (ImageView) root.findViewById(R.id.ImageView_Photo);

		// A contact in a group shows its group name after its own, as in Name:<Group>; a contact
		// with no group shows only its name.
		if( contact.GetGroupInfo() != null ){
			name.setText(contact.GetName() +":<" + contact.GetGroupInfo().Name + ">");
		}else{
			name.setText(contact.GetName());
		}
		// With no stored photo the image view keeps whatever the layout gave it.
		Bitmap img = ContactManager.Manager().GetContactPhoto(this, contact.GetId());
		if( img != null ){
			photo.setImageBitmap(img);
		}

		InitializeCAppTool( appView, contact );

	}
	
	/**
	 * Wires the tool bar for one contact. Each tab button puts a new adapter and new click and
	 * long-click listeners on the same grid, then marks itself with its own selector and the other
	 * two with the dialer selector. The common tab starts out marked.
	 */
	void InitializeCAppTool( final GridView gridView, final ContactItem contact )
	{
		View root = findViewById(R.id.Tools);
		
		final ImageButton common = (ImageButton)root.findViewById(R.id.Button_Common);
		ImageButton advance = (ImageButton)root.findViewById(R.id.Button_Advance);
		ImageButton plugin = (ImageButton)root.findViewById(R.id.Button_Plugin);
		ImageButton back = (ImageButton)root.findViewById(R.id.Button_Back);

		// Matches the grid state set up by the caller, which already shows the common actions.
		common.setBackgroundResource(R.drawable.selector_common_btn);
		advance.setBackgroundResource(R.drawable.selector_dialer_btn);
		plugin.setBackgroundResource(R.drawable.selector_dialer_btn);

		common.setOnClickListener(new View.OnClickListener()  {
			public void onClick(View v) 
			{
				ContactAppAdapter adapter = new ContactAppAdapter(ContactMoreActivity.this);
				adapter.SetButton(
						CommonCApp.Titles_SingleContact(ContactMoreActivity.this), 
						CommonCApp.Descs_SingleContact(ContactMoreActivity.this), 
						CommonCApp.Icons_SingleContact,
						R.drawable.selector_common_btn);
				gridView.setOnItemClickListener(CommonCApp.ClickListener_SingleContact(contact, mCAppHandler));
				gridView.setOnItemLongClickListener(CommonCApp.LongClickListener_SingleContact(contact));
				gridView.setAdapter(adapter);
				
				common.setBackgroundResource(R.drawable.selector_common_btn);
				advance.setBackgroundResource(R.drawable.selector_dialer_btn);
				plugin.setBackgroundResource(R.drawable.selector_dialer_btn);
			}
		});

		// Shows the handler's coming-soon notice, then still switches the grid to the advance
		// action set.
		advance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				mCAppHandler.ShowComingSoon();
				ContactAppAdapter adapter = new ContactAppAdapter(ContactMoreActivity.this);
				adapter.SetButton( 
						AdvanceCApp.Titles_SingleContact(ContactMoreActivity.this), 
						AdvanceCApp.Descs_SingleContact(ContactMoreActivity.this), 
						AdvanceCApp.Icons_SingleContact,
						R.drawable.selector_advance_btn);
				gridView.setOnItemClickListener(AdvanceCApp.ClickListener_SingleContact(contact, mCAppHandler));
				gridView.setOnItemLongClickListener(AdvanceCApp.LongClickListener_SingleContact(contact, mCAppHandler));
				gridView.setAdapter(adapter);
				
				common.setBackgroundResource(R.drawable.selector_dialer_btn);
				advance.setBackgroundResource(R.drawable.selector_advance_btn);
				plugin.setBackgroundResource(R.drawable.selector_dialer_btn);
			}
		});

		plugin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				// Loads the available plugins first; a non-null report is shown in a dialog, and
				// the grid is filled from PluginCApp's title, description and icon arrays either
				// way.
				String report = PluginCApp.LoadPlugin(ContactMoreActivity.this, getPackageManager());
				if( report != null ){
					GCUtils.GetConfirmDialog(ContactMoreActivity.this)
					.setMessage(report)
					.setPositiveButton(R.string.confirm, null)
					.show();
				}
				ContactAppAdapter adapter = new ContactAppAdapter(ContactMoreActivity.this);
				adapter.SetButton( 
						PluginCApp.Titles, 
						PluginCApp.Descs, 
						PluginCApp.Icons,
						R.drawable.selector_plugin_btn);
				gridView.setOnItemClickListener(PluginCApp.ClickListener(contact, mCAppHandler));
				gridView.setOnItemLongClickListener(PluginCApp.LongClickListener(contact, mCAppHandler));

				gridView.setAdapter(adapter);
				
				common.setBackgroundResource(R.drawable.selector_dialer_btn);
				advance.setBackgroundResource(R.drawable.selector_dialer_btn);
				plugin.setBackgroundResource(R.drawable.selector_plugin_btn);
			}
		});
		
		// Ends the activity with RESULT_OK, unlike the hardware back key, which finishes without
		// setting a result.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				setResult( RESULT_OK );
				finish();
			}
		});
		
	}
	
	/**
	 * Same tool bar wiring as the single-contact overload, but every action set and listener takes
	 * the whole contact array, and the plugin tab loads plugins through the multiple-contact
	 * loader.
	 */
	void InitializeCAppTool( final GridView gridView, final ContactItem[] contacts )
	{
		View root = findViewById(R.id.Tools);
		
		final ImageButton common = (ImageButton)root.findViewById(R.id.Button_Common);
		ImageButton advance = (ImageButton)root.findViewById(R.id.Button_Advance);
		ImageButton plugin = (ImageButton)root.findViewById(R.id.Button_Plugin);
		ImageButton back = (ImageButton)root.findViewById(R.id.Button_Back);

		common.setBackgroundResource(R.drawable.selector_common_btn);
		advance.setBackgroundResource(R.drawable.selector_dialer_btn);
		plugin.setBackgroundResource(R.drawable.selector_dialer_btn);

		common.setOnClickListener(new View.OnClickListener()  {
			public void onClick(View v) 
			{
				ContactAppAdapter adapter = new ContactAppAdapter(ContactMoreActivity.this);
				adapter.SetButton(
						CommonCApp.Titles_MultipleContact(ContactMoreActivity.this), 
						CommonCApp.Descs_MultipleContact(ContactMoreActivity.this), 
						CommonCApp.Icons_MultipleContact,
						R.drawable.selector_common_btn);
				gridView.setOnItemClickListener(CommonCApp.ClickListener_MultipleContact(contacts, mCAppHandler));
				gridView.setOnItemLongClickListener(CommonCApp.LongClickListener_MultipleContact(contacts));
				gridView.setAdapter(adapter);
				
				common.setBackgroundResource(R.drawable.selector_common_btn);
				advance.setBackgroundResource(R.drawable.selector_dialer_btn);
				plugin.setBackgroundResource(R.drawable.selector_dialer_btn);
			}
		});

		advance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				mCAppHandler.ShowComingSoon();
				ContactAppAdapter adapter = new ContactAppAdapter(ContactMoreActivity.this);
				adapter.SetButton(
						AdvanceCApp.Titles_MultipleContact(ContactMoreActivity.this), 
						AdvanceCApp.Descs_MultipleContact(ContactMoreActivity.this), 
						AdvanceCApp.Icons_MultipleContact,
						R.drawable.selector_advance_btn);
				gridView.setOnItemClickListener(AdvanceCApp.ClickListener_MultipleContact(contacts, mCAppHandler));
				gridView.setOnItemLongClickListener(AdvanceCApp.LongClickListener_MultipleContact(contacts, mCAppHandler));
				gridView.setAdapter(adapter);
				
				common.setBackgroundResource(R.drawable.selector_dialer_btn);
				advance.setBackgroundResource(R.drawable.selector_advance_btn);
				plugin.setBackgroundResource(R.drawable.selector_dialer_btn);
			}
		});

		plugin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				String report = PluginCApp.LoadMultiplePlugin(ContactMoreActivity.this, getPackageManager());
				if( report != null ){
					GCUtils.GetConfirmDialog(ContactMoreActivity.this)
					.setMessage(report)
					.setPositiveButton("Confirm", null)
					.show();
				}
				ContactAppAdapter adapter = new ContactAppAdapter(ContactMoreActivity.this);
				adapter.SetButton( 
						PluginCApp.Titles, 
						PluginCApp.Descs, 
						PluginCApp.Icons,
						R.drawable.selector_plugin_btn);
				gridView.setOnItemClickListener(PluginCApp.ClickListener(contacts, mCAppHandler));
				gridView.setOnItemLongClickListener(PluginCApp.LongClickListener(contacts, mCAppHandler));

				gridView.setAdapter(adapter);
				
				common.setBackgroundResource(R.drawable.selector_dialer_btn);
				advance.setBackgroundResource(R.drawable.selector_dialer_btn);
				plugin.setBackgroundResource(R.drawable.selector_plugin_btn);
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * Opens a dialog listing the contacts with a checkbox each, and photos loaded through the
	 * contact cache. OK keeps the checked contacts in their list order and rebuilds the grid from
	 * them.
	 */
	void ShowViewMultipleContacts(final ContactItem [] contacts)
	{
		// Every contact starts checked the first time; later openings reuse this array, so earlier
		// choices carry over.
		if( mMultipleChecked == null ){
			int count = contacts.length;
			mMultipleChecked = new boolean[count];
			
			for( int i = 0; i < count; i++ ){
				mMultipleChecked[i] = true;
			}
		}
		
		final CheckablePhoneAdapter adapter = new CheckablePhoneAdapter(this);
		adapter.SetData(contacts);
		adapter.SetChecked(mMultipleChecked);
		// A contact with no photo yields null here rather than an empty drawable.
		adapter.SetLoader(new AsyncPhotoLoader() {
			@Override
			public Drawable loadPhoto(long contactId) {
				Bitmap img = ContactManager.Manager().GetContactPhoto(ContactMoreActivity.this, contactId);
				if( img == null ) return null;
				return new BitmapDrawable(img);
			}
		});
		
		// Tapping a row runs no code of its own in this listener.
		Dialog itemDialog = new GCDialog.Builder(this)
		.setDialogType(GCDialog.DIALOG_CONFIRM)
		.setTitle(R.string.view_contact)
		.setMessage(R.string.set_multiple_contacts)
		.SetAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			// Walks the checked flags by index against the same array; with three contacts and
			// flags true, false, true the new set holds the first and third.
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<ContactItem> finalContacts = new ArrayList<ContactItem>();
				boolean[] checked = adapter.GetChecked();
				for( int i = 0; i < contacts.length; i++ )
				{
					if( checked[i] ){
						finalContacts.add(contacts[i]);
					}
				}
				
				int size = finalContacts.size();
				// With nothing checked the grid is left as it was and an alert asks the user to
				// select a contact.
				if( size == 0 )
				{
					GCUtils.GetAlertDialog(ContactMoreActivity.this)
					.setTitle(R.string.alert)
					.setMessage(R.string.non_selected)
					.setPositiveButton(R.string.confirm, null)
					.show();
				}else{
					ContactItem[] items = new ContactItem[size];
					finalContacts.toArray(items);
					ChangeContacts(items);
				}
			}
		}).create();
		// The dialog is created before it is shown so the adapter can be given the dialog's list
		// view here.
		ListView list = (ListView)itemDialog.findViewById(R.id.items);
		adapter.SetParent(list);
		itemDialog.show();
	}
	
	/**
	 * The back key closes the activity without setting a result, so the caller gets the Android
	 * default of RESULT_CANCELED. The search key is consumed and does nothing; other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	
		if( event.getAction() == KeyEvent.ACTION_DOWN ){
			if( keyCode == KeyEvent.KEYCODE_BACK){
				finish();
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
