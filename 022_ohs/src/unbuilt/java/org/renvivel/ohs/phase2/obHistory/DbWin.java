package org.renvivel.ohs.phase2.obHistory;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbb.client.DbbArrowButton;
import org.renvivel.ohs.dbb.client.DbbPanel;
import org.renvivel.ohs.dbb.client.DbbSelectionList;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.gui.Utilities;
import org.renvivel.ohs.gui.widgets.dbb.DbbIntegerTextField;
import org.renvivel.ohs.gui.widgets.dbb.OHSDbbTextField;
import org.renvivel.ohs.phrs.actions.DisplayTextAction;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class is the main window for the OBBrowser.  It contains all of the
 * DbbObjects (DbbSelectionList, DbbArrowButton, DbbPanel, etc.)
 */
public class DbWin
	extends JFrame
{
	public static final String cvsID_ = "$Id: DbWin.java,v 1.5 2003/06/16 12:02:43 jsmith Exp $";
	private static Category stdlog_ = Category.getInstance(DbWin.class);

	/**
	 * The DbbView, which incorporates the SQL capabilities
	 */
	private DbbView view_;

	/**
	 * The DbbSqlEngine is the middleware between the client and the server
	 * It handles all of the sql commands and give the client data which he
	 * can open and modify
	 */
	private DbbSqlEngine engine_;

	private DbbSqlTable oerTbl;
	private DbbSqlTable oeTbl;

	/**
	 * the argument passed into DbWin.  If no argument is passed in, this
	 * variable stays -1
	 */
	private int obId = -1;

	private static final String OBID_ = "OB ID";
	private static final String SITE_ = "Site";
	private static final String TEMPLATE_NAME_ = "Template Name";
	private static final String COMPONENT_ = "Component";
	private static final String HOSTNAME_ = "Hostname";
	private static final String LOGIN_ = "Login";
	private static final String MESSAGE_ = "Message";
	private static final String TIME_STAMP_ = "Time Stamp";
	private static final String appName_ = "OB History";
	//************************************************************************
	public DbWin()
	{
		init();
	}
//************************************************************************
	private void init()
	{
		// Any failure here is logged and rethrown, so the window is never built around a null view_.
		try {
			// Set up the connection with the database
			engine_ = BrowserConfig.getEngine();

			view_ = new DbbView(engine_);

			// Read after getEngine() because that call is what assigns these static tables.
			oerTbl = BrowserConfig.OER;
			oeTbl = BrowserConfig.OE;

			// ********************************************** Creation of MenuBar, file menu created added
			createFileMenu();

			// Make the panel for the columns which will be displayed in the table
			buildColumns();

			//Make the SQL Filter panel
			makeFilterPanel();

			//Make the Sort Panel
			makeSortPanel();

			JButton textViewButton = new JButton("Text View");
			textViewButton.addActionListener(new DisplayTextAction(this, view_, appName_, "Text View"));
			// The button shares view_ with the text view action, so it shows the rows currently in
			// the table.
			view_.addSummaryButton(textViewButton);

		}//end of try
		catch (ObjectIOException rmiExp) {
			throw setupFailed(rmiExp);
		} catch (java.rmi.RemoteException rmiExp) {
			throw setupFailed(rmiExp);
		} catch (java.net.MalformedURLException urlExp) {
			throw setupFailed(urlExp);
		} catch (java.rmi.NotBoundException boundExp) {
			throw setupFailed(boundExp);
		} catch (java.sql.SQLException sqlExp) {
			throw setupFailed(sqlExp);
		}//end of catch

		//override the default close
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		//add a listener to the cancel option
		addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent ev)
				{
					closeWindow();
				}
			}
		);

		//put the view into the content
		getContentPane().add(view_);

		setTitle(appName_ + " v0.10  Server=" + AppConfig.getAppConfig().getDbServer());
		pack();
	}

	private static RuntimeException setupFailed(Exception e) {
		stdlog_.error("DbWin.init(): " + e, e);
		return new RuntimeException("Could not set up " + appName_ + " window", e);
	}

	//************************************************************************
	public DbWin(int obId)
	{
		// Any value above -1 is treated as a real OB ID by makeFilterPanel; -1 means no ID was
		// given.
		this.obId = obId;
		init();
	}//end of DbWin constructor

	//*****************************************************************************
	/**
	 * Builds a panel with a list of columns to be displayed in the table
	 */
	private void buildColumns() throws java.rmi.NotBoundException, java.net.MalformedURLException, java.sql.SQLException, java.rmi.RemoteException
	{
		// Each chunk maps a table column to the heading shown in the result table; the order of
		// these calls is the column order.
		DbbSqlChunk aDbbSqlChunk = new DbbSqlChunk(oeTbl, "ob_id", OBID_);
		engine_.addDefaultColumnsChunk(aDbbSqlChunk);

		//Add the site name
		DbbSqlChunk siteCodeSqlChunk = new DbbSqlChunk(oeTbl, "sitecode", SITE_);
		engine_.addDefaultColumnsChunk(siteCodeSqlChunk);

		//Add the Template Name
		DbbSqlChunk tNameSqlChunk = new DbbSqlChunk(oerTbl, "template_name", TEMPLATE_NAME_);
		engine_.addDefaultColumnsChunk(tNameSqlChunk);

		//Add the Component
		DbbSqlChunk componentSqlChunk = new DbbSqlChunk(oerTbl, "component", COMPONENT_);
		engine_.addDefaultColumnsChunk(componentSqlChunk);

		//Add the Hostname
		DbbSqlChunk hostnameSqlChunk = new DbbSqlChunk(oerTbl, "hostname", HOSTNAME_);
		engine_.addDefaultColumnsChunk(hostnameSqlChunk);

		//Add the Login
		DbbSqlChunk loginSqlChunk = new DbbSqlChunk(oerTbl, "login", LOGIN_);
		engine_.addDefaultColumnsChunk(loginSqlChunk);

		//Add the msg
		DbbSqlChunk msgSqlChunk = new DbbSqlChunk(oerTbl, "msg", MESSAGE_);
		engine_.addDefaultColumnsChunk(msgSqlChunk);

		//Add the time stamp
		DbbSqlChunk timeStampChunk = new DbbSqlChunk(oeTbl, "event_time", TIME_STAMP_, OBTimeStamp.class);
		engine_.addDefaultColumnsChunk(timeStampChunk);

		// Put the panel on the screen located at the top
		DbbPanel leftDbbPanel = new DbbPanel("cols");
		// The panel name "cols" is passed as is; the columns shown come from the default chunks
		// added above.
		view_.setColumnsPanel(leftDbbPanel, "North", false);
	}//end of buildColumns method

	//************************************************************************
	private void makeFilterPanel()
	{
		try {
			DbbPanel topDbbPanel = new DbbPanel("Selection Criteria");
			// Create Operators for each of the choices
			DbbSqlOperator eq = new DbbSqlOperator("=");
			DbbSqlOperator like = new DbbSqlOperator("like");

			// Add the site selection list
			DbbSqlChunk siteChunk = new DbbSqlChunk(oeTbl, "sitecode", SITE_, eq, String.class);
			// These three codes are the only values offered for the site filter.
			String[] siteStrings = {"G", "P", "S"};
			DbbSelectionList aDbbList = new DbbSelectionList(SITE_, siteChunk, siteStrings);

			// add the OB ID Textbox
			DbbSqlChunk obIdChunk = new DbbSqlChunk(oeTbl, "ob_id", OBID_, eq, java.lang.Integer.class);
			DbbIntegerTextField obidTextField = new DbbIntegerTextField(OBID_, obIdChunk);
			// With an ID the field is prefilled so the first query is limited to that OB; without
			// one it stays empty and disabled.
			if (obId > -1) {
				stdlog_.debug("!!!!!!!!!!!!!Setting OB ID");
				obidTextField.set(new Integer(obId).toString());
			} else {
				obidTextField.setEnabled(false);
				stdlog_.debug("OB ID IS STILL NULL");
			}//end of if/else
			topDbbPanel.addWidget(obidTextField);

			// This repeats the prefill and then disables the field in both cases, so the OB ID can
			// never be edited by the user.
			if (obId > -1)
				obidTextField.set(new Integer(obId).toString());
			obidTextField.setEnabled(false);

			//Add the Template Name TextField
			DbbSqlChunk templateNameChk = new DbbSqlChunk(oerTbl, "template_name", TEMPLATE_NAME_, like, String.class);
			OHSDbbTextField templateNameTextField = new OHSDbbTextField(TEMPLATE_NAME_, templateNameChk);

			//Add the component Textfield
			DbbSqlChunk compChunk = new DbbSqlChunk(oerTbl, "component", COMPONENT_, like, String.class);
			OHSDbbTextField compTextField = new OHSDbbTextField(COMPONENT_, compChunk);

			//Add the hostname Textfield
			DbbSqlChunk hostnameChunk = new DbbSqlChunk(oerTbl, "hostname", HOSTNAME_, like, String.class);
			OHSDbbTextField hostTextField = new OHSDbbTextField(HOSTNAME_, hostnameChunk);

			//Add the login Textfield
			DbbSqlChunk loginChunk = new DbbSqlChunk(oerTbl, "login", LOGIN_, like, String.class);
			OHSDbbTextField loginTextField = new OHSDbbTextField(LOGIN_, loginChunk);

			//Add the msg Textfield
			DbbSqlChunk msgChunk = new DbbSqlChunk(oerTbl, "msg", MESSAGE_, eq, String.class);
			OHSDbbTextField msgTextField = new OHSDbbTextField("msg", msgChunk);

			// The OB ID field is added a second time here, after the add above.
			topDbbPanel.addWidget(aDbbList);
			topDbbPanel.addWidget(obidTextField);
			topDbbPanel.addWidget(templateNameTextField);
			topDbbPanel.addWidget(compTextField);
			topDbbPanel.addWidget(hostTextField);
			topDbbPanel.addWidget(loginTextField);
			topDbbPanel.addWidget(msgTextField);
			// Put the panel in the window and on the bottom
			view_.setWherePanel(topDbbPanel, "South", true, 2, 1);
		}//end of try
		catch (DbbInvalidSqlOperatorType typeExp) {
			stdlog_.error("dbWin.makeFilterPanel(): " + typeExp);
		}//end of catch
	}//end of makeFilterPanel

	//*********************************************************************
	private void makeSortPanel()
	{
		// First add the Site arrow buttons
		DbbSqlChunk siteCodeSqlChunk = new DbbSqlChunk(oeTbl, "sitecode", SITE_);
		DbbArrowButton siteArrows = new DbbArrowButton(SITE_, siteCodeSqlChunk);

		// Addd OB ID SQL Chunk
		DbbSqlChunk obIdChunk = new DbbSqlChunk(oeTbl, "ob_id", OBID_);
		DbbArrowButton obIdArrows = new DbbArrowButton(OBID_, obIdChunk);

		// Add template_name SQL Chunk
		DbbSqlChunk templateNameChunk = new DbbSqlChunk(oerTbl, "template_name", TEMPLATE_NAME_);
		DbbArrowButton templateArrows = new DbbArrowButton(TEMPLATE_NAME_, templateNameChunk);

		//Add component SQl Chunk
		DbbSqlChunk componentChunk = new DbbSqlChunk(oerTbl, "component", COMPONENT_);
		DbbArrowButton compArrows = new DbbArrowButton(COMPONENT_, componentChunk);

		// Put the sort panel on the bottom
		DbbPanel sortDbbPanel = new DbbPanel("Order By", 1);
		sortDbbPanel.addWidget(siteArrows);
		sortDbbPanel.addWidget(obIdArrows);
		sortDbbPanel.addWidget(templateArrows);
		sortDbbPanel.addWidget(compArrows);
		view_.setSortPanel(sortDbbPanel, "South", true, 1, 1);

	}//end of makeSortPanel

	//************************************************************************
	/**
	 * creates a FileMenu with an exit option
	 */
	private void createFileMenu() throws ObjectIOException
	{
		// Add a Menubar

		JMenuBar browserMenuBar = new JMenuBar();
		this.setJMenuBar(browserMenuBar);

		// Add a File Menu
		JMenu fileMenu = new JMenu("File");
		browserMenuBar.add(fileMenu);
		// The separator is added before Exit, so it is the first entry in the menu.
		fileMenu.addSeparator();
		fileMenu.add(new CloseAction(this, this, "Exit"));

	}//end of createFileMenu

	//************************************************************************
	/**
	 * This runs when the window is created, to cause the table to be
	 * brought up
	 */
	public void addNotify()
	{
		// The peer must exist before the query runs, so super.addNotify() comes first.
		super.addNotify();
		// Both arguments are ignored by resetDbbView.
		resetDbbView(null, null);
	}//end of addNotify

	//************************************************************************
	public void resetDbbView(String msg, String sql)
	{
		// show the wait cursor
		Utilities.waitCursor(this);

		// Launch the query
		view_.sqlStartAction(null);

		// Make sure focus is in appropriate component
		view_.getTable().getTable().requestFocusInWindow();

	}//end of resetDbbView

	//************************************************************************
	final void closeWindow()
	{
		// Window closing is routed here because the default close was disabled in init(); hiding
		// and disposing both happen here.
		this.setVisible(false);
		this.dispose();
	}

//***********************************************************************************
//INNER CLASSES
//**********************************************************************************
	static class CloseAction
		extends ActionSuperclass
	{

		/**
		 * Stored but not read within this class.
		 */
		String closeStr_;
		private final DbWin dbWin;

		//*******************************************************************
		public CloseAction(DbWin dw, JFrame win, String name)
		{
			super(win, name);
			dbWin = dw;
			closeStr_ = name;
		}//end constructor
		//*******************************************************************

		public void actionPerformedImpl(ActionEvent ev)
		{
			dbWin.closeWindow();
		}//end actionPerformedImpl
	}//end of Class CloseAction
}//end of Class DbWin
