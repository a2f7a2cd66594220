/*
 * Shows the categories in a list inside a fragment, with a button that opens AddCategoriesFragment
 * and a row tap that opens UpdateAndDeleteCategoryFragment for the tapped name. The list view,
 * context, adapter, category list and database handler are static fields shared by all instances.
 * Because of that, setupAndUpdateList can reload the list from the database without a fragment
 * instance. It depends on onCreateView having run first, since it uses the stored context and list
 * view.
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

public class CategoriesListFragment extends Fragment {

    private static ListView list;
    private static Context context;
    private static CategoriesListAdapter listAdapter;
    static List<Category> categories;
    static TransactionDatabaseHandler db;

    public CategoriesListFragment() {
        //intentional empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.categories_accounts_layout, null);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.categories_toolbar);
        toolbar.setTitle("Categories");
        // Stored statically for setupAndUpdateList, so a later instance's onCreateView replaces
        // the context and list view set by an earlier one.
        context = getContext();
        list = (ListView) v.findViewById(R.id.categories_list);

        setupAndUpdateList();

        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab_add_categories);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                AddCategoriesFragment addCategoriesFragment = new AddCategoriesFragment();
                addCategoriesFragment.show(fm, "add_categories_fragments");
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's visible name under "name", the same key the activity's click
                // handler uses.
                TextView categoryName = (TextView) view.findViewById(R.id.name_view);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                UpdateAndDeleteCategoryFragment fragment = new UpdateAndDeleteCategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", categoryName.getText().toString());
                fragment.setArguments(bundle);
                fragment.show(fm, "update category");
            }
        });
        return v;
    }

    /**
     * Opens a new database handler, reads the categories alphabetically, swaps in a new adapter
     * and closes the handler. The adapter keeps the list already read, so it does not need the
     * handler to stay open.
     */
    public static void setupAndUpdateList() {
        db = new TransactionDatabaseHandler(context);
        categories = db.getAllCategoryListAlphabetical();
        listAdapter = new CategoriesListAdapter(context, categories);
        listAdapter.notifyDataSetChanged();
        list.setAdapter(listAdapter);
        db.close();

    }
}
