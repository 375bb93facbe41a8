/*
 * Holds a time link, its edges, a map of OBs by id and the selected OB id. Each getModel() call
 * builds a fresh table model and records the selected OB's row, so getSelectedRow() is only
 * meaningful after it. The rows differ from a group's only in the last column, which shows when
 * the OB was started instead of a contribution.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * The OBs of a time link, for the schedule view subframe: one row per edge with the OB's id,
 * status, execution time and started time, as for a concatenation.
 */
public class TimeLinkInfo implements SchedInfo {

    private TimeLink timeLink;

    private List<TimeLinkEdge> timeLinkEdgeList;

    /**
     * Must stay in the order of the cell indexes 0 to 3 written by setRow.
     */
    private String[] colNames = {"OB ID", "Status", "Execution", "Started time"};

    private String name;

    /**
     * setRow reads each OB's status with no null check, so every edge's OB id must be a key.
     */
    private HashMap<Integer, ObsBlock> obMap;

    /**
     * selRow keeps its initial 0 until getModel() runs.
     */
    private int selRow, selOb;

    public TimeLinkInfo(TimeLink timeLinkNode, List<TimeLinkEdge> edgeList, HashMap<Integer, ObsBlock> obMap,
            int selectedOb) {
        timeLink = timeLinkNode;
        timeLinkEdgeList = edgeList;
        this.obMap = obMap;
        this.selOb = selectedOb;
        // Copied once, so renaming the time link later does not change this name.
        name = timeLink.getName();
    }

    public AbstractTableModel getModel() {
        // A new model on every call, so selRow always reflects the latest one.
        TimeLinkTableModel tableModel = new TimeLinkTableModel(colNames, timeLinkEdgeList, obMap, selOb);
        selRow = tableModel.getSelectedObRow();
        return tableModel;
    }

    public TimeLink getTimeLink() {
        return timeLink;
    }

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
    }

    public Icon getIcon() {
        return OTAppConfig.getAppConfig().getIconTimeLinkSmall();
    }

    public int getSelectedRow() {
        return selRow;
    }

    /** The rows of a time link's OBs. */
    private static class TimeLinkTableModel extends SchedAbstractTableModel {

        private static final long serialVersionUID = 1L;

        private String[] columnNames;

        TimeLinkTableModel(String[] names, List<TimeLinkEdge> list, HashMap<Integer, ObsBlock> obMap, int selOb) {
            columnNames = names;
            // The rows, map and selected OB are set before initData() and updateModel() are
            // called.
            rows.addAll(list);
            this.obMap = obMap;
            selectedOb = selOb;
            initData();
            updateModel();
        }

        @Override
        protected void setRow(int i, SchedEdge edge) {
            // A node that is not an ObsBlockNode makes the cast throw.
            ObsBlockNode obNode = (ObsBlockNode) edge.getSchedNode();
            data[i][0] = obNode.getObId();
            ObsBlock ob = obMap.get(obNode.getObId());
            data[i][1] = ob.getStatus();
            Integer execTime = ob.getExecutionTime();
            // A null or zero execution time leaves the cell unset. For example, 90 seconds are 1
            // min 30 s.
            if (execTime != null && execTime > 0) data[i][2] = Convert.secToHHMMSS(execTime);
            Long startTime = ob.getStartedTime();
            // Likewise, a missing or non-positive start time leaves the last cell unset.
            if (startTime != null && startTime > 0) data[i][3] = Convert.longToISODate(startTime);
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }
    }
}
