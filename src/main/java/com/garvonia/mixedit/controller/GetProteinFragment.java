/*
 * Lets the user pick one protein of the current mixture by its number on a wheel, then either
 * opens the editor for it or, after a confirming dialog, deletes it. The choice is read from the
 * shared MainActivity state: editMode selects edit (2) or delete (3), and the chosen number is
 * stored in proteinData.enzyme for the next fragment to use. A deletion updates the protein list
 * and count, rewrites the mixture file on external storage, and pops back to the previous
 * fragment.
 */
package com.garvonia.mixedit.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvonia.mixedit.MainActivity;
import com.garvonia.mixedit.R;
import com.garvonia.mixedit.model.Protein;
import com.garvonia.mixedit.model.ProteinData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class GetProteinFragment extends SherlockFragment {
	/**
	 * Cached in onCreate so the view and click code can reach the shared mixture data and the
	 * fragment helpers.
	 */
	protected MainActivity activity ;
	WheelView wheel;
	private View rootView ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity() ;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows the action bar Up button; MainActivity turns it off again once the back stack is
		// empty.
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);
	}
	
	/**
	 * Serialises the whole mixture and overwrites the file named after the mixture, with the
	 * .ppmixture extension, in the same folder that MainActivity scans on start.
	 */
	private void writeTheFile() {
		String filedata = activity.proteinData.writeMixture() ;
		String fileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files";
		File dataDir = new File(fileDir);
		try {
			File f = new File(fileDir + File.separator + activity.proteinData.mixtureName + ".ppmixture" ) ;
			// The folder may not exist yet, and opening the output stream would fail without it.
			dataDir.mkdirs();									// If need be, create the directory folder where mixtures are stored
			FileOutputStream fiStream = new FileOutputStream(f);
			try {
				fiStream.write(filedata.getBytes());
			} finally {
				// Closing in finally releases the file even if the write throws.
				fiStream.close();
			}
		} catch (IOException e) {
			// A failed write only shows this notice; the in-memory change stays and the OK button
			// does nothing more.
			new AlertDialog.Builder(activity)
			.setTitle(activity.proteinData.mixtureName)
			.setMessage(activity.getResources().getString(R.string.Cannot_store))
			.setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.show();
		}
	}

	/**
	 * Runs from the delete confirmation, after enzyme has been set by the button handler.
	 */
	public void deleteTheProtein() {
		activity.proteinData.Proteins.remove(activity.proteinData.enzyme);
		// Proteins holds the totals at index 0, so the count is size minus one;
		// e.g. 4 entries give 3 proteins.
		activity.proteinData.noOfProteins = activity.proteinData.Proteins.size() - 1 ;
		// Clears the selection so no stale index is left pointing past the shortened list.
		activity.proteinData.enzyme = 0 ;
		writeTheFile() ;
		FragmentManager fm = activity.getSupportFragmentManager();
		// Leaves this picker at once and returns to the previous fragment.
		fm.popBackStackImmediate();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_get_protein, container, false);
		wheel = (WheelView) rootView.findViewById(R.id.numberPicker1);
		// The wheel labels run from 1 to the protein count, so for 3 proteins it shows 1, 2 and 3
		// while its item indexes are 0 to 2.
		NumericWheelAdapter nwa = new NumericWheelAdapter(getActivity(), 1, activity.proteinData.noOfProteins ,"%2d") ;
		nwa.setItemTextResource(R.id.wheel_text);
		nwa.setItemResource(R.layout.wheel_text_item);
		wheel.setViewAdapter(nwa);
	    wheel.setCurrentItem(0);
	    wheel.setCyclic(false);
	    wheel.setInterpolator(new AnticipateOvershootInterpolator());
	    wheel.addChangingListener(new OnWheelChangedListener() {
	  	      @Override
	  	      public void onChanged(WheelView wheel, int oldValue, int newValue) {
	  	    	rootView.playSoundEffect(SoundEffectConstants.CLICK);
	  	      }
	  	    });
	    TextView title = (TextView) rootView.findViewById(R.id.title);
	    title.setText(activity.proteinData.mixtureName);
	    TextView header = (TextView) rootView.findViewById(R.id.header);
	    // Any mode other than 2 gets the delete wording, but the button below acts only on modes 2
	    // and 3.
	    if (activity.editMode == 2) {
	    	header.setText(R.string.Edit_a_protein);
	    	String formatted_description = String.format(getString(R.string.mixture_contents_edit), activity.proteinData.noOfProteins);
	    	TextView description = (TextView) rootView.findViewById(R.id.description);
	    	description.setText(formatted_description);
	    } else {
	    	header.setText(R.string.Delete_a_protein);
	    	String formatted_description = String.format(getString(R.string.mixture_contents_delete), activity.proteinData.noOfProteins);
	    	TextView description = (TextView) rootView.findViewById(R.id.description);
	    	description.setText(formatted_description);
	    }
	    Button button = (Button) rootView.findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int enzyme;
				// The wheel index is 0-based and protein numbers start at 1, so item 2 gives
				// protein 3, which is also its index in Proteins.
				activity.proteinData.enzyme = enzyme = wheel.getCurrentItem() + 1; 
				Protein protein = activity.proteinData.Proteins.get(enzyme);
				if (activity.editMode == 2) {
    				MainEditFragment mef = new MainEditFragment();
    				activity.changeFragment(mef, "Main edit");					// Go to fragment for editing a particular protein
				} else if (activity.editMode == 3) {
					// Deletion only happens if the user confirms; No closes the dialog without
					// changing anything.
					new AlertDialog.Builder(activity)						// Pop up a dialog to double check user wants to delete this protein's details
					.setTitle(activity.proteinData.mixtureName)
					.setIcon(R.drawable.ic_launcher)
					.setCancelable(false)
					.setMessage(String.format(activity.getResources().getString(R.string.About_to_delete_protein),enzyme))
						.setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								deleteTheProtein() ;
								}
							})
						.setNegativeButton(activity.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}})
					.show();
				}
			}
		});
	    return rootView;
	}
}
