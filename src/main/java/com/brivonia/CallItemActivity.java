/*
 * Shows the details of a single call-log entry and offers actions on it. onCreate sets up the
 * window and custom title bar, then builds mCallLog from the intent extras; with no extras the
 * activity finishes early with RESULT_CANCELED. ShowCallItemInfo fills the text and image views
 * from that entry and wires a six-row action list whose click positions map to call, SMS, delete,
 * add to an existing contact, add as a new contact and add to a group. A result with request code
 * 10 goes to InsertNumberResult, which can end in OnInsertedListener filling in the name and
 * photo.
 */
package com.brivonia;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivonia.adapter.CallLogAdapter;
import com.brivonia.adapter.ContactInfoAdapter;
import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.ListButtonAdapter;
import com.brivonia.contact.CacheCallInfo;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;

import java.util.Date;

import view.GCDialog;

public class CallItemActivity extends AdActivity {
	final String TAG="CallItemActivity";
	CacheCallInfo mCallLog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView; calling requestFeature after
		// content has been added makes Android throw.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.calllog_info);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		// The title layout can only be supplied after setContentView, once the custom-title
		// feature has been requested.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		// Title_Root is detached from its frame, which then gets a bitmap background and the view
		// back as its only child, so no other default title content remains behind it.
		LinearLayout titleRoot=(LinearLayout)findViewById(R.id.Title_Root);
		BitmapDrawable bd=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.title_bar));
		// REPEAT across and CLAMP down tiles the image along the bar's width and stretches its
		// edge row to fill any extra height.
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		ViewGroup root=(ViewGroup)titleRoot.getParent();
		root.removeAllViews();
		root.setBackgroundDrawable(bd);
		root.addView(titleRoot);
		
		Bundle ex=getIntent().getExtras();
		// Returning here means mCallLog stays null and InitializeAd is never reached.
		if(ex==null){
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCallLog=new CacheCallInfo(ex);
		ShowCallItemInfo(mCallLog);
		InitializeAd();
	}
	
	/**
	 * Every view is looked up again on each call; call is final so the click listener below can
	 * read its number and id later.
	 */
	void ShowCallItemInfo(final CacheCallInfo call){
		final ImageView photoImg=(ImageView)findViewById(R.id.ImageView_Photo);
		final ImageView typeImg=(ImageView)findViewById(R.id.ImageView_Type);
		final TextView type=(TextView)findViewById(R.id.TextView_Type);
		final TextView date=(TextView)findViewById(R.id.TextView_Date);
		final TextView duration=(TextView)findViewById(R.id.TextView_Duration);
		final TextView name=(TextView)findViewById(R.id.TextView_Name);
		final TextView number=(TextView)findViewById(R.id.TextView_Number);
		if(call.Number!=null&&!call.Number.equals("")){
			number.setText(call.Number);
		}
		else{
			number.setText(getString(android.R.string.emptyPhoneNumber));
		}
		
		if(call.Name!=null&&!call.Name.equals("")){			
			name.setText(call.Name);
		}
		else{
			name.setText(getString(android.R.string.unknownName));
		}
		
		// formatElapsedTime takes seconds, so a Duration of 125 shows as 02:05.
		duration.setText(DateUtils.formatElapsedTime(call.Duration));
		// Date treats call.Date as milliseconds since the epoch.
		date.setText(new Date(call.Date).toLocaleString());
		
		// Only a null name skips the photo lookup; an empty name still goes through GetPersonId
		// and falls back to the default picture when no bitmap comes back.
		if(call.Name==null){
			photoImg.setImageResource(R.drawable.default_photo);
		}
		else{
			Bitmap bmp=ContactManager.Manager().GetContactPhoto(this, call.GetPersonId(this));
			if(bmp==null){
				photoImg.setImageResource(R.drawable.default_photo);
			}
			else{
				photoImg.setImageBitmap(bmp);
			}
		}
		
		// Any other call type leaves the icon, label and color as the layout defines them.
		switch(call.Type){
			case Calls.INCOMING_TYPE:{
				typeImg.setImageResource(R.drawable.call_incoming);
				type.setText(getString(R.string.calllog_show_incoming));
				type.setTextColor(CallLogAdapter.COLOR_INCOMING);
				break;
			}
			case Calls.OUTGOING_TYPE:{
				typeImg.setImageResource(R.drawable.call_outgoing);
				type.setText(getString(R.string.calllog_show_outgoing));
				type.setTextColor(CallLogAdapter.COLOR_OUTGOING);
				break;
			}
			case Calls.MISSED_TYPE:{
				typeImg.setImageResource(R.drawable.call_missed);
				type.setText(getString(R.string.calllog_show_missed));
				type.setTextColor(CallLogAdapter.COLOR_MISSED);
				break;
			}
			default:
				break;
		}	
		
		final ListView listView=(ListView)this.findViewById(R.id.ListView_Operation);
		ListButtonAdapter adapter=new ListButtonAdapter(this, R.layout.listview_button);
		// The three arrays are read by index: the label, description and icon of row n share
		// position n, and the click switch below relies on the same order, so both must be changed
		// together.
		adapter.SetData(
				new String[]{getString(R.string.call),
					getString(R.string.send_sms),
					getString(R.string.delete),
					getString(R.string.add_to_contact),
					getString(R.string.add_to_new_contact),
					getString(R.string.add_group)}, 
					new String[]{"",
						"",
						getString(R.string.delete_calllog),
						getString(R.string.add_to_contact_desc),
						getString(R.string.add_to_new_contact_desc),
						getString(R.string.add_group_desc)},
					new Drawable[]{getResources().getDrawable(R.drawable.btn_call),
						getResources().getDrawable(R.drawable.btn_sms),
						getResources().getDrawable(R.drawable.btn_delete),
						getResources().getDrawable(R.drawable.btn_new_contact),
						getResources().getDrawable(R.drawable.btn_new_contact),
						getResources().getDrawable(R.drawable.btn_new_contact)},false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(position){
				case 0:{
					GCUtils.StartCallIntent(CallItemActivity.this, call.Number);
					break;
				}
				case 1:{
					GCUtils.StartSendSMSToNumber(CallItemActivity.this, call.Number);
					break;
				}
				case 2:{
					new GCDialog.Builder(CallItemActivity.this).setDialogType(GCDialog.DIALOG_ALERT)
					.setTitle(getString(R.string.alert))
					.setMessage(getString(R.string.delete_log))
					.setNegativeButton(getString(android.R.string.cancel),null)
					.setPositiveButton(getString(android.R.string.yes),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A nonzero result counts as deleted, and the activity closes with
							// RESULT_CANCELED; zero keeps it open and shows a toast.
							if(ContactManager.Manager().DeleteCall(CallItemActivity.this, call.Id)!=0){
								setResult(RESULT_CANCELED);
								finish();
							}
							else{
								Toast.makeText(CallItemActivity.this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
							}				
						}
					}).show();
					break;
				}
				case 3:{
					GCUtils.StartPickContactForInsertNumberIntent(CallItemActivity.this, call.Number);
					break;
				}
				case 4:{
					GCUtils.Version().ShowNewContactWithNumber(CallItemActivity.this, call.Number);
					break;
				}
				case 5:{
					// An unacceptable number stops here, before AddGroup or any person lookup.
					if(!GCUtils.CheckNumber(CallItemActivity.this, call.Number)){
						return;
					}
					MainActivityUpdater.Updater().AddGroup(-2L);
					long personId = call.GetPersonId(CallItemActivity.this);
					// A person id of 0 means no matching contact, and then no group menu is shown.
					if(personId!=0){
						GCUtils.Version().ShowAddContactToGroupMenu(CallItemActivity.this,personId);
					}	
					break;
				}
				default:{
					break;
				}			
				}
			}
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only request code 10 is handled; every other result is dropped.
		switch(requestCode){
		case 10:{
			InsertNumberResult(resultCode, data);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Takes effect only when the call entry had no name: the shown name and photo are then
	 * replaced by those of the contact that received the number.
	 */
	GCUtils.OnPhoneInserted OnInsertedListener=new GCUtils.OnPhoneInserted() {			
		@Override
		public void OnPhoneInserted(ContactItem info) {
			Toast.makeText(CallItemActivity.this, getString(R.string.phone_inserted), Toast.LENGTH_SHORT).show();
			if(mCallLog.Name==null||mCallLog.Name.equals("")){

				ImageView photoImg=(ImageView)findViewById(R.id.ImageView_Photo);
				TextView name=(TextView)findViewById(R.id.TextView_Name);
				name.setText(info.GetName());
				Bitmap bmp=ContactManager.Manager().GetContactPhoto(CallItemActivity.this, info.GetId());
				if(bmp==null){
					photoImg.setImageResource(R.drawable.default_photo);
				}
				else{
					photoImg.setImageBitmap(bmp);
				}
			}
		}
	};
		
	/**
	 * RESULT_OK relies on data carrying the chosen contact's URI and the number in
	 * EXTRA_PHONE_NUMBER. SIM contacts get an alert instead of the number dialog. A cancelled
	 * result shows its "Message" extra, if there is one.
	 */
	void InsertNumberResult(int resultCode,Intent data){
		if(resultCode==RESULT_OK){
			CacheContactInfo contactInfo=ContactManager.Manager().GetContactInfo(this, data.getData());
			if(contactInfo.IsSimContact){
				GCUtils.ShowAlertDialog(this, getString(R.string.cannot_add_sim_number));
			}
			else{
				ContactInfoAdapter info=new ContactInfoAdapter(contactInfo, null);
				String number=data.getStringExtra((Intent.EXTRA_PHONE_NUMBER));
				GCUtils.ShowNewPhoneNumber(this, info, number,OnInsertedListener);
			}
		}
		else if(resultCode==RESULT_CANCELED && data!=null){
			String str=data.getStringExtra("Message");
			if(str!=null){
				GCUtils.ShowAlertDialog(this,data.getStringExtra("Message"));	
			}
		}
	}
	}
