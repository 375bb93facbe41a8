package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/**
 *
 * An List of keywords parameter
 */
public class KeywordListParameter
    extends KeywordParameter {


	// For serialization
	static final long serialVersionUID = 8401427198565530989L;

    /**
     * The constructor
     *
     * @param pMeta  Parameter meta data object
     */
    public KeywordListParameter(ParamMetaData pMeta) {
        super(pMeta);
    }

    /**
     * Return the Tool tip associated with this parameter
     *
     * @return    Tip
     */
    public String getToolTipText() {
        return "Select keywords from list";
    }

    /**
     * Joins the new value with a single space. An empty current value gives a leading space, which
     * tokenising later ignores; with no current value the new value is taken alone.
     */
    public void appendValue(String value) {
        if (getValue() == null) {
            this.setValue(value);
            return;
        }
        StringBuffer newValue = new StringBuffer(getValue());
        newValue.append(" ");
        newValue.append(value);
        this.setValue(newValue.toString());
    }


    /**
     * Returns the SDB type code for this parameter type
     *
     * @return  DB type code
     */
    public char getDBTypeCode() {
        return 'k';
    }


    public String[] getKeywords() {
        String value = getValue();
        // A null value or the "NODEFAULT" marker yields an empty array, not null.
        if (value == null || value.equals("NODEFAULT")) {
            return new String[0];
        }
        else {
            StringTokenizer token = new StringTokenizer(value);
            String[] keywords = new String[token.countTokens()];

            int i = 0;
            while (token.hasMoreElements()) {
                keywords[i] = token.nextToken();
                i++;
            }

            return keywords;
        }
    }


    /**
     * Override superclass implementation so that the entire string is not
     * tokenized() to extract value
     *
     * @param value  value to be verifyed
     * @return        True if verifyed ok
     */
    public boolean verifyValue(String value) {
        boolean status = true;
        if (value != null && value.length() != 0) {
            // Splits on any whitespace. Each keyword goes through KeywordParameter.verifyValue,
            // and the first failure stops the loop.
            StringTokenizer token = new StringTokenizer(value);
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
            // A null or empty value is rejected, unlike IntListParameter, which accepts it.
            return false;
        }
    }
}
