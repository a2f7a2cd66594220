/*
 * Keeps an expense tracker's data in one SQLite database of three tables: individual transactions
 * with signed amounts, accounts with running balances, and categories with a running amount plus a
 * deposit or withdraw type. Writers insert rows or add deltas to stored balances. Readers return
 * single rows, name lists, or per-category and per-account totals for a day or a month, grouping
 * in Java over rows already sorted by the grouping column. Transactions refer to accounts and
 * categories only by name text, so a rename must be applied to both sides through separate calls.
 * CSV export, backup and restore run on AsyncTasks that report through toasts on the stored
 * context, and backup and restore copy the database file's raw bytes to and from a Backups folder
 * on external storage.
 */
package com.raldelia.expensemanager;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Handler class for the database
 */

public class TransactionDatabaseHandler extends SQLiteOpenHelper {

    // Transaction Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Dates are matched as text against caller strings with =, >= and <=. The month queries append
     * "01" and "31" to a prefix, so stored dates need to end in a two-digit day and sort in
     * calendar order for those ranges to hold.
     */
    private static final String KEY_DATE = "date";
    private static final String KEY_ACCOUNT = "account";
    /**
     * Signed amount: the withdraw queries select rows below zero, and the daily and monthly totals
     * keep the sign, so deposits and withdrawals under one name offset each other.
     */
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_COMMENT = "comment";

    // Account Table Columns names
    private static final String KEY_ACCOUNT_NAME = "accountName";
    private static final String KEY_BALANCE = "balance";
    /**
     * Milliseconds value that orders account names newest first; updateAccount refreshes it
     * whenever a balance changes.
     */
    private static final String KEY_TIME_ACCOUNT = "time";

    //    Category Table Colums
    private static final String KEY_CATEGORY_NAME = "category";
    private static final String KEY_CATEGORY_AMOUNT = "amount";
    /**
     * Holds TYPE_DEPOSIT or TYPE_WITHDRAW; the list and totals queries filter on these exact
     * strings, so a row with any other text appears in neither the deposit nor the withdraw lists.
     */
    private static final String KEY_CATEGORY_TYPE = "type";
    private static final String KEY_CATEGORY_TIME = "timestamp";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
     * drops and recreates all three tables.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "expenseManager";

    // Table names
    private static final String TABLE_TRANSACTIONS = "transactions";
    private static final String TABLE_ACCOUNTS = "accountstable";
    private static final String TABLE_CATEGORY = "categorytable";

    public static final String TYPE_DEPOSIT = "deposit";
    public static final String TYPE_WITHDRAW = "withdraw";

    /**
     * Used for dialogs, toasts, preferences, string resources and the database file path; the
     * export and import tasks show dialogs, so it must be able to host a window when those run.
     */
    private Context context;

    /**
     * The database file is not opened here; SQLiteOpenHelper opens it on the first
     * getReadableDatabase or getWritableDatabase call and runs onCreate then if the file does not
     * exist yet.
     */
    public TransactionDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Called when the database is created
    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid, so inserts that omit it get the next id. Readers
        // fetch columns by position, so this order (id, date, account, amount, category, comment)
        // is relied on by every SELECT * reader and by the CSV export.
        String CREATE_TRANSACTIONS_TABLE = "CREATE TABLE " + TABLE_TRANSACTIONS + " (" +
                KEY_ID + " INTEGER PRIMARY KEY, " + KEY_DATE + " DATE, " + KEY_ACCOUNT + " TEXT, " + KEY_AMOUNT + " DECIMAL, " + KEY_CATEGORY + " TEXT, " + KEY_COMMENT + " TEXT)";
        // Column order name, balance, time is read by position in getAllAccounts.
        String CREATE_ACCOUNTS_TABLE = "CREATE TABLE " + TABLE_ACCOUNTS + " ("
                + KEY_ACCOUNT_NAME + " TEXT, " + KEY_BALANCE + " DECIMAL, " + KEY_TIME_ACCOUNT + " INTEGER)";
        // Column order name, amount, type, timestamp is read by position in
        // getAllCategoryListAlphabetical and getCategory.
        String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_CATEGORY + " (" + KEY_CATEGORY_NAME + " TEXT, "
                + KEY_CATEGORY_AMOUNT + " DECIMAL, " + KEY_CATEGORY_TYPE + " TEXT, " + KEY_CATEGORY_TIME + " INTEGER)";
        db.execSQL(CREATE_TRANSACTIONS_TABLE);
        db.execSQL(CREATE_ACCOUNTS_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
    }

    /**
     * Every stored row is discarded on upgrade; no data is carried over into the new tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSACTIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);

        onCreate(db);
    }

    // Quotes and escapes a value for use as a string literal in SQL
    private static String sqlValue(String value) {
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside, so Mom's
        // Card becomes 'Mom''s Card'. String.valueOf turns a null into the four letters null,
        // which is then matched as ordinary text rather than as SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    // Adding a new account to account table
    public void addAccount(Account account) {
        // The balance is written as a double, so the BigDecimal's scale is not kept: 12.50 is
        // stored and later read back as 12.5. The time value later orders names in
        // getAccountNames.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNT_NAME, account.getAccount());
        values.put(KEY_BALANCE, account.getBalance().doubleValue());
        values.put(KEY_TIME_ACCOUNT, account.getMillis());
        db.insert(TABLE_ACCOUNTS, null, values);
        db.close();
    }

    // Adding a new category to category table
    public void addCategory(Category category) {
        // As in addAccount, the amount goes in as a double; the type string decides whether the
        // name shows up in the deposit or the withdraw lists.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_NAME, category.getCategory());
        values.put(KEY_CATEGORY_AMOUNT, category.getAmount().doubleValue());
        values.put(KEY_CATEGORY_TYPE, category.getType());
        values.put(KEY_CATEGORY_TIME, category.getMillis());
        db.insert(TABLE_CATEGORY, null, values);
        db.close();
    }

    // Adding a new transaction to transactions table
    public void addTransaction(Transaction transaction) {
        // No id is supplied, so SQLite assigns the next rowid. Account and category balances are
        // not changed here; they are kept separately by updateAccount and updateCategory.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, transaction.getDate());
        values.put(KEY_ACCOUNT, transaction.getAccount());
        values.put(KEY_AMOUNT, transaction.getAmount().doubleValue());
        values.put(KEY_CATEGORY, transaction.getCategory());
        values.put(KEY_COMMENT, transaction.getComment());

        db.insert(TABLE_TRANSACTIONS, null, values);
        db.close();
    }

    // returns the id,date,account,amount,category,comment for a given transaction id
    public Transaction getTransaction(int id) {
        // The id must exist: the cursor is moved to its first row without a count check, and the
        // columns are then read by position, with the id text parsed to an int and the amount text
        // into a BigDecimal.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TRANSACTIONS, new String[]{KEY_ID,
                        KEY_DATE, KEY_ACCOUNT, KEY_AMOUNT, KEY_CATEGORY, KEY_COMMENT}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return new Transaction(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), new BigDecimal(cursor.getString(3)),
                cursor.getString(4), cursor.getString(5));
    }

    // Returns a list of all the accounts names present in the database
    public List<String> getAccountNames() {
        List<String> accountList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // DISTINCT collapses repeated names, and ordering by the time column puts the most
        // recently added or updated account first.
        String selectQuery = "SELECT DISTINCT " + KEY_ACCOUNT_NAME + " FROM " + TABLE_ACCOUNTS + " ORDER BY " + KEY_TIME_ACCOUNT + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The count check keeps the do-while from reading an empty cursor, so an empty table
        // yields an empty list; the same guard and loop appear in the other list readers.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                accountList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return accountList;
    }

    // Returns a list of all the categories from the category table
    public List<Category> getAllCategoryListAlphabetical() {
        List<Category> categoryList = new ArrayList<Category>();
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * yields name, amount and type at positions 0 to 2 as onCreate defines them; the
        // timestamp column is not read.
        String stringQuery = "SELECT * FROM " + TABLE_CATEGORY + " ORDER BY " + KEY_CATEGORY_NAME;
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                categoryList.add(new Category(cursor.getString(0), new BigDecimal(cursor.getString(1)),
                        cursor.getString(2)));
            } while (cursor.moveToNext());
        }
        return categoryList;
    }

    // Returns a list of all the category names that are of the type withdraw
    public List<String> getWithdrawCategoryList() {
        List<String> categoryList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The type constant is spliced in between quotes; it holds no quote characters, so the
        // literal stays well formed. Newest categories come first.
        String selectQuery = "SELECT DISTINCT " + KEY_CATEGORY_NAME + " FROM " + TABLE_CATEGORY + " WHERE type = '" + TYPE_WITHDRAW + "'" + "  ORDER BY " + KEY_CATEGORY_TIME + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                categoryList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return categoryList;
    }

    // Returns a list of all the category names that are of the type deposit
    public List<String> getDepositCategoryList() {
        List<String> categoryList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Same shape as getWithdrawCategoryList, filtered on the deposit type.
        String selectQuery = "SELECT DISTINCT " + KEY_CATEGORY_NAME + " FROM " + TABLE_CATEGORY + " WHERE type = '" + TYPE_DEPOSIT + "' ORDER BY " + KEY_CATEGORY_TIME + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                categoryList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return categoryList;
    }

    // Returns a list of all non null category categories for a given date
    public List<Category> getNonNullCategoryListAlphabetical(String DATE) {
        List<Category> categoryList = new ArrayList<Category>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Totals per category for one day, summed in Java: rows come sorted by category, and a
        // running total is emitted whenever the name changes. For rows (Food, -5), (Food, -3),
        // (Rent, -100) the result is Food -8 and Rent -100. Zero amounts are left out, and
        // deposits and withdrawals under one name are summed with their signs.
        String selectQuery = "SELECT " + KEY_CATEGORY + ", " + KEY_AMOUNT + " FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_AMOUNT + " != 0.0 AND " + KEY_DATE + " = " + sqlValue(DATE) + " ORDER BY " + KEY_CATEGORY;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            // The first row seeds the total and the current name, so the while loop starts from
            // the second row.
            BigDecimal total = new BigDecimal(cursor.getString(1));
            String category = cursor.getString(0);

            while (cursor.moveToNext()) {
                // On a name change the finished group is added and the current row becomes the
                // seed of the next group.
                if (category.equals(cursor.getString(0))) {
                    total = total.add(new BigDecimal(cursor.getString(1)));
                } else {
                    categoryList.add(new Category(category, total));
                    total = new BigDecimal(cursor.getString(1));
                    category = cursor.getString(0);
                }
            }
            // The last group has no following change to trigger it, so it is added after the loop;
            // a single matching row yields one entry.
            categoryList.add(new Category(category, total));
        }
        return categoryList;
    }

    // Returns a list of all non null category categories for a given month
    public List<Category> getNonNullCategoryMonthlyListAlphabetical(String DATE) {
        List<Category> categoryList = new ArrayList<Category>();
        SQLiteDatabase db = this.getReadableDatabase();

        // DATE here is a month prefix: rows dated from DATE plus 01 through DATE plus 31 match as
        // text, which covers every day of a month of any length when the day is the final two
        // characters. Grouping then works as in getNonNullCategoryListAlphabetical.
        String selectQuery = "SELECT " + KEY_CATEGORY + ", " + KEY_AMOUNT + " FROM " + TABLE_TRANSACTIONS + " WHERE "
                + KEY_AMOUNT + " != 0.0 AND " + KEY_DATE + " >= " + sqlValue(DATE + "01") + " AND " + KEY_DATE + " <= " + sqlValue(DATE + "31") + " ORDER BY " + KEY_CATEGORY;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            BigDecimal total = new BigDecimal(cursor.getString(1));
            String category = cursor.getString(0);

            while (cursor.moveToNext()) {
                if (category.equals(cursor.getString(0))) {
                    total = total.add(new BigDecimal(cursor.getString(1)));
                } else {
                    categoryList.add(new Category(category, total));
                    total = new BigDecimal(cursor.getString(1));
                    category = cursor.getString(0);
                }
            }
            categoryList.add(new Category(category, total));
        }
        return categoryList;
    }

    // Returns a list of all non null accounts and their balances from a given date
    public List<Account> getNonNullAccountListAlphabetical(String DATE) {
        List<Account> accountList = new ArrayList<Account>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Same grouping as the daily category totals, keyed by the transaction's account name, so
        // each entry is the net of that account's amounts on the day rather than its stored
        // balance.
        String selectQuery = "SELECT " + KEY_ACCOUNT + ", " + KEY_AMOUNT + " FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_AMOUNT + " != 0.0 AND " + KEY_DATE + " = " + sqlValue(DATE) + " ORDER BY " + KEY_ACCOUNT;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            BigDecimal total = new BigDecimal(cursor.getString(1));
            String account = cursor.getString(0);

            while (cursor.moveToNext()) {
                if (account.equals(cursor.getString(0))) {
                    total = total.add(new BigDecimal(cursor.getString(1)));
                } else {
                    accountList.add(new Account(account, total));
                    total = new BigDecimal(cursor.getString(1));
                    account = cursor.getString(0);
                }
            }
            accountList.add(new Account(account, total));
        }
        return accountList;
    }

    // Returns a list of all non null accounts and their balances for a given month
    public List<Account> getNonNullAccountMonthlyListAlphabetical(String DATE) {
        List<Account> accountList = new ArrayList<Account>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Monthly form of the account totals, using the same 01 to 31 text range on the prefix.
        String selectQuery = "SELECT " + KEY_ACCOUNT + ", " + KEY_AMOUNT + " FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_AMOUNT + " != 0.0 AND "
                + KEY_DATE + " >= " + sqlValue(DATE + "01") + " AND " + KEY_DATE + " <= " + sqlValue(DATE + "31") + " ORDER BY " + KEY_ACCOUNT;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            BigDecimal total = new BigDecimal(cursor.getString(1));
            String account = cursor.getString(0);

            while (cursor.moveToNext()) {
                if (account.equals(cursor.getString(0))) {
                    total = total.add(new BigDecimal(cursor.getString(1)));
                } else {
                    accountList.add(new Account(account, total));
                    total = new BigDecimal(cursor.getString(1));
                    account = cursor.getString(0);
                }
            }
            accountList.add(new Account(account, total));
        }
        return accountList;
    }

    // Returns a list of all cateogry names with transactions less than 0 for a given day
    public List<String> getWithdrawCategoryListAlphabetical(String DATE) {
        List<String> categoryList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Names of categories with at least one negative amount on the day, alphabetical. Because
        // getWithdrawCategoryTransactionsByDate uses the same filter and sort, the two lists have
        // one entry per category in the same order and can be paired by index.
        String selectQuery = "SELECT DISTINCT " + KEY_CATEGORY + " FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_AMOUNT + " < 0.0 AND " + KEY_DATE + " = " + sqlValue(DATE) + " ORDER BY " + KEY_CATEGORY;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                categoryList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return categoryList;
    }

    // Returns a list of all cateogry names with transactions less than 0 for a given month
    public List<String> getMonthlyWithdrawCategoryListAlphabetical(String DATE) {
        List<String> categoryList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Monthly counterpart, pairing by index with getWithdrawCategoryTrasnactionsByMonth under
        // the same filter and order.
        String selectQuery = "SELECT DISTINCT " + KEY_CATEGORY + " FROM " + TABLE_TRANSACTIONS + " WHERE "
                + KEY_AMOUNT + " < 0.0 AND " + KEY_DATE + " >= " + sqlValue(DATE + "01") + " AND " + KEY_DATE + " <= " + sqlValue(DATE + "31") + " " + "ORDER BY " + KEY_CATEGORY;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                categoryList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return categoryList;
    }

    // Returns a list of all the withdraw categories totals in the Category table
    public List<Double> getWithdrawCategoryTotals() {
        List<Double> categoryTotals = new ArrayList<Double>();
        SQLiteDatabase db = this.getReadableDatabase();

        // DISTINCT applies to the name and amount pair, so two rows with equal name and amount
        // yield one total. Results follow name order, not the timestamp order of
        // getWithdrawCategoryList, so they line up with withdraw names sorted alphabetically.
        String selectQuery = "SELECT DISTINCT " + KEY_CATEGORY_NAME + ", " + KEY_CATEGORY_AMOUNT + " FROM " + TABLE_CATEGORY + " WHERE type = '" + TYPE_WITHDRAW + "' ORDER BY " + KEY_CATEGORY_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // The amount text is parsed into a double, so each entry is that category's stored
                // running amount.
                categoryTotals.add(Double.parseDouble(cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        return categoryTotals;
    }

    // Returns a list of all the deposit categories totals in the Category table
    public List<Double> getDepositCategoryTotals() {
        List<Double> categoryTotals = new ArrayList<Double>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Deposit counterpart of getWithdrawCategoryTotals, also in name order.
        String selectQuery = "SELECT DISTINCT " + KEY_CATEGORY_NAME + ", " + KEY_CATEGORY_AMOUNT
                + " FROM " + TABLE_CATEGORY + " WHERE type = '" + TYPE_DEPOSIT + "' ORDER BY " + KEY_CATEGORY_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                categoryTotals.add(Double.parseDouble(cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        return categoryTotals;
    }

    // Returns a list of all the comments present in the transaction table
    public List<String> getDistinctComments() {
        List<String> commentsList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // No ORDER BY, so the order is whatever SQLite returns; comments stored as NULL show up as
        // one null entry.
        String selectQuery = "SELECT DISTINCT " + KEY_COMMENT + " FROM " + TABLE_TRANSACTIONS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                commentsList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return commentsList;
    }

    // Returns a list of all the withdraw totals for a given day ordered according to category
    public List<Double> getWithdrawCategoryTransactionsByDate(String date) {
        // Positive withdraw totals per category for one day, in category order. The first row's
        // name seeds the group and that row is added inside the do-while, so rows (-5, Food), (-3,
        // Food), (-100, Rent) give [8.0, 100.0]. Sums use double arithmetic, unlike the BigDecimal
        // groupings above.
        String stringQuery = "SELECT " + KEY_AMOUNT + ", " + KEY_CATEGORY + " FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_DATE + " = " + sqlValue(date) + " AND " + KEY_AMOUNT + " < 0"
                + " " + " ORDER BY " + KEY_CATEGORY;

        SQLiteDatabase db = this.getReadableDatabase();
        List<Double> totalsList = new ArrayList<Double>();
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            double total = 0;
            String category = cursor.getString(1);
            do {
                if (category.equals(cursor.getString(1))) {
                    total += Double.parseDouble(cursor.getString(0));
                } else {
                    // Amounts here are negative, so multiplying by -1 reports each total as a
                    // positive spend.
                    totalsList.add(-1.0 * total);
                    total = Double.parseDouble(cursor.getString(0));
                    category = cursor.getString(1);
                }
            } while (cursor.moveToNext());
            // Adds the last category, which no later name change would emit.
            totalsList.add(-1.0 * total);
        }
        return totalsList;
    }

    // Returns a list of all the withdraw totals for a given month ordered according to category
    public List<Double> getWithdrawCategoryTrasnactionsByMonth(String date) {
        // Monthly form of getWithdrawCategoryTransactionsByDate over the 01 to 31 text range of
        // the month prefix.
        String stringQuery = "SELECT " + KEY_AMOUNT + ", " + KEY_CATEGORY + " FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_DATE + " >= " + sqlValue(date + "01") + " AND "
                + KEY_DATE + " <= " + sqlValue(date + "31") + " AND " + KEY_AMOUNT + " < 0"
                + " " + " ORDER BY " + KEY_CATEGORY;

        SQLiteDatabase db = this.getReadableDatabase();
        List<Double> totalsList = new ArrayList<Double>();

        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            double total = 0;
            String category = cursor.getString(1);
            do {
                if (category.equals(cursor.getString(1))) {
                    total += Double.parseDouble(cursor.getString(0));
                } else {
                    totalsList.add(-1.0 * total);
                    total = Double.parseDouble(cursor.getString(0));
                    category = cursor.getString(1);
                }
            } while (cursor.moveToNext());
            totalsList.add(-1.0 * total);

        }
        return totalsList;
    }

    // Getting a single account
    public Account getAccount(String account) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Reads the first row whose name matches. The account must exist, since with no match the
        // cursor stays before the first row and reading from it fails.
        Cursor cursor = db.query(TABLE_ACCOUNTS, new String[]{KEY_ACCOUNT_NAME,
                        KEY_BALANCE}, KEY_ACCOUNT_NAME + " =?",
                new String[]{account}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
            cursor.moveToFirst();

        return new Account(cursor.getString(0), new BigDecimal(cursor.getString(1)));
    }

    // Getting a single category
    public Category getCategory(String category) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The name is escaped into the SQL text; positions 0 to 2 are name, amount and type. The
        // category must exist, because the first row is read with no fallback.
        String stringQuery = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + KEY_CATEGORY_NAME + " = " + sqlValue(category);
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }

        return new Category(cursor.getString(0), new BigDecimal(cursor.getString(1)), cursor.getString(2));
    }

    // Getting All Transactions
    public List<Transaction> getAllTransactions() {
        // No ORDER BY, so rows come in SQLite's chosen order. This reader uses the writable handle
        // and closes it afterwards; the helper reopens it on the next call.
        List<Transaction> transactionList = new ArrayList<Transaction>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TRANSACTIONS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Transaction transaction = new Transaction();
                transaction.setId(Integer.parseInt(cursor.getString(0)));
                transaction.setDate(cursor.getString(1));
                transaction.setAccount(cursor.getString(2));
                transaction.setAmount(new BigDecimal(cursor.getString(3)));
                transaction.setCategory(cursor.getString(4));
                transaction.setComment(cursor.getString(5));
                // Adding transaction to list
                transactionList.add(transaction);
            } while (cursor.moveToNext());
        }
        db.close();
        return transactionList;
    }

    // Getting all transactions for a given cateogry name and date
    public List<Transaction> getAllTransactionsByDateCategory(String CATEGORY, String DATE) {
        List<Transaction> transactionList = new ArrayList<Transaction>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Newest entries first within the day, by descending id.
        String stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_CATEGORY + " = "
                + sqlValue(CATEGORY) + " AND " + KEY_DATE + " = " + sqlValue(DATE) + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Transaction transaction = new Transaction();
                transaction.setId(Integer.parseInt(cursor.getString(0)));
                transaction.setDate(cursor.getString(1));
                transaction.setAccount(cursor.getString(2));
                transaction.setAmount(new BigDecimal(cursor.getString(3)));
                transaction.setCategory(cursor.getString(4));
                transaction.setComment(cursor.getString(5));
                // Adding transaction to list
                transactionList.add(transaction);
            } while (cursor.moveToNext());
        }
        return transactionList;
    }

    // Getting all transactions for a given category name and month
    public List<Transaction> getAllTransactionsByMonthCategory(String CATEGORY, String MONTH) {
        List<Transaction> transactionList = new ArrayList<Transaction>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Sorted newest day first, then by descending id within a day.
        String stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_CATEGORY + " = "
                + sqlValue(CATEGORY) + " AND " + KEY_DATE + " >= " + sqlValue(MONTH + "01") + " AND " + KEY_DATE + " <= " + sqlValue(MONTH + "31")
                + " ORDER BY " + KEY_DATE + " DESC, " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Transaction transaction = new Transaction();
                transaction.setId(Integer.parseInt(cursor.getString(0)));
                transaction.setDate(cursor.getString(1));
                transaction.setAccount(cursor.getString(2));
                transaction.setAmount(new BigDecimal(cursor.getString(3)));
                transaction.setCategory(cursor.getString(4));
                transaction.setComment(cursor.getString(5));
                // Adding transaction to list
                transactionList.add(transaction);
            } while (cursor.moveToNext());
        }
        return transactionList;
    }

    // Getting all transactions for a given account name and date
    public List<Transaction> getAllTransactionsByDateAccount(String ACCOUNT, String DATE) {
        List<Transaction> transactionList = new ArrayList<Transaction>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Same as getAllTransactionsByDateCategory but filtered on the account name.
        String stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_ACCOUNT + " = "
                + sqlValue(ACCOUNT) + " AND " + KEY_DATE + " = " + sqlValue(DATE) + " ORDER BY " + KEY_ID + " DESC";

        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Transaction transaction = new Transaction();
                transaction.setId(Integer.parseInt(cursor.getString(0)));
                transaction.setDate(cursor.getString(1));
                transaction.setAccount(cursor.getString(2));
                transaction.setAmount(new BigDecimal(cursor.getString(3)));
                transaction.setCategory(cursor.getString(4));
                transaction.setComment(cursor.getString(5));
                // Adding transaction to list
                transactionList.add(transaction);
            } while (cursor.moveToNext());
        }
        return transactionList;
    }

    // Getting all transactions for a given account name and month
    public List<Transaction> getAllTransactionsByMonthAccount(String ACCOUNT, String DATE) {
        List<Transaction> transactionList = new ArrayList<Transaction>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Monthly account filter over the 01 to 31 range, ordered as in
        // getAllTransactionsByMonthCategory.
        String stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_ACCOUNT + " = "
                + sqlValue(ACCOUNT) + " AND " + KEY_DATE + " >= " + sqlValue(DATE + "01") + " AND " + KEY_DATE + " <= " + sqlValue(DATE + "31")
                + " ORDER BY " + KEY_DATE + " DESC, " + KEY_ID + " DESC";
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Transaction transaction = new Transaction();
                transaction.setId(Integer.parseInt(cursor.getString(0)));
                transaction.setDate(cursor.getString(1));
                transaction.setAccount(cursor.getString(2));
                transaction.setAmount(new BigDecimal(cursor.getString(3)));
                transaction.setCategory(cursor.getString(4));
                transaction.setComment(cursor.getString(5));
                // Adding transaction to list
                transactionList.add(transaction);
            } while (cursor.moveToNext());
        }
        return transactionList;
    }

    // Getting All Accounts
    public List<Account> getAllAccounts() {
        // Only name and balance are copied into each Account; the time column is not read.
        String selectQuery = "SELECT * FROM " + TABLE_ACCOUNTS + " ORDER BY " + KEY_ACCOUNT_NAME;
        List<Account> accountList = new ArrayList<Account>();

        // Uses the writable handle and closes it after reading, like getAllTransactions.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                Account account = new Account();
                account.setAccount(cursor.getString(0));
                account.setBalance(new BigDecimal(cursor.getString(1)));
                // Adding account to list
                accountList.add(account);
            } while (cursor.moveToNext());
        }
        db.close();
        return accountList;
    }

    // Updating a single account balance
    public void updateAccount(Account account) {
        // The incoming balance is a delta, not a new total: stored 100.00 plus -25.50 writes 74.5,
        // and the time is refreshed so the account moves to the top of getAccountNames. When no
        // row has that name, the update matches nothing and the table is unchanged.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isAccountValid(account)) {
            // With duplicate names, the sum is built from the first matching row and then written
            // to every row with that name.
            BigDecimal balance = getAccount(account.getAccount()).getBalance();
            values.put(KEY_BALANCE, (balance.add(account.getBalance()).doubleValue()));
            values.put(KEY_TIME_ACCOUNT, account.getMillis());
        } else {
            BigDecimal balance = new BigDecimal("0");
            values.put(KEY_BALANCE, (balance.doubleValue()));
        }
        db.update(TABLE_ACCOUNTS, values, KEY_ACCOUNT_NAME + " =?", new String[]{account.getAccount()});
        db.close();
    }

    // Checks to see if an account exists in the account table
    private boolean isAccountValid(Account account) {
        // True when at least one row carries the account's name.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_ACCOUNTS, new String[]{KEY_ACCOUNT_NAME,
                        KEY_BALANCE}, KEY_ACCOUNT_NAME + " =?",
                new String[]{account.getAccount()}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0)
            return true;
        else
            return false;
    }

    // Updating a single account name
    public void updateAccountName(String name, String newName) {
        // Only the accounts table is renamed; transactions keep the old name until
        // updateAllAccountsInTransactions is called with the same pair. Balance and time are
        // untouched.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNT_NAME, newName);
        db.update(TABLE_ACCOUNTS, values, KEY_ACCOUNT_NAME + " =?", new String[]{name});
        db.close();
    }

    // Updating a single category name and type
    public void updateCategoryNameAndType(String name, Category category) {
        // Renames and retypes every category row named name, leaving amount and timestamp as they
        // are; transactions follow the rename only after updateAllCategoriesInTrasactions is
        // called with the same names.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_NAME, category.getCategory());
        values.put(KEY_CATEGORY_TYPE, category.getType());
        db.update(TABLE_CATEGORY, values, KEY_CATEGORY_NAME + "=?", new String[]{name});
        db.close();
    }

    // Updating a single categories balances
    public void updateCategory(Category category) {
        // Adds the category's amount as a delta to the stored running amount and refreshes its
        // timestamp: stored -40 plus -12.5 writes -52.5. A name with no row makes the update match
        // nothing.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isCategoryValid(category)) {
            BigDecimal amount = getCategory(category.getCategory()).getAmount();
            values.put(KEY_CATEGORY_AMOUNT, (amount.add(category.getAmount()).doubleValue()));
            values.put(KEY_CATEGORY_TIME, category.getMillis());
        } else {
            BigDecimal amount = new BigDecimal("0");
            values.put(KEY_CATEGORY_AMOUNT, (amount.doubleValue()));
        }
        db.update(TABLE_CATEGORY, values, KEY_CATEGORY_NAME + " =?", new String[]{category.getCategory()});
        db.close();
    }

    // Checks to see if a category exists in the category table
    private boolean isCategoryValid(Category category) {
        // True when at least one category row carries the name, which is escaped into the query.
        SQLiteDatabase db = this.getReadableDatabase();

        String stringQuery = "SELECT  * FROM " + TABLE_CATEGORY + " WHERE " + KEY_CATEGORY_NAME + " = " + sqlValue(category.getCategory());
        Cursor cursor = db.rawQuery(stringQuery, null);
        if (cursor != null && cursor.getCount() > 0)
            return true;
        else
            return false;
    }

    // Updating a single transaction
    public void updateTransaction(Transaction transaction) {
        // Replaces all five fields of the row with this id; the stored account and category
        // balances are not adjusted here.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, transaction.getDate());
        values.put(KEY_ACCOUNT, transaction.getAccount());
        values.put(KEY_AMOUNT, transaction.getAmount().doubleValue());
        values.put(KEY_CATEGORY, transaction.getCategory());
        values.put(KEY_COMMENT, transaction.getComment());

        db.update(TABLE_TRANSACTIONS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(transaction.getId())});
        db.close();
    }

    // Deleting a single transaction based on transaction id
    public void deleteTransaction(int id) {
        // Removes the row with that id; an unknown id deletes nothing. Balances in the other
        // tables are left as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TRANSACTIONS, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
        db.close();
    }

    // Deleting a single category with a given name
    public void deleteCateogry(String name) {
        // Deletes every row with that name; transactions that name the category keep it as text.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CATEGORY, KEY_CATEGORY_NAME + " = ?",
                new String[]{name});
        db.close();
    }

    // Deleting a single account for a given name
    public void deleteAccount(String name) {
        // Deletes every account row with that name; transactions keep the name as text.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ACCOUNTS, KEY_ACCOUNT_NAME + "=?",
                new String[]{name});
        db.close();

    }

    // Exports transactions, optionally filtered by account and category, to a CSV file
    public void exportDBtoCSV(String filename, String account, String category, String folderName) {

        // Makes a folder named Trial App at the storage root; the CSV itself is written under the
        // folder the task builds from folderName.
        File exportDir = new File(Environment.getExternalStorageDirectory(), "Trial App");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // The string All means no filter for that field. Both set filters on category and account,
        // one set filters on that field alone, and both All exports every transaction; each form
        // sorts by date.
        String stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " ORDER BY " + KEY_DATE;
        if (!account.equals("All") && !category.equals("All")) {
            stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_CATEGORY + " = " + sqlValue(category) + " AND " +
                    TABLE_TRANSACTIONS + "." + KEY_ACCOUNT + " = " + sqlValue(account) + " ORDER BY " + KEY_DATE;

        } else if (!account.equals("All") || !category.equals("All")) {
            // Exactly one filter is set at this point, so the account test picks which one.
            if (!(account.equals("All"))) {
                stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_ACCOUNT + " = " + sqlValue(account) + " ORDER BY " + KEY_DATE;
            } else {
                stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_CATEGORY + " = " + sqlValue(category) + " ORDER BY " + KEY_DATE;
            }
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // Arguments go in the order filename, folderName, query, database, matching the casts in
        // doInBackground. The query runs on the task's worker thread with the helper's readable
        // handle, which is left open for it.
        new exportCSV().execute(filename, folderName, stringQuery, db);
    }

    // Exports the result of a transactions query to a CSV file
    private class exportCSV extends AsyncTask<Object, Void, Void> {

        /**
         * Set on the worker thread and read in onPostExecute; AsyncTask makes values written in
         * doInBackground visible there.
         */
        String filename = "";
        String folderName = "";
        /**
         * Stays false unless every step up to closing the writer succeeds, so a partial export is
         * reported as failed.
         */
        boolean created = false;

        @Override
        protected Void doInBackground(Object... params) {
            filename = (String) params[0];
            folderName = (String) params[1];
            String stringQuery = (String) params[2];
            SQLiteDatabase db = (SQLiteDatabase) params[3];

            // Resolves to folderName/CSV Exports under the external storage root, created together
            // with any missing parents.
            File exportDir = new File(Environment.getExternalStorageDirectory(), folderName + "/CSV Exports");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            File file = new File(exportDir, filename + ".csv");
            try {
                // createNewFile returns false for an existing file without error, and FileWriter
                // then truncates it, so exporting under an existing name replaces that file.
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                Cursor curCSV = db.rawQuery(stringQuery, null);
                // The five headings match the five data columns written below.
                csvWrite.writeNext(getTransactionColumns());
                // The fresh cursor starts before the first row, so moveToNext visits every row,
                // and an empty result leaves a header-only file.
                while (curCSV.moveToNext()) {
                    // Column 0, the id, is left out; positions 1 to 5 are date, account, amount,
                    // category and comment in onCreate's order.
                    String[] arrStr = {curCSV.getString(1), curCSV.getString(2), curCSV.getString(3),
                            curCSV.getString(4), curCSV.getString(5)};
                    csvWrite.writeNext(arrStr);
                }
                // Closing the writer flushes buffered rows to the file.
                csvWrite.close();
                curCSV.close();
                created = true;
            } catch (Exception sqlEx) {
                // Errors are logged, and onPostExecute reports the export as failed.
                Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground. The path shown is rebuilt from the same
            // folder and file name; a failed export says so instead.
            Toast.makeText(context, created ? Environment.getExternalStorageDirectory() + "/" + folderName + "/CSV Exports/" + filename + ".csv created!" : "Export Failed!", Toast.LENGTH_LONG).show();
            super.onPostExecute(aVoid);
        }
    }

    //return the string array for the columns of the transaction table
    private String[] getTransactionColumns() {
        // The amount heading carries the currency symbol saved under CurrencySymbol in the default
        // preferences, giving AMOUNT ($) for a dollar sign and AMOUNT () when none is saved.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String[] columns = {KEY_DATE.toUpperCase(), KEY_ACCOUNT.toUpperCase(), KEY_AMOUNT.toUpperCase() + " (" + sharedPref.getString("CurrencySymbol", "") + ")",
                KEY_CATEGORY.toUpperCase(), KEY_COMMENT.toUpperCase()};
        return columns;
    }

    // returns a list of all the categories with non zero values
    public List<String> getAllNonNullCategoryList() {
        List<String> categoryList = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Category names whose running amount is not zero, newest first by timestamp.
        String selectQuery = "SELECT DISTINCT " + KEY_CATEGORY_NAME + " FROM " + TABLE_CATEGORY
                + " WHERE " + KEY_CATEGORY_AMOUNT + " != 0  ORDER BY " + KEY_CATEGORY_TIME + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                categoryList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        return categoryList;
    }

    // Exports transactions between two dates, optionally filtered by account and category, to a CSV file
    public void exportDBtoCSVByDate(String filename, String account, String category, String fromDate, String toDate, String folderName) {

        // Both bounds are inclusive and compared as text, so fromDate and toDate must use the
        // stored date format. The All rules match exportDBtoCSV, with the date range added to
        // every form.
        String stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_DATE + " >= " + sqlValue(fromDate) + " AND " +
                KEY_DATE + " <= " + sqlValue(toDate) + " ORDER BY " + KEY_DATE;
        if (!account.equals("All") && !category.equals("All")) {
            stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_CATEGORY + " = " + sqlValue(category) + " AND " +
                    TABLE_TRANSACTIONS + "." + KEY_ACCOUNT + " = " + sqlValue(account) + " AND " +
                    KEY_DATE + " >= " + sqlValue(fromDate) + " AND " + KEY_DATE + " <= " + sqlValue(toDate) + " ORDER BY " + KEY_DATE;

        } else if (!account.equals("All") || !category.equals("All")) {
            // One filter is set here; the account test picks it.
            if (!(account.equals("All"))) {
                stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_ACCOUNT + " = " + sqlValue(account) + " AND " +
                        KEY_DATE + " >= " + sqlValue(fromDate) + " AND " + KEY_DATE + " <= " + sqlValue(toDate) + " ORDER BY " + KEY_DATE;
            } else {
                stringQuery = "SELECT * FROM " + TABLE_TRANSACTIONS + " WHERE " + KEY_CATEGORY + " = " + sqlValue(category) + " AND " +
                        KEY_DATE + " >= " + sqlValue(fromDate) + " AND " + KEY_DATE + " <= " + sqlValue(toDate) + " ORDER BY " + KEY_DATE;
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();
        // Same hand-off as exportDBtoCSV; the date-filtered query runs on the worker thread.
        new exportCSV().execute(filename, folderName, stringQuery, db);
    }

    // Deletes the transaction with the highest id
    public void deleteMostRecentEntry() {
        // The highest id is found by sorting descending and taking the first row; an empty table
        // deletes nothing. Balances in the other tables are not changed.
        String stringQuery = "Select * FROM " + TABLE_TRANSACTIONS + " ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(stringQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            db.delete(TABLE_TRANSACTIONS, KEY_ID + " = ?", new String[]{cursor.getString(0)});
        }
    }

    // Checks to see to see if the account name is valid, returns true if account name not present in the account table
    public boolean isAccountNameValid(String account) {
        // Scans every name in Java with case-sensitive equals; true means the name is free to use,
        // and an empty table returns true.
        String stringQuery = "SELECT " + KEY_ACCOUNT_NAME + " FROM " + TABLE_ACCOUNTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                if (account.equals(cursor.getString(0)))
                    return false;
            } while (cursor.moveToNext());
        }
        return true;
    }

    // Checks to see to see if the category name is valid, returns true if category name not present in the category table
    public boolean isCategoryNameValid(String category) {
        // Same scan over category names, so Food and food count as different names.
        String stringQuery = "SELECT " + KEY_CATEGORY_NAME + " FROM " + TABLE_CATEGORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                if (category.equals(cursor.getString(0)))
                    return false;
            } while (cursor.moveToNext());
        }
        return true;
    }

    // Get the number of all categries in the category table
    public int getNumCategories() {
        // Counts rows, so duplicate names each count; -1 is returned only when no cursor comes
        // back.
        String stringQuery = "SELECT * FROM " + TABLE_CATEGORY;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(stringQuery, null);
        if (cursor != null)
            return cursor.getCount();
        else
            return -1;
    }

    // get the number of accounts in account table
    public int getNumAccounts() {
        // Same row count for the accounts table.
        String stringQuery = "SELECT * FROM " + TABLE_ACCOUNTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(stringQuery, null);

        if (cursor != null)
            return cursor.getCount();
        else
            return -1;
    }

    // Updates account name for all transactions for a given account and new account name
    public void updateAllAccountsInTransactions(String oldAccount, String newAccount) {
        // Rewrites the account name on every transaction that uses the old one; pair it with
        // updateAccountName so both tables keep matching names.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNT, newAccount);

        db.update(TABLE_TRANSACTIONS, values, KEY_ACCOUNT + " =?", new String[]{oldAccount});
        db.close();
    }

    // Updates category from old category to new category in transactions
    public void updateAllCategoriesInTrasactions(String oldCategory, String newCategory) {
        // Category counterpart, paired with updateCategoryNameAndType.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY, newCategory);

        db.update(TABLE_TRANSACTIONS, values, KEY_CATEGORY + "=?", new String[]{oldCategory});
        db.close();
    }

    // Exports the database
    public void exportDatabse() {
        // Runs backupDatabase on a worker thread behind a loading dialog, so the stored context
        // must be able to show a window.
        new backupExportDB().execute("");
    }

    // Imports the database from memory card
    public void importDatabse(String filename) {
        // filename is a bare file name inside the app's Backups folder, such as one written by
        // backupDatabase.
        new ImportBackupDB().execute(filename);

    }

    // Copies the database file into the Backups folder, and tells whether it did. The backup alarm
    // calls this directly, since it has no window for the loading dialog.
    public boolean backupDatabase() {
        try {
            // Returns false when external storage cannot be written, when the live database file
            // is absent, or when any step throws; errors are logged.
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                final Calendar calendar = Calendar.getInstance();
                // The folder is named after the app_name string resource, so backup and restore
                // resolve the same path.
                String backupDBPath = context.getResources().getString(R.string.app_name) + "/Backups";
                File backupDir = new File(sd, backupDBPath);
                if(!backupDir.exists()){
                    backupDir.mkdirs();
                }
                // The file this helper opens.
                File currentDB = context.getDatabasePath(DATABASE_NAME);
                // Name pattern Backup yyyy-MM-dd-hh-mm-ss.db, formatted with Locale.US so the
                // digits stay ASCII whatever the device language.
                File backupDB = new File(backupDir, "Backup " + new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.US).format(calendar.getTime()) + ".db");
                if (currentDB.exists()) {
                    // Both files are opened as channels so the copy runs without a manual buffer.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies the whole file, from offset 0 for src.size() bytes, as raw bytes.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    return true;
                }
            }
        } catch (Exception e) {
            // The exception text serves as both log tag and message.
            Log.e(String.valueOf(e), String.valueOf(e));
        }
        return false;
    }

    // implements the database export in an async task
    private class backupExportDB extends AsyncTask<Object, Void, Void> {
        /**
         * Created and shown in onPreExecute on the UI thread before doInBackground starts, and
         * dismissed in onPostExecute.
         */
        private Dialog dialog;
        private boolean backedUp = false;

        @Override
        protected Void doInBackground(Object... params) {
            // The result decides the toast text shown in onPostExecute.
            backedUp = backupDatabase();
            return null;
        }

        @Override
        protected void onPreExecute() {
            // A Dialog needs a context that can host a window, such as an Activity.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.loading_dialog);
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog.dismiss();

            // Reports backupDatabase's result; a false return covers both a skipped and a failed
            // copy.
            Toast.makeText(context, backedUp ? "Backup Complete!" : "Backup Failed!", Toast.LENGTH_SHORT).show();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Restores a named backup by overwriting the live database file with the backup's bytes,
     * behind a loading dialog, then reports success or failure in a toast.
     */
    private class ImportBackupDB extends AsyncTask<Object, Void, Void> {
        private Dialog dialog;
        private String filename;
        private boolean restored = false;
        @Override
        protected Void doInBackground(Object... params) {
            try {
                File sd = Environment.getExternalStorageDirectory();
                filename = (String) params[0];

                // External storage must be writable for the restore to run; otherwise restored
                // stays false.
                if (sd.canWrite()) {

                    String backupDBPath = context.getResources().getString(R.string.app_name) + "/Backups";
                    File backupDir = new File(sd, backupDBPath);
                    File currentDB = context.getDatabasePath(DATABASE_NAME);
                    // Resolved in the same Backups folder that backupDatabase writes to.
                    File backupDB = new File(backupDir, filename);

                    // Nothing is copied when no live database file exists yet, and restored stays
                    // false.
                    if (currentDB.exists()) {
                        // The backup is opened first, so a missing backup leaves the live file
                        // alone. Opening dst truncates the live database file before the backup
                        // bytes are written in.
                        FileChannel src = new FileInputStream(backupDB).getChannel();
                        FileChannel dst = new FileOutputStream(currentDB).getChannel();
                        // Writes the whole backup into the live file from offset 0.
                        dst.transferFrom(src, 0, src.size());
                        dst.close();
                        src.close();
                        // Set only after both channels have closed without an exception.
                        restored = true;
                    }
                }
            } catch (Exception e) {
                Log.e(String.valueOf(e), String.valueOf(e));
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Same loading dialog as the backup task, shown on the UI thread before the copy
            // starts.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.loading_dialog);
            dialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread. A copy that was skipped or failed is reported as failed.
            dialog.dismiss();

            Toast.makeText(context, restored ? "Restore Complete!" : "Restore Failed!", Toast.LENGTH_SHORT).show();
            super.onPostExecute(aVoid);
        }
    }

}
