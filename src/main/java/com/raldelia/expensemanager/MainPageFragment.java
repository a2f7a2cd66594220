/*
 * Builds the first introduction page in code rather than from a layout. The page is one centered
 * TextView that greets the user by the app's name, in white at 24 sp. That TextView is returned as
 * the fragment's whole view.
 */
package com.raldelia.expensemanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * First intro page: a welcome.
 */
public class MainPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView welcome = new TextView(getActivity());
        welcome.setText("Welcome to " + getString(R.string.app_name) + "!");
        welcome.setGravity(Gravity.CENTER);
        welcome.setTextSize(24.0f);
        welcome.setTextColor(getResources().getColor(R.color.white));
        return welcome;
    }
}
