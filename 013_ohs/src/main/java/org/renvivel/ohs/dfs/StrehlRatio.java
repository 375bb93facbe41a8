/*
 * Keeps an integer Strehl ratio that always lies in 0 to 100 inclusive. The string, int and float
 * constructors all check their input through the private int test and throw
 * IllegalArgumentException when it fails.
 */
package org.renvivel.ohs.dfs;

/**
 * Class containing the Strehl ratio
 */
public class StrehlRatio
{
    private final static int MAX_RATIO = 100;
    private final static int MIN_RATIO = 0;
    
    private int ratio = 0;
    
    /**
     * Returns true if strehlRatio is a valid
     * Strehl ratio.
     * @param strehlRatio 
     */
    public static boolean isValidRatio(String strehlRatio)
    {
        boolean result = true;
        try
        {
            // Non-numeric, empty or null text makes parseInt throw NumberFormatException, which
            // yields false rather than an exception; for example "50" passes and "50.5" fails.
            int ratioValue = Integer.parseInt(strehlRatio);
            result = isValidRatio (ratioValue);
        }
        catch (NumberFormatException e)
        {
            result = false;
        }
        return result;
    }
    
    /**
     * Returns true if ratioValue is a valid
     * Strehl ratio.
     * @param ratioValue 
     */
    private static boolean isValidRatio(int ratioValue)
    {
        boolean result = true;
        // Both bounds are inclusive, so 0 and 100 pass while -1 and 101 fail.
        if (ratioValue < MIN_RATIO || ratioValue > MAX_RATIO)
        {
            result = false;
        }
        return result;
    }
    
    /**
     * Constructor
     */
    public StrehlRatio(String ratio)
    {
        if (isValidRatio(ratio))
        {
            this.ratio = Integer.parseInt(ratio);
        }
        else
        {
            throw new IllegalArgumentException 
            ("The ratio is not valid:" + ratio);
        }
    }
    
    /**
     * Constructor
     */
    public StrehlRatio (int ratio)
    {
        if (isValidRatio(ratio))
        {
            this.ratio = ratio;
        }
        else
        {
            throw new IllegalArgumentException 
            ("The ratio is not valid:" + ratio);
        }            
    }

    /**
     * Constructor
     */
    public StrehlRatio (float strehlRatio)
    {
        // The cast truncates toward zero before the range check, so 100.9f becomes 100 and is
        // accepted.
        this((int)strehlRatio);
    }
    
    /**
     * @return Ratio.
     */
    public int get ()
    {
        return ratio;
    }
}
