package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.apps.ot.gui.AreaColorEditor;
import org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem;

/**
 * Action that opens an AreaColorEditor dialog editing data in a ChartColorItem.
 * 
 */
public class AreaColorEditorAction extends ActionSuperclass {

    private static final long serialVersionUID = 1L;

    /**
     * The parent frame on top of which the dialog should be positioned.
     */
    JFrame parentFrame_ = null;

    /**
     * The title of the dialog window
     */
    String title_ = null;

    /**
     * The Item whose properties be shown gui editor.
     */
    ChartColorItem item_ = null;

    /**
     * Constructor
     * 
     * @param item
     *            The item whose area color is edited.
     * @param parentFrame
     *            parent frame of the AreaColorEditor
     * @param title
     *            The title of the dialog window.
     */
    public AreaColorEditorAction(ChartColorItem item, JFrame parentFrame, String title) {

        super(parentFrame, title);

        // The super constructor has already received the frame and title before these checks run.
        if (parentFrame == null)
            MsgManager.errPrecondition("The parentFrame attribute is null");
        if (title == null)
            MsgManager.errPrecondition("The title attribute is null");

        parentFrame_ = parentFrame;
        title_ = title;
        item_ = item;

    }

    /**
     * Create and shows the GUI
     * 
     * @param frame
     *            The frame to place the dialog on top of
     * @param title
     *            The dialog title
     */
    private void createAndShowGUI(JFrame frame, String title) {

        // The assertion only runs when assertions are enabled; the constructor check covers the
        // normal case.
        assert frame != null : MsgManager.errPrecondition("The frame is null");

        // This setting affects frames created afterwards, not the frame passed in.
        JFrame.setDefaultLookAndFeelDecorated(true);

        // Create and set up the window.
        int previousCloseOperation = frame.getDefaultCloseOperation();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // The dialog edits a clone so that cancelling leaves the original item untouched; only the
        // area color is copied back on approval.
        ChartColorItem tmpItem = (ChartColorItem) item_.clone();

        // Create and show the dialog.
        AreaColorEditor dialog = new AreaColorEditor(tmpItem, frame, true, title);
        dialog.pack();
        // The dialog is created modal, so this call blocks until the user closes it and the choice
        // can be read right after.
        dialog.setVisible(true);
        frame.setDefaultCloseOperation(previousCloseOperation);

        // 0 means the user approved the change
        if (dialog.getUserChoice() == 0) {
            // Only the area color is copied back, even if the editor changed other properties of
            // the clone.
            item_.setAreaColor(tmpItem.getAreaColor());
        }
    }

    @Override
    public void actionPerformedImpl(ActionEvent ev) {
        createAndShowGUI(parentFrame_, title_);
    }

}
