/*
 * Runs referee distribution for a cycle and a set of panels the user picks. The action first asks
 * for a cycle and builds a ProgDistributionManagerImpl for its label. It then offers that
 * manager's subpanels as checkboxes and passes the ticked ones to distributeToRefereesByPanel. A
 * wait cursor is shown throughout and restored in a finally block. Failures to get the cycle are
 * only logged.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.OpcSubpanel;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.phrs.distribution.ProgDistributionManagerImpl;

/*******************************************************************************
 * Class to run referee distribution.
 * The ordering will be done by strategy like - by panel
 * OHS_DOCS=None
 * 
 ******************************************************************************/
public class RefereeDistrAction extends ActionSuperclass {
	private JFrame parentFrame_;
	private static final String rcsid="$Id: RefereeDistrAction.java,v 1.19 2005/02/11 10:31:49 jdoe Exp $";
	private static Logger stdlog_ = Logger.getLogger(RefereeDistrAction.class);

	/***************************************************************************
	 * Constructor.
	 **************************************************************************/
	public RefereeDistrAction(JFrame parentFrame, String actionName) {
		super(parentFrame, actionName);
		parentFrame_ = parentFrame;
	}

	/** 
	 * Performs the actions when pressing a button
	 **/
	public void actionPerformedImpl(ActionEvent e) {

		// Show the hour-glass
		Cursor oldCursor=parentFrame_.getCursor();
		// The wait cursor is set before the cycle and panel dialogs, so it stays on while they are
		// open.
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			// A null cycle means no cycle was chosen, and the action then does nothing.
			Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_);
			if (cycle != null) {
				String cycleLabel = cycle.getLabel();
				stdlog_.debug("distribution to cycle " + cycleLabel);
				ProgDistributionManagerImpl distr = new ProgDistributionManagerImpl(cycleLabel);
				// get wanted panel list
				OpcSubpanel [] panelArray = getPanelListByDialog(distr.getOpcSubpanelList());
				// A null array means the panel dialog was not accepted. An accepted dialog with no
				// boxes ticked gives an empty array, which is still passed to the distribution.
				if(panelArray != null){
					distr.distributeToRefereesByPanel(cycleLabel, panelArray);					
				}

			}

		} catch (ObjectIOException ex) {
			// Both lookup failures are logged only, and the user sees no message.
			stdlog_.error("can't get cycle",ex);
		} catch (ObjectNotFoundException ex) {
			stdlog_.error("can't get cycle",ex);
		} finally {
			// Restoring in finally also covers unchecked exceptions thrown by the dialogs or the
			// distribution.
			parentFrame_.setCursor(oldCursor);   // Restore the cursor
		}

	}

	/***************************************************************************
	 * Shows the panel list dialog and gets the user choice.
	 **************************************************************************/
	private OpcSubpanel [] getPanelListByDialog(OpcSubpanel [] panelList) {		
		OpcSubpanel [] opcPanels  = null;

		JCheckBox  [] listBoxes = new JCheckBox[panelList.length];
		// Maps each checkbox label, the panel's name id, back to its OpcSubpanel. If two panels
		// share a name id, the later one wins, so both boxes resolve to that panel.
		Map m = new HashMap();

		JPanel panel = new JPanel();
		Border border  = new EtchedBorder();
		panel.setBorder(border);

		// This second border replaces the one set just above.
		border  = new EtchedBorder();
		panel.setBorder(border);


		for(int i=0; i < listBoxes.length; i++){
			m.put(panelList[i].getNameId(), panelList[i]);
			listBoxes[i] = new JCheckBox(panelList[i].getNameId());
			listBoxes[i].setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.add(listBoxes[i]);
		}


		SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,"PanelList",
				"select panel ",null,new Component[]{panel});
		dialog.show();
		stdlog_.debug("SimpleInputDialog show");

		// Get the user's choice
		int result = dialog.getUserChoice();


		// Only a user choice of 0 builds the result. Any other choice returns null.
		if (result == 0) {
			// Get the wanted panels into OpcSubPanel objects array
			Vector vector = new Vector();
			for(int i=0; i < listBoxes.length ; i++){
				if(listBoxes[i].isSelected())
					vector.add((OpcSubpanel)m.get(listBoxes[i].getText()));
			}
			// Copies the Vector into a typed array in list order, so the selection keeps the order
			// of panelList.
			Object [] oa =  vector.toArray();
			opcPanels = new OpcSubpanel[oa.length];
			for(int i=0; i < oa.length; i++){
				opcPanels[i] = (OpcSubpanel)oa[i];
			}
		} 

		return opcPanels;
	}
}
