package org.renvivel.ohs.phase2.apps.ipacman;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.dbase.phase2.AffectedObsRun;
import org.renvivel.ohs.dbase.phase2.InstrumentPackageDBIO;

/**
 * This class displays a table with all the Observing Runs for a given instrument,
 * IP version and periods. This table displays the current IP version for each run
 * and will allow users to update individual Observing Run IP versions.
 * <P>
 * After making any changes to Observing Run IP versions, the Update button will
 * call a method to update the database. Dialog box boundaries and table
 * column widths are calculated based on current monitor measurements.
 * <P>
 * The table's New Version values are set by using either menu to set the selected
 * rows or all rows. The first pulldown menu sets values for clicked rows. The second
 * pulldown menu sets values for all rows. Both menus show the combobox values that
 * are common to all specified rows.
 */
public class CheckObsRuns extends JDialog {
    /**
     * CVS keyword that marks the class's version when checked in.
     */
    public static final String cvsID_ = "$Id: CheckObsRuns.java,v 1.15 2004/04/08 12:09:52 jdoe Exp $";
    
    /**
     * Standard messages logger.
     */
    private static Logger stdlog_ = Logger.getLogger(CheckObsRuns.class);
    
    /**
     * Phase2DB client view, used as the parent component in message boxes.
     */
    private DbbView view_;
    
    /**
     * A vector containing detailed information for all Observing Runs with the 
     * selected instrument and period.
     */
    private Vector obsRuns_;
    
    /**
     * The name of the selected instrument (e.g. NACO)
     */
    private String instr_;
    
    /**
     * The current IP version for the selected instrument and period
     */
    private float version_;
    
    /**
     * The New IP version values for the table.
     */
    private float newVersion_[];
    
    /**
     * The periods of the runs to include in the table
     */
    private int[] periods_;
    
    /**
     * The table contains all of the Observing Runs affected by the IP update.
     */
    private MyJTable myTable_;
    
    
    /**
     * Constant value for unassigned version values
     */
    private final float valUnAss_ = -1.0f;
    
    
    /**
     * Constant value assigned when no change is desired.
     */
    private final float valNoChg_ = -2.0f;
    
    
    /**
     * The column for the period value
     */
    private final int periodColumn_ = 4;
    
    /** 
     * The column for the new version value
     */
    private final int lastColumn_ = 7;
    
    
    /**
     * A blank combobox item
     */
    private final String clear_ = " ";
    
    
    /**
     * Unassigned String for the version combo boxes
     */
    private final String unassigned_ = "unassigned";
    
    /**
     * Identifier for the "set selected rows" pulldown menu
     */
    private final String selRows_ = "Set Selected Rows";
    
    /**
     * Identifier for the "set all rows" pulldown menu
     */
    private final String allRows_ = "Set All Rows";
    
    
    /**
     * Screen dimensions
     */
    private final Dimension screen_ = Toolkit.getDefaultToolkit().getScreenSize();
    
    
    
    /**
     * Constructs the dialog box to check Observing Runs affected by an IP update.
     * Sets the table column widths, creates the menu pulldows, and displays the
     * table for the given instrument, version and periods.
     */
    public CheckObsRuns(String instr, float version, int[] periods, DbbView view)
								    throws SQLException {
	super();

	view_ = view;
	instr_ = instr;
	version_ = version;
	periods_ = periods;
	
	
	// get vector of affected obs runs
	
	obsRuns_ = InstrumentPackageDBIO.getObsRuns(instr_, version_, periods_);
	
	// An empty result shows an information box and returns before any component is built or shown;
	// the half-built dialog is left undisplayed and newVersion_ stays null.
	if (obsRuns_.size() == 0) {
	    String eol = "\n";
	    String s = "No observing runs were found for " + eol +
			"Instrument: " + instr_;
	    // Only a real version (zero or above) or the no-change marker adds a version line; the
	    // unassigned marker -1 adds none.
	    if (version_ >= 0)
	    	s += eol + "Version: " + versionAsString(version_);
	    else if (version == valNoChg_)
	    	s += eol + "Version: " + unassigned_;
	    // Assumes a non-null periods array holds at least one element, since element 0 is read
	    // unconditionally.
	    if (periods_ != null) {
	    	s += eol + "Period(s): " + periods_[0];
	    	for (int i=1; i < periods_.length; i++)
	    	    s += ", " + periods_[i];
	    }
	    JOptionPane.showMessageDialog(view_, s,
	    						"Observing Runs", JOptionPane.INFORMATION_MESSAGE);
	    return;
	}
	
	// One entry per run, in the same order as obsRuns_, so row i of the table, obsRuns_ element i
	// and newVersion_[i] always describe the same run.
	newVersion_ = new float[obsRuns_.size()];
	    
	// Every row starts as "no change", so update() ignores rows the user never touches.
	for (int i=0; i < newVersion_.length; i++)
	    newVersion_[i] = valNoChg_;
	
	
	createMenuBar();
	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(createScrollTable(), BorderLayout.CENTER);
	getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

	// pack() lays out the components first, so the preferred size read next reflects the scroll
	// pane's computed size.
	pack();
	Dimension d = getPreferredSize();
	// Places the dialog a third of the way in from the top-left rather than centring it; for a
	// 1280x1024 screen and a 600x400 dialog this gives (226, 208).
	setLocation((screen_.width-d.width)/3, (screen_.height-d.height)/3);
	setSize(d);
	setTitle("Observing Runs");
	setVisible(true);
    }
    
    
    
    
    /**
     * Create the menu bar and menu items for the main frame. The Menu items
     * consist of
     *         File    -> Close
     *         Edit    -> (Set Selected Rows, Set All Rows)
     */
    private void createMenuBar() {
        
        final JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        
        
        JMenu fileMenu = new JMenu("File");
        menuBar.add(fileMenu);
	
        AbstractAction closeAction;
        closeAction = new CloseAction(this, "Close");
	fileMenu.add(closeAction).setAccelerator(
                             KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
        
        
        final JMenu editMenu = new JMenu("Edit");
        menuBar.add(editMenu);
        
	JMenu jm = new JMenu(selRows_);
        editMenu.add(jm);
	jm.addMenuListener(new ObsRunsML());
        
	JMenu jm2 = new JMenu(allRows_);
        editMenu.add(jm2);
	jm2.addMenuListener(new ObsRunsML());

    }
    
    
    
    /**
     * Create the scroll pane with all the affected Observing Runs.
     */
    private JScrollPane createScrollTable() throws SQLException {
	
	// create the table with its model
	
	IPMtableModel tm = new IPMtableModel(this);
	myTable_ = new MyJTable(this, tm);
    	myTable_.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);	// wider than the dialog box
	
	
	// create New Version cell editor for each relevant period
	// First two entries are blank and unassigned, then X.XX values
	
	String key;
	int period;
	DefaultCellEditor dce;
	Hashtable h = new Hashtable();
	
	for (int i=0; i < tm.getRowCount(); i++) {
	    // The model returns the period as a string (column 4), so it is parsed back to an int to
	    // key the shared editors.
	    period = Integer.parseInt((String)myTable_.getModel().getValueAt(i, periodColumn_));
	    key = "" + period;
	    // One combo-box editor is shared by all rows of the same period; the Edit menus rely on
	    // this identity to find distinct editors.
	    dce = (DefaultCellEditor)h.get(key);
	    if (dce == null) {
	    	stdlog_.debug("creating cell editor for period "+ period);
		Vector vers = new Vector();		// versions for this period
		// Other periods get a combo box with only the blank and unassigned entries.
		if (period == 60 || period >= IPACMAN.firstMipsPeriod)
		    vers = InstrumentPackageDBIO.getIPversions(instr_, period);
		JComboBox com = new JComboBox();
	    	// The blank entry maps back to "no change" and "unassigned" to -1 in
	    	// IPMtableModel.setValueAt, so their position and spelling must match.
	    	com.addItem(clear_);
	    	com.addItem(unassigned_);
		for (int j=0; j < vers.size(); j++)
		    com.addItem(versionAsString((Float)vers.elementAt(j)));
		dce = new DefaultCellEditor(com);

		h.put(key, dce);
	    }
	    // Editors are stored per row in MyJTable instead of per column, since each row's choices
	    // depend on its period.
	    myTable_.setCellEditor(dce, i, lastColumn_);
	}
	
	
	
	// add tool tip text for the New Version cells
	
	DefaultTableCellRenderer tcr;
	TableColumn col;
	
	col = myTable_.getColumnModel().getColumn(lastColumn_);
	tcr = new DefaultTableCellRenderer();
	tcr.setToolTipText("click to edit");
	col.setCellRenderer(tcr);
	
	
	// set column header width and distance between columns
	
	Component c;
	final int space1 = 20;
	final int space2 = 10;
	int space;
	// The scroll pane may take at most four fifths of the screen height; taller tables scroll.
	int maxHeight = screen_.height*4/5;
	int width;
	for (int i=0; i <= lastColumn_; i++) {
    	    col = myTable_.getColumnModel().getColumn(i);
	    c = myTable_.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
										myTable_, col.getHeaderValue(), false, false, -1, i);
	    // The last column gets the wider padding (20 against 10) to leave room for the combo box
	    // arrow.
	    space = i == lastColumn_ ? space1 : space2;
	    // Width is based on the header text only, so cell contents longer than the header may be
	    // clipped.
	    width = c.getPreferredSize().width + space;
	    col.setMinWidth(width);
            col.setPreferredWidth(width);
	}
	
	
	// set table and scroll pane dimensions

	final int border = 3;
	final int headHeight = 18;

	Dimension d = myTable_.getPreferredSize();
	
	width = d.width + border;
	int height = d.height + border + headHeight;
	
	// When capped, the width grows by space1 instead of border to leave room for the vertical
	// scroll bar.
	if (height > maxHeight) {
	    height = maxHeight;
	    width = d.width + space1;
	}
	else if (height < 100 )
	    height = 100;
	
	JScrollPane js = new JScrollPane(myTable_);

	js.setPreferredSize(new Dimension(width, height));

	return js;
    }
    
    
    /**
     * Returns the version as a string, with a trailing zero added to versions
     * with a single decimal digit. No change gives an empty string, unassigned
     * gives "unassigned".
     */
    private String versionAsString(float v) {
	if (v == valNoChg_)
	    return "";
	if (v == valUnAss_)
	    return unassigned_;
	String s = "" + v;
	// Float.toString always gives at least one decimal digit, so a single digit is padded to two:
	// 2.5 becomes "2.50" while 2.25 stays "2.25".
	if (s.charAt(s.length()-2) == '.')
	    s += "0";


	return s;
    }
    
    
    /**
     * Creates a panel with Update and Cancel buttons to be placed at the bottom of the table.
     * The update button will call <b>update()</b>.
     * @return the panel with update and cancel button.
     */
    private JPanel createButtonPanel() {


	// create the Update button
	JButton b = new JButton();
	b.setText("Update");
	b.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent event) {
		// The wait cursor is only visible if update() runs long on the event thread; it is reset
		// afterwards, and errorMsg also resets it on failure.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		update();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	});


	// create the Cancel button
	JButton b2 = new JButton();
	b2.setText("Cancel");
	b2.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent event) {
		dispose();
	    }
	});


	// create panel with Update and Cancel buttons
	JPanel jp = new JPanel();
	jp.add(b);
	jp.add(b2);

	return jp;
    }
    
    
    
    
    
    /**
     * Updates the database with new Observing Run IP versions. Checks if
     * any are actually changed and displays a warning if no changes are
     * made. Calls InstrumentPackageDBIO to update the database, 
     * and displays the changed Observing Runs, with version values, in a 
     * text box.
     * @see InstrumentPackageDBIO#updateObsRunsIpVersions(int[], float[])
     */
    private void update() {

	
	// is there anything to change?
	
	int count = 0;
	AffectedObsRun aor;
	for (int i=0; i < obsRuns_.size(); i++) {
	    aor = (AffectedObsRun)obsRuns_.elementAt(i);
	    // A row counts as a change when a real version differs from the current one, or when
	    // "unassigned" is chosen for a run that currently has a version. Choosing "unassigned" for
	    // an already unassigned run, or "no change", is skipped.
	    if ((newVersion_[i] >= 0 && newVersion_[i] != aor.ipVersion_) ||
					(newVersion_[i] == valUnAss_ && aor.ipVersion_ >= 0))
	    	count++;
	}


	
	if (count == 0) {
	    String msg = "No changes were made. A database update is unnecessary.";
	    JOptionPane.showMessageDialog(this, msg, "Update Cancelled", JOptionPane.WARNING_MESSAGE);
	    return;
	}
	
	// Both arrays are sized by the first pass, so the second pass must use exactly the same
	// condition or k will not match count.
	float[] newVer = new float[count];
	int[] ids = new int[count];
	
	
	
	// create a display of what's being changed
	
	String eol = "\n";
	StringBuffer display = new StringBuffer(1000);
	display.append(eol + "The following Observing Runs were updated:" + eol);

	
	// collect affected runs for the database
	
	int k = 0;
	for (int i=0; i < obsRuns_.size(); i++) {
	    aor = (AffectedObsRun)obsRuns_.elementAt(i);
	    // This must stay identical to the counting condition above.
	    if ((newVersion_[i] >= 0 && newVersion_[i] != aor.ipVersion_) ||
					(newVersion_[i] == valUnAss_ && aor.ipVersion_ >= 0)) {

		// collect information
    		newVer[k] = newVersion_[i];
    		ids[k] = aor.id_;
		
		k++;
		
		String piName = aor.piInitial_ + " " + aor.piName_;
		String runState = aor.runState_ == null ? "unknown" : aor.runState_;
		String oldVersion = versionAsString(aor.ipVersion_);
		String newVersion = versionAsString(newVersion_[i]);		

		
		// add to text display
		display.append(
		    eol + "Principal Investigator   " + piName +
		    eol + "Obs Run Name             " + aor.obsRunName_.trim() + 
		    eol + "Sched Rep ID             " + aor.id_ +
		    eol + "Run State                " + runState +
		    eol + "Email (OP)               " + aor.emailOP_ +
		    eol + "Email (EU)               " + aor.emailEU_ +
		    eol + "Period                   " +  aor.period_ +
		    eol + "Instrument               " + aor.instrument_ +
		    eol + "Old IP Version           " + oldVersion +
		    eol + "New IP Version           " + newVersion + eol);


	    }
	}
	
	
	// update database
	
	try {
	    // ids and newVer are parallel: ids[k] receives newVer[k].
	    InstrumentPackageDBIO.updateObsRunsIpVersions(ids, newVer);
	}
	
	catch (SQLException e) {
	    stdlog_.error("error updating Observing Run IP versions ", e);
	    errorMsg("Update Failed", "A Database Error has occured." + eol + "Please inform your system administrator.");
	    // On failure the dialog stays open with the user's choices intact, so the update can be
	    // retried.
	    return;
	}

	
	// inform user of success

	String s = count > 1 ? "s" : "";
	JOptionPane.showMessageDialog(this, count + " Observing Run" + s + " updated successfully ", 
						"Update Successful", JOptionPane.INFORMATION_MESSAGE);
	// The dialog is disposed before the summary window is shown, but its fields stay readable for
	// the code that follows.
	dispose();
	

	
	
	// display text box with changes
	
	TextDisplayWidget tdw = new TextDisplayWidget("Updated Observing Runs");
	
	tdw.clearTextArea();
	tdw.setTextArea(display.toString());
	
	final int wi = 450;
	final int hi = 600;
	
	tdw.setSize(new Dimension(wi, hi));
	tdw.setLocation((screen_.width-wi)/3, (screen_.height-hi)/3);
	tdw.setVisible(true);
    }
    
    
    
    /**
     * Display an error message box with the message
     * (Used if anything goes wrong in an action listener.)
     */
    private void errorMsg(String title, String msg) {

        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        JOptionPane.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);
        stdlog_.error(msg);
    }
    
    
    
    
    
    
    
    
    
    
    /*****************************************************************************/
    /*										 */
    /*	Inner Classes	    							 */
    /*										 */
    /*****************************************************************************/
    
    /**
     * Action to direct the close dialog command.
     */
    static class CloseAction extends AbstractAction {
        
        /**
	 * Reference to outer class.
	 */
	private final CheckObsRuns dialog;

        public CloseAction(CheckObsRuns md, String label) {
            super(label);
	    dialog = md;
        }
        
        public void actionPerformed(ActionEvent ae) {
            dialog.dispose();
        }
        
    }
    

    /**
     * The NewVersionAction is selected from one of the menu lists and applies
     * the selected value to the given table rows.
     */
    static class NewVersionAction extends AbstractAction {
    
        /** 
	 * Reference to outer class. 
	 */
    	private final CheckObsRuns dialog;
        
        /** 
	 * The value to apply to the cell
	 */
    	String value_;
        
        /** Array of rows selected by the user
	 */
    	int[] rows_;
	
	static final String clearStr = "<clear>";
        
	public NewVersionAction(CheckObsRuns cor, String value, int[] rows) {
            // The blank item is compared by reference against the literal " "; this matches the
            // interned clear_ constant used when the combo boxes were filled, and shows it as
            // "<clear>" in the menu.
            super(value == " " ? clearStr : value); // text appears in the menu items
	    dialog = cor;
            value_ = value;
            rows_ = rows;
        }
        
        public void actionPerformed(ActionEvent ae) {
        
            IPMtableModel mt = (IPMtableModel)dialog.myTable_.getModel();
        
            for (int i = 0; i < rows_.length; i++) {
        	// The string goes through the model's parsing, so blank, "unassigned" and numeric
        	// strings are converted just as in-cell edits are.
        	mt.setValueAt(value_, rows_[i], dialog.lastColumn_);
        	mt.fireTableCellUpdated(rows_[i], dialog.lastColumn_);
            }
        }
    }
    


    /**
     * These menu listeners create the menu components when the menu is selected.
     * There are two menu listeners, one for the Set Selected menu and one for the
     * Set All menu. In both cases, the menu list will include only the version
     * strings valid for all specified table rows.
     * Each MenuItem (list item) will display a String suitable for obsRun's ipVersion_ and
     * will include an action to set this value for specified cells.
     * @see NewVersionAction
     */
    class ObsRunsML implements MenuListener {
    
    
        /**
	 * Creates the list items for the specified cells.
	 * "Set All Rows" menu shows versions that are valid for all rows.
	 * "set selected rows" menu shows only versions that are valid for all selected rows.
	 */
        public void menuSelected(MenuEvent me) {
	
	    JMenu menu = (JMenu)me.getSource();
	    int[] rows;
            // The menu title is compared by reference against allRows_; this works because the
            // menu was created with that same constant.
            boolean selected = menu.getText() == allRows_;
	    
	    
	    // set array with number of selected rows

	    if (selected) {

		// include all rows
	    	int n = myTable_.getRowCount();
    		rows = new int[n];
                for (int i=0; i < n; i++)
		    rows[i] = i;
	    }

	    else {				// clicked rows

		// note valid rows
		rows = myTable_.getSelectedRows();
		// With no rows selected the menu keeps its previous items; those act on the rows captured
		// when it was last built.
		if (rows.length == 0) {
	    	    return;   
		}
	    }
	    
	    
	        
	    Vector v = new Vector();
	    TableCellEditor tce;
	    boolean found;
	    
	    for (int i=0; i < rows.length; i++) {
		tce = myTable_.getCellEditor(rows[i], lastColumn_);
		found = false;
		for (int j=0; j < v.size(); j++) {
		    // Editors are compared by identity, relying on createScrollTable sharing one editor
		    // per period.
		    if (v.elementAt(j) == tce) {
			found = true;
			break;
		    }
		}
		
		if (!found)		// each distinct cell editor only once
		    v.addElement(tce);
	    }	    
	    
	    // Assumes at least one row, so at least one editor; the all-rows menu on an empty table
	    // would fail here.
	    Vector version = getSelections((DefaultCellEditor)v.elementAt(0));
	    
	    // Intersects the item lists: only strings offered by every involved period's combo box
	    // remain. For example, periods offering {" ", unassigned, 1.00, 1.10} and {" ",
	    // unassigned, 1.10} leave {" ", unassigned, 1.10}.
	    for (int i=1; i < v.size(); i++) {
		Vector ver = getSelections((DefaultCellEditor)v.elementAt(i));
		// Walks backwards so removing an element does not shift entries still to be checked.
		for (int j=version.size()-1; j >= 0; j--) {

		    // keep only items with matching strings
		    if (!ver.contains((String)version.elementAt(j)))
			version.removeElementAt(j);
		}
	    }
	    
	    // The menu is rebuilt each time it opens, so its items always reflect the current
	    // selection.
	    menu.removeAll();
	    String s;
	    for (int i=0; i < version.size(); i++) {
	    	s = (String)version.elementAt(i);
		menu.add(new NewVersionAction(CheckObsRuns.this, s, rows));
	    }
        }
	
	
	private Vector getSelections(DefaultCellEditor dce) {
	    Vector v = new Vector();
	    JComboBox combo = (JComboBox)dce.getComponent();
	    for (int i=0; i < combo.getItemCount(); i++)
	    	v.addElement((String)combo.getItemAt(i));
	    
	    return v;
	}
	
	
	public void menuDeselected(MenuEvent me) { }
	    
	    
	public void menuCanceled(MenuEvent me) { }
    }
    
    
    
    
    
    
    
    /**
     * MyJTable extends JTable to set and return TableCellEditor objects that are
     * specific to the period number.
     */
    static class MyJTable extends JTable {
    
	private Hashtable tceHT_;
	
	// reference to outer class
	private final CheckObsRuns dialog;
	
	public MyJTable(CheckObsRuns cor, TableModel tm) {
	    super(tm);
	    dialog = cor;
	    tceHT_ = new Hashtable();
	}
	
	public TableCellEditor getCellEditor(int row, int column) {
	    // Column 7 must equal lastColumn_; editors exist only for the New Version column, and
	    // other columns return null.
	    if (column == 7)
		return (TableCellEditor)tceHT_.get("" + row);
	    stdlog_.error("getting cell editor at wrong column: " + column);
	    return null;
	}
	
	public void setCellEditor(TableCellEditor tce, int row, int column) {
	    if (column == 7)
		tceHT_.put("" + row, tce);
	    else
		stdlog_.error("setting cell editor at wrong column: " + column);
	}
    }


    
    
    /**
     * The IP MANager Table model contains all the Observing Runs affected by the
     * co-selected instrument/period.
     */
    static class IPMtableModel extends AbstractTableModel {
    
        public IPMtableModel(CheckObsRuns cor) throws SQLException
	{ myParent = cor; }
        
	
        public String getColumnName(int column) {
	    switch (column) {
	    	case 0: return "Principal Investigator";
	    	case 1: return "Sched Rep ID";
	    	case 2: return "Obs Run Name";
	    	case 3: return "Run State";
	    	case 4: return "Period";
	    	case 5: return "Instrument";
	    	case 6: return "Current Version";
	    	case 7: return "New Version";
	    }
            return "help!";
	}
	
	
	public int getColumnCount() {
	    return myParent.lastColumn_ + 1;
        }
	
	
	public int getRowCount() {
	    // Rows are read from obsRuns_ live, so the model always reflects that vector.
	    return myParent.obsRuns_ != null ? myParent.obsRuns_.size() : 0;
        }
	
	
	public boolean isCellEditable(int row, int column) {
            // Only the New Version column can be edited; all others are display only.
            return column == myParent.lastColumn_;
        }
	
	
	public Object getValueAt(int row, int column) {
	
	    AffectedObsRun r = (AffectedObsRun)myParent.obsRuns_.elementAt(row);

	    switch (column) {
	    	case 0: return r.piInitial_ +" "+ r.piName_;
	    	case 1: return r.id_ + "";
	    	case 2: return r.obsRunName_;
	    	case 3: return r.runState_;
	    	case 4: return r.period_ + "";
	    	case 5: return r.instrument_;
	    	case 6: return myParent.versionAsString(r.ipVersion_);
		// Reads newVersion_, so the cell always shows the pending choice: blank means no change.
		case 7: return myParent.versionAsString(myParent.newVersion_[row]);
	    }
            return "help!";
	}
	
	
	public void setValueAt(Object aValue, int row, int column) {
	
	    if (column == myParent.lastColumn_) {
	    
    		String version = aValue + "";
		// The blank combo entry " " trims to empty and maps to "no change". Any other non-numeric
		// text makes parseFloat throw NumberFormatException.
		if (version.trim().equals(""))
		    myParent.newVersion_[row] = myParent.valNoChg_;
		else if (version.trim().equals(myParent.unassigned_))
		    myParent.newVersion_[row] = myParent.valUnAss_;
		else
		    myParent.newVersion_[row] = Float.parseFloat(version);
		}
	    else
		stdlog_.error("setValueAt() bad column! " + column);
	}

	
	private final CheckObsRuns myParent;

    }
    
    
    
}  // end class CheckObsRuns
