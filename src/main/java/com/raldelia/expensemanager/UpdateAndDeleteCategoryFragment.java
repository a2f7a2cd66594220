/*
 * Shows a dialog for editing or deleting one category, picked by the "name" argument.
 * onCreateDialog loads that category from the database handler and fills the name field and the
 * type spinner. onStart then attaches the Update and Delete handlers, so that a click which fails
 * validation leaves the dialog open. Update saves the new name and type, renames the category in
 * transactions, refreshes the host and the list, and sets the "changes_made" preference. Delete
 * asks a CategoriesActivity host to confirm, or deletes at once under any other host.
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

public class UpdateAndDeleteCategoryFragment extends DialogFragment {

    private TransactionDatabaseHandler db;

    private Spinner categoryTypeSpinner;
    private TextInputLayout categoryNameWrapper;

    private EditText categoryName;
    /**
     * Order matters: index 0 is withdraw and index 1 is deposit, which
     * initializeCategoryTypeSpinner relies on; the chosen label is lowercased when saved, so
     * "Withdraw" becomes "withdraw".
     */
    private String[] types = { "Withdraw", "Deposit"};
    ArrayAdapter<String> adapter;
    /**
     * The name the dialog was opened with. It is never reassigned, so validation, updates and
     * deletion all key on the old name even after a rename.
     */
    private String name;
    /**
     * Loaded once in onCreateDialog; its amount is carried unchanged into the updated Category.
     */
    private Category category;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Update and Delete get null listeners here because onStart installs the real ones;
        // builder listeners would always close the dialog, even when validation fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Update Category")
                .setPositiveButton("Update", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Delete", null);

        View view = getActivity().getLayoutInflater().inflate(R.layout.categories_layout_fragment,null);
        db = new TransactionDatabaseHandler(getActivity());
        name = getArguments().getString("name");

        categoryName = (EditText) view.findViewById(R.id.category_name);
        categoryNameWrapper = (TextInputLayout) view.findViewById(R.id.category_name_wrapper);
        // Error display must be enabled for the messages that validateInput sets to show.
        categoryNameWrapper.setErrorEnabled(true);

        categoryTypeSpinner = (Spinner) view.findViewById(R.id.category_type_spinner);
        // Must run before initializeCategoryTypeSpinner, which reads this category's type.
        category = db.getCategory(name);
        categoryName.setText(category.getCategory());
        initializeCategoryTypeSpinner();

        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Buttons exist only once the dialog is shown, which is why the handlers are attached here
        // and not in onCreateDialog.
        final AlertDialog alertDialog = (AlertDialog)getDialog();
        if (alertDialog != null)
        {
            Button positiveButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            Button neutralButton = alertDialog.getButton(Dialog.BUTTON_NEUTRAL);
            positiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (validateInput()){
                        // The row is updated by its old name first, then every transaction using
                        // the old name is switched to the trimmed new one; the amount is kept.
                        db.updateCategoryNameAndType(name , new Category(categoryName.getText().toString().trim(), category.getAmount(), categoryTypeSpinner.getSelectedItem().toString().toLowerCase()));
                        db.updateAllCategoriesInTrasactions(name, categoryName.getText().toString().trim());
                        try {
                            ((CategoriesActivity) getActivity()).updateCategoriesChart();
                            ((CategoriesActivity) getActivity()).setupAndUpdateCategoriesList();
                            // An undo is offered only when the saved category differs from the
                            // loaded one, passing the new name and the original category.
                            if(!category.isSame(new Category(categoryName.getText().toString().trim(), category.getAmount(), categoryTypeSpinner.getSelectedItem().toString().toLowerCase())))
                            {
                                ((CategoriesActivity) getActivity()).undoCategoryUpdate(categoryName.getText().toString().trim(), category);
                            }
                        } catch (ClassCastException e) {
                            // When the host is not a CategoriesActivity the cast fails, but the
                            // database changes above already stand; the failure is only logged.
                            Log.w("ClassCastException",String.valueOf(e));
                        }
                        try {
                            // Static refresh of the list fragment; a NullPointerException from it
                            // is logged and the update still completes.
                            CategoriesListFragment.setupAndUpdateList();

                        } catch (NullPointerException e){
                            Log.w("NullPointerException",String.valueOf(e));
                        }
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made", true).apply();
                        alertDialog.dismiss();
                    }
                }
            });

            neutralButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Re-reads the category by its original name to get its current state before
                    // deletion.
                    Category category = db.getCategory(name);
                    try {
                        ((CategoriesActivity) getActivity()).updateCategoriesChart();
                        ((CategoriesActivity) getActivity()).setupAndUpdateCategoriesList();
                        ((CategoriesActivity) getActivity()).confirmDeleteCategory(category);
                    } catch (ClassCastException e) {
                        Log.w("ClassCastException",String.valueOf(e));
                        // With no CategoriesActivity to confirm, the category is deleted
                        // immediately.
                        db.deleteCateogry(name);
                    }
                    try {
                        CategoriesListFragment.setupAndUpdateList();

                    } catch (NullPointerException e){
                        Log.w("NullPointerException",String.valueOf(e));
                    }
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made", true).apply();
                    alertDialog.dismiss();
                }
            });
        }
    }

    private void initializeCategoryTypeSpinner() {
        adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, types);
        categoryTypeSpinner.setAdapter(adapter);
        // Any type other than "withdraw", in any letter case, selects Deposit.
        if (category.getType().equalsIgnoreCase("withdraw")){
            categoryTypeSpinner.setSelection(0);
        } else {
            categoryTypeSpinner.setSelection(1);
        }
    }

    /**
     * Empty or blank text fails with "Invalid Name". A trimmed name equal to the current one passes
     * without a database check, so keeping the name is not reported as a duplicate.
     */
    private boolean validateInput(){
        boolean valid = false;
        if (!categoryName.getText().toString().trim().equals("")){
            if (!name.equals(categoryName.getText().toString().trim())) {
                // A different name must not already exist; otherwise the error is shown and false
                // is returned.
                if (!db.isCategoryNameValid(categoryName.getText().toString().trim())){
                    categoryNameWrapper.setError("A category by this name already exists");
                    return valid;
                } else {
                    valid = true;
                }
            } else {
                valid = true;
            }
        } else {
            categoryNameWrapper.setError("Invalid Name");
            return valid;
        }
        return valid;
    }
}
