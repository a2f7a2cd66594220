/*
 * Walks a first run from MainActivity into the introduction pager. The first launch forwards to
 * IntroductionActivity and schedules the backup alarm. The introduction stores the default
 * accounts and categories only once, even across a recreate. Finishing is refused until a currency
 * is chosen. page finds the pager's fragment of a given type once its view exists, names reads row
 * names from a list, and accounts reads the stored account names.
 */
package com.raldelia.expensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class IntroductionTest extends AppTest {

    private static <F extends Fragment> F page(IntroductionActivity intro, Class<F> type) {
        // Idles first so fragment transactions queued by a page change have run; fragments of the
        // type whose view is not yet created are skipped.
        idle();
        for (Fragment f : intro.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name_view)).getText().toString());
        return names;
    }

    private List<String> accounts() {
        List<String> names = new ArrayList<>();
        for (Account a : db.getAllAccounts()) names.add(a.getAccount());
        return names;
    }

    @Test
    public void firstRunStoresDefaultsAndWalksThroughThePages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroductionActivity.class.getName(), started.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to its saved intent, which must target
        // BackupService.
        assertEquals(BackupService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        // Turning the device makes the intro anew; the defaults are still stored once.
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, started).setup().recreate().get();
        ViewPager pager = intro.findViewById(R.id.main_pager);
        // Exactly two accounts and seven categories, with no duplicates, although the activity was
        // created twice.
        assertEquals(Arrays.asList("Bank", "Cash"), accounts());
        List<String> categories = new ArrayList<>();
        for (Category c : db.getAllCategoryListAlphabetical()) categories.add(c.getCategory() + ":" + c.getType());
        // Five withdraw and two deposit categories, listed alphabetically with their stored types.
        assertEquals(Arrays.asList("Bills:withdraw", "Deposit:deposit", "Electronics:withdraw", "Food:withdraw",
                "Health Care:withdraw", "Others:withdraw", "Salary:deposit"), categories);
        page(intro, MainPageFragment.class);

        // Index 4 is the completion page; pressing its button with no currency stored shows a
        // toast and keeps the activity open.
        pager.setCurrentItem(4);
        page(intro, IntoductionCompleteFragment.class).getView().findViewById(R.id.intro_final).performClick();
        assertEquals("Choose Currency!", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
        // Back moves the pager to the previous page, index 3, instead of leaving; that page lists
        // the seven categories.
        intro.onBackPressed();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(7, ((ListView) page(intro, CategoriesListFragment.class).getView().findViewById(R.id.categories_list)).getAdapter().getCount());

        // Index 1 is the currency list. Typing filters it on the Filter's own thread, so waitFor
        // idles until the count drops below the full list.
        pager.setCurrentItem(1);
        CurrencyListFragment currencyPage = page(intro, CurrencyListFragment.class);
        ListView currencies = currencyPage.getView().findViewById(R.id.currency_list);
        int all = currencies.getAdapter().getCount();
        ((EditText) currencyPage.getView().findViewById(R.id.list_search)).setText("eur");
        waitFor(() -> currencies.getAdapter().getCount() < all);
        // Every remaining currency must contain the query in its code or display name, ignoring
        // case.
        for (int i = 0; i < currencies.getAdapter().getCount(); i++) {
            Currency c = (Currency) currencies.getAdapter().getItem(i);
            assertTrue(c.getCurrencyCode(), (c.getCurrencyCode() + c.getDisplayName()).toLowerCase().contains("eur"));
        }
        // Choosing EUR stores its code and the platform's symbol for it, then moves the pager to
        // index 2, which lists the two accounts.
        tapRow(currencies, R.id.currency_name_view, "EUR");
        assertEquals("EUR", prefs().getString(MainActivity.CURRENCY_NAME, ""));
        assertEquals(Currency.getInstance("EUR").getSymbol(), prefs().getString(MainActivity.CURRENCY_SYMBOL, ""));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList("Bank", "Cash"), names((ListView) page(intro, AccountsListFragment.class).getView().findViewById(R.id.categories_list)));

        pager.setCurrentItem(4);
        // With a currency stored, the same button clears FIRST_RUN and finishes the activity.
        page(intro, IntoductionCompleteFragment.class).getView().findViewById(R.id.intro_final).performClick();
        assertFalse(prefs().getBoolean(MainActivity.FIRST_RUN, true));
        assertTrue(intro.isFinishing());
    }
}
