/*
 * Builds themed dialogs from the gc_dialog layout. The Builder gathers a title, message, header
 * type or icon, a list (caller's adapter or item arrays) and button texts with listeners; create
 * inflates a fresh GCDialog and wires each part, hiding any button whose text was never set. Item
 * arrays become a ListButtonAdapter held in the builder, so GetItemAdapter returns it only after
 * create has run. show simply creates and shows.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivonia.R;
import com.brivonia.adapter.ListButtonAdapter;

public class GCDialog extends Dialog {
	public GCDialog(Context context, int theme) {
		super(context, theme);
	}

	public GCDialog(Context context) {
		super(context);
	}

	/**
	 * Values for setDialogType; DIALOG_ALERT, the default of 0, and any unlisted value leave the
	 * layout's header image untouched.
	 */
	public static final int DIALOG_ALERT = 0;
	public static final int DIALOG_OPTIONS = 0x01;
	public static final int DIALOG_CONFIRM = 0x02;
	public static final int DIALOG_CUSTOM = 0x03;

	public static class Builder {
		private Context context;
		ListAdapter mItemListAdapter;
		DialogInterface.OnClickListener itemsClickListener;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnCancelListener cancelListener;
		private String title;
		private String[] mItems;
		private String[] mDescs;
		private Drawable[] mIcons;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private int type;
		private int iconRes;
		private Drawable iconDrawable;
		/**
		 * Set only by setCheckItems and never reset, so a later setItems on the same builder still
		 * produces a checkbox list.
		 */
		boolean ifCheckable;
		private boolean[] initialCheckedValues;
		private ListButtonAdapter mAdapter;

		/**
		 * Returns the adapter made by the most recent create; null before create or when no item
		 * arrays were given.
		 */
		public ListButtonAdapter GetItemAdapter() {
			return mAdapter;
		}

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Shares itemsClickListener with setItems and setCheckItems, so whichever is called last
		 * supplies the listener.
		 */
		public Builder SetAdapter(ListAdapter adp,
				DialogInterface.OnClickListener listener) {
			mItemListAdapter = adp;
			itemsClickListener = listener;
			return this;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			// Context.getText returns a CharSequence, so this cast succeeds only for resources
			// holding plain, unstyled text; the other int overloads share this rule.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. It replaces the body
		 * of the Dialog.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setDialogType(int type) {
			this.type = type;
			return this;
		}

		/**
		 * Only read for DIALOG_CUSTOM, where a Drawable set by the other overload takes
		 * precedence; left unset, this stays 0.
		 */
		public Builder setHeaderIcon(int res) {
			iconRes = res;
			return this;
		}

		public Builder setHeaderIcon(Drawable res) {
			iconDrawable = res;
			return this;
		}

		public Builder setItems(String[] items, String[] descs,
				Drawable[] icons, DialogInterface.OnClickListener listener) {
			mItems = items;
			mDescs = descs;
			mIcons = icons;
			itemsClickListener = listener;
			return this;
		}

		public Builder setCheckItems(String[] items, String[] descs,
				boolean[] initialValues, Drawable[] icons,
				DialogInterface.OnClickListener listener) {
			ifCheckable = true;
			mItems = items;
			mDescs = descs;
			mIcons = icons;
			itemsClickListener = listener;
			initialCheckedValues = initialValues;
			return this;
		}

		public Builder setCancelListener(
				DialogInterface.OnCancelListener listener) {
			cancelListener = listener;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call builds and shows a new dialog from the current builder state.
		 */
		public void show() {
			this.create().show();
		}

		/**
		 * Set the positive button text and it's listener
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public GCDialog create() {
			final GCDialog dialog = new GCDialog(context, R.style.Dialog);
			View layout = View.inflate(context, R.layout.gc_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// set the Dialog type
			switch (type) {
			case DIALOG_ALERT:
				break;
			case DIALOG_OPTIONS:
				((ImageView) layout.findViewById(R.id.type))
						.setImageResource(R.drawable.options);
				break;
			case DIALOG_CONFIRM:
				((ImageView) layout.findViewById(R.id.type))
						.setImageResource(R.drawable.confirm);
				break;
			case DIALOG_CUSTOM:
				// Chooses the Drawable when one was given, otherwise the resource id.
				if (iconDrawable == null)
					((ImageView) layout.findViewById(R.id.type))
							.setImageResource(iconRes);
				else
					((ImageView) layout.findViewById(R.id.type))
							.setImageDrawable(iconDrawable);
				break;
			}

			// Set the Dialog list
			if (mItemListAdapter != null) {
				// Every row the caller's adapter returns must contain an R.id.CheckBox, since a
				// click toggles it before notifying with the position; the dialog stays open.
				ListView items = (ListView) layout
						.findViewById(R.id.items);
				items.setAdapter(mItemListAdapter);

				if (itemsClickListener != null) {
					items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							CheckBox check = (CheckBox) view
									.findViewById(R.id.CheckBox);
							check.setChecked(!check.isChecked());

							itemsClickListener.onClick(dialog, position);
						}
					});
				}
			}

			// Runs after the adapter branch and calls setAdapter on the same ListView, so when
			// both are set the item arrays replace the caller's adapter and its click handler.
			if (mItems != null) {
				ListView items = (ListView) layout
						.findViewById(R.id.items);

				if (ifCheckable) {
					mAdapter = new ListButtonAdapter(context, R.layout.listview_checkbtn);
					mAdapter.SetData(mItems, mDescs, mIcons, true);
					mAdapter.SetChecked(initialCheckedValues);
				} else {
					mAdapter = new ListButtonAdapter(context, R.layout.listview_button2);
					mAdapter.SetData(mItems, mDescs, mIcons, false);
				}
				items.setAdapter(mAdapter);
				items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (ifCheckable) {
							CheckBox check = (CheckBox) view
									.findViewById(R.id.CheckBox);
							check.setChecked(!check.isChecked());
						}

						// A listener must accompany the items. Example: tapping row 2 of a
						// checkable list flips its box and reports position 2 with the dialog
						// still open, while a plain list reports 2 and then dismisses.
						itemsClickListener.onClick(dialog, position);
						if (!ifCheckable)
							dialog.dismiss();
					}
				});

			}

			// set the dialog title
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				// The dialog is dismissed after the click whether or not a listener was given.
				layout.findViewById(R.id.positiveButton)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (positiveButtonClickListener != null) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
								dialog.dismiss();
							}
						});
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				// Order is negative listener, then cancelListener, then dismiss; the cancel
				// listener therefore fires for this button as well as for system cancels set
				// below.
				layout.findViewById(R.id.negativeButton)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (negativeButtonClickListener != null) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
								if (cancelListener != null)
									cancelListener.onCancel(dialog);
								dialog.dismiss();
							}
						});
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}

			// Removes every child of R.id.content first, so anything the layout places there,
			// possibly including the message, gives way to contentView.
			if (contentView != null) {
				// replace the dialog body with the contentView
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Back-key or outside-touch cancels reach the same cancelListener; with none set,
			// nothing is notified.
			dialog.setOnCancelListener(cancelListener);
			return dialog;
		}

	}
}
