/*
 * Exercises the main screen after the introduction: the layout, recording deposits and
 * withdrawals, browsing by day or month grouped by category or account, and editing or deleting a
 * transaction with snackbar undo. Helpers read the expandable list's group headers as name and
 * total, and fill a transaction dialog's amount, spinners and comment. amountError presses the
 * positive button and reads back the amount's error. Each test calls introduced() before start(),
 * so the activity opens on the seeded accounts, categories and currency.
 */
package com.raldelia.expensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class MainActivityTest extends AppTest {

    private MainActivity start() {
        // setup runs create, start, resume and makes the activity visible, so views are laid out
        // and have sizes.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String day(Calendar calendar) {
        // Formats a day as the stored yyyy-MM-dd text; Locale.US keeps the digits ASCII under any
        // default locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    private static ExpandableListAdapter list(MainActivity activity) {
        return ((ExpandableListView) activity.findViewById(R.id.transactionList)).getExpandableListAdapter();
    }

    private static List<String> groups(MainActivity activity) {
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list(activity);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group view is built with no convertView or parent, so every read gets a fresh
            // view.
            View row = adapter.getGroupView(i, false, null, null);
            names.add(((TextView) row.findViewById(R.id.header_text_view)).getText() + " "
                    + ((TextView) row.findViewById(R.id.header_total_view)).getText());
        }
        return names;
    }

    /**
     * The date text. Robolectric's ViewAnimator shadow keeps its own displayed child, so here the
     * real TextSwitcher always writes the view that getNextView names.
     */
    private static String shown(TextSwitcher date) {
        return ((TextView) date.getNextView()).getText().toString();
    }

    private DepositFragment openDeposit(MainActivity activity) {
        activity.findViewById(R.id.fabDeposit).performClick();
        return shownDialog(activity, "deposit_fragment");
    }

    private void fill(android.support.v4.app.DialogFragment dialog, String amount, String category, String account, String comment) {
        ((EditText) view(dialog, R.id.transaction_amount)).setText(amount);
        select((Spinner) view(dialog, R.id.transactionCategorySelection), category);
        select((Spinner) view(dialog, R.id.transactionAccountSelection), account);
        ((AutoCompleteTextView) view(dialog, R.id.transaction_comment)).setText(comment);
    }

    /** Presses the dialog's positive button with the amount typed, and returns the amount's error. */
    private static String amountError(android.support.v4.app.DialogFragment dialog, String amount) {
        ((EditText) view(dialog, R.id.transaction_amount)).setText(amount);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // String.valueOf gives "null" when no error is set.
        return String.valueOf(((TextInputLayout) view(dialog, R.id.amount_transaction_wrapper)).getError());
    }

    @Test
    public void startsWithToolbarChartListAndButtons() {
        introduced();
        MainActivity activity = start();

        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.chart) instanceof PieChart);
        assertTrue(activity.findViewById(R.id.transactionList) instanceof ExpandableListView);
        assertTrue(activity.findViewById(R.id.fabDeposit) instanceof FloatingActionButton);
        assertTrue(activity.findViewById(R.id.fabWithdraw) instanceof FloatingActionButton);
        assertLabelBeside(activity, "Deposit", R.id.fabDeposit);
        assertLabelBeside(activity, "Withdraw", R.id.fabWithdraw);
    }

    /** The word shows on or just left of its button, at the button's height. */
    private static void assertLabelBeside(MainActivity activity, String word, int buttonId) {
        // NO_ID lets find match any TextView under the main layout that shows the word.
        View label = find(activity.findViewById(R.id.main_layout), View.NO_ID, word);
        View button = activity.findViewById(buttonId);
        assertTrue(word, label != null && label.isShown());
        // The label's vertical middle must fall inside the button's top and bottom, and its right
        // edge must lie between 16 pixels left of the button and the button's right edge. For a
        // button spanning 100 to 156, a right edge of 90 passes and 80 fails.
        int middle = (label.getTop() + label.getBottom()) / 2;
        assertTrue(word, middle > button.getTop() && middle < button.getBottom()
                && label.getRight() <= button.getRight() && label.getRight() >= button.getLeft() - 16);
    }

    @Test
    public void recordsDepositsAndUndoesTheLast() {
        introduced();
        MainActivity activity = start();
        DepositFragment dialog = openDeposit(activity);

        // An empty amount and a lone "." are both refused, the dialog stays open, and nothing is
        // stored.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Amount!", ((TextInputLayout) view(dialog, R.id.amount_transaction_wrapper)).getError().toString());
        assertEquals("Invalid Amount!", amountError(dialog, "."));
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(db.getAllTransactions().isEmpty());

        // The comment " June pay " is stored trimmed, and the transaction's date is the activity's
        // calendar day.
        fill(dialog, "1200.50", "Salary", "Bank", " June pay ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        dialog = openDeposit(activity);
        fill(dialog, "40", "Deposit", "Cash", "gift");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // Each deposit adds to its account and its category, which both start at zero: Bank and
        // Salary reach 1200.5, Cash reaches 40.
        assertEquals(0, new BigDecimal("1200.5").compareTo(db.getAccount("Bank").getBalance()));
        assertEquals(0, new BigDecimal("40").compareTo(db.getAccount("Cash").getBalance()));
        assertEquals(0, new BigDecimal("1200.5").compareTo(db.getCategory("Salary").getAmount()));
        Transaction pay = db.getAllTransactions().get(0);
        assertEquals(Arrays.asList(day(activity.getCalendar()), "Bank", "Salary", "June pay"),
                Arrays.asList(pay.getDate(), pay.getAccount(), pay.getCategory(), pay.getComment()));
        // Groups are per category, alphabetical, each with its sum, and deposits show with no
        // sign.
        assertEquals(Arrays.asList("Deposit $40", "Salary $1200.5"), groups(activity));
        // Saving sets CHANGES_MADE, the flag the backup alarm checks.
        assertTrue(prefs().getBoolean(MainActivity.CHANGES_MADE, false));

        // Undo removes only the last transaction, the 40 gift, and takes its amount back out of
        // Cash and Deposit.
        snackbarAction(activity.findViewById(R.id.main_layout), "Transaction Added");
        assertEquals(1, db.getAllTransactions().size());
        assertEquals(0, BigDecimal.ZERO.compareTo(db.getAccount("Cash").getBalance()));
        assertEquals(0, BigDecimal.ZERO.compareTo(db.getCategory("Deposit").getAmount()));
        assertEquals(Arrays.asList("Salary $1200.5"), groups(activity));
    }

    @Test
    public void recordsWithdrawalsNegativeAndChartsThemByCategory() {
        introduced();
        MainActivity activity = start();
        activity.findViewById(R.id.fabWithdraw).performClick();
        WithdrawFragment dialog = shownDialog(activity, "withdraw_fragment");

        // Zero is refused the same way as an empty amount.
        fill(dialog, "0", "Food", "Cash", "");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Amount!", ((TextInputLayout) view(dialog, R.id.amount_transaction_wrapper)).getError().toString());
        assertEquals("Invalid Amount!", amountError(dialog, "."));
        assertTrue(db.getAllTransactions().isEmpty());

        // Three withdrawals typed as positive amounts; each is stored negative.
        String[][] withdrawals = {{"12", "Food", "Cash"}, {"30", "Bills", "Bank"}, {"3.5", "Food", "Bank"}};
        for (String[] w : withdrawals) {
            activity.findViewById(R.id.fabWithdraw).performClick();
            dialog = shownDialog(activity, "withdraw_fragment");
            fill(dialog, w[0], w[1], w[2], "lunch");
            press(dialog, DialogInterface.BUTTON_POSITIVE);
        }

        // Cash gets -12, Bank gets -30 - 3.5 = -33.5, and Food gets -12 - 3.5 = -15.5; the first
        // stored transaction holds -12.
        assertEquals(0, new BigDecimal("-12").compareTo(db.getAccount("Cash").getBalance()));
        assertEquals(0, new BigDecimal("-33.5").compareTo(db.getAccount("Bank").getBalance()));
        assertEquals(0, new BigDecimal("-15.5").compareTo(db.getCategory("Food").getAmount()));
        assertEquals(0, new BigDecimal("-12").compareTo(db.getAllTransactions().get(0).getAmount()));
        // Group totals put the minus before the currency symbol.
        assertEquals(Arrays.asList("Bills -$30", "Food -$15.5"), groups(activity));

        // The pie slices follow the groups' order but take positive values: 30 for Bills and 15.5
        // for Food.
        PieData pie = ((PieChart) activity.findViewById(R.id.chart)).getData();
        assertEquals(Arrays.asList("Bills", "Food"), pie.getXVals());
        assertEquals(30f, pie.getDataSet().getYVals().get(0).getVal(), 0.001);
        assertEquals(15.5f, pie.getDataSet().getYVals().get(1).getVal(), 0.001);
    }

    @Test
    public void browsesDaysAndMonthsByCategoryOrAccount() {
        introduced();
        // Four transactions on two consecutive days of one month and the first day of the next;
        // only the list is read, so no balances are seeded.
        db.addTransaction(new Transaction("2026-03-15", "Cash", new BigDecimal("-8"), "Food", "a"));
        db.addTransaction(new Transaction("2026-03-15", "Bank", new BigDecimal("-2"), "Food", "b"));
        db.addTransaction(new Transaction("2026-03-16", "Bank", new BigDecimal("100"), "Salary", "c"));
        db.addTransaction(new Transaction("2026-04-01", "Cash", new BigDecimal("-5"), "Bills", "d"));
        MainActivity activity = start();
        TextSwitcher date = activity.findViewById(R.id.date_switcher);
        ListView transactions = activity.findViewById(R.id.transactionList);

        date.performClick();
        // Tapping the date opens a DatePickerDialog; setting a day and pressing its positive
        // button moves the view to that day.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.MARCH, 16);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The daily header reads weekday, day and month, and only that day's Salary group shows.
        assertEquals("Monday, 16 March", shown(date));
        assertEquals(Arrays.asList("Salary $100"), groups(activity));

        // Back moves one day, where the two Food withdrawals sum to -8 + -2 = -10.
        activity.findViewById(R.id.date_back).performClick();
        assertEquals("Sunday, 15 March", shown(date));
        assertEquals(Arrays.asList("Food -$10"), groups(activity));
        // The last position of the list's adapter is the view that reads No Transactions; it is
        // hidden while groups exist.
        View noTransactions = transactions.getAdapter().getView(transactions.getAdapter().getCount() - 1, null, transactions);
        assertEquals(View.GONE, noTransactions.getVisibility());

        // One more day back there is nothing stored, so no groups show and that same view instance
        // becomes visible.
        activity.findViewById(R.id.date_back).performClick();
        assertEquals(0, list(activity).getGroupCount());
        assertEquals("No Transactions!", ((TextView) noTransactions).getText().toString());
        assertEquals(View.VISIBLE, noTransactions.getVisibility());

        // The menu item switches to the month of the shown day. Both earlier days combine into
        // Food -10 and Salary 100, and the item's title changes to offer the daily view.
        shadowOf(activity).clickMenuItem(R.id.daily_monthly);
        assertEquals("March, 2026", shown(date));
        assertEquals(Arrays.asList("Food -$10", "Salary $100"), groups(activity));
        assertEquals("Daily View", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.daily_monthly).getTitle().toString());
        // In monthly mode, forward moves a whole month.
        activity.findViewById(R.id.date_forward).performClick();
        assertEquals("April, 2026", shown(date));
        assertEquals(Arrays.asList("Bills -$5"), groups(activity));

        activity.findViewById(R.id.date_back).performClick();
        // With ACCOUNTS_SORT set, updateTransactionList regroups the month by account: Bank -2 +
        // 100 = 98 and Cash -8, since Cash's -5 falls in the next month.
        prefs().edit().putBoolean(MyPreferenceActivity.ACCOUNTS_SORT, true).apply();
        activity.updateTransactionList();
        assertEquals(Arrays.asList("Bank $98", "Cash -$8"), groups(activity));

        shadowOf(activity).clickMenuItem(R.id.daily_monthly);
        // Switching back to daily returns to the day shown before monthly mode, and the account
        // grouping persists: the next day shows Bank -2 and Cash -8.
        assertEquals("Saturday, 14 March", shown(date));
        activity.findViewById(R.id.date_forward).performClick();
        assertEquals("Sunday, 15 March", shown(date));
        assertEquals(Arrays.asList("Bank -$2", "Cash -$8"), groups(activity));
        assertEquals("Monthly View", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.daily_monthly).getTitle().toString());
    }

    @Test
    public void editsAndDeletesATransactionWithUndo() {
        introduced();
        MainActivity activity = start();
        // The transactions are stored on the activity's own day, and the totals are seeded to
        // match. They are added after the activity started, so updateTransactionList is called to
        // redraw.
        String today = day(activity.getCalendar());
        db.addTransaction(new Transaction(today, "Cash", new BigDecimal("-20"), "Food", "pizza"));
        db.addTransaction(new Transaction(today, "Bank", new BigDecimal("-7"), "Others", "pens"));
        db.updateAccount(new Account("Cash", new BigDecimal("-20")));
        db.updateAccount(new Account("Bank", new BigDecimal("-7")));
        db.updateCategory(new Category("Food", new BigDecimal("-20")));
        db.updateCategory(new Category("Others", new BigDecimal("-7")));
        activity.updateTransactionList();
        ExpandableListView transactions = activity.findViewById(R.id.transactionList);

        tapChild(transactions, 0);
        UpdateTransactionFragment dialog = shownDialog(activity, "update_transaction_fragment");
        // The dialog shows the stored -20 without its sign.
        assertEquals("20", ((EditText) view(dialog, R.id.transaction_amount)).getText().toString());
        // An empty field and a lone "." are refused in the edit dialog too.
        assertEquals("Invalid Amount!", amountError(dialog, ""));
        assertEquals("Invalid Amount!", amountError(dialog, "."));

        // Moving the transaction to 35 on Bills and Bank removes the old -20 from Cash and Food
        // and applies -35 instead. That leaves Cash 0, Bank -7 - 35 = -42, Food 0 and Bills -35.
        fill(dialog, "35", "Bills", "Bank", "dinner");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, BigDecimal.ZERO.compareTo(db.getAccount("Cash").getBalance()));
        assertEquals(0, new BigDecimal("-42").compareTo(db.getAccount("Bank").getBalance()));
        assertEquals(0, BigDecimal.ZERO.compareTo(db.getCategory("Food").getAmount()));
        assertEquals(0, new BigDecimal("-35").compareTo(db.getCategory("Bills").getAmount()));
        // The edit rewrites transaction 1, the first one added, instead of storing a new row.
        Transaction edited = db.getTransaction(1);
        assertEquals(Arrays.asList("Bank", "Bills", "dinner"), Arrays.asList(edited.getAccount(), edited.getCategory(), edited.getComment()));
        assertEquals(0, new BigDecimal("-35").compareTo(edited.getAmount()));
        assertEquals(Arrays.asList("Bills -$35", "Others -$7"), groups(activity));

        // Group 0 is now Bills, so the tap reopens the edited transaction; the neutral button
        // deletes it at once and backs its -35 out of Bank and Bills.
        tapChild(transactions, 0);
        dialog = shownDialog(activity, "update_transaction_fragment");
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, db.getAllTransactions().size());
        assertEquals(0, new BigDecimal("-7").compareTo(db.getAccount("Bank").getBalance()));
        assertEquals(0, BigDecimal.ZERO.compareTo(db.getCategory("Bills").getAmount()));

        // Undo brings the transaction back with the same account and category totals as before the
        // delete.
        snackbarAction(activity.findViewById(R.id.main_layout), "Transaction Deleted");
        assertEquals(2, db.getAllTransactions().size());
        assertEquals(0, new BigDecimal("-42").compareTo(db.getAccount("Bank").getBalance()));
        assertEquals(0, new BigDecimal("-35").compareTo(db.getCategory("Bills").getAmount()));
        assertEquals(Arrays.asList("Bills -$35", "Others -$7"), groups(activity));
    }

    /** Expands the group and taps its first transaction, as a finger on the row would. */
    private static void tapChild(ExpandableListView transactions, int group) {
        // The group must be expanded before its child has a flat list position; the packed child
        // position is converted to that flat index, which performItemClick needs.
        transactions.expandGroup(group);
        View row = transactions.getExpandableListAdapter().getChildView(group, 0, false, null, transactions);
        int position = transactions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        transactions.performItemClick(row, position, 0);
        idle();
    }

    @Test
    public void asksForTheCurrencyOnReturnWhenNoneIsStored() throws Exception {
        introduced();
        // Removing both currency keys leaves no currency stored, while the rest of the
        // introduction's state stays.
        prefs().edit().remove(MainActivity.CURRENCY_SYMBOL).remove(MainActivity.CURRENCY_NAME).apply();
        db.addTransaction(new Transaction("2026-03-15", "Cash", new BigDecimal("-8"), "Food", "a"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Pins the calendar to the seeded transaction's day so the list has a group on which to
        // show the new symbol.
        activity.getCalendar().set(2026, Calendar.MARCH, 15);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("currency_selector"));

        // The selector was absent after the first start and must appear after this pause, stop,
        // restart and resume.
        controller.pause().stop().restart().resume();
        CurrencySelector selector = shownDialog(activity, "currency_selector");
        // chooseCurrency types jpy into the search and taps the one matching row.
        chooseCurrency(selector, "JPY");

        assertEquals("JPY", prefs().getString(MainActivity.CURRENCY_NAME, ""));
        String yen = Currency.getInstance("JPY").getSymbol();
        assertEquals(yen, prefs().getString(MainActivity.CURRENCY_SYMBOL, ""));
        // The group redraws with the yen symbol, and the selector closes without finishing the
        // activity.
        assertEquals(Arrays.asList("Food -" + yen + "8"), groups(activity));
        assertFalse(selector.isAdded());
        assertFalse(activity.isFinishing());
    }
}
