package org.renvivel.ohs.phase2.actions;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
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

/**
* This action shows the 'Visibility Plot' window that allows the user
* to plot the visibility of an observation block
*/
public class OrangVisiplotAction  extends ActionSuperclass {

    // handlers for all business objects
    private ObjectContainer folderView_;
    /**
     * True plots every object in the container, false only the selected ones.
     */
    private boolean folder_;

    protected String sOs_ = System.getProperty("os.name");

    // visiplot variables
    private VisiPlotOptions currentSettings_ = null;
    private OBScheduleInfo obs_ [] = null;
    private ChartColorItem[] chartColorItems_;
    /**
     * Constructs the gui action class. Passed the ObjectContainer that
     * the user interacted with to activate this action (folderview or
     * obsBlocksView, for example) and a flag indicating whether all
     * objects ( true ) or just the selected ones are plotted
     */
    public OrangVisiplotAction(ObjectContainer folderView, boolean folder, String name,
      VisiPlotOptions setting, OBScheduleInfo obs[]) {
        super((JComponent)folderView, name);

        folderView_ = folderView;
        folder_ = folder;

        // visiplot variable setting
        currentSettings_ = setting;
        obs_ = obs;
    }

    /**
     * This is the callback for clicks on our User Action menu items. The event
     * is an ActionEvent.
     */
    public void actionPerformedImpl (java.awt.event.ActionEvent evt) {
        Long[] idLongs = null;

        // First determine what mode of operation we're
        // operating in ( the whole shebang, or just selected ones.)
        if (!folder_) {
            idLongs = folderView_.getAllSelected();
        } else {
            idLongs = folderView_.getAll();
        }

        // Get rid of duplicates
        idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

        // no objects to process => prompt the user
        if (idLongs.length <=0 ) {
            // Shown for an empty selection, and also for an empty container when all objects are
            // plotted.
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                   new String[] {"There are no selected business objects", " ", "You must first select business objects to report on."},
                                   "Nothing selected", JOptionPane.ERROR_MESSAGE);
        } else {
            // we can process....first show the (modal) options dialog
            if(showDialog(true)) {
                // settings accepted: launch the automaton
                new IncrementalActionAutomaton(new IncrementalOBVisiplot(idLongs,  currentSettings_, obs_, 
                  new ChartFrame(folderView_, currentSettings_, chartColorItems_, null)),  
                  (JFrame)folderView_.getTopLevelAncestor(),  
                  "Calculating ...");
            }
        }
    }

    /**
     * Shows the visibility plot options dialog; returns whether the
     * settings were accepted
     */
    private boolean showDialog(boolean modal) {
        // The top-level ancestor must be a JFrame, or the cast throws ClassCastException.
        return showDialog((JFrame)folderView_.getTopLevelAncestor(), modal);
    }

    /**
     * Shows the visibility plot options dialog; returns whether the
     * settings were accepted
     */
    private boolean showDialog(Frame owner, boolean modal) {
        // When modal, the call blocks until the dialog closes, so the settings and colours are
        // read after the user is done.
        VPlotOptionsDialog dlg = new VPlotOptionsDialog(owner, modal, true);
        dlg.showDialog(currentSettings_);
        // keep the chart colours chosen in the dialog
        chartColorItems_ = dlg.getChartColorItems();
        return dlg.getSettingsAccepted();
    }
}
