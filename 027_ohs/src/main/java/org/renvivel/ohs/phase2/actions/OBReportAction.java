/*
 * Builds a plain-text breakdown report for business objects taken from a folder view and shows it
 * in one text window that every instance shares. actionPerformedImpl collects either the selected
 * ids or all ids of the container, depending on folder_, and hands them to an IncrementalReport
 * that an IncrementalActionAutomaton runs. The report writes a header in startOfAction, appends
 * one section per calibration block in performStep, and publishes the accumulated text in
 * endOfAction, so these must run in that order.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class OBReportAction 
  extends ActionSuperclass
{
  /**
   * Source of the ids and parent for all dialogs; folder_ true means report on every item the
   * container holds, false only on the selected ones.
   */
  protected ObjectContainer folderView_;
  protected boolean folder_;
  
  /**
   * Static, so all report actions reuse and overwrite this one window.
   */
  private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("OB Report");

  private static final int ID_PADDING = 8;
  private static final int OB_NAME_PADDING = 26;

  public OBReportAction( ObjectContainer folderView, boolean folder, String name ) {
    // The container's top-level ancestor must be a JFrame, or this cast fails.
    super((JFrame) folderView.getTopLevelAncestor(),name);
    folderView_ = folderView;
    folder_ = folder;
  }
  
  public OBReportAction( ObjectContainer folderView, JComponent comp, boolean folder, String name )
  {
    super( comp, name );
    folderView_ = folderView;
    folder_ = folder;
  }  

  public void actionPerformedImpl( final ActionEvent evt )
  {
    Long[] idLongs = null;

    // create the list of LongIds for which reports will be requested.
    if ( !folder_ ) {
      idLongs = folderView_.getAllSelected();
    } else {
      idLongs = folderView_.getAll();
    }
    // The result is cast back to Long[]; an empty array leads to the error dialog below rather
    // than an automaton run.
    idLongs = ( Long[] )ObjUtils.uniqueOccurrences( idLongs );

    // If there are items, then instantiate an IncrementalAction.
    if ( idLongs.length > 0 ) {
      new IncrementalActionAutomaton( new IncrementalReport( idLongs ),
                                      ( JFrame )folderView_.getTopLevelAncestor(),
                                      "Reports..." );
    } else {
      JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
                                     new Object[] { "There are no selected business objects",
                                                    " ",
                                                    "You must first select business objects to report on." },
                                     "Nothing selected", JOptionPane.ERROR_MESSAGE );
    }

  }

  public class IncrementalReport
    implements IncrementalAction
  {
    private ObjectManager objMgr = ObjectManager.getObjectManager();
    private Long[] idLongs_;
    private Media device_;
    private int numProcessed;
    /**
     * Holds the whole report text; each action run creates a new IncrementalReport, so text from
     * earlier runs is not carried over.
     */
    StringBuffer buf = new StringBuffer();
    
    public IncrementalReport( Long[] idLongs )
    {
      idLongs_ = idLongs;
    }

    public int getNumStepsRemaining( int counter )
    {
      return ( ObjUtils.howManyNotNull( idLongs_, counter ) );
    }

    public void startOfAction()
    {
      // Clearing first keeps the shared window from showing a previous report while this one is
      // being built.
      fileMenu_.clearTextArea();
      fileMenu_.setVisible(false); // hide the TextDisplayWidget
      numProcessed = 0;
      buf.append("OBSERVATION BLOCK BREAKDOWN ("+TextUtils.currentISODateTime()+"(UT))\n");
      buf.append("=====================================================\n");
      buf.append("\n");
      buf.append("\n");
    }

    public void endOfAction()
    {
      fileMenu_.setTextArea(buf.toString());

      fileMenu_.setSize( new Dimension( 600, 400 ) );
      // Toggling visibility off and on re-shows the shared window even when it is still open from
      // an earlier report.
      fileMenu_.setVisible( false );
      fileMenu_.setVisible( true );
    }

    public void performStep( int counter )
    {
      // Null entries are skipped without error.
      if ( idLongs_[ counter ] != null ) {
        doOBReport( idLongs_[ counter ].longValue() );
      }
    }
    
    public void doOBReport( long id )
    {
      BusinessObject obj; 
      long dbId;
      try {
	      Media device = Config.getCfg().getMediaFromId(id);
	      final Class objType = Config.getCfg().getClassFromId(id);
        
	      //refresh obj in registry unless object is new
        if ( objMgr.isInRegistry(id) && !objMgr.isNew(id) ) {
          objMgr.refreshBusObjRecursive(device, id, objType);
        }
        obj = (BusinessObject)objMgr.getBusObj(device, id, objType);

        // Use the database id to retrieve the eso id number.
        dbId = -1;
        // Negative object ids take the table id derived from the database id, or keep -1 when the
        // database id is 0; other ids use the database id as is. For example getId() -3 with
        // getDbaseId() 0 reports dbId -1.
        if (obj.getId() < 0) {
	      	if (obj.getDbaseId() != 0)
	      		dbId = org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(obj.getDbaseId()); 
        } else {
        	dbId = obj.getDbaseId();
        }

        // Only calibration blocks add text; other objects still count as processed but leave
        // nothing in the report.
        if ( obj instanceof CalibrationBlock ) {
          buf.append(((CalibrationBlock)obj).toReport(dbId));
        }
        numProcessed++;
      } catch ( ObjectNotFoundException e ) {
        ErrorMessages.announceNoObject( folderView_.getTopLevelAncestor(), e );
      } catch ( ObjectIOException e ) {
        ErrorMessages.announceIOError( folderView_.getTopLevelAncestor(), e );
      }
    }
  }
}
