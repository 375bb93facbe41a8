/*
 * Runs the editor's "Synchronise" command, which copies one object from the local clipboard into
 * several ObservationBlock or CalibrationBlock objects shown in a folder grid. actionPerformedImpl
 * checks the clipboard, the grid selection, the instrument and the sidereal-time support, and then
 * asks the user to confirm. On a yes, it hands an IncrementalSynchronise holding the chosen ids to
 * a P2PPIncrementalActionAutomaton. Each step loads one business object from local persistence and
 * overwrites the matching part of it. The per-run error count, the error log and the finished flag
 * are static fields, so they are shared by every instance and reset at the start of each run.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.FCS;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.TIS;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.BOSelection;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.LocalClipboard;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

public class SynchronizeAction extends ActionSuperclass
{

    /**
     * One logger for the class; used for debug output of clipboard failures and of the chosen sync
     * name.
     */
    private static Logger stdlog_ = Logger.getLogger( SynchronizeAction.class );

    /**
     * The grid this action works on; it supplies the ids, the displayed class, the folder's
     * observing run and the parent window for dialogs.
     */
    private FolderGridView folderView_;

    /**
     * When true, every object in the folder is synchronised; when false, only the objects selected
     * in the grid are.
     */
    private boolean syncFolder_ = false;

    /**
     * Count of objects that could not be changed during the current run; a non-zero value makes
     * showFinalMsg open the log window.
     */
    private static int nb_errs;

    private static int nb_good;

    /**
     * Set by performStep once the last array index has been handled; after that,
     * getNumStepsRemaining reports 0 and later steps do nothing.
     */
    private static boolean finished;

    /**
     * Collects one line per failed object during a run; it is replaced with a new buffer each time
     * actionPerformedImpl starts.
     */
    private static StringBuffer sb_log = null;

    /**
     * A single log window shared by all instances; it is created once and cleared and hidden at
     * the start of every run.
     */
    private static TextDisplayWidget fileMenu_;

    /**
     * The human-presentable name of the clipboard flavor; the strings "TimeIntervals",
     * "STTimeIntervals" and "UserComments" choose which part of a block is overwritten.
     */
    private String syncName_;

    /**
     * Class-level setup: zeroes the counters and builds the shared error-log window before any
     * instance exists.
     */
    static
    {
        nb_errs = 0;
        nb_good = 0;
        finished = false;
        fileMenu_ = new TextDisplayWidget( "Paste Action error log" );
    }

    /**
     * Both the grid and the display name go to ActionSuperclass; the grid is also kept locally for
     * the checks and dialogs below.
     */
    public SynchronizeAction( FolderGridView folderView, String name,
            boolean syncFolder )
    {
        super( folderView, name );
        folderView_ = folderView;
        syncFolder_ = syncFolder;
    }

    public void actionPerformedImpl( final ActionEvent event )
    {

        //check whether clipboard is empty
        nb_errs = 0;
        // Shared state is reset here, so a run must not start while an earlier run still has steps
        // pending, or that run's counters and log would be wiped.
        nb_good = 0;
        finished = false;
        sb_log = new StringBuffer();
        fileMenu_.clearTextArea();
        fileMenu_.setVisible( false );

        // A null result means nothing was copied; in that case the user is told which copy
        // commands fill the clipboard, and the method returns.
        Transferable contents = LocalClipboard.CLIPBOARD.getContents( this );

        // showOptionDialog returns the index of the chosen entry, so "Yes" gives 0, which equals
        // JOptionPane.YES_OPTION; "No" gives 1, "Cancel" gives 2, and closing the dialog gives -1.
        Object[] options =
                { "Yes", "No", "Cancel" };

        if ( contents == null )
        {
            JOptionPane.showMessageDialog(
                    folderView_.getTopLevelAncestor(),
                    new Object[]
                    { "No object was copied to the clipboard",
                            "Select Copy Target, Copy OD, Copy CS or Copy Acquisition ",
                            "from the details view if you want to Synchronise data." },
                    "Clipboard is empty", JOptionPane.ERROR_MESSAGE );
            return;
        }

        /* ============================================================ */
        /* Check what was selected for Synchronise, put it in a string. */
        /* ============================================================ */

        Class displayedObjectClass = folderView_.getDisplayedObjectClass();

        Long[] toBeProcessed;

        // With syncFolder_ false only the grid selection is used; otherwise every id in the folder
        // is used. An empty result stops the action with an error dialog.
        if ( !syncFolder_ )
        {
            toBeProcessed = folderView_.getAllSelected();
        }
        else
        {
            toBeProcessed = folderView_.getAll();
        }
        

        //check the number of selected objects
        if ( toBeProcessed.length == 0 )
        {
            // The same display name of the grid's class is used in both the message and the dialog
            // title, for example "No Observation Block selected".
            JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
                    new Object[]
                    { "There are no selected "
                            + SimpleStorableObject
                                    .getDisplayName( displayedObjectClass ),
                            "Which objects should be Synchronised?" },
                    "No "
                            + SimpleStorableObject
                                    .getDisplayName( displayedObjectClass )
                            + " selected", JOptionPane.ERROR_MESSAGE );
            return;
        }

        /* ================================= */
        /* Check what was in the clipboard   */
        /* ================================= */

        //get current clipboard object; there should be only one!

        Object selectedObj = null;
        DataFlavor selectedFlavor;

        // The clipboard contents are cast to BOSelection, whose selected flavor decides both which
        // object is read and the value of syncName_.
        selectedFlavor = ( (BOSelection) contents ).getSelectedFlavor();

        syncName_ = selectedFlavor.getHumanPresentableName();
        // If reading the data fails, the exception is only logged and selectedObj stays null; none
        // of the later instanceof checks match a null object.
        try
        {
            selectedObj = contents.getTransferData( selectedFlavor );
        }
        catch( IOException e )
        {
            stdlog_.debug( e );
        }
        catch( UnsupportedFlavorException e )
        {

            stdlog_.debug( e );
        }

        /* Check that the instrument of selectedObj is the same as the    */
        /* current obs run for new acquisition and od copy                */
        if ( selectedObj instanceof TemplateSignature
                || selectedObj instanceof ObservationDescription )
        {
            // Templates report their instrument through getInstrumentName and observation
            // descriptions through getInstrument; either value must equal the instrument code of
            // the folder's observing run.
            String instName = null;
            if ( selectedObj instanceof TemplateSignature )
            {
                instName = ( (TemplateSignature) selectedObj )
                        .getInstrumentName();
            }
            if ( selectedObj instanceof ObservationDescription )
            {
                instName = ( (ObservationDescription) selectedObj )
                        .getInstrument();
            }
            // A mismatch, for example a template for one instrument pasted into a run of another,
            // ends the action before anything is changed.
            if ( !instName.equals( folderView_.getFolder().findObsRun()
                    .getInstCode() ) )
            {
                JOptionPane
                        .showMessageDialog(
                                folderView_.getTopLevelAncestor(),
                                new Object[]
                                { "The destination observing run ",
                                        "uses a different instrument.", " ",
                                        "Synchronisation failed." },
                                "Synchronisation failed",
                                JOptionPane.ERROR_MESSAGE );
                return;
            }
        }

        /* Check that current obs run is using ST when synchronizing sidereal time */
        if ( syncName_.equals( "STTimeIntervals" ) )
        {
            // Sidereal-time intervals can be pasted only when AppConfig reports ST support for the
            // destination run's instrument code.
            String instCode = folderView_.getFolder().findObsRun()
                    .getInstCode();
            if ( !AppConfig.getAppConfig().hasSTTime( instCode ) )
            {
                JOptionPane
                        .showMessageDialog(
                                folderView_.getTopLevelAncestor(),
                                new Object[]
                                { "The destination observing run ",
                                        "does not use Sidereal Time ", " ",
                                        "Synchronisation failed." },
                                "Synchronisation failed",
                                JOptionPane.ERROR_MESSAGE );
                return;
            }
        }

        // Only business objects carry a name; for other clipboard objects objName stays null and
        // is not used in the description.
        String objName = null;
        if ( selectedObj instanceof BusinessObject )
        {
            objName = ( (BusinessObject) selectedObj ).getName();
        }

        String description = null;
        // The description that names the clipboard object is built from its type only when the
        // grid shows observation blocks. An observation description, and then user comments,
        // override any earlier text, so "UserComments" always wins.
        if ( displayedObjectClass.equals( ObservationBlock.class ) )
        {
            if ( selectedObj instanceof Target )
            {
                description = "Target : " + objName;
            }
            else if ( selectedObj instanceof ConstraintSet )
            {
                description = "ConstraintSet : " + objName;
            }
            else if ( selectedObj instanceof TemplateSignature )
            {
                description = "Acquisiton Template : "
                        + ( (TemplateSignature) selectedObj ).getTemplateName();
            }
            else if ( selectedObj instanceof FCS )
            {
                description = "Finding Charts";
            }
            else if ( selectedObj instanceof TIS )
            {
                if ( syncName_.equals( "STTimeIntervals" ) )
                {
                    description = "Sidereal Time Intervals";
                }
                else
                {
                    description = "Time Intervals";
                }
            }
        }
        if ( selectedObj instanceof ObservationDescription )
        {
            description = "ObsDesc : " + objName;
        }
        if ( syncName_.equals( "UserComments" ) )
        {
            description = "Comments";
        }

        /* ================================================ */
        /* Request synchronisation action with user.         */
        /* Put up a dialog to ask confirmation.             */
        /* ================================================ */

        String message;

        // The wording tells the user whether the grid selection or the whole folder will be
        // changed, as decided by syncFolder_.
        if ( !syncFolder_ )
        {
            message = "Do you want to synchronise the "
                    + SimpleStorableObject.getDisplayName( displayedObjectClass )
                    + "(s)" + "\nselected in the grid with " + description
                    + "\n";
        }
        else
        {
            message = "Do you want to synchronise the "
                    + SimpleStorableObject.getDisplayName( displayedObjectClass )
                    + "(s)" + "\nin this folder with " + description + "\n";
        }

        // The dialog is centred on the grid component itself, while the other dialogs use its
        // top-level window.
        int result = JOptionPane.showOptionDialog( folderView_, message,
                "Synchronise", JOptionPane.DEFAULT_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, options, options[0] );

        /* If yes then synchronise the objects incrementally. */

        switch ( result )
        {
        // Only "Yes" starts the work; "No", "Cancel" and closing the dialog all end the action
        // with nothing changed.
        case JOptionPane.YES_OPTION:
        {
            // The top-level window must be a MenuGroups for this cast. The automaton receives the
            // id array, and the Media.LOCAL device means objects are loaded from local storage.
            new P2PPIncrementalActionAutomaton(
                    new IncrementalSynchronise( displayedObjectClass,
                            Media.LOCAL, toBeProcessed, selectedObj ),
                    (MenuGroups) folderView_.getTopLevelAncestor(),
                    "Synchronise....");

            break;
        }
        default:

            break;
        }
    }

    /**
     * Applies the clipboard object to one id per step. It reads the outer class's static counters
     * and log, and it uses syncName_ and folderView_ from the enclosing action.
     */
    public class IncrementalSynchronise implements IncrementalAction
    {
        /**
         * The persistence singleton from which each block is loaded by id, device and class.
         */
        private Persistence mMgr_ = Persistence.getInstance();

        private Long[] idLongs_;

        private Class objType_;

        private Media device_;

        private boolean deepCopy_;

        private DirectoryNode dir_;

        private boolean failedCopy_;

        private Object obj_;

        /**
         * Number of non-null entries in the id array; for example, ids {5, null, 7} give 2.
         */
        private int objCount_;

        public IncrementalSynchronise( final Class objType, final Media device,
                final Long[] idLongs, final Object obj )
        {

            objType_ = objType;
            idLongs_ = idLongs;
            device_ = device;
            obj_ = obj;
            objCount_ = 0;
            // Null entries are skipped when counting, which matches performStep, which also skips
            // null ids.
            for ( int i = 0; i < idLongs.length; i++ )
            {

                if ( idLongs[i] != null )
                    objCount_++;
            }
        }

        /**
         * Before the finished flag is set, the count is given by ObjUtils.howManyNotNull over the
         * id array from the given index.
         */
        public int getNumStepsRemaining( final int index )
        {
            if ( !finished )
                return ObjUtils.howManyNotNull( idLongs_, index );
            else
                return 0;

        }

        /**
         * A null id still uses up its index. The step at the last index sets the finished flag
         * even if that entry is null; for example, with three ids the call with index 2 ends the
         * run.
         */
        public void performStep( final int index )
        {
            if ( !finished )
            {
                if ( idLongs_[index] != null )
                {
                    doSynchronisation( idLongs_[index] );
                }
            }
            if ( index + 1 == idLongs_.length )
                finished = true;

        }

        public void startOfAction()
        {
        }

        /**
         * The only end-of-run work is the error summary, so the log is shown only after every step
         * has run.
         */
        public void endOfAction()
        {
            showFinalMsg();
        }

        /**
         * Loads the block and, unless it is checked in, overwrites the part chosen by the
         * clipboard object's type and syncName_. A checked-in block is only logged and counted as
         * an error; any other displayed class returns without a change.
         */
        public void doSynchronisation( final long id )
        {
            /* Get a copy of selected business object from the persistence service   */

            BusinessObject busObj;
            try
            {
                // The cast assumes persistence returns a BusinessObject for the grid's class; the
                // not-found and I/O failures are reported by the catch blocks at the end.
                busObj = (BusinessObject) mMgr_
                        .getBusObj( device_, id, objType_ );
                // A checked-in block is treated as locked: one log line is added and nb_errs
                // rises, which later makes the log window appear.
                if ( busObj.isCheckedIn() )
                {

                    sb_log.append( busObj.getName()
                            + ": Can not paste, Business Object is locked!"
                            + "\n" );

                    nb_errs++;
                }
                else
                {

                    // Each test below looks at the clipboard object's type, so one step applies
                    // only the branch for that type.
                    if ( objType_.equals( ObservationBlock.class ) )
                    {
                        ObservationBlock obsBlock = (ObservationBlock) busObj;

                        // Targets and constraint sets are not replaced; their simple properties
                        // are copied into the block's own Target or ConstraintSet, so that
                        // object's identity is kept.
                        if ( obj_ instanceof BusinessObject )
                       {
                            String[] simpleProps = ( (BusinessObject)obj_ )
                                    .simpleProperties();

                            if ( obj_ instanceof Target )
                            {
                                ( (BusinessObject)obj_ ).copyProperties(
                                        simpleProps, obsBlock.getTarget() );
                            }
                            else if ( obj_ instanceof ConstraintSet )
                            {
                                ( (BusinessObject)obj_ ).copyProperties(
                                        simpleProps, obsBlock
                                                .getConstraintSet() );
                            }

                        }
                        else if ( obj_ instanceof TemplateSignature )
                        {
                            // The block gets its own copy of the template signature, made with the
                            // copy constructor, rather than a reference to the clipboard object.
                            obsBlock
                                    .setTemplateSignature( new TemplateSignature(
                                            (TemplateSignature) obj_ ) );

                            //what about attached files : paramfiles

                            if ( ( (TemplateSignature) obj_ ).getTemplateType()
                                    .equals( "acquisition" ) )
                            {

                                // For acquisition templates, each parameter of type "paramfile"
                                // may also carry target and constraint data, which is pushed into
                                // the block's Target and ConstraintSet.
                                Parameter[] params = ( (TemplateSignature) obj_ )
                                        .getParamList();
                                for ( int i = 0; i < params.length; i++ )
                                {
                                    if ( params[i].getType().equals(
                                            "paramfile" ) )
                                    { // it is a param file.
                                        ParamFileParameter pfp = (ParamFileParameter) params[i];
                                        // Each update has its own try block, so a failure on the
                                        // target still lets the constraint set update run. Such
                                        // failures show a dialog but are not added to nb_errs or
                                        // the log.
                                        try
                                        {
                                            obsBlock
                                                    .getTarget()
                                                    .updateFromParamFileParameter(
                                                            pfp );
                                        }
                                        catch( Exception e )
                                        {
                                            String pfName = pfp
                                                    .getParameterName();
                                            String message = "Error while synchronizing paramfile\n"
                                                    + "attached to parameter "
                                                    + pfName
                                                    + ":\n"
                                                    + e.getMessage()
                                                    + "\nTarget info was not updated.";
                                            JOptionPane.showMessageDialog(
                                                    MainWindow
                                                            .getPrincipalWindow(),
                                                    message,
                                                    "Error in paramfile",
                                                    JOptionPane.ERROR_MESSAGE );
                                        }
                                        // The constraint set is checked for null, but the target
                                        // call above has no such check.
                                        try
                                        {
                                            ConstraintSet cs = obsBlock
                                                    .getConstraintSet();
                                            if ( cs != null )
                                            {
                                                cs
                                                        .updateFromParamFileParameter( pfp );
                                            }
                                        }
                                        catch( Exception e )
                                        {
                                            String pfName = pfp
                                                    .getParameterName();
                                            String message = "Error while synchronizing paramfile\n"
                                                    + "attached to parameter "
                                                    + pfName
                                                    + ":\n"
                                                    + e.getMessage()
                                                    + "\nConstraint Set info was not updated.";
                                            JOptionPane.showMessageDialog(
                                                    MainWindow
                                                            .getPrincipalWindow(),
                                                    message,
                                                    "Error in paramfile",
                                                    JOptionPane.ERROR_MESSAGE );
                                        }
                                    }
                                }
                            }
                        }

                        // Finding charts are handled apart from the branches above and are
                        // attached to the block whatever the outcome of the on-disk copy.
                        if ( obj_ instanceof FCS )
                        {

                            FCS fcs = (FCS) obj_;
                            FindingChart[] findingCharts = fcs.getFcCharts();

                            //copy finding chart if needed.
                                ObservingRun run = folderView_.getFolder().findObsRun();
                                // The first chart's observing run is taken as the source run;
                                // files are written only when it differs from the run that owns
                                // this folder.
                                OHSPersistence opers = (OHSPersistence) OHSPersistence
                                        .getObjectManager();

                                /* only copy if copy from a different obsrun */
                                if ( run.getId() != findingCharts[0]
                                        .getObsRun().getId() )
                                {
                                    // Files are written under the destination run's root folder as
                                    // <checksum>.<type>, so the same chart image maps to the same
                                    // file name.
                                    String destPath = opers.getRootFolderPath( run );

                                    // Write out finding chart files.
                                    for ( int i = 0; i < findingCharts.length; i++ )
                                    {
                                    	byte[] fcData = findingCharts[i].getFcDataLocal(fcs.getRootName());
                                        
                                    	// The chart data is read locally through the FCS root name
                                    	// before the destination file is tested, so it is read
                                    	// even when the file already exists.
                                    	File destFile = new File( destPath
                                                + File.separator
                                                + findingCharts[i].getCheckSum()
                                                + "."
                                                + findingCharts[i].getFcType() );

                                        // An existing file with the same checksum name is kept,
                                        // which avoids writing identical chart data twice.
                                        if ( !destFile.exists() )
                                        {
                                            FileIOUtils.writeBinaryFile(
                                                    fcData, destFile );
                                        }
                                    }
                                }
                            
                            // The block takes the same FindingChart array as the clipboard FCS.
                            obsBlock.setFindingCharts( findingCharts );
                        }
                        
                        if ( obj_ instanceof TIS )
                        {

                            // The same interval array feeds either the ordinary or the sidereal
                            // setter, chosen by syncName_; any other name leaves both unchanged.
                            TimeInterval[] tis = ( (TIS) obj_ ).getTIs();

                            stdlog_.debug( "Syncname " + syncName_ );

                            if ( syncName_.equals( "TimeIntervals" ) )
                            obsBlock.setTimeIntervals( tis );
                            if ( syncName_.equals( "STTimeIntervals" ) )
                            obsBlock.setSTTimeIntervals( tis );
                           
                        }

                    }
                    else if ( !objType_.equals( CalibrationBlock.class ) )
                    {
                        // Any displayed type other than ObservationBlock or CalibrationBlock
                        // returns here without touching the object.
                        return;
                    }
                    
                    

                    if ( objType_.equals( ObservationBlock.class )
                            || objType_.equals( CalibrationBlock.class ) )
                    {

                        // For an ObservationBlock this cast needs ObservationBlock to be a
                        // CalibrationBlock subtype.
                        CalibrationBlock calBlock = (CalibrationBlock) busObj;

                        // Comments come from the clipboard object's toString() and end the step at
                        // once, so the observation-description copy below is skipped.
                        if ( syncName_.equals( "UserComments" ) )
                        {

                            calBlock.setUserComments( obj_.toString() );
                            return;
                        }
                        
                        // Simple properties of the clipboard observation description are copied
                        // into the block's own one. Execution time is then marked out of date,
                        // because the description it was based on has changed.
                        if (  obj_ instanceof ObservationDescription )
                        {

                            String[] properties = ( (BusinessObject) obj_ )
                                    .simpleProperties();
                            ( (BusinessObject) obj_ ).copyProperties(
                                    properties, ( (CalibrationBlock) busObj )
                                        .getOd() );
                            ( (CalibrationBlock) busObj )
                                    .setExecTimeUpToDate( false );

                        }

                         // Every path for an observation or calibration block ends here; the
                         // method changes the loaded object and returns nothing.
                         return;
                    }

                }
            }
            catch( ObjectNotFoundException e )
            {

                // A missing or unreadable object is reported through the inherited announce
                // helpers, and the step ends without counting an error.
                announceNoObject( e );
                return;
            }
            catch( ObjectIOException e )
            {
                announceIOError( e );
                return;
            }
            catch( IOException e )
            {
                announceIOError( e );
                return;
            }
            catch( IllegalAccessException e )
            {
                // Failures from the property copying are printed to standard error only; they
                // neither add to nb_errs nor appear in the log window.
                e.printStackTrace();
                return;
            }
            catch( NoSuchMethodException e )
            {
                e.printStackTrace();
                return;
            }
            catch( InvocationTargetException e )
            {
                e.printStackTrace();
                return;
            }

        }

        /**
         * Called from endOfAction once the whole run is over; it uses the counter and log filled
         * by doSynchronisation.
         */
        public void showFinalMsg()
        {
            // With errors, the accumulated log is shown in the shared 600x400 window and a dialog
            // points the user to it; a run with no errors shows nothing.
            if ( nb_errs != 0 )
            {
                fileMenu_.setTextArea( sb_log.toString() );
                fileMenu_.setSize( new Dimension( 600, 400 ) );
                fileMenu_.setVisible( true );

                JOptionPane.showMessageDialog( folderView_
                        .getTopLevelAncestor(), new Object[]
                { "Errors have been detected! Please consult"
                        + "\nthe log window for further information.", " ", "" },
                        "Paste action", JOptionPane.ERROR_MESSAGE );
            }
           

        }

    }
}
