/*
 * Holds a group, its edges, a map of OBs by id and the id of the selected OB. Each getModel() call
 * builds a new table model from the edges and records the selected OB's row, so getSelectedRow()
 * is meaningful only after getModel(). The display name starts as the group's name and can be
 * changed without touching the group.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * The OBs of a group, for the schedule view subframe: one row per edge with the OB's id, status,
 * execution time and its contribution to the group's score.
 */
public class GroupInfo implements SchedInfo {

    private Group group;

    private List<GroupEdge> groupEdgeList;

    /**
     * The order must match the column indexes 0 to 3 that setRow fills.
     */
    private String[] colNames = {"OB ID", "Status", "Execution", "Contribution"};

    private String name;

    /**
     * Keyed by OB id. setRow reads the OB's status with no null check, so every edge's OB id must
     * be a key here.
     */
    private HashMap<Integer, ObsBlock> obMap;

    /**
     * selRow stays 0 until getModel() runs.
     */
    private int selRow, selOb;

    public GroupInfo(Group groupNode, List<GroupEdge> edgeList, HashMap<Integer, ObsBlock> obMap, int selectedOb) {
        group = groupNode;
        groupEdgeList = edgeList;
        this.obMap = obMap;
        this.selOb = selectedOb;
        // Copied once, so a later rename of the group does not show here.
        name = group.getName();
    }

    public AbstractTableModel getModel() {
        // A fresh model on every call, and selRow is overwritten each time.
        GroupTableModel tableModel = new GroupTableModel(colNames, groupEdgeList, obMap, selOb);
        selRow = tableModel.getSelectedObRow();
        return tableModel;
    }

    public Group getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name = string;
    }

    public Icon getIcon() {
        return OTAppConfig.getAppConfig().getIconGroupSmall();
    }

    public int getSelectedRow() {
        return selRow;
    }

    /** The rows of a group's OBs. */
    private static class GroupTableModel extends SchedAbstractTableModel {

        private static final long serialVersionUID = 1L;

        private String[] columnNames;

        GroupTableModel(String[] names, List<GroupEdge> list, HashMap<Integer, ObsBlock> obMap, int selOb) {
            columnNames = names;
            // The rows, OB map and selected OB are in place before initData() and updateModel()
            // are called.
            rows.addAll(list);
            this.obMap = obMap;
            selectedOb = selOb;
            initData();
            updateModel();
        }

        @Override
        protected void setRow(int i, SchedEdge edge) {
            // Every edge's node must be an ObsBlockNode, or the cast throws ClassCastException.
            ObsBlockNode obNode = (ObsBlockNode) edge.getSchedNode();
            data[i][0] = obNode.getObId();
            ObsBlock ob = obMap.get(obNode.getObId());
            data[i][1] = ob.getStatus();
            Integer execTime = ob.getExecutionTime();
            // A null or non-positive time leaves the execution cell unset here. For example, 3725
            // seconds are 1 h 2 min 5 s.
            if (execTime != null && execTime > 0) data[i][2] = Convert.secToHHMMSS(execTime);
            data[i][3] = ((GroupEdge) edge).getContribution();
        }

        @Override
        public int getColumnCount() {
            // Taken from the names array, so a new column name also needs a cell in setRow.
            return columnNames.length;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }
    }
}
