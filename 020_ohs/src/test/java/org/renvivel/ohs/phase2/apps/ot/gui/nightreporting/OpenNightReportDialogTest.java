/*
 * Checks that a failed-OB search run through a performer whose services cannot read data leaves
 * the selected table empty. Its printed selection is then just the tab-separated column header
 * line.
 */
package org.renvivel.ohs.phase2.apps.ot.gui.nightreporting;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;
import org.renvivel.ohs.dal.phase2.service.Phase2ServiceImpl;
import org.renvivel.ohs.dal.user.AccountServiceImpl;
import org.renvivel.ohs.gui.obreport.OpenNightReportPerformer;

/**
 * The OB report window: a search whose service fails leaves its tab empty
 * and shown; the
 * selection is listed as text under the table's header.
 */
public class OpenNightReportDialogTest {

    @Test
    public void failedSearchShowsAnEmptyTabAndTheHeaderOfItsTable() throws Exception {
        // services with no data access behind them: every read fails inside the performer
        OpenNightReportDialog dialog = new OpenNightReportDialog(
                new OpenNightReportPerformer(new Phase2ServiceImpl(), new AccountServiceImpl()));
        try {
            // Arguments are two long values and a telescope name, as this test passes them.
            dialog.fetchFailedOBs(0L, 1L, "UT1");
            // An empty task on the event thread lets any work already queued there run before the
            // table is read.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            OpenNightReportDialog.OBReportTable table = dialog.getSelectedTable();
            assertEquals(0, table.getRowCount());
            // Column titles are joined by tabs and end in a newline; no row lines follow.
            assertEquals("Id\tName\tContainer Id\tStart time\tInstrument\tStatus\tTarget\tTime of failure\n",
                    table.printSelectedRows());
        } finally {
            dialog.dispose();
        }
    }
}
