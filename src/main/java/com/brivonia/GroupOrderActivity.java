/*
 * Lets the user reorder the visible groups. onCreate builds the custom title bar and calls
 * Initialize. Initialize starts a worker thread that loads the visible groups, clears their change
 * flags, builds a GroupOrderAdapter bound to the list and the sort spinner, and posts the adapter
 * to the ListView on the UI thread. The spinner's position is passed to adapter.Sort. Save stores
 * the order and asks MainActivityUpdater to reload everything; Cancel finishes with
 * RESULT_CANCELED.
 */
package com.brivonia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.brivonia.adapter.GroupOrderAdapter;
import com.brivonia.adapter.ListButtonAdapter;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

public class GroupOrderActivity extends Activity {
    /**
     * Shown and hidden only by mContactHandler's handleMessage.
     */
    ProgressBar mLoadingBar;
    /**
     * Handles the loading bar messages on top of whatever ContactHandler itself handles.
     */
    ContactHandler mContactHandler = new ContactHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // super runs first, so ContactHandler's own handling of every message is kept.
            super.handleMessage(msg);

            switch (msg.what) {
            case ContactHandler.PROGRESS_SHOW_LOADINGBAR:
                mLoadingBar.setVisibility(View.VISIBLE);
                break;
            case ContactHandler.PROGRESS_CLOSE_LOADINGBAR:
                mLoadingBar.setVisibility(View.INVISIBLE);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.order_group_frame);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        LinearLayout titleView = (LinearLayout)findViewById(R.id.Title_Root);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
        BitmapDrawable db = new BitmapDrawable(bmp);
        db.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        ViewGroup root = (ViewGroup)titleView.getParent();
        root.removeAllViews();
        root.setBackgroundDrawable(db);
        root.addView(titleView);

        Initialize();
    }

    void Initialize() {
        mLoadingBar = (ProgressBar)findViewById(R.id.ProgressBar_Loading);
        final ListView list = (ListView)findViewById(R.id.ListView_Groups);
        // The list starts with no adapter, so the save button finds null and does nothing until
        // loading finishes.
        list.setAdapter(null);

        final Spinner sortMethod = (Spinner)findViewById(R.id.Spinner_GroupOrderMethod);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs off the UI thread, so the loading bar is driven through
                // mContactHandler rather than by touching the view here.
                mContactHandler.ShowLoadingBar();
                CacheGroupInfo[] groups = ContactManager.Manager().GetVisibleGroups(GroupOrderActivity.this);
                for(CacheGroupInfo g : groups) {
                    // Change flags are reset on each loaded group, so the ordering screen starts
                    // with nothing marked as changed.
                    g.IsVisibleChanged = false;
                    g.IsDataChanged = false;
                }

                final GroupOrderAdapter adapter = GroupOrderAdapter.CreateAdapter();
                adapter.Initialize(GroupOrderActivity.this, mContactHandler);
                adapter.SetParent(list, sortMethod);
                // Called from the worker thread; CreateSortingSpinnerGroupOrder does all of its
                // view work through runOnUiThread.
                CreateSortingSpinnerGroupOrder(sortMethod, new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        adapter.Sort(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the adapter on the UI thread is what lets the save button act.
                        list.setAdapter(adapter);
                    }
                });

                mContactHandler.CloseLoadingBar();
            }
        }).start();

        Button save = (Button)findViewById(R.id.Button_Save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupOrderAdapter adapter = (GroupOrderAdapter)list.getAdapter();
                // Until the loading thread posts the adapter there is nothing to save.
                if(adapter == null) return;
                adapter.Save();
                // After saving, the main screen reloads all data while this activity stays open.
                MainActivityUpdater.Updater().ReloadAll();
            }
        });

        Button cancel = (Button)findViewById(R.id.Button_Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Builds a three-entry spinner whose selected index goes straight to the listener: 0 is
     * labelled with sort_custom, 1 with sort_name_az and 2 with sort_name_za.
     */
    void CreateSortingSpinnerGroupOrder(final Spinner spinner, final AdapterView.OnItemSelectedListener selectedListener) {
        final ListButtonAdapter adapter = new ListButtonAdapter(this, R.layout.spinner_item);
        String[] items = new String[] {
                getString(R.string.order_group) + ": " + getString(R.string.sort_custom),
                getString(R.string.order_group) + ": " + getString(R.string.sort_name_az),
                getString(R.string.order_group) + ": " + getString(R.string.sort_name_za)
        };
        // The description and drawable arrays match items in length and hold only nulls.
        String[] descs = new String[items.length];
        Drawable[] drs = new Drawable[descs.length];
        adapter.SetData(items, descs, drs, false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinner.setAdapter(adapter);
                // The saved group sort method from AppConfig is used directly as a position into
                // the three entries, and it is selected without animation.
                spinner.setSelection(AppConfig.GetSortMethodGroup(GroupOrderActivity.this), false);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Every selection is forwarded unchanged to the caller's listener.
                        selectedListener.onItemSelected(parent, view, position, id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });
    }
}
