/*
 * Checks the example installer wizard's value store and page gates without showing anything: put
 * and get hold a page value, addPage refuses a component that is not a wizard page, and the
 * licence and parameter pages report through isReady as their controls change.
 */
package org.renvivel.ohs.core.gui.widgets.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The example installer wizard: the values its pages store, only OHS wizard pages taken, and when
 * its pages let the user go on.
 */
public class InstallerWizardTest {

    @Test
    public void keepsThePagesValuesAndTakesOnlyWizardPages() {
        InstallerWizard wizard = new InstallerWizard();
        wizard.put("instDir", "/opt/ohs");
        assertEquals("/opt/ohs", wizard.get("instDir"));
        try {
            wizard.addPage(new JPanel());
            fail("a plain panel taken as a page");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void nextOnceTheLicenceIsAnsweredFinishOnceTypeAndDirectoryAreGiven() {
        InstallerWizard wizard = new InstallerWizard();
        InstallerPage2 licence = new InstallerPage2(wizard);
        assertFalse(licence.isReady());
        licence.acceptButton.doClick();
        assertTrue(licence.isReady());

        // A directory alone does not make this page ready; isReady turns true only once an
        // installation type is also chosen.
        InstallerPage3 parameters = new InstallerPage3(wizard);
        parameters.instDir.setText("/opt/ohs");
        assertFalse(parameters.isReady()); // the blank type first
        parameters.instType.setSelectedItem("Basic");
        assertTrue(parameters.isReady());
    }
}
