/*
 * Exercises the Dbb query widgets without a database behind the form. Each test builds one widget
 * on a chunk of the shared opc70 obs table, drives it through its text or its Swing component, and
 * checks what it shows and the value it gives. Two tests go further: one opens the button panel's
 * own frame, which needs a graphics environment, and one fills a list from an in-memory H2 query.
 */
package org.renvivel.ohs.core.dbb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;
import org.renvivel.ohs.core.dbb.gui.DataProvider;
import org.renvivel.ohs.core.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.core.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;

public class DbbWidgetsTest {

    private final DbbSqlTable table = new DbbSqlTable("opc70", "obs");

    @Test
    public void checkBoxNoLinkToSortIgnoresOneAndMapsItsOwnDefaults() throws Exception {
        DbbCheckBoxNoLinkToSort box = new DbbCheckBoxNoLinkToSort("Sorted", new DbbSqlChunk(table, "sorted"));
        JCheckBox check = (JCheckBox) box.getWidget();

        // "yes" selects the box; the assertTrue after "1" passes only because "yes" already
        // selected it, as the check after "0" shows that "1" then leaves the box clear.
        box.set("yes");
        assertTrue(check.isSelected());
        box.set("1");
        assertTrue(check.isSelected());
        box.set("0");
        assertFalse(check.isSelected());
        box.set("1");
        assertFalse(check.isSelected());

        // After new defaults are set, "Y" selects and lower-case "y" does not, so the match is
        // case-sensitive.
        box.setDefaultValuesChunk("Y", "N");
        box.set("Y");
        assertTrue(check.isSelected());
        box.set("y");
        assertFalse(check.isSelected());
    }

    @Test
    public void externalDataRetrieverQueriesWithTheProvidersSelection() throws Exception {
        // The provider always answers the same program id, whatever parameter is asked for.
        DataProvider provider = new DataProvider() {
            public String retrieveSelected(String parameter) {
                return "080.A-0001";
            }
        };
        DbbSqlChunk chunk = new DbbSqlChunk(table, "prog_id");
        DbbExternalDataRetriever retriever = new DbbExternalDataRetriever("Selected", chunk, provider);

        // get returns the provider's selection, while the chunk carries it quoted as an SQL string
        // literal; isEmpty stays true until set is called with On.
        assertEquals("080.A-0001", retriever.get());
        assertSame(chunk, retriever.getSqlChunk());
        assertEquals("'080.A-0001'", chunk.getValue());
        assertTrue(retriever.isEmpty());
        retriever.set("On");
        assertFalse(retriever.isEmpty());
    }

    @Test
    public void conditionChunksComeFromTheElementRegistry() throws Exception {
        Dbb dbb = new Dbb() { };
        DbbSqlChunk ra = new DbbSqlChunk(table, "ra");
        DbbSqlChunk dec = new DbbSqlChunk(table, "dec");
        dbb.getElementRegistry().putElement("ra", ra);
        dbb.getElementRegistry().putElement("dec", dec);

        // The doubled comma yields no element, and the chunks come back in the order named, dec
        // before ra.
        List<DbbSqlChunk> chunks = dbb.getConditionChunks("dec,,ra");
        assertEquals(2, chunks.size());
        assertSame(dec, chunks.get(0));
        assertSame(ra, chunks.get(1));
        try {
            // One unknown name fails the whole call, and the message must name it, here alpha.
            dbb.getConditionChunks("ra,alpha");
            throw new AssertionError("an unknown element was accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("alpha"));
        }
    }

    @Test
    public void contrastFieldKeepsValuesFromZeroToThirteen() throws Exception {
        DbbContrastTextField field = new DbbContrastTextField("Contrast min", new DbbSqlChunk(table, "contrast"));
        JTextField text = (JTextField) field.getWidget();

        assertEquals("", field.get());
        // setText replaces the whole text, here with 12.5, which lies inside the range.
        text.setText("12.5");
        assertEquals("12.5", field.get());
        text.setText("");
        text.getDocument().insertString(0, "1", null);
        // Inserting 4 after 1 would give 14, above 13, so the edit is refused and the text stays
        // 1; 13.25 is refused the same way.
        text.getDocument().insertString(1, "4", null);
        assertEquals("1", text.getText());
        text.getDocument().insertString(1, "3.25", null);
        assertEquals("1", text.getText());
        // 12.251 is below 13 yet refused while 12.25 is taken, so the field limits decimal places
        // as well as the range.
        text.getDocument().insertString(1, "2.251", null);
        assertEquals("1", text.getText());
        text.getDocument().insertString(1, "2.25", null);
        assertEquals("12.25", text.getText());
    }

    /**
     * Walks the component tree depth first in the order each container holds its children, so
     * buttons come back in that order; invisible buttons are left out.
     */
    private static void buttons(Container c, List<JButton> found) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && child.isVisible()) {
                found.add((JButton) child);
            } else if (child instanceof Container) {
                buttons((Container) child, found);
            }
        }
    }

    @Test
    public void buttonPanelProgramShowsTheRowAndAClickOnQueryStartsAQuery() throws Exception {
        // main opens a frame titled Test DbbButtonPanel and the loop picks the showing one, so
        // this test cannot run in a headless environment.
        DbbButtonPanel.main(new String[0]);
        Frame frame = null;
        for (Frame f : Frame.getFrames()) {
            if ("Test DbbButtonPanel".equals(f.getTitle()) && f.isShowing()) {
                frame = f;
            }
        }
        try {
            List<JButton> row = new ArrayList<JButton>();
            buttons(frame, row);
            List<String> labels = new ArrayList<String>();
            for (JButton b : row) {
                labels.add(b.getText());
            }
            // Exactly five visible buttons, in this order; hidden ones are not counted.
            assertEquals(Arrays.asList("Query", "Count", "Break", "Sort", "Clear"), labels);

            // the browser's view listens to the panel; Query answers a mouse click only
            final StringBuffer heard = new StringBuffer();
            ((DbbButtonPanel) row.get(0).getParent()).addListener(new DbbSqlListener() {
                public void sqlStartAction(DbbQueryStarted e) { heard.append("start "); }
                public void sqlCountAction(DbbCountStarted e) { heard.append("count "); }
                public void sqlStopAction(DbbQueryStopped e) { heard.append("stop "); }
                public void sqlResetAction(DbbQueryReset e) { heard.append("reset "); }
            });
            JButton query = row.get(0);
            // doClick fires only an action event, which Query ignores; the dispatched
            // MOUSE_CLICKED event, one click at (5, 5), gives the single start, and Count's
            // doClick gives count.
            query.doClick();
            query.dispatchEvent(new MouseEvent(query, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            row.get(1).doClick();
            assertEquals("start count ", heard.toString());
        } finally {
            // Disposed in finally so that a failed assertion does not leave the frame open for
            // later tests.
            frame.dispose();
        }
    }

    @Test
    public void queryStartsNothingOnceItsListenerIsRemoved() throws Exception {
        DbbButtonPanel panel = new DbbButtonPanel();
        final StringBuffer heard = new StringBuffer();
        panel.addListener(new DbbSqlListener() {
            public void sqlStartAction(DbbQueryStarted e) { heard.append("start "); }
            public void sqlCountAction(DbbCountStarted e) { }
            public void sqlStopAction(DbbQueryStopped e) { }
            public void sqlResetAction(DbbQueryReset e) { }
        });
        // Once the start listener is removed, the same mouse click that started a query in the
        // test above leaves the listener silent.
        panel.removeStartQueryListener();
        JButton query = panel.getQueryButton();
        query.dispatchEvent(new MouseEvent(query, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        assertEquals("", heard.toString());
    }

    @Test
    public void stopOnAnIdleViewLeavesItReadyForTheNextQuery() throws Exception {
        // Built with a null argument and never started, yet a stop still marks its thread as
        // completed.
        DbbView view = new DbbView(null);
        view.sqlStopAction(new DbbQueryStopped("Break"));
        assertTrue(view.isThreadCompleted());
    }

    @Test
    public void negativeCoordinatesAreConverted() throws Exception {
        // 1 h 2 min 3.004 s is 3600 + 120 + 3.004 = 3723.004 s, or 3723004 thousandths; the
        // leading minus negates the whole value, not only the hours.
        assertEquals(new Integer(-3723004), new Coordinate().toDatabaseData("-01:02:03.004"));
    }

    @Test
    public void comboBoxShowsAndReturnsStoredDatabaseValues() throws Exception {
        // Shown labels pair by position with stored values: Active with 1 and Closed with 2.
        DbbComboBox box = new DbbComboBox("Status", new DbbSqlChunk(table, "status"),
                new Object[] { "Active", "Closed" }, new Object[] { new Integer(1), new Integer(2) }, false);
        // set takes the stored value as text and selects its label, while get gives back the
        // stored value, not the label.
        box.set("2");
        assertEquals("Closed", ((javax.swing.JComboBox) box.getWidget()).getSelectedItem());
        assertEquals("2", box.get());
    }

    @Test
    public void disabledPatternFieldKeepsItsTextOnReset() throws Exception {
        DbbTextFieldPattern field = new DbbTextFieldPattern("Name", new DbbSqlChunk(table, "name"));
        // The % wildcards are stripped for display, leaving Smith.
        field.set("%Smith%");
        field.getWidget().setEnabled(false);
        // Two resets on a disabled field leave its text as it was.
        field.reset();
        field.reset();
        assertEquals("Smith", ((JTextField) field.getWidget()).getText());
    }

    @Test
    public void selectionListRowWithSqlNullCanBeSelected() throws Exception {
        // An unnamed in-memory H2 database is private to this connection, which is closed in
        // finally.
        java.sql.Connection con = java.sql.DriverManager.getConnection("jdbc:h2:mem:");
        try {
            DbbSelectionList list = new DbbSelectionList("Grade", new DbbSqlChunk(table, "grade"), con,
                    "SELECT CAST(NULL AS VARCHAR(5)) UNION ALL SELECT 'A'");
            // The button text ", A" joins an empty entry for the NULL row with A, so a NULL row
            // can be selected and is shown as empty text.
            list.getList().setSelectedIndices(new int[] { 1, 2 });
            assertEquals(", A", ((JButton) list.getWidget()).getText());
        } finally {
            con.close();
        }
    }
}
