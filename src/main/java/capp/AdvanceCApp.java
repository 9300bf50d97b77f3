/*
 * Supplies the menu data for the advanced contact actions: parallel arrays of icons, titles and
 * descriptions, one set for a single contact and one for several, plus item listeners for those
 * lists. Entry i of the icon, title and description arrays describes row i, so the three must keep
 * the same length and order. Every listener here answers any row with the handler's coming-soon
 * notice.
 */
package capp;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.brivonia.CAppHandler;
import com.brivonia.R;
import com.brivonia.adapter.ContactItem;

/**
 * This class is used for retrieving the options of Advanced CApp from string
 * resource
 * 
 */
public class AdvanceCApp {
    /**
     * Four icons that match, in order, the four titles and descriptions built by the
     * single-contact methods below.
     */
    public static final int[] Icons_SingleContact = new int[] {
            R.drawable.btn_draglendar, R.drawable.pasteme_logo,
            R.drawable.btn_facebook, R.drawable.btn_fakecall };

    public static final int[] Icons_MultipleContact = new int[] {
        R.drawable.btn_draglendar
    };
    
    /**
     * Builds a fresh array on each call; the first, third and fourth titles come from string
     * resources and the second is fixed text.
     */
    public static final String[] Titles_SingleContact(Context context) {
        return new String[] { context.getString(R.string.new_event), "PasteMe!",
                context.getString(R.string.facebook),
                context.getString(R.string.fake_call) };
    }

    public static final String[] Descs_SingleContact(Context context) {
        return new String[] {
                "Create new event for contact",
                "Paste new message to the wall of contact's pasteme",
                "Post message to the wall of contact's facebook",
                "Create a fake incoming call for the contact" };
    }

    /**
     * Every tap, whatever its position, goes to ShowComingSoon, so no row has an action of its own
     * yet.
     */
    public static AdapterView.OnItemClickListener ClickListener_SingleContact(
            ContactItem item, CAppHandler handler) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                handler.ShowComingSoon();
            }
        };
    }

    /**
     * Returns true, so the long press counts as handled once the coming-soon notice is shown.
     */
    public static AdapterView.OnItemLongClickListener LongClickListener_SingleContact(
            ContactItem item, CAppHandler handler) {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                handler.ShowComingSoon();
                return true;
            }

        };
    }
    
    /**
     * One entry, paired by index with the single icon in Icons_MultipleContact.
     */
    public static final String[] Titles_MultipleContact(Context context) {
        return new String[] { context.getString(R.string.new_event) };
    }

    public static final String[] Descs_MultipleContact(Context context) {
        return new String[] {
                "Create new event for contact"
                 };
    }

    /**
     * Works like the single-contact listener: any row shows the coming-soon notice.
     */
    public static AdapterView.OnItemClickListener ClickListener_MultipleContact(
            ContactItem[] item, CAppHandler handler) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                handler.ShowComingSoon();
            }
        };
    }

    public static AdapterView.OnItemLongClickListener LongClickListener_MultipleContact(
            ContactItem[] item, CAppHandler handler) {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                handler.ShowComingSoon();
                return true;
            }

        };
    }
}
