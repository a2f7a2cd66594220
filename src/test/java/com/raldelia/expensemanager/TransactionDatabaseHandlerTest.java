/*
 * Writes rows through the inherited handler db and compares its query results, turned into plain
 * strings, with totals worked out by hand. add() builds a transaction whose comment is the
 * category and date. categories() and accounts() print each entry as a name plus an amount with
 * trailing zeros stripped. exported() reads back a CSV file written by the export calls as date,
 * account and category.
 */
package com.raldelia.expensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the jobs rest on: running totals, grouped sums, the month range and the export filters.
 */
public class TransactionDatabaseHandlerTest extends AppTest {

    private void add(String date, String account, String amount, String category) {
        db.addTransaction(new Transaction(date, account, new BigDecimal(amount), category, category + " " + date));
    }

    private static List<String> categories(List<Category> list) {
        List<String> out = new ArrayList<>();
        // stripTrailingZeros alone would print 100 as 1E+2; toPlainString turns it back into
        // "100", so 55.00 and 55 both read "55".
        for (Category c : list) out.add(c.getCategory() + " " + c.getAmount().stripTrailingZeros().toPlainString());
        return out;
    }

    private static List<String> accounts(List<Account> list) {
        List<String> out = new ArrayList<>();
        for (Account a : list) out.add(a.getAccount() + " " + a.getBalance().stripTrailingZeros().toPlainString());
        return out;
    }

    @Test
    public void updatesAddChangesToTheStoredTotals() throws Exception {
        db.addAccount(new Account("Cash", new BigDecimal("100")));
        db.addAccount(new Account("Bank", new BigDecimal("5")));
        db.addCategory(new Category("Food", new BigDecimal("40"), "withdraw"));
        Thread.sleep(5);

        // Updates add to the stored value rather than replace it: Cash is 100 - 25.5 + 0.25 =
        // 74.75, and Food is 40 + 15 = 55.
        db.updateAccount(new Account("Cash", new BigDecimal("-25.5")));
        db.updateAccount(new Account("Cash", new BigDecimal("0.25")));
        // Updates naming an account or category that does not exist add no row, so the count stays
        // 2 and Food stays the only category.
        db.updateAccount(new Account("Nowhere", new BigDecimal("9")));
        db.updateCategory(new Category("Food", new BigDecimal("15")));
        db.updateCategory(new Category("Nothing", new BigDecimal("9")));

        assertEquals(Arrays.asList("Bank 5", "Cash 74.75"), accounts(db.getAllAccounts()));
        // getAllAccounts lists names alphabetically, while getAccountNames gives Cash before Bank,
        // the order in which they were added.
        assertEquals(Arrays.asList("Cash", "Bank"), db.getAccountNames());
        assertEquals(Arrays.asList("Food 55"), categories(db.getAllCategoryListAlphabetical()));
        assertEquals(2, db.getNumAccounts());
    }

    @Test
    public void groupsAndSumsTheDaysTransactions() {
        add("2026-03-15", "Cash", "-5", "Food");
        add("2026-03-15", "Bank", "-3.25", "Food");
        add("2026-03-15", "Cash", "-10", "Bills");
        add("2026-03-15", "Bank", "200", "Salary");
        // The zero amount keeps Others out of the non-null category list below.
        add("2026-03-15", "Cash", "0", "Others");
        add("2026-03-16", "Cash", "-7", "Food");

        assertEquals(Arrays.asList("Bills -10", "Food -8.25", "Salary 200"),
                categories(db.getNonNullCategoryListAlphabetical("2026-03-15")));
        // Day sums per account: Bank is -3.25 + 200 = 196.75, and Cash is -5 - 10 + 0 = -15.
        assertEquals(Arrays.asList("Bank 196.75", "Cash -15"), accounts(db.getNonNullAccountListAlphabetical("2026-03-15")));
        // The withdraw lists hold only Bills and Food and give their sums as positive doubles in
        // the same order: 10.0 and 8.25.
        assertEquals(Arrays.asList("Bills", "Food"), db.getWithdrawCategoryListAlphabetical("2026-03-15"));
        assertEquals(Arrays.asList(10.0, 8.25), db.getWithdrawCategoryTransactionsByDate("2026-03-15"));
        assertEquals(Arrays.asList(7.0), db.getWithdrawCategoryTransactionsByDate("2026-03-16"));
        // A day with no rows gives empty lists.
        assertTrue(db.getNonNullCategoryListAlphabetical("2026-03-17").isEmpty());
        assertTrue(db.getWithdrawCategoryTransactionsByDate("2026-03-17").isEmpty());
    }

    @Test
    public void monthRangeTakesTheWholeMonthOnly() {
        add("2026-01-31", "Cash", "-1", "Food");
        add("2026-02-01", "Cash", "-2", "Food");
        add("2026-02-28", "Bank", "-4", "Food");
        add("2026-02-14", "Bank", "-8", "Bills");
        add("2026-02-10", "Bank", "50", "Salary");
        add("2026-03-01", "Cash", "-16", "Food");

        // The prefix "2026-02-" matches only February dates, so the 01-31 and 03-01 rows are left
        // out and Food is -2 - 4 = -6.
        assertEquals(Arrays.asList("Bills -8", "Food -6", "Salary 50"),
                categories(db.getNonNullCategoryMonthlyListAlphabetical("2026-02-")));
        // Bank is -4 - 8 + 50 = 38, and Cash has only the -2 from 02-01.
        assertEquals(Arrays.asList("Bank 38", "Cash -2"), accounts(db.getNonNullAccountMonthlyListAlphabetical("2026-02-")));
        assertEquals(Arrays.asList("Bills", "Food"), db.getMonthlyWithdrawCategoryListAlphabetical("2026-02-"));
        assertEquals(Arrays.asList(8.0, 6.0), db.getWithdrawCategoryTrasnactionsByMonth("2026-02-"));
        List<String> food = new ArrayList<>();
        for (Transaction t : db.getAllTransactionsByMonthCategory("Food", "2026-02-")) food.add(t.getDate());
        // A category's transactions for the month come newest first.
        assertEquals(Arrays.asList("2026-02-28", "2026-02-01"), food);
    }

    private List<String> exported(String name) throws Exception {
        idle();
        List<String> rows = new ArrayList<>();
        // Keeps fields 0, 1 and 3 of each line with the quotes removed, giving "date account
        // category"; starting the sublist at 1 drops the header line.
        for (String line : Files.readAllLines(new File(appFolder("CSV Exports"), name + ".csv").toPath()))
            rows.add(line.split(",")[0].replace("\"", "") + " " + line.split(",")[1].replace("\"", "") + " " + line.split(",")[3].replace("\"", ""));
        return rows.subList(1, rows.size());
    }

    @Test
    public void exportFiltersByAccountCategoryAndInclusiveDates() throws Exception {
        add("2026-02-28", "Cash", "-1", "Food");
        add("2026-03-01", "Cash", "-2", "Food");
        add("2026-03-02", "Bank", "-3", "Food");
        add("2026-03-03", "Cash", "-4", "Bills");
        add("2026-03-04", "Cash", "-5", "Food");

        // Both date bounds are inclusive, so the 03-01 and 03-04 rows appear; the 03-02 row is
        // Bank and the 03-03 row is Bills, so the filters drop them.
        db.exportDBtoCSVByDate("both", "Cash", "Food", "2026-03-01", "2026-03-04", "Expense Manager");
        assertEquals(Arrays.asList("2026-03-01 Cash Food", "2026-03-04 Cash Food"), exported("both"));
        // "All" turns off the category filter, so Cash rows of any category from 03-01 to 03-03
        // come out.
        db.exportDBtoCSVByDate("account", "Cash", "All", "2026-03-01", "2026-03-03", "Expense Manager");
        assertEquals(Arrays.asList("2026-03-01 Cash Food", "2026-03-03 Cash Bills"), exported("account"));
        // With the account set to "All", the Bank row on 03-02 is included, and so is the row on
        // the 02-28 start date.
        db.exportDBtoCSVByDate("category", "All", "Food", "2026-02-28", "2026-03-02", "Expense Manager");
        assertEquals(Arrays.asList("2026-02-28 Cash Food", "2026-03-01 Cash Food", "2026-03-02 Bank Food"), exported("category"));
        // exportDBtoCSV takes no date bounds; filtered to Bank, it yields the single Bank row.
        db.exportDBtoCSV("bank", "Bank", "All", "Expense Manager");
        assertEquals(Arrays.asList("2026-03-02 Bank Food"), exported("bank"));
    }
}
