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
 * An action to calculate and show the visibility plot of business objects.
 */
public class VisiplotAction extends ActionSuperclass
{

    /** The parent folder view */
    private ObjectContainer folderView_;

    /** Operate on all the folders. */
    private boolean folder_;

    /** A constant representation of the operating system in use. */
    protected String sOs_ = System.getProperty("os.name");

    /** The ChartColorItems for this VisiPot */
    private ChartColorItem[] chartColorItems_;

    /** The VisiPlot Options */
    private VisiPlotOptions visiplotOptions_;

    /**
     * Creates a new VisiplotAction object.
     * 
     * @param folderView
     *            the parent folder view
     * @param folder
     *            whether this action acts on all folders.
     */
    public VisiplotAction(ObjectContainer folderView, boolean folder,
                    String name)
    {
        super((JFrame)folderView.getTopLevelAncestor(), name);

        folderView_ = folderView;
        folder_ = folder;

        visiplotOptions_ = new VisiPlotOptions();

    }

    /**
     * Creates a new VisiplotAction object.
     * 
     * @param folderView
     *            the parent folder view
     * @param comp
     *            the parent component
     * @param folder
     *            whether this action acts on all folders.
     */
    public VisiplotAction(ObjectContainer folderView, JComponent comp,
                    boolean folder, String name)
    {
        super(comp, name);

        folderView_ = folderView;
        folder_ = folder;

        visiplotOptions_ = new VisiPlotOptions();

    }

    /** You need to define how to repond by implementing this method... */
    public void actionPerformedImpl(ActionEvent evt)
    {

        Long[] idLongs = null;
        // With folder_ set, every object in the view is plotted, whether selected or not.
        if (!folder_)
        {
            idLongs = folderView_.getAllSelected();
        }
        else
        {
            idLongs = folderView_.getAll();
        }

        // remove duplicates...
        idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);

        // Selecting only duplicates still leaves one id, so the dialog appears only when nothing
        // was selected at all.
        if (idLongs.length <= 0)
        {
            JOptionPane
                .showMessageDialog(folderView_.getTopLevelAncestor(),
                                new Object[]
                                { "There are no selected business objects", " ",
                                 "You must first select business objects to report on." }, "Nothing selected",
                                JOptionPane.ERROR_MESSAGE);
        }
        else if (showDialog(true))
        {
            generateProgressBar(folderView_, visiplotOptions_, idLongs);
        }
    }

    /*
     * Generate the progress bar to show background progress info while
     * calculations are Performed in the background.
     */
    private void generateProgressBar(ObjectContainer parent,
                    VisiPlotOptions visiOptions, Long[] obIds)
    {
        // The automaton runs the OB loading and the visibility calculation step by step with a
        // progress display, and then fills the chart frame; it does not need to be kept.
        IncrementalActionAutomaton iaa = new IncrementalActionAutomaton(
                        new IncrementalOBLoadingVisiCalc(visiOptions, obIds,
                                        new ChartFrame(folderView_,
                                                        visiOptions,
                                                        chartColorItems_,
                                                        obIds)),
                        (JFrame)parent.getTopLevelAncestor(),
                        "Calculating ...");
    }

    /*
     * Show the Options Dialog for the Visibility plot.
     */
    private boolean showDialog(boolean modal)
    {
        return showDialog((JFrame)folderView_.getTopLevelAncestor(), modal);
    }

    /*
     * Show the Options Dialog for the Visibility plot.
     */
    private boolean showDialog(Frame owner, boolean modal)
    {
        VPlotOptionsDialog dlg = new VPlotOptionsDialog(owner, modal, false);
        dlg.showDialog(visiplotOptions_);
        // The colour items are stored even if the user cancels, but they are used only after
        // acceptance.
        chartColorItems_ = dlg.getChartColorItems();
        return dlg.getSettingsAccepted();
    }
}
