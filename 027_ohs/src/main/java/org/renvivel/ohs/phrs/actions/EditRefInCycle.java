package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.RefereesByPanel;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * Shows the referees of a selected cycle grouped by panel and allows
 * to edit the user data of each of them.
 */
public class EditRefInCycle extends ActionSuperclass {

	private JFrame parentFrame_;
	
	Vector refereeList_ = null;
	
	/**
	 * Holds the referee dialog currently shown, so an EditReferee listener can dispose it before
	 * building a fresh one.
	 */
	SimpleInputDialog dlg_ = null;
	
	/**
	 * Remembered so the referee list can be rebuilt for the same cycle after one referee has been
	 * edited.
	 */
	Cycle currentCycle_ = null;

	private static final String rcsid = "$Id: EditRefInCycle.java,v 1.4 2004/11/05 16:20:08 jdoe Exp $";

	/* ----------------------Log Information --------------------------- */
	private static Logger stdlog_ =
		Logger.getLogger(EditRefInCycle.class);

	/* --------------------Constructor Section ------------------------- */
	public EditRefInCycle(JFrame parentFrame, String cmdText) {
		super(parentFrame, cmdText);
		parentFrame_ = parentFrame;
		refereeList_ = new Vector();
	}

	/* ------------------- Action Methods Section ---------------------- */
	/**
		 * This methid show the input dialog that allows to select the
		 * cycle and it trigger also the creation of the GUI that allows to show
		 *  the referee list.
		 *
		 */
	public void actionPerformedImpl(ActionEvent event) {
		// Saved so the finally block restores it even when the cycle or referee lookup throws.
		Cursor cursor = parentFrame_.getCursor();
		// Set the cursor to `please wait` status
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			refereeList_.removeAllElements();
			Cycle cycle = SimpleGuiUtil.getCycleViaDialog(parentFrame_, "Cycle:");
			// A null cycle skips the display entirely and nothing is remembered.
			if (cycle != null) {
				stdlog_.debug("Edit referees in cycle " + cycle.getLabel());
				// Assign to local variables

				currentCycle_ = cycle;

				showRefereesInGui(cycle);

			}

		} catch (ObjectIOException t) {
			// Lookup failures are only logged; the user sees no message, just the restored cursor.
			stdlog_.error("", t);
		} catch (ObjectNotFoundException t) {
			stdlog_.error("", t);
		} finally {
			// Restore the cursor
			parentFrame_.setCursor(cursor);
		}
	
	}
	
	/**
	 * Queries the cycle's referees, groups them by panel and shows one button per referee. A
	 * button opens the user editor for that referee and then rebuilds this dialog.
	 */
	private void showRefereesInGui(Cycle cycle) throws ObjectNotFoundException, ObjectIOException{
		JPanel showPanel = null;
		
		// Get all referees from dbase and create an array of OpcReferee
		OpcDbaseMgr dbMgr = OpcDbaseMgr.getInstance();
		// Here we suppose that each query would return an array of OpcReferee!!
		StorableObject[] storableObjs =
			dbMgr.getObj(null, Phase1SelectStmt.wcRefereesByCycle(cycle.getCycleId()),
				OpcReferee.class);
				
		// Every query result must be an OpcReferee, otherwise the cast below throws
		// ClassCastException.
		OpcReferee[] opcRefereeArr = new OpcReferee[storableObjs.length];
		for (int i=0; i<storableObjs.length; i++) {
			opcRefereeArr[i] = (OpcReferee)storableObjs[i];
			stdlog_.debug(opcRefereeArr[i].getEmail());
		}
		
		RefereesByPanel[] panelGroups = RefereesByPanel.groupReferees(opcRefereeArr);
		// Create the components for the GUI
		int numPanels = 0;
		JPanel refPanel = new JPanel();
		JPanel tmpPanelOutter = new JPanel();
		JPanel refPanelPanelOutter = new JPanel();
		JLabel[] refPanelTitle = new JLabel[panelGroups.length];
		JButton[] refPanelArr = null;
		// For each group, a title row goes into refPanel and a button row into tmpPanelOutter. The
		// i-th title belongs to the i-th button row.
		for (int i = 0; i < panelGroups.length; i++) {
			// We have a panel, we need one  button for each ref inside
			OpcReferee [] referees = panelGroups[i].getReferees();
			refPanelArr = new JButton[referees.length];
			for (int j = 0; j < referees.length; j++) {
				String refereeInfoButton = buildRefInfoName(referees[j]);
				refPanelArr[j] = new JButton(refereeInfoButton);
				// Each listener keeps its own referee, so the button needs no lookup when pressed.
				refPanelArr[j].addActionListener(new EditReferee(referees[j]));
			}
			refPanelTitle[i]= new JLabel(panelGroups[i].getName());
			refPanelTitle[i].setBorder(new EtchedBorder());
			refPanel.setBorder(new EtchedBorder());
			JPanel refPanelTitleSinglePan = new JPanel();
			refPanelTitleSinglePan.add( new JLabel(" Panel "));
			refPanelTitleSinglePan.add(refPanelTitle[i]);
			refPanel.add(refPanelTitleSinglePan);
		
			JPanel refPanelSinglePanel = new JPanel();
			refPanelSinglePanel.setBorder(new EtchedBorder());
			refPanelSinglePanel.setBorder(new EtchedBorder());
			
			for (int j = 0; j < refPanelArr.length; j++) {
				refPanelArr[j].setAlignmentX(Component.LEFT_ALIGNMENT);
				refPanelSinglePanel.add(refPanelArr[j]);
			}
			tmpPanelOutter.add(refPanelSinglePanel);
		}	
		
		JPanel refPanelOuterRefPanel = new JPanel();	
		JPanel outerMostPanel = new JPanel();
		
		outerMostPanel.setLayout(new BoxLayout(outerMostPanel, BoxLayout.Y_AXIS));
		refPanelOuterRefPanel.setLayout(new BoxLayout(refPanelOuterRefPanel, BoxLayout.Y_AXIS));

		refPanelPanelOutter.setLayout(new BoxLayout(refPanelPanelOutter, BoxLayout.X_AXIS));
		// BoxLayout ignores the "WEST" constraint; refPanel sits on the left only because it is
		// added first.
		refPanelPanelOutter.add(refPanel, "WEST");
		refPanelPanelOutter.add(tmpPanelOutter);


 		// The layout can be set after the children are added because BoxLayout positions them only
 		// when the container is validated.
 		tmpPanelOutter.setLayout(new BoxLayout(tmpPanelOutter, BoxLayout.Y_AXIS));
		refPanelOuterRefPanel.add(refPanelPanelOutter);
		refPanel.setLayout( new BoxLayout(refPanel, BoxLayout.Y_AXIS));
		
		stdlog_.debug("SimpleInputDialog ");
		
		new JPanel();
		new JPanel();
		outerMostPanel.add(refPanelOuterRefPanel);

 		JButton closeBtn = new JButton("Close");
		
		dlg_ =
			new SimpleInputDialog(
				parentFrame_,
				"Referee List cycle:"+cycle.getLabel(),
				"Edit User Data : ",
				null,
				new Component[] { outerMostPanel },
				closeBtn);
		
		dlg_.show();
		
		stdlog_.debug("SimpleInputDialog show");

		
	}
	
	/**
	 * Builds the button label from the acronym plus a role tag. <C-O> means chair and OPC member,
	 * <C> chair only, <O> member only, and nothing is added for neither. For example, acronym XY
	 * as chair only gives "XY<C>".
	 */
	private String buildRefInfoName(OpcReferee referee) {
		StringBuffer buf = new StringBuffer();
		buf.append(referee.getRefereeAcronym());
		if ( referee.getChair() && referee.getOpcMember() ) {
			buf.append("<C-O>");
		} else if ( referee.getChair() && !referee.getOpcMember() ) {
			buf.append("<C>");
		} else if ( !referee.getChair() && referee.getOpcMember() ) {
			buf.append("<O>");
		}
		return buf.toString();
	}
	
	/**
	 * Edits one known user without a table selection. It uses the constructor without a view, so
	 * view_ stays null and the getUserId override below must remain.
	 */
	public static class EditUserReferee extends EditUserAction {
		private long userId_;
		
		public EditUserReferee(EditRefInCycle editRefInCycle, JFrame mainFrame,
							   String dbbProgView, long userId) {
			super(mainFrame, dbbProgView);
			userId_ = userId;
		}
		
		/**
		 * Returns the userId from the ID of the already selected user 
		 * 
		 * @see org.renvivel.ohs.phrs.actions.AddUserAction#getUserId()
		 */
		protected long getUserId() {
			return userId_;
		}
	}
	
	
	/**
	 * Non-static so it can reach parentFrame_, dlg_, currentCycle_ and showRefereesInGui of the
	 * enclosing action.
	 */
	public class EditReferee implements ActionListener  {
		
		OpcReferee ref_ = null;
		
		public EditReferee(OpcReferee ref) {
			ref_ = ref;
		}
		
		/**
		 * Create the EditUserReferee to handle the ref selected and call its 
		 * execute methid passing the ID of the associated user
		 *
		 */
		public void actionPerformed(ActionEvent e) {
		
			// First of all create the EditUserAction passing the ID of the referee selected
			EditUserReferee editUserRef_ = new EditUserReferee(EditRefInCycle.this, parentFrame_, 
																				"Edit User", ref_.getUserId());
			editUserRef_.actionPerformedImpl(null);
			
			// The old dialog is disposed and a new one is built, so labels reflect any changed
			// acronym or role.
			dlg_.dispose();
			try {
				showRefereesInGui(currentCycle_);
			} catch (ObjectNotFoundException t) {
					// Unlike actionPerformedImpl, failures while rebuilding are printed to
					// standard error rather than logged.
					t.printStackTrace();
			} catch (ObjectIOException t) {
					t.printStackTrace();
			}
				
		}
		
	}
	
	
}
