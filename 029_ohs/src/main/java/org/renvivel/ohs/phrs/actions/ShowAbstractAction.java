package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.paneltool.PanelBrowser;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Shows the abstract of the first selected run
 *
 */
public class ShowAbstractAction extends ActionSuperclass {
	
    private static final String rcsid = "$Id: ShowAbstractAction.java,v 1.1 2003/11/19 15:24:22 maintainer Exp $";
    
    
    /**Logging*/
    protected static Category stdlog_=Category.getInstance( ShowAbstractAction.class);
    private JFrame parentFrame_;

    /**  Database view from where I will take the data information */
    protected DbbView view_;

    /**a confirmation message to show for action confirmation*/

    protected String confirmMsg_;

    private void initFields() {
	confirmMsg_ = "Confirm change of property \n for selected programs?";
    }
    
    /**
     * Returns the selected rows, or null after a "No rows selected" message; the check only looks
     * at the first selected index.
     */
    protected int[] getValidRows() {
	int[] rows = view_.getSelectedRows();

	if ( (rows == null) || (rows.length == 0) || (rows[0] > view_.getRows()) ) {

	    JOptionPane.showMessageDialog( parentFrame_, "No rows selected" );
	    return null;
	}
	return rows;
    }

	/** Method that handles the actions */
	public void actionPerformedImpl( ActionEvent evt )  {

		PhrsObjectManager om = PhrsObjectManager.getObjectManager();

        int[] rows = getValidRows();

        if ( rows == null) return ;


        Cursor cursStored = parentFrame_.getCursor();

        parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        Integer runId = null;
        int sent = 1;

        try {

        	// Only the first selected row is used, even when several are selected.
        	runId = (Integer)view_.getValueAt( rows[0], PanelBrowser.ID_COLUMN );

		    long run = runId.longValue();

		    // Get the abstract of the run
		    String[] action = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAbstractFromRunId(run));

		    // If no abstract is found, nothing is shown and the user gets no message.
		    if ( action.length > 0 ) {
		    	
		    	// The text is broken at about 60 characters, so the message dialog stays narrow.
		    	String abs = TextUtils.breakString( action[0], 60 );
		    	
		    	JOptionPane.showMessageDialog( parentFrame_, abs );
		    	
		    }
		    
        } catch ( Exception e ) {
			// Errors are only logged; the user sees no dialog.
			stdlog_.error( "ObsProgramme " + runId + " not retrieved",e );
        } finally {

        	parentFrame_.setCursor( cursStored );
        }
	}

	/** Function that pops up a confirmation dialog
	 *  @return the option chosen by the user
	 */
	protected int modProgDataDialog( ObsProgramme prog ) {

		return JOptionPane.showConfirmDialog( null,
											  confirmMsg_,
											  "Confirmation",
		                                JOptionPane.YES_NO_OPTION );

	}


    /**
     * Notifies the view that a new query has started.
     */
    public void endOfAction() {

        // Tells the view that a new query has started.
        view_.fireDbbQueryStartedAction();
    }

	/**
	 * Creates a new instance of ShowAbstractAction.
	 *
	 * @param owner              JFrame containing the panel
	 * @param view               database view
	 * @param actionCommand      name for this action
	 */
	public ShowAbstractAction( JFrame owner, DbbView view, String actionCommand )  {
        super( owner, actionCommand);
        initFields();
        parentFrame_ = owner;
        view_ = view;

	}

}
