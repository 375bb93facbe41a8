package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.instruments.ZipUtilsException;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;

/**
 * Create a report for the  selected IP
 */
public class VerifyIPAction extends ActionSuperclass {

    /**
     * category for logging.
     */
    private static Logger stdlog_ = Logger.getLogger(VerifyIPAction.class);

    /**
     * handle to the jtable.
     */
    private DbbView view_;

    /**
     * Public constructor.
     *
     * @param view table on which to take action.
     */
    public VerifyIPAction(DbbView view) {
        super(view, "Verify IP");
        view_ = view;
    }

    /**
     * Verify an IP, either the selected database entry or a file chosen
     * from the file system, and show the report.
     */
    public void actionPerformedImpl(ActionEvent ae) {
        view_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The number of selected rows picks the source: none means a file chosen from disk, one
        // means the database entry, more is rejected.
        int[] r = view_.getSelectedRows();
        stdlog_.debug("rows selected = " + r.length);
        
        String targetZ = "";
        boolean dbentry = false;

        switch (r.length) {
            // nothing selected, get from file system
            case 0 :
                targetZ = getUserSelection();
                break;

            // one row selected, extract from database
            case 1 : 
                dbentry = true;
                targetZ = extractDBentry(r);
                break;

            // too many rows 
            default:
                // errorMsg restores the default cursor, so returning here does not leave the wait
                // cursor showing.
                errorMsg("Selection Error", "Too many rows selected\n" +
                    "Select 1 row to verify an IP in the database\n" +
                    "Select 0 rows to verify an IP in the filesystem");
                return;
        }

        // generate report, using extracted files, if requested
        if (!targetZ.equals("")) {
            // An empty targetZ means the file dialog was cancelled, the name was rejected, or
            // extraction failed, so no report is made.
            generateReport(targetZ);

            // clean up tmp files, created on extraction from db
            if (dbentry) {
            
                // delete zip file
                stdlog_.debug("deleting: " + targetZ);
                // Only a database entry is removed, because it was extracted into a new temporary
                // directory; a file the user picked is left alone.
                File f = new File(targetZ);
                f.delete();

                // delete directory in which zip file was located
                String dname = targetZ.substring(0, targetZ.lastIndexOf("/"));
                stdlog_.debug("deleting: " + dname);
                // The zip is deleted first because File.delete removes a directory only when it is
                // empty.
                f = new File(dname);
                f.delete();
            }
        }
        view_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    private String extractDBentry(int[] r) {
         // find package name and version
        String name = view_.getValueAt(r[0], 0).toString();
        // The table is read by position: column 0 is the package name and column 1 is its version
        // as text.
        float version = Float.valueOf(view_.getValueAt(r[0], 1).toString()).
            floatValue();

        // zip up files
        String tmp_dir = ZipUtils.makeNewTmpDir().toString() + File.separator;

        try {
            // getIP writes into tmp_dir and returns the file name. tmp_dir already ends in a
            // separator, so the two join into a full path.
            String zf = InstrumentPackageDBIO.getIP(name, version, tmp_dir, false);

            // report on success
            return tmp_dir + zf;
        } 
        catch (SQLException sqle) {
            // if things went wrong, report failure
            errorMsg("Database Error", "A error occured while reading the " +
                "IP from the database\nPlease inform your system " +
                "administrator.");
        }
        catch (IOException ioe) {
            errorMsg("File IO Error", "A error occured while writing the " +
                "IP\nPlease inform your system administrator.");
        }

        // if we get to here, the extraction failed
        stdlog_.debug("deleting: " + tmp_dir);
        // On failure the temporary directory made above is removed, so nothing is left behind.
        File f = new File(tmp_dir);
        f.delete();

        // An empty string tells actionPerformedImpl to skip the report and the cleanup.
        return "";
    }


    private String getUserSelection() {
        // get user to select ip zip file
        JFileChooser fc = new SwingFileChooser();
        fc.setDialogTitle("Select Instrument Package File");
        fc.setCurrentDirectory(DbWin.dir_);
        fc.setFileFilter(new ExtensionFileFilter("zip", "Zip Files"));
        int res = fc.showOpenDialog(view_);

        File fsel = fc.getSelectedFile();
        // The directory is saved even when the user cancels. DbWin.dir_ is shared with
        // VerifyTsfAction, so both dialogs open where the user last was.
        DbWin.dir_ = fc.getCurrentDirectory();

        if (res != JFileChooser.APPROVE_OPTION || fsel == null) {
            return "";  //user cancelled
        }

        // Names not in the form shown in the message below are rejected before any verification
        // runs.
        if (!DbWin.checkIPfileName(fsel.getName())) {
            errorMsg("Illegal Filename", "Acceptable filename format is:\n"+
                "[Instrument]-[Version.Revision]-[Date].zip\n"+
                "e.g. SINFONI-3.14-20031231.zip\n" +
                "Version must be between 0 and 9999\n" +
                "Revision must be 2 digits\n" +
                "Date must be 8 digits: YYYYMMDD");
            return "";
        }

        String f = FileIOUtils.getCanonicalPath(fsel); 
        stdlog_.debug("got file: " + f);
        return f;
    }

    /**
     * Generate a report on the given package and show it; verification
     * failures are noted at the top of the report.
     *
     */
    public static void generateReport(String file) {
        ZipUtils zu = new ZipUtils(file);
        String str = "";

        try {
            zu.verifyIP(true);
        } catch (ZipUtilsException e) {
            stdlog_.error("Error generating report!" + e.getMessage());
            // The error is put at the top, and the partial report gathered so far is still shown.
            str = "\nError during IP verification: " + e.getMessage() +
                "\nReport may be incomplete\n\n";
        }

        showReport(str + zu.getReport());
    }

    public static void showReport(String report) {

        TextDisplayWidget dispTextWidget = new TextDisplayWidget("IP Report");
        dispTextWidget.clearTextArea();
        dispTextWidget.setTextArea(report);
        dispTextWidget.setSize(new Dimension(600, 600));
        dispTextWidget.setVisible(true);
        return;
    }

    private void errorMsg(String title, String msg) {
        view_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        JOptionPane.showMessageDialog(view_, msg, title, 
            JOptionPane.ERROR_MESSAGE);
        stdlog_.error(msg);
    }
}
