/*
 * Table model listing the OBs of a concatenation, one row per edge, with columns for OB id,
 * status, execution time and start time. The constructor sets the inherited rows, obMap and
 * selectedOb before calling initData and updateModel, so they are in place when those inherited
 * methods run. setRow fills each row's cells from the edge's OB.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.HashMap;
import java.util.List;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;

public class ConcatenationTableModel extends SchedAbstractTableModel{

    private static final long serialVersionUID = 1L;
	String[] columnNames;

	public ConcatenationTableModel(String[] names,List <ConcatenationEdge> list, HashMap<Integer, ObsBlock> obMap,int selOb) {
	    columnNames =names;
        rows.addAll(list);
        this.obMap =obMap;
        selectedOb =selOb;
        initData();
        updateModel();
	}

    @Override
	protected void setRow(int i, SchedEdge edge) {

        // Every edge's node must be an ObsBlockNode and its OB id must be a key in obMap, or the
        // cast or the status lookup throws.
        ObsBlockNode obNode= (ObsBlockNode) edge.getSchedNode();
        data[i][0] = obNode.getObId();
        
        ObsBlock ob = obMap.get(obNode.getObId());
        data[i][1] = ob.getStatus();

        Integer execTime  = ob.getExecutionTime();
        // A zero or negative execution time, and a null or non-positive start time, leave that
        // cell unwritten here.
        if (execTime >0) data[i][2] = Convert.secToHHMMSS(execTime);
        
        Long startTime =ob.getStartedTime();
        if (startTime != null && startTime >0) data[i][3] =Convert.longToISODate(startTime);
}

    @Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col].toString();
	}

}
