/*
 * Lists the files in the app's Backups folder on external storage and imports the one the user
 * taps. onCreateDialog reuses the list dialog layout with its search box hidden, then starts
 * RetrieveFiles. RetrieveFiles shows a loading dialog, reads the folder off the main thread and
 * fills the ListView when done. A tap on a real file name calls importDatabse with that name and
 * sets the changes_made preference flag, and any tap closes the dialog.
 */
package com.raldelia.expensemanager;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ImportDialog extends DialogFragment {

    private ListView listView;
    private EditText searchBar;
    private Toolbar toolbar;
    private ListAdapter listAdapter;
    private TransactionDatabaseHandler db;

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder b  = new AlertDialog.Builder(getActivity());
        View v = (getActivity().getLayoutInflater()).inflate(R.layout.list_dialog, null);
        db = new TransactionDatabaseHandler(getActivity());
        toolbar = (Toolbar) v.findViewById(R.id.list_dialog_toolbar);
        toolbar.setTitle("Select Backup File: ");
        searchBar = (EditText) v.findViewById(R.id.list_search);
        searchBar.setVisibility(View.GONE);
        listView = (ListView) v.findViewById(R.id.currency_list);


        // The list stays empty until RetrieveFiles finishes; doInBackground does not read the
        // string argument.
        new RetrieveFiles().execute("");

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                // The placeholder row has the same text that doInBackground adds when no files
                // exist, so tapping it skips the import and just closes the dialog.
                if (!text.getText().toString().trim().equals("No Backups Found")){
                    db.importDatabse(text.getText().toString().trim());
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("changes_made",true).apply();
                }
                dismiss();
            }
        });

        b.setView(v);

        return b.create();
    }

    private class RetrieveFiles extends AsyncTask<Object, Void, Void> {

        private ArrayList<String> files = new ArrayList<>();
        private Dialog dialog;

        @Override
        protected Void doInBackground(Object... params) {
            // The folder is the app_name directory's Backups subfolder under external storage.
            // listFiles returns null when that path is missing or is not a directory, which is
            // handled like an empty folder, so the list gets the single placeholder row.
            File file = new File(Environment.getExternalStorageDirectory(), getActivity().getResources().getString(R.string.app_name) + "/Backups");
            File[] filesInDirectory = file.listFiles();
            if (filesInDirectory == null || filesInDirectory.length == 0){
                files.add("No Backups Found");
            }
            else{
                // Only file names are kept, not full paths, and they are added in whatever order
                // listFiles returns them.
                for (File f: filesInDirectory){
                    files.add(f.getName());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute and onPostExecute run on the main thread, so the loading dialog is
            // shown before the folder scan and dismissed before the list is filled.
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.loading_dialog);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dialog.dismiss();
            listAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, files);
            listView.setAdapter(listAdapter);
            super.onPostExecute(aVoid);
        }
    }
}
