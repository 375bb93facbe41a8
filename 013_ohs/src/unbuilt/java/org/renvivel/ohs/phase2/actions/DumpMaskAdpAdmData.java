package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * DumpMaskAdpAdmData.<br>
 *  Dumps the INS.ADP / INS.ADM file parameters of the selected OBs to a directory.
 */

public class DumpMaskAdpAdmData extends ActionSuperclass {


    private ObjectContainer objectContainer_;
    /**
     * The chooser is static, so the last chosen directory carries over between uses of this
     * action.
     */
    private static SwingFileChooser fileChooser_ = new SwingFileChooser();
        
    static {
        // The chooser opens in the parent of the parameter directory, with that directory
        // preselected.
        File paramFile = new File(AppConfig.getAppConfig().getParameterDir());
        fileChooser_.setCurrentDirectory(new File(paramFile.getParent()));
        fileChooser_.setSelectedFile(paramFile);
    }


    /**
     * Construct a DumpMaskAdpAdmData object.
     * @param objectContainer the ObjectContainer to use for frame.
     * @param frm             the JFrame to use.
     */
    public DumpMaskAdpAdmData(ObjectContainer objectContainer, JFrame frm) {
      super(frm,"Dump Adp/Adm...");
      objectContainer_ = objectContainer;
    }

    /**
     * Alternative constructor. <br>
     * 
     * @param  objectContainer     The object container that this action is associated with.
     *
     * @post  objectContainer_ is set to objectContainer.    
     */
    public DumpMaskAdpAdmData(ObjectContainer objectContainer) {

      super((JComponent)objectContainer,"Dump Adp/Adm...");
      objectContainer_ = objectContainer;
    }

    

  /**
   * Dump the ADP/ADM data.
   * Ask for a target directory and dump the selected OBs into it.
   * 
   */

  public void actionPerformedImpl(ActionEvent ev) {
    
    // fetch the selected items
    Long idLongs[] = objectContainer_.getAllSelected();
    // With no selection, the action shows an error and no chooser or dump is started.
    if (idLongs == null || idLongs.length==0) {
          JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
                    new Object[]
                    {
                    "There are no selected OB's"," ",
                    "You must first select OB items in the list"
                    },
                    "Nothing selected",
                    JOptionPane.ERROR_MESSAGE
          );
          return;
    }
    
    // The mode is set on each call because the chooser is shared.
    fileChooser_.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int response = fileChooser_.showDialog(objectContainer_.getTopLevelAncestor(), "Select Dump Directory");
    
    if ((response == JFileChooser.ERROR_OPTION) || (response == 2)) return;
    else if(response == JFileChooser.APPROVE_OPTION) {
      File f = fileChooser_.getSelectedFile();
      // Nothing is dumped when the chosen directory is not writable.
      if (!f.canWrite()){
        JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
                                         new Object[]{"No write permissions to export to this directory"},
                                         "No write permisssions", JOptionPane.ERROR_MESSAGE);
        }
      else {
        // The top-level ancestor must be a JFrame, or this cast throws.
        new IncrementalActionAutomaton(
          new IncrementalDump(idLongs,f.getAbsolutePath()),
          (JFrame)objectContainer_.getTopLevelAncestor(),
          "Dumping Adp/Adm..."
        );
      }
    }
  }

  
  
  /**
   * One step per selected id. Each step reads the OB from the database and writes the value of
   * each INS.ADP or INS.ADM parameter to a file in dumpPath.
   */
  public class IncrementalDump
    implements IncrementalAction {

    /**
     * Array of Longs used for the dump
     */
    private Long idLongs_[];
    private Vector dumpVec = new Vector();
    private String dumpPath;

    /**
     * Construct an IncrementalDump from the array of Longs to dump.<br>
     *<br>
     * @param  idLongs     Longs of id's to dump.<br>
     * @param  path        directory to dump into.<br>
     *     
     * @post   The object is created,ready to dump the input Longs.<br>
     */
    public IncrementalDump(Long idLongs[], String path) {
      this.idLongs_ = idLongs;
      dumpPath = path;
    }

    
    /**
     * Cross Action Counter.<br>
     *<br>   
     * @param  counter    steps performed before this.
     * @return number of remaining steps.<br>
     */
    public int getNumStepsRemaining(int counter) {
      return ObjUtils.howManyNotNull(idLongs_, counter);
    }

    
    public void startOfAction(){

    }

    public void endOfAction(){

    }


    /**
     * counter indexes idLongs_. The object is always read from Media.DBASE, whatever media the id
     * came from.
     */
    public void performStep(int counter) {

     
      ObjectManager objMgr = ObjectManager.getObjectManager();

      Class objType = Config.getCfg().getClassFromId(idLongs_[counter]);
      try {
        System.out.println("Object Type "+objType);
        // Every selected object must be a CalibrationBlock. A failed cast is not caught by the
        // handlers below.
        CalibrationBlock cb = (CalibrationBlock)(objMgr.getBusObj(Media.DBASE,idLongs_[counter],objType));
        TemplateSignature ts = cb.firstTS();
        Parameter[] pList = ts.getParamList();
        for (int i = 0; i < pList.length; i++) {
          // This is a substring match, so any name containing either key is dumped, and every
          // match must be a ParamFileParameter.
          if ((pList[i].getName().indexOf("INS.ADP") != -1) ||
                (pList[i].getName().indexOf("INS.ADM") != -1)) {
            // An IOException here, including a filename outside the directory, skips the remaining
            // parameters of this OB; the error is announced and the step ends.
            dumpFilename((ParamFileParameter) pList[i], dumpPath);
            // The name is recorded even when the filename was empty and nothing was written.
            dumpVec.addElement(pList[i].getName());
          }
        }
      }
      catch(ObjectNotFoundException e) {
        ErrorMessages.announceNoObject(objectContainer_.getTopLevelAncestor(), e);
      }
      catch(ObjectIOException e)  { ErrorMessages.announceIOError( objectContainer_.getTopLevelAncestor() , e); }
      catch(IOException e)        { ErrorMessages.announceIOError( objectContainer_.getTopLevelAncestor() , e); }
        
    }
  }

 
  // Dump a ParamFileParameter
  public static void dumpFilename(ParamFileParameter param, String directory) throws IOException {
    // A null or empty filename writes nothing.
    String filename = param.getFilename();
    if (filename != null && filename.length() > 0) {
      File outFile = new File(directory+File.separator+filename);
      // Canonical paths resolve ".." and links. Directory /tmp/d with filename "../x" gives
      // /tmp/x, which fails the prefix test below.
      String basePath = new File(directory).getCanonicalPath();
      // The trailing separator stops a sibling such as /tmp/dx from matching /tmp/d.
      if (!basePath.endsWith(File.separator)) {
        basePath = basePath + File.separator;
      }
      if (!outFile.getCanonicalPath().startsWith(basePath)) {
        throw new IOException("File name " + filename + " does not lie inside directory " + directory);
      }
      // An existing file of the same name is overwritten. The value is written in the platform
      // default charset.
      FileOutputStream writeStream = new FileOutputStream(outFile);
      writeStream.write(param.getValue().getBytes());
      writeStream.close();
    }
  }




  
}
