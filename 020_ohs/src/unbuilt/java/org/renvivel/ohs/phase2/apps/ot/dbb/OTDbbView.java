package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.awt.Container;
import java.awt.Rectangle;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbTable;
import org.renvivel.ohs.core.dbb.client.DbbTableSortEvent;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.gui.obreport.ObIdParentId;
import org.renvivel.ohs.gui.obreport.ObIdType;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * View over a DbbView table of OBs; rows are located by the display column names below (OB_ID,
 * CONTAINER_ID, "Container", STATUS), so renaming a display constant breaks every lookup that uses
 * it.
 */
public class OTDbbView implements ObjectContainer, ObjectSelector {

    public static final String README_VERSION_COL = "version";

    public static final String README_VERSION = "Readme vrs.";

    public static final String SUBTYPE_COL = "subtype";

    /**
     * Alias of SUBTYPE_COL; both names map to the same database column.
     */
    public static final String OPTICAL_ELEM_COL = SUBTYPE_COL;

    public static final String OPTICAL_ELEM = "Opt.elem.";

    public static final String EXECUTION_TIME = "ExecTime";

    public static final String EXECUTION_TIME_MIN = "ExecTime min";

    public static final String EXECUTION_TIME_MAX = "ExecTime max";

    public static final String EXECUTION_TIME_COL = "execution_time";

    public static final String STARTED_TIME = "Exec. start ";

    public static final String STARTED_TIME_COL = "started_time";

    public static final String START_INTERVAL = "Abs StartTime";

    public static final String START_INTERVAL_COL = "start_interval";

    public static final String END_INTERVAL = "Abs EndTime";

    public static final String END_INTERVAL_COL = "end_interval";

    public static final String END_TIME = "Exec. end ";

    /**
     * Same database column as STARTED_TIME_COL; start and end of execution are both read from
     * "started_time".
     */
    public static final String END_TIME_COL = "started_time";

    public static final String STREHL_RATIO = "Strehl";

    public static final String STREHL_RATIO_MIN = "Strehl min";

    public static final String STREHL_RATIO_MAX = "Strehl max";

    public static final String STREHL_RATIO_COL = "strehl_ratio";

    public static final String PWV = "PWV";

    public static final String PWV_MIN = "PWV min";

    public static final String PWV_MAX = "PWV max";

    public static final String PWV_COL = "water_vapour";

    public static final String MOON_DISTANCE_MAX = "MoonDis max.";

    public static final String MOON_DISTANCE_MIN = "MoonDis min.";

    public static final String MOON_DISTANCE = "MoonDis";

    public static final String MOON_DISTANCE_COL = "moon_distance";

    public static final String FLI_MIN = "FLI min";

    public static final String FLI_MAX = "FLI max";

    public static final String FLI = "FLI";

    public static final String FLI_COL = "fli";

    public static final String AIRMASS_MIN = "Airmass min";

    public static final String AIRMASS_MAX = "Airmass max";

    public static final String AIRMASS = "Airmass";

    public static final String AIRMASS_COL = "airmass";

    public static final String SKY_TRANSPARENCY = "Sky tran.";

    public static final String SKY_TRANSPARENCY_COL = "sky_transparency";

    public static final String SEEING_MIN = "Seeing min";

    public static final String SEEING_MAX = "Seeing max";

    public static final String SEEING = "Seeing";

    public static final String SEEING_COL = "seeing";

    public static final String TWILIGHT_COL = "twilight";

    public static final String TWILIGHT = "Twilight";

    public static final String USER_PRIORITY = "UsrP";

    public static final String INSTRUMENT_COL = "instrument";

    public static final String INSTRUMENT = "Instrument";

    /**
     * Visualisation for the objects RA and DEC.
     */
    public static final String DEC_MIN = "Dec min";

    public static final String DEC_MAX = "Dec max";

    public static final String DEC = "Dec";

    public static final String DEC_COL = "dec";

    public static final String RA = "RA";

    public static final String RA_MIN = "RA min";

    public static final String RA_MAX = "RA max";

    public static final String RA_COL = "ra";

    public static final String RANK_CLASS = "Rank class";

    public static final String RANK_CLASS_COL = "rank_class";

    public static final String QC_GRADE = "QC grade";

    public static final String QC_GRADE_COL = "obs_grade";

    public static final String FINDING_CHARTS_COL = "fc_name";

    public static final String FINDING_CHARTS = "Finding charts";

    /**
     * Sidereal time constraint start.
     */
    public static final String SIDEREAL_TIME_START = "Sidereal Min";

    /**
     * Sidereal time constraint start.
     */
    public static final String SIDEREAL_TIME_START_COL = "start_interval";

    /**
     * Sidereal time constraint end.
     */
    public static final String SIDEREAL_TIME_END = "Sidereal max";

    /**
     * Sidereal time constraint end.
     */
    public static final String SIDEREAL_TIME_END_COL = "end_interval";

    /**
     * GIRAFFE baseline
     */
    public static final String BASELINE = "Baseline";

    /**
     * Container: Block, Folder, OB or TPL
     */
    public static final String CONTAINER_COL = "parent_type";

    /**
     * Container: Block, Folder, OB or TPL
     */
    public static final String CONTAINER = "Container";

    /**
     * Container ID (OB ID, Block ID or Folder ID)
     */
    public static final String CONTAINER_ID_COL = "parent_id";

    /**
     * Container ID (OB ID, Block ID or Folder ID)
     */
    public static final String CONTAINER_ID = "Container ID";

    /**
     * Index to display OBs in order
     */
    public static final String EDGE_INDEX = "idx";

    /**
     * Index to display GIRAFFE OBs in order
     */
    public static final String EDGE_INDEX_COL = EDGE_INDEX;

    /**
     * Push/Pull value
     */

    public static final String PUSH_PULL_ID_COL = "push_pull_rank_class";

    public static final String PUSH_PULL_ID = "P/P factor";

    /**
     * GIRAFFE BASELINe
     */
    public static final String BASELINE_COL = "baseline_name";

    /**
     * Name of ephemeris file for Moving objects
     */
    public static final String EPHEMERIS_FILE_COL = "file_name";

    public static final String EPHEMERIS_FILE = "Ephemeris file";

    /**
     * Queue ID: allocated by Queue Manager, visualisation purpose only
     */
    public static final String QUEUE_ID = "Queue ID";

    public static final String QUEUE_ID_COL = "sch_id";

    /**
     * Name of the PI
     */
    public static final String USERNAME_COL = "last_name";

    public static final String USERNAME = "PI";

    /**
     * Permission for the OB on the web
     */
    public static final String USER_PERMISSION_COL = "permission_type";

    public static final String USER_PERMISSION = "SchedPermissionType";

    /**
     * Program ID: obtained joining ob table.
     */
    public static final String PROG_ID_COL = "progid";

    public static final String PROG_ID = "Prog.ID";

    /**
     * Target Name: obtained joining ob table.
     */
    public static final String TARGET_NAME = "Target";

    public static final String TARGET_NAME_COL = "item_name";

    /**
     * OB Name: obtained joining ob table.
     */
    public static final String OB_NAME = "OB name";

    /**
     * OB_NAME_COL, TARGET_NAME_COL and TEMPLATE_NAME_COL all map to "item_name"; only the display
     * name tells them apart.
     */
    public static final String OB_NAME_COL = "item_name";

    /**
     * OB Type: obtained joining ob table.
     */
    public static final String OB_TYPE = "OB Type";

    public static final String OB_TYPE_COL = "type";

    /**
     * Run Id: obtained joining ob table.
     */
    public static final String RUN_ID = "Run Id";

    public static final String RUN_ID_COL = "run_id";

    public static final String RUN_COL = "id";

    /**
     * Schedule Id
     */
    public static final String SCHED_ID_COL = "id";

    /**
     * Status: obtained joining ob table.
     */
    public static final String STATUS = "Status";

    public static final String STATUS_COL = "status";

    public static final String README_STATUS_COLUMN = "Readme status";

    public static final long serialVersionUID = 1l;

    /**
     * OB ID Min : Minimum OB Id in the schedule container
     */
    public static final String OB_ID_MIN = "OB ID Min";

    /**
     * OB ID Max : Maximum OB Id in the schedule container
     */
    public static final String OB_ID_MAX = "OB ID Max";

    /**
     * OB ID
     */
    public static final String OB_ID = "OB ID";

    /**
     * OB ID
     */
    public static final String OB_ID_COL = "ob_id";

    /**
     * Schedule report id
     */
    public static final String SCHED_REP_ID_COL = "sched_rep_id";

    public static final String SCHED_REP_ID = "Sched Id";

    /**
     * Telescope Name
     */
    public static final String TEL_NAME = "Telescope";

    public static final String TEL_NAME_COL = "tel";

    /**
     * timestamp id
     */
    public static final String TS_ID_COL = "ts_id";

    /**
     * NODE id
     */
    public static final String NODE_ID_COL = "node_id";

    /*
     * TI ID
     */
    public static final String TI_ID_COL = "ti_id";

    public static final String ORANG_RANK_SCORE = "Rank score";

    /**
     * The maximum number of updated rows the observer can check for status
     * update.
     */
    private static final int MAX_UPDATED_ROWS = 50;

    public static final String TEMPLATE_NAME = "Template";

    public static final String TEMPLATE_NAME_COL = "item_name";

    public static final String ATM = "ATM";

    public static final String ATM_COL = "atm";

    public static final String MODE = "Mode";

    public static final String MODE_COL = "obs_mode";

    public static final String MASK_STATUS = "Mask Status";

    public static final String MASK_STATUS_COL = "mask_status";

    public static final String MASK_SLOT = "Mask Slot";

    public static final String MASK_SLOT_COL = "mask_slot_num";

    public static final String MASK_CHANNEL = "Mask Channel";

    public static final String MASK_CHANNEL_COL = "adp_index";

    public static final String MASK_BARCODE = "Mask Barcode";

    public static final String MASK_BARCODE_COL = "bar_code";

    /**
     * Log4j instance
     */
    protected static Logger LOG = org.apache.log4j.Logger
            .getLogger(OTDbbView.class);

    private DbbView dbbView;

    /** List of listener objects for OB selection event. */
    private EventListenerList listenerList_ = new EventListenerList();

    /**
     * Holds the audit text of the last OB handled by getSelectedIds; it is reset per OB, so only
     * one entry survives.
     */
    private StringBuffer currentInfo = new StringBuffer();

    /**
     * Leaves dbbView null; init() or initExecSeq() must run before any other method is used.
     */
    public OTDbbView() throws SQLException {
        super();
    }

    /**
     * initialize this object. It creates the dbbView
     * 
     * @throws SQLException
     */
    public void init() throws SQLException {

        DbbSqlEngine sqlEngine = BrowserConfig
                .getEngine();
        dbbView = new DbbView(sqlEngine);
    }

    /**
     * Creates view of Data Base content.
     * 
     * @param dbbView
     *            the underlying database view
     */
    public OTDbbView(DbbView dbbView) throws SQLException {
        super();
        this.dbbView = dbbView;
    }

    /**
     * Returns the associated JTable. Use methods of this table to access
     * information displayed
     * 
     * @return the associated JTable
     */
    public JTable getJTable() {
        return dbbView.getTable().getTable();
    }

    /**
     * Returns the column index (column 0-based number) of the column with
     * specified name.
     * 
     * @param aColumn
     *            column name
     * @return column index of the column with specified name (-1 if no such
     *         column exists)
     */
    public static int getColIndex(JTable table, String aColumn) {
        // Compares with equals on the display name, so aColumn must not be null; with duplicate
        // names the first match wins.
        int cols = table.getColumnCount();
        int colId = -1;
        for (int i = 0; i < cols; i++) {
            String columnName = table.getColumnName(i);
            if (aColumn.equals(columnName)) {
                colId = i;
                break;
            }
        }
        return colId;

    }

    /**
     * Each call adds another listener, so calling it twice fires every selection event twice.
     */
    public void createDefaultListListener() {
        dbbView.addListSelectionListener(new ListListener(dbbView.getTable()
                .getTable()));
    }

    public void sqlStartAction() {
        dbbView.sqlStartAction(new DbbQueryStarted(this));
    }

    public void tableSortAction(DbbTableSortEvent event) {
        dbbView.tableSortAction(event);
    }

    /**
     * The row count shown by the view is refreshed only after the rows are removed.
     */
    public void removeRows(int[] rows) {
        dbbView.getTable().removeRows(rows);
        dbbView.updateDisplayedRowCount();
    }

    public void moveUpRows(int[] rows) {
        dbbView.getTable().moveUpRows(rows);

    }

    public void moveToTop(int[] rows) {
        dbbView.getTable().moveToTop(rows);
    }

    /**
     * Set value at given column name (@param column) and row value.
     * 
     * @param object
     * @param row
     * @param column
     */
    public void setValueAt(Object object, int row, String column) {
        int colIndex = dbbView.getTable().getColIndex(column);
        dbbView.getTable().getModel().setValueAt(object, row, colIndex);
    }

    public void moveDownRows(int[] rows) {
        dbbView.getTable().moveDownRows(rows);
    }

    /**
     * Selects all objects in the view.
     */
    public void selectAllObjects() {

        // Any open cell edit is committed first so the typed value is not lost when the selection
        // changes.
        ListSelectionModel lsm = dbbView.getTable().getTable()
                .getSelectionModel();

        CellEditor ed = dbbView.getTable().getTable().getCellEditor();
        if (ed != null) {
            ed.stopCellEditing();
        }
        // On an empty model this becomes addSelectionInterval(0, -1).
        lsm.addSelectionInterval(0, dbbView.getTable().getModel()
                .getRowCount() - 1);
    }

    @Override
    public Container getTopLevelAncestor() {
        return dbbView.getTable().getTable().getTopLevelAncestor();
    }

    /**
     * Gets the ids of the selected OBs from the view
     * 
     * @return Integer[]
     */
    public Integer[] getAllSelectedOBIds() {

        // Selected rows are indices into the view as returned by DbbView; an empty selection gives
        // an empty array.
        int[] selectedRows = dbbView.getSelectedRows();

        Integer[] selectedOBsId = new Integer[selectedRows.length];

        for (int i = 0; i < selectedRows.length; i++) {
            Integer value = (Integer) dbbView.getValueAt(selectedRows[i],
                    OB_ID);
            selectedOBsId[i] = value;
        }

        return selectedOBsId;
    }

    /**
     * Get selected OB IDs including the container infos (for modification)
     */
    public ObIdType[] getAllSelectedOBIdTypes() {

        int[] selectedRows = dbbView.getSelectedRows();
        ObIdType[] selectedOBsId = new ObIdType[selectedRows.length];

        for (int i = 0; i < selectedRows.length; i++) {
            Integer obId = (Integer) dbbView.getValueAt(selectedRows[i],
                    OB_ID);
            // Uses the literal header "Container" (equal to CONTAINER) and decodes it with
            // SchedEdge.Type.fromCode.
            String parentType = (String) dbbView.getValueAt(selectedRows[i],
                    "Container");
            SchedEdge.Type containerType = SchedEdge.Type.fromCode(parentType);
            // Looks up by NODE_ID_COL and EDGE_INDEX_COL, which are database column names, while
            // OB_ID is a display name; both must exist as headers in the loaded view.
            Integer nodeId = (Integer) dbbView.getValueAt(selectedRows[i],
                    NODE_ID_COL);

            Integer edgeIndex = (Integer) dbbView.getValueAt(selectedRows[i],
                    EDGE_INDEX_COL);

            selectedOBsId[i] = new ObIdType(obId, containerType, nodeId,
                    edgeIndex);
        }

        return selectedOBsId;
    }

    /**
     * Gets the ids and parent ids of the selected OBs from the view
     * 
     * @return ObIdParentId[]
     */
    public ObIdParentId[] getAllSelectedOBIdParent() {

        int[] selectedRows = dbbView.getSelectedRows();

        ObIdParentId[] selectedOBsId = new ObIdParentId[selectedRows.length];

        for (int i = 0; i < selectedRows.length; i++) {
            Integer value = (Integer) dbbView.getValueAt(selectedRows[i],
                    OB_ID);
            Integer valueType = (Integer) dbbView.getValueAt(selectedRows[i],
                    CONTAINER_ID);
            selectedOBsId[i] = new ObIdParentId(value, valueType);
        }

        return selectedOBsId;
    }

    /**
     * Gets all selected obs and add auditoring info for rank score
     */
    @Override
    public Integer[] getSelectedIds() {

        int[] selectedRows = dbbView.getSelectedRows();

        Integer[] selectedOBsId = new Integer[selectedRows.length];

        // -1 when the rank score column is not loaded; addAuditInfo then records "not loaded from
        // Orang" instead of a rank.
        int colIndex = dbbView.getTable().getColIndex(ORANG_RANK_SCORE);
        for (int i = 0; i < selectedRows.length; i++) {

            int row = selectedRows[i];
            Integer value = (Integer) dbbView.getValueAt(row, OB_ID);
            addAuditInfo(row, colIndex, value);
            selectedOBsId[i] = value;
        }

        return selectedOBsId;
    }

    /**
     * @param row
     * @param colIndex
     * @param value
     */
    private void addAuditInfo(int row, int colIndex, Integer value) {

        // Cleared for every OB, so after the loop currentInfo describes only the last selected
        // row.
        currentInfo.setLength(0);
        if (colIndex >= 0) {
            Object rank = dbbView.getValueAt(row, colIndex);
            currentInfo.append("\nOB: ").append(value).append(" rank: ").append(
                    rank);
        } else {
            currentInfo.append("\nOB:  ").append(value).append(
                    " not loaded from Orang");
        }
    }

    @Override
    public Integer[] getAllIds() {

        // Locking on dbbView only excludes writers that also lock on this same DbbView instance.
        Integer[] selectedOBsId = new Integer[0];
        /*
         * we can get here a situation where the view is changing (dbbView is
         * updated, in synch block) and we access it to get all ids (we are not
         * accessing dbbView in synch block)
         */
        synchronized (dbbView) {
            int allRows = dbbView.getRows();
            selectedOBsId = new Integer[allRows];

            for (int i = 0; i < allRows; i++) {
                Object obId = null;
                Integer value = null;
                try {
                    obId = dbbView.getValueAt(i, OB_ID);
                    value = (Integer) obId;

                } catch (Exception e) {
                    LOG.error(" Cannot fetch row  at position " + i + ". OB id: " + obId, e);
                    return new Integer[0];
                }
                selectedOBsId[i] = value;
            }
            return selectedOBsId;
        }
    }

    /**
     * return all the parent ids in the table
     */
    public ObIdParentId[] getAllParentIds() {
        ObIdParentId[] selectedOBsId = new ObIdParentId[0];
        /*
         * we can get here a situation where the view is changing (dbbView is
         * updated, in synch block) and we access it to get all ids (we are not
         * accessing dbbView in synch block)
         */
        synchronized (dbbView) {
            int allRows = dbbView.getRows();
            selectedOBsId = new ObIdParentId[allRows];

            for (int i = 0; i < allRows; i++) {

                Integer value = (Integer) dbbView.getValueAt(i, OB_ID);
                Integer parent = (Integer) dbbView.getValueAt(i,
                        CONTAINER_ID);
                selectedOBsId[i] = new ObIdParentId(value, parent);
            }

        }

        return selectedOBsId;
    }

    /**
     * return the selected ids
     */
    @Override
    public Integer getSelected() {

        // -1 means no row is selected; getDisplayedObject and ListListener depend on this value.
        Integer id = -1;
        /*
         * we can get here a situation where the view is changing (dbbView is
         * updated, in synch block) and we access it to get selected (we are not
         * accessing dbbView in synch block)
         */
        synchronized (dbbView) {

            int row = dbbView.getSelectedRow();

            if (row == -1) {
                return -1;
            }
            id = (Integer) dbbView.getValueAt(row, OB_ID);

            return id;
        }
    }

    /**
     * return the selected parent id
     */
    public Integer getSelectedParentId() {

        // -1 means no row is selected, as in getSelected.
        Integer id = -1;
        /*
         * we can get here a situation where the view is changing (dbbView is
         * updated, in synch block) and we access it to get selected (we are not
         * accessing dbbView in synch block)
         */
        synchronized (dbbView) {

            int row = dbbView.getSelectedRow();

            if (row == -1) {
                return -1;
            }
            id = (Integer) dbbView.getValueAt(row,
                    CONTAINER_ID);

            return id;
        }
    }

    /**
     * Return the media of this view
     */
    public Media getMedia() {
        return Media.DBASE;
    }

    /**
     * return the ob of the selected row
     */
    @Override
    public ObsBlock getDisplayedObject() {
        Integer selected = getSelected();
        // No selection gives null without a service lookup.
        if (selected.intValue() == -1)
            return null;

        ObsBlock ob = null;
        try {
            ob = QueueManager.getObController().getPhase2Service()
                    .findObsBlock(selected);
        } catch (Exception e) {
            // A lookup failure is reported in a dialog and the method returns null.
            ErrorMessages.announceNoObject(dbbView.getTable().getTable(), e);
        }
        return ob;
    }

    /**
     * Updates only the 'Status' tables status of the viewer by searching for
     * the OB Id's in the view
     * 
     * @param obIdList
     * 
     * @param status
     */
    public void refreshViewsStatus(Set<Integer> obIdList, String status) {

        // Only the first MAX_UPDATED_ROWS rows are scanned; for example with 120 rows, rows 50 to
        // 119 are skipped even when their OB is in obIdList.
        int rowsToCheck = dbbView.getRows();
        /*
         * in case of very large number of OBs we limit the row updates (for
         * performance reasons) to the first MAX_UPDATED_ROWS OBs in the list
         */
        if (dbbView.getRows() > MAX_UPDATED_ROWS) {
            rowsToCheck = MAX_UPDATED_ROWS;
        }
        // Assumes a STATUS column exists; otherwise -1 is passed to setValueAt.
        int colStatus = dbbView.getTable().getColIndex(STATUS);

        for (int i = 0; i < rowsToCheck; i++) {
            /*
             * check if one of the obids from the obIdList are included in this
             * view by using the obId
             */
            Integer obIdView = (Integer) dbbView.getValueAt(i, OB_ID);
            /*
             * update the 'Status' column in this viewer
             */
            if (obIdList.contains(obIdView)) {
                dbbView.getTable().getModel().setValueAt(status, i, colStatus);

            }
        }
    }

    /**
     * @param obId
     * @return
     */
    public boolean containsOB(long obId) {

        // Any exception during the scan, such as a null OB id, is logged and the method returns
        // false.
        boolean found = false;
        synchronized (dbbView) {
            try {
                for (int i = 0; i < dbbView.getRows(); i++) {
                    Integer value = (Integer) dbbView
                            .getValueAt(i, OB_ID);
                    if (obId == value.longValue()) {
                        found = true;
                        break;
                    }
                }

            } catch (Exception e) {
                LOG.error(
                        "the view is updated from another thread. Found default to false",
                        e);
            }
        }
        return found;
    }

    /**
     * Fires new selected OB Id.
     * 
     * @param id
     *            selected OB Id. Value == -1 means no selected OB.
     * @param forceShow
     *            flag indicating if selected object shall be shown.
     * @param forceToFront
     *            flag if the window of selected object has to be brought to
     *            front.
     * @param rowCount
     *            number of rows in the table
     */
    protected void fireObjectSelectionEvent(int id, boolean forceShow,
            boolean forceToFront, int rowCount) {
        /*
         * We use object array here to store active listeners - which is
         * ObjectSelectionListener array constructed with actual type of object
         * ID This array contains pairs of objects:
         * 
         * Class object Listener object
         */
        Object[] listeners = listenerList_.getListenerList();

        ObjectSelectionListener lnr = null;
        ObjectSelectionEvent selnEvt = new ObjectSelectionEvent(this, id,
                ObsBlock.class, forceShow, forceToFront, rowCount);

        /*
         * Send event to all listeners. The listeners array keeps
         * ObjectSelectionListener objects (and Class object before each
         * Listener object)
         */
        for (int i = 0; i < listeners.length; i = i + 2) {
            lnr = (ObjectSelectionListener) listeners[i + 1];
            lnr.objectSelected(selnEvt);
        }

    }

    /**
     * Registers a new listener for this Table.
     * 
     * @param lnr
     *            specified listener to register with this table.
     */
    public void addObjectSelectionListener(ObjectSelectionListener lnr) {
        listenerList_.add(ObjectSelectionListener.class, lnr);
    }

    /**
     * Removes specified listener from internal list of active listeners.
     * 
     * @param lnr
     *            specified listener to remove
     */
    public void removeObjectSelectionListener(ObjectSelectionListener lnr) {
        listenerList_.remove(ObjectSelectionListener.class, lnr);
    }

    /**
     * ListListener is used whenever user clicks on an entry/row of the
     * summary table; it fires an object selection event for the selected OB.
     */
    public class ListListener implements ListSelectionListener {

        /** JTable */
        JTable summaryTable_;

        /**
         * Constructor for ListListener
         */
        public ListListener() {
            summaryTable_ = null;
        }

        /**
         * Constructor for ListListener, stores JTAble
         */
        public ListListener(JTable summaryTable) {
            summaryTable_ = summaryTable;
        }

        @Override
        public void valueChanged(ListSelectionEvent ev) {

            LOG.debug("List Selection Event " + ev);

            // Skips intermediate events from a drag so only the final selection is handled.
            if (ev.getValueIsAdjusting()) {
                return;
            }

            ListSelectionModel lsm = (ListSelectionModel) ev.getSource();
            int selectedRow = lsm.getMinSelectionIndex();

            // The id comes from the view's current selected row, not from selectedRow; both are
            // taken at nearly the same time.
            Integer idObj = OTDbbView.this.getSelected();
            int id = -1;
            if (!lsm.isSelectionEmpty()) {
                /* protect against concurrent modification */
                if ((selectedRow >= 0)
                        && (selectedRow < summaryTable_.getModel().getRowCount())) {
                    id = idObj.intValue();
                }
            }
            if (id != -1) {
                OTDbbView.this.fireObjectSelectionEvent(id, false, true,
                        summaryTable_.getModel().getRowCount());
            } else {
                /*
                 * nothing selected
                 */
                OTDbbView.this.fireObjectSelectionEvent(id, false, true,
                        summaryTable_.getModel().getRowCount());
            }
        }
    }

    /**
     * get the OB id of the given row
     * 
     * @param row
     */
    public Integer getOBID(int row) {

        Integer value = (Integer) dbbView.getValueAt(row, OB_ID);
        return value;
    }

    /**
     * get the row id from the OB id
     * 
     * @param OBId
     * @return the row, or -1 if not found
     */
    public int getRowID(long OBId) {
        // Linear scan; finds only the first row with this OB, even if the OB appears in several
        // rows.
        for (int i = 0; i < dbbView.getRows(); i++) {
            if (OBId == getOBID(i).intValue()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the rows for the OBIds.
     * 
     * @param OBIds
     */
    public int[] getRowIDs(Integer[] OBIds) {

        /*
         * get the rows of the OBIds passed in
         */
        Vector<Integer> resultV = new Vector<Integer>();
        // OBs not found in the view are dropped, so the result can be shorter than OBIds.
        for (int i = 0; i < OBIds.length; i++) {
            int row = getRowID(OBIds[i].intValue());
            if (row >= 0) {
                resultV.addElement(new Integer(row));
            }

        }

        /*
         * return method
         */
        int[] returnSet = new int[resultV.size()];
        for (int j = 0; j < resultV.size(); j++) {
            Integer tmp = (Integer) resultV.elementAt(j);
            returnSet[j] = tmp.intValue();
        }
        return returnSet;
    }

    /**
     * Set the intial selection of rows (for move/copy operations).
     * 
     * @param selOBIDs
     */
    private void setInitialOBRowSelection(Integer[] selOBIDs) {

        /*
         * initialise the table to contain no selection
         */
        DbbTable table = dbbView.getTable();
        // The selection is cleared before it is rebuilt so rows selected before the move do not
        // stay selected.
        table.clearSelection();

        /*
         * now set the selections at the old OB location, remove any duplicates
         * which occur through multiple parents from ExecutionSequence Table
         * column drawing
         */
        int[] newRows = this.getDuplicateRows(getRowIDs(selOBIDs));

        int i;
        for (i = 0; i < newRows.length; i++) {

            table.getTable().addRowSelectionInterval(newRows[i], newRows[i]);
        }

        /*
         * Some containers shuffle the order of the OBs within the table compare
         * to the internal TableModel. We adopt a simple algorithm to ensure the
         * latest OB's are visible. Our algorithm assumes these OBs are at the
         * end of the list, but this gets them wrong quite often.
         */
        if (newRows.length > 0) {
            JTable jTable = getJTable();
            // i equals newRows.length here, so this scrolls to the last selected row, in column 1.
            Rectangle r = jTable.getCellRect(newRows[i - 1], 1, true);
            jTable.scrollRectToVisible(r);
        }

    }

    /**
     * Return a set of all duplicate rows for OB IDS
     * 
     * @param row
     */
    public int[] getDuplicatedRows(int row) {

        /*
         * get the OB ID of the specified row
         */
        Vector<Integer> v = new Vector<Integer>();
        // Returns every row with the same OB id as row, including row itself; for example an OB
        // shown in rows 2 and 7 gives {2, 7}.
        Integer obId = (Integer) ((OTDbbView) this).getDbbView().getValueAt(row,
                OB_ID);

        /*
         * check for duplicate rows (those that match the obId)
         */
        int rows = ((OTDbbView) this).getDbbView().getRows();
        for (int i = 0; i < rows; i++) {
            Integer nextObId = (Integer) ((OTDbbView) this).getDbbView()
                    .getValueAt(i, OB_ID);
            if (obId.equals(nextObId)) {

                v.addElement(new Integer(i));
            }
        }

        /*
         * return the rows to the caller
         */

        int[] returnRows = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            returnRows[i] = ((Integer) v.elementAt(i)).intValue();

        }
        return returnRows;
    }

    /**
     * Gets the duplicate rows for a set of rows.
     * 
     * @param rows
     */
    private int[] getDuplicateRows(int[] rows) {

        // Keeps insertion order and removes repeated OB ids before matching rows.
        LinkedHashSet<Integer> obList = new LinkedHashSet<Integer>();
        /*
         * get all the OBIds from the specified rows
         */
        for (int i = 0; i < rows.length; i++) {
            Integer obId = (Integer) ((OTDbbView) this).getDbbView().getValueAt(
                    rows[i], OB_ID);
            obList.add(obId);
        }

        /*
         * get all the rows for the OBIds found above (=duplicate rows)
         */
        Vector<Integer> v = new Vector<Integer>();
        int numRows = ((OTDbbView) this).getDbbView().getRows();
        for (int i = 0; i < numRows; i++) {
            Integer nextObId = (Integer) ((OTDbbView) this).getDbbView()
                    .getValueAt(i, OB_ID);
            if (obList.contains(nextObId)) {

                v.addElement(new Integer(i));
            }
        }

        /*
         * return the rows to the caller - maps from collection to array.
         */
        int[] returnRowList = new int[v.size()];
        for (int i = 0; i < v.size(); i++) {
            Integer row = (Integer) v.elementAt(i);
            returnRowList[i] = row.intValue();
        }
        return returnRowList;
    }

    /**
     * Gets the OB ids for the displayed rows
     * 
     * @param rows
     */
    public Integer[] getOBIDs(int[] rows) {

        /*
         * find ids for movement, remove any duplicates
         */
        Set<Integer> setObIds = new LinkedHashSet<Integer>();
        for (int i = 0; i < rows.length; i++) {
            Integer obMgrId = this.getOBID(rows[i]);
            setObIds.add(obMgrId);
        }

        Integer[] obIDs = new Integer[setObIds.size()];
        Iterator<Integer> cursor = setObIds.iterator();
        int i = 0;
        while (cursor.hasNext()) {
            Integer obgMgrId = cursor.next();
            obIDs[i] = obgMgrId;
            i++;
        }

        return obIDs;
    }

    /**
     * Move down the OBs past the duplicate rows of the specified destination
     * row, then restore the selection.
     * 
     * @param rows
     * @param destRow
     */
    public void moveDownOBs(int[] rows, int destRow) {

        /*
         * find the OBIds for the selected rows
         */
        Integer[] selOBIDs = getOBIDs(rows);

        /*
         * Find the rows of the OB at the destination row
         */
        int[] destRows = new int[0];
        DbbTable table = dbbView.getTable();
        destRows = this.getDuplicatedRows(destRow);

        /*
         * move down the OBs
         */
        int index = (rows[rows.length - 1]) + destRows.length;
        // Only the given rows are passed here, while moveUpOBs also passes their duplicate rows.
        table.moveDownRows(rows, index);

        /*
         * Set the intial selection
         */
        setInitialOBRowSelection(selOBIDs);

    }

    /**
     * Move up the OBs (with all their duplicate rows) past the duplicate rows
     * of the specified destination row, then restore the selection.
     * 
     * @param rows
     * @param destRow
     */
    public void moveUpOBs(int[] rows, int destRow) {

        /*
         * find the OBIds for the selected rows
         */
        Integer[] selOBIDs = getOBIDs(rows);

        /*
         * Find the rows of the OB at the destination row
         */
        int[] destRows = new int[0];
        DbbTable table = dbbView.getTable();
        destRows = this.getDuplicatedRows(destRow);

        /*
         * move up the OBs
         */
        int[] moveRows = this.getDuplicateRows(rows);
        // First selected row moved back by the destination OB's row count; for example rows[0]=5
        // with 2 destination rows gives index 3. This assumes rows is sorted in ascending order.
        int index = rows[0] - destRows.length;
        table.moveUpRows(moveRows, index);

        /*
         * Set the intial selection
         */
        setInitialOBRowSelection(selOBIDs);

    }

    /**
     * Move up the OBs (with all their duplicate rows) to the top of the table.
     * 
     * @param rows
     */
    public void moveUpOBsToTop(int[] rows) {

        /*
         * find the OBIds for the selected rows
         */
        Integer[] selOBIDs = getOBIDs(rows);

        DbbTable table = dbbView.getTable();

        /*
         * move the OBs to the top
         */
        int[] moveRows = this.getDuplicateRows(rows);
        table.moveUpRows(moveRows, 0);

        /*
         * Set the intial selection
         */
        setInitialOBRowSelection(selOBIDs);

    }

    /**
     * Remove the rows of the given OBs from the view.
     * 
     * @param selectedOBIDs
     */
    public void removeSelectedOBs(Integer[] selectedOBIDs) {

        // Only the first row of each OB is removed; further rows showing the same OB remain.
        int[] rowIDs = getRowIDs(selectedOBIDs);
        this.removeRows(rowIDs);

    }

    public DbbView getDbbView() {
        return dbbView;
    }

    public void setDbbView(DbbView dbbView) {
        this.dbbView = dbbView;
    }

    @Override
    public String getCurrentInfo() {
        return currentInfo.toString();
    }

    /**
     * return all the parent ids in the table
     */
    public ObIdParentId[] getAllObParentIds() {
        // Same result as getAllParentIds but without the lock on dbbView.
        int allRows = dbbView.getRows();
        ObIdParentId[] selectedParentOBsId = new ObIdParentId[allRows];

        for (int i = 0; i < allRows; i++) {
            Integer id = (Integer) dbbView.getValueAt(i, OB_ID);
            Integer parentId = (Integer) dbbView.getValueAt(i,
                    CONTAINER_ID);
            selectedParentOBsId[i] = new ObIdParentId(id, parentId);
        }
        return selectedParentOBsId;

    }

    /**
     * return the ids and parent ids of all selected rows of the table
     */
    public ObIdParentId[] getSelectedObParentIds() {
        int[] selectedRows = dbbView.getSelectedRows();
        ObIdParentId[] selectedParentOBsId = new ObIdParentId[selectedRows.length];

        for (int i = 0; i < selectedRows.length; i++) {
            Integer id = (Integer) dbbView.getValueAt(selectedRows[i],
                    OB_ID);
            Integer parentId = (Integer) dbbView.getValueAt(selectedRows[i],
                    CONTAINER_ID);
            selectedParentOBsId[i] = new ObIdParentId(id, parentId);
        }

        return selectedParentOBsId;

    }

    /**
     * initialize this object for execution sequences. It creates the dbbView
     * 
     * @throws SQLException
     */
    public void initExecSeq() throws SQLException {
        // Replaces dbbView with one built on the execution-sequence engine; the same rules as
        // init() apply.
        DbbSqlEngine sqlEngine = BrowserConfig.getExecutionSequenceEngine();
        dbbView = new DbbView(sqlEngine);
    }

}
