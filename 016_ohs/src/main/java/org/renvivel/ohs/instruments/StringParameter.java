package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

public class StringParameter extends Parameter
{
    static final long serialVersionUID = 6422239514628897650L;

    public StringParameter(ParamMetaData pMeta)
    {
        super(pMeta);
    }

    public char getDBTypeCode()
    {
        return 'S';
    }

    public String getToolTipText()
    {
        String range = getRange();

        if (range != null && range.length() > 0)
            return range;
        else
            return "Enter a string";
    }

    /**
     * Checks the value against the default value and the space-separated
     * allowed values or "min-max" ranges of the parameter.
     */
    public boolean verifyValue(String value)
    {
        String defaultValue = getDefaultValue();
		// "NODEFAULT" is rejected before the default check, so it fails even when it is the
		// default.
		if (value.equals("NODEFAULT"))
			return false;

        if (value.equals(defaultValue))
            return true;

        String allowedValues = getRange();

        // With no range, any value is accepted.
        if (allowedValues == null || allowedValues.length() == 0)
            return true;

        StringTokenizer stringToken = new StringTokenizer(allowedValues, " ");
        String tkValues;

        while (stringToken.hasMoreElements()) {
            tkValues = stringToken.nextToken();
            int index = tkValues.indexOf('-');

            // A range is split at the first '-'. Numeric bounds are compared as numbers, with
            // both bounds included; other bounds are compared as strings, with both excluded.
            if (index != -1) {
                String min = tkValues.substring(0, index);
                String max = tkValues.substring(index + 1, tkValues.length());

                try {
                    double number = Double.parseDouble(value);
                    if (number >= Double.parseDouble(min) && number <= Double.parseDouble(max))
                        return true;
                } catch (NumberFormatException e) {
                    if ((value.compareTo(min) > 0) && (value.compareTo(max) < 0))
                        return true;
                }
            }

            // A range token also matches when the value equals the whole token, e.g. "1-9".
            if (tkValues.equals(value))
                return true;
        }

        return false;
    }
}
