/*
 * Stand-in for the Facebook SDK's FacebookError: the sign-in service answered with an error.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
		super(message);
	}
}
