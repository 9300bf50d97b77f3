/*
 * Holds display settings for contact rows and derives each contact photo's width from the screen
 * width.
 */
package com.brivonia;

public class Theme {
	public DrawableBack InGroupBackground;
	public DrawableBack IndexBackground;
	public int ContactNumber;
	public int ContactTextSize;
	public int ContactTextMaxlines;
	public int ContactTextColor;
	public int ContactPhotoSpace;
	public int GroupRowSpace;
	
	private int mScreenWidth;
	private int mContactPhotoWidth = -1;
	
	public void SetScreenWidth(int width) {
		mScreenWidth = width;
	}
	
	public void CalculateContactPhotoWidth() {
		// Screen 480, ContactNumber 4, space 8: (480 - 5*8) / 4 = 110. The result is cached, so
		// set the width first.
		mContactPhotoWidth = (mScreenWidth - (ContactNumber + 1) * ContactPhotoSpace) / ContactNumber;
	}
	
	public int GetContactPhotoWidth() {
		if ( mContactPhotoWidth == -1) {
			CalculateContactPhotoWidth();
		}
		return mContactPhotoWidth;
	}
}
