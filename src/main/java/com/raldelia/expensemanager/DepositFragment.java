/*
 * Builds the deposit dialog: the user enters an amount, picks an account and a deposit category,
 * and may add a comment and change the date, and on Done the deposit is recorded. onCreateDialog
 * fills the spinners and the comment suggestions from a TransactionDatabaseHandler and seeds the
 * date from MainActivity's calendar. onStart, which runs after the dialog is shown, replaces the
 * Done button's click handling. That handler runs validateInput and, only if it passes, updates
 * the account and category totals, stores a Transaction, refreshes MainActivity and sets a
 * changes_made preference flag before closing.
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

public class DepositFragment extends DialogFragment{

    private EditText transactionAmount;
    private Spinner accountsSpinner;
    private Spinner categorySpinner;
    private TransactionDatabaseHandler db;
    private TextView dateText;
    private TextInputLayout textInputLayout;
    private Calendar calendar;
    private ArrayAdapter<String> accountDataAdapter;
    private ArrayAdapter<String> categoryDataAdapter;
    private TextView categoryError;
    private TextView accountError;
    private Animation fadeIn;
    private Animation fadeOut;
    private AutoCompleteTextView transactionComment;

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder b  = new AlertDialog.Builder(getActivity()).setTitle("Deposit: ")
                .setPositiveButton("Done", null) //Set to null. We override the onclick
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        View v = (getActivity().getLayoutInflater()).inflate(R.layout.transaction_fragment_layout, null);

        accountsSpinner = (Spinner) v.findViewById(R.id.transactionAccountSelection);
        categorySpinner = (Spinner) v.findViewById(R.id.transactionCategorySelection);

        // One handler instance serves the spinners, the comment suggestions and the later save, so
        // all of them read and write through the same object.
        db = new TransactionDatabaseHandler(getActivity());

        transactionComment = (AutoCompleteTextView) v.findViewById(R.id.transaction_comment);
        dateText = (TextView)  v.findViewById(R.id.transaction_date);
        textInputLayout = (TextInputLayout) v.findViewById(R.id.amount_transaction_wrapper);
        categoryError = (TextView) v.findViewById(R.id.category_error);
        accountError = (TextView) v.findViewById(R.id.account_error);

        textInputLayout.setErrorEnabled(true);

        accountsSelectorInitialize(db, accountsSpinner);
        categorySelectorInitialize(db, categorySpinner);
        initilizeComments(db, transactionComment);

        transactionAmount = (EditText) v.findViewById(R.id.transaction_amount);
        transactionAmount.requestFocus();

        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        // The date starts from the Calendar that MainActivity hands out, and the picker below
        // writes into that same reference; the saved transaction later takes its date from it.
        calendar = ((MainActivity)getActivity()).getCalendar();
        // The label shows the weekday, a two-digit day and the full month name with no year, while
        // the stored value uses yyyy-MM-dd.
        dateText.setText(new SimpleDateFormat("EEEE, dd MMMM", Locale.US).format(calendar.getTime()));

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // as given.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateText.setText(new SimpleDateFormat("EEEE, dd MMMM", Locale.US).format(calendar.getTime()));
            }
        };

        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the date currently held in calendar, so reopening it shows
                // the last choice.
                new DatePickerDialog(getActivity(), date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        b.setView(v);

        Dialog dialog = b.create();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override public void onStart()
    {
        super.onStart();    //super.onStart() is where dialog.show() is actually called on
        //the underlying dialog, so we have to do it after this point

        final AlertDialog d = (AlertDialog)getDialog();

        if(d != null)
        {
            // Setting the listener on the button itself, rather than through the builder, bypasses
            // AlertDialog's automatic dismiss, so the dialog stays open with its error markers
            // when validation fails.
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateInput()){
                        // The same amount text is parsed into a separate BigDecimal for the
                        // account update, the category update and the transaction; the spinner
                        // selections become names through String.valueOf.
                        db.updateAccount(new Account(String.valueOf(accountsSpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString())));
                        db.updateCategory(new Category(String.valueOf(categorySpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString())));
                        // The stored date is formatted as yyyy-MM-dd from calendar, and the
                        // comment is trimmed before saving.
                        Transaction transaction = new Transaction(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()), String.valueOf(accountsSpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString()), String.valueOf(categorySpinner.getSelectedItem()), transactionComment.getText().toString().trim());
                        db.addTransaction(transaction);
                        ((MainActivity) getActivity()).setDate();
                        ((MainActivity) getActivity()).updateTransactionList();
                        ((MainActivity) getActivity()).addAndUpdateData();
                        // When accounts_sort is unset or false, the group for the chosen category
                        // is expanded in the main list; otherwise the group for the chosen account
                        // is expanded.
                        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("accounts_sort", false)){
                            ((MainActivity) getActivity()).expandGroup(String.valueOf(categorySpinner.getSelectedItem()));
                        }
                        else{
                            ((MainActivity) getActivity()).expandGroup(String.valueOf(accountsSpinner.getSelectedItem()));
                        }
                        ((MainActivity) getActivity()).makeSnackBar(transaction);
                        // Marks that data has changed; apply() writes the flag in the background.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made", true).apply();
                        d.dismiss();
                    }
                }
            });
        }
    }

    private void initilizeComments(final TransactionDatabaseHandler db, AutoCompleteTextView depositComment) {
        // Suggestions are the distinct comments already in the database, offered by the
        // AutoCompleteTextView as the user types.
        ArrayAdapter<String> commentsDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, db.getDistinctComments());
        depositComment.setAdapter(commentsDataAdapter);
    }

    private void categorySelectorInitialize(TransactionDatabaseHandler db, Spinner categorySpinner) {

        // Only the categories returned by getDepositCategoryList are offered; if that list is
        // empty, validateInput refuses to save.
        categoryDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, db.getDepositCategoryList());
        categoryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryDataAdapter);
    }

    /**
     * Every check runs even after an earlier one fails, so all three error indicators update in
     * one press. Each passing check adds one to count, and only count == 3 validates. For example,
     * amount text that matches AMOUNT_PATTERN but parses to 0 fails the > 0 test, so count reaches
     * at most 2 and the result is false.
     */
    private boolean validateInput() {
        boolean validated = false;
        int count = 0;
        String text = transactionAmount.getText().toString().trim();
        if (text.matches(Transaction.AMOUNT_PATTERN)){
            if (Double.parseDouble(text) > 0){
                textInputLayout.setError("");
                count++;
            }
            else{
                textInputLayout.setError("Invalid Amount!");
            }
        }
        else{
            textInputLayout.setError("Invalid Amount!");
        }

        if (categoryDataAdapter.getCount() != 0) {
            // The fade-out plays only when the label is showing, so a label that is already hidden
            // is not animated again.
            if (categoryError.getVisibility() == View.VISIBLE) categoryError.startAnimation(fadeOut);
            categoryError.setVisibility(View.INVISIBLE);
            count++;
        }
        else{
            categoryError.startAnimation(fadeIn);
            categoryError.setVisibility(View.VISIBLE);
        }

        if (accountDataAdapter.getCount() != 0) {
            if (accountError.getVisibility() == View.VISIBLE) accountError.startAnimation(fadeOut);
            accountError.setVisibility(View.INVISIBLE);
            count++;
        }
        else{
            accountError.startAnimation(fadeIn);
            accountError.setVisibility(View.VISIBLE);
        }

        if (count == 3) validated = true;

        return validated;
    }

    private void accountsSelectorInitialize(TransactionDatabaseHandler db, Spinner accountsSpinner) {

        // The account names fill accountDataAdapter, whose count validateInput checks to require
        // at least one account.
        accountDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, db.getAccountNames());
        accountDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountsSpinner.setAdapter(accountDataAdapter);
    }
}
