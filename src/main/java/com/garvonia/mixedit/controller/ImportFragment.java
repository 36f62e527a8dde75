/*
 * Shows two one-row tables, one for RefSeq and one for UniProtKB, each opening a dialog in which
 * the user types an accession. getDatabaseEntry upper-cases the text, checks RefSeq accessions for
 * a known protein prefix, shows a progress dialog and starts GetDatabaseEntry. That task fetches
 * the entry in FASTA format from a dbfetch REST service in the background, joins the sequence
 * lines into activity.sequence and returns a status code. onPostExecute turns each code into an
 * alert or, on success, asks the user to confirm the protein and opens MainEditFragment. The
 * fields database, entry, response and header carry the request and its result between these
 * steps.
 */
package com.garvonia.mixedit.controller;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvonia.mixedit.MainActivity;
import com.garvonia.mixedit.R;
import com.garvonia.mixedit.utils.UITableView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class ImportFragment extends SherlockFragment {
        private UITableView tableView1;
        private UITableView tableView2;
        protected MainActivity activity;
        /**
         * Database name put into the request, either "refseqp" or "uniprotkb", set by whichever
         * table was tapped.
         */
        protected String database;
    private View rootView;
    /**
     * Accession typed by the user, upper-cased in getDatabaseEntry before the check and the
     * request.
     */
    protected String entry;
    /**
     * Whole reply, one newline after each line; it is shown raw when it is not FASTA.
     */
    protected String response;
    /**
     * First FASTA line, later split on '|' to find the description shown to the user.
     */
    protected String header;
    /**
     * Shown before the task starts and dismissed first thing in onPostExecute, whatever the
     * result.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each table gets exactly one row, which is why both listeners handle only index 0.
        rootView = inflater.inflate(R.layout.fragment_import, container, false);
        tableView1 = (UITableView) rootView.findViewById(R.id.tableView1);
        tableView2 = (UITableView) rootView.findViewById(R.id.tableView2);
        createLists();

        FirstViewClickListener listener1 = new FirstViewClickListener();
        tableView1.setClickListener(listener1);

        SecondViewClickListener listener2 = new SecondViewClickListener();
        tableView2.setClickListener(listener2);

        tableView1.commit();
        tableView2.commit();
        return rootView;
    }

    private void createLists() {
        tableView1.addBasicItem(getString(R.string.refseq));
        tableView2.addBasicItem(getString(R.string.uniprotkb));
    }

    private void getDatabaseEntry() {
        // Upper-casing first lets "np_000001" pass the prefix check as "NP_000001".
        entry = entry.toUpperCase();
        boolean valid = true;
        // UniProtKB entries skip this check; for refseqp, "NP_12345" passes, while "Q12345" fails
        // and gets the not_refseq_accession alert.
        if (database.equalsIgnoreCase("refseqp"))
            // Only RefSeq accessions are checked for a known prefix
            if ((!entry.startsWith("AP_")) &&
                    (!entry.startsWith("NP_")) &&
                    (!entry.startsWith("XP_")) &&
                    (!entry.startsWith("YP_")))
                valid = false;
        if (!valid) {
            new AlertDialog.Builder(activity)
                    .setTitle(entry)
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setMessage(getString(R.string.not_refseq_accession))
                    .setPositiveButton(getString(R.string.OK), null)
                    .show();
        } else {
            // The network fetch runs only after the entry passes the check, with a progress dialog
            // covering the screen until the task ends.
            progressDialog = ProgressDialog.show(
                    activity,
                    getString(R.string.Please_wait),
                    getString(R.string.Fetching_the_data));
            progressDialog.setIcon(R.drawable.ic_launcher);
            new GetDatabaseEntry().execute();
        }
    }

    private class FirstViewClickListener implements UITableView.ClickListener {

        public FirstViewClickListener() {
        }

        public void onClick(int index) {
            switch (index) {
                case 0:
                    // Get RefSeq protein
                    final EditText input = new EditText(activity);
                    input.setId(0);
                    // Set before the dialog is shown; the background task reads it when it builds
                    // the request.
                    database = "refseqp";
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.refseq))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setMessage(getString(R.string.please_enter_refseq))
                            .setView(input)
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    entry = input.getText().toString();
                                    getDatabaseEntry();
                                }
                            })
                            .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                } // Do nothing
                            })
                            .show();
            }
        }
    }

    private class SecondViewClickListener implements UITableView.ClickListener {

        public SecondViewClickListener() {
        }

        public void onClick(int index) {
            switch (index) {
                case 0:
                    // Get UniprotKB protein
                    final EditText input = new EditText(activity);
                    input.setId(0);
                    // Same flow as the RefSeq listener, but sets the UniProtKB database name, so
                    // no prefix check follows.
                    database = "uniprotkb";
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.uniprotkb))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setMessage(getString(R.string.please_enter_uniprotkb))
                            .setView(input)
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    entry = input.getText().toString();
                                    getDatabaseEntry();
                                }
                            })
                            .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                } // Do nothing
                            })
                            .show();
            }
        }
    }

    /**
     * Returns a status code: 0 success, 1 empty entry, 2 malformed URL, 3 read or connection
     * error, 4 reply that is not FASTA.
     */
    private class GetDatabaseEntry extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Only an empty string counts here, so this check needs no network call.
            if (entry.length() < 1)
                return 1;
            // With database "uniprotkb" and entry "P12345" this gives
            // "<base>?db=uniprotkb;id=P12345;format=fasta;style=raw", where the base comes from
            // the mixedit.dbfetch system property or the built-in default.
            String db_rest = String.format("%s?db=%s;id=%s;format=fasta;style=raw",
                    System.getProperty("mixedit.dbfetch", "http://www.ebi.ac.uk/Tools/dbfetch/dbfetch"), database, entry);
            response = "";
            URL db;
            try {
                db = new URL(db_rest);
                BufferedReader in = new BufferedReader(new InputStreamReader(db.openStream()));
                String inputLine;
                try {
                    // The reader is closed in finally, so a read error still releases the
                    // connection before code 3 is returned.
                    while ((inputLine = in.readLine()) != null)
                        response += inputLine +  "\n";
                } finally {
                    in.close();
                }
            } catch (MalformedURLException e) {
                return 2;
            } catch (IOException e) {
                return 3;
            }
            // FASTA records begin with '>', so anything else is treated as an error message and
            // shown as it stands.
            if (!response.startsWith(">"))
                return 4;
            String[] responseLines = response.split("\\n");
            header = responseLines[0];
            String sequence = "";
            // Lines after the header are trimmed, upper-cased and joined until the first one
            // beginning with '<'. For example ">sp|P1|X\nmkv\nLLA\n" gives "MKVLLA".
            for (int i = 1; i < responseLines.length; i++) {
                String line = responseLines[i].trim();
                if (line.startsWith("<"))
                    break; // stop at markup following the sequence
                sequence += line.toUpperCase();
            }
            // Written only on the success path, just before code 0 is returned.
            activity.sequence = sequence;
            return 0;
        }

        @Override
        protected void onPostExecute(Integer b) {
            // Dismissed before any branch, so every outcome removes the progress dialog.
            progressDialog.dismiss();
            if (b.intValue() == 1) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.error))
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setMessage(getString(R.string.invalid_accession))
                        .setPositiveButton(getString(R.string.OK), null)
                        .show();
                return;
            }
            if (b.intValue() == 2) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.network_error))
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setMessage(getString(R.string.database_inaccessible))
                        .setPositiveButton(getString(R.string.OK), null)
                        .show();
                return;
            }

            if (b.intValue() == 3) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.network_error))
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setMessage(getString(R.string.database_connect_error))
                        .setPositiveButton(getString(R.string.OK), null)
                        .show();
                return;
            }
            if (b.intValue() == 4) {
                new AlertDialog.Builder(activity)
                        .setTitle(String.format(getString(R.string.Database_response), entry))
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setMessage(response)
                        .setPositiveButton(getString(R.string.OK), null)
                        .show();
                return;
            }
            // A header "sp|P12345|ABC_HUMAN Some protein" shows "ABC_HUMAN Some protein"; a header
            // without '|' gives one part, and Math.min then picks index 0, the whole header.
            String[] desc = header.split("\\|");
            new AlertDialog.Builder(activity)
                    .setTitle(entry.toUpperCase())
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setMessage(String.format(getString(R.string.is_this_the_protein), desc[Math.min(2, desc.length - 1)]))
                    .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            activity.editMode = 4;  // Import protein
                            MainEditFragment mef = new MainEditFragment();
                            activity.changeFragment(mef, "Main edit");
                        }
                    })
                    .setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                        // Declining keeps the user on the import screen and leaves
                        // activity.sequence as fetched.
                        public void onClick(DialogInterface dialog, int which) {
                        } // Do nothing
                    })
                    .show();
        }
    }
}
