/*
 * Opens a visibility plot for business objects taken from a folder view. The action collects the
 * selected or all ids and lets the user confirm plot settings in a modal options dialog. Only when
 * the dialog is accepted does it start an IncrementalActionAutomaton that feeds the ids, settings
 * and schedule info to an IncrementalOBVisiplot drawing into a new ChartFrame. Settings and
 * schedule info sit in fields that callers can replace through the setters before the next run.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.visiplot.ChartColorItem;
import org.renvivel.ohs.phase2.visiplot.ChartFrame;
import org.renvivel.ohs.phase2.visiplot.VPlotOptionsDialog;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

public class OrangVisiplotAction 
  extends ActionSuperclass
{
  private ObjectContainer folderView_;
  private boolean folder_;

  protected String sOs_ = System.getProperty("os.name");

  // Current settings and OBScheduleInfo objects, accessible through getters and setters
  private VisiPlotOptions currentSettings_ = null;
  private OBScheduleInfo[] obs_ = null;
  /**
   * Filled by showDialog from the options dialog and read when the ChartFrame is built, so it
   * holds the colors from the latest dialog.
   */
  private ChartColorItem[] chartColorItems_;

  public OrangVisiplotAction( ObjectContainer folderView, boolean folder, String name, VisiPlotOptions setting, OBScheduleInfo obs[] )
  {
    super((JFrame) folderView.getTopLevelAncestor(), name);
    folderView_ = folderView;
    folder_ = folder;
    currentSettings_ = setting;
    obs_ = obs;
  }
  
  public void actionPerformedImpl( final ActionEvent evt )
  {
    Long[] idLongs = null;

    // folder_ true takes every id in the container instead of only the selection.
    if ( !folder_ ) {
      idLongs = folderView_.getAllSelected();
    } else {
      idLongs = folderView_.getAll();
    }
    idLongs = ( Long[] )ObjUtils.uniqueOccurrences( idLongs );

    if ( idLongs.length > 0 ) {

		// get settings and create chart accordingly
		if(showDialog(true)){  
			// showDialog must run before the ChartFrame is constructed, because it sets the
			// chartColorItems_ passed to that frame; a cancelled dialog starts nothing.
			new IncrementalActionAutomaton( new IncrementalOBVisiplot( idLongs, currentSettings_, obs_, new ChartFrame(folderView_, currentSettings_, chartColorItems_, null) ),
	                                      ( JFrame )folderView_.getTopLevelAncestor(),
	                                      "Calculating ..." );
		}
    } else {
      JOptionPane.showMessageDialog( folderView_.getTopLevelAncestor(),
                                     new Object[] { "There are no selected business objects",
                                                    " ",
                                                    "You must first select business objects to report on." },
                                     "Nothing selected", JOptionPane.ERROR_MESSAGE );
    }

  }

	private boolean showDialog(boolean modal){
		return showDialog( (JFrame) folderView_.getTopLevelAncestor(), modal);
	}
	
	/**
	 * Color items are taken from the dialog whether or not the user accepted; the return value
	 * alone decides whether a plot is made.
	 */
	private boolean showDialog(Frame owner, boolean modal){
	    VPlotOptionsDialog dlg = new VPlotOptionsDialog(owner, modal, true);
	    dlg.showDialog(currentSettings_);
	    chartColorItems_= dlg.getChartColorItems();
		return dlg.getSettingsAccepted();
	}

	public OBScheduleInfo[] getObs(){
		return obs_;
	}

	public void setObs(OBScheduleInfo[] obs_){
		this.obs_ = obs_;
	}

	public VisiPlotOptions getCurrentSettings(){
		return currentSettings_;
	}

	public void setCurrentSettings(VisiPlotOptions currentSettings_){
		this.currentSettings_ = currentSettings_;
	}

}
