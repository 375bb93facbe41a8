/*
 * Shows a visibility rank chart for OBs chosen in a folder view. The action collects either all
 * ids or the selected ones. It rejects an empty set and any time window shorter than one minute.
 * It then asks the user for plot options and runs an IncrementalOBVisiplot that fills a new
 * ChartFrame. The OB list is read from the engine once at construction and can be replaced through
 * setObs.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JFrame;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionNoSwingUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem;
import org.renvivel.ohs.phase2.apps.ot.gui.VPlotOptionsDialog;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiPlotOptions;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangEngine;

public class OrangVisiplotAction extends ActionSuperclass
{
  private static final long serialVersionUID=1L;

  /**
     * View Container
     */
    private ObjectContainer folderView_;

    /**
     * OS of the machine
     */
    protected String sOs_;

    /**
     * settings
     */
    private VisiPlotOptions currentSettings_ = null;

    /**
     * List of obs
     */
    private List<OBScheduleInfo> obs = null;
    
    /**
     * Colours
     */
    private ChartColorItem[] chartColorItems_;

    /**
     * When true, the action plots every id in the folder view; otherwise it plots only the
     * selected ones.
     */
    private boolean selectAll;
    
    private OrangEngine engine;

    /**
     * Default Constructor.
     * @param topFrame JFrame
     * @param folderView ObjectContainer
     * @param folder boolean
     * @param name String
     * @param setting VisiPlotOptions
     * @param engine OrangEngine
     */
    public OrangVisiplotAction(JFrame topFrame,
    		ObjectContainer folderView,
			boolean folder,
                               String name,
                               VisiPlotOptions setting,
                               OrangEngine engine)
    {
        super(topFrame,name);
        folderView_ = folderView;
        sOs_ = System.getProperty("os.name");
        currentSettings_ = setting;
        this.engine = engine;
        // The list is taken once here, so it reflects the engine's list at construction time until
        // setObs replaces it.
        obs = engine.getObVisicalcOutList();
        this.selectAll = folder;
    }

    /**
     * Implement the action
     * @param evt ActionEvent
     */
    public void actionPerformedImpl(final ActionEvent evt)
    {
     
      Integer[] idLongs =null;
      if (selectAll)
        idLongs = folderView_.getAllIds();
      else
        idLongs = folderView_.getSelectedIds();
      // Passing the ids through a TreeSet removes duplicates and sorts them; for example, {7, 3,
      // 7} becomes [3, 7].
      TreeSet<Integer> integerSet = new TreeSet<Integer>();
      Collections.addAll(integerSet, idLongs);
      idLongs = integerSet.toArray(new Integer[integerSet.size()]);

        if (idLongs.length <= 0)
        {
          ErrorMessages.announceWarn("There are no selected OBs");
        }
        else
        {
            // This is the length of the plot window in milliseconds. A window under 60,000 ms (one
            // minute) ends the action with an info message and shows no dialog.
            long numMiliSec = currentSettings_.getEndTime().getTime() -
                    currentSettings_.getStartTime().getTime();

            if (numMiliSec < 60*1000)
            {
              ErrorMessages.announceInfo(
                                      "Visibility chart not available from this panel");
                return;
            }

            // showDialog also fills chartColorItems_, so it must run before the ChartFrame is
            // built. If the user does not accept the settings, nothing is plotted.
            if (showDialog(true))
            {
                final ChartFrame chartFrame = new ChartFrame(folderView_,
                                              currentSettings_,
                                              chartColorItems_,null);
                chartFrame.setTitle("Visibility Rank Justification");
                // The weather constraint is read from the engine's model at the moment of the
                // click, not at construction.
                new IncrementalActionNoSwingUtils(
                    new IncrementalOBVisiplot(idLongs,
                                     currentSettings_,
                                     obs,
                            chartFrame, engine.getOrangModel().getWeatherConstraint()),
                    (JFrame)folderView_.getTopLevelAncestor(),
                    "Calculating ...");
            }
        }

    }

    /**
     * Show the dialog and return with the contents
     * @param modal boolean
     * @return boolean
     */
    private boolean showDialog(boolean modal)
    {
      // Uses the folder view's top level window as the dialog owner; the cast requires that window
      // to be a JFrame.
      return showDialog((JFrame) folderView_.getTopLevelAncestor(), modal);
    }
    
    private boolean showDialog(final Frame owner, final boolean modal)
    {
      final VPlotOptionsDialog dlg= new VPlotOptionsDialog(owner, modal, true);
      dlg.showDialog(currentSettings_);
      // The colours are stored whether or not the settings are accepted, before the acceptance
      // flag is returned.
      chartColorItems_=dlg.getChartColorItems();
      return dlg.getSettingsAccepted();
    }

    public void setObs(List<OBScheduleInfo> obs)
    {
        this.obs = obs;
    }

    public VisiPlotOptions getCurrentSettings()
    {
        return currentSettings_;
    }

    public void setCurrentSettings(VisiPlotOptions currentSettings)
    {
        this.currentSettings_ = currentSettings;
    }
}
