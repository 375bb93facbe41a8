/*
 * Builds one shared window for the OB report: an events tab for a single OB, and five tabs for
 * night, verify-nights, failed, time-critical and concatenation results. Buttons read the OB id,
 * telescope and ISO dates on the event thread, then start a new thread with a task that receives
 * this window as its ReportDialog. The fetch methods and runObIdSearch query the
 * OpenNightReportPerformer on the calling thread. They then fill a table model and switch to its
 * tab, and the tab switch is always posted to the event thread. The tab indices used by select
 * follow the order in which the constructor adds the tabs. "Show selected rows" works on whichever
 * table its tab currently shows.
 */
package org.renvivel.ohs.phase2.apps.ot.gui.nightreporting;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dal.phase2.service.Phase2Service;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.gui.obreport.FailedOBsTableModel;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor;
import org.renvivel.ohs.gui.obreport.OpenNightReportInteractor.OBEventData;
import org.renvivel.ohs.gui.obreport.OpenNightReportPerformer;
import org.renvivel.ohs.gui.obreport.OpenNightReportTableModel;
import org.renvivel.ohs.gui.obreport.ReportDialog;
import org.renvivel.ohs.gui.obreport.ServiceContainerOBTask;
import org.renvivel.ohs.gui.obreport.ServiceOBIdTask;
import org.renvivel.ohs.gui.obreport.TimeCriticalTableModel;
import org.renvivel.ohs.gui.obreport.VerifyConcatenationModel;
import org.renvivel.ohs.gui.obreport.VerifyNightTableModel;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.gui.ServiceConcOBTask;
import org.renvivel.ohs.phase2.apps.ot.gui.ServiceOBFailed;
import org.renvivel.ohs.phase2.apps.ot.gui.ServiceOBTimeCritical;
import org.renvivel.ohs.phase2.apps.ot.gui.ServiceOBVerifyNights;
import org.springframework.richclient.application.Application;

/**
 * The OT's OB report window: the events of one OB, and for a night and a
 * telescope the OBs observed, the nights to verify, the failed and the
 * time-critical OBs and the concatenations, each in its own tab. The data
 * come from the {@link OpenNightReportPerformer}, built on the application's
 * <code>phase2Service</code> and <code>accountService</code>; each search
 * runs on its own thread.
 */
public class OpenNightReportDialog extends JFrame implements ReportDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Created lazily by getInstance. Because the frame only hides on close, the same window and
     * its table contents are reused.
     */
    private static OpenNightReportDialog instance;

    /**
     * The only data source for this window. It is called from the worker threads that start()
     * creates.
     */
    private final OpenNightReportPerformer performer;

    /**
     * Column order must match the row array built in runObIdSearch. Rows are only appended and are
     * removed only by clearEvents.
     */
    private final DefaultTableModel eventsModel = new DefaultTableModel(new Object[] {
        "Event Id", "Status", "Grade", "Time", "Template", "Host", "User", "Application" }, 0);
    /**
     * Each of these is refilled by setNewData, which replaces the previous result instead of
     * appending to it.
     */
    private final OpenNightReportTableModel nightModel = new OpenNightReportTableModel();
    private final VerifyNightTableModel verifyNightModel = new VerifyNightTableModel();
    private final FailedOBsTableModel failedModel = new FailedOBsTableModel();
    private final TimeCriticalTableModel timeCriticalModel = new TimeCriticalTableModel();
    private final VerifyConcatenationModel concatenationModel = new VerifyConcatenationModel();

    /**
     * Tab indices follow the order of addTab in the constructor: 0 events, 1 night, 2 verify, 3
     * failed, 4 time critical, 5 concatenations. select and runObIdSearch rely on this order.
     */
    private final JTabbedPane tabs = new JTabbedPane();
    private final JTextField obIdField = new JTextField(8);
    private final JTextField startField = new JTextField(16);
    private final JTextField endField = new JTextField(16);
    /**
     * A raw combo box holding String items; selectedTelescope casts the selection back to String.
     */
    private final JComboBox telescopeBox = new JComboBox();

    /**
     * A table of the report, which lists its selected rows as text.
     */
    public class OBReportTable extends JTable
    {
        private static final long serialVersionUID = 1L;

        public OBReportTable(TableModel model)
        {
            super(model);
        }

        /** the header and the selected rows, tab separated, one line each */
        public String printSelectedRows()
        {
            // Builds the header line and then one line per selected row, with cells separated by
            // tabs and null cells written empty. For columns A and B with rows 2 and 5 selected,
            // the result is "A\tB\n" followed by the lines for rows 2 and 5. With no selection,
            // only the header line is returned.
            StringBuffer text = new StringBuffer();
            for (int col = 0; col < getColumnCount(); col++) {
                text.append(col > 0 ? "\t" : "").append(getColumnName(col));
            }
            text.append("\n");
            // The indices are view rows, which is the form JTable.getValueAt expects.
            int[] rows = getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                for (int col = 0; col < getColumnCount(); col++) {
                    Object value = getValueAt(rows[i], col);
                    text.append(col > 0 ? "\t" : "").append(value == null ? "" : value);
                }
                text.append("\n");
            }
            return text.toString();
        }
    }

    /** the one report window of the application */
    public static synchronized OpenNightReportDialog getInstance()
    {
        // The first call takes phase2Service and accountService from the running application's
        // context, so the application must already be started. The method is synchronized so that
        // concurrent first calls still create only one window.
        if (instance == null) {
            Phase2Service phase2Service = (Phase2Service)Application.instance()
                    .getApplicationContext().getBean("phase2Service");
            AccountService accountService = (AccountService)Application.instance()
                    .getApplicationContext().getBean("accountService");
            instance = new OpenNightReportDialog(new OpenNightReportPerformer(phase2Service,
                    accountService));
        }
        return instance;
    }

    /**
     * Package-private, so a performer can be supplied directly without going through the
     * application context.
     */
    OpenNightReportDialog(OpenNightReportPerformer performer)
    {
        super("OB Report");
        this.performer = performer;
        // Closing only hides the frame, so the single instance keeps its state and can be shown
        // again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        tabs.addTab("OB Events", new JScrollPane(new OBReportTable(eventsModel)));
        tabs.addTab("Night Report", new JScrollPane(new OBReportTable(nightModel)));
        tabs.addTab("Verify Nights", new JScrollPane(new OBReportTable(verifyNightModel)));
        tabs.addTab("Failed OBs", new JScrollPane(new OBReportTable(failedModel)));
        tabs.addTab("Time Critical", new JScrollPane(new OBReportTable(timeCriticalModel)));
        tabs.addTab("Concatenations", new JScrollPane(new OBReportTable(concatenationModel)));

        // The list holds the app config's telescopes, or only the configured telescope when there
        // is no app config. setSelectedItem on a non-editable box does nothing if the telescope is
        // not in the list, which leaves the first item selected.
        String telescope = OTAppConfig.getTelescope();
        if (OTAppConfig.getAppConfig() != null) {
            for (String tel : OTAppConfig.getAppConfig().getTelescopeSet()) {
                telescopeBox.addItem(tel);
            }
        }
        else if (telescope != null) {
            telescopeBox.addItem(telescope);
        }
        if (telescope != null) {
            telescopeBox.setSelectedItem(telescope);
        }
        Date now = new Date();
        // The default range is the last 24 hours: start is now minus 86,400,000 ms. The 24L keeps
        // the product in long arithmetic.
        startField.setText(Convert.dateToIsoDate(new Date(now.getTime() - 24L * 3600 * 1000)));
        endField.setText(Convert.dateToIsoDate(now));

        JPanel obPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        obPanel.add(new JLabel("OB Id"));
        obPanel.add(obIdField);
        obPanel.add(button("Events", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing first stops a second search from adding to the rows of the previous
                // one. The id is parsed here on the event thread, so empty or non-numeric text
                // throws in the listener and no thread starts.
                clearEvents();
                final Integer obId = Integer.valueOf(obIdField.getText().trim());
                start(new Runnable() {
                    public void run() {
                        runObIdSearch(obId);
                    }
                });
            }
        }));
        obPanel.add(button("OB", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The same parse happens here; the task receives this window to report back to.
                start(new ServiceOBIdTask(OpenNightReportDialog.this,
                        Integer.valueOf(obIdField.getText().trim())));
            }
        }));
        obPanel.add(button("Container", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start(new ServiceContainerOBTask(OpenNightReportDialog.this,
                        Integer.valueOf(obIdField.getText().trim())));
            }
        }));

        JPanel nightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nightPanel.add(new JLabel("Telescope"));
        nightPanel.add(telescopeBox);
        nightPanel.add(new JLabel("From"));
        nightPanel.add(startField);
        nightPanel.add(new JLabel("To"));
        nightPanel.add(endField);
        nightPanel.add(button("Verify Nights", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dates are parsed before the thread starts. A bad date throws
                // IllegalArgumentException from isoDate in the listener, and no task runs.
                start(new ServiceOBVerifyNights(OpenNightReportDialog.this, selectedTelescope(),
                        startDate(), endDate()));
            }
        }));
        nightPanel.add(button("Failed", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start(new ServiceOBFailed(OpenNightReportDialog.this, selectedTelescope(),
                        startDate(), endDate()));
            }
        }));
        nightPanel.add(button("Time Critical", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the start date is passed here; the To field is not read.
                start(new ServiceOBTimeCritical(OpenNightReportDialog.this, selectedTelescope(),
                        startDate()));
            }
        }));
        nightPanel.add(button("Concatenations", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                start(new ServiceConcOBTask(OpenNightReportDialog.this, selectedTelescope(),
                        startDate(), endDate()));
            }
        }));

        JPanel north = new JPanel(new BorderLayout());
        north.add(obPanel, BorderLayout.NORTH);
        north.add(nightPanel, BorderLayout.SOUTH);
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(tabs, BorderLayout.CENTER);

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("Selection");
        menu.add(new ShowSelectedTableAction(this, "Show selected rows"));
        menuBar.add(menu);
        setJMenuBar(menuBar);
        setSize(1150, 600);
    }

    private JButton button(String name, ActionListener listener)
    {
        JButton button = new JButton(name);
        button.addActionListener(listener);
        return button;
    }

    private void start(Runnable task)
    {
        // Each click starts a new thread, with no limit and no cancellation. Searches started
        // close together can finish in any order, and the last one to select a tab decides which
        // tab is shown.
        new Thread(task, "OB report").start();
    }

    private String selectedTelescope()
    {
        return (String)telescopeBox.getSelectedItem();
    }

    private Date startDate()
    {
        return isoDate(startField.getText());
    }

    private Date endDate()
    {
        return isoDate(endField.getText());
    }

    /**
     * Turns the checked ParseException into an unchecked exception, so these parses can be used
     * inside listener expressions. The original exception is kept as the cause.
     */
    private Date isoDate(String text)
    {
        try {
            return Convert.ISODateToDate(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not an ISO date: " + text, e);
        }
    }

    /** the table of the tab shown */
    public OBReportTable getSelectedTable()
    {
        // Relies on every tab being a JScrollPane whose view is an OBReportTable, as the
        // constructor builds them.
        JScrollPane pane = (JScrollPane)tabs.getSelectedComponent();
        return (OBReportTable)pane.getViewport().getView();
    }

    /** lists the events of an OB in the events tab and shows it */
    public void runObIdSearch(Integer obId)
    {
        // Reads on the calling thread, which is a worker thread when started from the Events
        // button. The rows are added and tab 0 selected on the event thread. Rows are appended to
        // the existing ones, so a direct call without clearEvents keeps the old rows.
        final List<OBEventData> events = performer.doRead(obId);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (OBEventData event : events) {
                    eventsModel.addRow(new Object[] { event.getEventId(), event.getStatus(),
                        event.getGrade(), event.getTime(), event.getTemplate(), event.getHostname(),
                        event.getUsername(), event.getApplication() });
                }
                tabs.setSelectedIndex(0);
            }
        });
    }

    public void clearEvents()
    {
        // Changes the model on the calling thread; the Events button calls it on the event thread.
        eventsModel.setRowCount(0);
    }

    public void fetchOBIdData(Integer id)
    {
        // A single OB is wrapped in a one-element list so that it fills the same night table as a
        // container or time search.
        showNight(Collections.singletonList(performer.doReadPostObs(id)));
    }

    public void fetchContainerData(Integer containerId)
    {
        showNight(performer.doReadContainerObs(containerId));
    }

    public void fetchOBsByStartTime(Long startTime, Long endTime, List<String> instruments)
    {
        showNight(performer.doReadObByStartTime(startTime, endTime, instruments));
    }

    public void fetchVerifyNightsOBs(Long startTime, Long endTime, String telescope)
    {
        // The performer takes a list of telescopes, so the single selected one is wrapped. The
        // model is filled on the calling thread; only the tab switch is posted.
        verifyNightModel.setNewData(performer.doReadVerifyNights(startTime, endTime,
                Collections.singletonList(telescope)));
        select(2);
    }

    public void fetchFailedOBs(Long startTime, Long endTime, String telescope)
    {
        failedModel.setNewData(performer.doReadFailedOBs(startTime, endTime,
                Collections.singletonList(telescope)));
        select(3);
    }

    public void fetchTimeCriticalOBs(Long startTime, String telescope)
    {
        // Takes only a start time, which matches the Time Critical button passing only the start
        // date.
        timeCriticalModel.setNewData(performer.doReadTimeCriticalOBs(startTime,
                Collections.singletonList(telescope)));
        select(4);
    }

    public void fetchVerifyConcatenation(Long startTime, Long endTime, String telescope)
    {
        concatenationModel.setNewData(performer.doReadOBConcatenations(startTime, endTime,
                Collections.singletonList(telescope)));
        select(5);
    }

    private void showNight(List<OpenNightReportInteractor.NightReportData> rows)
    {
        // Replaces the night table's data on the calling thread, then shows tab 1 through select.
        nightModel.setNewData(rows);
        select(1);
    }

    private void select(final int tab)
    {
        // Posted with invokeLater so that the tab switch always runs on the event thread,
        // whichever thread calls select.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                tabs.setSelectedIndex(tab);
            }
        });
    }
}
