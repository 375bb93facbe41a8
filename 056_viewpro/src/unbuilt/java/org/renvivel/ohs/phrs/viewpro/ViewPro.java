/*
 * Builds a Swing window for querying observing-programme records through a DbbView. The
 * constructor defines six tables, creates an SQL engine either over RMI or through a direct JDBC
 * session, and registers a default column and join conditions on it. It then fills the view's
 * column, selection-criteria and sorting panels with widgets, each bound to an SQL chunk. main
 * sets the static REMOTE flag and URL before constructing the frame. The period spinner feeds both
 * the programme period filter and the period chunk attached to the Country column. The nested RA
 * and Dec coordinate types check sexagesimal parts, and RA also scales values by 15.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.BorderLayout;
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
import org.renvivel.ohs.dbb.gui.JSpinnerInt;
import org.renvivel.ohs.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.dbb.server.DbbSession;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.phrs.common.ProposalType;
import org.renvivel.ohs.phrs.common.StarcatDate;

class ViewPro extends JFrame 
{
  /**
   * Default period handed to the period spinner in buildRows. The Country column's affiliation
   * period starts from the spinner's value, so both follow this number until the user changes it.
   */
  int Period = 67;
  /**
   * Choices for the Panel selection list, which is matched with the "in" operator.
   */
  public static String[] panelValues = {"A", "B", "C", "D"};
  public static String[] typeValues = {"", "GTO", "TTO", "DDT"};
  /**
   * Choices for the Country selection list, which is compared with "=" against
   * user_affiliations.country_code.
   */
  public static String[] affiliationValues = 
   {"B", "CH", "D", "DK", "F", "I", "P", "S", 
    "ESO", "ESA", "RCH", "UK", "USA", "OTHER"};
  /**
   * Together with dbOwner, qualifies every DbbSqlTable created in buildTables.
   */
  public static String dbName = "opc63";
  public static String dbOwner = "";
  /**
   * Each table is linked to the others only through the join conditions registered in
   * setSqlDefaults.
   */
  DbbSqlTable programmesTable, 
              runsTable, 
              usersTable,
              proposedTable, 
              targetsTable,
              affiliationsTable;

  /**
   * Set from main's single argument and read only when REMOTE is true.
   */
  public static String RMI_SERVER_URL = "";

  /**
   * Must be assigned before the DbbView is created, because the view is constructed with this
   * engine.
   */
  DbbSqlEngine sqle;
  /**
   * Created in buildColumns and updated by the spinner listener set up in buildRows. buildColumns
   * must therefore run first, or buildRows would dereference null.
   */
  DbbSqlChunk affiliationPeriodChunk_;
  DbbSpinnerInt periodWidget_;
  DbbView view;

  /**
   * Static so that main can choose the connection mode before the constructor's buildSqlEngine
   * reads it.
   */
  protected static boolean REMOTE;

  /**
   * The order of these calls matters. setSqlDefaults uses the table objects, so buildTables must
   * come first. The view needs the engine. buildRows relies on the chunk that buildColumns
   * creates.
   */
  public ViewPro()
  {
    buildTables();
    buildSqlEngine();
    view = new DbbView(sqle);
    buildColumns();
    buildRows();
    buildSort();
    getContentPane().add(view);
    // Writes the view's current table as text to standard output rather than to a printer.
    JButton printButton = new JButton("Print");
    printButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println(view.printTable());
      }
    });
    view.addSummaryButton(printButton);
  }

  /**
   * Only defines table handles; no database access happens here.
   */
  private void buildTables()
  {
    programmesTable = new DbbSqlTable(dbName, dbOwner,
                                   "obs_programmes");
    runsTable = new DbbSqlTable(dbName, dbOwner,
                                   "obs_runs");
    usersTable = new DbbSqlTable(dbName, dbOwner,
                                   "eso_users");
    proposedTable = new DbbSqlTable(dbName, dbOwner,
                                   "proposed");
    targetsTable = new DbbSqlTable(dbName, dbOwner,
                                   "targets");
    affiliationsTable = new DbbSqlTable(dbName, dbOwner,
                                   "user_affiliations");
  }

  /** Server Connection */
  private void buildSqlEngine()
  {
    // Wraps both connection branches and setSqlDefaults, so any failure in them aborts the
    // constructor with an unchecked exception.
    try
    {
      if(REMOTE) 
      {
        System.out.println("DEBUG: Connecting the server via RMI: <" + RMI_SERVER_URL + ">");
        // The remote engine is created from the command-line URL alone.
        sqle = new DbbLocalEngine(RMI_SERVER_URL );
        System.out.println("DEBUG: Server connected: <" + RMI_SERVER_URL + ">");
      }
      else
      {
        System.out.println("DEBUG: Direct connection to the database");
        // Direct mode uses a fixed JDBC URL, database name and login, so it ignores dbName and
        // RMI_SERVER_URL.
        DbbSession session = new DbbSession("jdbc:sybase:Tds:dbhost.example:34003", "opc63", "<db_user>", "<db_password>");
        sqle = new DbbSqlEngineImpl(session, false);
      }
      // Runs only after sqle is assigned in either branch, because it registers defaults on that
      // engine.
      setSqlDefaults();
      System.out.println("DEBUG: After building sql defaults");
    }
    catch(Exception ex)
    {
      // the view cannot be built without the engine
      throw new RuntimeException("Cannot set up the sql engine", ex);
    }
  }

  /**
   * Registers the programmes id, labelled "DB ID", as a default column. Users join to affiliations
   * and to proposed by user id; programmes join to targets, runs and proposed by programme id.
   * Users and programmes are therefore linked only through the proposed table.
   */
  private void setSqlDefaults() throws Exception
  {
    DbbSqlChunk defaultCol = new DbbSqlChunk(programmesTable, "id", "DB ID");
    sqle.addDefaultColumnsChunk(defaultCol);
    sqle.addJoinCondition(usersTable, "id", affiliationsTable, "user_id");
    sqle.addJoinCondition( programmesTable, "id", targetsTable, "programme_id");
    sqle.addJoinCondition( programmesTable, "id", runsTable, "programme_id");
    sqle.addJoinCondition( programmesTable, "id", proposedTable, "programme_id");
    sqle.addJoinCondition( usersTable, "id", proposedTable, "user_id");
  } 

  /**
   * Builds one checkbox per selectable column. Columns that need value conversion pass a type
   * class such as ProposalType, Boolean, StarcatDate, RA or Dec to their chunk.
   */
  private void buildColumns()
  {
    String dateTimePattern = "", 
           dateTimePatternSearch = "";

    DbbPanel colP = new DbbPanel("Selected Columns", 4);

    DbbSqlOperator eqOp = null;
    try{
      eqOp = new DbbSqlOperator("=");
    }catch(Exception ex){ex.printStackTrace();}

    DbbSqlTable sqlt = programmesTable;
    String name = "proposalID";
    String label = "ID";
    DbbSqlChunk sqlc = new DbbSqlChunk(sqlt, name, label );
    DbbCheckBox cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "panel";
    label = "Panel";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "opc_subpanel";
    label = "Subpanel";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "gto";
    label = "Type";
    sqlc = new DbbSqlChunk(sqlt, name, label, ProposalType.class );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "key_prog";
    label = "Large";
    sqlc = new DbbSqlChunk(sqlt, name, label, Boolean.class );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "title";
    label = "Title";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "date_processed";
    label = "Date";
    sqlc = new DbbSqlChunk(sqlt, name, label, StarcatDate.class );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = runsTable;
    name = "tel_code";
    label = "Telescope";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = runsTable;
    name = "inst_code";
    label = "Instrument";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "printed";
    label = "Printed";
    sqlc = new DbbSqlChunk(sqlt, name, label, Boolean.class );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    sqlt = programmesTable;
    name = "ignored";
    label = "Ignored";
    sqlc = new DbbSqlChunk(sqlt, name, label, Boolean.class );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    // Table Users
    sqlt = usersTable;
    name = "surname_dl";
    label = "PI";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    // The PI checkbox carries a second chunk on proposed.pi_flag with operator "=" and value "0",
    // so ticking it brings that condition in together with the surname column.
    sqlc = new DbbSqlChunk(proposedTable,
                           "pi_flag", 
                           label,
                           eqOp,
                           java.lang.Integer.class);
    sqlc.setValue("0");
    cb.addSqlChunk(sqlc);
    colP.addWidget(cb);
    
    // Table User_Affiliation
    sqlt = affiliationsTable;
    name = "country_code";
    label = "Country";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    // The Country checkbox's second chunk compares user_affiliations.period with "=". Its value is
    // not set here but from the period spinner in buildRows.
    affiliationPeriodChunk_ = new DbbSqlChunk(sqlt,
                              "period", 
                              label,
                              eqOp,
                              java.lang.Integer.class);
    cb.addSqlChunk(affiliationPeriodChunk_);
    colP.addWidget(cb);

    sqlt = targetsTable;
    name = "item_name";
    label = "Target";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    // Table targets: RA
    sqlt = targetsTable;
    name = "r_a";
    label = "RA";
    // RA and Dec pass the nested Coordinate subclasses so their values go through the conversions
    // and bounds checks defined below.
    sqlc = new DbbSqlChunk(sqlt, name, label, eqOp, RA.class );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    // Table targets: Dec    
    sqlt = targetsTable;
    name = "dec";
    label = "Dec";
    sqlc = new DbbSqlChunk(sqlt, name, label, eqOp, Dec.class );
    cb = new DbbCheckBox(label, sqlc);
    colP.addWidget(cb);

    // Columns go to the top of the view.
    view.setColumnsPanel(colP, BorderLayout.NORTH);

  }

  /**
   * Builds the selection criteria. Each widget pairs a column with an operator, and for date, RA
   * and Dec the chunk also carries a conversion class.
   */
  private void buildRows()
  {
    DbbSqlOperator eqOp = null;
    DbbSqlOperator neqOp = null;
    DbbSqlOperator likeOp = null;
    DbbSqlOperator inOp = null;
    DbbSqlOperator lessEqOp = null;
    DbbSqlOperator grEqOp = null;
    String dateTimePattern = "", 
           dateTimePatternSearch = "";

    DbbPanel whereP = new DbbPanel("Selection Criteria", 3);
  
    try{
      eqOp = new DbbSqlOperator("=");
      neqOp = new DbbSqlOperator("!=");
      likeOp = new DbbSqlOperator("LIKE");
      inOp = new DbbSqlOperator("in");
      lessEqOp = new DbbSqlOperator("<=");
      grEqOp = new DbbSqlOperator(">=");
    }catch(Exception ex){ex.printStackTrace();}

    // Period spinner
    DbbSqlTable sqlt = programmesTable;
    String name = "period";
    String label = "Period";
    DbbSqlChunk sqlc = new DbbSqlChunk(sqlt, name, label, eqOp,
                                       java.lang.Integer.class);
    // The spinner's chunk filters obs_programmes.period with "=".
    periodWidget_ = new DbbSpinnerInt(label, sqlc, Period, 1, 60, 70, true);
    periodWidget_.setPreferredCharWidth(10);
    whereP.addWidget(periodWidget_);
    periodWidget_.fireDbbWidgetAction();
    // Keep the affiliation period in step with the selected period
    ((JSpinnerInt)periodWidget_.getWidget()).addActionListener(new ActionListener() 
      {
        public void actionPerformed(ActionEvent e) 
        {
          affiliationPeriodChunk_.setValue(periodWidget_.get());
        }
      });
    // the listener only sees later changes, so the affiliation period starts at the spinner's value
    affiliationPeriodChunk_.setValue(periodWidget_.get());
      
    // Main Table : Panel
    sqlt = programmesTable;
    name = "panel";
    label = "Panel";
    // The "in" operator lets several panels from panelValues be chosen at once.
    sqlc = new DbbSqlChunk(sqlt, name, label, inOp);
    DbbSelectionList dbbList = new DbbSelectionList(label, sqlc, panelValues );
    whereP.addWidget( dbbList );

    // Main Table : Subpanel
    sqlt = programmesTable;
    name = "opc_subpanel";
    label = "Subpanel";
    sqlc = new DbbSqlChunk(sqlt, name, label, inOp, java.lang.Integer.class );
    // Integer values match the Integer class given to the subpanel chunk.
    Integer vals[] = { new Integer(1), new Integer(2) };
    dbbList = new DbbSelectionList(label, sqlc, vals );
    whereP.addWidget( dbbList );

    // Table Programmes: Title
    sqlt = programmesTable;
    name = "title";
    label = "Title";
    // Title, telescope, instrument, PI and target text fields use LIKE, so the typed text is used
    // as a pattern.
    sqlc = new DbbSqlChunk(sqlt, name, label, likeOp );
    DbbTextField dbbTF = new  DbbTextField(label, sqlc);
    dbbTF.setPreferredCharWidth(30);
    whereP.addWidget(dbbTF);

    // Table Runs: Telescope
    sqlt = runsTable;
    name = "tel_code";
    label = "Telescope";
    sqlc = new DbbSqlChunk(sqlt, name, label, likeOp );
    dbbTF = new  DbbTextField(label, sqlc);
    whereP.addWidget(dbbTF);

    // Table Runs: Instrument
    sqlt = runsTable;
    name = "inst_code";
    label = "Instrument";
    sqlc = new DbbSqlChunk( sqlt, name, label, likeOp );
    dbbTF = new DbbTextField(label, sqlc);
    whereP.addWidget(dbbTF);

    // Main Table: GTO Type
    sqlt = programmesTable;
    name = "gto";
    label = "Type";
    sqlc = new DbbSqlChunk(sqlt, name, label, inOp, 
                           ProposalType.class);
    // Uses the value and label arrays supplied by ProposalType rather than typeValues.
    DbbSelectionList dbbCB = new DbbSelectionList(label, 
                                                  sqlc, 
                                                  ProposalType.PROPOSAL_VALUES, 
                                                  ProposalType.PROPOSAL_TYPES);
    whereP.addWidget(dbbCB);

    whereP.addWidget();

    // Main Table: Date
    sqlt = programmesTable;
    name = "date_processed";
    label = "Arrived after";
    // Two chunks on the same date_processed column, with ">=" here and "<=" below, give an
    // inclusive date range. Either bound can be used alone.
    sqlc = new DbbSqlChunk(sqlt, name, label, grEqOp , StarcatDate.class);
    dbbTF = new DbbTextField(label, sqlc);
    whereP.addWidget(dbbTF);
    
    sqlt = programmesTable;
    name = "date_processed";
    label = "Arrived before";
    sqlc = new DbbSqlChunk(sqlt, name, label, lessEqOp, StarcatDate.class);
    dbbTF = new  DbbTextField(label, sqlc);
    whereP.addWidget(dbbTF);

    // Table Programme: Large
    sqlt = programmesTable;
    name = "key_prog";
    label = "Only Large";
    // Compares key_prog with "=" as an Integer.
    sqlc = new DbbSqlChunk(sqlt, name, label, eqOp, java.lang.Integer.class);
    DbbCheckBox cB = new DbbCheckBox(label, sqlc);
    whereP.addWidget(cB);

    // Global Programme Table: Ignore flag
    sqlt = programmesTable;
    name = "ignored";
    label = "Leave out ignored";
    // Uses "!=" on the ignored flag, so this checkbox excludes rows instead of selecting them.
    sqlc = new DbbSqlChunk(sqlt, name, label, neqOp, java.lang.Integer.class);
    cB = new DbbCheckBox(label, sqlc);
    whereP.addWidget(cB);

    // Table Users
    sqlt = usersTable;
    name = "surname_dl";
    label = "PI";    
    sqlc = new DbbSqlChunk(sqlt, name, label, likeOp);
    dbbTF = new DbbTextField(label, sqlc);
    whereP.addWidget(dbbTF);

    // Table User_Affialiation
    sqlt = affiliationsTable;
    name = "country_code";
    label = "Country";    
    // Country uses "=", unlike the "in" used for panel and subpanel.
    sqlc = new DbbSqlChunk(sqlt, name, label, eqOp );
    DbbSelectionList dbbSL = new DbbSelectionList(label, sqlc, 
                                                  affiliationValues );
    whereP.addWidget(dbbSL);

    whereP.addWidget();

    // Table Targets: Object Name 
    sqlt = targetsTable;
    name = "item_name";
    label = "Target";
    sqlc = new DbbSqlChunk(sqlt, name, label, likeOp);
    dbbTF = new DbbTextField(label, sqlc);
    whereP.addWidget(dbbTF);

    // RA range
    sqlt = targetsTable;
    name = "r_a";
    label = "RA min";
    // RA min and max, and Dec min and max below, follow the same ">=" and "<=" pairing as the
    // dates, each with its coordinate class.
    sqlc = new DbbSqlChunk(sqlt, name, label, grEqOp, RA.class );
    dbbTF = new  DbbTextField(label, sqlc);
    dbbTF.setPreferredCharWidth(12);
    whereP.addWidget(dbbTF);

    sqlt = targetsTable;
    name = "r_a";
    label = "RA max";
    sqlc = new DbbSqlChunk(sqlt, name, label, lessEqOp, RA.class);
    dbbTF = new  DbbTextField(label, sqlc);
    dbbTF.setPreferredCharWidth(12);
    whereP.addWidget(dbbTF);


    // Dec range    
    sqlt = targetsTable;
    name = "dec";
    label = "Dec min";
    sqlc = new DbbSqlChunk(sqlt, name, label, grEqOp, Dec.class);
    dbbTF = new  DbbTextField(label, sqlc);
    dbbTF.setPreferredCharWidth(12);
    whereP.addWidget(dbbTF);

    sqlt = targetsTable;
    name = "dec";
    label = "Dec max";
    sqlc = new DbbSqlChunk(sqlt, name, label, lessEqOp, Dec.class);
    dbbTF = new  DbbTextField(label, sqlc);
    whereP.addWidget(dbbTF);   
    dbbTF.setPreferredCharWidth(12, false); 

    // The criteria panel also goes to the top of the view's where area.
    view.setWherePanel(whereP, BorderLayout.NORTH);
  }

  /**
   * Builds one arrow button per sortable column. None of these chunks carries an operator or
   * conversion class.
   */
  private void buildSort()
  {
    String dateTimePattern = "", 
           dateTimePatternSearch = "";
    DbbPanel sortP = new DbbPanel("Sorting", 0 );

    DbbSqlTable sqlt = programmesTable;
    String name = "id";
    String label = "DB ID";
    DbbSqlChunk sqlc = new DbbSqlChunk(sqlt, name, label );
    DbbArrowButton ab = new DbbArrowButton(label, sqlc);
    sortP.addWidget(ab);

    sqlt = programmesTable;
    name = "proposalID";
    label = "ID";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    ab = new DbbArrowButton(label, sqlc);
    sortP.addWidget(ab);

    sqlt = programmesTable;
    name = "panel";
    label = "Panel";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    ab = new DbbArrowButton(label, sqlc);
    sortP.addWidget(ab);

    sqlt = programmesTable;
    name = "title";
    label = "Title";
    sqlc = new DbbSqlChunk(sqlt, name, label );
    ab = new DbbArrowButton(label, sqlc);
    sortP.addWidget(ab);

    sqlt = programmesTable;
    name = "date_processed";
    label = "Date";
    sqlc = new DbbSqlChunk(programmesTable, name, label );
    ab = new DbbArrowButton(label, sqlc);
    sortP.addWidget(ab);
  
    sqlt = targetsTable;
    name = "r_a";
    label = "RA";
    sqlc = new DbbSqlChunk(targetsTable, name, label );
    ab = new DbbArrowButton(label, sqlc);
    sortP.addWidget(ab);

    sqlt = targetsTable;
    name = "dec";
    label = "Dec";
    sqlc = new DbbSqlChunk(targetsTable, name, label );
    ab = new DbbArrowButton(label, sqlc);
    sortP.addWidget(ab);

    // The sort panel sits on the left.
    view.setSortPanel(sortP, BorderLayout.WEST);
  }

  /**
   * With no argument the database is opened directly; with one argument it is taken as the RMI
   * URL. With more, the usage text is printed and the process exits with status 1.
   */
  public static void main(String[] args)
  {
    int argsLen = args.length; 

    String usage =      "Usage: ViewPro [rmi_server_url]" + "\n";
           usage = usage + " - Example: ViewPro [ //rmihost.example/DBB ]";

    if (argsLen > 1)
    {
      System.out.println(usage);
      System.exit(1);
    }
    else if (argsLen == 1)
    {
      REMOTE = true;
      RMI_SERVER_URL = args[0];
    }
    else
    {
      REMOTE = false;
    }

    // Constructed only after REMOTE and RMI_SERVER_URL are set, since the constructor reads both.
    final ViewPro frame = new ViewPro();
    frame.setTitle("View Obs.Programmes");
    // Closing the window ends the whole process with status 0.
    frame.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          System.out.println("Exiting...");
          System.exit(0);
        }
      });
    // pack sizes the frame to the panels built in the constructor before it is shown.
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * Declination coordinate. checkBounds rejects degrees of 90 or more, minutes or seconds of 60 or
   * more, and milliseconds of 1000 or more. It does not check sign, so -89 59 59 999 passes while
   * 90 0 0 0 throws IllegalArgumentException.
   */
  static class Dec extends Coordinate
  {
    private  ViewPro owner;

    public void checkBounds(int sign, int deg, int min, int sec, int msec)
    {
      if(deg>=90 || min>=60 || sec>=60 || msec >=1000)
      {
        System.out.println(">>>> DEG Sing: "  + sign +   
                           " Deg: " + deg + 
                           " Min: " + min + 
                           " Sec: " + sec + 
                           " mSec: " + msec);
        throw new IllegalArgumentException("Illegal time value");
      }
    }
    
    Dec(ViewPro viewpro)
    {
      super();
      owner = viewpro;
    }
  }


  /**
   * Right-ascension coordinate. checkBounds rejects a negative sign, hours of 24 or more, and the
   * same minute, second and millisecond limits as Dec; for example, 23 59 59 999 passes and 24 0 0
   * 0 throws.
   */
  static class RA extends Coordinate
  {
    private  ViewPro owner;

    public void checkBounds(int sign, int td, int min, int sec, int msec)
    {
      if(sign<0 || td>=24 || min>=60 || sec>=60 || msec >=1000)
      {
        System.out.println(">>>> RA Sing: "  + sign +
                           " Hours: " + td + 
                           " Min: " + min + 
                           " Sec: " + sec + 
                           " mSec: " + msec);
        throw new IllegalArgumentException("Illegal time value");
      }
    }

    /**
     * Divides the stored integer by 15 before the base Coordinate formats it. Integer division
     * truncates, so a stored 54000 and a stored 54007 both become 3600. A value that is not an
     * Integer fails the cast.
     */
    public String fromDatabaseData(Object value)
    {
      int seconds = ((Integer)value).intValue();
      return super.fromDatabaseData(new Integer(seconds / 15));
    }

    /**
     * The strings "true" and "false" are returned unchanged as strings. Any other text is parsed
     * by the base Coordinate and multiplied by 15, so a parsed 3600 is stored as 54000. The value
     * must not be null, because equals is called on it.
     */
    public Object toDatabaseData(String value)
    {
      if(value.equals("true") || value.equals("false"))
      {
        return value;
      } 
      else
      {
        int seconds = ((Integer)super.toDatabaseData(value)).intValue();
        return new Integer(seconds * 15);
      }
    }
    
    RA(ViewPro viewpro)
    {
      super();
      owner = viewpro;
    }
  }
}
