/*
 * Swing action that writes the INS.ADP and INS.ADM parameter files of selected calibration blocks
 * into a directory the user picks. After checking that something is selected and that the chosen
 * directory is writable, it hands an IncrementalDump to IncrementalActionAutomaton. Each step
 * loads one object from the database as a CalibrationBlock and scans the parameter list returned
 * by firstTS(). For each parameter whose name contains INS.ADP or INS.ADM it calls dumpFilename,
 * which writes the parameter's value to a file named by that parameter inside the directory.
 * Errors in a step are shown in a dialog, and that step ends there.
 */
package org.renvivel.ohs.phase2.apps.masktracker.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * An action to dump the INS.ADP / INS.ADM parameter files of the selected
 * object(s) to a directory.
 *
 */

public class DumpMaskAdpAdmData extends ActionSuperclass
{

   /**
    * Supplies the selected ids and is the parent for every dialog and error report.
    */
   private ObjectContainer objectContainer_;

   /**
    * Static, so the directory chosen last is kept between uses of the action within the same JVM.
    */
   private static SwingFileChooser fileChooser_ = new SwingFileChooser();

   static {
      // Initialise the file chooser to show the parameter file directory
      //
      File f = new File(AppConfig.getAppConfig().getParameterDir());
      // Opens in the parent of the parameter directory with that directory preselected; the
      // configured path must have a parent component, since getParent returns null otherwise and
      // the File constructor then throws NullPointerException while the class loads.
      fileChooser_.setCurrentDirectory(new File(f.getParent()));
      fileChooser_.setSelectedFile(f);
   }

   /** 
    * Creates a new instance of DumpMaskAdpAdmData
    */
   public DumpMaskAdpAdmData(ObjectContainer objectContainer, JFrame parent) {
      /* Invoke the constructor of the super-class */
      super(parent, "Dump Adp/Adm...");
      // This constructor gives the frame to the superclass, while dialogs still use the
      // container's top-level ancestor.
      objectContainer_ = objectContainer;
   }
   /** 
    * Creates a new instance of DumpMaskAdpAdmData
    */
   public DumpMaskAdpAdmData(ObjectContainer objectContainer) {
      /* Invoke the constructor of the super-class */
      super((JComponent) objectContainer, "Dump Adp/Adm...");
      objectContainer_ = objectContainer;
   }

   /* (non-Javadoc)
    * @see org.renvivel.ohs.apps.actions.ActionSuperclass#actionPerformedImpl(java.awt.event.ActionEvent)
    */
   public void actionPerformedImpl(ActionEvent ae) {

      // Unlike the discarding report, these ids are not deduplicated, so a repeated id is dumped
      // twice and rewrites the same files.
      Long[] idLongs = objectContainer_.getAllSelected();

      if (idLongs != null && idLongs.length > 0) {
         // Select the dir
         //
         fileChooser_.setFileSelectionMode(
            javax.swing.JFileChooser.DIRECTORIES_ONLY);
         int answer =
            fileChooser_.showDialog(
               objectContainer_.getTopLevelAncestor(),
               "Select Dump Directory");
         // Only APPROVE_OPTION leads to a dump; any other answer returns without doing anything.
         if (answer == JOptionPane.CANCEL_OPTION
            || answer == JFileChooser.ERROR_OPTION) {
            return;
         } else if (answer == JFileChooser.APPROVE_OPTION) {
            final File dumpFile = fileChooser_.getSelectedFile();
            // canWrite is also false when the path does not exist, so a newly typed directory name
            // is rejected with the permissions dialog.
            if (dumpFile.canWrite()) {
               // The absolute path is fixed here, so later changes to the shared chooser do not
               // affect this dump.
               new IncrementalActionAutomaton(
                  new IncrementalDump(idLongs, dumpFile.getAbsolutePath()),
                  (JFrame) objectContainer_.getTopLevelAncestor(),
                  "Dumping Adp/Adm...");
            } else {
               javax.swing.JOptionPane.showMessageDialog(
                  objectContainer_.getTopLevelAncestor(),
                  new Object[] { "No write permissions to export to this directory" },
                  "No write permisssions",
                  javax.swing.JOptionPane.ERROR_MESSAGE);
            }
         }
      } else {
         // Inform the user that nothing valid has been selected.
         //
         javax.swing.JOptionPane.showMessageDialog(
            objectContainer_.getTopLevelAncestor(),
            new Object[] {
               "There are no selected OB's",
               " ",
               "You must first select OB items in the list" },
            "Nothing selected",
            javax.swing.JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
   *
   * Dumps the Adp/Adm parameter files of each selected object.
   *
   */
   public class IncrementalDump implements IncrementalAction {
      private Long[] idLongs_;

      /**
       * Collects the name of every parameter dumped, across all steps of this dump.
       */
      private Vector dumpVec = new Vector();
      private String dumpPath;

      /** 
       * Creates a new IncrementalDump object.
       */
      public IncrementalDump(Long[] idLongs, String path) {
         idLongs_ = idLongs;
         dumpPath = path;
      }
      /* (non-Javadoc)
       * @see org.renvivel.ohs.apps.actions.IncrementalAction#getNumStepsRemaining(int)
       */
      public int getNumStepsRemaining(int stepsDone) {
         return ObjUtils.howManyNotNull(idLongs_, stepsDone);
      }

      /* (non-Javadoc)
       * @see org.renvivel.ohs.apps.actions.IncrementalAction#startOfAction()
       */
      public void startOfAction() {
      }

      /* (non-Javadoc)
       * @see org.renvivel.ohs.apps.actions.IncrementalAction#endOfAction()
       */
      public void endOfAction() {
      }

      /* (non-Javadoc)
       * @see org.renvivel.ohs.apps.actions.IncrementalAction#performStep(int)
       */
      public void performStep(int step) {
         // The concrete class is resolved from the id; it must be a CalibrationBlock type for the
         // cast below, or a ClassCastException escapes the step, because it is not among the
         // caught exceptions.
         ObjectManager objMgr = ObjectManager.getObjectManager();
         Class cbType =
            Config.getCfg().getClassFromId(idLongs_[step]);
         try {

            // Retrieve the parameters of the first CalibrationBlockTS
            //
            System.out.println("Object Type "+cbType);
            
            // Only the parameter list returned by firstTS() is examined.
            Parameter[] dpArray = 
                ((CalibrationBlock) (objMgr.getBusObj(Media.DBASE, idLongs_[step].longValue(),cbType))).firstTS().getParamList();

            // Dump every INS.ADP / INS.ADM parameter file
            //
            for (int i = 0; i < dpArray.length; i++) {
               // This is a substring match, so any name containing INS.ADP or INS.ADM anywhere
               // qualifies; each such parameter must be a ParamFileParameter for the cast.
               if (dpArray[i].getName().indexOf("INS.ADP") != -1
                  || dpArray[i].getName().indexOf("INS.ADM") != -1) {
                  // An IOException here leaves the loop, so the remaining matching parameters of
                  // the same object are not written.
                  dumpFilename((ParamFileParameter) dpArray[i], dumpPath);
                  dumpVec.addElement(dpArray[i].getName());
               }
            }
         } catch (ObjectNotFoundException e) {
            ErrorMessages.announceNoObject(objectContainer_.getTopLevelAncestor(), e);
         } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(objectContainer_.getTopLevelAncestor(), e);
         } catch (IOException ioEx) {
            ErrorMessages.announceIOError(objectContainer_.getTopLevelAncestor(), ioEx);
         }
      }
   }

   /**
    * Writes dp's value into path under dp's file name after checking, through canonical paths,
    * that the target stays inside path; a null or empty file name writes nothing. For example,
    * path /tmp/out with file name ../x resolves to /tmp/x, which does not start with /tmp/out/, so
    * an IOException is thrown.
    */
   public static void dumpFilename(ParamFileParameter dp, String path)
      throws IOException
   {
      String targetList = dp.getFilename();

      if (targetList != null && targetList.length() > 0) {

         // Open a file output stream for the filename
         //
         File dumpFile = new File(path + File.separator + targetList);
         // A separator is appended when it is missing so that a base of /tmp/out does not also
         // accept sibling paths such as /tmp/outer/x.
         String basePath = new File(path + File.separator).getCanonicalPath();
         if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
         }
         if (!dumpFile.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Parameter file name " + targetList
               + " does not lie within the dump directory");
         }
         // Any existing file of that name is overwritten, and getBytes() encodes the value in the
         // platform default charset.
         FileOutputStream fos = new FileOutputStream(dumpFile);

         fos.write(dp.getValue().getBytes());
         fos.close();
      }
   }

}
