/*
 * Drives PreferencesFrame through its own Swing components, found by walking the component tree,
 * to check that saved font and look-and-feel settings go into the package's user Preferences node
 * and return in a later frame. Frames come from open, which records them so tearDown disposes
 * them. The preferences node is cleared before and after every test, so stored values neither leak
 * in from earlier runs nor stay behind.
 */
package org.renvivel.ohs.core.dbb.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.LookAndFeel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * PreferencesFrame as its main opens it: Bold ticked and size 14 chosen, Save/Apply stores them
 * in the user's preferences and applies them; the next frame opens with them.
 */
public class PreferencesFrameTest {

    private final List<PreferencesFrame> frames = new ArrayList<PreferencesFrame>();

    @Before
    public void setUp() throws Exception {
        // Creating a frame needs a display, so on a headless machine the tests are skipped instead
        // of failing.
        assumeFalse(GraphicsEnvironment.isHeadless());
        Preferences.userNodeForPackage(PreferencesFrame.class).clear();
    }

    @After
    public void tearDown() throws Exception {
        for (PreferencesFrame f : frames)
            f.dispose();
        Preferences.userNodeForPackage(PreferencesFrame.class).clear();
    }

    private PreferencesFrame open() {
        PreferencesFrame f = new PreferencesFrame();
        frames.add(f);
        return f;
    }

    @Test
    public void savedFontSettingsAreAppliedAndReadByTheNextFrame() {
        PreferencesFrame first = open();
        ((AbstractButton) find(first, AbstractButton.class, "Bold")).setSelected(true);
        // all lists components depth-first, so index 1 is the second combo box; the test relies on
        // the font list coming before the size list.
        JComboBox size = (JComboBox) all(first, JComboBox.class).get(1); // after the font list
        size.setSelectedItem("14");
        ((AbstractButton) find(first, AbstractButton.class, "Save/Apply")).doClick();

        // The Exit button's font stands for the font that Save/Apply applied to the frame.
        Font applied = find(first, AbstractButton.class, "Exit").getFont();
        assertTrue(applied.isBold());
        assertEquals(14, applied.getSize());

        PreferencesFrame next = open();
        assertTrue(((AbstractButton) find(next, AbstractButton.class, "Bold")).isSelected());
        assertEquals("14", ((JComboBox) all(next, JComboBox.class).get(1)).getSelectedItem());
        assertTrue(find(next, AbstractButton.class, "Exit").getFont().isBold());
    }

    @Test
    public void theSavedLookAndFeelIsAClassTheNextStartCanLoad() throws Exception {
        ((AbstractButton) find(open(), AbstractButton.class, "Save/Apply")).doClick();
        // If nothing was stored under "laf" this is null and Class.forName throws, failing the
        // test.
        String laf = Preferences.userNodeForPackage(PreferencesFrame.class).get("laf", null);
        assertTrue(laf, LookAndFeel.class.isAssignableFrom(Class.forName(laf)));
        assertTrue(((AbstractButton) find(open(), AbstractButton.class, "Metal")).isSelected());
    }

    /**
     * Returns the first component of that type whose button text equals text, or the first of that
     * type when text is null; because of the cast, type must be a button class.
     */
    private static Component find(Container root, Class<?> type, String text) {
        for (Component c : all(root, type))
            if (text == null || text.equals(((AbstractButton) c).getText()))
                return c;
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    /**
     * Collects matches depth-first: a matching container is added before its descendants, in the
     * order getComponents gives them.
     */
    private static List<Component> all(Container root, Class<?> type) {
        List<Component> found = new ArrayList<Component>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(c);
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }
}
