/*
 * Builds a plain-text report of instrument packages missing from the database and of observing
 * runs that lack one, then shows it in a text window. actionPerformedImpl runs two
 * InstrumentPackageDBIO.getMissingIPs queries that take the same ignore list, stops with an error
 * dialog if either throws SQLException, and otherwise builds the report in one StringBuffer. The
 * report has a summary, a missing-package table, an observing-run table capped at 500 rows, and
 * finally the ignored instruments formatted by getIPIgnoreListAsString. The ignore list is set
 * only by the three-argument constructor; after the two-argument one it stays null, and the helper
 * then returns an empty string.
 */
package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.dbase.phase2.AffectedObsRun;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;

/**
 * action to check the current IP version for the instruments
 * used for observations
 */
public class MissingIPsAction extends ActionSuperclass
{
    private static Logger stdlog_ = Logger.getLogger(MissingIPsAction.class);

    /**
     * reference to main window
     */
    private DbWin dbwin_;

    /**
     * reference to dbb
     */
    private DbbView view_;

    /**
     * list of instruments for which IP errors to be ignored
     */
    private Vector ipsToIgnore_;


    /**
     * constructor for overall Action
     */
    public MissingIPsAction(DbWin dbwin, DbbView view)
    {
        super(view,"Missing IPs");
        dbwin_ = dbwin;
        view_ = view;
    }

    /**
     * constructor for use when IP ignore list provided
     */
    public MissingIPsAction(DbWin dbwin, DbbView view, Vector ipsToIgnore)
    {
        // Delegates to the two-argument constructor first, so the window and view references are
        // set before the ignore list is stored.
        this(dbwin, view);
        ipsToIgnore_ = ipsToIgnore;
    }


    /**
     *  check the IP version for observing runs.
     */
    public void actionPerformedImpl(ActionEvent evt)
    {
        // find records
        Vector missingIPs = null;
        Vector missingObsRuns = null;
        try
        {
            // The result of the call with true becomes the missing-package table and the result
            // with false becomes the observing-run table; a null ignore list is passed through
            // unchanged.
            missingIPs = InstrumentPackageDBIO.getMissingIPs(true, ipsToIgnore_);
            missingObsRuns =
                    InstrumentPackageDBIO.getMissingIPs(false, ipsToIgnore_);
        }
        catch (SQLException e)
        {
            JOptionPane.showMessageDialog(view_,
                                          "A Database Error has occured.\n"
                                          + "Please inform your system"
                                          + " administrator.",
                                          "Database Error",
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        //
        // no records?
        //
        int numMissingIPs = missingIPs.size();
        int numMissingObsRuns = missingObsRuns.size();
        if ((numMissingIPs == 0)&&(numMissingObsRuns == 0))
        {
            String msg = "No Records Found";
            // The helper is called here only to test whether the list is non-empty; it returns
            // non-empty text only when ipsToIgnore_ is non-null and has elements, so the size()
            // call below cannot hit a null list.
            if (getIPIgnoreListAsString(6).length() > 0)
                msg += "\nNote: " + ipsToIgnore_.size() + " instruments were"
                       + " ignored.";
            JOptionPane.showMessageDialog(view_,
                    "No Missing IPs and no Observing Runs without IPs were found", msg,
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        //
        // we have some records
        //
        String stats =
                numMissingIPs + " IPs missing\n";
        String stats2 =
                numMissingObsRuns
                + " Observing Runs with Missing IPs";

        //
        // if number records is too large for textarea,
        //    limit the records
        //
        if (numMissingObsRuns > 500)
        {
            // Only the wording changes here; the loop bound imax further down is what actually
            // limits the observing-run table to 500 rows, and this warning dialog is shown before
            // the report window opens.
            stats2 += "\n(Displaying the first "
                      + 500 + " records only) ";
            JOptionPane.showMessageDialog(view_, stats + stats2,
                                          "Truncating Output",
                                          JOptionPane.WARNING_MESSAGE);
        }


        //
        // build the message
        //

        StringBuffer sbuf =
                new StringBuffer();
        String blanks = "                              ";

        // The summary block appears only when both lists have entries; if only one list has
        // entries, its table header is the only count the reader gets.
        if (( numMissingIPs >0 )&&( numMissingObsRuns >0 ))
        {
            sbuf.append("\nSummary\n=======\n\n"
                        + stats
                        + stats2 + "\n");
        }

        // Computed once and reused twice: for the note near the top and for the full list at the
        // end of the report.
        String ignorelist = getIPIgnoreListAsString(6);
        if (ignorelist.length() > 0)
        {
            sbuf.append("\nNote: "
                        + ipsToIgnore_.size()
                        + " instruments were ignored.\n"
                        + "The ignored instruments are listed at the end of the report.\n");
        }
        sbuf.append("\n");

        if (numMissingIPs > 0)
        {
                sbuf.append(
                "\nMissing Instrument Packages\n"
                + "===========================\n\n"
                + "Instrument               IP Version\n"
                + "----------               ----------\n");

            // The duplicate check compares each record only with the one directly before it, so it
            // relies on the query returning each instrument's records next to each other. For
            // example, UVES at -1.0 followed by UVES at 0.0 prints a single UVES row, showing
            // 0.00, because the non-positive version is printed as 0.00.
            for (int i =0; i < numMissingIPs; i++)
            {
                // skip a v0.0 entry for an instrument whose previous
                // entry has a negative version
                AffectedObsRun currentRec = (AffectedObsRun) missingIPs.elementAt(i);
                if ((currentRec.ipVersion_ == 0.0f)&&(i > 0))
                {
                    AffectedObsRun previousRec = (AffectedObsRun) missingIPs.elementAt(i-1);
                    if ((currentRec.instrument_.equals(previousRec.instrument_))&&
                        (previousRec.ipVersion_ < 0))
                    {

                        stdlog_.debug("ignoring duplicate "
                                         + currentRec.instrument_ + " v0.0");
                        continue;
                    }
                }

                // append the version clause
                String vClause = currentRec.ipVersion_ <= 0?
                                 "0.00\n":""+currentRec.ipVersion_+"\n";

                // Appending 30 blanks and cutting to 25 characters pads short names into a
                // fixed-width column and truncates longer ones. For example, "UVES" becomes "UVES"
                // followed by 21 spaces. Column widths must stay at or below 30 or substring can
                // fail on short values.
                sbuf.append((currentRec.instrument_ + blanks).substring(0,25) +
                            vClause);
            }
            sbuf.append("\n\n");
        }

        if (numMissingObsRuns > 0)
        {
            sbuf.append(
                    "\nDownloadable Observing Runs with Missing IPs\n"
                    + "============================================\n\n"
                    + "Observing Run      Instrument      Period"
                    + "      IP Version\n"
                    + "-------------      ----------      ------"
                    + "      ----------\n");

            // Caps the loop at the same 500 rows announced in the truncation warning; the list
            // itself keeps all records.
            int imax = numMissingObsRuns > 500 ?
                       500 : numMissingObsRuns;
            for (int i =0; i < imax ; i++)
            {
                // The columns are padded to 19, 16 and 12 characters, using the same blanks trick
                // as the missing-package table, to line up under the header dashes.
                AffectedObsRun currentRec = (AffectedObsRun) missingObsRuns.elementAt(i);

                // append the version clause
                String vClause = currentRec.ipVersion_ <= 0?
                                 "0.00\n":""+currentRec.ipVersion_+"\n";

                // pad the rec
                sbuf.append(
                 (currentRec.obsRunName_  + blanks).substring(0,19)
                + (currentRec.instrument_  + blanks).substring(0,16)
                + (currentRec.period_  + blanks).substring(0,12)
                + vClause);
            } // loop on recs
        }

        // append the ignored instruments
        if (ignorelist.length() > 0)
        {
            sbuf.append("\nIgnored Instruments (read from site.cf)\n"
                    + "=======================================\n"
                    + ignorelist + "\n");
        }


        // show the message
        TextDisplayWidget resultsTDW =
                new TextDisplayWidget("Missing IPs Report");
        resultsTDW.clearTextArea();
        resultsTDW.setTextArea(sbuf.toString());
        resultsTDW.setSize(new Dimension(450, 600));
        resultsTDW.setLocation(300, 200);
        resultsTDW.setVisible(true);

    }


    /**
     * utility to get the list of IPs we are ignoring as a cs list
     */
    private String getIPIgnoreListAsString(int numPerLine)
    {
        // nothing to do?
        if ((ipsToIgnore_ == null)||(ipsToIgnore_.size()==0))
            return "";

        // build list
        StringBuffer sbuf = new StringBuffer();
        // The ", " separator is appended before any newline, so each break falls after a comma.
        // With numPerLine 6 and seven entries A to G, the newline goes in before index 5, giving
        // "A, B, C, D, E, " on the first line and "F, G" on the next. The first line therefore
        // holds one fewer entry than later lines.
        for (int i=0;i<ipsToIgnore_.size();i++)
        {
            if (sbuf.length() > 0)
                sbuf.append(", ");
            if (((i+1)%numPerLine) == 0)
                sbuf.append("\n");
            sbuf.append((String) ipsToIgnore_.elementAt(i));
        }

        return sbuf.toString();

    }

}
