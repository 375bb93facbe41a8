package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.visiplot.ChartColorItem;
import org.renvivel.ohs.phase2.visiplot.PerimeterColorEditor;

/**
 * Edits the perimeter color of one chart color item in a modal dialog.
 */
public class PerimeterColorEditorAction extends ActionSuperclass {
    JFrame parentFrame_ = null;
	String title_ = null;
	ChartColorItem item_ = null;

	/**
	 * Constructor
	 *
	 * @param item The chart color item whose perimeter color is edited
	 * @param parentFrame A valid reference to the parent JFrame
	 * @param title String describing the action
	 */
	public PerimeterColorEditorAction(ChartColorItem item, JFrame parentFrame, String title) {
		// Java requires the super call first, so the superclass receives the frame and title
		// before they are null-checked.
		super(parentFrame, title);
		if (parentFrame == null) {
			MsgManager.errPrecondition("The parentFrame attribute is null");
		}
		if (title == null) {
			MsgManager.errPrecondition("The title attribute is null");
		}
		parentFrame_ = parentFrame;
		title_ = title;
		item_ = item;
	}

	private void createAndShowGUI(JFrame frame, String title){
		// The message expression runs only when assertions are enabled and the frame is null.
		assert frame != null: MsgManager.errPrecondition("The frame is null");
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);

        // The dialog edits a copy, so Cancel leaves item_ untouched. On OK, only the perimeter
        // color is copied back.
        ChartColorItem tmpItem  = (ChartColorItem) item_.clone(); 
        //Create the editor dialog on a copy of the item.
        PerimeterColorEditor dialog = new PerimeterColorEditor( tmpItem, frame, true, title);
        dialog.pack();
        dialog.setVisible(true);
        //User clicked OK
        if(dialog.getUserChoice() == JOptionPane.OK_OPTION )
        	item_.setPerimeterColor(tmpItem.getPerimeterColor()); 
    }
	

	public void actionPerformedImpl(final ActionEvent ev) {
		createAndShowGUI(parentFrame_, title_);
	}
}
