package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * View the ephemeris file attached to an Observing Block. Shows the file in a window.
 * 
 */
public class ViewEphFileAction extends ActionSuperclass {

	private static final long serialVersionUID = 1L;

	private ObjectContainer objectContainer_;


	/***************************************************************************
	 * Creates and gets the text display widget.
	 */
	private static TextDisplayWidget log_ = new TextDisplayWidget(
			"View Ephemeris File");

	/***************************************************************************
	 * Constructor
	 */
	public ViewEphFileAction(ObjectContainer objectContainer) {
		super((JFrame) objectContainer.getTopLevelAncestor(),
				"View Ephemeris File");
		objectContainer_ = objectContainer;
	}
	/***************************************************************************
	 * Constructor
	 */
	public ViewEphFileAction(ObjectContainer objectContainer, JComponent comp) {
		super(comp,"View Ephemeris File");
		objectContainer_ = objectContainer;

	}
	/***************************************************************************
	 * Implements the abstract function from Action Superclass. Gets the
	 * selected OB and shows its ephemeris file. If no OB is selected or the
	 * OB has no ephemeris file attached, an error message is given.
	 */
	public void actionPerformedImpl(ActionEvent evt) {
		// An id of null or -1 means no OB is selected.
		Integer idLong = objectContainer_.getSelected();
		ObsBlock ob = null;
		if (idLong == null || idLong.intValue() == -1) {
			JOptionPane.showMessageDialog(objectContainer_
					.getTopLevelAncestor(), new Object[] { "No OB Selected." },
					"No OB Selected", JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			try {
				// Loads the full OB rather than the light variant, because the ephemeris file data
				// is needed. A null OB lands in the catch as an exception.
				ob = QueueManager.getObController().getPhase2Service()
						.findObsBlock(idLong);
				if (ob.getEphemerisFile() == null) {

					JOptionPane
							.showMessageDialog(objectContainer_
									.getTopLevelAncestor(), new Object[] { "No Ephemeris file attached" },
									"No Ephemeris File Attached",
									JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					// Show result
					log_.clearTextArea();
				
					log_.setTextArea(ob.getEphemerisFile().getFileData());
				
					log_.setVisible(true);
				}
			} catch (Exception e) {
				announceIOError(e);
			}
		}
	}
}
