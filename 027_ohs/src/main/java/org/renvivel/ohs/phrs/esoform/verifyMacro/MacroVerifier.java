package org.renvivel.ohs.phrs.esoform.verifyMacro;

import org.renvivel.ohs.phrs.esoform.EsoformMacro;
import org.renvivel.ohs.phrs.esoform.EsoformProposal;
import org.renvivel.ohs.phrs.esoform.VerificationReport;

/**
 * Checks one macro of an ESO proposal form; what is wrong goes to the report.
 */
public interface MacroVerifier {

    /**
     * @return true if the macro passed the check
     */
    boolean verify(EsoformMacro macro, EsoformProposal proposal, VerificationReport report);
}
