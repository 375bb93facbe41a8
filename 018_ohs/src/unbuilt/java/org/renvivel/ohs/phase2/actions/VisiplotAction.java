/*
 * Shows visibility charts for Observation Blocks taken from the selection or from the whole
 * container. On Linux, checked by an exact match on the os.name property, it shows a message and
 * stops before loading anything. Otherwise the de-duplicated ids are loaded one per incremental
 * step, and only ObservationBlocks are collected. Other objects trigger a single warning per run,
 * guarded by shownAlready_, which startOfAction resets. At the end the collected blocks replace
 * any visible chart in the static chartFrame_ shared by all instances.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.visiplot.ChartFrame;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Shows visibility plots for the selected Observation Blocks.
 */

public class VisiplotAction extends ActionSuperclass {
    private ObjectContainer folderView_;
    private boolean folder_;
    /**
     * Read once per instance and compared exactly with "Linux".
     */
    protected String sOs_ = System.getProperty( "os.name" );
    /**
     * Shared between startOfAction, which clears it, and getOB, which sets it after the first
     * warning.
     */
    private boolean shownAlready_;
    private ObservationBlock [] obs_;
    /**
     * Static, so only one chart frame is tracked across every instance of this action.
     */
    private static ChartFrame chartFrame_ = null;

    public VisiplotAction(
        ObjectContainer folderView,
        boolean whichObjs,
        String text) {

        super( (JComponent) folderView, text);

        folderView_ = folderView;
        folder_ = whichObjs;
    }


    public void actionPerformedImpl( ActionEvent event) {

        Long [] idLongs = null;

        // Build up the list of things to plot
        if ( !folder_) {
            idLongs = folderView_.getAllSelected();
        }
        else {
            idLongs = folderView_.getAll();
        }

        // The OS check runs after the ids are gathered but before they are de-duplicated or
        // loaded, so no incremental run starts on Linux.
        if ( sOs_.equals("Linux")) {
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
                                           new String [] {
                                               "Visiplot is not available for Linux at this time.",
                                               " ",
                                               "Contact ESO User Support for availability schedule."
                                           },
                                           sOs_,
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }

        Long [] ids = (Long[])
            ObjUtils.uniqueOccurrences(idLongs);

        // At least one id starts the loader; otherwise a "Nothing selected" dialog is shown.
        if ( ids.length > 0) {
            new IncrementalActionAutomaton(
                new IncrementalLoading(ids),
                (JFrame) folderView_.getTopLevelAncestor(),
                "Loading ...");
        }
        else {
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
                                           new String[] {
                                               "There are no selected business objects",
                                               " ",
                                               "You must first select business objects to report on."
                                           },
                                           "Nothing selected",
                                           JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    public class IncrementalLoading implements IncrementalAction{

        private ObjectManager objMgr = ObjectManager.getObjectManager();

        private Long [] idLongs_;
        /**
         * Loaded Observation Blocks, in step order.
         */
        private java.util.Vector obs = new java.util.Vector();

        public IncrementalLoading ( Long [] idLongs ) {
            idLongs_ = idLongs;
        }

        public int getNumStepsRemaining(int currentStep) {
            // Counts the non-null ids from currentStep on, matching performStep, which skips null
            // entries.
            return ObjUtils.howManyNotNull( idLongs_, currentStep);
        }

        public void startOfAction() {
            shownAlready_ = false;
        }

        public void endOfAction() {

            chartFrameAction();
        }

        public void chartFrameAction() {
            // obs_ is always a new array, so only the length test can fail. With no blocks nothing
            // is shown and any existing chart stays open.
            obs_ = new ObservationBlock[ obs.size() ];
            obs.copyInto( obs_ );

            if ( obs_ != null && obs_.length > 0 ) {
                // A visible previous chart is closed first. A hidden one is simply replaced in the
                // static field.
                if ( chartFrame_ != null &&
                     chartFrame_.isVisible() ) {
                    chartFrame_.closeChartFrame();
                    chartFrame_ = null;
                }
                // instantiating class ChartFrame
                chartFrame_ = new ChartFrame( obs_,
                                              folderView_ );
                // the progress bar is only shown if the dialog succeeds
                if ( chartFrame_.showDialog( (Frame)folderView_.getTopLevelAncestor(),
                                             true ) ) {
                    chartFrame_.generateProgressBar();
                }

            }
        }

        public void performStep(int step) {
            // Null ids and ids that do not load as an Observation Block add nothing to the list.
            if ( idLongs_[step] != null) {
                ObservationBlock ob = getOB( idLongs_[step]);
                if ( ob != null) {
                    obs.addElement( ob );
                }
            }
        }

        private ObservationBlock getOB(Long id) {
            Media media;
            Class objType;
            BusinessObject obj = null;
            ObservationBlock ob = null;

            try {
                media = Config.getCfg().getMediaFromId( id );
                objType = Config.getCfg().getClassFromId( id );
                obj = (BusinessObject)
                    objMgr.getBusObj( media, id, objType);
                if ( obj instanceof ObservationBlock ) {
                    ob = ( ObservationBlock ) obj;
                }
                else {
                    // Any object that is not an ObservationBlock triggers this dialog, but only
                    // once per run however many such objects were selected.
                    if ( !shownAlready_ ) {
                        JOptionPane.showMessageDialog( null,
                                                       new String[] {
                                                           "Visibility Plots does not plot Calibration Blocks.",
                                                           "Please only select Observation Blocks."
                                                       },
                                                       "Calibration Block selected",
                                                       JOptionPane.ERROR_MESSAGE);
                        shownAlready_ = true;
                    }
                }
            }
            catch ( ObjectNotFoundException ex) {
                ex.printStackTrace();
                ErrorMessages.announceNoObject(null,ex);
                return null;
            }
            catch ( ObjectIOException ex) {
                ErrorMessages.announceIOError(null,ex);
                return null;
            }
            return ob;
        }

        /**
         * Loads all ids in one pass and keeps the Observation Blocks. The first lookup or I/O
         * error returns null rather than a partial array.
         */
        private ObservationBlock [] getOBS( Long [] ids) {
            Long currentId = null;
            Class classType = null;
            Media media = null;
            BusinessObject obj = null;
            Vector v = new Vector(ids.length);

            for ( int i = 0; i < ids.length; i++ ) {
                currentId = ids[i];
                try {
                    classType =
                        Config.getCfg().getClassFromId( currentId );
                    media = Config.getCfg().getMediaFromId( currentId );
                    obj = (BusinessObject) objMgr.getBusObj( media,
                                                             currentId,
                                                             classType );
                    if ( obj instanceof ObservationBlock ) {
                        v.addElement( obj );
                    }
                }
                catch ( ObjectNotFoundException ex) {
                    ex.printStackTrace();
                    ErrorMessages.announceNoObject( null, ex);
                    return null;
                }
                catch ( ObjectIOException ex) {
                    ErrorMessages.announceIOError( null, ex );
                    return null;
                }
            }

            // Copies the Vector into a typed array in the same order.
            ObservationBlock [] obs =
                new ObservationBlock[ v.size() ];
            for (int i = 0; i < v.size(); i++ ) {
                obs[i] = (ObservationBlock)v.elementAt(i);
            }
            return obs;
        }

    } // IncrementalLoading
}
