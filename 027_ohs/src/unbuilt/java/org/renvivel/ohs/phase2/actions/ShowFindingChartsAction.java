package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.JPEGViewer;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.common.SimpleJpegViewer;

/**
 * This class handles display of the finding chart for a ob in two ways,
 * SimpleJpegViewer or FindingChartViewer.
 *
*/

public class ShowFindingChartsAction extends ActionSuperclass {
  
    /**
     * The displayed object is taken from this selector when the action fires, not when the action
     * is built.
     */
    private ObjectSelector objSelector_;
    
    private Media media;
    
    private JPEGViewer jpegViewer;
    
    private FindingChartViewer simpleJpegViewer;
    
    private SimpleJpegViewer p2ppFCViewer;
    
    private JFrame frm_;
    
    private JComponent parentComp;
    
    /**
     * True selects SimpleJpegViewer and false selects FindingChartViewer; every constructor
     * overwrites this default.
     */
    private boolean simple =true;
      
    private boolean folderView=true;
      
    /** 
     * Creates instance of the "Show Finding Chart Action" class. The
     * selected object is the one displayed by the Object Selector.
     * @param media The current Media selection.
     * @param objSelector The object I'll take the displayed observation block from.
     * @param frm The frame I'll tie Dialogs to.
     * @param simple The viewer type, if false then FindingChartViewer is used, else SimpleJpegViewer.
     */
  
    public ShowFindingChartsAction(Media media, ObjectSelector objSelector, JFrame frm, boolean simple){
     super(frm, "Finding Charts View");
     objSelector_ = objSelector;
     this.media = media;
     this.simple = simple;
         folderView = false;
         frm_ = frm;
    }
    
    /** 
     * Creates instance of the "Show Finding Chart Action" class when 
     * to be used with a panel view. The selected object for this constructor 
     * must be passed in through the Object Selector. 
     * @param media The current Media selection.
     * @param objSelector The object I'll take the displayed observation block from.
     * @param comp The component to tie the action to.
     * @param simple The viewer type, if false then FindingChartViewer is used, else SimpleJpegViewer.
     */
    
    public ShowFindingChartsAction(Media media, ObjectSelector objSelector, JComponent comp, boolean simple){
      // This form leaves frm_ null, so its dialogs have no owner frame.
      super(comp, "Finding Charts View");
      objSelector_ = objSelector;
      this.media = media;
      this.simple = simple;
      folderView = false;
    }
    
    /** 
     * Creates instance of the "Show Finding Chart Action" class when 
     * to be used with a panel view. The selected object for this constructor 
     * must be passed in through the Object Selector. 
     * @param media The current Media selection.
     * @param objSelector The object I'll take the displayed observation block from.
     * @param simple The viewer type, if false then FindingChartViewer is used, else SimpleJpegViewer.
     */
    
    public ShowFindingChartsAction(Media media, ObjectSelector objSelector, boolean simple){
      // This form requires the selector to be a JComponent; the owner frame is its top-level
      // ancestor, which is null until the component is placed in a window.
      super((JComponent) objSelector, "Finding Charts View");
      objSelector_ = objSelector;
      this.media = media;
      this.simple = simple;
      folderView = false;
      JComponent comp = (JComponent)objSelector;
      frm_ = (JFrame) comp.getTopLevelAncestor();
    }
    
    /**
     * Opens the finding charts of the displayed observation block in the viewer chosen by simple.
     */
    public void actionPerformedImpl(ActionEvent evt) {
      Long id = null;
    	OHSPersistence objMgr = (OHSPersistence) OHSPersistence.getObjectManager();
	    try {
        ObservationBlock ob = null;
	      CalibrationBlock cb = (CalibrationBlock) objSelector_.getDisplayedObject();
        // Type "C", compared ignoring case, marks a block that is not an observation block; it is
        // rejected with the same message as no selection, before the cast below.
        if (cb == null || cb.getType().equalsIgnoreCase("C")){
        	JOptionPane.showMessageDialog(frm_, 
        			new Object[] {"No OB Selected."}, 
        			"No OB Selected", 
        			JOptionPane.ERROR_MESSAGE);
        	return;
        }
        ob = (ObservationBlock)cb;
        // Blocks without finding charts stop here, so a viewer is never opened empty.
        if (ob.getFindingCharts().length <= 0){
        	JOptionPane.showMessageDialog(frm_, 
        			new Object[] {"There are no finding charts for this ob."}, 
        			"Finding Charts not found", 
        			JOptionPane.ERROR_MESSAGE);
        	return;
        }
        if (!simple){
          // Both viewers are obtained through getInstance and then re-initialised with the new
          // block each time.
          simpleJpegViewer = FindingChartViewer.getInstance();  
          simpleJpegViewer.init(media, ob);
        }
        else{
          p2ppFCViewer = SimpleJpegViewer.getInstance();
          p2ppFCViewer.init(ob);
        }
	    } catch (ObjectIOException e) {
	    	ErrorMessages.announceIOError(frm_, e);	
	    } catch (ObjectNotFoundException e) {
	    	e.printStackTrace();
        ErrorMessages.announceIOError(frm_, e);
      } catch (IOException e) {
        ErrorMessages.announceIOError(frm_, e);
      }	    
    }

    /**
     * Getter for property media.
     * @return Bean property media
     */
    public Media getMedia() {
        return media;
    }

    /**
     * Setter for property media.
     * @param media New value of property media.
     */
    public void setMedia(Media media) {
        this.media = media;
    }
}
