/*
 * Holds a Strehl ratio as a whole number from 0 to 100 inclusive. Each constructor checks the
 * range and throws IllegalArgumentException if the value falls outside it.
 */
package org.renvivel.ohs.dfs;

public class StrehlRatio {
    private static final int MAX_RATIO = 100;
    private static final int MIN_RATIO = 0;
    private int ratio = 0;


    public static boolean isValidRatio(String strehlRatio) {
        boolean result = true;
        try {
           // A String that cannot be parsed as an int, null included, throws NumberFormatException
           // and gives false. For example, "100" is valid and "101" is out of range.
           int ratioValue = Integer.parseInt(strehlRatio);
           result = isValidRatio(ratioValue);
        } catch (NumberFormatException exc) {
            result = false;
        }

        return result;
    }

    private static boolean isValidRatio(int ratioValue) {
        boolean result = true;
        if(ratioValue < MIN_RATIO || ratioValue > MAX_RATIO){
            result = false;
        }
        return result;
    }

    public StrehlRatio(String ratio) {

        if(isValidRatio(ratio)){
            this.ratio = Integer.parseInt(ratio);
        }else{
            throw new IllegalArgumentException("The ratio is not valid:" + ratio);
        }

    }

    public StrehlRatio(int ratio) {

        if(isValidRatio(ratio)){
            this.ratio = ratio;
        }else{
            throw new IllegalArgumentException("The ratio is not valid:" + ratio);
        }
    }

    /**
     * The cast drops the fraction, so 99.7f becomes 99 and -0.5f becomes 0, which is accepted.
     */
    public StrehlRatio(float strehlRatio){
        this((int)strehlRatio);
    }

    public int get() {
        return ratio;
    }
}
