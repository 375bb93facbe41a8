package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.visiplot.ChartColorItem;
import org.renvivel.ohs.phase2.visiplot.LabelsColorEditor;

/**
 * Class which implements the action associated with the LabelsColorEditor dialog box.
 */

public class LabelsColorEditorAction extends ActionSuperclass {

    JFrame parentFrame_ = null;
    String title_ = null;

    /*  Reference to the item to be edited */
    ChartColorItem item_ = null;
    
    /**
     * Constructs an LabelsColorEditorAction object.
     *
     */
    public LabelsColorEditorAction (ChartColorItem item, JFrame parentFrame, String title) {
        super(parentFrame, title);

	// Null frame or title is reported through errPrecondition; item is not checked.
	if (parentFrame == null)
	    MsgManager.errPrecondition("The parentFrame attribute is null");

	if (title == null)
	    MsgManager.errPrecondition("The title attribute is null");
	
	parentFrame_ = parentFrame;
	title_ = title;
	item_ = item;
    }

    
    /**
     * The dialog edits a clone, so leaving it leaves item_ untouched. Only the label colour is
     * copied back, and only when getUserChoice returns 0.
     */
    private void createAndShowGUI(JFrame frame,String title) {
	// Evaluated only when assertions are enabled.
	assert frame != null : MsgManager.errPrecondition("The frame is null");
	
	JFrame.setDefaultLookAndFeelDecorated(true);

	// DISPOSE_ON_CLOSE makes closing the parent frame close only that window.
	frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	
	/* Create a working copy of the <code>ChartColorItem</code> item */
	ChartColorItem tmpItem = (ChartColorItem)item_.clone();
	
	/* Create the label colour editor dialog box */
	LabelsColorEditor dialog = new LabelsColorEditor(tmpItem, frame, true, title);
	
	/* Display the dialog box */
	dialog.pack();
	dialog.setVisible(true);
	
	/* Update the item if the user pressed "Ok" */
	if (dialog.getUserChoice() == 0)
	    item_.setLabelsColor(tmpItem.getLabelsColor());
    }

    public void actionPerformedImpl(ActionEvent ev) {
       
        createAndShowGUI(parentFrame_,title_);
    }
}
