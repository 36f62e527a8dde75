/*
 * Presents the protein menu for the mixture held in MainActivity.proteinData as five single-row
 * tables (add, import, edit, merge, delete) and routes each tap to another screen through
 * activity.changeFragment. onCreate caches the activity before onCreateView reads proteinData from
 * it. onCreateView fills and commits the tables, and onViewCreated then enables or greys out rows
 * according to noOfProteins. Taps record the chosen action in activity.editMode. For edit and
 * delete, a tap either picks protein 1 directly when it is the only one or hands over to
 * GetProteinFragment. Deleting removes the selected protein, recounts, saves the mixture file and
 * pops the back stack.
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
import com.garvonia.mixedit.utils.UITableView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each of the five tables gets exactly one row in createLists, so every listener below reacts only
 * to index 0.
 */
public class ProteinsFragment extends SherlockFragment
{
    /**
     * Assigned in onCreate; every other method reads and changes the shared mixture state through
     * it, so it must be set before the view is built.
     */
    protected MainActivity activity;
    private UITableView tableView1;
    private UITableView tableView2;
    private UITableView tableView3;
    private UITableView tableView4;
    private UITableView tableView5;
    private View rootView;
    
//--------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get a reference to MainActivity
        activity = (MainActivity) getActivity();
    }

    //--------------------------------------------------------------------------------------
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // With no proteins there is nothing to edit or delete, so those rows are disabled.
        // onViewCreated runs after onCreateView, so the tables are already assigned here. The
        // check is reapplied each time the view is recreated, so the rows follow the current
        // count.
        if (activity.proteinData.noOfProteins == 0)
        {
            tableView3.disableItemAt(0);
            tableView5.disableItemAt(0);
        }
        else
        {
            tableView3.enableItemAt(0);
            tableView5.enableItemAt(0);
        }
        // Merge is offered only with at least two proteins: a count of 1 disables row 0 of
        // tableView4, while 2 enables it.
        if (activity.proteinData.noOfProteins < 2)
        {
            tableView4.disableItemAt(0);
        }
        else
        {
            tableView4.enableItemAt(0);
        }
        // Shows the up arrow and makes the action bar home icon clickable for this screen.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_proteins, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.header);
        // The header shows the current mixture's name.
        title.setText(activity.proteinData.mixtureName);
        
        tableView1 = (UITableView) rootView.findViewById(R.id.tableView1);
        tableView2 = (UITableView) rootView.findViewById(R.id.tableView2);
        tableView3 = (UITableView) rootView.findViewById(R.id.tableView3);
        tableView4 = (UITableView) rootView.findViewById(R.id.tableView4);
        tableView5 = (UITableView) rootView.findViewById(R.id.tableView5);

        // Rows must be added before the listeners and commit calls below render them; each table
        // gets one row at index 0.
        createLists();

        // Instantiate listener class and pass it to tableview #1
        FirstViewClickListener listener1 = new FirstViewClickListener();
        tableView1.setClickListener(listener1);

        // Instantiate listener class and pass it to tableview #2
        SecondViewClickListener listener2 = new SecondViewClickListener();
        tableView2.setClickListener(listener2);

        // Instantiate listener class and pass it to tableview #3
        ThirdViewClickListener listener3 = new ThirdViewClickListener();
        tableView3.setClickListener(listener3);

        // Instantiate listener class and pass it to tableview #4
        FourthViewClickListener listener4 = new FourthViewClickListener();
        tableView4.setClickListener(listener4);

        // Instantiate listener class and pass it to tableview #5
        FifthViewClickListener listener5 = new FifthViewClickListener();
        tableView5.setClickListener(listener5);

        // Commit the tableview to make sure it will be displayed
        tableView1.commit();
        tableView2.commit();
        tableView3.commit();
        tableView4.commit();
        tableView5.commit();

        return rootView;
    }

    private void createLists()
    {
        tableView1.addBasicItem(getString(R.string.Add_a_new_protein));
        tableView2.addBasicItem(getString(R.string.Import_a_protein));
        tableView3.addBasicItem(getString(R.string.Edit_a_protein));
        tableView4.addBasicItem(getString(R.string.Merge_proteins));
        tableView5.addBasicItem(getString(R.string.Delete_a_protein));
    
    }
    
    /* ----------------------------------------------------------
    ======================Save File================================= */
     
    private void writeTheFile()
    {
        // Serialises the whole mixture before any file work, so the text written reflects
        // proteinData after any change such as a deletion.
        String filedata = activity.proteinData.writeMixture();
        // Uses a fixed folder under the external storage root; the file name is the mixture name
        // plus the .ppmixture extension.
        String externalDataDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Android/data/com.garvonia.protpure/files";
        FileOutputStream fiStream;
        File extBase = new File(externalDataDirectory);
     
        try
        {
            File file = new File(externalDataDirectory + File.separator + activity.proteinData.mixtureName + ".ppmixture");
  
            // Creates the folder chain if it is absent. Its boolean result is ignored, so an
            // existing folder is fine, and a failure only shows up when the stream is opened.
            extBase.mkdirs();
                             
            // Opening truncates any existing file of the same name, so each save replaces the
            // previous contents. A failure to open throws an IOException that is caught below.
            fiStream = new FileOutputStream(file);
            try
            {
                // getBytes encodes the text with the platform default charset.
                fiStream.write(filedata.getBytes());
            }
            finally
            {
                // Closing in finally releases the stream even if write throws; an error from close
                // itself also reaches the catch block.
                fiStream.close();
            }
        }

        catch (IOException e)
        {
            // Show error message
            new AlertDialog.Builder(activity)
                    .setTitle(activity.proteinData.mixtureName)
                    .setMessage(activity.getResources().getString(R.string.Cannot_store))
                    .setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
                    {
                        // OK only dismisses the dialog: there is no retry, and the in-memory data
                        // stays as changed.
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).show();
        }
    }

    /* ----------------------------------------------------------
    ======================Delete Protein================= 
    ---------------------------------------------------------- */
    
    public void deleteTheProtein()
    {
        // Removes the protein chosen by enzyme, which callers must set before this call, for
        // example to 1 from the delete dialog.
        activity.proteinData.Proteins.remove(activity.proteinData.enzyme);
        // The count is one less than the list size. With size 3 before removal, size becomes 2 and
        // noOfProteins becomes 1, as index 0 holds the totals, not a protein.
        activity.proteinData.noOfProteins =  activity.proteinData.Proteins.size() -1;
        // Resets the selection to 0 so that no removed position stays selected.
        activity.proteinData.enzyme = 0;
        // Saves right after the change so that the stored mixture matches the list.
        writeTheFile();
        FragmentManager fm =  activity.getSupportFragmentManager();
        // Pops synchronously, so the screen is left before this method returns.
        fm.popBackStackImmediate();
    }

   /* ----------------------------------------------------------
    ======================View Actions================================ 
    ---------------------------------------------------------- */

    private class FirstViewClickListener implements UITableView.ClickListener

    {
        @Override
        public void onClick(int index)
        {
            // Each table has only one row, so index 0 is the only case handled.
            switch (index)
            {
                case 0:
                    // editMode tells the next screen which action started it: 1 add, 4 import, 2
                    // edit, 3 delete. MergeFragment sets 5 itself.
                    activity.editMode = 1;
                    MainEditFragment mef = new MainEditFragment();
                    activity.changeFragment(mef, "Main edit");
                    break;
            }

        }
    }

    //----------------------------------------------------------------
    private class SecondViewClickListener implements UITableView.ClickListener

    {
        @Override
        public void onClick(int index)
        {
            switch (index)
            {
                case 0:
                    // Mode 4 is set before ImportFragment is created so the next screen sees it.
                    activity.editMode = 4;
                    ImportFragment impf = new ImportFragment();
                    activity.changeFragment(impf, "Import");
                    
                    
                    break;
            }

        }
    }

    //----------------------------------------------------------------
    private class ThirdViewClickListener implements UITableView.ClickListener

    {
        @Override
        public void onClick(int index)
        {
            switch (index)
            {
                case 0:
                    activity.editMode = 2;
                    // With exactly one protein, the picker is skipped and index 1 is selected
                    // directly. Otherwise GetProteinFragment lets the user choose, with editMode 2
                    // already set.
                    if (activity.proteinData.noOfProteins == 1)
                    {
                        activity.proteinData.enzyme = 1;
                        MainEditFragment mef = new MainEditFragment();
                        activity.changeFragment(mef, "Main edit");
                    }
                    else
                    {
                        GetProteinFragment gpf = new GetProteinFragment();
                        activity.changeFragment(gpf, "Get Protein");
                    }
                    break;
            }

        }
    }

    //--------------------------------------------------------------------
    private class FourthViewClickListener implements UITableView.ClickListener

    {
        @Override
        public void onClick(int index)
        {
            switch (index)
            {
                case 0:
                    // editMode is left untouched here.
                    MergeFragment mf = new MergeFragment();
                    activity.changeFragment(mf, "Merge Protein");  
                    break;
            }

        }
    }

    //----------------------------------------------------------------
    private class FifthViewClickListener implements UITableView.ClickListener

    {
        @Override
        public void onClick(int index)
        {
            switch (index)
            {
                case 0:
                    activity.editMode = 3;

                    // A single protein is deleted only after confirmation. With more than one,
                    // GetProteinFragment is shown with editMode 3 so the user can pick which one.
                    if (activity.proteinData.noOfProteins == 1)

                    {
                        // The dialog is not cancelable, so the user must answer Yes or No; the
                        // message is formatted with the protein number 1.
                        new AlertDialog.Builder(activity)
                            .setTitle(activity.proteinData.mixtureName)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setMessage(String.format(activity.getResources().getString(R.string.About_to_delete_protein), 1))
                            .setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // The only protein is at index 1, as in the edit branch.
                                    activity.proteinData.enzyme = 1;
                                    deleteTheProtein();
                                }
                            }).setNegativeButton(activity.getResources().getString(R.string.No), new DialogInterface.OnClickListener()
                            {
                                // No leaves both the list and the saved file unchanged.
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                   //No
                                }
                            }).show();
                    }
                    else
                    {
                        GetProteinFragment gpf = new GetProteinFragment();
                        activity.changeFragment(gpf, "GetProtein");  
                  }
                    break;
            }

        }
    }

}
