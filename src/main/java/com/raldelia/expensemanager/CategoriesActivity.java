/*
 * Shows the categories stored through TransactionDatabaseHandler as a list, topped by a bar chart
 * of each category's amount, and lets the user add, edit or delete categories. The chart and the
 * list are each rebuilt from their own database read, so after any change the code calls
 * updateCategoriesChart and setupAndUpdateCategoriesList together. Adding and editing open dialog
 * fragments. undoCategoryUpdate and confirmDeleteCategory are public and post Snackbar prompts
 * whose actions write to the database and then refresh both views.
 */
package com.raldelia.expensemanager;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class CategoriesActivity extends AppCompatActivity {

    private ListView categoriesList;
    private FloatingActionButton fabAdd;
    /**
     * Created in onCreate and kept for the activity's whole life; every refresh and every Snackbar
     * action reads or writes through it.
     */
    private TransactionDatabaseHandler db;
    private BarChart categoriesChart;
    private CoordinatorLayout coordinatorLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_accounts_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.categories_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        categoriesList = (ListView) findViewById(R.id.categories_list);
        // The chart is built in code rather than found in the layout, so that it can be placed
        // inside the list as a header view.
        categoriesChart = new BarChart(this);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_account_category);
        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add_categories);
        db = new TransactionDatabaseHandler(this);

        setupAndUpdateCategoriesList();
        // Size and style are set only once here, while updateCategoriesChart replaces only the
        // data, so that method can run on every refresh.
        setupCategoriesChart();
        updateCategoriesChart();
        // The chart becomes a list header that takes no taps, as it has no name_view. The click
        // handler finds the category by the text in the row's name_view, not by position, so the
        // header's shift of one does not matter.
        categoriesList.addHeaderView(categoriesChart, null, false);

        categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the category name shown in the tapped row; the dialog receives only this
                // name under the key "name", not a Category object or a position.
                TextView categoryName = (TextView) view.findViewById(R.id.name_view);
                FragmentManager fm = getSupportFragmentManager();
                UpdateAndDeleteCategoryFragment fragment = new UpdateAndDeleteCategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("name", categoryName.getText().toString());
                fragment.setArguments(bundle);
                fragment.show(fm, "update category");
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddCategoriesFragment();
            }
        });

    }

    private void startAddCategoriesFragment() {
        FragmentManager fm = getSupportFragmentManager();
        AddCategoriesFragment fragment = new AddCategoriesFragment();
        fragment.show(fm, "add categories fragment");
    }

    private void setupCategoriesChart() {
        // Converts 300 dp to pixels for the current screen, for example 600 px at a density of
        // 2.0, which gives the chart a fixed height while it spans the list's full width.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, this.getResources().getDisplayMetrics());
        categoriesChart.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, px));
        categoriesChart.setDrawValueAboveBar(true);
        categoriesChart.setDescription("");
        categoriesChart.getLegend().setEnabled(false);
    }

    /**
     * Rebuilds the chart data from a fresh alphabetical read, one bar per category. The x index
     * counts up from 0 in the same order as the list, so bar i carries the label of category i.
     */
    public void updateCategoriesChart() {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        List<Category> categoryList = db.getAllCategoryListAlphabetical();
        List<Double> yData = new ArrayList<Double>();
        List<String> xData = new ArrayList<String>();

        if (xData.size() == 0) {
            xData.add("");
        }
        if (yData.size() == 0) {
            yData.add(0.0);
        }

        int i = 0;
        for (Category c : categoryList) {
            // Each amount is narrowed from its exact value to a float for the chart.
            yVals1.add(new BarEntry(c.getAmount().floatValue(), i++));
            xVals.add(c.getCategory());

        }
        BarDataSet dataSet = new BarDataSet(yVals1, "");
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Twelve fixed colours; the data set cycles through them, so a thirteenth category reuses
        // the first colour.
        for (int c : new int[]{
                Color.parseColor("#F44336"),
                Color.parseColor("#3F51B5"),
                Color.parseColor("#607D8B"),
                Color.parseColor("#9C27B0"),
                Color.parseColor("#E91E63"),
                Color.parseColor("#009688"),
                Color.parseColor("#03A9F4"),
                Color.parseColor("#00BCD4"),
                Color.parseColor("#4CAF50"),
                Color.parseColor("#FFC107"),
                Color.parseColor("#FF9800"),
                Color.parseColor("#FF5722")}) {
            colors.add(c);
        }
        dataSet.setColors(colors);
        BarData data = new BarData(xVals, dataSet);
        // Value labels are made transparent, so no numbers show even though setupCategoriesChart
        // asks for them above the bars.
        data.setValueTextColor(Color.TRANSPARENT);
        categoriesChart.setData(data);
        // Clears any highlighted bar, since its index may no longer exist in the new data, then
        // tells the chart that its data changed before the bars animate up over 1500 ms.
        categoriesChart.highlightValues(null);
        categoriesChart.notifyDataSetChanged();
        categoriesChart.animateY(1500, Easing.EasingOption.EaseInOutSine);
    }

    /**
     * Builds a new adapter over a fresh alphabetical read instead of updating the old one, so
     * every database change shows after this call; rows come in the same order as the chart's
     * bars.
     */
    public void setupAndUpdateCategoriesList() {
        List<Category> categoryList = db.getAllCategoryListAlphabetical();
        CategoriesListAdapter adapter = new CategoriesListAdapter(this, categoryList);
        adapter.notifyDataSetChanged();
        categoriesList.setAdapter(adapter);
    }

    /**
     * Nothing is written unless UNDO is tapped. The action calls updateCategoryNameAndType and
     * then updateAllCategoriesInTrasactions, giving both newName along with the category or its
     * current name, then refreshes the chart and the list.
     */
    public void undoCategoryUpdate(final String newName, final Category category) {
        Snackbar.make(coordinatorLayout, "Category Updated", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        db.updateCategoryNameAndType(newName, category);
                        db.updateAllCategoriesInTrasactions(newName,category.getCategory());
                        updateCategoriesChart();
                        setupAndUpdateCategoriesList();
                    }
                }).show();
    }

    /**
     * The confirmation Snackbar stays until YES is tapped or it is dismissed; nothing is deleted
     * before YES.
     */
    public void confirmDeleteCategory(final Category category) {
        Snackbar.make(coordinatorLayout, "Delete '" + category.getCategory() + "'" + "\n" +
                "Transactions with this category will be saved", Snackbar.LENGTH_INDEFINITE)
                .setAction("YES", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete goes by name, while the captured Category object stays
                        // available to the UNDO action below, which hands it back to addCategory.
                        db.deleteCateogry(category.getCategory());
                        updateCategoriesChart();
                        setupAndUpdateCategoriesList();
                        Snackbar.make(coordinatorLayout, "Category Deleted", Snackbar.LENGTH_LONG)
                                .setAction("UNDO", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Re-adds the same object captured before the delete, then
                                        // refreshes both views in the same order as after the
                                        // delete.
                                        db.addCategory(category);
                                        updateCategoriesChart();
                                        setupAndUpdateCategoriesList();
                                    }
                                }).show();
                    }
                }).show();
    }
}
