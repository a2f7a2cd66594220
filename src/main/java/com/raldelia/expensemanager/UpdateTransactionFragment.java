/*
 * Shows a dialog for editing or deleting one transaction, picked by the "ID" argument, inside a
 * MainActivity. onCreateDialog loads the transaction, sets MainActivity's calendar to the
 * transaction's date, and fills the amount, comment, account and category fields. Delete removes
 * the transaction's amount from its category and account, then deletes the row. onStart attaches
 * the Update handler after the dialog is built. Update takes the old amount out of the old account
 * and category and adds the new amount, with the original sign, to the selected ones. It then
 * rewrites the row and refreshes MainActivity.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UpdateTransactionFragment extends DialogFragment {

    private TransactionDatabaseHandler db;
    private Spinner accountsSpinner;
    private Spinner categorySpinner;
    private AutoCompleteTextView updateComment;
    private TextView dateText;
    private TextInputLayout editTextWrapper;
    private EditText transactionAmount;
    private TextView accountError;
    private TextView categoryError;

    private Transaction transaction;
    private int id ;
    private ArrayAdapter<String> accountDataAdapter;
    private ArrayAdapter<String> categoryDataAdapter;
    private String date;

    private Animation fadeIn;
    private Animation fadeOut;
    /**
     * Taken from MainActivity; the date picker writes to it and Update reads it to form the stored
     * date.
     */
    private Calendar calendar;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Update gets a null listener here because onStart replaces it with one that can keep the
        // dialog open when validation fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Edit Transaction:  ")
                .setPositiveButton("Update", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog , int which){
                        ((MainActivity)getActivity()).undoDeleteSnackBar(transaction);
                        // Each update is passed the negated amount: a withdrawal of -25.00 gives
                        // +25.00 to its category and account, cancelling its earlier effect.
                        db.updateCategory(new Category(transaction.getCategory(), transaction.getAmount().multiply(new BigDecimal(-1))));
                        db.updateAccount(new Account(transaction.getAccount(), transaction.getAmount().multiply(new BigDecimal(-1))));
                        db.deleteTransaction(id);
                        ((MainActivity)getActivity()).addAndUpdateData();
                        ((MainActivity)getActivity()).updateTransactionList();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made", true).apply();
                        dismiss();
                    }
                });

        View view = getActivity().getLayoutInflater().inflate(R.layout.transaction_fragment_layout, null);
        db = new TransactionDatabaseHandler(getActivity());
        id = getArguments().getInt("ID");

        date = getArguments().getString("Date");
        calendar = ((MainActivity)getActivity()).getCalendar();

        // Loaded before the spinners and amount field are filled, since all of them read from it.
        transaction = db.getTransaction(id);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Stored dates use yyyy-MM-dd; if parsing fails, the stack trace is printed and the
            // calendar keeps its previous time.
            calendar.setTime(sdf.parse(transaction.getDate()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        accountsSpinner = (Spinner) view.findViewById(R.id.transactionAccountSelection);
        categorySpinner = (Spinner) view.findViewById(R.id.transactionCategorySelection);
        updateComment = (AutoCompleteTextView) view.findViewById(R.id.transaction_comment);
        dateText = (TextView) view.findViewById(R.id.transaction_date);

        editTextWrapper = (TextInputLayout) view.findViewById(R.id.amount_transaction_wrapper);
        transactionAmount = (EditText)view.findViewById(R.id.transaction_amount);
        editTextWrapper.setErrorEnabled(true);

        fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        categoryError = (TextView) view.findViewById(R.id.category_error);
        accountError = (TextView) view.findViewById(R.id.account_error);

        // Withdrawals are stored as negative amounts, but the field shows the size only: -12.50
        // appears as "12.50".
        if (transaction.getAmount().floatValue() < 0)
        {
            transactionAmount.setText(String.valueOf(transaction.getAmount().multiply(new BigDecimal(-1))));
        } else {
            transactionAmount.setText(String.valueOf(transaction.getAmount()));
        }
        updateComment.setText(transaction.getComment());

        accountsSelectorInitialize(db,accountsSpinner);
        categorySelectorInitialize(db, categorySpinner);
        initializeComments(db, updateComment);

        SimpleDateFormat format = new SimpleDateFormat("EEEE, dd MMMM", Locale.US);
        dateText.setText(format.format(calendar.getTime()));

        // This local listener hides the date field of the same name within this method.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day change; the calendar's time of day is left as it was.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, dd MMMM", Locale.US);
                dateText.setText(displayFormat.format(calendar.getTime()));
            }
        };

        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        final AlertDialog alertDialog = (AlertDialog)getDialog();
        if (alertDialog != null)
        {
            Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (validateInput()) {
                        // The original sign decides the new sign, so a transaction keeps its type.
                        // For example, original -20 with 30 typed: the old account and category
                        // get +20, the selected ones get -30, and the row is saved as -30.
                        if (transaction.getAmount().doubleValue() < 0) {
                            db.updateAccount(new Account(transaction.getAccount(), transaction.getAmount().multiply(new BigDecimal(-1))));
                            // The old amount is reversed before the new one is applied, so picking
                            // the same account or category still leaves the correct net change.
                            db.updateAccount(new Account(String.valueOf(accountsSpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString()).multiply(new BigDecimal(-1))));
                            db.updateCategory(new Category(transaction.getCategory(), transaction.getAmount().multiply(new BigDecimal(-1))));
                            db.updateCategory(new Category(String.valueOf(categorySpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString()).multiply(new BigDecimal(-1))));
                            db.updateTransaction(new Transaction(transaction.getId(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()), String.valueOf(accountsSpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString()).multiply(new BigDecimal(-1)), String.valueOf(categorySpinner.getSelectedItem()), updateComment.getText().toString().trim()));
                        } else {
                            db.updateAccount(new Account(transaction.getAccount(), transaction.getAmount().multiply(new BigDecimal(-1))));
                            db.updateAccount(new Account(String.valueOf(accountsSpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString())));
                            db.updateCategory(new Category(transaction.getCategory(), transaction.getAmount().multiply(new BigDecimal(-1))));
                            db.updateCategory(new Category(String.valueOf(categorySpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString())));
                            db.updateTransaction(new Transaction(transaction.getId(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()), String.valueOf(accountsSpinner.getSelectedItem()), new BigDecimal(transactionAmount.getText().toString()), String.valueOf(categorySpinner.getSelectedItem()), updateComment.getText().toString()));
                        }
                        ((MainActivity) getActivity()).setDate();
                        ((MainActivity) getActivity()).addAndUpdateData();
                        ((MainActivity) getActivity()).updateTransactionList();
                        // When "accounts_sort" is off or unset, the list is grouped by category,
                        // so the selected category's group is expanded; otherwise the selected
                        // account's group is expanded.
                        if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("accounts_sort", false)) {
                            ((MainActivity) getActivity()).expandGroup(String.valueOf(categorySpinner.getSelectedItem()));
                        } else {
                            ((MainActivity) getActivity()).expandGroup(String.valueOf(accountsSpinner.getSelectedItem()));
                        }
                        // Marks that data changed, using the preference flag also set by Delete.
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made", true).apply();
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    private void initializeComments(TransactionDatabaseHandler db, AutoCompleteTextView commentView) {
        // Suggestions are the distinct comments already stored.
        ArrayAdapter<String> commentsDataAdapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_dropdown_item_1line, db.getDistinctComments());
        commentView.setAdapter(commentsDataAdapter);
    }

    private void categorySelectorInitialize(TransactionDatabaseHandler db, Spinner categorySpinner) {
        // Categories are filtered by the transaction's sign, so only categories of the same type
        // can be picked.
        if (transaction.getAmount().doubleValue() < 0){
            categoryDataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, db.getWithdrawCategoryList());
        } else {
            categoryDataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, db.getDepositCategoryList());
        }
        categoryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryDataAdapter);
        // Pre-selects the transaction's current category by its position in the adapter.
        categorySpinner.setSelection(categoryDataAdapter.getPosition(transaction.getCategory()));
    }

    /**
     * All three checks always run, each adding one to the count, so every error shows at once. The
     * amount must match Transaction.AMOUNT_PATTERN and be above zero, and both spinners must have
     * at least one entry. For example, an amount of "0" with both lists filled gives a count of 2
     * and returns false.
     */
    private boolean validateInput(){
        int valid = 0;
        String amount = transactionAmount.getText().toString().trim();
        if (amount.matches(Transaction.AMOUNT_PATTERN)) {
            if (Double.parseDouble(amount) > 0) {
                valid += 1;
                editTextWrapper.setError("");
            } else {
                editTextWrapper.setError("Invalid Amount!");
            }
        } else {
            editTextWrapper.setError("Invalid Amount!");
        }
        if (categoryDataAdapter.getCount() != 0){
            // The fade-out plays only if the label was showing, so a hidden label is not animated
            // again.
            if (categoryError.getVisibility() == View.VISIBLE)
                categoryError.startAnimation(fadeOut);
            categoryError.setVisibility(View.INVISIBLE);
            valid += 1;
        } else {
            categoryError.startAnimation(fadeIn);
            categoryError.setVisibility(View.VISIBLE);
        }
        if (accountDataAdapter.getCount() != 0){
            if (accountError.getVisibility() == View.VISIBLE)
                accountError.startAnimation(fadeOut);
            accountError.setVisibility(View.INVISIBLE);
            valid += 1;
        } else {
            accountError.startAnimation(fadeIn);
            accountError.setVisibility(View.VISIBLE);
        }

        // True only when all three checks passed.
        return valid == 3;
    }


    private void accountsSelectorInitialize(TransactionDatabaseHandler db, Spinner accountsSpinner) {
        // Accounts are not filtered by type, unlike categories.
        accountDataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, db.getAccountNames());
        accountDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountsSpinner.setAdapter(accountDataAdapter);
        accountsSpinner.setSelection(accountDataAdapter.getPosition(transaction.getAccount()));
    }
}
