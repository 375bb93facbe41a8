/*
 * Checks that verifying a science block with an empty constraint set and no observation
 * description returns a report naming both problems instead of throwing.
 */
package org.renvivel.ohs.dal.phase2.verification;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.renvivel.ohs.domain.phase2.ConstraintSet;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * Verification text of a science block.
 */
public class SimpleObVerifierTest {

    @Test
    public void aBlockWithConstraintsButNoDescriptionIsReportedNotCrashed() {
        ObsBlock ob = new ObsBlock();
        ob.setItemName("NGC 253");
        ob.setType(ObsBlock.Type.OBS_BLOK);
        ob.setConstraintSet(new ConstraintSet());
        // The report is also the assertion message, so a failure shows its full text.
        String report = new SimpleObVerifier().verifyObsBlock(ob);
        assertTrue(report, report.contains("You have not defined an Observation Description."));
        assertTrue(report, report.contains("Can't verify the constraint set"));
    }
}
