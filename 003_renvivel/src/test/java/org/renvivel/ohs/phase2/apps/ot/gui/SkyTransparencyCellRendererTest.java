/*
 * Checks that the sky-transparency list renderer shows a code as its entry in
 * SkyTransparency.validSkyTransparencyViewArray, and shows any other value, such as "Any",
 * unchanged.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;
import org.renvivel.ohs.dfs.SkyTransparency;

/**
 * The ranking wizard's sky transparency list holds the database codes; the user reads their views.
 */
public class SkyTransparencyCellRendererTest {

    /**
     * Renders the value as row 0 of an empty list, not selected and without focus, and returns the
     * label's text; the cast assumes the renderer hands back a JLabel.
     */
    private static String shown(Object value) {
        JLabel label = (JLabel) new SkyTransparencyCellRenderer()
            .getListCellRendererComponent(new JList<Object>(), value, 0, false, false);
        return label.getText();
    }

    @Test
    public void aCodeIsShownByItsViewAndAnythingElseAsItIs() {
        assertEquals(SkyTransparency.validSkyTransparencyViewArray[1], shown(SkyTransparency.CLEAR));
        assertEquals(SkyTransparency.validSkyTransparencyViewArray[3], shown(SkyTransparency.THIK_CLOUDS));
        assertEquals("Any", shown("Any"));
    }
}
