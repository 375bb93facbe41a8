/*
 * Builds a Swing window, titled with a cycle's label, around a DbbView bound to the SQL engine
 * from BrowserConfig; it lists columns from the users and referees tables and offers filters, sort
 * buttons and File menu actions to apply web roles, send letters and close. The constructor runs
 * init, which creates the engine and view first and then the menu, default columns, filter panel,
 * sort panel and summary button, all of which hand view_ or engine_ to other objects. The cycle id
 * given at construction is fixed into hidden filter widgets on the referees and affiliation
 * tables. Packing the frame makes it displayable, and addNotify then starts the first query. Both
 * the window close button and the Close menu item end in closeWindow.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbComboBox;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.SendLetterToUsers;
import org.renvivel.ohs.phrs.actions.WebRolesToReferees;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Class for the window associated to the dbBrowser.
 */
public class DbWinWot  extends JFrame{

  /**
   * Column name for the login filter; buildColumns names the same column with a literal "id"
   * instead.
   */
  private static final String USER_ID = "id";
  /**
   * Set in init before makeFilterPanel runs, because that method reads its cycle id to build the
   * fixed cycle filters.
   */
  private Cycle cycle_;

  /**
   * Shared by the default surname column and the surname filter, so both refer to the same column
   * of the users table.
   */
  private static final String SURNAME_DL = "surname_dl";
  /** cvs version string */
  public static final String cvsID_ =
      "$Id: DbWinWot.java,v 1.2 2003/10/20 11:58:57 devuser Exp $";

  /** log4j Category logger */
  private static Category stdlog_ = Category.getInstance(DbWinWot.wotClass == null
      ? wotClass = loadClass("org.renvivel.ohs.phrs.viewpro.DbWinWot")
	  : DbWinWot.wotClass);

  /** the handle to the DbbView */
  private DbbView view_;

  /** the handle to the SQL engine */
  private DbbSqlEngine engine_;

  /**
   * Titles for columns and filter widgets; LOGIN and EMAIL are public and so visible outside this
   * class.
   */
  private static final String USER_SURNAME = "Surname";
  private static final String USER_NAME = "Initial";
  public static final String LOGIN = "Login";
  private static final String PASSWORD = "Password";
  public static final String EMAIL = "Email";

  /** local instatiation of the constant for screen size */
  private static final Dimension screen_ = 
      Toolkit.getDefaultToolkit().getScreenSize();

  private static final String appName_ = "Letters";


  public DbWinWot(Cycle cycle) {
    init(cycle);

  }

  /**
   * The steps run in order because the menu, columns and panels all use engine_ or view_. Any
   * checked failure is logged and rethrown, so the code after the try runs only when construction
   * succeeded.
   */
  private void init(Cycle cycle) {
    try {
      cycle_ = null;
      cycle_ = cycle;

      // Initialise user table and engine
      engine_ = BrowserConfig.getWotEngine();

      // Initialise  DbbView
      view_ = new DbbView(engine_);

      // Create the menu
      createFileMenu();

      // Build columns chunks
      buildColumns();

      // Create the filter panel
      makeFilterPanel();

      // Create sort panel
      makeSortPanel();

      // The summary button gives DisplayTextAction this frame and view_, labelled "Letters" and
      // "Text View".
      JButton viewText = new JButton("Text View");
      DisplayTextAction txtViewAct = new DisplayTextAction(this,
          view_, "Letters", "Text View");
      viewText.addActionListener(txtViewAct);
      view_.addSummaryButton(viewText);

      
      
    } catch(ObjectIOException e) {
      stdlog_.error("DbWinWot: " + e);
      // Each handler wraps the cause in an unchecked RuntimeException, so a failing constructor
      // throws instead of returning a half-built frame.
      throw new RuntimeException("Cannot build the referees browser", e);
    } catch (RemoteException e) {
      stdlog_.error("DbWinWot: " + e);
      throw new RuntimeException("Cannot build the referees browser", e);
    } catch (MalformedURLException e) {
      stdlog_.error("DbWinWot: " + e);
      throw new RuntimeException("Cannot build the referees browser", e);
    } catch (NotBoundException e) {
      stdlog_.error("DbWinWot: " + e);
      throw new RuntimeException("Cannot build the referees browser", e);
    } catch (SQLException e) {
      stdlog_.error("DbWinWot: " + e);
      throw new RuntimeException("Cannot build the referees browser", e);
    }

    // With the default close disabled, the title-bar close goes through the listener to
    // closeWindow, the same path as the Close menu item.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
	closeWindow();
      }
    });


    // Add the handle to the window
    getContentPane().add(view_);

    // Setting the title
    setTitle("Send Letters for cycle " + cycle.getLabel());

    // Packing and size for the window
    pack();
    // Runs after pack, so this size replaces the packed size.
    setSizeAndLocation();

  }

  private void setSizeAndLocation() {
    // Width is 90% of the screen, capped at 1200: 1920 gives 1728, then 1200; 1280 gives 1152.
    // Height is 60%. The window sits a quarter of the spare space from the top left: for a
    // 1920x1080 screen, x = (1920-1200)/4 = 180 and y = (1080-648)/4 = 108.
    int winWidth = screen_.width * 9 / 10;
    winWidth = 1200 > winWidth ?  winWidth :  1200;

    int winHeight = screen_.height * 3/5;
    setSize(winWidth,winHeight);
    setLocation((screen_.width - winWidth)/4,(screen_.height - winHeight)/4);
  }

  /**
   * Registers the default result columns with the engine in this sequence. Only chair and
   * opc_member are given a type (Boolean); the other chunks take no type argument.
   */
  private void buildColumns()throws NotBoundException, MalformedURLException,
				    SQLException,RemoteException{
    // Reset chunks for default
    DbbSqlChunk cSurname = new DbbSqlChunk(BrowserConfig.usersTable_,
					   SURNAME_DL,USER_SURNAME);
    engine_.addDefaultColumnsChunk(cSurname);

    DbbSqlChunk cInitial = new DbbSqlChunk(BrowserConfig.usersTable_,
					   "item_name", USER_NAME);
    engine_.addDefaultColumnsChunk(cInitial); 

    DbbSqlChunk cAcronym = new DbbSqlChunk(BrowserConfig.refereesTable_,
					   "acronym", "Acronym");
    engine_.addDefaultColumnsChunk(cAcronym);

    DbbSqlChunk cLogin = new DbbSqlChunk(BrowserConfig.usersTable_,
					 "id",LOGIN);
    engine_.addDefaultColumnsChunk(cLogin);

    DbbSqlChunk cPassword = new DbbSqlChunk(BrowserConfig.usersTable_,
					    "item_password",PASSWORD);
    engine_.addDefaultColumnsChunk(cPassword);

    DbbSqlChunk cEmail = new DbbSqlChunk(BrowserConfig.refereesTable_,
					 "email",EMAIL);
    engine_.addDefaultColumnsChunk(cEmail);

    DbbSqlChunk cPanel = new DbbSqlChunk( BrowserConfig.refereesTable_,
					  "panel","Panel"); 
    engine_.addDefaultColumnsChunk(cPanel);

    DbbSqlChunk cSubpanel = new DbbSqlChunk(BrowserConfig.refereesTable_,
					    "opc_subpanel","subpanel"); 
    engine_.addDefaultColumnsChunk(cSubpanel);

    // The Boolean class is loaded on first use and cached in booleanClass. The opc_member chunk
    // below then finds the field already set.
    DbbSqlChunk cChair = new DbbSqlChunk(BrowserConfig.refereesTable_,
					 "chair","Chair",
					 booleanClass == null ? 
					 booleanClass = loadClass("java.lang.Boolean")			:
					 booleanClass); 

    engine_.addDefaultColumnsChunk(cChair);

    DbbSqlChunk cOpc = new DbbSqlChunk(BrowserConfig.refereesTable_,
				       "opc_member","opc_member",
				       booleanClass == null ? 
				       booleanClass = loadClass("java.lang.Boolean")			:
				       booleanClass); 

    engine_.addDefaultColumnsChunk(cOpc);

    // Add the columns button
    DbbPanel cols = new DbbPanel("cols") ;
    // The columns panel goes to the north of the view, passing false where the filter and sort
    // panels pass true.
    view_.setColumnsPanel(cols,"North", false);


  }

  /**
   * Builds the selection criteria. If creating an operator throws DbbInvalidSqlOperatorType, the
   * error is only logged, setWherePanel is never reached, and the view has no filter panel.
   */
  private void makeFilterPanel() {

    try {
      DbbSqlOperator inOp = new DbbSqlOperator("in");

      DbbSqlOperator likeOp = new DbbSqlOperator("like");

      DbbSqlOperator isOp = new DbbSqlOperator("is");

      DbbSqlOperator eqOp = new DbbSqlOperator("=");

      // Add a dbb filter panel
      String title = "Selection Criteria";

      // Create a "title panel" to put at the top of view
      int cols = 5;
      // Filter widgets are laid out in five columns.
      DbbPanel filters = new DbbPanel(title, cols);


      // Add filter text widgets for surname of user
      String colName = SURNAME_DL;
      String surnameTitle = USER_SURNAME;
      DbbSqlTable db = BrowserConfig.usersTable_;
      DbbSqlChunk cSurname = new DbbSqlChunk(db, colName,surnameTitle
					     ,likeOp);
      filters.addWidget(new OHSDbbTextField(surnameTitle ,cSurname ));

      // Add filter text widgets for acronyms, a column of the referees table
      colName = "acronym";
      String acTitle = "Acronym";
      DbbSqlChunk cAcronym = new DbbSqlChunk(BrowserConfig.refereesTable_, colName,acTitle
					     ,likeOp,stringClass == null ? 
					     stringClass = loadClass("java.lang.String")
					     : stringClass);
      filters.addWidget(new OHSDbbTextField(acTitle,cAcronym)); 

      // Add filter text widgets for id
      colName = USER_ID;
      String loginTitle = LOGIN;

      db = BrowserConfig.usersTable_;
      // The login filter uses the "in" operator with a String type, but it is entered through an
      // integer text field.
      DbbSqlChunk cLogin = new DbbSqlChunk(db, colName, loginTitle,
					   inOp,stringClass == null ? 
					   stringClass = loadClass("java.lang.String")
					   : stringClass  );

      DbbIntegerTextField loginW = new DbbIntegerTextField(loginTitle, cLogin);
      filters.addWidget(loginW);

      // Add filter text widgets for password
      colName = "item_password";
      String passwordTitle = PASSWORD;
      db = BrowserConfig.usersTable_;
      DbbSqlChunk cPassword = new DbbSqlChunk(db, colName,passwordTitle,
					      likeOp,stringClass == null ? 
					      stringClass = loadClass("java.lang.String")
					      : stringClass       );

      filters.addWidget(new OHSDbbTextField(passwordTitle,cPassword)); 



      // Add filter text widgets for mail
      colName = "email";
      String mailTitle = EMAIL;
      db = BrowserConfig.refereesTable_;
      DbbSqlChunk cMail = new DbbSqlChunk(db, colName,mailTitle,
					  likeOp,stringClass == null ? 
					  stringClass = loadClass("java.lang.String")
					  : stringClass);

      filters.addWidget(new OHSDbbTextField(mailTitle,cMail)); 

      // Add filter combo widgets for cycle prog_id
      colName = "cycle_id";
      String cycleProgTitle="cycleProg";
      db = BrowserConfig.refereesTable_;
      DbbSqlChunk cProg = new DbbSqlChunk(db, colName,cycleProgTitle,
					  eqOp ,    integerClass == null ? 
					  integerClass = loadClass("java.lang.Integer")
					  : integerClass	);
      // A single entry, the current cycle id, so the combo box offers only that cycle.
      String[] items = new String [1];
      items[0] = String.valueOf(cycle_.getCycleId());

      DbbComboBox cycleProg = new DbbComboBox(cycleProgTitle, cProg, items,true);

      filters.addWidget(cycleProg);
      // The value is set and the filter panel registered as listener before itemStateChanged is
      // called with null, so the panel receives the preset cycle. Hiding the box afterwards keeps
      // the user from changing it.
      cycleProg.set(String.valueOf(cycle_.getCycleId()));
      cycleProg.addListener(filters);
      cycleProg.itemStateChanged(null);
      cycleProg.setVisible(false);

      // Add filter combo widgets for cycle affiliation
      colName = "cycle_id";
      String cycleAffTitle="cycleAffil";
      db = BrowserConfig.affiliationTable_;
      DbbSqlChunk cAff = new DbbSqlChunk(db, colName,cycleAffTitle,
					 eqOp ,            integerClass == null ? 
					 integerClass = loadClass("java.lang.Integer")
					 : integerClass	);

      // Reuses the same one-item array, so the affiliation table is limited to the same cycle id.
      DbbComboBox cycleAff = new DbbComboBox(cycleAffTitle, cAff, items,true);

      filters.addWidget(cycleAff);
      cycleAff.set(String.valueOf(cycle_.getCycleId()));
      cycleAff.addListener(filters);
      cycleAff.itemStateChanged(null);

      cycleAff.setVisible(false);

      // Unlike makeSortPanel, this is reached only when no operator failed.
      view_.setWherePanel(filters,"North", true,1,1);

    } catch (DbbInvalidSqlOperatorType e) {
      stdlog_.error("dbWin.makeFilterPanel(): " + e);
    }
  }


  /**
   * Adds four ascending/descending arrow buttons, each on a referees-table column, and places the
   * panel to the west of the view.
   */
  private void makeSortPanel() {
    // Create a "title panel" to put at the top of view
    int cols = 1;
    String title = "Order By";
    DbbSqlTable db;
    DbbPanel sorts = new DbbPanel(title, cols);

    // Add sort widgets for panel
    String colName = "panel";
    String panelTitle = "Panel";
    db = BrowserConfig.refereesTable_;

    DbbSqlChunk cPanel = new DbbSqlChunk(db, colName,panelTitle);
    sorts.addWidget(new DbbArrowButton(panelTitle,cPanel));

    // Add sort widgets for subpanel
    colName = "opc_subpanel";
    String subpanelTitle = "Subpanel";
    db = BrowserConfig.refereesTable_;

    DbbSqlChunk cSubpanel = new DbbSqlChunk(db, colName,subpanelTitle);
    sorts.addWidget(new DbbArrowButton(subpanelTitle,cSubpanel));

    // Add sort widgets for chair
    colName = "chair";
    String chairTitle = "Chair";
    db = BrowserConfig.refereesTable_;

    DbbSqlChunk cChair = new DbbSqlChunk(db, colName,chairTitle);
    sorts.addWidget(new DbbArrowButton(chairTitle,cChair));

    // Add sort widgets for opc member
    colName = "opc_member";
    String opcTitle =  "Opc";
    db = BrowserConfig.refereesTable_;

    DbbSqlChunk cOpc = new DbbSqlChunk(db, colName,opcTitle);
    sorts.addWidget(new DbbArrowButton(opcTitle,cOpc));

    view_.setSortPanel(sorts,  "West", true,1,1);
  }


  /**
   * Creates file menu
   * @throws ObjectIOException If the menu cannot be created
   */
  private void createFileMenu() throws ObjectIOException {

    // First the menubar
    JMenuBar menubar = new JMenuBar();
    // The menu bar is installed before any menu is added to it.
    setJMenuBar(menubar);

    JMenu filemenu = new JMenu("File");

    menubar.add(filemenu);


    // The separator is added before any item, so it appears at the top of the File menu.
    filemenu.addSeparator();


    // Assigne roles from view or not to be users
    JMenuItem item1W = filemenu.add(new WebRolesToReferees(this, view_,
					      "Apply web roles"));
    
    KeyStroke item1Key = KeyStroke.getKeyStroke(KeyEvent.VK_S,
						InputEvent.CTRL_MASK, false);
    item1W.setAccelerator(item1Key);

    // Send the letters to users
    JMenuItem item2W = filemenu.add(new SendLetterToUsers(this, view_, "Send"
					     , 
					     "phrs.letters.mail.body.wot"
					     ));
    
    KeyStroke item2Key =
	KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK, false);
    item2W.setAccelerator(item2Key);




    // Close
    JMenuItem item3W = filemenu.add(new CloseAction(this, this, "Close"));
    // Ctrl+W closes the window through CloseAction and closeWindow.
    KeyStroke item3Key =
	KeyStroke.getKeyStroke(KeyEvent.VK_W,InputEvent.CTRL_MASK, false);
    item3W.setAccelerator(item3Key);

  }

  /**
   * Keeps its own DbWinWot reference because closeWindow is a DbWinWot method, while the frame and
   * title go to ActionSuperclass.
   */
  static class CloseAction extends ActionSuperclass {

    private final DbWinWot wot;

    public CloseAction(DbWinWot wot, JFrame frame, String title) {
      super(frame, title);
      this.wot = wot;
    }

    public void actionPerformedImpl(ActionEvent e) {
      wot.closeWindow();
    }
  }

  /**
   * Swing calls addNotify when the frame becomes displayable, which first happens in init's
   * pack(). The query therefore starts before setSizeAndLocation, and view_ must already be
   * assigned by then.
   */
  public void addNotify() {
    super.addNotify();
    resetDbbView();
  }

  /**
   * Shows the wait cursor, starts the view's SQL action with a null argument, then asks for
   * keyboard focus on the inner result table.
   */
  public void resetDbbView() {

    Utilities.waitCursor(this);
    view_.sqlStartAction(null);
    view_.getTable().getTable().requestFocusInWindow();
  }

  /**
   * Hides and then disposes the frame, releasing its native resources; no state of the view is
   * saved.
   */
  final void closeWindow() {
    setVisible(false);
    dispose();
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be used inside
   * field initializers and conditional expressions that cannot throw checked exceptions.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new  NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Class caches that stay null until their first loadClass call; wotClass is filled by the
   * stdlog_ initializer.
   */
  static Class wotClass,booleanClass,stringClass,integerClass;

}
