/*
 * Pairs an email address with its integer type, both as public fields.
 */
package com.brivonia.contact;

public class EmailInfo
{
	public String Email;
	public int Type;
			
	public EmailInfo(String email, int type)
	{
		Email=email;
		Type=type;		
	}
}
