package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.phrs.common.ProprietaryTimeDataType;

/**
 * This class extends the abstract class ModPropertyRunAction.
 * It provides a method to set the proprietary period for selected rows.
 */
public class ProprietaryPeriodAction extends ModPropertyRunAction {
    /**
     * CVS source code version id.
     */
    private static final String rcsid = "$Id: ProprietaryPeriodAction.java,v 1.8 2003/07/03 08:49:49 devuser Exp $";

    /** selected proprietary period */
    Integer proprietaryPeriod_;

    /** parent frame */
    private JFrame parentFrame_;

    /**
     * Method to change value of selected RunTableModel
     * @param newRun run to be changed
     */
    protected void changeValue(ObsRun newRun) {
	newRun.setProprietaryTime(proprietaryPeriod_);
    }
	
    /**
     * Method to display dialog to retreive the new value of the property
     * associated with this menu item.
     * @param run the run to change
     * @return int 0 if dialog was confirmed, 1 otherwise
     */
    protected int modRunDataDialog(ObsRun run) {
	int result = 1;
	// The dialog starts from the run's current value, so confirming without a selection keeps it
	// unchanged.
	proprietaryPeriod_ = new Integer(run.getProprietaryTime());
		
	JButton cancelbu = new JButton("Cancel");
	JButton confirmbu = new JButton("OK");
	JPanel panel = new JPanel();
	JPanel panel2 = new JPanel();

	panel.setBorder(new EtchedBorder());
	panel.setLayout(new GridLayout(3,2));

	panel2.add(confirmbu);
	panel2.add(cancelbu);
		
	Integer[] pTimesArray = ProprietaryTimeDataType.PROPRIETARY_TIMES;
	final JComboBox priClass = new JComboBox(pTimesArray);
	priClass.setSelectedItem(proprietaryPeriod_);
	// Because the combo is editable, a typed entry may not be an Integer; the cast in the listener
	// would then throw ClassCastException.
	priClass.setEditable(true);
	priClass.addActionListener(new AbstractAction() {
		public void actionPerformed(ActionEvent evt) {
		    // The field changes on every selection, even if the dialog is then cancelled; it is
		    // applied only when the caller gets 0 back.
		    proprietaryPeriod_ = (Integer)priClass.getSelectedItem();
		}
	    });

	panel.add(new JLabel("Proprietary period (month)"));
	panel.add(priClass);
	panel.add(panel2);
	panel.add(new JLabel(" "));

	SimpleInputDialog siDialog = new SimpleInputDialog(parentFrame_,
							   "Enter proprietary period",
							   "Enter new proprietary time: ", 
							   null, 
							   new Component[]{panel},
							   cancelbu, 
							   confirmbu);
	siDialog.show();	    
	// Choice 0 means confirm and gives 0; any other choice keeps the default of 1.
	if(siDialog.getUserChoice() == 0){
	    result = 0;
	}
	return result;		
    }

    /**
     * initialize the member variables.
     */
    private final void initFields() {

	// Default used until modRunDataDialog loads the value of the run being edited.
	proprietaryPeriod_ = new Integer(ObsRun.DEF_PROPRIETARY_PERIOD);
	parentFrame_ = null;
    }

    /**
     * Create the proprietary period action.
     * @param parentFrame parent frame
     * @param runView reference to ObsRunView component
     * that is used to get reference to selected rows
     * @param title menu item title
     */
    public ProprietaryPeriodAction(JFrame parentFrame, DbbView runView, String title) {
	super(parentFrame, runView, title);
	initFields();
	parentFrame_ = parentFrame;

	confirmMsg_ = "Confirm proprietary period?";
    }
}
