/*
 * Runs the main contacts screen: a grid of groups and contacts (mGlobalGroupView), a single-group
 * grid (mGroupView) shown by flipping mGridViewFrame, and the popups, dialogs and drag hand-off
 * that act on them. CreateUI picks a platform subclass by SDK level, and the host activity then
 * forwards onCreate, onStart, onResume, back presses and activity results to it. Slow
 * contact-store work runs on plain threads that report progress through mContactHandler, whose
 * handleMessage does the view updates. Group changes are queued with AddGroupToReload or
 * MainActivityUpdater and applied by a later ReloadGroups. Multi-select state is the static
 * IsMultiSelectMode flag plus mSelectedContacts and mSelectedGroups, which InitialMultiSelection
 * creates and CancelSelection drops.
 */
package com.brivonia;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import capp.CAppManager;

import com.brivonia.adapter.AsyncPhotoLoader;
import com.brivonia.adapter.CheckablePhoneAdapter;
import com.brivonia.adapter.ColorPickerAdapter;
import com.brivonia.adapter.ContactInfoAdapter;
import com.brivonia.adapter.ContactItem;
import com.brivonia.adapter.DrawableBackgroundAdapter;
import com.brivonia.adapter.GroupInfoAdapter;
import com.brivonia.adapter.GroupMenuAdapter;
import com.brivonia.adapter.GroupSwitcherAdapter;
import com.brivonia.adapter.GroupViewAdapter_Version2;
import com.brivonia.adapter.ListButtonAdapter;
import com.brivonia.adapter.NumberSpinnerAdapter;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.ContactManager;
import com.brivonia.contact.PhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import view.DragLayoutParent;
import view.FlingGridView;
import view.GCDialog;
import view.GroupView;
import view.LockableFrameLayout;

public abstract class MainActivityUI {
	
	/**
	 * Supplied by the platform subclass; activityResult calls it with the id parsed from a newly
	 * created contact's URI, so the user can place that contact in a group.
	 */
	protected abstract void showAddContactToGroupMenu(long personId);
	
	/**
	 * Child indexes inside mGridViewFrame. 0 is the grid of all groups and 1 is the single-group
	 * grid; getDisplayedChild is compared against these to tell which screen is showing.
	 */
	final int GLOBAL_GROUPVIEW = 0;
	final int GROUPVIEW = 1;
	final String TAG = "MainActivityUI";
	
	protected Activity mActivity;
	protected CAppHandler mCAppHandler;
	protected ContactHandler mContactHandler; 
	protected ViewFlipper mGridViewFrame;		
	protected ViewGroup mGroupViewRoot;
	/**
	 * State machine read by onBackPress, CloseContactMenu and CancelSelection to decide what a
	 * back press or a closing menu returns to.
	 */
	protected com.brivonia.State mState;
	protected boolean mReloadGroupViewWhenFrameChanged;
	/**
	 * The global grid's adapter is a GroupViewAdapter_Version2 (see GetGroupViewAdapter), while
	 * mGroupView below holds a GroupMenuAdapter for one group's members.
	 */
	protected GroupView mGlobalGroupView;
	protected FlingGridView mGroupView;
	protected FlingGridView mGroupFlinger;
	ProgressBar mLoadingBar;
	protected Thread mProcessThread;
	protected Thread mTypeSearchThread;
	protected ProgressDialog mLoadingPd;
	protected ImageButton mThemeToolBtn;	
	protected ImageButton mExtraToolBtn;
	/**
	 * Records the last tap in the global grid; tClickItem_In does the same for the single-group
	 * grid.
	 */
	ClickItem tClickItem;
	ClickItem tClickItem_In;
	/**
	 * Group currently shown in the single-group view. ShowPreviousGroup, ShowNextGroup,
	 * ShowGroupSwitcher and onResume read it, so it must be set (by OpenGroupView, ChangeGroup or
	 * OpenSplitGridView) before the single-group screen is used.
	 */
	GroupInfoAdapter mLastSelectedGroup;
	protected int mMainTool;		
	protected LockableFrameLayout mRoot;
	View mGroupControlBar;
	AsyncPhotoLoader mGroupIconLoader;
	AsyncPhotoLoader mPhotoLoader;
	ImageView mGroupIconView;
	TextView mGroupNameView;
	DragLayoutParent mDragPanel;
	DragDropManager mDragDropManager;
	protected Handler mDropHandler;
	/**
	 * Target group for INTENT_NEW_CONTACT_IN_GROUP results: -3L routes the new contact into the
	 * SIM, -2L strips all its memberships, any other id adds it to that group.
	 */
	protected long mGroupIdofNewContact;
	/**
	 * Set just before the contact editor is launched from the contact menu; the
	 * INTENT_EDIT_CONTACT and INTENT_EDIT_CONTACT_NONGROUP results use it to drop the cached photo
	 * and reload that contact's groups.
	 */
	long tEditContactId;
	private int mMovePosition_up;
	private int mMovePosition_down;
	private int mToolFlipperHeight;
	int mSelectedColor;
	PopupWindow mPopupGroupSwitcher;
	
	PopupWindow mPopupWindow;
	/**
	 * Static, so it is shared by every instance and read from the loader threads started in
	 * ChangeGroup and OpenGroupView as well as from the UI thread.
	 */
	public static boolean IsMultiSelectMode = false;
	/**
	 * Null outside multi-select; AddSelected and RemoveSelected return early while it is null, and
	 * CancelSelection sets it back to null.
	 */
	ArrayList<SelectedItem> mSelectedContacts;
	ArrayList<ContactItem> mSelectedGroups;
	ArrayList<View> mAnimContactItem;
	boolean mIsSearchBarShow;		
	boolean mIsDialerPadHide;
	Bitmap tGroupIcon;
	boolean tIsSwitcherDown;
	float tMouseDownX;
	protected View tClickedGroupBtn;
	View mClickedGroupBtn;
	/**
	 * Set by OpenSplitGridView; CheckSplitViewClosed closes the group view whenever it is true.
	 */
	boolean mIsSplitViewOpen;
	Runnable mActivityResultTask;
	DrawableBackgroundAdapter tBackAdapter;
	ColorPickerAdapter mColorAdapter;		
	String mInfoText;
	boolean mIfCloseSplitAfterAction = false;
	
	
	/**
	 * Build.VERSION.SDK is parsed as an int: for example "4" loads MainActivityUI_Sdk3_4 and "8"
	 * loads MainActivityUI_Sdk5. Loading by name means only the chosen class is instantiated, and
	 * any reflection failure is rethrown as IllegalStateException.
	 */
	public static MainActivityUI CreateUI()
	{	
		String clazzName = null;
		
		if(Integer.parseInt(Build.VERSION.SDK) < 5){
			clazzName ="com.brivonia.MainActivityUI_Sdk3_4";
		}else{
			clazzName ="com.brivonia.MainActivityUI_Sdk5";
		}
		
		try{
			Class<? extends MainActivityUI> clazz = 
				Class.forName(clazzName).asSubclass(MainActivityUI.class);
			
			// newInstance needs an accessible no-argument constructor on the subclass, which the
			// empty constructor below provides to subclasses.
			return clazz.newInstance();
		}catch (Exception e) {
			throw new IllegalStateException(e);
		}		
	}
	
	public MainActivityUI()
	{		
		
	}
			
	/**
	 * Called from onResume once initialization is done. A flagged background change is applied
	 * first; a full reload clears the updater's queued ids before LoadContact builds a fresh
	 * adapter, otherwise an incremental group reload is requested from mContactHandler.
	 */
	public void CheckGroupUpdate()
	{
		if(MainActivityUpdater.Updater().IsBackgroundChanged())
			SetBackground();
		
		if(MainActivityUpdater.Updater().IsReloadAll())
		{
			MainActivityUpdater.Updater().Clear();
			LoadContact();
		}
		else
		{
			mContactHandler.ReloadGroups(false);
		}
	}
	
	/**
	 * Moves the ids queued in MainActivityUpdater into the grid adapter: updated groups are queued
	 * for reload and deleted groups removed. Clearing the updater afterwards keeps the same ids
	 * from being applied again on the next reload.
	 */
	void FillGroupIds()
	{
		ArrayList<Long> list = MainActivityUpdater.Updater().GetUpdateList();
		
		for(Long id : list)
		{
			GetGroupViewAdapter().AddGroupToReload(id);
		}
		
		
		ArrayList<Long> deletelist = MainActivityUpdater.Updater().GetDeleteList();
		
		for(Long id : deletelist)
		{
			GetGroupViewAdapter().DeleteGroup(id);
		}
		
		MainActivityUpdater.Updater().Clear();
	}
		
	/**
	 * Order matters: views are looked up first because the listeners and helpers below use them;
	 * InitializeCAppManager creates mDropHandler before CAppManager receives it at the end, and
	 * InitializeContactHandler runs before ContactManager and DragDropManager are given
	 * mContactHandler.
	 */
	public void onCreate(Activity activity, com.brivonia.State state)
	{		
		
		mState = state;		
		mActivity = activity;		
		mExtraToolBtn = (ImageButton) findViewById(R.id.ImageButton_Extras);
		mThemeToolBtn = (ImageButton) findViewById(R.id.ImageButton_Theme);
		mRoot = (LockableFrameLayout)findViewById(R.id.FrameLayout_Root);
		mGroupView = (FlingGridView) findViewById(R.id.Group_PopUp);
		// GroupFlipperDetector is built at field initialization, but its fling callback only reads
		// mActivity when a fling happens, after this method has set it.
		mGroupView.SetDetector(GroupFlipperDetector);
		mGlobalGroupView = (GroupView)findViewById(R.id.GroupViewContainer);
		mLoadingBar = (ProgressBar) findViewById(R.id.ProgressBar_Loading);
		mGridViewFrame = (ViewFlipper) findViewById(R.id.ViewFlipper_GridViews);
		// The title view comes from a static field of MainTabActivity rather than this layout, so
		// group names written here appear in the tab host's title.
		mGroupNameView = MainTabActivity.Title;
		// The group icon, the single-group root and the control bar are looked up inside
		// mGridViewFrame, the container that holds both grids.
		mGroupIconView = (ImageView) mGridViewFrame.findViewById(R.id.ImageView_GroupIcon);
		mGroupViewRoot = (ViewGroup) mGridViewFrame.findViewById(R.id.LinearLayout_Root);
		mGroupControlBar = mGridViewFrame.findViewById(R.id.RelativeLayout_GroupBar);
		
		// The theme button may be absent from the layout, hence the null check before wiring it.
		if(mThemeToolBtn!=null)
			mThemeToolBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GCUtils.StartThemeActivity(mActivity);				
				}
			});
		
		
		// Tapping the group icon in the single-group header opens the full-screen group switcher.
		mGroupIconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowGroupSwitcher();				
			}			
		});
		
		// Every later setDisplayedChild on the flipper fades the new child in with this animation.
		mGridViewFrame.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in));
		InitializeOnItemListener();		
		InitializeCAppManager();
		InitializeContactHandler();		
		ContactManager.Manager().Initialize(mContactHandler);
		mDragDropManager = new DragDropManager(mActivity, mContactHandler);
		mDragPanel = (DragLayoutParent)mActivity.findViewById(R.id.DragRootLayout);
		if(mDragPanel!=null) mDragPanel.SetDragDropManager(mDragDropManager);
		
		tClickItem = new ClickItem(); 
		tClickItem_In = new ClickItem();
		
		// Contact photos are cropped to a centered square before wrapping. For a 200x120 photo,
		// size is 120 and the crop starts at x=(200-120)/2=40, y=0. A missing photo yields null so
		// the caller keeps its placeholder.
		mPhotoLoader = new AsyncPhotoLoader()
		{
			public Drawable loadPhoto(long personId) {				
				Bitmap img = ContactManager.Manager().GetContactPhoto(mActivity, personId);
				if(img == null) return null;
				else
				{
					int w = img.getWidth();
					int h = img.getHeight();
					// crop to a centered square
					if(w != h)
					{
						int size = w > h?h:w;
						img = Bitmap.createBitmap(img, (w-size)/2, (h-size)/2, size, size);
					}
					System.gc();
					return new BitmapDrawable(img);
				}
			}		
		};
		
		// Group icons are wrapped as-is, with no cropping; a missing icon yields null.
		mGroupIconLoader = new AsyncPhotoLoader()
		{
			@Override
			public Drawable loadPhoto(long id)
			{				
				Bitmap img = ContactManager.Manager().GetGroupIcon(mActivity, id);
				if(img == null) return null;
				else
				{
					return new BitmapDrawable(img);
				}
			}
		};
		
		// Registers both loaders in PhotoPool under the keys "contact" and "group" so other code
		// can look them up by key.
		PhotoPool.Pool().AddLoader("contact", mPhotoLoader);
		PhotoPool.Pool().AddLoader("group", mGroupIconLoader);
		
		// Actions that CAppManager sends as messages are handled by the handler built in
		// InitializeCAppManager.
		CAppManager.Manager().SetHandler(mDropHandler);
	}
	
	/**
	 * Applies the theme's column count to both grids and refreshes the backgrounds, so theme
	 * changes take effect when the activity becomes visible again.
	 */
	public void onStart(Activity activity, com.brivonia.State state)
	{
		SetBackground();
		mGlobalGroupView.setNumColumns(AppConfig.Theme(mActivity).ContactNumber);
		mGroupView.setNumColumns(AppConfig.Theme(mActivity).ContactNumber);
		
	}
	
	/**
	 * Fill-after keeps the views at their faded alpha once the animation ends; a null array is
	 * ignored.
	 */
	void AlphaoutViews(View[] views)
	{		
		Animation alpha = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
		alpha.setFillEnabled(true);
		alpha.setFillAfter(true);
		if(views != null)
			for(View addtionalView : views)
			{
				addtionalView.startAnimation(alpha);
			}
	}
	
	/**
	 * Fades the views back in without fill, so they return to their normal alpha; a null array is
	 * ignored.
	 */
	void AlphaBackViews(View[] views)
	{
		Animation alphaback = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in);
		if(views != null)
			for(View viewToBack : views)
			{
				viewToBack.startAnimation(alphaback);
			}
	}
	
	/**
	 * A fling switches groups only when the finger moved more than 200 px horizontally and the
	 * speed beats the configured threshold. With a threshold of 1000, going from x=300 to x=40
	 * (260 px) at velocityX=-1500 calls ShowNextGroup; a rightward fling at +1500 calls
	 * ShowPreviousGroup.
	 */
	GestureDetector GroupFlipperDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
	{

		@Override
		public boolean onDown(MotionEvent e) {
			return true;		
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(Math.abs(e1.getX()-e2.getX())> 200)
			{				
				if(velocityX > AppConfig.GetGroupFlingSpeed(mActivity))		
				{
					ShowPreviousGroup();
					return true;
				}
				else if(velocityX < - AppConfig.GetGroupFlingSpeed(mActivity))
				{
					ShowNextGroup();
					return true;
				}
			}
			return false;			
		}
		
	});
	
	/**
	 * Steps to the previous group, wrapping around: index 0 of 5 groups goes to 4. Direction 1
	 * makes ChangeGroup play the reverse title animation.
	 */
	void ShowPreviousGroup()
	{
		int pos = mLastSelectedGroup.GroupIndex;
		
		GroupViewAdapter_Version2 adapter = (GroupViewAdapter_Version2) mGlobalGroupView.getAdapter();
		ArrayList<GroupInfoAdapter> groups = adapter.GetGroups();
		
		--pos;
		if(pos < 0) pos = groups.size()-1;
				
		ChangeGroup(groups.get(pos), null, 1);
	}
	
	/**
	 * Icon groups may get a cached drawable straight back from the loader or later through the
	 * callback; both paths set the picture as the background with the frame selector on top.
	 * Groups without an icon show their color with the plain button selector.
	 */
	void SetGroupIcon(GroupInfoAdapter g)
	{
		if(g.GroupInfo.GCGroupInfo.HasIcon)
		{
			Drawable draw = mGroupIconLoader.loadDrawable(g.GetId(), new AsyncPhotoLoader.ImageCallback(){
				public void imageLoaded(Drawable imageDrawable, long personId) {
					if(imageDrawable!=null)
					{
						mGroupIconView.setBackgroundDrawable(imageDrawable);
						mGroupIconView.setImageResource(R.drawable.selector_group_frame);
					}
					
				}
				
			});
			if(draw!=null)
			{
				mGroupIconView.setBackgroundDrawable(draw);
				mGroupIconView.setImageResource(R.drawable.selector_group_frame);
			}
			
		}
		else
		{
			mGroupIconView.setBackgroundDrawable(new ColorDrawable(g.GetColor()));
			mGroupIconView.setImageResource(R.drawable.selector_group_btn);
		}
	}
	
	/**
	 * The pre-increment both moves and tests the index: with 5 groups, index 4 becomes 5, which is
	 * not below 5, so it wraps to 0.
	 */
	void ShowNextGroup()
	{			
		int pos = mLastSelectedGroup.GroupIndex;
		
		GroupViewAdapter_Version2 adapter = (GroupViewAdapter_Version2) mGlobalGroupView.getAdapter();
		ArrayList<GroupInfoAdapter> groups = adapter.GetGroups();
				
		if(groups.size()<=++pos) pos = 0;
		
		ChangeGroup(groups.get(pos), null, 0);
	}
	
	/**
	 * Updates the header, then refills the shared GroupMenuAdapter on a worker thread with the
	 * loading bar showing. In multi-select the current selection is passed along so selected
	 * members show as checked. A tapped view supplies the icon directly; with no view the icon is
	 * loaded through SetGroupIcon.
	 */
	void ChangeGroup(
		final GroupInfoAdapter group,
		View view,
		int direction		
	)
	{
		mLastSelectedGroup = group;
		final GroupMenuAdapter menuAdapter = (GroupMenuAdapter) mGroupView.getAdapter();
		// The title reads the group name followed by its member count, for example "Work (12)".
		mGroupNameView.setText(new StringBuilder(String.valueOf(group.GroupInfo.Name))
		.append(" (").append(group.GroupInfo.MemberCount).append(")").toString());
		if(view!=null)
		{
			
			ImageView icon = (ImageView) view.findViewById(R.id.Slot_Image);
			mGroupIconView.setImageDrawable(icon.getDrawable());
			mGroupIconView.setBackgroundDrawable(icon.getBackground());
		}
		else
		{
				
			SetGroupIcon(group);
			
		}			
		
		
		
		// Direction 0 uses the normal title animation and any other value the reversed one,
		// matching the fling direction in ShowNextGroup and ShowPreviousGroup.
		if(direction == 0) mGroupNameView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.titlein));
		else mGroupNameView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.titlein_r));
		// Clearing before the worker starts removes the old group's members from the grid at once
		// instead of leaving them up during the load.
		menuAdapter.Clear();
		
		new Thread(new Runnable()
		{

			@Override
			public void run() {		
				mContactHandler.ShowLoadingBar();
				if(IsMultiSelectMode)
					menuAdapter.SetMembers(group, mSelectedContacts);
				else
					menuAdapter.SetMembers(group, null);
				
				mContactHandler.CloseLoadingBar();
				
			}
			
		}).start();
	}
	
	/**
	 * Sets STATE_SPLITVIEW_SWITCHER first, so a back press while the popup is up dismisses it (see
	 * onBackPress). Settling on a gallery item switches the group live, clicking commits and
	 * closes, and Cancel closes without switching back.
	 */
	void ShowGroupSwitcher()
	{
		mState.ChangeState(State.STATE_SPLITVIEW_SWITCHER);
		View layout = View.inflate(mActivity, R.layout.group_switcher, null);
		final TextView title = (TextView)layout.findViewById(R.id.TextView_GroupSwitcher);
		title.setText(new StringBuilder(String.valueOf(mLastSelectedGroup.GetName())).append(" (").append(
				mLastSelectedGroup.GetGroupInfo().MemberCount).append(")").toString());
		final Gallery switcher = (Gallery)layout.findViewById(R.id.Gallery_GroupSwitcher);
		GroupSwitcherAdapter gAdapter = new GroupSwitcherAdapter(mActivity, mGroupIconLoader);
		gAdapter.SetParent(switcher);
		gAdapter.SetGroup(((GroupViewAdapter_Version2)mGlobalGroupView.getAdapter()).GetGroups());
		switcher.setAdapter(gAdapter);
		switcher.setSpacing(0);
		// Opens the gallery on the current group without animation; with fling callbacks off,
		// onItemSelected fires only for the item the fling stops on, not for every item passed.
		switcher.setSelection(mLastSelectedGroup.GroupIndex, false);
		switcher.setCallbackDuringFling(false);
		switcher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
				GroupInfoAdapter group = (GroupInfoAdapter)adapter.getItemAtPosition(pos);
				// While browsing, the title shows only the name; the count is in the header that
				// ChangeGroup writes.
				title.setText(group.GetName());
				ChangeGroup(group,view, 0);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		// Width and height of -1 make the switcher fill the screen.
		mPopupGroupSwitcher = new PopupWindow(layout, -1,-1);
		Button cancel = (Button)layout.findViewById(R.id.Button_Cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mPopupGroupSwitcher.dismiss();
				mState.ChangeState(State.STATE_SPLITVIEW_NONE);
			}			
		});
		mPopupGroupSwitcher.setOutsideTouchable(true);
		// PopupWindow only reacts to outside touches when it has a background drawable, so an
		// empty background is set.
		mPopupGroupSwitcher.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.null_background));
		mPopupGroupSwitcher.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
		
		
				
		
		switcher.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long arg3) {
				// Clicking an item that is not the selected one switches to it first; clicking the
				// selected item was already applied by onItemSelected, so it only closes.
				if(switcher.getSelectedItemPosition()!=pos)
				{
					GroupInfoAdapter group = (GroupInfoAdapter)adapter.getItemAtPosition(pos);
					ChangeGroup(group, view, 0);					
				}
				mState.ChangeState(State.STATE_SPLITVIEW_NONE);
				mPopupGroupSwitcher.dismiss();
				
			}			
		});
	}
	
	/**
	 * Maps CAppManager action codes to UI actions. msg.obj depends on the code: a single
	 * ContactItem for calls, single SMS and edit, a ContactItem[] for the multiple variants, and
	 * DeleteContact(Message) casts it to ContactInfoAdapter.
	 */
	void InitializeCAppManager()
	{
		mDropHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{		
				case CAppManager.DELETE_CONTACT_SINGLE:
					DeleteContact(msg);
					break;
				case CAppManager.DELETE_CONTACT_MULTIPLE:
					DeleteContacts((ContactItem[])msg.obj);
					break;
				case CAppManager.CALL_SINGLE:
					{
						final ContactItem item = (ContactItem) msg.obj;
						// The number chooser's spinner listener stores the chosen number on the
						// contact (SetNumber), so GetNumber inside the task returns the number the
						// user picked.
						CreateChooseNumberDialog(item, new Runnable()
						{
							@Override
							public void run() {
								StartCallIntent(item.GetContactInfo().GetNumber(mActivity));
								
							}							
						}, R.string.call).show();
					}
					break;
				case CAppManager.SEND_SMS_SINGLE:
					{
						final ContactItem item = (ContactItem) msg.obj;
						CreateChooseNumberDialog(item, new Runnable()
						{
							@Override
							public void run() {
								StartSendSMSToNumber(item.GetContactInfo().GetNumber(mActivity));
								
							}							
						}, R.string.send).show();
					}
					break;
				case CAppManager.EDIT_CONTACT:
					GCUtils.StartEditContactIntent(mActivity, ((ContactItem) msg.obj));
					
					break;
				case CAppManager.SEND_SMS_MULTIPLE:
					ShowMultipleSMSDialog((ContactItem[])msg.obj);
					break;
				}
			}
			
		};
	}
	
	/**
	 * Builds the handler that performs the view work for loading, progress and group-operation
	 * messages; unknown codes go to the ContactHandler base class. It is also registered with
	 * MainActivityUpdater.
	 */
	void InitializeContactHandler()
	{
		mContactHandler = new ContactHandler(mActivity)
		{

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				// Popups, the split view and any selection are closed first because the new
				// adapter replaces every item they point at. StartLoading runs on mProcessThread
				// while the adapter is attached to the grid straight away.
				case PROGRESS_LOAD_CONTACTS:
				{					
					CheckPopupWindowClosed();
					CheckSplitViewClosed();
					CheckCancelSelection();
					mLoadingBar.setVisibility(View.VISIBLE);									
					
					final GroupViewAdapter_Version2 adapter = new GroupViewAdapter_Version2(mActivity, 
							mGlobalGroupView, mPhotoLoader,mGroupIconLoader,mContactHandler);
					
					mProcessThread = new Thread(new Runnable()
					{					
						@Override
						public void run() {
							adapter.StartLoading();
							
						}													
					});
					mProcessThread.start();					
					mGlobalGroupView.setAdapter(adapter);					
				}
				break;
				// Loading finished; the bar started in PROGRESS_LOAD_CONTACTS is hidden.
				case PROGRESS_CONTACTS_LOADED:
					mLoadingBar.setVisibility(View.INVISIBLE);
					break;					
				// Each OP_ code hands its message to the matching method below, which reads
				// msg.obj and, where needed, the "GroupId" and "GroupName" bundle entries.
				case OP_ADD_CONTACT_TO_GROUP:
					MainActivityUI.this.AddContactToGroup(msg);
				break;
				case OP_PIN_CONTACT:
					MainActivityUI.this.PinContact(msg);
				break;
				case OP_ADD_CONTACTS_TO_GROUP:
					MainActivityUI.this.AddContactsToGroup(msg);
				break;
				case OP_PIN_CONTACTS:
					MainActivityUI.this.PinContacts(msg);
				break;
				case OP_CREATE_GROUP_FOR_CONTACT:
					{
						ContactItem item = (ContactItem)msg.obj;
						MainActivityUI.this.CreateGroupForContact(item);										
					}
					break;
				case OP_CREATE_GROUP_FOR_CONTACTS:
					{
						ContactItem[] items = (ContactItem[])msg.obj;
						MainActivityUI.this.CreateGroupForContacts(items);										
					}
					break;
				case PROGRESS_SHOW_LOADINGBAR:
					mLoadingBar.setVisibility(View.VISIBLE);
					break;
				case PROGRESS_CLOSE_LOADINGBAR:
					mLoadingBar.setVisibility(View.INVISIBLE);
					break;
				// msg.obj must hold a Boolean; unboxing it decides whether multi-select ends after
				// the reload. Queued ids are applied first, then the groups and the in-group
				// members are refreshed, and only then are the root and grid unlocked.
				case PROGRESS_RELOAD_GROUPS:
					{							
						FillGroupIds();
						GetGroupViewAdapter().ReloadGroups();
						UpdateGroupViewMembers();
						mRoot.UnLock();
						mGlobalGroupView.UnLock();						
						boolean needCloseMultiSelect = (Boolean)msg.obj;
						if(needCloseMultiSelect)										
							CancelSelection(false);
												
					}
					SetBackground();
					break;
				default:
					super.handleMessage(msg);
					break;
				}
				
			}
			
		};
		MainActivityUpdater.Updater().SetReloadHandler(mContactHandler);
	}
	
	/**
	 * Turns off the four group control-bar buttons while multi-select is active; EnableGroupButton
	 * turns them back on when CancelSelection runs.
	 */
	void DisableGroupButton()
	{
		mGroupControlBar.findViewById(R.id.Button_Delete).setEnabled(false);
		mGroupControlBar.findViewById(R.id.Button_Setting).setEnabled(false);
		mGroupControlBar.findViewById(R.id.Button_NewContact).setEnabled(false);
		mGroupControlBar.findViewById(R.id.Button_Search).setEnabled(false);
	}
	

	void EnableGroupButton()
	{
		mGroupControlBar.findViewById(R.id.Button_Delete).setEnabled(true);
		mGroupControlBar.findViewById(R.id.Button_Setting).setEnabled(true);
		mGroupControlBar.findViewById(R.id.Button_NewContact).setEnabled(true);
		mGroupControlBar.findViewById(R.id.Button_Search).setEnabled(true);
	}
	
	
	/**
	 * Every open builds a new GroupMenuAdapter and loads members on a worker thread, then sets the
	 * header and rewires the control-bar, search and sort listeners (each set call replaces the
	 * previous listener), and finally flips to the GROUPVIEW child.
	 */
	void OpenGroupView(final GroupInfoAdapter g, Drawable img, Drawable back)
	{
		mLastSelectedGroup = g;		
		final GroupMenuAdapter adapter = new GroupMenuAdapter(mActivity);
		adapter.Initial(mGroupView, mPhotoLoader);
		mGroupView.setAdapter(adapter);
		
		new Thread(new Runnable()
		{

			@Override
			public void run() {		
				mContactHandler.ShowLoadingBar();
				if(IsMultiSelectMode)
					adapter.SetMembers(mLastSelectedGroup, mSelectedContacts);
				else
					adapter.SetMembers(mLastSelectedGroup, null);
				
				mContactHandler.CloseLoadingBar();
				
			}
			
		}).start();
		
		
		mGroupNameView.setText(new StringBuilder(String.valueOf(mLastSelectedGroup.GetName()))
		.append(" (").append(mLastSelectedGroup.GetGroupInfo().MemberCount).append(")").toString());
		// The drawables come from the tapped grid slot, so the header matches the slot without
		// loading the icon again.
		mGroupIconView.setImageDrawable(img);
		mGroupIconView.setBackgroundDrawable(back);
		
		

		// The in-group background is reapplied on each open so it follows the current theme.
		mGroupViewRoot.setBackgroundDrawable(AppConfig.Theme(mActivity).InGroupBackground.GetDrawable(mActivity));
									
		final EditText searchBar = (EditText)findViewById(R.id.EditText_SearchContactInGroup);
		ImageButton backBtn = (ImageButton) findViewById(R.id.Button_Close);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CloseGroupView();
			}
		});
		
		ImageButton deleteGroupBtn = (ImageButton)mGroupControlBar.findViewById(R.id.Button_Delete);
		deleteGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				ShowDeleteGroupDialog(mLastSelectedGroup);
				
			}			
		});
		
		ImageButton settingGroupBtn = (ImageButton)mGroupControlBar.findViewById(R.id.Button_Setting);
		settingGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				StartGroupEditActivity(mLastSelectedGroup.GetId());
				
			}			
		});
		
		ImageButton newContactGroupBtn = (ImageButton)mGroupControlBar.findViewById(R.id.Button_NewContact);
		newContactGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// After a contact is created in this group, the member list is refreshed and a
				// group reload is requested so counts update.
				GCUtils.Version().CreateNewContact(mActivity, mLastSelectedGroup, new GCUtils.OnContactCreated(){
					@Override
					public void OnCreated(Uri contact) {
						UpdateGroupViewMembers();
						mContactHandler.ReloadGroups(false);					
					}
					
				});					
			}
			
		});
		
		// An empty filter shows all members again; any other text filters the current adapter,
		// which is read from mGroupView on each change so it follows ChangeGroup.
		searchBar.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {				
				String filter = s.toString();
				if (filter == null || filter.length() == 0) {
					GroupMenuAdapter adapter = (GroupMenuAdapter)mGroupView.getAdapter();
					adapter.ShowAll();
				} else {								
					GroupMenuAdapter adapter = (GroupMenuAdapter)mGroupView.getAdapter();
					adapter.Filter(filter);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		
		// The search bar stays hidden until this button shows it, focuses it and asks for the soft
		// keyboard.
		ImageButton searchBtn = (ImageButton)mGroupControlBar.findViewById(R.id.Button_Search);
		searchBtn.setOnClickListener(new View.OnClickListener()	
		{
			@Override
			public void onClick(View arg0) {
				searchBar.setVisibility(View.VISIBLE);				
				searchBar.requestFocus();
				InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    mgr.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);				
			}			
		});
		
		// Any touch-down on the member grid hides the search bar and keyboard; returning false
		// lets the grid still handle the touch for clicks and flings.
		mGroupView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{							
					searchBar.setVisibility(View.INVISIBLE);
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    mgr.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
				}
				return false;
			}
		});
		
		Spinner spinner = (Spinner) mGridViewFrame.findViewById(R.id.Spinner_SortInGroup);
		// CreateSortingSpinner stores the chosen order; sorting runs on a worker thread with the
		// loading bar, using the adapter built at the top of this method.
		CreateSortingSpinner(spinner, new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, final int pos,
					long arg3) {
				new Thread(new Runnable()
				{
					@Override
					public void run() {
						mContactHandler.ShowLoadingBar();
						adapter.Sort(pos);
						mContactHandler.CloseLoadingBar();
						
					}
					
				}).start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		mGridViewFrame.setDisplayedChild(GROUPVIEW);
	}		
	
	/**
	 * Does nothing until a single-group adapter exists; otherwise refreshes members, passing the
	 * selection only in multi-select.
	 */
	void UpdateGroupViewMembers()
	{
		GroupMenuAdapter adapter = ((GroupMenuAdapter)mGroupView.getAdapter());
		if(adapter!=null)
		{
			if(IsMultiSelectMode)
				adapter.UpdateMembers(mSelectedContacts);
			else adapter.UpdateMembers(null);
		}
	}
	
	/**
	 * Group id -3L (SIM) does nothing, -2L (contacts without a group) offers to delete every such
	 * contact, and any other group offers removing all memberships or deleting the group itself,
	 * each behind a second confirmation.
	 */
	void ShowDeleteGroupDialog(final ContactItem group)
	{
		if(group.GetGroupInfo().GroupId == -3L)
		{
			// nothing to do for the SIM group
		}
		else if(group.GetGroupInfo().GroupId == -2L)
		{
			new GCDialog.Builder(mActivity)
			.setDialogType(2)
			.setTitle(getString(R.string.confirm))
			.setMessage(getString(R.string.check_delete_all))
			.setNegativeButton(getString(android.R.string.cancel), null)
			.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					// The non-group contacts are read on the UI thread so their count can size the
					// determinate progress before the worker starts.
					final CacheContactInfo[] contacts = ContactManager.Manager().GetNonGroupMembers(mActivity);
					mContactHandler.StartLoadDeterminate(getString(R.string.delete_pinned), contacts.length);
					new Thread(new Runnable()
					{

						@Override
						public void run() {						
							// progress counts every contact tried, but SetProgress only runs after
							// a successful delete. With 3 contacts where the second fails, the bar
							// shows 1 and then 3.
							int progress = 1;
							// -2L is queued for reload only when there was something to delete.
							if(contacts.length > 0) MainActivityUpdater.Updater().AddGroup(-2L);
							for(CacheContactInfo c : contacts)
							{
								
								if(ContactManager.Manager().DeleteContact(mActivity, c.Id) > 0)
								{
									mContactHandler.SetProgress(progress);
								}
								progress++;
							}
							mContactHandler.LoadFinished();
							mContactHandler.ReloadGroups(false);							
						}						
					}).start();
				}				
			})
			.show();
		}
		else
		{
			new GCDialog.Builder(mActivity)
			.setDialogType(1)
			.setTitle(getString(R.string.options))
			.setMessage(getString(R.string.what_to_do))
			.setItems(			
				new String[]
				{
					getString(R.string.remove_contacts),
					getString(R.string.delete_group)
				},
				new String[]
				{
					getString(R.string.remove_contacts_desc),
					getString(R.string.delete_group_desc)
				},
				new Drawable[]
				{
					mActivity.getResources().getDrawable(R.drawable.btn_delete),
					mActivity.getResources().getDrawable(R.drawable.btn_delete),
				},
				new DialogInterface.OnClickListener()//0: remove contacts, 1: delete group
				{
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch(which)
						{
						case 0:
							new GCDialog.Builder(mActivity)
							.setDialogType(2)
							.setTitle(getString(R.string.confirm))
							.setMessage(new StringBuilder(getString(R.string.remove_contacts_desc)).append("?").toString())
							.setNegativeButton(getString(android.R.string.cancel), null)
							.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									new Thread(new Runnable()
									{
										@Override
										public void run() {											
											mContactHandler.ShowLoadingBar();
											// The group is queued along with -2L because contacts
											// that lose their memberships show up under the
											// contacts without a group.
											ContactManager.Manager().RemoveAllMemberships(mActivity, group.GetId(), group.GetName());
											MainActivityUpdater.Updater().AddGroup(group.GetId());
											MainActivityUpdater.Updater().AddGroup(-2L);
											mContactHandler.CloseLoadingBar();
											mContactHandler.ReloadGroups(false);
										}
										
									}).start();
								}				
							})
							.show();						
							break;
						case 1:
							new GCDialog.Builder(mActivity)
							.setDialogType(2)
							.setTitle(getString(R.string.confirm))
							.setMessage(String.format(getString(R.string.num_check_delete_group), group.GetName()))
							.setNegativeButton(getString(android.R.string.cancel), null)
							.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									new Thread(new Runnable()
									{
										@Override
										public void run() {
											mContactHandler.ShowLoadingBar();
											// On a nonzero result the group is queued for removal
											// and -2L for reload, and the group view is closed
											// through runOnUiThread because this code runs on a
											// worker thread; on failure only the loading bar is
											// hidden.
											if(ContactManager.Manager().DeleteGroup(mActivity, group.GetId()) != 0)
											{												
												MainActivityUpdater.Updater().DeleteGroup(group.GetId());												
												MainActivityUpdater.Updater().AddGroup(-2L);
												mActivity.runOnUiThread(new Runnable()
												{
													public void run()
													{
														CloseGroupView();
													}
												});
												
												mContactHandler.CloseLoadingBar();
												
												mContactHandler.ReloadGroups(false);
											}
											else
											{
												mContactHandler.CloseLoadingBar();
											}	
											
										}
										
									}).start();
								}				
							})
							.show();							
							break;
						}
					}
					
				}
			)
			.setNegativeButton(getString(android.R.string.cancel), null)
			.show();			
		}
	}
	
	/**
	 * Three rows: index 0 sorts by times contacted, 1 by name A-Z, 2 by name Z-A. The description
	 * and icon arrays are left full of nulls. The wrapping listener stores the index with
	 * AppConfig before forwarding it, so the next open starts at the same order.
	 */
	void CreateSortingSpinner(Spinner spinner, final AdapterView.OnItemSelectedListener selectedListener)
	{
		ListButtonAdapter adapter = new ListButtonAdapter(mActivity, R.layout.spinner_item_sort);
		String[] names = {
				getString(R.string.sort_times),
				getString(R.string.sort_name_az),
				getString(R.string.sort_name_za),				
		};
		String[] descs = new String[3];
		Drawable[] icons = new Drawable[3];
		adapter.SetData(names, descs, icons, false);
		spinner.setAdapter(adapter);		
		spinner.setSelection(AppConfig.GetSortMethod(mActivity), true);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				AppConfig.SetSortMethod(mActivity, pos);
				selectedListener.onItemSelected(arg0, arg1, pos, arg3);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
	}
	
	/**
	 * Both grids use one zoomOut animation whose listener is replaced on each long press. When it
	 * ends, a drag is started in DragDropManager and a synthetic ACTION_DOWN at the item's left
	 * edge and vertical middle is sent to mRoot, so the root layout picks up the drag while the
	 * finger is still down.
	 */
	void InitializeOnItemListener()
	{
		mGroupView.setOnItemClickListener(GroupViewOnItemClickListener);
		mGlobalGroupView.setOnItemClickListener(GlobalGroupViewOnItemClickListener);
				
		final Animation zoomOut =  AnimationUtils.loadAnimation(mActivity, R.anim.zoomout); 
		
				
		
		
		mGroupView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final ContactItem contact;
				try{
					// A position outside the adapter is logged and shown with the count and
					// position; returning true consumes the long press.
					contact = (ContactItem)parent.getItemAtPosition(position);
				}catch(ArrayIndexOutOfBoundsException e)
				{
					final String msg = new StringBuilder("Total count:").append(
							parent.getCount()).append(", get item at position:").append(
									position).toString();
					Log.e("MainActivityUI, InGroupOnItemLongClick", msg);
					GCUtils.ShowErrorMsg(mActivity, msg);
					return true;
				}
				
				// Group items and the add-contact slot are not draggable here; returning false
				// leaves the long press unconsumed.
				if(contact.GetType() == ContactItem.ITEM_GROUP ||contact.GetId() == ContactItem.CONTACT_SLOT_BTN) 
					return false;
				else
				{					
					final ViewGroup v = (ViewGroup) view;	
					final ImageView cv = (ImageView) v.findViewById(R.id.Slot_Image);						 					
					zoomOut.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationEnd(Animation animation) {
							// In multi-select the whole selection is dragged and the mode flag is
							// cleared first; otherwise only this contact is dragged, using its
							// slot picture.
							if(IsMultiSelectMode)
							{
								HideExtraToolBtn();
								IsMultiSelectMode = false;
								mDragDropManager.StartDragContacts(GetSelectedContactArray(), null);
							}
							else
							{
								mDragDropManager.StartDragContact(contact, cv.getBackground());
							}												
							
							// hand the drag over to the root layout with a synthetic touch down
							MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
									v.getLeft(), ((View)mGroupView.getParent()).getTop() + v.getTop() + (v.getHeight()*0.5f), 0);
							mRoot.dispatchTouchEvent(event);
							
							
							
							CloseGroupView();
						}
						@Override
						public void onAnimationRepeat(Animation animation) 
						{							
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}						
					}
					);
					v.startAnimation(zoomOut);
					return true;
				}
			}
		});
		
		mGlobalGroupView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final ContactItem contact;
				try{
					contact = (ContactItem)parent.getItemAtPosition(position);
				}catch(ArrayIndexOutOfBoundsException e)
				{
					final String msg = new StringBuilder("Total count:").append(
							parent.getCount()).append(", get item at position:").append(
									position).toString();
					Log.e("MainActivityUI, GroupViewOnItemLongClick", msg);
					GCUtils.ShowErrorMsg(mActivity, msg);
					return true;
				}
				
				// On a group tile a long press toggles the whole group in multi-select or opens
				// the group options; either way it is consumed.
				if(contact.GetType() == ContactItem.ITEM_GROUP)
				{
					if(IsMultiSelectMode)
					{						
						ToggleGroupSelection(contact, view);
					}
					else
					{					
						ShowGroupOperation(contact, view);
					}
					return true;
				}
				else
				{	
					// Items with a negative id are not dragged.
					if(contact.GetId() < 0) return false;
					final ViewGroup v = (ViewGroup) view;
					final ImageView cv = (ImageView) v.findViewById(R.id.Slot_Image);
					zoomOut.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationEnd(Animation animation) {		
							if(IsMultiSelectMode)
							{
								HideExtraToolBtn();
								IsMultiSelectMode = false;
								mDragDropManager.StartDragContacts(GetSelectedContactArray(), null);
							}
							else
							{
								mDragDropManager.StartDragContact(contact, cv.getBackground());
							}										
							
							// No parent offset is added here, unlike the single-group handler: the
							// item's own top and half its height give the y position.
							MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
									v.getLeft(), v.getTop() + (v.getHeight()*0.5f), 0);
							mRoot.dispatchTouchEvent(event);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}

						@Override
						public void onAnimationStart(Animation animation) {
													
						}
					}			
					);
					v.startAnimation(zoomOut);															
				}
				return true;
			}
		});			
	}
	
	
	/**
	 * Catches IndexOutOfBoundsException for a stale position. In multi-select the tap toggles the
	 * checkbox and selection, adding the matching global-grid instance from
	 * FindContactItemInGroupView; otherwise it opens the contact menu with the theme button and
	 * the control bar faded.
	 */
	AdapterView.OnItemClickListener GroupViewOnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			
			try{
				tClickItem_In.Item = (ContactItem)parent.getItemAtPosition(position);
			}
			catch(IndexOutOfBoundsException e)
			{
				final String msg = new StringBuilder("Total count:").append(
						parent.getCount()).append(", get item at position:").append(
								position).toString();
				Log.e("MainActivityUI, InGroupOnItemClick", msg);
				GCUtils.ShowErrorMsg(mActivity, msg);
				return;
			}
			tClickItem_In.Position = position;
			tClickItem_In.View = view;
			
			if(IsMultiSelectMode)
			{				
				final CheckBox check = (CheckBox)view.findViewById(R.id.CheckBox_Selected);				
				check.setChecked(tClickItem_In.Item.ToggleSelection());
				if(check.isChecked())
				{					
					AddSelected(FindContactItemInGroupView(tClickItem_In.Item));
					view.findViewById(R.id.SelectedImage).setVisibility(View.VISIBLE);
				}
				else
				{
					RemoveSelected(tClickItem_In.Item);
					view.findViewById(R.id.SelectedImage).setVisibility(View.INVISIBLE);	
					// Unchecking a member also clears the owning group's selected flag.
					tClickItem_In.Item.GetGroupInfoAdapter().SetSelected(false);
				}
			}	
			else
			{
				View[] views = {mThemeToolBtn, mGroupControlBar};
				ShowContactMenu(mGroupView, view, tClickItem_In.Item,views);
				mState.ChangeState(State.STATE_SPLITVIEW_CONTACT_MENU);
			}
		
			
			
		}    
	};
	

	
	/**
	 * Checked in order: multi-select first (group tiles open, slot buttons are ignored, contacts
	 * toggle), then group tiles open the group, the new-group slot creates a group and opens its
	 * editor, the new-contact slot creates a contact and reloads, a loading placeholder shows an
	 * alert, and any other item opens the contact menu.
	 */
	AdapterView.OnItemClickListener GlobalGroupViewOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {	
			try{
				tClickItem.Item = (ContactItem) parent.getItemAtPosition(position);			
			}catch(ArrayIndexOutOfBoundsException e)
			{
				final String msg = new StringBuilder("Total count:").append(
						parent.getCount()).append(", get item at position:").append(
								position).toString();
				Log.e("MainActivityUI, GroupViewOnItemClick", msg);
				GCUtils.ShowErrorMsg(mActivity, msg);
				return;
			}
			tClickItem.Position = position;			
			tClickItem.View = view;
			
			if(IsMultiSelectMode)
			{					
					if(tClickItem.Item.GetType() == ContactItem.ITEM_GROUP)
					{
						ImageView photo = (ImageView) view.findViewById(R.id.Slot_Image);
						OpenGroupView(
								tClickItem.Item.GetGroupInfoAdapter()
								, photo.getDrawable(),photo.getBackground());							
					}										
					else
					{
						if(tClickItem.Item.GetId() == ContactItem.GROUP_SLOT_BTN
							||tClickItem.Item.GetId() == ContactItem.CONTACT_SLOT_BTN)
							return;
						
						final CheckBox check = (CheckBox)view.findViewById(R.id.CheckBox_Selected);
						check.setChecked(tClickItem.Item.ToggleSelection());
						if(check.isChecked())
						{							
							AddSelected(FindContactItemInGroupView(tClickItem.Item));
							view.findViewById(R.id.SelectedImage).setVisibility(View.VISIBLE);
						}
						else
						{
							RemoveSelected(tClickItem.Item);
							view.findViewById(R.id.SelectedImage).setVisibility(View.INVISIBLE);
							// The grid is redrawn only when the group was marked selected, so its
							// tile shows as unchecked; otherwise the flag is just cleared.
							if(tClickItem.Item.GetGroupInfoAdapter().GetSelection())
							{
								tClickItem.Item.GetGroupInfoAdapter().SetSelected(false);
								GetGroupViewAdapter().notifyDataSetChanged();
							}	
							else
								tClickItem.Item.GetGroupInfoAdapter().SetSelected(false);
						}
					}
				return;
			}
			else if(tClickItem.Item.GetType() == ContactItem.ITEM_GROUP)
			{
				mState.ChangeState(State.STATE_SPLITVIEW_NONE);
				ImageView photo = (ImageView) view.findViewById(R.id.Slot_Image);
				OpenGroupView(
						tClickItem.Item.GetGroupInfoAdapter()
						, photo.getDrawable(),photo.getBackground());							
							
			}
			else if(tClickItem.Item.GetId() == ContactItem.GROUP_SLOT_BTN)
			{
				ShowNewGroupDialog(new OnGroupCreate()
				{
					public void AfterCreate(long groupId)
					{
						StartGroupEditActivity(groupId);
					}
				});					
			}
			else if(tClickItem.Item.GetId() == ContactItem.CONTACT_SLOT_BTN)
			{
				GCUtils.Version().CreateNewContact(mActivity, tClickItem.Item.GetGroupInfoAdapter(), new GCUtils.OnContactCreated(){

					@Override
					public void OnCreated(Uri contact) {
						MainActivityUpdater.Updater().Reload();						
					}				
				});
			}
			else if(tClickItem.Item.GetId() == ContactItem.LOADING)
			{
				GCUtils.GetAlertDialog(mActivity).setTitle(R.string.alert).setMessage(R.string.loading).setPositiveButton(
						R.string.confirm, null).show();
			}
			else
			{					
				ShowContactMenu(mGlobalGroupView, view, tClickItem.Item,
						new View[]{mThemeToolBtn});
				mState.ChangeState(State.STATE_GROUPVIEW_CONTACT_MENU);							
			}
		}		
	};

	/**
	 * True while a contact menu popup is open; ShowContactMenu sets it and CloseContactMenu clears
	 * it.
	 */
	boolean mIsPopupContactMenu = false;
	/**
	 * Runs on a worker thread behind an indeterminate progress. Selecting adds every member
	 * (reusing the grid's adapter object when there is one) and the group; deselecting removes
	 * members by id. View changes are posted through runOnUiThread.
	 */
	void ToggleGroupSelection(final ContactItem g, final View view)
	{		
		new Thread(new Runnable()
		{
			public void run()
			{
				mContactHandler.StartLoadInDeterminate(getString(R.string.processing)+"...", 0);
				final boolean selected = g.ToggleSelection();
				final CheckBox check = (CheckBox)view.findViewById(R.id.CheckBox_Selected);
				if(selected)
				{
					
					CacheContactInfo[] infos = ContactManager.Manager().GetGroupMembers(mActivity, g.GetId());
					for(CacheContactInfo info : infos)
					{
						ContactInfoAdapter item 
						= GetGroupViewAdapter().GetContactInfoAdapter(
								info.Id, g.GetId());
						if(item == null)
							AddSelected(new ContactInfoAdapter(info
									, g.GetGroupInfoAdapter()));
						else
							AddSelected(item);
					}	
					AddSelectedGroup(g);
					mActivity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							view.findViewById(R.id.SelectedImage).setVisibility(View.VISIBLE);
							check.setVisibility(View.VISIBLE);
							check.setChecked(true);
							GetGroupViewAdapter().SetGroupSelected(g.GetId(), selected);							
						}					
					});									
				}
				else
				{
					CacheContactInfo[] infos = ContactManager.Manager().GetGroupMembers(mActivity, g.GetId());
					for(CacheContactInfo info : infos)
					{
						// A fresh adapter is enough for removal because SelectedItem matches by
						// person id and group id, not by object.
						RemoveSelected(new ContactInfoAdapter(info
								, g.GetGroupInfoAdapter()));						
					}		
					mActivity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							view.findViewById(R.id.SelectedImage).setVisibility(View.INVISIBLE);
							check.setVisibility(View.GONE);								
							GetGroupViewAdapter().SetGroupSelected(g.GetId(), selected);							
						}					
					});									
				}	
				mContactHandler.LoadFinished();
			}
		}).start();		
	}
	
	/**
	 * Choosing "don't show" stores false, and LoadContact checks that setting before calling this
	 * again.
	 */
	public void ShowTip()
	{
		GCUtils.GetConfirmDialog(mActivity)
		.setTitle(R.string.tips)
		.setMessage(R.string.tip_times_contacted)
		.setPositiveButton(android.R.string.ok, null)
		.setNegativeButton(R.string.dont_show, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppConfig.SetShowTips(mActivity, false);
				
			}			
		})
		.show();
	}
	
	/**
	 * Hides the extra-tools button and drops its listener, so the multi-select popup cannot be
	 * opened from it.
	 */
	void HideExtraToolBtn()
	{
		mExtraToolBtn.setVisibility(View.GONE);
		mExtraToolBtn.setOnClickListener(null);
	}
	
	/**
	 * Starts a full contact load through mContactHandler, then shows the tip if the user has not
	 * turned it off.
	 */
	public void LoadContact()
	{
			
		mContactHandler.LoadContacts();
		
		if(AppConfig.IfShowTips(mActivity))
		{
			ShowTip();						
		}		
	}
	
	
	/**
	 * The INTENT_SETTING result triggers a full reload in activityResult.
	 */
	void StartSettingIntent()
	{						
		Intent setting = new Intent();
		setting.setClass(mActivity, GCPreferenceActivity_Sdk3_4.class);		
		startActivityForResult(setting, GCUtils.INTENT_SETTING);
	}
	
	/**
	 * Fades back every grid child except the anchor, which ShowContactMenu never faded, plus the
	 * extra views passed in. The state steps back from the matching CONTACT_MENU state to its NONE
	 * state; other states stay as they are.
	 */
	protected void CloseContactMenu(final PopupWindow window, final ViewGroup grid, View v, View[] viewsToBack)
	{
		mIsPopupContactMenu = false;
		
		Animation alphaback = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in);
		window.dismiss();    	
    	for(int i=0; i<grid.getChildCount(); i++)
    	{
    		if(v == grid.getChildAt(i))continue;  
    		grid.getChildAt(i).startAnimation(alphaback);
    	}
    	if(viewsToBack != null)
	    	for(View viewToBack : viewsToBack)
	    	{
	    		viewToBack.startAnimation(alphaback);
	    	}
    	
    	switch(mState.GetState())
    	{
    	case State.STATE_GROUPVIEW_CONTACT_MENU:
    		mState.ChangeState(State.STATE_GROUPVIEW_NONE);break;
    	case State.STATE_SPLITVIEW_CONTACT_MENU:
    		mState.ChangeState(State.STATE_SPLITVIEW_NONE);break;
    	case State.STATE_SEARCH_CONTACT_MENU:
    		mState.ChangeState(State.STATE_SEARCH_CONTACT_NONE);break;
    	}
	} 
	
	/**
	 * Only releases mRoot's lock; it does not dismiss any popup itself.
	 */
	void CheckPopupWindowClosed()
	{		
		if(mRoot!=null)
			mRoot.UnLock();
	}

	/**
	 * The source contact has no group. Target -3 offers copy or move into the SIM, where a move
	 * also deletes the original and queues -2L; target -2 does nothing; any other target asks for
	 * confirmation, adds the membership, then offers to pin the contact with a chosen icon.
	 */
	void FromNonGroupToGroup(final CacheContactInfo contact, final long desGroupId, final String desGroupName)
	{
		// The switch uses the int value of the id; the default branch keeps using the full long
		// desGroupId.
		switch((int)desGroupId)
		{
			case -3:
				new GCDialog.Builder(mActivity)
				.setDialogType(1)
				.setTitle(getString(R.string.options))
				.setMessage(getString(R.string.what_to_do))
				.setItems(			
					new String[]
					{
						getString(R.string.copy_contact),
						getString(R.string.move_contact)
					},
					new String[]
					{
						String.format(getString(R.string.copy_contact_desc), "SIM card"),
						String.format(getString(R.string.move_contact_desc), "SIM card"),
					},
					new Drawable[2],
					new DialogInterface.OnClickListener()//0: copy, 1:move
					{
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which)
							{
							case 0:
								if(ContactManager.Manager().CreateNewContactInSIM(mActivity, contact.DisplayName, contact.GetNumbersString(mActivity)) != null)
								{
									GetGroupViewAdapter().AddGroupToReload(-3L);
									mContactHandler.ReloadGroups(false);
								}
								break;
							case 1:
								if(ContactManager.Manager().CreateNewContactInSIM(mActivity, contact.DisplayName, contact.GetNumbersString(mActivity)) != null)
								{
									GetGroupViewAdapter().AddGroupToReload(-3L);
									if(ContactManager.Manager().DeleteContact(mActivity, contact.Id) != 0)
										GetGroupViewAdapter().AddGroupToReload(-2L);
									mContactHandler.ReloadGroups(false);									
								}								
								break;
							}
						}
						
					}
				)
				.setNegativeButton(getString(android.R.string.cancel), null)
				.show();
				
			break;
			case -2:
				break;
			default:
				new GCDialog.Builder(mActivity)
				.setDialogType(2)
				.setTitle(getString(R.string.confirm))
				.setMessage(String.format(getString(R.string.num_add_contact), desGroupName))
				.setNegativeButton(getString(android.R.string.cancel), null)
				.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int i) {						
						if(ContactManager.Manager().AddContactToGroup(mActivity, contact.Id, desGroupId) != null)
						{
							GetGroupViewAdapter().AddGroupToReload(-2L);
							GetGroupViewAdapter().AddGroupToReload(desGroupId);
							new GCDialog.Builder(mActivity)
							.setDialogType(2)
							.setTitle(getString(R.string.confirm))
							.setMessage(getString(R.string.pin_contact))
							.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									mContactHandler.ReloadGroups(false);
								}
								
							})
							.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
							{
	
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									GCUtils.Version().ShowSelectPinIcon(mActivity, 
											new OnPinIconSelected(){

										@Override
										public void OnIconSelected(int icon) {
											ContactManager.Manager().PinContacts(mActivity, contact.Id, desGroupId, icon);
											mContactHandler.ReloadGroups(false);											
										}										
									});																		
								}							
							})
							.show();																	
						}	
						
					}
					
				})
				.show();
				break;
			}		
	}
	
	

	/**
	 * Snapshot of a tap: the item, its adapter position and its view, overwritten on each click.
	 */
	protected class ClickItem
	{
		public ContactItem Item;
		public int Position;
		public View View;
	}
	
	/**
	 * Runs only while multi-select is on; CancelSelection then clears the flag again and resets
	 * the tools and adapters without a redraw request.
	 */
	void CheckCancelSelection()
	{
		if(IsMultiSelectMode)
		{
			IsMultiSelectMode = false;										
			CancelSelection(false);
		}	
	}
	
	/**
	 * Order: clear the flag, hide the extra tool, re-enable the group buttons, drop the contact
	 * selection, unselect the groups, pick the NONE state for the screen showing, show the theme
	 * button, then clear selection in both adapters and redraw them.
	 */
	void CancelSelection(boolean redraw)
	{
		IsMultiSelectMode = false;
		mExtraToolBtn.setVisibility(View.GONE);
		mExtraToolBtn.setOnClickListener(null);
		EnableGroupButton();
		if(mSelectedContacts != null){
			mSelectedContacts = null;
		}

		if(mSelectedGroups != null){	
			ClearAllSelectedGroup();
		}

		if(mGridViewFrame.getDisplayedChild() == GROUPVIEW)
			mState.ChangeState(State.STATE_SPLITVIEW_NONE);																																						
		else
			mState.ChangeState(State.STATE_GROUPVIEW_NONE);
		
		mThemeToolBtn.setVisibility(View.VISIBLE);		
		GroupMenuAdapter adapterInGroup = (GroupMenuAdapter) mGroupView.getAdapter();
		if(adapterInGroup != null)
		{	
			adapterInGroup.CancelSelection();	
			adapterInGroup.notifyDataSetChanged();
		}
		GroupViewAdapter_Version2 groupViewAdapter = (GroupViewAdapter_Version2) mGlobalGroupView.getAdapter();
		if(groupViewAdapter != null)
		{				
			groupViewAdapter.CancelSelection();
			groupViewAdapter.notifyDataSetChanged();
		}		
	}
	
	/**
	 * msg.obj is the dragged contact and the bundle holds "GroupName" and "GroupId". A SIM contact
	 * is recreated as a mobile-number contact in its account, then stripped of memberships (target
	 * -2) or added to the target. Contacts without a group go to FromNonGroupToGroup, drops onto
	 * -2 from a real group only alert, and the rest get a copy-or-move choice.
	 */
	private void AddContactToGroup(Message msg)
	{	
		final ContactItem contact = ((ContactItem)msg.obj);				
		Bundle data = msg.getData();
		final String desGroupName = data.getString("GroupName");
		final long desGroupId = data.getLong("GroupId");
		if(contact.GetGroupInfo().GroupId == -3L)
		{
			new GCDialog.Builder(mActivity)
			.setDialogType(2)
			.setTitle(getString(R.string.confirm))
			.setMessage(String.format(getString(R.string.num_add_contact), desGroupName))
			.setNegativeButton(getString(android.R.string.cancel), null)
			.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int i) {
					Uri result = ContactManager.Manager().CreateNewContact(
							mActivity, contact.GetName()
							, contact.GetContactInfo().GetNumber(mActivity)
							, Phone.TYPE_MOBILE, contact.GetContactInfo().GetAccountType()
							, contact.GetContactInfo().GetAccountName());
					if(result != null)
					{
						if(desGroupId == -2L)
						{
							ContactManager.Manager().RemoveAllMemberships(mActivity, result);
							GetGroupViewAdapter().AddGroupToReload(-2L);
						}
						else
						{
							ContactManager.Manager().AddContactToGroup(mActivity, result, desGroupId);
							GetGroupViewAdapter().AddGroupToReload(desGroupId);
						}
					
						mContactHandler.ReloadGroups(false);							
					}
				}
				
			})
			.show();			
		}
		else if(contact.GetGroupInfo().GroupId == -2L)
		{
			FromNonGroupToGroup(contact.GetContactInfo(), desGroupId, desGroupName);				
		}
		else if(desGroupId == -2L)
		{
			GCUtils.ShowAlertDialog(mActivity, 
					getString(R.string.cannot_nongroup));			
		}
		else 
		{				
			new GCDialog.Builder(mActivity)
			.setDialogType(1)
			.setTitle(getString(R.string.options))
			.setMessage(getString(R.string.what_to_do))
			.setItems(			
				new String[]
				{
					getString(R.string.copy_contact),
					getString(R.string.move_contact)
				},
				new String[]
				{
					String.format(getString(R.string.copy_contact_desc), desGroupName),
					String.format(getString(R.string.move_contact_desc), desGroupName)
				},
				new Drawable[2],
				new DialogInterface.OnClickListener()//0: copy, 1:move
				{
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(desGroupId == -3L)
						{
							if(ContactManager.Manager().CreateNewContactInSIM(mActivity, contact.GetName(), contact.GetContactInfo().GetNumbersString(mActivity)) != null)
							{
								GetGroupViewAdapter().AddGroupToReload(-3L);
								if(which == 1)
								{
									// After a move into the SIM, the original is deleted and its
									// group reloaded only when the delete reported rows removed.
									if(ContactManager.Manager().DeleteContact(mActivity, contact.GetId()) > 0)
										GetGroupViewAdapter().AddGroupToReload(contact.GetGroupInfoAdapter());
								}								
								mContactHandler.ReloadGroups(false);
							}
						}
						else if(ContactManager.Manager().AddContactToGroup(mActivity, contact.GetId(), desGroupId) != null)
						{
							GetGroupViewAdapter().AddGroupToReload(desGroupId);
							// A move adds the new membership first and only then removes the old
							// one, reloading the source group when that removal succeeds.
							if(which == 1)
							{
								if(ContactManager.Manager().RemoveContactFromGroup(mActivity, contact.GetId(), contact.GetGroupInfo().GroupId
										, contact.GetGroupInfo().Name) > 0)
									GetGroupViewAdapter().AddGroupToReload(contact.GetGroupInfoAdapter());
							}							
							mContactHandler.ReloadGroups(false);
						}
						
					}
					
				}
			)
			.setNegativeButton(getString(android.R.string.cancel), null)
			.show();			
		}					
	}
	
	void CloseMultipleMenu(final PopupWindow window)
	{
		window.dismiss();    			
	}
	
	/**
	 * The source group is queued only if unpinning succeeded, but the reload and unlock happen
	 * either way once the user confirms.
	 */
	void UnPinContact(final ContactItem item)
	{
		new GCDialog.Builder(mActivity)
		.setDialogType(0)
		.setTitle(getString(R.string.alert))
		.setMessage(getString(R.string.unpin_contact))
		.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				
			}
			
		})
		.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				if(ContactManager.Manager().UnpinContact(mActivity, item.GetId(), item.GetGroupInfo().GroupId))
					GetGroupViewAdapter().AddGroupToReload(item.GetGroupInfoAdapter());
				mContactHandler.ReloadGroups(false);
				mRoot.UnLock();
			}							
		})
		.show();		
	}
	
	/**
	 * msg.obj is a two-item array: index 0 is the target group tile and index 1 is the contact.
	 */
	private void PinContact(Message msg)
	{		
		ContactItem[] items = (ContactItem[])msg.obj;		
		PinContact(items[0].GetGroupInfoAdapter(), items[1].GetContactInfoAdapter());
	}
			
	/**
	 * Pinning into the SIM group is refused with an alert. A contact that is not yet a member is
	 * added first, and if that add fails the root is unlocked and nothing is pinned.
	 */
	private void PinContact(final GroupInfoAdapter g, final ContactInfoAdapter c)
	{
		new GCDialog.Builder(mActivity)
		.setDialogType(2)
		.setTitle(getString(R.string.confirm))
		.setMessage(getString(R.string.pin_contact))
		.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				
			}
			
		})
		.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				if(g.GetId() == -3)
				{
					mContactHandler.ShowAlert(getString(R.string.cannot_pin_sim));
				}
				else
				{
					Uri addResult = null;
					
					if(!g.Contains(mActivity, c.GetId()))
					{
						addResult = g.AddContact(mActivity, c.GetContactInfo());
						if(addResult == null) 
						{
							mRoot.UnLock();
							return;
						}
						
						// A contact that had no group is queued under its old bucket since it has
						// just gained a membership.
						if(c.GetGroupInfo().GroupId == -2)
							GetGroupViewAdapter().AddGroupToReload(c.GetGroupInfoAdapter());
					}
					
					long actualId = c.GetId();
					// a SIM contact is pinned through the copy just added to the group
					if(c.GetGroupInfo().GroupId == -3) 
						actualId = ContentUris.parseId(addResult);
					final long finalId = actualId;
					GCUtils.Version().ShowSelectPinIcon(mActivity, 
						new OnPinIconSelected(){
						
						@Override
						public void OnIconSelected(int icon) {
							if(ContactManager.Manager().PinContacts(mActivity, finalId, g.GetId(), icon))				
								GetGroupViewAdapter().AddGroupToReload(g);	
							
							mContactHandler.ReloadGroups(false);
							mRoot.UnLock();
						}						
						
					});
					
				}
				
			}							
		})
		.show();		
	}
	
	/**
	 * Returns the global grid's adapter; it is set by the PROGRESS_LOAD_CONTACTS handler, so
	 * callers need a load to have started.
	 */
	GroupViewAdapter_Version2 GetGroupViewAdapter()
	{
		return (GroupViewAdapter_Version2) mGlobalGroupView.getAdapter();
	}
	
	/**
	 * The last array item is the target group and the others are the contacts. With 4 items, items
	 * 0 to 2 become the contacts and items[3] supplies the group; with 1 item the contact list is
	 * empty.
	 */
	void PinContacts(Message msg)
	{
		ContactItem[] items = (ContactItem[])msg.obj;
		// the last item is the target group, the others are the contacts
		ContactInfoAdapter[] cs = new ContactInfoAdapter[items.length-1];
		for(int i=0; i<cs.length; i++)
		{
			cs[i] = items[i].GetContactInfoAdapter();
		}
		PinContacts(items[cs.length].GetGroupInfoAdapter(), cs);
	}
	
	/**
	 * One icon is chosen for the whole batch, then a worker adds and pins each contact the same
	 * way PinContact does. A failed add skips that contact but still advances the progress, so the
	 * bar reaches cs.length.
	 */
	void PinContacts(final GroupInfoAdapter g, final ContactInfoAdapter[] cs)
	{
		new GCDialog.Builder(mActivity)
		.setDialogType(2)
		.setTitle(getString(R.string.confirm))
		.setMessage(getString(R.string.pin_contact))
		.setNegativeButton(getString(android.R.string.no), null)
		.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				GCUtils.Version().ShowSelectPinIcon(mActivity, 
						new OnPinIconSelected(){

					@Override
					public void OnIconSelected(final int icon) {
						if(g.GetId() == -3)
						{
							mContactHandler.ShowAlert(getString(R.string.cannot_pin_sim));
						}
						else
						{
							mContactHandler.StartLoadDeterminate(getString(R.string.pin_contact), cs.length);
							new Thread(new Runnable()
							{
								@Override
								public void run() {
									int progress = 1;
									for(ContactInfoAdapter c : cs)
									{	
										Uri addResult = null;
										if(!g.Contains(mActivity, c.GetId()))
										{
											addResult = g.AddContact(mActivity, c.GetContactInfo());
											if(addResult == null) 
											{
												mContactHandler.SetProgress(progress);
												progress++;
												continue;
											}
											
											if(c.GetGroupInfo().GroupId == -2)
												GetGroupViewAdapter().AddGroupToReload(c.GetGroupInfoAdapter());
										}
										
										long actualId = c.GetId();
										if(c.GetGroupInfo().GroupId == -3) 
											actualId = ContentUris.parseId(addResult);
										
										if(ContactManager.Manager().PinContacts(mActivity, actualId, g.GetId(), icon))				
											GetGroupViewAdapter().AddGroupToReload(g);
										
										mContactHandler.SetProgress(progress);
										progress++;
									}
									mContactHandler.LoadFinished();
									mContactHandler.ReloadGroups(true);
								}
								
							}).start();
						}
							
					}			
				});
								
			}							
		})
		.show();		
	}
		
	/**
	 * Builds a horizontal, non-cancelable progress dialog with the given maximum and keeps it in
	 * mLoadingPd.
	 */
	ProgressDialog GetDeterminateProgress(int max, String title)
	{
		mLoadingPd = new ProgressDialog(mActivity);
		mLoadingPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mLoadingPd.setIndeterminate(false);
		mLoadingPd.setMax(max);
		mLoadingPd.setTitle(title);		
		mLoadingPd.setCancelable(false);
		return mLoadingPd;
	}
	
	/**
	 * Offers copy or move, each behind a confirmation, then runs on a worker with progress per
	 * contact. A copy queues the target, plus -2L when the source had no group and the target id
	 * is positive; a move queues both the target and each source group.
	 */
	private void AddContactsToGroup(Message msg)
	{		
		final ContactItem[] contacts = ((ContactItem[])msg.obj);				
		Bundle data = msg.getData();
		final String groupName = data.getString("GroupName");
		final long groupId = data.getLong("GroupId");
		new GCDialog.Builder(mActivity)
			.setDialogType(1)
			.setTitle(getString(R.string.options))
			.setItems(
				new String[]
				{
					getString(R.string.copy_contacts),
					getString(R.string.move_contacts)
				},
				new String[]
				{
					String.format(getString(R.string.copy_contacts_desc), groupName),
					String.format(getString(R.string.move_contacts_desc), groupName)
				},
				null,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which)
						{
							case 0:
								GCUtils.GetConfirmDialog(mActivity)
									.setMessage(new StringBuilder(getString(
											R.string.copy_contacts)).append("?").toString())
									.setNegativeButton(getString(android.R.string.cancel), null)
									.setPositiveButton(getString(android.R.string.yes),
											new DialogInterface.OnClickListener()
									{

										@Override
										public void onClick(
												DialogInterface dialogSub, int which) {
											mContactHandler.StartLoadDeterminate(
													getString(R.string.copy_contacts), contacts.length);
											new Thread(new Runnable()
											{
												@Override
												public void run() {
													int progress = 1;
													for(ContactItem c : contacts )
													{
														Uri addResult = GroupInfoAdapter.AddContact(mActivity, groupId, c.GetContactInfo());
														if(addResult != null)
														{															
															GetGroupViewAdapter().AddGroupToReload(groupId);
															if( c.GetGroupInfo().GroupId == -2 && groupId > 0)															
																GetGroupViewAdapter().AddGroupToReload(-2);																											
														}
														mContactHandler.SetProgress(progress);
														progress++;
													}
													mContactHandler.LoadFinished();
													mContactHandler.ReloadGroups(true);
												}											
											}).start();	
										}									
									}).show();								
								break;
							case 1:
								GCUtils.GetConfirmDialog(mActivity)
									.setMessage(new StringBuilder(getString(R.string.move_contacts)).append("?").toString())
									.setNegativeButton(getString(android.R.string.cancel), null)
									.setPositiveButton(getString(android.R.string.yes),
											new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialogSub, int which) {
											mContactHandler.StartLoadDeterminate(
													getString(R.string.move_contacts), contacts.length);
											new Thread(new Runnable()
											{
												@Override
												public void run() {
													int progress = 1;
													for(ContactItem c : contacts )
													{														
														if(GroupInfoAdapter.MoveContactToGroup(mActivity, 
																groupId, c.GetContactInfoAdapter()))
														{
															GetGroupViewAdapter().AddGroupToReload(groupId);
															GetGroupViewAdapter().AddGroupToReload(c.GetGroupInfoAdapter());																										
														}
														
														mContactHandler.SetProgress(progress);
														progress++;
													}
													
													mContactHandler.LoadFinished();
													mContactHandler.ReloadGroups(true);
												}											
											}).start();	
										}									
									}).show();									
								break;
						}
					}			
				})
			.setMessage(getString(R.string.what_to_do))
			.setNegativeButton(getString(android.R.string.cancel), null)
			.show();					
	}
	
	/**
	 * Returns null here; being protected, a subclass may override it.
	 */
	protected String GetVoicemailNumber()
	{
		return null;
	}
	
	/**
	 * SENT and DELIVERED receivers are registered on each call and show a toast for each result
	 * code. Both PendingIntents use request code 0 with a fixed action, so repeated calls resolve
	 * to the same PendingIntents. An IllegalArgumentException from sendTextMessage is shown as an
	 * alert with the number and text.
	 */
	private void QuickSendSMS(String phoneNumber, String message) 
	{
		if(phoneNumber==null||phoneNumber.equals(""))
			mContactHandler.ShowToast(getString(android.R.string.emptyPhoneNumber));
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		PendingIntent sentPI = PendingIntent.getBroadcast(mActivity, 0,
		new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(mActivity, 0,
		new Intent(DELIVERED), 0);
		//---when the SMS has been sent---
		
		mActivity.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
					Toast.makeText(mActivity.getBaseContext(), "SMS sent",
					Toast.LENGTH_SHORT).show();
					break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(mActivity.getBaseContext(), "Generic failure",
					Toast.LENGTH_SHORT).show();
					break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(mActivity.getBaseContext(), "No service",
					Toast.LENGTH_SHORT).show();
					break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(mActivity.getBaseContext(), "Null PDU",
					Toast.LENGTH_SHORT).show();
					break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(mActivity.getBaseContext(), "Radio off",
					Toast.LENGTH_SHORT).show();
					break;
					}
			}
		}, new IntentFilter(SENT));
		//---when the SMS has been delivered---
		mActivity.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
					Toast.makeText(mActivity.getBaseContext(), "SMS delivered",
					Toast.LENGTH_SHORT).show();
					break;
					case Activity.RESULT_CANCELED:
					Toast.makeText(mActivity.getBaseContext(), "SMS not delivered",
					Toast.LENGTH_SHORT).show();
					break;
					}
			}
		}, new IntentFilter(DELIVERED));
		
		SmsManager sms = SmsManager.getDefault();
		try{
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		}catch(IllegalArgumentException e)
		{
			mContactHandler.ShowAlert("phone number:" + phoneNumber + " message:" + message + "\n"
					+ e.getMessage());
		}
	}
	
	/**
	 * Asks whether to copy or move the contact into a new group; choice 0 copies and 1 moves.
	 */
	protected void CreateGroupForContact(final ContactItem item)
	{ 
		
		new GCDialog.Builder(mActivity)
		.setDialogType(1)
		.setTitle(getString(R.string.options))
		.setMessage(getString(R.string.what_to_do))
		.setItems(			
			new String[]
			{
				getString(R.string.copy_to_new),
				getString(R.string.move_to_new)
			},
			new String[]
			{
				getString(R.string.copy_to_new_desc),
				getString(R.string.move_to_new_desc)
			},
			new Drawable[2],
			new DialogInterface.OnClickListener()//0: copy, 1:move
			{
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which)
					{
					case 0:
						CreateGroupForContact(item, false);
						break;
					case 1:
						CreateGroupForContact(item, true);
						break;					
					}
				}
					
			}
		)
		.setNegativeButton(getString(android.R.string.cancel), null)
		.show();					
	}
	
	/**
	 * The same copy-or-move choice as above for several contacts.
	 */
	protected void CreateGroupForContacts(final ContactItem[] items)
	{
		new GCDialog.Builder(mActivity)
		.setDialogType(1)
		.setTitle(getString(R.string.options))
		.setMessage(getString(R.string.what_to_do))
		.setItems(			
			new String[]
			{
				getString(R.string.copy_to_new),
				getString(R.string.move_to_new)
			},
			new String[]
			{
				getString(R.string.copy_to_new_desc),
				getString(R.string.move_to_new_desc)
			},
			new Drawable[2],
			new DialogInterface.OnClickListener()//0: copy, 1:move
			{
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which)
					{
					case 0:
						CreateGroupForContacts(items, false);
						break;
					case 1:
						CreateGroupForContacts(items, true);
						break;					
					}
				}		
			}
		)
		.setNegativeButton(getString(android.R.string.cancel), null)
		.show();		
	}

	/**
	 * A single contact is handled as a one-element array.
	 */
	protected void CreateGroupForContact(ContactItem item, boolean isMove)
	{
		CreateGroupForContacts(new ContactItem[]{item}, isMove);
	}
	
	/**
	 * After the new group exists, a worker adds each contact (results are not checked) and, for a
	 * move, runs a second pass with fresh progress to remove each from its old group. The group
	 * editor is then posted back through mContactHandler rather than started from the worker
	 * thread.
	 */
	protected void CreateGroupForContacts(final ContactItem[] items, final boolean isMove)
	{
		ShowNewGroupDialog(new OnGroupCreate()
		{
			@Override
			public void AfterCreate(final long groupId) {				
				mContactHandler.StartLoadDeterminate(getString(R.string.copy_contacts), items.length);
				new Thread(new Runnable()
				{
					@Override
					public void run() {
						int progress = 1;
						
						for(ContactItem item : items)
						{
							GroupInfoAdapter.AddContact(mActivity, groupId, item.GetContactInfo());													
							mContactHandler.SetProgress(progress);
							progress++;
						}								
						mContactHandler.LoadFinished();
						if(isMove)
						{
							mContactHandler.StartLoadDeterminate(getString(R.string.remove_contacts), items.length);
							progress = 1;
							for(ContactItem item : items)
							{
								GroupInfoAdapter.RemoveContact(mActivity, item.GetGroupInfo().GroupId, item.GetGroupInfo().Name, item.GetContactInfo());													
								mContactHandler.SetProgress(progress);
								progress++;
							}								
							mContactHandler.LoadFinished();								
						}
						mContactHandler.post(new Runnable()
						{
							@Override
							public void run() {
								StartGroupEditActivity(groupId);								
							}							
						});								
					}						
				}).start();
			}	 		
		});
	}
	
	/**
	 * Receives the id parsed from the new group's URI in ShowNewGroupDialog.
	 */
	interface OnGroupCreate
	{
		void AfterCreate(long groupId);
	}
	
	/**
	 * Receives the icon chosen in the pin-icon picker, which is then passed to ContactManager's
	 * PinContacts.
	 */
	public interface OnPinIconSelected
	{
		void OnIconSelected(int icon);
	}
	
	/**
	 * Choice 0 removes memberships, queues each contact's group on success and -2L once at the
	 * end; choice 1 deletes the contacts and reloads every group they belonged to. Both run on a
	 * worker with determinate progress and ReloadGroups(true).
	 */
	protected void DeleteContacts(final ContactItem[] items)
	{
		new GCDialog.Builder(mActivity)
		.setDialogType(1)
		.setTitle(getString(R.string.options))
		.setMessage(getString(R.string.what_to_do))
		.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				
			}
			
		}).setItems(			
			new String[]
			{
				getString(R.string.remove_members),
				getString(R.string.delete_contacts)
			},
			new String[]
			{
				getString(R.string.remove_members_desc),
				getString(R.string.delete_contacts_desc)
			},
			null,
			new DialogInterface.OnClickListener()//0: remove, 1:delete
			{
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					switch(which)
					{
					case 0:
						new GCDialog.Builder(mActivity)
						.setTitle(getString(R.string.alert))
						.setMessage(getString(R.string.check_remove))
						.setNegativeButton(getString(android.R.string.no),null)
						.setPositiveButton(getString(android.R.string.yes),
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								mContactHandler.StartLoadDeterminate(
										getString(R.string.remove_contacts), items.length);
								new Thread(new Runnable()
								{
									@Override
									public void run() {
										int progress = 1;
										for(ContactItem item : items )
										{									
											if(item.GetContactInfoAdapter().RemoveContact(mActivity))
											{																					
												GetGroupViewAdapter().AddGroupToReload(item.GetGroupInfoAdapter());																						
											}
											mContactHandler.SetProgress(progress);
											progress++;			
										}						
										GetGroupViewAdapter().AddGroupToReload(-2L);
										mContactHandler.LoadFinished();
										mContactHandler.ReloadGroups(true);
									}												
								}).start();									
							}									
						})
						.show();				
					
						
						break;
					case 1:
						new GCDialog.Builder(mActivity)
						.setTitle(getString(R.string.alert))
						.setMessage(getString(R.string.check_delete))
						.setNegativeButton(getString(android.R.string.no),null)
						.setPositiveButton(getString(android.R.string.yes),
								new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialoginterface, int i) {
								mContactHandler.StartLoadDeterminate(
										getString(R.string.delete_contacts), items.length);
								new Thread(new Runnable()
								{
									@Override
									public void run() {
										int progress = 1;
										for(ContactItem item : items )
										{									
											// Memberships are read before deleting because the
											// lookup would find nothing once the contact is gone.
											List<Long> groupIds = ContactManager.Manager().GetAllMemberShips(mActivity, item.GetId());
											if(item.GetContactInfoAdapter().DeleteContact(mActivity))
											{					
												GetGroupViewAdapter().AddGroupToReload(item.GetGroupInfoAdapter());
												for(Long gId : groupIds)
												{
													GetGroupViewAdapter().AddGroupToReload(gId);
												}
											}
											mContactHandler.SetProgress(progress);
											progress++;
										}						
										mContactHandler.LoadFinished();
										mContactHandler.ReloadGroups(true);
									}												
								}).start();									
							}									
						})
						.show();						
						break;					
					}
				}					
			}
		)
		.show(); 
	}
	
	/**
	 * msg.obj is read as a ContactInfoAdapter.
	 */
	protected void DeleteContact(Message msg)
	{
		ContactInfoAdapter contact = ((ContactInfoAdapter)msg.obj);	
		DeleteContact(contact);
	}
	
	/**
	 * SIM contacts (-3L) and contacts without a group (-2L) get a single delete confirmation and
	 * reload only their bucket; contacts in a real group choose between removing this membership,
	 * removing all memberships and deleting the contact.
	 */
	protected void DeleteContact(final ContactInfoAdapter contact)
	{
		if(contact.GetGroupInfo().GroupId == -3L)
		{
			new GCDialog.Builder(mActivity)
			.setDialogType(2)
			.setTitle(getString(R.string.confirm))
			.setMessage(String.format(getString(R.string.check_delete_sim), contact.GetName()))
			.setNegativeButton(getString(android.R.string.cancel), null)
			.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					if(contact.DeleteContact(mActivity))
					{
						GetGroupViewAdapter().AddGroupToReload(-3L);
						mContactHandler.ReloadGroups(false);	
					}
				}				
			})
			.show();				
		}
		else if(contact.GetGroupInfo().GroupId == -2L)
		{
			new GCDialog.Builder(mActivity)
			.setDialogType(2)
			.setTitle(getString(R.string.confirm))
			.setMessage(String.format(getString(R.string.check_delete_contact), contact.GetName()))
			.setNegativeButton(getString(android.R.string.cancel), null)
			.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					if(contact.DeleteContact(mActivity))
					{
						GetGroupViewAdapter().AddGroupToReload(-2L);
						mContactHandler.ReloadGroups(false);
					}
				}				
			})
			.show();		
		}
		else
		{
			new GCDialog.Builder(mActivity)
			.setDialogType(1)
			.setTitle(getString(R.string.options))
			.setMessage(getString(R.string.what_to_do))
			.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					
				}
				
			}).setItems(			
				new String[]
				{
					getString(R.string.remove_member),
					getString(R.string.remove_all_member),
					getString(R.string.delete_contact)
				},
				new String[]
				{
					String.format(getString(R.string.num_remove_member_desc), contact.GetGroupInfo().Name),
					getString(R.string.remove_all_member_desc),
					getString(R.string.delete_contact_desc)
				},
				null,
				new DialogInterface.OnClickListener()//0: remove member, 1: remove all memberships, 2: delete contact
				{
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch(which)
						{
						case 0:
							new GCDialog.Builder(mActivity)
							.setDialogType(2)
							.setTitle(getString(R.string.confirm))
							.setMessage(String.format(getString(R.string.num_check_remove_contact), 
									contact.GetName(), contact.GetGroupInfo().Name))
							.setNegativeButton(getString(android.R.string.no), null)
							.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
							{
				
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									if(contact.RemoveContact(mActivity))
									{
										GetGroupViewAdapter().AddGroupToReload(contact.GetGroupInfoAdapter());
										GetGroupViewAdapter().AddGroupToReload(-2L);
										mContactHandler.ReloadGroups(false);
									}
								}
								
							}).show();																
							break;
						case 1:
							new GCDialog.Builder(mActivity)
							.setDialogType(2)
							.setTitle(getString(R.string.confirm))
							.setMessage(getString(R.string.check_remove_all))
							.setNegativeButton(getString(android.R.string.no), null)
							.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
							{
				
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {
									// Memberships are captured before removal so each former
									// group, plus -2L, can be reloaded afterwards.
									List<Long> groupIds = ContactManager.Manager().GetAllMemberShips(mActivity, contact.GetId());
									ContactManager.Manager().RemoveAllMemberships(mActivity, contact.GetId());
										GetGroupViewAdapter().AddGroupToReload(contact.GetGroupInfoAdapter());
										for(Long groupId : groupIds)
											GetGroupViewAdapter().AddGroupToReload(groupId);
										GetGroupViewAdapter().AddGroupToReload(-2L);
										mContactHandler.ReloadGroups(false);
								}
				
							}).show();														
							break;
						case 2:
							new GCDialog.Builder(mActivity)
							.setDialogType(2)
							.setTitle(getString(R.string.confirm))
							.setMessage(String.format(getString(R.string.check_delete_contact), contact.GetName()))
							.setNegativeButton(getString(android.R.string.no), null)
							.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {											
									List<Long> groupIds = ContactManager.Manager().GetAllMemberShips(mActivity, contact.GetId());
									if(contact.DeleteContact(mActivity))
									{		
										GetGroupViewAdapter().AddGroupToReload(contact.GetGroupInfoAdapter());
										for(Long groupId : groupIds)
											GetGroupViewAdapter().AddGroupToReload(groupId);
										GetGroupViewAdapter().AddGroupToReload(-2L);
										mContactHandler.ReloadGroups(false);											
									}
								}
				
							}).show();								
							break;
						}
					}
					
				}
			)
			.show();			
		}
	}	
	
	/**
	 * Choice 0 opens group ordering, 1 the group editor, and 2 starts multi-select seeded with
	 * this group and then selects all its members.
	 */
	void ShowGroupOperation(final ContactItem item, final View view)
	{
		GCUtils.GetOptionDialog(mActivity).setTitle(R.string.options)
		.setMessage(R.string.what_to_do).setNegativeButton(R.string.cancel, null)
		.setItems(new String[]{
				getString(R.string.order_group)
				, getString(R.string.setting)
				,getString(R.string.select_group_contact)						
		}, new String[3], new Drawable[3], new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which)
				{
				case 0:
					GCUtils.StartGroupOrderActivity(mActivity);
					break;
				case 1:
					StartGroupEditActivity(item.GetId());
					break;
				case 2:
					InitialMultiSelection(item);
					SelectGroup(item, view);
					Toast.makeText(mActivity, getString(R.string.multiple_selection_mode)
							, Toast.LENGTH_LONG).show();
					break;					
				}
			}		
		})
		.show();		
	}
	
	/**
	 * Works like the selecting half of ToggleGroupSelection, but sets the flag to true instead of
	 * toggling it.
	 */
	void SelectGroup(final ContactItem groupItem, final View view)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				mContactHandler.StartLoadInDeterminate(getString(R.string.processing)+"...", 0);
				groupItem.SetSelected(true);
				AddSelectedGroup(groupItem);
				CheckBox box = (CheckBox)view.findViewById(R.id.CheckBox_Selected);
				CacheContactInfo[] infos = ContactManager.Manager().GetGroupMembers(mActivity, groupItem.GetId());
				for(CacheContactInfo info : infos)
				{
					ContactInfoAdapter item 
					= GetGroupViewAdapter().GetContactInfoAdapter(
							info.Id, groupItem.GetId());
					if(item == null)
						AddSelected(new ContactInfoAdapter(info, groupItem.GetGroupInfoAdapter()));
					else
						AddSelected(item);												
				}			
				mActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						GetGroupViewAdapter().SetGroupSelected(groupItem.GetId(), true);							
					}					
				});										
				mContactHandler.LoadFinished();
			}			
		}).start();
	}
	
	/**
	 * Empty input only shows an alert. A successful insert rebuilds the number spinner so the new
	 * number shows; cancelling moves the spinner back to position 0.
	 */
	public static void ShowNewPhoneNumber(final Context context, final Spinner menu, final ContactItem item)
	{
		View layout = View.inflate(context, R.layout.new_number, null);
		final EditText input = (EditText)layout.findViewById(R.id.EditText_Number);
		final Spinner type = (Spinner)layout.findViewById(R.id.Spinner_Type);
		GCUtils.CreatePhoneTypeSpinner(context,type);
		GCUtils.GetOptionDialog(context).setMessage(context.getString(R.string.new_phone))
		.setContentView(layout).setPositiveButton(context.getString(R.string.save), 
				new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(input.getText().toString().equals(""))
					GCUtils.ShowNoNumberAlert(context);
				else
				{
					Uri newNumber = ContactManager.Manager().InsertPhoneNumber(context, item.GetId(), input.getText().toString()
							, GCUtils.GetPhoneTypeResult(type));
					if(newNumber!=null)
						CreatePhoneNumberSpinner(context, item, menu);					
				}				
			}			
		}).setCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0) {
				menu.setSelection(0);
			}		
		})
		.setNegativeButton(context.getString(android.R.string.cancel), null)
		.show();		
	}
	
	/**
	 * Instance shortcut that passes mActivity as the context.
	 */
	void ShowNewPhoneNumber(final Spinner menu, final ContactItem item)
	{
		ShowNewPhoneNumber(mActivity, menu, item);
	}
	
	/**
	 * Numbers are read before the adapter loads them and are returned to the caller. Picking a
	 * NUMBER row stores that number on the contact, which the call and SMS actions later read, and
	 * picking CREATE_NEW opens the add-number dialog.
	 */
	public static PhoneInfo[] CreatePhoneNumberSpinner(final Context context,final ContactItem item,final Spinner spinner)
	{
		final PhoneInfo[] numbers = item.GetContactInfo().GetNumbers(context);
		NumberSpinnerAdapter adapter = new NumberSpinnerAdapter(context);
		adapter.LoadPhone(item.GetContactInfo(), new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				spinner.setSelection(0);					
			}
			
		});
		spinner.setAdapter(adapter);
		spinner.setSelection(adapter.GetInitialPos());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,	long arg3) {
				NumberSpinnerAdapter.Item phoneItem = (NumberSpinnerAdapter.Item) adapter.getItemAtPosition(pos);		
				switch(phoneItem.Type)
				{
				case NumberSpinnerAdapter.Item.NUMBER:
					item.GetContactInfo().SetNumber(phoneItem.Number);							
					break;
				case NumberSpinnerAdapter.Item.CREATE_NEW:										
					ShowNewPhoneNumber(context, spinner, item);							
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		return numbers;		
	}
	
	/**
	 * Instance shortcut that passes mActivity as the context.
	 */
	PhoneInfo[] CreatePhoneNumberSpinner(final ContactItem item, final Spinner spinner)
	{
		return CreatePhoneNumberSpinner(mActivity, item, spinner);
	}
	
	/**
	 * Fades every grid child except the tapped one, plus the extra views, then shows the menu
	 * anchored to the item. A touch outside the popup or the next touch on the locked root closes
	 * it through CloseContactMenu.
	 */
	protected void ShowContactMenu(final ViewGroup grid, final View v, final ContactItem item, final View[] viewToAlpha)
	{	
		mIsPopupContactMenu = true;
		
		// posY is the item's vertical center within the grid and decides whether the menu opens
		// above or below it.
		int height = grid.getHeight();
		int posY = (v.getTop() + v.getBottom())/2;
				

		Animation alpha = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
		alpha.setFillEnabled(true);
		alpha.setFillAfter(true);
    	for(int i = 0; i < grid.getChildCount(); i++)
    	{
    		if(v == grid.getChildAt(i))continue;	    	
    		grid.getChildAt(i).startAnimation(alpha); 		
    	}
    	
    	if(viewToAlpha != null)
	    	for(View view : viewToAlpha)
	    	{
	    		view.startAnimation(alpha);    	
	    	}
    	
		
		View layout = View.inflate(mActivity, R.layout.contact_menu2, null);
        
		final Spinner numberView = (Spinner)layout.findViewById(R.id.Spinner_Numbers);
		CreatePhoneNumberSpinner(item, numberView);
        
        // place the menu above the item in the lower half, below it otherwise, keeping it inside the grid
        int offY = 0;
        // The layout is measured first so its height is known before the offset is worked out.
        layout.measure(mRoot.getMeasuredWidth(), mRoot.getMeasuredHeight());
        // In the lower half the menu goes above the item. With grid height 800, item top 500 and
        // bottom 600, and menu height 250: offY = -(250+100+15) = -365, so the menu spans 235 to
        // 485, 15 px above the item; a negative top would be pushed back to 0.
        if(posY > height/2)
        {        	
        	offY = -(layout.getMeasuredHeight() + v.getHeight() + 15);
        	int topy = offY + v.getBottom();
        	if(topy < 0) offY -= topy;
        }
        else
        {
        	// In the upper half offY stays 0 unless the menu's own height exceeds the grid height,
        	// in which case it is shifted up by the excess.
        	int bottomY = offY + layout.getMeasuredHeight();
	        if(bottomY > height)
	        {
	            offY -= (bottomY - height);
	        }
        }
        // Width -1 fills the parent and height -2 wraps the content.
        mPopupWindow = new PopupWindow(layout,  -1, -2);       
        mPopupWindow.setOutsideTouchable(true);
        // Returning false lets the outside touch still reach the popup after the menu has been
        // closed.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					CloseContactMenu(mPopupWindow, grid, v, viewToAlpha);					
				}						
				return false;
			}
		});
        
        mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.null_background));
        mPopupWindow.showAsDropDown(v, 0, offY);                

        // mRoot holds further touches until the next one, which runs this close action.
        mRoot.LockUntilTouch(new Runnable()
		{
			@Override
			public void run() {
				CloseContactMenu(mPopupWindow, grid, v, viewToAlpha);
			}
		});
                
        ImageButton callBtn = (ImageButton)layout.findViewById(R.id.Call_Button);
        callBtn.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View arg0) {
				// A row with no number (empty or "new number") has nothing to call; otherwise the
				// spinner's selected row gives the number.
				String number = ((NumberSpinnerAdapter.Item)numberView.getSelectedItem()).Number;
				if(number == null) 
					GCUtils.ShowNoNumberAlert(mActivity);
				else
				{						
					StartCallIntent(number);	
					mRoot.UnLock();
				}				
			}
		});
        
        ImageButton smsBtn = (ImageButton)layout.findViewById(R.id.SMS_Button);        
        smsBtn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				String number = ((NumberSpinnerAdapter.Item)numberView.getSelectedItem()).Number;
				if(number == null) 
					GCUtils.ShowNoNumberAlert(mActivity);
				else
				{		
					StartSendSMSToNumber(number);	
					mRoot.UnLock();
				}
			}
		});
        
        ImageButton editBtn = (ImageButton)layout.findViewById(R.id.Edit_Button);
        editBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				// Stored before launching so the edit result knows whose cached photo to drop and
				// which groups to reload.
				tEditContactId = item.GetId();
				GCUtils.StartEditContactIntent(mActivity, item);	
				mRoot.UnLock();
			}			
        });
        
        ImageButton deleteBtn = (ImageButton)layout.findViewById(R.id.Delete_Button);
        deleteBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				// Deletion goes through DeleteContact, which picks its dialog from the contact's
				// group id.
				DeleteContact(item.GetContactInfoAdapter());		
			}			
        });
        
        ImageButton multiBtn = (ImageButton)layout.findViewById(R.id.Multi_Button);
        multiBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {				
				mRoot.UnLock();
				// Multi-select starts with this contact already selected; the root is unlocked
				// first so the grid takes taps again.
				InitialMultiSelection(item);		
				Toast.makeText(mActivity, getString(R.string.multiple_selection_mode)
						, Toast.LENGTH_LONG).show();
			}			
        });
        
        ImageButton pinBtn = (ImageButton)layout.findViewById(R.id.Pin_Button);
        TextView pinText = (TextView)layout.findViewById(R.id.Text_Pin);
        // Pinned contacts get an unpin label, icon and action; unpinned ones keep the layout's pin
        // button and pin into their current group.
        if(item.GetContactInfoAdapter().ContactInfo.IsPinned)
        {
        	pinText.setText(getString(R.string.unpin));
        	pinBtn.setImageResource(R.drawable.btn_unpin);        	
        	pinBtn.setOnClickListener(new View.OnClickListener()
            {
    			@Override
    			public void onClick(View arg0) {
    				UnPinContact(item);
    			}			
            });
        }
        else
        {
        	pinBtn.setOnClickListener(new View.OnClickListener()
            {
    			@Override
    			public void onClick(View arg0) {	
    				PinContact(item.GetGroupInfoAdapter(), item.GetContactInfoAdapter());
    			}			
            });
        }
        
        ImageButton moreBtn = (ImageButton)layout.findViewById(R.id.More_Button);
        moreBtn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0) {
				// The root is unlocked and the menu closed before the contacts app is launched.
				mRoot.UnLock();
				CloseContactMenu(mPopupWindow, grid, v, viewToAlpha);	
				GCUtils.StartContactAppIntent(mActivity, item);
			}	
        });
                
	}
	
	/**
	 * Every contact starts checked. On OK only the checked ones are sent, and an empty set shows
	 * an alert instead. The dialog is created before showing so its list view can be handed to the
	 * adapter.
	 */
	void ShowMultipleSMSDialog(final ContactItem[] contacts)
	{
		int count = contacts.length;
		boolean[] checked = new boolean[count];
		for(int i=0; i < count; i ++) checked[i] = true;
		
		final CheckablePhoneAdapter adapter = new CheckablePhoneAdapter(mActivity);
		adapter.SetData(contacts);
		adapter.SetChecked(checked);
		adapter.SetLoader(mPhotoLoader);
		final Dialog itemDialog = 
			new GCDialog.Builder(mActivity).setDialogType(2)
		.setTitle(R.string.send_sms)
		.setMessage(mActivity.getString(R.string.msg_quick_sms))
		.SetAdapter(adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setNegativeButton(android.R.string.cancel,null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<ContactItem> finalContacts = new ArrayList<ContactItem>();
				boolean[] checked = adapter.GetChecked();
				for(int i=0; i<contacts.length; i++)
				{
					if(checked[i])
						finalContacts.add(contacts[i]);		
				}		
				int size = finalContacts.size();					
				if(size==0)
				{
					GCUtils.GetAlertDialog(mActivity).setTitle(R.string.alert)
					.setMessage(R.string.non_selected).setPositiveButton(R.string.confirm,
							null).show();
				}						
				else
				{
					ContactItem[] items = new ContactItem[size];
					finalContacts.toArray(items);
					GCUtils.StartSendSMSToMultiple(mActivity, items);							
				}				
			}			
		})
		.create();
		ListView list = (ListView)itemDialog.findViewById(R.id.items);
		adapter.SetParent(list);
		itemDialog.show();
	}	
	
	/**
	 * The editor receives the id under "group_id", and the INTENT_EDIT_GROUP result reads the same
	 * key back.
	 */
	void StartGroupEditActivity(long groupId)
	{
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setClassName(mActivity, GroupEditActivity.class.getName());
		intent.putExtra("group_id", groupId);
		startActivityForResult(intent, GCUtils.INTENT_EDIT_GROUP);
	}
			
	/**
	 * An "smsto:" URI with ACTION_SENDTO opens a messaging app with the number filled in; a null
	 * or empty number only shows the no-number alert.
	 */
	protected void StartSendSMSToNumber(String number)
	{		
		if(number != null && !number.equals(""))
		{
				Uri uri = Uri.parse("smsto:"+number);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
		}
		else
			GCUtils.ShowNoNumberAlert(mActivity);		
	}
		
	/**
	 * Sets up the tool popup, disables the group bar, enters STATE_MULTIPLE_SELECTION and starts
	 * empty selection lists, then selects the pressed item. Only contacts are added here; groups
	 * are added by the caller. The visible grid's adapter is invalidated so checkboxes appear.
	 */
	void InitialMultiSelection(ContactItem item)
	{			
		InitializeMultiSelectionTool();
		DisableGroupButton();
		mState.ChangeState(State.STATE_MULTIPLE_SELECTION);
		
		IsMultiSelectMode = true;		
		mThemeToolBtn.setVisibility(View.GONE);
		
		mSelectedContacts = new ArrayList<SelectedItem>();
		mSelectedGroups = new ArrayList<ContactItem>();					
		int where = mGridViewFrame.getDisplayedChild();			
		item.SetSelected(true);					
		
		if(item.GetType() != ContactItem.ITEM_GROUP)
			AddSelected(FindContactItemInGroupView(item));

		if(where == GROUPVIEW) ((BaseAdapter)mGroupView.getAdapter()).notifyDataSetInvalidated();
		else if(where == GLOBAL_GROUPVIEW) ((BaseAdapter)mGlobalGroupView.getAdapter()).notifyDataSetInvalidated();					
	}
	
	/**
	 * Redraws both grids and refreshes backgrounds after a theme change; the single-group adapter
	 * may still be null.
	 */
	void UpdateTheme()
	{
		((BaseAdapter)mGlobalGroupView.getAdapter()).notifyDataSetChanged();
		BaseAdapter ad =  ((BaseAdapter)mGroupView.getAdapter());
		if(ad != null) ad.notifyDataSetChanged();
		SetBackground();
	}
	
	
	
	/**
	 * Opens the color picker seeded with the theme's contact text color.
	 */
	void ShowColorPickerDialog(View v, Theme theme)
	{
		new ColorPickerDialog(mActivity, new ColorPickerDialog.OnColorChangedListener()
		{
			@Override
			public void colorChanged(int color) {

				
			}			
		}, theme.ContactTextColor).show();
	}
			
	/**
	 * Each tool button unlocks the root and then acts. The selection array is taken before
	 * CancelSelection runs, because that call nulls mSelectedContacts.
	 */
	void InitializeMultiSelectionTool()
	{
		View root = View.inflate(mActivity, R.layout.tool_multiple, null);
		final PopupWindow popupWindow = new PopupWindow(root, -1, -2);	
		popupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(
				R.drawable.extra_tool_back));		
		ImageButton cancelBtn = (ImageButton)root.findViewById(R.id.Button_Cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {				
				mRoot.UnLock();
				CancelSelection(true);
			}			
		});
		
		ImageButton deleteGroupBtn = (ImageButton)root.findViewById(R.id.Button_Delete);
		deleteGroupBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mRoot.UnLock();
				DeleteContacts(GetSelectedContactArray());
				CancelSelection(true);
			}			
		});
		
		ImageButton sendSMSBtn = (ImageButton)root.findViewById(R.id.Button_SMS);
		sendSMSBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mRoot.UnLock();
				ShowMultipleSMSDialog(GetSelectedContactArray());
				CancelSelection(true);									
			}			
		});
		
		ImageButton moreBtn = (ImageButton)root.findViewById(R.id.Button_More);				
		moreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				mRoot.UnLock();
				GCUtils.StartContactAppIntent(mActivity, GetSelectedContactArray());
				CancelSelection(true);									
			}			
		});
		SetExtraButton(popupWindow);
	}

	/**
	 * Dismisses the multi-select tool popup; SetExtraButton passes it as the root's touch-lock
	 * action.
	 */
	void CloseExtraButton(final PopupWindow popupWindow)
	{
		popupWindow.dismiss();
	}
	
	/**
	 * The extra-tools button shows the popup centered, enters STATE_EXTRA_TOOLS and locks the root
	 * so the next touch dismisses it.
	 */
	void SetExtraButton(final PopupWindow popupWindow)
	{
		mExtraToolBtn.setVisibility(View.VISIBLE);
		mExtraToolBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				
				
				mState.ChangeState(State.STATE_EXTRA_TOOLS);
				mRoot.LockUntilTouch(new Runnable(){

					@Override
					public void run() {						
						CloseExtraButton(popupWindow);
					}					
				});
				popupWindow.showAtLocation(mRoot, Gravity.CENTER, 0,0);
			}			
		});
	}
	
	/**
	 * Fill before and after hold the start alpha before the animation runs and the end alpha after
	 * it finishes.
	 */
	Animation GetAlphaInAnim()
	{
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in);
		anim.setFillAfter(true);
		anim.setFillBefore(true);
		anim.setFillEnabled(true);
		return anim;

	}
	
	/**
	 * The same fill settings as GetAlphaInAnim, using the fade-out resource.
	 */
	Animation GetAlphaOutAnim()
	{
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
		anim.setFillAfter(true);
		anim.setFillBefore(true);
		anim.setFillEnabled(true);
		return anim;
	}
	
	
	/**
	 * An empty name only shows an alert. The callback runs only on success, with the id parsed
	 * from the returned URI.
	 */
	void ShowNewGroupDialog(final OnGroupCreate taskAfterCreate)
	{
		// The name field is built in code and placed as the dialog's content view.
		final EditText name = new EditText(mActivity);
		GCUtils.GetConfirmDialog(mActivity)
		.setTitle(R.string.new_group_btn)		
		.setMessage(R.string.plz_enter_group_name)
		.setContentView(name)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				String groupName = name.getText().toString();
				if(groupName!=null&&!groupName.equals(""))
				{
					Uri result = 
						ContactManager.Manager().CreateNewGroup(mActivity, groupName, 0, null, null, null);
					if(result!=null)
					{
						// The new group's id is the numeric last path segment of the returned URI,
						// so a URI ending in "/17" gives 17.
						long id = ContentUris.parseId(result);
						taskAfterCreate.AfterCreate(id);
					}
					else Toast.makeText(mActivity, "Create failed", Toast.LENGTH_SHORT).show();
				}
				else
				{
					GCUtils.GetAlertDialog(mActivity).setTitle(R.string.alert)
					.setMessage(R.string.plz_enter_group_name).setPositiveButton(
							android.R.string.ok, null)
							.show();						
				}								
			}			
		}).show();	
	}
	
	/**
	 * A ViewStub removes itself from the hierarchy once inflated, so a missing stub means the tool
	 * is already inflated and is found by its root id instead.
	 */
	protected View InitializeEditGroupTool()
	{		
		ViewStub stub = (ViewStub) findViewById(R.id.ViewStub_Tool_EditGroup);
		View root;
		if(stub == null)
			root = findViewById(R.id.Tool_EditGroup_Root);
		else 
			root = stub.inflate();
		return root;	
	}
	
	/**
	 * Uses the same stub-or-existing lookup as InitializeEditGroupTool before wiring the cancel
	 * button.
	 */
	protected void InitializeCancelTool(int lastToolIndex, int lastFrame)
	{
		ViewStub stub = (ViewStub)findViewById(R.id.ViewStub_Tool_Cancel);
		View root;
		if(stub == null)
			root = findViewById(R.id.Tool_Cancel_Root);
		else
			root = stub.inflate();
		ImageButton btn = (ImageButton)root.findViewById(R.id.Button_Cancel);
		btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			}
		});
	}
				
	/**
	 * The INTENT_NEW_CONTACT result queues -2L and calls showAddContactToGroupMenu with the new
	 * contact's id.
	 */
	void StartNewContactIntentWithNumber(String number)
	{
		Intent intent = ContactManager.Manager().GetCreateContactIntent(number);							
		startActivityForResult(intent, GCUtils.INTENT_NEW_CONTACT);	
	}
	
	/**
	 * ACTION_CALL with a "tel" URI places the call directly rather than opening the dialer; a null
	 * or empty number only shows an alert.
	 */
	void StartCallIntent(String number)
	{		
		if(number != null && !number.equals(""))
		{	
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.fromParts("tel", number, null));
				startActivity(intent);
		}
		else
			GCUtils.ShowNoNumberAlert(mActivity);
	}
		
	/**
	 * Returns to the global grid's NONE state and unlocks the grid.
	 */
	protected void State_CloseInGroup()
	{
		mState.ChangeState(State.STATE_GROUPVIEW_NONE);
		mGlobalGroupView.UnLock();			
	}
				
	/**
	 * Finds the global grid's contact with the same person id and group id so selection marks land
	 * on the object the grid draws. Groups and other item types are skipped, and the given item is
	 * returned when nothing matches.
	 */
	ContactItem FindContactItemInGroupView(ContactItem item)
	{
		int count = mGlobalGroupView.getAdapter().getCount();
		for(int i=0;i<count; i++)
		{
			ContactItem contact = (ContactItem) mGlobalGroupView.getAdapter().getItem(i);
			if(contact.GetType() != ContactItem.ITEM_CONTACT) continue;
			if(item.GetId() == contact.GetId()
					&& item.GetGroupInfo().GroupId == contact.GetGroupInfo().GroupId)
				{
					return contact;
				}
		}
		return item;
	}
	
	/**
	 * Ignored outside a selection session or for non-group items; contains() keeps a group from
	 * being listed twice.
	 */
	public void AddSelectedGroup(ContactItem item)
	{	
		if(mSelectedGroups == null || item.GetType() != ContactItem.ITEM_GROUP)return;
		
		if(!mSelectedGroups.contains(item))
		{
			mSelectedGroups.add(item);
		}		
	}
	
	/**
	 * Unmarks each selected group before dropping the list, so their tiles draw unchecked on the
	 * next redraw.
	 */
	public void ClearAllSelectedGroup()
	{
		if(mSelectedGroups != null){
			for(ContactItem item : mSelectedGroups) item.SetSelected(false);
			mSelectedGroups= null;
		}
	}	
	
	/**
	 * Ignored outside a selection session or for non-contact items. The same person in the same
	 * group is added only once, and the item's own selected flag is set as it is added.
	 */
	public void AddSelected(ContactItem item)
	{
		if(mSelectedContacts == null || item.GetType() != ContactItem.ITEM_CONTACT)return;
		
		boolean alreadySelected = false;
		for(SelectedItem select : mSelectedContacts)
		{
			if(select.IsSelected(item))
				alreadySelected = true;								
		}		
		if(!alreadySelected)
		{
			SelectedItem get = new SelectedItem();					
			get.PersonId = item.GetId();
			get.GroupId = item.GetGroupInfo().GroupId;
			item.SetSelected(true);
			get.Item = item;
			mSelectedContacts.add(get);
		}		
	}
	
	/**
	 * The loop stops right after remove(), since continuing a for-each over a list just modified
	 * would throw ConcurrentModificationException.
	 */
	public void RemoveSelected(ContactItem item)
	{
		if(mSelectedContacts == null || item.GetType() != ContactItem.ITEM_CONTACT)return;
		
		for(SelectedItem select : mSelectedContacts)
		{
			if(select.IsSelected(item))
			{
				select.Item.SetSelected(false);
				mSelectedContacts.remove(select);						
				break;
			}
		}						
	}
	
	/**
	 * A selection entry is identified by the (PersonId, GroupId) pair, so one person selected in
	 * two groups counts as two entries.
	 */
	public class SelectedItem
	{
		public long PersonId;
		public long GroupId;	
		public ContactItem Item;
			
		public boolean IsSelected(SelectedItem item)
		{
			return PersonId == item.PersonId && GroupId == item.GroupId;
		}	
		
		/**
		 * Non-contact items never match.
		 */
		public boolean IsSelected(ContactItem item)
		{
			if(item.GetType() != ContactItem.ITEM_CONTACT)return false;
			
			return PersonId == item.GetId() && GroupId == item.GetGroupInfo().GroupId;
		}
	}
	
	/**
	 * Requires an active selection session: mSelectedContacts must not be null. The order follows
	 * the order of selection.
	 */
	ContactItem[] GetSelectedContactArray()
	{
		ContactItem[] contacts = new ContactItem[mSelectedContacts.size()];
		for(int i=0; i <contacts.length; i ++)
		{
			contacts[i] = mSelectedContacts.get(i).Item;			
		}
		return contacts;
	}	
			
	/**
	 * Vibrates for the given number of milliseconds through the application's vibrator service.
	 */
	void Vibrate(long ms)
	{
		Vibrator v = (Vibrator)mActivity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(ms);
	}
	
	/**
	 * Returns true without doing anything else.
	 */
	public boolean onSearchDown()
	{
		return true;
	}
	
	/**
	 * STATE_GROUPVIEW_NONE finishes the activity and then falls through into the contact-menu
	 * case, so the root is also unlocked. In multi-select, back closes the group view when it is
	 * showing, otherwise it cancels the selection. Every state returns true, consuming the key.
	 */
	protected boolean onBackPress(KeyEvent event)
	{
		switch(mState.GetState())
		{
		case State.STATE_GROUPVIEW_NONE:
			mActivity.finish();
		case State.STATE_GROUPVIEW_CONTACT_MENU:
			CheckPopupWindowClosed();
			mState.ChangeState(State.STATE_GROUPVIEW_NONE);break;
		case State.STATE_SPLITVIEW_NONE:
			CloseGroupView();
			break;
		case State.STATE_SPLITVIEW_CONTACT_MENU:
			CheckPopupWindowClosed();
			mState.ChangeState(State.STATE_SPLITVIEW_NONE);break;
		case State.STATE_MULTIPLE_SELECTION:
			if(mGridViewFrame.getDisplayedChild() == GROUPVIEW)
				CloseGroupView();
			else
				CancelSelection(true);
			break;
		case State.STATE_SPLITVIEW_SWITCHER:
			mPopupGroupSwitcher.dismiss();
			mState.ChangeState(State.STATE_SPLITVIEW_NONE);
			break;
		case State.STATE_EXTRA_TOOLS:
			mRoot.UnLock();
			mState.ChangeState(mState.GetLastState());
			break;
	
		}		
		return true;
	}
			
	/**
	 * This and the wrappers below forward to mActivity, so code written against Activity methods
	 * can run in this class.
	 */
	protected String getString(int resId)
	{
		return mActivity.getString(resId);
	}
	
	protected Object getSystemService(String service)
	{
		return mActivity.getSystemService(service);
	}
	
	protected View findViewById(int id)
	{
		return mActivity.findViewById(id);
	}
	
	protected void startActivity(Intent intent)
	{
		mActivity.startActivity(intent);
	}
	
	protected void startActivityForResult(Intent intent, int requestCode)
	{
		mActivity.startActivityForResult(intent,  requestCode);
	}
	
	
	/**
	 * Dispatches each returned request code to its refresh; codes not listed are ignored.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		case GCUtils.INTENT_NEW_CONTACT_IN_GROUP:
			if (data != null && resultCode == Activity.RESULT_OK) {
				Uri personUri = data.getData();
				// For the SIM target the new contact is copied into the SIM, and the phone copy is
				// deleted only if the SIM copy was created.
				if(mGroupIdofNewContact == -3L)
				{
					CacheContactInfo contact = ContactManager.Manager().GetContactInfo(mActivity, personUri);
					if(ContactManager.Manager().CreateNewContactInSIM(mActivity, contact.DisplayName, contact.GetNumbersString(mActivity))!=null)
						ContactManager.Manager().DeleteContact(mActivity, contact.Id);					
				}
				else if(mGroupIdofNewContact == -2L)
					ContactManager.Manager().RemoveAllMemberships(mActivity, personUri);
				else
					ContactManager.Manager().AddContactToGroup(mActivity, personUri, mGroupIdofNewContact);
				// After placing the contact, the split grid is reset without animation, unlocked
				// and fully reloaded.
				CloseSplitGridViewWithoutAnim();
				mGlobalGroupView.UnLock();
				mContactHandler.LoadContacts();					
			}
			break;
		
		case GCUtils.INTENT_NEW_CONTACT:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri personUri = data.getData();
				GetGroupViewAdapter().AddGroupToReload(-2L);
				showAddContactToGroupMenu(ContentUris.parseId(personUri));
			}
			break;
		case GCUtils.INTENT_EDIT_CONTACT:
			if(resultCode == Activity.RESULT_OK)
			{				
				// The cached photo is dropped because the edit may have changed it, then every
				// group the contact belongs to is reloaded.
				mPhotoLoader.ClearDrawable(tEditContactId);
				List<Long> groupIds = ContactManager.Manager().GetAllMemberShips(mActivity, tEditContactId);
				for(Long id : groupIds)
				{
					GetGroupViewAdapter().AddGroupToReload(id);
				}
				mContactHandler.ReloadGroups(false);
			}
			else
			{
				CheckPopupWindowClosed();
			}
			break;	
		case GCUtils.INTENT_EDIT_CONTACT_NONGROUP:
			if(resultCode == Activity.RESULT_OK)
			{
				// For a contact without a group, memberships are stripped again after editing so
				// it stays in the -2L bucket.
				if(data != null)
				{
					mPhotoLoader.ClearDrawable(tEditContactId);
					Uri personUri = data.getData();
					ContactManager.Manager().RemoveAllMemberships(mActivity, personUri);
					GetGroupViewAdapter().AddGroupToReload(-2L);
					mContactHandler.ReloadGroups(false);
				}							
			}
			else
			{
				CheckPopupWindowClosed();
			}
			break;	
		case GCUtils.INTENT_PICK_CONTACT_INSERT_NUMBER:
			InsertNumber(resultCode, data);
			break;
		case GCUtils.INTENT_EDIT_GROUP:
			if(resultCode == Activity.RESULT_OK)
			{
				// -1 is the default when the editor returned no "group_id" extra.
				final long groupId = data.getLongExtra("group_id", -1);
				if(groupId == -1) mContactHandler.ShowAlert("Error: return groupId is -1");
				else
				{
					GetGroupViewAdapter().UpdateGroupInfo(groupId);
					mContactHandler.ReloadGroups(false);
				}
										
				
			}
			break;
		case GCUtils.INTENT_SETTING:
			mContactHandler.LoadContacts();
			break;			
		default:
			break;			
		}		
	}
	
	/**
	 * Shared by the activity-based overload. SIM contacts cannot take an extra number; other
	 * contacts get the new-number dialog prefilled from the intent's phone number extra. A
	 * cancelled result with a "Message" extra shows that message.
	 */
	static void InsertNumber(Activity activity, int resultCode, Intent intent)
	{
		if(resultCode == Activity.RESULT_OK)
		{
			CacheContactInfo contact = ContactManager.Manager().GetContactInfo(
					activity, intent.getData());
			if(contact.IsSimContact)
			{
				GCUtils.ShowAlertDialog(activity, 
					activity.getString(R.string.cannot_add_sim_number));				
			}
			else
			{
				ContactInfoAdapter item = new ContactInfoAdapter(contact, null);							
				GCUtils.ShowNewPhoneNumber(activity, item, intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));				
			}						
		}
		else if(resultCode == Activity.RESULT_CANCELED && intent != null)
		{
			String msg = intent.getStringExtra("Message");
			if(msg!=null)
				GCUtils.ShowAlertDialog(activity, intent.getStringExtra("Message"));
		}
	}
	
	void InsertNumber(int resultCode, Intent intent)
	{
		InsertNumber(mActivity, resultCode, intent);
	}
		
	/**
	 * Returns the builder unshown so the caller calls show(). The spinner writes the chosen number
	 * onto the contact before the task runs on the positive button.
	 */
	GCDialog.Builder CreateChooseNumberDialog(final ContactItem item, final Runnable task, final int Positive)
	{
		View layout = View.inflate(mActivity, R.layout.choose_number, null);
		final Spinner spinner = (Spinner)layout.findViewById(R.id.Spinner_Numbers);
		CreatePhoneNumberSpinner(item, spinner);
		return GCUtils.GetOptionDialog(mActivity).setMessage(R.string.choose_number)
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(Positive, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				task.run();			
			}
		})
		.setContentView(layout);
	}
	
	
	/**
	 * Closes the group view and unlocks the grid while OpenSplitGridView's flag is set.
	 */
	void CheckSplitViewClosed()
	{
		if(mIsSplitViewOpen)
		{
			CloseGroupView();
			mGlobalGroupView.UnLock();
		}
	}
	
	/**
	 * Builds and sorts the member adapter on the calling thread, hides the pressed tile's name and
	 * fades the visible tiles in a staggered order. With 12 visible tiles, the others start at
	 * random offsets from 0 to 220 ms and the pressed tile starts at 240 ms; its end hides the
	 * global grid.
	 */
	void OpenSplitGridView(final View view, final GroupInfoAdapter group)
	{				
		mThemeToolBtn.setVisibility(View.GONE);
		
		mLastSelectedGroup = group;
		mIsSplitViewOpen = true;
		mClickedGroupBtn = view;
		if(AppConfig.IfShowAnim(mActivity))
		{
		}
		
		
		GroupMenuAdapter adapter = new GroupMenuAdapter(mActivity);				
		if(IsMultiSelectMode)
			adapter.SetMembers(group, mSelectedContacts);
		else
			adapter.SetMembers(group, null);
		adapter.Initial(mGroupView, mPhotoLoader);
		adapter.Sort(AppConfig.GetSortMethod(mActivity));
		mGroupView.setAdapter(adapter);										
														
		view.findViewById(R.id.Slot_Name).setVisibility(View.INVISIBLE);
		int first = mGlobalGroupView.getFirstVisiblePosition();
		int last = mGlobalGroupView.getLastVisiblePosition();				
		// getChildAt counts from the first visible item, so the adapter position is shifted by
		// that amount.
		pressPosition = mGlobalGroupView.getPositionForView(view) - first;
		int total = last-first + 1;
		mAnimContactItem = new ArrayList<View>();				
		Random rand = new Random(System.currentTimeMillis());
		if(AppConfig.IfShowAnim(mActivity))
		{							
			// fade out the visible items in random order; the pressed one fades last
			for (int i = 0; i < total; i++) 
			{
				if(i < pressPosition)
				{
					Animation anim = CreateAlphaoutAnim();
				    anim.setStartOffset(rand.nextInt(total) * 20);
					mGlobalGroupView.getChildAt(i).setAnimation(anim);
					mAnimContactItem.add(mGlobalGroupView.getChildAt(i));
				}
				else if(i == pressPosition)
				{
					Animation anim = CreateAlphaoutAnim();	
					
				    anim.setAnimationListener(new Animation.AnimationListener()
				    {
						@Override
						public void onAnimationEnd(Animation animation) {							
							SetBackground();
							mGlobalGroupView.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
							
						}							
				    });						    						    
					anim.setStartOffset(total*20);
					mGlobalGroupView.getChildAt(i).setAnimation(anim);
					mAnimContactItem.add(mGlobalGroupView.getChildAt(i));
				}
				else
				{
					Animation anim = CreateAlphaoutAnim();
					anim.setStartOffset(rand.nextInt(total) * 20);
					mGlobalGroupView.getChildAt(i).setAnimation(anim);
					mAnimContactItem.add(mGlobalGroupView.getChildAt(i));
				}
		    }
		}
			
		else
		{
			SetBackground();
			mGlobalGroupView.setVisibility(View.INVISIBLE);
		}					
	}
	
	/**
	 * Fill-after keeps each tile faded once its animation ends.
	 */
	private Animation CreateAlphaoutAnim()
	{
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);    	    
	    anim.setFillEnabled(true);
	    anim.setFillAfter(true);
		return anim;
	}
	
	/**
	 * Index of the pressed tile among the grid's visible children, set by OpenSplitGridView.
	 */
	int pressPosition;
	
	/**
	 * In multi-select the tool buttons and the multi-select state are kept; otherwise the extra
	 * tool is hidden and the state returns to the global grid's NONE. The title is reset before
	 * flipping back.
	 */
	void CloseGroupView()
	{		
		if(!IsMultiSelectMode)
		{
			mExtraToolBtn.setVisibility(View.GONE);
			mThemeToolBtn.setVisibility(View.VISIBLE);
		}
		

		((BaseAdapter)mGlobalGroupView.getAdapter()).notifyDataSetChanged();  		
	    if(!IsMultiSelectMode) mState.ChangeState(State.STATE_GROUPVIEW_NONE);
	    mGroupNameView.setText("Group Contact");	    	    
	    mGridViewFrame.setDisplayedChild(GLOBAL_GROUPVIEW);    
	}
	
	/**
	 * Clears every tile's animation and shows the pressed tile's name again; mClickedGroupBtn must
	 * have been set by OpenSplitGridView.
	 */
	protected void CloseSplitGridViewWithoutAnim()
	{
		for(int i=0; i<mGlobalGroupView.getChildCount(); i++)
    	{
    		mGlobalGroupView.getChildAt(i).clearAnimation(); 		
    	}
		mClickedGroupBtn.findViewById(R.id.Slot_Name).setVisibility(View.VISIBLE);
		
		if(IsMultiSelectMode)	
			((BaseAdapter)mGlobalGroupView.getAdapter()).notifyDataSetChanged();
		
		mState.ChangeState(State.STATE_GROUPVIEW_NONE);
		SetBackground();
	}
	
	/**
	 * Reapplies both theme backgrounds: the index background on the global grid and the in-group
	 * background on the single-group root.
	 */
	public void SetBackground()
	{
		mGlobalGroupView.setBackgroundDrawable(AppConfig.Theme(mActivity).IndexBackground.GetDrawable(mActivity));	
		mGroupViewRoot.setBackgroundDrawable(AppConfig.Theme(mActivity).InGroupBackground.GetDrawable(mActivity));
	}
	
	
			
	public void onPause()
	{
		
	}
	
	/**
	 * The update check runs only once initialization is done; in the single-group view the title
	 * is rebuilt from mLastSelectedGroup as "Name (count)".
	 */
	public void onResume(boolean isInitialized)
	{
		if(isInitialized)CheckGroupUpdate();
		if(mGridViewFrame.getDisplayedChild() == GLOBAL_GROUPVIEW)
			mGroupNameView.setText("Group Contact");
		else
			mGroupNameView.setText(new StringBuilder(String.valueOf(mLastSelectedGroup.GetName()))
				.append(" (").append(mLastSelectedGroup.GetGroupInfo().MemberCount).append(")").toString()
			);
	}
	
	public void onStop()
	{
		
	}
	
	public void onDestroy()
	{
		
	}
		

}
