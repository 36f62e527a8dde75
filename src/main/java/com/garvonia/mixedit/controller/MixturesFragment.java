/*
 * Shows a menu of three single-row tables for creating, editing and deleting stored mixtures.
 * Mixtures are saved as files ending in .ppmixture in a fixed folder on external storage, and that
 * folder is counted so the edit and delete rows can be disabled when it holds none. Creating a
 * mixture asks for a name, replaces the activity's protein data with an empty set and writes it
 * out, asking first before overwriting a file. Edit and delete both open the stored-mixture list
 * with a different edit flag.
 */
package com.garvonia.mixedit.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvonia.mixedit.MainActivity;
import com.garvonia.mixedit.R;
import com.garvonia.mixedit.model.Protein;
import com.garvonia.mixedit.model.ProteinData;
import com.garvonia.mixedit.utils.UITableView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MixturesFragment extends SherlockFragment {

	protected MainActivity activity;
	private View rootView;
	private UITableView tableView1;
	private UITableView tableView2;
	private UITableView tableView3;
	/**
	 * The name is kept in a field because writeTheFile may run later from the overwrite dialog.
	 */
	private String mixtureName;
	/**
	 * This holds the mixture text from saveScheme until writeTheFile writes it.
	 */
	private String filedata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       activity=(MainActivity)getActivity();
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) { 
       super.onViewCreated(view, savedInstanceState);
       // This runs after onCreateView, so the table views already exist when their rows are
       // enabled or disabled.
       int count = countStoredMixtures();
       if (count == 0) {
  		tableView2.disableItemAt(0);
  		tableView3.disableItemAt(0);
    		}
    	else {
  		tableView2.enableItemAt(0);
  		tableView3.enableItemAt(0);
    		}
       activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       activity.getSupportActionBar().setHomeButtonEnabled(true);
    }

	@Override
    public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_mixtures, container, false);
       // tableviews
       tableView1 = (UITableView) rootView.findViewById(R.id.tableView1);
       tableView2 = (UITableView) rootView.findViewById(R.id.tableView2);
       tableView3 = (UITableView) rootView.findViewById(R.id.tableView3);
       createLists();
       FirstViewClickListener listener1 = new FirstViewClickListener();
       tableView1.setClickListener(listener1);
       SecondViewClickListener listener2 = new SecondViewClickListener();
       tableView2.setClickListener(listener2);
       ThirdViewClickListener listener3 = new ThirdViewClickListener();
       tableView3.setClickListener(listener3);
       tableView1.commit();
       tableView2.commit();
       tableView3.commit();       
       return rootView;
    }
	
	private void createLists()
	{
		tableView1.addBasicItem(getString(R.string.Create_a_new_mixture));
		tableView2.addBasicItem(getString(R.string.Edit_a_mixture));
		tableView3.addBasicItem(getString(R.string.Delete_a_mixture));
	}
	
	private int countStoredMixtures(){
		int noOfStoredMixtures = 0;
		// listFiles returns null when the folder is missing or cannot be read, and that case
		// counts as zero mixtures.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files");
		// master array of files in the folder 
		File[] files = dir.listFiles();
		if (files == null)
		{
			noOfStoredMixtures = 0; 
		}
		else
		{
			if (files.length == 0)
			{
				noOfStoredMixtures = 0;
		}
			else
			{
				// Only regular, non-hidden files ending in .ppmixture are counted. Other files in
				// the folder are ignored.
				for (File file : files) {
					// check the file is not a directory, does not begin with . and ends with .ppmixture
		    		if (!file.getName().startsWith(".") && !file.isDirectory() && file.getName().endsWith(".ppmixture"))
		        		noOfStoredMixtures++;
		    	}
		}
	}
		return noOfStoredMixtures;
	}
	
	private class FirstViewClickListener implements UITableView.ClickListener {
	    @Override
	    public void onClick(int index) {
	    	switch(index) {
		    	case 0: {
		  			final EditText input = new EditText(activity);
		  			input.setId(0);
    				// ask for a name for the new mixture
          			new AlertDialog.Builder(activity)
          			.setTitle(getString(R.string.New_mixture))
          			.setIcon(R.drawable.ic_launcher)
          			.setCancelable(false)
              		.setMessage(getString(R.string.Please_enter_a_unique_name))
              		.setView(input)
              		.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
              			public void onClick(DialogInterface dialog, int whichButton) {
              				mixtureName=input.getText().toString();
              				if (isValidFileName(mixtureName))
              				{
              					// a new ProteinData object, to hold one mixture
              					activity.proteinData = new ProteinData();
              					activity.proteinData.setActivity(activity);
              					// add a placeholder Protein with zeroed parameters
              					int[] c0 = new int[7];
              					// This entry at list index 0 is protein number 0, so that real
              					// proteins keep list index equal to their number.
              					activity.proteinData.Proteins.add(new Protein(0,c0,0.0,0.0,0,0,0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0,0));
              					saveScheme();
              				}
              				else
              				{
              					new AlertDialog.Builder(activity)
              					.setTitle(getString(R.string.New_mixture))
              					.setIcon(R.drawable.ic_launcher)
              					.setMessage(getString(R.string.Invalid_name))
              					.setPositiveButton(getString(R.string.OK), null)
              					.show();
              				}
              			}
              		})
              		.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
              			public void onClick(DialogInterface dialog, int which) {}
              		})
          			.show();					
					}
					break;
				}
		}
	}
		   
	private class SecondViewClickListener implements UITableView.ClickListener {
		    @Override
	    public void onClick(int index) {
				switch(index) {
				case 0: {
		  			int count = countStoredMixtures();
		  			if (count == 0)
		  			{
		  				new AlertDialog.Builder(activity)
		        		.setTitle(getString(R.string.Store))
		        		.setIcon(R.drawable.ic_launcher)
		        		.setCancelable(false)
		        		.setMessage(getString(R.string.You_have_no_stored_mixtures))
		        		.setPositiveButton(getString(R.string.OK), null)
		        		.show();					
		  			}
		  			else
		  			{
				  	GetStoredMixtureFragment gsmf = new GetStoredMixtureFragment();
				  	// edit is set true here and false for the delete row, which opens the same
				  	// fragment.
				  	gsmf.edit = true;
				  	activity.changeFragment(gsmf, "GetStoredMixtures");
		  			}
				}
	  			break;
	    	}
		    }
	}	
	
	private class ThirdViewClickListener implements UITableView.ClickListener {
		 @Override
		 public void onClick(int index) {
				switch(index) {
				case 0: {
		  			int count = countStoredMixtures();
		  			if (count == 0)
		  			{
		  				new AlertDialog.Builder(activity)
		        		.setTitle(getString(R.string.Store))
		        		.setIcon(R.drawable.ic_launcher)
		        		.setCancelable(false)
		        		.setMessage(getString(R.string.You_have_no_stored_mixtures))
		        		.setPositiveButton(getString(R.string.OK), null)
		        		.show();	
		  			}
		  			else
		  			{
		  				GetStoredMixtureFragment gsmf = new GetStoredMixtureFragment();
		  				gsmf.edit = false;
		  				activity.changeFragment(gsmf, "GetStoredMixtures");
		  			}
				}
	    		break;
		}
		}
	}
	
	private void saveScheme() {
		// take the ProteinData object and write it as a String
		activity.proteinData.mixtureName=mixtureName;
		// The text is built once here, so writing it after an overwrite confirmation saves the
		// same content.
		filedata = activity.proteinData.writeMixture();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files";
		File f = new File(root + File.separator + mixtureName + ".ppmixture");
    	// If the file exists, the user is asked first. Yes writes the file and No writes nothing.
    	if (f.exists()) 
    	{
    			// warn that the mixture exists and ask if it should be overwritten
          		new AlertDialog.Builder(activity)
          			.setTitle(mixtureName)
          			.setIcon(R.drawable.ic_launcher)
        			.setCancelable(false)
        			.setMessage(activity.getResources().getString(R.string.Mixture_exists))
        			.setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
            				writeTheFile(); //writes the file if yes is pressed
        				}
        			})
        			.setNegativeButton(activity.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int which) {
        				}
        			})
        			.show();
    		}
    	else
    	{
    		writeTheFile();
    	}
	}
	
	private void writeTheFile()
	{
		// need to write the string to a file 
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files";
		File dir = new File(root);
    	try 
    	{
    		File f = new File(root + File.separator + mixtureName + ".ppmixture");
			// mkdirs creates the storage folder on the first save. A folder that already exists is
			// not an error.
			dir.mkdirs();	
			FileOutputStream fiStream = new FileOutputStream(f);
			try {
				// getBytes uses the platform default character set.
				fiStream.write(filedata.getBytes());
			} finally {
				fiStream.close();
			}
			ProteinsFragment proteinFrag = new ProteinsFragment();
			// The screen switches to the protein list only after a successful write. An
			// IOException shows an alert instead and stays on this screen.
			activity.changeFragment(proteinFrag, "Proteins");
    	}
		
		catch (IOException e) 
		{
            new AlertDialog.Builder(activity)
            	.setTitle(mixtureName)
            	.setIcon(R.drawable.ic_launcher)
            	.setMessage(activity.getResources().getString(R.string.Cannot_store))
            	.setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int whichButton) {
            		}
            	})
            	.show();
		}
    	return;
	}
	
    private boolean isValidFileName(String aFileName){
    	
		boolean result = true;
		// A name that is empty or longer than 255 characters is rejected, but the loop below still
		// runs over it.
		if (aFileName.equals("") || aFileName.length() > 255) result = false; 
		String badChars = "~!@#$%^&*()+/\\.,;:[]\"|";
		// Each character is compared with every listed character, and one match rejects the name.
		// For example, "run.1" fails on the dot, while "buffer A" passes because spaces are not
		// listed.
		for (int i = 0; i < aFileName.length(); i++)
		{
			for (int j = 0; j < badChars.length(); j++)
			{
				if (aFileName.charAt(i) == badChars.charAt(j)) result = false;
			}
		}
    	return result;
	}  
}
