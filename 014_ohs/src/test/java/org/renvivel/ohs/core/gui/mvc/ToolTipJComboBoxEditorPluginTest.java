/*
 * Checks that a failing ToolTipJComboBoxEditorPlugin.set still leaves the box's action listeners
 * in place.
 */
package org.renvivel.ohs.core.gui.mvc;

import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import org.junit.Test;
import org.renvivel.ohs.core.gui.widgets.ToolTipJComboBox;

public class ToolTipJComboBoxEditorPluginTest {

    @Test
    public void theBoxKeepsItsListenersWhenSetFails() {
        // The only item is an Integer, not a String, so set may throw ClassCastException; the
        // assertion must hold either way.
        ToolTipJComboBox box = new ToolTipJComboBox(new Object[] {Integer.valueOf(1)});
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        box.addActionListener(listener);
        try {
            new ToolTipJComboBoxEditorPlugin(ToolTipJComboBox.class).set(box, "1");
        } catch (ClassCastException e) {
            // a non-String item in the box
        }
        assertTrue(Arrays.asList(box.getActionListeners()).contains(listener));
    }
}
