/*
 * Hosts the app's settings screen. The activity installs a toolbar with an up arrow, saves its
 * support fragment manager in a static field, and fills its content area with a nested preference
 * fragment. The fragment builds the list from the preferences XML and sets summaries and icons
 * from the stored values. Its click handlers open dialogs through that static manager, start
 * another activity, export the database, or count taps toward a hidden dialog. While the fragment
 * is resumed it also listens for preference changes, which keeps the account-sort and
 * automatic-backup summaries current and switches the backup alarm on or off.
 */
package com.raldelia.expensemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

public class MyPreferenceActivity extends AppCompatActivity
{
    //Keys for SharedPreferences
    public static final String KEY_AUTOMATIC_BACKUP = "automatic_backup";
    /**
     * This key and the one above must equal keys in the preferences XML. The fragment finds its
     * checkboxes and matches change events by these strings, and findPreference yields null for a
     * key the XML lacks.
     */
    public static final String ACCOUNTS_SORT = "accounts_sort";

    //Object of class FragmentManager to handle fragments
    public static FragmentManager fm;

    //variable to keep track of number of times Version number is pressed
    public static int pressCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_layout);

        //initialize and set toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.preferences_toolbar);
        setSupportActionBar(toolbar);
        // This runs after setSupportActionBar, so the toolbar is the action bar whose up arrow is
        // enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //object to handle creation and maintenance of fragments
        fm = getSupportFragmentManager();

        //replace content with PreferenceFragment
        getFragmentManager().beginTransaction()
                .replace(R.id.content,new MyPreferenceFragment())
                .commit();
    }

    //Shows changes in SharedPreferenceFragment using OnSharedPreferenceChangeListener (onResume & onPause), Unregister it on onPause
    public static class MyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        //variables of preferences to set them up in onCreate()
        private static Preference backupPreference,restorePreference,exportCSV,introScreen,buildNumber,currencyPreference;

        //var to access SharedPreferences
        private static SharedPreferences sharedPreferences;

        //toast variable to display easter egg information
        private static Toast toast;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // The hierarchy is inflated first because every findPreference call below depends on
            // it. The preferences write to the default store, which is the same store read into
            // sharedPreferences below.
            addPreferencesFromResource(R.xml.preferences);

            //initialize SharedPreferences
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            //---------------------------------------------------------------------------------------------------------------------------------------------------
            //checkbox preference to change account sort preference

            CheckBoxPreference accSort = (CheckBoxPreference)findPreference(ACCOUNTS_SORT);

            // Summaries are set here from the stored value because the change listener only reacts
            // to later changes. The checked state picks which of the two summary strings is shown.
            if(accSort.isChecked())
                accSort.setSummary(getResources().getString(R.string.account_sort_summary_account));
            else
                accSort.setSummary(getResources().getString(R.string.account_sort_summary_category));

            //---------------------------------------------------------------------------------------------------------------------------------------------------

            CheckBoxPreference autoBackup = (CheckBoxPreference)findPreference(KEY_AUTOMATIC_BACKUP);

            // Automatic backup gets the same stored-state setup, with static timer icons. The
            // animated icons appear only when the value changes while the screen is open.
            if (autoBackup.isChecked())
            {
                autoBackup.setSummary(getResources().getString(R.string.auto_backup_summary));
                autoBackup.setIcon(R.drawable.ic_timer_black_24dp);
            }
            else
            {
                autoBackup.setSummary(getResources().getString(R.string.auto_backup_summary_cancelled));
                autoBackup.setIcon(R.drawable.ic_timer_off_black_24dp);
            }

            //----------------------------------------------------------------------------------------------------------------------------------------------------

            //currency preference
            currencyPreference = findPreference("currency_preference");

            //get the name of the currency from SharedPreferences and set it to summary
            currencyPreference.setSummary(sharedPreferences.getString("CurrencyName", ""));

            currencyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    CurrencySelector cs = new CurrencySelector();
                    // The dialog is shown through the activity's static support manager, which the
                    // activity's onCreate sets before this fragment is added. This platform
                    // fragment's own getFragmentManager would return the non-support manager.
                    cs.show(fm, "currency_selector");

                    // Returning false leaves the click unconsumed, so the Preference's default
                    // click handling still runs after this listener. Every other listener in this
                    // fragment does the same.
                    return false;
                }
            });

            //----------------------------------------------------------------------------------------------------------------------------------------------------

            //introduction settings
            introScreen = findPreference("intro_screen");

            introScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent i = new Intent(getActivity(),IntroductionActivity.class);
                    startActivity(i);

                    return false;
                }
            });

            //----------------------------------------------------------------------------------------------

            //backup transactions settings
            backupPreference = findPreference("backup");

            backupPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    TransactionDatabaseHandler db = new TransactionDatabaseHandler(getActivity());

                    db.exportDatabse();

                    // A handler is opened for each click and closed as soon as the export call
                    // returns.
                    db.close();

                    return false;
                }
            });

            //----------------------------------------------------------------------------------------------

            //restore transactions
            restorePreference = findPreference("restore");

            restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    ImportDialog importDialog = new ImportDialog();

                    importDialog.show(fm,"import_dialog");

                    return false;
                }
            });

            //----------------------------------------------------------------------------------------------

            //version number
            buildNumber = findPreference("build_number");

            //----------------------------------------------------------------------------------------------

            buildNumber.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Taps are counted in the static pressCount, which outlives this screen. Taps
                    // one and two only count. Taps three to six each show a countdown: at
                    // pressCount 2 the toast reads 4 more to go, falling to 1 at pressCount 5. The
                    // seventh tap shows the dialog and resets the count to zero.
                    if (pressCount < 2)
                    {
                        pressCount++;
                    }
                    else if (pressCount < 6)
                    {
                        // Cancelling the previous toast stops rapid taps from queueing countdown
                        // messages behind one another.
                        if (toast != null)
                            toast.cancel();

                        toast = Toast.makeText(getActivity(),(6-pressCount) + " more to go...",Toast.LENGTH_SHORT);
                        toast.show();

                        pressCount++;
                    }
                    else
                    {
                        if (toast != null)
                            toast.cancel();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setNegativeButton("DISMISS",new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });

                        // The dialog body is the easter_egg layout, inflated without a parent and
                        // attached only through setView.
                        View v = getActivity().getLayoutInflater().inflate(R.layout.easter_egg,null);

                        builder.setView(v);

                        builder.create().show();

                        pressCount = 0;
                    }

                    return false;
                }
            });

            //----------------------------------------------------------------------------------------------

            //export transactions list as .csv file
            exportCSV = findPreference("export_CSV");

            exportCSV.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    ExportDatabaseAsCSV exportFragment = new ExportDatabaseAsCSV();

                    exportFragment.show(fm,"export_CSV_fragment");

                    return false;
                }
            });
        }

        //function to set currency preference summary if a change has been made
        public static void setSummary()
        {
            // Re-reads CurrencyName into the currency summary, which is blank when no name has
            // been saved. This works only after a fragment's onCreate has set both static fields
            // it reads, and it updates the preference of the most recently created fragment.
            currencyPreference.setSummary(sharedPreferences.getString("CurrencyName",""));
        }

        /**
         * This runs only while registered, between onResume and onPause. It reacts to the two
         * checkbox keys and ignores every other key.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            //add backup timer on or off only when it has been checked/unchecked
            if(key.equals(ACCOUNTS_SORT))
            {
                CheckBoxPreference accSort = (CheckBoxPreference)findPreference(ACCOUNTS_SORT);

                if(accSort.isChecked())
                    accSort.setSummary(getResources().getString(R.string.account_sort_summary_account));
                else
                    accSort.setSummary(getResources().getString(R.string.account_sort_summary_category));
            }
            else if(key.equals(KEY_AUTOMATIC_BACKUP))
            {
                CheckBoxPreference automaticBackup = (CheckBoxPreference)findPreference(KEY_AUTOMATIC_BACKUP);

                // A new BackupService is created on each toggle, only to call setAlarm or
                // cancelAlarm with the activity as context.
                BackupService alarmSet = new BackupService();

                if (automaticBackup.isChecked())
                {
                    automaticBackup.setSummary(getResources().getString(R.string.auto_backup_summary));
                    // Unlike onCreate, this change path uses the timer_on and timer_off drawables.
                    // The cast below requires them to be AnimationDrawables, and start begins
                    // their frames once the checkbox is toggled.
                    automaticBackup.setIcon(R.drawable.timer_on);

                    ((AnimationDrawable)automaticBackup.getIcon()).start();

                    alarmSet.setAlarm(getActivity());
                }
                else
                {
                    automaticBackup.setSummary(getResources().getString(R.string.auto_backup_summary_cancelled));
                    automaticBackup.setIcon(R.drawable.timer_off);

                    ((AnimationDrawable)automaticBackup.getIcon()).start();

                    alarmSet.cancelAlarm(getActivity());
                }
            }
        }

        @Override
        public void onResume()
        {
            // Registering after super.onResume means preference changes are handled only while
            // this fragment is in the foreground.
            super.onResume();
            //register the activity with SharedPreferenceChange listener
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause()
        {
            //unregister the activity with SharedPreferenceChange listener
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

            // Unregistering here pairs with the registration in onResume, so the store stops
            // calling this fragment once it is paused.
            super.onPause();
        }
    }
}
