package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class shows the runs not rated in the panels selected by the user
 *
 */
public class ShowNotRatedRun extends ActionSuperclass {
	
	private static final String rcsid = "$Id: ShowNotRatedRun.java,v 1.11 2003/11/17 17:09:07 maintainer Exp $";
	
	/**Logging*/
	private static Category stdlog_=Category.getInstance( ShowNotRatedRun.class);

    
    /** Parent frame for this dialog */
    private JFrame parentFrame_;
    
    /** Check boxes for the panels of the cycle */
    private JCheckBox[] panelBoxes_;
    
    private Cycle cycleObj_;

    /** Method that handles the actions */
    public void actionPerformedImpl( ActionEvent evt )  {
		
		Cursor cursStored = parentFrame_.getCursor();
		parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

		try {

		    // Data is read only when a cycle was chosen and the panel dialog was accepted.
		    if ( getPanelsViaDialog() ) {
		    	
		    	getDataFromDb();
		    }
		    
		} catch(ObjectIOException e) {
			stdlog_.error("Wrong selection of panel values",e);
		} catch(ObjectNotFoundException ene) {
			stdlog_.error("Wrong selection of panel values",ene);
		} finally {
		    
			parentFrame_.setCursor( cursStored );
		}

    }
    /** Method which lists the runs not rated in the panels selected
     *  by the user
     */
    protected void getDataFromDb() throws ObjectIOException,ObjectNotFoundException {
    	
    	StringBuffer markupsBuf = new StringBuffer();
    	
    	// Identify cycle label
    	String cycleLabel = cycleObj_.getLabel();
    	
    	
    	markupsBuf.append("Runs not rated: cycle ").append(cycleLabel).append("\n\n");
   		markupsBuf.append(setStringLength("\"RunID\"",15));
   		markupsBuf.append(setStringLength("\"Panel\"", 12) );
   		markupsBuf.append(setStringLength("\"OPC Subpanel\"", 16) );
   		markupsBuf.append(setStringLength("\"Tel\"", 12) );
   		markupsBuf.append(setStringLength("\"Inst\"", 14) );
   		markupsBuf.append(setStringLength("\"Referee\"", 12) );
   		
   		// The column widths add up to 111 characters (15+12+16+12+14+12+30); the dash rule below
   		// adds up to 110 (44+40+26).
   		markupsBuf.append(setStringLength("\"Referee email\"",30) );
   		
	    markupsBuf.append( " \n" );

    	markupsBuf.append("--------------------------------------------");
    	markupsBuf.append("----------------------------------------");
    	markupsBuf.append("--------------------------\n");
    	
    	
    	
    	
    	for( int i=0; i < panelBoxes_.length; i++ ) {
    		
    		if (panelBoxes_[i].isSelected()){
    		
	    		String panelLabel = panelBoxes_[i].getText();
		    	
		    	markupsBuf.append("Panel: ").append(panelLabel).append("\n\n");
	    	
		    	// Each row from the query is added as it stands and is not padded to the header
		    	// widths.
		    	String[] result = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selRunNotRated(cycleLabel,panelLabel));
		    	
		    	for (int j =0; j < result.length; j++) {
		    		markupsBuf.append(result[j]);
		    		markupsBuf.append("\n");
		    		
		    	}
		    	
    		}
    	}
    	
    	// The window title mentions the referee distribution, though the content lists runs not
    	// rated.
    	TextDisplayWidget tdw = new TextDisplayWidget("Referee distribution in cycle: "+cycleLabel, true, false, true );
        tdw.setCurrentPathAsLast();
        tdw.setTextArea( markupsBuf.toString() );
        tdw.setSize( new Dimension(600,400) );
        tdw.setVisible(true);
        stdlog_.debug(markupsBuf.toString());
    	
    	
    }
    
    
    	 
    	 /**   Sets the string to a specific length
    	  */
    	 private final String setStringLength( long num, int length){
    	 	return setStringLength( String.valueOf(num), length);
    	 }

    	 /**   Sets the string to a specific length
    	  */
    	 private final String setStringLength( int num, int length){
    	 	return setStringLength( String.valueOf(num), length);
    	 }

    	 /**   Sets the string to a specific length
    	  */
    	 private final String setStringLength( boolean val, int length){
    	 	String value = val?"yes":"no";
    	 	return setStringLength( value, length);
    	 }

    	 /**   Sets the string to a specific length    	   
     * @param value
     * @param length
     */
    private final String setStringLength( String value, int length)	{
    	 	
    	 	StringBuffer sb = new StringBuffer();

			int valueLength = 0;
    	 
    	 	if (length > 0)
    	 	{
	    	 	if ( value != null) {
	    	 		valueLength = value.length();
	    	 	}
	    	 	
    	 		if ( length < valueLength ) {
    	 			sb.append( value.substring( 0, length )	);
    	 		}
    	 		else	{
    	 			sb.append(value);
    	 		}
				 // If value length is < length fill the string with blanks
				 for (int i = 0, j = length-valueLength; i < j; i++) {
					sb.append(" ");
				 }
				return sb.toString();
    	 	}
    	 	return "";
    	 }
    /** Returns true if the panel selection has been accepted by the user
     */
    public boolean getPanelsViaDialog()  throws ObjectIOException,ObjectNotFoundException {
        
        // A null cycle, from a cancelled selection, makes the method return false without showing
        // the panel dialog.
        cycleObj_ = SimpleGuiUtil.getCycleViaDialog( parentFrame_ );
    	
    	if ( cycleObj_ != null ) {
    		
    		String cycleLabel = cycleObj_.getLabel();
    		
    		JPanel jpBoxes = new JPanel();
            jpBoxes.setBorder( new EtchedBorder() );
    		// Obtain the data from the database
    		String[] result = DBdataHelper.getInstance().readStringArray(Phase1SelectStmt.selAllPanels(cycleLabel));
    	    // The check boxes are rebuilt on every call, so any selection from an earlier run is
    	    // dropped.
    	    panelBoxes_ = new JCheckBox[result.length];
    	    for (int i = 0; i < panelBoxes_.length; i++) {
    	    
    	    	panelBoxes_[i] = new JCheckBox(result[i]);
    	    	jpBoxes.add(panelBoxes_[i]);

    	    	
    	    }

	        SimpleInputDialog sid = new SimpleInputDialog(parentFrame_,"Panels for cycle "+cycleLabel,"Select panel: ",null,new Component[]{jpBoxes});

	        sid.show();
	        // 0 means the user accepted the dialog
	        if (sid.getUserChoice() == 0) {
	        	return true;
	        }
    		
    	} 
    	return false;
    	
    }

    /** 
     * Creates a new instance of ShowNotRatedRun.
     *
     * @param owner              JFrame containing the panel
     * @param actionCommand      name for this action
     */
    public ShowNotRatedRun( JFrame owner, String actionCommand )  {
        super( owner, actionCommand);
        initFields();
        parentFrame_ = owner;
    }
    
    private void initFields() {
    	panelBoxes_ = null;
    	cycleObj_ = null;
    }
}
