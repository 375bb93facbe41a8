/*
 * Shows observation and calibration blocks in a database-backed table and lets the application
 * copy, paste and select them as an ObjectContainer. The constructor takes the indices of the
 * column holding each row's table id and of the column holding a type letter. Each lookup reads
 * those two cells through getValueAt, which turns every cell into a String. A type of "O" means
 * ObservationBlock and, in the copy methods, any other letter means CalibrationBlock. Table ids
 * become unique ids through Config.tableToUniqueId. Row removal, moves and edits go straight to
 * the summary table.
 */
package org.renvivel.ohs.ot.dbb;

import java.awt.Container;

import javax.swing.CellEditor;
import javax.swing.ListSelectionModel;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dbb.client.DbbTableSortEvent;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;

public class OTDbbView extends DbbView implements ObjectContainer  {

    /**
     * Column indices fixed at construction: OB_ID_COL holds the numeric table id as text and
     * TYPE_COL holds the type letter.
     */
    private int OB_ID_COL ;
    private int TYPE_COL ;

    public OTDbbView(DbbSqlEngine engine, boolean resettable, boolean queryable,
                     boolean sortable, int OB_ID_COL, int TYPE_COL) {
        super(engine);

        this.OB_ID_COL = OB_ID_COL ;
        this.TYPE_COL = TYPE_COL ;

        if (!sortable) {
            hideSortButton();
        }

        // The count and stop buttons are hidden whatever the flags say; only sort, reset and query
        // can stay visible.
        hideCountButton() ;
        hideStopButton();

        if (!resettable) {
            hideResetButton();
        }

        if (!queryable) {
            hideQueryButton();
        }

        //Prevent user from reordering columns.
        summaryTable_.getTable().getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Wraps the start in a DbbQueryStarted event whose source is this view, then lets DbbView
     * handle it.
     */
    public void sqlStartAction( ) {
        //Create a DbbQueryStarted event.
        DbbQueryStarted qs = new DbbQueryStarted(this) ;
        super.sqlStartAction(qs) ;
    }

    public void tableSortAction(DbbTableSortEvent ev ) {
        super.tableSortAction(ev) ;
    }

    public void removeRows( int[] selectedRows ) {
        summaryTable_.removeRows( selectedRows ) ;
    }

    public void moveUpRows( int [] selectedRows ) {
        summaryTable_.moveUpRows( selectedRows ) ;
    }

    public void moveToTop( int [] selectedRows ){
        summaryTable_.moveToTop( selectedRows ) ;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        summaryTable_.getModel().setValueAt(aValue, rowIndex, columnIndex) ;

    }

    public void moveDownRows( int [] selectedRows ){
        summaryTable_.moveDownRows( selectedRows ) ;
    }

    /**
     * Every cell comes back as its toString text, which is why callers cast to String and parse
     * ids with new Integer; a null cell throws NullPointerException here.
     */
    public Object getValueAt(int row, int col) {
        return super.getValueAt(row, col).toString() ;
    }

    /**
     * Scans rows from the top and returns the first row whose cell in col parses to id, or -1 if
     * none does. For example, if id 42 sits in rows 3 and 7, the result is 3. A cell that is not
     * an int-sized number throws NumberFormatException.
     */
    public int getRowForId( long id, int col) {

        int nRows = summaryTable_.getRows() ;
        int i = 0 ;
        while (i < nRows ) {

            Integer x = new Integer((String)getValueAt(i, col)) ;
            long storedId = x.longValue() ;
            if (  storedId == id ) {
                return i ;
            }
            i ++ ;
        }
        return -1 ;
    }

    //Implemented for pasting
    public Class getClassForId(long unique_id) throws NullPointerException {

        // Compares unique_id directly with the raw table id, with no conversion through
        // tableToUniqueId. Only type letters O or C (any case) give a class; a row whose id
        // matches but has another letter is skipped, and null comes back if nothing matches.
        int nRows = summaryTable_.getRows() ;
        int i = 0 ;

        while ( i < nRows ) {

            Integer tableId = new Integer((String)getValueAt(i, OB_ID_COL)) ;
            String type = (String) getValueAt(i, TYPE_COL) ;

            if (tableId.longValue() == unique_id) {
                if ( type.equalsIgnoreCase("O")) {
                    return org.renvivel.ohs.dfs.ObservationBlock.class ;

                }

                else if ( type.equalsIgnoreCase("C")) {

                    return org.renvivel.ohs.dfs.CalibrationBlock.class ;

                }

            }

            i ++ ;
        }
        return null ;
    }

    public void selectAllObjects() {

       //Get the selection  model.
        ListSelectionModel selectionModel =
            summaryTable_.getTable().getSelectionModel() ;
        //If editing, stop before selecting.
        CellEditor editor = summaryTable_.getTable().getCellEditor() ;
        // An open cell editor is stopped first so its pending value is committed before the
        // selection changes.
        if (editor != null) {
          editor.stopCellEditing() ;
        }
        selectionModel.addSelectionInterval
            (0, summaryTable_.getModel().getRowCount()-1 ) ;
    }

    /**
    * Returns the top-level ancestor of the summary table.
    */

    public Container getTopLevelAncestor() {
        return summaryTable_.getTable().getTopLevelAncestor() ;
    }

    // Implemented for copying.

    public Long[] getAllSelected() {
        // The result follows the order of getSelectedRows, one unique id per selected row. The
        // type test here is exact, so only an uppercase "O" maps to ObservationBlock and
        // everything else to CalibrationBlock.
        int[] selected = getSelectedRows() ;
        Long[] nodeorder = new Long[ selected.length ] ;

        for (int i = 0; i < selected.length ; i++) {
            Integer id = new Integer(getValueAt(selected[i], OB_ID_COL).toString()) ;

            if ( ((String)getValueAt(selected[i], TYPE_COL)).equals("O") ){
                nodeorder[i] =
                   new Long( Config.getCfg().tableToUniqueId(id.longValue(),
                    org.renvivel.ohs.dfs.ObservationBlock.class)) ;
            }
            else {

                nodeorder[i] =
                   new Long( Config.getCfg().tableToUniqueId(id.longValue(),
                         org.renvivel.ohs.dfs.CalibrationBlock.class)) ;
            }
        }
        return nodeorder ;
    }

    // Converts the selected row's table id into a unique id.

    public Long getSelected() {
        // Uses the single selected row and a case-insensitive type test, so "o" and "O" both map
        // to ObservationBlock here.
        int row = getSelectedRow() ;
        Integer tableId= new Integer(getValueAt(row, OB_ID_COL).toString()) ;
        Class objectClass ;

        if ( ((String)getValueAt(row, TYPE_COL)).equalsIgnoreCase("O") ){
            objectClass = org.renvivel.ohs.dfs.ObservationBlock.class ;

        }
        else {
            objectClass = org.renvivel.ohs.dfs.CalibrationBlock.class ;
        }
        return new Long( Config.getCfg().tableToUniqueId
                        (tableId.longValue(),objectClass )) ;
    }

    public Media getMedia() {
        return Media.DBASE ;
    }

    public Long[] getAll() {
        // Covers every row in table order, whether or not it is selected, with the same exact "O"
        // test as getAllSelected.
        Long[] nodeorder = new Long[getTable().getRows()] ;

        for (int i = 0 ; i < nodeorder.length ; i++ ) {
            Integer id = new Integer(getValueAt(i, OB_ID_COL).toString()) ;

            if ( ((String)getValueAt(i, TYPE_COL)).equals("O") ){
                nodeorder[i] = new Long(Config.getCfg().tableToUniqueId
                             (id.longValue(),
                             org.renvivel.ohs.dfs.ObservationBlock.class
                             ) ) ;
            }
            else {
                nodeorder[i] = new Long(Config.getCfg().tableToUniqueId
                         (id.longValue(),
                          org.renvivel.ohs.dfs.CalibrationBlock.class
                          ) )  ;

            }
        }
        return nodeorder ;
    }
}
