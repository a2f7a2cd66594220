/*
 * Dialog that adds a category with a name and a type of "withdraw" or "deposit", starting at a
 * zero amount. onStart rebinds the Add button so a bad name keeps the dialog open. A successful
 * add refreshes the categories activity or fragment and sets the "changes_made" flag.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.math.BigDecimal;

public class AddCategoriesFragment extends DialogFragment {
    /**
     * Spinner labels; the chosen one is stored in lower case.
     */
    private String[] types = {"Withdraw", "Deposit"};
    private ArrayAdapter<String> dataAdapter;
    private Spinner typeSpinner;
    private EditText categoryName;
    private TextInputLayout categoryNameWrapper;
    TransactionDatabaseHandler db;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setTitle("Edit Transaction:  ")
                .setPositiveButton("Add", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        View v = getActivity().getLayoutInflater().inflate(R.layout.categories_layout_fragment, null);
        typeSpinner = (Spinner) v.findViewById(R.id.category_type_spinner);
        categoryName = (EditText) v.findViewById(R.id.category_name);
        categoryNameWrapper = (TextInputLayout) v.findViewById(R.id.category_name_wrapper);
        db = new TransactionDatabaseHandler(getActivity());
        // Sets the adapter before the dialog is shown, so the spinner has both options.
        setupCategorySpinner();

        b.setView(v);
        Dialog dialog = b.create();
        // Resizes the dialog when the keyboard opens, keeping the name field visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (validateInput()) {
                        db.addCategory(new Category(categoryName.getText().toString().trim(),
                                new BigDecimal(0.00), typeSpinner.getSelectedItem().toString().toLowerCase()));
                        // The refresh works only when the host is CategoriesActivity; otherwise
                        // the failed cast is logged.
                        try {
                            ((CategoriesActivity) getActivity()).setupAndUpdateCategoriesList();
                            ((CategoriesActivity) getActivity()).updateCategoriesChart();
                        } catch (ClassCastException e) {
                            Log.w("ClassCastException", String.valueOf(e));
                        }

                        // Refreshes the categories fragment list if one has been created; a
                        // NullPointerException is logged and ignored.
                        try {
                            CategoriesListFragment.setupAndUpdateList();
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

    private void setupCategorySpinner() {
        dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, types);
        typeSpinner.setAdapter(dataAdapter);
    }

    /**
     * Checks only the trimmed name. An empty name shows "Invalid Name", and a name the database
     * reports as taken shows the duplicate error; in both cases the result is false.
     */
    private boolean validateInput() {
        boolean valid = false;
        String name = categoryName.getText().toString().trim();

        if (!name.equals("")) {
            if (db.isCategoryNameValid(name))
                valid = true;
            else categoryNameWrapper.setError("A category by this name already exists");
        } else categoryNameWrapper.setError("Invalid Name");

        return valid;
    }
}
