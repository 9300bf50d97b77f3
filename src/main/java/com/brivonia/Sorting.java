/*
 * Sorts contact groups and contact items by a sort mode constant from AppConfig, comparing names
 * with a Collator for the given locale. Each of the four entry points picks one comparator for the
 * mode. Entries whose name is null go after named entries, and a mode that matches no branch
 * leaves the order unchanged. The array overloads copy into an ArrayList, sort it and copy the
 * result back into the same array, while the list overloads sort the caller's list directly. An
 * IllegalArgumentException raised while sorting is caught and shown to the user through the given
 * Activity instead of being thrown.
 */
package com.brivonia;

import android.app.Activity;
import android.util.Log;

import com.brivonia.adapter.ContactItem;
import com.brivonia.contact.CacheGroupInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Sorting {
	/**
	 * Reorders the caller's array itself; a null or empty array returns before the activity or
	 * locale are used.
	 */
	public static void SortGroup(final Activity activity, CacheGroupInfo[] groups, final int sort_mode, final Locale locale) {
		if (groups == null || groups.length == 0)
			return;
		// Copies into a list so Collections.sort can be applied; the sorted list is written back
		// into groups at the end.
		ArrayList<CacheGroupInfo> groupArray = new ArrayList<CacheGroupInfo>();
		for (CacheGroupInfo g : groups) {
			groupArray.add(g);
		}
    	// One Collator serves every comparison in this call, so all names follow the same locale
    	// rules.
    	final Collator collator = Collator.getInstance(locale);
    	try {
    		// Custom mode sorts by ascending GCGroupInfo.Order and breaks ties by name: orders 2,
    		// 1, 3 give 1, 2, 3, and two groups with order 3 fall back to name A-Z.
    		if (sort_mode==AppConfig.SORT_BY_CUSTOM) {
		    	Collections.sort(groupArray, new Comparator<CacheGroupInfo>() {
	    			public int compare(CacheGroupInfo object1, CacheGroupInfo object2) {
	    				if ( object1.GCGroupInfo.Order < object2.GCGroupInfo.Order )
	    					return -1;
	    				else if ( object1.GCGroupInfo.Order == object2.GCGroupInfo.Order ) {
	    					// Within equal orders, a group with a null Name is placed after the
	    					// other one.
	    					if (object1.Name == null)
	    		   				return 1;
	    		   			else if (object2.Name == null)
	    		   				return -1;
	    		   			else {
	    				    	return collator.compare(object1.Name, object2.Name);
	    		   			}
	    				}
	    				else
	    					return 1;
	    			}
		    	});
    		}
    		else if (sort_mode==AppConfig.SORT_BY_NAME_AZ) {
		    	// A-Z by name, with any group whose Name is null placed after the named ones.
		    	Collections.sort(groupArray, new Comparator<CacheGroupInfo>() {
	    			public int compare(CacheGroupInfo object1, CacheGroupInfo object2) {
	    				if (object1.Name == null)
	    	   				return 1;
	    	   			else if (object2.Name == null)
	    	   				return -1;
	    	   			else {
	    	   				return (collator.compare(object1.Name, object2.Name));
	    	   			}
	    			}
		    	});
	    	}
    		else if (sort_mode==AppConfig.SORT_BY_NAME_ZA) {
		    	// Z-A swaps the Collator arguments instead of negating the result, and checks
		    	// object2 first so a null name still ends up last rather than first.
		    	Collections.sort(groupArray, new Comparator<CacheGroupInfo>() {
	    			public int compare(CacheGroupInfo object1, CacheGroupInfo object2) {
	    				if (object2.Name == null)
	    	   				return - 1;
	    	   			else if (object1.Name == null)
	    	   				return 1;
	    	   			else {
	    	   				return (collator.compare(object2.Name, object1.Name));
	    	   			}
	    			}
		    	});
	    	}
    	}
    	catch(IllegalArgumentException e) {
            // Collections.sort can raise this when comparator results disagree with each other;
            // the message joins the sort_error string with the exception text, and the method then
            // continues.
            GCUtils.ShowErrorMsg(activity, activity.getString(R.string.sort_error) + e.toString());
    		e.printStackTrace();
    	}

    	// The list is as long as groups, so toArray fills the caller's array in place; this also
    	// runs after a caught error, copying back whatever order the list holds.
    	groupArray.toArray(groups);
	}
	/**
	 * Follows the same ordering rules as the array version but sorts the given list in place, so
	 * nothing is copied back.
	 */
	public static void SortGroup(final Activity activity, ArrayList<CacheGroupInfo> groupArray, final int sort_mode, final Locale locale) {
		if (groupArray == null || groupArray.size() == 0)
			return;
		
    	// Created only after the empty check, so an empty list costs no Collator lookup.
    	final Collator collator = Collator.getInstance(locale);
    	try {
    		if (sort_mode==AppConfig.SORT_BY_CUSTOM) {
		    	Collections.sort(groupArray, new Comparator<CacheGroupInfo>() {
	    			public int compare(CacheGroupInfo object1, CacheGroupInfo object2) {
	    				if ( object1.GCGroupInfo.Order < object2.GCGroupInfo.Order )
	    					return -1;
	    				else if ( object1.GCGroupInfo.Order == object2.GCGroupInfo.Order ) {
	    					if (object1.Name == null)
	    		   				return 1;
	    		   			else if (object2.Name == null)
	    		   				return -1;
	    		   			else {
	    				    	return collator.compare(object1.Name, object2.Name);
	    		   			}
	    				}
	    				else
	    					return 1;
	    			}
		    	});
    		}
    		else if (sort_mode==AppConfig.SORT_BY_NAME_AZ) {
		    	Collections.sort(groupArray, new Comparator<CacheGroupInfo>() {
	    			public int compare(CacheGroupInfo object1, CacheGroupInfo object2) {
	    				if (object1.Name == null)
	    	   				return 1;
	    	   			else if (object2.Name == null)
	    	   				return -1;
	    	   			else {
	    	   				return (collator.compare(object1.Name, object2.Name));
	    	   			}
	    			}
		    	});
	    	}
    		else if (sort_mode==AppConfig.SORT_BY_NAME_ZA) {
		    	Collections.sort(groupArray, new Comparator<CacheGroupInfo>() {
	    			public int compare(CacheGroupInfo object1, CacheGroupInfo object2) {
	    				if (object2.Name == null)
	    	   				return - 1;
	    	   			else if (object1.Name == null)
	    	   				return 1;
	    	   			else {
	    	   				return (collator.compare(object2.Name, object1.Name));
	    	   			}
	    			}
		    	});
	    	}
    	}
    	catch(IllegalArgumentException e) {
            GCUtils.ShowErrorMsg(activity, activity.getString(R.string.sort_error) + e.toString());
    		e.printStackTrace();
    	}
	}
	/**
	 * Sorts contact items in place; the modes handled are name A-Z, name Z-A and times, and there
	 * is no custom-order branch here.
	 */
	public static void Sort(final Activity activity, ContactItem[] items, final int mode, final Locale locale) {
		if (items == null || items.length == 0)
			return;
		int count = items.length;
		ArrayList<ContactItem> itemArray = new ArrayList<ContactItem>();
		for (int i=0;i<count;i++) {
			ContactItem item = items[i];
			itemArray.add(item);
		}
    	// Every name comparison uses this one Collator for the given locale, so ordering follows
    	// that locale's rules.
    	final Collator collator = Collator.getInstance(locale);

    	try {
    		if (mode==AppConfig.SORT_BY_NAME_AZ) {
		    	Collections.sort(itemArray, new Comparator<ContactItem>() {
	    			public int compare(ContactItem object1, ContactItem object2) {
	    				if (object1.GetName() == null)
	    	   				return 1;
	    	   			else if (object2.GetName() == null)
	    	   				return -1;
	    	   			else {
	    	   				return (collator.compare(object1.GetName(), object2.GetName()));
	    	   			}
	    			}
		    	});
	    	}
	    	else if (mode==AppConfig.SORT_BY_NAME_ZA) {
			    	// Z-A compares object2 against object1 and tests object2 for null first, so
			    	// items without a name still sort after named ones.
			    	Collections.sort(itemArray, new Comparator<ContactItem>() {
		    			public int compare(ContactItem object1, ContactItem object2) {
		    				if (object2.GetName() == null)
		    	   				return -1;
		    	   			else if (object1.GetName() == null)
		    	   				return 1;
		    	   			else {
		    	   				return (collator.compare(object2.GetName(), object1.GetName()));
		    	   			}
		    			}
			    	});
		    }
	    	else if (mode==AppConfig.SORT_BY_TIMES) {
		    	// Times mode puts higher Times first because object1 < object2 returns 1: Times 5,
		    	// 9, 9 sort as 9, 9, 5, the two 9s ordered by name A-Z with null names last.
		    	Collections.sort(itemArray, new Comparator<ContactItem>() {
	    			public int compare(ContactItem object1, ContactItem object2) {
	    				if ( object1.GetContactInfo().Times < object2.GetContactInfo().Times )
	    					return 1;
	    				else if ( object1.GetContactInfo().Times == object2.GetContactInfo().Times ) {
	    					if (object1.GetName() == null)
	    		   				return 1;
	    		   			else if (object2.GetName() == null)
	    		   				return -1;
	    		   			else 
	    		   				return (collator.compare(object1.GetName(), object2.GetName()));
	    				}
	    				else
	    					return -1;
	    			}
		    	});
	    	}
    	}
    	catch(IllegalArgumentException e) {
            // Shows the sort_error text plus the exception through the activity and then
            // continues, so the copy-back below still runs.
            GCUtils.ShowErrorMsg(activity, activity.getString(R.string.sort_error) + e.toString());
    		e.printStackTrace();
    	}
		// Fills the original array in place because the list has the same length.
		itemArray.toArray(items);
	}
	/**
	 * Same modes and rules as the array version, applied directly to the caller's list.
	 */
	public static void Sort(final Activity activity, ArrayList<ContactItem> itemArray, final int mode, final Locale locale) {
		// A list of zero or one item needs no ordering, so no Collator is created for it.
		if (itemArray == null || itemArray.size() < 2) //have been sorted
			return;
    	final Collator collator = Collator.getInstance(locale);

    	try {
    		if (mode==AppConfig.SORT_BY_NAME_AZ) {
		    	Collections.sort(itemArray, new Comparator<ContactItem>() {
	    			public int compare(ContactItem object1, ContactItem object2) {
	    				if (object1.GetName() == null)
	    	   				return 1;
	    	   			else if (object2.GetName() == null)
	    	   				return -1;
	    	   			else {
	    	   				return (collator.compare(object1.GetName(), object2.GetName()));
	    	   			}
	    			}
		    	});
	    	}
	    	else if (mode==AppConfig.SORT_BY_NAME_ZA) {
			    	Collections.sort(itemArray, new Comparator<ContactItem>() {
		    			public int compare(ContactItem object1, ContactItem object2) {
		    				if (object2.GetName() == null)
		    	   				return -1;
		    	   			else if (object1.GetName() == null)
		    	   				return 1;
		    	   			else {
		    	   				return (collator.compare(object2.GetName(), object1.GetName()));
		    	   			}
		    			}
			    	});
		    }
	    	else if (mode==AppConfig.SORT_BY_TIMES) {
		    	Collections.sort(itemArray, new Comparator<ContactItem>() {
	    			public int compare(ContactItem object1, ContactItem object2) {
	    				if ( object1.GetContactInfo().Times < object2.GetContactInfo().Times )
	    					return 1;
	    				else if ( object1.GetContactInfo().Times == object2.GetContactInfo().Times ) {
	    					if (object1.GetName() == null)
	    		   				return 1;
	    		   			else if (object2.GetName() == null)
	    		   				return -1;
	    		   			else {
	    		   				// Writes each pair of names to the log when their Times are equal,
	    		   				// once per such comparison during the sort.
	    		   				Log.i("Sort", object1.GetName() + "," + object2.GetName());
	    		   				return (collator.compare(object1.GetName(), object2.GetName()));
	    		   			}
	    				}
	    				else
	    					return -1;
	    			}
		    	});
	    	}
    	}
    	catch(IllegalArgumentException e) {
            // Errors raised while sorting end here; the list keeps whatever order it has at that
            // point.
            GCUtils.ShowErrorMsg(activity, activity.getString(R.string.sort_error) + e.toString());
    		e.printStackTrace();
    	}
	}
}
