/*
 * Wraps one call-row view and looks up its name, date, number and type children only on first
 * request, keeping each reference so later calls skip the tree search.
 */
package view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.R;

public class CallItemCache {
	private View baseView;
	private TextView nameView;
	private TextView dateView;
	private TextView numberView;
	private ImageView typeView;

	public CallItemCache(View base) {
		baseView = base;
	}

	public View getBaseView() {
		return baseView;
	}

	/**
	 * Each getter fills its field lazily; if the id is absent from the layout, findViewById yields
	 * null, the field stays null and the search is repeated on the next call.
	 */
	public TextView getNameView() {
		if (nameView == null) {
			nameView = (TextView) baseView.findViewById(R.id.TextView_Name);
		}
		return nameView;
	}

	public TextView getDateView() {
		if (dateView == null) {
			dateView = (TextView) baseView.findViewById(R.id.Date);
		}
		return dateView;
	}

	public TextView getNumberView() {
		if (numberView == null) {
			numberView = (TextView) baseView.findViewById(R.id.TextView_Number);
		}
		return numberView;
	}

	public ImageView getTypeView() {
		if (typeView == null) {
			typeView = (ImageView) baseView.findViewById(R.id.Type);
		}
		return typeView;
	}
}
