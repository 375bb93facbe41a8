package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * Shows the referees and programmes of the selected panels of a cycle.
 */
public class CheckPanelDistrAction extends CheckRefDistrAction
{
    private JFrame parentFrame_;

    private JCheckBox[] panelBoxes_ = null;

    private Cycle cycleObj_ = null;

    private static Logger stdlog_ = Logger.getLogger(CheckPanelDistrAction.class);

    /**
     *  Constructor 
     */
    public CheckPanelDistrAction( JFrame parentFrame,
                                  String command )
    {
        super( parentFrame, command );
        parentFrame_ = parentFrame;
    }

    /**
     * The wait cursor is set before the dialogs and database reads and is always restored in the
     * finally block, even on error or early return.
     */
    public void actionPerformedImpl( ActionEvent e )
    {

        // change mouse pointer into wait mode
        Cursor oldCursor = parentFrame_.getCursor();
        parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        try
        {
            if ( getPanelsViaDialog() )
            {
                // get data from ref table, print it in a GUI
                getDataFromDb();
            }
        }
        catch ( org.renvivel.ohs.core.utilities.ObjectIOException ex )
        {
            // Database errors are only logged; the user gets no message and no window is shown.
            stdlog_.error( "Wrong selection of panel values", ex );
            return;
        }
        catch (ObjectNotFoundException ex)
        {
            stdlog_.error( "Wrong selection of panel values", ex );
            return;
        }
        finally
        {
            parentFrame_.setCursor( oldCursor ); // finally block always executed
        }

    }

    /**
     * Retrieve from DB the referees and programmes of each subpanel of the
     * selected panels and show them in a text window
     * 
     * @throws ObjectIOException
     * 
     * @throws ObjectNotFoundException
     * 
     */
    protected void getDataFromDb() throws ObjectIOException, ObjectNotFoundException
    {

        // The report holds one block per selected panel and subpanel: the referees, a separator
        // line, then each programme with any conflicting referees and its applicants.
        StringBuffer text = new StringBuffer();
        // cycleObj_ and panelBoxes_ are set by getPanelsViaDialog, which must have returned true
        // before this is called.
        String cycle = cycleObj_.getLabel();
        String tableId;
        // get subpanel
        text.append( "Panel distribution: cycle " + cycle + "\n\n" );
        for ( int i = 0; i < panelBoxes_.length; i++ )
        {
            if ( panelBoxes_[i].isSelected() )
            {
                
                int[] subPanels = DBdataHelper.getInstance().readIntArray(
                        Phase1SelectStmt.selOpcSubpanels( panelBoxes_[i].getText(), cycle ));
                for ( int j = 0; j < subPanels.length; j++ )
                {
                    text.append( " \n\n" );
                    text.append( "PANEL " );
                    text.append( panelBoxes_[i].getText() );
                    text.append( "  " );
                    text.append( "SUBPANEL " );
                    text.append( subPanels[j] );
                    text.append( "  " );
                    text.append( "\nReferees: " );

                    // take the referees for this panel and sub panel
                    StorableObject[] refs = OpcDbaseMgr.getInstance().getObj(null,
                            Phase1SelectStmt.wcReferees( cycle, panelBoxes_[i].getText().charAt(0), subPanels[j] ),
                            OpcReferee.class);
                    // list the referees with their roles
                    OpcReferee opRef = null;
                    // Each referee ends with "/", so the list has a trailing slash; an empty list
                    // leaves just the label.
                    for ( int k = 0; k < refs.length; k++ )
                    {
                        opRef = ( OpcReferee ) refs[k];
                        text.append( opRef.getRefereeAcronym() );
                        if ( opRef.getOpcMember() ) text.append( " OpcMember" );
                        if ( opRef.getChair() ) text.append( " Chair" );
                        text.append( "/" );
                    }
                    text.append( " \n" );
                    text.append( "--------------------------------------------"
                            + "----------------------------------------"
                            + "--------------------------\n" );                    
                    // take the programmes for this panel and subpanel
                    String whClause = Phase1SelectStmt.wcProgramme( 
                            panelBoxes_[i].getText().charAt( 0 ), 
                            subPanels[j], 
                            cycle );

                    // multiple programmes can exists for same panel and subpanel
                    StorableObject[] progs = 
                        OpcDbaseMgr.getInstance().getObj( 
                                null, 
                                whClause, 
                                ObsProgramme.class );
                    
                    ProgrammeContainer pc = null;
                    for ( int k = 0; k < progs.length; k++)
                    {
                        pc = new ProgrammeContainer( (ObsProgramme) progs[k] );
                        // get applicant
                        EsoUser[] app = pc.getApplicants();
                                                
                        // The programme's unique id is turned into its table id, which the
                        // conflict query needs.
                        tableId = "" + Config.getCfg().uniqueToTableId( pc.getProgramme().getId() );
                        
                        String[] excluded = 
                            DBdataHelper.getInstance().readStringArray(
                                    Phase1SelectStmt.selRefAcronymInProposal( Long.parseLong( tableId ) ) );
                        
                        // A proposal is reported as OK only when no referee acronym is found in
                        // it; otherwise each acronym is listed with a trailing comma.
                        if ( excluded.length == 0 ) { 
                            text.append( "\nOK proposal: "); 
                        } else {
                        
                            text.append( "\n#### Conflict ");
                            text.append( " found referees " );
                            for ( int e = 0; e < excluded.length; e++ )
                            {
                                text.append( excluded[e] + "," );
                            }
                            text.append( " in proposal: " );
                        }
                        
                        text.append(  pc.getProgramme().getProposalID() );
                        text.append(  "   " ); 
                        for ( int k1 = 0; k1 < app.length; k1++)
                        {
                            text.append( app[k1].getSurnameDL() );
                            text.append(  "/" ); 
                        }
                    }
                }
            }
        }
        // The window opens even when no panel is selected, showing only the heading.
        TextDisplayWidget textWidget = new TextDisplayWidget( 
                "Referee distribution in cycle: " + cycle,
                true, false, true );
        textWidget.setCurrentPathAsLast();
        textWidget.setTextArea( text.toString() );
        textWidget.setSize( new Dimension( 600, 400 ) );
        textWidget.setVisible( true );
        
        stdlog_.debug( text.toString() );
    }

    /**
     * @param data value to format
     * @param length wanted length
     * @return the value as a string of the given length
     */
    private String setStringLength( long data, int length )
    {
        return setStringLength( String.valueOf( data ), length );
    }

    /**
     * @param data value to format
     * @param length wanted length
     * @return the value as a string of the given length
     */
    private String setStringLength( int data, int length )
    {
        return setStringLength( String.valueOf( data ), length );
    }
    
    /**
     * @param boolData value to format as "yes" or "no"
     * @param length wanted length
     * @return the value as a string of the given length
     */
    private String setStringLength( boolean boolData, int length )
    {
        String data = null;
        if ( boolData ) {
            data = "yes";
        } else {
            data = "no";
        }
        return setStringLength( data, length );
    }
    
    /**
     * a fancy string adjusting function. The purpose is to provide a string
     * which is exactly length long. It may be cut by the input is filled with
     * empty spaces
     * 
     * @param data string to adjust
     * @param length wanted length
     * @return the adjusted string
     */
    private String setStringLength( String data, int length )
    {
        StringBuffer buf = new StringBuffer();
        if ( length > 0 )
        {
            int dlen = 0;
            if ( data != null )
                dlen = data.length();
            // truncate data
            if ( length < dlen )
                buf.append( data.substring( 0, length ) );
            else
                buf.append( data );
            // append empty spaces
            int diff = length - dlen;
            for ( int i = 0; i < diff; i++ )
               buf.append( " " );
        }
        return buf.toString();
    }
    
    /**
     * Get the panels chosen by the user
     * 
     * @throws ObjectIOException
     * 
     * @throws ObjectNotFoundException
     * 
     */
    public boolean getPanelsViaDialog() throws ObjectIOException, ObjectNotFoundException
    {
        // A null cycle means the user cancelled, and false is returned without asking for panels.
        cycleObj_ = SimpleGuiUtil.getCycleViaDialog( parentFrame_ );
        boolean done = false;
        if ( cycleObj_ != null )
        {

            String cycle = cycleObj_.getLabel();
            // get the distinct panels of the cycle

            JPanel panelBox = new JPanel();

            panelBox.setBorder( new EtchedBorder() );

        
            String[] panels = 
                DBdataHelper.getInstance().readStringArray( 
                    Phase1SelectStmt.selAllPanels( cycle ) );
            // One check box per distinct panel of the cycle; the array is kept so getDataFromDb
            // can read the selections.
            panelBoxes_ = new JCheckBox[panels.length];
            for ( int i = 0; i < panels.length; i++ )
            {
                panelBoxes_[i] = new JCheckBox( panels[i] );
                panelBox.add( panelBoxes_[i] );
            }

            
            SimpleInputDialog dialog = new SimpleInputDialog(
                    parentFrame_, 
                    "Panels for cycle " + cycle, 
                    "Select panel: ", 
                    null, 
                    new Component[] { panelBox } );

            dialog.show();

            // Only choice 0 (OK) counts as confirmed; closing or cancelling returns false.
            if ( dialog.getUserChoice() == 0 )
            {
                done = true;
            }
        }
        return done;
    } // end getPanelsViaDialog
}
