/*
 * Gathers the ids of the selected items, or of every item when the action acts on a folder, and
 * removes duplicates. It passes them to an IncrementalActionAutomaton that drives an
 * IncrementalReport: startOfAction, then one performStep per id, then endOfAction. Each step finds
 * the object's media and class from its id and loads it through the ObjectManager. Only
 * CalibrationBlock objects add text to the shared buffer, which is shown at the end in a text
 * window shared by every instance of this action. Load errors are reported per id and the run goes
 * on to the next id.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Action class for OB reports.
 */
public class OBReportAction extends ActionSuperclass {
  
	/** Final static used to align strings */
	private static final int ID_PADDING = 8;
	
	/** Final static used to align strings */
	private static final int OB_NAME_PADDING = 2*13;

	
	
  
  /**
   * The report output. <P>
   * <DL>
   * <DT><B>Constraints:</B>
   * <DD> -
   * </DL>
   */
  private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("OB Report");
  /**General Item selected by mouse click  */
  protected ObjectContainer folderView_;

  /**Indicates if it is a container or a simple object */
  protected boolean folder_;
 
 
  public OBReportAction( ObjectContainer parentContent, boolean folder, String label) {
    super( (JComponent) parentContent, label);
    folderView_ = parentContent;
    folder_ = folder;
  }


  public void actionPerformedImpl(ActionEvent evt) {
    // Get the selected BusinessObject. 
    // -- it could be a single object or a Folder (or FolderTree).
    
	    Long selection[] = null;
	    
	// folder_ is set in the constructor and decides whether only the selected items or all items
	// in the container are reported.
	if (!folder_)
      selection = folderView_.getAllSelected();
    else
      selection = folderView_.getAll();

    
    // Duplicate ids are dropped so that each object is loaded and reported only once.
    Long[] fFilteredIds = (Long[]) ObjUtils.uniqueOccurrences(selection);

    if (fFilteredIds.length > 0) {
      // Building the automaton is what runs the report; the reference is not used after this.
      IncrementalActionAutomaton ofudge = 
	new IncrementalActionAutomaton(
				       new IncrementalReport(fFilteredIds),
				       (JFrame)folderView_.getTopLevelAncestor(),"Reports...");
    } else {
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
				    new Object[] {"There are no selected business objects",
						  " ",
						  "You must first select business objects to report on." 
					  },
				    "Nothing selected", 
				    JOptionPane.ERROR_MESSAGE);
    }
  }


  public class IncrementalReport implements IncrementalAction {
    
    private ObjectManager objMgr;
    private Long[] idLongs_;
    private Media device_;
    private int numProcessed;
    
    StringBuffer buf = new StringBuffer();
    
    
    public IncrementalReport(Long[] ids) {
      
      objMgr = ObjectManager.getObjectManager();
      
      idLongs_ = ids;
    }
    
    /**
     * Passes the current step to ObjUtils.howManyNotNull; performStep also skips null ids.
     */
    public int getNumStepsRemaining(int currStep) {
      return ObjUtils.howManyNotNull(idLongs_,currStep);
    }   
    
    /**
     * Clears and hides the shared window before the run, then writes the heading, stamped with the
     * current time, into buf.
     */
    public void startOfAction() {
      fileMenu_.clearTextArea();
      fileMenu_.setVisible(false);
      numProcessed = 0;
      
      buf.append("OBSERVATION BLOCK BREAKDOWN (" + TextUtils.currentISODateTime() + "(UT))\n");      
      buf.append("=====================================================\n");
      buf.append("\n");
      buf.append("\n");
      
    }


    
    public void endOfAction() {
    
      // The whole buffer, heading plus one entry per CalibrationBlock, is shown in a 600 by 400
      // window.
      fileMenu_.setTextArea(buf.toString());
      fileMenu_.setSize(new Dimension(600,400));
      fileMenu_.setVisible(false);
      fileMenu_.setVisible(true);
      
      
    }


    public void performStep(int step){
      if ( idLongs_[step] != null ) {
	doOBReport( (idLongs_[step]).longValue() );
      }
    }
    
    public void doOBReport(long id) {
      
      try {
	
	// Media refs.
	Media device = null;
	Class objType;
	// The configuration gives both the media and the class from the id alone, and getBusObj needs
	// both to find the object.
	device = Config.getCfg().getMediaFromId(id);
	objType = Config.getCfg().getClassFromId(id);
	BusinessObject busObj = 
	  (BusinessObject)objMgr.getBusObj(device,id,objType);
	
	
	// Objects of other types are still loaded and counted, but they add no text to the report.
	if (busObj instanceof CalibrationBlock) {
	  buf.append( ((CalibrationBlock)busObj).toReportString() );
	}           
	numProcessed++;	
	
      } catch (ObjectNotFoundException e) {
	
	// A missing or unreadable object is announced in a dialog and only this step ends, so later
	// ids are still reported.
	ErrorMessages.announceNoObject(
				       (JFrame)folderView_.getTopLevelAncestor(),e);
	
      } catch (ObjectIOException e) {
	
	ErrorMessages.announceIOError(
				      (JFrame)folderView_.getTopLevelAncestor(),e);
	
      } catch (RuntimeException e) {
	
	// Runtime exceptions are printed and then rethrown to the caller, while other checked
	// exceptions are only printed.
	e.printStackTrace();
	
	throw e;
	
      } catch (Exception e) {
	
	e.printStackTrace();
      
      }
    }
    
  }
}
