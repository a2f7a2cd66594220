/*
 * Fragment form of the accounts screen: a list of accounts with an add button and a tap-to-edit
 * dialog, reloaded from the database in onResume and on demand. The list, adapter, context and
 * database handler are static, so the add dialogs can call the static setupAndUpdateList without a
 * reference to the fragment. It acts on whichever instance last ran onCreateView.
 */
package com.raldelia.expensemanager;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class AccountsListFragment extends Fragment {
    static List<Account> accounts;
    private static Context context;
    static TransactionDatabaseHandler db;
    private static ListView list;
    private static AccountsListAdapter listAdapter;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.categories_accounts_layout, null);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.categories_toolbar);
        toolbar.setTitle("Accounts");

        context = getContext();

        list = (ListView) v.findViewById(R.id.categories_list);
        setupAndUpdateList();

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab_add_categories);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                AddAccountsFragment addAccountsFragment = new AddAccountsFragment();
                addAccountsFragment.show(fm, "add_accounts_fragments");
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As in the activity, the account is passed to the dialog by the name shown in the
                // row, under the "name" key.
                TextView accountName = (TextView) view.findViewById(R.id.name_view);
                Bundle bundle = new Bundle();
                bundle.putString("name", accountName.getText().toString());
                FragmentManager fm = getActivity().getSupportFragmentManager();
                UpdateAndDeleteAccountFragment fragment = new UpdateAndDeleteAccountFragment();
                fragment.setArguments(bundle);
                fragment.show(fm, "edit account");
            }
        });

        return v;
    }

    /**
     * Depends on the context and list that onCreateView sets; they are null until a view has been
     * created. Opens a fresh handler, reads every account, swaps in a new adapter and closes the
     * handler once the list is read.
     */
    public static void setupAndUpdateList() {
        db = new TransactionDatabaseHandler(context);
        accounts = db.getAllAccounts();
        listAdapter = new AccountsListAdapter(context, accounts);
        listAdapter.notifyDataSetChanged();
        list.setAdapter(listAdapter);
        db.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen, so changes made while it was hidden appear.
        setupAndUpdateList();
    }
}
