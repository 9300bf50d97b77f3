/*
 * Feeds a GroupView with one flat array of cells built from contact groups. Each group gets a
 * block of cells that ends with the group cell itself and is filled with member contacts, empty
 * slots or loading placeholders, and a single new-group button closes the list. Loading results
 * arrive through mHandler: a group array rebuilds all groups and items, a member array fills one
 * group's block on a low-priority thread, and item updates redraw only visible cells. Photos and
 * group icons come from two AsyncPhotoLoader instances; during touch scrolling only cached images
 * are used, and the missed positions are loaded once scrolling stops. Group changes are queued and
 * applied by ReloadGroups, and drags can swap in a groups-only or pinned-only view.
 */
package com.brivonia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivonia.AccountInfo;
import com.brivonia.AppConfig;
import com.brivonia.ContactHandler;
import com.brivonia.GroupLoadingHandler;
import com.brivonia.MainActivityUI;
import com.brivonia.R;
import com.brivonia.contact.CacheContactInfo;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

import java.util.ArrayList;

import view.ContactViewCache;
import view.GroupView;

/**
 * Positions are shared by mItems, the photo position lists and the GroupView children, so any
 * rebuild of mItems changes what every stored position refers to.
 */
public class GroupViewAdapter_Version2 extends BaseAdapter {
    /**
     * Decode options with equal source and target density, so bitmaps decoded with them are not
     * density-scaled; each constructor call replaces this shared static.
     */
    public static BitmapFactory.Options DrawOption;
    /**
     * Flat cell array indexed by list position: the group blocks in mGroups order, then the
     * new-group button as the last entry.
     */
    private ContactItem[] mItems;
    /**
     * Count reported by getCount; it matches mItems.length except while StartDrag shows the
     * groups-only array, where it is the size of mGroupItems.
     */
    private int mItemCount;
    /**
     * Groups in display order; UpdateGroupIndex copies each group's list index into its
     * GroupIndex.
     */
    private ArrayList<GroupInfoAdapter> mGroups;
    private Context mContext;
    private AsyncPhotoLoader mPhotoLoader;
    private AsyncPhotoLoader mGroupIconLoader;
    private GroupView mGroupView;
    ContactHandler mContactHandler;
    /**
     * Positions bound while no cached photo existed; LoadPhotoManually retries the visible ones.
     * The same position can be added more than once, and it is removed by value once a cached
     * photo is bound.
     */
    ArrayList<Integer> mHasPhotoPos;
    /**
     * Same bookkeeping as mHasPhotoPos, for group cells whose icon was not cached when drawn.
     */
    ArrayList<Integer> mHasGroupIconPos;

    final String TAG = "GroupViewAdapter_Version2";

    /**
     * Cells shown instead of mItems while mIsShowGroupOnly is true: every group, followed by the
     * new-group button.
     */
    ContactItem[] mGroupItems;
    boolean mIsShowGroupOnly;
    /**
     * While true, DrawItem reads images from the loaders' caches only and records misses instead
     * of starting loads.
     */
    boolean mStartScrolling = false;
    
    /**
     * Routes the messages posted through this handler: a group array rebuilds everything, a member
     * array fills one group, and an item update redraws one cell if it is visible.
     */
    GroupLoadingHandler mHandler = new GroupLoadingHandler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GroupLoadingHandler.START_LOAD_GROUP:
                HandleGroups((CacheGroupInfo[]) msg.obj);
                break;
            case GroupLoadingHandler.UPDATE_ITEM:
                DrawItem(msg.arg1, (ContactItem) msg.obj);
                break;
            case GroupLoadingHandler.SET_GROUP:
                Bundle b = msg.getData();
                // The group id travels in the message bundle under the GroupId key, and the member
                // array travels in msg.obj.
                SetGroupIndexMembers(b.getLong("GroupId"), (CacheContactInfo[])msg.obj);
                break;
            default:
                break;
            }
        }

    };
    
    /**
     * Returns the live list held by the adapter, not a copy.
     */
    public ArrayList<GroupInfoAdapter> GetGroups() {
        return mGroups;
    }

    /**
     * Only the first group with this id is updated. Its cells are rebuilt on a low-priority
     * thread, so the methods that change the groups or the items hold the adapter's lock.
     */
    public synchronized void SetGroupIndexMembers(long groupId, CacheContactInfo[] members) {
        for (final GroupInfoAdapter g : mGroups)
            if (g.GetId() == groupId) {
                g.IsLoaded = true;
                g.IndexMembers = members;
                // The worker calls the synchronized UpdateItems, so it waits until this method
                // returns and releases the lock; by then IsLoaded and IndexMembers are set, which
                // makes CreateContactInfoAdapter emit members instead of placeholders.
                Thread update = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        UpdateItems(g.GetId());
                    }
                });
                // Minimum priority keeps the block rebuild behind UI work.
                update.setPriority(Thread.MIN_PRIORITY);
                update.start();
                break;
            }
        return;
    }

    /**
     * Marks each real contact of the group; the Id > 0 test skips slots, placeholders and other
     * negative-id cells. The views are refreshed only when at least one cell changed.
     */
    public void SetGroupSelected(long groupId, boolean selected) {
        boolean isChanged = false;
        for (ContactItem item : mItems) {
            if (item.GetType() == ContactItem.ITEM_CONTACT) {
                if (item.GetId() > 0)
                    if (item.GetGroupInfo().GroupId == groupId) {
                        item.SetSelected(selected);
                        isChanged = true;
                    }
            }

        }
        if (isChanged)
            notifyDataSetChanged();
        return;
    }

    /**
     * Both the contact id and the group id must match, so a contact listed in several groups
     * resolves to its entry in the requested group; returns null when no cell matches.
     */
    public ContactInfoAdapter GetContactInfoAdapter(long id, long groupId) {
        ContactInfoAdapter info = null;
        for (ContactItem item : mItems) {
            if (item.GetType() == ContactItem.ITEM_CONTACT) {
                if (item.GetId() > 0)
                    if (item.GetId() == id)
                        if (item.GetGroupInfo().GroupId == groupId) {
                            info = item.GetContactInfoAdapter();
                            break;
                        }
            }

        }
        return info;
    }
    
    /**
     * Groups waiting for ReloadGroups; the list also serves as the lock object that guards it.
     */
    ArrayList<GroupInfoAdapter> mGroupToReload = new ArrayList<GroupInfoAdapter>();
    /**
     * Queue entries are unique, so a group is loaded at most once per ReloadGroups. Worker threads
     * queue groups too, so the queue is used only while holding its lock.
     */
    public void AddGroupToReload(GroupInfoAdapter group) {
        synchronized (mGroupToReload) {
            if (!mGroupToReload.contains(group))
            mGroupToReload.add(group);
        }
        return;
    }
    
    /**
     * The group is looked up first, so an unknown id queues nothing.
     */
    public void AddGroupToReload(long groupId) {
        GroupInfoAdapter g = GetGroupById(groupId);
        synchronized (mGroupToReload) {
            if ((g != null) && !mGroupToReload.contains(g))
            mGroupToReload.add(g);
        }
        return;
    }
    
    /**
     * Only scroll-state changes are used; going idle triggers the deferred image loads for the
     * visible cells.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mStartScrolling = false;
                // The flag is cleared before loading, so cells bound from this point on start real
                // loads again.
                LoadPhotoManually();
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            {
                // This stays true until scrolling goes idle or ReloadGroups clears it, so binds
                // in between use cache-only lookups.
                mStartScrolling = true;
            }
        }

    };
    
    /**
     * An empty queue only refreshes the views. In group-only index mode, only the member counts
     * are refreshed and the items are rebuilt synchronously. In block mode, the queued groups are
     * reset to placeholders and resized, then reloaded on a background thread that closes the
     * loading bar and empties the queue.
     */
    public synchronized void ReloadGroups() {
        if (mGroupToReload.size() == 0) { notifyDataSetChanged(); return;}
        // Cleared so that cells drawn after the rebuild request real image loads.
        mStartScrolling = false;
        if (AppConfig.IfShowGroupOnlyIndex(mContext))
        {
            synchronized (mGroupToReload) {
                for (GroupInfoAdapter g : mGroupToReload)
                {
                    g.GroupInfo.MemberCount = ContactManager.Manager().GetExactMemberCount(mContext, g.GetId());
                }
            }
            GenerateItems();
            notifyDataSetChanged();
        }
        else{
        // The bar is closed by the loading thread after each queued group has been requested.
        mContactHandler.ShowLoadingBar();
        synchronized (mGroupToReload) {
            for (GroupInfoAdapter g : mGroupToReload)
            {
                // An unloaded group makes CreateContactInfoAdapter emit loading placeholders for
                // its block until SET_GROUP fills it.
                g.IsLoaded = false;
                g.GroupInfo.MemberCount = ContactManager.Manager().GetExactMemberCount(mContext, g.GetId());
                // Block size is NumDisplay rows of ContactNumber cells each.
                g.ItemCount = g.GroupInfo.GCGroupInfo.NumDisplay * AppConfig.Theme(mContext).ContactNumber;
                if (g.ItemCount == 0)
                {
                    // Zero rows means the block is sized from the members. With ContactNumber 4
                    // and MemberCount 6, row is 6/4+1 = 2 and the block has 8 cells: seven
                    // contacts or slots plus the group cell. With 8 members the block has 3 rows,
                    // or 12 cells.
                    int row = g.GroupInfo.MemberCount / AppConfig.Theme(mContext).ContactNumber + 1;
                    g.ItemCount = row * AppConfig.Theme(mContext).ContactNumber;
                }
            }
        }
        // The blocks are rebuilt under the adapter lock before the loading thread starts, so the
        // resized blocks exist when member results come back.
        GenerateItems();
        Thread loading = new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The queue lock is held across all loads, so AddGroupToReload calls from other
                // threads wait until loading finishes and are not dropped by the clear below.
                synchronized (mGroupToReload) {
                    for (GroupInfoAdapter g : mGroupToReload)
                        ContactManager.Manager().LoadGroup(mHandler, mContext, g.GetId());
                    mContactHandler.CloseLoadingBar();
                    mGroupToReload.clear();
                }
            }
        });
        loading.setPriority(Thread.MIN_PRIORITY);
        loading.start();
        }
    }
    
    /**
     * Linear search that returns the first match, or null when no group has the id.
     */
    public GroupInfoAdapter GetGroupById(long groupId) {
        GroupInfoAdapter res = null;
        for (GroupInfoAdapter g : mGroups) {
            if (g.GetId() == groupId) {
                res = g;
                break;
            }
        }
        return res;
    }
    
    /**
     * Appends the group with a one-cell block; its real size is set when ReloadGroups processes
     * it. Every GroupIndex is then reassigned, but mItems is not rebuilt here.
     */
    public synchronized GroupInfoAdapter AddNewGroup(long groupId)
    {
        CacheGroupInfo g = ContactManager.Manager().GetGroupInfo(mContext, groupId);
        GroupInfoAdapter groupItem = new GroupInfoAdapter(mContext, g, 0);
        groupItem.ItemCount = 1;
        mGroups.add(groupItem);
        UpdateGroupIndex();
        return groupItem;
    }
    
    /**
     * Creates or refreshes a group and queues it; nothing is redrawn until ReloadGroups runs. A
     * group with an icon has its cached icon dropped, so the next bind loads the new one.
     */
    public void UpdateGroupInfo(long groupId) {
            GroupInfoAdapter g = GetGroupById(groupId);
            if (g == null) g = AddNewGroup(groupId);
            else
            {
                g.GroupInfo = ContactManager.Manager().GetGroupInfo(mContext, groupId);
            }
            AddGroupToReload(g);
            if (g.GroupInfo.GCGroupInfo.HasIcon)
            {
                mGroupIconLoader.ClearDrawable(groupId);
            }
    }
    
    /**
     * The break is required: after removing from an ArrayList inside its for-each loop, advancing
     * the loop would throw ConcurrentModificationException.
     */
    public synchronized void DeleteGroup(long groupId) {
        for (GroupInfoAdapter g : mGroups) {
            if (g.GetId() == groupId) {
                mGroups.remove(g);
                break;
            }
        }
        UpdateGroupIndex();
    }
    
    /**
     * Cell tags and the end-of-loading check in UpdateItems compare against GroupIndex, so it must
     * be refreshed after any insert or removal.
     */
    void UpdateGroupIndex() {
       for (int i = 0; i < mGroups.size(); i++)
       {
           GroupInfoAdapter g = mGroups.get(i);
           g.GroupIndex = i;
       }
    }

    /**
     * Clears the selection on every cell but does not refresh the views.
     */
    public void CancelSelection() {
        for (ContactItem item : mItems) {
            item.SetSelected(false);
        }
    }

    /**
     * Replaces mGroups, sizes each block and rebuilds the items. In group-only index mode it then
     * reports loading done at once, with one cell per group. Otherwise a low-priority thread asks
     * ContactManager to load each group's members through mHandler.
     */
    public synchronized void HandleGroups(final CacheGroupInfo[] groups) {
        mItemCount = 0;
        final int groupCount = groups.length;
        mGroups = new ArrayList<GroupInfoAdapter>();
        for (int i = 0; i < groupCount; i++) {
            final GroupInfoAdapter add = new GroupInfoAdapter(mContext,
                    groups[i], i);
            // Every group starts unloaded, so its block is drawn as placeholders until its members
            // arrive.
            add.IsLoaded = false;
            if (AppConfig.IfShowGroupOnlyIndex(mContext))
            {
                add.ItemCount = 1;
            }
            else
            {
            add.ItemCount = add.GroupInfo.GCGroupInfo.NumDisplay * AppConfig.Theme(mContext).ContactNumber;
            if (add.ItemCount == 0)
            {
                // The exact member count is fetched here only when the block must be sized from
                // it.
                add.GroupInfo.MemberCount = ContactManager.Manager().GetExactMemberCount(mContext, add.GetId());
                int row = add.GroupInfo.MemberCount / AppConfig.Theme(mContext).ContactNumber + 1;
                add.ItemCount = row * AppConfig.Theme(mContext).ContactNumber;
            }
            }
            mGroups.add(add);
        }
        GenerateItems();
        if (AppConfig.IfShowGroupOnlyIndex(mContext))
        {
            mContactHandler.ContactsLoaded();
        }
        else{
        Thread loading = new Thread(new Runnable() {
            
            @Override
            public void run() {
                ContactManager.Manager()
                .StartLoadGroups(mHandler, mContext, groups);
                   
            }
        });
        loading.setPriority(Thread.MIN_PRIORITY);
        loading.start();
        }
        
    }
    
    /**
     * The total is every block's size plus the trailing button. For example, blocks of 8 and 12
     * give 21 cells: indices 0 to 19 come from the groups and index 20 is the button. The position
     * lists are reset because stored positions may now point at other cells.
     */
    synchronized void GenerateItems() {
        mItemCount = 1;
        for (GroupInfoAdapter g : mGroups) {
            mItemCount += g.ItemCount;
        }
        mHasPhotoPos = new ArrayList<Integer>();
        mHasGroupIconPos = new ArrayList<Integer>();
        mItems = new ContactItem[mItemCount];
        // The loop stops before the last index, which lies outside every group block.
        for (int i = 0; i < getCount() - 1; i++) {
            ContactItem item = CreateContactInfoAdapter(i,
                    AppConfig.IfShowUnpinned(mContext));
            mItems[i] = item;
        }
        // Last item is the "new group" button (id -2)
        CacheContactInfo slotContact = new CacheContactInfo();
        slotContact.Id = ContactItem.GROUP_SLOT_BTN;
        slotContact.DisplayName = mContext.getString(R.string.new_group);
        mItems[mItemCount - 1] = new ContactInfoAdapter(slotContact, null);
        notifyDataSetChanged();
    }

    /**
     * Finds the group's block [pos, lastPos). With blocks of 8 and 12 and the second group as
     * target, cells 8 to 19 are rebuilt, and each is handed to mHandler.UpdateItem so that
     * redrawing goes through the handler.
     */
    synchronized void UpdateItems(long groupId) {
        GroupInfoAdapter group = null;
        int pos = 0;
        int lastPos = 0;
        for (GroupInfoAdapter g : mGroups) {
            if (g.GetId() == groupId) { group = g; lastPos = pos + g.ItemCount; break; }
            pos += g.ItemCount;
        }
        for (int i = pos; i < lastPos; i++) {
            ContactItem item = CreateContactInfoAdapter(i,
                    AppConfig.IfShowUnpinned(mContext));
            mItems[i] = item;
            mHandler.UpdateItem(i, item);
        }
        // Loading is reported done when the group at the end of mGroups is updated; the check uses
        // its position, not a count of finished groups.
        if (group.GroupIndex == mGroups.size() - 1)
        {
            mContactHandler.ContactsLoaded();
        }
    }

    /**
     * Binds an item (group, slot, new-group button, loading placeholder or
     * contact) to the given cell view.
     */
    void DrawItem(View view,int position, ContactItem item) {
        // The view tag holds the cache built in getView; the cache keeps its own int[] tag, used
        // below to decide whether the placeholder must be redrawn.
        ContactViewCache viewCache = (ContactViewCache) view.getTag();

        TextView textView = viewCache.getTextView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppConfig.Theme(mContext).ContactTextSize);
        textView.setMaxLines(AppConfig.Theme(mContext).ContactTextMaxlines);
        textView.setTextColor(AppConfig.Theme(mContext).ContactTextColor);
        textView.measure(view.getMeasuredWidth(), view.getMeasuredWidth());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
                .getLayoutParams();

        // Align with bottom of image via negative margin. height is negative to
        // reverse direction of margin.
        params.bottomMargin = -textView.getMeasuredHeight();
        textView.setLayoutParams(params);

        TextView numberV = viewCache.getNumberView();
        ImageView photoView = viewCache.getImageView();

        // The last row of each block gets the theme's row space as bottom padding, which separates
        // one group from the next; other rows get 2.
        if (item.IsLastRow) {
            view.setPadding(0, 0, 0, AppConfig.Theme(mContext).GroupRowSpace);
        } else {
            view.setPadding(0, 0, 0, 2);
        }

        // The photo view is square, with both sides set to the theme's photo width.
        photoView.setLayoutParams(new RelativeLayout.LayoutParams(
                AppConfig.Theme(mContext).GetContactPhotoWidth(),
                AppConfig.Theme(mContext).GetContactPhotoWidth()));

        // In multi-select mode, contact-type cells with negative ids get no checkbox, and every
        // other cell shows one with its selection state. Outside that mode, both the checkbox and
        // the selected marker are removed from layout.
        CheckBox check = (CheckBox) view.findViewById(R.id.CheckBox_Selected);
        if (MainActivityUI.IsMultiSelectMode) {
            if (item.GetType() == ContactItem.ITEM_CONTACT) {
                if (item.GetId() < 0) {
                    check.setVisibility(View.INVISIBLE);
                    viewCache.getIsSelectedView().setVisibility(View.INVISIBLE);
                } else {
                    check.setVisibility(View.VISIBLE);
                    check.setChecked(item.IsSelected);
                    if (item.IsSelected)
                        viewCache.getIsSelectedView().setVisibility(
                                View.VISIBLE);
                    else
                        viewCache.getIsSelectedView().setVisibility(
                                View.INVISIBLE);
                }
            } else {
                check.setVisibility(View.VISIBLE);
                check.setChecked(item.IsSelected);
                if (item.IsSelected)
                    viewCache.getIsSelectedView().setVisibility(View.VISIBLE);
                else
                    viewCache.getIsSelectedView().setVisibility(View.INVISIBLE);
            }
        } else {
            check.setVisibility(View.GONE);
            viewCache.getIsSelectedView().setVisibility(View.GONE);
        }

        // Group cell: account badge, icon or colored button, the name over a translucent dark
        // band, and the member count.
        if (item.GetType() == ContactItem.ITEM_GROUP) {

            if (AppConfig.GetIfShowAccountIcon(mContext)) {
                String accType = item.GetGroupInfo().GetAccountType();
                if (accType != null) {
                    ImageView v = (ImageView) view
                            .findViewById(R.id.ImageView_AccountType);
                    v.setVisibility(View.VISIBLE);
                    v.setImageDrawable(AccountInfo.Info().GetIconDrawable(
                            mContext, accType));
                } else {
                    view.findViewById(R.id.ImageView_AccountType).setVisibility(
                            View.GONE);
                }
            } else {
                view.findViewById(R.id.ImageView_AccountType).setVisibility(
                        View.GONE);
            }

            // A cached icon is shown at once; otherwise the colored button is shown and the
            // position is recorded. When not scrolling, the loader also gets a callback that
            // paints the icon into whatever photo view GroupView holds for this position when the
            // icon arrives.
            if (item.GetGroupInfo().GCGroupInfo.HasIcon) {
                Drawable cachedImage = null;
                if (!mStartScrolling)
                cachedImage = mGroupIconLoader.loadDrawable(
                        item.GetId(), new AsyncPhotoLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Drawable imageDrawable,
                                    long groupId) {
                                if (imageDrawable == null) {
                                    Log.e(TAG, "Get null group icon, id:"
                                            + item.GetId() + ";name:"
                                            + item.GetName());
                                } else {
                                    ImageView imageViewByTag = mGroupView
                                            .GetPhotoView(position);
                                    if (imageViewByTag != null) {
                                        imageViewByTag
                                                .setBackgroundDrawable(imageDrawable);
                                        imageViewByTag.setImageResource(R.drawable.selector_group_frame);
                                    }
                                }

                            }
                        });
                else cachedImage = mGroupIconLoader.getDrawable(item.GetId());
                if (cachedImage == null) {
                    photoView.setImageResource(R.drawable.selector_group_btn);
                    photoView.setBackgroundColor(item.GetColor());
                    mHasGroupIconPos.add(position);
                } else {
                    photoView.setBackgroundDrawable(cachedImage);
                    photoView.setImageResource(R.drawable.selector_group_frame);
                    // The Integer cast selects remove(Object), which deletes the value rather than
                    // the element at that index.
                    mHasGroupIconPos.remove((Integer) position);
                }
            } else {
                photoView.setImageResource(R.drawable.selector_group_btn);
                photoView.setBackgroundColor(item.GetColor());
            }
            
            
            
       
            numberV.setVisibility(View.VISIBLE);
            textView.setText(item.GetName());
            textView.setVisibility(View.VISIBLE);
            textView.setBackgroundColor(Color.argb(50, 20, 20, 20));
            viewCache.getIsPinnedView().setVisibility(View.GONE);
            numberV.setText(item.GetGroupInfo().MemberCount+"");
            // A tag of [GroupIndex, 0] makes a contact bound to this cell later redraw its
            // placeholder.
            int[] data1 = new int[2];
            data1[0] = item.GetGroupInfoAdapter().GroupIndex;
            viewCache.setTag(data1);
        } else if (item.GetId() == ContactItem.CONTACT_SLOT_BTN) {
            // Empty slot
            view.findViewById(R.id.ImageView_AccountType).setVisibility(
                    View.GONE);
            photoView.setImageResource(R.drawable.selector_slot_btn);
            // The slot uses the item color with its alpha cut by AlphaColor.
            photoView.setBackgroundColor(AlphaColor(item.GetColor()));
            numberV.setVisibility(View.INVISIBLE);
            textView.setText("");
            textView.setBackgroundResource(R.drawable.contact_text_background);
            viewCache.getIsPinnedView().setVisibility(View.GONE);
            int[] data1 = new int[2];
            data1[0] = item.GetGroupInfoAdapter().GroupIndex;
            viewCache.setTag(data1);
        } else if (item.GetId() == ContactItem.GROUP_SLOT_BTN) {
            // "New group" button
            view.findViewById(R.id.ImageView_AccountType).setVisibility(
                    View.GONE);
            numberV.setVisibility(View.INVISIBLE);
            textView.setBackgroundColor(Color.argb(50, 20, 20, 20));
            photoView.setBackgroundColor(Color.argb(50, 50, 50, 50));
            photoView.setImageResource(R.drawable.selector_group_btn);
            textView.setText(item.GetName());
            viewCache.getIsPinnedView().setVisibility(View.GONE);
            int[] data1 = new int[2];
            // A value of -1 matches no GroupIndex, so a contact bound here next always redraws its
            // placeholder.
            data1[0] = -1;
            viewCache.setTag(data1);
        } else if (item.GetId() == ContactItem.LOADING) {
            // Loading placeholder
            view.findViewById(R.id.ImageView_AccountType).setVisibility(
                    View.GONE);
            photoView.setImageResource(R.drawable.loading);
            textView.setText(R.string.loading);
            textView.setBackgroundResource(R.drawable.contact_text_background);
            numberV.setVisibility(View.INVISIBLE);
            viewCache.getIsPinnedView().setVisibility(View.GONE);
            int[] data1 = new int[2];
            data1[0] = item.GetGroupInfoAdapter().GroupIndex;
            viewCache.setTag(data1);
        } else {
            // Show account info
            if (AppConfig.GetIfShowAccountIcon(mContext)) {
                String accType = item.GetGroupInfo().GetAccountType();
                if (accType != null) {
                    ImageView v = (ImageView) view
                            .findViewById(R.id.ImageView_AccountType);
                    v.setVisibility(View.VISIBLE);
                    v.setImageDrawable(AccountInfo.Info().GetIconDrawable(
                            mContext, accType));
                } else {
                    view.findViewById(R.id.ImageView_AccountType).setVisibility(
                            View.GONE);
                }
            } else {
                view.findViewById(R.id.ImageView_AccountType).setVisibility(
                        View.GONE);
            }

            // The number view shows the contact's Times count only when that setting is on;
            // otherwise it is removed from layout.
            if (AppConfig.IfShowConnectedTimes(mContext)) {
                numberV.setVisibility(View.VISIBLE);
                numberV.setText(item.GetContactInfo().Times + "");
            } else {
                numberV.setVisibility(View.GONE);
            }

            // Pinned contacts show the pin image chosen by their PinImage value.
            if (item.GetContactInfoAdapter().ContactInfo.IsPinned) {
                viewCache.getIsPinnedView().setVisibility(View.VISIBLE);
                viewCache
                        .getIsPinnedView()
                        .setImageResource(
                                AppConfig.GetPinresource(item.GetContactInfo().PinImage));
            } else {
                viewCache.getIsPinnedView().setVisibility(View.GONE);
            }

            // Same cache-or-load logic as for group icons, but the contact's color selector is
            // drawn in front of the photo.
            if (item.GetContactInfo().HasPhoto) {
                Drawable cachedImage = null;
                if (!mStartScrolling)
                cachedImage = mPhotoLoader.loadDrawable(
                        item.GetId(), new AsyncPhotoLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Drawable imageDrawable,
                                    long imageId) {
                                if (imageDrawable == null) {
                                    Log.e(TAG, "Get null photo, id:"
                                            + item.GetId() + ";name:"
                                            + item.GetName());
                                } else {
                                    ImageView imageViewByTag = mGroupView
                                            .GetPhotoView(position);
                                    if (imageViewByTag != null) {
                                        imageViewByTag.setImageDrawable(GetColorSelector(item.GetColor()));
                                        imageViewByTag
                                                .setBackgroundDrawable(imageDrawable);
                                    }
                                }

                            }
                        });
                else cachedImage = mPhotoLoader.getDrawable(item.GetId());
                if (cachedImage == null) {
                    // The default placeholder is redrawn unless the cell was last bound as a
                    // photo-less contact of the same group (tag second value 1), in which case
                    // that placeholder is kept. A null tag means the cell has not been bound as a
                    // contact or group yet.
                    int[] data = (int[]) viewCache.getTag();
                    if (data == null) {
                        photoView
                        .setImageDrawable(new ColorDrawable(AlphaColor(item.GetColor())));
                    photoView
                        .setBackgroundResource(R.drawable.selector_default_photo);
                    } else if (data[0] != item.GetGroupInfoAdapter().GroupIndex
                            || data[1] == 0) {
                        photoView
                                .setImageDrawable(new ColorDrawable(AlphaColor(item.GetColor())));
                        photoView
                                .setBackgroundResource(R.drawable.selector_default_photo);
                    }
                    mHasPhotoPos.add(position);
                } else {
                    mHasPhotoPos.remove((Integer) position);
                    photoView.setImageDrawable(GetColorSelector(item.GetColor()));
                    photoView.setBackgroundDrawable(cachedImage);
                }
                // A second value of 0 forces the next contact bound here to redraw its
                // placeholder, since this cell may now show a photo.
                int[] data1 = new int[2];
                data1[0] = item.GetGroupInfoAdapter().GroupIndex;
                viewCache.setTag(data1);
            } else {
                int[] data = (int[]) viewCache.getTag();
                if (data == null) {
                    photoView
                    .setImageDrawable(new ColorDrawable(AlphaColor(item.GetColor())));
                photoView
                    .setBackgroundResource(R.drawable.selector_default_photo);
                } else if (data[0] != item.GetGroupInfoAdapter().GroupIndex
                        || data[1] == 0) {
                    photoView
                            .setImageDrawable(new ColorDrawable(AlphaColor(item.GetColor())));
                    photoView
                            .setBackgroundResource(R.drawable.selector_default_photo);
                }
                // A second value of 1 records that the cell shows the default placeholder for this
                // group.
                viewCache.setTag(new int[] {
                        item.GetGroupInfoAdapter().GroupIndex,
                        1 });
            }

            textView.setText(item.GetDisplayName(mContext));
            textView.setBackgroundResource(R.drawable.contact_text_background);
        }
    }

    /**
     * Only on-screen positions are redrawn; the child index is the position minus the first
     * visible one, so position 12 with first visible 9 is child 3. Off-screen positions are drawn
     * by getView when they scroll in.
     */
    void DrawItem(int position, ContactItem item) {
        int first = mGroupView.getFirstVisiblePosition();
        int last = mGroupView.getLastVisiblePosition();
        if ((position >= first) && (position <= last)) {
            View view = mGroupView.getChildAt(position - first);
            if (view != null)
                DrawItem(view, position, item);
        }
    }

    /**
     * Registers the scroll listener on the GroupView, so scroll state drives mStartScrolling and
     * the deferred image loads.
     */
    public GroupViewAdapter_Version2(Context context, GroupView parent, AsyncPhotoLoader loader, AsyncPhotoLoader groupLoader,
            ContactHandler h) {
        mGroupIconLoader = groupLoader;
        mContext = context;
        mPhotoLoader = loader;
        mGroupView = parent;
        parent.setOnScrollListener(mScrollListener);
        mContactHandler = h;
        mHasPhotoPos = new ArrayList<Integer>();
        mHasGroupIconPos = new ArrayList<Integer>();
        DrawOption = new BitmapFactory.Options();
        DrawOption.inDensity = DisplayMetrics.DENSITY_HIGH;
        DrawOption.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * Starts the background load whose results come back as messages to mHandler.
     */
    public void StartLoading() {
        ContactManager.Manager().LoadInBackground(mHandler, mContext);
    }

    public synchronized void StartDrag() {

        if (AppConfig.IfShowGroupOnlyWhenDrag(mContext)) {
            if (mGroups != null) {
                // Groups-only view: for example, 5 groups give 6 cells, with the button taken from
                // the end of mItems. mItems is left intact so that EndDrag can size the normal
                // view from it.
                mItemCount = mGroups.size() + 1;
                mGroupItems = new ContactItem[mItemCount];
                for (int i = 0; i < mItemCount - 1; i++) {
                    mGroupItems[i] = mGroups.get(i);
                }
                mGroupItems[mItemCount - 1] = mItems[mItems.length - 1];
                mIsShowGroupOnly = true;
                notifyDataSetChanged();
            }
        } else if (AppConfig.IfShowUnpinned(mContext)) {
            mItemCount = 1;
            for (int i = 0; i < mGroups.size(); i++) {
                GroupInfoAdapter g = mGroups.get(i);
                // In group-only index mode, each group counts as one cell.
                if (AppConfig.IfShowGroupOnlyIndex(mContext))
                {
                    mItemCount++;
                }
                else
                {
                mItemCount += g.ItemCount;
                }
            }
            mItems = new ContactItem[mItemCount];
            for (int i = 0; i < getCount() - 1; i++) {
                ContactItem item = CreateContactInfoAdapter(i, false);
                mItems[i] = item;
            }
            CacheContactInfo slotContact = new CacheContactInfo();
            slotContact.Id = ContactItem.GROUP_SLOT_BTN;
            slotContact.DisplayName = "New";
            mItems[mItemCount - 1] = new ContactInfoAdapter(slotContact, null);
            notifyDataSetChanged();
        }
    }

    /**
     * Restores the normal view, sized from mItems, and rebuilds the cells with the configured
     * unpinned setting; it does not call notifyDataSetChanged itself.
     */
    public synchronized void EndDrag() {
        mItemCount = mItems.length;
        mIsShowGroupOnly = false;
        mGroupItems = null;
        mItems = new ContactItem[mItemCount];
        for (int i = 0; i < getCount() - 1; i++) {
            ContactItem item = CreateContactInfoAdapter(i,
                    AppConfig.IfShowUnpinned(mContext));
            mItems[i] = item;
        }
        CacheContactInfo slotContact = new CacheContactInfo();
        slotContact.Id = ContactItem.GROUP_SLOT_BTN;
        slotContact.DisplayName = mContext.getString(R.string.new_group_btn);
        mItems[mItemCount - 1] = new ContactInfoAdapter(slotContact, null);       
    }

    /**
     * Starts real loads for recorded misses that are on screen. Entries are not removed here;
     * DrawItem removes a position once it binds a cached image.
     */
    public void LoadPhotoManually() {

        int firstPos = mGroupView.getFirstVisiblePosition();
        int lastPos = mGroupView.getLastVisiblePosition();
        // Entries outside the visible positions are skipped. They are in the order cells were
        // drawn, not sorted, so a later entry can still be on screen.
        for (final Integer position : mHasGroupIconPos) {
            if (position < firstPos || position > lastPos)
                continue;
            else {
                final ContactItem item = (ContactItem) getItem(position);
                    mGroupIconLoader
                            .loadDrawable(item.GetId(), new AsyncPhotoLoader.ImageCallback() {

                                @Override
                                public void imageLoaded(Drawable imageDrawable,
                                        long imageId) {
                                    if (imageDrawable == null) {
                                        Log.e(TAG,
                                                "Get null group icon, id:"
                                                        + item.GetId()
                                                        + ";name:"
                                                        + item.GetName());
                                    } else {
                                        ImageView iconView = mGroupView
                                                .GetPhotoView(position);
                                        if (iconView != null) {
                                            iconView
                                                    .setBackgroundDrawable(imageDrawable);
                                            iconView
                                            .setImageResource(R.drawable.selector_group_frame);                                        }
                                    }

                                }
                            });
            }
        }

        for (final Integer position : mHasPhotoPos) {
            if (position < firstPos || position > lastPos)
                continue;
            else {
                // getItem follows the active array, so the item matches what the cell at this
                // position shows.
                final ContactItem item = (ContactItem) getItem(position);
                mPhotoLoader.loadDrawable(item.GetId(), new AsyncPhotoLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable, long imageId) {
                        if (imageDrawable == null) {
                            Log.e(TAG, "Get null photo, id:" + item.GetId()
                                    + ";name:" + item.GetName());
                        } else {
                            ImageView imageViewByTag = mGroupView
                                    .GetPhotoView(position);
                            if (imageViewByTag != null) {
                                imageViewByTag
                                        .setImageDrawable(GetColorSelector(item.GetColor()));
                                imageViewByTag
                                        .setBackgroundDrawable(imageDrawable);
                            }
                        }

                    }
                });
            }
        }

    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    /**
     * Maps a list position to a cell by walking the blocks and subtracting each block's size. For
     * example, with blocks of 8 and 12, position 10 skips the first block and lands at offset 2 in
     * the second.
     */
    public ContactItem CreateContactInfoAdapter(int position, boolean ifShowFree) {
        if (AppConfig.IfShowGroupOnlyIndex(mContext))
        {
            return mGroups.get(position);
        }
        else{
        GroupInfoAdapter g = null;
        for (int i = 0; i < mGroups.size(); i++) {
            GroupInfoAdapter gAdapter = mGroups.get(i);
            if (gAdapter.ItemCount > position) {
                g = gAdapter;
                break;
            } else
                position -= gAdapter.ItemCount;
        }
        // The last cell of each group block is the group item itself
        if (g.ItemCount - 1 == position) {
            return g;
        }
        boolean isLastRow = false;
        // A cell is in the last row when at most ContactNumber cells remain; with a 12-cell block
        // and ContactNumber 4, that is offsets 8 to 11.
        if (g.ItemCount - position <= AppConfig.Theme(mContext).ContactNumber) {
            isLastRow = true;
        }
        ContactInfoAdapter add;

        // Until its members arrive, every non-group cell of the block is a placeholder.
        if (!g.IsLoaded) {
            CacheContactInfo loading = new CacheContactInfo();
            loading.Id = ContactItem.LOADING;
            add = new ContactInfoAdapter(loading, g);
            add.IsLastRow = isLastRow;
            return add;
        }
        // A member is shown only if it is pinned or if unpinned members are allowed; otherwise,
        // and past the end of the members, the cell becomes an empty slot.
        if (g.IndexMembers.length > position) {
            CacheContactInfo contact = g.IndexMembers[position];
            add = new ContactInfoAdapter(contact, g);
            add.IsLastRow = isLastRow;
            if (contact.IsPinned)
                return add;
            else if (ifShowFree)
                return add;

        }
        CacheContactInfo slotContact = new CacheContactInfo();
        slotContact.Id = ContactItem.CONTACT_SLOT_BTN;
        add = new ContactInfoAdapter(slotContact, g);
        add.IsLastRow = isLastRow;
        return add;
        }
    }

    /**
     * Reads from whichever array is active; that is mGroupItems while a groups-only drag is shown.
     */
    @Override
    public Object getItem(int position) throws IndexOutOfBoundsException {
        if (mIsShowGroupOnly)
            return mGroupItems[position];
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        if (mIsShowGroupOnly)
            return mGroupItems[position].GetId();
        return mItems[position].GetId();
    }

    @Override
    public View getView(int position, View preView, ViewGroup parent) {
        View view = preView;
        if (view == null) {
            // A new view gets a ContactViewCache as its tag, which DrawItem reads back; recycled
            // views keep theirs.
            view = View.inflate(mContext, R.layout.contact_view2, null);
            view.setTag(new ContactViewCache(view));
        }
        // Clears any zoom animation left on a recycled view; only groups-only cells get a new one.
        view.clearAnimation();
        ContactItem item;
        if (mIsShowGroupOnly) {
            item = mGroupItems[position];
            if (AppConfig.IfShowAnim(mContext)) {
                Animation zoomAnim = AnimationUtils.loadAnimation(mContext,
                        R.anim.zoom_in);
                view.setAnimation(zoomAnim);
            }
        } else {
            item = mItems[position];
        }
        DrawItem(view, position, item);
        return view;
    }

    /**
     * State sets are matched in the order added, so the pressed entry must come first; the empty
     * set matches any state and acts as the fallback.
     */
    public static Drawable CreatePressableDrawable(Drawable normal,
            Drawable press) {
        StateListDrawable stateDraw = new StateListDrawable();

        stateDraw.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_pressed }, press);
        stateDraw.addState(new int[] { android.R.attr.state_enabled }, normal);
        stateDraw.addState(new int[] {}, normal);
        return stateDraw;
    }
    
    /**
     * RoundRectShape takes eight radii, an x and a y for each of the four corners, and all of them
     * use the configured photo corner.
     */
    static public Drawable GetRoundRectDrawable(int color)
    {
       int corner = AppConfig.GetPhotoCorner(); 
       ShapeDrawable bkg = new ShapeDrawable();
       bkg.setShape(new RoundRectShape(new float[] { corner, corner, corner, corner,
                                                     corner, corner, corner, corner }, null, null)); 
       bkg.getPaint().setColor(color);
       return bkg;       
    }
    
    /**
     * Both colors get full alpha and then pass through AlphaColor, so each ends at alpha 51. The
     * pressed color scales each channel by 0.2 with truncation, so red 128 becomes 25.
     */
    static public Drawable GetColorSelector(int color) {
        int normal = Color.argb(255, Color.red(color), Color.green(color),
                Color.blue(color));
        int darkColor = Color.argb(255, (int)(Color.red(color) * 0.2f), (int)(Color.green(color) * 0.2f),
                (int)(Color.blue(color) * 0.2f));
        return CreatePressableDrawable(
                new ColorDrawable(AlphaColor(normal)), new ColorDrawable(AlphaColor(darkColor)));

    }
    
    /**
     * Scales only the alpha by 0.2 with truncation, so 255 becomes 51 and 100 becomes 20; red,
     * green and blue are unchanged.
     */
    static public int AlphaColor(int color)
    {
        float alphaRate = 0.2f;
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb((int)(alpha * alphaRate), red, green, blue);
    }

}
