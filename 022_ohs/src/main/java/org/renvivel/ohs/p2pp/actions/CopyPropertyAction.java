package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.p2pp.BOSelection;
import org.renvivel.ohs.p2pp.LocalClipboard;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.p2pp.ObjectSelector;
import org.renvivel.ohs.p2pp.PropertyClipboard;

/**
 * Copy a property of a Business Object into the clipboard.
 * 
 */
public class CopyPropertyAction extends ActionSuperclass {

    private String property_;

    private ObjectSelector objSelector_;

    /**
     * Constructor.
     * 
     * @param objSelector
     *            The BO view editor from which selects the BO that should have
     *            its propery copied to the clipboard.
     * @param frame
     *            A window in which to create an error message, if needed.
     * @param property
     *            The property that should be copied to the clipboard. This is
     *            used for actions that do not need a dialog to specify what
     *            should be copied.
     * @param menuItem
     *            The string needed to define the menu item.
     */
    public CopyPropertyAction(ObjectSelector objSelector, JFrame frame,
            String property, String menuItem) {
        super(frame, menuItem);
        property_ = property;
        objSelector_ = objSelector;
    }

    /**
     * Place information into the clipboard.
     */
    public void actionPerformedImpl(ActionEvent actionEvent) {
        MainWindow.view_.getOneWin();
        PropertyClipboard clipboard = LocalClipboard.CLIPBOARD;
        // Only an ObservationBlock with property "TemplateSignature" puts anything on the
        // clipboard; for any other object or property the clipboard is left as it was.
        BusinessObject bo = objSelector_.getDisplayedObject();

        if (bo instanceof ObservationBlock) {
            if (property_.equals("TemplateSignature")) {
                TemplateSignature newTp = new TemplateSignature(
                        ((ObservationBlock) bo).getTemplateSignature());
                // The wrapper is tagged TEMPLATE_FLAVOR and passed as both the contents and the
                // owner of the clipboard entry.
                BOSelection wrapper = new BOSelection(newTp,
                        LocalClipboard.TEMPLATE_FLAVOR);
                clipboard.setContents(wrapper, wrapper);

                // The exec time is written back as its int value when it lies within 0..86399; any
                // value outside that range is stored as -86399.
                int nowOffset = (int) ((ObservationBlock) bo).getExecTime();
                if (nowOffset < 0 || nowOffset > 86399) {
                    ((ObservationBlock) bo).setExecutionTime(-86399);
                } else {
                    ((ObservationBlock) bo).setExecutionTime(nowOffset);
                }
            }
        }
        // Listeners are notified on every call, including when nothing was copied.
        clipboard.firePropertyChangeEvent();

    }
}
