/*
 * Turns an in-memory list of categories into rows that show each name and its amount. The amount
 * is prefixed by the currency symbol saved in the default shared preferences under
 * "CurrencySymbol". Amounts show without a sign and are coloured instead: red below zero, green
 * above zero, and for exactly zero the category type decides.
 */
package com.raldelia.expensemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

public class CategoriesListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Category> categoryList;
    private Context context;
    SharedPreferences prefs;


    public CategoriesListAdapter(Context context, List<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return this.categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String headerTitle = ((Category) getItem(position)).getCategory();
        // With no saved symbol, this starts as a lone space.
        String totalTitle = prefs.getString("CurrencySymbol", "") + " ";
        // Recycled rows are reused as they are, but every branch below sets the total's colour, so
        // a reused row never keeps the previous category's colour.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_layout, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name_view);
        TextView total = (TextView) convertView.findViewById(R.id.total_view);


        name.setText(headerTitle);
        if (((Category) getItem(position)).getAmount().floatValue() < 0) {
            total.setTextColor(Color.RED);
            // Negates the amount so that the red colour alone marks it as negative; for example,
            // -12.50 with symbol "$" shows "$ 12.50" in red.
            totalTitle = totalTitle + ((Category) getItem(position)).getAmount().multiply(new BigDecimal(-1));
        }
        else if (((Category) getItem(position)).getAmount().floatValue() > 0) {
            total.setTextColor(Color.parseColor("#06a50a"));
            totalTitle = totalTitle + ((Category) getItem(position)).getAmount();
        }
        else {
            totalTitle = totalTitle + ((Category) getItem(position)).getAmount();
            // A zero amount has no sign to go by, so a type of "withdraw" in any letter case gives
            // red and any other type gives green.
            if(((Category) getItem(position)).getType().equalsIgnoreCase("withdraw")) {
                total.setTextColor(Color.RED);
            }
            else {
                total.setTextColor(Color.parseColor("#06a50a"));
            }
        }
        total.setText(totalTitle);
        return convertView;
    }
}
