/*
 * Shows a searchable dialog of every currency the Java runtime knows, and stores the one the user
 * taps as the app's display currency. onCreateDialog finds the list and search views, fills the
 * list through a CurrencyListAdapter, and sends each change in the search box to the adapter's
 * filter. A tap writes the chosen symbol and name to the default shared preferences, asks three
 * other screens to redraw with them, then closes the dialog.
 */
package com.raldelia.expensemanager;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

public class CurrencySelector extends DialogFragment {

    private ListView currencyList;
    private EditText searchCurrency;
    private Set<Currency> allCurrencySet;
    private CurrencyListAdapter currencyListAdapter;
    private List<Currency> allCurrencyList;

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b  = new AlertDialog.Builder(getActivity());
        View v = (getActivity().getLayoutInflater()).inflate(R.layout.list_dialog, null);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.list_dialog_toolbar);

        toolbar.setTitle("Select Currency");
        currencyList = (ListView) v.findViewById(R.id.currency_list);
        searchCurrency = (EditText) v.findViewById(R.id.list_search);

        currencyList.setFastScrollEnabled(true);

        // The adapter is attached to currencyList here, so the list view must already be looked up
        // above; the search watcher below also needs currencyListAdapter to be set before the
        // first keystroke.
        setupCurrencyListAdapter();
        setupCurrencyList();

        searchCurrency.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                //nothing here...
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nothing here...
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the full current text of the box, not just the changed span, to the
                // adapter's filter.
                currencyListAdapter.getFilter().filter(s.toString());
            }

        });
        b.setView(v);
        Dialog dialog = b.create();

        // Resizes the window while the keyboard is open so the search box and the list stay
        // reachable above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

    private void setupCurrencyList() {

        currencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString("CurrencySymbol", currencyListAdapter.getSymbol(position));
                editor.putString("CurrencyName", currencyListAdapter.getName(position));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so reads through the same preferences by the refresh calls below see
                // the new values.
                editor.apply();

                // Each refresh sits in its own try, so a failure in one is only logged and the
                // remaining refreshes and the dismiss still run. For example, a ClassCastException
                // here means the host activity is not a MainActivity.
                try {
                    ((MainActivity) getActivity()).updateTransactionList();
                } catch (ClassCastException e) {
                    Log.w("ClassCastException", String.valueOf(e));
                }

                try {
                    MyPreferenceActivity.MyPreferenceFragment.setSummary();
                } catch (NullPointerException e) {
                    Log.w("NullPointerException", String.valueOf(e));
                }

                try {
                    AccountsListFragment.setupAndUpdateList();
                } catch (NullPointerException e) {
                    Log.w("NullPointerException", String.valueOf(e));
                }

                dismiss();
            }
        });
    }

    private void setupCurrencyListAdapter() {

        // getAvailableCurrencies returns a Set with no defined order; it is copied into a List
        // because the adapter is built over a list, so the display order is whatever the set's
        // iteration gives.
        allCurrencySet = Currency.getAvailableCurrencies();
        allCurrencyList = new ArrayList<Currency>(allCurrencySet);

        currencyListAdapter = new CurrencyListAdapter(getActivity(), allCurrencyList);
        currencyList.setAdapter(currencyListAdapter);
        currencyListAdapter.notifyDataSetChanged();
    }
}
