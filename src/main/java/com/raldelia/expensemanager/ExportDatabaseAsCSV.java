/*
 * Lets the user export transactions to a CSV file, either the whole database or a date range,
 * filtered by account and category. onCreateDialog fills two spinners with "All" followed by names
 * from the database, sets both date labels to today with date pickers behind them, and lets the
 * export-all checkbox disable the date labels. The Export button calls export(). That method picks
 * a file name and hands the selection to TransactionDatabaseHandler's whole-database or by-date
 * export, and then the dialog closes.
 */
package com.raldelia.expensemanager;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExportDatabaseAsCSV extends DialogFragment {

    private CheckBox exportAll;
    private Spinner accountsSpinner;
    private EditText fileName;
    private TextView fromDate;
    private TextView toDate;
    private Spinner categorySpinner;
    private TransactionDatabaseHandler db;
    private Calendar calendarFrom;
    private Calendar calendarTo;

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Because this listener is passed to the builder, the dialog closes once export() returns.
        AlertDialog.Builder b  = new AlertDialog.Builder(getActivity()).setTitle("Export as CSV: ")
                .setPositiveButton("Export", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        export();
                        dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        View v = (getActivity().getLayoutInflater()).inflate(R.layout.export_csv_fragment, null);

        accountsSpinner = (Spinner) v.findViewById(R.id.export_account_selection);
        categorySpinner = (Spinner) v.findViewById(R.id.export_category_selection);

        db = new TransactionDatabaseHandler(getActivity());

        fileName = (EditText) v.findViewById(R.id.file_name);
        fromDate = (TextView)  v.findViewById(R.id.from_date);
        toDate = (TextView)  v.findViewById(R.id.to_date);
        exportAll = (CheckBox)  v.findViewById(R.id.export_whole_database);

        accountsSelectorInitialize(db, accountsSpinner);
        categorySelectorInitialize(db, categorySpinner);

        // Both ends of the range start at the current date and time. The pickers change only year,
        // month and day, and only the yyyy-MM-dd part is passed on at export.
        calendarFrom = Calendar.getInstance();
        // The labels show the full month name, a two-digit day and the year, while export()
        // formats the same calendars as yyyy-MM-dd.
        fromDate.setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendarFrom.getTime()));

        final DatePickerDialog.OnDateSetListener dateFrom = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Each end of the range has its own Calendar and listener, so setting one never
                // moves the other; the picker's month is zero-based like Calendar.MONTH.
                calendarFrom.set(Calendar.YEAR, year);
                calendarFrom.set(Calendar.MONTH, monthOfYear);
                calendarFrom.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                fromDate.setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendarFrom.getTime()));
            }
        };

        fromDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on the from date currently held, and the to picker below does
                // the same with its own calendar.
                new DatePickerDialog(getActivity(), dateFrom, calendarFrom
                        .get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        calendarTo = Calendar.getInstance();
        toDate.setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendarTo.getTime()));

        final DatePickerDialog.OnDateSetListener dateTo = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendarTo.set(Calendar.YEAR, year);
                calendarTo.set(Calendar.MONTH, monthOfYear);
                calendarTo.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                toDate.setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendarTo.getTime()));
            }
        };

        toDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), dateTo, calendarTo
                        .get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // This listener fires only when the checked state changes, so until the box is first
        // toggled the date labels keep the state the layout gives them.
        exportAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    disableViews(fromDate, toDate);
                }
                else{
                    enableViews(fromDate, toDate);
                }
            }
        });

        b.setView(v);

        Dialog dialog = b.create();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    /**
     * The name is trimmed, so a name of only spaces counts as blank and triggers the timestamp
     * fallback.
     */
    private void export(){
        String filename;
        filename = fileName.getText().toString().trim();
        // A blank name falls back to the app name plus a timestamp down to the second, in the form
        // app-yyyy-MM-dd-HH-mm-ss, with the hour of the day.
        if (filename.equals("")){
            Calendar calendar = Calendar.getInstance();
            filename = getActivity().getResources().getString(R.string.app_name) + "-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(calendar.getTime());
        }

        // With export-all checked the date labels are ignored. Otherwise both calendars are
        // formatted as yyyy-MM-dd, so the handler receives the range as two date-only strings.
        // Both paths also pass the app_name string.
        if (exportAll.isChecked()){
            // A selected "All" entry is passed through as the literal text All, the same way as
            // any account or category name.
            db.exportDBtoCSV(filename, String.valueOf(accountsSpinner.getSelectedItem()), String.valueOf(categorySpinner.getSelectedItem()), getActivity().getResources().getString(R.string.app_name));
        }
        else{
            String fromD = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarFrom.getTime());
            String toD = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendarTo.getTime());
            db.exportDBtoCSVByDate(filename, String.valueOf(accountsSpinner.getSelectedItem()), String.valueOf(categorySpinner.getSelectedItem()), fromD, toD, getActivity().getResources().getString(R.string.app_name));
        }
    }

    private void enableViews(TextView fromDate, TextView toDate) {
        fromDate.setEnabled(true);
        fromDate.setTextColor(getResources().getColor(R.color.colorAccent));
        toDate.setEnabled(true);
        toDate.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    private void disableViews(TextView fromDate, TextView toDate) {
        // A disabled view does not deliver clicks, so the date pickers cannot open while
        // export-all is checked. The colour is changed by hand to show that state, and enableViews
        // reverses both changes.
        fromDate.setEnabled(false);
        fromDate.setTextColor(getResources().getColor(R.color.disabled_color));
        toDate.setEnabled(false);
        toDate.setTextColor(getResources().getColor(R.color.disabled_color));
    }

    private void categorySelectorInitialize(TransactionDatabaseHandler db, Spinner categorySpinner) {
        List<String> categoryList = db.getAllNonNullCategoryList();
        // "All" is inserted at position 0, so it is the spinner's first and initially selected
        // entry, ahead of the non-null categories from the database.
        categoryList.add(0, "All");
        ArrayAdapter<String> categoryDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, categoryList);
        categoryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryDataAdapter);
    }

    private void accountsSelectorInitialize(TransactionDatabaseHandler db, Spinner accountsSpinner) {
        List<String> accountsList = db.getAccountNames();
        // Accounts follow the same layout: "All" first, then the account names in the order
        // getAccountNames returns them.
        accountsList.add(0, "All");
        ArrayAdapter<String> accountDataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, accountsList);
        accountDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountsSpinner.setAdapter(accountDataAdapter);
    }

}
