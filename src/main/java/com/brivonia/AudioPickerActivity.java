/*
 * Lists audio from the internal and external MediaStore tables in one merged list. A row's
 * checkbox plays a preview through a single shared MediaPlayer, a search field filters the rows,
 * and tapping a row confirms the choice and returns its content URI according to the launching
 * intent's action. Three fields tie this together: mExternalStartPos maps a list position back to
 * its table, mLastPlayPos remembers which row is playing, and mPlayer is released in onStop.
 */
package com.brivonia;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.IOException;

import view.GCDialog;

public class AudioPickerActivity extends AdListActivity
{
   /**
    * Adapter whose cursor is replaced by the search watcher and by ShowAll; its getView also wires
    * each row's play checkbox.
    */
   SimpleCursorAdapter mAdapter;
   /**
    * One player shared by all rows. Starting a new preview releases the previous player, and
    * onStop releases it and sets this field to null.
    */
   MediaPlayer mPlayer;
   /**
    * Merged-cursor position of the row last started, or -1 for none; getView uses it to re-check
    * the box of the row that is still playing.
    */
   int mLastPlayPos;
   /**
    * Count of internal rows, which is also the first merged position that belongs to the external
    * table; positions below it build internal URIs.
    */
   int mExternalStartPos;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      TAG = "AudioPickerActivity";
      
      ///////Customized window title area
      getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
      // The custom-title feature requested just above must be in place before the content is set;
      // setFeatureInt then supplies the title layout.
      setContentView(R.layout.audio_picker);

      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
      getWindow().setFormat(PixelFormat.RGBA_8888);
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
                                R.layout.window_title);
      
      LinearLayout title = (LinearLayout)findViewById(R.id.Title_Root);
      
      // The title image repeats across the width and is clamped vertically, so it tiles sideways
      // without repeating downward.
      BitmapDrawable titleImg = new BitmapDrawable(
            BitmapFactory.decodeResource(getResources(),R.drawable.title_bar));
      titleImg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
      
      // Clears the title container and re-adds only the inflated title, so the tiled drawable
      // becomes the background of the whole title strip.
      ViewGroup parent = (ViewGroup)title.getParent();
      parent.removeAllViews();
      parent.setBackgroundDrawable(titleImg);
      parent.addView(title);
      ///////Customized window title area
      
      InitializeAd();
      
      // Nothing is playing when the screen opens.
      mLastPlayPos = -1;
      
      Cursor internalCursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 
            new String[] {Media._ID, Media.DISPLAY_NAME, Media.TITLE}, null, null, null);
      
      // Counting the internal rows before merging fixes where the external rows begin. For
      // example, 12 internal and 30 external rows give merged positions 0–11 for internal and
      // 12–41 for external.
      mExternalStartPos = internalCursor.getCount();
      
      Cursor externalCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[] {Media._ID, Media.DISPLAY_NAME, Media.TITLE}, null, null, null);
      // Both queries project the same columns, so the merged cursor has one schema: column 0 is
      // _ID and column 1 is the display name.
      MergeCursor m = new MergeCursor(new Cursor[] {internalCursor, externalCursor});
      
      // Binds the display name and title into the two text views of each set_ringtone row.
      mAdapter = new SimpleCursorAdapter(this, R.layout.set_ringtone, m,
            new String[] {Media.DISPLAY_NAME, Media.TITLE}, new int[] {R.id.TextView_Function, R.id.TextView_Desc})
      {
         public View getView(final int position, View convertView, ViewGroup parent)
         {
            View v = super.getView(position, convertView, parent);
            CheckBox playBtn = (CheckBox)v.findViewById(R.id.CheckBox);
            // Removing the listener before setChecked stops a recycled row's state change from
            // firing the old listener and starting or stopping playback.
            playBtn.setOnCheckedChangeListener(null);
            
            // Only the row at mLastPlayPos whose player is still playing shows as checked; every
            // other row, including recycled views, is unchecked.
            if(mLastPlayPos == position && mPlayer != null && mPlayer.isPlaying() == true)
            {
               playBtn.setChecked(true);
            }
            else
            {
               playBtn.setChecked(false);
            }

            playBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               
               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                  if(isChecked == true)//Play
                  {
                     // Unchecking the previous row runs that row's listener, which takes the stop
                     // branch before the new preview is set up.
                     if(mLastPlayPos != -1 && mLastPlayPos != position)//Not the same position
                     {
                        // getChildAt takes an index among the visible children, so the list
                        // position is offset by the first visible position; for example, position
                        // 15 with 10 first visible is child 5. A row scrolled off screen returns
                        // null and is skipped.
                        ListView list = getListView();
                        //Get last
                        View v = list.getChildAt(mLastPlayPos - list.getFirstVisiblePosition());
                        if(v != null)
                        {
                           CheckBox btn = (CheckBox)v.findViewById(R.id.CheckBox);
                           btn.setChecked(false);
                        }
                     }
                     
                     mLastPlayPos = position;
                     
                     try 
                     {
                        // The old player is stopped and released before a new one is created, so
                        // only one preview plays at a time and its native resources are freed.
                        if(mPlayer != null && mPlayer.isPlaying() == true)
                        {
                           mPlayer.stop();
                        }
                        if(mPlayer != null)
                           mPlayer.release();
                        
                        mPlayer = new MediaPlayer();
                        Cursor c = getCursor();
                        // The merged cursor's position equals the list position, so column 0 holds
                        // that row's media _ID.
                        c.moveToPosition(position);
                        long id = c.getLong(0);
                        Uri audioUri;
                        
                        // The _ID alone does not say which table it came from, so the position
                        // relative to mExternalStartPos chooses the base URI.
                        if(position < mExternalStartPos)
                        {
                           audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                                                                 id);
                        }
                        else
                        {
                           audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                                 id);
                        }
                        
                        mPlayer.setDataSource(AudioPickerActivity.this, audioUri);
                        // prepare blocks until the source is ready. It throws IOException for an
                        // unreadable source, and the catch below reports that in an error message.
                        mPlayer.prepare();
                        mPlayer.seekTo(0);
                        mPlayer.start();
                        
                        // When playback ends, the row's checkbox is unchecked if it is still
                        // visible. This fires its stop branch, where isPlaying is already false.
                        mPlayer.setOnCompletionListener(new OnCompletionListener() {
                           
                           public void onCompletion(MediaPlayer mp) {
                              ListView list = getListView();
                              //Get last
                              View v = list.getChildAt(position - list.getFirstVisiblePosition());
                              if(v != null)
                              {
                                 CheckBox btn = (CheckBox)v.findViewById(R.id.CheckBox);
                                 btn.setChecked(false);
                              }
                           }
                        });
                     }
                     catch (IllegalStateException e) 
                     {
                        GCUtils.ShowErrorMsg(AudioPickerActivity.this, e.toString());
                        e.printStackTrace();
                     } 
                     catch (IOException e) 
                     {
                        GCUtils.ShowErrorMsg(AudioPickerActivity.this, e.toString());
                        e.printStackTrace();
                     }
                  }
                  else//Stop
                  {
                     // Unchecking only stops the player; the release happens on the next play or
                     // in onStop.
                     if(mPlayer != null && mPlayer.isPlaying() == true)
                     {
                        mPlayer.stop();
                     }
                  }
               }
            });
            
            return v;
         }
      };
      setListAdapter(mAdapter);
      
      final EditText search = (EditText)findViewById(R.id.EditText_Search);
      search.addTextChangedListener(new TextWatcher() {
         
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            
         }
         
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
         }
         
         public void afterTextChanged(Editable s) {
            // A new result set invalidates the remembered position, so the playing index is
            // cleared and playback is stopped.
            mLastPlayPos = -1;
            
            if(mPlayer != null && mPlayer.isPlaying() == true)
            {
               mPlayer.stop();
            }
            
            // Empty text brings back the unfiltered lists.
            if(s.toString().equals("") == true)
            {
               ShowAll();
            }
            else
            {
               // The text is wrapped in % wildcards and passed as a bound argument, so it matches
               // anywhere in the display name, title, album or artist; for example, "rain" matches
               // "Train Song". The same argument fills all four placeholders.
               String sel = "%" + s.toString() + "%";
               Cursor internalCursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 
                     new String[] {Media._ID, Media.DISPLAY_NAME, Media.TITLE},
                     Media.DISPLAY_NAME + " LIKE ? OR " + Media.TITLE + " LIKE ? OR "
                        + Media.ALBUM + " LIKE ? OR " + Media.ARTIST + " LIKE ?", 
                        new String[] {sel, sel, sel, sel}, null);
               
               // Recomputed from the filtered internal count so the boundary matches the new
               // merged cursor.
               mExternalStartPos = internalCursor.getCount();
               
               Cursor externalCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                     new String[] {Media._ID, Media.DISPLAY_NAME, Media.TITLE},
                     Media.DISPLAY_NAME + " LIKE ? OR " + Media.TITLE + " LIKE ? OR "
                        + Media.ALBUM + " LIKE ? OR " + Media.ARTIST + " LIKE ?", 
                        new String[] {sel, sel, sel, sel}, null);
               MergeCursor m = new MergeCursor(new Cursor[] {internalCursor, externalCursor});
               // changeCursor swaps in the new merged cursor and closes the previous one.
               mAdapter.changeCursor(m);
            }
         }
      });
      
      ImageButton back = (ImageButton)findViewById(R.id.ImageButton_CacnelSearch);
      
      back.setOnClickListener(new View.OnClickListener() {
         
         public void onClick(View arg0) {
            // Clearing the field also runs the text watcher's empty-text branch, which stops
            // playback and resets mLastPlayPos.
            search.setText("");
            ShowAll();
         }
      });
      
      getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

         public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
            // Applies the same position-to-table rule as the play checkbox; column 1, the display
            // name, becomes the label in the dialog.
            Cursor c = mAdapter.getCursor();
            c.moveToPosition(pos);
            long audioId = c.getLong(0);
            Uri audioUri;
            
            if(pos < mExternalStartPos)
            {
               audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, audioId);
            }
            else
            {
               audioUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
            }
            
            ShowSelectDialog(audioUri, c.getString(1));
         }
      });
   }
   
   void ShowSelectDialog(final Uri audioUri, String fileName)
   {
      // The message shows the file name in angle brackets. Only the positive button returns the
      // choice; the negative button just closes the dialog.
      new GCDialog.Builder(this)
      .setTitle(R.string.confirm)
      .setMessage(getString(R.string.pick_audio) + "<" + fileName + ">")
      .setNegativeButton(android.R.string.no, null)
      .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

         public void onClick(DialogInterface dialog, int which) {
            SetResult(audioUri);
         }
      })
      .show();
   }
   
   /**
    * The reply depends on the launching intent's action. ACTION_PICK receives the URI as the
    * intent data, the ringtone picker receives it in EXTRA_RINGTONE_PICKED_URI, and any other
    * action gets RESULT_CANCELED with a "Message" extra. Every branch returns the launching intent
    * itself and finishes the activity.
    */
   void SetResult(Uri result)
   {
      Intent intent = getIntent();
      String action = intent.getAction();
      if(action.equals(Intent.ACTION_PICK))
      {
         intent.setData(result);
         setResult(RESULT_OK, intent);
         finish();
      }
      else if(action.equals(RingtoneManager.ACTION_RINGTONE_PICKER))
      {
         intent.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, result);
         setResult(RESULT_OK, intent);
         finish();
      }
      else
      {
         intent.putExtra("Message", "Action <" + action + "> is not supported");
         setResult(RESULT_CANCELED, intent);
         finish();
      }
   }
   
   void ShowAll()
   {
      // Queries both tables without a filter and recomputes the boundary before swapping the
      // cursor, just as onCreate does.
      Cursor internalCursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, 
            new String[] {Media._ID, Media.DISPLAY_NAME, Media.TITLE}, null, null, null);
      
      mExternalStartPos = internalCursor.getCount();
      
      Cursor externalCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            new String[] {Media._ID, Media.DISPLAY_NAME, Media.TITLE}, null, null, null);
      MergeCursor m = new MergeCursor(new Cursor[] {internalCursor, externalCursor});
      mAdapter.changeCursor(m);
   }
   
   protected void onStop()
   {  
      // Releases the player when the screen stops and clears the reference, so getView and the
      // listeners then see no player.
      if(mPlayer != null)
      {
         if(mPlayer.isLooping())
         {
            mPlayer.stop();
         }
         
         mPlayer.release();
         mPlayer = null;
      }
      
      super.onStop();
   }
   
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      super.onListItemClick(l, v, position, id);
   }
}
