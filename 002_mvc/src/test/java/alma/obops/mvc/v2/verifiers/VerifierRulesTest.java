/*
 * Exercises the verifiers through editors and directly. It covers an AutoEditor built from a bean
 * with int, double, char and boolean properties, inclusive integer ranges, right ascension and
 * declination parsing, and ISO date calendar and range checks. Status records the model's validity
 * events so tests can assert the message a rejected field produces.
 */
package alma.obops.mvc.v2.verifiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alma.obops.mvc.Typing;
import alma.obops.mvc.examples.simple.SimpleBean;
import alma.obops.mvc.examples.simple.SimpleBeanEditor;
import alma.obops.mvc.examples.simple.SimpleBeanModel;
import alma.obops.mvc.v2.AutoEditor;
import alma.obops.mvc.v2.AutoModel;
import alma.obops.mvc.v2.InvalidCoordException;
import alma.obops.mvc.v2.Model;
import alma.obops.mvc.v2.ModelStatusSubscriber;
import alma.obops.mvc.v2.OutOfRangeException;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Test;

public class VerifierRulesTest {

    /**
     * Four properties of different types, so AutoEditor builds a widget for each kind; bean
     * introspection sees them as count, flag, grade and ratio.
     */
    public static class Target {
        private int count;
        private double ratio;
        private char grade;
        private boolean flag;

        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public double getRatio() { return ratio; }
        public void setRatio(double ratio) { this.ratio = ratio; }
        public char getGrade() { return grade; }
        public void setGrade(char grade) { this.grade = grade; }
        public boolean isFlag() { return flag; }
        public void setFlag(boolean flag) { this.flag = flag; }
    }

    /** Records the status events of a model as "invalid field: reason" and "valid field". */
    static class Status implements ModelStatusSubscriber {
        final List<String> events = new ArrayList<String>();

        /**
         * Value changes are ignored; only validity events are recorded.
         */
        public void modelChanged(Model model, String fid, Object value) {
        }

        public void fieldInvalid(Model model, String fid, String msg) {
            events.add("invalid " + fid + ": " + msg);
        }

        public void fieldValid(Model model, String fid) {
            events.add("valid " + fid);
        }
    }

    @Test
    public void autoEditorVerifiesAndConvertsEachPropertyType() throws Exception {
        Target t = new Target();
        AutoModel m = new AutoModel(t);
        AutoEditor ed = new AutoEditor(m);
        Status status = new Status();
        // Subscribed after the editor is built, so only events caused by the typing below are
        // recorded.
        m.subscribe(status);
        // properties in name order: count, flag, grade, ratio
        JTextField count = (JTextField) ed.retrieve("field0");
        // The boolean property gets a check box, and widgets are named field0 onward in property
        // order.
        JCheckBox flag = (JCheckBox) ed.retrieve("field1");
        JTextField grade = (JTextField) ed.retrieve("field2");
        JTextField ratio = (JTextField) ed.retrieve("field3");

        Typing.type(count, "42");
        assertEquals(42, t.getCount());
        // Rejected text leaves the bean at its last valid value, turns the field red and reports
        // the integer message.
        Typing.type(count, "4x");
        assertEquals(42, t.getCount());
        assertEquals(Color.RED, count.getForeground());
        assertTrue(status.events.contains("invalid field0: must be an integer"));
        // A valid value afterwards restores black, and the latest event is the field's valid
        // notice.
        Typing.type(count, "7");
        assertEquals(7, t.getCount());
        assertEquals(Color.BLACK, count.getForeground());
        assertEquals("valid field0", status.events.get(status.events.size() - 1));

        Typing.type(ratio, "0.25");
        assertEquals(0.25, t.getRatio(), 0.0);
        // A comma as decimal separator is not a number here, so 0.25 is kept.
        Typing.type(ratio, "1,5");
        assertEquals(0.25, t.getRatio(), 0.0);
        assertTrue(status.events.contains("invalid field3: Value must be a number"));

        Typing.type(grade, "xyz");
        // A char property takes the first character of longer text instead of refusing it: xyz
        // stores 'x'.
        assertEquals('x', t.getGrade());

        // Selecting the check box sets the boolean at once, with no typing or focus loss.
        flag.setSelected(true);
        assertTrue(t.isFlag());
    }

    @Test
    public void integerRangeIsInclusiveAndEnforcedOnTheField() {
        SimpleBeanEditor ed = new SimpleBeanEditor(new SimpleBeanModel(new SimpleBean()));
        JTextField w = new JTextField("10");
        // Both bounds are inclusive: 10 passes the range 0 to 10 and comes back as an Integer,
        // while 11 yields null.
        assertEquals(Integer.valueOf(10), new IntegerVerifier(ed, w, 0, 10).verify());
        w.setText("11");
        assertNull(new IntegerVerifier(ed, w, 0, 10).verify());
        try {
            // A minimum above the maximum is refused at construction with
            // IllegalArgumentException.
            new IntegerVerifier(ed, w, 10, 0);
            fail("inverted range accepted");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    @Test
    public void raVerifierNormalizesOrRefusesAndOnlyNormalizedTextReachesBean() {
        SimpleBean bean = new SimpleBean();
        SimpleBeanEditor ed = new SimpleBeanEditor(new SimpleBeanModel(bean));
        JTextField ra = (JTextField) ed.retrieve(SimpleBeanEditor.FID_NAME);
        // Replaces the name field's focus-lost verifier, so the bean's String name receives RA
        // text.
        ed.setVerifier(ra, "FOCUSLOST_VERIFIER", new RAVerifier(ed, ra));

        Typing.type(ra, "10:20:30.5");
        // Hours are padded with a leading space and seconds to three decimals: 10:20:30.5 becomes
        // " 10:20:30.500". The bean gets that normalised text, not the typed text.
        assertEquals(" 10:20:30.500", ra.getText());
        assertEquals(" 10:20:30.500", bean.getName());

        // 25 hours is out of range, so the bean keeps the previous value and the field turns red.
        Typing.type(ra, "25:00:00");
        assertEquals(" 10:20:30.500", bean.getName());
        assertEquals(Color.RED, ra.getForeground());
    }

    @Test
    public void coordinateBounds() throws Exception {
        // A negative declination keeps its sign where a positive RA has a leading space.
        assertEquals("-10:05:03.200", DecVerifier.dec("-10:05:03.2"));
        assertEquals(" 23:59:59.000", RAVerifier.ra("23:59:59"));
        try {
            DecVerifier.dec("91:00:00");
            fail("declination above 90 accepted");
        } catch (InvalidCoordException e) {
            // expected
        }
        try {
            // Non-numeric parts raise NumberFormatException rather than InvalidCoordException.
            RAVerifier.ra("ab:cd");
            fail("letters accepted");
        } catch (NumberFormatException e) {
            // expected
        }
    }

    @Test
    public void isoDatesAreCheckedForCalendarAndRange() throws Exception {
        SimpleBeanEditor ed = new SimpleBeanEditor(new SimpleBeanModel(new SimpleBean()));
        // Fractional seconds are padded to milliseconds, so 15.5 becomes 15.500; 2008 is a leap
        // year, so 29 February passes.
        JTextField w = new JTextField("2008-02-29 12:30:15.5");
        assertEquals("2008-02-29 12:30:15.500", new ISODateVerifier(ed, w).verify());

        // 2007 has no 29 February, so the date is refused with null.
        w.setText("2007-02-29");
        assertNull(new ISODateVerifier(ed, w).verify());

        // the lower bound itself is refused only when excluded
        w.setText("2008-01-01");
        assertNull(new ISODateVerifier(ed, w, "2008-01-01", null, false, true).verify());
        // A date with no time part is normalised to midnight with milliseconds.
        assertEquals("2008-01-01 00:00:00.000",
                new ISODateVerifier(ed, w, "2008-01-01", null, true, true).verify());

        // bounds held in fields are read again at each check
        JTextField min = new JTextField("2007-01-01");
        JTextField max = new JTextField("2009-01-01");
        ISODateVerifier v = new ISODateVerifier(ed, w, min, max);
        assertEquals("2008-01-01 00:00:00.000", v.verify());
        // Lowering max below the date makes the same verifier refuse it on its next check.
        max.setText("2007-06-01");
        assertNull(v.verify());

        try {
            // A date after the upper bound throws OutOfRangeException, and the message names that
            // bound.
            ISODateVerifier.checkRange(ISODateVerifier.parseIsoDate("2010-01-01"), null,
                    ISODateVerifier.parseIsoDate("2009-01-01"), true, true);
            fail("date after the upper bound accepted");
        } catch (OutOfRangeException e) {
            assertTrue(e.getMessage().startsWith("Value must be before 2009-01-01"));
        }
    }
}
