/*
 * Adapter for a plain list of accounts; each row shows the name and the balance, with the
 * "CurrencySymbol" preference and a space in front. Negative balances show no minus sign: their
 * absolute value appears in red, and other balances use the title's default colour.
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

public class AccountsListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; AccountsActivity and AccountsListFragment build a new adapter on each
     * refresh instead of changing this list.
     */
    private List<Account> accountList;
    private LayoutInflater inflater;
    private SharedPreferences prefs;

    public AccountsListAdapter(Context context, List<Account> listDataHeader) {
        this.context = context;
        this.accountList = listDataHeader;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the list, not account ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = ((Account) getItem(position)).getAccount();
        // A space separates symbol and amount: with "$", a balance of -7.5 shows "$ 7.5" in red
        // and 20 shows "$ 20".
        String amount = prefs.getString("CurrencySymbol", "")+ " ";

        //initialize
        if (convertView == null) convertView = inflater.inflate(R.layout.list_item_layout, null);

        TextView titleView = (TextView) convertView.findViewById(R.id.name_view);
        TextView amountView = (TextView) convertView.findViewById(R.id.total_view);

        //set
        titleView.setText(title);
        if (((Account) getItem(position)).getBalance().doubleValue() < 0) {
            amountView.setTextColor(Color.parseColor("#ff0000"));
            // Negating makes the balance positive, so the red colour is the only sign mark.
            amount += ((Account) getItem(position)).getBalance().multiply(new BigDecimal(-1)).toString();
        } else {
            // A recycled row may still be red from a negative balance; the title keeps the default colour.
            amountView.setTextColor(titleView.getTextColors());
            amount += ((Account) getItem(position)).getBalance().toString();
        }
        amountView.setText(amount);

        return convertView;
    }
}
