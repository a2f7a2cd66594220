/*
 * Shows a dialog that records a withdrawal. The user enters an amount, picks an account and a
 * withdraw category from lists loaded through TransactionDatabaseHandler, and may add a comment
 * with autocomplete and a date taken from the host MainActivity's calendar. onCreateDialog builds
 * the views and adapters. onStart then installs the real Done handler, so the dialog stays open
 * while validateInput fails. On success the negated amount is applied to the account, the category
 * and a new Transaction, MainActivity refreshes its views, and the dialog closes; the host
 * activity must be a MainActivity because it is cast to one throughout.
 */
package com.raldelia.expensemanager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WithdrawFragment extends DialogFragment {

    private Spinner accountsSpinner;
    private Spinner categorySpinner;
    private EditText transactionAmount;
    private AutoCompleteTextView transactionComment;
    /**
     * A new handler is created each time onCreateDialog runs and is used both to fill the pickers
     * and to save the withdrawal.
     */
    private TransactionDatabaseHandler db;

    /**
     * Both adapters are kept as fields because validateInput treats an adapter count of zero as
     * "no accounts" or "no categories" to choose from.
     */
    private ArrayAdapter<String> accountDataAdapter;
    private ArrayAdapter<String> categoryDataAdapter;

    private TextView dateText;
    /**
     * Set from MainActivity.getCalendar(); the date picker changes this object in place, and the
     * saved transaction date is read from it.
     */
    private Calendar calendar;

    private TextInputLayout editTextWrapper;

    private TextView accountError;
    private TextView categoryError;
    private Animation fadeOut;
    private Animation fadeIn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The Done listener is null here on purpose: onStart attaches a listener to the button
        // itself, so a click with invalid input does not dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Withdraw: ")
                .setPositiveButton("Done", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // is called.
        View main_dialog = inflater.inflate(R.layout.transaction_fragment_layout, null);

        accountsSpinner = (Spinner) main_dialog.findViewById(R.id.transactionAccountSelection);
        categorySpinner = (Spinner) main_dialog.findViewById(R.id.transactionCategorySelection);
        db = new TransactionDatabaseHandler(getActivity());
        transactionComment = (AutoCompleteTextView) main_dialog.findViewById(R.id.transaction_comment);
        dateText = (TextView) main_dialog.findViewById(R.id.transaction_date);

        editTextWrapper = (TextInputLayout) main_dialog.findViewById(R.id.amount_transaction_wrapper);
        accountError = (TextView) main_dialog.findViewById(R.id.account_error);
        categoryError = (TextView) main_dialog.findViewById(R.id.category_error);
        editTextWrapper.setErrorEnabled(true);
        // These must run before the Done button can be pressed, because validateInput reads both
        // adapter fields.
        accountsSelectorInitialize(db, accountsSpinner);
        categorySelectorInitialize(db, categorySpinner);
        initializeComments(db, transactionComment);

        transactionAmount = (EditText) main_dialog.findViewById(R.id.transaction_amount);
        transactionAmount.requestFocus();

        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        calendar = ((MainActivity) getActivity()).getCalendar();
        // Shows the weekday name, a two-digit day and the full month name, always with US locale
        // names whatever the device language is.
        dateText.setText(new SimpleDateFormat("EEEE, dd MMMM", Locale.US).format(calendar.getTime()));
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only the year, month and day are replaced, so the calendar's time-of-day fields
                // keep their earlier values.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateText.setText(new SimpleDateFormat("EEEE, dd MMMM", Locale.US).format(calendar.getTime()));
            }
        };

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the calendar's current date; DatePickerDialog and
                // Calendar.MONTH both count months from zero, so the month passes through without
                // adjustment.
                new DatePickerDialog(getActivity(), date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        builder.setView(main_dialog);

        Dialog alert = builder.create();
        // Resize mode makes the soft keyboard shrink the dialog rather than cover the amount and
        // comment fields.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return alert;
    }

    @Override
    public void onStart() {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on the underlying dialog, so we have to do it after this point
        final AlertDialog d = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not being shown as a dialog, and then there
        // is no button to wire.
        if(d != null) {
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(validateInput()){
                        // Each of the three records is given the typed amount multiplied by -1, so
                        // a withdrawal of 12.50 is stored as -12.50 in the account, the category
                        // and the transaction alike.
                        db.updateAccount(new Account(String.valueOf(accountsSpinner.getSelectedItem()),
                                new BigDecimal(transactionAmount.getText().toString()).multiply(new BigDecimal(-1))));
                        db.updateCategory(new Category(String.valueOf(categorySpinner.getSelectedItem()),
                                new BigDecimal(transactionAmount.getText().toString()).multiply(new BigDecimal(-1))));
                        // The stored date uses the yyyy-MM-dd form, unlike the longer display form
                        // shown in dateText.
                        Transaction mTransaction = new Transaction(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()),
                                String.valueOf(accountsSpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString()).multiply(new BigDecimal(-1)),
                                String.valueOf(categorySpinner.getSelectedItem()), transactionComment.getText().toString().trim());

                        db.addTransaction(mTransaction);
                        ((MainActivity) getActivity()).setDate();
                        ((MainActivity) getActivity()).addAndUpdateData();
                        ((MainActivity) getActivity()).updateTransactionList();
                        // When the accounts_sort preference is false, which is also the default,
                        // the list is grouped by category, so that category's group is expanded;
                        // otherwise the account's group is expanded.
                        if(!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("accounts_sort", false)) {
                            ((MainActivity) getActivity()).expandGroup(String.valueOf(categorySpinner.getSelectedItem()));
                        }
                        else
                            ((MainActivity) getActivity()).expandGroup(String.valueOf(accountsSpinner.getSelectedItem()));

                        ((MainActivity) getActivity()).makeSnackBar(mTransaction);

                        // Sets a changes_made flag in the default shared preferences so other code
                        // can tell that the data has changed.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made", true).apply();
                        d.dismiss();
                    }

                }
            });
        }
    }

    /**
     * Suggests earlier comments from db.getDistinctComments() as the user types.
     */
    private void initializeComments(TransactionDatabaseHandler db, AutoCompleteTextView commentView) {
        //populate autocomplete
        ArrayAdapter<String> commentsDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, db.getDistinctComments());
        commentView.setAdapter(commentsDataAdapter);
    }

    private void categorySelectorInitialize(TransactionDatabaseHandler db, Spinner categorySpinner) {
        // Only withdraw categories are offered, taken from getWithdrawCategoryList().
        categoryDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, db.getWithdrawCategoryList());
        categoryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryDataAdapter);
    }

    /**
     * Runs all three checks every time, even after one has failed, so every error is shown at
     * once, and each passing check adds one to valid. For example, a bad amount with non-empty
     * account and category lists gives valid = 2, so the method returns false.
     */
    private boolean validateInput() {
        String amount = transactionAmount.getText().toString().trim();

        int valid = 0;

        if(amount.matches(Transaction.AMOUNT_PATTERN) ){
            // The amount must match Transaction.AMOUNT_PATTERN and also be above zero, so an entry
            // of 0 is rejected as invalid.
            if(Double.parseDouble(amount) > 0) {
                valid++;
                // An empty string clears any earlier "Invalid Amount!" message while leaving error
                // display enabled.
                editTextWrapper.setError("");
            }
            else{
                editTextWrapper.setError("Invalid Amount!");

            }
        }
        else {
            editTextWrapper.setError("Invalid Amount!");
        }

        if(categoryDataAdapter.getCount() != 0){
            // Fades out only a label that is currently visible, so a label that is already hidden
            // is not animated again.
            if(categoryError.getVisibility() == View.VISIBLE)
                categoryError.startAnimation(fadeOut);
            categoryError.setVisibility(View.INVISIBLE);
            valid++;
        }
        else{
            // The fade-in replays on every failed check, even when the label is already showing.
            categoryError.startAnimation(fadeIn);
            categoryError.setVisibility(View.VISIBLE);
        }

        if(accountDataAdapter.getCount() != 0){
            if(accountError.getVisibility() == View.VISIBLE)
                accountError.startAnimation(fadeOut);
            accountError.setVisibility(View.INVISIBLE);
            valid++;
        }
        else{
            accountError.startAnimation(fadeIn);
            accountError.setVisibility(View.VISIBLE);
        }



        return valid == 3;
    }

    /**
     * Fills the account picker from db.getAccountNames(); an empty result blocks saving through
     * validateInput.
     */
    private void accountsSelectorInitialize(TransactionDatabaseHandler db, Spinner accountsSpinner) {
        //Account Types Spinner
        accountDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, db.getAccountNames());
        accountDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountsSpinner.setAdapter(accountDataAdapter);
    }

}
