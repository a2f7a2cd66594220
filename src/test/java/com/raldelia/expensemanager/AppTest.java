package com.raldelia.expensemanager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the app after its introduction, and the taps a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected TransactionDatabaseHandler db;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = new TransactionDatabaseHandler(app);
        // Background tasks run at once on the calling thread; their results still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The list fragments and the settings keep static state, which outlives a test's
        // application here as it never would in one app process.
        for (Class<?> c : new Class<?>[]{AccountsListFragment.class, CategoriesListFragment.class,
                MyPreferenceActivity.MyPreferenceFragment.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        MyPreferenceActivity.pressCount = 0;
    }

    /** The state the introduction leaves: its accounts and categories, and a currency. */
    protected void introduced() {
        prefs().edit().putBoolean(MainActivity.FIRST_RUN, false)
                .putString(MainActivity.CURRENCY_SYMBOL, "$").putString(MainActivity.CURRENCY_NAME, "USD").apply();
        db.addAccount(new Account("Cash", new BigDecimal("0.0")));
        db.addAccount(new Account("Bank", new BigDecimal("0.0")));
        for (String c : new String[]{"Food", "Electronics", "Others", "Bills", "Health Care"})
            db.addCategory(new Category(c, new BigDecimal("0.0"), "withdraw"));
        db.addCategory(new Category("Deposit", new BigDecimal("0.0"), "deposit"));
        db.addCategory(new Category("Salary", new BigDecimal("0.0"), "deposit"));
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (a Filter answers from its own thread). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T shownDialog(FragmentActivity activity, String tag) {
        idle();
        T fragment = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    protected static void press(DialogFragment fragment, int whichButton) {
        ((AlertDialog) fragment.getDialog()).getButton(whichButton).performClick();
        idle();
    }

    protected static <V extends View> V view(DialogFragment fragment, int id) {
        return fragment.getDialog().findViewById(id);
    }

    protected static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** Taps the first row of a list (headers included in the positions) that shows the text. */
    protected static void tapRow(AdapterView<?> list, int textViewId, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ViewGroup) list);
            TextView label = row.findViewById(textViewId);
            if (label != null && text.equals(label.getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    /** Searches the currency selector for the code and taps its one row. */
    protected static void chooseCurrency(CurrencySelector selector, String code) throws InterruptedException {
        ListView currencies = view(selector, R.id.currency_list);
        ((EditText) view(selector, R.id.list_search)).setText(code.toLowerCase());
        waitFor(() -> currencies.getAdapter().getCount() == 1);
        tapRow(currencies, R.id.currency_name_view, code);
    }

    /** Presses the action of the snackbar that shows the message. */
    protected static void snackbarAction(View root, String message) {
        idle();
        View text = find(root, android.support.design.R.id.snackbar_text, message);
        assertNotNull("snackbar " + message, text);
        ((ViewGroup) text.getParent()).findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
    }

    /** The TextView under the view that shows the text, and has the id unless that is NO_ID. */
    protected static View find(View view, int id, String text) {
        if ((id == View.NO_ID || view.getId() == id) && view instanceof TextView
                && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static File appFolder(String sub) {
        return new File(Environment.getExternalStorageDirectory(), "Expense Manager/" + sub);
    }
}
