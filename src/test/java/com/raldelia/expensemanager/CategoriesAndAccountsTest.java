/*
 * Drives the categories and accounts screens through the dialogs and snackbars a user would tap.
 * Each test seeds the introduction's data plus one spent transaction, then checks the chart header
 * and the sorted rows. It then adds, renames and deletes entries, undoing the rename and the
 * delete through their snackbars. rows reads each named row as name and total, error reads a
 * TextInputLayout's message, and tapChart checks that touching the chart opens nothing. Both
 * screens share the categories_list and coordinator_account_category ids, so one set of helpers
 * serves both.
 */
package com.raldelia.expensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesAndAccountsTest extends AppTest {

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starting at the header count skips the chart at position 0, so only named rows are read,
        // each as name and total joined by a space, such as "Food $ 12.5".
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((android.widget.TextView) row.findViewById(R.id.name_view)).getText() + " "
                    + ((android.widget.TextView) row.findViewById(R.id.total_view)).getText());
        }
        return rows;
    }

    private static String error(android.support.v4.app.DialogFragment dialog, int wrapper) {
        // String.valueOf turns a missing error into "null", so comparing it with a message fails
        // as an assertion instead of throwing.
        return String.valueOf(((TextInputLayout) view(dialog, wrapper)).getError());
    }

    /** A finger's tap on the chart at the top of the list: it opens nothing. */
    private static void tapChart(android.support.v4.app.FragmentActivity activity, ListView list) {
        // The list's first child on screen is the chart header; the tap lands at its center.
        View chart = list.getChildAt(0);
        float x = chart.getWidth() / 2f, y = chart.getHeight() / 2f;
        // A down and then an up 50 ms later at the same spot, dispatched to the list so its own
        // touch handling sees a real tap rather than a performItemClick.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper for a whole second so any delayed click or long-press timeout has
        // fired before checking that no dialog fragment was added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void addsRenamesAndDeletesCategoriesWithUndo() {
        introduced();
        // updateCategory adds -12.5 to Food's zero total, and the matching transaction is stored
        // beside it, so the screen starts with one spent category.
        db.updateCategory(new Category("Food", new BigDecimal("-12.5")));
        db.addTransaction(new Transaction("2026-03-15", "Cash", new BigDecimal("-12.5"), "Food", "lunch"));
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.categories_list);
        View root = activity.findViewById(R.id.coordinator_account_category);
        assertTrue(list.getAdapter().getView(0, null, list) instanceof BarChart);
        // Rows come in alphabetical order and totals show without their sign: Food's -12.5 reads
        // "$ 12.5" and a zero total reads "$ 0".
        assertEquals(Arrays.asList("Bills $ 0", "Deposit $ 0", "Electronics $ 0", "Food $ 12.5", "Health Care $ 0",
                "Others $ 0", "Salary $ 0"), rows(list));
        tapChart(activity, list);

        activity.findViewById(R.id.fab_add_categories).performClick();
        AddCategoriesFragment add = shownDialog(activity, "add categories fragment");
        // An empty name is refused first, then a name already in use; each message goes on the
        // name's TextInputLayout while the dialog stays open.
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Name", error(add, R.id.category_name_wrapper));
        ((EditText) view(add, R.id.category_name)).setText("Food");
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals("A category by this name already exists", error(add, R.id.category_name_wrapper));
        ((EditText) view(add, R.id.category_name)).setText(" Travel ");
        select((Spinner) view(add, R.id.category_type_spinner), "Deposit");
        press(add, DialogInterface.BUTTON_POSITIVE);
        // The dialog only leaves once the add succeeds.
        assertFalse(add.isAdded());
        assertEquals("deposit", db.getCategory("Travel").getType());
        // Eight rows now, and the chart's x values list all eight names in the same alphabetical
        // order, so the header is rebuilt after the add.
        assertEquals(8, rows(list).size());
        assertEquals(Arrays.asList("Bills", "Deposit", "Electronics", "Food", "Health Care", "Others", "Salary", "Travel"),
                ((BarChart) list.getAdapter().getView(0, null, list)).getData().getXVals());

        tapRow(list, R.id.name_view, "Food");
        UpdateAndDeleteCategoryFragment update = shownDialog(activity, "update category");
        ((EditText) view(update, R.id.category_name)).setText("   ");
        press(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Name", error(update, R.id.category_name_wrapper));
        ((EditText) view(update, R.id.category_name)).setText("Salary");
        press(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("A category by this name already exists", error(update, R.id.category_name_wrapper));
        ((EditText) view(update, R.id.category_name)).setText("Groceries");
        press(update, DialogInterface.BUTTON_POSITIVE);
        // The rename reaches the transaction filed under Food and keeps the -12.5 total under
        // Groceries; isCategoryNameValid returning true for Food means that name is free again.
        assertEquals("Groceries", db.getAllTransactions().get(0).getCategory());
        assertEquals(0, new BigDecimal("-12.5").compareTo(db.getCategory("Groceries").getAmount()));
        assertTrue(db.isCategoryNameValid("Food"));
        // Undoing the rename puts Food back on the transaction, frees Groceries, and keeps Food's
        // withdraw type.
        snackbarAction(root, "Category Updated");
        assertEquals("Food", db.getAllTransactions().get(0).getCategory());
        assertTrue(db.isCategoryNameValid("Groceries"));
        assertEquals("withdraw", db.getCategory("Food").getType());

        tapRow(list, R.id.name_view, "Bills");
        update = shownDialog(activity, "update category");
        // The neutral button does not delete yet; it raises a confirmation snackbar, and Bills
        // stays in use until that snackbar's action is pressed.
        press(update, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(db.isCategoryNameValid("Bills"));
        snackbarAction(root, "Delete 'Bills'\nTransactions with this category will be saved");
        // Confirming removes the category and its row, while the message says its transactions
        // keep the category name.
        assertTrue(db.isCategoryNameValid("Bills"));
        assertEquals(7, rows(list).size());
        // Undoing the delete brings back the row and the withdraw type.
        snackbarAction(root, "Category Deleted");
        assertEquals("withdraw", db.getCategory("Bills").getType());
        assertEquals(8, rows(list).size());
    }

    /**
     * Mirrors the category test for accounts, with a starting balance field in the add dialog and
     * no balance field in the edit dialog.
     */
    @Test
    public void addsRenamesAndDeletesAccountsWithUndo() {
        introduced();
        // updateAccount adds -12.5 to Cash's zero balance, and the matching transaction is stored
        // beside it.
        db.updateAccount(new Account("Cash", new BigDecimal("-12.5")));
        db.addTransaction(new Transaction("2026-03-15", "Cash", new BigDecimal("-12.5"), "Food", "lunch"));
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.categories_list);
        View root = activity.findViewById(R.id.coordinator_account_category);
        assertTrue(list.getAdapter().getView(0, null, list) instanceof HorizontalBarChart);
        // Only the two accounts, alphabetical, with Cash's -12.5 shown unsigned.
        assertEquals(Arrays.asList("Bank $ 0", "Cash $ 12.5"), rows(list));
        tapChart(activity, list);
        // A row shown red for Cash's negative balance, reused for Bank, no longer reads red.
        View row = list.getAdapter().getView(2, null, list);
        // Position 2 is Cash (0 is the chart, 1 is Bank); passing Cash's row back as the
        // convertView for position 1 rebinds it to Bank.
        list.getAdapter().getView(1, row, list);
        assertTrue(((android.widget.TextView) row.findViewById(R.id.total_view)).getCurrentTextColor() != Color.RED);

        activity.findViewById(R.id.fab_add_categories).performClick();
        AddAccountsFragment add = shownDialog(activity, "add accounts");
        // An empty name and then a name already in use are refused on the name's wrapper, as in
        // the category dialog.
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Name", error(add, R.id.account_name_wrapper));
        ((EditText) view(add, R.id.account_name)).setText("Cash");
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals("An account by this name already exists", error(add, R.id.account_name_wrapper));
        ((EditText) view(add, R.id.account_name)).setText(" Savings ");
        EditText balance = view(add, R.id.account_initializing_balance);
        // A lone "." fails the amount check, with the message set on the EditText itself, and
        // Savings is not added because its name is still free.
        balance.setText(".");
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Amount!", String.valueOf(balance.getError()));
        assertTrue(db.isAccountNameValid("Savings"));
        balance.setText("250.75");
        press(add, DialogInterface.BUTTON_POSITIVE);
        // The typed 250.75 becomes Savings' starting balance, and both the rows and the chart's x
        // values keep alphabetical order.
        assertEquals(0, new BigDecimal("250.75").compareTo(db.getAccount("Savings").getBalance()));
        assertEquals(Arrays.asList("Bank $ 0", "Cash $ 12.5", "Savings $ 250.75"), rows(list));
        assertEquals(Arrays.asList("Bank", "Cash", "Savings"),
                ((HorizontalBarChart) list.getAdapter().getView(0, null, list)).getData().getXVals());

        tapRow(list, R.id.name_view, "Cash");
        UpdateAndDeleteAccountFragment update = shownDialog(activity, "edit account");
        // The edit dialog hides the balance field, so only the name can change here.
        assertEquals(View.GONE, view(update, R.id.account_balance_wrapper).getVisibility());
        ((EditText) view(update, R.id.account_name)).setText("");
        press(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid Name", error(update, R.id.account_name_wrapper));
        ((EditText) view(update, R.id.account_name)).setText("Wallet");
        press(update, DialogInterface.BUTTON_POSITIVE);
        // The rename reaches the transaction, and Cash's 12.5 now shows under Wallet, which sorts
        // last.
        assertEquals("Wallet", db.getAllTransactions().get(0).getAccount());
        assertEquals(Arrays.asList("Bank $ 0", "Savings $ 250.75", "Wallet $ 12.5"), rows(list));
        snackbarAction(root, "Account Modified");
        // Undoing the rename restores Cash on the transaction, and the -12.5 balance sits under
        // Cash again.
        assertEquals("Cash", db.getAllTransactions().get(0).getAccount());
        assertEquals(0, new BigDecimal("-12.5").compareTo(db.getAccount("Cash").getBalance()));

        tapRow(list, R.id.name_view, "Bank");
        update = shownDialog(activity, "edit account");
        // Deleting asks first through a snackbar; Bank stays until that action is pressed, then
        // its row goes, and the Account Deleted undo brings it back with its zero balance.
        press(update, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(db.isAccountNameValid("Bank"));
        snackbarAction(root, "Delete 'Bank'?\nTransactions on this account will be saved.");
        assertEquals(Arrays.asList("Cash $ 12.5", "Savings $ 250.75"), rows(list));
        snackbarAction(root, "Account Deleted");
        assertEquals(Arrays.asList("Bank $ 0", "Cash $ 12.5", "Savings $ 250.75"), rows(list));
    }
}
