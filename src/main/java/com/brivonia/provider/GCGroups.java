package com.brivonia.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Represent Table contains group info
 *
 */
public final class GCGroups 
{
	
	/**
	 * Holds the URI, MIME types and column names for the groups table. BaseColumns supplies the
	 * _ID and _COUNT names.
	 */
	public static final class Groups implements BaseColumns 
	{  
		  
		/**
		 * CONTENT_URI is built from this value, so changing it changes the authority of every
		 * groups URI.
		 */
		public static final String AUTHORITY = "com.brivonia.provider.Groups";  
		  
		/** 
		 * The content:// style URL for this table 
		 */  
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/groups");  
		  
		/** 
		 * The MIME type of {@link #CONTENT_URI} providing a directory of groups. 
		 */  
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.groupcontact.groups";  
		  
		/** 
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single group. 
		 */  
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.groupcontact.groups";

		/** 
		 * The display order column name
		 */  
		public static final String ORDER = "display_order";  
		  
		/** 
		 * The group id column name
		 */  
		public static final String GROUP_ID = "group_id";  
		  
		/** 
		 * The color column name
		 */  
		public static final String COLOR = "color";  
		  
		/** 
		 * The number display row column name
		 */  
		public static final String NUM_DISPLAY_ROW = "num_display_row";

		/** 
		 * The ringtone column name
		 */  
		public static final String RINGTONE = "ringtone";  
		
		/** 
		 * The ringtone displayName column name
		 */  
		public static final String RINGTONE_DISPLAYNAME = "ringtone_displayname";  
		  
		/** 
		 * The photo column name
		 */  
		public static final String PHOTO = "photo";  
		
		/**
		 * Height and width are both 200, so group photos use a square size.
		 */
		public static final int PHOTO_HEIGHT = 200; 
		
		public static final int PHOTO_WIDTH = 200; 

		/** 
		 * The default sort order for this table 
		 */  
		public static final String DEFAULT_SORT_ORDER = "display_order";  
	}
}
