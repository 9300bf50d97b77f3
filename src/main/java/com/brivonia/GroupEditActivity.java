/*
 * Edits one existing group's name, ringtone, icon and color. onCreate sets up the full-screen
 * custom title bar and the ad. For ACTION_EDIT it then calls InitializeEdit with the group_id
 * extra; actions other than edit and insert end at once with RESULT_CANCELED and a Message extra.
 * Taps on the settings list, the dialogs, and the image and ringtone picker results (routed
 * through onActivityResult) apply changes to mGroupInfo and the GroupSettingAdapter. The save
 * button runs mAdapter.Save on a background thread and finishes with RESULT_OK only when the save
 * returns true. onDestroy disposes the adapter.
 */
package com.brivonia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brivonia.adapter.GroupSettingAdapter;
import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;
import com.brivonia.contact.GCGroupInfo;

import view.GCDialog;

public class GroupEditActivity extends AdActivity {
    /**
     * The launch intent, reused as the result intent so that failure reasons travel back in its
     * Message extra.
     */
    Intent mIntent;
    CacheGroupInfo mGroupInfo;
    /**
     * Snapshot of color, icon flag, number display and ringtone, taken when the group loads and
     * before any edit touches mGroupInfo.
     */
    GCGroupInfo mOriginalSet;
    String mAction;
    /**
     * Request codes that onActivityResult switches on to route picker results to the right
     * handler.
     */
    final int INTENT_PICK_IMAGE = 1;
    final int INTENT_PICK_AUDIO = 2;

    GroupSettingAdapter mAdapter;
    Runnable mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "GroupEditActivity";

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestFeature must run before setContentView; the platform throws if a feature is
        // requested after content is set.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.edit_group2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        LinearLayout titleView = (LinearLayout)findViewById(R.id.Title_Root);
        // The title bitmap tiles horizontally and clamps its edge pixels vertically. The title
        // view is then re-added as the only child of its emptied container, on that background.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
        BitmapDrawable db = new BitmapDrawable(bmp);
        db.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        ViewGroup root = (ViewGroup)titleView.getParent();
        root.removeAllViews();
        root.setBackgroundDrawable(db);
        root.addView(titleView);

        InitializeAd();

        mIntent = getIntent();
        mAction = mIntent.getAction();
        // -1 is the default when the extra is missing, and InitializeEdit rejects it.
        long groupId = mIntent.getLongExtra("group_id", -1);
        if (mAction.equals(Intent.ACTION_EDIT)) InitializeEdit(groupId);
        else if (mAction.equals(Intent.ACTION_INSERT)) {

        } else {
            // finish() does not return from onCreate, so the cancel button below is still wired.
            mIntent.putExtra("Message", "Action <" + mAction + "> is not supported");
            setResult(RESULT_CANCELED, mIntent);
            finish();
        }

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
     * Rejects id -1, or a loaded group whose Name is null, by finishing with RESULT_CANCELED and a
     * reason. Otherwise it snapshots the original settings and wires the settings list and the
     * save button.
     */
    void InitializeEdit(long groupId) {
        if (groupId == -1) {
            mIntent.putExtra("Message", "Cannot edit group, groupId is -1");
            setResult(RESULT_CANCELED, mIntent);
            finish();
            return;
        }

        mGroupInfo = ContactManager.Manager().GetGroupInfo(this, groupId);
        if (mGroupInfo.Name == null) {
            mIntent.putExtra("Message", "Load group info failed");
            setResult(RESULT_CANCELED, mIntent);
            finish();
            return;
        }

        // The settings are copied field by field into a new GCGroupInfo, so later assignments to
        // mGroupInfo.GCGroupInfo fields do not change the snapshot.
        mOriginalSet = new GCGroupInfo(mGroupInfo.GroupId);
        mOriginalSet.Color = mGroupInfo.GCGroupInfo.Color;
        mOriginalSet.HasIcon = mGroupInfo.GCGroupInfo.HasIcon;
        mOriginalSet.NumDisplay = mGroupInfo.GCGroupInfo.NumDisplay;
        mOriginalSet.Ringtone = mGroupInfo.GCGroupInfo.Ringtone;

        final ListView list = (ListView)findViewById(R.id.ListView_Group);
        mAdapter = new GroupSettingAdapter(this);
        mAdapter.SetGroup(mGroupInfo);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position selects the action: 0 renames, 2 picks a ringtone, 3 picks
                // an icon and 4 picks a color. Position 1, or any other position, does nothing.
                switch (position) {
                case 0:
                    ShowEditNameDialog(mGroupInfo.Name);
                    break;
                case 2:
                    // Any preview the adapter is playing is stopped before the ringtone picker
                    // opens.
                    mAdapter.StopPlaying();
                    // -3 is the SIM group, which has no ringtone
                    if (mGroupInfo.GroupId == -3L) {
                        GCUtils.ShowAlertDialog(GroupEditActivity.this, getString(R.string.sim_no_ringtone));
                    } else {
                        StartPickAudio();
                    }
                    break;
                case 3:
                    StartPickImage();
                    break;
                case 4:
                    GCUtils.ShowCustomColorDialog(GroupEditActivity.this, mGroupInfo.GCGroupInfo.Color, new ColorPickerDialog.OnColorChangedListener() {
                        @Override
                        public void colorChanged(int color) {
                            // The chosen color goes straight into mGroupInfo, and the adapter
                            // refresh redraws the list.
                            mGroupInfo.GCGroupInfo.Color = color;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        });

        Button save = (Button)findViewById(R.id.Button_Save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indeterminate spinner is created and shown on the UI thread before the
                // worker starts, and it stays up until the save result is posted back.
                final ProgressDialog progress = new ProgressDialog(GroupEditActivity.this);
                progress.setIndeterminate(true);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(getString(R.string.saveing));
                progress.show();

                // Save runs off the UI thread. A true result dismisses the progress dialog and
                // finishes with RESULT_OK; a false one only dismisses it and the screen stays.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean saved = mAdapter.Save();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                if (saved) {
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Prefills an EditText with the current name. OK passes the text to mAdapter.SetName as typed,
     * even when empty; cancel discards it.
     */
    void ShowEditNameDialog(String original) {
        final EditText name = new EditText(this);
        name.setText(original);
        new GCDialog.Builder(this)
        .setTitle(R.string.group_name).setMessage(R.string.plz_enter_group_name)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAdapter.SetName(name.getText().toString());
            }
        })
        .setContentView(name)
        .show();
    }

    /**
     * Launches the pick-and-crop intent built by GCUtils with JPEG output; the result comes back
     * under INTENT_PICK_IMAGE.
     */
    void StartPickImage() {
        Intent i = GCUtils.GetPickAndCropIntent(200, 200, 200, 200, true, true, Bitmap.CompressFormat.JPEG.toString(), null, true);
        startActivityForResult(i, INTENT_PICK_IMAGE);
    }

    /**
     * Opens the system ringtone picker with the silent entry hidden.
     */
    void StartPickAudio() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        startActivityForResult(intent, INTENT_PICK_AUDIO);
    }

    /**
     * Routes results by request code. Other codes are ignored, and super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case INTENT_PICK_IMAGE:
            onGroupImagePickResult(resultCode, data);
            break;
        case INTENT_PICK_AUDIO:
            onRingtonePickResult(resultCode, data);
            break;
        }
    }

    /**
     * Queries only the display-name column for the Uri and returns the first row's value, or null
     * when no row comes back. The cursor is closed before the method returns.
     */
    String GetAudioFileName(Uri uri) {
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        String ret = null;
        if (c.moveToNext()) {
            ret = c.getString(0);
        }
        c.close();

        return ret;
    }

    /**
     * A cancelled pick leaves the ringtone unchanged.
     */
    void onRingtonePickResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri == null) {
                GCUtils.ShowErrorMsg(this, "Return audio uri is null");
            } else {
                // The pick is compared with the default ringtone Uri by string form. A match is
                // stored as empty strings for both Ringtone and RingtoneDisplayName rather than as
                // the Uri itself.
                if (uri.toString().equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString())) {
                    mGroupInfo.GCGroupInfo.Ringtone = "";
                    mGroupInfo.GCGroupInfo.RingtoneDisplayName = "";
                } else {
                    mGroupInfo.GCGroupInfo.Ringtone = uri.toString();
                    // RingtoneDisplayName may end up null if the media query finds no row.
                    mGroupInfo.GCGroupInfo.RingtoneDisplayName = GetAudioFileName(uri);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // mAdapter is null when InitializeEdit never ran or returned early, for example for
        // ACTION_INSERT or a group id of -1.
        if (mAdapter != null) {
            mAdapter.Dispose();
        }
        super.onDestroy();
    }

    /**
     * The cropped bitmap arrives in the "data" extra. If the extras or the bitmap are missing, an
     * error is shown and the icon is left as it was. Otherwise the adapter takes the bitmap and
     * HasIcon is set to true.
     */
    void onGroupImagePickResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle extra = data.getExtras();
            if (extra == null) {
                GCUtils.ShowErrorMsg(this, "Cannot get extra data");
                return;
            } else {
                Bitmap bmp = extra.getParcelable("data");
                if (bmp == null) {
                    GCUtils.ShowErrorMsg(this, "Cannot get return image data");
                    return;
                } else {
                    mAdapter.SetGroupIcon(bmp);
                    mGroupInfo.GCGroupInfo.HasIcon = true;
                }
            }
        }
    }
}
