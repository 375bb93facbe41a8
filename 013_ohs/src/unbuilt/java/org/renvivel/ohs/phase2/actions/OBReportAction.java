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

/**
* This action collects a report on the business objects selected in the
* ObjectContainer (or on all of them) and shows it in a text window.
* Currently only calibration blocks contribute to the report.
<P>
* @see IncrementalActionAutomaton
* @see IncrementalAction
*/

public class OBReportAction  extends ActionSuperclass {

    private static final int ID_PADDING = 8;
    
    private static final int OB_NAME_PADDING = 26;   


    // window showing the report
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("OB Report");

    // handlers for all business objects
    protected ObjectContainer folderView_; 
    /**
     * True reports on every object in the container, false only on the selected ones.
     */
    protected boolean folder_; 

    /**
     * Constructs the gui action class. Passed the ObjectContainer that
     * the user interacted with to activate this action (folderview or
     * obsBlocksView, for example) and a flag indicating whether or not
     * we are to generate a report on all objects ( true ) or just the selected
     * ones
     */
    public OBReportAction(ObjectContainer folderView, boolean folder, String name) {
        // The container must also be a JComponent, or this cast throws ClassCastException.
        super((JComponent)folderView, name);

        folderView_ = folderView;
        folder_ = folder;
    }

    /**
     * This is the callback for clicks on our User Action menu items. The event
     * is an ActionEvent.
     */
    public void actionPerformedImpl (java.awt.event.ActionEvent evt) {
        Long[] idLongs = null;

        // First determine what mode of operation we're
        // operating in ( the whole shebang, or just selected ones.)
       if (!folder_) {
           idLongs = folderView_.getAllSelected();
       } else {
           idLongs = folderView_.getAll();
       }

        // Get rid of duplicates
        idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

        // no objects to process => prompt the user
        if (idLongs.length <=0 ) {
        // Shown for an empty selection, and also for an empty container when all objects are
        // reported.
        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                               new String[] {"There are no selected business objects", " ", "You must first select business objects to report on."}, "Nothing selected", JOptionPane.ERROR_MESSAGE);
        } else
        // we can process.... launch the automaton
            new IncrementalActionAutomaton(new IncrementalReport(idLongs), (JFrame)folderView_.getTopLevelAncestor(), "Reports...");

    }


    /**
    * A nested class that implements the IncrementalAction interface, which is
    * used by the automaton to do the actual work.
    */
        public class IncrementalReport implements IncrementalAction {

            private ObjectManager objMgr = ObjectManager.getObjectManager();

            private Long[] idLongs_;
            private Media device_;

            // Result variable
            private int numProcessed;

            /**
             * One IncrementalReport is created per action, so each run starts with an empty buffer
             * that collects the whole report.
             */
            StringBuffer buf = new StringBuffer();

            public IncrementalReport(Long[] idLongs) {
                idLongs_ = idLongs;
            }

            // return the number of steps left to do a the specified counter
            // position.
            public int getNumStepsRemaining(int counter) {
                // Null ids are skipped by performStep, so only the non-null entries from counter
                // onwards are counted.
                return ObjUtils.howManyNotNull(idLongs_, counter);
            }

            // Called at the start of the iterative action
            public void startOfAction() {
              // Clears and hides the previous report so that stale text is not shown while this
              // one is built.
              fileMenu_.clearTextArea();
              fileMenu_.setVisible(false);

            // Counts every object that was loaded, including types that add nothing to the report.
            numProcessed = 0;
              
            // report header
            buf.append("OBSERVATION BLOCK BREAKDOWN " +
                        "(" +TextUtils.currentISODateTime() + "(UT))\n");
            buf.append("=====================================================\n");
             buf.append("\n");
             buf.append("\n");


            }

            // Called at the end of the automaton loop, after all the items if there are any.
            public void endOfAction() {
                    fileMenu_.setTextArea(buf.toString());
                    // Set on every report, so any resize the user made is lost.
                    fileMenu_.setSize(new java.awt.Dimension(600,400));
                    fileMenu_.setVisible(false);
                    fileMenu_.setVisible(true);
            }

            // Called for each step of the automaton
            public void performStep(int counter) {
                 // Matches getNumStepsRemaining, which counts only non-null ids.
                 if (idLongs_[counter] != null) {
                    doOBReport(idLongs_[counter]);
                 }
            }

            public void doOBReport(long id) {
                try {
                        Media device = Config.getCfg().getMediaFromId(id);
                        Class objType = Config.getCfg().getClassFromId(id);
                        // Refresh the object from media if it is
                        // already in the registry.
                        if(objMgr.isInRegistry(id)){
                           // Reloads from media so that the report does not use a stale cached
                           // copy.
                           objMgr.refreshBusObjRecursive(device, id, objType);
                        }

                        BusinessObject obj = (BusinessObject) objMgr.getBusObj(device, id, objType); 

                        // work out the database id shown in the report
                        long dbId = -1;
                        // A negative id takes the table id derived from the unique dbase id; a
                        // dbase id of 0 keeps -1. E.g. id -5 with dbase id 0 gives dbId -1. A
                        // non-negative id uses the dbase id as it is.
                        if(obj.getId() < 0){
                          if(obj.getDbaseId() != 0) 
                            dbId = Config.getCfg().uniqueToTableId(obj.getDbaseId());
                        }else{
                          dbId = obj.getDbaseId();
                        }
                        // Do the correct report...currently only valid for
                        // calibration Blocks.
                        if(obj instanceof CalibrationBlock){
                            // ObservationBlock is a CalibrationBlock subtype, so observation
                            // blocks are reported too.
                            buf.append(((CalibrationBlock)obj).toReport(dbId));
                        }
                        
                        numProcessed ++;
                }catch(ObjectNotFoundException e){
                       // The error is announced and the object is not counted; the automaton goes
                       // on with the next step.
                       ErrorMessages.announceNoObject((JFrame)folderView_.getTopLevelAncestor(), e);
                } catch(ObjectIOException e){
                        ErrorMessages.announceIOError((JFrame)folderView_.getTopLevelAncestor(), e);
                }
                    
            }
        }
}
