package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 *  <p>
 *  This class performs the action of changing the programme type in the 
 *  database. The Proposal Code, the LaTeX source and the run codes are
 *  modified as well.
 *  </p><p>
 *  The inherited classes have to provide source for the programme data.
 *  For instance, the ChangeTypeProgActionPanel class provides it by
 *  retrieving programme data from the database. 
 *  </p>
 *  
 *
 */
public class ChangeTypeProgAction extends ModPropertyProgrammeAction
{
	private static final String rcsid = "$Id: ChangeTypeProgAction.java,v 1.13 2004/06/29 14:25:29 jsmith Exp $";

    /**
     * This is assigned as reference to the input argument on constructor
     */
    private JFrame parentFrame_;

    /**
     * store type value during GUI management 
     */
    int gto_;

    /** Standard output logger. */
    static Logger stdlog_ = Logger.getLogger(ChangeTypeProgAction.class);
    

	/**
	 * Constructor needs the parent to define who generated the action
	 */
	public ChangeTypeProgAction ( JFrame parentFrame,
                                  DbbView view,
                                  String command,
                                  String entityDescription )
	{
        super( parentFrame, view, command, entityDescription );
        
        parentFrame_ = parentFrame;
    }

    /**
     * Set the type value to target 
     * Modify also the proposal ID, the LaTeX source and the run codes to reflect the TYPE
     */
    protected void changeValue( ObsProgramme prog ) throws Exception
    {
        // The old tag is built before setGtoAndPropCode runs, since that call can change the
        // proposal code and the old value is needed to find the tag in the LaTeX text.
        String proposalIdTag = "\\ProposalID{" + prog.getProposalCode() + "}";
        String cycleTag = "\\Cycle{" + prog.getCycleLabel() + "}";
        String gtoTag = "\\GuaranteedTimeObservation";
        String tooTag = "\\TargetofOpportunity";
        
        // change programme data
        prog.setGtoAndPropCode( gto_ );
        // Built after the type change so it carries the new proposal code; it replaces every
        // occurrence of the old tag.
        String newProposalIdTag = "\\ProposalID{" + prog.getProposalCode() 
            + "}";

    	try
		{
			// local file for the tex source
			File texFile = new File( prog.getProposalCode() + ".tex");		
			
			// query for the LaTeX source of the programme
			String query = Phase1SelectStmt.selProgrLatexSource( prog.getTableId() );
			
			//read the file from the database
			DBdataHelper.getInstance().getBinaryFile( texFile, query );
			
			//load file 
			String text = FileIOUtils.fileToString(texFile);

            //replace proposal ID and delete ToO and GTO tags 
			String textModified = StringUtils.replace( text, proposalIdTag, newProposalIdTag );
            // Both type tags are stripped first so that exactly one, or none for other types, is
            // left after the insertion below.
            textModified = StringUtils.replace( textModified, gtoTag, "" );
            textModified = StringUtils.replace( textModified, tooTag, "" );
            
            // add the type tag after the cycle label
            if (prog.getGto() == ProposalType.TOO_INT.intValue() ) {
                // The tag goes on a new line after every occurrence of the cycle tag; if the text
                // has no cycle tag, no type tag is added.
                textModified = StringUtils.replace( textModified, cycleTag, cycleTag + "\n" + tooTag );
            } else if (prog.getGto() == ProposalType.GTO_INT.intValue() ) {
                textModified = StringUtils.replace( textModified, cycleTag, cycleTag + "\n" + gtoTag );                
            }
            
            //write the file back
			FileIOUtils.stringToFile( textModified, texFile);
			
			//write the file to the database
			DBdataHelper.getInstance().insertBinaryZippedFile( texFile, Phase1SelectStmt.insertLatexSource( prog.getTableId() ) );
		
			//Remove proposal output data from database
			DBdataHelper.getInstance().execUpdate( Phase1SelectStmt.deleteProposalOutput( prog.getTableId() ) );	
				
		
			// The local file is only removed on success; after an ObjectIOException it stays in
			// the working directory.
			texFile.delete();

		}
		catch (ObjectIOException ex)
		{
			// Only ObjectIOException is caught here, so the run codes below are still updated
			// after a failed LaTeX update; any other exception skips them and reaches the caller.
			String errMessage = "Error while retrieving file from the database";
			JOptionPane.showMessageDialog( parentFrame_,errMessage);
			stdlog_.error( errMessage, ex );
		}

        
        // change also run label
        StorableObject[] runs = OpcDbaseMgr.getInstance().getObj( null, Phase1SelectStmt.wcRuns(prog.getTableId() ), ObsRun.class );
        // Each run code takes the first character of the new proposal code, e.g. run "A123" with
        // new code "G456..." becomes "G123"; an empty run code throws
        // StringIndexOutOfBoundsException.
        for (int i=0; i<runs.length; i++) {
            ObsRun run = (ObsRun) runs[i];
            StringBuffer runCodeBuf = new StringBuffer( run.getRunCode() );
            runCodeBuf.setCharAt( 0, prog.getProposalCode().charAt(0) ); // replace first char
            run.setRunCode( runCodeBuf.toString() );  
            OpcDbaseMgr.getInstance().updateObj( run, ObsRun.class );
        }
    }

    /**
     *  Ask using a dialog the new programme type <br>
     * 
     *  return 0 if ok , 1 if cancel 
     */
    protected int modProgDataDialog( ObsProgramme prog )
    {
    	// Starts as cancel, so any dialog outcome other than choice 0 reports cancel.
    	int dialogResult = 1; // default

        // Seeds gto_ with the current type, so pressing OK without changing the combo leaves the
        // type unchanged.
        gto_ = prog.getGto();
        
        JButton cancelButton = new JButton( "Cancel" );
        JButton okButton = new JButton( "OK" );

        JPanel typePanel = new JPanel();
        JPanel bottomPanel = new JPanel();

        typePanel.setBorder( new EtchedBorder() );
        // Three rows of two cells; only four components are added, so the last row stays empty.
        typePanel.setLayout( new GridLayout(3,2) );

        bottomPanel.add( okButton );
        bottomPanel.add( cancelButton );
        
        String[] proposalTypes = ProposalType.PROPOSAL_TYPES;
            
        ProposalType pt = new ProposalType();
        JComboBox combo = new JComboBox( proposalTypes );
        // The combo shows the type names, so the stored integer is turned into its display name to
        // preselect it.
        combo.setSelectedItem( pt.fromDatabaseData( new Integer( gto_ ) ) );
        combo.setEditable(false);
        // update gto_ when type changes
        combo.addActionListener( new ChangeTypeProgActionClosure( this, pt, combo ) ); 

        typePanel.add( new JLabel( "Type" ) );
        typePanel.add( combo );
        typePanel.add( bottomPanel );
        typePanel.add( new JLabel(" ") );
        
    
        SimpleInputDialog pDialog = 
            new SimpleInputDialog( parentFrame_, "Enter Type", "Enter new type: ", null, new Component[] { typePanel }, cancelButton ,okButton );
        
        pDialog.show();
        
    	// A user choice of 0 means OK; gto_ may already have been changed by the combo listener
    	// even on cancel, and callers should check the result.
    	if ( pDialog.getUserChoice() == 0 )
    	{
			dialogResult = 0;
		}
		

		return dialogResult;
    }
    

}
