/*
 * Holds the app's display constants and wraps its stored settings as static getters and setters
 * over the default SharedPreferences, with each accessor fetching that store from the Context it
 * is given. Setters write with commit(), so they block until the value is on disk and return
 * whether that write succeeded. Getters return a fixed default when a key has never been written.
 * Theme values are gathered into a Theme object that Theme(context) caches in mTheme, DefaultTheme
 * resets in memory only, and SaveTheme writes back key by key. Pixel sizes are scaled by the
 * static Density field, and OnChangeReloadAll requests a full reload when one of a fixed set of
 * keys changes.
 */
package com.brivonia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Random;

/**
 * All members are static, so the class is used without an instance and its mutable fields act as
 * process-wide state shared by every caller.
 */
public class AppConfig {

	/**
	 * Scale factor that every pixel helper below multiplies in; it starts at 1, so until it is
	 * assigned those helpers return unscaled sizes, e.g. GetPhotoWidth gives 90 instead of 180 on
	 * a Density of 2.0.
	 */
	public static float Density = 1;
	public static int CONTACT_PHOTO_WIDTH;
	/**
	 * Base photo size in unscaled units; GetPhotoWidth and GetPhotoHeight multiply it by Density
	 * and truncate toward zero.
	 */
	static int PHOTO_WIDTH = 90;
	static int PHOTO_HEIGHT = 90;
	/**
	 * Unscaled corner size; GetPhotoCorner turns it into pixels, e.g. 10 * 1.5 = 15.
	 */
	public static final int CORNER = 10;
	public static int CONTACTAREA_CORNER = 3;
	public static int GROUP_EDITBAR_CORNER = 3;

	public static int VALUE_MAIN_COLOR = Color.argb(255, 0x00, 0x80, 0xCC);
	/**
	 * The 22 palette entries all carry alpha 200 of 255, so group colors are slightly see-through;
	 * GetDefaultGroupColor maps index 0 to COLOR_1 up to index 21 for COLOR_22.
	 */
	public static final int VALUE_DEFAULT__GROUP_COLOR_1 = Color.argb(200, 0x00, 0xB0, 0xD8);// 蓝色
	public static final int VALUE_DEFAULT__GROUP_COLOR_2 = Color.argb(200, 0x57, 0xB6, 0xDD);// 蓝色
	public static final int VALUE_DEFAULT__GROUP_COLOR_3 = Color.argb(200, 0xAE, 0xDE, 0xE4);// 蓝色
	public static final int VALUE_DEFAULT__GROUP_COLOR_4 = Color.argb(200, 0x74, 0xB6, 0x4A);// 绿色
	public static final int VALUE_DEFAULT__GROUP_COLOR_5 = Color.argb(200, 0xBE, 0xD6, 0x3A);// 绿色
	public static final int VALUE_DEFAULT__GROUP_COLOR_6 = Color.argb(200, 0xE4, 0x40, 0x44);// 红色
	public static final int VALUE_DEFAULT__GROUP_COLOR_7 = Color.argb(200, 0xE7, 0x6E, 0x34);// 红色
	public static final int VALUE_DEFAULT__GROUP_COLOR_8 = Color.argb(200, 0xFC, 0xBA, 0x63);
	public static final int VALUE_DEFAULT__GROUP_COLOR_9 = Color.argb(200, 0xBE, 0x1E, 0x2D);// 暗红色
	public static final int VALUE_DEFAULT__GROUP_COLOR_10 = Color.argb(200, 0xEE, 0x40, 0x36);// 暗红色
	public static final int VALUE_DEFAULT__GROUP_COLOR_11 = Color.argb(200, 0xF0, 0x5A, 0x28);// 暗红色
	public static final int VALUE_DEFAULT__GROUP_COLOR_12 = Color.argb(200, 0xF6, 0x92, 0x1E);// 橙色
	public static final int VALUE_DEFAULT__GROUP_COLOR_13 = Color.argb(200, 0xFA, 0xAF, 0x40);// 橙色
	public static final int VALUE_DEFAULT__GROUP_COLOR_14 = Color.argb(200, 0xF9, 0xEC, 0x31);
	public static final int VALUE_DEFAULT__GROUP_COLOR_15 = Color.argb(200, 0xD6, 0xDE, 0x23);
	public static final int VALUE_DEFAULT__GROUP_COLOR_16 = Color.argb(200, 0x8B, 0xC5, 0x3F);// 暗绿色
	public static final int VALUE_DEFAULT__GROUP_COLOR_17 = Color.argb(200, 0x37, 0xB3, 0x4A);// 暗绿色
	public static final int VALUE_DEFAULT__GROUP_COLOR_18 = Color.argb(200, 0x00, 0x93, 0x45);// 暗绿色
	public static final int VALUE_DEFAULT__GROUP_COLOR_19 = Color.argb(200, 0x00, 0xA6, 0x9C);
	public static final int VALUE_DEFAULT__GROUP_COLOR_20 = Color.argb(200, 0x26, 0xA4, 0xE0);// 蓝色
	public static final int VALUE_DEFAULT__GROUP_COLOR_21 = Color.argb(200, 0x1B, 0x75, 0xBB);
	public static final int VALUE_DEFAULT__GROUP_COLOR_22 = Color.argb(200, 0xE6, 0xE6, 0xE6);

	final static public String GC_GROUP_PREFS = "GCGroupPrefes";

	/**
	 * Listens for preference changes and triggers a full reload only for keys in GetReloadList; it
	 * reacts only to the SharedPreferences it has been registered on.
	 */
	public static SharedPreferences.OnSharedPreferenceChangeListener OnChangeReloadAll = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			// The reload keys are distinct, so at most one entry can match and ReloadAll runs no
			// more than once per change; a null key matches nothing because equals(null) is false.
			for (String str1 : GetReloadList()) {
				if (str1.equals(key)) {
					// Runs on whatever thread delivered the change callback, with no check on
					// which key value changed to.
					MainActivityUpdater.Updater().ReloadAll();
				}
			}
		}
	};

	// /**********************************************************************/
	// /*对于按照时间排序，使用int对应的功能是连接次数。只能向下兼容*/
	// /**********************************************************************/
	public final static int SORT_BY_TIMES = 0;
	/**
	 * Values stored under the three sort keys; every sort getter falls back to SORT_BY_TIMES (0)
	 * when nothing is stored.
	 */
	public final static int SORT_BY_NAME_AZ = 1;
	public final static int SORT_BY_NAME_ZA = 2;
	public final static int SORT_BY_CUSTOM = 0;

	/**
	 * Preference key names; each key must always be written with the type its getter reads,
	 * because SharedPreferences throws ClassCastException when a key holds a value of another
	 * type.
	 */
	final static String FIELD_SORT_METHOD_GROUP = "sort_method_group";
	final static String FIELD_IF_SHOW_NONGROUP = "if_show_nongroup";
	final static String FIELD_IF_SHOW_SIM_CONTACT = "if_show_sim_contact";

	final static String FIELD_SORT_METHOD_SEARCH = "sort_method_search";
	final static String FIELD_SORT_METHOD = "sort_method";

	final static String FIELD_FACEBOOK_ACCESSTOKEN = "facebook_access_token";
	final static String FIELD_FACEBOOK_EXPIRE = "facebook_expire";
	final static String FIELD_CURRENT_USER_ID = "facebook_current_user_id";

	final static String THEME_CONTACT_TEXTVIEW_MAXLINE = "theme_contact_textview_maxline";
	final static String THEME_CONTACT_TEXTVIEW_TEXTSIZE = "theme_contact_textview_textsize";
	final static String THEME_CONTACT_TEXTVIEW_BACKGROUND_RES = "theme_contact_textview_background_res";
	final static String THEME_CONTACT_TEXTVIEW_TEXTCOLOR = "theme_contact_textview_textcolor";

	final static String THEME_BACKGROUND_INDEX_TYPE = "theme_background_index_type";
	final static String THEME_BACKGROUND_INDEX_COLOR = "theme_background_index_color";
	final static String THEME_BACKGROUND_INDEX_RES = "theme_background_index_res";
	final static String THEME_BACKGROUND_INDEX_URI = "theme_background_index_uri";

	final static String FIELD_GROUP_FLING_SPEED = "field_group_fling_speed";
	final static String THEME_BACKGROUND_INGROUP_TYPE = "theme_background_ingroup_type";
	final static String THEME_BACKGROUND_INGROUP_COLOR = "theme_background_ingroup_color";
	final static String THEME_BACKGROUND_INGROUP_RES = "theme_background_ingroup_res";
	final static String THEME_BACKGROUND_INGROUP_URI = "theme_background_ingroup_uri";

	/**
	 * Only slots 2 through 9 have keys; the speed-dial accessors map a position onto one of these,
	 * and a slot's number and its name live under separate keys that are written independently.
	 */
	final static String FIELD_SPEED_DIAL_2 = "speed_dial_2";
	final static String FIELD_SPEED_DIAL_3 = "speed_dial_3";
	final static String FIELD_SPEED_DIAL_4 = "speed_dial_4";
	final static String FIELD_SPEED_DIAL_5 = "speed_dial_5";
	final static String FIELD_SPEED_DIAL_6 = "speed_dial_6";
	final static String FIELD_SPEED_DIAL_7 = "speed_dial_7";
	final static String FIELD_SPEED_DIAL_8 = "speed_dial_8";
	final static String FIELD_SPEED_DIAL_9 = "speed_dial_9";

	final static String FIELD_SPEED_DIAL_2_NAME = "speed_dial_2_name";
	final static String FIELD_SPEED_DIAL_3_NAME = "speed_dial_3_name";
	final static String FIELD_SPEED_DIAL_4_NAME = "speed_dial_4_name";
	final static String FIELD_SPEED_DIAL_5_NAME = "speed_dial_5_name";
	final static String FIELD_SPEED_DIAL_6_NAME = "speed_dial_6_name";
	final static String FIELD_SPEED_DIAL_7_NAME = "speed_dial_7_name";
	final static String FIELD_SPEED_DIAL_8_NAME = "speed_dial_8_name";
	final static String FIELD_SPEED_DIAL_9_NAME = "speed_dial_9_name";

	public final static String FIELD_IF_SHOW_CONNECTED_TIMES = "if_show_connected_times";
	public final static String FIELD_IF_TIMES_BY_CALLLOG = "if_times_by_calllog";
	public final static String FIELD_IF_SHOW_GROUP_ONLY = "if_show_group_only";
	public final static String FIELD_IF_SHOW_GROUP_ONLY_INDEX = "if_show_group_only_index";
	public final static String FIELD_IF_SHOW_UNPINNED = "if_show_unpinned";

	public final static String FIELD_IF_VIBRATE_DIAL = "if_vibrate_dial";
	public final static String FIELD_MAIN_COLOR = "main_color";
	public final static String FIELD_IF_SHOW_ANIM = "if_show_anim";
	public final static String FIELD_IF_SHOW_TIPS = "if_show_tips";

	/**
	 * Lazily built cache for GetReloadList; stays null until the first call.
	 */
	static String[] ReloadPreferenceList = null;

	/**
	 * Builds the six-key array on first call and returns the same array on every later call, so a
	 * caller that edits it changes what the listener reacts to.
	 */
	static String[] GetReloadList() {

		if (ReloadPreferenceList == null) {

			ReloadPreferenceList = new String[6];
			ReloadPreferenceList[0] = FIELD_IF_SHOW_UNPINNED;
			ReloadPreferenceList[1] = FIELD_IF_SHOW_GROUP_ONLY_INDEX;
			ReloadPreferenceList[2] = FIELD_IF_SHOW_NONGROUP;
			ReloadPreferenceList[3] = FIELD_IF_SHOW_SIM_CONTACT;
			ReloadPreferenceList[4] = FIELD_IF_TIMES_BY_CALLLOG;
			ReloadPreferenceList[5] = FIELD_SORT_METHOD_GROUP;
		}

		return ReloadPreferenceList;
	}

	/**
	 * Picks one of the 22 palette colors at random by seeding a new Random from the clock; two
	 * calls within the same millisecond get the same seed and so the same color.
	 */
	public static final int GetRandomColor() {
		Random trand = new Random(System.currentTimeMillis());

		// nextInt(22) yields 0 to 21, exactly the indices GetDefaultGroupColor maps, so the grey
		// fallback is never reached from here.
		int nrand = trand.nextInt(22);

		return GetDefaultGroupColor(nrand);
	}

	/**
	 * Maps a zero-based index to the one-based palette constant, e.g. tag 5 returns
	 * VALUE_DEFAULT__GROUP_COLOR_6.
	 */
	public static final int GetDefaultGroupColor(int tag) {

		switch (tag) {
		case 0:
			return VALUE_DEFAULT__GROUP_COLOR_1;

		case 1:
			return VALUE_DEFAULT__GROUP_COLOR_2;
		case 2:
			return VALUE_DEFAULT__GROUP_COLOR_3;
		case 3:
			return VALUE_DEFAULT__GROUP_COLOR_4;
		case 4:
			return VALUE_DEFAULT__GROUP_COLOR_5;
		case 5:
			return VALUE_DEFAULT__GROUP_COLOR_6;
		case 6:
			return VALUE_DEFAULT__GROUP_COLOR_7;
		case 7:
			return VALUE_DEFAULT__GROUP_COLOR_8;
		case 8:
			return VALUE_DEFAULT__GROUP_COLOR_9;
		case 9:
			return VALUE_DEFAULT__GROUP_COLOR_10;

		case 10:
			return VALUE_DEFAULT__GROUP_COLOR_11;
		case 11:
			return VALUE_DEFAULT__GROUP_COLOR_12;
		case 12:
			return VALUE_DEFAULT__GROUP_COLOR_13;
		case 13:
			return VALUE_DEFAULT__GROUP_COLOR_14;
		case 14:
			return VALUE_DEFAULT__GROUP_COLOR_15;
		case 15:
			return VALUE_DEFAULT__GROUP_COLOR_16;
		case 16:
			return VALUE_DEFAULT__GROUP_COLOR_17;
		case 17:
			return VALUE_DEFAULT__GROUP_COLOR_18;
		case 18:
			return VALUE_DEFAULT__GROUP_COLOR_19;
		case 19:
			return VALUE_DEFAULT__GROUP_COLOR_20;

		case 20:
			return VALUE_DEFAULT__GROUP_COLOR_21;
		case 21:
			return VALUE_DEFAULT__GROUP_COLOR_22;

		}

		// Any tag outside 0 to 21, including negatives, gets fully opaque mid grey instead of a
		// palette color.
		return Color.argb(0xff, 0x80, 0x80, 0x80);
	}

	/**
	 * This key is in the reload list, so changing it through SetSortMethodGroup makes a registered
	 * OnChangeReloadAll reload everything.
	 */
	public static int GetSortMethodGroup(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FIELD_SORT_METHOD_GROUP, SORT_BY_TIMES);
	}

	/**
	 * Stores the int as given; nothing here checks that it is one of the SORT_ constants.
	 */
	public static boolean SetSortMethodGroup(Context context, int sortmethod) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FIELD_SORT_METHOD_GROUP, sortmethod).commit();
	}

	/**
	 * Defaults to true, so dialing vibrates until the key is written as false.
	 */
	public static boolean GetIfVibrateWhenDial(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_VIBRATE_DIAL, true);
	}

	/**
	 * Independent of the group sort key; it is not in the reload list, so changing it triggers no
	 * reload.
	 */
	public static int GetSortMethodSearch(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FIELD_SORT_METHOD_SEARCH, SORT_BY_TIMES);
	}

	public static boolean SetSortMethodSearch(Context context, int sortmethod) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FIELD_SORT_METHOD_SEARCH, sortmethod).commit();
	}

	public static int GetSortMethod(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FIELD_SORT_METHOD, SORT_BY_TIMES);
	}

	public static boolean SetSortMethod(Context context, int sortmethod) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FIELD_SORT_METHOD, sortmethod).commit();
	}

	/**
	 * Defaults to 16 when unset; the stored value is not clamped to CONTACT_TEXTVIEW_MINSIZE or
	 * CONTACT_TEXTVIEW_MAXSIZE.
	 */
	public static int GetTheme_Contact_TextView_TextSize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_CONTACT_TEXTVIEW_TEXTSIZE, 16);
	}

	public static int GetTheme_Contact_TextView_MaxLine(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_CONTACT_TEXTVIEW_MAXLINE, 1);
	}

	/**
	 * The default is a drawable resource id, so a stored value is expected to be a resource id as
	 * well.
	 */
	public static int GetTheme_Contact_TextView_BackgroundRes(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_CONTACT_TEXTVIEW_BACKGROUND_RES, R.drawable.name);
	}

	/**
	 * The default color is looked up from resources on every call rather than stored, so it stays
	 * unset on disk until a setter writes it.
	 */
	public static int GetTheme_Contact_TextView_TextColor(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_CONTACT_TEXTVIEW_TEXTCOLOR, context.getResources().getColor(R.color.white));
	}

	public static boolean SetTheme_Contact_TextView_MaxLine(Context context, int maxline) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_CONTACT_TEXTVIEW_MAXLINE, maxline).commit();
	}

	public static boolean SetTheme_Contact_TextView_TextSize(Context context, int textsize) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_CONTACT_TEXTVIEW_TEXTSIZE, textsize).commit();
	}

	public static boolean SetTheme_Contact_TextView_TextColor(Context context, int textcolor) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_CONTACT_TEXTVIEW_TEXTCOLOR, textcolor).commit();
	}

	public static boolean SetTheme_Contact_TextView_BackgroundRes(Context context, int background) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_CONTACT_TEXTVIEW_BACKGROUND_RES, background).commit();
	}

	/**
	 * Returns the type handed to the DrawableBack constructor in LoadTheme; 0 when never written.
	 */
	public static int GetTheme_Background_Index_Type(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_BACKGROUND_INDEX_TYPE, 0);
	}

	public static boolean SetTheme_Background_Index_Type(Context context, int type) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_BACKGROUND_INDEX_TYPE, type).commit();
	}

	/**
	 * Defaults to a color resource id, whereas GetTheme_Background_Index_Color defaults to the
	 * color value itself; keep the two kinds of value apart.
	 */
	public static int GetTheme_Background_Index_Res(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_BACKGROUND_INDEX_RES, R.color.black);
	}

	public static boolean SetTheme_Background_Index_Res(Context context, int res) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_BACKGROUND_INDEX_RES, res).commit();
	}

	public static int GetTheme_Background_Index_Color(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_BACKGROUND_INDEX_COLOR, Color.BLACK);
	}

	public static boolean SetTheme_Background_Index_Color(Context context, int color) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_BACKGROUND_INDEX_COLOR, color).commit();
	}

	/**
	 * Returns null when no path has been saved, which is also the state after a null was written.
	 */
	public static String GetTheme_Background_Index_Uri(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(THEME_BACKGROUND_INDEX_URI, null);
	}

	/**
	 * A null uri removes the key, since SharedPreferences.Editor treats a null string value as a
	 * remove.
	 */
	public static boolean SetTheme_Background_Index_Uri(Context context, String uri) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(THEME_BACKGROUND_INDEX_URI, uri).commit();
	}

	/**
	 * Defaults to 200 when the key has never been written.
	 */
	public static int GetGroupFlingSpeed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FIELD_GROUP_FLING_SPEED, 200);
	}

	/**
	 * The in-group background keys mirror the index background keys one for one, with the same
	 * defaults.
	 */
	public static int GetTheme_Background_Ingroup_Type(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_BACKGROUND_INGROUP_TYPE, 0);
	}

	public static boolean SetTheme_Background_Ingroup_Type(Context context, int type) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_BACKGROUND_INGROUP_TYPE, type).commit();
	}

	public static int GetTheme_Background_Ingroup_Res(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_BACKGROUND_INGROUP_RES, R.color.black);
	}

	public static boolean SetTheme_Background_Ingroup_Res(Context context, int res) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_BACKGROUND_INGROUP_RES, res).commit();
	}

	public static int GetTheme_Background_Ingroup_Color(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(THEME_BACKGROUND_INGROUP_COLOR, Color.BLACK);
	}

	public static boolean SetTheme_Background_Ingroup_Color(Context context, int color) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(THEME_BACKGROUND_INGROUP_COLOR, color).commit();
	}

	public static String GetTheme_Background_Ingroup_Uri(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(THEME_BACKGROUND_INGROUP_URI, null);
	}

	/**
	 * Null removes the key, just as for the index background.
	 */
	public static boolean SetTheme_Background_Ingroup_Uri(Context context, String uri) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(THEME_BACKGROUND_INGROUP_URI, uri).commit();
	}

	public static final String THEME_BACKGROUND_INDEX_FILE = "indexback.jpg";
	public static final String THEME_BACKGROUND_INGROUP_FILE = "ingroupback.jpg";

	/**
	 * Bounds for the contact text size and line count; the setters in this class store values
	 * without checking them.
	 */
	public static int CONTACT_TEXTVIEW_MAXSIZE = 20;
	public static int CONTACT_TEXTVIEW_MINSIZE = 12;
	public static int CONTACT_TEXTVIEW_MAX_MAXLINES = 3;
	public static int CONTACT_TEXTVIEW_MIN_MAXLINES = 1;

	/**
	 * Truncates rather than rounds, e.g. 90 * 1.33 = 119.7 becomes 119.
	 */
	public static int GetPhotoWidth() {
		return (int) (PHOTO_WIDTH * Density);
	}

	public static int GetPhotoHeight() {
		return (int) (PHOTO_HEIGHT * Density);
	}

	public static int GetPhotoCorner() {
		return (int) (CORNER * Density);
	}

	/**
	 * Casts to int before returning a float, so the fraction is always dropped, e.g. 30 * 1.33 =
	 * 39.9 returns 39.0.
	 */
	public static float CalculatePixel(int size) {

		return (int) (size * Density);
	}

	/**
	 * In the reload list, so a change to this key triggers a full reload through
	 * OnChangeReloadAll.
	 */
	public static boolean IfShowUnpinned(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_UNPINNED, true);
	}

	/**
	 * Writes the key read by IfShowSIM; that key is in the reload list, so a successful commit
	 * makes a registered listener reload.
	 */
	public static boolean SetShowSIMGroup(Context context, boolean ifShow) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FIELD_IF_SHOW_SIM_CONTACT, ifShow).commit();
	}

	public static boolean SetShowTips(Context context, boolean ifShow) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FIELD_IF_SHOW_TIPS, ifShow).commit();
	}

	/**
	 * Also in the reload list; IfShowNonGroup reads it back with a default of true.
	 */
	public static boolean SetShowNonGroup(Context context, boolean ifShow) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FIELD_IF_SHOW_NONGROUP, ifShow).commit();
	}

	/**
	 * Uses a different key from IfShowGroupOnlyIndex, and only the index key is in the reload
	 * list.
	 */
	public static boolean IfShowGroupOnlyWhenDrag(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_GROUP_ONLY, true);
	}

	public static boolean IfShowGroupOnlyIndex(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_GROUP_ONLY_INDEX, false);
	}

	public static boolean IfShowConnectedTimes(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_CONNECTED_TIMES, true);
	}

	public static boolean IfShowNonGroup(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_NONGROUP, true);
	}

	/**
	 * Defaults to false; the key is in the reload list, so switching it triggers a full reload.
	 */
	public static boolean IfDetermineTimesContactedByCallLog(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_TIMES_BY_CALLLOG, false);
	}

	/**
	 * Defaults to false, unlike most show flags here, so SIM contacts stay hidden until
	 * SetShowSIMGroup stores true.
	 */
	public static boolean IfShowSIM(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_SIM_CONTACT, false);
	}

	public static boolean IfShowTips(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_TIPS, true);
	}

	public static boolean IfShowAnim(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_ANIM, true);
	}

	// theme
	public static final String FIELD_CONTACT_PHOTO_SPACE = "contact_photo_space";
	public static final String FIELD_GROUP_ROW_SPACE = "group_row_space";
	public static final String FIELD_NUMBER_OF_CONTACTS_A_ROW = "numbers_a_row";
	public static final String FIELD_IF_SHOW_ACCOUNT_ICON = "if_show_account_icon";

	/**
	 * The default is computed from Density at call time, e.g. 30 * 2.0 = 60 pixels; a stored value
	 * is returned as is with no scaling.
	 */
	public static int GetGroupRowSpace(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FIELD_GROUP_ROW_SPACE, (int) AppConfig.CalculatePixel(30));
	}

	/**
	 * Defaults to 1, unscaled, unlike the group row space default.
	 */
	public static int GetContactPhotoSpace(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FIELD_CONTACT_PHOTO_SPACE, 1);
	}

	public static boolean SetGroupRowSpace(Context context, int space) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FIELD_GROUP_ROW_SPACE, space).commit();
	}

	public static boolean SetContactPhotoSpace(Context context, int space) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FIELD_CONTACT_PHOTO_SPACE, space).commit();
	}

	public static boolean SetContactNumberARow(Context context, int number) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(FIELD_NUMBER_OF_CONTACTS_A_ROW, number).commit();
	}

	/**
	 * Defaults to 4 contacts per row when unset.
	 */
	static int GetNumberContactsARow(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FIELD_NUMBER_OF_CONTACTS_A_ROW, 4);
	}

	public static boolean GetIfShowAccountIcon(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIELD_IF_SHOW_ACCOUNT_ICON, true);
	}

	/**
	 * Cached theme; null until Theme(context) loads it, and SaveTheme and DefaultTheme both
	 * require it to be non-null.
	 */
	static Theme mTheme;

	/**
	 * Writes each field of mTheme with a separate commit, so a failure partway leaves earlier keys
	 * saved and later ones at their old values; the setters' results are ignored.
	 */
	public static void SaveTheme(Context context) {

		SetTheme_Contact_TextView_TextSize(context, mTheme.ContactTextSize);
		SetTheme_Contact_TextView_TextColor(context, mTheme.ContactTextColor);
		SetTheme_Contact_TextView_MaxLine(context, mTheme.ContactTextMaxlines);

		SetTheme_Background_Index_Color(context, mTheme.IndexBackground.Color);
		SetTheme_Background_Index_Type(context, mTheme.IndexBackground.Type);
		SetTheme_Background_Index_Res(context, mTheme.IndexBackground.ResourceId);
		// Both branches pass the path straight through; a null path removes the stored uri so
		// LoadTheme reads null back.
		if (mTheme.IndexBackground.Path != null) {
			SetTheme_Background_Index_Uri(context, mTheme.IndexBackground.Path);
		} else {
			SetTheme_Background_Index_Uri(context, null);
		}
		SetTheme_Background_Ingroup_Color(context, mTheme.InGroupBackground.Color);
		SetTheme_Background_Ingroup_Type(context, mTheme.InGroupBackground.Type);
		SetTheme_Background_Ingroup_Res(context, mTheme.InGroupBackground.ResourceId);
		if (mTheme.InGroupBackground.Path != null) {
			SetTheme_Background_Ingroup_Uri(context, mTheme.InGroupBackground.Path);
		} else {
			SetTheme_Background_Ingroup_Uri(context, null);
		}

		// Raw space and count values are stored without scaling, matching how LoadTheme reads
		// them.
		SetContactPhotoSpace(context, mTheme.ContactPhotoSpace);
		SetGroupRowSpace(context, mTheme.GroupRowSpace);
		SetContactNumberARow(context, mTheme.ContactNumber);

		// The toast is shown whatever the commits returned; Toast needs a thread with a Looper, so
		// this must run on such a thread.
		Toast.makeText(context, R.string.saved, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads the theme from preferences once and returns the same object afterwards, so later
	 * preference writes reach it only if it is modified directly or mTheme is reset to null.
	 */
	public static Theme Theme(Context context) {

		if (mTheme == null) {
			mTheme = LoadTheme(context);
		}
		return mTheme;
	}

	/**
	 * Resets the cached theme in memory only; it needs mTheme already loaded through
	 * Theme(context), and nothing is persisted until SaveTheme runs.
	 */
	public static void DefaultTheme(Context context) {

		mTheme.ContactNumber = 4;
		mTheme.ContactPhotoSpace = 1;
		mTheme.ContactTextColor = Color.WHITE;
		mTheme.ContactTextMaxlines = 1;
		mTheme.ContactTextSize = 16;
		// Scaled at call time from Density, matching the default used by GetGroupRowSpace.
		mTheme.GroupRowSpace = (int) CalculatePixel(30);

		mTheme.CalculateContactPhotoWidth();

		DrawableBack newback = new DrawableBack(DrawableBack.COLOR);
		newback.Color = Color.BLACK;

		// Both backgrounds point at one DrawableBack, so setting a field through either changes
		// both until one of them is replaced with a new object.
		mTheme.IndexBackground = newback;
		mTheme.InGroupBackground = newback;

	}

	/**
	 * Maps 1 and 2 to their own pin drawables; every other value, including 0 and negatives, falls
	 * back to the plain pin.
	 */
	public static int GetPinresource(int icons) {

		switch (icons) {
		case 1:
			return R.drawable.pin_star2;
		case 2:
			return R.drawable.pin_heart;

		default:
			return R.drawable.pin;
		}
	}

	/**
	 * Builds a fresh Theme from the stored values, using each getter's default for keys never
	 * written, and does not touch the mTheme cache itself.
	 */
	static Theme LoadTheme(Context context) {

		Theme newtheme = new Theme();

		newtheme.ContactTextSize = AppConfig.GetTheme_Contact_TextView_TextSize(context);
		newtheme.ContactTextColor = AppConfig.GetTheme_Contact_TextView_TextColor(context);
		newtheme.ContactTextMaxlines = AppConfig.GetTheme_Contact_TextView_MaxLine(context);
		// The stored type goes into the DrawableBack constructor first, then resource id, color
		// and path are filled in, so every field is set regardless of type.
		newtheme.IndexBackground = new DrawableBack(AppConfig.GetTheme_Background_Index_Type(context));
		newtheme.IndexBackground.ResourceId = AppConfig.GetTheme_Background_Index_Res(context);
		newtheme.IndexBackground.Color = AppConfig.GetTheme_Background_Index_Color(context);
		newtheme.IndexBackground.Path = AppConfig.GetTheme_Background_Index_Uri(context);

		newtheme.InGroupBackground = new DrawableBack(AppConfig.GetTheme_Background_Ingroup_Type(context));
		newtheme.InGroupBackground.ResourceId = AppConfig.GetTheme_Background_Ingroup_Res(context);
		newtheme.InGroupBackground.Color = AppConfig.GetTheme_Background_Ingroup_Color(context);
		newtheme.InGroupBackground.Path = AppConfig.GetTheme_Background_Ingroup_Uri(context);

		newtheme.ContactPhotoSpace = GetContactPhotoSpace(context);
		newtheme.GroupRowSpace = GetGroupRowSpace(context);
		newtheme.ContactNumber = GetNumberContactsARow(context);

		return newtheme;
	}

	/**
	 * Returns the number saved for slots 2 to 9, null for an empty slot and null for any other
	 * position without reading storage.
	 */
	public static String GetSpeedDial(Context context, int position) {

		switch (position) {
		case 2:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_2, null);
		case 3:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_3, null);
		case 4:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_4, null);
		case 5:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_5, null);
		case 6:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_6, null);
		case 7:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_7, null);
		case 8:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_8, null);
		case 9:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_9, null);
		}

		return null;
	}

	/**
	 * Returns false for positions outside 2 to 9 without writing anything; a null number removes
	 * the slot's key.
	 */
	public static boolean SetSpeedDial(Context context, int position,String number) {
		
		switch (position) {
		case 2:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_2, number).commit();
		case 3:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_3, number).commit();
		case 4:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_4, number).commit();
		case 5:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_5, number).commit();
		case 6:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_6, number).commit();
		case 7:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_7, number).commit();
		case 8:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_8, number).commit();
		case 9:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_9, number).commit();
		}

		return false;
	}

	/**
	 * Same slot rules as GetSpeedDial, reading the separate name key, so a slot can hold a number
	 * with no name.
	 */
	public static String GetSpeedDialName(Context context, int position) {

		switch (position) {
		case 2:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_2_NAME, null);
		case 3:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_3_NAME, null);
		case 4:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_4_NAME, null);
		case 5:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_5_NAME, null);
		case 6:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_6_NAME, null);
		case 7:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_7_NAME, null);
		case 8:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_8_NAME, null);
		case 9:
			return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_SPEED_DIAL_9_NAME, null);
		}

		return null;
	}

	/**
	 * Returns false for positions outside 2 to 9; the name is written apart from the number, so
	 * callers set both to keep a slot consistent.
	 */
	public static boolean SetSpeedDialName(Context context, int position, String name) {
		switch (position) {
		case 2:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_2_NAME, name).commit();
		case 3:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_3_NAME, name).commit();
		case 4:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_4_NAME, name).commit();
		case 5:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_5_NAME, name).commit();
		case 6:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_6_NAME, name).commit();
		case 7:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_7_NAME, name).commit();
		case 8:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_8_NAME, name).commit();
		case 9:
			return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_SPEED_DIAL_9_NAME, name).commit();
		}

		return false;
	}

	/**
	 * Null when no token has been stored or after a null was written.
	 */
	public static String GetFBAccessToken(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context).getString(FIELD_FACEBOOK_ACCESSTOKEN, null);
	}

	public static boolean SetFBAccessToken(Context context, String token) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FIELD_FACEBOOK_ACCESSTOKEN, token).commit();
	}

	/**
	 * Returns 0 when no expiry has been stored.
	 */
	public static long GetFBExpire(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context).getLong(FIELD_FACEBOOK_EXPIRE, 0);
	}

	public static boolean SetFBExpire(Context context, long time) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(FIELD_FACEBOOK_EXPIRE, time).commit();
	}

	/**
	 * The long from getLong is autoboxed, so the result is never null; 0 means no id is stored.
	 */
	public static Long GetFBCurrentUserId(Context context) {

		return PreferenceManager.getDefaultSharedPreferences(context).getLong(FIELD_CURRENT_USER_ID, 0);
	}

	public static boolean SetFBCurrentUserId(Context context, long id) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(FIELD_CURRENT_USER_ID, id).commit();
	}
}
