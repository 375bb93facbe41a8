/*
 * Copies the one object held on the application's local clipboard (a target, constraint set,
 * observation description, acquisition template or user comments) into the observation or
 * calibration blocks of a folder grid. actionPerformedImpl checks the clipboard, the selection and
 * the instrument, asks for confirmation, and then hands an IncrementalSynchronise to
 * P2PPIncrementalActionAutomaton. The inner class handles one block id per performStep call and
 * shows the collected errors in endOfAction. The error counter, the log buffer and the finished
 * flag are static. They are reset at the start of each action and shared with the inner class.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.BOSelection;
import org.renvivel.ohs.phase2.apps.p2pp.FolderGridView;
import org.renvivel.ohs.phase2.apps.p2pp.LocalClipboard;
import org.renvivel.ohs.phase2.apps.p2pp.MainWindow;
import org.renvivel.ohs.phase2.apps.p2pp.MenuGroups;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * The view and the mode are per instance. The counters, the log and the log window are static, so
 * every instance of this action shares them.
 */
public class SynchronizeAction extends ActionSuperclass {

   private FolderGridView folderView_;

   /**
    * When false, only the objects selected in the grid are synchronised; when true, every object
    * shown in the grid is.
    */
   private boolean syncFolder_ = false;
   /**
    * Incremented for each block skipped because it is checked in, and tested by showFinalMsg to
    * decide whether the log window appears.
    */
   private static int nb_errs=0;
   private static int nb_good=0;
   /**
    * Set after the step for the last array index; from then on getNumStepsRemaining returns 0 and
    * performStep does nothing.
    */
   private static boolean finished=false;
   /**
    * Collects one line per refused block; a new buffer is created at each action start.
    */
   private static StringBuffer sb_log=null;
   /**
    * A single log window reused by every run: it is cleared and hidden at start and filled and
    * shown by showFinalMsg.
    */
   private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("Paste Action error log");

   /**
    * The flavor's human-presentable name, read later by doSynchronisation to recognise a
    * "UserComments" paste.
    */
   private String syncName_;
 

   /**
    * The logger's class is looked up through the cached-class pattern, so loadClass runs only when
    * the cache is still null.
    */
   static private Category stdlog_ = 
   Category.
         getInstance(SynchronizeAction.synchronizeActionClass==null ?
              SynchronizeAction.synchronizeActionClass =
              loadClass("org.renvivel.ohs.phase2.apps.p2pp.actions.SynchronizeAction") :
              SynchronizeAction.synchronizeActionClass);
     /**
    * Creates a new instance of SynchronizeAction
    * @param view the view supporting the action
    * @param name the name to be displayed on the action button
    */
   public SynchronizeAction(FolderGridView view, String name, boolean syncFolder) {

      super(view, name);

      folderView_ = view;
      syncFolder_ = syncFolder;

   }

   /**
    * Validates the paste in order: clipboard not empty, ids not empty, instrument matching. Each
    * failed check shows a dialog and returns before anything is changed.
    */
   public void actionPerformedImpl(ActionEvent event) {
      // Action defined for the items of the submenu of the paste menu item

      Long[] ids;
      // The shared static state still holds the previous run's values, so it must be reset before
      // any step runs.
      nb_errs = 0;
      nb_good = 0;
      finished = false;
      sb_log = new StringBuffer();
      fileMenu_.clearTextArea();
      fileMenu_.setVisible(false);
 

      Transferable tobeSynch =
            LocalClipboard.CLIPBOARD.getContents(this);

     Object[] options = {"Yes","No","Cancel"};

      // Nothing has been copied, so there is nothing to synchronise; the user is told which copy
      // actions fill the clipboard.
      if (tobeSynch == null) {
         String[] text = {
            "No object was copied to the clipboard",
            "Select Copy Target, Copy OD, Copy CS or Copy Acquisition ",
            "from the details view if you want to Synchronise data."
         };
         JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                       text,
                                       "Clipboard is empty",
                                       JOptionPane.OK_OPTION);
         return;
      }


      // The class shown in the grid picks the branches below and the type passed to Persistence
      // when loading each id.
      Class<? extends SimpleStorableObject> paste_type = folderView_.getDisplayedObjectClass();

      BusinessObject busObj_paste =null;
      if (!syncFolder_) {
         ids = folderView_.getAllSelected();
      } else {
         ids = folderView_.getAll();
      }

      // An empty selection (or an empty folder when syncFolder_ is true) stops the action with a
      // dialog.
      if (ids.length == 0) {
         String[] text = {
            "There are no selected " +
               SimpleStorableObject.getDisplayName(paste_type),
            "Which objects should be Synchronised?"
         };
         JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                       text,
                                       "No " +
                                          SimpleStorableObject.getDisplayName(paste_type) +
                                          " selected",
                                       JOptionPane.OK_OPTION);
         return;
      }

      // fetch the contents of the clipboard and check whether the data
      // can be synchronised
      DataFlavor busObjFlavor =
            ((BOSelection) tobeSynch).getSelectedFlavor();

      Object contentsOfClipboard = null;
      // Must be set before the steps run, since doSynchronisation compares it with "UserComments".
      syncName_ = busObjFlavor.getHumanPresentableName();



      // If getTransferData throws, contentsOfClipboard stays null, so none of the type checks
      // below match.
      try {
         contentsOfClipboard = tobeSynch.getTransferData(busObjFlavor);

      } catch (IOException ioe) {
      } catch (UnsupportedFlavorException ufe) {}

      // Templates and observation descriptions belong to an instrument. The instrument name is
      // compared with the instrument code of the folder's observing run; for example, an OD for
      // instrument A pasted into a run using B is refused.
      if(contentsOfClipboard instanceof TemplateSignature ||
            contentsOfClipboard instanceof ObservationDescription){ // check that the instrument is the same

         String destInstrument=null;
         if(contentsOfClipboard instanceof TemplateSignature)
            destInstrument=((TemplateSignature)contentsOfClipboard).getInstrumentName();
         if(contentsOfClipboard instanceof ObservationDescription)
            destInstrument=((ObservationDescription)contentsOfClipboard).getInstrument();

         if(!destInstrument.equals(folderView_.getFolder().findObsRun().getInstCode())){
            String[] text = {
            "The destination observing run ",
               "uses a different instrument.",
               " ",
               "Synchronisation failed."
            };
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                          text,
                                          "Synchronisation failed",
                                          JOptionPane.OK_OPTION);
            return;
         }
      }

      // Only set for business objects; other clipboard contents leave it null.
      String nameObj=null;

      if (contentsOfClipboard instanceof BusinessObject)
            nameObj = ((BusinessObject) contentsOfClipboard).getName();
      String dest=null;

      // describe the clipboard contents for the confirmation message
      // checks on Target for ObservationBlock

      if (paste_type.equals(observationBlockClass == null ?
                                        observationBlockClass =
                                        loadClass("org.renvivel.ohs.dfs.ObservationBlock") :
                                        observationBlockClass)) {
         // For an ObservationBlock grid the label names the kind of pasted object; a template is
         // labelled by its template name.
         if (contentsOfClipboard instanceof Target){
            dest="Target : "+nameObj;
         }
         else if(contentsOfClipboard instanceof ConstraintSet)
            dest="ConstraintSet : "+nameObj;
         else if(contentsOfClipboard instanceof TemplateSignature)
            dest="Acquisiton Template : "+
                  ((TemplateSignature)contentsOfClipboard).getTemplateName();

      } else if (paste_type.equals((calibrationBlockClass == null ?
                                        calibrationBlockClass =
                                        loadClass("org.renvivel.ohs.dfs.CalibrationBlock") :
                                        calibrationBlockClass)) ||
                 paste_type.equals(((observationBlockClass == null ?
                                        observationBlockClass =
                                        loadClass("org.renvivel.ohs.dfs.ObservationBlock") :
                                        observationBlockClass)))) {

         // An ObservationBlock grid is always caught by the first branch, so this branch runs only
         // for CalibrationBlock grids.
         if (contentsOfClipboard instanceof ObservationDescription){
            dest = "ObsDesc : " + nameObj;
         }
         else if (syncName_.equals("UserComments")){
            // Comments are recognised by the flavor name rather than by the object's type.
            dest = "Comments";
         }


      }
      ObservationDescription the_OD=null;

      // Message to be displayed
      String message=null;
      // The wording follows the mode: the selected objects, or everything in the folder.
      if (!syncFolder_)
         message = "Do you want to synchronise the " + SimpleStorableObject.
                   getDisplayName(paste_type) + "(s)" +
                   "\nselected in the grid with " + dest + "\n";
      else
         message = "Do you want to synchronise the " + SimpleStorableObject.
                   getDisplayName(paste_type) + "(s)" +
                   "\nin this folder with " + dest + "\n";

     // showOptionDialog returns the index of the chosen option: 0 is Yes, 1 is No, 2 is Cancel,
     // and -1 if the dialog is closed. Only 0 starts the synchronisation.
     switch (JOptionPane.showOptionDialog(folderView_, message,
                                          "Synchronise",
                                          JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.INFORMATION_MESSAGE, null,
                                          options,
                                         options[0])) {
         // Yes: wraps the ids and the clipboard object in a step object and starts the automaton,
         // with the top-level window cast to MenuGroups.
         case 0:
           /*  if syncFolder_==false then synchronise those objects selected
            *  in the grid else synchronise all objects displayed
            *  in the grid.
            */

            new P2PPIncrementalActionAutomaton(new IncrementalSynchronise(paste_type,
               Media.LOCAL,
               ids,
               contentsOfClipboard),
            (MenuGroups)folderView_.getTopLevelAncestor(),
            "Synchronise....");

            break;

         case 1: // No : do nothing

            break;

         }

   }



   /**
    * An inner (non-static) class, so showFinalMsg can reach folderView_ of the enclosing action.
    */
   public class IncrementalSynchronise implements IncrementalAction {
   //incremental synchronise copy of BusinessObjects
   // operation by step

      private Persistence mMgr_;
      private Media device_;
      private Class objType_;
      private Long[] idLongs_;
      /**
       * Counts the non-null ids; for example {5, null, 7} gives 2.
       */
      private int objCount_;
      private boolean deepCopy_;
      private DirectoryNode dir_;
      private boolean failedCopy_;
      private Object obj_;

      public IncrementalSynchronise(Class objectclass_,
                                    Media device,
                                    Long[] idLongs,
                                    Object BusObj) {

         // All blocks are loaded through the Persistence singleton from device_.
         mMgr_ = Persistence.getInstance();

         objType_ = objectclass_;
         idLongs_= idLongs;
         device_ = device;
         obj_=BusObj;
         objCount_ = 0;
         for (int i = 0; i < idLongs.length; i++)
            if (idLongs[i] != null)
               objCount_++;

      }

      /**
       * Returns 0 once finished is set. Otherwise the count comes from ObjUtils.howManyNotNull
       * over the ids and the current step.
       */
      public int getNumStepsRemaining(int stepId) {   //Return the number of steps in the process

         if(finished==false){
            return ObjUtils.howManyNotNull(idLongs_, stepId);
         }else{
            return 0;
         }
      }

      /**
       * stepId indexes idLongs_, and null entries are skipped. The finished flag is set at the
       * last index whether or not that entry was null; for example, with three ids it is set when
       * stepId is 2.
       */
      public void performStep(int stepId) {   //Synchronise one object per step
         if(finished==false){
            // The Long is unboxed to the long that doSynchronisation takes.
            if (idLongs_[stepId] != null){
              doSynchronisation(idLongs_[stepId]);
            }
         }
         if(stepId+1==idLongs_.length){
            finished=true;
         }
      }

      public void startOfAction() {}
 

      /**
       * Runs after the steps, so the error dialog reflects every block processed.
       */
      public void endOfAction() {
         showFinalMsg();
      }
      /**
       * Loads the block of type objType_ with this oid and applies the clipboard object according
       * to its type. A checked-in block is only logged.
       */
      public void doSynchronisation(long oid){

         try {
            BusinessObject busObj = (BusinessObject) mMgr_.getBusObj(device_,
               oid,
               objType_);

            // A checked-in block is left unchanged: one log line is written and nb_errs is
            // incremented, and the paste moves on to the next step.
            if (busObj.isCheckedIn()) {
               sb_log.append(busObj.getName() +
                             ": Can not paste, Business Object is locked!\n");
               nb_errs += 1;
               return;
            }

            // Observation blocks take targets, constraint sets and templates; a target or
            // constraint set copies its simple properties into the block's own instance.
            if (objType_.equals(((observationBlockClass == null ?
                                        observationBlockClass =
                                        loadClass("org.renvivel.ohs.dfs.ObservationBlock") :
                                        observationBlockClass)))) {
               ObservationBlock ob_paste = (ObservationBlock) busObj;

               if (obj_ instanceof BusinessObject) {

                  // The list of properties comes from the source object, and copyProperties writes
                  // them into the destination.
                  String[] propsToCopy = ((BusinessObject)obj_).simpleProperties();

                  if (obj_ instanceof Target)
                     ((BusinessObject)obj_).copyProperties(propsToCopy,
                        ob_paste.getTarget());
                  else if (obj_ instanceof ConstraintSet)
                     ((BusinessObject)obj_).copyProperties(propsToCopy,
                        ob_paste.getConstraintSet());

                } else if (obj_ instanceof TemplateSignature) {
                   // Each block receives its own TemplateSignature, built with the copy
                   // constructor from the clipboard template.
                   ob_paste.setTemplateSignature( new TemplateSignature((TemplateSignature)obj_));

                   // for an acquisition template, update the target and
                   // ConstraintSet from any paramfile parameters
                    String templateType =((TemplateSignature)obj_).getTemplateType();
                    // Only acquisition templates feed paramfile parameters back into the block's
                    // target and constraint set.
                    if (templateType.equals("acquisition")) {
                      Parameter[] param = ((TemplateSignature)obj_).getParamList();
                      for (int i = 0; i < param.length; i++) {
                         // for each parameter check for a paramfile
                         String type = param[i].getType();
                         // A parameter of type "paramfile" is cast so that its file contents can
                         // be applied.
                         if (type.equals("paramfile")) {
                            ParamFileParameter param2 = (ParamFileParameter)param[i];
                            // Two separate try blocks, so a target failure still lets the
                            // constraint set update. Each failure shows a modal dialog per block
                            // and parameter.
                            try{
                               ob_paste.getTarget().updateFromParamFileParameter(param2);
                            }catch(Exception e){
                              String name = param2.getParameterName();
                              String msg="Error while synchronizing paramfile\n" +
                                  "attached to parameter " + name + ":\n" +
                                  e.getMessage()+
                                  "\nTarget info was not updated.";
                              JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
                                    msg,"Error in paramfile",JOptionPane.ERROR_MESSAGE);
                            }
                            try{
                               ConstraintSet c = ob_paste.getConstraintSet();
                               // A block without a constraint set skips the constraint set update.
                               if(c!=null)
                                  c.updateFromParamFileParameter(param2);
                            }catch(Exception e){
                              String name = param2.getParameterName();
                              String msg="Error while synchronizing paramfile\n" +
                                  "attached to parameter " + name + ":\n" +
                                  e.getMessage()+
                                  "\nConstraint Set info was not updated.";
                              JOptionPane.showMessageDialog(MainWindow.getPrincipalWindow(),
                                    msg,"Error in paramfile",JOptionPane.ERROR_MESSAGE);
                              }
                         }
                         double exec_time = CalibrationBlock.
                                            getCalculateExecutionTime((CalibrationBlock)busObj);

                      }
                   }
                }
              } //ob_paste

            // paste to a calibration block
             if (objType_.equals(observationBlockClass == null ?
                                        observationBlockClass =
                                        loadClass("org.renvivel.ohs.dfs.ObservationBlock") :
                                        observationBlockClass) ||
                 objType_.equals(calibrationBlockClass == null ?
                                        calibrationBlockClass =
                                        loadClass("org.renvivel.ohs.dfs.CalibrationBlock") :
                                        calibrationBlockClass)) {

                // ObservationBlock types also reach this block after the branch above, so they
                // pass through the comment and OD checks too.
                CalibrationBlock calBlkPaste = (CalibrationBlock) busObj;
 
                  // Comments are set from the clipboard object's string form, and the return ends
                  // the work for this block.
                  if (syncName_.equals("UserComments")) {
                  calBlkPaste.setUserComments(obj_.toString());
                  return;

                  }

               // An observation description copies its simple properties into the block's own OD.
               if (obj_ instanceof ObservationDescription) {
                  String[] propsToCopy = ((BusinessObject)obj_).simpleProperties();
                  ((BusinessObject)obj_).copyProperties(propsToCopy,
                                                      ((CalibrationBlock) busObj).getOd());

                  double exec_time = CalibrationBlock.
                                     getCalculateExecutionTime((CalibrationBlock)busObj);

                }

             }

            //catch errors
          }  catch (ObjectNotFoundException notFound) {
             // Not-found and I/O errors go to the announce methods of the superclass. The three
             // reflective exceptions end this step with no message and no count.
             announceNoObject(notFound);
          } catch (ObjectIOException ioe) {
             announceIOError(ioe);
          } catch (IllegalAccessException ia_exc) {
          } catch (NoSuchMethodException nsm_exc) {
          } catch (InvocationTargetException it_exc) {

          }
       }

       /**
        * Does nothing when nb_errs is 0. Otherwise it fills the shared log window, sizes it to
        * 600x400 and shows it, then opens a modal dialog over the folder's top-level window.
        */
       public void showFinalMsg(){
          String[] text;

          if (nb_errs != 0) {
            fileMenu_.setTextArea(sb_log.toString());
            fileMenu_.setSize(new Dimension(600,
                  400));
            fileMenu_.setVisible(true);
            String[] text2 = {
             "Errors have been detected! Please consult\nthe log window for further information.",
             " ",
             ""};
            text=text2;
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                    text,
                                    "Paste action",
                                    JOptionPane.OK_OPTION);
 
             
          }
       }
   }

/** Used by the reflective classforname method.
  */
 
    static Class synchronizeActionClass;
    /**
     * Cached Class objects, filled on first use by the conditional expressions that call
     * loadClass.
     */
    static Class observationBlockClass;
    static Class calibrationBlockClass;
    /**
     * Converts a ClassNotFoundException into an unchecked NoClassDefFoundError, so the lookups can
     * sit in static initialisers and expressions without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
