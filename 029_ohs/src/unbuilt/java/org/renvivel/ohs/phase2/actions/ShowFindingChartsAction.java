/*
 * Opens a finding-chart viewer for the observation block shown in an object selector.
 * actionPerformedImpl rejects a missing object or one of type C, then rejects an OB with no
 * finding charts. For database media it has the persistence manager populate the OB's charts. It
 * then passes media and OB to a FindingChartViewer instance chosen by the simple flag. I/O and
 * not-found errors are reported in a dialog on the parent frame.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.JPEGViewer;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

public class ShowFindingChartsAction extends ActionSuperclass {
	private ObjectSelector objSelector_;
	private Media media;
	private JPEGViewer jpegViewer;
	private FindingChartViewer simpleJpegViewer;
	private JFrame frm_;
	private JComponent parentComp;
	private boolean simple = true;
	private boolean folderView = true;


 /**
  * Constructor.
  */
  public ShowFindingChartsAction(Media reader, ObjectSelector objSel,JFrame parent,boolean simple) {
    super(parent,"Finding Charts View");
    objSelector_ = objSel;
    this.media = reader;
	this.simple = simple;
	folderView = false;
		// Dialogs are anchored to the given frame.
		frm_ = parent;
  }


 /**
  * Constructor.
  */
  public ShowFindingChartsAction(Media reader, ObjectSelector objSel,boolean simple) {
    super((JComponent)objSel,"Finding Charts View");
    objSelector_ = objSel;
    this.media = reader;
	this.simple = simple;
	folderView = false;
		// The selector's top-level window is cast to JFrame, so the selector must sit inside a
		// JFrame.
		frm_ = (JFrame)((JComponent)objSel).getTopLevelAncestor();
  }

 /**Perform the action.
  */
  public void actionPerformedImpl(ActionEvent e) {
	  OHSPersistence persistence = (	OHSPersistence)OHSPersistence.getObjectManager();
	  try {
		   	CalibrationBlock item = (CalibrationBlock)objSelector_.getDisplayedObject();
		   	// The type check ignores case, so both c and C count as no OB.
		   	if(item==null  || item.getType().equalsIgnoreCase("C"))  {
		    	JOptionPane.showMessageDialog(
		    	 frm_,
		    	 new Object[] {"No OB Selected."
		    	 			},
		    "No OB Selected", JOptionPane.ERROR_MESSAGE);
		    return;
		    }
		   ObservationBlock ob = (ObservationBlock)item;
		    // There are no finding charts associated to the ob found
	    	if (ob.getFindingCharts().length <=0){
		   		JOptionPane.showMessageDialog(
		   		frm_,
		   		new Object[] {"There are no finding charts for this ob."},
		    	"Finding Charts not found", JOptionPane.ERROR_MESSAGE);
		    	return;
	    	 }
		    //selected from db
		   if (media.equals(Media.DBASE)){
		   		persistence.populateFindingCharts(Media.DBASE,ob.getId());
		  //selected from file - obs only
		  }else{
		  persistence.getRootFolderPath(ob.getObsRun());
		  ob.getFindingCharts();
		  } //fc media
	  
	  // Both branches call init with the same arguments; only the flag passed to getInstance
	  // differs.
	  if (!simple) {
	  		simpleJpegViewer = FindingChartViewer.getInstance(false);
	  		simpleJpegViewer.init(media,ob);
	   }else{ 
	  simpleJpegViewer = FindingChartViewer.getInstance(true);
	  simpleJpegViewer.init(media,ob);
	}
	  }catch(ObjectIOException c) {
		  ErrorMessages.announceIOError(	frm_,c);
		  } catch(ObjectNotFoundException r)	{
		  	r.printStackTrace();
			ErrorMessages.announceIOError(	frm_,r);
		  }
		  catch(IOException r)	{
		  		ErrorMessages.announceIOError(frm_,r);
			  }
	
  }
 
  public Media getMedia() { return media; }

  /**
   * Changing the media switches which branch the next action run takes.
   */
  public void setMedia(Media media) { this.media = media;	}

}
