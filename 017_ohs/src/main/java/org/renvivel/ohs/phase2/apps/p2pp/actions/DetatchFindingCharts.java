/*
 * Detaches finding charts from the observation block shown by an object selector. The action
 * stores that block in ob_ and checks that it has charts and is not both checked in and outside
 * operations mode. It then opens a modal dialog that reads the same ob_ through its owner
 * reference, so ob_ must be set before the dialog is built. The dialog lists charts by name and
 * keeps OK enabled only while something is selected. On OK it hands the chosen FindingChart
 * objects and the block to FindingChartSession.detatchFindingCharts, then closes.
 */
package org.renvivel.ohs.phase2.apps.p2pp.actions;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.FindingChartSession;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

public class DetatchFindingCharts extends ActionSuperclass
{

    private static Logger stdlog_ =
        Logger.getLogger(DetatchFindingCharts.class);

    /**
     * frm_ parents the dialogs; ob_ is overwritten on every action and read by the nested dialog.
     */
    private JFrame frm_;
    private ObjectSelector objSelector_;
    private ObservationBlock ob_;
    private Media device_;

    public DetatchFindingCharts(ObjectSelector objSelector, JFrame frm,
        Media device)
    {
        super(frm, "Detach Finding Charts");
        frm_ = frm;
        objSelector_ = objSelector;
        device_ = device;
    }

    public void actionPerformedImpl(ActionEvent e)
    {

        // The displayed object must be an ObservationBlock; anything else fails with a
        // ClassCastException at this cast.
        ob_ = (ObservationBlock)objSelector_.getDisplayedObject();
        FindingChart[] fcs = ob_.getFindingCharts();

        if (fcs == null || fcs.length == 0)
        {
            JOptionPane.showMessageDialog(frm_,
                new Object[]{ "There are no finding charts to be detached." },
                "Finding Charts not found",
                JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            // outside operations mode the finding charts of a checked-in OB
            // cannot be detached
            if (!Config.getCfg().isInOperationsMode() && ob_.isCheckedIn())
            {
                JOptionPane.showMessageDialog(frm_,
                    new Object[]{ "OB is checked in. Cannot detach "+
                        "finding charts" },
                    "Cannot detach finding charts",
                    JOptionPane.WARNING_MESSAGE);
            }
            else
            {
                FindingChartDeSelectDialog dla =
                    new FindingChartDeSelectDialog(this, frm_,
                        "Detatch Finding Chart for OB : " + ob_.getName());
                // The dialog was built as modal to frm_, so show blocks until OK or Cancel
                // disposes it.
                dla.show();
            }
        }
    }

    /**
     * This class shows the Finding charts associated with an OB chosen for specific actions.
     */
    private static class FindingChartDeSelectDialog extends JDialog
    {
        private JList fcList;
        private JButton ok;
        private JButton cancel;
        private FindingChart[] findingCharts;
        private FindingChartListModel model;
        private OKActionListener okActionListener;
        private FindingChartListener findingChartListener;
        private final DetatchFindingCharts owner;

        public FindingChartDeSelectDialog(DetatchFindingCharts owner, JFrame frm, String title)
            throws HeadlessException
        {
            super(frm, title, true);

            this.owner = owner;

            JPanel mainPanel = new JPanel(new BorderLayout(1, 1));

            JPanel fcListArea = new JPanel(new BorderLayout(1, 1));


            // numfc sets how many rows the list asks to show.
            int numfc = 10;

            fcList = new JList();
            fcList.setVisibleRowCount(numfc);

            FindingChart[] findingCharts = owner.ob_.getFindingCharts();



            fcList = new JList();
            // The model holds the FindingChart objects themselves; FindingChartListModel decides
            // what is displayed for them.
            model = new FindingChartListModel();
            for (int i = 0; i < findingCharts.length; i++)
            {
                model.addElement(findingCharts[i]);
            }
            fcList.setModel(model);

            fcList.setVisibleRowCount(numfc);
            // The prototype string sizes the cell height, while the fixed width of 200 pixels
            // takes the place of its width.
            fcList.setPrototypeCellValue("ZZZZZZZZZZZZZXXXXXXXXXXXXXXXXX");
            fcList.setFixedCellWidth(200);

            // The first chart starts selected, and the listener is added afterwards, so it does
            // not fire for this initial selection and OK keeps its default enabled state.
            fcList.setSelectedIndex(0);
            fcList.addListSelectionListener(
                new FindingChartListener(fcList));

            fcListArea.add(fcList, BorderLayout.CENTER);

            ok = new JButton("OK");
            ok.addActionListener(new OKActionListener());
            cancel = new JButton("Cancel");
            cancel.addActionListener(new CancelActionListener());



            JPanel okCancelRight = new JPanel(new BorderLayout());
            // The two-row grid stacks OK above Cancel at the top of the east column.
            JPanel okCancelRight2 = new JPanel(new GridLayout(2, 1));
            okCancelRight2.add(ok);
            okCancelRight2.add(cancel);
            okCancelRight.add(okCancelRight2, BorderLayout.NORTH);

            // Add a fixed panel to fill empty area.
            okCancelRight.add(new JPanel(new BorderLayout()), BorderLayout.SOUTH);

            mainPanel.add(fcListArea, BorderLayout.CENTER);
            fcListArea.add(fcList, BorderLayout.CENTER);

            mainPanel.add(okCancelRight, BorderLayout.EAST);

            getContentPane().add(mainPanel);

            pack();
        }

        /**
         * getElementAt, which the list uses for display, returns the chart name, whereas elementAt
         * returns the stored FindingChart so the OK handler can recover the object.
         */
        private static class FindingChartListModel extends DefaultListModel
        {
            public Object getElementAt(int i)
            {
                return ((FindingChart)super.getElementAt(i)).getFcName();
            }

            public Object elementAt(int i)
            {
                return super.elementAt(i);
            }
        }

        private class OKActionListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                stdlog_.debug("Action Event " + e);
                // Get the Index Selected.

                int[] indices = fcList.getSelectedIndices();
                // Selected indices come back in ascending order, and the list allows multiple
                // selection by default. Selecting rows 0 and 2, for example, builds a two-element
                // array holding the charts at those positions.
                FindingChart[] fcs = new FindingChart[indices.length];
                for (int i = 0; i < fcs.length; i++)
                {
                    fcs[i] = (FindingChart)model.elementAt(indices[i]);
                }
                FindingChartSession.detatchFindingCharts(owner.ob_, fcs);

                dispose();
            }
        }

        private class CancelActionListener implements ActionListener
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        }

        private class FindingChartListener implements ListSelectionListener
        {
            private JList list_;

            public FindingChartListener(JList list)
            {
                list_ = list;
            }

            public void valueChanged(ListSelectionEvent e)
            {
                // Intermediate events during a drag are skipped; only the settled selection
                // toggles OK, so it is disabled whenever nothing is selected.
                if (e.getValueIsAdjusting() == true)
                {
                    return;
                }

                if (list_.getSelectionModel().isSelectionEmpty() == true)
                {
                    // selection is clear

                    ok.setEnabled(false);
                }
                else
                {
                    // selection is not clear

                    ok.setEnabled(true);
                }
            }
        }
    }
}
