package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 *
 * An integer list parameter
 */
public class IntListParameter
    extends IntegerParameter {


	// For serialization
	static final long serialVersionUID = 7599100272386084254L;

    /**
     * The constructor
     *
     * @param pMeta  Parameter meta data object
     */
    public IntListParameter(ParamMetaData pMeta) {
        super(pMeta);
    }

    /**
     * Return the Tool tip associated with this parameter
     *
     * @return    Tip
     */
    public String getToolTipText() {
        // A range is reported only when both bounds were parsed.
        boolean range = false;
        String tooltp = "Enter a valid String";
        if (getMinValue() != null && getMaxValue() != null) {
            range = true;
        }

        Integer[] validValues = getValidValues();
        StringBuffer validIntegers = new StringBuffer(20);
        if (validValues != null) {
            for (int i = 0; i < validValues.length; i++) {
                validIntegers.append(((Integer) validValues [i]).intValue() +
                    " ");
            }
        }

        StringBuffer rangeBuffer = null;
        if (range) {
            rangeBuffer = new StringBuffer();
            rangeBuffer.append(getMinValue());
            rangeBuffer.append("..");
            rangeBuffer.append(getMaxValue());
        }

        // Exactly one of these four cases applies. With bounds 1 and 5 and list {8 9}, the result
        // is "List of Integers  within range  1..5 or in list 8 9 ".
        if (range && validValues == null) {
            tooltp = "List of Integers within range " + rangeBuffer.toString();
        }
        if (!range && validValues != null) {
            tooltp =
                "List of Integers from the list " + validIntegers.toString();
        }
        if (range && validValues != null) {
            tooltp = "List of Integers  within range  " + rangeBuffer.toString() +
                " or in list " + validIntegers.toString();
        }
        if (!range && validValues == null) {
            tooltp = "Enter list of integers";
        }

        return tooltp;
    }

    /**
     * Returns the SDB type code for this parameter type
     *
     * @return  DB type code
     */
    public char getDBTypeCode() {
        return 'J';
    }


    /**
     * Override superclasses implementation so that the entire string is not
     * tokenized() to extract integers
     *
     * @param value  value to be verifyed
     * @return        True if verifyed ok
     */
    public boolean verifyValue(String value) {
        // Splits on single spaces only, so "1\t2" is one token and fails to parse. Each token goes
        // through IntegerParameter.verifyValue, and the first failure stops the loop.
        boolean status = true;
        if (value != null && value.length() != 0) {
            StringTokenizer token = new StringTokenizer(value, " ");
            while (token.hasMoreElements()) {
                String item = token.nextToken();
                status = super.verifyValue(item);
                if (!status) {
                    break;
                }
            }
            return status;
        }
        else {
            // A null or empty list is accepted here, unlike a single IntegerParameter, which
            // rejects it.
            return true;
        }
    }
}
