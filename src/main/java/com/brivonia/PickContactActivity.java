/*
 * Shows a searchable grid of phone contacts and SIM entries and a list holding the single picked
 * contact. Typing reruns Search, which refills the grid; a tap in the grid swaps the picked
 * contact; Save builds the result from the picked contact and the starting intent, then finishes.
 */
package com.brivonia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.SearchContactAdapter;
import com.brivonia.adapter.SelectedContactAdapter;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lets the user pick one contact for the caller. The intent's type tells the two modes apart:
 * the phone type (speed dial, int extra "key") returns "key", "number" and "name"; the raw contact
 * type (add a number, EXTRA_PHONE_NUMBER) returns the contact's uri, or the SIM entry's, with the
 * number echoed back. Every result carries an Intent, since callers read it on cancel too.
 */
public class PickContactActivity extends Activity
{
	SearchContactAdapter mSearchAdapter;
	SelectedContactAdapter mSelectedAdapter;
	/**
	 * The one picked contact, null until the first tap; Save reads it to choose its branch.
	 */
	CacheContactInfo mSelected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_contact);
		// Stays the result unless Save sets another; the Cancel button only finishes.
		setResult(RESULT_CANCELED, new Intent());
		
		GridView grid = (GridView)findViewById(R.id.GridView);
		mSearchAdapter = new SearchContactAdapter(this);
		mSearchAdapter.Initial(grid);
		grid.setAdapter(mSearchAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// One contact at a time: a new pick replaces the one shown as selected.
				if(mSelected != null)
					mSelectedAdapter.DeleteContact(mSelected.Id);
				// The tapped item wraps its contact; the Id kept in mSelected is what the next tap
				// removes from the list.
				mSelected = ((ContactItem)parent.getItemAtPosition(position)).GetContactInfo();
				mSelectedAdapter.AddContact(mSelected);
			}
		});
		
		mSelectedAdapter = new SelectedContactAdapter(this);
		((ListView)findViewById(R.id.ListView)).setAdapter(mSelectedAdapter);
		
		((EditText)findViewById(R.id.EditText_Search)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				Search(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		// An empty text fills the grid with every contact before anything is typed.
		Search("");
		
		findViewById(R.id.Button_Save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent result = new Intent();
				if(mSelected == null)
				{
					// Callers show "Message" of a cancelled result.
					result.putExtra("Message", getString(R.string.non_selected));
					setResult(RESULT_CANCELED, result);
				}
				else if(ContactManager.Manager().GetPhoneMimeType().equals(getIntent().getType()))
				{
					// Gives -1 when the caller sent no key.
					result.putExtra("key", getIntent().getIntExtra("key", -1));
					result.putExtra("number", mSelected.GetNumber(PickContactActivity.this));
					result.putExtra("name", mSelected.DisplayName);
					setResult(RESULT_OK, result);
				}
				else
				{
					// Built from both the Id and the Contact_Id of the pick.
					result.setData(ContactManager.Manager().GetContactUri(mSelected.Id, mSelected.GetContact_Id(), true));
					// The number is read back from the starting intent, not from the contact, so
					// the caller gets the number it asked to add.
					result.putExtra(Intent.EXTRA_PHONE_NUMBER, getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER));
					setResult(RESULT_OK, result);
				}
				finish();
			}
		});
		
		findViewById(R.id.Button_Cancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Leaves in place the cancelled result set in onCreate.
				finish();
			}
		});
	}
	
	/**
	 * Contacts whose name or number contains text (all of them for ""), then the SIM entries whose
	 * name contains it.
	 */
	void Search(String text)
	{
		// SearchContact gives an array; it is copied into a list so the SIM matches can be
		// appended after it.
		ArrayList<CacheContactInfo> found = new ArrayList<CacheContactInfo>(Arrays.asList(ContactManager.Manager().SearchContact(this, text, false)));
		for(CacheContactInfo sim : ContactManager.Manager().GetSIMMembers(this))
		{
			// Both sides are lowercased in the default locale, so "an" matches "Ann"; SIM entries
			// with no name never match, even for an empty text.
			if(sim.DisplayName != null && sim.DisplayName.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault())))
				found.add(sim);
		}
		mSearchAdapter.SetItems(found.toArray(new CacheContactInfo[found.size()]));
	}
}
