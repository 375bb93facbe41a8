/*
 * Builds a text report on the chosen business objects and shows it in a TextDisplayWidget window
 * shared by every instance of this action. actionPerformedImpl collects ids, taking the selection
 * or all entries per folder_, and de-duplicates them through ObjUtils.uniqueOccurrences. It then
 * hands an IncrementalReport to an IncrementalActionAutomaton, or shows an error dialog when none
 * are left. IncrementalReport writes a header into its StringBuffer in startOfAction and appends
 * one section per step for each object that is a CalibrationBlock. In endOfAction it puts the
 * whole buffer into the window and shows it.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Report action. Builds a report on the selected business objects.
 *
 */

public class OBReportAction extends ActionSuperclass
{
    protected ObjectContainer folderView_;
    
    /** Select all the items in list or just selected. */
    protected boolean folder_;
    
    /** Padding for the table ID column */
    private static final int ID_PADDING = 8;
    
    /** Padding within the object name */
    private static final int OB_NAME_PADDING = 26;
    
    /** A pop up message to give me feedback printouts of OBs */
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("OB Report");
    
    /**
     * Creates a new instance of OBReportAction
     */
    public OBReportAction(ObjectContainer folderView, boolean forFolder, String textForMenu)
    {
        // Work out what this will do.
        super((JComponent)folderView, textForMenu);
        folderView_ = folderView;
        folder_ = forFolder;
    }
    
    /**
     * Invoke the menu function to report on an OB
     */
    public void actionPerformedImpl(ActionEvent evt)
    {
        Long[] idLongs = null;
        
        // When folder_ is false only the selected ids are used; when it is true every id in the
        // container is used.
        if (folder_ == false)
        {
            // Displayed in folder view.
            idLongs = folderView_.getAllSelected();
        }
        else
        {
            // Dialog view.
            idLongs = folderView_.getAll();
        }
        
        idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);
        
        // An empty id list leads to the error dialog instead, and no automaton is built.
        if (idLongs.length > 0)
        {
            IncrementalReport incRelo =
                new IncrementalReport(
                idLongs);
		
            IncrementalActionAutomaton incrementalAutomaton =
                new IncrementalActionAutomaton(
                incRelo,
                (JFrame)folderView_.getTopLevelAncestor(),
                "Reports...");
        }
        else
        {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[] {
                    "There are no selected business objects",
                    " ",
                    "You must first select business objects to report on.",
                },
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    
    
    /**
     * For every OB done a report
     */
    public class IncrementalReport implements IncrementalAction
    {
        /**
         * The object manager is fetched once when the report is created and reused for every step.
         */
        private ObjectManager objMgr = ObjectManager.getObjectManager();
        
        private Long[] idLongs_;
        
        private Media device_;
        
	/**
	 * Counts steps whose object was fetched without a caught exception, whatever its type. It is
	 * reset in startOfAction.
	 */
	private int numProcessed;
	
	/**
	 * Holds the whole report text: the header from startOfAction, then one section per
	 * CalibrationBlock. Each IncrementalReport starts with its own empty buffer.
	 */
	StringBuffer buf = new StringBuffer();
        
        public IncrementalReport(Long[] list)
        {
            idLongs_ = list;
        }
        
        
        public int getNumStepsRemaining(int current)
        {
            int sofar = 0;
            
            sofar = ObjUtils.howManyNotNull(idLongs_, current);
            
            return(sofar);
        }
        
        public void startOfAction()
        {
            // Clear the report window for display
            fileMenu_.clearTextArea();
            // The shared window is emptied and hidden up front, so text from a previous run is not
            // on screen while the steps run.
            fileMenu_.setVisible(false);
	    
	    // Initialise counters and so on.
	    numProcessed = 0;
	    // The header carries the current date and time in ISO form, marked UT.
	    buf.append("OBSERVATION BLOCK BREAKDOWN (")
	        .append(TextUtils.currentISODateTime())
        	.append("(UT))\n");
	    buf.append( "=====================================================\n" );
            buf.append("\n");
            buf.append("\n");
        }
        
        public void endOfAction()
        {
            // Show the collected report.
	    System.out.println("End of action");
	    // The window receives text only here, after all steps, so nothing shows until the run
	    // ends. Its size is set to 600 by 400 on every run.
	    fileMenu_.setTextArea(buf.toString());
	    fileMenu_.setSize(new Dimension(600, 400));
	    fileMenu_.setVisible(false);
	    fileMenu_.setVisible(true);
        }
        
        // Perform one step.
        public void performStep(int index)
        {
            // Null ids are skipped, so an array such as {12, null, 30} reports on 12 and 30 only.
            if (idLongs_[index] != null)
            {
                doOBReport(idLongs_[index].longValue());
            }
        }
        
        public void doOBReport(long id)
        {
            try
            {
                // Media and class both come from the id, so the object manager can locate and type
                // the stored object.
                Media device = Config.getCfg().getMediaFromId(id);
                
                Class objType = Config.getCfg().getClassFromId(id);
                
                BusinessObject obj = (BusinessObject)objMgr.getBusObj(device, id, objType);
                
		// Objects of any other type are fetched and counted in numProcessed but add no text to the
		// report.
		if (obj instanceof CalibrationBlock)
                {
		    CalibrationBlock cb = (CalibrationBlock)obj;
		    buf.append(cb.toReportString());
                }
                
                
                numProcessed++;
		
            }
            catch (ObjectNotFoundException onf)
            {
                // A missing object or an I/O failure gets a dialog, and the method returns
                // normally, so the report goes on with the next id.
                ErrorMessages.announceNoObject((JFrame)folderView_.getTopLevelAncestor(), onf);
            }
            catch (ObjectIOException oie)
            {
                ErrorMessages.announceIOError((JFrame)folderView_.getTopLevelAncestor(), oie);
            }
            // Just ensure that this gets given to the handlers!
            catch (RuntimeException re)
            {
                // Give up.
                re.printStackTrace();
                // Runtime exceptions are printed and rethrown out of performStep. Other checked
                // exceptions fall to the last catch and are only printed.
                throw(re);
            }
            catch (Exception e)
            {
                // Give up.
                e.printStackTrace();
            }
        }
        
        
    }
    
}
