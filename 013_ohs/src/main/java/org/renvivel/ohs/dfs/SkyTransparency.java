package org.renvivel.ohs.dfs;

/**
 * A class to hold the Sky Transparency values.
 */
public class SkyTransparency
{

    private String sky_ = null;
    
    /**
     * The view names are index-aligned with skyTransparencyDbRange. Position i in one array maps
     * to position i in the other, so reordering either breaks both conversions.
     */
    static final String PHOTOMETRIC_VIEW     = "Photometric";
    /** View name for the sky CLEAR */
    static final String CLEAR_VIEW           = "Clear";
    /** View name for the sky THIN_CIRRUS */
    static final String THIN_CIRRUS_VIEW      = "Variable, thin cirrus";
    static final String THICK_CIRRUS_VIEW      = "Variable, thick cirrus";
    
    public static final String [] validSkyTransparencyViewArray =
        { PHOTOMETRIC_VIEW, CLEAR_VIEW, THIN_CIRRUS_VIEW, THICK_CIRRUS_VIEW };
    
    /** The sky is in photometric condition. */
    public static final String PHOTOMETRIC = "1PHO";
    /** The sky is CLEAR. */
    public static final String CLEAR = "2CLR";
    /** There are THIN CLOUDS. */
    public static final String THIN_CLOUDS = "3THN";
    /** There are THICK CLOUDS. */
    public static final String THIK_CLOUDS = "4THK";
    
    public static final String[] skyTransparencyDbRange = 
        { PHOTOMETRIC, CLEAR, THIN_CLOUDS, THIK_CLOUDS };
    
    /**
     * Returns true if skyTransp is a valid
     * Sky transparency.
     * @param skyTransp 
     */
    public static boolean isValidSky(String skyTransp)
    {
        boolean result = false;
        if(getIndexSky(skyTransp) >= 0)
        {
            result = true;
        }
        return result;
    }
    
    private static int getIndexSky (String skyTransp)
    {
        int index = -1;
        for(int i = 0; i < skyTransparencyDbRange.length; i++)
        {
            // Calling equals on the constant means a null argument yields -1 instead of throwing.
            if (skyTransparencyDbRange[i].equals(skyTransp))
            {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Constructs the sky transparency object.
     * @param sky
     */
    public SkyTransparency(String sky)
    {
        // Only the four database codes are accepted; view strings such as "Clear" are rejected.
        if (isValidSky(sky))
        {
            sky_ = sky;
        }
        else
        {
            throw new IllegalArgumentException ("The sky transparency is not valid:" 
                    + sky);            
        }
    }
    
    /**
     * @return  Sky transparency value.
     */
    public String get()
    {
        return sky_;
    }
    
    /**
     * Maps a view name to its code, for example "Clear" to "2CLR". An unknown or null name gives
     * null.
     */
    public static String toDbSkyTransparency (String viewValue)
    {
        for (int i = 0; i < validSkyTransparencyViewArray.length; i++)
        {
            if (validSkyTransparencyViewArray[i].equals(viewValue))
            {
                return skyTransparencyDbRange[i];
            }
        }
        return null;
    }
    
    /**
     * The user view value associated with the db sky range value.
     * @param sky db sky transparency value
     * @return viewSkyTransparency
     */
    public static String userViewFromDb (String sky)
    {
       // An unknown code gives an empty string rather than null.
       String userValue = "";
       int index = getIndexSky (sky);
       if (index >= 0)
       {
           userValue = validSkyTransparencyViewArray[index];
       }        
       return userValue;
    }
}
