/*
 * Shows currencies as rows of code, display name and symbol, and filters them by a typed search
 * string. currencyList holds what is shown, while backupCurrencyList is a copy of the
 * constructor's list and serves as the source for every filter pass. Because of that, each search
 * starts from the full set rather than narrowing a list that was already narrowed. getSymbol and
 * getName read from the shown list, so the position they get must be a row position in the
 * filtered view.
 */
package com.raldelia.expensemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

public class CurrencyListAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater infalter;
    private List<Currency> currencyList;
    private List<Currency> backupCurrencyList;
    private Context context;
    private String[] sections;
    private HashMap<String, Integer> alphaIndexer;


    public CurrencyListAdapter(Context context, List<Currency> currencyList) {
        this.context = context;
        this.currencyList = currencyList;
        infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new ArrayList, so replacing currencyList during filtering leaves the full set intact
        // here.
        backupCurrencyList = new ArrayList<Currency>(currencyList);
    }

    @Override
    public int getCount() {
        return currencyList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.currencyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The display name and symbol come from java.util.Currency for the default locale, so they
        // can differ between devices.
        String currencyName = ((Currency) getItem(position)).getCurrencyCode();
        String currencyFullName = ((Currency) getItem(position)).getDisplayName();
        String currencySymbol = ((Currency) getItem(position)).getSymbol();

        // Recycled rows are reused as they are; all three texts are set below on every call, so
        // nothing stale remains.
        if (convertView == null) {
            convertView = infalter.inflate(R.layout.currency_list_item, null);

        }
        TextView titleView = (TextView) convertView.findViewById(R.id.currency_name_view);
        TextView fullNameView = (TextView) convertView.findViewById(R.id.currency_name_view_2);
        TextView symbolView = (TextView) convertView.findViewById(R.id.currency_symbol_view);

        titleView.setText(currencyName);
        fullNameView.setText(currencyFullName);
        symbolView.setText(currencySymbol);
        return convertView;
    }

    public String getSymbol(int position) {
        return ((Currency) getItem(position)).getSymbol();
    }

    public String getName(int position) {
        return ((Currency) getItem(position)).getCurrencyCode();
    }

    @Override
    public Filter getFilter() {
        // Builds a new Filter on each call. performFiltering runs on a worker thread and
        // publishResults runs on the UI thread, so only publishResults replaces currencyList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Empty or null search text restores the whole list.
                if (constraint == null || constraint.length() == 0) {
                    results.values = backupCurrencyList;
                    results.count = backupCurrencyList.size();
                }
                else {
                    List<Currency> resultList = new ArrayList<Currency>();
                    for (Currency c : backupCurrencyList) {
                        // Case-insensitive substring match against both the code and the display
                        // name; for example, "usd" matches code USD, and any word from a
                        // currency's display name matches that currency.
                        if (c.getCurrencyCode().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                c.getDisplayName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            resultList.add(c);
                        }
                    }
                    results.values = resultList;
                    results.count = resultList.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A search with no match shows the full list rather than an empty one, so it
                    // looks the same as an empty search.
                    if(results.count ==0) {
                        currencyList = new ArrayList<Currency>(backupCurrencyList);
                        notifyDataSetChanged();
                    } else {
                        // Copied into a new list, so the adapter never shares the list object
                        // built by performFiltering.
                        currencyList = new ArrayList<Currency>((List) results.values);
                        notifyDataSetChanged();
                    }
            }
        };
    }
}
