/*
 * Validates sky transparency codes and converts them to and from display text. The database codes
 * and their display labels sit in two parallel arrays matched by index. Instances can only be
 * built from a valid database code.
 */
package org.renvivel.ohs.dfs;

public class SkyTransparency {
    // internal values stored in the db.
    public static final String PHOTOMETRIC = "1PHO";
    public static final String CLEAR= "2CLR";
    public static final String THIN_CLOUDS = "3THN";
    public static final String THIK_CLOUDS = "4THK";
    private String sky_;
    static final String PHOTOMETRIC_VIEW = "Photometric";
    static final String CLEAR_VIEW = "Clear";
    static final String THIN_CIRRUS_VIEW = "Variable, thin cirrus";
    static final String THICK_CIRRUS_VIEW = "Variable, thick cirrus";

    /**
     * Display labels in the same order as skyTransparencyDbRange, so index i in one array matches
     * index i in the other.
     */
    public final static String[] validSkyTransparencyViewArray = {PHOTOMETRIC_VIEW, CLEAR_VIEW,
                                                                  THIN_CIRRUS_VIEW, THICK_CIRRUS_VIEW};

    public static final String[] skyTransparencyDbRange = {PHOTOMETRIC, CLEAR, THIN_CLOUDS, THIK_CLOUDS};


    /**
     * Only the database codes count as valid, so a display label such as "Clear" returns false.
     */
    public static boolean isValidSky(String skyTransp) {
        boolean result = false;

        if(getIndexSky(skyTransp) >= 0){
            result = true;
        }

        return result;
    }

    /**
     * Returns the position of the exact, case-sensitive match in skyTransparencyDbRange, or -1
     * when there is none.
     */
    private static int getIndexSky(String skyTransp) {
        int index = -1;
        for (int i = 0; i < skyTransparencyDbRange.length; i++) {
            if(skyTransparencyDbRange[i].equals(skyTransp)){
                index = i;
                break;
            }
        }
        return index;
    }

    public SkyTransparency(String sky) {

        if(isValidSky(sky)){
            this.sky_ = sky;
        }else{
            throw new IllegalArgumentException("The sky transparency is not valid:" + sky);
        }
    }

    public String get() {
        return sky_;
    }

    /**
     * Maps a display label to its database code through the shared index, for example "Clear" to
     * "2CLR", and returns null when the label is not known.
     */
    public static String toDbSkyTransparency (String viewValue){
        for (int i = 0; i < validSkyTransparencyViewArray.length; i++) {
            if(validSkyTransparencyViewArray[i].equals(viewValue)){
                return skyTransparencyDbRange[i];
            }
        }
        return null;

    }

    /**
     * Maps in the other direction, for example "3THN" to "Variable, thin cirrus", and returns an
     * empty string rather than null when the code is not known.
     */
    public static String userViewFromDb(String sky) {
        String userValue = "";
        int index = getIndexSky(sky);
        if(index >=0){
            userValue = validSkyTransparencyViewArray[index];
        }
        return userValue;
    }

    
}
