/*
 * Runs a drag-and-drop gesture that carries one contact, one group or several contacts onto the
 * group view. A StartDrag method records the mode and the dragged item or items, tells the group
 * view a drag has begun, and shows a popup with a label and image. Update is then called with each
 * pointer position and restyles that popup by whether the group view finds an item under the point
 * and whether any registered detector is touched. Drop dismisses the popup, reads the drop target
 * from the group view, hands the action to the ContactHandler and ends the drag. Update and Drop
 * assume a StartDrag method has already created mDragWindow.
 */
package com.brivonia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.GroupViewAdapter_Version2;

import java.util.ArrayList;

import view.GroupView;
import view.TouchOverViewBase;

public class DragDropManager{

	// drag a single contact
	public static final int DRAGMODE_SINGLE=0;
	// drag a group
	public static final int DRAGMODE_GROUP=1;
	// drag multiple contacts to add or create group
	public static final int DRAGMODE_MULTIPLE=2;
	
	public static final int WHERE_GROUPVIEW=0;
	public static final int WHERE_SPLITVIEW=1;
	public static final int WHERE_SEARCHVIEW=2;
	
	
	private PopupWindow mDragWindow;
	
	private GroupView mGroupView;
	
	private int mDragMode;
	
	/**
	 * True while the last Update point was over an item, so the vibration fires once on entering a
	 * target rather than on every move.
	 */
	boolean mIsHit;
	
	private ContactItem mDragItem;
	
	private ContactItem[] mDragItems;
	
	/**
	 * Static and public, so it is shared by every instance and readable without one; set by
	 * StartDrag and cleared by Drop.
	 */
	public static boolean IsDrag=false;
	
	private Vibrator mVibrator;
	
	/**
	 * Resting colour that Update restores to the single-drag image when the point leaves a target;
	 * multiple drags set it to gray.
	 */
	int mItemColor;
	
	private Context mContext;

	/**
	 * Views checked on every Update; Register keeps each one in the list only once.
	 */
	private ArrayList<TouchOverViewBase> mDetectors;
	
	private ContactHandler mHandler;
	
	public DragDropManager(Activity activity,ContactHandler handler)
	{
		mContext=activity; 
		mGroupView=(GroupView)activity.findViewById(R.id.GroupViewContainer);
		mVibrator=(Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// Allocated once, so GetSnapPosition always returns the same array and Snap overwrites its
		// two entries in place.
		mSnapPosition=new int[2];
		mHandler=handler;
		mDetectors=new ArrayList<TouchOverViewBase>();
	}
	
	public void SetHandler()
	{
		
	}
	
	public ContactItem GetDragItem()
	{
		return mDragItem;
	}
	
	public ContactItem[] GetDragItems()
	{
		return mDragItems;
	}
	
	/**
	 * 
	 * @param item is the contact's item in group view.
	 * @param draw user's image.
	 */
	public void StartDragContact(ContactItem item,Drawable draw)
	{	
		// Mode and item are set before the popup appears because Update and Drop branch on
		// mDragMode and read mDragItem.
		mDragMode=DRAGMODE_SINGLE;
		mDragItem=item;
		mGroupView.StartDrag();
		// Kept so Update can put back the un-highlighted tint after the pointer leaves a target.
		mItemColor=item.GetColor();
		
		CreatePopupWindow(item.GetName(), draw, mItemColor, true);
		StartDrag();
	}
	
	/**
	 * Each call builds a new popup and replaces mDragWindow. The image shows the alpha-adjusted
	 * colour as its content over the given drawable as its background. The popup is shown at
	 * offset (0,0) on mGroupView with no gravity.
	 */
	private void CreatePopupWindow(String text, Drawable draw, int color,boolean isDraw)
	{
		View root=View.inflate(mContext, R.layout.drag_view, null);
		root.setPadding(2, 2, 2, 2);
		TextView view=(TextView)root.findViewById(R.id.Slot_Name);
		ImageView img=(ImageView)root.findViewById(R.id.Slot_Image);
		
		img.setImageDrawable(new ColorDrawable(GroupViewAdapter_Version2.AlphaColor(color)));
		
		// With isDraw false, as in a multiple drag, the image keeps the size from the layout.
		// Otherwise it is made square at the theme's contact photo width.
		if(isDraw)
		img.setLayoutParams(new RelativeLayout.LayoutParams(AppConfig.Theme(mContext).GetContactPhotoWidth(),AppConfig.Theme(mContext).GetContactPhotoWidth()));
		
		view.setText(text);
		img.setBackgroundDrawable(draw);

		
		
		mDragWindow=new PopupWindow(root, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		mDragWindow.showAtLocation(mGroupView, Gravity.NO_GRAVITY, 0, 0);
	}
	
	/**
	 * drag group into group view 
	 * @param item
	 * @param draw
	 */
	public void StartDragGroup(ContactItem item,Drawable draw)
	{
		mDragMode=DRAGMODE_GROUP;
		mDragItem=item;
		mGroupView.StartDrag();
		CreatePopupWindow(item.GetName(), draw, item.GetColor(), true);
		StartDrag();
	}
	
	/**
	 * drag multiple contacts into group view 
	 * @param items
	 * @param draw
	 */
	public void StartDragContacts(ContactItem[] items,Drawable[] draw)
	{
		mDragMode=DRAGMODE_MULTIPLE;
		mDragItems=items;
		mGroupView.StartDrag();
		// The label is the count, so three items give "3 contacts". The overlay is transparent, so
		// only the multiple drawable shows.
		mItemColor=Color.GRAY;
		CreatePopupWindow(String.valueOf(items.length)+" contacts", mContext.getResources().getDrawable(R.drawable.multiple),Color.TRANSPARENT,false);
		StartDrag();
	}
	
	protected void StartDrag()
	{
		IsDrag=true;
	}
	
	public PopupWindow GetDragWindow()
	{
		return mDragWindow;
	}
	
	
	public void Update(int x, int y)
	{
		
		// DetectItem's result is cast to Integer, and -1 means no item lies under (x,y). On a hit,
		// single mode swaps the overlay to a half-transparent yellow, and group and multiple modes
		// swap the background to multiple_over.
		if(((Integer)mGroupView.DetectItem(x, y))!=-1)
		{
			
			if(mDragMode==DRAGMODE_SINGLE)
				((ImageView)mDragWindow.getContentView().findViewById(R.id.Slot_Image)).setImageDrawable(new ColorDrawable(Color.argb(128, 242, 228, 65)));
			else
				mDragWindow.getContentView().findViewById(R.id.Slot_Image).setBackgroundResource(R.drawable.multiple_over);
		// mIsHit is still false from the previous call only on the move that enters a target, so
		// this buzzes 30 ms once per entry.
		if(!mIsHit)Vibrate(30);
		
			mIsHit=true;
		}
		else
		{
			// Leaving a target restores the resting look: the item colour for a single drag, the
			// plain multiple drawable for the other modes.
			mIsHit=false;
			
			if(mDragMode==DRAGMODE_SINGLE)
				((ImageView)mDragWindow.getContentView().findViewById(R.id.Slot_Image)).setImageDrawable(new ColorDrawable(GroupViewAdapter_Version2.AlphaColor(mItemColor)));
			else
				mDragWindow.getContentView().findViewById(R.id.Slot_Image).setBackgroundResource(R.drawable.multiple);
		}
		
		// A red filter is added when any registered detector reports the point as touched, and
		// cleared otherwise.
		((ImageView)mDragWindow.getContentView().findViewById(R.id.Slot_Image)).clearColorFilter();
		// The filter was cleared just above, so it cannot linger from an earlier move. Several
		// touched detectors apply the same filter, which looks the same as one.
		for(TouchOverViewBase item:mDetectors)
		{
			if(item.CheckTouch(x, y))
			{
				((ImageView)mDragWindow.getContentView().findViewById(R.id.Slot_Image)).setColorFilter(Color.argb(100, 255, 0, 0),PorterDuff.Mode.SRC_ATOP);
			}
		}
	}
	
	public void Drop()
	{
		// Dismissing and clearing the flag come before the target check, so both happen even when
		// the drop lands on nothing.
		mDragWindow.dismiss();
		IsDrag=false;
		 
		// A null target means the drop landed on no item, so no handler method is called.
		ContactItem dropItem=mGroupView.GetDropContactItem();
		
		switch(mDragMode)
		{
			case DRAGMODE_SINGLE:
			{
				if(dropItem!=null)
				{
					
					if(dropItem.GetType()==ContactItem.ITEM_GROUP)
					{
						// Dropping a contact onto its own group only raises an alert. The break
						// leaves the switch, so EndDrag below still runs.
						if(mDragItem.GetGroupInfo().GroupId==dropItem.GetId())
						{
							// show this contact is already in group
							mHandler.ShowAlert("The contact is already in group");
							break;
						}
						
						mHandler.AddContactToGroup(mDragItem, dropItem.GetGroupInfo());
					}
					else{
						// Non-group targets are slot buttons told apart by id. The contact slot
						// pins the item, the group slot starts group creation, and any other id is
						// ignored.
						if(dropItem.GetId()==ContactItem.CONTACT_SLOT_BTN)
						   mHandler.PinContact(mDragItem,dropItem);
						else if(dropItem.GetId()==ContactItem.GROUP_SLOT_BTN)
						{
							// start group-name dialog
							mHandler.CreateGroupForContact(mDragItem);
						}							
					}
				}
				
				break;
			}
			case DRAGMODE_GROUP:
			{
				
				// A group drag has no drop action; only the popup dismissal and EndDrag take
				// effect.
				break;
			}
			case DRAGMODE_MULTIPLE:
			{
				if(dropItem!=null)
				{
					// Unlike single mode, a multiple drop onto a group does no check for contacts
					// that are already members.
					if(dropItem.GetType()==ContactItem.ITEM_GROUP)
					{
						mHandler.AddContactsToGroup(mDragItems, dropItem.GetGroupInfo());
					}
					else
					{
						if(dropItem.GetId()==ContactItem.CONTACT_SLOT_BTN)
							mHandler.PinContacts(mDragItems, dropItem);
						else if(dropItem.GetId()==ContactItem.GROUP_SLOT_BTN)
						{
							// start group-name dialog
							mHandler.CreateGroupForContacts(mDragItems);
						}
					}
				}
				break;
			}
		}
		// Runs after every mode and outcome, which closes the drag on the group view.
		mGroupView.EndDrag();
	}
	
	public static void ContactGroupOperation()
	{
	
	}


	public void Vibrate(int time)
	{
		mVibrator.vibrate(time);
	}
	
	/**
	 * contains uses equals, so an equal detector registered twice is stored once.
	 */
	public void Register(TouchOverViewBase item)
	{
		if(!mDetectors.contains(item))
		mDetectors.add(item);
	}
	
	public void UnRegister(TouchOverViewBase item)
	{
		mDetectors.remove(item);
	}
	
	/**
	 * Needs a drawable with positive intrinsic width and height. An opaque drawable gets RGB_565,
	 * which has no alpha; any other gets ARGB_8888.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap = Bitmap
                .createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
	}

	/**
	 * Reads the static flag, so it reports a drag started through any instance.
	 */
	public boolean IsDrag() {
		return IsDrag;
	}
	
	
	private boolean mIsSnap=false;
	
	private int[] mSnapPosition;
	
	/**
	 * Snap stores a point and turns snapping on. UnSnap only clears the flag, so the last position
	 * stays in the array.
	 */
	public void Snap(int x,int y)
	{
		mSnapPosition[0]=x;
		mSnapPosition[1]=y;
		mIsSnap=true;
	}
	
	public void UnSnap()
	{
		mIsSnap=false;
	}

	public boolean IsSnap() {
		return mIsSnap;
	}

	public int[] GetSnapPosition() {
		return mSnapPosition;
	}

	public int DragMode()
	{
		return mDragMode;
	}
}
