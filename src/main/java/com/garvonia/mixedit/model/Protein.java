/*
 * Holds the parameters of one protein as plain mutable state. The constructor stores every value
 * and derives hisTag from the raw charges; setters and getters then read or replace single fields.
 * Amount and activity each keep an original and a current value, each pair with its own setters.
 * K1 to K3 start at zero and are set later through setK1 to setK3. MolWt and sulphate have getters
 * but no setters, so they keep their constructor values.
 */
package com.garvonia.mixedit.model;

public class Protein
{
    /**
     * Public, so outside code can change it; no method in this class recomputes it when charges
     * change.
     */
    public boolean hisTag;
    /**
     * Holds the caller's array itself after the constructor takes absolute values in place.
     * getCharges hands out the same reference, so changes through either side alter this protein.
     */
    public int[] charges;
    private double isopoint;
    private double MolWt;
    private int NoOfSub1;
    private int NoOfSub2;
    private int NoOfSub3;
    private double subunit1;
    private double subunit2;
    private double subunit3;
    /**
     * Protected, so subclasses and classes in this package can read or set the amounts directly as
     * well as through the setters.
     */
    protected double original_amount;
    protected double amount;
    private double temp;
    private double pH1;
    private double pH2;
    private double sulphate;
    private int original_activity;
    private int activity;
    /**
     * Private and not constructor parameters, so each stays zero until setK1, setK2 or setK3 is
     * called.
     */
    private double K1;
    private double K2;
    private double K3;

//---------------------------------------------------------------------------------

    public Protein(
        int no,
        int[] charges,
        double isopoint,
        double MolWt,
        int NoOfSub1,
        int NoOfSub2,
        int NoOfSub3,
        double subunit1,
        double subunit2,
        double subunit3,
        double original_amount,
        double amount,
        double temp,
        double pH1,
        double pH2,
        double sulphate,
        int original_activity,
        int activity)
    {
        // hisTag must be read before the loop below, which makes charges[2] non-negative. For
        // example, -6 gives true and is stored as 6, while -5 gives false and becomes 5.
        if (charges[2] < -5) hisTag = true;
        else
            hisTag = false;

        // Keep only the absolute values of the first seven charges
        for (int i = 0; i < 7; i++)
        {
            // Changes the caller's array in place. The array needs at least seven elements, or an
            // ArrayIndexOutOfBoundsException is thrown. Elements beyond index 6 keep their sign.
            charges[i] = Math.abs(charges[i]);
        }
        this.charges = charges;
        this.isopoint = isopoint;
        this.MolWt = MolWt;
        this.NoOfSub1 = NoOfSub1;
        this.NoOfSub2 = NoOfSub2;
        this.NoOfSub3 = NoOfSub3;
        this.subunit1 = subunit1;
        this.subunit2 = subunit2;
        this.subunit3 = subunit3;
        this.original_amount = original_amount;
        this.amount = amount;
        this.temp = temp;
        this.pH1 = pH1;
        this.pH2 = pH2;
        this.sulphate = sulphate;
        this.original_activity = original_activity;
        this.activity = activity;
        K1 = 0;
        K2 = 0;
        K3 = 0;
    }
//--------------------------------------------------------------------

    public void setActivity(int activity)
    {
        // Stored as given. Neither activity setter touches the other value, so the original and
        // current values can differ freely.
        this.activity = activity;
    }

    public void setOriginalActivity(int original_activity)
    {
        this.original_activity = original_activity;
    }

    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    public void setOriginalAmount(double original_amount)
    {
        this.original_amount = original_amount;
    }
//--------------------------------------------------------------------
    public void setIsopoint(double isopoint)
    {
        this.isopoint = isopoint;
    }
//--------------------------------------------------------------------
    
    public void setTemp(double temp)
    {
        this.temp = temp;
    }
//--------------------------------------------------------------------
    public void setpH1(double pH1)
    {
        this.pH1 = pH1;
    }
//--------------------------------------------------------------------
    
    public void setpH2(double pH2)
    {
        this.pH2 = pH2;
    }
//--------------------------------------------------------------------
    public void setNoOfSub1(int no)
    {
        // There is no range check: any int, including zero or a negative number, is stored.
        NoOfSub1 = no;
    }
//--------------------------------------------------------------------
    
    public void setNoOfSub2(int no)
    {
        NoOfSub2 = no;
    }
//--------------------------------------------------------------------
    
    public void setNoOfSub3(int no)
    {
        NoOfSub3 = no;
    }
//--------------------------------------------------------------------
    public void setSubunit1(double s1)
    {
        subunit1 = s1;
    }

//--------------------------------------------------------------------
    
    public void setSubunit2(double s2)
    {
        subunit2 = s2;
    }
//--------------------------------------------------------------------
    
    public void setSubunit3(double s3)
    {
        subunit3 = s3;
    }
//--------------------------------------------------------------------

    public void setK1(double K1)
    {
        this.K1 = K1;
    }
//--------------------------------------------------------------------

    public void setK2(double K2)
    {
        this.K2 = K2;
    }

//--------------------------------------------------------------------
    public void setK3(double K3)
    {
        this.K3 = K3;
    }

//--------------------------------------------------------------------

    
    public int[] getCharges()
    {
        // Returns the stored array itself, not a copy.
        return charges;
    }
//--------------------------------------------------------------------

    public double getIsopoint()
    {
        return isopoint;
    }
//--------------------------------------------------------------------

    public double getMolWt()
    {
        return MolWt;
    }

    //--------------------------------------------------------------------
    public int getNoOfSub1()
    {
        return NoOfSub1;
    }

//--------------------------------------------------------------------
    public int getNoOfSub2()
    {
        return NoOfSub2;
    }

//--------------------------------------------------------------------
    public int getNoOfSub3()
    {
        return NoOfSub3;
    }
//--------------------------------------------------------------------

    public double getSubunit1()
    {
        return subunit1;
    }

//--------------------------------------------------------------------
    public double getSubunit2()
    {
        return subunit2;
    }

//--------------------------------------------------------------------
    public double getSubunit3()
    {
        return subunit3;
    }

//--------------------------------------------------------------------
    public double getAmount()
    {
        return amount;
    }

    //--------------------------------------------------------------------
    public double getOriginalAmount()
    {
        return original_amount;
    }

//--------------------------------------------------------------------
    
    public double getTemp()
    {
        return temp;
    }

//--------------------------------------------------------------------
    
    public double getpH1()
    {
        return pH1;
    }

//--------------------------------------------------------------------
    
    public double getpH2()
    {
        return pH2;
    }
    
//--------------------------------------------------------------------
    
    
    public double getSulphate()
    {
        return sulphate;
    }
    

//--------------------------------------------------------------------
    
    public int getActivity()
    {
        return activity;
    }

//--------------------------------------------------------------------
    
    public int getOriginalActivity()
    {
        return original_activity;
    }

//--------------------------------------------------------------------
    public double getK1()
    {
        return K1;
    }

//--------------------------------------------------------------------
    public double getK2()
    {
        return K2;
    }

//--------------------------------------------------------------------
    public double getK3()
    {
        return K3;
    }

//--------------------------------------------------------------------
    public boolean getHisTag()
    {
        // Reflects charges[2] as passed to the constructor, unless outside code assigns the public
        // field.
        return hisTag;
    }

//--------------------------------------------------------------------
}
