/*
 * Marks a night-time cutoff in a table of runs for one panel, subpanel and telescope, held in
 * fields set by setPanel or by mark(panel, subpanel, telescope). calculateSubtotal fills the
 * SubTotal column with running sums of the Time column. mark reads those sums and inserts a "-
 * Cutoff -" row where they first pass the cutoff from the RankUpdater. addTimeUnit rewrites the
 * Time cells as text with a unit prefix, so calculateSubtotal, which parses those cells as plain
 * numbers, has to run before it. checkCutoffConditions gates both calculateSubtotal and mark.
 */
package org.renvivel.ohs.phrs.paneltool;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.client.DbbTable;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.phrs.common.DecimalValue;

public class CutoffLineManager {

    private static final String rcsid = "$Id: CutoffLineManager.java,v 1.7 2002/06/14 10:39:12 jdoe Exp $";
    private static Category stdlog_ =
        Category.getInstance(
            org.renvivel.ohs.phrs.paneltool.CutoffLineManager.class.getName());
    private DbbView view_;
    private DbbTable table_;
    private RankUpdater rankMgr_;
    private JTable jtable;
    private String panel_;
    private String telescope_;
    private String subpanel_;
    /**
     * Numeric form of subpanel_, written by checkCutoffConditions; it stays -1 until a subpanel
     * string parses.
     */
    private int opcSubpanel_ = -1;
    /**
     * Running subtotals from the last calculateSubtotal call, one per table row, also handed to
     * the table as the SubTotal column.
     */
    Float sub_tot[];
    public static final String selError_ =
        "Select PANEL, OPC SUBPANEL and TELESCOPE ";

    protected static final DecimalValue decimalFormat_=new DecimalValue(2);

    public CutoffLineManager(DbbView view, RankUpdater rankMgr) {
        view_ = view;
        table_ = view_.getTable();
        rankMgr_ = rankMgr;
        jtable = table_.getTable();
    }

    /**
     * Returns false when panel, subpanel or telescope is null or empty, or when the subpanel is
     * not an integer. Integer.parseInt throws on a null or non-numeric subpanel, and the catch
     * turns that into false. A null msgError reports the failure silently; otherwise the text goes
     * to a warning dialog and to the view's message line.
     */
    public boolean checkCutoffConditions(String msgError) {
        boolean result = true;
        try {
            if (panel_ == null || panel_.equals("")) {
                result = false;
            }
            if (subpanel_ == null || subpanel_.equals("")) {
                result = false;
            }
            // Runs even after an empty check has failed, so opcSubpanel_ keeps its old value
            // whenever parsing throws.
            opcSubpanel_ = Integer.parseInt(subpanel_);
            if (telescope_ == null || telescope_.equals("")) {
                result = false;
            }

        } catch (Exception ex) {
            result = false;
        }
        if (!result && msgError != null) {
            JOptionPane.showMessageDialog(
                null,
                msgError,
                "Warning",
                JOptionPane.WARNING_MESSAGE);
            view_.setMessage(msgError);
        }
        return result;
    }

    public void setPanel(String panel, String opcSubpanelStr, String telescope) {
        panel_ = panel;
        subpanel_ = opcSubpanelStr;
        telescope_ = telescope;

    }

    public int mark(String panel, String subpanel, String telescope) {
        this.panel_ = panel;
        this.subpanel_ = subpanel;
        this.telescope_ = telescope;

        return mark();
    }

    public synchronized int mark() {
        stdlog_.debug("BEGIN: Cutoff line");
        if (!checkCutoffConditions(
            "Cannot display Cutoff Line" + ":" + selError_)) {
            view_.setMessage(selError_);
            return -1;
        }
        // get cufoff line
        int iCutoffLine = rankMgr_.getCutoffLine(panel_, opcSubpanel_, telescope_);

        String strCutoff =
            "The cutoff line for "
                + this.telescope_
                + " panel "
                + panel_
                + opcSubpanel_
                + " is set to "
                + iCutoffLine
                + " nights ";
        boolean bFound = false;
        try {
            int rows = jtable.getRowCount();
            int cols = jtable.getColumnCount();

            stdlog_.debug("rows: " + rows + " cols: " + cols);
            int subTotalColumn = PanelBrowser.SUBTOTAL_COLUMN;
            int proposalIdColumn = PanelBrowser.PROPOSALID_COLUMN;
            int rundescColumn = PanelBrowser.RUNDESC_COLUMN;

            String runLine = "";
            // Example: cutoff 10 and subtotals 4, 9, 12 insert the marker at index 2, under the
            // run at index 1, which the message names. Row 0 is never compared, and bFound limits
            // the table to one inserted row.
            for (int i = 0; i < rows; i++) {
                String strVal = jtable.getValueAt(i, subTotalColumn).toString();

                float fVal = Float.valueOf(strVal).floatValue();
                if (fVal > iCutoffLine && !bFound && i > 0) {
                    Object propId = jtable.getValueAt(i - 1, proposalIdColumn);
                    Object rundesc = jtable.getValueAt(i - 1, rundescColumn);
                    runLine = propId.toString() + "(" + rundesc.toString() + ")";

                    // add a row
                    strCutoff = strCutoff +" - Run above the cutoff line: " + runLine;

                    int numCols = jtable.getColumnCount();
                    Object objs[] = new Object[numCols];
                    objs[0] = "- Cutoff -";
                    for (int k = 1; k < numCols; k++) {
                        objs[k] = null;
                    }

                    // rows was read before the insert, so the loop never reaches the marker again:
                    // it sits at the index just passed, and the loop ends one row short of the
                    // grown table.
                    table_.insertRow(objs, i);
                    bFound = true;
                }

            } // for rows
        } catch (Exception ex) {
            // Any failure, such as a non-numeric subtotal, is only logged; the message is still
            // shown and the cutoff still returned.
            stdlog_.warn("", ex);
        }
        view_.setMessage(strCutoff);
        stdlog_.debug(strCutoff);
        stdlog_.debug("END: Cutoff line");
        return iCutoffLine;
    }

    // fill the time column with the time and its unit (n for nights, h for hours)
    public synchronized void addTimeUnit() {
        int rows = jtable.getRowCount();

        int timeColumn = PanelBrowser.TIME_COLUMN;
        int telescopeColumn = PanelBrowser.TELESCOPE_COLUMN;
        int obsModeColumn = PanelBrowser.OBSMODE_COLUMN;

        String[] times = new String[rows];

        // Time cells hold tenths. Raw 25 becomes "n 2.5", -10 becomes "(NF) -1", 0 becomes "(P)
        // 0", -5 gives an empty cell, and -20 falls through to a unit prefix. Obs mode and
        // telescope cells must be non-null Strings, or the cast or the equals call throws.
        for (int jj = 0; jj < rows; jj++) {
            String strObsMode = (String) jtable.getValueAt(jj, obsModeColumn);
            String strTelescope =
                (String) jtable.getValueAt(jj, telescopeColumn);
            Object timeObj = jtable.getValueAt(jj, timeColumn);
            float fVal = Float.valueOf(timeObj.toString()).floatValue();

            fVal = fVal / 10.0f;

            String newTime = "";
            if (fVal < 0 && fVal > -1)
                newTime = "";
            else if (fVal == -1) {
                newTime = "(NF) -1";
            } else if (fVal == 0) {
                newTime = "(P) 0";
            } else if (strObsMode.equals("s") || strTelescope.equals("SEST")) {
                newTime = "h " + fVal;
            } else {
                newTime = "n " + fVal;
            }
            times[jj] = newTime;

        } // for rows

        table_.setColumn(
            "Time",
            times,
            java.lang.String.class,
            PanelBrowser.TIME_COLUMN);

    }
    // add a column with running subtotals of the time; runs in obs mode "s" are divided by 8 in even semesters, by 10 otherwise

    public synchronized void calculateSubtotal(int semester) {

    	// Example: raw 80 in obs mode "s" is 8.0 nights, then 1.0 in an even semester and 0.8 in
    	// an odd one.
    	int session = 10;
        if ((semester % 2)==0){
        	// even
        	session = 8;
        }else{
        	session = 10;
        }
        // An incomplete selection returns before the column is added, leaving sub_tot from any
        // earlier call.
        if (!checkCutoffConditions(null)) {
            return;
        }

        int rows = jtable.getRowCount();

        jtable.getColumnCount();
        int timeColumn = PanelBrowser.TIME_COLUMN;
        int obsModeColumn = PanelBrowser.OBSMODE_COLUMN;

        double sumTime = 0;
        this.sub_tot = new Float[rows];

        for (int i = 0; i < rows; i++) {
            String strObsMode = (String) jtable.getValueAt(i, obsModeColumn);
            Object timeObj = jtable.getValueAt(i, timeColumn);
            double fVal = Double.valueOf(timeObj.toString()).doubleValue();

            // Negative times add nothing, so their rows repeat the previous subtotal: raw 15, -10,
            // 20 give 1.5, 1.5, 3.5 outside obs mode "s".
            if (fVal >= 0) {
                fVal = fVal / 10;
                if (strObsMode.equals("s")) {
                    fVal = fVal / session;
                }
                sumTime = sumTime + fVal;
            }

            // Only the stored value is rounded; sumTime keeps full precision, so rounding does not
            // accumulate from row to row.
            Float subTotalValue = new Float(decimalFormat_.round(sumTime));
            sub_tot[i] = subTotalValue;
        }
        table_.addColumn(
            "SubTotal",
            this.sub_tot,
            java.lang.String.class,
            PanelBrowser.SUBTOTAL_COLUMN);
    }
}
