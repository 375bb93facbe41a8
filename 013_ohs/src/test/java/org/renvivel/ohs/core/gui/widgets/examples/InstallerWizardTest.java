package org.renvivel.ohs.core.gui.widgets.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * The example installer wizard: the values its pages store, and only OHS wizard pages taken.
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
}
