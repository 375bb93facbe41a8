package org.renvivel.ohs.dbb.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.dbb.server.DbbQuery;
import org.renvivel.ohs.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dbb.sql.DbbCountStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryReset;
import org.renvivel.ohs.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.dbb.sql.DbbQueryStopped;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.dbb.sql.DbbSqlListener;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dbb.sql.DbbSqlQueryResult;

/**
 * Class to display and keep track of Summary table  of Eso databases.
 */
public class DbbView extends JPanel implements DbbSqlListener, DbbTableListener {

	/** Turn on/off debug statements */
	public boolean debug = false;

	// Private members

	/** Database I/0 Thread */
	private DBIOThread ioThread_;

	// Protected members

	/** Where the data coming from the database is going to be displayed */
	protected DbbTable summaryTable_;

	/** Whether the column types of the current query result have been set */
	protected boolean columnClassesDefined_ = false;
	
	/** Panel for all the chunks inside the SELECT clause of SQL */
	protected DbbPanel columnsPanel_;
	
	/** Panel for all the chunks inside the WHERE clause of SQL */
	protected DbbPanel wherePanel_;
	
	/** Panel for all the chunks inside the ORDER clause of SQL */
	protected DbbPanel sortPanel_;
	
	/** Panel for all the chunks inside the GROUP clause of SQL */
	protected DbbPanel groupPanel_;

	/** Panel for summary buttons */
	protected DbbButtonPanel summaryButtons_;

	/** User message display area */
	protected JTextField message_;

	/** Columns to always display in summary table */
	protected Vector defaultChunks_ = new Vector();

	/** Detailed object to display for current selection */
	protected Object detail_;

	/** MenuBar */
	protected JMenuBar menubar_;
	
	/** Panel that holds the MenuBar */
	protected MenuBarPanel menubarPanel_;
	
	/** SQL Interface Object  To be provided by derived class*/
	protected DbbSqlEngine sqlEngine_;

	/* Generic containers for holding panels */

	protected DbbViewContainer northPanel_;
	protected DbbViewContainer southPanel_;
	protected DbbViewContainer eastPanel_;
	protected DbbViewContainer westPanel_;
	private JFrame frame_;
	protected JPanel glassPane_;
	private boolean inProgress_ = false;


	/**
	 * Layout GUI and create object.
	 */

	public DbbView(DbbSqlEngine sqlEngine) {
		super(true);
		setOpaque(true);

		sqlEngine_= sqlEngine;
		buildView();
	}

	/**
	 * Layout GUI
	 */
	protected void buildView() {
		setLayout(new BorderLayout());

		//One table per database view
		summaryTable_ = new DbbTable();
		add(summaryTable_.getScrollPanel(), BorderLayout.CENTER);

		{// Build north JPanel. This consists of a menubar, and a user defined columns display panels.

			// Build north JPanel
			JPanel north = new JPanel(true);
			north.setOpaque(true);
			north.setLayout(new BorderLayout());
			add(north, BorderLayout.NORTH);

			northPanel_ = new DbbViewContainer();

			//Create the fixed menu bar panel. This is to keep menubar and
			//menucomponents fixed in location when there are more than one
			//rows of buttons.

			menubarPanel_= new MenuBarPanel();
			north.add(menubarPanel_, BorderLayout.NORTH);

			north.add(northPanel_, BorderLayout.CENTER);

		}

		{ //Build south panel. for display Summary buttons and messages

			JPanel south = new JPanel(true);
			south.setOpaque(true);
			south.setLayout(new BorderLayout());
			add(south, BorderLayout.SOUTH);

			//Summary buttons
			summaryButtons_= new DbbButtonPanel();
			summaryButtons_.addListener(this);
			summaryButtons_.addTableListener(this);
			south.add(summaryButtons_, BorderLayout.NORTH);

			//Summary message display area
			message_= new JTextField();
			message_.setEditable(false);
			south.add(message_, BorderLayout.SOUTH);

			southPanel_= new DbbViewContainer();
			south.add(southPanel_, BorderLayout.CENTER);
		}

		{ //Build east panel.

			eastPanel_= new DbbViewContainer();
			add(eastPanel_, BorderLayout.EAST);
		}

		{ // Build West panel.

			westPanel_= new DbbViewContainer();
			add(westPanel_, BorderLayout.WEST);
		}
	}

	/** Get the named menu item, create one if absent. */
	protected JMenu getMenu(String name){
		// Search MenuBar to see if the menu item is present.
		JMenu menu = null;
		boolean found= false;

		// The menu bar is created on first use and placed in menubarPanel_ so it stays in a fixed
		// cell.
		if (menubar_ == null){
			menubar_ = new JMenuBar();
			menubarPanel_.addMenuBar(menubar_);
		}

		int numberOfMenu= menubar_.getMenuCount();
		for (int i= 0; i < numberOfMenu; i++) {
			menu = menubar_.getMenu(i);
			// Matching is on exact, case-sensitive menu text; the first match wins.
			if (menu.getText().equals(name) ) {
				found= true;
				break;
			}
		}

		// If not found add a new one else return the one just found.
		if (found == false) {
			menu = new JMenu(name);
			menubar_.add(menu);
		}
		return menu;	
	}


	/** 
	 * Return a vector containing pairs of values (i.e., selected
     * columns) in the selectcolumns, chunk class.
	 */
	protected Vector getColumnChunkClasses() {
		// Start with the active chunks
		Vector vc= new Vector();
		// Without a columns panel only the default chunks contribute.
		if (columnsPanel_ != null) {
			DbbSqlChunk[] chunks= columnsPanel_.getActiveChunks();

			if (chunks != null) {
				for (int i= 0; i < chunks.length; i++) {
					vc.addElement(chunks[i].getColumnTitle());
					vc.addElement(chunks[i].getDataType());
				}
			}
		}
		// Append the default chunks
		for (int i= defaultChunks_.size() - 1; i >= 0; i--) {
			DbbSqlChunk chunk= (DbbSqlChunk)defaultChunks_.elementAt(i);
			vc.addElement(chunk.getColumnTitle());
			vc.addElement(chunk.getDataType());
		}
		return vc;
	}

	/**
	 * Return number of rows in the table
	 */
	public int getRows() {
		return summaryTable_.getRows();
	}

	/**
	 * Add a column that always gets displayed in the summary table.
	 */
	public void addDefaultColumnsChunk(DbbSqlChunk chunk)
		throws SQLException,
			   java.rmi.RemoteException,
			   java.net.MalformedURLException,
			   java.rmi.NotBoundException  {

		sqlEngine_.addDefaultColumnsChunk(chunk);

		// The engine is told every time, but the local list keeps a chunk only once, so its
		// title/type pair is not repeated.
		if (!defaultChunks_.contains(chunk))
			defaultChunks_.addElement(chunk);
	}

	/**
	 * Add a column that always gets displayed in the summary table.
	 * and optionally select as default Visible column
	 */
	public void addDefaultColumnsChunk(DbbSqlChunk chunk, boolean visible )
		throws SQLException,
			   java.rmi.RemoteException,
			   java.net.MalformedURLException,
			   java.rmi.NotBoundException  {

		addDefaultColumnsChunk(chunk);
		// The column is looked up by its label without quotes.
		if (!visible)
			summaryTable_.hideColumn(chunk.getLabelWithoutQuotes());

	}

	/**
	 * Add columns display  JPanel to main view to display selectable columns.
	 * @see #addPanel(DbbPanel, String)
	 */
	public void setColumnsPanel(DbbPanel pobj,String position) {
		columnsPanel_ = pobj;
		addPanel(pobj, position);
	}

	/**
	 * Add Panel to main view to display selectable WHERE chunks panel
	 * @see #addPanel(DbbPanel, String)
	 */
	public void setWherePanel(DbbPanel pobj,String position) {
		wherePanel_= pobj;
		addPanel(pobj, position);
	}

	/**
	 * Add  JPanel to main view to display sort clause panel
	 * @see #addPanel(DbbPanel, String)
	 */
	public void setSortPanel(DbbPanel pobj,String position) {
		sortPanel_ = pobj;
		addPanel(pobj, position);
	}

	/**
	 * Add SQL GROUP clause JPanel to main view to display Group  panel
	 * @see #addPanel(DbbPanel, String)
	 */
	public void setGroupPanel(DbbPanel pobj,String position) {
		groupPanel_ = pobj;
		addPanel(pobj, position);
	}

	/**
	 * Add  JPanel to main view. More detailed description in the
	 * side panel for information purpose.
	 */
	public void addPanel(DbbPanel pobj,String position) {
		addPanel(pobj, position, -1, -1);
	}

	/**
	 * Add  JPanel to main view. More detailed description in the
	 * side panel for information purpose.
	 */
	public void addPanel(DbbPanel pobj, String position, int xcor, int ycor) {
		if (position == null || pobj == null) return;

		DbbViewContainer pgobj=null;
		// Only the first letter counts, case-insensitive after trimming: "north", "N" and " South"
		// are all accepted. Any other letter is ignored silently; a blank string throws
		// StringIndexOutOfBoundsException.
		switch(position.toUpperCase().trim().charAt(0)){
		case 'N':
			pgobj= northPanel_;
			break;
		case 'S':
			pgobj= southPanel_;
			break;
		case 'E':
			pgobj= eastPanel_;
			break;
		case 'W':
			pgobj= westPanel_;
			break;
		default:
			return;
		}

		// Both coordinates must be non-negative to place the panel in one exact cell; otherwise it
		// gets a full-width row below the last row used. Constraints are shared per container, so
		// an explicit add at (2,3) followed by a default add puts the second panel in row 4. The
		// first default add lands in row 1, since gridy starts at 0.
		if (xcor >= 0 && ycor >= 0){
			pgobj.gbc.gridwidth= 1;
			pgobj.gbc.gridheight= 1;
			pgobj.gbc.gridx= xcor;
			pgobj.gbc.gridy= ycor;
		} else {
			pgobj.gbc.gridwidth= GridBagConstraints.REMAINDER; //end row
			pgobj.gbc.gridheight= 1;
			pgobj.gbc.gridx= 0;
			pgobj.gbc.gridy++;
		}
		pgobj.gbc.anchor= GridBagConstraints.NORTHWEST;
		pgobj.gbc.fill= GridBagConstraints.HORIZONTAL;
		// GridBagLayout copies the constraints on add, so later edits to gbc do not move panels
		// already placed.
		pgobj.add(pobj, pgobj.gbc);
	}

	/**
	 * Set the detail view, which shows the record selected in the summary table, in the
	 * side panel at the given position ("North", "South", "East" or "West").
	 */
	public void setDetailView(JPanel detailView, String position) {
		DbbViewContainer pgobj;
		switch (position.toUpperCase().trim().charAt(0)) {
		case 'N':
			pgobj = northPanel_;
			break;
		case 'E':
			pgobj = eastPanel_;
			break;
		case 'W':
			pgobj = westPanel_;
			break;
		default:
			pgobj = southPanel_;
		}
		pgobj.gbc.gridwidth = GridBagConstraints.REMAINDER;
		pgobj.gbc.gridheight = 1;
		pgobj.gbc.gridx = 0;
		pgobj.gbc.gridy++;
		pgobj.gbc.anchor = GridBagConstraints.NORTHWEST;
		pgobj.gbc.fill = GridBagConstraints.HORIZONTAL;
		pgobj.add(detailView, pgobj.gbc);
		detail_ = detailView;
	}

	/** The detail view set by setDetailView, or null. */
	public JPanel getDetailView() {
		return (JPanel) detail_;
	}

	/** 
	 * Add  Action to the named menu.
	 */
	public JMenuItem addMenuItem(String name, Action action) {
		return (getMenu(name).add(action));
	}

	/**
	 * Add an object to the named menu. Using to allow any object ot be associated with a menu.
	 */
	public void addMenuComponent(String name, Component jc) {
		getMenu(name).add(jc);
	}

	/**
	 * Add a lower level Menu item to a MenuItem
	 */
	public JMenuItem addSubMenu(String name, JMenuItem item) {
		return (getMenu(name).add(item));
	}

	/** Add a separator to a named menu */
	public void addSeparator(String name) {
		getMenu(name).addSeparator();
	}

	/**
	 * Add  Button to the end of the summary button panel.
	 */
	public void addSummaryButton(JButton b) {
		summaryButtons_.addButton(b);
	}

	/**
	 * Initialize glasspane for stopping load by clicking stop button.
	 */
	public void addNotify(){
		super.addNotify();

		// Requires this view to sit in a JFrame whose glass pane is a JPanel, otherwise the casts
		// throw. glassPane_ stays null until this runs, so setEnabled and setGlassPaneVisible need
		// the view added to its frame first.
		frame_ = (JFrame)getTopLevelAncestor();
		glassPane_= (JPanel)frame_.getGlassPane();

		glassPane_.addMouseListener(new PanelMouseListener());
	}

	/**
	 * Set whether the table is in the middle of a load or not
	 */
	public void setInProgress(boolean show) {
		inProgress_= show;
	}

	/**
	 * Show or hide the glass pane that captures mouse
	 * actions during a load of the table view.
	 */
	public void setGlassPaneVisible(boolean show) {
		glassPane_.setVisible(show);
	}

	/**
	 * Don't show the count button
	 */
	public void hideCountButton() {
		summaryButtons_.hideCountButton();
	}

	/**
	 * Don't show the stop button
	 */
	public void hideStopButton() {
		summaryButtons_.hideStopButton();
	}

	/**
	 * Don't show the reset button
	 */
	public void hideResetButton() {
		summaryButtons_.hideResetButton();
	}

	/**
	 * Don't show the sort button
	 */
	public void hideSortButton() {
		summaryButtons_.hideSortButton();
	}

	/**
	 * Set the text of the user message
	 */
	public void setMessage(String message) {
		message_.setText(message);
	}

	/**
	 * Build DbbSqlQueryChunks (query) to pass to Sql engine using all GUI info.
	 */
	protected DbbSqlQueryChunks getQueryChunks() {
		DbbSqlQueryChunks queryChunks= new DbbSqlQueryChunks();
		if (wherePanel_ != null){
			// Additional chunks from both the where and columns panels go into the row conditions;
			// only the columns panel's active chunks form the column list.
			queryChunks.appendRows(wherePanel_.getActiveChunks());
			queryChunks.appendRows(wherePanel_.getAdditionalChunks());
		}

		if (columnsPanel_ != null){
			queryChunks.columns= columnsPanel_.getActiveChunks();
			queryChunks.appendRows(columnsPanel_.getAdditionalChunks());
		}

		if (sortPanel_ != null){
			queryChunks.sort= sortPanel_.getActiveChunks();
		}

		if (groupPanel_ != null){
			queryChunks.group= groupPanel_.getActiveChunks();
		}
		return queryChunks;
	}

	/**
	 * Enable or disable main view during a data load. 
	 */
	public void setEnabled(boolean loaded) {
		// Overrides JComponent.setEnabled without calling super: false starts a load by raising
		// the glass pane and disabling the summary buttons, true ends it.
		setInProgress(!loaded);
		setGlassPaneVisible(!loaded);
		summaryButtons_.setEnabled(loaded);
		if (loaded == false)
			glassPane_.requestFocus();
	}

	/**
	 * Return list of selected row indices.
	 */
	public int[] getSelectedRows() {
		return summaryTable_.getSelectedRows();
	}

	/**
	 * Return selected row index.
	 */
	public int getSelectedRow() {
		return summaryTable_.getSelectedRow();
	}

	/**
	 * Set the index for the selected row
	 */
	public void setSelectedRow(int row) {
		summaryTable_.setSelectedRow(row);
	}

	/**
	 * Deselect the given row index.
	 */
	public void deselectRow(int row) {
		summaryTable_.deselectRow(row);
	}

	/** Select all rows. */
	public void selectAllRows() {
		summaryTable_.selectAllRows();
	}

	/**
	 * Return object in the given row and column
	 */
	public Object getValueAt(int row, int column) {
		return summaryTable_.getValueAt(row,column);
	}

	/**
	 * Add SelectionListener object for the summary table
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		summaryTable_.getTable().getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Add a set of rows to the view. This  is called by a DBCommunication thread
	 * created when ever a query is fired off.
	 */
	public void addRows(DbbSqlQueryResult rows) {
		// Column types are fixed once per query, from the first non-null batch; sqlStartAction
		// clears the flag. A null batch before that only refreshes the row count, but after it a
		// null batch is passed on to the table.
		if (!columnClassesDefined_) {
			if (rows== null){
				updateDisplayedRowCount();
				return;
			}
			rows.updateColumnTypes(getColumnChunkClasses());
			columnClassesDefined_ = true;
		}
		summaryTable_.addRows(rows);
		updateDisplayedRowCount();
	}

	/**
	 * Display number of rows in table.
	 */
	void updateDisplayedRowCount() {
		String message = "Rows: " + summaryTable_.getRows();
		setMessage(message);
		if (debug) 
			System.out.println("DbbView::updateDisplayedRowCount " + message);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//
	//    ------------------
	//    |    EVENT       |     EVENTS FIRED FROM SWING GUI, SUCH AS BUTTONS OR
	//    | PROCESSORS     |     KEYBOARD EVENTS ARE CAPTURED BY THESE METHODS.
	//    ------------------
	//
	/////////////////////////////////////////////////////////////////////////////////////

	/** Handle a start query button fired event */
	public void sqlStartAction(DbbQueryStarted action){
		// Clearing the table and the column-type flag makes the first batch of the new result set
		// the types again.
		summaryTable_.clear();
		setMessage("Searching...");
		columnClassesDefined_ = false;
		try{
			DbbQuery qobj= sqlEngine_.startQuery(getQueryChunks());

			// The view is locked only after startQuery succeeds; if it throws, the exception is
			// printed and the view stays usable with "Searching..." shown.
			setEnabled(false);

			// Start the IO thread to read data as background thread
			ioThread_ = new DBIOThread(this, qobj);
			// Rows are read in the background; that thread unlocks the view when reading ends.
			ioThread_.start();
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(java.net.MalformedURLException e) {
			e.printStackTrace();
		} catch(java.rmi.NotBoundException e) {
			e.printStackTrace();
		} catch(java.rmi.RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Handle a count query button fired event */
	public void sqlCountAction(DbbCountStarted action){
		try{
			setMessage("Counting rows...");
			// Runs in the calling thread, unlike the row reading started by sqlStartAction.
			int rows= sqlEngine_.execSqlCount(getQueryChunks());
			setMessage("Pre-counted " + rows + " rows (including duplicates)");
		} catch(SQLException e) {
			e.printStackTrace();
		} catch(java.net.MalformedURLException e) {
			e.printStackTrace();
		} catch(java.rmi.NotBoundException e) {
			e.printStackTrace();
		} catch(java.rmi.RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Handle a stop query button fired event. */
	public void sqlStopAction(DbbQueryStopped action){
		// Tell the IO thread to stop reading
		if (ioThread_ != null)
			ioThread_.stopQuery();

		// stopQuery only raises a flag; the batch being read can still arrive, so this count may
		// be lower than the final table size.
		int rows= summaryTable_.getRows();
		String message="Query aborted after " + rows + " rows";
		setMessage(message);
		if (debug) 
			System.out.println(message);
	}

	/** Handle a reset button fired event. */
	public void sqlResetAction(DbbQueryReset action){
		if (columnsPanel_ != null)
			columnsPanel_.reset();
		if (wherePanel_ != null)
			wherePanel_.reset();
		if (sortPanel_ != null)
			sortPanel_.reset();
	}


	/** Handle a  table sort event, using the Sort panel to sort the data displayed. */
	public void tableSortAction(DbbTableSortEvent event) {

		String prefix = "Sorting by ";
		// message should include column names being sorted
		String message = prefix;        
		String columnName = null;
		Boolean ascending = null;

		// Figure out which boxes are checked in the Sort panel
		if (sortPanel_ == null)
			return;
		DbbSqlChunk dbchunks[] = sortPanel_.getActiveChunks();

		Vector columnNames = new Vector();
		Vector ascendingVal = new Vector();
		for (int i = 0; i < dbchunks.length; i++) {

			columnName = dbchunks[i].getLabelWithoutQuotes();

			// Determine if it's ascending or descending  
			String operator = dbchunks[i].getOperator().get();

			// Only the exact operator text "descending" sorts descending; null or any other text
			// sorts ascending.
			if (operator != null && operator.equals("descending"))
				ascending = new Boolean(false);
			else
				ascending = new Boolean(true);

			columnNames.addElement(columnName);
			message += columnName + ", ";
			ascendingVal.addElement(ascending);


			if (debug)
				System.out.println("Columns to sort: " + columnName 
						+ " Ascending: " + ascending);
		}


		if ((columnNames.size() > 0)) {
			// strip off the last ", " 
			message = message.substring(0, message.length() - 2) + "...";
			setMessage(message);

			if (debug)
				System.out.println(message);

			summaryTable_.sort(columnNames, ascendingVal);

			// Replaces the "Sorting by" message once the sort returns.
			setMessage("Sorted "+ summaryTable_.getRows()+ " rows");
		} else {
			setMessage("Nothing to sort.");
		}
	}

	/** Fire the query started event */
	public void fireDbbQueryStartedAction() {
		summaryButtons_.fireDbbQueryStartedAction();
	}


	//INNER CLASSES

	/**
	 * Listens to clicks on the glass pane during loads; a click on the
	 * stop button stops the load, other input is ignored.
	 */
	private class PanelMouseListener implements MouseListener {    //Use to stop load when stop pressed

		private JButton stopButton_; 

		/** Constructor */
		public PanelMouseListener() {
			// The stop button is fetched once, when addNotify creates this listener.
			stopButton_= summaryButtons_.getStopButton();
		}	

		/**
		 * The mouse point is in glass-pane coordinates and is converted to the stop button's own
		 * coordinates before the bounds test.
		 */
		private boolean stopButtonClicked(Point pobj) {
			Dimension size = stopButton_.getSize();            
			Point translatedPt= 
				SwingUtilities.convertPoint(glassPane_, 
						pobj,
						stopButton_);

			// Bounds are inclusive, so a click on the far edge pixel still counts.
			if (translatedPt.x >= 0 &&
					translatedPt.y >= 0 &&
					translatedPt.x <= size.width &&
					translatedPt.y <= size.height) {
				return true;
			} else {
				return false;
			}
		}

		private void consume(MouseEvent mobj) {
			// Clicks are ignored unless a load is running, as set by setEnabled(false).
			if (inProgress_) {
				// Fire a stop event if the stop button was clicked
				if (stopButtonClicked(mobj.getPoint())) {
					// The glass pane is lowered before doClick so the view takes input again once
					// the stop is fired.
					glassPane_.setVisible(false);
					stopButton_.doClick();
				}

			}
		} 

		/**
		 * Only full clicks are acted on; presses, releases, enters and exits reach the glass pane
		 * and do nothing.
		 */
		public void	mouseClicked(MouseEvent mobj) {
			System.out.println("Mouse Clicked " + mobj);
			consume(mobj);
		}
		public void	mousePressed(MouseEvent mobj) {}
		public void	mouseReleased(MouseEvent mobj) {}
		public void	mouseEntered(MouseEvent mobj) {}
		public void	mouseExited(MouseEvent mobj) {}
	}


	/** Class for GUI container  use to constrain views on DBView GUI. */
	private static class DbbViewContainer extends JPanel {

		/**
		 * Shared by every add to this container; addPanel edits it before each add.
		 */
		public GridBagConstraints gbc= new GridBagConstraints();    

		public DbbViewContainer() {
			super(true);
			setOpaque(true);
			setLayout(new GridBagLayout());

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.anchor= GridBagConstraints.NORTHWEST;
			// Equal weights so the panels share spare space evenly.
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
		}

		public void add(Component comp, Object constraints) { 
			super.add(comp,constraints);
		}
	}

	/** Class to constrain MenuBar to be a fixed cell in the GUI layout */
	private static class MenuBarPanel extends JPanel {

		protected GridBagConstraints gbc_= new GridBagConstraints();   

		public MenuBarPanel() {
			super(true);
			setLayout(new GridBagLayout());
			setOpaque(true);

			{
				gbc_.insets = new Insets(0, 0, 0, 0);
				gbc_.gridx = 0;
				gbc_.gridy = 0;
				gbc_.fill = GridBagConstraints.HORIZONTAL;
				// REMAINDER and a large horizontal weight let the menu bar take the whole first
				// row.
				gbc_.weightx = 10.0;
				gbc_.weighty = .1;
				gbc_.gridwidth= GridBagConstraints.REMAINDER; //end row
				gbc_.gridheight= 1;
			}
		}

		public void addMenuBar(JMenuBar menubar){
			add(menubar,gbc_);
		}
	}

	/**
	 * Class for starting interface to database in a separate
	 * thread, so GUI doesn't get grumpy.
	 */
	private static class DBIOThread extends Thread {
		/** Turn on/off debug statements */
		public boolean debug = true;

		/** private data */
		private DbbQuery qobj_;
		private DbbView view_;
		private boolean breakQueryThreadFlag_= false;

		/**
		 * Start up a run thread to add rows to MainTable
		 */
		public DBIOThread(DbbView browser, DbbQuery qobj) {
			view_ = browser;
			qobj_ = qobj;
			// One below the creating thread's priority, so the Swing thread is favoured while rows
			// are read.
			setPriority(getPriority()-1);
		}

		/**
		 * Stop adding rows to MainTable
		 */
		public void stopQuery() {
			breakQueryThreadFlag_= true;
		}


		//Read method for Db_table using SQL statements.
		public void run()
		{
			try {
				// Read the rows a chunk at a time, and continuously update view
				long st, i;

				// Timing is printed only when debug is on, and for this thread it is on by
				// default.
				st= i= System.currentTimeMillis();
				if(debug)
					System.out.println(" start time is = "+st);
				while (qobj_.hasMoreRows()){ 
					// The stop flag is checked only between batches, so a stop takes effect after
					// the current readRows returns and its rows are shown.
					if (breakQueryThreadFlag_ == false)
					{
						qobj_.readRows();
						//WARNING: If you want to use this thread to modify a GUI element
						//then you must create another inner class called Runnable(), and 
						//pass invoke and wait.
						final Runnable addRows_= new Runnable() {
							public void run() {
								try {
									// Runs on the Swing thread; getResult is read here only after
									// readRows has finished, because invokeAndWait holds the
									// reader.
									view_.addRows(qobj_.getResult());
								} catch (java.rmi.RemoteException e) {
									e.printStackTrace();
								}

							}};
							// invokeAndWait holds this thread until the table has taken the batch,
							// so the next readRows call never overlaps addRows on the Swing
							// thread.
							SwingUtilities.invokeAndWait(addRows_);
					}
					else
					{
						if(debug)
							System.out.println("Query stopped, close the result set cursor");
						break;
					}

				} //end while

				// Reached both when rows run out and after a stop; unlocking the view runs on the
				// Swing thread because it touches the glass pane and buttons.
				final Runnable updateDisplayedRowCount_= new Runnable() {
					public void run() {
						view_.setEnabled(true);
						view_.updateDisplayedRowCount();
					}};
					SwingUtilities.invokeAndWait(updateDisplayedRowCount_);
					if(debug)
					{
						i = System.currentTimeMillis();
						long j= i - st;
						System.out.println("st time = "+st+" end time i="+i);
						System.out.println("Time: "+j+" ms\n");
						SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss.SSS");
						System.out.println("Time: "+sdf.format(new Date(j-12600000)));

					}
					// Closes the query after a normal end or a stop.
					qobj_.close();
			} catch (SQLException e) {
				System.out.println("Fatal SQLException in Dbase IO Thread");
				e.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						view_.setEnabled(true);
						view_.updateDisplayedRowCount();
					}});
			} catch (InterruptedException e) {
				System.out.println("Fatal InterruptedException in Dbase IO Thread");
				e.printStackTrace();
			} catch (RemoteException e) {
				System.out.println("Fatal RemoteException in Dbase IO Thread");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				System.out.println("Fatal InvocationTargetException in Dbase IO Thread");
				// Prints the exception thrown inside the Swing-thread Runnable rather than its
				// wrapper.
				e.getTargetException().printStackTrace();        
			}
		}
	}
}
