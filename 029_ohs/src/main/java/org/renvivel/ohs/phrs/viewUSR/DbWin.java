package org.renvivel.ohs.phrs.viewUSR;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.EsoUsersDBIO;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.phrs.actions.AddUserAction;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.phrs.actions.EditUserAction;
import org.renvivel.ohs.phrs.viewUSR.actions.DetailedViewAction;
import org.renvivel.ohs.phrs.viewUSR.actions.FindDupsAction;
import org.renvivel.ohs.phrs.viewUSR.actions.MergeUsersAction;
import org.renvivel.ohs.phrs.viewUSR.actions.NewWindowAction;
import org.renvivel.ohs.phrs.viewUSR.dbb.BrowserConfig;
import org.renvivel.ohs.phrs.viewUSR.dbb.ViewUsrView;
import org.renvivel.ohs.utilities.ObjectIOException;

/** The top level object for an independent window.
  Manages one ViewUsrView and one copy of all sorts/
  filters associated with the RDB/RDBb.
  This class is responsible for
  <ul>
  <li> Window display.
  <li> Menubars.
  <li> All filters/arrow buttons/ sorts.
  </ul>
  */
public class DbWin extends JFrame
{
    
    private static Category stdlog_ = Category.getInstance (DbWin.class);

    /** Generic Dbase Error Message */
    public static final String DbError_ = "Database Error";

    /** Generic Please inform your system administrator Message */
    public static final String informSA_ = "Please inform your " +
	"system administrator.";

    /** Generic Dbase Error Message asking to inform the system administrator */
    public static final String DbErrorMesg_ = "A Database Error has occured.\n" +
	"Please inform your system administrator.";

    /** String used to indicate the "Text Viewer" button. */
    public static final String TextView_ = "Text View";

    // number of SQL engines
    public static final int numViews_ = 3;

    // indices for just the engines_[] array
    public static final int usrA_ = 0;
    public static final int usrB_ = 1;
    public static final int ref_ = 2;

    
    // indices for just the view_ table.
    public static final int userIdCol_ = 0;
    public static final int initialsCol_ = 1;
    public static final int surNameCol_ = 2;
    public static final int countryCol_ = 3;
    public static final int cycleCol_ = 4;
    

    private static int numInstances_ = 0;

    // The top level object for this window.
    private ViewUsrView view_;

    // SQL drivers for each set of users and referees.
    private DbbSqlEngine[] engines_;

    // Action showing the detailed view of the selected user.
    DetailedViewAction dva_;
    
    private String lastPiStr_;

    // Error raised while the filter panel was built, thrown on by buildPanels.
    private SQLException filterError_;

    // filters shared by all user queries
    private DbbIntegerTextField userIdTF_;
    private OHSDbbTextField initialsTF_;
    private OHSDbbTextField surnameTF_;
    private DbbSelectionList countryList_, cycleList_, periodList_;
    // filters for P.I.s and Co.I.s
    private DbbSelectionList piList_;
    private OHSDbbTextField affiliationTF_;
    // hidden filter on ignored programs
    private DbbIntegerTextField ignoredProg_;


    // SQL Tables
    private DbbSqlTable cycTbl, euTbl, proTbl, refTbl, uaTbl, obbTbl, opTbl;
    
    // Column Names
    private static final String USERID_ = "UserID";
    private static final String INITIALS_ = "Initials";
    private static final String SURNAME_ = "Surname";
    private static final String COUNTRY_ = " Country ";
    private static final String CYCLE_ = "Cycle";
    private static final String PERIOD_ = "Period";
    
    private static final String REFEREE_ = "Ref";
    private static final String OBs_ = "OBs";
    private static final String PI_ = "Inv Type";

    private static final String AFFIL_ = "Affiliation";

    private static final String ACRONYM_ = "Acronym";
    private static final String PANEL_ = "Panel";
    private static final String OPCSUBPAN_ = "OPC Subpanel";
    private static final String OPCMEMBER_ = "OPC Member";
    private static final String CHAIR_ = "Chair";
    private static final String EMAIL_ = "Email";

    // Window positions are static, so that each window
    // appears displaced diagonally from the last.

    private static int posX_ = 100;
    private static int posY_ = 100;

    private final int winPosInc_ = 20;

    // Screen size, used to keep new windows on the screen.
    
    private final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();

    // The period after the current one.
    private final int lastPeriod_ = org.renvivel.ohs.utilities.Period.getPeriod() + 1;

    public DbWin (String name, String piType) throws ViewUsrException
    {
	try
	    {
		// Connect engines, add columns and various panels.
		engines_ = BrowserConfig.getEngines ();
		// The view starts on the first engine, matching the All Users radio button that
		// makeShowPanel selects by default.
		view_ = new ViewUsrView (engines_ [0]);

		cycTbl = BrowserConfig.CYC;
		euTbl = BrowserConfig.EU;
		proTbl = BrowserConfig.PRO;
		refTbl = BrowserConfig.REF;
		uaTbl = BrowserConfig.UA;
		obbTbl = BrowserConfig.OBB;
		opTbl = BrowserConfig.OP;
	    
		// Columns must be added after the table fields are copied from BrowserConfig, since every
		// chunk refers to one of them.
		buildColumns ();
		// buildPanels creates piList_, periodList_ and the other filters; the default criteria set
		// later in the constructor use them, so this must run first.
		buildPanels ();

		// Build the File and Selection menus.
		createFileMenu ();
		// The Selection menu is added to the menu bar that createFileMenu installs, so the File
		// menu must be built first.
		createSelectionMenu ();

		// Add a textview button to display results.
		JButton textView = new JButton (TextView_);
		textView.addActionListener 
		    (new DisplayTextAction (this, view_, "ViewUSR", TextView_));
		view_.addSummaryButton (textView);
		view_.hideCountButton ();
		view_.hideQueryButton ();
	    }
	catch (ObjectIOException e)
	    {
		throw new ViewUsrException (e);
	    }
	catch (RemoteException e)
	    {
		throw new ViewUsrException (e);
	    }
	catch (MalformedURLException e)
	    {
		throw new ViewUsrException (e);
	    }
	catch (NotBoundException e)
	    {
		throw new ViewUsrException (e);
	    }
	catch (SQLException e)
	    {
		throw new ViewUsrException (e);
	    }

	// Closing is handled by the window listener.
	setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
	this.addWindowListener (new DbWinClosure (this));
	
        // Mouse handling on the results table.
	view_.getTable().getTable().addMouseListener (new DbWinClosure2 (this));
	
	// Set initial search criteria.
	if (name == null && piType == null)
	    {
		periodList_.set ("'" + lastPeriod_ + "'");
		// Default set to P.I.s
		piList_.set (InvTypeDT.strToValStr ("P.I."));
	    }
	else
	    {
		setDefaultNameFilter (name);
		if (piType != null)
		    piList_.set (piType);
	    }
	
	// Add view.	
	getContentPane().add (view_);
	
	// Set title and size then make it visible.
	setTitle ("ViewUSR v" + ViewUSR.getVersion () +
	    "  Server=" +
	    AppConfig.getAppConfig().getDbServer());
	pack ();
	
	// Each new window is shifted 20 pixels right and down from the previous one, because the
	// position is shared by all instances.
	posX_ += winPosInc_;
	posY_ += winPosInc_;
	Dimension requiredSize = getPreferredSize ();
	// Give it space for the columns.
	requiredSize.width += 200;

	// Check if the window will hang off
	// the bottom or right of the screen and
	// reset position as needed.
	if ((posX_ + requiredSize.width > screen_.width) ||
	    (posY_ + requiredSize.height > screen_.height))
	    {
		posY_ = 0;
		posX_ = 0;
	    }
	setLocation (posX_, posY_);
	setSize (requiredSize);
    }

    /**
     * All three engines share id, initials, surname, country and cycle. Period and affiliation go
     * to both user engines, the OBs and investigator type columns only to the P.I.s & Co.I.s
     * engine, and the referee details only to the referee engine.
     */
    private void buildColumns () 
	throws NotBoundException, MalformedURLException, SQLException, 
	       RemoteException
    {
	
	DbbSqlChunk id = new DbbSqlChunk (euTbl, "id", USERID_);
	engines_ [usrA_].addDefaultColumnsChunk (id);
	engines_ [usrB_].addDefaultColumnsChunk (id);
	engines_ [ref_].addDefaultColumnsChunk (id);

	DbbSqlChunk initials = new DbbSqlChunk (euTbl, "item_name", INITIALS_);
	engines_ [usrA_].addDefaultColumnsChunk (initials);
	engines_ [usrB_].addDefaultColumnsChunk (initials);
	engines_ [ref_].addDefaultColumnsChunk (initials);

	DbbSqlChunk name = new DbbSqlChunk (euTbl, "surname_dl", SURNAME_);
	engines_ [usrA_].addDefaultColumnsChunk (name);
	engines_ [usrB_].addDefaultColumnsChunk (name);
	engines_ [ref_].addDefaultColumnsChunk (name);

	DbbSqlChunk country = new DbbSqlChunk (uaTbl, "country_code", COUNTRY_);
	engines_ [usrA_].addDefaultColumnsChunk (country);
	engines_ [usrB_].addDefaultColumnsChunk (country);
	engines_ [ref_].addDefaultColumnsChunk (country);

	DbbSqlChunk label = new DbbSqlChunk (cycTbl, "label", CYCLE_);
	engines_ [usrA_].addDefaultColumnsChunk (label);
	engines_ [usrB_].addDefaultColumnsChunk (label);
	engines_ [ref_].addDefaultColumnsChunk (label);
	
	DbbSqlChunk period = new DbbSqlChunk (cycTbl, "period", PERIOD_);
	engines_ [usrA_].addDefaultColumnsChunk (period);
	engines_ [usrB_].addDefaultColumnsChunk (period);

	DbbSqlChunk acronym = new DbbSqlChunk (refTbl, "acronym", REFEREE_);
	engines_ [usrB_].addDefaultColumnsChunk (acronym);

	DbbSqlChunk oblocks = new DbbSqlChunk (obbTbl, "user_id", OBs_,
					       ObsBlockDT.class);
	engines_ [usrB_].addDefaultColumnsChunk (oblocks);

	// The investigator type column is read through InvTypeDT with the "sign" argument, the same
	// form the investigator type filter uses.
	DbbSqlChunk invType = new DbbSqlChunk (proTbl, "pi_flag", PI_,
					       null, InvTypeDT.class, "sign");
	engines_ [usrB_].addDefaultColumnsChunk (invType);

	DbbSqlChunk affiliation = new DbbSqlChunk (uaTbl, "affiliation", AFFIL_);
	engines_ [usrA_].addDefaultColumnsChunk (affiliation);
	engines_ [usrB_].addDefaultColumnsChunk (affiliation);

	DbbSqlChunk refAcronym = new DbbSqlChunk (refTbl, "acronym", ACRONYM_);
	engines_ [ref_].addDefaultColumnsChunk (refAcronym);
	
	DbbSqlChunk panel = new DbbSqlChunk (refTbl, "panel", PANEL_);
	engines_ [ref_].addDefaultColumnsChunk (panel);

	DbbSqlChunk opcSubPanel = new DbbSqlChunk (refTbl, "opc_subpanel", OPCSUBPAN_);
	engines_ [ref_].addDefaultColumnsChunk (opcSubPanel);

	DbbSqlChunk opcMember = new DbbSqlChunk (refTbl, "opc_member", OPCMEMBER_);
	engines_ [ref_].addDefaultColumnsChunk (opcMember);

	DbbSqlChunk chair = new DbbSqlChunk (refTbl, "chair", CHAIR_);
	engines_ [ref_].addDefaultColumnsChunk (chair);

	DbbSqlChunk email = new DbbSqlChunk (refTbl, "email", EMAIL_);
	engines_ [ref_].addDefaultColumnsChunk (email);
    }

    /**
     * The numbers give each panel's place in the view: show panel first, then filters, then sorts.
     */
    private void buildPanels () throws SQLException
    {
	view_.addPanel (makeShowPanel (), "South", 1, 1);
	DbbPanel filter = makeFilterPanel ();
	if (filterError_ != null)
	    throw filterError_;
	view_.setWherePanel (filter, "South", true, 2, 1);
	view_.setSortPanel (makeSortPanel(), "South", true, 3, 1);
    }

    // Show Panel allows user to select between different sets of users.
    private DbbPanel makeShowPanel ()
    {
	ActionListener showButtonsAl = 
	    new ActionListener () 
		{
		    public void actionPerformed (ActionEvent event) 
		    {
			// Whenever the show options are changed, reset the view.
			ignoredProg_.reset ();
			// An action command matching none of the three labels falls back to index 0, the All
			// Users engine.
			int index = 0;
			if (event.getActionCommand ().equals ("All Users"))
			    {
				index = usrA_;
			    }
			else if (event.getActionCommand ().equals ("P.I.s & Co.I.s"))
			    {
				index = usrB_;
				// If an investigator type is chosen, only keep programs that are not ignored.
				if (!piList_.isEmpty ())
				    ignoredProg_.set ("0");
			    }
			else if (event.getActionCommand ().equals ("Referees"))
			    {
				index = ref_;
			    }
			// The engine is switched before resetDbbView so the new query runs on the chosen set
			// of users.
			view_.setSqlEngine (engines_ [index]);
			resetDbbView (null, null);
		    }
		};

	
	DbbPanel showPanel = new DbbPanel ("Show");
	showPanel.setLayout (new java.awt.GridLayout (0,1));
	
	JRadioButton[] showButtons = new JRadioButton [numViews_];
	showButtons [usrA_] = new JRadioButton ("All Users");
	showButtons [usrB_] = new JRadioButton ("P.I.s & Co.I.s");
	showButtons [ref_] = new JRadioButton ("Referees");
	showButtons [usrA_].setSelected (true);
	ButtonGroup bg = new ButtonGroup ();
	bg.add (showButtons [usrA_]);
	bg.add (showButtons [usrB_]);
	bg.add (showButtons [ref_]);
	showButtons [usrA_].addActionListener (showButtonsAl);
	showButtons [usrB_].addActionListener (showButtonsAl);
	showButtons [ref_].addActionListener (showButtonsAl);
	showPanel.add (showButtons [usrA_]);
	showPanel.add (showButtons [usrB_]);
	showPanel.add (showButtons [ref_]);
	
	return showPanel;
    }

    
    // This panel contains filters.
    private DbbPanel makeFilterPanel ()
    {
	// If an operator or database lookup fails, the error is logged and kept for buildPanels to
	// throw, and null is returned as the filter panel.
	try 
	    {	
		// Operators used by several fields.
		DbbSqlOperator in_Op = new DbbSqlOperator ("in");
		DbbSqlOperator eq_Op = new DbbSqlOperator ("=");
		DbbSqlOperator like_Op = new DbbSqlOperator ("like");

                // UserID field
		String id_ = "user_id";
		DbbSqlChunk userIdChunk = new DbbSqlChunk (uaTbl, id_, 
							   USERID_, eq_Op, Integer.class);
		userIdTF_ = new DbbIntegerTextField (USERID_, userIdChunk);

		// Initials field.
		String initials_ = "item_name";
		DbbSqlChunk initialsChunk = new DbbSqlChunk (euTbl, initials_, INITIALS_, 
							     like_Op, String.class);
		initialsTF_ = new OHSDbbTextField (INITIALS_, initialsChunk);

		// Surname
		String surname_ = "surname_dl";
		DbbSqlChunk surNameChunk = new DbbSqlChunk (euTbl, surname_, SURNAME_, 
							     like_Op, String.class);
		surnameTF_ = new OHSDbbTextField (SURNAME_, surNameChunk);

		
		// Country
		String country_ = "country_code";
		DbbSqlChunk countryChunk = new DbbSqlChunk (uaTbl, country_, 
							     COUNTRY_, in_Op, String.class);
		// The country and cycle choices are loaded from the database when the panel is built, so
		// they do not change while the window is open.
		String [] countries = EsoUsersDBIO.getCountries ();
		countryList_ = new DbbSelectionList (COUNTRY_, countryChunk, 
						     countries);


		// Cycles
		String cycle_ = "label";
		DbbSqlChunk cycleChunk = new DbbSqlChunk (cycTbl, cycle_, 
							     CYCLE_, in_Op, String.class);
		String [] cycles = EsoUsersDBIO.getCycles ();
		cycleList_ = new DbbSelectionList (CYCLE_, cycleChunk, 
						     cycles);


		// Periods
		String period_ = "period";
		DbbSqlChunk periodChunk = new DbbSqlChunk (cycTbl, period_, 
							     PERIOD_, in_Op, Integer.class);

		// Periods run from lastPeriod_ down to 60 inclusive, so the array needs lastPeriod_ - 60 +
		// 1 slots; with lastPeriod_ = 75 that is 16 entries, 75 first and 60 last. If lastPeriod_
		// were below 60 the size would be zero or negative and the constructor would throw.
		Integer [] periods = new Integer[lastPeriod_ - 60 + 1];
		// Fill list with descending int list.
		int i = 0;
		for (int y = lastPeriod_; y >= 60; y--)
		    {
			periods[i++] = new Integer (y);
		    }
		periodList_ = new DbbSelectionList (PERIOD_, periodChunk, 
						     periods);


		// Pi Flag
		String pi_ = "pi_flag";
		DbbSqlChunk piChunk = new DbbSqlChunk (proTbl, pi_, 
						       PI_, in_Op, 
						       InvTypeDT.class, "sign");
		piList_ = new DbbSelectionList (PI_, piChunk, 
					     InvTypeDT.getDbTypes(),
						InvTypeDT.getDisplayTypes());


		// Affiliation field.
		String affiliation_ = "affiliation";
		DbbSqlChunk affiliationChunk = new DbbSqlChunk (uaTbl, affiliation_, 
							     AFFIL_, like_Op, String.class);
		affiliationTF_ = new OHSDbbTextField (AFFIL_, affiliationChunk);

		// Finally, programs currently ignored.
		String ignored_ = "ignored";
		// The ignored filter is added to the panel so it takes part in the query, but it is hidden
		// so it can only be set from code.
		DbbSqlChunk ignoredChunk = 
		    new DbbSqlChunk (opTbl, ignored_, "ignored", eq_Op, 
				     Integer.class);
		ignoredProg_ = new DbbIntegerTextField (ignored_, ignoredChunk);

                // Build panel with all components.
		DbbPanel filter = new DbbPanel ("Selection Criteria");
		filter.addWidget (userIdTF_);
		filter.addWidget (initialsTF_);
		filter.addWidget (surnameTF_);
		filter.addWidget (countryList_);
		filter.addWidget (cycleList_);
		filter.addWidget (periodList_);
		filter.addWidget (piList_);
		filter.addWidget (affiliationTF_);
		filter.addWidget (ignoredProg_);

		ignoredProg_.setVisible (false);

		return filter;

	    } // end try
	catch (DbbInvalidSqlOperatorType dbet)
	    {
		stdlog_.error ("dbWin.makeFilterPanel(): " + dbet);
		filterError_ = new SQLException (dbet.toString ());
	    }
	catch (SQLException sqle)
	    {
		stdlog_.error ("dbWin.makeFilterPanel(): " + sqle);
		filterError_ = sqle;
	    }
	    return null;
    }

    // Make a panel with all the sorts.
    private DbbPanel makeSortPanel ()
    {
	// Create an ArrowButton for each selection.
	String id_ = "user_id";
	DbbSqlChunk userID = new DbbSqlChunk (uaTbl, id_, USERID_);
	DbbArrowButton userIDAB = new DbbArrowButton (USERID_,userID);
	String surname_ = "surname_dl";
	DbbSqlChunk surname = new DbbSqlChunk (euTbl, surname_, SURNAME_);
	DbbArrowButton surnameAB = new DbbArrowButton (SURNAME_,surname);
	String country_ = "country_code";
	DbbSqlChunk country = new DbbSqlChunk (uaTbl, country_, COUNTRY_);
	DbbArrowButton countryAB = new DbbArrowButton (COUNTRY_,country);
	String cycle_ = "label";
	DbbSqlChunk cycle = new DbbSqlChunk (cycTbl, cycle_, CYCLE_);
	DbbArrowButton cycleAB = new DbbArrowButton (CYCLE_,cycle);

	DbbPanel sort = new DbbPanel ("Order By", 1);
	sort.addWidget (userIDAB);
	sort.addWidget (surnameAB);
	sort.addWidget (countryAB);
	sort.addWidget (cycleAB);
	return sort;
    }

    private void createFileMenu () throws ObjectIOException
    {
	// Create the menu bar.
	JMenuBar menuBar = new JMenuBar ();
	setJMenuBar (menuBar);
	JMenu fileMenu = new JMenu ("File");
	menuBar.add (fileMenu);
	JMenuItem newWin, addUser, dupNames, dupSurnames;
	newWin = fileMenu.add (new NewWindowAction (view_, "New Window"));
	newWin.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_W, InputEvent.CTRL_MASK));

	addUser = fileMenu.add (new AddUserAction (this, "Insert User"));
	addUser.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_I, InputEvent.CTRL_MASK));
	
	fileMenu.addSeparator ();

	dupNames = fileMenu.add (new FindDupsAction (this, view_, "Names"));
	dupNames.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_N, InputEvent.CTRL_MASK));
	
	dupSurnames = fileMenu.add (new FindDupsAction (this, view_, "Surnames"));
	dupSurnames.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_S, InputEvent.CTRL_MASK));
	
	fileMenu.addSeparator ();

	fileMenu.add (new CloseAction (this, this, "Close"));

	fileMenu.add (new CloseAction (this, this, "Exit"));

    }

    private void createSelectionMenu () throws ObjectIOException
    {
	// An existing menubar must exist
	JMenuBar menuBar = getJMenuBar ();
	final JMenu selectMenu = new JMenu ("Selection");
	menuBar.add (selectMenu);

	dva_ = new DetailedViewAction (view_);
	final JMenuItem dvi = selectMenu.add (dva_);
	final JMenuItem ei = selectMenu.add (new EditUserAction (this, view_, "Edit User"));
	final JMenuItem mui = selectMenu.add (new MergeUsersAction (this, view_, "Merge Users"));

	dvi.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_D, InputEvent.CTRL_MASK));
	ei.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_E, InputEvent.CTRL_MASK));
	mui.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_M, InputEvent.CTRL_MASK));
	
	// Selection actions start disabled and are enabled afresh each time the menu opens.
	dvi.setEnabled (false);
	ei.setEnabled (false);
	mui.setEnabled (false);

	selectMenu.addMenuListener (new javax.swing.event.MenuListener () 
	    {
		public void menuSelected (javax.swing.event.MenuEvent e) 
		    {    
			dvi.setEnabled (false);
			ei.setEnabled (false);
			mui.setEnabled (false);
			
			// Exactly one selected row enables detailed view and edit; two or more enable only
			// merge; no selection leaves all three disabled.
			int[] sel = view_.getSelectedRows();
			if (sel.length == 1)
			    {
				dvi.setEnabled (true);
				ei.setEnabled (true);
			    }
			else if (sel.length > 1) 
			    {
				mui.setEnabled (true);
			    }
		    }
		
		public void menuDeselected (javax.swing.event.MenuEvent e) 
		    { }
		public void menuCanceled (javax.swing.event.MenuEvent e) 
		    { }
	    });
    }

    // Reset all filters
    public void resetFilters ()
    {
	userIdTF_.reset ();
	initialsTF_.reset ();
	surnameTF_.reset ();
	countryList_.reset ();
	cycleList_.reset ();
	periodList_.reset ();
	piList_.reset ();
	affiliationTF_.reset ();
    }

    /**
     * The first query runs once the frame has a native peer, and this call also counts the window
     * as an open instance.
     */
    public void addNotify ()
    {
     	super.addNotify();
	resetDbbView (null, null);
    }

    /** Reset the dbb view.
      @param name Default name to filter by.
      A null name means that the name field should not be filtered.
      @param piType Default pi type to filter by. */
    public void resetDbbView (String name, String piType)
    {
	setDefaultNameFilter (name);
	if (piType != null)
	    piList_.set (piType);
	// The instance count is raised only while the window is not yet showing, so the first call
	// from addNotify counts this window once and later resets of a visible window do not count it
	// again.
	if (!isShowing ())
	    numInstances_++;
	Utilities.waitCursor (this);
	// The query runs on the engine currently set in the view, using all current filter values.
	view_.sqlStartAction (null);
	// Give the table the focus.
	view_.getTable().getTable().requestFocusInWindow ();

	// The investigator type setting used for this query is kept so getLastPiSetting can report it
	// later.
	lastPiStr_ = piList_.get ();
    }

    private void setDefaultNameFilter (String name)
    {
	if (name != null)
	    {
		// A name whose second character is a blank, such as "J Smith", is split: "J" goes to the
		// initials filter and "Smith" to the surname filter. Names of length 0 or 1 skip the split
		// and go to the surname filter whole.
		if (name.length() > 1 && name.charAt(1) == ' ')
		    {
			initialsTF_.set (name.substring (0, 1));
			name = name.substring (2, name.length ());
		    }
		// The surname is wrapped in single quotes before being set, the same form used for the
		// period default in the constructor.
		surnameTF_.set ("'" + name + "'");
	    }
    }

    /**
     * Returns null until the first reset of the view.
     */
    public String getLastPiSetting ()
    {
	return lastPiStr_;
    }

    /** Called on close. */
    final void closeWindow ()
    {
				// If there is only one instance of
				// this window and we try to close it,
				// we will exit the application. To avoid
				// this, we must ask the user whether
				// he/she actually wants to exit.
	if (numInstances_ > 1)
	    {
		numInstances_--;
		setVisible (false);
	    }
	else
	    ViewUSR.askAndQuit ();
    }

    /**
     * One action type serves both menu items; its label picks the behaviour, so the strings
     * "Close" and "Exit" must match what createFileMenu passes in.
     */
    static class CloseAction extends ActionSuperclass
    {
	
	String closeOrExit_;

	private final DbWin dbWin;

	public CloseAction (DbWin dbw, JFrame frame, String name)
	{
	    super (frame, name);
	    dbWin = dbw;
	    closeOrExit_ = name;
	}
	
	// Close this window or quit the application.
	public void actionPerformedImpl (ActionEvent e)
	{
	    // Any label other than "Close" asks to quit the whole application.
	    if (closeOrExit_.equals ("Close"))
		dbWin.closeWindow ();
	    else
		{
		    ViewUSR.askAndQuit ();
		}
	}
    }
    
}
