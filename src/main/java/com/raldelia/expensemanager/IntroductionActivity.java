/*
 * Hosts the first-run introduction as a five-page ViewPager, with one circle indicator per page.
 * On creation it seeds default accounts and categories in the transaction database, then builds
 * the pager from MyPagerAdapter. Each page change hides the soft keyboard, refreshes the accounts
 * list when the accounts page is reached, and enlarges the current page's circle. Back moves one
 * page back; on the first page it starts MainActivity with an exit extra.
 */
package com.raldelia.expensemanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.math.BigDecimal;

public class IntroductionActivity extends AppCompatActivity {

    /**
     * Must match both the five indicator circles and the five cases in MyPagerAdapter.getItem; a
     * larger value would make getItem return null for the extra positions.
     */
    public static final int NUM_PAGES = 5;


    /**
     * Index i is the circle for page i, since onPageSelected compares the array index directly
     * with the pager position.
     */
    public ImageView[] indicators;
    TransactionDatabaseHandler db;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_view_pager);

        //for first time run and creating all tables of database

        final boolean firstRun = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_run", true);
        // The default accounts and categories are inserted only while first_run is still true and
        // nothing is stored yet, so an intro made anew (turned, or opened again) adds no copies. The
        // final intro page sets first_run to false.
        db = new TransactionDatabaseHandler(this);
        if (firstRun && db.getNumAccounts() == 0 && db.getNumCategories() == 0) {

            // Every seeded account and category starts at a zero balance; each category's type
            // string is either withdraw or deposit.
            db.addAccount(new Account("Cash", new BigDecimal("0.0")));
            db.addAccount(new Account("Bank", new BigDecimal("0.0")));
            db.addCategory(new Category("Food", new BigDecimal("0.0"), "withdraw"));
            db.addCategory(new Category("Electronics", new BigDecimal("0.0"), "withdraw"));
            db.addCategory(new Category("Others", new BigDecimal("0.0"), "withdraw"));
            db.addCategory(new Category("Bills", new BigDecimal("0.0"), "withdraw"));
            db.addCategory(new Category("Health Care", new BigDecimal("0.0"), "withdraw"));
            db.addCategory(new Category("Deposit", new BigDecimal("0.0"), "deposit"));
            db.addCategory(new Category("Salary", new BigDecimal("0.0"), "deposit"));

        }
        // Also closes the connection the two counts opened when the tables were not empty.
        db.close();
        // The order of these lookups sets the order of the circles, so circle1 must stay first to
        // line up with page 0.
        indicators = new ImageView[]{
                (ImageView) findViewById(R.id.circle1),
                (ImageView) findViewById(R.id.circle2),
                (ImageView) findViewById(R.id.circle3),
                (ImageView) findViewById(R.id.circle4),
                (ImageView) findViewById(R.id.circle5)
        };
        // Page 0 is shown first and no page-change callback fires for it, so its circle is made
        // large here by hand.
        indicators[0].setBackgroundResource(R.drawable.large_circle);
        indicators[1].setBackgroundResource(R.drawable.small_circle);
        indicators[2].setBackgroundResource(R.drawable.small_circle);
        indicators[3].setBackgroundResource(R.drawable.small_circle);
        indicators[4].setBackgroundResource(R.drawable.small_circle);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        // A FragmentStatePagerAdapter may destroy and rebuild pages as the user swipes, so getItem
        // returns a new fragment each time it is called.
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                //Hide the soft keyboard when the page changes.
                View view = IntroductionActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) IntroductionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Position 2 is AccountsListFragment in getItem; the list is refreshed through a
                // static method, so no reference to the page's fragment is needed.
                if (position == 2) {
                    AccountsListFragment.setupAndUpdateList();
                }// update accountsList if position is accounts page.

                // Example: selecting position 3 makes circle4 large and leaves the other four
                // circles small.
                for (int i = 0; i < indicators.length; i++) {
                    if (i == position) {
                        indicators[i].setBackgroundResource(R.drawable.large_circle);
                    } else {
                        indicators[i].setBackgroundResource(R.drawable.small_circle);
                    }

                }

                ((AnimationDrawable) indicators[0].getBackground()).start();
                ((AnimationDrawable) indicators[1].getBackground()).start();
                ((AnimationDrawable) indicators[2].getBackground()).start();
                ((AnimationDrawable) indicators[3].getBackground()).start();
                ((AnimationDrawable) indicators[4].getBackground()).start();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Moves forward with animation; on the last page, index 4, the pager clamps the target, so the
     * current item stays where it is.
     */
    public void nextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }

    /**
     * Starts the indicator animations whenever window focus changes, rather than in onCreate
     * before the window is shown. Each circle background must be an AnimationDrawable, or the cast
     * throws.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ((AnimationDrawable) indicators[0].getBackground()).start();
        ((AnimationDrawable) indicators[1].getBackground()).start();
        ((AnimationDrawable) indicators[2].getBackground()).start();
        ((AnimationDrawable) indicators[3].getBackground()).start();
        ((AnimationDrawable) indicators[4].getBackground()).start();
    }

    @Override
    public void onBackPressed() {
        // Example: on page 3, back goes to page 2. Only on page 0 does it leave, and
        // super.onBackPressed is never called, so this activity is not finished directly here.
        if (viewPager.getCurrentItem() != 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

        else {
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and
            // finishes the activities above it, including this one. The intent is then delivered
            // to that existing instance instead of creating a new one.
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("exit", "exit");
            startActivity(i);
        }
    }

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // The switch covers positions 0 to NUM_PAGES - 1, and the case order here is the page
            // order shown in the pager.
            switch (position) {
                case 0:
                    fragment = new MainPageFragment();
                    break;
                case 1:
                    fragment = new CurrencyListFragment();
                    break;
                case 2:
                    fragment = new AccountsListFragment();
                    break;
                case 3:
                    fragment = new CategoriesListFragment();
                    break;
                case 4:
                    fragment = new IntoductionCompleteFragment();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

}
