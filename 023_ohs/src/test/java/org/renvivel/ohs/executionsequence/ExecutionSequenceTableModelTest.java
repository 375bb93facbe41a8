/*
 * Exercises ExecutionSequenceTableModel on its own, without a panel. The model is built from a
 * list of entries and read back as OB ids in row order. Columns are looked up by header name, so
 * the tests do not depend on column positions.
 */
package org.renvivel.ohs.executionsequence;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;

/**
 * The execution sequence as its table model keeps it: sorted by a column (blanks first when
 * ascending), blocks of rows moved with the sequence renumbered, statuses updated by OB id.
 */
public class ExecutionSequenceTableModelTest {

    /**
     * A null seeing leaves the cell blank; any other value is parsed as a BigDecimal.
     */
    private static ExecutionSequenceEntry entry(int obId, String name, String seeing) {
        ExecutionSequenceEntry entry = new ExecutionSequenceEntry();
        entry.setObId(obId);
        entry.setObName(name);
        entry.setSeeing(seeing == null ? null : new BigDecimal(seeing));
        return entry;
    }

    private static List<Integer> obIds(ExecutionSequenceTableModel model) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int row = 0; row < model.getRowCount(); row++) {
            ids.add(model.getEntryAt(row).getObId());
        }
        return ids;
    }

    /**
     * Finds a column by its header text and throws IllegalArgumentException for an unknown name.
     */
    private static int column(ExecutionSequenceTableModel model, String name) {
        for (int col = 0; col < model.getColumnCount(); col++) {
            if (name.equals(model.getColumnName(col))) {
                return col;
            }
        }
        throw new IllegalArgumentException(name);
    }

    @Test
    public void sortingByAColumnPutsBlanksFirstWhenAscendingAndLastWhenDescending() {
        // Ascending by seeing gives blank (OB 1), 0.8 (OB 3), 1.2 (OB 2); descending reverses this
        // to 2, 3, 1. By name, "M42" < "NGC 253" < "Trapezium" gives 3, 1, 2.
        ExecutionSequenceTableModel model = new ExecutionSequenceTableModel(Arrays.asList(
                entry(3, "M42", "0.8"), entry(1, "NGC 253", null), entry(2, "Trapezium", "1.2")));
        model.sort(column(model, "Seeing"), true);
        assertEquals(Arrays.asList(1, 3, 2), obIds(model));
        model.sort(column(model, "Seeing"), false);
        assertEquals(Arrays.asList(2, 3, 1), obIds(model));
        model.sort(column(model, "OB name"), true);
        assertEquals(Arrays.asList(3, 1, 2), obIds(model));
    }

    @Test
    public void movedRowsKeepTheirOrderAndTheSequenceIsRenumbered() {
        ExecutionSequenceTableModel model = new ExecutionSequenceTableModel(Arrays.asList(
                entry(10, "a", null), entry(11, "b", null), entry(12, "c", null), entry(13, "d", null)));
        // Rows 2 and 3 go to index 0 in their own order, giving 12, 13, 10, 11.
        model.moveRows(new int[] {2, 3}, 0);
        assertEquals(Arrays.asList(12, 13, 10, 11), obIds(model));
        // OB 11 ends at row 3 and its sequence is 3, the same as its row index after renumbering.
        assertEquals(Integer.valueOf(3), model.getEntryByOBId(11).getSequence());

        // Id 99 matches no row and is passed over without error. The status is stored as the
        // enum's string form.
        model.updateObStatus(new Integer[] {13, 99}, OBStatus.Status.values()[0]);
        assertEquals(OBStatus.Status.values()[0].toString(), model.getEntryByOBId(13).getStatus());
    }

    @Test
    public void clearingTheTableLeavesNoRowSelected() {
        ExecutionSequenceTableModel model = new ExecutionSequenceTableModel(Arrays.asList(
                entry(10, "a", null), entry(11, "b", null), entry(12, "c", null)));
        // The JTable listens to the model, so it sees the model's changes; once the model is
        // cleared, no row is left to select.
        JTable table = new JTable(model);
        table.setRowSelectionInterval(2, 2);
        model.clear();
        assertEquals(0, table.getRowCount());
        assertEquals(-1, table.getSelectedRow());
    }
}
