/*
 * Lists the stored mixture files found in a fixed folder on external storage, and lets the user
 * either open one for editing or delete it, depending on the public edit flag. When the activity
 * was launched with a mixture file, onViewCreated first parses that data into a new ProteinData on
 * the activity and copies the file into the folder, asking before it overwrites one. Then it
 * builds the list. Tapping a row loads and parses that stored file into activity.proteinData: the
 * edit path passes it on to ProteinsFragment, and the delete path uses only its mixtureName to
 * find the file. State is shared through MainActivity's launchFromFile, launchName, launchFileData
 * and proteinData fields.
 */
package com.garvonia.mixedit.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvonia.mixedit.MainActivity;
import com.garvonia.mixedit.R;
import com.garvonia.mixedit.model.ProteinData;
import com.garvonia.mixedit.utils.UITableView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class GetStoredMixtureFragment extends SherlockFragment {
    /**
     * Contents of the last file read by loadStoredMixtureData, or null after a failed read.
     */
    protected String text;
    /**
     * Chooses the mode: true shows the edit header and opens the chosen mixture, false shows the
     * delete header and asks before deleting.
     */
    public boolean edit;
    private UITableView tableView1;
    protected MainActivity activity;
    /**
     * Mixture names without the extension, sorted, in the same order as the table rows, so a
     * clicked row index maps straight to a name.
     */
    private ArrayList<String> filenames;
    /**
     * Raw launch-file data captured by saveScheme so that writeTheFile can still write it later,
     * from the overwrite dialog's Yes callback.
     */
    private String filedata;
    private TextView title;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The flag is cleared below, so a later view recreation does not import the same file
        // again.
        if (activity.launchFromFile) {
            // Launched with a mixture file: parse its data and store a copy of the file
            String filename = activity.launchName;
            // Strips the extension, so "buffers.ppmixture" becomes the mixture name "buffers".
            int dotPos = filename.lastIndexOf('.');
            filename = filename.substring(0, dotPos);
            activity.proteinData = new ProteinData();
            activity.proteinData.setActivity(activity);
            activity.proteinData.parseData(activity.launchFileData);
            activity.proteinData.mixtureName = filename;
            activity.launchFromFile = false;
            // Runs after proteinData is filled, because the overwrite and error dialogs use its
            // mixtureName as their title.
            saveScheme();
        }
        createTableView();
    }

    /**
     * Needs rootView, so it may run only after onCreateView; rows and the listener are added
     * before commit.
     */
    private void createTableView() {
        tableView1 = (UITableView) rootView.findViewById(R.id.tableView1);

        title = (TextView) rootView.findViewById(R.id.header);
        if (edit)
            title.setText(R.string.Edit_a_mixture);
        else
            title.setText(R.string.Delete_a_mixture);
        createLists();

        FirstViewClickListener listener1 = new FirstViewClickListener();
        tableView1.setClickListener(listener1);

        tableView1.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_get_stored, container, false);
        return rootView;
    }

    /**
     * For example, the entries "b.ppmixture", ".hidden", "a.ppmixture", "notes.txt" and a
     * subfolder give the rows "a" and "b".
     */
    private void createLists() {
        // Find out if there are any stored mixtures in the File directory
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dirPath = dirPath + "/Android/data/com.garvonia.protpure/files";
        File dir = new File(dirPath);
        // listFiles returns null when the folder does not exist or cannot be read, which the next
        // check turns into an empty list.
        File [] aFile = dir.listFiles();
        if (aFile == null)
            aFile = new File[0];    // No folder yet, so no stored mixtures
        filenames = new ArrayList<String>();

        for (File cFile : aFile) {
            String cFileName = cFile.getName();
            if (!(cFileName.startsWith(".") || cFile.isDirectory())) {
                if (cFileName.endsWith(".ppmixture")) {     // this is a mixture file
                    int dotPos = cFileName.lastIndexOf('.');
                    cFileName = cFileName.substring(0, dotPos);
                    filenames.add(cFileName);
                }
            }
        }
        // Sorting before the rows are added keeps each row index equal to its position in
        // filenames.
        Collections.sort(filenames);
        for (String cFileName : filenames) {
            tableView1.addBasicItem(cFileName);
        }
    }

    // Delete the selected mixture file
    private void deleteTheFile() {
        // The file name comes from proteinData.mixtureName, which loadStoredMixtureData set when
        // the row was tapped.
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dirPath = dirPath + "/Android/data/com.garvonia.protpure/files";
        File file = new File(dirPath + File.separator + activity.proteinData.mixtureName + ".ppmixture");
        // On failure an alert is shown and the list stays; on success the back stack is popped at
        // once, leaving this screen.
        if (!file.delete()) {
            new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setTitle(activity.proteinData.mixtureName)
                    .setMessage(R.string.Cannot_delete_mixture)
                    .setPositiveButton(R.string.OK, null)
                    .show();
        }
        else {
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStackImmediate();
        }
    }

    /**
     * Always replaces activity.proteinData with a fresh object first, so even a failed read leaves
     * that new object with mixtureName set and noOfProteins at -1. Returns the file text, or null
     * when the file cannot be opened or read.
     */
    private String loadStoredMixtureData(String mixtureName) {
        activity.proteinData = new ProteinData();
        activity.proteinData.setActivity(activity);
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dirPath = dirPath + "/Android/data/com.garvonia.protpure/files";
        File file = new File(dirPath + File.separator + mixtureName + ".ppmixture");
        InputStream inputStream = null;
        // Set before the file is opened so that error dialogs can show the name.
        activity.proteinData.mixtureName = mixtureName;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            activity.proteinData.noOfProteins = -1;    // Shown as an error in the mixture file
            return null;
        }
        try {
            // Reads the whole file in one call into a buffer sized by available(), then decodes it
            // with the platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            text = new String(buffer);
        } catch (IOException e) {
            activity.proteinData.noOfProteins = -1;
            return null;
        }
        // Parsing happens only when the read succeeded.
        activity.proteinData.parseData(text);
        return text;
    }


    /**
     * The stored name is the last path segment of launchName, with its extension kept, so
     * "/sdcard/Download/x.ppmixture" is stored as "x.ppmixture".
     */
    private void saveScheme() {
        filedata = activity.launchFileData;
        // Find out if mixture file already exists. If so, get permission to overwrite
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dirPath = dirPath + "/Android/data/com.garvonia.protpure/files";
        File file = new File(dirPath + File.separator + new File(activity.launchName).getName());
        // If the file exists, Yes overwrites it through writeTheFile and No leaves the stored copy
        // untouched and stays on the list.
        if (file.exists()) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.proteinData.mixtureName)
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setMessage(activity.getResources().getString(R.string.Mixture_exists))
                    .setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            writeTheFile();
                        }
                    })
                    .setNegativeButton(activity.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        } // Do not write a file.
                    })
                    .show();
        } else {
            writeTheFile();
        }
    }

    /**
     * On success it moves to ProteinsFragment, using the proteinData parsed in onViewCreated. Any
     * IOException shows the Cannot_store alert instead.
     */
    private void writeTheFile() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dirPath = dirPath + "/Android/data/com.garvonia.protpure/files";
        File path = new File(dirPath);
        try {
            // write to file
            File f = new File(dirPath + File.separator + new File(activity.launchName).getName());
            // The result of mkdirs is ignored; if the folder is still missing, opening the stream
            // throws and control goes to the catch.
            path.mkdirs();
            FileOutputStream fiStream = new FileOutputStream(f);
            try {
                fiStream.write(filedata.getBytes());
            } finally {
                // Closed in finally, so the stream is released even when the write throws.
                fiStream.close();
            }
            ProteinsFragment proteinFrag = new ProteinsFragment();
            activity.changeFragment(proteinFrag, "Proteins");
        } catch (IOException e) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.proteinData.mixtureName)
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(activity.getResources().getString(R.string.Cannot_store))
                    .setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
    }



    /**
     * Each row index maps straight into filenames, and every tap reloads that file into
     * activity.proteinData.
     */
    private class FirstViewClickListener implements UITableView.ClickListener {

        public FirstViewClickListener() {
        }

        public void onClick(int index) {
            String filename = filenames.get(index);
            // Loads the file in both modes; in delete mode the loaded data is used only for the
            // dialog title and the path of the file to delete.
            text = loadStoredMixtureData(filename);
            if (edit) {
                // -1 is the marker loadStoredMixtureData leaves when the file could not be opened
                // or read; in that case editing does not start.
                if (activity.proteinData.noOfProteins == -1) {
                    new AlertDialog.Builder(activity)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setTitle(filename)
                            .setMessage(R.string.Error_in_mixture_file)
                            .setPositiveButton(R.string.OK, null)
                            .show();
                }
                else {
                    ProteinsFragment proteinFrag = new ProteinsFragment();
                    activity.changeFragment(proteinFrag, "Proteins");
                }
            }
            else {   // Deleting
                // Deletion is confirmed first, because deleteTheFile removes the file without
                // asking.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.proteinData.mixtureName)
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .setMessage(activity.getResources().getString(R.string.About_to_delete_mixture))
                        .setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteTheFile();
                            }
                        })
                        .setNegativeButton(activity.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { } // Do not delete the file.
                        })
                        .show();
            }
        }
    }

}
