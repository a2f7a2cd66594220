/*
 * Runs the main screen of an expense tracker. For one selected day or month, it lists transactions
 * grouped by category or by account in an expandable list, and shows a pie chart of withdrawals
 * per category. The calendar field holds the selected date and is shared by every refresh. The
 * date buttons, the date picker, the daily/monthly menu toggle and onRestart each change state and
 * then call setDate, updateTransactionList and addAndUpdateData. These format the calendar either
 * as a full day or as a year-month prefix for the display and the database queries. Floating
 * buttons and list taps open dialog fragments, and snackbars offer an undo that reverses the
 * database change and redraws both views.
 */
package com.raldelia.expensemanager;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public static final String FIRST_RUN = "first_run";
    /**
     * Preference key whose boolean is true for the daily view and false for the monthly view.
     * Every read in this class defaults to true, so daily is the starting mode.
     */
    public static final String DAILY_MONTHLY = "true";
    public static final String CHANGES_MADE = "changes_made";
    public static final String CURRENCY_SYMBOL ="CurrencySymbol";
    public static final String CURRENCY_NAME = "CurrencyName";

    /**
     * Selected day, or any day inside the selected month. It is created once in onCreate and
     * mutated in place by the date controls; getCalendar hands out this same instance.
     */
    private Calendar calendar;

    /**
     * Group rows and per-group transactions for the category grouping. Both are replaced wholesale
     * on every updateTransactionList call in that mode.
     */
    private List<Category> headerCategoryArrayList;
    private HashMap<Category, List<Transaction>> childCategoryArrayList;
    /**
     * Group rows and per-group transactions for the account grouping, rebuilt the same way when
     * accounts_sort is true.
     */
    private List<Account> headerAccountArrayList;
    private HashMap<Account, List<Transaction>> childAccountArrayList;

    private ExpandableListView transactionList;
    private CategoryListAdapterExpandable categoryAdapter;
    private AccountListAdapterExpandable accountAdapter;
    private TransactionDatabaseHandler db;
    private PieChart pieChart;
    private TextView noTransaction;
    private TextSwitcher dateText;
    private SharedPreferences sharedPreferences;
    /**
     * Kept from onCreateOptionsMenu so that onOptionsItemSelected can retitle the daily/monthly
     * item after a toggle.
     */
    private Menu menu;
    private View listHeaderView;

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The false argument applies the XML defaults only if they have never been applied, so
        // user choices are not overwritten on later launches.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle("Expense Manager");
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.colorPrimaryDark));

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // FIRST_RUN defaults to true, so a fresh install schedules the backup alarm and opens the
        // introduction on top of this activity. onRestart later closes this screen if the flag is
        // still true on return.
        if (sharedPreferences.getBoolean(FIRST_RUN, true)) {
            BackupService alarmSet = new BackupService();
            alarmSet.setAlarm(this);
            Intent i = new Intent(this, IntroductionActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        pieChart = (PieChart) findViewById(R.id.chart);
        transactionList = (ExpandableListView) findViewById(R.id.transactionList);
        calendar = Calendar.getInstance();
        db = new TransactionDatabaseHandler(this);

        FloatingActionButton fabDeposit = (FloatingActionButton) findViewById(R.id.fabDeposit);
        fabDeposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDepositFragment();
            }
        });

        FloatingActionButton fabWithdraw = (FloatingActionButton) findViewById(R.id.fabWithdraw);
        fabWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithdrawFragment();
            }
        });

        // Must be found before any snackbar is shown, because both snackbar methods anchor to this
        // layout.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_layout);

        // Must run before updateTransactionList, which toggles noTransaction's visibility and
        // would hit a null field otherwise. It also sets the TextSwitcher factory before setDate
        // is first called.
        createListSupportViews();

        // API 21 and above let the list scroll together with the collapsing toolbar. Older
        // versions instead get a fixed bottom margin of 250 raw pixels, assigned without dp
        // conversion.
        if (Build.VERSION.SDK_INT >= 21) {
            transactionList.setNestedScrollingEnabled(true);
        } else {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)transactionList.getLayoutParams();
            params.bottomMargin = 250;
            transactionList.setLayoutParams(params);
        }

        updateTransactionList();
        setupPieChart();
        addAndUpdateData();
        // Header and footer are attached once here. Later setAdapter calls from refreshes keep
        // them, so the date header and the empty-state message stay around whichever adapter is
        // current.
        transactionList.addHeaderView(listHeaderView);
        transactionList.addFooterView(noTransaction);
        transactionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each child row carries its transaction id as text in a child_id view. It is
                // parsed back to an int, which throws NumberFormatException if that text is not a
                // plain integer.
                TextView childIDView = (TextView) v.findViewById(R.id.child_id);
                // Passes the selected day as yyyy-MM-dd even in monthly mode, where calendar may
                // point at any day of the month.
                startUpdateFragment(Integer.parseInt(childIDView.getText().toString()),
                        new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                // Returning false leaves the click to the list's default handling after the edit
                // dialog is opened.
                return false;
            }
        });
        transactionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        transactionList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        transactionList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
    }

    private void checkCurrency()
    {
        // Opens the selector when either the symbol or the name is missing or empty. The empty
        // default makes an absent key count the same as an empty one.
        if (sharedPreferences.getString(CURRENCY_SYMBOL, "").equals("") || sharedPreferences.getString(CURRENCY_NAME, "").equals("") )
        {
            FragmentManager fm = getSupportFragmentManager();
            // onRestart runs while the activity is still stopped, when show() would throw.
            fm.beginTransaction().add(new CurrencySelector(), "currency_selector").commitAllowingStateLoss();
        }
    }

    private void createListSupportViews()
    {
        // Converts 10 dp to pixels for the empty-state margins, e.g. 20 px on a display with
        // density 2.0.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());

        listHeaderView = getLayoutInflater().inflate(R.layout.list_header_view, null);

        noTransaction = new TextView(this);
        LinearLayout.LayoutParams noTransactionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noTransactionParams.setMargins(px,px,px,px);
        noTransaction.setLayoutParams(noTransactionParams);
        noTransaction.setText("No Transactions!");
        noTransaction.setGravity(Gravity.CENTER);
        noTransaction.setTextSize(16.0f);
        // Starts hidden; updateTransactionList shows it only when the current adapter has zero
        // groups.
        noTransaction.setVisibility(View.GONE);

        dateText = (TextSwitcher) listHeaderView.findViewById(R.id.date_switcher);
        // TextSwitcher needs this factory to create the two TextViews it alternates between.
        // setDate below relies on those views existing.
        dateText.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myDateText = new TextView(MainActivity.this);
                myDateText.setGravity(Gravity.CENTER);
                myDateText.setTextSize(18.0f);
                myDateText.setTextColor(getResources().getColor(R.color.white));
                return myDateText;
            }
        });

        // Declare in and out animations and load them using AnimationUtils class
        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        // set the animation type of textSwitcher
        dateText.setInAnimation(in);
        dateText.setOutAnimation(out);
        setDate();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
                // as is. The time of day is left unchanged.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Updates the header text and then rebuilds the chart and the list for the new
                // date. This is the same refresh the arrow buttons perform.
                setDate();
                addAndUpdateData();
                updateTransactionList();
            }
        };

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(MainActivity.this, date,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        ImageButton dateBack = (ImageButton) listHeaderView.findViewById(R.id.date_back);
        ImageButton dateForward = (ImageButton) listHeaderView.findViewById(R.id.date_forward);

        dateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one day in daily mode and one month in monthly mode. Calendar.add carries
                // across boundaries, e.g. the first of a month minus one day lands on the previous
                // month's last day. A day-of-month past the target month's length is clamped, e.g.
                // day 31 plus one month lands on the 28th, 29th or 30th.
                if (sharedPreferences.getBoolean(DAILY_MONTHLY, true)) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                } else {
                    calendar.add(Calendar.MONTH, -1);
                }
                setDate();
                addAndUpdateData();
                updateTransactionList();
            }
        });
        dateForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferences.getBoolean(DAILY_MONTHLY, true)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    calendar.add(Calendar.MONTH, 1);
                }
                setDate();
                addAndUpdateData();
                updateTransactionList();
            }
        });
    }

    /**
     * Reads the grouping and period preferences, loads the group rows and their transactions for
     * the selected date, and installs a fresh adapter. Nothing is reused from the previous call,
     * so the list always mirrors the database at call time.
     */
    public void updateTransactionList() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When true, transactions are grouped by account; otherwise by category.
        boolean accPref = sharedPrefs.getBoolean("accounts_sort", false);
        boolean dailyView = sharedPrefs.getBoolean(DAILY_MONTHLY, true);

        if (!accPref) {
            if (dailyView) {
                // Daily queries use the full yyyy-MM-dd date. Monthly queries use the yyyy-MM-
                // prefix, which is a four-digit year, a two-digit month and a trailing dash, and
                // identifies the whole month.
                headerCategoryArrayList = db.getNonNullCategoryListAlphabetical(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                childCategoryArrayList = new HashMap<>();

                // Runs one database query per group to fetch that group's transactions, so the
                // query count grows with the number of groups shown.
                for (Category category : headerCategoryArrayList) {
                    List<Transaction> childData = db.getAllTransactionsByDateCategory(category.getCategory(),
                            new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));

                    childCategoryArrayList.put(category, childData);
                }
            } else {
                headerCategoryArrayList = db.getNonNullCategoryMonthlyListAlphabetical(new SimpleDateFormat("yyyy-MM-", Locale.US).format(calendar.getTime()));
                childCategoryArrayList = new HashMap<>();

                for (Category category : headerCategoryArrayList) {
                    List<Transaction> childData = db.getAllTransactionsByMonthCategory(category.getCategory(),
                            new SimpleDateFormat("yyyy-MM-", Locale.US).format(calendar.getTime()));

                    childCategoryArrayList.put(category, childData);
                }
            }
            categoryAdapter = new CategoryListAdapterExpandable(this, headerCategoryArrayList, childCategoryArrayList);
            categoryAdapter.notifyDataSetChanged();
            // Zero groups means no transactions for the period, so the footer message is shown in
            // place of an empty list.
            if (categoryAdapter.getGroupCount() != 0)
                noTransaction.setVisibility(View.GONE);
            else
                noTransaction.setVisibility(View.VISIBLE);
            transactionList.setAdapter(categoryAdapter);
        } else {
            if (dailyView) {
                // Same construction as the category branch, keyed by account name and using the
                // matching daily or monthly queries.
                headerAccountArrayList = db.getNonNullAccountListAlphabetical(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
                childAccountArrayList = new HashMap<>();

                for (Account account : headerAccountArrayList) {
                    List<Transaction> childData = db.getAllTransactionsByDateAccount(account.getAccount(),
                            new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));

                    childAccountArrayList.put(account, childData);
                }
            } else {
                headerAccountArrayList = db.getNonNullAccountMonthlyListAlphabetical(new SimpleDateFormat("yyyy-MM-", Locale.US).format(calendar.getTime()));
                childAccountArrayList = new HashMap<>();

                for (Account account : headerAccountArrayList) {
                    List<Transaction> childData = db.getAllTransactionsByMonthAccount(account.getAccount(),
                            new SimpleDateFormat("yyyy-MM-", Locale.US).format(calendar.getTime()));

                    childAccountArrayList.put(account, childData);
                }
            }
            accountAdapter = new AccountListAdapterExpandable(this, headerAccountArrayList, childAccountArrayList);
            accountAdapter.notifyDataSetChanged();

            if (accountAdapter.getGroupCount() != 0)
                noTransaction.setVisibility(View.GONE);
            else
                noTransaction.setVisibility(View.VISIBLE);
            transactionList.setAdapter(accountAdapter);
        }
    }

    private void setupPieChart() {
        // Blank description and center text, with a large hole radius, so the chart draws as a
        // thin ring behind the date header.
        pieChart.setDescription("");
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(85f);
        pieChart.setTransparentCircleRadius(90f);
        pieChart.setCenterText("");
        pieChart.setCenterTextSize(16f);

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setXEntrySpace(20f);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextColor(Color.WHITE);
        l.setTextSize(14f);
    }

    private void startWithdrawFragment() {
        FragmentManager fm = getSupportFragmentManager();
        new WithdrawFragment().show(fm, "withdraw_fragment");
    }

    private void startDepositFragment() {
        FragmentManager fm = getSupportFragmentManager();
        new DepositFragment().show(fm, "deposit_fragment");
    }

    /**
     * Passes the transaction id and the selected day to the edit dialog under the argument keys ID
     * and Date.
     */
    private void startUpdateFragment(int id, String date) {
        FragmentManager fm = getSupportFragmentManager();
        UpdateTransactionFragment updateTransactionFragment = new UpdateTransactionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ID", id);
        bundle.putString("Date", date);
        updateTransactionFragment.setArguments(bundle);
        updateTransactionFragment.show(fm, "update_transaction_fragment");
    }

    private void startExportFragment() {
        FragmentManager fm = getSupportFragmentManager();
        new ExportDatabaseAsCSV().show(fm, "export_CSV_fragment");
    }


    // ArrayLists of type Entry are used to store X and Y values of a chart before they are given to a DataSet.
    public void addAndUpdateData() {
        // Builds the pie from two separate queries: the withdrawal totals per category and the
        // category names. These are paired by list index, so both queries must return categories
        // in the same order and count.
        ArrayList<Entry> yVals1 = new ArrayList<>();
        List<Double> yData;
        List<String> xData;

        // Mode and date formats match updateTransactionList: a full day in daily mode, a
        // year-month prefix in monthly mode.
        if (sharedPreferences.getBoolean(DAILY_MONTHLY, true)) {
            yData = db.getWithdrawCategoryTransactionsByDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
            xData = db.getWithdrawCategoryListAlphabetical(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime()));
        } else {
            yData = db.getWithdrawCategoryTrasnactionsByMonth(new SimpleDateFormat("yyyy-MM-", Locale.US).format(calendar.getTime()));
            xData = db.getMonthlyWithdrawCategoryListAlphabetical(new SimpleDateFormat("yyyy-MM-", Locale.US).format(calendar.getTime()));
        }

        // An empty period still gets one slice, labelled "No Transactions Yet" with value 0.00, so
        // the chart has data to draw. These lists are modified in place.
        if (xData.size() == 0)
            xData.add("No Transactions Yet");
        if (yData.size() == 0)
            yData.add(0.00);

        // Each value becomes an Entry whose x index is its position, e.g. the third total gets
        // index 2 and takes the third label in xVals.
        int i = 0;
        for (double c : yData)
            yVals1.add(new Entry((float) c, i++));

        ArrayList<String> xVals = new ArrayList<>();
        for (String s : xData)
            xVals.add(s);

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(0f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<>();

        // Twelve fixed slice colors. The chart library reuses them in order when there are more
        // slices than colors, so the thirteenth slice repeats the first color.
        int[] colorArray = {
                Color.parseColor("#F44336"), Color.parseColor("#3F51B5"), Color.parseColor("#607D8B"), Color.parseColor("#9C27B0"),
                Color.parseColor("#E91E63"), Color.parseColor("#009688"), Color.parseColor("#03A9F4"), Color.parseColor("#00BCD4"),
                Color.parseColor("#4CAF50"), Color.parseColor("#FFC107"), Color.parseColor("#FF9800"), Color.parseColor("#FF5722")
        };

        for (int c : colorArray)
            colors.add(c);

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // Values are formatted as percentages, but the text color is transparent, so slices show
        // no value labels.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(Color.TRANSPARENT);
        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        pieChart.notifyDataSetChanged();

        // Replays the grow-in animation over 1500 ms on every refresh, including date steps and
        // mode toggles.
        pieChart.animateY(1500, Easing.EasingOption.EaseInOutSine);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        MenuItem view = menu.findItem(R.id.daily_monthly);

        // The item is titled with the mode a tap would switch to, so the daily view shows "Monthly
        // View".
        if (sharedPreferences.getBoolean(DAILY_MONTHLY, true)) {
            view.setTitle("Monthly View");
        } else {
            view.setTitle("Daily View");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Relies on onCreateOptionsMenu having stored menu before any item can be selected.
        MenuItem view = menu.findItem(R.id.daily_monthly);

        switch (id) {
            case R.id.daily_monthly: {
                // Flips the stored mode first; the title check that follows then reads the new
                // value.
                toggleView();
                if (sharedPreferences.getBoolean(DAILY_MONTHLY, true)) view.setTitle("Monthly View");
                else view.setTitle("Daily View");
                break;
            }
            case R.id.action_categories: {
                Intent intentCategories = new Intent(this, CategoriesActivity.class);
                startActivity(intentCategories);
                break;
            }
            case R.id.action_accounts: {
                Intent intentAccounts = new Intent(this, AccountsActivity.class);
                startActivity(intentAccounts);
                break;
            }
            case R.id.action_preferences: {
                Intent intentPreferences = new Intent(this, MyPreferenceActivity.class);
                startActivity(intentPreferences);
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void toggleView() {

        // Inverts the stored boolean and then refreshes header text, list and chart. The order
        // matters because each of these reads the mode back from preferences.
        if (sharedPreferences.getBoolean(DAILY_MONTHLY, true)) {
            sharedPreferences.edit().putBoolean(DAILY_MONTHLY, false).apply();
        } else {
            sharedPreferences.edit().putBoolean(DAILY_MONTHLY, true).apply();
        }
        setDate();
        updateTransactionList();
        addAndUpdateData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the list and the chart on return from other screens, where transactions,
        // categories or accounts may have changed.
        updateTransactionList();
        addAndUpdateData();
        // Offers the currency selector whenever a currency symbol or name is still missing after
        // returning to this screen.
        checkCurrency();
        // If the first-run flag is still true on return, for instance after leaving the
        // introduction screen, this activity closes instead of showing its data.
        if (sharedPreferences.getBoolean(FIRST_RUN, true)) {
            finish();
        }
    }

    public void setDate() {

        if (sharedPreferences.getBoolean(DAILY_MONTHLY, true)) {
            // Daily mode shows weekday, two-digit day and month name; monthly mode shows month
            // name and four-digit year. Both use US locale names.
            dateText.setText(new SimpleDateFormat("EEEE, dd MMMM", Locale.US).format(calendar.getTime()));
        } else {
            dateText.setText(new SimpleDateFormat("MMMM, yyyy", Locale.US).format(calendar.getTime()));
        }
    }

    /**
     * Expands the group whose name matches, in whichever adapter the accounts_sort preference
     * selects. updateTransactionList must already have built that adapter with the same preference
     * value.
     */
    public void expandGroup(String name) {
        boolean accSort = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("accounts_sort", false);

        if (!accSort) {
            transactionList.expandGroup(categoryAdapter.getGroupByName(name));
        }else {
            transactionList.expandGroup(accountAdapter.getGroupByName(name));
        }
    }

    /**
     * Returns the live instance, not a copy, so a caller that changes it also changes the date
     * this screen uses on its next refresh.
     */
    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Undo assumes the transaction just added is still the newest database entry. It deletes that
     * entry and applies the negated amount to its category and account totals, e.g. an amount of
     * 25.00 is reversed by updating both with -25.00.
     */
    public void makeSnackBar(final Transaction transaction) {
        Snackbar.make(coordinatorLayout, "Transaction Added", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        db.deleteMostRecentEntry();
                        db.updateCategory(new Category(transaction.getCategory(), transaction.getAmount().multiply(new BigDecimal(-1))));
                        db.updateAccount(new Account(transaction.getAccount(), transaction.getAmount().multiply(new BigDecimal(-1))));
                        updateTransactionList();
                        addAndUpdateData();
                    }
                }).show();
    }
    /**
     * Undo re-inserts the deleted transaction and reapplies its full amount to the category and
     * account totals, mirroring the reversal in makeSnackBar. It then redraws the list and chart.
     */
    public void undoDeleteSnackBar(final Transaction transaction) {
        Snackbar.make(coordinatorLayout, "Transaction Deleted", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        db.addTransaction(transaction);
                        db.updateCategory(new Category(transaction.getCategory(), transaction.getAmount()));
                        db.updateAccount(new Account(transaction.getAccount(), transaction.getAmount()));
                        updateTransactionList();
                        addAndUpdateData();
                    }
                }).show();
    }

}
