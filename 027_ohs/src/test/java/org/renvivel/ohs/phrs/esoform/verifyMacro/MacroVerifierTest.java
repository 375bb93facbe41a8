/*
 * Checks the observing-run verifier and the basic parameter verifier on macros built by run(). The
 * descriptors there accept any non-empty time and a mode of s or v. Each test reuses one report
 * across its calls, so the error count it checks is the total over the failing calls.
 */
package org.renvivel.ohs.phrs.esoform.verifyMacro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvivel.ohs.phrs.esoform.EsoformMacro;
import org.renvivel.ohs.phrs.esoform.EsoformProposal;
import org.renvivel.ohs.phrs.esoform.MacroDefinition;
import org.renvivel.ohs.phrs.esoform.ParameterDescriptor;
import org.renvivel.ohs.phrs.esoform.VerificationReport;

/**
 * The verifiers of the proposal form's macros: every parameter against its descriptor, and the
 * time of an observing run against its mode (hours in service mode, nights in visitor mode,
 * whose breakdown must add up to them).
 */
public class MacroVerifierTest {

    /**
     * Builds an observing-run macro with the given time and mode. It gives the time the pattern
     * ".+" and the mode the pattern "[sv]".
     */
    private static EsoformMacro run(String time, String mode) {
        return new EsoformMacro(MacroDefinition.OBSERVING_RUN,
            new ParameterDescriptor[] {new ParameterDescriptor(MacroDefinition.OBSERVING_RUN_P_TIME, ".+"),
                                       new ParameterDescriptor(MacroDefinition.OBSERVING_RUN_P_MODE, "[sv]")},
            new String[] {time, mode});
    }

    /**
     * Verifies against an empty proposal. It returns true when the run passes and adds any errors
     * to report.
     */
    private static boolean time(String time, String mode, VerificationReport report) {
        return new ObservingRunMacroVerifier().verify(run(time, mode), new EsoformProposal(), report);
    }

    @Test
    public void theTimeOfAServiceRunIsInHours() {
        VerificationReport report = new VerificationReport();
        assertTrue(time("12h", "s", report));
        assertFalse(time("12n", "s", report));
        // The message is compared exactly, including the double space and the trailing space.
        assertEquals("\\ObservingRun:  missing 'h' in time parameter ", report.getErrors().get(0));
    }

    @Test
    public void theNightsOfAVisitorRunMatchTheirBreakdown() {
        VerificationReport report = new VerificationReport();
        assertTrue(time("3n", "v", report));
        // For 10n=4x2+2 the breakdown is 4x2=8 plus 2, giving 10, which matches the nights. For
        // 10n=4x2 it gives only 8, so that case fails below.
        assertTrue(time("10n=4x2+2", "v", report));
        assertTrue(time("3n=2+2H1", "v", report));
        assertFalse(time("10n=4x2", "v", report));
        assertFalse(time("3=3", "v", report));
        assertFalse(time("3n=1=2", "v", report));
        assertFalse(time("3n", "x", report));
        // Four failures: a breakdown that does not add up, a time without n, two equal signs, and
        // an unknown mode. That gives one error each.
        assertEquals(4, report.getErrors().size());
    }

    @Test
    public void everyParameterIsCheckedAndEachFaultReported() {
        VerificationReport report = new VerificationReport();
        assertTrue(BasicMacroVerifier.getInstance().verify(run("3n", "v"), new EsoformProposal(), report));
        // The empty time fails ".+" and q fails "[sv]". The two errors show that both parameters
        // are checked rather than stopping at the first fault.
        assertFalse(BasicMacroVerifier.getInstance().verify(run("", "q"), new EsoformProposal(), report));
        assertEquals(2, report.getErrors().size());
    }
}
