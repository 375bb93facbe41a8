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
import org.renvivel.ohs.phase2.visiplot.ChartColorItem;
import org.renvivel.ohs.phase2.visiplot.ChartFrame;
import org.renvivel.ohs.phase2.visiplot.IncrementalOBLoadingVisiCalc;
import org.renvivel.ohs.phase2.visiplot.VPlotOptionsDialog;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * This is the action for running a visiplot from a ObjectContainer.
 * The class is a controller for generating a visiplot.  It opens the
 * dialog to get the selection and data from the user.  It also fills
 * an array of all the selected O/B.
 */
public class VisiplotAction extends ActionSuperclass {

    // ---> Member Variables.

    /** Object container. */
    private ObjectContainer folderView_;
    /** Is it a folder view. */
    private boolean folder_;
    /** String describing operating system. */
    protected String sOs_ = System.getProperty("os.name");
    /** Chart color items. */
    private ChartColorItem[] chartColorItems_;
    /** Visiplot options. */
    private VisiPlotOptions visiplotOptions_;

    // ---> Constructor(s)

    /**
     * Constructs the action based on given object container and whether it
     * a folder or not (i.e. whether to generate on all or selected objects),
     * and the name of action to display in menu.
     *
     * @param folderView object container.
     * @param folder a folder action or not.
     * @param name name of action.
     */
    public VisiplotAction(ObjectContainer folderView, boolean folder,
                            String name) {
        super((JComponent) folderView, name);
        folderView_ = folderView;
        folder_ = folder;
        // One options object is kept for the life of the action and handed to every dialog and
        // every calculation.
        visiplotOptions_ = new VisiPlotOptions();
    }

    /**
     * This is the actual method subclasses must implement to make their actual
     * function.  Everything else must be generic.
     *
     * @param evt This is parameter from the ActionListener interface and is
     *            passed in as a courtesy.
     */

    public void actionPerformedImpl(ActionEvent evt) {
        Long[] idLongs = null;

        // The flag reads inversely. False uses only the selected objects, and true uses every
        // object in the container.
        if (!folder_) {
            idLongs = folderView_.getAllSelected();
        } else {
            idLongs = folderView_.getAll();
        }

        // Duplicates are removed so each block is loaded and plotted once. The cast expects the
        // result to be a Long array.
        idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

        // An empty list, checked after duplicates are removed, shows this error, and the options
        // dialog is never opened.
        if (idLongs.length <= 0) {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                          new Object[] {
                                          "There are no selected business objects",
                                          " ",
                                          "You must first select business objects to report on."},
                                          "Nothing selected",
                                          JOptionPane.ERROR_MESSAGE);
        } else {
            // The calculation starts only if the user accepted the dialog. The dialog is modal, so
            // this call waits until it closes.
            if (showDialog(true)) {
                generateProgressBar(folderView_, visiplotOptions_, idLongs);
            }
        }
    }

    /**
     * Generates the progress bar.
     *
     * @param parent parent object container.
     * @param visiOptions the options for the visiplot.
     * @param obIds array of selected OB ids.
     */
    private void generateProgressBar(ObjectContainer parent,
                                     VisiPlotOptions visiOptions,
                                     Long[] obIds) {
        // Building the automaton is all that starts the work, and the instance is not kept. The
        // chart colour items used here are those captured by the most recent showDialog, so the
        // dialog must run first.
        new IncrementalActionAutomaton(
                new IncrementalOBLoadingVisiCalc(visiOptions, obIds,
                        new ChartFrame(folderView_, visiOptions,
                                       chartColorItems_, obIds)),
                (JFrame) parent.getTopLevelAncestor(), "Calculating ...");
    }

    /**
     * Shows dialog for configuring visiplot output.
     *
     * @param modal true if modal - ie blocks all other input.
     * @return true if user accepted.
     */
    private boolean showDialog(boolean modal) {
        // The cast requires the container's top-level ancestor to be a JFrame.
        return showDialog( (JFrame) folderView_.getTopLevelAncestor(), modal);
    }

    /**
     * Shows dialog for configuring visiplot output.
     *
     * @param owner owning frame.
     * @param modal true if modal - ie blocks all other input.
     * @return true if user accepted.
     */
    public boolean showDialog(Frame owner, boolean modal) {
        VPlotOptionsDialog dlg = new VPlotOptionsDialog(owner, modal, false);
        dlg.showDialog(visiplotOptions_);
        // The colour items are stored even when the user cancels, replacing those from any earlier
        // dialog.
        chartColorItems_ = dlg.getChartColorItems();

        return dlg.getSettingsAccepted();
    }
}
