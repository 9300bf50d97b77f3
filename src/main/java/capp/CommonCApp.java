/*
 * Provides the everyday contact actions as menu data and click handling. It holds icon, title and
 * description arrays for one contact and for several, and listeners that turn a tapped row into a
 * CAppHandler call. The listeners switch on the row position, so the order of entries in each
 * array has to match the case numbers in its listener. The multiple-contact set has no Call row,
 * which shifts every other action down by one position.
 */
package capp;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.brivonia.CAppHandler;
import com.brivonia.R;
import com.brivonia.adapter.ContactItem;

/**
 * This class is used to retrieve options of Common CApp from string resource.
 * 
 */
public class CommonCApp {

    /**
     * Six icons in the order call, SMS, send number, send info, copy number, copy info; position 0
     * here is position 0 in ClickListener_SingleContact.
     */
    public static final int[] Icons_SingleContact = new int[] { R.drawable.btn_call, R.drawable.btn_sms,
            R.drawable.btn_send_number, R.drawable.btn_send_info,
            R.drawable.btn_copy_number, R.drawable.btn_copy_info };

    /**
     * The single-contact list without the call icon, leaving five entries.
     */
    public static final int[] Icons_MultipleContact = new int[] { R.drawable.btn_sms,
        R.drawable.btn_send_number, R.drawable.btn_send_info,
        R.drawable.btn_copy_number, R.drawable.btn_copy_info };
    
    /**
     * Titles are read from string resources on each call, in the same order as
     * Icons_SingleContact.
     */
    public static final String[] Titles_SingleContact(Context context) {
        return new String[] { context.getString(R.string.call),
                context.getString(R.string.send_sms),
                context.getString(R.string.send_number),
                context.getString(R.string.send_info),
                context.getString(R.string.copy_number),
                context.getString(R.string.copy_info) };
    }

    /**
     * Descriptions are fixed English text rather than resources, aligned by index with the titles.
     */
    public static final String[] Descs_SingleContact(Context context) {
        return new String[] { "Call contact", "Send SMS to contact",
                "Send the phone number of contact to others",
                "Send the information of contact to others",
                "Copy the phone number of contact to clipboard",
                "Copy the information of contact to clipboard" };
    }

    /**
     * Five titles that match Icons_MultipleContact; index 0 here is Send SMS, not Call.
     */
    public static final String[] Titles_MultipleContact(Context context) {
        return new String[] { context.getString(R.string.send_sms),
                context.getString(R.string.send_number),
                context.getString(R.string.send_info),
                context.getString(R.string.copy_number),
                context.getString(R.string.copy_info) };
    }

    public static final String[] Descs_MultipleContact(Context context) {
        return new String[] { "Send SMS to contact",
                "Send the phone number of contact to others",
                "Send the information of contact to others",
                "Copy the phone number of contact to clipboard",
                "Copy the information of contact to clipboard" };
    }

    /**
     * The returned listener captures the contact and the handler, so each list built for a contact
     * needs its own listener instance.
     */
    public static AdapterView.OnItemClickListener ClickListener_SingleContact(
            final ContactItem item, final CAppHandler handler) {

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                // Positions 0 to 5 follow the order of Titles_SingleContact, and any other
                // position falls through the switch and does nothing. For example, tapping the
                // third row gives pos 2 and calls SendNumber.
                switch (pos) {
                // Call
                    case 0:
                        handler.Call(item);
                        break;
                    // SMS
                    case 1:
                        handler.SendSMS(item);
                        break;
                    // Send Number
                    case 2:
                        handler.SendNumber(item);
                        break;
                    // Send Info
                    case 3:
                        handler.SendInfo(item);
                        break;
                    // Copy Number
                    case 4:
                        handler.CopyNumber(item);
                        break;
                    // Copy info
                    case 5:
                        handler.CopyInfo(item);
                        break;
                }
            }
        };
    }

    /**
     * Returns false, so the long press is left unconsumed and no action runs.
     */
    public static AdapterView.OnItemLongClickListener LongClickListener_SingleContact(
            ContactItem item) {

        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2,
                    long arg3) {
                return false;
            }
        };
    }

    /**
     * Mirrors the single-contact listener but passes the whole array to the handler's array
     * overloads.
     */
    public static AdapterView.OnItemClickListener ClickListener_MultipleContact(
            final ContactItem[] items, final CAppHandler handler) {

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                // With no Call row, pos 0 is SMS and pos 4 is Copy info; pos 5 and above do
                // nothing.
                switch (pos) {
                    // SMS
                    case 0:
                        handler.SendSMS(items);
                        break;
                    // Send Number
                    case 1:
                        handler.SendNumber(items);
                        break;
                    // Send Info
                    case 2:
                        handler.SendInfo(items);
                        break;
                    // Copy Number
                    case 3:
                        handler.CopyNumber(items);
                        break;
                    // Copy info
                    case 4:
                        handler.CopyInfo(items);
                        break;
                }
            }
        };
    }

    /**
     * Like the single-contact version, reports the long press as not handled.
     */
    public static AdapterView.OnItemLongClickListener LongClickListener_MultipleContact(
            ContactItem[] items) {

        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2,
                    long arg3) {
                return false;
            }
        };
    }
}
