/*
 * Drives the failed-OB check's settings dialog the way a user would and checks what reaches the
 * user preference store. setUp installs the OT configuration, saves the three reminder keys and
 * starts from a 60-minute, enabled reminder. check() runs the action on its own thread, finds the
 * shown dialog by name, sets the period combo and the checkbox on the event thread and clicks a
 * button. The test reads the settings back through FailureEvent's static getters, and tearDown
 * puts every key back as it was found.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.Parameter;
import org.renvivel.ohs.dal.utils.configuration.StringParameter;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.OTConfiguration;
import org.renvivel.ohs.phase2.apps.ot.wizard.StructuredMsg;

/**
 * "Check (F)ailed OBs" of the ranked OBs' view, its settings: "Save settings" keeps the reminder's
 * delay and whether it is on (the next check is then due within that delay), Cancel keeps the
 * settings there were.
 */
public class FailureEventTest {

    /**
     * The per-user preference node for FailureEvent's package persists outside the test run, so
     * its keys are saved before each test and restored after it.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(FailureEvent.class);

    /**
     * Old string values of KEYS by index, null where a key was absent.
     */
    private String[] saved;

    /**
     * Period, enabled flag and last execution time; setUp sets only the first two, but tearDown
     * restores all three.
     */
    private static final String[] KEYS = {"orang.setting.timecheck.periodicity", "orang.setting.timecheck.enable",
            "orang.setting.timecheck.lastExecutionTime"};

    @Before
    public void setUp() {
        // The OT application config is installed with its standard keys before Configuration.init,
        // and tearDown clears it again.
        OTAppConfig.setAppConfig(new OTAppConfig());
        OTAppConfig.getAppConfig().setStandardOTConfigurationKeys();
        Configuration.init(new OTConfiguration());
        // the dialog's icons (the OT's images are not in the tree: the wizard's logo stands in)
        for (String key : new String[] {"RESOURCE.ICON.FAILED", "RESOURCE.ICON.CHECK"}) {
            Configuration.setParam(Parameter.create(key, "org/renvivel/ohs/icons/orangeSmall.gif", StringParameter.class));
        }
        saved = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            saved[i] = prefs.get(KEYS[i], null);
        }
        // A known start of 60 minutes, enabled, so that Save's 120 minutes, disabled, differs in
        // both values.
        prefs.putInt(KEYS[0], 60);
        prefs.putBoolean(KEYS[1], true);
    }

    @After
    public void tearDown() {
        // A key that was absent is removed rather than written, so a run leaves behind no keys the
        // user did not have.
        for (int i = 0; i < KEYS.length; i++) {
            if (saved[i] == null) {
                prefs.remove(KEYS[i]);
            } else {
                prefs.put(KEYS[i], saved[i]);
            }
        }
        OTAppConfig.setAppConfig(null);
    }

    /**
     * Searches depth-first by component name and returns the first match, or null when no
     * descendant has the name.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the check's dialog as the menu item does, sets it and presses the button named. */
    private static void check(final String delay, final boolean remind, final String button) throws Exception {
        // The action runs on another thread so the test thread stays free to find and drive the
        // dialog while actionPerformed waits; user.join below waits for that call to end.
        Thread user = new Thread(new Runnable() {
            public void run() {
                new FailureEvent(null, "Check (F)ailed OBs").actionPerformed(null);
            }
        });
        user.start();
        JDialog dialog = null;
        // Polls every 50 ms, up to 200 times, about 10 seconds; if no showing dialog named
        // dialogTimeConstraintCheck turns up, dialog stays null and getContentPane throws
        // NullPointerException.
        for (int i = 0; i < 200 && dialog == null; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && "dialogTimeConstraintCheck".equals(w.getName()) && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        final Container content = dialog.getContentPane();
        // Widgets are changed on the event thread; invokeAndWait returns only after doClick has
        // run the button's listeners.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JComboBox periods = (JComboBox) named(content, "comboPeriodicity");
                // Items are matched by their toString text, e.g. "2 hours"; with no match the
                // combo keeps its current selection.
                for (int i = 0; i < periods.getItemCount(); i++) {
                    if (delay.equals(periods.getItemAt(i).toString())) {
                        periods.setSelectedIndex(i);
                    }
                }
                ((JCheckBox) named(content, "chkAutomaticCheck")).setSelected(remind);
                ((AbstractButton) named(content, button)).doClick();
            }
        });
        // Waits at most 10 seconds and does not check whether the thread has ended.
        user.join(10000);
    }

    @Test
    public void saveKeepsTheReminderSettingsAndCancelKeepsThoseThereWere() throws Exception {
        check("2 hours", false, "btnSaveSettings");
        assertEquals(Integer.valueOf(120), FailureEvent.getRepeatPeriodMinutes());
        assertFalse(FailureEvent.getRepeatEnabled());
        // saved now: the next check is due in about two hours, more than one hour away
        StructuredMsg next = FailureEvent.getExecutionTime();
        // Time passes between saving and reading, so the remaining time may already read 1 hours
        // 59 minutes instead of 2 hours 0 minutes.
        assertTrue(next.getMsg(), next.getMsg().matches("Next Failure check in (2 hours 0|1 hours 59) minutes."));
        assertEquals(StructuredMsg.SEVERITY_NORMAL, next.getSeverity());

        // Cancel after choosing 5 hours and turning the reminder on must leave the 120-minute,
        // disabled settings from the save.
        check("5 hours", true, "btnCancel");
        assertEquals(Integer.valueOf(120), FailureEvent.getRepeatPeriodMinutes());
        assertFalse(FailureEvent.getRepeatEnabled());
    }
}
