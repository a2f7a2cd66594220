/*
 * Backs an expandable list in which each group is an Account and its children are that account's
 * Transactions, drawn from the header list and the account-to-transactions map passed in. Group
 * and child lookups both start from the header list: the group position picks an Account, which is
 * then the key into the map. Group and child rows both show a signed amount with the
 * "CurrencySymbol" preference in front, coloured red or green by sign. getGroupByName turns an
 * account name back into a group position.
 */
package com.raldelia.expensemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class AccountListAdapterExpandable extends BaseExpandableListAdapter {
    private Context context;
    private List<Account> headerArray; // header accounts
    /**
     * Every Account in headerArray must be a key here; lookup relies on Account's equals and
     * hashCode, and a missing key makes getChild and getChildrenCount throw NullPointerException.
     */
    private HashMap<Account, List<Transaction>> childArray; // transactions for each header account
    private LayoutInflater inflater;
    /**
     * Read on each row bind, so a changed currency symbol shows on the next redraw.
     */
    private SharedPreferences prefs;

    public AccountListAdapterExpandable(Context context, List<Account> listDataHeader,
                                        HashMap<Account, List<Transaction>> listChildData) {
        this.context = context;
        this.headerArray = listDataHeader;
        this.childArray = listChildData;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childArray.get(this.headerArray.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        //initialize
        final Transaction childTransaction = (Transaction) getChild(groupPosition, childPosition);
        String childAmount = prefs.getString("CurrencySymbol", "");
        // Inflates only when no recycled row is given; every view below is set on each call, so a
        // reused row keeps none of its old values.
        if (convertView == null) convertView = inflater.inflate(R.layout.list_child, null);

        TextView childIdView = (TextView) convertView.findViewById(R.id.child_id);
        TextView childAccountView = (TextView) convertView.findViewById(R.id.child_account_view);
        TextView childCommentView = (TextView) convertView.findViewById(R.id.child_comment_view);
        TextView childAmountView = (TextView) convertView.findViewById(R.id.child_amount_view);
        View banner = convertView.findViewById(R.id.color_banner);

        //set views
        childIdView.setText(String.valueOf(childTransaction.getId()));
        childAccountView.setText(childTransaction.getCategory());
        childCommentView.setText(childTransaction.getComment());
        // The sign picks both the colour and the format: with symbol "$", an amount of -12.50
        // becomes "-$12.50" in red and 12.50 becomes "$12.50" in green. Negating the amount moves
        // the minus ahead of the symbol.
        if (childTransaction.getAmount().doubleValue() < 0) {
            childAmountView.setTextColor(ContextCompat.getColor(context, R.color.red));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            childAmount = "-" + childAmount + childTransaction.getAmount().multiply(new BigDecimal(-1));
        } else {
            childAmountView.setTextColor(ContextCompat.getColor(context, R.color.green));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            childAmount += childTransaction.getAmount();
        }
        childAmountView.setText(childAmount);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childArray.get(this.headerArray.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headerArray.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headerArray.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String headerTitle = ((Account) getGroup(groupPosition)).getAccount();
        String totalTitle = prefs.getString("CurrencySymbol", "");

        //initialize
        if (convertView == null) convertView = inflater.inflate(R.layout.list_header, null);

        TextView headerTextView = (TextView) convertView.findViewById(R.id.header_text_view);
        TextView headerTotalView = (TextView) convertView.findViewById(R.id.header_total_view);
        View banner = convertView.findViewById(R.id.header_banner);
        View divider = convertView.findViewById(R.id.divider);


        //set views
        headerTextView.setText(headerTitle);
        // Both branches set visibility because a recycled header that was group 0 would otherwise
        // keep its divider hidden.
        if (groupPosition == 0) divider.setVisibility(View.GONE);
        else divider.setVisibility(View.VISIBLE);
        // Same sign rule as the child rows, applied to the balance: a balance of -40 with symbol
        // "€" shows "-€40".
        if (((Account) getGroup(groupPosition)).getBalance().doubleValue() < 0) {
            headerTotalView.setTextColor(ContextCompat.getColor(context, R.color.red));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            totalTitle = "-" + totalTitle + ((Account) getGroup(groupPosition)).getBalance().multiply(new BigDecimal(-1));
        } else {
            headerTotalView.setTextColor(ContextCompat.getColor(context, R.color.green));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            totalTitle += ((Account) getGroup(groupPosition)).getBalance();
        }
        headerTotalView.setText(totalTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the position of the first header whose name equals name exactly, case included, or
     * -1 when none matches; for example, headers [Cash, Bank] and "Bank" give 1.
     */
    public int getGroupByName(String name) {
        int i = 0;
        for (Account c : headerArray) {
            if (c.getAccount().equals(name)) return i;
            else i++;
        }
        return -1;
    }
}
