/*
 * Stand-in for the Facebook SDK's DialogError: the sign-in service could not be reached or read.
 */
package com.facebook.android;

public class DialogError extends Throwable
{
	/**
	 * Takes only a message, while the SDK's DialogError also takes an error code and the failing
	 * URL.
	 */
	public DialogError(String message)
	{
		super(message);
	}
}
