/*
 * A dialog holding a five-column grid of swatches from ColorPickerAdapter; tapping one reports its
 * color to the listener and closes the dialog.
 */
package com.brivonia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brivonia.adapter.ColorPickerAdapter;

/**
 * Shows color swatches, the initial color last; choosing one hands it to the listener.
 */
public class ColorPickerDialog extends Dialog
{
	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}

	/**
	 * Called on every pick without a null check, so it must not be null.
	 */
	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor)
	{
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final ColorPickerAdapter adapter = new ColorPickerAdapter(getContext());
		adapter.AddColor(mInitialColor);
		GridView grid = new GridView(getContext());
		grid.setNumColumns(5);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter's items are boxed Integers, so unboxing gives the int color; the
				// dialog closes right after reporting it.
				mListener.colorChanged((Integer) adapter.getItem(position));
				dismiss();
			}
		});
		setContentView(grid);
	}
}
