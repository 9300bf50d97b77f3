/*
 * Drives a spinner over one contact's phone numbers. LoadPhone picks one of three layouts: a
 * single SIM row; one row per number plus a trailing "new phone" row; or, when there are no
 * numbers, an empty row followed by a "new phone" row. The drop-down rows carry set-primary and
 * delete buttons. Each button asks for confirmation, calls ContactManager, reloads the list
 * through LoadPhone and notifies the spinner; a delete also calls the listener passed to
 * LoadPhone. getItem returns an Item whose type follows the same row mapping.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.R;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;
import com.brivonia.contact.PhoneInfo;

import view.GCDialog;

public class NumberSpinnerAdapter extends BaseAdapter {
	PhoneInfo[] mNumbers;
	CacheContactInfo mContact;
	boolean mHasNumber, mIsSIM;
	/**
	 * mPrimaryPos is the index that GetInitialPos returns for the spinner's first selection.
	 * mCount is the row count set by LoadPhone.
	 */
	int mPrimaryPos, mCount;
	String mSIMNumber;
	Context mContext;
	Drawable addDrawable, primaryDrawable;
	public NumberSpinnerAdapter(Context c)
	{
		mContext = c;
		addDrawable = c.getResources().getDrawable(R.drawable.add);
	}
	View.OnClickListener mDelListener;
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ViewGroup view = (ViewGroup)convertView;
		if(convertView == null)
		{
			view = (ViewGroup) View.inflate(mContext, R.layout.spinner_item_number, null);
		}
		ImageView icon = (ImageView)view.findViewById(R.id.ImageView_Icon);
		TextView function = (TextView)view.findViewById(R.id.TextView_Function);
		TextView desc = (TextView)view.findViewById(R.id.TextView_Desc);
		final ImageView del = (ImageView)view.findViewById(R.id.ImageView_Del);
		ImageView primary = (ImageView)view.findViewById(R.id.ImageView_SetPrimary);
		if (mIsSIM)
		{
			icon.setImageResource(R.drawable.type_sim);
			function.setText(mSIMNumber);
			desc.setText("SIM");
			del.setVisibility(View.INVISIBLE);
			primary.setVisibility(View.INVISIBLE);
		}
		else if(mHasNumber)
		{
			// The last position is the "new phone" row. For example, with 3 numbers mCount is 4,
			// so positions 0 to 2 are numbers and position 3 is the add row.
			if(position < mCount-1)
				{
					final PhoneInfo phone = mNumbers[position];
					icon.setImageDrawable(phone.GetTypeDrawable(mContext.getResources()));
					function.setText(phone.Number);
								
					if(phone.IsPrimary)
					{
						primary.setVisibility(View.VISIBLE);
						primary.setImageResource(R.drawable.primary);
						primary.setClickable(false);
						desc.setText(mContext.getString(R.string.primary_number));	
					}
					else
					{
						primary.setVisibility(View.VISIBLE);
						primary.setImageResource(R.drawable.selector_set_primary);
						primary.setClickable(true);
						primary.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								new GCDialog.Builder(mContext)
								.setDialogType(GCDialog.DIALOG_CONFIRM)
								.setTitle(R.string.confirm)
								.setMessage(R.string.set_primary)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										
										// On success the numbers are reloaded so that each
										// IsPrimary flag, and with it mPrimaryPos, is refreshed
										// before redrawing.
										if(ContactManager.Manager().SetPhonePrimary(mContext, mContact.Id, phone.Number)) 
										{
											LoadPhone(mContact, mDelListener);
											NumberSpinnerAdapter.this.notifyDataSetChanged();
										}
										
									}
								})
								.setNegativeButton(android.R.string.cancel, null)
								.show();
							}
						});
						desc.setText("");
					}
					del.setVisibility(View.VISIBLE);
					del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
														
								if(ContactManager.Manager().DeletePhone(mContext, mContact.Id, phone.Number)) 
								{
									LoadPhone(mContact, mDelListener);
									mDelListener.onClick(del);
									NumberSpinnerAdapter.this.notifyDataSetChanged();
								}
						}
					});
					// Deletion goes through a confirm dialog. After a successful delete the list
					// is reloaded before mDelListener runs, so that listener already sees the new
					// numbers. mDelListener must not be null.
					del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							new GCDialog.Builder(mContext)
							.setDialogType(GCDialog.DIALOG_CONFIRM)
							.setTitle(R.string.confirm)
							.setMessage(R.string.delete_number)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
																	
										if(ContactManager.Manager().DeletePhone(mContext, mContact.Id, phone.Number)) 
										{
											LoadPhone(mContact, mDelListener);
											mDelListener.onClick(del);
											NumberSpinnerAdapter.this.notifyDataSetChanged();
										}
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.show();
						}
					});
				}
			else
			{
				icon.setImageDrawable(addDrawable);
				function.setText(R.string.new_phone);
				desc.setText("");
				del.setVisibility(View.INVISIBLE);
				primary.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			del.setVisibility(View.INVISIBLE);
			primary.setVisibility(View.INVISIBLE);
			// With no numbers there are exactly two rows: an empty placeholder at 0 and the add
			// row at 1.
			if(position == 0)
			{
				icon.setImageDrawable(null);
				function.setText(android.R.string.emptyPhoneNumber);
				desc.setText("");
			}
			else
			{
				icon.setImageDrawable(addDrawable);
				function.setText(R.string.new_phone);
				desc.setText("");
			}
		}
		
		
		
		return view;
	}
	/**
	 * Row kinds that getItem reports, so callers can tell a real number from the add, empty or SIM
	 * rows.
	 */
	public class Item
	{
		public static final int NUMBER =0;
		public static final int CREATE_NEW = 1;
		public static final int EMPTY = 2;
		public static final int SIM = 3;
		public int Type;
		public String Number;
		public Item(int type, String number)
		{
			Type = type;
			Number = number;
		}
	}
	public void LoadPhone(CacheContactInfo contact, View.OnClickListener delListener)
	{
		mContact = contact;
		mDelListener = delListener;
		if(contact.IsSimContact)
		{
			mIsSIM = true;
			// A SIM contact always has a single row, and its phone list is not loaded.
			mCount = 1;
			mSIMNumber = contact.GetNumber(mContext);
			mPrimaryPos = 0;
		
		}
		else
		{
			mIsSIM = false;
			mNumbers = ContactManager.Manager().GetContactPhoneInfo(mContext, contact.Id);
			// GetContactPhoneInfo must return an array, possibly empty, since its length is read
			// here.
			mHasNumber = mNumbers.length > 0;
			if(mHasNumber) {
				mCount = mNumbers.length + 1;
				// The first number flagged primary sets the initial selection.
				for(int i = 0; i < mNumbers.length; ++i)
					if(mNumbers[i].IsPrimary)
					{
						mPrimaryPos = i;
						
						break;
					}
			}
			else
			{
				mPrimaryPos = 0;
				mCount = 2;
			}
		}
	}
	public int GetInitialPos()
	{
		return mPrimaryPos;
	}
	@Override
	public int getCount() {
		return mCount;
	}
	@Override
	public Object getItem(int position) {
		// Mirrors the row mapping used in getDropDownView, so an Item's type always matches the
		// row that was drawn at that position.
		return mIsSIM ? new Item(Item.SIM, mSIMNumber) 
		:mHasNumber ? position < mCount-1 ? new Item(Item.NUMBER, mNumbers[position].Number) : new Item(Item.CREATE_NEW, null)
		:position == 0 ? new Item(Item.EMPTY, null) : new Item(Item.CREATE_NEW, null);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds the same row as the drop-down, then hides its two buttons with GONE so the closed
		// spinner shows only the icon and text.
		View v = getDropDownView(position, convertView, parent);
		v.findViewById(R.id.ImageView_Del).setVisibility(View.GONE);
		v.findViewById(R.id.ImageView_SetPrimary).setVisibility(View.GONE);
		return v;
	}



}
