/*
 * Edits or deletes one account in a dialog. onCreateDialog reads the account name from the
 * fragment arguments, opens a database handler and fills in the name field; onStart then attaches
 * the Update and Delete click handlers. Update validates the new name, renames the account both in
 * the account records and in the transactions, refreshes the host screen and the static accounts
 * list, and sets the changes_made flag. Delete either hands the account to the host or, when the
 * host is not an AccountsActivity, deletes it directly.
 */
package com.raldelia.expensemanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class UpdateAndDeleteAccountFragment extends DialogFragment
{

    private EditText accountName;
    private TextInputLayout accountnameWrapper,initialBalanceWrapper;

    //variable to hold account name
    private String name;

    //database handler
    private TransactionDatabaseHandler db;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Update and Delete get null listeners here only so that the builder creates those
        // buttons. Their real handlers replace the default click behaviour in onStart, so of the
        // three buttons only Cancel closes the dialog on its own.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Edit Account")
                .setPositiveButton("Update",null)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Delete",null);//implemented on onStart()

        // The fragment must be created with arguments holding a name key, because getArguments is
        // dereferenced below without a check.
        View view = getActivity().getLayoutInflater().inflate(R.layout.accounts_add_update_fragment,null);

        //get the name of the account from the fragment arguments
        name = getArguments().getString("name");

        //initialize database variable
        db = new TransactionDatabaseHandler(getActivity());

        accountName = (EditText)view.findViewById(R.id.account_name);
        accountnameWrapper = (TextInputLayout)view.findViewById(R.id.account_name_wrapper);
        // Enabling errors up front lets validateInput show its messages under the name field.
        accountnameWrapper.setErrorEnabled(true);

        // The current name is filled in, so pressing Update without edits passes validation
        // through the name-equals check.
        accountName.setText(name);

        initialBalanceWrapper = (TextInputLayout)view.findViewById(R.id.account_balance_wrapper);
        initialBalanceWrapper.setVisibility(View.GONE);//only visible when add new account fragment is called

        //create a dialog builder with given layout view and create the alert dialog and set the input mode
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the field and
        // buttons stay on screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    //button listeners are set here so that the dialog does not close when input is invalid
    @Override
    public void onStart()
    {
        // super.onStart shows the dialog, and only then does AlertDialog create its buttons;
        // getButton called before this point returns null.
        super.onStart();

        final AlertDialog alertDialog = (AlertDialog)getDialog();

        if (alertDialog != null)
        {
            final Button positiveButtom = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final Button neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

            positiveButtom.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (validateInput())
                    {
                        // The account row is renamed first, then every transaction that refers to
                        // the old name, both using the trimmed text. An unchanged name still runs
                        // both updates.
                        db.updateAccountName(name,accountName.getText().toString().trim());

                        db.updateAllAccountsInTransactions(name,accountName.getText().toString().trim());

                        // If the host is not an AccountsActivity, the first cast throws
                        // ClassCastException. That skips the remaining refresh calls, and the
                        // exception is only logged.
                        try
                        {
                            ((AccountsActivity)getActivity()).updateAccoutsChart();
                            ((AccountsActivity)getActivity()).setupAndUpdateAccountsList();

                            // undoModifiedAccount is called only when the trimmed name differs
                            // from the original.
                            if (!name.equals(accountName.getText().toString().trim()))
                                ((AccountsActivity)getActivity()).undoModifiedAccount(name,accountName.getText().toString().trim());
                        }
                        catch (ClassCastException ex)
                        {
                            Log.w("ClassCastException", String.valueOf(ex));
                        }

                        try
                        {
                            // A NullPointerException from the static list refresh is logged, and
                            // the dialog still goes on to close.
                            AccountsListFragment.setupAndUpdateList();
                        }
                        catch (NullPointerException ex)
                        {
                            Log.w("NullPointerException", String.valueOf(ex));
                        }

                        // changes_made is set to true after either action and written
                        // asynchronously with apply.
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .edit().putBoolean("changes_made", true).apply();

                        alertDialog.dismiss();
                    }
                }
            });

            neutralButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //combine delete action with warning on Accounts Activity class
                    Account account = db.getAccount(name);

                    // When the host is an AccountsActivity, the chart and list are refreshed and
                    // then confirmDeleteAccount receives the account, so deletion is left to the
                    // host. Any other host makes the first cast throw, and the catch below deletes
                    // the account here by name instead.
                    try
                    {
                        ((AccountsActivity) getActivity()).updateAccoutsChart();

                        ((AccountsActivity) getActivity()).setupAndUpdateAccountsList();

                        ((AccountsActivity) getActivity()).confirmDeleteAccount(account);
                    }
                    catch (ClassCastException ex)
                    {
                        Log.w("ClassCastException", String.valueOf(ex));

                        db.deleteAccount(name);
                    }

                    try
                    {
                        AccountsListFragment.setupAndUpdateList();
                    }
                    catch (NullPointerException ex)
                    {
                        Log.w("NullPointerException", String.valueOf(ex));
                    }

                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putBoolean("changes_made", true).apply();

                    alertDialog.dismiss();
                }
            });
        }
    }

    //method to validate input of account name
    private boolean validateInput()
    {
        // With the original name Cash, the input "  Cash " trims to Cash and is accepted without a
        // database check. Bank is accepted only if isAccountNameValid returns true, otherwise the
        // duplicate error is shown. Blank input shows Invalid Name, and any failure leaves the
        // dialog open.
        boolean valid = false;

        if(!accountName.getText().toString().trim().equals(""))
        {
            if(name.equals(accountName.getText().toString().trim()) || db.isAccountNameValid(accountName.getText().toString().trim()))
                valid = true;
            else
                accountnameWrapper.setError("An account by this name already exists");
        }
        else
        {
            accountnameWrapper.setError("Invalid Name");
        }

        return valid;
    }
}
