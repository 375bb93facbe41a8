/*
 * Copies the scheduled observation runs of a cycle chosen in a dialog into the private schedule as
 * new SchedRun records, skipping any run that already has schedule entries. actionPerformedImpl
 * asks for the cycle, fetches its runs through retrieveRunListScheduled, and builds each SchedRun
 * from the run, its programme and its investigators. It then gives the record an id read from the
 * database and writes it. A separate referee path groups a cycle's referees by panel into
 * checkboxes, whose inner listeners keep the shared refereeList_ in step with the ticked boxes,
 * and updateReferee writes a copy of a referee under a given cycle.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.StarcatDate;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.phrs.common.RefereesByPanel;
import org.renvivel.ohs.phrs.common.SimpleGuiUtil;

/**
 * Action for updating the private schedule via gui.
 */
public class UpdatePrivateSchedule extends ActionSuperclass {

  // maximum length of the pi/coi string
  private static final int MAX_APPLICANTS_LENGTH = 250;

  /** parent GUI frame */
  private JFrame parentFrame_;
  /**
   * Referees ticked in the referee dialog: RefereeSelectListener adds and removes entries,
   * actionPerformedImpl empties the list at its start, and getRefereesFromGui returns its contents
   * after OK.
   */
  Vector         refereeList_ = null;
  

    /** rcsid unique for each class*/
    private final static String rcsid = "$Id: UpdatePrivateSchedule.java,v 1.6 2004/12/07 13:49:20 jdoe Exp $";
    private static Logger stdlog_ = Logger.getLogger(UpdatePrivateSchedule.class);
  /**
   * Constructor.
   *
   * @param parentFrame parent frame
   * @param command     command
   */
  public UpdatePrivateSchedule( JFrame parentFrame, String command ) {
    super( parentFrame, command );
    parentFrame_ = parentFrame;
    refereeList_ = new Vector();    
  }

  /**
   * Handle the menu event and add the scheduled runs of a cycle
   * to the private schedule
   */
  public void actionPerformedImpl( ActionEvent ev ) {
    // Set the cursor to a wait cursor while processing the request.
    Cursor form_cursor = parentFrame_.getCursor();
    // The previous cursor is restored in the finally block, so it comes back even when a lookup or
    // write throws.
    parentFrame_.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    refereeList_.removeAllElements();
    
    try {
      Cycle cycle = SimpleGuiUtil.getCycleViaDialog( parentFrame_, "Cycle to be updated" );

        // A null cycle means the dialog gave no cycle; nothing is read or written, no message is
        // shown, and only the cursor is restored.
        if (null!=cycle) {
        ObsRun[] run_arr=retrieveRunListScheduled(cycle);
        
        stdlog_.info( "Updating schedule from cycle "
                   + cycle.getLabel() 
                   +". "
                    +"\n Runs to be checked:"
                   +run_arr.length);
        
        long scheduledRuns_long;
        int scheduledRuns= 0;
        // The period bounds are computed once, outside the loop, so every new SchedRun spans the
        // whole period of the cycle rather than dates of its own run.
        Date periodStart=org.renvivel.ohs.core.utilities.Period.periodStartDateVal(cycle.getPeriod());
        Date periodEnd=org.renvivel.ohs.core.utilities.Period.periodEndDateVal(cycle.getPeriod());
        long periodStart_starCatUnix_ = StarcatDate.convertDateToStarCatLong( periodStart );     
        long periodEnd_starCatUnix_   = StarcatDate.convertDateToStarCatLong( periodEnd );
         
        for (int i=0;i< run_arr.length;i++) {
          ObsRun run= run_arr[i];
          // only runs not yet in the private schedule are added
          scheduledRuns_long=DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.countSchedRuns(run.getTableId()));
          // A count of zero existing schedule entries for this run's table id is the only case
          // that adds a record, so running the action twice on a cycle adds nothing the second
          // time.
          if (scheduledRuns_long==0) {
            stdlog_.debug("************** Adding run "+(run.getTableId()));
            // The programme is loaded only for its title; its table id must first be turned into
            // the unique id form the database manager expects.
            ObsProgramme prog=(ObsProgramme)OpcDbaseMgr.getInstance().getObj(
                                              Config.getCfg().tableToUniqueId( run.getProgrammeId(), ObsProgramme.class),
                                              ObsProgramme.class );

            SchedRun schedRun = new SchedRun();
            
            schedRun.setInstrument(run.getInstrument());              
            schedRun.setMonth(run.getMonth());
            schedRun.setMoon(run.getMoon());
            schedRun.setPeriod(cycle.getPeriod());

            // The schedule's programme id field is filled with the run code, not with the
            // programme id.
            schedRun.setProgId(run.getRunCode());                                            
            schedRun.setObsMode( run.getObsMode());
            schedRun.setTelescope(run.getTelescope());
            schedRun.setFromDate(periodStart_starCatUnix_);
            schedRun.setToDate(periodEnd_starCatUnix_);                 
            schedRun.setNight(run.getAssignedTime());
            stdlog_.debug(schedRun.getNight()+" Nights "+run.getAssignedTime());
            schedRun.setTitle(prog.getTitle());
            schedRun.setRunId(run.getTableId());
            
            schedRun.setRank(run.getRank());
            // Each new entry is stored with the published flag set to 0.
            schedRun.setPublished(0);
            // Without a usable seeing value (null, empty, "n", "N" or non-numeric) the default 2000 is stored.
            int seeing=2000;   
            String str=run.getSeeing();
            // A null seeing string is treated like an empty one.
            if (str==null || str.equals("n") || str.equals("N") || str.equals("")) {            
            }else{
              // Seeing is stored in thousandths as an int, e.g. "0.8" becomes 800 and "1.25"
              // becomes 1250; any other non-numeric text keeps the default.
              try {
                // Digits beyond the third decimal are dropped by intValue, e.g. "0.8125" becomes
                // 812.5 and then 812.
                seeing=(new BigDecimal(str)).movePointRight(3).intValue();
              } catch ( NumberFormatException nfe ) {
                stdlog_.warn("Non-numeric seeing '"+str+"' for run "+run.getTableId()+", using default");
              }
            }
            schedRun.setSeeing(seeing);
  
            // get investigators (pi/coi)

            EsoUser[] eso_users = ProgrammeContainer.retrievePiCoi( run.getProgrammeId() );
         
            //  for now, set the affiliation to the pi's home institution
            //
            String affil= eso_users[0].getAffiliation( cycle.getCycleId() ).getInstitution();
               
         
              //
              // - set investigator's string

              StringBuffer buf = new StringBuffer(); // name(s) for pi/coi's )
              // limit the length of the applicants string
              for ( int i2 = 0; i2 < eso_users.length; i2++ ) {
                  // remove empty braces from surname
                  String surname = eso_users[i2].getSurname().replaceAll( "\\{\\}", "" );
                 
                  // The separator goes before every name but the first, so investigators A and B
                  // give "A/ B".
                  if ( i2>0  ) {
                      buf.append( "/ " );
                  }
                  buf.append( surname );
                  // The length check runs after each append, so the last surname may be cut
                  // mid-word; the text is cut to exactly 250 characters and "..." added (253 at
                  // most), and the remaining investigators are dropped.
                  if ( buf.length() > MAX_APPLICANTS_LENGTH ) {
                  buf.setLength( MAX_APPLICANTS_LENGTH );
                  buf.append( "..." );
                  break;
                  }
              }
              schedRun.setPiCoi(buf.toString());
            schedRun.setAffil(affil);
            // A fresh id value is read from the database for each new run and turned into a
            // SchedRun unique id before the write.
            long sched_run_id=DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.getSchedRepId());
            schedRun.setId(Config.getCfg().tableToUniqueId(sched_run_id,SchedRun.class));
            OpcDbaseMgr.getInstance().writeObj(  schedRun, SchedRun.class );
            scheduledRuns++;
          }
        }//for
        // The message reports only runs added in this call, and it is shown even when the count is
        // zero.
        JOptionPane.showMessageDialog(parentFrame_,"Assigned "+scheduledRuns+" runs to private schedule");
      }
    } catch ( ObjectIOException e ) {
      // Runs written before the failure stay stored; the loop stops and no summary message is
      // shown.
      e.printStackTrace();
    } catch ( ObjectNotFoundException e ) {
      e.printStackTrace();
      return;
    } finally {
      parentFrame_.setCursor( form_cursor );
    }
  }

  /**
   * Retrieve the scheduled obs runs of a cycle.
   */
  private ObsRun[] retrieveRunListScheduled(Cycle cycle) throws ObjectNotFoundException, ObjectIOException{

    // The statement selects the runs scheduled for the cycle id, and the matching table list is
    // passed with it to the database manager.
    String stmt = Phase1SelectStmt.wcRunsScheduled(cycle.getCycleId());

    StorableObject[] storObj_arr = OpcDbaseMgr.getInstance().
                                   getObj(Phase1SelectStmt.wcRunsScheduledTables(),
                                          stmt,
                                          ObsRun.class);

    // Each stored object is cast to ObsRun one by one; an empty result gives an empty array, and
    // the caller's loop then adds nothing.
    ObsRun[] obsRun_arr = new ObsRun[storObj_arr.length];
    for (int i = 0; i < obsRun_arr.length; i++) {
      obsRun_arr[i] = (ObsRun) storObj_arr[i];

    }
    return obsRun_arr;

  } //end retrieving obs runs
  /**
   * Loads the cycle's referees, groups them by panel, and shows a dialog with one panel checkbox
   * and one column of referee checkboxes per group. After show returns, the referees held in
   * refereeList_ are returned if OK was chosen, otherwise an empty array. This method does not
   * clear refereeList_ itself.
   */
  private OpcReferee[] getRefereesFromGui(Cycle cycle ) throws ObjectNotFoundException, ObjectIOException {

    String stmt = Phase1SelectStmt.wcRefereesByCycle(cycle.getCycleId());

     StorableObject[] storObj_arr = OpcDbaseMgr.getInstance().getObj(null, stmt, OpcReferee.class);

     OpcReferee[] referee_arr = new OpcReferee[storObj_arr.length];
     for ( int i = 0; i < referee_arr.length; i++ ) {
         referee_arr[i] = ( OpcReferee ) storObj_arr[i];
         stdlog_.debug( referee_arr[i].getEmail() );
     }
     RefereesByPanel[] refByPanel;
     // The referee_arr built above is used only as input to the grouping; the checkboxes are built
     // from each group's own referee array.
     refByPanel = RefereesByPanel.groupReferees( referee_arr );
     int nPanels = 0, nReferees = 0;
     JPanel panelPanel  = new JPanel();
     JPanel refPanel    = new JPanel();
     JPanel radioPanel  = new JPanel();
     JPanel refereeList = null;
     JCheckBox panelButton[];
     JCheckBox refereeButton[];

     panelButton = new JCheckBox[refByPanel.length];
     refereeButton = null;
     for ( int i = 0; i < refByPanel.length; i++ ) {
         nReferees = refByPanel[i].getReferees().length;
         OpcReferee[] refereeArr = refByPanel[i].getReferees();
         // A new array is made for each group and handed to that group's PanelSelectListener, so
         // ticking a panel affects only its own referees.
         refereeButton = new JCheckBox[nReferees];

         for ( int j = 0; j < refereeArr.length; j++ ) {
             refereeButton[j] = new JCheckBox( refereeArr[j].getRefereeAcronym() );
             refereeButton[j].addItemListener(
                 new RefereeSelectListener( refereeArr[j] ) );
         }
         // The panel checkbox is labelled with the group's name and sits next to a fixed " Panel "
         // label in the left-hand column.
         panelButton[i] = new JCheckBox( refByPanel[i].getName() );
         panelButton[i].addItemListener(
             new PanelSelectListener( refereeButton ) );

         panelButton[i].setBorder( new EtchedBorder() );
         radioPanel.setBorder( new EtchedBorder() );
         
         JPanel panel1 = new JPanel();
         panel1.add( new JLabel( " Panel " ) );
         panel1.add( panelButton[i] );
         radioPanel.add( panel1 );
         refereeList = new JPanel();
         refereeList.setBorder( new EtchedBorder() );
         refereeList.setBorder( new EtchedBorder() );
         
         
         // Each group's referee checkboxes are left-aligned in their own bordered panel, and these
         // panels are stacked in refPanel beside the panel column.
         for ( int j = 0; j < refereeButton.length; j++ ) {
             refereeButton[j].setAlignmentX( JCheckBox.LEFT_ALIGNMENT );
             refereeList.add( refereeButton[j] );

         }
        
         refPanel.add( refereeList );
         

     }
     JPanel panPanel     = new JPanel();
     JPanel dlgPanel     = new JPanel();

     dlgPanel.setLayout( new BoxLayout( dlgPanel, BoxLayout.Y_AXIS ) );
     panPanel.setLayout( new BoxLayout( panPanel, BoxLayout.Y_AXIS ) );
     // panelPanel lays out horizontally: the column of panel checkboxes and the column of referee
     // lists side by side.
     panelPanel.setLayout( new BoxLayout( panelPanel, BoxLayout.X_AXIS ) );
     panelPanel.add( radioPanel, "WEST" );
     panelPanel.add( refPanel );
     refPanel.setLayout( new BoxLayout( refPanel, BoxLayout.Y_AXIS ) );
     panPanel.add( panelPanel );
     radioPanel.setLayout( new BoxLayout( radioPanel, BoxLayout.Y_AXIS ) );
     stdlog_.debug("SimpleInputDialog ");  
     

     
     JPanel panel5 = new JPanel();
     JPanel pan4 = new JPanel();
     dlgPanel.add( panPanel );
     
     SimpleInputDialog dlg = new SimpleInputDialog(parentFrame_,
             "Enter RefereeList",
             "Enter data : ",
             null,
             new Component[]{dlgPanel});
     dlg.show();
    stdlog_.debug("SimpleInputDialog show");
     OpcReferee[] result=new OpcReferee[0];

     // Only OK turns the ticked boxes into a result; any other choice returns the empty array set
     // just above.
     if (dlg.getUserChoice() == JOptionPane.OK_OPTION) {
         // take the list of the selected referees
         OpcReferee refereeArr[] = 
          ( OpcReferee[] ) refereeList_.toArray(new OpcReferee[refereeList_.
             size()]);
         result=refereeArr;
         
     }

     return result;
 }

  /**
   * Works on the result of referee.copy() rather than on the passed referee. It sets the cycle id
   * and label and rebuilds the id from user and cycle, so the write stores a referee entry keyed
   * to the given cycle.
   */
  private void updateReferee(Cycle cycle, OpcReferee  referee) throws ObjectIOException, ObjectNotFoundException  {
      
          OpcReferee newReferee=(OpcReferee)referee.copy();
          
          newReferee.setCycleId(cycle.getCycleId());
          newReferee.setCycleLabel(cycle.getLabel());
          newReferee.updateIdFromUserCycle();
        
        OpcDbaseMgr.getInstance().writeObj(  newReferee, OpcReferee.class );

  }
  
  // listener on a single referee selection
  public class RefereeSelectListener implements ItemListener {
    OpcReferee referee_ = null;

    /**
     * Keeps the referee its checkbox stands for, so each event can add or remove that exact object
     * in refereeList_.
     */
    public RefereeSelectListener( OpcReferee referee ) {
      referee_ = referee;
    }

    /**
     * SELECTED appends the referee; DESELECTED removes entries equal to it. Boxes ticked through a
     * panel checkbox pass through here too, since setSelected fires item events when the state
     * changes.
     */
    public void itemStateChanged( ItemEvent e ) {
        int state = e.getStateChange();
        if ( state == ItemEvent.SELECTED ) {
        	refereeList_.addElement( referee_ );
        }
        else if ( state == ItemEvent.DESELECTED ) {
            for ( int i=0;i<refereeList_.size();i++)
            	if ( ((OpcReferee) refereeList_.elementAt( i)).equals(referee_)){
            		refereeList_.removeElementAt(i);
            	}

        }
    }
  }


  // listener on a single panel selection
  // it will update the status of the checkbox of the referee
  public class PanelSelectListener implements ItemListener {
    JCheckBox refereeButtonList_[] = null;

    /**
     * Holds the referee checkboxes of one panel group, the same array shown in that group's
     * column.
     */
    public PanelSelectListener( JCheckBox[] refereeButtonList ) {
      refereeButtonList_ = refereeButtonList;

    }

    /**
     * Ticking or unticking the panel sets every referee checkbox of its group to the same state.
     * Each box that changes then fires its own RefereeSelectListener, which updates refereeList_.
     */
    public void itemStateChanged( ItemEvent e ) {
        int state = e.getStateChange();
        if ( state == ItemEvent.SELECTED ) {
            for ( int i = 0; i < refereeButtonList_.length; i++ ) {
                refereeButtonList_[i].setSelected( true );
             }
        }
        else if ( state == ItemEvent.DESELECTED ) {
            for ( int i = 0; i < refereeButtonList_.length; i++ ) {
                refereeButtonList_[i].setSelected( false );
            }
        }
    }
  }
  
}
