/*
 * State that can be built from an int or a Bundle, has an empty lastPage, and defaults to state 0.
 */
package com.brivonia;

import android.os.Bundle;

public class FrameState extends State {

	public  FrameState(int state)
	{
		super(state);
	}

	public  FrameState(Bundle bundle)
	{
		super(bundle);
	}
	

	@Override
	public void lastPage() {
	

	}

	public static FrameState CreateDefaultState()
	{
		return new FrameState(0);
	}

}
