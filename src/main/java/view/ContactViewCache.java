/*
 * Wraps one contact-slot view, resolving its name, number, image, pin and selected children on
 * first request and caching each reference. It also carries an arbitrary tag object for the
 * caller, kept apart from the View's own tag.
 */
package view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.R;

public class ContactViewCache {
	private View baseView;
	private TextView textView;
	private TextView numberView;
	private ImageView imageView;
	private ImageView isPinnedView;
	private ImageView isSelectedView;
	/**
	 * Caller-owned value; this class only stores and returns it and never reads it itself.
	 */
	private Object tag;

	public ContactViewCache(View base) {
		baseView = base;
	}

	public void setTag(Object t) {
		tag = t;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * Lookups are lazy: a missing id leaves the field null, so findViewById runs again on every
	 * later call until the child exists.
	 */
	public TextView getTextView() {
		if (textView == null) {
			textView = (TextView) baseView.findViewById(R.id.Slot_Name);
		}
		return textView;
	}

	public TextView getNumberView() {
		if (numberView == null) {
			numberView = (TextView) baseView.findViewById(R.id.Number);
		}
		return numberView;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.Slot_Image);
		}
		return imageView;
	}

	public ImageView getIsPinnedView() {
		if (isPinnedView == null) {
			isPinnedView = (ImageView) baseView.findViewById(R.id.PinImage);
		}
		return isPinnedView;
	}

	public ImageView getIsSelectedView() {
		if (isSelectedView == null) {
			isSelectedView = (ImageView) baseView
					.findViewById(R.id.SelectedImage);
		}
		return isSelectedView;
	}

}
