package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem;
import org.renvivel.ohs.phase2.apps.ot.gui.LabelsColorEditor;

public class LabelsColorEditorAction extends ActionSuperclass  {
	private static final long serialVersionUID = 1L;
	JFrame parentFrame_=null;
	String title_=null;
	ChartColorItem item_=null;
	/**
	 * Constructs an object 
	 * @param item
	 * @param parentFrame
	 * @param title
	 */
	public LabelsColorEditorAction(ChartColorItem item, JFrame parentFrame, String title) {
		super(parentFrame, title);
		// Reports null arguments through the message manager but still continues to construct the
		// object.
		if (parentFrame==null){
			MsgManager.errPrecondition("The parentFrame attribute is null");
		}
		if (title==null){
			MsgManager.errPrecondition("The title attribute is null");
		}
		parentFrame_=parentFrame;
		title_=title;
		item_=item;
	}

	/**
	 * creates and shows the dialog for selecting a color
	 * @param frame
	 * @param title
	 */
	private void createAndShowGUI(JFrame frame, String title){
		assert frame!=null: MsgManager.errPrecondition("The frame is null");
		//Make sure we have nice window decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);
		//Create and set up the window.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// clone the  item in order to cancel the changes
		// if the user clicks on Cancel
		ChartColorItem tmpItem = (ChartColorItem) item_.clone();
		LabelsColorEditor dialog = new LabelsColorEditor(tmpItem, frame, true, title);
		// Display the window
		dialog.pack();
		// The dialog is modal, so the choice below is read only after the user closes it.
		dialog.setVisible(true);
		// apply the item only if the user hits
		// the OK button
		if (dialog.getUserChoice()==JOptionPane.OK_OPTION){
			// Only the labels color is copied back; other changes made to the clone are discarded.
			item_.setLabelsColor(tmpItem.getLabelsColor());
		}
	}
	
	@Override
	public void actionPerformedImpl(ActionEvent ev){
		// invokes the dialog editor 
		createAndShowGUI(parentFrame_, title_);
	}

}
