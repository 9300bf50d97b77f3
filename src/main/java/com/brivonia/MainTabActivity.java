package com.brivonia;

import android.app.TabActivity;
import android.widget.TextView;

// WIP placeholder: the start issue writes this class.
public class MainTabActivity extends TabActivity
{
	public static TextView Title;
}
