/*
 * Hands back the shared ORANG title panel from OrangGUICommon; this class builds no panel itself.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

import javax.swing.JPanel;

/**
 * The title band on top of a page of the ORANG wizard: the orange logo and "ORANG".
 */
public class WizardTitlePanel {

    public static JPanel createPanel() {
        return OrangGUICommon.getOrangTitlePanel();
    }
}
