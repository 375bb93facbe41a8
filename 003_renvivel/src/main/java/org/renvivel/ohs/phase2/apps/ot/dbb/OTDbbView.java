/*
 * Wraps a database browser view of observation and calibration blocks so the rest of the
 * application can use it as an object container and an object selector. Most table work is handed
 * to the wrapped DbbView or its DbbTable. On top of that, the class turns a row's OB ID and Type
 * cells into a system-wide unique id through Config.getCfg().tableToUniqueId. Swing row selections
 * reach registered ObjectSelectionListeners through the inner ListListener, which calls
 * fireObjectSelectionEvent. The move operations count or expand rows that share an OB ID, record
 * unique ids before moving because row indices shift, and reselect by id afterwards.
 */
package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.awt.Container;
import java.awt.Rectangle;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbTable;
import org.renvivel.ohs.core.dbb.client.DbbTableSortEvent;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;

public class OTDbbView
        implements ObjectContainer, org.renvivel.ohs.apps.ObjectContainer, ObjectSelector {

    private static final long serialVersionUID = 1L;

    /**
     * Column name used by every lookup of a row's raw block number. The cell values are cast to
     * Integer throughout the class.
     */
    public static final String OB_ID = "OB ID";

    /**
     * Column name of the block type. A cell equal to "O" maps to ObservationBlock, and the other
     * methods here treat any other value as a calibration block.
     */
    public static final String TYPE = "Type";

    /**
     * Column that refreshViewsStatus overwrites with a new status string.
     */
    public static final String STATUS = "Status";

    public static final String QUEUE_ID = "QueueID";

    public static final String ORANG_RANK = "Rank";

    public static final String RUN_ID = "Run Id";

    public static final String ORANG_RANK_HIDE = "RankHide";

    private static Logger stdlog_ = Logger.getLogger(OTDbbView.class);

    /**
     * Wrapped browser view that receives most delegated calls. setDbbView can replace it after
     * construction.
     */
    private DbbView dbbView;

    /**
     * Cached once in each constructor from dbbView.getTable(). setDbbView does not refresh it, so
     * methods that use this field keep working on the table captured at construction.
     */
    private DbbTable summaryTable_;

    /**
     * Holds the ObjectSelectionListeners added through addObjectSelectionListener, as class and
     * listener pairs. fireObjectSelectionEvent walks this list.
     */
    private EventListenerList listenerList_ = new EventListenerList();

    public OTDbbView() throws SQLException {
        // Takes the SQL engine from BrowserConfig, and shows every button the wrapped view
        // provides because nothing is hidden here.
        DbbSqlEngine sqlEngine = BrowserConfig.getEngine();
        dbbView = new DbbView(sqlEngine);
        summaryTable_ = dbbView.getTable();
    }

    /**
     * The browser form of the view: the engine given, its Clear, Query and Sort buttons shown as
     * asked (Count and Stop always hidden).
     */
    public OTDbbView(DbbSqlEngine sqlEngine, boolean clearButton,
            boolean queryButton, boolean sortButton) {
        dbbView = new DbbView(sqlEngine);
        summaryTable_ = dbbView.getTable();
        if (!sortButton)
            dbbView.hideSortButton();
        dbbView.hideCountButton();
        dbbView.hideStopButton();
        if (!clearButton)
            dbbView.hideResetButton();
        if (!queryButton)
            dbbView.hideQueryButton();
    }

    public DbbTable getTable() {
        return dbbView.getTable();
    }

    public int getRows() {
        return dbbView.getRows();
    }

    public Object getValueAt(int row, String column) {
        return dbbView.getValueAt(row, column);
    }

    public Object getValueAt(int row, int column) {
        return dbbView.getValueAt(row, column);
    }

    public int[] getSelectedRows() {
        return dbbView.getSelectedRows();
    }

    public int getSelectedRow() {
        return dbbView.getSelectedRow();
    }

    public void setSelectedRow(int row) {
        dbbView.setSelectedRow(row);
    }

    public void selectAllRows() {
        dbbView.selectAllRows();
    }

    public void clearSelection() {
        dbbView.clearSelection();
    }

    public void updateDisplayedRowCount() {
        dbbView.updateDisplayedRowCount();
    }

    public void setColumnsPanel(DbbPanel panel, String position) {
        dbbView.setColumnsPanel(panel, position);
    }

    public void setColumnsPanel(DbbPanel panel, String position, boolean visible) {
        dbbView.setColumnsPanel(panel, position, visible);
    }

    public void setWherePanel(DbbPanel panel, String position) {
        dbbView.setWherePanel(panel, position);
    }

    public void setWherePanel(DbbPanel panel, String position, boolean visible) {
        dbbView.setWherePanel(panel, position, visible);
    }

    public void setSortPanel(DbbPanel panel, String position) {
        dbbView.setSortPanel(panel, position);
    }

    public void setSortPanel(DbbPanel panel, String position, boolean visible) {
        dbbView.setSortPanel(panel, position, visible);
    }

    public void removeGlassPaneMouseListener() {
        dbbView.removeGlassPaneMouseListener();
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        dbbView.addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        dbbView.removeListSelectionListener(listener);
    }

    public JTable getJTable() {
        return dbbView.getTable().getTable();
    }

    public void createDefaultListListener() {
        // Each call registers a new ListListener, bound to the JTable inside the cached summary
        // table. That listener turns finished row selections into object selection events.
        dbbView.addListSelectionListener(new OTDbbView.ListListener(summaryTable_.getTable()));
    }

    public void sqlStartAction() {
        // Starts the query and passes a DbbQueryStarted event whose source is this wrapper rather
        // than the inner view.
        dbbView.sqlStartAction(new DbbQueryStarted(this));
    }

    public void tableSortAction(DbbTableSortEvent event) {
        dbbView.tableSortAction(event);
    }

    public void removeRows(int rows[]) {
        // Removes the rows through the table, then refreshes the displayed count so it matches the
        // shortened table.
        summaryTable_.removeRows(rows);
        dbbView.updateDisplayedRowCount();
    }

    public void moveUpRows(int rows[]) {
        summaryTable_.moveUpRows(rows);
    }

    public void moveToTop(int rows[]) {
        summaryTable_.moveToTop(rows);
    }

    /**
     * Summary Table action methods for Block Selection etc
     */

    public void setValueAt(Object object, int row, String column) {
        // Turns the column name into a model index first, because the table model is addressed by
        // index only.
        int colIndex = summaryTable_.getColIndex(column);
        summaryTable_.getModel().setValueAt
                (object, row, colIndex);
    }

    public void moveDownRows(int rows[]) {
        summaryTable_.moveDownRows(rows);
    }


    public Class getClassForId(long id)
            throws NullPointerException {
        // Scans every row and returns at the first row whose raw OB ID equals id. The id here is
        // the table value, not a unique id.
        int rowCount = summaryTable_.getRows();
        Integer rowid;
        String type;

        for (int i = 0; i < rowCount; i++) {
            rowid = (Integer) dbbView.getValueAt(i, OB_ID);
            type = (String) dbbView.getValueAt(i, TYPE);

            if (rowid.longValue() == id) {
                // Compares the type letter without regard to case. A matching row with any other
                // type letter does not end the scan.
                if (type.equalsIgnoreCase("O")) {
                    return ObservationBlock.class;
                } else if (type.equalsIgnoreCase("C")) {
                    return CalibrationBlock.class;
                }
            }
        }

        // Reached when no row matches, or when every matching row has a type other than O or C.
        return null;
    }


    /**
     * Select all blocks in the summary table.
     */
    public void selectAllObjects() {
        // Selects rows 0 through rowCount - 1 through the table's selection model, so listeners on
        // that model see the change.
        ListSelectionModel lsm = summaryTable_.
                getTable().getSelectionModel();
        CellEditor ed = summaryTable_.getTable().
                getCellEditor();

        // Finish any edit in progress before changing the selection
        if (ed != null) {
            ed.stopCellEditing();
        }

        lsm.addSelectionInterval
                (0, summaryTable_.getModel().
                        getRowCount() - 1);
    }


    public Container getTopLevelAncestor() {
        // Gives the window that holds the table, or null while the table is not in a displayed
        // component hierarchy.
        return summaryTable_.getTable().
                getTopLevelAncestor();
    }


    /**
     * Get all the selected  blocks in the Table
     */
    public Long[] getAllSelected() {
        // Builds one unique id for each selected row, in the order the view reports the rows. Two
        // rows for the same block give the same id twice.
        int selectedRows[] = dbbView.getSelectedRows();
        Long[] selectedOBsId = new Long[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            Integer value = (Integer) dbbView.getValueAt(selectedRows[i], OB_ID);
            String type = (String) dbbView.getValueAt(selectedRows[i], TYPE);
            // The test is case-sensitive: only an exact "O" maps to ObservationBlock, and every
            // other Type value goes through the CalibrationBlock mapping.
            if (type.equals("O")) {
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(value.longValue(), ObservationBlock.class));
            } else {
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(value.longValue(), CalibrationBlock.class));
            }
        }
        return selectedOBsId;
    }

    /**
     * Get all the selected  oBIds in the Table
     */
    public long[] getAllSelectedOBIds() {
        // Same mapping as getAllSelected, but it returns primitive longs. Duplicates stay, and the
        // array lines up index by index with getSelectedRows.
        int selectedRows[] = dbbView.getSelectedRows();
        long[] selectedOBsId = new long[selectedRows.length];
        for (int i = 0; i < selectedRows.length; i++) {
            Integer value = (Integer) dbbView.getValueAt(selectedRows[i], OB_ID);
            String type = (String) dbbView.getValueAt(selectedRows[i], TYPE);
            if (type.equals("O")) {
                selectedOBsId[i] = Config.getCfg().tableToUniqueId(value.longValue(), ObservationBlock.class);
            } else {
                selectedOBsId[i] = Config.getCfg().tableToUniqueId(value.longValue(), CalibrationBlock.class);
            }
        }
        return selectedOBsId;
    }


    public Long getSelected() {
        int row = dbbView.getSelectedRow();
        // With no selection, -1 is returned boxed as a Long. getDisplayedObject,
        // getDisplayedObjectClass and ListListener all check for this value.
        if (row == -1) {
            return new Long(row);
        }
        Integer id = (Integer) dbbView.getValueAt(row, OB_ID);
        String type = (String) dbbView.getValueAt(row, TYPE);

        Class objTypeSelected;
        // Here the test ignores case, so "o" also counts as an observation block, unlike the exact
        // match in getAllSelected and getOBID.
        if (type.equalsIgnoreCase("O")) {
            objTypeSelected = org.renvivel.ohs.dfs.ObservationBlock.class;
        } else {
            objTypeSelected = org.renvivel.ohs.dfs.CalibrationBlock.class;
        }
        Long dbid = new Long(org.renvivel.ohs.persistence.Config.getCfg().tableToUniqueId(id.longValue(), objTypeSelected));

        return dbid;
    }

    /**
     * Implementation of the ObjectContainer method
     *
     * @return the Media that this object contains the Business Objects for.
     */
    public Media getMedia() {
        // Always the database, because every row comes from the SQL engine.
        return Media.DBASE;
    }

    public Long[] getAll() {
        // Maps every row of the table, not only the selected ones, to a unique id, in row order.
        // Rows that repeat a block keep their duplicates.
        int selectedRows = dbbView.getRows();
        Long[] selectedOBsId = new Long[selectedRows];

        for (int i = 0; i < selectedRows; i++) {
            Integer value = (Integer) dbbView.getValueAt(i, OB_ID);
            String type = (String) dbbView.getValueAt(i, TYPE);
            if (type.equals("O")) {
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(value.longValue(), ObservationBlock.class));
            } else {
                selectedOBsId[i] = new Long(Config.getCfg().tableToUniqueId(value.longValue(), CalibrationBlock.class));
            }
        }
        return selectedOBsId;
    }

    /**
     * Returns all OBIds in the Table
     */

    public long[] getAllOBIds() {
        // Primitive form of getAll: one unique id per row, in row order, with duplicates kept.
        int rows = dbbView.getRows();
        long[] selectedOBsId = new long[rows];
        for (int i = 0; i < rows; i++) {
            Integer value = (Integer) dbbView.getValueAt(i, OB_ID);
            String type = (String) dbbView.getValueAt(i, TYPE);
            if (type.equals("O")) {
                selectedOBsId[i] = Config.getCfg().tableToUniqueId(value.longValue(), ObservationBlock.class);
            } else {
                selectedOBsId[i] = Config.getCfg().tableToUniqueId(value.longValue(), CalibrationBlock.class);
            }
        }
        return selectedOBsId;
    }


    /**
     * Implementation of the ObjectContainer method
     *
     * @return the currently displayed BusinessObject
     * @see BusinessObject
     */
    public BusinessObject getDisplayedObject() {
        // Returns null when no row is selected, using the -1 result of getSelected.
        Long selected = getSelected();
        if (selected.longValue() == -1) {
            return null;
        }
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // The class comes from decoding the unique id itself, not from rereading the Type cell.
        Class c = Config.getCfg().getClassFromId(selected);
        try {
            CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, selected, c);
            return cb;
        } catch (ObjectNotFoundException e) {
            // Both load failures show a dialog anchored to the table, and the method then returns
            // null.
            ErrorMessages.announceNoObject(summaryTable_.getTable(), e);
        } catch (ObjectIOException e) {
            ErrorMessages.announceIOError(summaryTable_.getTable(), e);
        }
        return null;

    }


    public String getObType(long OBId) {
        // Expects a unique id as produced by getOBID. It finds the first row with that id and
        // returns the raw Type cell.
        int row = getRowID(OBId);
        String type = (String) dbbView.getValueAt(row, TYPE);
        return type;
    }


    public void refreshViewsStatus(long obId, String status) {
        // Every row the view matches on the OB ID column gets the new status, so repeated rows for
        // one block are all updated.
        int[] rows = dbbView.getRowsFromColumnName(new Long(obId), OB_ID);
        for (int i = 0; i < rows.length; i++) {
            setValueAt(status, rows[i], STATUS);
        }
    }


    public boolean containsOB(long obId) {
        boolean found = false;
        // Compares obId with the raw OB ID cell, not the unique id, and stops at the first match.
        // An empty table gives false.
        for (int i = 0; i < dbbView.getRows(); i++) {
            Integer value = (Integer) dbbView.getValueAt(i, OB_ID);
            if (obId == value.longValue()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Implementation of the ObjectContainer method
     *
     * @return the Class of the currently displayed BusinessObject within this container.
     * @see BusinessObject
     */
    public Class getDisplayedObjectClass() {
        // Gives the same class that getDisplayedObject would use to load the object, without
        // loading it. Returns null when no row is selected.
        Long selected = getSelected();

        if (selected.longValue() == -1) {
            return null;
        }
        Class c = Config.getCfg().getClassFromId(selected);
        return c;
    }


    //********************************************************
    //        Interface ObjectSelector Methods
    //********************************************************
    /**
     * Implementation of the ObjectSelector method. Notifies the registered
     * ObjectSelectionListeners of a selection.
     *
     * @param device       the name of the model where this object is located, either DBASE or FILE
     * @param id           the SysId-SysType object identifier
     * @param objType      the class of the selected object
     * @param forceShow    whether to force show the observation block even if it is
     *                     already displayed
     * @param forceToFront whether to raise the editor to the top of the Desktop
     * @param rowCount     the number of rows in the table
     * @see org.renvivel.ohs.persistence.ObjectSelectionListener
     * @see org.renvivel.ohs.persistence.ObjectSelectionEvent
     */

    protected void fireObjectSelectionEvent(Media device, long id,
                                            Class objType, boolean forceShow,
                                            boolean forceToFront, int rowCount) {

        // EventListenerList keeps class and listener pairs in one flat array, so the loop steps by
        // two and reads each listener at odd indexes.
        Object[] listeners = listenerList_.getListenerList();
        ObjectSelectionListener lnr = null;

        // The class carried in the event comes from the row selected when the event fires, through
        // getDisplayedObjectClass.
        Class visibleObjType = getDisplayedObjectClass();

        ObjectSelectionEvent selnEvt
                = new ObjectSelectionEvent
                (this, device, id, visibleObjType, forceShow, forceToFront, rowCount);

        // Notify the listeners first to last
        for (int i = 0; i < listeners.length;
             i += 2) {
            // The cast holds because only ObjectSelectionListeners are added through
            // addObjectSelectionListener.
            lnr = (ObjectSelectionListener) listeners[i + 1];
            lnr.objectSelected(selnEvt);
        }
    }

    /**
     * Adds an <code>ObjectSelectionListener</code> to the container.
     *
     * @param lnr the <code>ObjectSelectionListener</code> to add
     */
    public void addObjectSelectionListener(ObjectSelectionListener lnr) {
        // Registered under the ObjectSelectionListener class so that removal and the cast in
        // fireObjectSelectionEvent match.
        listenerList_.add
                (ObjectSelectionListener.class, lnr);
    }

    /**
     * Removes an <code>ObjectSelectionListener</code> from the component.
     *
     * @param lnr the <code>ObjectSelectionListener</code> to remove
     */
    public void removeObjectSelectionListener
    (ObjectSelectionListener lnr) {
        listenerList_.remove
                (ObjectSelectionListener.class, lnr);
    }

    /**
     * Inner class, so it reads the outer view's selection through getSelected and sends events
     * through the outer fireObjectSelectionEvent.
     */
    public class ListListener implements ListSelectionListener {

        /**
         * Holds the JTable, not the outer DbbTable field of the same name. The no-argument
         * constructor leaves it null, so valueChanged needs the one-argument form.
         */
        JTable summaryTable_;


        public ListListener() {
            summaryTable_ = null;
        }

        public ListListener(JTable summaryTable) {
            summaryTable_ = summaryTable;
        }

        public void valueChanged(ListSelectionEvent ev) {
            stdlog_.debug("List Selection Event " + ev);
            // We only get the event when the selection is finished
            if (ev.getValueIsAdjusting()) {
                return;
            }

            // The source is the selection model that sent the event, which gives the lowest
            // selected index and the empty check.
            ListSelectionModel lsm = (ListSelectionModel) ev.getSource();

            int selectedRow = lsm.getMinSelectionIndex();
            // The id comes from the view's own selected row, while the model's lowest index is
            // used below only as a range check.
            Long idObj = getSelected();

            long id = -1;

            // The id stays -1 when nothing is selected or the index lies outside the model, for
            // example index 5 in a table of 5 rows.
            if (!lsm.isSelectionEmpty()) {
                // Only take the id when the selected row lies within the table
                if (selectedRow >= 0 &&
                        selectedRow < summaryTable_.
                        getModel().getRowCount()) {
                    id = idObj.longValue();
                }
            }

            // Send a selection event to the desired registered listeners
            if (id != -1) {
                // A valid selection sends its unique id, with the class decoded from that id, asks
                // that the editor be raised, and passes the current row count.
                fireObjectSelectionEvent
                        (Media.DBASE, id, Config.getCfg().getClassFromId(id), false, true, summaryTable_.getModel().getRowCount());
            } else {
                // With no valid selection, an event is still fired, carrying id -1,
                // ObservationBlock.class and the current row count.
                fireObjectSelectionEvent
                        (Media.DBASE, id, ObservationBlock.class, false, true, summaryTable_.getModel().getRowCount());
            }
        }
    }


    public long getOBID(int row) {
        // Turns one row into its unique id, using an exact "O" for observation blocks as the other
        // bulk mappings do.
        Integer value = (Integer) dbbView.getValueAt(row, OB_ID);
        String type = (String) dbbView.getValueAt(row, TYPE);
        if (type.equals("O")) {
            return Config.getCfg().tableToUniqueId(value.longValue(), ObservationBlock.class);
        }
        return Config.getCfg().tableToUniqueId(value.longValue(), CalibrationBlock.class);

    }

    /**
     * Returns the row of the table for the given OBId
     *
     * @param OBId the obMgrId of the OB
     * @return the row in the table, or -1 if not found
     */


    public int getRowID(long OBId) {
        // Linear scan that rebuilds each row's unique id and returns the first matching row. A
        // block shown in several rows therefore gives its topmost row.
        for (int i = 0; i < dbbView.getRows(); i++) {
            if (OBId == getOBID(i)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns rownumbers of the table (int[])  for
     * the specified <code>long[]</code> of OBIds
     *
     * @param OBIds long[], array of selected OBIds
     * @return <code>int[]</code> rows in the table
     */
    public int[] getRowIDs(long[] OBIds) {
        // Ids not in the table are dropped, so the result can be shorter than the input. Found
        // rows keep the order of the input ids.
        Vector resultV = new Vector();
        for (int i = 0; i < OBIds.length; i++) {
            int row = getRowID(OBIds[i]);
            if (row >= 0) {
                resultV.addElement(new Integer(row));
            }
        }
        int[] returnSet = new int[resultV.size()];
        for (int j = 0; j < resultV.size(); j++) {
            Integer tmp = (Integer) resultV.elementAt(j);
            returnSet[j] = tmp.intValue();
        }
        return returnSet;
    }


    /**
     * Extend the row selection to included duplicated Obs of
     * the selected rows
     *
     * @param selOBIDs long[], Arrays of obIds that were selcted prior
     *                 to the move
     */

    private void setInitialOBRowSelection(long[] selOBIDs) {
        // Clears the selection, maps the saved unique ids back to their new rows, widens them to
        // every row that shares their raw OB ID, and selects each one.
        DbbTable table = dbbView.getTable();
        table.clearSelection();
        int[] newRows = getDuplicateRows(getRowIDs(selOBIDs));
        int i;
        for (i = 0; i < newRows.length; i++) {
            table.getTable().addRowSelectionInterval(newRows[i], newRows[i]);
        }

        // i is nonzero only if at least one row was selected. The view then scrolls to column 1 of
        // the last selected row, which is the lowest because getDuplicateRows returns rows in
        // ascending order.
        if (i > 0) {
            JTable jTable = getJTable();
            Rectangle r = jTable.getCellRect(newRows[i - 1], 1, true);
            jTable.scrollRectToVisible(r);
        }
    }


    /**
     * Collects, in ascending order, every row whose raw OB ID equals the one at row, including
     * that row itself. Type is not compared.
     */
    public int[] getDuplicatedRows(int row) {
        Vector v = new Vector();
        Integer obId = (Integer) getDbbView().getValueAt(row, OB_ID);
        int rows = getDbbView().getRows();
        for (int i = 0; i < rows; i++) {
            Integer nextObId = (Integer) getDbbView().getValueAt(i, OB_ID);
            if (obId.equals(nextObId)) {
                v.addElement(new Integer(i));
            }
        }

        int[] returnRows = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            returnRows[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return returnRows;
    }


    /**
     * First gathers the distinct raw OB IDs of the given rows, then scans the whole table in
     * order. Example: rows {3} with OB ID 42 present at rows 2, 3 and 5 gives {2, 3, 5}.
     */
    private int[] getDuplicateRows(int[] rows) {
        LinkedHashSet obList = new LinkedHashSet();
        for (int i = 0; i < rows.length; i++) {
            Integer obId = (Integer) getDbbView().getValueAt(rows[i], OB_ID);
            obList.add(obId);
        }

        Vector v = new Vector();
        int numRows = getDbbView().getRows();
        for (int i = 0; i < numRows; i++) {
            Integer nextObId = (Integer) getDbbView().getValueAt(i, OB_ID);
            if (obList.contains(nextObId)) {
                v.addElement(new Integer(i));
            }
        }
        int[] returnRowList = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Integer row = (Integer) v.elementAt(i);
            returnRowList[i] = row.intValue();
        }
        return returnRowList;
    }


    /**
     * Returns the OBIdS given the selcted set of  rows for OBs in the table
     *
     * @param rows the selected rows in the table
     * @return long[]  the obMgrIds of the selected rows
     */
    public long[] getOBIDs(int[] rows) {
        // A LinkedHashSet drops repeated ids and keeps the order they were first seen. Example:
        // rows {4, 5, 7} where 4 and 5 are the same block gives two ids.
        LinkedHashSet setObIds = new LinkedHashSet();
        for (int i = 0; i < rows.length; i++) {
            long obMgrId = getOBID(rows[i]);
            setObIds.add(new Long(obMgrId));
        }
        long[] obIDs = new long[setObIds.size()];
        Iterator cursor = setObIds.iterator();
        int i = 0;
        while (cursor.hasNext()) {
            Long obgMgrId = (Long) cursor.next();
            obIDs[i] = obgMgrId.longValue();
            i++;
        }
        return obIDs;
    }

    public void moveDownOBs(int[] rows, int destRow) {
        // The unique ids are saved before the move, because the row indices change once rows are
        // moved.
        long[] selOBIDs = getOBIDs(rows);
        int[] destRows = new int[0];
        DbbTable table = dbbView.getTable();
        destRows = getDuplicatedRows(destRow);
        // The target is the last given row plus the number of rows that share destRow's OB ID.
        // Example: rows {2, 3} and destRow 4, whose block fills rows 4 and 5, give index 3 + 2 =
        // 5.
        int index = rows[rows.length - 1] + destRows.length;
        // Only the rows passed in are moved, without widening them to their duplicates.
        table.moveDownRows(rows, index);
        setInitialOBRowSelection(selOBIDs);
    }


    public void moveUpOBs(int[] rows, int destRow) {
        long[] selOBIDs = getOBIDs(rows);
        int[] destRows = new int[0];
        DbbTable table = dbbView.getTable();
        destRows = getDuplicatedRows(destRow);
        // Widened to every row of the selected blocks, so the copies of each block move together.
        int[] moveRows = getDuplicateRows(rows);
        // Example: rows {5, 6} and destRow 4, whose block fills rows 3 and 4, give index 5 - 2 =
        // 3. This reads rows[0], so rows must not be empty.
        int index = rows[0] - destRows.length;
        table.moveUpRows(moveRows, index);
        setInitialOBRowSelection(selOBIDs);
    }

    public void moveUpOBsToTop(int[] rows) {
        // Saves the unique ids, widens the selection to every row of each block, moves them all to
        // row 0, and then reselects the same blocks.
        long[] selOBIDs = getOBIDs(rows);
        int[] destRows = new int[0];
        DbbTable table = dbbView.getTable();
        int[] moveRows = getDuplicateRows(rows);
        table.moveUpRows(moveRows, 0);
        setInitialOBRowSelection(selOBIDs);
    }


    public void removeSelectedOBs(long[] selectedOBIDs) {
        // Ids not in the table are skipped, and for each remaining id only its first row is
        // removed. removeRows then updates the displayed count.
        int[] rowIDs = getRowIDs(selectedOBIDs);
        removeRows(rowIDs);
    }

    public DbbView getDbbView() {
        return dbbView;
    }

    public void setDbbView(DbbView view) {
        // Replaces the delegate used by most methods, but summaryTable_ and the table bound to any
        // ListListener created earlier stay as they were.
        dbbView = view;
    }
}
