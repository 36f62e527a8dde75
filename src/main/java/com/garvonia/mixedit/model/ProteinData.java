/*
 * Holds a protein mixture as a list of Protein objects, alongside soluble and insoluble amount
 * lists indexed the same way, and converts it to and from a line-based text format. Slot 0 of each
 * list is reserved for a mixture-wide entry, so real proteins are numbered from 1. parseData
 * rebuilds the list from text, writeMixture produces text that parseData can read back, and
 * saveScheme stores that text in a file, asking through a dialog before it overwrites one.
 * setActivity must be called before saving, because the overwrite prompt and the error dialog are
 * both built on the stored activity.
 */
package com.garvonia.mixedit.model;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.garvonia.mixedit.MainActivity;
import com.garvonia.mixedit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ProteinData {
	// Class to store & handle the data for a mixture of several proteins.
	
	
	public ArrayList<Protein> Proteins;	// Store all the proteins in the mixture
	/**
	 * Count read from the text by parseData, or -1 when a protein line has the wrong number of
	 * fields. It can differ from getNoOfProteins, which counts the list instead.
	 */
	public int noOfProteins;
    /**
     * Indexed like Proteins: slot 0 is a placeholder 0.0 added by the constructor and by
     * resetSoluble, so the first appendSoluble lands at index 1.
     */
    public ArrayList<Double> Soluble;
    public ArrayList<Double> Insoluble;
    public int enzyme;
    /**
     * True only after parseData finds an extra non-comment line after the protein lines.
     */
    public boolean hasScheme;
    public String mixtureName;
    
    
    // The rest is used for saving/retrieving
    public String filename;
    /**
     * Set by saveScheme and by the dialog click handlers; a click changes it after saveScheme has
     * already returned.
     */
    protected boolean returnValue;
    /**
     * Text written by writeTheFile; saveScheme fills it from writeMixture before any write.
     */
    public String filedata;
    
    
    /**
     * The protein list starts empty, so getNoOfProteins gives -1 and getTotalAmount would throw
     * until parseData adds the totals slot.
     */
    public ProteinData() {
    	this.Proteins = new ArrayList<Protein>();
    	this.Soluble = new ArrayList<Double>();
    	this.Soluble.add(0.0);
    	this.Insoluble = new ArrayList<Double>();
    	this.Insoluble.add(0.0);
    	this.noOfProteins = 0;
    	this.mixtureName = "New Mixture";
    	}

    private MainActivity activity;
    
    public void setActivity(MainActivity activity)
    {
        this.activity = activity;
    }
   
    /**
     * Packs the seven residue counts in the same order as fields 1-7 of a mixture line; parseData
     * uses it to build the all-zero totals entry.
     */
    private int[] charges(int Asp, int Glu, int His, int Lys, int Arg, int Tyr, int Cys) {
		// Returns an int array with the charged residues
		int charged_residues[] = new int[7];
		
		charged_residues[0]=Asp;
		charged_residues[1]=Glu;
		charged_residues[2]=His;
		charged_residues[3]=Lys;
		charged_residues[4]=Arg;
		charged_residues[5]=Tyr;
		charged_residues[6]=Cys;
		return charged_residues;
	}
    
    /**
     * Subtracts one for the totals slot: a list holding the totals entry and three proteins has
     * size 4 and gives 3.
     */
    public int getNoOfProteins() {
        // the zeroeth element in the array is the sum of all the others
        return this.Proteins.size() - 1;
    }
 
    /**
     * Each accessor below forwards to the Protein at that index; index 0 gives the totals entry,
     * whose amounts parseData and getTotalAmount maintain and whose other values parseData sets to
     * zero.
     */
    public double getMolWt(int protein_no) {
        return this.Proteins.get(protein_no).getMolWt();
    }

    public int getNoOfSub1(int protein_no) {
        return this.Proteins.get(protein_no).getNoOfSub1();
    }

    public int getNoOfSub2(int protein_no) {
        return this.Proteins.get(protein_no).getNoOfSub2();
    }

    public int getNoOfSub3(int protein_no) {
        return this.Proteins.get(protein_no).getNoOfSub3();
    }

    public double getSubunit1(int protein_no) {
        return this.Proteins.get(protein_no).getSubunit1();
    	}

    public double getSubunit2(int protein_no) {
        return this.Proteins.get(protein_no).getSubunit2();
    	}

    public double getSubunit3(int protein_no) {
        return this.Proteins.get(protein_no).getSubunit3();
    	}

    public double getIsoPoint(int protein_no) {
        return this.Proteins.get(protein_no).getIsopoint();
    	}

    public double getTemp(int protein_no) {
        return this.Proteins.get(protein_no).getTemp();
    	}

    public double getK1(int protein_no) {
        return this.Proteins.get(protein_no).getK1();
    	}

    public double getK2(int protein_no) {
        return this.Proteins.get(protein_no).getK2();
    	}

    public double getK3(int protein_no) {
        return this.Proteins.get(protein_no).getK3();
    	}

    public double getpH1(int protein_no) {
        return this.Proteins.get(protein_no).getpH1();
    	}

    public double getpH2(int protein_no) {
        return this.Proteins.get(protein_no).getpH2();
    	}

    public double getSulphate(int protein_no) {
        return this.Proteins.get(protein_no).getSulphate();
    	}

    public double getCurrentAmount(int protein_no) {
        return this.Proteins.get(protein_no).getAmount();
    	}

    public double getOriginalAmount(int protein_no) {
        return this.Proteins.get(protein_no).getOriginalAmount();
    	}

    public int getCurrentActivity(int protein_no) {
        return this.Proteins.get(protein_no).getActivity();
    	}

    public int getOriginalActivity(int protein_no) {
        return this.Proteins.get(protein_no).getOriginalActivity();
    	}

    /**
     * Reads the separate list, not the Protein; an index past the last appended value throws.
     */
    public double getSoluble(int protein_no) {
        return this.Soluble.get(protein_no);
    	}

    public double getInsoluble(int protein_no) {
        return this.Insoluble.get(protein_no);
    	}

    public boolean getHisTag(int protein_no) {
        return this.Proteins.get(protein_no).getHisTag();
    	}

    /**
     * Replaces the list instead of clearing it, then restores the 0.0 placeholder at slot 0.
     */
    public void resetSoluble() {
    	this.Soluble = new ArrayList<Double>();
    	this.Soluble.add(0.0);
    	}

	public void resetInsoluble() {
    	this.Insoluble = new ArrayList<Double>();
    	this.Insoluble.add(0.0);
    	}

    public void appendSoluble(double amount) {
        this.Soluble.add(amount);
    	}
    
    public void appendInsoluble(double amount) {
        this.Insoluble.add(amount);
    	}
    
    public int getEnzyme() {
        return this.enzyme;
    	}

    /**
     * set needs the index to exist already, so a value must first be appended for that protein.
     */
    public void setSoluble(int protein_no, double amount) {
        this.Soluble.set(protein_no, amount);
    	}

    public void setInsoluble(int protein_no, double amount) {
        this.Insoluble.set(protein_no, amount);
    	}
   
    public void setEnzyme(int enzyme) {
        this.enzyme = enzyme;
    	}
  
    public void setOriginalAmount(int protein_no, double original_amount) {
    	this.Proteins.get(protein_no).setOriginalAmount(original_amount);
    }
    
    public void setCurrentAmount(int protein_no, double amount) {
    	this.Proteins.get(protein_no).setAmount(amount);
    }
    
    public void setOriginalActivity(int protein_no, int original_activity) {
    	this.Proteins.get(protein_no).setOriginalActivity(original_activity);
    }
    
    public void setCurrentActivity(int protein_no, int activity) {
    	this.Proteins.get(protein_no).setActivity(activity);
    }
    
    public void setK1(int protein_no, double K1) {
    	this.Proteins.get(protein_no).setK1(K1);
    }
    
    public void setK2(int protein_no, double K2) {
    	this.Proteins.get(protein_no).setK2(K2);
    }
    
    public void setK3(int protein_no, double K3) {
    	this.Proteins.get(protein_no).setK3(K3);
    }
    
    /**
     * Sums the current amounts of proteins 1 onward and writes the sum into slot 0, refreshing the
     * totals entry as a side effect. Amounts 2.5 and 4.0 give 6.5, stored at index 0 and returned.
     */
    public double getTotalAmount()
    {
    	double total_amount = 0;
    	for (int item=1; item<this.Proteins.size(); item++){
    		total_amount = total_amount + this.Proteins.get(item).getAmount();
    	}
    	this.Proteins.get(0).setAmount(total_amount);
    	return total_amount;
    }
    
    /**
     * Non-numeric fields throw NumberFormatException and too few protein lines throw
     * IndexOutOfBoundsException; neither is caught here, so the caller sees them. Proteins is
     * replaced before the loop, so a failure part way leaves only the proteins read so far.
     */
    public void parseData(String response)
    {
    	// Cleared first so a mixture without a scheme line never keeps the flag from an earlier
    	// parse.
    	this.hasScheme = false;
    	
    	// Split into lines
    	String[] list = response.split("\n");
    	
    	// Remove the comment lines
    	ArrayList<String> newlist = new ArrayList<String>();
    	// A line is dropped only if "//" is its very first text, since the test runs before
    	// trimming; an indented comment is kept and read as data.
    	for (int item = 0; item < list.length; item++) {
    		if (list[item].startsWith("//")==false) {
    			newlist.add(list[item].trim());
    		}
    	}
    	
    	// First line should be the number of proteins
    	this.noOfProteins = Integer.valueOf(newlist.get(0));
    			
    	// Create the array of proteins
    	this.Proteins = new ArrayList<Protein>();
    		
    	// The first element in the Proteins array is used to contain the total protein data	
    	this.Proteins.add(new Protein(0, charges(0,0,0,0,0,0,0), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
    	
    	// With a count of 0 only the totals entry exists and hasScheme stays false.
    	if (this.noOfProteins != 0) {
    		for (int protein = 1; protein <= this.noOfProteins; protein++) {  		
    			// Split into comma-separated fields
    			String[] line = newlist.get(protein).split(",");
    			// Check that the line has the correct length
    			if (line.length != 22) {
    				// Signals the bad line to the caller; proteins read before it stay in the
    				// list, so the list size and this count no longer agree.
    				this.noOfProteins = -1;
    				return;	
    			}
    			// Charged_residues
    			int charged_residues[] = new int[7];
    			for (int item = 0; item < 7; item++){
    				charged_residues[item] = Integer.valueOf(line[item]);
    			}
    			// The isoelectric point is not part of the text format and is passed as 0 here.
    			double isopoint=0;
    			double MolWt = Double.valueOf(line[7]);
    			int NoOfSub1 = Integer.valueOf(line[8]);
    			int NoOfSub2 = Integer.valueOf(line[9]);
    			int NoOfSub3 = Integer.valueOf(line[10]);
    			double subunit1 = Double.valueOf(line[11]);
    			double subunit2 = Double.valueOf(line[12]);
    			double subunit3 = Double.valueOf(line[13]);
    			double original_amount = Double.valueOf(line[14]);
    			double amount = Double.valueOf(line[15]);
    			double temp = Double.valueOf(line[16]);
    			double pH1 = Double.valueOf(line[17]);
    			double pH2 = Double.valueOf(line[18]);
    			// Field 20 is read and passed on, although writeMixture always writes 0 there.
    			double sulphate = Double.valueOf(line[19]);
    			int original_activity = Integer.valueOf(line[20]);
    			int activity = Integer.valueOf(line[21]);	
    			
    			// The line's position becomes the protein's number, matching its index in
    			// Proteins.
    			this.Proteins.add(new Protein(protein, charged_residues,
    				isopoint, MolWt, NoOfSub1, NoOfSub2, NoOfSub3, subunit1, 
    				subunit2, subunit3, original_amount, amount,
    				temp, pH1, pH2, sulphate, original_activity, activity)
    			);
    			// Running totals for slot 0: two proteins with current amounts 3.0 and 5.0 leave
    			// 8.0 in the totals entry.
    			this.Proteins.get(0).amount = this.Proteins.get(0).amount + amount;
    			this.Proteins.get(0).original_amount = this.Proteins.get(0).original_amount + original_amount;
    		}

    		// If there is data for the pure enzyme scheme, it will be in the next line,
    		// so check for it.
    		try
    		{
    			// This will throw an exception if there isn't one ...
    			String scheme = newlist.get(this.noOfProteins + 1);
    			// Any line after the last protein sets the flag, whatever it holds. split drops
    			// trailing empty strings, so a text ending in bare newlines does not count, but a
    			// line of spaces survives the split, trims to an empty entry and does.
    			this.hasScheme = true;
    		}
    		catch(Exception ex)
    		{
    			// No scheme line, so the flag stays false
    			return;
    		}
    	}
    }
    
    /**
     * Produces a commented header, a count line, then one 22-field line per protein from index 1,
     * in the order parseData reads them. No scheme line is written, so parsing this text back
     * leaves hasScheme false.
     */
    public String writeMixture()
    {
    	// Writes out a string representation of the current mixture
    	// which can easily be parsed later

    	int noOfProteins = this.getNoOfProteins();
    	ArrayList<Protein> proteins = this.Proteins;

    	StringBuffer buf = new StringBuffer();
    	buf.append("// The first non-comment line must contain the number of proteins in this mixture\n");
    	buf.append("// and nothing else.\n");
    	buf.append("//\n");
    	// Uses getNoOfProteins, the list count, rather than the noOfProteins field.
    	buf.append(noOfProteins + "\n");
    	buf.append("//\n");
    	buf.append("//\n");
    	buf.append("// The subsequent lines contain the data for each protein in the mixture.\n");
    	buf.append("// Each line must contain only comma-separated numbers with no white space or breaks.\n");
    	buf.append("// On each line the fields are as follows:\n");
    	buf.append("// Fields 1-7 contain the total numbers of ASP,GLU,HIS,LYS,ARG,TYR and CYS-SH\n");
    	buf.append("// residues respectively in the whole protein molecule (i.e aggregated over\n");
    	buf.append("// all polypeptide chains). These data are used to calculate the protein's charge\n");
    	buf.append("// at any pH value, and hence also to calculate the isoelectric point.\n");
    	buf.append("// Field 3 will be negative and less than -5 if a His tag is present.\n");
    	buf.append("// Field 8 contains the overall native molecular weight of the protein.\n");
    	buf.append("// Each protein can have up to three different types of polypeptide chain.\n");
    	buf.append("// Field 9 contains the number of polypeptides of type 1. This must always be greater than zero.\n");
    	buf.append("// Field 10 contains the number of polypeptides of type 2 if any or zero if not.\n");
    	buf.append("// Field 11 contains the number of polypeptides of type 3 if any or zero if not.\n");
    	buf.append("// Field 12 contains the molecular weight of polypeptide type 1. This cannot be zero.\n");
    	buf.append("// Field 13 contains the molecular weight of polypeptide type 2\n");
    	buf.append("//   or zero if there is only one type of polypeptide.\n");
    	buf.append("// Field 14 contains the molecular weight of polypeptide type 3\n");
    	buf.append("//   or zero if there is only one type of polypeptide.\n");
    	buf.append("// Field 15 contains the amount (in mg) of this protein in the initial mixture\n");
    	buf.append("// Field 16 contains the amount (in mg) of this protein in the mixture in its\n");
    	buf.append("//   current state.  This is to allow partially purified mixtures to be saved and\n");
    	buf.append("//   reloaded. When designing a mixture, set this field to the same value as field 15.\n");
    	buf.append("// Field 17 contains the temperature below which the enzyme activity is stable.\n");
    	buf.append("// Fields 18 and 19 contain the pH values between which the enzyme activity is stable\n");
    	buf.append("// Field 20 is no longer used.\n");
    	buf.append("// Field 21 contains an integer which represents the initial specific enzymic activity\n");
    	buf.append("//   of the protein.\n");
    	buf.append("// Field 22 contains an integer which represents the current specific activity.\n");
    	buf.append("//   This will normally be the same as the value of field 21 unless denaturation has occurred.\n");
    	buf.append("//\n");
    	buf.append("// Comment lines must begin with //.\n");
    	buf.append("// Blank lines are not allowed except at the end of the file.\n");
    	buf.append("// Be careful - there is no value/error checking done on these values.\n");
    	buf.append("// A bad file will probably crash the app. The usual disclaimers apply.\n");
    	buf.append("//\n");
    	buf.append("//                                                Sam Example 7th November 2012\n");
    	buf.append("//\n");
    	buf.append("// These are the data for this mixture:\n");
    	buf.append("//\n");
		
		// Write a line for each protein in the mixture
		for( int p = 1; p < proteins.size(); p++) {
			for( int item = 0; item < 7; item++) {
				// A His-tagged protein has its third charge field written negated, so a stored 7
				// is written as -7.
				if (item == 2 && this.getHisTag(p)==true)
				{
					buf.append(-proteins.get(p).charges[item] + ",");
				} else {
					buf.append(proteins.get(p).charges[item] + ",");
				}
			}
			buf.append(this.getMolWt(p) + ",");
			buf.append(this.getNoOfSub1(p) + ",");
			buf.append(this.getNoOfSub2(p) + ",");
			buf.append(this.getNoOfSub3(p) + ",");
			buf.append(this.getSubunit1(p) + ",");
			buf.append(this.getSubunit2(p) + ",");
			buf.append(this.getSubunit3(p) + ",");
			buf.append(this.getOriginalAmount(p) + ",");
			buf.append(this.getCurrentAmount(p) + ",");
			buf.append(this.getTemp(p) + ",");
			buf.append(this.getpH1(p) + ",");
			buf.append(this.getpH2(p) + ",");
			// Field 20 is always written as 0, whatever the protein holds.
			buf.append(0 + ",");
			buf.append(this.getOriginalActivity(p) + ",");
			// The last field has no trailing comma, so splitting the line on commas gives exactly
			// the 22 parts parseData checks for.
			buf.append(this.getCurrentActivity(p) + "");
			buf.append("\n");
		}
		return buf.toString();
	}
    
    /**
     * Returns true only when no file of that name exists and the write succeeds. If one exists,
     * show() does not wait for the user, so false is returned at once and any overwrite happens
     * later in the Yes handler. filename and the activity must be set beforehand.
     */
    public boolean saveScheme()
    {
		filedata = writeMixture();
		
		// The path is built from filename and a fixed extension exactly as writeTheFile builds it,
		// so both refer to the same file.
		String targetDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files";
		File testfile = new File(targetDirectory + File.separator + filename + ".ppmixture");
		if (testfile.exists())
		{
			returnValue = false;	// Not stored yet: the dialog writes the file if the user says yes
			new AlertDialog.Builder(activity)
			.setTitle(filename)
			.setMessage(activity.getResources().getString(R.string.Mixture_exists))
			.setPositiveButton(activity.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
				// Runs on the UI thread after saveScheme has returned; its result goes only into
				// returnValue.
				public void onClick(DialogInterface dialog, int whichButton) {
					// Overwrite it
					returnValue = writeTheFile();
				}})
			 .setNegativeButton(activity.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
				 // Clicked "No".
					returnValue = false;
				 }}).show();	
		}
		else
		{
			returnValue = writeTheFile();
		}
		return returnValue;

    }
    
    /**
     * Writes filedata to the mixture file, creating the directory first. The result of mkdirs is
     * not checked, so a directory that cannot be created shows up as an IOException when the
     * stream is opened.
     */
    public boolean writeTheFile() {
		boolean result;
		 	

		try {
		String targetDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.garvonia.protpure/files";
			final File targetFile = new File(targetDirectory);
			File f = new File(targetDirectory + File.separator + filename + ".ppmixture");
			targetFile.mkdirs();
			FileOutputStream fiStream = new FileOutputStream(f);
			try {
				// getBytes encodes with the platform default charset.
				fiStream.write(filedata.getBytes());
			} finally {
				// Closing in finally releases the file even when the write fails; that exception
				// then reaches the catch below.
				fiStream.close();
			}
	    	result = true;
		} catch (IOException e){
			// An IOException from opening, writing or closing shows a message and yields false
			// instead of propagating.
			new AlertDialog.Builder(activity)
				 .setTitle(filename)
				 .setMessage(activity.getResources().getString(R.string.Cannot_store))
				 .setPositiveButton(activity.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}}).show();
				 result = false;
		}
    	return result;
    }
    
}
