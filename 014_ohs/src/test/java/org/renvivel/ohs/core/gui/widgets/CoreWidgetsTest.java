/*
 * Exercises the core Swing widgets and the demo main methods of this package by building or
 * launching them, then finding their windows and components at run time. The helpers search
 * components depth-first, wait for the next newly shown window, press a dialog's first button on
 * the event thread, and run a program's main on its own thread. The window-based tests take a
 * snapshot of the open windows before acting, so awaitWindow returns only windows the action
 * produced, and they close what they open by dispose or by answering the dialog. The out-of-memory
 * check runs in a separate JVM.
 */
package org.renvivel.ohs.core.gui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.core.gui.utilities.Utilities;

public class CoreWidgetsTest {

    /**
     * Depth-first: a match is added before its children are searched, so a matching container
     * comes before anything inside it. The list passed in is filled and returned.
     */
    private static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    /** The next window of that type a program shows (none of those shown before), within ten seconds. */
    private static <T extends Window> T awaitWindow(Class<T> type, List<Window> seen) throws Exception {
        // 100 polls of 100 ms give the ten seconds. The window found is added to seen, so
        // successive calls return successive new windows.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && !seen.contains(w)) {
                    seen.add(w);
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Presses the first button of a dialog, as the user does. */
    private static void pressFirstButton(Container dialog) throws Exception {
        // The first button in depth-first order; get(0) throws if the dialog has none.
        final JButton button = find(dialog, JButton.class, new ArrayList<JButton>()).get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Running main on another thread leaves the test thread free to poll for and answer the
     * program's windows while main is still running.
     */
    private static Thread start(Runnable program) {
        Thread t = new Thread(program);
        t.start();
        return t;
    }

    @Test
    public void splashShowsItsMessageOverTheShippedLogo() throws Exception {
        final SplashScreen splash = new SplashScreen("Loading the observation tool");
        try {
            assertEquals("Loading the observation tool", splash.getMessage());
            List<JLabel> labels = find(splash.getContentPane(), JLabel.class, new ArrayList<JLabel>());
            // The first of the two labels must carry the splash image as its icon.
            assertEquals(2, labels.size());
            assertNotNull("splash.gif must ship with the program", labels.get(0).getIcon());
            splash.setMessage("Closing");
            assertEquals("Closing", splash.getMessage());
        } finally {
            splash.dispose();
        }
    }

    @Test
    public void progressDialogCountsEveryChangeOfItsModels() throws Exception {
        ProgressModel[] models = { new ProgressModelDefault(0, 2, "Loading OBs: "),
                new ProgressModelDefault(0, 3, "Calculating visibilities: ") };
        JFrame owner = new JFrame();
        final MultipleProgressDialog dialog = new MultipleProgressDialog(owner, models);
        try {
            models[0].setValue(1);
            models[0].setValue(2);
            models[1].setValue(1);
            // The empty task returns only after the events queued before it on the event thread
            // have run, so any display updates from the setValue calls are applied before the bars
            // are read.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            List<JProgressBar> bars = find(dialog.getContentPane(), JProgressBar.class, new ArrayList<JProgressBar>());
            // Taken as the first progress bar in depth-first order.
            JProgressBar overall = bars.get(0);
            // the bar starts at its minimum, 1, and moves one step per change: 1 + 3
            assertEquals(4, overall.getValue());
            assertEquals(5, overall.getMaximum());
            boolean shown = false;
            for (JLabel l : find(dialog.getContentPane(), JLabel.class, new ArrayList<JLabel>())) {
                // Any label with this text is enough.
                shown |= "Calculating visibilities: ".equals(l.getText());
            }
            assertTrue("the message of the last model changed is shown", shown);
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    dialog.dispose();
                }
            });
            owner.dispose();
        }
    }

    @Test
    public void eachListTransferMovesItemsInItsOwnLists() {
        // Two instances side by side check that one transfer's moves leave the other's lists
        // untouched.
        ListTransfer first = new ListTransfer(new Object[] {"UT1"}, "Free", new Object[0], "Assigned");
        ListTransfer second = new ListTransfer(new Object[] {"UT2"}, "Free", new Object[0], "Assigned");
        first.moveFromLeftToRight("UT1");
        assertEquals(Arrays.asList("UT1"), Arrays.asList(first.getRightList().getData()));
        assertEquals(0, first.getLeftList().getData().length);
        assertEquals(Arrays.asList("UT2"), Arrays.asList(second.getLeftList().getData()));
        assertEquals(0, second.getRightList().getData().length);
    }

    @Test
    public void aListMadeFromAModelTakesAndGivesItsItems() {
        // The list is built from a model that already holds UT1, so removing UT1 shows that the
        // list works on the model's items.
        DefaultListModel<Object> model = new DefaultListModel<Object>();
        model.addElement("UT1");
        MutableList list = new MutableList(model);
        list.addElement("UT2");
        list.removeElement("UT1");
        assertEquals(Arrays.asList("UT2"), Arrays.asList(list.getData()));
    }

    @Test
    public void jpegViewersLensButtonOpensTheLens() throws Exception {
        final JPEGViewer viewer = JPEGViewer.getInstance();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // One 4x4 blank image is enough for the viewer to build its toolbar.
                    viewer.init(null, new Image[] {new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)},
                            new String[] {"chart"});
                    viewer.setVisible(true);
                }
            });
            // Snapshot taken after the viewer is showing, so the only new frame found later is the
            // one the Lens button opens.
            List<Window> seen = new ArrayList<Window>(Arrays.asList(Window.getWindows()));
            JButton lens = null;
            for (JButton b : find(viewer.getContentPane(), JButton.class, new ArrayList<JButton>())) {
                if ("Lens".equals(b.getText())) {
                    lens = b;
                }
            }
            assertNotNull("the toolbar has a Lens button", lens);
            final JButton button = lens;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    button.doClick();
                }
            });
            JFrame lensFrame = awaitWindow(JFrame.class, seen);
            // The lens frame is told apart from other frames by its component name.
            assertEquals("jpegViewer", lensFrame.getName());
            lensFrame.dispose();
        } finally {
            viewer.dispose();
        }
    }

    @Test
    public void closingScreenProgramShowsTheSplashWithItsMessage() throws Exception {
        List<Window> seen = new ArrayList<Window>(Arrays.asList(Window.getWindows()));
        // Called on the test thread; awaitWindow starts only after main returns, and then finds
        // the splash among windows not in the snapshot.
        ClosingScreen.main(new String[] { "Closing..." });
        SplashScreen shown = awaitWindow(SplashScreen.class, seen);
        try {
            assertEquals("Closing...", shown.getMessage());
        } finally {
            shown.dispose();
        }
    }

    @Test
    public void errorMessagesProgramWrapsTheLongExceptionMessage() throws Exception {
        List<Window> seen = new ArrayList<Window>(Arrays.asList(Window.getWindows()));
        // Also called directly, so the dialog is looked for only once main has returned.
        ErrorMessages.main(new String[0]);
        JDialog dialog = awaitWindow(JDialog.class, seen);
        assertEquals("ERROR", dialog.getTitle());
        // The text is read before the button is pressed, since pressing it dismisses the dialog.
        String[] lines = find(dialog.getContentPane(), JTextArea.class, new ArrayList<JTextArea>()).get(0)
                .getText().split("\n");
        pressFirstButton(dialog);
        assertEquals(" test ", lines[1]);
        // The expected wrapping: ten lines, none over 80 characters, with the fourth and the last
        // checked by their start and end.
        assertEquals(10, lines.length);
        for (String line : lines) {
            assertTrue(line, line.length() <= 80);
        }
        assertTrue(lines[3], lines[3].startsWith("a text gherw"));
        assertTrue(lines[9], lines[9].endsWith("yhfgbcfhrt655hb "));
    }

    @Test
    public void fileChooserProgramOpensWithItsPresetFile() throws Exception {
        List<Window> seen = new ArrayList<Window>(Arrays.asList(Window.getWindows()));
        // The chooser's main runs on its own thread; cancelling the chooser should let it return.
        Thread program = start(new Runnable() {
            public void run() {
                SwingFileChooser.main(new String[0]);
            }
        });
        JDialog dialog = awaitWindow(JDialog.class, seen);
        final SwingFileChooser chooser = find(dialog.getContentPane(), SwingFileChooser.class,
                new ArrayList<SwingFileChooser>()).get(0);
        boolean named = false;
        // Any text field in the chooser holding the preset name passes.
        for (JTextField f : find(chooser, JTextField.class, new ArrayList<JTextField>())) {
            named |= "pippo.txt".equals(f.getText());
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.cancelSelection();
            }
        });
        // Waits up to ten seconds for main to end; the assertion below fails if it is still
        // running.
        program.join(10000);
        assertTrue("the file name field shows the preset file", named);
        assertTrue(!program.isAlive());
    }

    @Test
    public void guiUtilitiesProgramShowsItsFiveDialogsInTurn() throws Exception {
        List<Window> seen = new ArrayList<Window>(Arrays.asList(Window.getWindows()));
        Thread program = start(new Runnable() {
            public void run() {
                Utilities.main(new String[0]);
            }
        });
        List<String> titles = new ArrayList<String>();
        List<Object> messages = new ArrayList<Object>();
        // The dialogs appear one after another: each is found, read, then answered before the next
        // is awaited.
        for (int i = 0; i < 5; i++) {
            JDialog dialog = awaitWindow(JDialog.class, seen);
            titles.add(dialog.getTitle());
            // The JOptionPane's message object; for the second dialog it is an array with one
            // element per line.
            messages.add(find(dialog.getContentPane(), JOptionPane.class, new ArrayList<JOptionPane>()).get(0)
                    .getMessage());
            pressFirstButton(dialog);
        }
        program.join(10000);
        assertTrue(!program.isAlive());
        assertEquals(Arrays.asList("Plain title", "Title", "Warning", "Error", "Confirm"), titles);
        assertEquals("Plain message", messages.get(0));
        // The plain dialog's message is a single String, while here an Object[] of two lines is
        // compared element by element.
        assertEquals(Arrays.asList("first line", "second line"), Arrays.asList((Object[]) messages.get(1)));
        // a throwable's first stage; OK there: its stack trace is not shown
        assertEquals("thrown as warning", messages.get(2));
        assertEquals("This is an error: thrown as error", messages.get(3));
        assertEquals("Are you sure?", messages.get(4));
    }

    @Test
    public void outOfMemoryProgramFillsTheHeapUntilTheError() throws Exception {
        // A child JVM with a 32 MB heap and this test's class path runs OutOfMemoryReport, with
        // its error stream merged into the output read below.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xmx32m",
                "-cp", System.getProperty("java.class.path"), OutOfMemoryReport.class.getName())
                .redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try {
            // the "No memory" window, made when the class loads, keeps the program open afterwards
            InputStream in = p.getInputStream();
            // Polls for up to 600 × 100 ms = 60 seconds, stopping as soon as the stack trace
            // reaches the main frame. Each byte is appended as one char.
            for (int i = 0; i < 600 && out.indexOf("OutOfMemoryReport.main") < 0; i++) {
                while (in.available() > 0) {
                    out.append((char) in.read());
                }
                Thread.sleep(100);
            }
        } finally {
            // The child is killed in every case, since it does not exit by itself.
            p.destroy();
        }
        // The heap error must come with useUpAllMemory as the top frame of the trace.
        assertTrue(out.toString(), out.toString().contains(
                "java.lang.OutOfMemoryError: Java heap space\n\tat " + OutOfMemoryReport.class.getName() + ".useUpAllMemory"));
    }
}
