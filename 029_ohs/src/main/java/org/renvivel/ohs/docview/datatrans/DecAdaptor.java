/*
 * Supplies DegreeAdaptor with the two conversions between degree-form DD:MM:SS text and int
 * milliarcseconds, via Convert; the inherited methods handle parse failures and display defaults.
 */
package org.renvivel.ohs.docview.datatrans;

import org.renvivel.ohs.utilities.Convert;

public class DecAdaptor
        extends DegreeAdaptor {

    protected int convertToMilliArcSeconds(String valueAsString) {
        return (Convert.DDMMSSToMilliarcsec(valueAsString));
    }

    protected String convertToHMS(int milliArcSeconds) {
        return (Convert.milliarcsecToDDMMSS(milliArcSeconds));
    }

    public DecAdaptor() {
    }

    public DecAdaptor(Object o, String property) {
        super(o, property);
    }
}
