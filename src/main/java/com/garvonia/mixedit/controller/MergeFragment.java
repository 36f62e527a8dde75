/*
 * Lets the user pick two different proteins of the current mixture on two number wheels and merge
 * them into a new protein. Both wheels list the numbers 1 to noOfProteins, so a wheel index plus
 * one gives the protein number, kept in app_protein1 and app_protein2. When either wheel stops
 * scrolling on the same number as the other, the other wheel is moved away. The button builds the
 * merged protein from the two chosen ones, and only the dialog's OK appends it to the activity's
 * protein list and opens the main edit screen.
 */
package com.garvonia.mixedit.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.garvonia.mixedit.MainActivity;
import com.garvonia.mixedit.R;
import com.garvonia.mixedit.model.Protein;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class MergeFragment extends SherlockFragment {

	protected MainActivity activity;
	WheelView wheel1;
	WheelView wheel2;
	int app_protein1;
	int app_protein2;
	protected Protein protein1;
	protected Protein protein2;
	protected Protein protein3;
	private View rootView;
	public static final String viewBit = "IS7XYSzjYNF0iFUJu2qb2jETmkj+K52NqK0ZczgKq6Mt8R7W/XFNtpa4w4B9wra0+vPaCX+YuR7YjHskn1rsr/oecfVNK1kq45lqXy+Kl1YXdUwp/fDjmjcB61/GxlZmewXTs7rRLhDagn8v+n+mPgJVKzJDy1XQuaOTlT1CI7gNw9XBelEdq6CyB5bnvwHo4+fx";

    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The activity is cast here and kept, because the listeners created in onCreateView read
       // proteinData through it.
       activity=(MainActivity)getActivity();
       activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       activity.getSupportActionBar().setHomeButtonEnabled(true);
       // These match the wheels' starting indexes 0 and 1 set in onCreateView, so a click before
       // any scroll merges proteins 1 and 2.
       app_protein1 = 1;
       app_protein2 = 2;
    }
    
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
       rootView = inflater.inflate(R.layout.fragment_merge, container, false);
       wheel1 = (WheelView) rootView.findViewById(R.id.firstPicker);
       // The adapter shows the values 1 to noOfProteins, so item index 0 shows protein 1.
       NumericWheelAdapter nwa1 = new NumericWheelAdapter(getActivity(),1,activity.proteinData.noOfProteins);
       nwa1.setItemTextResource(R.id.wheel_text);
       nwa1.setItemResource(R.layout.wheel_text_item);
    	wheel1.setViewAdapter(nwa1);
       wheel1.setCurrentItem(0);
       wheel1.setCyclic(false);
       wheel1.setInterpolator(new AnticipateOvershootInterpolator());
       wheel2 = (WheelView) rootView.findViewById(R.id.lastPicker);
       NumericWheelAdapter nwa2 = new NumericWheelAdapter(getActivity(),1,activity.proteinData.noOfProteins);
       nwa2.setItemTextResource(R.id.wheel_text);
       nwa2.setItemResource(R.layout.wheel_text_item);
       wheel2.setViewAdapter(nwa2);
       wheel2.setCurrentItem(1);
       wheel2.setCyclic(false);
       wheel2.setInterpolator(new AnticipateOvershootInterpolator());
       // The first wheel is given the second wheel's layout width so both columns line up.
       LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)wheel2.getLayoutParams();
       int width = params2.width;
       LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)wheel1.getLayoutParams();
       params1.width = width;
       wheel1.setLayoutParams(params1);
       wheel1.addScrollingListener(new OnWheelScrollListener() {
	        public void onScrollingStarted(WheelView wheel) {
	        }
	        // If the wheels now show the same protein, wheel2 is moved one step down, or up to
	        // index 1 when both are at index 0. For example, both at index 3 moves wheel2 to index
	        // 2.
	        public void onScrollingFinished(WheelView wheel) {
	        	int value0 = wheel1.getCurrentItem();
	        	int value1 = wheel2.getCurrentItem();
	        	if(value1==value0)
	        	{
	        		if(value0==0) 
	        			wheel2.setCurrentItem(1,true);
	        		else 
	        			wheel2.setCurrentItem(value0-1, true);
	        	}
       	       // Both protein numbers are read again here, after any correction above, as wheel
       	       // index plus one.
       	       app_protein1 = wheel1.getCurrentItem()+1;
       	       app_protein2 = wheel2.getCurrentItem()+1;
	        }
	    });
       wheel1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
		        rootView.playSoundEffect(SoundEffectConstants.CLICK);
			}
       });
       wheel2.addScrollingListener(new OnWheelScrollListener() {
	        public void onScrollingStarted(WheelView wheel) {
	        }
	        // This mirrors the wheel1 listener with the roles swapped: on a clash it is wheel1
	        // that is moved.
	        public void onScrollingFinished(WheelView wheel) {
	        	int value0 = wheel2.getCurrentItem();
	        	int value1 = wheel1.getCurrentItem();
	        	if(value1==value0)
	        	{
	        		if(value0==0) 
	        			wheel1.setCurrentItem(1,true);
	        		else 
	        			wheel1.setCurrentItem(value0-1, true);
	        	}
       	       app_protein1 = wheel1.getCurrentItem()+1;
       	       app_protein2 = wheel2.getCurrentItem()+1;
	        }
	    });
       wheel2.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
		        rootView.playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
			}
      });
        Button button = (Button)rootView.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The list is read by protein number, so list index 0 holds no selectable protein
            	// and index n holds protein n.
            	protein1 = activity.proteinData.Proteins.get(app_protein1);
            	protein2 = activity.proteinData.Proteins.get(app_protein2);
            	// The count starts at 2 for each protein's first subunit type and adds one for
            	// each non-empty second or third type. For example, protein1 with types 1 and 2
            	// and protein2 with type 1 only gives 3, which can merge, while two proteins with
            	// two types each give 4, which cannot.
            	int noOfSubunitTypes = 2;
            	if(protein1.getNoOfSub2()>0) noOfSubunitTypes++;
            	if(protein1.getNoOfSub3()>0) noOfSubunitTypes++;
            	if(protein2.getNoOfSub2()>0) noOfSubunitTypes++;
            	if(protein2.getNoOfSub3()>0) noOfSubunitTypes++;
            	// The merged protein has only three subunit slots, so a merge is built only when
            	// all types fit in them.
            	if(noOfSubunitTypes<=3)
            	{	// set charge by adding two proteins' charges
            		int[] c = new int[7];
            		for(int i=0; i<7;i++)
            			c[i] = protein1.charges[i]+protein2.charges[i];
            		// The new protein takes the next number after the current last one and the
            		// summed charges, with its other values zeroed and filled in by the setters
            		// below.
            		protein3 = new Protein(activity.proteinData.noOfProteins+1,c,0.0,0.0,0,0,0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0,0);
            		protein3.setOriginalAmount(protein1.getOriginalAmount() + protein2.getOriginalAmount());
            		protein3.setAmount(protein1.getAmount()+protein2.getAmount());
            		// average temperature
            		protein3.setTemp((protein1.getTemp()+protein2.getTemp())/2.0);
            		// max and min ph values
            		protein3.setpH1(Math.max(protein1.getpH1(), protein2.getpH1()));
            		// pH1 takes the larger and pH2 the smaller of the two proteins' values.
            		protein3.setpH2(Math.min(protein1.getpH2(), protein2.getpH2()));
            		// The activity is the larger of the two, and it is also stored as the original
            		// activity.
            		protein3.setActivity(Math.max(protein1.getActivity(), protein2.getActivity()));
            		// hold the current value
            		protein3.setOriginalActivity(protein3.getActivity());
            		// Slot 1 always keeps protein1's first subunit type, and the cases below fill
            		// slots 2 and 3.
            		protein3.setNoOfSub1(protein1.getNoOfSub1());
            		protein3.setSubunit1(protein1.getSubunit1());
            		// now some more cases
            		if((protein1.getNoOfSub2()==0)&&(protein1.getNoOfSub3()==0))
            		{
            			// If protein1 has only one type, protein2's first type goes to slot 2. Its
            			// second or third type goes to slot 3, and that slot gets a zero count
            			// when protein2 has neither.
            			protein3.setNoOfSub2(protein2.getNoOfSub1());
            			protein3.setSubunit2(protein2.getSubunit1());
            			if(protein2.getNoOfSub2()>0)
            			{
            				protein3.setNoOfSub3(protein2.getNoOfSub2());
            				protein3.setSubunit3(protein2.getSubunit2());
            			}
            			else
            			{
            				protein3.setNoOfSub3(protein2.getNoOfSub3());
            				protein3.setSubunit3(protein2.getSubunit3());
            			}
            		}
            		else if((protein1.getNoOfSub2()>0)&&(protein1.getNoOfSub3()==0))
            		{
            			// If protein1 has a second type, it stays in slot 2 and protein2's first
            			// type takes slot 3. If protein1 had both a second and a third type, the
            			// count check above would have blocked the merge.
            			protein3.setNoOfSub2(protein1.getNoOfSub2());
            			protein3.setSubunit2(protein1.getSubunit2());
            			protein3.setNoOfSub3(protein2.getNoOfSub1());
            			protein3.setSubunit3(protein2.getSubunit1());            			
            		}
            		else if((protein1.getNoOfSub2()==0)&&(protein1.getNoOfSub3()>0))
            		{
            			// Protein1's third type moves up to slot 2 so that slot 3 is left free for
            			// protein2's first type.
            			protein3.setNoOfSub2(protein1.getNoOfSub3());
            			protein3.setSubunit2(protein1.getSubunit3());
            			protein3.setNoOfSub3(protein2.getNoOfSub1());
            			protein3.setSubunit3(protein2.getSubunit1());            			
            		}
            		// The merged protein has a his tag if either source protein has one.
            		if((protein1.getHisTag()==false)&&(protein2.getHisTag()==false)) protein3.hisTag = false;
            		else protein3.hisTag=true;
            		new AlertDialog.Builder(activity)
            		.setTitle(getString(R.string.Proteins_merged))
            		.setIcon(R.drawable.ic_launcher)
            		.setCancelable(false)
        			.setMessage(String.format(getString(R.string.The_merged_protein),(activity.proteinData.noOfProteins+1)))
        			.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				// Only here is the merged protein added, so Cancel leaves the list
        				// unchanged. noOfProteins is recomputed from the list size minus the index
        				// 0 entry, and the new protein becomes the enzyme.
        				activity.proteinData.Proteins.add(protein3);
        				activity.proteinData.noOfProteins = activity.proteinData.Proteins.size() - 1;
        				activity.proteinData.enzyme = activity.proteinData.noOfProteins;
        				activity.editMode = 5;
        				MainEditFragment mef = new MainEditFragment();
        				activity.changeFragment(mef,"Main edit");
        				return;
        			}
        			})
        			.setNegativeButton(getString(R.string.Cancel), null)
        			.show();
            	}
            	
            	else {
            		new AlertDialog.Builder(activity)
            		.setTitle(getString(R.string.Cannot_merge))
            		.setIcon(R.drawable.ic_launcher)
            		.setCancelable(false)
        			.setMessage(getString(R.string.too_many_types))
        			.setPositiveButton(getString(R.string.OK), null)
        			.show();
            	}
            }
        });
        return rootView;
    }
   	@Override
	public void onDetach() {
	    super.onDetach();
	}


}
