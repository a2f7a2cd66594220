/*
 * Final introduction page. A tap on its continue area ends the introduction only once a currency
 * symbol has been stored in the default shared preferences. It does so by clearing the first_run
 * flag and finishing the host activity; without a symbol it shows a toast and the user stays on
 * the page.
 */
package com.raldelia.expensemanager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public class IntoductionCompleteFragment extends Fragment {

    private LinearLayout continueLayout;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.final_intro, null);
        continueLayout = (LinearLayout) v.findViewById(R.id.intro_final);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing key and a stored empty string both read as "" here, so either case
                // keeps the user on this page.
                if (!sharedPreferences.getString("CurrencySymbol", "").equals("")) {
                    //Disabling first run
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("first_run", false);
                    editor.apply();
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), "Choose Currency!", Toast.LENGTH_LONG).show();
                }

            }
        });
        return v;


    }


}
