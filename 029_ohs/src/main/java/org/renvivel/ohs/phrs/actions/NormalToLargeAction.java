package org.renvivel.ohs.phrs.actions;

import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * This class extends the abstract class ModPropertyProgrammeAction
 * It provides a method to set a certain property out of
 * selected row of the programme table
 */
public class NormalToLargeAction extends ModPropertyProgrammeAction {
    /**
     * CVS source code version id.
     */
    private static final String rcsid = "$Id: NormalToLargeAction.java,v 1.9 2003/07/03 08:49:49 devuser Exp $";

    /**
     * create the action.
     * @param parentFrame parent frame
     * @param programmeView reference to ProgrammeView component
     * that is used to get reference to selected rows
     * @param title menu item title
     */
    public NormalToLargeAction(JFrame parentFrame, 
			       DbbView programmeView, 
			       String title) {
	super(parentFrame, programmeView, title);
	confirmMsg_ = "Confirm setting selected programs to large programs?";
    }

    /**
     * Method to change value of selected ProgrammeTableModel
     * @param selectedProgramme programme to change
     */
    protected void changeValue(ObsProgramme selectedProgramme) {
	// change code of proposal if it is previously a normal proposal
	if(selectedProgramme.getGto()==0){
	    // Only normal proposals, with gto 0, have their type code changed to 4; other types are
	    // logged and keep their code.
	    selectedProgramme.setKeyprog(1);
	    selectedProgramme.setGtoAndPropCode(4);
	}else{
	    stdlog_.warn("Action not applied to proposal "+selectedProgramme.getProposalCode()+
		": it is of type "+ProposalType.PROPOSAL_TYPES[selectedProgramme.getGto()]+
		"while should be of type "+ProposalType.PROPOSAL_TYPES[0]);
	    return;
	}
	//set property
	selectedProgramme.setKeyprog(1);  
    }


}
