/*
 * Checks that SingleListBox records which of its buttons was pressed, finding each button by its
 * label.
 */
package org.renvivel.ohs.gui.widgets;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.Test;

public class SingleListBoxTest {

    /**
     * Searches depth-first through nested containers and returns the first button whose text
     * equals text. It returns null if there is none, which makes the caller's doClick fail.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void okAndCancelAreToldApart() {
        SingleListBox box = new SingleListBox((JFrame) null, new DefaultListModel());
        // The renamed OK button must still report OK_OPTION, so the lookup uses the new label.
        box.setOkLabel("Replace");
        button(box.getContentPane(), "Replace").doClick();
        assertEquals(JOptionPane.OK_OPTION, box.getValue());
        button(box.getContentPane(), "Cancel").doClick();
        assertEquals(JOptionPane.CANCEL_OPTION, box.getValue());
        box.dispose();
    }
}
