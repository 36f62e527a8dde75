/*
 * Runs an editor form for one protein entry of the mixture held by MainActivity. onViewCreated
 * reads activity.editMode and calls one of three loaders (new, edit or import). The loader fills
 * the fields, and populateDialog copies them onto the buttons and attaches the click listeners
 * that onCreateView built. Tapping a value button opens a number wheel in a popover, and each
 * wheel step rewrites that button's text and calls updateEverything, which parses all buttons back
 * into fields and recomputes the molecular weight. Done builds a Protein, adds it to or replaces
 * it in activity.proteinData, writes the whole mixture to a file and pops the fragment.
 */
package com.garvonia.mixedit.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvonia.mixedit.MainActivity;
import com.garvonia.mixedit.R;
import com.garvonia.mixedit.model.Protein;
import com.garvonia.mixedit.utils.PopoverView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.DoubleWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * The fields below mirror the button texts: loaders write fields into buttons, and
 * updateEverything reads buttons back into fields, so after any wheel change the buttons are the
 * source of truth.
 */
public class MainEditFragment extends SherlockFragment {

	private View rootView;
	protected MainActivity activity;
	protected PopoverView popover;

	protected TextView mixtureName;
	protected TextView proteinNo;
	protected Button  amount;
	protected Button temp;
	protected Button  sp_activity;
	protected Button pH1;
	protected Button pH2;
	protected Button subunit1;
	protected Button subunit2;
	protected Button subunit3;
	protected Button noOfSub1;
	protected Button noOfSub2;
	protected Button noOfSub3;
	protected TextView MolWt;
	protected ToggleButton hisTag;
	protected Button asp;
	protected Button glu;
	protected Button tyr;
	protected Button cys;
	protected Button his;
	protected Button lys;
	protected Button arg;
	protected Button doneButton;
	protected Button cancelButton;
	protected TextView warning;
	protected TextView total_number;

	/**
	 * These initializers are overwritten by newProtein, editProtein or importProtein before the
	 * form is shown in modes 1, 2, 4 and 5.
	 */
	protected int i_proteinNo;
	protected String s_mixtureName;
	protected float f_amount = 10f;
	protected float f_temp = 40f;
	protected float f_pH1 = 2.5f;
	protected float f_pH2 = 11.5f;
	protected int i_activity = 200;
	protected int i_noOfSub1 = 4;
	protected int i_noOfSub2 = 0;
	protected int i_noOfSub3 = 0;
	protected int i_subunit1 = 68000;
	protected int i_subunit2 = 0;
	protected int i_subunit3 = 0;
	protected int i_cys = 4;
	protected int i_asp = 32;
	protected int i_glu = 28;
	protected int i_tyr = 12;
	protected int i_his = 36;
	protected int i_lys = 44;
	protected int i_arg = 12;

	/**
	 * Counts for residues with no button; only countResidues fills them (import mode) and only
	 * totalMolWt reads them.
	 */
	protected int i_ala;
	protected int i_phe;
	protected int i_gly;
	protected int i_ile;
	protected int i_leu;
	protected int i_met;
	protected int i_asn;
	protected int i_pro;
	protected int i_gln;
	protected int i_ser;
	protected int i_thr;
	protected int i_val;
	protected int i_try;
	protected int i_oth;

	protected boolean b_hisTag=true;

	/**
	 * f_MolWt is the sum of subunit weight times subunit count; f_isopoint is passed to Protein as
	 * it stands and nothing here assigns it, so it stays 0.0.
	 */
	protected float f_MolWt;
	protected float f_isopoint;

	protected WheelView wheel;
	protected Button buttonSelected = null;

	/**
	 * State of the currently open wheel, shared by handleClick, which sets it, and the wheel's
	 * change listener, which steps Value by increment.
	 */
	protected float Value = 0;
	protected float increment = 0;
	protected float min = 0;
	protected float max = 0;
	protected int lastRow = 500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Later methods all read editMode, proteinData, density and sequence through this cast
		// reference.
		activity = (MainActivity) getActivity();
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after onCreateView, so the views and the three listener fields already exist when a
		// loader calls populateDialog.
		super.onViewCreated(view, savedInstanceState);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setHomeButtonEnabled(true);

		// edit modes: 1 = add, 2 and 5 = edit, 4 = import
		if (activity.editMode == 1) newProtein();
		else if (activity.editMode == 2 || activity.editMode == 5) editProtein();
		else if (activity.editMode == 4) importProtein();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.fragment_main_edit, container,
				false);

		mixtureName = (TextView) rootView.findViewById(R.id.mixtureName);
		proteinNo = (TextView) rootView.findViewById(R.id.proteinNo);
		amount = (Button) rootView.findViewById(R.id.amount);
		temp = (Button) rootView.findViewById(R.id.temp);
		sp_activity = (Button) rootView.findViewById(R.id.activity);
		pH1 = (Button) rootView.findViewById(R.id.pH1);
		pH2 = (Button) rootView.findViewById(R.id.pH2);
		subunit1 = (Button) rootView.findViewById(R.id.subunit1);
		subunit2 = (Button) rootView.findViewById(R.id.subunit2);
		subunit3 = (Button) rootView.findViewById(R.id.subunit3);
		noOfSub1 = (Button) rootView.findViewById(R.id.noOfSub1); // Number of subunits
		noOfSub2 = (Button) rootView.findViewById(R.id.noOfSub2);
		noOfSub3 = (Button) rootView.findViewById(R.id.noOfSub3);
		MolWt = (TextView) rootView.findViewById(R.id.MolWt);
		hisTag = (ToggleButton) rootView.findViewById(R.id.hisTag);
		hisTag.setTextOn("YES");
		hisTag.setTextOff("NO");
		asp = (Button) rootView.findViewById(R.id.asp);
		glu = (Button) rootView.findViewById(R.id.glu);
		tyr = (Button) rootView.findViewById(R.id.tyr);
		cys = (Button) rootView.findViewById(R.id.cys);
		his = (Button) rootView.findViewById(R.id.his);
		lys = (Button) rootView.findViewById(R.id.lys);
		arg = (Button) rootView.findViewById(R.id.arg);
		doneButton = (Button) rootView.findViewById(R.id.done);
		cancelButton = (Button) rootView.findViewById(R.id.cancel);
		warning = (TextView) rootView.findViewById(R.id.warning);
        total_number = (TextView) rootView.findViewById(R.id.total_number);
        // Start state before a loader runs: total shown, warning hidden.
        total_number.setVisibility(View.VISIBLE);
		warning.setVisibility(View.INVISIBLE);

		// One shared listener serves every value button; handleClick tells them apart by comparing
		// the view with each button field.
		buttonListener = new OnClickListener() {
			public void onClick(View v) {
				handleClick(v);
			}
		};

		doneButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDone(v);
			}
		};
		
		cancelButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCancel(v);
			}
		};


		return rootView;

	}
	
	/**
	 * Weighted sum of only the seven editable residue counts plus a constant 18.015. With
	 * newProtein's counts this is about 22137.8, below 68000 (4 × 17000), so Done stays visible;
	 * dropping the subunit count to 1 (17000) makes the sum exceed f_MolWt and hides Done.
	 */
	private float residuesTotalMolWt() {
		return i_asp * 115.09f + i_glu * 129.12f + i_tyr * 163.18f +
		i_cys * 103.15f + i_his * 137.14f + i_lys * 128.17f +
		i_arg * 156.19f + 18.015f;
	}
	
	/**
	 * Weighted sum over all twenty residue counts plus 18.015; unrecognised characters (i_oth) are
	 * weighted like alanine. importProtein truncates the result to an int subunit weight.
	 */
	private float totalMolWt() {
		return i_ala * 71.09f + i_cys * 103.15f + i_asp * 115.09f +
			i_glu * 129.12f + i_phe * 147.18f + i_gly * 57.05f +
			i_his * 137.14f +	i_ile * 113.16f + i_lys * 128.17f +
			i_leu * 113.16f + i_met * 131.19f + i_asn * 114.11f +
			i_pro * 97.12f + i_gln * 128.14f + i_arg * 156.19f +
			i_ser * 87.08f + i_thr * 101.11f + i_val * 99.14f +
			i_try * 186.21f + i_tyr * 163.18f + i_oth * 71.09f +
			18.015f;
	}
	
	/**
	 * Needed because String.format with %.1f uses the default locale, so a button may show "2,5"
	 * and Float.valueOf would reject it; "2,5" becomes "2.5".
	 */
	private String replaceComma(CharSequence number) {
		// Replaces the decimal comma used by some locales with a point
		return number.toString().replace(',','.');
	}
	
	private void updateEverything() {
		// Read the values back from the buttons and recompute the molecular weight.
		// When the subscripts change to 0 set the subunit mol.wt to 0 and disable them.
		// When an option for a subunit is selected enable it.
		f_amount = Float.valueOf(replaceComma(amount.getText()));
		// Every call reparses every button, so each button text must stay a number; integer
		// buttons are parsed with Integer.valueOf and so must hold no decimal part.
		f_temp = Float.valueOf(replaceComma(temp.getText()));
		f_pH1 = Float.valueOf(replaceComma(pH1.getText()));
		f_pH2 = Float.valueOf(replaceComma(pH2.getText()));
		i_activity = Integer.valueOf((String)sp_activity.getText());
		// In import mode only amount, temperature, pH and activity are read back; subunit and
		// residue values stay as importProtein computed them, and MolWt and the warning are not
		// recomputed.
		if (activity.editMode != 4) {
			i_subunit1 = Integer.valueOf((String)subunit1.getText());
			i_subunit2 = Integer.valueOf((String)subunit2.getText());
			i_subunit3 = Integer.valueOf((String)subunit3.getText());
			i_noOfSub1 = Integer.valueOf((String)noOfSub1.getText());
			i_noOfSub2 = Integer.valueOf((String)noOfSub2.getText());
			i_noOfSub3 = Integer.valueOf((String)noOfSub3.getText());

			if (i_noOfSub2 == 0) {	// Cannot have a subunit 2 mol. wt. if the subunit is not present
				i_subunit2 = 0;
				subunit2.setText("0");
				subunit2.setEnabled(false);
				subunit2.setTextColor(Color.GRAY);
			} else {
				subunit2.setEnabled(true);
				subunit2.setTextColor(Color.BLACK);
			}

			if (i_noOfSub3 == 0) {	// Cannot have a subunit 3 mol. wt. if the subunit is not present
				i_subunit3 = 0;
				subunit3.setText("0");
				subunit3.setEnabled(false);
				subunit3.setTextColor(Color.GRAY);
			} else {
				subunit3.setEnabled(true);
				subunit3.setTextColor(Color.BLACK);
			}
			i_asp = Integer.valueOf((String)asp.getText());
			i_glu = Integer.valueOf((String)glu.getText());
			i_tyr = Integer.valueOf((String)tyr.getText());
			i_cys = Integer.valueOf((String)cys.getText());
			i_his = Integer.valueOf((String)his.getText());
			i_lys = Integer.valueOf((String)lys.getText());
			i_arg = Integer.valueOf((String)arg.getText());
			// The tag toggle needs at least 6 histidines; with 5 it is disabled and forced off, so
			// b_hisTag can be true only when his ≥ 6.
			if (i_his >= 6) {
				hisTag.setEnabled(true);
				b_hisTag = hisTag.isChecked();
			} else {
				hisTag.setEnabled(false);
				hisTag.setChecked(false);
				b_hisTag = false;
			}
			
			// Integer products, then widened to float; for example 17000 × 4 + 0 + 0 = 68000.
			f_MolWt = i_subunit1 * i_noOfSub1 + i_subunit2 * i_noOfSub2 + i_subunit3 * i_noOfSub3;
			MolWt.setText(String.format("%.0f",f_MolWt));
			
			// When the seven listed residues alone weigh more than the whole protein, Done is both
			// disabled and hidden, so handleDone cannot run on such data.
			if (residuesTotalMolWt() > f_MolWt) {
				warning.setVisibility(View.VISIBLE);
				total_number.setVisibility(View.INVISIBLE);
				doneButton.setEnabled(false);
				doneButton.setVisibility(View.INVISIBLE);
				MolWt.setTextColor(Color.RED);
			} else {
				warning.setVisibility(View.INVISIBLE);
				total_number.setVisibility(View.VISIBLE);
				doneButton.setEnabled(true);
				doneButton.setVisibility(View.VISIBLE);
				MolWt.setTextColor(Color.BLACK);
			}
		}		
	}
	
	/**
	 * The order asp, glu, his, lys, arg, tyr, cys must match the indices 0 to 6 that editProtein
	 * reads from protein.charges.
	 */
	private int[] charges(int asp, int glu, int his, int lys, int arg, int tyr, int cys) {
		return new int[] {asp,glu,his,lys,arg,tyr,cys};
	}
	
	/**
	 * Activity is stored divided by 100: the wheel steps it by 100 from 100, and editProtein
	 * multiplies it back, so 200 is stored as 2 and shown again as 200.
	 */
	private void handleDone(View v) {
		
		Protein protein = new Protein(i_proteinNo,charges(i_asp,i_glu,i_his,i_lys,i_arg,i_tyr,i_cys),f_isopoint,
					f_MolWt,i_noOfSub1,i_noOfSub2,i_noOfSub3,i_subunit1,i_subunit2,i_subunit3,
					f_amount,f_amount,f_temp,f_pH1,f_pH2,0.0,
					i_activity/100,i_activity/100 );
		// Taken from the toggle itself, which updateEverything and populateDialog keep unchecked
		// when his < 6.
		protein.hisTag = hisTag.isChecked();
    	
		// Modes 1 and 4 append and bump the count; modes 2 and 5 replace the entry at
		// proteinData.enzyme, the same index editProtein loaded from.
		if (activity.editMode == 1 || activity.editMode == 4) {
	    	activity.proteinData.noOfProteins += 1;
	    	activity.proteinData.Proteins.add(protein);
		} else if (activity.editMode == 2 || activity.editMode == 5) {
        	activity.proteinData.Proteins.set(activity.proteinData.enzyme, protein);
		}

		// The whole mixture is serialized and written, replacing any file named after the mixture
		// plus ".ppmixture" in a fixed folder under external storage.
		String filedata = activity.proteinData.writeMixture();
		String dirString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files";
        File file = null;

        File dir = new File(dirString);

        try {
	        file = new File(dirString + File.separator + activity.proteinData.mixtureName + ".ppmixture");

	        // If the directory cannot be made, opening the stream throws FileNotFoundException, an
	        // IOException, so it lands in the catch below.
	        dir.mkdirs();

			FileOutputStream out = new FileOutputStream(file);
			// The finally block closes the stream even when write throws.
			try {
				out.write(filedata.getBytes());
			} finally {
				out.close();
			}

	        // The fragment is only popped after a successful write. On IOException the user sees a
	        // dialog and stays in the editor with the edits kept, and an added protein is taken out
	        // of the mixture again, so that Done can be tapped once more.
	        activity.getSupportFragmentManager().popBackStackImmediate();        	 
        } catch (IOException e) {
			if (activity.editMode == 1 || activity.editMode == 4) {
				activity.proteinData.noOfProteins -= 1;
				activity.proteinData.Proteins.remove(protein);
			}
			// Informational dialog only; its OK handler does nothing beyond the default dismiss.
			new AlertDialog.Builder(activity)
			 .setTitle(activity.proteinData.mixtureName)
			 .setIcon(R.drawable.ic_launcher)
			 .setMessage(activity.getResources().getString(R.string.Cannot_store))
			 .setPositiveButton(activity.getResources().getString(R.string.OK),
					 new DialogInterface.OnClickListener() { 
				 		public void onClick(DialogInterface dialog, int whichButton) { };
					 })
			 .show();
		}
	}
	
	/**
	 * Leaves activity.proteinData untouched, so edits held in this fragment's fields are dropped;
	 * only handleDone stores them.
	 */
	private void handleCancel(View v) {
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.popBackStackImmediate();
	}
	
	private void handleClick(View v) {
		// finds which button is pressed and uses the button to set the values for the wheel

		if (buttonSelected != null) buttonSelected.setTextColor(Color.BLACK);
		buttonSelected = (Button)v;
		buttonSelected.setTextColor(Color.BLUE);

		String buttonText = (String)buttonSelected.getText();
		// Widths are in pixels, scaled by screen density; some branches below widen it.
		int width = (int) (56.338f * activity.density);
		String format = "%d";
		// The wheel starts from the number currently on the button, which may have been changed by
		// earlier wheel steps.
		Value = Float.valueOf(replaceComma(buttonText));
		
		// Each branch sets the step and range for the tapped button; the final else covers the
		// seven residue counts (0 to 200, step 1).
		if (v == subunit1 || v == subunit2 || v == subunit3) { 
			increment = 100;
			min = 0;
			max = 80000;
			
			width = (int)(75.1174f * activity.density);
		} else if (v == noOfSub1 || v == noOfSub2 || v == noOfSub3) {
	    	increment = 1;
	    	min = 0;
	    	// Only the first subunit count starts at 1, so a protein always keeps at least one
	    	// subunit.
	    	if (v == noOfSub1) min = 1;
	    	max = 10;
	    } else if (v == sp_activity) { 
        	increment = 100;
	    	min = 100;
	    	max = 1000;
	    	
	    	width = (int)(58 * activity.density);
	    } else if (v == amount) { 
	    	increment = 0.1f;
	    	min = 0.1f;
	    	max = 100f;
	    	format = "%.1f";
	    } else if (v == pH1 || v == pH2) {
	    	increment = 0.1f;
	    	min = 2f;
	    	max = 12f;
	    	format = "%.1f";
	    } else if (v == temp) {
	    	increment = 1f;
	    	min = 20f;
	    	max = 100f;
	    } else {
	    	increment = 1f;
	    	min = 0f;
	    	max = 200;
	    }
		
		WheelView wheel = new WheelView(activity);
		wheel.setMinimumWidth(100);
		
		// two different adapters - one for integer numbers one for doubles
		if (format.equals("%d")) {
			// Integer range and step, for example subunit weights 0 to 80000 in steps of 100.
			NumericWheelAdapter nwa = new NumericWheelAdapter(this.getActivity(), (int)min, (int)max,(int)increment, format);
			nwa.setItemTextResource(R.id.wheel_text);
			if (v == subunit1 || v == subunit2 || v == subunit3) {
				nwa.setItemResource(R.layout.wider_wheel_text_item);
			} else {
				nwa.setItemResource(R.layout.wheel_text_item);
			}
			wheel.setViewAdapter(nwa);
		} else {
			DoubleWheelAdapter dwa = new DoubleWheelAdapter(this.getActivity(), min, max, increment, format);
			dwa.setItemTextResource(R.id.wheel_text);
			dwa.setItemResource(R.layout.wheel_text_item);
			wheel.setViewAdapter(dwa);
		}
		
		// select the current value on the wheel
		wheel.setCurrentItem((int)((Value - min)/increment + 0.5));
		
		// The current item above is (Value − min) / increment rounded by adding 0.5, for example
		// pH 7.0 gives (7.0 − 2) / 0.1 + 0.5 = 50.5, item 50; the 0.5 absorbs float error such as
		// 49.9999. Non-cyclic, so scrolling stops at min and max.
		wheel.setCyclic(false);
		wheel.setVisibleItems(5);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		// Value is advanced by the number of items moved times increment instead of being read
		// from the adapter; scrolling pH up two items from 7.0 gives 7.2.
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
			    rootView.playSoundEffect(android.view.SoundEffectConstants.CLICK);
			    int difference = newValue - oldValue;
				Value += difference * increment;
				// Clamps at zero; the wheel's own min keeps most fields above it.
				if (Value <= 0) Value = 0;
				// Amount and pH show one decimal; every other button gets the value truncated to
				// an int, matching the integer parsing in updateEverything.
				if (buttonSelected == amount || buttonSelected == pH1 || buttonSelected == pH2) {
					buttonSelected.setText(String.format("%.1f",Value));
				} else {
					buttonSelected.setText(String.format("%d",(int)Value));
				}
				
				// Reparses all buttons, so the molecular weight, his-tag rule and Done state
				// follow each wheel step.
				updateEverything();
			}
		});
		
		// Place the wheel in a popover
		popover = new PopoverView(activity, wheel);
		popover.setDelegate(null);
		
		// This is the location of the button
		Rect originRect = PopoverView.getFrameForView(v);

		// Slightly wider wheel on low-density screens
		if (activity.density < 1) width += 5;

		// Height is 150 density-scaled pixels; width comes from the branch chosen above.
		popover.setContentSizeForViewInPopover(new Point(width, (int)(150 * activity.density)));

		// Show the popover next to the selected button
		popover.showPopoverFromRectInViewGroup((ViewGroup) rootView, originRect, 15, true);
	}

	/**
	 * Assigned in onCreateView and attached to buttons only in populateDialog.
	 */
	private OnClickListener buttonListener;
	private OnClickListener doneButtonListener;
	private OnClickListener cancelButtonListener;
	
	/**
	 * Gives the new entry number count + 1 and starts from a four-subunit, 17000-per-subunit
	 * protein, so f_MolWt is 68000.
	 */
	private void newProtein() {
    	i_proteinNo = activity.proteinData.noOfProteins+1;
    	s_mixtureName = activity.proteinData.mixtureName;
    	f_amount = 10;
    	f_temp = 40;
    	f_pH1 = 2.5f;
    	f_pH2 = 11.5f;
    	i_activity = 200;
    	i_noOfSub1 = 4;
    	i_noOfSub2 = 0;
    	i_noOfSub3 = 0;
    	i_subunit1 = 17000;
    	i_subunit2 = 0;
    	i_subunit3 = 0;
    	i_asp = 32;
    	i_glu = 28;
    	i_tyr = 12;
    	i_cys = 4;
    	i_his = 36;
    	i_lys = 44;
    	i_arg = 12;
    	b_hisTag = false;
    	
    	f_MolWt = i_subunit1 * i_noOfSub1 + i_subunit2 * i_noOfSub2 + i_subunit3 * i_noOfSub3;		
    	populateDialog();
    }
    
    /**
     * proteinData.enzyme is both the list index to load from and the number shown in proteinNo.
     */
    private void editProtein() {
    	i_proteinNo = activity.proteinData.enzyme;
    	s_mixtureName = activity.proteinData.mixtureName;
    	Protein protein = activity.proteinData.Proteins.get(i_proteinNo);
    	f_amount = (float)protein.getAmount();
    	f_temp = (float)protein.getTemp();
    	f_pH1 = (float)protein.getpH1();
    	f_pH2 = (float)protein.getpH2();
    	i_activity = protein.getActivity()*100;

    	i_noOfSub1 = protein.getNoOfSub1();
    	i_noOfSub2 = protein.getNoOfSub2();
    	i_noOfSub3 = protein.getNoOfSub3();
    	// Rounded so the subunit weight falls on the wheel's 100-step grid; otherwise the wheel's
    	// start item would not match the button text.
    	i_subunit1 = roundToNearest100((int)protein.getSubunit1());
    	i_subunit2 = roundToNearest100((int)protein.getSubunit2());
    	i_subunit3 = roundToNearest100((int)protein.getSubunit3());
    	i_asp = protein.charges[0];
    	i_glu = protein.charges[1];
    	i_his = protein.charges[2];
    	i_lys = protein.charges[3];
    	i_arg = protein.charges[4];
    	i_tyr = protein.charges[5];
    	i_cys = protein.charges[6];
    	b_hisTag = protein.hisTag;

    	f_MolWt = i_subunit1 * i_noOfSub1 + i_subunit2 * i_noOfSub2 + i_subunit3 * i_noOfSub3;		
    	populateDialog();
    }
    
    /**
     * Counts residues from activity.sequence and treats the sequence as a single subunit whose
     * weight is totalMolWt truncated to an int.
     */
    private void importProtein() {
    	i_proteinNo = activity.proteinData.noOfProteins+1;
    	s_mixtureName = activity.proteinData.mixtureName;
    	f_amount = 10;
    	f_temp = 40;
    	f_pH1 = 2.5f;
    	f_pH2 = 11.5f;
    	i_activity = 200;
    	countResidues();
    	i_noOfSub1 = 1;
    	i_noOfSub2 = 0;
    	i_noOfSub3 = 0;
    	i_subunit1 = (int) totalMolWt();
    	i_subunit2 = 0;
    	i_subunit3 = 0;
    	f_MolWt = i_subunit1 * i_noOfSub1 + i_subunit2 * i_noOfSub2 + i_subunit3 * i_noOfSub3;		
    	b_hisTag = false;
    	populateDialog();
    	// Must come after populateDialog, which can re-enable the his-tag toggle when his ≥ 6;
    	// this call disables it again.
    	setFixedValues();
    }

    /**
     * Amount, temperature, pH and activity stay editable; all sequence-derived values are locked.
     */
    private void setFixedValues() {
    	subunit1.setEnabled(false);
    	subunit2.setEnabled(false);
    	subunit3.setEnabled(false);
    	noOfSub1.setEnabled(false);
    	noOfSub2.setEnabled(false);
    	noOfSub3.setEnabled(false);
    	hisTag.setEnabled(false);
    	asp.setEnabled(false);
    	glu.setEnabled(false);
    	tyr.setEnabled(false);
    	cys.setEnabled(false);
    	his.setEnabled(false);
    	lys.setEnabled(false);
    	arg.setEnabled(false);
    	
    }
    
    /**
     * Counters are reset first, so repeated imports do not accumulate. Only uppercase one-letter
     * codes are matched; lowercase letters, whitespace and any other character count as i_oth. For
     * example "MKV" gives met 1, lys 1, val 1.
     */
    private void countResidues() {
		i_ala = 0;
    	i_cys = 0;
    	i_asp = 0;
    	i_glu = 0;
    	i_phe = 0;
    	i_gly = 0;
    	i_his = 0;
    	i_ile = 0;
    	i_lys = 0;
    	i_leu = 0;
    	i_met = 0;
    	i_asn = 0;
    	i_pro = 0;
    	i_gln = 0;
    	i_arg = 0;
    	i_ser = 0;
    	i_thr = 0;
    	i_val = 0;
    	i_try = 0;
    	i_tyr = 0;
    	i_oth = 0;
    	
    	for (int i = 0; i < activity.sequence.length(); i++) {
    		switch(activity.sequence.charAt(i)) {
    		case 'A': i_ala++; break;
    		case 'C': i_cys++; break;
    		case 'D': i_asp++; break;
    		case 'E': i_glu++; break;
    		case 'F': i_phe++; break;
    		case 'G': i_gly++; break;
    		case 'H': i_his++; break;
    		case 'I': i_ile++; break;
    		case 'K': i_lys++; break;
    		case 'L': i_leu++; break;
    		case 'M': i_met++; break;
    		case 'N': i_asn++; break;
    		case 'P': i_pro++; break;
    		case 'Q': i_gln++; break;
    		case 'R': i_arg++; break;
    		case 'S': i_ser++; break;
    		case 'T': i_thr++; break;
    		case 'V': i_val++; break;
    		case 'W': i_try++; break;
    		case 'Y': i_tyr++; break;
    		default: i_oth++;
    		}
    	}
    }
    
    /**
     * Rounds half up: 16950 has remainder 50, not below 50, so it becomes 17000; 16949 becomes
     * 16900.
     */
    private int roundToNearest100(int number) {
    	return number % 100 < 50 ? (number/100)*100 : (number/100 + 1) * 100;
    }

    /**
     * Writes every field onto its button and attaches the listeners; it resets the warning and
     * Done to the shown state without checking residue weight, which updateEverything does on the
     * first wheel change.
     */
    private void populateDialog() {
    	doneButton.setOnClickListener(doneButtonListener);
    	cancelButton.setOnClickListener(cancelButtonListener);
    	mixtureName.setText(s_mixtureName);
    	mixtureName.invalidate();
    	proteinNo.setText(String.format("%d",i_proteinNo));
    	MolWt.setText(String.format("%.0f", f_MolWt));
		warning.setVisibility(View.INVISIBLE);
        total_number.setVisibility(View.VISIBLE);
		doneButton.setEnabled(true);

    	// The same his ≥ 6 rule as in updateEverything, applied before the toggle's checked state
    	// is set.
    	if (i_his >= 6) {
    		hisTag.setEnabled(true);
        } else {
        	hisTag.setEnabled(false);
        	b_hisTag = false;	
        }
        hisTag.setChecked(b_hisTag);
    	
    	// The subunit count is raised to 1 here before display.
    	if (i_noOfSub1 < 1) i_noOfSub1 = 1;		// at least one subunit
    	subunit1.setText(String.format("%d",i_subunit1));
    	subunit1.setOnClickListener(buttonListener);
    	subunit2.setText(String.format("%d",i_subunit2));
    	subunit2.setOnClickListener(buttonListener);
    	subunit3.setText(String.format("%d",i_subunit3));
    	subunit3.setOnClickListener(buttonListener);
    	noOfSub1.setText(String.format("%d",i_noOfSub1));
    	noOfSub1.setOnClickListener(buttonListener);
    	noOfSub2.setText(String.format("%d",i_noOfSub2));
    	noOfSub2.setOnClickListener(buttonListener);
    	noOfSub3.setText(String.format("%d",i_noOfSub3));
    	noOfSub3.setOnClickListener(buttonListener);
    	amount.setText(String.format("%.1f",f_amount));
    	amount.setOnClickListener(buttonListener);
    	sp_activity.setText(String.format("%d",i_activity));
    	sp_activity.setOnClickListener(buttonListener);
    	// Temperature is shown with no decimals, because its wheel steps by whole degrees and is
    	// read back with Float.valueOf.
    	temp.setText(String.format("%.0f",f_temp));
    	temp.setOnClickListener(buttonListener);
    	pH1.setText(String.format("%.1f",f_pH1));
    	pH1.setOnClickListener(buttonListener);
    	pH2.setText(String.format("%.1f",f_pH2));
    	pH2.setOnClickListener(buttonListener);
    	asp.setText(String.format("%d",i_asp));
    	asp.setOnClickListener(buttonListener);
    	glu.setText(String.format("%d",i_glu));
    	glu.setOnClickListener(buttonListener);
    	tyr.setText(String.format("%d",i_tyr));
    	tyr.setOnClickListener(buttonListener);
    	cys.setText(String.format("%d",i_cys));
    	cys.setOnClickListener(buttonListener);
    	his.setText(String.format("%d",i_his));
    	his.setOnClickListener(buttonListener);
    	lys.setText(String.format("%d",i_lys));
    	lys.setOnClickListener(buttonListener);
    	arg.setText(String.format("%d",i_arg));
    	arg.setOnClickListener(buttonListener);

    	// Grey out all protein information fields if it's an imported protein.
    	int buttonTextColor;
    	if (activity.editMode == 4) {
    		buttonTextColor = Color.GRAY;
    	} else {
    		buttonTextColor = Color.BLACK;
    	}
    	
    	subunit1.setTextColor(buttonTextColor);
    	subunit2.setTextColor(buttonTextColor);
    	subunit3.setTextColor(buttonTextColor);
    	noOfSub1.setTextColor(buttonTextColor);
    	noOfSub2.setTextColor(buttonTextColor);
    	noOfSub3.setTextColor(buttonTextColor);
    	asp.setTextColor(buttonTextColor);
    	glu.setTextColor(buttonTextColor);
    	tyr.setTextColor(buttonTextColor);
    	cys.setTextColor(buttonTextColor);
    	his.setTextColor(buttonTextColor);
    	lys.setTextColor(buttonTextColor);
    	arg.setTextColor(buttonTextColor);

    	if (i_noOfSub2 == 0) {	// Cannot have a subunit 2 mol. wt. if the subunit is not present
    		i_subunit2 = 0;
    		subunit2.setText("0");
    		subunit2.setEnabled(false);
        	subunit2.setTextColor(Color.GRAY);
    	} else {
    		// In import mode a present second subunit stays disabled, matching setFixedValues.
    		if (activity.editMode != 4) subunit2.setEnabled(true);
        	subunit2.setTextColor(buttonTextColor);
    	}

    	if (i_noOfSub3 == 0) {	// Cannot have a subunit 3 mol. wt. if the subunit is not present
    		i_subunit3 = 0;
    		subunit3.setText("0");
    		subunit3.setEnabled(false);
        	subunit3.setTextColor(Color.GRAY);
    	} else {
    		if (activity.editMode != 4) subunit3.setEnabled(true);
        	subunit3.setTextColor(buttonTextColor);
    	}

    }

}
