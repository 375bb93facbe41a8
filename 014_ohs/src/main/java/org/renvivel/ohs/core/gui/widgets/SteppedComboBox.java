/*
 * Every constructor calls init, which registers a popup listener. Just before the popup shows,
 * that listener schedules a task that finds the scroll pane around the popup's list and widens its
 * parent to getPopupSize's width when that is larger. getPopupSize measures the items with a
 * separate JList sharing the box's model, renderer and font.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box whose list opens as wide as its longest item, even when the box itself is
 * narrower (a narrow box in a form can still show long entries in full).
 */
public class SteppedComboBox extends JComboBox {

    public SteppedComboBox() {
        super();
        init();
    }

    public SteppedComboBox(Object[] items) {
        super(items);
        init();
    }

    public SteppedComboBox(Vector items) {
        super(items);
        init();
    }

    public SteppedComboBox(ComboBoxModel model) {
        super(model);
        init();
    }

    /** The size of the open list: as wide as its widest item, at least as wide as the box. */
    public Dimension getPopupSize() {
        Dimension size = getSize();
        JList list = new JList(getModel());
        list.setCellRenderer(getRenderer());
        list.setFont(getFont());
        // Adds 20 pixels to the list's preferred width: items needing 150 give 170, which a
        // 120-wide box widens to and a 200-wide box keeps at 200. The height is the box's own, and
        // the listener never uses it.
        int width = list.getPreferredSize().width + 20;
        return new Dimension(Math.max(width, size.width), size.height);
    }

    private void init() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Deferred until the current event has been handled, so the size compared against
                // is the one the popup was given for showing.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Object child = getAccessibleContext().getAccessibleChild(0);
                        // Under a UI whose first accessible child is not a ComboPopup, nothing is
                        // changed.
                        if (!(child instanceof ComboPopup)) {
                            return;
                        }
                        JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(
                            JScrollPane.class, ((ComboPopup) child).getList());
                        if (scroller == null || scroller.getParent() == null) {
                            return;
                        }
                        Dimension popup = getPopupSize();
                        Dimension shown = scroller.getParent().getSize();
                        // Only widens, never narrows. The scroll pane's preferred width is set
                        // too, so the validate that follows lays it out at the new width.
                        if (popup.width > shown.width) {
                            scroller.getParent().setSize(popup.width, shown.height);
                            scroller.setPreferredSize(new Dimension(popup.width, scroller.getPreferredSize().height));
                            scroller.getParent().validate();
                        }
                    }
                });
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }
}
