package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.awt.Container;

import javax.swing.CellEditor;
import javax.swing.ListSelectionModel;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.dbb.client.DbbTableSortEvent;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * DbbView subclass used when both Obsblocks and Calib blocks can be retrieved from the
 * summary database.
 *
 *
 */
public class OTDbbView extends DbbView implements ObjectContainer, ObjectSelector {

    /**
     * Column indexes of the object id and of the type flag ("O" or "C"). The simple constructor
     * keeps 0 and 1.
     */
    private int OB_ID_COL = 0;
    private int TYPE_COL = 1;

    /**
     * Constructor with configurable buttons and id/type column indexes.
     */
    public OTDbbView(DbbSqlEngine en, boolean resetButton, boolean queryButton,
            boolean sortButton, int OB_ID_COL, int TYPE_COL) {
        super(en);
        this.OB_ID_COL = OB_ID_COL;
        this.TYPE_COL = TYPE_COL;
        if (!sortButton) {
            hideSortButton();
        }
        hideCountButton();
        hideStopButton();
        if (!resetButton) {
            hideResetButton();
        }

        if (!queryButton) {
            hideQueryButton();
        }
        // Column dragging is disabled so the id and type columns stay where OB_ID_COL and TYPE_COL
        // point. The simple constructor does not set this.
        summaryTable_.getTable().getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Simple constructor.
     */
    public OTDbbView(DbbSqlEngine en) {
        super(en);
    }

    /**
     * Override sqlStartedAction to tell the dependants that it has started a database query.
     */
    public void sqlStartAction() {
        super.sqlStartAction(new DbbQueryStarted(this));
    }

    /**
     * Override tableSortAction to make changes public
     */
    public void tableSortAction(DbbTableSortEvent dtse) {
        super.tableSortAction(dtse);
    }

    /**
     * Remove the rows specified. Code is a misdirection to summaryTable.removeRows
     *
     * @param indexes the indexes of the rows to remove.
     */
    public void removeRows(int[] indexes) {
        summaryTable_.removeRows(indexes);
    }

    /**
     * Move the rows specified up by one row. Code is a misdirection to summaryTable.
     *
     * @param indexes the indexes of the rows to move up.
     */
    public void moveUpRows(int[] indexes) {
        summaryTable_.moveUpRows(indexes);
    }

    /**
     * Move the rows specified to the top of the list (index=0). Code is a misdirection to
     * summaryTable.
     *
     * @param indexes the indexes of the rows to move.
     */
    public void moveToTop(int[] indexes) {
        summaryTable_.moveToTop(indexes);
    }

    /**
     * Set the value specified at row and column given. Misdirection to summaryTable;
     *
     * @param value the value to set.
     * @param row the row at which to set the value.
     * @param col the col at which to set the value.
     */
    public void setValueAt(Object value, int row, int col) {
        summaryTable_.getModel().setValueAt(value, row, col);
    }

    /**
     * Move the rows specified down by one row. Code is a misdirection to summaryTable.
     *
     * @param indexes the indexes of the rows to move down.
     */
    public void moveDownRows(int[] indexes) {
        summaryTable_.moveDownRows(indexes);
    }

    /**
     * Get the value at the given row and column as a string.
     *
     * @param row the row at which to retrieve the value in the table.
     * @param col the column at which to retrieve the value in the table.
     */
    public Object getValueAt(int row, int col) {
        // Always returns a String, which the callers below cast to. A null cell throws
        // NullPointerException.
        return super.getValueAt(row, col).toString();
    }

    /**
     * Use the given column to find the row with the specified ob_id.
     *
     * @param id the ob_id
     * @param col the column holding the ids
     */
    public int getRowForId(long id, int col) {

        int nb_rows = summaryTable_.getRows();
        for (int i = 0; i < nb_rows; i++) {
            // The id cell is parsed as an Integer. A non-numeric cell throws
            // NumberFormatException, and ids beyond the int range can never match. The first
            // matching row wins; -1 means none matched.
            Integer i_ob_id = new Integer((String) getValueAt(i, col));
            if (i_ob_id.longValue() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Class objects are resolved on first use, then reused by every instance.
     */
    static Class observationBlockClass;
    static Class calibrationBlockClass;

    /**
     * Use the db_id column (OB_ID_COL) to find the row with the specified Id and then return the
     * class based on the type column (TYPE_COL). Returns null if the id cannot be found.
     *
     * @param id the storage id
     */
    public Class getClassForId(long id) throws NullPointerException {

        int nb_rows = summaryTable_.getRows();
        for (int i = 0; i < nb_rows; i++) {
            Integer i_ob_id = new Integer((String) getValueAt(i, OB_ID_COL));
            String type = ((String) getValueAt(i, TYPE_COL));

            if (i_ob_id.longValue() == id) {
                // Type letters match case-insensitively. A row with the right id but any other
                // type is skipped and the scan goes on, ending in null.
                if (type.equalsIgnoreCase("O")) {
                    return observationBlockClass
                            == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass;
                } else if (type.equalsIgnoreCase("C")) {
                    return calibrationBlockClass
                            == null ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass;
                }
            }
        }
        return null;
    }

    /**
     * Select all objects.
     */
    public void selectAllObjects() {

        ListSelectionModel lsm = summaryTable_.getTable().getSelectionModel();

        // Finish any active cell edit before selecting all rows
        CellEditor tce = summaryTable_.getTable().getCellEditor();
        // stopCellEditing may refuse when the edited value is invalid; the selection below happens
        // regardless.
        if (tce != null) {
            tce.stopCellEditing();
        }

        // The interval is inclusive, so rows 0 to rowCount-1 are selected. With no rows the end
        // index is -1.
        lsm.addSelectionInterval(0, summaryTable_.getModel().getRowCount() - 1);

    }

    public Container getTopLevelAncestor() {
        return summaryTable_.getTable().getTopLevelAncestor();
    }

    /**
     * getAllSelected returns unique ids for all selected rows. The container must be able to use
     * these unique ids to return a business object.
     */
    public Long[] getAllSelected() {
        int all_row[] = getSelectedRows();
        Long[] all_id = new Long[all_row.length];

        for (int i = 0; i < all_row.length; i++) {

            Integer i_ob_id = new Integer(getValueAt(all_row[i], OB_ID_COL).toString());
            String type = ((String) getValueAt(all_row[i], TYPE_COL));
            // Only an exact "O" maps to an observation block. Every other type, including "o", is
            // treated as a calibration block. Ids come back in selection order, one per selected
            // row.
            if (type.equals("O")) {
                // tableToUniqueId folds the class into the id, so getDisplayedObject can later
                // recover it through getClassFromId.
                all_id[i] = new Long(Config.getCfg().tableToUniqueId(i_ob_id.longValue(),
                        (observationBlockClass
                        == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass)));

            } else {
                all_id[i] = new Long(Config.getCfg().tableToUniqueId(i_ob_id.longValue(),
                        (calibrationBlockClass
                        == null ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass)));
            }
        }
        return all_id;
    }

    /**
     * Return a unique identifier for the currently selected row. This can be mapped onto a
     * BusinessObject using the ObjectManager class. Returns -1 if no rows selected.
     */
    public Long getSelected() {
        int this_row = getSelectedRow();
        // With no selection the -1 row index itself is returned, boxed, as the "nothing selected"
        // marker.
        if (this_row == -1) {
            return new Long(this_row);
        } else {

            Integer i_ob_id = new Integer(getValueAt(this_row, OB_ID_COL).toString());
            Class clz;
            // Here the type matches case-insensitively, unlike in getAll and getAllSelected.
            // Anything not "O" is a calibration block.
            if (((String) getValueAt(this_row, TYPE_COL)).equalsIgnoreCase("O")) {
                clz = observationBlockClass == null ? (observationBlockClass
                        = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass;
            } else {
                clz = calibrationBlockClass == null ? (calibrationBlockClass
                        = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass;
            }

            return new Long(Config.getCfg().tableToUniqueId(i_ob_id.longValue(), clz));
        }
    }

    /**
     * Returns the media type associated with this Container.
     */
    public Media getMedia() {
        return Media.DBASE;
    }

    /**
     * getAll returns ids for all rows in the summary table. The container must be able to use
     * these unique ids to return a business object.
     */
    public Long[] getAll() {
        int nb_rows = getTable().getRows();
        Long all_ids[] = new Long[nb_rows];
        for (int i = 0; i < nb_rows; i++) {
            Integer i_ob_id = new Integer(getValueAt(i, OB_ID_COL).toString());
            // Exact "O" only, as in getAllSelected. One id is produced per row, in table order.
            if (((String) getValueAt(i, TYPE_COL)).equals("O")) {
                all_ids[i] = new Long(Config.getCfg().tableToUniqueId(i_ob_id.longValue(),
                        (observationBlockClass
                        == null ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass)));
            } else {
                all_ids[i] = new Long(Config.getCfg().tableToUniqueId(i_ob_id.longValue(),
                        (calibrationBlockClass
                        == null ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) : calibrationBlockClass)));
            }
        }
        return all_ids;
    }

    /**
     * Get the currently selected row and try and retrieve the corresponding object. If no rows are
     * selected the method returns null. If an object cannot be found or read for a selected row
     * then the method shows an error dialog and returns null.
     */
    public BusinessObject getDisplayedObject() {

        Long selected_id = getSelected();
        if (selected_id.longValue() == -1) {
            return null;
        }

        ObjectManager om = ObjectManager.getObjectManager();
        // The class comes from the unique id, not from the type column.
        Class clz = Config.getCfg().getClassFromId(selected_id);
        System.out.println("Selected " + selected_id);
        try {
            // Lookup failures are shown in a dialog over the table and turned into null. Callers
            // then see the same result as for no selection.
            return (CalibrationBlock) om.getBusObj(Media.DBASE, selected_id, clz);
        } catch (ObjectNotFoundException onfe) {
            ErrorMessages.announceNoObject(summaryTable_.getTable(), onfe);
            return null;
        } catch (ObjectIOException ioe) {
            ErrorMessages.announceIOError(summaryTable_.getTable(), ioe);
            return null;
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException cnf) {
            // The checked ClassNotFoundException is rethrown as an Error, so callers need no
            // handler and a missing class surfaces at first use.
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
}
