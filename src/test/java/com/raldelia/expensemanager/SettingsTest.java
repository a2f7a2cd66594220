/*
 * Opens the preference screen under Robolectric and drives its preferences through their click
 * listeners and checkbox states. It then checks the summaries, stored preferences, scheduled
 * alarms, toasts, dialogs and files that result. open() must run before tap() or summary(),
 * because both read the fragment it stores, and every test calls introduced() first. Backups are
 * checked as real files in the Backups folder, opened read-only with SQLite. CSV exports are
 * checked against the lines written under CSV Exports.
 */
package com.raldelia.expensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SettingsTest extends AppTest {
    private MyPreferenceActivity activity;
    private PreferenceFragment settings;

    private void open() {
        activity = Robolectric.buildActivity(MyPreferenceActivity.class).setup().get();
        // The preference fragment is found by the id of the container it sits in and cast to
        // PreferenceFragment.
        settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Calls the preference's click listener directly instead of simulating a touch, so a key with
     * no preference or no listener throws NullPointerException.
     */
    private void tap(String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        idle();
    }

    private String summary(String key) {
        return String.valueOf(settings.findPreference(key).getSummary());
    }

    /**
     * Counts the alarms held by Robolectric's shadow AlarmManager; the automatic backup checkbox
     * takes this from 0 to 1 and back.
     */
    private int alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    @Test
    public void togglesSummariesAlarmCurrencyIntroAndEasterEgg() throws Exception {
        introduced();
        open();
        CheckBoxPreference sort = (CheckBoxPreference) settings.findPreference("accounts_sort");
        CheckBoxPreference backup = (CheckBoxPreference) settings.findPreference("automatic_backup");
        assertEquals(app.getString(R.string.account_sort_summary_category), summary("accounts_sort"));
        assertTrue(backup.isChecked());

        // Setting the checkbox goes through the preference's change handling, so the summary text
        // switches and the ACCOUNTS_SORT flag is saved.
        sort.setChecked(true);
        assertEquals(app.getString(R.string.account_sort_summary_account), summary("accounts_sort"));
        assertTrue(prefs().getBoolean(MyPreferenceActivity.ACCOUNTS_SORT, false));
        backup.setChecked(false);
        assertEquals(app.getString(R.string.auto_backup_summary_cancelled), summary("automatic_backup"));
        assertEquals(0, alarms());
        backup.setChecked(true);
        assertEquals(app.getString(R.string.auto_backup_summary), summary("automatic_backup"));
        assertEquals(1, alarms());

        tap("currency_preference");
        // The currency picked in the dialog is saved under CURRENCY_NAME and also becomes the
        // preference summary.
        chooseCurrency(shownDialog(activity, "currency_selector"), "GBP");
        assertEquals("GBP", prefs().getString(MainActivity.CURRENCY_NAME, ""));
        assertEquals("GBP", summary("currency_preference"));

        tap("intro_screen");
        assertEquals(IntroductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Taps 1 and 2 show no checked toast, then taps 3 to 6 each toast 7 - i: tap 3 says "4
        // more to go..." and tap 6 says "1 more to go...", four toasts in all.
        for (int i = 1; i <= 6; i++) {
            tap("build_number");
            if (i > 2) assertEquals((7 - i) + " more to go...", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(4, ShadowToast.shownToastCount());
        // The latest dialog is kept before the seventh tap so the easter egg dialog can be told
        // apart from one shown earlier, such as the currency selector.
        Dialog before = ShadowDialog.getLatestDialog();
        tap("build_number");
        Dialog egg = ShadowDialog.getLatestDialog();
        assertTrue(egg != before && egg.isShowing());
        assertNotNull(find(egg.getWindow().getDecorView(), View.NO_ID, "You found the easter egg!"));
        // The shared static press counter reads 0 again once the egg has been shown.
        assertEquals(0, MyPreferenceActivity.pressCount);
    }

    /**
     * listFiles returns null when the folder is missing or is not a directory, so an empty array
     * stands in for that case.
     */
    private File[] backups() {
        File[] files = appFolder("Backups").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Reads account names from the backup file itself, in name order, so the check sees the copy
     * rather than the live database.
     */
    private static List<String> accountsIn(File database) {
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        android.database.Cursor c = copy.rawQuery("SELECT accountName FROM accountstable ORDER BY accountName", null);
        List<String> names = new java.util.ArrayList<>();
        while (c.moveToNext()) names.add(c.getString(0));
        c.close();
        copy.close();
        return names;
    }

    @Test
    public void backsUpTheLiveDatabase() throws Exception {
        introduced();
        open();
        tap("backup");
        assertEquals("Backup Complete!", ShadowToast.getTextOfLatestToast());
        File[] files = backups();
        assertEquals(1, files.length);
        // The name is "Backup " followed by six dash-separated digit groups of 4, 2, 2, 2, 2 and 2
        // digits, ending in .db.
        assertTrue(files[0].getName().matches("Backup \\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}\\.db"));
        assertEquals(Arrays.asList("Bank", "Cash"), accountsIn(files[0]));

        // Nowhere to write the copy: it says so.
        for (File f : files) assertTrue(f.delete());
        // File.delete fails on a directory that still holds files, hence the loop above; an
        // ordinary file under the folder's name then leaves the backup nowhere to be written.
        assertTrue(appFolder("Backups").delete() && appFolder("Backups").createNewFile());
        tap("backup");
        assertEquals("Backup Failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoresAChosenBackup() throws Exception {
        introduced();
        open();
        tap("restore");
        ImportDialog restore = shownDialog(activity, "import_dialog");
        ListView files = view(restore, R.id.currency_list);
        // With no backups, the list holds a single "No Backups Found" row; tapping it closes the
        // dialog and changes nothing.
        tapRow(files, android.R.id.text1, "No Backups Found");
        assertFalse(restore.isAdded());
        assertEquals(2, new TransactionDatabaseHandler(app).getNumAccounts());

        // The backup is made before Savings is added, so it holds two accounts while the live
        // database holds three.
        tap("backup");
        db.addAccount(new Account("Savings", new BigDecimal("10")));
        db.close();
        assertEquals(3, new TransactionDatabaseHandler(app).getNumAccounts());

        tap("restore");
        restore = shownDialog(activity, "import_dialog");
        tapRow(view(restore, R.id.currency_list), android.R.id.text1, backups()[0].getName());
        assertEquals("Restore Complete!", ShadowToast.getTextOfLatestToast());
        // Restoring the copy takes the count from 3 back to 2, after which isAccountNameValid
        // returns true for Savings.
        assertEquals(2, new TransactionDatabaseHandler(app).getNumAccounts());
        assertTrue(new TransactionDatabaseHandler(app).isAccountNameValid("Savings"));

        // A backup removed from the card while the list shows it: the data stays, and it says so.
        tap("restore");
        restore = shownDialog(activity, "import_dialog");
        // The row stays in the open list after its file is deleted, so the tap reaches a file that
        // no longer exists.
        File gone = backups()[0];
        assertTrue(gone.delete());
        tapRow(view(restore, R.id.currency_list), android.R.id.text1, gone.getName());
        assertEquals("Restore Failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new TransactionDatabaseHandler(app).getNumAccounts());
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void exportsFilteredTransactionsToCsv() throws Exception {
        introduced();
        // Today's date in the stored yyyy-MM-dd form, with the US locale fixed so the format does
        // not depend on the device locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        db.addTransaction(new Transaction(today, "Cash", new BigDecimal("-8.5"), "Food", "lunch"));
        db.addTransaction(new Transaction(today, "Bank", new BigDecimal("100"), "Salary", "pay"));
        // This 2020 Cash row is left out of the first export and comes back in the second, where
        // the whole database is exported.
        db.addTransaction(new Transaction("2020-01-01", "Cash", new BigDecimal("-3"), "Food", "old"));
        // Category totals are set to the sums of the rows just added: -8.5 plus -3 gives -11.5 for
        // Food.
        db.updateCategory(new Category("Food", new BigDecimal("-11.5")));
        db.updateCategory(new Category("Salary", new BigDecimal("100")));
        open();

        tap("export_CSV");
        ExportDatabaseAsCSV export = shownDialog(activity, "export_CSV_fragment");
        ((EditText) view(export, R.id.file_name)).setText("cash today");
        // With account Cash and the dates left as the dialog opens, only today's lunch row is
        // written; the Bank salary and the 2020 row drop out.
        select((Spinner) view(export, R.id.export_account_selection), "Cash");
        press(export, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("\"DATE\",\"ACCOUNT\",\"AMOUNT ($)\",\"CATEGORY\",\"COMMENT\"",
                "\"" + today + "\",\"Cash\",\"-8.5\",\"Food\",\"lunch\""), lines(new File(appFolder("CSV Exports"), "cash today.csv")));

        tap("export_CSV");
        export = shownDialog(activity, "export_CSV_fragment");
        select((Spinner) view(export, R.id.export_category_selection), "Food");
        ((CheckBox) view(export, R.id.export_whole_database)).setChecked(true);
        // Ticking the whole-database box disables the from-date field, and leaving the file name
        // unchanged gives a file whose name starts with "Expense Manager-".
        assertFalse(view(export, R.id.from_date).isEnabled());
        press(export, DialogInterface.BUTTON_POSITIVE);
        File[] made = appFolder("CSV Exports").listFiles((dir, name) -> name.startsWith("Expense Manager-"));
        assertEquals(1, made.length);
        // Rows come out oldest first, 2020-01-01 before today; the salary row is not in Food and
        // is left out.
        assertEquals(Arrays.asList("\"DATE\",\"ACCOUNT\",\"AMOUNT ($)\",\"CATEGORY\",\"COMMENT\"",
                "\"2020-01-01\",\"Cash\",\"-3\",\"Food\",\"old\"", "\"" + today + "\",\"Cash\",\"-8.5\",\"Food\",\"lunch\""),
                lines(made[0]));
    }
}
