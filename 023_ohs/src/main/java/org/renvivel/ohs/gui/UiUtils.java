/*
 * Static helpers for the application's Swing dialogs: text, report, HTML and confirmation windows,
 * warning and error panes, file and folder choosers, and cursor changes. The choosers and the HTML
 * widget are built once when the class loads and reused, so each keeps its last directory and
 * settings between calls. The file chooser in field chooser is shared by most file methods, so
 * each of them clears the selection, resets the filters and resets the options before showing it.
 * The text widget and report window are created lazily on first use, while the dialogue and
 * confirm windows are rebuilt on every call. hideTextDialog relies on displayTextFrame having
 * created the text widget first.
 */
package org.renvivel.ohs.gui;

import com.jidesoft.swing.FolderChooser;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.HTMLDisplayWidget;
import org.renvivel.ohs.core.gui.widgets.OverwriteOptionPane;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.jfree.ui.FilesystemFilter;

public final class UiUtils {

    /**
     * Each filter is one shared instance; a chooser method selects one by resetting the chooser's
     * filter list and then adding that filter.
     */
    private static ExtensionFileFilter xmlFileFilter = new ExtensionFileFilter("xml", "XML Survey Definition Files");
    private static FilesystemFilter targetFileFilter = new FilesystemFilter("", "Target List Files");
    /**
     * Accepts both spellings of the JPEG extension under one description.
     */
    private static ExtensionFileFilter jpgFileFilter = new ExtensionFileFilter(new String[]{"jpg", "jpeg"}, "Finding Charts");
    private static ExtensionFileFilter ephFileFilter = new ExtensionFileFilter("eph", "Ephemeris Files");
    /**
     * One filter covering five import extensions; impexOBsFilter below narrows the choice to obx
     * alone.
     */
    private static ExtensionFileFilter impexFilter = new ExtensionFileFilter(new String[]{"obx", "grp", "con", "tlk", "btc"},
            "Impex Files");
    private static ExtensionFileFilter reportFilter = new ExtensionFileFilter(new String[]{"txt"}, "Report Files");
    private static ExtensionFileFilter readmeFilter = new ExtensionFileFilter(new String[]{"rdx"}, "Readme Files");
    /**
     * Accepts only the txt extension under a time-interval description; chooseFile uses it.
     */
    private static ExtensionFileFilter allFilter = new ExtensionFileFilter(new String[]{"txt"}, "Time Interval Files");
    private static ExtensionFileFilter impexOBsFilter = new ExtensionFileFilter(new String[]{"obx"}, "Impex Files");
    /**
     * Shared by chooseXMLFile, chooseTargetFile, chooseImpexFiles, chooseTextReportFile,
     * chooseReadmeFile, chooseFile and chooseImpexOBsFiles, so the directory one of them leaves
     * behind is where the next one opens.
     */
    private static JFileChooser chooser;
    /**
     * Folder chooser whose recent list chooseFolder keeps to at most five paths.
     */
    private static FolderChooser dirChooser;
    private static SwingFileChooser swingChooser;
    private static TextDisplayWidget textDisplayWidget;
    private static TextDisplayReport textDisplayReport;

    /**
     * Creates the report window only if it does not yet exist, so repeated calls keep the same
     * instance that displayTextReport later reuses.
     */
    public static void createTextDisplayReport() {
        if (textDisplayReport == null) {
            textDisplayReport = new TextDisplayReport();
        }
    }

    /**
     * Unlike the widget and report window, these two are replaced by a new instance on every
     * display call.
     */
    private static TextDisplayDialogue textDisplayDialogue;
    private static TextDisplayConfirmDialogue textDisplayConfirmDialogue;
    private static HTMLDisplayWidget htmlWidget;
    private static SimpleDateFormat timestampFormatter;
    /**
     * Separate choosers for images and ephemeris files, so browsing for one kind does not move the
     * directory of the shared chooser.
     */
    private static JFileChooser jpgChooser;
    private static JFileChooser ephChooser;

    static {
        // Set-up global defaults
        UIManager.getDefaults();
        // UIManager.getDefaults() has already been called above, so the UI defaults are in place
        // when these choosers are built.
        chooser = new JFileChooser();
        jpgChooser = new JFileChooser();
        ephChooser = new JFileChooser();
        swingChooser = new SwingFileChooser();
        dirChooser = new FolderChooser();
        // The recent list starts empty; 5 is only the initial capacity, and chooseFolder enforces
        // the limit itself.
        dirChooser.setRecentList(new ArrayList(5));
        htmlWidget = new HTMLDisplayWidget("", true, true, true);
        // Produces names such as 2000-01-31_13-05-09, with no spaces or colons, so the result can
        // be used inside a file name.
        timestampFormatter = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ss");
    }

    // prevent class from being instantiated
    private UiUtils() {
    }

    /**
     * Reuses one widget for every call, so showing new text replaces the previous title and
     * content.
     */
    public static void displayTextFrame(String title, String content, Image applicationImage) {
        if (textDisplayWidget == null) {
            textDisplayWidget = new TextDisplayWidget();
        }
        textDisplayWidget.setIconImage(applicationImage);
        textDisplayWidget.setName("textDisplayWidget");
        // Clearing before setting keeps old text from being mixed with the new content.
        textDisplayWidget.clearTextArea();
        textDisplayWidget.setTitle(title);
        textDisplayWidget.setTextArea(content);
        textDisplayWidget.setVisible(true);
    }

    /**
     * Same lazy creation as createTextDisplayReport; the window is brought to the front and
     * repainted so a reused, already open report shows its new content.
     */
    public static void displayTextReport(String title, String content, Image applicationImage) {
        if (textDisplayReport == null) {
            textDisplayReport = new TextDisplayReport();
        }
        textDisplayReport.setIconImage(applicationImage);
        textDisplayReport.setName("textDisplayReport");
        textDisplayReport.clearTextArea();
        textDisplayReport.setReportType(title);
        // Overrides the name set just above with the title minus spaces, e.g. "Target Report"
        // becomes "TargetReport"; a null title fails here.
        textDisplayReport.setName(title.replace(" ", ""));
        textDisplayReport.setText(content);
        textDisplayReport.setVisible(true);
        textDisplayReport.toFront();
        textDisplayReport.repaint();
    }

    public static void displayTextDialog(JFrame parent, String reportType, String content) {
        Icon saveIcon = Configuration.getImage("save.icon");
        Icon printIcon = Configuration.getImage("print.icon");
        // The save and print icons are looked up in Configuration on every call, and a fresh
        // dialogue is built each time.
        textDisplayDialogue = new TextDisplayDialogue(parent, saveIcon, printIcon);
        textDisplayDialogue.setName("textDisplayDialogue");
        textDisplayDialogue.clearTextArea();
        textDisplayDialogue.setReportType(reportType);
        textDisplayDialogue.setName(reportType.replace(" ", ""));
        textDisplayDialogue.setText(content);
        textDisplayDialogue.setVisible(true);
        textDisplayDialogue.repaint();
    }

    /**
     * Builds a new confirm dialogue and names it as in displayTextDialog; reportType must not be
     * null because of the replace call.
     */
    public static int displayConfirmDialog(JFrame parent, String reportType, String msg) {
        textDisplayConfirmDialogue = new TextDisplayConfirmDialogue(parent);
        textDisplayConfirmDialogue.setName("textDisplayDialogue");
        textDisplayConfirmDialogue.clearTextArea();
        textDisplayConfirmDialogue.setReportType(reportType);
        textDisplayConfirmDialogue.setName(reportType.replace(" ", ""));
        textDisplayConfirmDialogue.setText(msg);
        textDisplayConfirmDialogue.setVisible(true);
        textDisplayConfirmDialogue.repaint();
        // Returns whatever getConfirmation holds once setVisible(true) returns.
        return textDisplayConfirmDialogue.getConfirmation();
    }

    /**
     * Only hides the window created by displayTextFrame; it does not touch the report window or
     * dialogues.
     */
    public static void hideTextDialog() {
        textDisplayWidget.setVisible(false);
    }

    /**
     * The single HTML widget from the static block is cleared and refilled, so each call replaces
     * the previous page.
     */
    public static void displayHTMLDialog(String title, String content) {
        htmlWidget.clearContents();
        htmlWidget.setTitle(title);
        htmlWidget.setContents(content);
        htmlWidget.setVisible(true);
    }

    public static void hideHTMLDialog() {
        htmlWidget.setVisible(false);
    }

    /**
     * These three wrappers differ only in title and message type; each blocks until the user
     * dismisses the pane.
     */
    public static void displayWarning(JFrame frame, String message) {
        JOptionPane.showMessageDialog(frame, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    public static void displayTitledWarning(JFrame frame, String title, String message) {
        JOptionPane.showMessageDialog(frame, message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void displayTitledMessage(JFrame frame, String title, String msg) {
        JOptionPane.showMessageDialog(frame, msg, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Displays an error message to the user.
     * @param frame Parent window.
     * @param basicMessage A short description of the error message.
     */
    public static void displayErrorMessage(JFrame frame, String basicMessage) {
        // SwingX ErrorInfo takes title, basic message, detailed message, category, exception,
        // level and state; here only the basic message is set.
        ErrorInfo errorInfo = new ErrorInfo("Error", basicMessage, null, null, null, Level.SEVERE, null);
        JXErrorPane.showDialog(frame, errorInfo);
    }

    /**
     * Displays an error message to the user.
     * @param frame Parent window.
     * @param basicMessage A short description of the error message.
     * @param details Exception containing details.
     */
    public static void displayErrorMessage(JFrame frame, String basicMessage, Throwable details) {
        // The throwable is passed so the pane can show its details on request.
        ErrorInfo errorInfo = new ErrorInfo("Error", basicMessage, null, null, details, Level.SEVERE, null);
        JXErrorPane.showDialog(frame, errorInfo);
    }

    /**
     * Displays an error message to the user.
     * @param frame Parent window.
     * @param basicMessage A short description of the error message.
     * @param details Exception containing details.
     */
    public static void displayErrorMessage(JFrame frame, String basicMessage, String detailedMessage, Throwable details) {
        // Both a detailed text and the throwable are passed, so the pane can offer the extra
        // detail alongside the short message.
        ErrorInfo errorInfo = new ErrorInfo("Error", basicMessage, detailedMessage, "", details, Level.SEVERE, null);
        JXErrorPane.showDialog(frame, errorInfo);
    }

    /**
     * Displays an error message to the user.
     * @param dialog Parent window.
     * @param basicMessage A short description of the error message.
     * @param details Exception containing details.
     */
    public static void displayDialogErrorMessage(JDialog dialog, String basicMessage, String detailedMessage, Throwable details) {
        // Same as the four-argument displayErrorMessage, but owned by a dialog instead of a frame.
        ErrorInfo errorInfo = new ErrorInfo("Error", basicMessage, detailedMessage, "", details, Level.SEVERE, null);
        JXErrorPane.showDialog(dialog, errorInfo);
    }

    public static File chooseXMLFile(JFrame frame) {
        // Clearing the previous selection first keeps the last chosen file from being preselected.
        setFileChooserPreferences(chooser);
        return showFileChooser(frame, xmlFileFilter);
    }

    public static File chooseTargetFile(JFrame frame) {
        setFileChooserPreferences(chooser);
        return showFileChooser(frame, targetFileFilter);
    }

    /**
     * Common path for XML and target files: single selection, files only, hidden files shown, and
     * exactly the given filter plus the accept-all filter.
     */
    private static File showFileChooser(JFrame frame, FileFilter filter) {
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(filter);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText("Open");
        chooser.setDialogTitle("Select a file to import");
        // Cancel, close and error all give a value other than APPROVE_OPTION, so the caller gets
        // null in each case.
        int response = chooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            return file;
        } else {
            return null;
        }
    }

    /**
     * Called before each chooser is shown; clearing the selection means a cancelled or new dialog
     * does not start with the last chosen file.
     */
    private static void setFileChooserPreferences(JFileChooser chooser) {
        // To reset the selected file for any new selection
        chooser.setSelectedFile(null);

    }

    /**
     * A confirm pane, displays a message over a frame along with yes/no options.
     * @param parent A frame to display over.
     * @param message The message to display.
     * @return True if Yes, false otherwise.
     */
    public static boolean confirmYesNo(Component parent, String message) {
        // Renames the caller's component as a side effect, before the pane is shown.
        parent.setName("dialogConfirm");
        int result = JOptionPane.showConfirmDialog(parent, message, "Confirm", JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes gives true; No or closing the window gives false.
        return (result == JOptionPane.YES_OPTION);
    }

    /**
     * Delegates to OverwriteOptionPane and passes its int result through unchanged.
     */
    public static int confirmYesNoAllCancel(JFrame frame, String msg, String title) {
        // Display the confirm dialog
        int returnValue = OverwriteOptionPane.showOptionDialog(frame, msg, title);
        return returnValue;
    }

    /**
     * Selection of jpg files using a JFileChooser
     */
    public static File[] chooseJpegFiles(JFrame frame) {
        // Uses its own chooser, so the JPEG directory is remembered apart from the shared one.
        setFileChooserPreferences(jpgChooser);
        jpgChooser.resetChoosableFileFilters();
        jpgChooser.addChoosableFileFilter(jpgFileFilter);
        // Multi-selection is on, so the result comes from getSelectedFiles rather than
        // getSelectedFile.
        jpgChooser.setMultiSelectionEnabled(true);
        jpgChooser.setFileHidingEnabled(false);
        jpgChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jpgChooser.setApproveButtonText("Open");
        jpgChooser.setDialogTitle("Select file(s) to attach");
        int response = jpgChooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File[] files = jpgChooser.getSelectedFiles();
            return files;
        } else {
            // A cancelled dialog yields an empty array rather than null, so callers can loop over
            // the result without a null check.
            return new File[0];
        }
    }

    /**
     * Selection of eph file using a JFileChooser
     */
    public static File chooseEphemerisFile(JFrame frame) {
        // Same settings as the JPEG chooser but single selection; returns null when not approved.
        setFileChooserPreferences(ephChooser);
        ephChooser.resetChoosableFileFilters();
        ephChooser.addChoosableFileFilter(ephFileFilter);
        ephChooser.setMultiSelectionEnabled(false);
        ephChooser.setFileHidingEnabled(false);
        ephChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        ephChooser.setApproveButtonText("Open");
        ephChooser.setDialogTitle("Select a file to attach");
        int response = ephChooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File file = ephChooser.getSelectedFile();
            return file;
        } else {
            return null;
        }
    }

    /**
     * Selection of impex files using a JFileChooser
     */
    public static File[] chooseImpexFiles(JFrame frame) {
        // Like chooseJpegFiles but on the shared chooser with the five-extension import filter; an
        // empty array means nothing was chosen.
        setFileChooserPreferences(chooser);
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(impexFilter);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText("Open");
        chooser.setDialogTitle("Select file(s) to import");
        int response = chooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File[] files = chooser.getSelectedFiles();
            return files;
        } else {
            return new File[0];
        }
    }

    /**
     * Choose a text file for saving contents of a report
     * @param reportType
     * @return
     */
    public static File chooseTextReportFile(JFrame frame, String reportType) {
        setFileChooserPreferences(chooser);
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(reportFilter);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText("Save");
        chooser.setDialogTitle("Select location to save report");
        // Example: " Target Report " is trimmed to "Target Report" and becomes "Target_Report_"
        // plus the timestamp plus ".txt"; a null reportType fails at this trim.
        reportType = reportType.trim();
        String filename = reportType.replace(" ", "_") + "_" + timestampFormatter.format(new Date()) + ".txt";
        // Preselects the suggested name; the approve button reads Save although an open dialog is
        // shown.
        chooser.setSelectedFile(new File(filename));
        int response = chooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            // The check is case-sensitive: "notes" and "notes." both become "notes.txt",
            // "notes.txt" is kept, and "notes.TXT" becomes "notes.TXT.txt".
            if (!file.toString().endsWith(".txt")) {
                if (file.toString().endsWith(".")) {
                    file = new File(file.toString() + "txt");
                } else {
                    file = new File(file.toString() + ".txt");
                }
            }
            return file;
        } else {
            return null;
        }
    }

    /**
     * Selection of a readme file using a JFileChooser
     */
    public static File chooseReadmeFile(JFrame frame) {
        // Multi-selection is enabled, but only getSelectedFile is returned.
        setFileChooserPreferences(chooser);
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(readmeFilter);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText("Open");
        chooser.setDialogTitle("Select file to import");
        int response = chooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            return file;
        } else {
            return null;
        }
    }

    /**
     * Shows the shared chooser with the txt-only filter and returns a single file, or null when
     * not approved.
     */
    public static File chooseFile(JFrame frame) {
        setFileChooserPreferences(chooser);
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(allFilter);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText("Open");
        chooser.setDialogTitle("Select file to import");
        int response = chooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            return file;
        } else {
            return null;
        }
    }

    /**
     * Reports the shared chooser's current directory, i.e. where the last of the methods using
     * chooser left it; the JPEG, ephemeris and directory choosers do not affect it.
     */
    public static String getCurrentChooserDir() {
        return chooser.getCurrentDirectory().getAbsolutePath();
    }

    /**
     * Selection of a directory using a JFileChooser
     */
    public static File chooseFolder(JFrame frame) {

        // Configure the folder chooser
        dirChooser.setApproveButtonText("Select");
        dirChooser.setDialogTitle("Select a directory");
        dirChooser.setMultiSelectionEnabled(false);
        dirChooser.setFileHidingEnabled(false);
        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Make sure that the folder we want to go to is available
        File folder = dirChooser.getSelectedFolder();
        // The folder previously selected may have been removed since, so the loop below walks to
        // its nearest existing ancestor before the dialog opens.
        dirChooser.updateUI();
        // Loop around 'up the tree' till we find something that exists
        while (folder != null) {
            // Example: if /a/b/c is gone but /a/b exists, /a/b is made visible; if no ancestor
            // exists, folder ends as null and nothing is forced.
            if (folder.exists()) {
                dirChooser.getUI().ensureFileIsVisible(dirChooser, folder);
                break;
            }
            folder = folder.getParentFile();
        }
        // Select the folder
        int response = dirChooser.showOpenDialog(frame);
        // Get the folder if it is selected
        File file = null;
        if (response == JFileChooser.APPROVE_OPTION) {
            file = dirChooser.getSelectedFile();
            List<String> recentList = dirChooser.getRecentList();
            // A copy is edited and then set back, so the chooser's own list is replaced rather
            // than changed in place.
            List<String> newRecentList = new ArrayList(recentList);
            // A new path goes to the front; a path already in the list keeps its position and is
            // not moved up.
            if (!newRecentList.contains(file.getAbsolutePath())) {
                newRecentList.add(0, file.getAbsolutePath());
            }
            int maxNumRecentFiles = 5;
            // With five entries and a new path, the list grows to six and the last, oldest entry
            // is dropped.
            if (newRecentList.size() > maxNumRecentFiles) {
                newRecentList = newRecentList.subList(0, maxNumRecentFiles);
            }
            dirChooser.setRecentList(newRecentList);
        }
        return file;

    }

    /**
     * Selection of a directory using a JFileChooser
     */
    public static File chooseDirectory(JFrame frame) {
        File file = null;
        // The directory chooser uses its own SwingFileChooser instance; resetting its filters
        // leaves only the accept-all filter, and a cancelled dialog returns null.
        setFileChooserPreferences(swingChooser);
        swingChooser.resetChoosableFileFilters();
        swingChooser.setApproveButtonText("Select");
        swingChooser.setDialogTitle("Select a directory");
        swingChooser.setMultiSelectionEnabled(false);
        swingChooser.setFileHidingEnabled(false);
        swingChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int response = swingChooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            file = swingChooser.getSelectedFile();
        }
        return file;
    }

    public static int confirmOverwrite(Component parent, String name) {
        // The pane is shown with no owner component, since parent is not passed on; name is placed
        // in the question, e.g. "Do you wish to overwrite the contents of plan1 ?".
        int returnValue = OverwriteOptionPane.showOptionDialog(null,
                "Do you wish to overwrite the contents of " + name + " ?",
                "Overwrite");
        return returnValue;
    }

    /**
     * Unlike confirmOverwrite, the caller's component owns the pane and supplies the whole
     * message.
     */
    public static int confirmOverwriteFile(Component parent, String message) {
        int returnValue = OverwriteOptionPane.showOptionDialog(parent, message, "Overwrite");
        return returnValue;
    }

    /**
     * Set the default cursor
     */
    public static void normalCursor(JFrame frame) {
        // Pairs with waitCursor; callers restore the default cursor when the busy work ends.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Set the cursor to "busy"
     */
    public static void waitCursor(JFrame frame) {
        // Affects only the given frame; it stays busy until normalCursor is called.
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Same flow as chooseImpexFiles, but the filter accepts only obx files; an empty array means
     * nothing was chosen.
     */
    public static File[] chooseImpexOBsFiles(JFrame frame) {
        setFileChooserPreferences(chooser);
        chooser.resetChoosableFileFilters();
        chooser.addChoosableFileFilter(impexOBsFilter);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileHidingEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setApproveButtonText("Open");
        chooser.setDialogTitle("Select file(s) to import");
        int response = chooser.showOpenDialog(frame);
        if (response == JFileChooser.APPROVE_OPTION) {
            File[] files = chooser.getSelectedFiles();
            return files;
        } else {
            return new File[0];
        }
    }
}
