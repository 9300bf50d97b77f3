/*
 * Adds device accounts, read from AccountManager, to the contact-creation dialogs.
 * ShowNewContactWithNumber and ShowNewContact list every account after a leading "none" entry.
 * Picking an entry opens a quick-entry form that creates the contact under that account's name and
 * type, or with both null for the "none" entry. After a successful create, the form refreshes the
 * no-group entry through MainActivityUpdater and opens ShowAddContactToGroupMenu for the new
 * contact id. That menu adds the contact to the chosen group and, if the contact had no
 * memberships before, unpins it from the no-group pseudo group. Every dialog is built with
 * GCDialog.Builder, and its work runs in click callbacks.
 */
package com.brivonia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.brivonia.contact.CacheGroupInfo;
import com.brivonia.contact.ContactManager;

import java.util.List;

import view.GCDialog;

public class GCUtils_Sdk5 extends GCUtils {
    /**
     * A null or empty number shows the no-number alert instead of the account picker. Any other
     * text, including a blank such as " ", goes on to the picker.
     */
    @Override
    public void ShowNewContactWithNumber(final Context context, final String number) {
        if (number == null) {
            ShowNoNumberAlert(context);
        } else if (!number.equals("")) {
            final Account[] accounts = AccountManager.get(context).getAccounts();
            // Both arrays are one longer than accounts because slot 0 holds the "none" entry, so
            // dialog position i maps to accounts[i - 1]. For example, with two accounts, names has
            // three entries and position 2 selects accounts[1].
            String[] names = new String[accounts.length + 1];
            String[] descs = new String[accounts.length + 1];

            for(int i = 0; i < accounts.length; i++) {
                names[i + 1] = accounts[i].name;
                descs[i + 1] = accounts[i].type;
            }
            // descs[0] is left null, so the "none" entry has only a label.
            names[0] = context.getString(R.string.none_account_name);

            new GCDialog.Builder(context)
            .setDialogType(GCDialog.DIALOG_OPTIONS)
            .setTitle(context.getString(R.string.options))
            .setMessage(context.getString(R.string.select_account))
            .setItems(names, descs, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Position 0 goes straight to the four-argument overload with null name and
                    // type, because the Account overload reads fields of the account it is given.
                    if (which == 0) showQuickNewContactDialog(context, null, null, number);
                    else showQuickNewContactDialog(context, accounts[which -1], number);
                }
            })
            .setNegativeButton(context.getString(android.R.string.cancel), null)
            .show();
        } else {
            ShowNoNumberAlert(context);
        }
    }

    /**
     * Unpacks the account into its name and type, so account must not be null.
     */
    protected void showQuickNewContactDialog(Context context, Account account, String numberFill) {
        showQuickNewContactDialog(context, account.name, account.type, numberFill);
    }

    /**
     * Builds the quick-entry form from the quick_new_contact layout, with the number prefilled and
     * a phone-type spinner, and creates the contact when OK is pressed. AccountName and
     * AccountType may both be null for the "none" choice. Note that CreateNewContact receives them
     * type first, the reverse of this method's parameter order.
     */
    protected void showQuickNewContactDialog(final Context context, final String AccountName, final String AccountType, String numberFill) {
        View root = View.inflate(context, R.layout.quick_new_contact, null);
        final EditText name = (EditText)root.findViewById(R.id.EditText_Name);
        final EditText number = (EditText)root.findViewById(R.id.EditText_Number);
        number.setText(numberFill);
        final Spinner type = (Spinner)root.findViewById(R.id.Spinner_Type);
        CreatePhoneTypeSpinner(context, type);

        new GCDialog.Builder(context)
        .setContentView(root)
        .setDialogType(GCDialog.DIALOG_OPTIONS)
        .setTitle(context.getString(R.string.new_contact))
        .setMessage(context.getString(R.string.quick_new_contact))
        .setNegativeButton(context.getString(android.R.string.cancel), null)
        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If either field has length zero, creation is skipped and the cannot-be-empty
                // alert is shown instead. Whitespace-only text passes this check.
                if (name.getText().toString().length() != 0 && number.getText().toString().length() != 0) {
                    Uri u = ContactManager.Manager().CreateNewContact(context, name.getText().toString(), number.getText().toString(), GetPhoneTypeResult(type), AccountType, AccountName);
                    // A null Uri from CreateNewContact skips the toast, the refresh and the group
                    // menu. On success, ContentUris.parseId takes the Uri's last path segment as
                    // the new contact id.
                    if (u != null) {
                        ShowDoneToast(context);
                        // -2 is the "no group" pseudo group
                        MainActivityUpdater.Updater().AddGroup(ContactManager.GROUPID_NON);
                        ShowAddContactToGroupMenu(context, ContentUris.parseId(u));
                    }
                } else {
                    new GCDialog.Builder(context)
                    .setDialogType(GCDialog.DIALOG_ALERT)
                    .setTitle(context.getString(R.string.alert))
                    .setMessage(context.getString(R.string.nn_cannot_empty))
                    .setNegativeButton(context.getString(R.string.confirm), null)
                    .show();
                }
            }
        }).show();
    }

    /**
     * Lists every group from LoadGroupsInfo. gInfo is captured by the click listener so that the
     * chosen position indexes straight back into it. Choosing "add later" or cancelling the dialog
     * does nothing.
     */
    @Override
    public void ShowAddContactToGroupMenu(final Context context, final long id) {
        final CacheGroupInfo[] gInfo = ContactManager.Manager().LoadGroupsInfo(context);
        String[] items = new String[gInfo.length];
        for(int i = 0; i < items.length; i++) {
            items[i] = gInfo[i].Name;
        }

        String[] itemDescs = new String[gInfo.length];
        for (int i = 0; i < itemDescs.length; i++) {
            // The description joins account name and type with a colon; for example, name "Phone"
            // and type "local" give "Phone:local". A null part is appended as the text "null".
            itemDescs[i] = new StringBuilder().append(gInfo[i].GetAccountName()).append(":").append(gInfo[i].GetAccountType()).toString();
        }

        new GCDialog.Builder(context)
        .setDialogType(GCDialog.DIALOG_OPTIONS)
        .setTitle(context.getString(R.string.options))
        .setMessage(context.getString(R.string.select_group))
        .setItems(items, itemDescs, null, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Memberships are read before the add, so nonGroup reflects the contact's state
                // before this choice.
                List<Long> groups = ContactManager.Manager().GetAllMemberShips(context, id);
                boolean nonGroup = false;
                if (groups.size() == 0) nonGroup = true;

                // A null result is treated as failure and skips the refresh, the unpin and the
                // toast.
                if (ContactManager.Manager().AddContactToGroup(context, id, gInfo[which].GroupId) != null) {
                    // Both the target group and, after an unpin, the no-group entry are refreshed,
                    // so each list shows the move.
                    MainActivityUpdater.Updater().AddGroup(gInfo[which].GroupId);
                    if (nonGroup) {
                        // The contact no longer belongs to the "no group" pseudo group (-2)
                        ContactManager.Manager().UnpinContact(context, id, ContactManager.GROUPID_NON);
                        MainActivityUpdater.Updater().AddGroup(ContactManager.GROUPID_NON);
                    }
                    ShowDoneToast(context);
                }
            }
        }).setNegativeButton(context.getString(R.string.add_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        }).show();
    }

    /**
     * Shows the same account picker as ShowNewContactWithNumber but with no number. It forwards
     * the chosen account's name and type (both null for position 0), together with
     * onCreatedListener, to ShowQuickNewContactDialog.
     */
    @Override
    void ShowNewContact(final Context context, final OnContactCreated onCreatedListener) {
        final Account[] accounts = AccountManager.get(context).getAccounts();
        String[] names = new String[accounts.length + 1];
        String[] descs = new String[accounts.length + 1];

        for(int i = 0; i < accounts.length; i++) {
            names[i + 1] = accounts[i].name;
            descs[i + 1] = accounts[i].type;
        }
        names[0] = context.getString(R.string.none_account_name);

        new GCDialog.Builder(context)
        .setDialogType(GCDialog.DIALOG_OPTIONS)
        .setTitle(context.getString(R.string.options))
        .setMessage(context.getString(R.string.select_account))
        .setItems(names, descs, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) ShowQuickNewContactDialog(context, null, null, onCreatedListener);
                else ShowQuickNewContactDialog(context, accounts[which -1].name, accounts[which - 1].type, onCreatedListener);
            }
        })
        .setNegativeButton(context.getString(android.R.string.cancel), null)
        .show();
    }
}
