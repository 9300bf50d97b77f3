/*
 * Holds one call-log entry and round-trips it through an Android Bundle under lowercase keys;
 * PersonId is left out of the bundle and is filled in later by GetPersonId.
 */
package com.brivonia.contact;

import android.content.Context;
import android.os.Bundle;

public class CacheCallInfo {
	public String 		Name;
	public String 		Number;
	public int		Type;		//1打进, 2打出, 3未接
	public long 		Duration;
	public long		Date;
	public long		Id;
	public long		PersonId;
	
	public CacheCallInfo(Bundle b){
		this(
			b.getLong("id"),
			b.getString("name"),
			b.getString("number"),
			b.getInt("type"),
			b.getLong("duration"),
			b.getLong("date")
		);
	}

	public CacheCallInfo(long id, String name, String number, int type, long duration, long date){
		Id = id;
		Name = name;
		Number = number;
		Type = type;
		Duration = duration;
		Date = date;
	}
	
	public long GetPersonId(Context context){
		// Zero means the name has not been looked up yet, so a lookup that itself returns 0 is run
		// again on every call.
		if(PersonId == 0){
			PersonId = ContactManager.Manager().FindContactIdByName(context, Name);
		}
		return PersonId;
	}
	
	public Bundle GetBundle(){
		Bundle b = new Bundle();
		b.putString("name", Name);
		b.putString("number", Number);
		b.putInt("type", Type);
		b.putLong("duration", Duration);
		b.putLong("date", Date);
		b.putLong("id", Id);
		return b;
	}
}
