/*
 * Collects error lines in the order they are added. getErrors hands out the live list, so changes
 * made through it change the report.
 */
package org.renvivel.ohs.phrs.esoform;

import java.util.ArrayList;
import java.util.List;

/**
 * What the macro verifiers found wrong in a proposal form, one line per error naming its macro.
 */
public class VerificationReport {

    private final List errors_ = new ArrayList();

    public void addError(EsoformMacro macro, String text) {
        // A macro named ObservingRun with text "x" gives "\ObservingRun: x".
        errors_.add(macro + ": " + text);
    }

    public List getErrors() {
        return errors_;
    }
}
