/*
 * Backs a read-only Swing table of failed OB records from OpenNightReportInteractor. Titles,
 * widths and alignments come from failedOBsTableColumns, and cell values come from the
 * FailedOBsData list by column index. The public sortCol and sortAsc fields drive both the header
 * icon and the order that setNewData applies through FailedOBsComparator before it fires a
 * data-changed event. As a column-model listener, it adjusts its column count when columns are
 * added or removed.
 */
package org.renvivel.ohs.gui.obreport;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;

public class FailedOBsTableModel extends AbstractTableModel implements TableColumnModelListener {

    /**
     * Indexed by model column number: getColumnName, getColumnAlignment and getColumnWidth read
     * entry [column] directly, so a column outside 0 to 7 throws ArrayIndexOutOfBoundsException.
     */
    public ColumnData failedOBsTableColumns[] = {
            new ColumnData("Id", 100, JLabel.CENTER),
            new ColumnData("Name", 320, JLabel.LEFT),
            new ColumnData("Container Id", 100, JLabel.CENTER),
            new ColumnData("Start time", 175, JLabel.CENTER),
            new ColumnData("Instrument", 100, JLabel.CENTER),
            new ColumnData("Status", 100, JLabel.CENTER),
            new ColumnData("Target", 320, JLabel.LEFT),
            new ColumnData("Time of failure", 150, JLabel.CENTER)
    };

    /**
     * setNewData copies the caller's elements into this list rather than keeping the caller's
     * list.
     */
    private List<OpenNightReportInteractor.FailedOBsData> failedObsDataList;
    /**
     * Column used for ordering and for the header icon; -1 matches no column, so no icon is shown
     * and the comparator returns 0 for every pair.
     */
    public int sortCol = 0;
    public boolean sortAsc = true;
    /**
     * Starts at 8, the number of column definitions, and then moves up or down by one with each
     * columnAdded or columnRemoved event.
     */
    private int columnsCount = failedOBsTableColumns.length;


    /**
     * The list is created before setDefaultData so that its clear call has a list to work on; the
     * model starts with zero rows.
     */
    public FailedOBsTableModel() {
        failedObsDataList = new ArrayList<OpenNightReportInteractor.FailedOBsData>();
        setDefaultData();
    }

    public int getColumnCount() {
        return columnsCount;
    }

    public int getRowCount() {
        return failedObsDataList == null ? 0 : failedObsDataList.size();
    }

    public Object getValueAt(int rowNo, int colNo) {

        // Out-of-range rows yield an empty string instead of an exception, so a row index the
        // model does not hold renders blank.
        if (rowNo < 0 || rowNo >= getRowCount()) return "";
        OpenNightReportInteractor.FailedOBsData failedOBsData = failedObsDataList.get(rowNo);
        switch (colNo) {
            case 0:
                return failedOBsData.getId();
            case 1:
                return failedOBsData.getName();
            case 2:
                return failedOBsData.getContainer();
            case 3:
                return failedOBsData.getStartTimeString();
            case 4:
                return failedOBsData.getInstrument();
            case 5:
                return failedOBsData.getStatus();
            case 6:
                return failedOBsData.getTargetItemName();
            case 7:
                return failedOBsData.getTimeOfFailure();
            case 8:
                return failedOBsData.getParentId();
            default:
                return "";
        }
    }

    public String getColumnName(int column) {

        return failedOBsTableColumns[column].title;
    }

    public boolean isCellEditable(int nRow, int nCol) {

        return false;
    }

    public Class<?> getColumnClass(int colNo) {

        switch (colNo) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            case 5:
                return String.class;
            case 6:
                return String.class;
            case 7:
                return String.class;
            default:
                return Object.class;
        }
    }

    public void columnMarginChanged(ChangeEvent e) {
    }

    public void columnMoved(TableColumnModelEvent e) {
    }

    public void columnSelectionChanged(ListSelectionEvent e) {
    }

    public void columnAdded(TableColumnModelEvent e) {
        columnsCount++;
    }

    public void columnRemoved(TableColumnModelEvent e) {
        // Example: with 8 columns and sortCol 7, removing one leaves 7, so sortCol becomes -1 and
        // the header shows no sort icon.
        columnsCount--;
        if (sortCol >= columnsCount) sortCol = -1;
    }

    public int getColumnAlignment(int column) {
        return failedOBsTableColumns[column].alignment;
    }

    public int getColumnWidth(int column) {
        return failedOBsTableColumns[column].width;
    }

    /**
     * Only the sorted column gets an icon, taken from OpenNightReportTableModel: up when
     * ascending, down when descending.
     */
    public Icon getColumnIcon(int column) {
        if (column == sortCol)
            return sortAsc ? OpenNightReportTableModel.columnUpIcon : OpenNightReportTableModel.columnDownIcon;
        return null;
    }

    /**
     * Sorts in place with a comparator built from the current sortCol and sortAsc;
     * Collections.sort is stable, so rows that compare equal keep their prior order.
     */
    public void sortData() {

        FailedOBsComparator failedOBsComparator = new FailedOBsComparator(sortCol, sortAsc);
        Collections.sort(failedObsDataList, failedOBsComparator);
    }

    public void setNewData(List<OpenNightReportInteractor.FailedOBsData> newFailedOBsData) {

        // Emptying first means a null argument leaves zero rows; new rows are sorted before
        // listeners hear of the change.
        failedObsDataList.clear();
        if (newFailedOBsData == null) {
            failedObsDataList.clear();
        } else {
            for (OpenNightReportInteractor.FailedOBsData e : newFailedOBsData) {
                failedObsDataList.add(e);
            }
        }
        sortData();
        fireTableDataChanged();
    }

    private void setDefaultData() {
        failedObsDataList.clear();
        fireTableDataChanged();
    }

    /**
     * Class.getResource resolves the path relative to this class's package, or from the classpath
     * root when it starts with a slash, and gives null when nothing is found.
     */
    protected static ImageIcon createImageIcon(String path) {
        final URL imgURL = FailedOBsTableModel.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }

    String getTitle() {
        return "Failed OB's Report";
    }

    private class FailedOBsComparator implements Comparator<OpenNightReportInteractor.FailedOBsData> {

        protected int sortCol;
        protected boolean sortAsc;

        public FailedOBsComparator(int sortCol, boolean sortAsc) {
            this.sortCol = sortCol;
            this.sortAsc = sortAsc;
        }

        /**
         * String columns use natural String order, so their getters must not return null.
         */
        public int compare(OpenNightReportInteractor.FailedOBsData obj1, OpenNightReportInteractor.FailedOBsData obj2) {

            int result = 0;
            int int1;
            int int2;
            switch (sortCol) {
                case 0:
                    int1 = obj1.getId();
                    int2 = obj2.getId();
                    // A three-way test rather than subtraction keeps the sign right for any int
                    // values, where int1 - int2 could overflow.
                    result = int1 < int2 ? -1 : (int1 > int2 ? 1 : 0);
                    break;
                case 1:
                    result = obj1.getName().compareTo(obj2.getName());
                    break;
                case 2:
                    // Null parent ids count as 0, so they sort before any positive id.
                    int1 = 0;
                    int2 = 0;
                    if (obj1.getParentId() != null) {
                        int1 = obj1.getParentId();
                    }
                    if (obj2.getParentId() != null) {
                        int2 = obj2.getParentId();
                    }
                    result = int1 < int2 ? -1 : (int1 > int2 ? 1 : 0);
                    break;
                case 3:
                    result = obj1.getStartTimeString().compareTo(obj2.getStartTimeString());
                    break;
                case 4:
                    result = obj1.getInstrument().compareTo(obj2.getInstrument());
                    break;
                case 5:
                    result = obj1.getStatus().compareTo(obj2.getStatus());
                    break;
                case 6:
                    result = obj1.getTargetItemName().compareTo(obj2.getTargetItemName());
                    break;
                case 7:
                    result = obj1.getTimeOfFailure().compareTo(obj2.getTimeOfFailure());
                    break;
                default:
                    result = 0;
            }
            // Descending order flips the sign: ids 3 and 5 compare as -1, which becomes 1, so 5 is
            // placed before 3.
            if (!sortAsc) {
                result = -result;
            }
            return result;
        }

        public boolean equals(Object obj) {
            if (obj instanceof FailedOBsComparator) {
                FailedOBsComparator compObj = (FailedOBsComparator) obj;
                return (compObj.sortCol == sortCol) &&
                        (compObj.sortAsc == sortAsc);
            }
            return false;
        }
    }
}
