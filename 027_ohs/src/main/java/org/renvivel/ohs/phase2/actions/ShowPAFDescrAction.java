/*
 * Collects the selected ids, or every id in the folder, and renders each calibration block among
 * them as OBD (PAF) text. IncrementalActionAutomaton drives an IncrementalReport through
 * startOfAction, one performStep per index, then endOfAction. Each step loads one object, skips
 * objects that are not calibration blocks, verifies the block, and appends its text to a buffer.
 * The outer getHDR_ flag is shared with the report so that only the first appended block carries
 * the header. At the end, the text and the accepted blocks go to a static PafTextDisplayWidget,
 * whose save listener renders the blocks again into a chosen file.
 */
package org.renvivel.ohs.phase2.actions;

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

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Displays the selected calibration blocks in OBD (PAF) format.
 */

public class ShowPAFDescrAction extends ActionSuperclass {

  /**
   * Supplies the ids, the media objects are read from, and the top-level window used as dialog
   * parent.
   */
  private ObjectContainer folderView_;
  
  /**
   * Shared with IncrementalReport: it stays true until a block's text is appended, so the header
   * appears once, on the first block that passes verification.
   */
  protected boolean getHDR_;

  /**
   * When true, the action reports every id in the folder; when false, only the selected ones.
   */
  protected boolean folder_;

  /**
   * Static, so all instances share one report window; startOfAction hides and clears it before
   * each run.
   */
  protected static PafTextDisplayWidget log_ = new PafTextDisplayWidget();  
  
  private CalibrationBlock cbList_[];	

  public ShowPAFDescrAction(ObjectContainer folderView, boolean folder, String name){
    // The container's top-level ancestor is cast to JFrame, so it must be a JFrame.
    super((JFrame)folderView.getTopLevelAncestor(), name);
    folderView_ = folderView;
    folder_ = folder;
  }
  
  public ShowPAFDescrAction(ObjectContainer folderView, JComponent comp, boolean folder, String name){
      super(comp, name);
      folderView_ = folderView;
      folder_ = folder;
  }
		    
  /**
   * Provide a header line and all selected OB's
   * in the paf destillery syntax
   * first gets all selected 'ids' (or all ids of the folder). if there are any
   * translates these ids into a text via CalibrationBlock.toOBD(.) and
   * diplays the result in a ScrollPane via the TextDisplayWidget
   * @param  evt
   */
  public void actionPerformedImpl(ActionEvent evt) {
    Long idLongs[] = null;
    getHDR_ = true;
    if (!folder_){
        idLongs = folderView_.getAllSelected();
    }else{
        idLongs = folderView_.getAll();
    }
    // The id array goes through ObjUtils.uniqueOccurrences and is cast back to Long[]; the null
    // check below also covers a null result.
    idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);
    // if there's anything to display
    if (idLongs != null && idLongs.length > 0){
    	// return control to the user (will call performStep(...) 
    	// below asynchronously)
    	new IncrementalActionAutomaton(new IncrementalReport(idLongs), (JFrame)folderView_.getTopLevelAncestor(), "Reports...");
    }else{
      // nothing to display, show an error dialog box
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
      		new Object[] {"There are no selected business objects", 
              " ", 
      		 "You must first select business objects to report on." }, 
              "Nothing selected", 
              JOptionPane.ERROR_MESSAGE);
    }
  }
  
    /**
     * Non-static, so it reads and updates folderView_, getHDR_ and log_ of the enclosing action.
     */
    public class IncrementalReport implements IncrementalAction {

        // the id's of the object which must be presented incrementally
        private Long[] idLongs_;
        
        /**
         * buf collects the OBD text across steps, while cbList holds the blocks that produced it,
         * in the same order, for saving later.
         */
        StringBuffer buf = new StringBuffer();
        
        Vector<CalibrationBlock> cbList = new Vector<CalibrationBlock>();

        public IncrementalReport(Long[] idLongs) {
            idLongs_ = idLongs;
        }

        // return the total # of steps still remaining, starting with 
        // the current step counter; includes the current step.
        public int getNumStepsRemaining(int counter) {
            return ObjUtils.howManyNotNull(idLongs_, counter);
        }

        public void startOfAction() {
            // Hides and empties the shared window so an earlier report is not seen while this one
            // builds, and resets the header flag for a fresh report.
            log_.setVisible(false);
            log_.clearTextArea();
            getHDR_ = true;
        }

        public void endOfAction() {
        	// The widget receives this run's blocks even when no text was produced, so a later
        	// save uses only this run's blocks.
        	CalibrationBlock[] cbs = new CalibrationBlock[cbList.size()];
    		cbList.copyInto(cbs);
            log_.setCBs(cbs);
            // An empty buffer means every id was skipped, either as a non-calibration object or as
            // a block that failed verification.
            if (buf.toString().length() > 0){
		        log_.setTextArea(buf.toString());
		    	log_.setSize(new Dimension(600,400));
		        log_.setVisible(true);
            }
            else{
        	    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
        	    	   new Object[]{" None of the selections cannot be displayed in OBD (PAF) format.", 
        	    		            "", 
        	    		            ""},
        	    	   "OBD (PAF) Format",
        	    	  JOptionPane.ERROR_MESSAGE);
            }	
        }

        public void performStep(int counter) {
    	    // Null entries take a step but do nothing.
    	    if (idLongs_[counter] != null){
    		    doPAF(idLongs_[counter]);
    	    }
        }
        
        public void doPAF(long id){
        try {
            ObjectManager objMgr = ObjectManager.getObjectManager();
            Class objType = Config.getCfg().getClassFromId(id);
            // For DBASE media, the object tree is refreshed before it is read; other media are
            // read as held.
            if (folderView_.getMedia().equals(Media.DBASE)){
              objMgr.refreshBusObjRecursive(folderView_.getMedia(), id, objType);
            }
            Object obj = objMgr.getBusObj(folderView_.getMedia(), id, objType);
            // Objects of other types are dropped silently, with no dialog and no text.
            if (!(obj instanceof CalibrationBlock)) {
                return;
            }
            CalibrationBlock cb = (CalibrationBlock) obj;
            // A non-empty result from verify means errors: the block goes into neither buf nor
            // cbList, and getHDR_ stays unchanged, so the next valid block still gets the header.
            String errs = cb.verify();
            if (!errs.equals("")){
            	JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), 
            			new Object[] {errs, 
            			              " ",  
            			              "'"+cb.getName()+"'"+" cannot be displayed in OBD (PAF) format." }, 
            	        "Error", 
            	         JOptionPane.ERROR_MESSAGE);
            	return;
            }	
            // The second argument is true here, while the save listener passes false, so the saved
            // text can differ from what is displayed.
            buf.append(cb.toOBD(getHDR_, true, objMgr.getDbaseId(cb), OHSApplication.getShortDesc()));
            cbList.addElement(cb);
            // The flag is cleared only after a successful append.
            getHDR_ = false;
        } catch (ObjectNotFoundException e) {
        	e.printStackTrace();
        	announceNoObject(e);
        } catch (ObjectIOException e) {
        	announceIOError(e); 
        }
       }
    }
  
	/**
	 * Report window whose save renders the stored blocks again instead of writing the displayed
	 * text.
	 */
	public static class PafTextDisplayWidget extends TextDisplayWidget{
		
		private CalibrationBlock cbList[];
		
		PafTextDisplayWidget(){
		}
		
		/**
		 * Keeps the array reference given by endOfAction; the next run replaces it.
		 */
		public void setCBs(CalibrationBlock cbList[]){
			this.cbList = cbList;
		}

		private JMenu getFileMenu(){
			return fileMenu;
		}

		private JTextArea getTextArea(){
			return textArea_;
		}
		
		/**
		 * Each call adds another SaveActionListener to the inherited saveReport_ item.
		 */
		public void createSaveActionListener(){
			saveReport_.addActionListener(new SaveActionListener());
		}
		
	public class SaveActionListener implements ActionListener {
			  public void actionPerformed(ActionEvent ae) {
				  JFileChooser chooser = new SwingFileChooser();
				  int option = chooser.showSaveDialog(getFileMenu());
				  ObjectManager objMgr = ObjectManager.getObjectManager();
				  // On cancel or a chooser error, nothing is written.
				  if (option == JFileChooser.APPROVE_OPTION) {
					  try{
						  StringBuffer buf = new StringBuffer();
						  // The header is passed only for index 0; for example, with three blocks,
						  // only the first block's text starts with the header.
						  for (int i = 0; i < cbList.length; i++){
							if (i==0){
							  	buf.append(cbList[i].toOBD(true, false, objMgr.getDbaseId(cbList[i]), OHSApplication.getShortDesc()));
							}
							else{
							  buf.append(cbList[i].toOBD(false, false, objMgr.getDbaseId(cbList[i]), OHSApplication.getShortDesc()));
							}
					      }
					      FileIOUtils.stringToFile(buf.toString(), chooser.getSelectedFile().getAbsolutePath());
				        } catch (Throwable t) {
					      // Any failure while rendering or writing, of any kind, leads to this one
					      // generic dialog.
					      JOptionPane.showMessageDialog(PafTextDisplayWidget.this, "Failed to write file contents.",
					    		  "Save", JOptionPane.ERROR_MESSAGE);
				        }
				      }
			         }
					
   
		    }
    
        }
    
}
