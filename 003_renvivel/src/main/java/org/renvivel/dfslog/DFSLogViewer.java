/*
 * Main window of the log viewer. It loads connection and query settings from a properties file,
 * opens a DFSLogConnectionServer, and builds a split window with recent high-priority messages on
 * top and a tree of configured views below. A Swing timer polls every 30 seconds to refresh the
 * table model and the message bar. Menu items and tree leaf selections all pass through this
 * frame's listeners, which open report, view or log-entry windows. appProps must be loaded before
 * the server is built, and the server, table model and message bar are shared by the polling,
 * report and view code.
 */
package org.renvivel.dfslog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own listener for menu items, the poll timer and tree selections, so actionPerformed
 * tells them apart by event source or by command string.
 */
public class DFSLogViewer extends JFrame implements ActionListener, TreeSelectionListener {

    private ScrollableLogTable systemErrorTable = null;
    private JPanel sysErrPanel = null;
    /**
     * Set to this frame in the constructor so the inner LostConnectionHandler can use it as the
     * owner of the retry dialog.
     */
    private Frame parent = null;
    private JSplitPane splitPane = null;
    private MenuBar menuBar = new MenuBar();
    private boolean driverLoaded = false;
    private MessageBar mostRecentMessage;
    private SelectTableModel logModel = null;
    /**
     * Fires every 30000 ms, and each tick is handled in actionPerformed, which stops and restarts
     * it.
     */
    private Timer newMessageTimer = null;
    /**
     * A relative path, so by default it resolves against the working directory; main may replace
     * it with the -pref argument.
     */
    private String preferencesFilePath = ".dfslogrc";
    private MessageDisplay messageDisplay = null;
    private LogEntry logEntryFrame = null;
    private Properties appProps = null;
    private DFSLogConnectionServer dfsLogServer = null;
    private JTree tree = null;
    /**
     * Statement borrowed from the server by the "Statement" command and held until the next such
     * command releases it; it is null when none is held.
     */
    private Statement sss = null;

    /**
     * A null path keeps the default file name.
     */
    private void setPreferencesPath(String path) {
	if (path != null) {
	    preferencesFilePath = path;
	}
    }

    /**
     * Loads appProps from the preferences file and opens the editor when forced or when any of
     * UserName, Password or DatabaseServerURL is missing; the result is written back only when OK
     * is chosen.
     */
    private void getProperties(boolean forceUserEdit) {

	// get user name and password if it is needed
	SimplePropertyEditor pw;
	FileInputStream instream = null;
	try {
	    instream = new FileInputStream(preferencesFilePath);
	}
	catch(FileNotFoundException e) {
	    // A missing file is not an error: appProps stays empty, so the three required keys are
	    // absent and the editor opens below.
	    instream = null;
	}
	appProps = new Properties();
	if(instream != null) {
	    try {
		appProps.load(instream);
	    }
	    catch (IOException e) {
		// A read failure is only logged, and whatever keys loaded are kept.
		System.out.println("Error loading property file: "
			+ preferencesFilePath);
	    }
	}

	if (forceUserEdit
		|| appProps.getProperty("UserName") == null
		|| appProps.getProperty("Password") == null
		|| appProps.getProperty("DatabaseServerURL") == null) {
	    // Defaults are added only when not forced, so "Edit Preferences" shows the saved values
	    // unchanged. Only the missing keys get one; a key that was present keeps its value.
	    if (!forceUserEdit) {
		// make up a few if there are not defined
		appProps.putIfAbsent("DatabaseServerURL",
		   "jdbc:sybase:Tds:dbserver.example:5000");
		appProps.putIfAbsent("UserName", "dfslog_dbo");
		appProps.putIfAbsent("Password", "PASSWORD");
		appProps.putIfAbsent("Driver", "com.sybase.jdbc.SybDriver");
		appProps.putIfAbsent("TreeGraphFile", ".treegraph");
		appProps.putIfAbsent("AlarmLineMessageSelect",
		   "select msg_id, logdt, priorstr, wsid, compid, logmsg "
		    + "from dfslog..recent_message where priorid < 5 "
		    + "order by logdt desc");
		appProps.putIfAbsent("SystemWideMessageSelect",
		   "select logdt, priorstr, wsid, compid, logmsg "
		    + "from dfslog..recent_message where priorid < 5 "
		    + "order by logdt desc");
	    }

	    pw = new SimplePropertyEditor(this, "Application Options", true,
		    appProps);
	    pw.pack();
	    // Height grows with the number of keys; for example, 7 keys give 50 + 25*7 = 225 pixels.
	    pw.setSize(600, 50 + (25 * appProps.size()));
	    pw.setLocation(400, 400);
	    pw.show();

	    if (pw.okSelected()) {
		// The edited properties replace appProps, which later code reads; if saving fails they
		// still apply for this run.
		appProps = pw.getProperties();
		try {
		    FileOutputStream outStream = null;
		    outStream = new FileOutputStream(preferencesFilePath);
		    appProps.store(outStream, "DFSLogViewer Properties File");
		    outStream.close();
		}
		catch(IOException e) {
		    System.out.println("Failed to save property file");
		}
	    }
	}
    }

    /**
     * Handles timer ticks first, then menu commands matched by their label text.
     */
    public void actionPerformed(ActionEvent event) {

	if (event.getSource() == newMessageTimer) {
	    // Stopping during the database work keeps ticks from piling up, and the restart below
	    // schedules the next poll a full 30 seconds after this one finishes.
	    newMessageTimer.stop();
	    // if new data was loaded into the log table
	    // update the Messagebar graph
	    if (logModel.update()) {
		mostRecentMessage.newUpdate();
	    }
	    try {
		String newMessage =
			dfsLogServer.getMostRecentMessage(true);
		if (newMessage != null) {
		    // The bar changes only when the server reports a message id different from the one it
		    // already shows, so repeated polls of the same newest message leave it alone.
		    if (mostRecentMessage.getMessageId() !=
			    dfsLogServer.getRecentMessageId()) {
			mostRecentMessage.newMessage(newMessage,
				dfsLogServer.getRecentMessageWorkstation(),
				dfsLogServer.getRecentMessageComponent(),
				dfsLogServer.getRecentMessageId());
		    }
		}
	    }
	    catch (SQLException e) {
		userMessage(
		    "Error getting most recent message:\n" + e.toString() );
	    }
	    newMessageTimer.restart();
	    // Timer events end here and never reach the command checks.
	    return;
	}

	if (event.getActionCommand() == "Quit") {
	    System.exit(0);
	}
	else if (event.getActionCommand() == "Statement") {
	    // Toggle: the first command borrows a statement from the server, and the next releases it
	    // and clears the field.
	    if(sss == null)	{
		try {
		    sss = dfsLogServer.getStatement();
		}
		catch (SQLException e) {
		    System.out.println("Exception getting statement:" +
			    e.toString());
		}
		System.out.println("statement grabbed:" + sss.toString());
	    }
	    else{
		try {
		    dfsLogServer.releaseStatement(sss);
		}
		catch (SQLException e) {
		    System.out.println("statement release error:" +
			    e.toString());
		}
		sss = null;
		System.out.println("statement released");
	    }
	}
	else if (event.getActionCommand() == "Edit Preferences") {
	    // A forced edit shows the current values even when all required keys are present; the
	    // connection already open is not rebuilt from them.
	    getProperties(true);
	}

	else if (event.getActionCommand() == "Selected Rows") {
	    generateReport(false);
	}
	else if (event.getActionCommand() == "Entire View") {
	    generateReport(true);
	}
	else if (event.getActionCommand() == "Add Log Entries") {
	    // Only one entry window is kept: an open one is hidden and disposed before a fresh one is
	    // built.
	    if (logEntryFrame != null) {
		logEntryFrame.setVisible(false);
		logEntryFrame.dispose();
	    }
	    logEntryFrame = new LogEntry("Enter DFS Messages", dfsLogServer);
	    logEntryFrame.pack();
	    logEntryFrame.setLocation(400,400);
	    logEntryFrame.setVisible(true);
	}
	else if (event.getActionCommand() == "goto") {
	    // check to see if most recent message defines a specific
	    // component and workstation - if so, display that specific
	    // view from the recent_message table
	    String selectStatement;
	    String frameTitle;
	    String mWs = mostRecentMessage.getMessageWorkStation();
	    String mComp = mostRecentMessage.getMessageComponent();
	    // Both values are needed for the filtered query; if either is null, the unfiltered view is
	    // used.
	    if(mWs != null && mComp != null) {
		// double single quotes so the values stay inside the SQL literals
		selectStatement = new String(
			"select * from dfslog..recent_message where wsid = '"
			+ mWs.replace("'", "''") + "' and compid = '"
			+ mComp.replace("'", "''")
			+ "' order by logdt desc");
		frameTitle = new String(
			"View of recent messages from " + mComp + " on " + mWs);
	    }
	    else{
		// if not - just create a view with all the recent messages
		selectStatement = new String(
			"select * from dfslog..recent_message order by logdt desc");
		frameTitle = new String("View of recent messages");
	    }
	    displayView(frameTitle, selectStatement);
	}
    }

    /**
     * Builds the whole window in a set order: the server needs appProps, and the table model,
     * message bar and views need the connected server.
     */
    public DFSLogViewer(String version, String prefPath) {
	super(version);
	splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
	parent = this;
	setPreferencesPath(prefPath);

	// create the sybase conn object
	getProperties(false);
	dfsLogServer = new DFSLogConnectionServer(appProps);
	dfsLogServer.addLostConnectionListener(new LostConnectionHandler());

	try {
	    dfsLogServer.connectToServer();
	}
	catch (SQLException e) {
	    userMessage("Failed to connect to server:\n" + e.toString());
	    // Without a connection the viewer cannot run, so it exits with status 1 after the user
	    // dismisses the message.
	    System.exit(1);
	}

	// create the tree view
	DefaultMutableTreeNode treeRoot =
		new DefaultMutableTreeNode(new ViewInfo("VLT Dataflow System"));
	// Fills the tree from the file named by TreeGraphFile before the JTree is created from the
	// root.
	createNodes(treeRoot);

	// create the JTree
	tree = new JTree(treeRoot);
	// Single selection matches valueChanged, which handles one leaf at a time.
	tree.getSelectionModel()
		.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	tree.addTreeSelectionListener(this);
	JScrollPane treeView = new JScrollPane(tree);

	systemErrorTable = new ScrollableLogTable();

	messageDisplay = new MessageDisplay(systemErrorTable.getTable());
	// setup table model
	// retrieve saved/default querystring
	String logSelect =
		appProps.getProperty("SystemWideMessageSelect");
	if (logSelect == null) {
	    // Fallback when the property is missing, matching the default that the preferences step
	    // supplies.
	    logSelect = "select logdt, priorstr, wsid, compid, logmsg from "
		    + "dfslog..recent_message where priorid < 5 "
		    + "order by logdt desc";
	}

	logModel = new SelectTableModel(dfsLogServer, "dfslog", logSelect);
	logModel.setConnectionServer(dfsLogServer);
	systemErrorTable.setModel(logModel);
	systemErrorTable.setPreferredSize(new Dimension(100, 200));

	ListSelectionModel lsm = systemErrorTable.getTable().getSelectionModel();
	if (lsm != null) {
	    // Selecting rows in the table updates the message detail panel below it.
	    lsm.addListSelectionListener(messageDisplay);
	}

	// display the message bar above the events table
	treeView.setPreferredSize(new Dimension(100, 400));
	sysErrPanel = new JPanel();
	sysErrPanel.setLayout(new BorderLayout());
	mostRecentMessage = new MessageBar(this);
	String lastMessage = null;
	try {
	    lastMessage = dfsLogServer.getMostRecentMessage(true);
	    // Seeding the bar with the current newest id means the first poll only reports messages
	    // that arrive after startup.
	    mostRecentMessage.setMessageId(
		    dfsLogServer.getRecentMessageId());
	}
	catch (SQLException e) {
	    userMessage(
		    "Error getting most recent message:\n" + e.toString() );
	}
	// lastMessage stays null if the query above failed.
	mostRecentMessage.setLastMessage(lastMessage);
	JPanel centerPanel = new JPanel(new BorderLayout());
	centerPanel.add("Center", systemErrorTable);
	centerPanel.add("South", messageDisplay);
	sysErrPanel.add("North", mostRecentMessage);
	sysErrPanel.add("Center", centerPanel);
	sysErrPanel.setMinimumSize(new Dimension(100, 200));
	sysErrPanel.setPreferredSize(new Dimension(100, 400));
	treeView.setMinimumSize(new Dimension(100, 200));

	splitPane.setOneTouchExpandable(true);
	splitPane.setTopComponent(sysErrPanel);
	splitPane.setBottomComponent(treeView);

	getContentPane().add("Center", splitPane);
	setupMenus();
	this.pack();
	// The AWT menu bar is set after pack; main packs again and sets the final size.
	this.setMenuBar(menuBar);

	// poll for new messages every 30 seconds
	newMessageTimer = new Timer(30000, this);
	newMessageTimer.start();
    }

    /**
     * Opens a report window for either the rows selected in the table or the whole recent-message
     * query, asking for confirmation only when the report would be empty or large.
     */
    private void generateReport(boolean entireView) {
	// create a table model of either just the selected rows
	// or all the events in the displayed table
	int numRows;
	Report rep = null;
	// Starts at 0, which equals JOptionPane.YES_OPTION, so a count from 1 to 500 skips the dialogs
	// and proceeds; for example, 120 rows go straight to the report, while 0 or 501 rows ask
	// first, and a No or a closed dialog stops.
	int proceed=0;
	if(entireView) {
	    numRows=0;
	    // find how many rows there are
	    JTable t=systemErrorTable.getTable();
	    if(t != null) {
		numRows = t.getRowCount();
	    }
	    if(numRows == 0) {
		proceed = JOptionPane.showConfirmDialog(this,
		    "This report will contain 0 messages\nare you sure you want to continue?",
			"Please Confirm", JOptionPane.YES_NO_OPTION);
	    }
	    else if(numRows > 500) {
		proceed = JOptionPane.showConfirmDialog(this,
		    "This report will be large (over 500 messages)\nare you sure you want to continue?",
			"Please Confirm", JOptionPane.YES_NO_OPTION);
	    }
	    if(proceed == JOptionPane.YES_OPTION) {
		// The entire-view report runs its own fixed query on the server rather than copying the
		// table rows.
		rep = new ConnServerSQLReport(dfsLogServer,
		"select logdt, priorstr, wsid, compid, logmsg from dfslog..recent_message where priorid < 5 order by logdt desc");
	    }
	}
	else{
	    JTable t=systemErrorTable.getTable();
	    int[] rows = t.getSelectedRows();
	    if(rows.length == 0) {
		proceed = JOptionPane.showConfirmDialog(this,
		    "This report will contain 0 messages\nare you sure you want to continue?",
			"Please Confirm", JOptionPane.YES_NO_OPTION);
	    }
	    else if(rows.length > 500) {
		proceed = JOptionPane.showConfirmDialog(this,
		    "This report will be large (over 500 messages)\nare you sure you want to continue?",
			"Please Confirm", JOptionPane.YES_NO_OPTION);
	    }
	    if(proceed == JOptionPane.YES_OPTION) {
		numRows = rows.length;
		// The report covers numRows rows starting at the smallest selected index; for example,
		// selected rows {7, 3, 5} give minRow 3 and numRows 3, which is rows 3 to 5.
		int minRow = 0;
		if(numRows > 0) {
		    minRow=rows[0];
		}
		for(int i=1; i<numRows; i++) {
		    if(minRow > rows[i]) {
			minRow=rows[i];
		    }
		}
		rep = new TableModelReport(t.getModel(), minRow, numRows);
	    }
	}
	if(proceed != JOptionPane.YES_OPTION) {
	    return;
	}

	// The wait cursor shows only while the viewer is created and laid out, and the previous cursor
	// is restored afterwards.
	Cursor currentCursor = getCursor();
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	ReportViewer viewer;
	if(entireView) {
	    viewer = new ReportViewer("Report of entire view", rep);
	}
	else{
	    viewer = new ReportViewer("Report of selected rows", rep);
	}
	viewer.pack();
	viewer.setSize(1100, 500);
	viewer.setLocation(160, 200);
	viewer.setVisible(true);

	setCursor(currentCursor);
    }

    /**
     * Opens a view for a selected leaf whose ViewInfo carries a non-empty SQL command; selecting
     * an inner node does nothing.
     */
    public void valueChanged(TreeSelectionEvent e) {
	// Events that only remove a path, including the one caused by clearSelection below, are
	// ignored.
	if (!e.isAddedPath()) {
	    return;
	}

	DefaultMutableTreeNode node =
		(DefaultMutableTreeNode) e.getPath().getLastPathComponent();

	if (node.isLeaf()) {
	    //we have the leaf node - now get the SQL command from the viewinfo
	    ViewInfo nodeInfo = (ViewInfo) node.getUserObject();

	    if (nodeInfo != null) {
		if (nodeInfo.getCommandName() != null
			&& nodeInfo.getCommandName().length() > 0) {
		    displayView(nodeInfo.toString(),
			    nodeInfo.getCommandName());
		} else {
		    System.out.println("Nothing configured for:"
			    + nodeInfo.toString());
		}
	    }
	    // Without clearing, picking the same leaf again would not fire a new selection event.
	    tree.clearSelection(); //so we can click on the same again
	}
    }

    void userMessage(String message) {
	JOptionPane.showMessageDialog(this, message);
    }

    /**
     * Receives lost-connection callbacks from the server and lets the user retry or quit.
     */
    class LostConnectionHandler implements LostConnectionListener {
	boolean retryDialogDisplayed = false;

	public void connectionLost() {
	    // The flag keeps a second callback from opening another dialog while one is up; it resets
	    // once the dialog returns and the user did not quit.
	    if (!retryDialogDisplayed) {
		retryDialogDisplayed = true;
		RetryDialog dialog = new RetryDialog(parent,
			"Server Connection Lost", true, dfsLogServer);
		dialog.pack();
		dialog.setSize(300, 100);
		dialog.setLocation(400, 400);
		dialog.show();
		if (dialog.quitSelected()) {
		    System.exit(1);
		}
		retryDialogDisplayed = false;
	    }
	}
    }


    /**
     * A failed read is only logged, and the root is left as it is.
     */
    private void createNodes(DefaultMutableTreeNode top) {
	String treeFileName = appProps.getProperty("TreeGraphFile");
	if (treeFileName == null) {
	    treeFileName = ".treegraph";
	}
	if (!(TreeGraphReader.readTreeGraph(top, treeFileName))) {
	    System.out.println("Failed to read in tree graph: .treegraph");
	}
    }


    private static void printUsage(String version) {
	System.out.println("DFSLog GUI, version " + version);
	System.out.println("options: [-v] | [-pref <preference file>]\n");
    }


    /**
     * Any arguments other than -pref followed by a path, including -v, print usage and exit with
     * status 0; arguments after the path are ignored.
     */
    public static void main(String args[]) {
	String versionString = "v1.6";
	String prefPath = null;
	if (args.length > 0) {
	    if (args[0].equals("-pref") && args.length > 1) {
		prefPath = args[1];
	    } else {
		printUsage(versionString);
		System.exit(0);
	    }
	}
	DFSLogViewer app = new DFSLogViewer("Data Flow System Log "
		+ versionString, prefPath);
	app.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});

	app.pack();
	app.setSize(1100, 700);
	app.setLocation(100, 100);
	app.setVisible(true);
    }

    /**
     * Each item uses this frame as its listener and its label as the action command that
     * actionPerformed compares against.
     */
    private void setupMenus() {
	Menu menu = new Menu("File");
	MenuItem mi = null;

	mi = new MenuItem("Quit");
	mi.addActionListener(this);
	menu.add(mi);
	menuBar.add(menu);

	menu = new Menu("Report");
	mi = new MenuItem("Selected Rows");
	mi.addActionListener(this);
	menu.add(mi);

	mi = new MenuItem("Entire View");
	mi.addActionListener(this);
	menu.add(mi);
	menuBar.add(menu);

	menu = new Menu("Options");

	menuBar.add(menu);

	mi = new MenuItem("Edit Preferences");
	mi.addActionListener(this);
	menu.add(mi);

	mi = new MenuItem("Add Log Entries");
	mi.addActionListener(this);
	menu.add(mi);
    }


    /**
     * Opens a separate LogViewer window that runs the statement on the shared server, with a wait
     * cursor while it is built.
     */
    void displayView(String title, String statement) {
	Cursor currentCursor = getCursor();
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	LogViewer tvFrame = new LogViewer(title, dfsLogServer, statement);

	tvFrame.setVisible(false);
	tvFrame.setLocation(135, 150);
	tvFrame.pack();
	tvFrame.setSize(1100, 600);
	tvFrame.setVisible(true);

	setCursor(currentCursor);
    }

}
