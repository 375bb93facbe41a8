package org.renvivel.ohs.apps.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * ShowPAFDescrAction
 *   Action to display the selected calibration blocks
 *   in the OBD (PAF) instrument configuration data format.
 */
public class ShowPAFDescrAction extends ActionSuperclass {

    private ObjectContainer folderView_;

    /**
     * Static, so every instance of this action shares one report window; each run clears and
     * refills it.
     */
    protected static PafTextDisplayWidget log_ = new PafTextDisplayWidget();

    private CalibrationBlock[] cbList_;
    protected boolean getHDR_;
    protected boolean folder_;

    public ShowPAFDescrAction(ObjectContainer folderView, boolean folder, String title) {
        super((JComponent) folderView, title);
        this.folderView_ = folderView;
        this.folder_ = folder;
    }

    public void actionPerformedImpl(ActionEvent event) {

        Long[] ids = null;

        getHDR_= true;

//  Generate list of Id Objects selected
        if (!folder_) {
            ids = folderView_.getAllSelected();
        } else {
            ids = folderView_.getAll();
        }
        // Duplicate ids are dropped so a block selected twice is formatted only once.
        Long[] uniqIds = (Long[])ObjUtils.uniqueOccurrences(ids);
        if (uniqIds != null && uniqIds.length > 0) {             
            new IncrementalActionAutomaton(new IncrementalReport(uniqIds), (JFrame)folderView_.getTopLevelAncestor(), "Reports..."); 
        } else {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[]{"There are no selected business objects", " ",
                    "You must first select business objects to report on."},
                     "Nothing selected", JOptionPane.ERROR_MESSAGE);
        }
    }

/**
 * Incremental extension of the reporting action.
 */ 
public class IncrementalReport implements IncrementalAction {

    private Long[] idLongs_;

     // string buffer for output formatting messages
    StringBuffer buf= new StringBuffer();
    /**
     * Holds only blocks that passed verify(), in the same order as their text in buf; the Save
     * listener writes these again.
     */
    Vector cbList = new Vector();
 
    public IncrementalReport(Long[] idset) {
        idLongs_ = idset;
    }
    /**
     * Return the number of steps remaining before the end of this process,
     * counted as the non-null identifiers from the given index on.
     */ 
    public int getNumStepsRemaining(int idx) {
        // Counts only non-null ids, matching performStep, which skips null entries.
        return ObjUtils.howManyNotNull(idLongs_,idx);
    }

    /**
     * Method to execute before the first step of an incremental method.
     */
    public void startOfAction() {
    	    // Hidden before clearing so stale text from an earlier run is not visible while steps
    	    // run.
    	    log_.setVisible(false);
        log_.clearTextArea();

        // The first block that passes verification in this run gets the header.
        getHDR_ = true; 
    }

    /**
     * Method to execute after the last step of an incremental method.
     */ 
    public void endOfAction() {
        // Set before the window is shown so Save writes the blocks of this run, not a previous
        // one.
        log_.setCBs((CalibrationBlock[]) cbList.toArray(new CalibrationBlock[ cbList.size() ]));

        // An empty buffer means no block passed verification, so only the error dialog appears.
        if ( buf.toString().length()>0) { 
           log_.setTextArea(buf.toString());
           log_.setSize(new Dimension(600,400));
           log_.setVisible(true);
        } else {
           JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
           new Object[]{" None of the selections cannot be displayed in OBD (PAF) format.", "",""},
            "OBD (PAF) Format",  JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Perform the execution of an increment, which is one unit 
     * of work to format one calibration block.
     *
     * @param stepNumber The index of the idLongs array for the work which
     *  is to be done.
     */
    public void performStep(int stepNumber) {
        if (idLongs_[stepNumber] != null) {
            doPAF(idLongs_[stepNumber]);
        }
    }

/**
 * Formats a calibration block in the OBD (PAF) instrument descriptor format.
 */
    public void doPAF(long idx) {
        CalibrationBlock obj;
        try {
            ObjectManager objMgr = ObjectManager.getObjectManager();
            Class objType = Config.getCfg().getClassFromId(idx);

            // obtain the object from the persistence manager
            Object found = objMgr.getBusObj(folderView_.getMedia(),
                                    idx, objType);
            if (!(found instanceof CalibrationBlock)) {
                return;
            }
            obj = (CalibrationBlock) found;

            // verify the integrity of the object
            String errMsg = obj.verify();
            // An empty message means the block verified. A failing block is skipped: it is not
            // appended and not kept, and getHDR_ stays set so the next good block still carries
            // the header.
            if (!errMsg.equals("")) {
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                   new Object[]{errMsg, " ", "'" + obj.getName() + "'"
                                + " cannot be displayed in OBD (PAF) format."},
                   "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The display passes true as the second argument; the saved file passes false.
            buf.append(obj.toOBDFormat(getHDR_, true));

            cbList.addElement(obj);

            // The header is written once per report, ahead of the first block only.
            getHDR_= false;

        } catch (ObjectNotFoundException onfe) {
            // A missing or unreadable block is reported and skipped; the remaining steps still
            // run.
            onfe.printStackTrace();
            announceNoObject(onfe);
        } catch (ObjectIOException ioe) {
            announceIOError(ioe);
        }
    }

}

  /**
   * Static so the shared log_ can be built without an enclosing action instance.
   */
  public static class PafTextDisplayWidget extends TextDisplayWidget {

      private CalibrationBlock[] cbList;

      public class SaveActionListener implements ActionListener {
                   public void actionPerformed(ActionEvent ev) {
                 
                       JFileChooser chooser = new SwingFileChooser();
                       // 0 is JFileChooser.APPROVE_OPTION; cancelling writes nothing.
                       if (chooser.showSaveDialog(getFileMenu()) == 0) {   
                           try {
                                StringBuffer buf = new StringBuffer();
                                // Same header rule as the display: only the first block gets it.
                                for (int i=0;i<cbList.length;i++) {
                                    if (i ==0) 
                                     buf.append(cbList[i].toOBDFormat(true, false));
                                     else
                                     buf.append(cbList[i].toOBDFormat(false, false));
                                }
                                FileIOUtils.stringToFile(buf.toString(), chooser.getSelectedFile().getAbsolutePath());
                           } catch (Throwable ex) {
                              // Any failure is reported in a dialog; the report text stays.
                              JOptionPane.showMessageDialog(PafTextDisplayWidget.this, "Failed to write file contents.",
                                      "Save", JOptionPane.ERROR_MESSAGE);
                           }
                       }
                   }
              }

   
    PafTextDisplayWidget() {
       super();
    }

    public void setCBs(CalibrationBlock[] cbList) {

    	this.cbList = cbList;

    }
    // accessor for the inherited file menu
    private  JMenu getFileMenu() {
    	return fileMenu;

    }

    // accessor for the inherited text area
    private JTextArea getTextArea() {
    	return textArea_;
    }

    /**
     * Each call adds another listener, so a second call would make one Save write the file twice.
     */
    public void createSaveActionListener() {
	  saveReport_.addActionListener(
		new SaveActionListener());
	}

  }
}
