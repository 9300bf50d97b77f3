/*
 * Static helpers and a platform-specific singleton that drive the contact screens: confirmation
 * and option dialogs built with GCDialog.Builder, contact create, edit, delete, pin and
 * number-insert flows, intents for calling, messaging, editing and plugins, and a custom colour
 * picker. Most flows open a dialog, wait for the positive button, call ContactManager.Manager() to
 * change the contacts store, then pass each affected group id to
 * MainActivityUpdater.Updater().AddGroup and run the caller's callback. Version() creates one
 * subclass chosen by SDK level on first use, and the instance methods and abstract methods run on
 * that object. Anonymous listeners capture final locals, so values that must change after a dialog
 * opens are held in small mutable holders (TextInfo, GCColor).
 */
package com.brivonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import capp.PluginCApp;

import com.brivonia.adapter.ContactAppAdapter;
import com.brivonia.adapter.ContactInfoAdapter;
import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.GroupInfoAdapter;
import com.brivonia.adapter.ListButtonAdapter;
import com.brivonia.adapter.NumberSpinnerAdapter;
import com.brivonia.contact.ContactManager;
import com.brivonia.contact.PhoneInfo;

import java.io.File;
import java.util.List;

import view.GCDialog;

public abstract class GCUtils {
	/**
	 * Request codes passed to startActivityForResult so the caller's onActivityResult can tell
	 * which launch returned; each value here is distinct and should stay so.
	 */
	public static final int INTENT_EDIT_CONTACT = 5;
	public static final int INTENT_EDIT_CONTACT_NONGROUP = 6;
	public static final int INTENT_NEW_CONTACT = 4;
	public static final int INTENT_NEW_GROUP = 12;
	public static final int INTENT_ORDER_GROUP = 13;
	public static final int INTENT_PICK_CONTACT = 17;
	public static final int INTENT_PICK_IMAGE_FIT = 9;
	public static final int INTENT_PICK_IMAGE_TILE = 8;
	public static final int INTENT_PICK_NUMBER = 18;
	public static final int INTENT_SETTING = 7;
	public static final int INTENT_THEME_SETTING = 15;
	public static final int INTENT_VIEW_GROUP = 16;
	public static final int INTENT_NEW_CONTACT_IN_GROUP = 3;
	public static final int INTENT_PICK_CONTACT_INSERT_NUMBER = 10;
	public static final int INTENT_EDIT_GROUP = 11;

	/**
	 * Mutable holder for one colour, kept both as separate A, R, G and B channels and as the
	 * packed int in Color, so the seek-bar listener in ShowCustomColorDialog can update it from
	 * inside an anonymous class.
	 */
	public static class GCColor {
		public int A;
		public int Color;
		public int B;
		public int G;
		public int R;
	}

	/**
	 * Callback for the new-contact dialogs, given the URI of the contact that was created; it is
	 * called only when creation returned a non-null URI.
	 */
	public static interface OnContactCreated {
		public void OnCreated(Uri contact);
	}

	/**
	 * Callback for ShowNewPhoneNumber, given the contact that received the number once the insert
	 * returned a URI.
	 */
	public static interface OnPhoneInserted {
		public void OnPhoneInserted(ContactItem contact);
	}

	/**
	 * Receives the text assembled by ShowInfoDialog when the user presses OK, letting one dialog
	 * serve both the send and the copy actions.
	 */
	private interface OnInfoSelected {
		public void OnInfoSelected(String info);
	}

	/**
	 * Holder for the preview text, because ShowInfoDialog's listeners must reassign the string yet
	 * can only capture final locals.
	 */
	private static class TextInfo {
		public String Text;
	}

	/**
	 * Lazily filled by Version(); package-visible, so code in the same package can replace it.
	 */
	static GCUtils mInstance;

	/**
	 * Returns the shared implementation, creating it on the first call and returning the same
	 * object afterwards.
	 */
	public static GCUtils Version() {
		if (mInstance == null)
			mInstance = Create();

		return mInstance;
	}

	/**
	 * Loads the implementation class by name through reflection, so only the subclass for the
	 * running SDK level is loaded.
	 */
	static GCUtils Create() {

		// Pick the implementation matching the platform's contacts API
		String clsName = "";
		// Build.VERSION.SDK is the SDK level as a string; a level of 3 or 4 picks the older
		// subclass, and 5 or above picks the newer one.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 5)
			clsName = "com.brivonia.GCUtils_Sdk3_4";
		else
			clsName = "com.brivonia.GCUtils_Sdk5";

		Class<? extends GCUtils> cls;
		try {
			cls = Class.forName(clsName).asSubclass(GCUtils.class);
			return cls.newInstance();
		} catch (Exception e) {
			// Any reflection failure, such as a missing class, no public no-argument constructor
			// or a class that is not a GCUtils subclass, becomes an unchecked exception, so
			// Version() never returns null.
			throw new IllegalStateException(e);
		}

	}

	/**
	 * Implemented by the SDK-specific subclass returned from Version().
	 */
	public abstract void ShowAddContactToGroupMenu(final Context c,
			long groupId);

	/**
	 * Asks for confirmation, then sends the user to one of three creation flows by group id: the
	 * SIM group goes to the SIM-card dialog, the no-group id goes to the subclass's
	 * ShowNewContact, and any other group goes to the quick dialog that creates the contact in
	 * that group's account and adds it to the group.
	 */
	public void CreateNewContact(final Activity activity,
			final GroupInfoAdapter group, OnContactCreated onCreatedListener) {

		GetConfirmDialog(activity)
				.setMessage(
						String.format(
								activity.getString(R.string.create_contact_4group),
								group.GetName()))
				.setNegativeButton(activity.getString(android.R.string.no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setPositiveButton(activity.getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Set up what to do in to which group
								if (group.GetId() == ContactManager.GROUPID_SIM)
									ShowNewSIMCardContactDialog(activity,
											onCreatedListener);
								else if (group.GetId() == ContactManager.GROUPID_NON)
									ShowNewContact(activity,onCreatedListener);
								else
									ShowQuickNewContactDialog(activity, group,
											onCreatedListener);
							}
						}).show();
	}

	/**
	 * The three builder factories return unfinished builders with only the type and title set;
	 * callers add a message and buttons and then call show() or create().
	 */
	public static GCDialog.Builder GetConfirmDialog(Context c) {
		return new GCDialog.Builder(c)
				.setDialogType(GCDialog.DIALOG_CONFIRM).setTitle(
						c.getString(R.string.confirm));
	}

	public static GCDialog.Builder GetOptionDialog(Context c) {
		return new GCDialog.Builder(c)
				.setDialogType(GCDialog.DIALOG_OPTIONS).setTitle(
						c.getString(R.string.options));
	}

	public static GCDialog.Builder GetAlertDialog(Context c) {
		return new GCDialog.Builder(c).setDialogType(GCDialog.DIALOG_ALERT)
				.setTitle(c.getString(R.string.alert));
	}

	/**
	 * Platform-specific flow for a contact that belongs to no group; CreateNewContact calls it
	 * when the group id is GROUPID_NON.
	 */
	abstract void ShowNewContact(final Context context, final OnContactCreated onCreatedListener);
	public abstract void ShowNewContactWithNumber(final Context context,final String number);

	/**
	 * Builds one string of "number<name>;" entries, for example "123<A>;456<B>;" for two contacts,
	 * places it on the clipboard and shows a confirmation. An empty array puts an empty string on
	 * the clipboard.
	 */
	public static void CopyNumberToClipBoard(Activity a, ContactItem[] contacts) {

		ClipboardManager clipboard = (ClipboardManager) a
				.getSystemService(Context.CLIPBOARD_SERVICE);

		String output = "";
		
		for(ContactItem c : contacts)
		{
			// GetNumber is given the Activity, so the number may be read from the contacts store
			// at this point.
			output += c.GetContactInfo().GetNumber(a) + "<" + c.GetName() + ">;";
		}
			

		clipboard.setText(output);
		GetConfirmDialog(a).setMessage(a.getString(R.string.number_copied))
				.setNegativeButton(a.getString(R.string.confirm), null).show();
	}

	/**
	 * Returns false and shows the no-number alert for null or for an empty string; whitespace-only
	 * text passes.
	 */
	public static boolean CheckNumber(Context c, String number) {

		if (number == null) {
			ShowNoNumberAlert(c);
			return false;
		}
		if (number.equals("")) {
			ShowNoNumberAlert(c);
			return false;
		}

		return true;
	}

	/**
	 * Fills the spinner with the contact's numbers plus a create-new entry and makes a selection
	 * write the chosen number back into the contact info. The returned array is read before the
	 * adapter is built, so it does not change when the spinner is rebuilt later.
	 */
	public static PhoneInfo[] CreatePhoneNumberSpinner(final Context c,
			final ContactItem contact, final Spinner phoneMenu) {

		final PhoneInfo[] numbers = contact.GetContactInfo().GetNumbers(c);
		final NumberSpinnerAdapter listAdapter = new NumberSpinnerAdapter(c);
		// The click listener given to the adapter moves the spinner back to position 0.
		listAdapter.LoadPhone(contact.GetContactInfo(), new View.OnClickListener() {
			public void onClick(View v) {
				phoneMenu.setSelection(0);

			}
		});

		phoneMenu.setAdapter(listAdapter);
		// The starting position comes from the adapter, not from the contact's current number.
		phoneMenu.setSelection(listAdapter.GetInitialPos());

		phoneMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				final NumberSpinnerAdapter.Item phoneItem = (NumberSpinnerAdapter.Item) arg0
						.getItemAtPosition(pos);

				switch (phoneItem.Type) {
				case NumberSpinnerAdapter.Item.CREATE_NEW:
					// Opens the add-number dialog; on success that dialog calls this method again
					// to rebuild the spinner, and on cancel it returns the selection to position
					// 0.
					ShowNewPhoneNumber(c, phoneMenu, contact);
					break;
				case NumberSpinnerAdapter.Item.NUMBER:
					// Writes only the in-memory contact info; nothing in the store changes here.
					contact.GetContactInfo().SetNumber(phoneItem.Number);
					break;

				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		return numbers;
	}

	/**
	 * Fills the type spinner with four entries in the fixed order mobile, home, work, other;
	 * GetPhoneTypeResult maps positions in that same order, so both must change together.
	 */
	public static void CreatePhoneTypeSpinner(final Context c, final Spinner type) {
		final ListButtonAdapter listAdapter = new ListButtonAdapter(c,
				R.layout.spinner_item);

		String[] ss = new String[] { c.getString(R.string.mobile),
				c.getString(R.string.type_home), c.getString(R.string.type_work),
				c.getString(R.string.other) };

		// Second array for SetData, left as four nulls.
		String[] s = new String[4];

		// Icon array parallel to the labels; the fourth entry, other, has no icon.
		Drawable[] ds = new Drawable[] {
				c.getResources().getDrawable(R.drawable.type_mobile),
				c.getResources().getDrawable(R.drawable.type_home),
				c.getResources().getDrawable(R.drawable.type_office),
				null };
		listAdapter.SetData(ss, s, ds, false);
		type.setAdapter(listAdapter);
	}
	
	/**
	 * Turns the spinner position into a Phone type constant, for example position 2 gives
	 * Phone.TYPE_WORK. Any position outside 0 to 3, including -1 when nothing is selected, keeps
	 * the default TYPE_MOBILE.
	 */
	public static int GetPhoneTypeResult(Spinner type)
	{
		int pos = type.getSelectedItemPosition();
		int result = Phone.TYPE_MOBILE;
		switch(pos)
		{
		case 0:
			result = Phone.TYPE_MOBILE;
			break;
		case 1:
			result = Phone.TYPE_HOME;
			break;
		case 2:
			result = Phone.TYPE_WORK;
			break;
		case 3:
			result = Phone.TYPE_OTHER;
			break;
		}
		
		return result;
	}

	/**
	 * Deletes or unlinks a contact, with a flow chosen by the group it is shown in: a SIM contact
	 * and a contact with no group get one confirmation that deletes it, while a contact in a real
	 * group first gets a three-way choice. The onDeleted callback runs only after a confirmed
	 * action, and in the SIM, no-group, single-removal and full-delete paths only when the store
	 * call returned true.
	 */
	public static void DeleteContact(final Context c,
			final ContactInfoAdapter contactInfo, Runnable onDeleted) {

		if (contactInfo.GetGroupInfo().GroupId == ContactManager.GROUPID_SIM) {
			GCDialog.Builder dialog = new GCDialog.Builder(c);
			// Copied into a final local so the anonymous listener can capture it, since the
			// parameter is not final.
			final Runnable nDeleted = onDeleted;
			dialog.setDialogType(2)
					.setTitle(c.getString(R.string.confirm))
							.setMessage(
									String
											.format(
													c
															.getString(R.string.check_delete_sim),
													contactInfo.GetName()))
						.setNegativeButton(c.getString(android.R.string.cancel),
								null)
						.setPositiveButton(
								c.getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										boolean delete = contactInfo
												.DeleteContact(c);
										if (delete){
											// The SIM group is reported so its list reflects the
											// deletion before the caller's callback runs.
											MainActivityUpdater.Updater()
													.AddGroup(ContactManager.GROUPID_SIM);
											nDeleted.run();
										}
									}
								}).show();

		} else if (contactInfo.GetGroupInfo().GroupId == ContactManager.GROUPID_NON) {
			final Runnable nDeleted = onDeleted;
			new GCDialog.Builder(c)
			.setDialogType(2)
					.setTitle(c.getString(R.string.confirm))
				.setMessage(
						String.format(c
							.getString(R.string.check_delete_contact),
									contactInfo.GetName()))
					.setNegativeButton(c.getString(android.R.string.cancel),
							null)
					.setPositiveButton(
							c.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
										boolean delete = contactInfo
												.DeleteContact(c);
									if (delete) {
										// Same as the SIM branch except that the fixed id -2 is
										// reported instead of the SIM group id.
										MainActivityUpdater.Updater().AddGroup(
												-2);
										nDeleted.run();
									}
								}
							}).show();
		} else {
			final Runnable nDeleted = onDeleted;
			new GCDialog.Builder(c)
				.setDialogType(1)
					.setTitle(c.getString(R.string.options))
					.setMessage(c.getString(R.string.what_to_do))
						.setNegativeButton(c.getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
					.setItems(
							new String[] {
									c.getString(R.string.remove_member),
									c.getString(R.string.remove_all_member),
									c.getString(R.string.delete_contact) },
							new String[] {
									String
											.format(
													c
															.getString(R.string.num_remove_member_desc),
													contactInfo.GetGroupInfo().Name),
									c
											.getString(R.string.remove_all_member_desc),
									c.getString(R.string.delete_contact_desc) },
							null, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The option dialog is dismissed before the follow-up
									// confirmation opens, so only one dialog shows at a time.
									dialog.dismiss();

									switch (which) {
									case 0:
										// delete this contact from group

										new GCDialog.Builder(c)
											.setDialogType(2)
												.setTitle(
												c
														.getString(R.string.confirm))
										.setMessage(
														String
																.format(
																		c
																				.getString(R.string.num_check_remove_contact),
																		contactInfo
																				.GetName(),
																		contactInfo
																				.GetGroupInfo().Name))
										.setNegativeButton(
																c
																		.getString(android.R.string.no),
																null)
														.setPositiveButton(
														c
														.getString(android.R.string.yes),
										new DialogInterface.OnClickListener() {

											public void onClick(
																DialogInterface dialog,
																int which) {
																// RemoveContact takes the contact out of the current
																// group only; both that group and -2 are reported
																// when it succeeds.
																boolean delete = contactInfo
																		.RemoveContact(c);
																if (delete) {
																	MainActivityUpdater
																			.Updater()
																			.AddGroup(
																					contactInfo
																							.GetGroupInfoAdapter()
																							.GetId());
																	// Need to think about this line
																	MainActivityUpdater
																			.Updater()
																			.AddGroup(
																					-2);
																	nDeleted
																			.run();
																}
											}
										}).show();

										break;
									case 1:
										// delete this contact from all group

										new GCDialog.Builder(c)
												.setDialogType(2)
												.setTitle(
												c
												.getString(R.string.confirm))
										.setMessage(
														c
																.getString(R.string.check_remove_all))
										.setNegativeButton(
																c
																		.getString(android.R.string.no),
																null)
														.setPositiveButton(
														c
														.getString(android.R.string.yes),
										new DialogInterface.OnClickListener() {

											public void onClick(
															DialogInterface dialog,
																		int which) {
																// Memberships are read before RemoveAllMemberships
																// runs, because afterwards there would be none left
																// to report.
																List<Long> groupIds = ContactManager
																		.Manager()
																		.GetAllMemberShips(
																				c,
																				contactInfo
																						.GetId());
																// The result of the removal is not checked; the
																// groups are reported and the callback runs whatever
																// happened.
																ContactManager
																		.Manager()
																		.RemoveAllMemberships(
																				c,
																				contactInfo
																						.GetId());
																MainActivityUpdater
																		.Updater()
																		.AddGroup(
																				contactInfo
																						.GetGroupInfoAdapter()
																						.GetId());
																// Each former group is reported, so every list that
																// showed the contact is refreshed, not only the one
																// it was opened from.
																for (Long id : groupIds) {
																	MainActivityUpdater
																			.Updater()
																			.AddGroup(
																					id);
																}
																// Need to think about this line
																MainActivityUpdater
																		.Updater()
																		.AddGroup(
																				-2);

																nDeleted
																		.run();
													}
												}).show();

										break;
									case 2:
										// delete all

										new GCDialog.Builder(c)
												.setDialogType(2)
												.setTitle(
												c
												.getString(R.string.confirm))
										.setMessage(
														String
																.format(
																		c
																				.getString(R.string.check_delete_contact),
																		contactInfo
																				.GetName()))
										.setNegativeButton(
																c
																		.getString(android.R.string.no),
																null)
														.setPositiveButton(
														c
														.getString(android.R.string.yes),
										new DialogInterface.OnClickListener() {

											public void onClick(
															DialogInterface dialog,
																		int which) {
																// As in the remove-all case, memberships must be
																// read before the contact is deleted, while they can
																// still be queried.
																List<Long> groupIds = ContactManager
																		.Manager()
																		.GetAllMemberShips(
																				c,
																				contactInfo
																						.GetId());
																boolean delete = contactInfo
																		.DeleteContact(c);
																if (delete) {
																	MainActivityUpdater
																			.Updater()
																			.AddGroup(
																					contactInfo
																							.GetGroupInfoAdapter()
																							.GetId());
																	for (Long id : groupIds) {
																		MainActivityUpdater
																				.Updater()
																				.AddGroup(
																						id);
																	}
																	// Need to think about this line
																	MainActivityUpdater
																			.Updater()
																			.AddGroup(
																					-2);
																	nDeleted
																			.run();
																}
											}
										}).show();
										break;
									}
								}

							}).show();
		}

	}

	/**
	 * Edits a SIM entry in place with a name and number form prefilled from the current values.
	 * The positive button rejects an empty name or number with an alert and leaves the entry
	 * unchanged; otherwise it deletes the old entry and writes the new values.
	 */
	public static void ShowEditSIMCardContactDialog(final Context c,
			final long id, final String name, final String number) {
		View v = View.inflate(c, R.layout.new_sim_contact, null);
		final EditText nameE = (EditText) v.findViewById(R.id.EditText_Name);
		final EditText numberE = (EditText) v
				.findViewById(R.id.EditText_Number);

		nameE.setText(name);
		numberE.setText(number);

		new GCDialog.Builder(c)
			.setContentView(v)
				.setDialogType(1)
				.setTitle(c.getString(R.string.edit_contact))
			.setMessage(c.getString(R.string.edit_sim_contact))
					.setNegativeButton(c.getString(android.R.string.cancel), null)
					.setPositiveButton(c.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (nameE.getText().toString().length() == 0
											|| numberE.getText().toString()
													.length() == 0) {
										new GCDialog.Builder(c)
											.setDialogType(0)
												.setTitle(R.string.alert)
										.setMessage(
																c
																		.getString(R.string.nn_cannot_empty))
										.setNegativeButton(
														c.getString(R.string.confirm),
																null).show();

										// Returning here leaves the SIM entry untouched, but the
										// edit dialog still closes, so the user has to reopen it.
										return;
									}

									// UpdateContactInSIM deletes by the values it is given, the new ones;
									// the old entry goes by the values the dialog was opened with.
									ContactManager.Manager().DeleteContactInSIM(c, id, name, number);
									Uri result = ContactManager.Manager()
											.UpdateContactInSIM(
													c,
													id,
													nameE.getText().toString(),
													numberE.getText()
															.toString());

									// The SIM group is refreshed and a full reload is requested
									// only when the update returned a URI; the result of the
									// delete above is not checked.
									if (result != null) {
										MainActivityUpdater.Updater().AddGroup(ContactManager.GROUPID_SIM);
										MainActivityUpdater.Updater().Reload();
									}
								}
							}).show();

	}

	/**
	 * Convenience form with no completion callback.
	 */
	public static void ShowNewPhoneNumber(final Context c,
			final ContactItem contactItem, final String number) {
		ShowNewPhoneNumber(c, contactItem, number, null);
	}

	/**
	 * Prefills the number field, lets the user pick a type and inserts the number into the contact
	 * on Save. An empty field shows the no-number alert and inserts nothing; the listener, which
	 * may be null, is called only when the insert returned a URI.
	 */
	public static void ShowNewPhoneNumber(final Context c,
			final ContactItem contactItem, final String number,
			final OnPhoneInserted onPhoneInserted) {

		View v = View.inflate(c, R.layout.new_number, null);
		final EditText input = (EditText) v.findViewById(R.id.EditText_Number);
		input.setText(number);
		final Spinner type = (Spinner) v.findViewById(R.id.Spinner_Type);
		GCUtils.CreatePhoneTypeSpinner(c, type);

		GCUtils.GetOptionDialog(c)
				.setMessage(c.getString(R.string.new_phone))
				.setContentView(v)
			.setPositiveButton(c.getString(R.string.save),
				new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (input.getText().toString().equals(""))
									ShowNoNumberAlert(c);
								else {

								Uri uri = ContactManager
									.Manager()
											.InsertPhoneNumber(
													c,
													contactItem.GetId(),
													input.getText()
															.toString(),
													GetPhoneTypeResult(type));

									if (uri != null && onPhoneInserted != null)
										onPhoneInserted.OnPhoneInserted(contactItem);
							}
						}
						}).setNegativeButton(c.getString(android.R.string.cancel), null)
				.show();
	}

	/**
	 * A null or empty number shows the alert instead of launching anything; otherwise it starts a
	 * direct call, which on Android requires the CALL_PHONE permission.
	 */
	public static void StartCallIntent(Activity activity, String number) {
		if (number == null) {
			ShowNoNumberAlert(activity);
		} else if (number.equals("")) {
			ShowNoNumberAlert(activity);

		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			// Uri.fromParts encodes the number as the scheme-specific part, so characters such as
			// '#' are not read as a fragment.
			intent.setData(Uri.fromParts("tel", number, null));
			activity.startActivity(intent);
		}

	}

	/**
	 * Opens ContactMoreActivity for one contact, passing its id under the extra "id" and naming
	 * the class so no other app can receive it.
	 */
	public static void StartContactAppIntent(Activity a, ContactItem contact) {
		Intent intent = new Intent(ContactMoreActivity.ACTION_SINGLE);
		intent.putExtra("id", contact
				.GetId());
		intent.setClassName(a, ContactMoreActivity.class.getName());
		a.startActivity(intent);
	}

	/**
	 * The multiple-contact form passes the ids as a long array under "ids", in the same order as
	 * the input array.
	 */
	public static void StartContactAppIntent(Activity a, ContactItem[] contacts) {
		Intent intent = new Intent(ContactMoreActivity.ACTION_MULTIPLE);

		long[] ids = new long[contacts.length];
		for (int i = 0; i < contacts.length; i++)
			ids[i] = contacts[i].GetId();
		intent.putExtra("ids", ids);

		intent.setClassName(a, ContactMoreActivity.class.getName());
		a.startActivity(intent);
	}

	/**
	 * SIM contacts are edited in this app's own dialog, while other contacts go to the system
	 * editor; the request code records whether the contact has a group so the result handler can
	 * tell the two cases apart.
	 */
	public static void StartEditContactIntent(Activity activity,
			ContactItem contactItem) {
		if (contactItem.GetContactInfo().IsSimContact) {
			ShowEditSIMCardContactDialog(activity, contactItem.GetId(),
					contactItem.GetName(), contactItem.GetContactInfo()
							.GetNumber(activity));
		} else {
			Intent intent = new Intent(Intent.ACTION_EDIT, ContactManager
					.Manager().GetContactUri(contactItem.GetContactInfo()));
			if (contactItem.GetContactInfo().HasGroup)
				activity.startActivityForResult(intent, INTENT_EDIT_CONTACT);
			else
				activity.startActivityForResult(intent,
						INTENT_EDIT_CONTACT_NONGROUP);
		}
	}

	/**
	 * On Yes, unpins the contact from the group it is shown in and reports that group if the unpin
	 * succeeded. The unpinned callback runs on Yes whether or not the unpin succeeded, and No does
	 * nothing.
	 */
	public void UnPinContact(final Context c, final ContactItem contactItem,
			final Runnable unpinned) {

		new GCDialog.Builder(c).setDialogType(0)
				.setTitle(R.string.alert).setMessage(R.string.unpin_contact)
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (ContactManager.Manager().UnpinContact(c,
										contactItem.GetId(),
										contactItem.GetGroupInfo().GroupId))
									MainActivityUpdater.Updater().AddGroup(
											contactItem.GetGroupInfoAdapter()
													.GetId());

								unpinned.run();
							}
						}).show();
	}

	/**
	 * Pins a contact to a group, adding it to the group first if needed, then asks for an icon and
	 * stores the pin. The SIM group is refused with an alert; if adding the contact fails the flow
	 * stops silently and onPinned never runs.
	 */
	public void PinContact(final Activity a, final GroupInfoAdapter group,
			final ContactInfoAdapter contactInfo, final Runnable onPinned) {

		new GCDialog.Builder(a).setDialogType(2)
				.setTitle(a.getString(R.string.confirm)).setMessage(
						a.getString(R.string.pin_contact)).setNegativeButton(
						a.getString(android.R.string.no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setPositiveButton(a.getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								if (group.GetId() == ContactManager.GROUPID_SIM)
									ShowAlert(a, a
											.getString(R.string.cannot_pin_sim));
								else {

									Uri uri = null;

									if (!group.Contains(a,
											contactInfo.GetId())) {
										uri = group
												.AddContact(a, contactInfo
														.GetContactInfo());

										// Returning here skips the icon chooser, so nothing is
										// pinned when the membership could not be created.
										if (uri == null)
											return;

										// A contact shown under no group has just gained a
										// membership, so the list it came from is reported as
										// changed.
										if (contactInfo.GetGroupInfo().GroupId == ContactManager.GROUPID_NON) {
											MainActivityUpdater
													.Updater()
													.AddGroup(
															contactInfo
																	.GetGroupInfoAdapter()
																	.GetId());
										}
									}
									
									long eventId = contactInfo.GetId();
									// A contact from the SIM group is pinned by the row id in the
									// URI that AddContact returned rather than by its SIM id; for
									// a URI ending in /42 the pin uses id 42.
									if (contactInfo.GetGroupInfo().GroupId  == ContactManager.GROUPID_SIM)
									{
										eventId = ContentUris.parseId(uri);
									}
									
									// Copied into a final local so the icon callback can capture
									// it.
									final long finalEventId = eventId;
									
									ShowSelectPinIcon(a,
											new MainActivityUI.OnPinIconSelected() {
												public void OnIconSelected(
														int iconType) {

													boolean result = ContactManager
															.Manager()
															.PinContacts(
																	a,
																	finalEventId,
																	group
																			.GetId(),
																	iconType);
													// Only a successful pin reports the group, but
													// onPinned runs after every icon choice.
													if (result) {
														MainActivityUpdater
																.Updater()
																.AddGroup(
																		group
																				.GetId());
													}

													onPinned.run();
												}
											});
								}
							}
						}).show();
	}

	/**
	 * Below SDK 5 no chooser is shown and icon type 0 is reported at once; otherwise the user
	 * picks one of three icons and the chosen index, 0 to 2, becomes the icon type.
	 */
	public void ShowSelectPinIcon(final Activity a,
			final MainActivityUI.OnPinIconSelected onSelectedListener) {

		if (Integer.parseInt(android.os.Build.VERSION.SDK) < 5) {
			onSelectedListener.OnIconSelected(0);
		} else {

			final Dialog dialog = GetOptionDialog(a)
					.setMessage(R.string.select_pin_icon)
					.setItems(new String[] { "1", "2", "3" }, null,
							new Drawable[] {
									a.getResources().getDrawable(
											R.drawable.pin),
									a.getResources().getDrawable(
											R.drawable.pin_star2),
									a.getResources().getDrawable(
											R.drawable.pin_heart) },
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									onSelectedListener.OnIconSelected(which);

								}
							}).create();
			// With cancel disabled, Back cannot close the chooser without a choice, so the
			// listener, and through it the pin flow's callback, is reached by picking an icon.
			dialog.setCancelable(false);

			// The dialog is created on the calling thread but shown through runOnUiThread, so the
			// show step runs on the UI thread.
			a.runOnUiThread(new Runnable() {
				public void run() {
					dialog.show();
				}
			});
		}
	}

	/**
	 * Alert with a single Confirm button that only dismisses it.
	 */
	protected static void ShowAlert(Context c, String msg) {
		GetAlertDialog(c).setMessage(msg)
				.setNegativeButton(R.string.confirm, null).show();
	}

	/**
	 * The context is cast to Activity when OK is pressed, so callers must pass an Activity or the
	 * cast throws.
	 */
	public static void ShowSendInfoDialog(final Context c,
			final ContactItem[] contacts) {

		ShowInfoDialog(c, contacts, new OnInfoSelected() {
			public void OnInfoSelected(String info) {
				StartSendInfoToOtherIntent((Activity) c, info);
			}
		});
	}

	/**
	 * Copies the chosen text with the older android.text.ClipboardManager; the context must be an
	 * Activity for the cast to succeed.
	 */
	public static void ShowCopyInfoDialog(final Context c,
			final ContactItem[] contacts) {

		ShowInfoDialog(c, contacts, new OnInfoSelected() {
			public void OnInfoSelected(String info) {
				ClipboardManager clipboard = (ClipboardManager) ((Activity) c)
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(info);
				GetConfirmDialog(c).setMessage(R.string.info_copied)
						.setNegativeButton(R.string.confirm, null).show();
			}
		});
	}

	/**
	 * Shows a preview of the contacts' numbers and names with two check items that rebuild the
	 * preview, and on OK hands the current preview text to the task. Callers must pass at least
	 * one contact: the first element is read here, so an empty array throws before any dialog
	 * appears.
	 */
	static void ShowInfoDialog(final Context c,
			final ContactItem[] contactsInfo, final OnInfoSelected task) {

		final TextInfo info = new TextInfo();

		contactsInfo[0].GetContactInfo();

		final GCDialog.Builder builder = GetOptionDialog(c).setMessage(
				c.getString(R.string.select_details));

		View v = View.inflate(c, R.layout.sendinfo, null);
		final TextView preview = (TextView) v
				.findViewById(R.id.TextView_Preview);
		preview.setTextColor(Color.BLACK);

		// The first preview includes both number and name, matching the two check items, which
		// both start checked.
		info.Text = "";

		for (ContactItem contact : contactsInfo) {
			// For one contact with number 123 and name A, each pass adds "123\n" followed by "<A>
			// \n".
			info.Text += contact.GetContactInfo().GetNumber(c) + "\n";
			info.Text += "<" + contact.GetName() + "> " + "\n";
		}

		preview.setText(info.Text);

		builder.setCheckItems(
				new String[] { c.getString(R.string.name),
						c.getString(R.string.number) },
				new String[] { c.getString(R.string.include_name),
						c.getString(R.string.include_number) },
				new boolean[] { true, true }, null,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The check states are read from the dialog's item adapter rather than
						// from the click position, so the preview follows both boxes after every
						// click.
						ListButtonAdapter listAdapter = builder
								.GetItemAdapter();
						boolean name = listAdapter.GetCheck(0);
						boolean number = listAdapter.GetCheck(1);

						// The text is rebuilt from the start on every click; with both boxes
						// cleared it becomes empty, and OK would then pass an empty string.
						info.Text = "";

						for (ContactItem contact : contactsInfo) {
							if (number)
								info.Text += contact.GetContactInfo().GetNumber(
										c)
										+ "\n";
							if (name)
								info.Text += "<" + contact.GetName() + "> "
										+ "\n";
						}

						preview.setText(info.Text);
					}
				}).setContentView(v).setNegativeButton(android.R.string.cancel,
				null).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// Passes the text as last shown in the preview, not text recomputed at
						// this point.
						task.OnInfoSelected(info.Text);
					}
				}).show();

	}

	public static void ShowDoneToast(Context context) {
		Toast.makeText(context, context.getString(R.string.done),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Variant used by the number spinner: after a successful insert the spinner is rebuilt so the
	 * new number appears, and cancelling moves the spinner back to position 0 so the create-new
	 * entry does not stay selected.
	 */
	public static void ShowNewPhoneNumber(final Context c,
			final Spinner phoneMenu, final ContactItem contact) {

		View v = View.inflate(c, R.layout.new_number, null);
		final EditText input = (EditText) v.findViewById(R.id.EditText_Number);
		final Spinner type = (Spinner) v.findViewById(R.id.Spinner_Type);
		GCUtils.CreatePhoneTypeSpinner(c, type);

		GCUtils.GetOptionDialog(c)
				.setMessage(c.getString(R.string.new_phone))
				.setContentView(v)
			.setPositiveButton(c.getString(R.string.save),
				new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// An empty number shows the alert; the spinner keeps its current
								// selection.
								if (input.getText().toString().equals(""))
									ShowNoNumberAlert(c);
								else {

								Uri uri = ContactManager.Manager()
										.InsertPhoneNumber(
												c,
												contact.GetId(),
												input.getText().toString(),
												GetPhoneTypeResult(type));
									if (uri != null) {
										CreatePhoneNumberSpinner(c, contact,
												phoneMenu);
									}
								}
							}
						}).setCancelListener(
						new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								phoneMenu.setSelection(0);
							}
						}).setNegativeButton(c.getString(android.R.string.cancel),
						null).show();
	}

	/**
	 * Sets the title again after GetAlertDialog has already set the same alert title.
	 */
	public static void ShowNoNumberAlert(Context c) {
		GetAlertDialog(c).setTitle(c.getString(R.string.alert)).setMessage(
				c.getString(R.string.no_number)).setPositiveButton(
				c.getString(android.R.string.ok), null).show();
	}

	/**
	 * Launches this app's PickContactActivity by class, passing the number and the contact MIME
	 * type from ContactManager; the chosen contact comes back under
	 * INTENT_PICK_CONTACT_INSERT_NUMBER. A null or empty number shows the alert instead.
	 */
	public static void StartPickContactForInsertNumberIntent(Activity activity,
			String number) {
		if (number == null) {
			ShowNoNumberAlert(activity);
		} else if (number.equals("")) {
			ShowNoNumberAlert(activity);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactManager.Manager().GetContactMimeType(true));
			intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
			intent.setClass(activity, PickContactActivity.class);
			activity.startActivityForResult(intent,
			GCUtils.INTENT_PICK_CONTACT_INSERT_NUMBER);
		}

	}

	/**
	 * Creates a SIM entry from a name and one number. Empty fields show an alert and create
	 * nothing; the listener is called without a null check, so callers must supply one.
	 */
	public static void ShowNewSIMCardContactDialog(final Context context,
			final OnContactCreated onCreatedListener) {
		View v = View.inflate(context, R.layout.new_sim_contact, null);
		final EditText nameE = (EditText) v.findViewById(R.id.EditText_Name);
		final EditText numberE = (EditText) v
				.findViewById(R.id.EditText_Number);

		new GCDialog.Builder(context)
			.setContentView(v)
			.setDialogType(1)
				.setTitle(R.string.new_contact).setMessage(R.string.new_sim_contact)
			.setNegativeButton(
						android.R.string.cancel, null)
			.setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (nameE.getText().toString().length() == 0
										|| numberE.getText().toString()
												.length() == 0) {
									new GCDialog.Builder(context)
											.setDialogType(0)
													.setTitle(R.string.alert)
													.setMessage(
													R.string.nn_cannot_empty)
													.setNegativeButton(R.string.confirm, null)
													.show();

									return;
								}

								// CreateNewContactInSIM takes an array of numbers; this form
								// always passes exactly one.
								Uri uri = ContactManager.Manager()
										.CreateNewContactInSIM(
												context,
												nameE.getText().toString(),
												new String[] { numberE
														.getText().toString() });

								if (uri != null) {
									MainActivityUpdater.Updater().AddGroup(ContactManager.GROUPID_SIM);
									onCreatedListener.OnCreated(uri);
								}

							}
						}).show();
	}

	/**
	 * Creates a contact in the group's account with one typed number, then adds it to the group.
	 * If the contact is created but the membership fails, -2 is reported instead of the group, and
	 * the listener still receives the new contact's URI.
	 */
	static void ShowQuickNewContactDialog(final Context context,
			final GroupInfoAdapter group,
			final OnContactCreated onCreatedListener) {

		View v = View.inflate(context, R.layout.quick_new_contact, null);
		final EditText nameE = (EditText) v.findViewById(R.id.EditText_Name);
		final EditText numberE = (EditText) v
				.findViewById(R.id.EditText_Number);
		final Spinner type = (Spinner) v.findViewById(R.id.Spinner_Type);
		GCUtils.CreatePhoneTypeSpinner(context, type);

		new GCDialog.Builder(context)
			.setContentView(v)
			.setDialogType(1)
					.setTitle(context.getString(R.string.new_contact))
				.setMessage(
							context.getString(R.string.quick_new_contact))
			.setNegativeButton(
							context.getString(android.R.string.cancel),
							null)
			.setPositiveButton(
							context.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (nameE.getText().toString().length() == 0
											|| numberE.getText().toString()
													.length() == 0) {
										new GCDialog.Builder(context)
												.setDialogType(0)
														.setTitle(
												context
												.getString(R.string.alert))
										.setMessage(
																context.getString(R.string.nn_cannot_empty))
														.setNegativeButton(
														context.getString(R.string.confirm),
												null).show();

										// The dialog closes even after this alert, so the typed
										// values are lost.
										return;
									}

									Uri uri = ContactManager
											.Manager()
											.CreateNewContact(
													context,
													nameE.getText()
															.toString(),
													numberE.getText()
															.toString(),
													GetPhoneTypeResult(type),
													group.GroupInfo
															.GetAccountType(),
													group.GroupInfo
															.GetAccountName());

									if (uri != null) {
										Uri groupResult = ContactManager
												.Manager().AddContactToGroup(
														context, uri,
														group.GetId());
										if (groupResult != null) {
											MainActivityUpdater.Updater().AddGroup(
													group.GetId());
										} else {
											MainActivityUpdater.Updater().AddGroup(
													-2);
										}

										onCreatedListener.OnCreated(uri);
									}
								}
							}).show();

	}

	/**
	 * Same form as the group variant, but the contact is created only in the given account, and
	 * the no-group list is reported.
	 */
	static void ShowQuickNewContactDialog(final Context context,
			final String accoutName, final String accountType,
			final OnContactCreated onCreatedListener) {

		View v = View.inflate(context, R.layout.quick_new_contact, null);
		final EditText nameE = (EditText) v.findViewById(R.id.EditText_Name);
		final EditText numberE = (EditText) v
				.findViewById(R.id.EditText_Number);
		final Spinner type = (Spinner) v.findViewById(R.id.Spinner_Type);
		GCUtils.CreatePhoneTypeSpinner(context, type);

		new GCDialog.Builder(context)
			.setContentView(v)
			.setDialogType(1)
					.setTitle(context.getString(R.string.new_contact))
				.setMessage(
							context.getString(R.string.quick_new_contact))
			.setNegativeButton(
							context.getString(android.R.string.cancel),
							null)
			.setPositiveButton(
							context.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (nameE.getText().toString().length() == 0
											|| numberE.getText().toString()
													.length() == 0) {
										new GCDialog.Builder(context)
												.setDialogType(0)
														.setTitle(
												context
												.getString(R.string.alert))
										.setMessage(
																context.getString(R.string.nn_cannot_empty))
														.setNegativeButton(
														context.getString(R.string.confirm),
												null).show();

										return;
									}

									Uri uri = ContactManager
											.Manager()
											.CreateNewContact(
													context,
													nameE.getText()
															.toString(),
													numberE.getText()
															.toString(),
													GetPhoneTypeResult(type),
													accountType, accoutName);

									if (uri != null) {

										MainActivityUpdater.Updater().AddGroup(ContactManager.GROUPID_NON);

										onCreatedListener.OnCreated(uri);
									}
								}
							}).show();

	}

	/**
	 * Runs through runOnUiThread, so it can be called from a worker thread with an Activity at
	 * hand.
	 */
	public static void ShowErrorMsg(final Activity a, final String msg) {
		a.runOnUiThread(new Runnable() {
			public void run() {
				new GCDialog.Builder(a).setTitle(R.string.error).setMessage(msg)
				.setNegativeButton(android.R.string.ok, null).show();
				
			}
		});
	}
	
	/**
	 * Shows the dialog directly, so it must be called on the UI thread.
	 */
	public static void ShowAlertDialog(final Context c,final String msg) {
			new GCDialog.Builder(c).setTitle(R.string.alert).setMessage(msg)
					.setNegativeButton(android.R.string.ok, null).show();
	}
	
	/**
	 * Posts the dialog to the given Handler, which must run on the UI thread's looper for the
	 * dialog to show.
	 */
	public static void ShowErrorMsg(final Context a,final Handler UIHandler,  final String msg) {
		UIHandler.post(new Runnable() {
			public void run() {
				new GCDialog.Builder(a).setTitle(R.string.error).setMessage(msg)
				.setNegativeButton(android.R.string.ok, null).show();

			}
		});
	}
	public static void ShowAlertDialog(final Context c, final Handler UIHandler, final String msg) {
		UIHandler.post(new Runnable() {
			public void run() {
				new GCDialog.Builder(c).setTitle(R.string.alert).setMessage(msg)
				.setNegativeButton(android.R.string.ok, null).show();
			}
		});
	}

	/**
	 * An ACTION_VIEW intent with the messaging MIME type opens a message composer with infoToSend
	 * prefilled in the body.
	 */
	static void StartSendInfoToOtherIntent(Activity activity,
			String infoToSend) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", infoToSend);
		it.setType("vnd.android-dir/mms-sms");
		activity.startActivity(it);
	}

	/**
	 * Get-pro only opens a second dialog with a coming-soon message; nothing is launched.
	 */
	public static void ShowGetProVersionDialog(final Context c) {
		GetAlertDialog(c).setMessage(R.string.alert_msg_lite_version)
				.setNegativeButton(R.string.confirm, null).setPositiveButton(
						R.string.get_pro,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								GetConfirmDialog(c).setMessage(
										R.string.coming_soon).setPositiveButton(
										android.R.string.ok, null).show();
							}
						}).show();
	}

	/**
	 * Wraps the single contact in a one-element array so the format matches the multi-contact
	 * form.
	 */
	public static void StartSendNumberToOtherIntent(final Activity activity,
			final ContactItem contactItem) {
		StartSendNumberToOtherIntent(activity,
				new ContactItem[] { contactItem });

	}
	
	/**
	 * Builds the same "number<name>;" text as the clipboard copy, but substitutes the system
	 * unknown-name string for a null name, then opens the composer with it.
	 */
	public static void StartSendNumberToOtherIntent(final Activity activity,
			final ContactItem[] contactItems) {
		String output = "";

		for (int i = 0; i < contactItems.length; i++) {
			String name = contactItems[i].GetName();
			if (name == null)
				name = activity.getString(android.R.string.unknownName);

			output += contactItems[i].GetContactInfo().GetNumber(activity)
					+ "<" + name + ">;";
		}

		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", output);
		it.setType("vnd.android-dir/mms-sms");
		activity.startActivity(it);
	}

	/**
	 * Single-number form: a null name becomes "noname" and no trailing semicolon is added, so the
	 * body looks like "123<A>".
	 */
	public static void StartSendNumberToOtherIntent(final Activity activity,
			final String number, String name) {
		if (name == null)
			name = "noname";
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.putExtra("sms_body", number + "<" + name + ">");
		it.setType("vnd.android-dir/mms-sms");
		activity.startActivity(it);
	}

	/**
	 * A null or empty number shows the alert; otherwise the smsto: URI opens a composer addressed
	 * to that number.
	 */
	public static void StartSendSMSToNumber(Activity activity, String number) {
		if (number == null) {
			ShowNoNumberAlert(activity);
		} else if (number.equals("")) {
			ShowNoNumberAlert(activity);
		} else {
			Uri uri = Uri.parse("smsto:" + number);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			activity.startActivity(it);
		}
	}

	/**
	 * Joins the numbers with ';' after each one, giving for example "sms:123;456;", and sends a
	 * single compose intent addressed to all of them.
	 */
	public static void StartSendSMSToMultiple(Activity activity,
			ContactItem[] contacts) {

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < contacts.length; i++) {
			builder
					.append(contacts[i].GetContactInfo().GetNumber(activity));
			builder.append(";");
		}

		Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"
				+ builder.toString()));
		activity.startActivity(smsIntent);

	}

	/**
	 * Confirm only dismisses the dialog; the see-how button opens the plugin development page with
	 * an ACTION_VIEW intent.
	 */
	public static void ShowPluginInfo(Activity a) {
		new GCDialog.Builder(a)
				.setDialogType(3).setHeaderIcon(
						R.drawable.btn_info).setTitle(R.string.plugin_info)
				.setMessage(R.string.plugin_support).setPositiveButton(
						R.string.confirm, null).setNegativeButton(
						R.string.see_how,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String url = "https://docs.example/plug-in-development";

								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								a.startActivity(i);
							}
						}).show();
	}

	/**
	 * The context is cast to Activity when Run is pressed, so it must be an Activity.
	 */
	public static void ShowSinglePlugin(final Context context,
			final PluginCApp.PluginInfo info) {

		new GCDialog.Builder(context)
			.setDialogType(3)
			.setHeaderIcon(info.Icon)
			.setTitle(info.DisplayTitle)
			.setMessage(info.Description)
			.setPositiveButton("Run",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							RunSingleContactPlugin((Activity) context, info);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();

	}

	/**
	 * Starts the plugin's own component by package and class name and passes one contact as a
	 * Bundle under "contact:0" with "count" set to 1, the same layout RunMultipleContactPlugin
	 * uses.
	 */
	public static void RunSingleContactPlugin(Activity activity,
			PluginCApp.PluginInfo pInfo) {

		ContactItem contact = pInfo.Contact;

		Intent i = new Intent();
		i.setComponent(new ComponentName(pInfo.PackageName, pInfo.ClassName));

		Bundle data = new Bundle();
		data.putString("name", contact.GetName());
		data.putString("number", contact.GetContactInfo().GetNumber(activity));
		data.putLong("id", contact.GetId());
		// The photo bytes are read from ContactManager here and embedded in the intent.
		data.putByteArray("photo", ContactManager.Manager().GetContactPhotoData(activity, contact.GetId()));
		
		// Both branches store the value of IsSimContact under "is_sim".
		if (contact.GetContactInfo().IsSimContact)
			data.putBoolean("is_sim", true);
		else
			data.putBoolean("is_sim",false);
		
		i.putExtra("contact:0", data);
		i.putExtra("count", 1);

		activity.startActivity(i);
	}

	/**
	 * Deletes the plugin file from the gc_plugin folder on external storage and reloads the plugin
	 * grid only when File.delete returned true.
	 */
	public static void DeletePlugin(final Context context,
			final PluginCApp.PluginInfo info,final GridView gridView) {

		GetConfirmDialog(context)
			.setMessage("Delete plug-in file <" + info.FileName + ">?")
			.setNegativeButton(android.R.string.cancel, null)
			.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							String sdpath = Environment
									.getExternalStorageDirectory().getPath();
							
							File f = new File(sdpath + "/gc_plugin/" + info.FileName);

							boolean result = f.delete();

							if (result)
								ReloadPlugin(context,gridView);
						}
					}).show();
	}
	
	/**
	 * Reloads plugins with the loader that matches PluginCApp.IsMultiple, then pushes PluginCApp's
	 * refreshed titles, descriptions and icons into the grid. The grid's adapter must be a
	 * ContactAppAdapter for the cast to succeed.
	 */
	static void ReloadPlugin(Context context,GridView grid)
	{
		if (PluginCApp.IsMultiple)
			PluginCApp.LoadMultiplePlugin(context, context.getPackageManager());
		else
			PluginCApp.LoadPlugin(context,context.getPackageManager());
		
		ContactAppAdapter adapter = (ContactAppAdapter)grid.getAdapter();
		
		adapter.SetButton(PluginCApp.Titles,PluginCApp.Descs, PluginCApp.Icons,R.drawable.selector_plugin_btn);
	}

	public static void ShowMultiplePlugin(final Context context,
			final PluginCApp.PluginInfo info) {
		new GCDialog.Builder(context)
			.setDialogType(3)
			.setHeaderIcon(info.Icon)
			.setTitle(info.DisplayTitle)
			.setMessage(info.Description)
				.setPositiveButton("Run",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							RunMultipleContactPlugin((Activity) context, info);
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Passes each contact as a Bundle under "contact:0", "contact:1" and so on, with "count"
	 * giving how many to read. An empty array sends count 0 and sets no data URI.
	 */
	public static void RunMultipleContactPlugin(Activity activity,
			PluginCApp.PluginInfo pInfo) {
		ContactItem[] contacts = pInfo.Contacts;

		Intent i = new Intent();
		i.setComponent(new ComponentName(pInfo.PackageName, pInfo.ClassName));
		i.putExtra("count", contacts.length);
		for (int j = 0; j < contacts.length; j++) {
			ContactItem contact = contacts[j];

			Bundle data = new Bundle();

			data.putString("name", contact.GetName());
			data.putString("number", contact.GetContactInfo().GetNumber(
					activity));
			data.putLong("id", contact.GetId());
			data.putByteArray("photo", ContactManager.Manager().GetContactPhotoData(activity, contact.GetId()));
			
			if (contact.GetContactInfo().IsSimContact)
				data.putBoolean("is_sim", true);
			else
				data.putBoolean("is_sim",false);
			
			// Each pass replaces the intent's data, so after the loop it holds the URI of the last
			// contact only.
			i.setData(ContactManager.Manager().GetContactUri(contact.GetContactInfo(),contact.GetContactInfo().IsSimContact));
			i.putExtra("contact:" + String.valueOf(j), data);
		}

		activity.startActivity(i);
	}

	/**
	 * The result comes back under INTENT_ORDER_GROUP.
	 */
	public static void StartGroupOrderActivity(Activity activity) {
		Intent i = new Intent();
		i.setClassName(activity, GroupOrderActivity.class.getName());
		activity.startActivityForResult(i, INTENT_ORDER_GROUP);
	}

	/**
	 * The result comes back under INTENT_THEME_SETTING.
	 */
	public static void StartThemeActivity(Activity activity) {
		Intent i = new Intent();
		i.setClassName(activity, ThemeSettingActivity.class.getName());
		activity.startActivityForResult(i, INTENT_THEME_SETTING);
	}

	/**
	 * Splits the colour into channels, binds four seek bars to them through one shared listener
	 * and rebuilds the packed colour, the previews and the hex label on every change. Done passes
	 * the last packed colour to the listener; Cancel discards it. For 0x80FF0000 the channels
	 * start at A=128, R=255, G=0 and B=0.
	 */
	public static void ShowCustomColorDialog(Context context, int color,
			final ColorPickerDialog.OnColorChangedListener changedListener) {

		final GCColor colorObj = new GCColor();
		colorObj.Color = color;
		colorObj.A = Color.alpha(color);
		colorObj.R = Color.red(color);
		colorObj.G = Color.green(color);
		colorObj.B = Color.blue(color);

		final Context c = context;

		View v = View.inflate(c, R.layout.custom_color, null);
		final ImageView sample = (ImageView) v
				.findViewById(R.id.ImageView_ColorPreview);
		final ImageView sampleBack = (ImageView) v
		.findViewById(R.id.ImageView_ColorPreview_Back);
		
		final TextView scheme = (TextView) v
				.findViewById(R.id.TextView_ColorScheme);
		final TextView textA = (TextView) v.findViewById(R.id.TextView_Alpha);
		final TextView textR = (TextView) v.findViewById(R.id.TextView_Red);
		final TextView textG = (TextView) v.findViewById(R.id.TextView_Green);
		final TextView textB = (TextView) v.findViewById(R.id.TextView_Blue);

		// Labels are filled before the bars are set, because setProgress calls the listener only
		// when the value actually changes.
		textA.setText(c.getString(R.string.alpha) + colorObj.A);
		textR.setText(c.getString(R.string.red) + colorObj.R);
		textG.setText(c.getString(R.string.green) + colorObj.G);
		textB.setText(c.getString(R.string.blue) + colorObj.B);

		SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The tag set on each bar below, 0 to 3, picks which channel this change belongs
				// to.
				int tag = (Integer) seekBar.getTag();
				switch (tag) {
				case 0:
					colorObj.A = progress;
					textA.setText(c.getString(R.string.alpha) + colorObj.A);
					break;
				case 1:
					colorObj.R = progress;
					textR.setText(c.getString(R.string.red) + colorObj.R);
					break;
				case 2:
					colorObj.G = progress;
					textG.setText(c.getString(R.string.green) + colorObj.G);
					break;
				case 3:
					colorObj.B = progress;
					textB.setText(c.getString(R.string.blue) + colorObj.B);
					break;
				}
				// Moving green to 64 from the example colour gives argb(128, 255, 64, 0), that is
				// 0x80FF4000.
				colorObj.Color = Color.argb(colorObj.A, colorObj.R, colorObj.G,
						colorObj.B);
					Drawable d = new ColorDrawable(colorObj.Color);
				sample.setImageDrawable(d);
					sampleBack.setImageDrawable(d);
				// Integer.toHexString drops leading zeros, so a colour with alpha 0 and red 255
				// shows as "ff0000".
				scheme.setText(c.getString(R.string.color_scheme)
						+ Integer.toHexString(colorObj.Color));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

		};

		SeekBar temp = (SeekBar) v.findViewById(R.id.SeekBar_Alpha);
		// The tag must be set before the listener is attached and the progress set, because the
		// listener reads the tag as soon as progress changes.
		temp.setTag(0);
		temp.setOnSeekBarChangeListener(l);
		temp.setProgress(colorObj.A);

		temp = (SeekBar) v.findViewById(R.id.SeekBar_Red);
		temp.setTag(1);
		temp.setOnSeekBarChangeListener(l);
		temp.setProgress(colorObj.R);

		temp = (SeekBar) v.findViewById(R.id.SeekBar_Green);
		temp.setTag(2);
		temp.setOnSeekBarChangeListener(l);
		temp.setProgress(colorObj.G);

		temp = (SeekBar) v.findViewById(R.id.SeekBar_Blue);
		temp.setTag(3);
		temp.setOnSeekBarChangeListener(l);
		temp.setProgress(colorObj.B);

		new GCDialog.Builder(c).setContentView(v)
								.setDialogType(3)
		.setTitle(c.getString(R.string.custom_color)).setMessage(
				c.getString(R.string.custom_color)).setPositiveButton(
				c.getString(R.string.done),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						changedListener.colorChanged(colorObj.Color);
					}
				}).setNegativeButton(c.getString(android.R.string.cancel),
		new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Builds an image-picker intent with crop extras for aspect ratio, output size, scaling and
	 * face detection; these extras take effect only in a picker app that reads them.
	 */
	public static Intent GetPickAndCropIntent(int aspectX, int aspectY,
			int outputWidth, int outputHeight, boolean setScale,
			boolean returnData, String ouputFormat, Uri mFileReturn,
			boolean noFaceDetection) {

		Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);

		i.setType("image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", aspectX);
		i.putExtra("aspectY", aspectY);
		i.putExtra("outputX", outputWidth);
		i.putExtra("outputY", outputHeight);
		i.putExtra("scale", setScale);
		i.putExtra("return-data", returnData);

		// When data is not returned inline, the cropped image is written to mFileReturn instead,
		// so the caller must pass a writable URI in that case.
		if (!returnData)
			i.putExtra("output", mFileReturn);

		i.putExtra("outputFormat", ouputFormat);
		
		i.putExtra("noFaceDetection", noFaceDetection);

		return i;
	}
	
}
