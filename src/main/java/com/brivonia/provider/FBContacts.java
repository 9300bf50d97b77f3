package com.brivonia.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FBContacts {
	
	/**
	 * Every CONTENT_URI below is built from this string, so it must match the authority the
	 * provider is registered under.
	 */
	public static final String AUTHORITY = "com.brivonia.provider.FBContacts";
	
	public static final class Contacts implements BaseColumns 
	{
		public static final String FACEBOOK_ID = "facebook_id";
		public static final String FACEBOOK_NAME = "facebook_name";
		public static final String FACEBOOK_FIRST_NAME = "facebook_first_name";
		public static final String FACEBOOK_LAST_NAME = "facebook_last_name";
		public static final String FACEBOOK_LINK = "facebook_link";
		public static final String FACEBOOK_EMAIL = "facebook_email";
		public static final String FACEBOOK_NUMBER = "facebook_number";
		public static final String FACEBOOK_BIRTHDAY = "facebook_birthday";
		public static final String FACEBOOK_LASTED_FEED = "facebook_lasted_feed";
		public static final String FACEBOOK_PROFILE_PHOTO = "facebook_profile_photo";
		public static final String FACEBOOK_PROFILE_PHOTO_URL = "facebook_profile_photo_url";
		public static final String FACEBOOK_OWNER_ID = "facebook_owner_id";
		public static final String IS_USE_GCAPP = "is_use_gcapp";
		public static final String FACEBOOK_IN_LIST = "facebook_in_list";
		public static final String HAS_SYNC_CONTACT = "has_sync_contact";	
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.groupcontact.fbcontacts";
		
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.groupcontact.fbcontacts";

		/**
		 * Sorts rows by the sync flag descending, then by name, giving "has_sync_contact DESC,
		 * facebook_name".
		 */
		public static final String DEFAULT_SORT_ORDER = HAS_SYNC_CONTACT + " DESC, " + FACEBOOK_NAME;
		
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/fbcontacts");
	}
	public static final class SyncContactTable implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/synccontacttable");
		//The content provider MIME type for a list of sync records
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.groupcontact.synccontacttable";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.groupcontact.synccontacttable";
		/**
		 * Referring to FACEBOOK_OWNER_ID before its declaration compiles because the reference is
		 * qualified and names a compile-time constant, so the sort order is "facebook_owner_id".
		 */
		public static final String DEFAULT_SORT_ORDER = SyncContactTable.FACEBOOK_OWNER_ID;
		public static final String FACEBOOK_OWNER_ID = "facebook_owner_id";
		public static final String FACEBOOK_ID = "facebook_id";
		public static final String LASTTIME_SYNC = "lasttime_sync";
		public static final String RAW_CONTACT_ID = "rawcontact_id";
	}
	public static final class FriendList implements BaseColumns 
	{
		public static final String FACEBOOK_LIST_ID = "facebook_list_id";
		public static final String FACEBOOK_NAME = "facebook_name";
		/**
		 * Unlike the other tables, the owner column here is named "owner_id", so queries on this
		 * table must use this constant rather than Contacts.FACEBOOK_OWNER_ID.
		 */
		public static final String FACEBOOK_OWNER_ID = "owner_id";
		public static final String FACEBOOK_MEMBER_COUNT = "member_count";
		public static final String GROUP_ID = "group_id";
			
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.groupcontact.fbfriendlist";
		
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.groupcontact.fbfriendlist";

		public static final String DEFAULT_SORT_ORDER = FACEBOOK_NAME;
		
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/fbfriendlist");
	}
	
	public static final class FriendListMembership implements BaseColumns
	{
		/**
		 * Pairs a friend list id with a member; the member columns that follow carry the same
		 * strings as the matching Contacts columns.
		 */
		public static final String FACEBOOK_LIST_ID = "facebook_list_id";
		public static final String FACEBOOK_ID = "facebook_id";
		public static final String FACEBOOK_NAME = "facebook_name";
		public static final String FACEBOOK_FIRST_NAME = "facebook_first_name";
		public static final String FACEBOOK_LAST_NAME = "facebook_last_name";
		public static final String FACEBOOK_LINK = "facebook_link";
		public static final String FACEBOOK_EMAIL = "facebook_email";
		public static final String FACEBOOK_NUMBER = "facebook_number";
		public static final String FACEBOOK_BIRTHDAY = "facebook_birthday";
		public static final String FACEBOOK_LASTED_FEED = "facebook_lasted_feed";
		public static final String FACEBOOK_PROFILE_PHOTO_URL = "facebook_profile_photo_url";
		public static final String FACEBOOK_OWNER_ID = "facebook_owner_id";
		public static final String IS_USE_GCAPP = "is_use_gcapp";
		public static final String HAS_SYNC_CONTACT = "has_sync_contact";		
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.groupcontact.fbfriendlistmembership";
		
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.groupcontact.fbfriendlistmembership";

		/**
		 * Uses the same ordering as Contacts.DEFAULT_SORT_ORDER: rows with the sync flag set come
		 * first, then rows are ordered by name.
		 */
		public static final String DEFAULT_SORT_ORDER = HAS_SYNC_CONTACT + " DESC, " + FACEBOOK_NAME;
		
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/fbfriendlistmembership");
	}
}
