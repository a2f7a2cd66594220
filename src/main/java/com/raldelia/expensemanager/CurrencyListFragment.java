/*
 * Lets the user pick a currency from all those Currency.getAvailableCurrencies returns, and
 * narrows the list as they type in the search field. A tap saves the currency's symbol and code to
 * the default shared preferences under "CurrencySymbol" and "CurrencyName". It then moves the
 * hosting IntroductionActivity to its next page, so this fragment must be hosted by that activity.
 */
package com.raldelia.expensemanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Set;

public class CurrencyListFragment extends Fragment {

    private ListView currencyList;
    private CurrencyListAdapter currencyListAdapter;
    EditText searchList;
    private Set<Currency> allCurrencySet;
    private List<Currency> allCurrencyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list_dialog, null);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.list_dialog_toolbar);
        toolbar.setTitle("Select Currency");
        currencyList = (ListView) v.findViewById(R.id.currency_list);
        searchList = (EditText) v.findViewById(R.id.list_search);

        currencyList.setFastScrollEnabled(true);
        setupCurrencyListAdapter();
        setupCurrencyList();

        searchList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter pass over the full list, and the adapter
                // swaps in the result when the pass completes.
                currencyListAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    private void setupCurrencyList() {
        currencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // position indexes the adapter's current, possibly filtered, list, which matches
                // the tapped row because the list has no header view.
                editor.putString("CurrencySymbol", currencyListAdapter.getSymbol(position));
                editor.putString("CurrencyName", currencyListAdapter.getName(position));
                // apply writes to storage in the background, while the new values are readable
                // from the preferences at once.
                editor.apply();
                currencyList.setSelection(position);
                ((IntroductionActivity) getActivity()).nextPage();

            }
        });
    }

    private void setupCurrencyListAdapter() {
        allCurrencySet = Currency.getAvailableCurrencies();
        // Copied from a Set and never sorted, so the starting order is whatever order the set's
        // iteration gives.
        allCurrencyList = new ArrayList<Currency>(allCurrencySet);
        currencyListAdapter = new CurrencyListAdapter(getActivity(), allCurrencyList);
        currencyList.setAdapter(currencyListAdapter);
        currencyListAdapter.notifyDataSetChanged();
    }


}
