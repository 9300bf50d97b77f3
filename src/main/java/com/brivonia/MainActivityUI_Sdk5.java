/*
 * Shows the dialogs that create contacts and groups and sends the results of started activities
 * back into group reloads. Each account picker puts a "no account" row at position 0, so a chosen
 * position maps to accounts[which-1], and row 0 passes a null account name and type onward. A
 * typical flow goes from the account picker to a name or contact form, then to a ContactManager
 * call, then marks the affected groups in the group view adapter and asks mContactHandler to
 * reload. Creating a group for contacts copies the contacts, or moves them, on a background thread
 * and reports progress through mContactHandler.
 */
package com.brivonia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.GroupInfoAdapter;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

import java.util.List;

import view.GCDialog;

public class MainActivityUI_Sdk5 extends MainActivityUI{

	@Override
	protected void showAddContactToGroupMenu(final long id) {
		// The groups are loaded again each time the menu opens. The names and descs arrays use the
		// same index as gInfo, so a clicked position indexes gInfo directly.
		final CacheGroupInfo[] gInfo = ContactManager.Manager().LoadGroupsInfo(mActivity);
		String[] names = new String[gInfo.length];
		for(int i = 0 ;i < names.length ; i++){
			names[i] = gInfo[i].Name;
		}
		String[] descs = new String[gInfo.length];
		for(int i = 0 ;i < descs.length ; i++){
			// Each description reads "accountName:accountType", and a null account name appears as
			// the text null.
			descs[i] = new StringBuilder(String.valueOf(gInfo[i].GetAccountName())).append(":")
					.append(gInfo[i].GetAccountType()).toString();
		}
		new GCDialog.Builder(mActivity).setDialogType(GCDialog.DIALOG_OPTIONS)
		.setTitle(getString(R.string.options)).setMessage(getString(R.string.select_group))
		.setItems(names,descs,null,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Memberships are read before the add, so the code can tell whether the contact
				// started with no group at all.
				List<Long> groupIds = ContactManager.Manager().GetAllMemberShips(mActivity,id);
				boolean isNonGroup = false;
				if(groupIds.size() == 0) isNonGroup = true;
			    // A non-null result means the add worked, and only then are any groups marked for
			    // reload.
			    if(ContactManager.Manager()
			    		.AddContactToGroup(mActivity,id,gInfo[which].GroupId) != null){
			    	GetGroupViewAdapter().AddGroupToReload(gInfo[which].GroupId);
			    	if(isNonGroup){
			    		// Once the contact belongs to a real group, it is unpinned from the
			    		// non-grouped list and that list is reloaded.
			    		ContactManager.Manager().UnpinContact(mActivity, id, ContactManager.GROUPID_NON);
			    		GetGroupViewAdapter().AddGroupToReload(ContactManager.GROUPID_NON);
			    	}
			    }
				// The reload runs whether or not the add worked, which applies any marks made
				// above.
				mContactHandler.ReloadGroups(false);
			}
		}).setNegativeButton(getString(R.string.add_later), new DialogInterface.OnClickListener() {
			
			// Unlike cancelling the dialog, "add later" closes it without asking for a reload.
			@Override
			public void onClick(DialogInterface dialog, int which) {				
			}
		}).setCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				mContactHandler.ReloadGroups(false);
			}
		}).show();
	}

	/**
	 * The account must not be null, because its fields are read here. The no-account path calls
	 * the String overload with nulls instead.
	 */
	protected void showQuickNewContactDialog(final Account account,String number) {
		showQuickNewContactDialog(account.name, account.type,number);
	}
	protected void showQuickNewContactDialog(final String accountName,final String accountType,String numberFill){
        View layout = View.inflate(mActivity, R.layout.quick_new_contact, null);
		final EditText name = (EditText) layout.findViewById(R.id.EditText_Name);
        final EditText number = (EditText) layout.findViewById(R.id.EditText_Number);
        number.setText(numberFill);
        final Spinner type = (Spinner) layout.findViewById(R.id.Spinner_Type);
        GCUtils.CreatePhoneTypeSpinner(mActivity, type);
        new GCDialog.Builder(mActivity).setContentView(layout)
        .setDialogType(GCDialog.DIALOG_OPTIONS).setTitle(getString(R.string.new_contact))
        .setMessage(getString(R.string.quick_new_contact))
        .setNegativeButton(getString(android.R.string.cancel),null)
        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                // Both a name and a number are required. If either is empty, an alert is shown and
                // nothing is created.
                if(name.getText().toString().length() == 0 || number.getText().toString().length() == 0){
                	new GCDialog.Builder(mActivity).setDialogType(GCDialog.DIALOG_ALERT)
                	.setTitle(getString(R.string.alert)).setMessage(getString(R.string.nn_cannot_empty))
    				.setNegativeButton(getString(R.string.confirm), null).show();
                	return;
                }
				// Note the argument order: phone type, then account type, then account name.
				Uri newContact = ContactManager.Manager().CreateNewContact(mActivity, name.getText().toString(),
								 number.getText().toString(),GCUtils.GetPhoneTypeResult(type),accountType
			                     ,accountName );
				if(newContact != null){
					// A new contact belongs to no group, so the non-grouped list is reloaded. The
					// row id is then taken from the returned Uri to offer the group menu.
					GetGroupViewAdapter().AddGroupToReload(ContactManager.GROUPID_NON);
					showAddContactToGroupMenu(ContentUris.parseId(newContact));
				}
			}
		}).show();
	}
	
	/**
	 * This variant takes the account from the target group and adds the new contact to that group
	 * directly, with no group menu.
	 */
	protected void showQuickNewContactDialog(final GroupInfoAdapter group) {
        View layout = View.inflate(mActivity, R.layout.quick_new_contact, null);
		final EditText name = (EditText) layout.findViewById(R.id.EditText_Name);
        final EditText number = (EditText) layout.findViewById(R.id.EditText_Number);
        final Spinner type = (Spinner) layout.findViewById(R.id.Spinner_Type);
        GCUtils.CreatePhoneTypeSpinner(mActivity, type);
        new GCDialog.Builder(mActivity).setContentView(layout)
        .setDialogType(GCDialog.DIALOG_OPTIONS).setTitle(getString(R.string.new_contact))
        .setMessage(getString(R.string.quick_new_contact))
        .setNegativeButton(getString(android.R.string.cancel),null)
        .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                if(name.getText().toString().length() == 0 || number.getText().toString().length() == 0){
                	new GCDialog.Builder(mActivity).setDialogType(GCDialog.DIALOG_ALERT)
                	.setTitle(getString(R.string.alert)).setMessage(getString(R.string.nn_cannot_empty))
    				.setNegativeButton(getString(R.string.confirm), null).show();
                	return;
                }
				Uri newContact = ContactManager.Manager().CreateNewContact(mActivity, name.getText().toString(),
								 number.getText().toString(),GCUtils.GetPhoneTypeResult(type),group.GroupInfo.GetAccountType()
			                     ,group.GroupInfo.GetAccountName() );
				if(newContact != null){
					// This overload of AddContactToGroup takes the contact Uri, not a parsed id.
					ContactManager.Manager().AddContactToGroup(mActivity, newContact, group.GetId());
					GetGroupViewAdapter().AddGroupToReload(group);
			    	mContactHandler.ReloadGroups(false);
				}
			}
		}).show();
	}
	

	protected void ShowNewContact(final String number){
		final Account[] accounts = AccountManager.get(mActivity).getAccounts();
		// The arrays hold one extra slot for the no-account row, and descs[0] is left null. With
		// two accounts, rows 1 and 2 map to accounts[0] and accounts[1].
		String[] titles = new String[accounts.length+1];
		String[] descs = new String[accounts.length+1];
		for(int i = 0 ;i < accounts.length;i++){
			titles[i+1] = accounts[i].name;
			descs[i+1] = accounts[i].type;
		}
		// Entry 0 stands for "no account"
		titles[0] = getString(R.string.none_account_name);
		new GCDialog.Builder(mActivity).setDialogType(GCDialog.DIALOG_OPTIONS)
		.setTitle(getString(R.string.options)).setMessage(getString(R.string.select_account))
		.setItems(titles,descs,null, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which != 0){
					showQuickNewContactDialog(accounts[which-1],number);
				}else{
					showQuickNewContactDialog(null, null, number);
				}
			}
		}).setNegativeButton(getString(android.R.string.cancel), null).show();
	}
	
	@Override
	void ShowNewGroupDialog(final OnGroupCreate afterCreate){
		// Uses the same account picker layout as ShowNewContact, but the choice leads to the
		// group-name dialog.
		final Account[] accounts = AccountManager.get(mActivity).getAccounts();
		String[] titles = new String[accounts.length+1];
		String[] descs = new String[accounts.length+1];
		for(int i = 0 ;i < accounts.length;i++){
			titles[i+1] = accounts[i].name;
			descs[i+1] = accounts[i].type;
		}
		titles[0] = getString(R.string.none_account_name);
		new GCDialog.Builder(mActivity).setDialogType(GCDialog.DIALOG_OPTIONS)
		.setTitle(getString(R.string.options)).setMessage(getString(R.string.select_account))
		.setItems(titles,descs,null, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which != 0){
					ShowFillGroupNameDialog(accounts[which-1].name,accounts[which-1].type,afterCreate);
				}else{
					ShowFillGroupNameDialog(null, null,afterCreate);
				}
			}
		}).setNegativeButton(getString(android.R.string.cancel), null).show();
	}
	
	/**
	 * afterCreate receives the new group id only when creation succeeds. On failure a toast is
	 * shown instead.
	 */
	protected void ShowFillGroupNameDialog(final String accountName,final String accountType,final OnGroupCreate afterCreate){
		final EditText name = new EditText(mActivity);
		GCUtils.GetConfirmDialog(mActivity).setTitle(R.string.new_group_btn).setMessage(R.string.plz_enter_group_name)
		.setContentView(name).setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String groupName = name.getText().toString();
				// An empty name is rejected with an alert, and no group is created.
				if (groupName == null || groupName.equals("")) {
					GCUtils.GetAlertDialog(mActivity)
							.setTitle(R.string.alert)
							.setMessage(R.string.plz_enter_group_name)
							.setPositiveButton(android.R.string.ok, null)
							.show();
					return;
				}
				Uri result = ContactManager.Manager().CreateNewGroup(mActivity,
						groupName, 0, null, accountType,
						accountName);
				if (result != null) {
					long id = ContentUris.parseId(result);
					// The adapter learns about the new group before afterCreate runs, so the
					// callback can work with it.
					GetGroupViewAdapter().UpdateGroupInfo(id);
					afterCreate.AfterCreate(id);
				} else {
					Toast.makeText(mActivity, "Create failed", Toast.LENGTH_SHORT).show();
				}
			}
		}).show();
	}
	
	@Override
	protected void CreateGroupForContact(final ContactItem item, final boolean isMove){
		// A single contact is wrapped in an array so that it uses the multi-contact path.
		CreateGroupForContacts(new ContactItem[]{item},isMove);
	}
	
	@Override
	protected void CreateGroupForContact(ContactItem item){
		super.CreateGroupForContact(item);
	}
	
	@Override
	protected void CreateGroupForContacts(final ContactItem[] items, final boolean isMove){
		final Account[] accounts = AccountManager.get(mActivity).getAccounts();
		String[] titles = new String[accounts.length+1];
		String[] descs = new String[accounts.length+1];
		for(int i = 0 ;i < accounts.length;i++){
			titles[i+1] = accounts[i].name;
			descs[i+1] = accounts[i].type;
		}
		titles[0] = getString(R.string.none_account_name);
		new GCDialog.Builder(mActivity).setDialogType(GCDialog.DIALOG_OPTIONS)
		.setTitle(getString(R.string.options)).setMessage(getString(R.string.select_account))
		.setItems(titles,descs,null, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This task runs only after the user names the group and the group is created.
				OnGroupCreate task = new OnGroupCreate() {
					
					@Override
					public void AfterCreate(final long groupId) {
						// The progress range is items.length, and progress is reported from 1 to n
						// after each contact is copied. For three contacts the values are 1, 2 and
						// 3.
						mContactHandler.StartLoadDeterminate(getString(R.string.copy_contacts), items.length);
						// The copy and remove passes run off the UI thread, and all progress goes
						// through mContactHandler.
						new Thread(new Runnable() {	
							@Override
							public void run() {
								int progress = 1;
								for(ContactItem item:items){
								  GroupInfoAdapter.AddContact(mActivity,groupId,item.GetContactInfo());
								  mContactHandler.SetProgress(progress);
								  progress++;
								}
								mContactHandler.LoadFinished();
								// A move is a full copy pass followed by a separate removal pass.
								// Each contact is removed from the group recorded in its own item,
								// not from one shared group. A non-grouped contact (-2) has no group
								// to leave: RemoveContact would delete it.
								if(isMove){
									mContactHandler.StartLoadDeterminate(getString(R.string.remove_contacts), items.length);
									progress = 1;
									for(ContactItem item:items){
									  if(item.GetGroupInfo().GroupId != ContactManager.GROUPID_NON)
									  GroupInfoAdapter.RemoveContact(mActivity,item.GetGroupInfo().GroupId,
											  item.GetGroupInfo().Name,item.GetContactInfo());
									  // Each source group, including the non-grouped id, is
									  // recorded with the updater for a later refresh.
									  MainActivityUpdater.Updater().AddGroup(item.GetGroupInfo().GroupId);
									  mContactHandler.SetProgress(progress);
									  progress++;
									}
									mContactHandler.LoadFinished();
								}
								// Opening the group editor is posted through mContactHandler, so
								// it happens after both passes have finished.
								mContactHandler.post(new Runnable() {
									@Override
									public void run() {
										StartGroupEditActivity(groupId);
									}
								});
							}
						}).start();
					}
				};
				if(which != 0){
					Account account = accounts[which-1];
					ShowFillGroupNameDialog(account.name,account.type,task);
				}else{
					ShowFillGroupNameDialog(null, null,task);
				}
			}
		}).setNegativeButton(getString(android.R.string.cancel), null).show();
	}
	
	@Override
	protected void CreateGroupForContacts(ContactItem[] items){
		super.CreateGroupForContacts(items);
	}
	
	@Override
	void StartSettingIntent() {
		// The result comes back under INTENT_SETTING, and activityResult reloads contacts for any
		// result code.
		Intent setting = new Intent();
		setting.setClass(mActivity, GCPreferenceActivity_Sdk5.class);
		startActivityForResult(setting, GCUtils.INTENT_SETTING);
	}
	
	@Override
	protected boolean onBackPress(KeyEvent event) {
		// A long press finishes the activity, but the superclass still handles the event and
		// supplies the return value.
		if(event.isLongPress()){
			mActivity.finish();
		}
		return super.onBackPress(event);
	}
	
	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GCUtils.INTENT_PICK_CONTACT_INSERT_NUMBER:
			InsertNumber(resultCode, data);
			break;
		case GCUtils.INTENT_EDIT_GROUP:
			if(resultCode == Activity.RESULT_OK){
				// A value of -1 means the group_id extra was missing, and an alert is shown with
				// no reload.
				long groupId = data.getLongExtra("group_id", -1);
				if(groupId == -1){
					mContactHandler.ShowAlert("Error: return groupId is -1");
					return;
				}
				GetGroupViewAdapter().UpdateGroupInfo(groupId);
				mContactHandler.ReloadGroups(false);
			}
			break;
		case GCUtils.INTENT_EDIT_CONTACT:
			if(resultCode == Activity.RESULT_OK){
				// tEditContactId holds the contact whose edit was started. Its cached photo is
				// cleared so a changed photo loads again, and every group that contains it is
				// marked for reload.
				mPhotoLoader.ClearDrawable(tEditContactId);
				List<Long> groupIds = ContactManager.Manager().GetAllMemberShips(mActivity,tEditContactId);
				for(Long id:groupIds){
					GetGroupViewAdapter().AddGroupToReload(id.longValue());
				}
				mContactHandler.ReloadGroups(false);
			}
			break;
		case GCUtils.INTENT_SETTING:
			mContactHandler.LoadContacts();
			break;
		// A non-grouped contact only affects the non-grouped list. Any result other than OK just
		// checks the popup window.
		case GCUtils.INTENT_EDIT_CONTACT_NONGROUP:
			if(resultCode == Activity.RESULT_OK){
		    	mPhotoLoader.ClearDrawable(tEditContactId);
				GetGroupViewAdapter().AddGroupToReload(ContactManager.GROUPID_NON);
				mContactHandler.ReloadGroups(false);
			}else
				CheckPopupWindowClosed();
			break;	
		}
	}
	
}
