/*
 * Holds a concatenation with its edges, a map from OB id to ObsBlock and the id of a selected OB,
 * and turns them into a table model on demand. getModel builds a new ConcatenationTableModel on
 * each call and records the row of the selected OB, which getSelectedRow then returns; before the
 * first getModel call that row is 0. The name is read from the concatenation once, at
 * construction.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ConcatenationEdge;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

public class ConcatenationInfo implements SchedInfo {

    private Concatenation concatenation;
    
    private List <ConcatenationEdge>concatenationEdgeList;

    private  String [] colNames ={"OB ID","Status","Execution","Started time"}; 

    private String name;
    
    private HashMap<Integer, ObsBlock> obMap;

    private int selRow, selOb;
    
    public ConcatenationInfo(Concatenation concatenationNode, List <ConcatenationEdge>edgeList, HashMap<Integer, ObsBlock> obMap,int selectedOb){
        concatenation = concatenationNode;
        concatenationEdgeList= edgeList;
        this.obMap=obMap;
        this.selOb =selectedOb;
        name = concatenation.getName();
    }

    /**
     * Uses the current edge list, so edges set after construction appear in the next model built.
     * Each call overwrites selRow.
     */
    public AbstractTableModel getModel() {
        ConcatenationTableModel tableModel = new ConcatenationTableModel(colNames, concatenationEdgeList,obMap,selOb);
        selRow =tableModel.getSelectedObRow();
        return tableModel;
    }

    public Concatenation getConcatenation() {
        return concatenation;
    }

    public void showConcatenation(Concatenation concatenationNode){
        concatenation = concatenationNode;
    }

    /**
     * Leaves name unchanged; call setName to keep the two in step.
     */
    public void setConcatenation(Concatenation concatenation) {
        this.concatenation = concatenation;
    }

    public void setConcatenationEdgeList(List<ConcatenationEdge> concatenationEdgeList) {
        this.concatenationEdgeList = concatenationEdgeList;
    }

    public String getName() {
        return name;
    }

    public void setName(String string) {
        name =string;
    }

    public Icon getIcon() {
        ImageIcon icon = OTAppConfig.getAppConfig().getIconConcatSmall();
        return icon;
    }
    /*
     * retrieves the row corresponding to the selected OB when
     * the model has been populated
     */
    public int getSelectedRow() {
        return  selRow;
    }

}
