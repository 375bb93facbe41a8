/*
 * Sets up a Swing window for querying observing-programme tables through the dbb browser classes.
 * Each column, selection criterion and sort option is a widget bound to a DbbSqlChunk that names a
 * table column, an optional operator and an optional conversion class. The constructor builds the
 * table descriptors, then the SQL engine (remote over RMI or direct JDBC) with its default column
 * and join conditions, then the DbbView, and finally the columns, criteria and sort panels. This
 * order is required because each step reads fields set by the one before it. The static REMOTE and
 * RMI_SERVER_URL fields are set by main before the frame is created. The period spinner's value is
 * copied into the Country column's period restriction.
 */
package org.renvivel.ohs.phrs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.renvivel.ohs.dbb.client.Coordinate;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbCheckBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbSpinnerInt;
import org.renvivel.ohs.dbb.client.DbbTextField;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.client.DbbWidget;
import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

class ViewPro extends JFrame {

    /**
     * Becomes the spinner's starting value in buildRows, and through it the first value of the
     * affiliation period restriction.
     */
    int Period                    = 67; // Obs.Period 67 is assigned as default value of period

    public static String []panelValues                = { "A", "B", "C", "D"};
    public static String []typeValues                = { "", "GTO", "TTO", "DDT"};
    public static String []affiliationValues = { "B", "CH", "D", "DK", "F", "I", "P", "S",
                                                 "ESO", "ESA", "RCH", "UK", "USA", "OTHER"};

    public static String dbName                 = "opc63";
    public static String dbOwner                = "";

    /**
     * Built once in buildTables and shared by setSqlDefaults and every panel builder, so they must
     * exist before the engine or any widget is made.
     */
    DbbSqlTable programmesTable, runsTable;
    DbbSqlTable usersTable, proposedTable;
    DbbSqlTable targetsTable;
    DbbSqlTable affiliationsTable;
    // Tables involved

    public static String RMI_SERVER_URL         = "";
    /**
     * Assigned only in buildSqlEngine; DbbView is constructed with it, so it must be set before
     * the view exists.
     */
    DbbSqlEngine sqle;

    /**
     * Created in buildColumns and given its value in buildRows, both directly and by the spinner
     * listener.
     */
    DbbSqlChunk affiliationPeriodChunk_;
    DbbSpinnerInt periodWidget_;

    DbbView view;

    /**
     * Read in buildSqlEngine, so main must set it, together with RMI_SERVER_URL, before calling
     * the constructor.
     */
    protected static boolean REMOTE;
    
    
    /**
     * Creates a ViewPro, using the dbbrowser classes
     */
    public ViewPro() {
        
        // Tables come first because setSqlDefaults and all panel builders refer to them.
        buildTables();
        
        buildSqlEngine();
        
	// Creates the view of the database
        view = new DbbView(sqle);
        
        // Columns must be built before rows, because buildRows sets the value of the affiliation
        // period chunk created here.
        buildColumns();
        
        buildRows();
        
	buildSort();

	getContentPane().add(view);

	// A print button for the summary
	JButton printButton = new JButton("Print");
	printButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Writes the table text returned by the view to standard output rather than to a printer.
		System.out.println(view.printTable());
	    }
	});
	view.addSummaryButton(printButton);
    }


    /**
     * Builds data structure for database tables
     */
    private void buildTables() {
	programmesTable = new DbbSqlTable(dbName, dbOwner, "obs_programmes");

	runsTable = new DbbSqlTable(dbName, dbOwner, "obs_runs");
	usersTable = new DbbSqlTable(dbName, dbOwner, "eso_users");
	proposedTable = new DbbSqlTable(dbName, dbOwner, "proposed");
	targetsTable = new DbbSqlTable(dbName, dbOwner, "targets");
	affiliationsTable = new DbbSqlTable(dbName, dbOwner, "user_affiliations");
    }

    /**
     * Builds sql engine
     */
    private void buildSqlEngine() {
	// Any connection or setup failure ends the construction, since the view cannot be built
	// without the engine.
	try {
	    // verify if ViewPro connection was in local or in remote
	    if (REMOTE) {
		// Both DEBUG lines go to standard output, so a hang between them points at the RMI lookup
		// of RMI_SERVER_URL.
		System.out.println("DEBUG: Connecting the server via RMI: <" +
				   RMI_SERVER_URL + ">");
		sqle = new DbbLocalEngine(RMI_SERVER_URL);
		System.out.println("DEBUG: Server connected: <" +
				   RMI_SERVER_URL + ">");
	    } else {
		System.out.println("DEBUG: Direct connection to the database");
		DbbSession session;
		session = new DbbSession("jdbc:sybase:Tds:dbserver.example:34003",
					 "opc63", "opc", "PASSWORD");
		sqle = new DbbSqlEngineImpl(session, false);
	    }
	    
	    // Adds the defaults to the SqlEngine
	    setSqlDefaults();

	    System.out.println("DEBUG: After building sql defaults");
	} catch (Exception e) {
	    // Wrapping the exception makes the constructor itself fail, so main never gets a frame
	    // when the engine cannot be set up.
	    throw new RuntimeException("Cannot set up the sql engine", e);
	}
    }

    /**
     * Adds default columns and join conditions to the view.
     */
    private void setSqlDefaults() throws Exception {

	// Primary Key column
	DbbSqlChunk idChunk = new DbbSqlChunk(programmesTable, "id", "DB ID");

	// Adds the Primary Key column to the defaults
	sqle.addDefaultColumnsChunk(idChunk);

        // Builds a join condition to conect users to affiliations
        sqle.addJoinCondition(usersTable, "id",
                              affiliationsTable, "user_id");

	// Builds the join conditions
	sqle.addJoinCondition(programmesTable, "id", targetsTable, "programme_id");

	// Targets, runs and proposed all join programmes on programme_id; users reach programmes only
	// through proposed.user_id, and affiliations only through users.
	sqle.addJoinCondition(programmesTable, "id", runsTable, "programme_id");

	sqle.addJoinCondition(programmesTable, "id", proposedTable, "programme_id");

	sqle.addJoinCondition(usersTable, "id", proposedTable, "user_id");

    }

    /**
     * Builds a panel to configure the columns to be retrieved from the db
     */
    private void  buildColumns() {

	// These locals start as empty strings and are overwritten before each use.
	String aliasLabel = "";
	String colLabel = "";
	String checkBoxLabel = "";
	DbbCheckBox dbbcolsCb;

	DbbPanel colsPanel = new DbbPanel("Selected Columns", 4);
	DbbSqlOperator equalsOperator = null;
	// If the operator cannot be built, the stack trace is printed and equalsOperator stays null,
	// while the chunks below that take it are still created.
	try {
	    equalsOperator = new DbbSqlOperator("=");
	} catch (Exception e) {
	    e.printStackTrace();
	}

	// the columns chosen among the tables shown above
	DbbSqlChunk chunk = null;
	checkBoxLabel = "ID";
	// The column label and the checkbox label are the same string, so the result column is titled
	// with the checkbox text.
	chunk = new DbbSqlChunk(programmesTable, "proposalID", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Panel";
	chunk = new DbbSqlChunk(programmesTable, "panel", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Subpanel";
	chunk = new DbbSqlChunk(programmesTable, "opc_subpanel", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Type";
	// The ProposalType, Boolean and StarcatDate classes passed here set how the raw column value
	// is treated, where plain chunks pass no class.
	chunk = new DbbSqlChunk(programmesTable, "gto", checkBoxLabel, ProposalType.class);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Large";
	chunk = new DbbSqlChunk(programmesTable, "key_prog", checkBoxLabel, Boolean.class);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Title";
	chunk = new DbbSqlChunk(programmesTable, "title", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Date";
	chunk = new DbbSqlChunk(programmesTable, "date_processed", checkBoxLabel, StarcatDate.class);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Telescope";
	chunk = new DbbSqlChunk(runsTable, "tel_code", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Instrument";
	chunk = new DbbSqlChunk(runsTable, "inst_code", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Printed";
	chunk = new DbbSqlChunk(programmesTable, "printed", checkBoxLabel, Boolean.class);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Ignored";
	chunk = new DbbSqlChunk(programmesTable, "ignored", checkBoxLabel, Boolean.class);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "PI";
	chunk = new DbbSqlChunk(usersTable, "surname_dl", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	// The PI checkbox carries two chunks: the surname column, and proposed.pi_flag compared with =
	// against the value "0" set just below.
	chunk = new DbbSqlChunk(proposedTable, "pi_flag", checkBoxLabel,
				     equalsOperator, Integer.class);
	chunk.setValue("0");
	dbbcolsCb.addSqlChunk(chunk);
	colsPanel.addWidget(dbbcolsCb);

	// Country column, restricted to the affiliation period
	checkBoxLabel = "Country";
	chunk = new DbbSqlChunk(affiliationsTable, "country_code", checkBoxLabel);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	affiliationPeriodChunk_ = new DbbSqlChunk(affiliationsTable, "period",
						  checkBoxLabel, equalsOperator,
						  Integer.class);
	// The Country column carries a second chunk that restricts affiliations to one period. Its
	// value is set from the period spinner in buildRows, so buildRows must run after
	// buildColumns.
	dbbcolsCb.addSqlChunk(affiliationPeriodChunk_);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Target";
	chunk = new DbbSqlChunk(targetsTable, "item_name", checkBoxLabel);
	// This checkbox is added inline rather than through dbbcolsCb, so dbbcolsCb still refers to
	// the Country checkbox until the RA checkbox replaces it.
	colsPanel.addWidget(new DbbCheckBox(checkBoxLabel, chunk));

	checkBoxLabel = "RA";
	// RA and Dec pass the nested coordinate classes, so RA values go through the hours-to-degrees
	// conversion in RA.
	chunk =  new DbbSqlChunk(targetsTable, "r_a", checkBoxLabel,
			      equalsOperator, RA.class);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	checkBoxLabel = "Dec";
	chunk = new DbbSqlChunk(targetsTable, "dec", checkBoxLabel,
			     equalsOperator, Dec.class);
	dbbcolsCb = new DbbCheckBox(checkBoxLabel, chunk);
	colsPanel.addWidget(dbbcolsCb);

	// The panel is placed with the position string "North"; the where panel uses the same string,
	// and the sort panel uses "West".
	view.setColumnsPanel(colsPanel,"North");

    }

    /**
     * Builds a panel where you can insert information related to the
     * database where you want to select prs information
     */
    private void  buildRows() {

	String labelRow = "";
	String checkBoxLabel = "";

	DbbPanel whereSubPanel = new DbbPanel("Selection Criteria",3);

	DbbSqlOperator likeOperator = null;
	DbbSqlOperator equalsOperator = null;
	DbbSqlOperator notEqualsOperator = null;
	DbbSqlOperator inOperator = null;
	DbbSqlOperator lessEqualsOperator = null;
	DbbSqlOperator greaterEqualsOperator = null;

	// used to manage the text insertions
	DbbSqlChunk chunk = null;
	DbbWidget createWidget = null;

	// Any operator that fails to build is left null after the stack trace is printed, and the
	// widgets below are still created with it.
	try {
	    equalsOperator = new DbbSqlOperator("=");
	    notEqualsOperator = new DbbSqlOperator("!=");
	    likeOperator = new DbbSqlOperator("LIKE");
	    inOperator = new DbbSqlOperator("in");
	    lessEqualsOperator = new DbbSqlOperator("<=");
	    greaterEqualsOperator = new DbbSqlOperator(">=");
	} catch (Exception e) {
	    e.printStackTrace();
	}

	labelRow = "Period";
	chunk = new DbbSqlChunk(programmesTable, "period", labelRow,
				equalsOperator, Integer.class);
	// Period (67 by default) is the spinner's starting value; the chunk compares
	// obs_programmes.period with =.
	periodWidget_ = new DbbSpinnerInt(labelRow, chunk, Period, 1, 60, 70,true);
	periodWidget_.setPreferredCharWidth(10);
	whereSubPanel.addWidget(periodWidget_);
	periodWidget_.fireDbbWidgetAction();
	
	// Changing the period of the spinnerRow will call this listener and change accordingly the
        // period of the affiliations table
	((JSpinnerInt) periodWidget_.getWidget()).addActionListener (
            new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    affiliationPeriodChunk_.setValue (periodWidget_.get());
                }
            }
        );
	// the listener only hears later changes, so the affiliation period starts at the spinner's value
	affiliationPeriodChunk_.setValue (periodWidget_.get());

	labelRow = "Panel";
	// With the in operator, the selection list supplies the chosen values from panelValues, A to
	// D, as the set to match.
	chunk = new DbbSqlChunk(programmesTable,"panel", labelRow, inOperator);
	DbbSelectionList panelLst = new DbbSelectionList(labelRow, chunk,  panelValues);
	whereSubPanel.addWidget(panelLst);

	labelRow = "Subpanel";
	chunk = new DbbSqlChunk(programmesTable,"opc_subpanel", labelRow,
				inOperator, Integer.class);
	// Subpanel values are Integer objects 1 and 2, which match the Integer class given to this
	// chunk.
	DbbSelectionList subpanelLst = new DbbSelectionList(labelRow, chunk,
							    new Integer[]{ new Integer(1), new Integer(2) });
	whereSubPanel.addWidget(subpanelLst);

	labelRow = "Title";
	chunk = new DbbSqlChunk(programmesTable, "title", labelRow, likeOperator);
	createWidget = new DbbTextField(labelRow, chunk);
	createWidget.setPreferredCharWidth(30);
	whereSubPanel.addWidget(createWidget);

	labelRow = "Telescope";
	chunk = new DbbSqlChunk(runsTable, "tel_code", labelRow, likeOperator);
	whereSubPanel.addWidget(new DbbTextField(labelRow, chunk));
	labelRow = "Instrument";
	chunk = new DbbSqlChunk(runsTable, "inst_code", labelRow, likeOperator);
	whereSubPanel.addWidget(new DbbTextField(labelRow, chunk));
	labelRow = "Type";
	chunk = new DbbSqlChunk(programmesTable, "gto", labelRow, inOperator, ProposalType.class);
	// The type list takes both ProposalType.PROPOSAL_VALUES and ProposalType.PROPOSAL_TYPES.
	whereSubPanel.addWidget(new DbbSelectionList(labelRow, chunk, ProposalType.PROPOSAL_VALUES, ProposalType.PROPOSAL_TYPES));

	whereSubPanel.addWidget();
	labelRow = "Arrived after";
	// Arrived after (>=) and Arrived before (<=) both use date_processed, so filling both gives a
	// range that includes both end dates.
	chunk = new DbbSqlChunk(programmesTable, "date_processed", labelRow,
				greaterEqualsOperator, StarcatDate.class);
	whereSubPanel.addWidget(new DbbTextField(labelRow, chunk));

	labelRow = "Arrived before";
	chunk = new DbbSqlChunk(programmesTable, "date_processed", labelRow,
				lessEqualsOperator, StarcatDate.class);
	whereSubPanel.addWidget(new DbbTextField(labelRow, chunk));

	// numeric selection associated with the key_prog
	labelRow = "Only Large";
	// The checkbox compares key_prog with = as an Integer, the same column the Large result column
	// reads as a Boolean.
	chunk = new DbbSqlChunk(programmesTable,"key_prog", labelRow,
				equalsOperator, Integer.class);
	whereSubPanel.addWidget(new DbbCheckBox(labelRow, chunk));

	labelRow = "Leave out ignored";
	// This one uses != on the ignored column, so it excludes rows rather than selecting them.
	chunk = new DbbSqlChunk(programmesTable,"ignored", labelRow,
				notEqualsOperator, Integer.class);
	whereSubPanel.addWidget(new DbbCheckBox(labelRow, chunk));

	labelRow = "PI";
	chunk = new DbbSqlChunk(usersTable, "surname_dl", labelRow, likeOperator);
	whereSubPanel.addWidget(new DbbTextField(labelRow, chunk));

	labelRow = "Country";
	// Country matches affiliation country codes with =, and the choices come from
	// affiliationValues.
	chunk = new DbbSqlChunk(affiliationsTable,"country_code", labelRow, equalsOperator);
	whereSubPanel.addWidget(new DbbSelectionList(
						  labelRow, chunk, affiliationValues));

	whereSubPanel.addWidget();

	labelRow = "Target";
	chunk = new DbbSqlChunk(targetsTable, "item_name", labelRow, likeOperator);
	whereSubPanel.addWidget(new DbbTextField(labelRow, chunk));

	labelRow = "RA min";
	// RA min and RA max bound the same r_a column with >= and <= and use RA.class, whose
	// toDatabaseData multiplies hours by 15; for example, 6 becomes 90.
	chunk = new DbbSqlChunk(targetsTable,"r_a", labelRow, greaterEqualsOperator, RA.class);
	createWidget = new DbbTextField(labelRow, chunk);
	createWidget.setPreferredCharWidth(12);
	whereSubPanel.addWidget(createWidget);

	labelRow = "RA max";
	chunk = new DbbSqlChunk(targetsTable, "r_a", labelRow, lessEqualsOperator, RA.class);
	createWidget = new DbbTextField(labelRow, chunk);
	createWidget.setPreferredCharWidth(12);
	whereSubPanel.addWidget(createWidget);

	labelRow = "Dec min";
	// Dec min and Dec max bound the same dec column with the Dec class, which rejects degrees of
	// 90 or more.
	chunk = new DbbSqlChunk(targetsTable, "dec", labelRow, greaterEqualsOperator, Dec.class);
	createWidget = new DbbTextField(labelRow, chunk);
	createWidget.setPreferredCharWidth(12);
	whereSubPanel.addWidget(createWidget);

	labelRow = "Dec max";
	chunk = new DbbSqlChunk(targetsTable, "dec", labelRow, lessEqualsOperator, Dec.class);
	createWidget = new DbbTextField(labelRow, chunk);
	whereSubPanel.addWidget(createWidget);
	createWidget.setPreferredCharWidth(12, false);

	view.setWherePanel(whereSubPanel, "North");
    }


    /**
     * Builds the panel where you can set the sorting criteria
     */
    private void buildSort() {
	String labelArrow = "";
	DbbSqlChunk sqlChunk = null;

	// Each arrow button holds a chunk for one sortable column; the two target columns, RA and Dec,
	// come after the five programme columns.
	DbbPanel sortPanel = new DbbPanel("Sorting", 0);
	labelArrow = "DB ID";
	sqlChunk = new DbbSqlChunk(programmesTable,"id", labelArrow);
	DbbArrowButton ad = new DbbArrowButton(labelArrow, sqlChunk);
	sortPanel.addWidget(ad);

	labelArrow = "ID";
	sqlChunk = new DbbSqlChunk(programmesTable,"proposalID", labelArrow);
	ad = new DbbArrowButton(labelArrow, sqlChunk);
	sortPanel.addWidget(ad);

	labelArrow = "Panel";
	sqlChunk = new DbbSqlChunk(programmesTable,"panel",labelArrow);
	ad = new DbbArrowButton(labelArrow, sqlChunk);
	sortPanel.addWidget(ad);

	labelArrow = "Title";
	sqlChunk = new DbbSqlChunk(programmesTable,"title", labelArrow);
	ad = new DbbArrowButton(labelArrow, sqlChunk);
	sortPanel.addWidget(ad);

	labelArrow = "Date";
	sqlChunk = new DbbSqlChunk(programmesTable,"date_processed", labelArrow);
	ad = new DbbArrowButton(labelArrow, sqlChunk);
	sortPanel.addWidget(ad);

	labelArrow = "RA";
	sqlChunk = new DbbSqlChunk(targetsTable, "r_a", labelArrow);
	ad = new DbbArrowButton(labelArrow, sqlChunk);
	sortPanel.addWidget(ad);

	labelArrow = "Dec";
	sqlChunk = new DbbSqlChunk(targetsTable, "dec",  labelArrow);
	ad = new DbbArrowButton(labelArrow, sqlChunk);
	sortPanel.addWidget(ad);

	view.setSortPanel(sortPanel, "West");
    }


    /**
     * main method - application launcher
     */
    public static void main(String[] args) {

	int argsNum = args.length;
	int st = 0;

	String usageMessage = "Usage: ViewPro [rmi_server_url]";
	usageMessage += "\n" + " - Example: ViewPro [ //rmiserver.example/DBB ]";

	// Zero arguments select a direct database connection and one selects RMI; more than one prints
	// the usage text and exits with status 1.
	if ( (argsNum > 1) ) {
	    System.out.println(usageMessage);
	    System.exit(1);
	}

	// checks if the connection is local or in remote
	if (argsNum == 1) {
	    REMOTE = true;
	    // st is always 0, so the single argument is used as the RMI server URL.
	    RMI_SERVER_URL = args[st];
	} else {
	    REMOTE = false;
	}

	// Creates the new ViewPro
	final ViewPro prs = new ViewPro();
	prs.setTitle("View Obs.Programmes");

	// Adds a window listener so that we can exit
	prs.addWindowListener(new WindowAdapter() {
	    // Closing the window ends the whole JVM with status 0.
	    public void windowClosing(WindowEvent e) {
		System.out.println("Exiting...");
		System.exit(0);
	    }
	});

	// Shows the GUI
	prs.pack();
	prs.setVisible(true);
    }

    /**
     * Wraps Coordinate so that an hours value entered by the user is stored as degrees, and
     * degrees read from the database are shown as hours.
     */
    static class RA extends Coordinate {


	public void checkBounds(int signum,
				int degrees,
				int minutes,
				int seconds,
				int fseconds){
	    // Accepts only a non-negative sign, hours up to 23, minutes and seconds up to 59 and
	    // fractional milliseconds up to 999; any other value is printed and then rejected with an
	    // exception.
	    if (signum < 0 || degrees >= 24 ||
		minutes >= 60 ||
		seconds >= 60 ||
		fseconds >= 1000) {
		System.out.println(">>>> RA Sing: " +
				   signum +
				   " Hours: " + degrees +
				   " Min: " + minutes +
				   " Sec: " + seconds +
				   " mSec: " + fseconds);
		throw new IllegalArgumentException("Illegal time value");
	    }
	}

	/**
	 * Returns the String associated with the database data: it is
	 * a conversion operation between the hours and the degrees,
	 * in order to manage JSpinners of hours.
	 *
	 * @param databaseData the database Object
	 * @return the String associated with the database object
	 */
	public String fromDatabaseData(Object databaseData) {
	    // The cast requires the database value to be an Integer. Integer division drops any
	    // remainder, so 90 becomes 6 hours and 100 also becomes 6.
	    int intDeg = ((Integer) databaseData).intValue();
	    return super.fromDatabaseData(new Integer(intDeg / 15));
	}

	/**
	 * Returns the database data Object associated with the String.
	 *
	 * @param data the String we want to get the associated
	 * Object.
	 * @return the database data Object
	 */
	public Object toDatabaseData(String data) {
	    // The strings "true" and "false" are returned unchanged; everything else is parsed by
	    // Coordinate and multiplied by 15, so 2 hours becomes 30.
	    if ( data.equals("true") || data.equals ("false") ) {
		return data;
	    } else {
	      	int hours = ((Integer) super.toDatabaseData(data)).intValue();
		return new Integer(hours * 15);
	    }
        } 

	/**
	 * access to the enclosing instance
	 */
	private ViewPro ROG;

	RA(ViewPro ROG) {
	    this.ROG = ROG;
	}
    }

    /**
     * Unlike RA, Dec does no unit conversion and only overrides the bounds check.
     */
    static class Dec extends Coordinate {

       public void checkBounds(int signum,
			       int degrees,
			       int minutes,
			       int seconds,
			       int fseconds){
	   // Any sign is allowed; degrees must be below 90, minutes and seconds below 60, and
	   // fractional milliseconds below 1000, or the value is printed and rejected.
	   if (degrees >= 90 || minutes >= 60 ||
	       seconds >= 60 || fseconds >= 1000) {
	       System.out.println(">>>> DEG Sing: " +
				  signum +
				  " Deg: " + degrees +
				  " Min: " + minutes +
				  " Sec: " + seconds  +
				  " mSec: " + fseconds);
	       throw new IllegalArgumentException("Illegal time value");
	   }
       }

       private ViewPro ROG;

       Dec(ViewPro ROG) {
	   this.ROG = ROG;
       }
    }
} // End of class
