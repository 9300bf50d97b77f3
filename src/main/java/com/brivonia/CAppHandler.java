/*
 * Turns contact and plugin actions into Handler messages and carries them out later, in
 * handleMessage, on the thread whose looper the handler is bound to. Each public method posts a
 * message whose what is one of the codes below and whose obj is a contact item, an array of items,
 * plugin info or null. handleMessage casts obj back according to that code and calls GCUtils with
 * the stored activity. SetPluginGridView must be called before a delete message is handled,
 * because that case passes the grid on.
 */
package com.brivonia;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import capp.PluginCApp.PluginInfo;

import com.brivonia.adapter.ContactItem;

public class CAppHandler extends Handler
{
   /**
    * Message codes, each with exactly one case in handleMessage. The _M codes carry arrays, their
    * plain counterparts carry single items, and both COPY codes always carry arrays.
    */
   public static final int CALL = 0;
   public static final int SEND_SMS = 1;
   public static final int SEND_NUMBER = 2;
   public static final int SEND_INFO = 3;
   public static final int COPY_NUMBER = 4;
   public static final int COPY_INFO = 5;
   public static final int PROCOMING = 6;
   public static final int SHOW_PLUGIN_INFO = 7;
   public static final int RUN_PLUGIN = 8;
   public static final int SHOW_PLUGIN = 9;
   public static final int DELETE_PLUGIN = 10;
   public static final int RUN_MULTIPLUGIN = 11;
   public static final int SHOW_MULTIPLUGIN = 12;
   public static final int SEND_SMS_M = 13;
   public static final int SEND_NUMBER_M = 14;
   public static final int SEND_INFO_M = 15;
   
   /**
    * Context passed to every GCUtils call.
    */
   Activity mActivity;
   /**
    * Read only by the delete-plugin case; null until SetPluginGridView is called.
    */
   GridView mGrid;
   
   public void SetPluginGridView(GridView grid)
   {
      mGrid = grid;
   }
   
   /**
    * The implicit super() binds the handler to the looper of the thread that constructs it, so
    * that thread must have one.
    */
   public CAppHandler(Activity activity)
   {
      mActivity = activity;
   }
   
   public void Call(ContactItem info)
   {
      Send(CALL, info);
   }
   
   public void SendSMS(ContactItem info)
   {
      Send(SEND_SMS, info);
   }
   
   public void SendSMS(ContactItem[] infos)
   {
      Send(SEND_SMS_M, infos);
   }
   
   public void SendNumber(ContactItem info)
   {
      Send(SEND_NUMBER, info);
   }
   
   public void SendNumber(ContactItem[] infos)
   {
      Send(SEND_NUMBER_M, infos);
   }
   
   public void SendInfo(ContactItem info)
   {
      Send(SEND_INFO, info);
   }
   
   public void SendInfo(ContactItem[] infos)
   {
      Send(SEND_INFO_M, infos);
   }
   
   public void CopyNumber(ContactItem[] info)
   {
      Send(COPY_NUMBER, info);
   }
   
   public void CopyInfo(ContactItem[] info)
   {
      Send(COPY_INFO, info);
   }
   
   /**
    * A single item is wrapped in a one-element array when sent, so the COPY cases can always cast
    * obj to an array.
    */
   public void CopyNumber(ContactItem info)
   {
      Send(COPY_NUMBER, new ContactItem[] {info});
   }
   
   public void CopyInfo(ContactItem info)
   {
      Send(COPY_INFO, new ContactItem[] {info});
   }
   
   /**
    * Sending a message instead of acting at once defers the work until the looper reaches it,
    * after the current callback has returned.
    */
   void Send(int what, Object obj)
   {
      Message msg = new Message();
      msg.what = what;
      msg.obj = obj;
      sendMessage(msg);
   }
   
   public void ShowComingSoon()
   {
      Send(PROCOMING, null);
   }
   
   public void ShowPluginInfo()
   {
      Send(SHOW_PLUGIN_INFO, null);
   }
   
   public void RunPlugin(PluginInfo info)
   {
      Send(RUN_PLUGIN, info);
   }
   
   public void ShowPlugin(PluginInfo info)
   {
      Send(SHOW_PLUGIN, info);
   }
   
   public void DeletePlugin(PluginInfo info)
   {
      Send(DELETE_PLUGIN, info);
   }
   
   public void RunMultiPlugin(PluginInfo info)
   {
      Send(RUN_MULTIPLUGIN, info);
   }
   
   public void ShowMultiPlugin(PluginInfo info)
   {
      Send(SHOW_MULTIPLUGIN, info);
   }
   
   @Override
   public void handleMessage(Message msg)
   {
      // Each case casts msg.obj to the type that its matching send method posts. A code with no
      // case is ignored.
      switch(msg.what)
      {
         case CALL:
            // The number is looked up through GetNumber(mActivity) when the message is handled,
            // not when it is sent.
            ContactItem info = (ContactItem)msg.obj;
            GCUtils.StartCallIntent(mActivity, 
                  info.GetContactInfo().GetNumber(mActivity));
            break;
            
         case SEND_SMS:
            info = (ContactItem)msg.obj;
            GCUtils.StartSendSMSToNumber(mActivity,
                  info.GetContactInfo().GetNumber(mActivity));
            break;
            
         case SEND_SMS_M:
            ContactItem[] infos = (ContactItem[])msg.obj;
            GCUtils.StartSendSMSToMultiple(mActivity, infos);
            break;
            
         case SEND_NUMBER:
            info = (ContactItem)msg.obj;
            GCUtils.StartSendNumberToOtherIntent(mActivity, info);
            break;
            
         case SEND_NUMBER_M:
            infos = (ContactItem[])msg.obj;
            GCUtils.StartSendNumberToOtherIntent(mActivity, infos);
            break;
            
         case SEND_INFO:
            info = (ContactItem)msg.obj;
            // A single item is wrapped here, so the dialog always receives an array, just as it
            // does for SEND_INFO_M.
            GCUtils.ShowSendInfoDialog(mActivity, new ContactItem[] {info});
            break;
            
         case SEND_INFO_M:
            infos = (ContactItem[])msg.obj;
            GCUtils.ShowSendInfoDialog(mActivity, infos);
            break;
            
         case COPY_NUMBER:
            infos = (ContactItem[])msg.obj;
            GCUtils.CopyNumberToClipBoard(mActivity, infos);
            break;
            
         case COPY_INFO:
            infos = (ContactItem[])msg.obj;
            GCUtils.ShowCopyInfoDialog(mActivity, infos);
            break;
            
         case PROCOMING:
            GCUtils.ShowGetProVersionDialog(mActivity);
            break;
            
         case SHOW_PLUGIN_INFO:
            GCUtils.ShowPluginInfo(mActivity);
            break;
            
         case RUN_PLUGIN: 
            GCUtils.RunSingleContactPlugin(mActivity, (PluginInfo)msg.obj);
            break;
            
         case SHOW_PLUGIN:
            GCUtils.ShowSinglePlugin(mActivity, (PluginInfo)msg.obj);
            break;
            
         case DELETE_PLUGIN:
            GCUtils.DeletePlugin(mActivity, (PluginInfo)msg.obj, mGrid);
            break;
         
         case RUN_MULTIPLUGIN:
            GCUtils.RunMultipleContactPlugin(mActivity, (PluginInfo)msg.obj);
            break;
         
         case SHOW_MULTIPLUGIN:
            GCUtils.ShowMultiplePlugin(mActivity, (PluginInfo)msg.obj);
            break;
      }
   }
}
