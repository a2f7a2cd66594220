/*
 * Screen that lists accounts with a horizontal bar chart of their balances as the list header.
 * Tapping a row opens the edit/delete dialog for that account name, and the button opens the add
 * dialog. updateAccoutsChart and setupAndUpdateAccountsList rebuild the chart and the list from
 * the database, and the dialogs and snackbar actions call them after each change so both stay in
 * step. Renames and deletions use snackbars whose UNDO actions write the previous state back.
 */
package com.raldelia.expensemanager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class AccountsActivity extends AppCompatActivity {
    private FloatingActionButton accountsAdd;
    private AccountsListAdapter adapter;
    private ListView accountsList;
    private TransactionDatabaseHandler db;
    private CoordinatorLayout coordinatorLayout;
    private HorizontalBarChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_accounts_layout);

        // Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.categories_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created before either refresh method runs, since both read from it.
        db = new TransactionDatabaseHandler(this);
        accountsList = (ListView) findViewById(R.id.categories_list);

        //setup barchart
        chart = new HorizontalBarChart(this);
        setupAccountsChart();
        updateAccoutsChart();

        //setup listview
        setupAndUpdateAccountsList();
        // The header takes list position 0, which shifts every account row down by one. It takes no
        // taps, as it has no name_view.
        accountsList.addHeaderView(chart, null, false);

        accountsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The account is identified by the name shown in the tapped row, passed to the
                // dialog under the "name" key, not by position.
                TextView accountName = (TextView) view.findViewById(R.id.name_view);
                Bundle bundle = new Bundle();
                bundle.putString("name", accountName.getText().toString());
                FragmentManager fm = getSupportFragmentManager();
                UpdateAndDeleteAccountFragment fragment = new UpdateAndDeleteAccountFragment();
                fragment.setArguments(bundle);
                fragment.show(fm, "edit account");
            }
        });

        //fab Setup
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_account_category);
        accountsAdd = (FloatingActionButton) findViewById(R.id.fab_add_categories);
        accountsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                AddAccountsFragment addAccountsFragment = new AddAccountsFragment();
                addAccountsFragment.show(fm, "add accounts");
            }
        });
    }

    /**
     * Rebuilds the chart from all accounts: each account becomes one bar at x index i, with its
     * balance as value and its name as label, so bars follow getAllAccounts order.
     * AddAccountsFragment and the snackbar actions call it after changes.
     */
    public void updateAccoutsChart() {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        List<Account> accountList = db.getAllAccounts();
        ArrayList<String> accounts = new ArrayList<>();
        ArrayList<Float> totals = new ArrayList<>();
        int i = 0;

        // With no accounts, a single zero bar with an empty label is added, so the chart still
        // receives one entry.
        if (accountList.size() > 0) {
            for (Account a : accountList) {
                yVals1.add(new BarEntry(a.getBalance().floatValue(), i));
                xVals.add(a.getAccount());
                i++;
            }
        } else {
            yVals1.add(new BarEntry(0, i));
            xVals.add("");
        }

        //add data
        BarDataSet dataSet = new BarDataSet(yVals1, "");
        // Bars take these 12 colours by index; the chart library cycles the list, so a 13th
        // account reuses the first colour.
        int[] colors = {Color.parseColor("#F44336"),Color.parseColor("#3F51B5"), Color.parseColor("#607D8B"),
                Color.parseColor("#9C27B0"), Color.parseColor("#E91E63"), Color.parseColor("#009688"),
                Color.parseColor("#03A9F4"), Color.parseColor("#00BCD4"), Color.parseColor("#4CAF50"),
                Color.parseColor("#FFC107"), Color.parseColor("#FF9800"), Color.parseColor("#FF5722")};
        ArrayList<Integer> c = new ArrayList<>();
        for (int cl : colors) {
            c.add(cl);
        }
        dataSet.setColors(c);
        BarData data = new BarData(xVals, dataSet);
        // Transparent value text hides the number drawn on each bar.
        data.setValueTextColor(Color.TRANSPARENT);

        chart.setData(data);
        // Clears any bar highlighted before the refresh, then notifies and animates so the new
        // bars are drawn.
        chart.highlightValues(null);
        chart.notifyDataSetChanged();
        chart.animateY(1500, Easing.EasingOption.EaseInOutSine);
    }

    private void setupAccountsChart() {
        // Layout params take pixels, so 300 dp is converted for the screen density; at density 2.0
        // the chart is 600 px tall.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        chart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, px));

        chart.setDescription("Account Balance");
        chart.setAutoScaleMinMaxEnabled(true);
        chart.getLegend().setEnabled(false);
    }


    /**
     * Builds a fresh adapter from the current database contents on each call rather than updating
     * the old one.
     */
    public void setupAndUpdateAccountsList() {
        adapter = new AccountsListAdapter(this, db.getAllAccounts());
        accountsList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void undoModifiedAccount(final String oldName, final String newName) {
        Snackbar.make(coordinatorLayout, "Account Modified", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The names are passed in the reverse order of the edit, so the account
                        // row goes back from newName to oldName.
                        db.updateAccountName(newName, oldName);
                        db.updateAllAccountsInTransactions(newName, oldName);
                        //all transactions that used the new name are updated to the old Account name
                        updateAccoutsChart();
                        setupAndUpdateAccountsList();
                    }
                }).show();
    }

    /**
     * The indefinite snackbar stays until YES is tapped or it is dismissed; nothing is deleted
     * before YES.
     */
    public void confirmDeleteAccount(final Account account) {
        Snackbar.make(coordinatorLayout, "Delete '" + account.getAccount() + "'?\nTransactions on this account will be saved.", Snackbar.LENGTH_INDEFINITE)
                .setAction("YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion is by name only. The Account object stays in the closure, so
                        // UNDO re-adds it with the name and balance it had when the prompt was
                        // shown.
                        db.deleteAccount(account.getAccount());
                        updateAccoutsChart();
                        setupAndUpdateAccountsList();
                        Snackbar.make(coordinatorLayout, "Account Deleted", Snackbar.LENGTH_LONG)
                                .setAction("UNDO", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        db.addAccount(account);
                                        updateAccoutsChart();
                                        setupAndUpdateAccountsList();
                                    }
                                }).show();
                    }
                }).show();
    }
}
