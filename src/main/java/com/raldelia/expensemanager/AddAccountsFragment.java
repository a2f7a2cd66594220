/*
 * Dialog that takes an account name and an optional starting balance, validates them and, on
 * success, stores the account and refreshes whichever accounts screen is showing. onStart replaces
 * the Add button's handler, so an invalid entry leaves the dialog open with error text instead of
 * closing it. Each successful add sets a "changes_made" preference flag.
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

import java.math.BigDecimal;

public class AddAccountsFragment extends DialogFragment {
    private TransactionDatabaseHandler db;
    private EditText accountName;
    private EditText startingBalance;
    private TextInputLayout accountNameWrapper;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setTitle("Add Account")
                .setPositiveButton("Add", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        View v = getActivity().getLayoutInflater().inflate(R.layout.accounts_add_update_fragment, null);
        // Serves both the name-uniqueness check and the insert.
        db = new TransactionDatabaseHandler(getActivity());
        accountName = (EditText) v.findViewById(R.id.account_name);
        startingBalance = (EditText) v.findViewById(R.id.account_initializing_balance);
        accountNameWrapper = (TextInputLayout) v.findViewById(R.id.account_name_wrapper);
        // Reserves the error line under the name field so setError can show text there.
        accountNameWrapper.setErrorEnabled(true);

        b.setView(v);
        Dialog dialog = b.create();
        // Resizes the dialog when the keyboard opens instead of letting the keyboard cover the
        // fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // By onStart the AlertDialog has been shown, so its positive button exists and can take
        // the new listener.
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (validateInput()) {
                        // A blank balance stands for zero; otherwise the trimmed text, already
                        // checked by validateInput, becomes the BigDecimal, so " 25.40 " gives
                        // 25.40.
                        String initialBalance = "0.00";
                        if (!startingBalance.getText().toString().trim().equals(""))
                            initialBalance =  startingBalance.getText().toString().trim();
                        db.addAccount(new Account(accountName.getText().toString().trim(), new BigDecimal(initialBalance)));
                        // Works only when the host is AccountsActivity; with any other host the
                        // cast fails and is logged, and the fragment refresh below still runs.
                        try {
                            ((AccountsActivity) getActivity()).setupAndUpdateAccountsList();
                            ((AccountsActivity) getActivity()).updateAccoutsChart();
                        } catch (ClassCastException e) {
                            Log.w("ClassCastException", String.valueOf(e));
                        }

                        // Refreshes the fragment list if one has been created; a
                        // NullPointerException from it is logged and ignored.
                        try {
                            AccountsListFragment.setupAndUpdateList();
                        } catch (NullPointerException e) {
                            Log.w("NullPointerException", String.valueOf(e));
                        }

                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made", true).apply();
                        d.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Valid only when the trimmed name is non-empty and the database accepts it as unused, and the
     * starting balance is blank or a number. Otherwise the matching error is shown.
     */
    private boolean validateInput() {
        boolean valid = false;

        if (!accountName.getText().toString().trim().equalsIgnoreCase("")) {
            if (db.isAccountNameValid(accountName.getText().toString().trim()))
                valid = true;
            else accountNameWrapper.setError("An account by this name already exists");
        }
        else accountNameWrapper.setError("Invalid Name");

        // A starting balance, if given, must be a well-formed amount.
        if (!startingBalance.getText().toString().trim().matches("(" + Transaction.AMOUNT_PATTERN + ")?")) {
            startingBalance.setError("Invalid Amount!");
            // Both checks always run, so an empty name and a bad amount show their errors
            // together.
            valid = false;
        }

        return valid;
    }
}
