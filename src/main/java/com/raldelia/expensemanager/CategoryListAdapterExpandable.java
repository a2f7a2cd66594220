/*
 * Feeds an expandable list whose groups are categories and whose children are each category's
 * transactions. Groups come from headerArray by position, and children come from childArray,
 * looked up by the group's Category object, so every category in headerArray must be a key in that
 * map. Group and child rows both colour a banner and the amount red for a negative amount and
 * green otherwise, using the currency symbol saved under "CurrencySymbol". getGroupByName maps a
 * category name back to its group position.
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

public class CategoryListAdapterExpandable extends BaseExpandableListAdapter {

    private Context context;
    private List<Category> headerArray;
    /**
     * Keyed by Category, so lookups rely on equals and hashCode matching the Category objects held
     * in headerArray.
     */
    private HashMap<Category, List<Transaction>> childArray;
    private SharedPreferences prefs;
    private LayoutInflater inflater;


    public CategoryListAdapterExpandable(Context context, List<Category> headerArray, HashMap<Category, List<Transaction>> childArray) {
        this.context = context;
        this.headerArray = headerArray;
        this.childArray = childArray;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Two lookups: the group's Category in the map, then the transaction at childPosition
        // within that category's list.
        return this.childArray.get(this.headerArray.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the group, not transaction ids, and hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Transaction childTransaction = (Transaction) getChild(groupPosition, childPosition);
        // Unlike CategoriesListAdapter, no space follows the symbol here.
        String childAmount = prefs.getString("CurrencySymbol", "");

        // Recycled child rows are reused as they are, but both branches below set the text colour
        // and the banner colour, so no colour carries over from a previous row.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.list_child, null);
        }

        TextView childIdView = (TextView) convertView.findViewById(R.id.child_id);
        TextView childAccountView = (TextView) convertView.findViewById(R.id.child_account_view);
        TextView childCommentView = (TextView) convertView.findViewById(R.id.child_comment_view);
        TextView childAmountView = (TextView) convertView.findViewById(R.id.child_amount_view);
        View banner = convertView.findViewById(R.id.color_banner);

        // The transaction id is written into the row's child_id view, so the row itself records
        // which transaction it shows.
        childIdView.setText(String.valueOf(childTransaction.getId()));
        childAccountView.setText(childTransaction.getAccount());
        childCommentView.setText(childTransaction.getComment());

        // Zero counts as non-negative and shows green. A negative amount keeps a leading minus
        // before the symbol; for example, -5.00 with symbol "€" gives "-€5.00".
        if (childTransaction.getAmount().doubleValue() < 0) {
            childAmountView.setTextColor(ContextCompat.getColor(context, R.color.red));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            childAmount = "-" + childAmount + childTransaction.getAmount().multiply(new BigDecimal(-1));
        }
        else {
            childAmountView.setTextColor(ContextCompat.getColor(context, R.color.green));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            childAmount = childAmount + childTransaction.getAmount();
        }
        childAmountView.setText(childAmount);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.childArray.get(this.headerArray.get(groupPosition)).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = ((Category) getGroup(groupPosition)).getCategory();
        String totalTitle = prefs.getString("CurrencySymbol", "");

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_header, null);
        }
        TextView headerTextView = (TextView) convertView.findViewById(R.id.header_text_view);
        TextView headerTotalView = (TextView) convertView.findViewById(R.id.header_total_view);
        View banner = convertView.findViewById(R.id.header_banner);
        View divider = convertView.findViewById(R.id.divider);

        headerTextView.setText(headerTitle);

        // Hides the divider only for the first group, so no line sits at the top of the list;
        // recycled headers need the else branch to show it again.
        if (groupPosition == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        if (((Category) getGroup(groupPosition)).getAmount().doubleValue() < 0) {
            headerTotalView.setTextColor(ContextCompat.getColor(context, R.color.red));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            // Same rule as the child rows: a total of -40 with symbol "$" shows "-$40" in red.
            totalTitle = "-" + totalTitle + ((Category) getGroup(groupPosition)).getAmount().multiply(new BigDecimal(-1));
        }
        else {
            headerTotalView.setTextColor(ContextCompat.getColor(context, R.color.green));
            banner.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
            totalTitle = totalTitle + ((Category) getGroup(groupPosition)).getAmount();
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
     * Searches in order for the first category whose name matches exactly, with case counting.
     * Returns its group position, or -1 when nothing matches, as with an empty headerArray.
     */
    public int getGroupByName(String name) {
        int i =0;
        for (Category c : this.headerArray) {
            if (c.getCategory().equals(name)) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
