package com.brivonia;

import android.app.Activity;

// WIP placeholder: the pick-contact issue writes this class.
public class PickContactActivity extends Activity
{
}
