/*
 * A panel that lists the rows of a temporary table named #tmp_config_report through a DbbView,
 * lets the user select them, and passes the selection to the execution sequence. Static methods
 * create, empty and fill that table over pooled connections. The static configReportTempTableSetup
 * flag records whether creation succeeded, and emptying and inserting depend on it. The
 * constructor resets the table, then builds the view, columns, fixed sort panel, tool bar and
 * buttons. The query runs when the panel joins a displayed component tree. Each row is turned into
 * a unique OB id from its "OB ID" and "Type" columns, and the selection listener switches the
 * execute button on or off.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

// Class ConfigReportBrowser
// =========================
//
//  Displays the OBs of the temporary configuration report table,
//  lets the user sort and select them and add the selection
//  to the execution sequence.



public class ConfigReportBrowser extends JPanel {

    /**
     * Lowest selected row index as set by the selection listener; -1 when nothing is selected or
     * the table is empty.
     */
    protected int currentRow_;

    protected JToolBar toolBar_;
    /**
     * Text for the report viewer; a null value is read back as an empty string by getReport.
     */
    protected String report_;
    protected Action deselectAllAction;
    JPanel panel_;
    JButton executeButton_;


    protected DbbSqlEngine engine_;
    private DbbView view_;
    DbbSqlTable cr_table;


    protected String title_;

    /**
     * Static and created on first use, so every browser instance shares one report window.
     */
    protected static TextDisplayWidget reportLog_=null;

    protected TableListSelectionListener listListener_;

    /**
     * Static, so it covers all instances; true only after a successful create, and emptying or
     * inserting returns false while it is false.
     */
    protected static boolean configReportTempTableSetup=false;
    private static Logger stdlog_=Logger.getLogger(org.renvivel.ohs.phase2.apps.ot.gui.ConfigReportBrowser.class);


    public ConfigReportBrowser(String title)
    {
        // Creates the temporary config report table, or empties it
        // if it has already been created.
        createConfigReportTable();

        try {

            boolean clearButton = false;
            boolean queryButton=true;
            boolean sortButton=false;

            // The engine must be set before addDefaultColumns, which registers the columns on it.
            engine_ = BrowserConfig.getEngine();

            title_ = title;
            // Sets cr_table, which addDefaultColumns and buildSort both use, so it must run before
            // them.
            buildDefaults();

            // Arguments request a query button but no clear or sort button.
            OTDbbView otdbbView = new OTDbbView(engine_, clearButton, queryButton, sortButton);
            view_ = otdbbView.getDbbView();

            view_.hideSortButton();
            view_.hideResetButton();


            listListener_ = new TableListSelectionListener();
            view_.addListSelectionListener(listListener_);

            // this should disable sorting
            view_.getTable().removeSortListener();


            // Registers the "OB ID" and "Type" labels that getOBID later reads by name.
            addDefaultColumns();



            buildSort();
            // Must run before layoutBrowser, which places toolBar_.
            buildToolBar();

            executeButton_=new JButton("Add Selection to Execution Sequence");
            view_.addSummaryButton(executeButton_);
            // The action works on the OTDbbView's JTable, not on this panel's own selection
            // helpers.
            executeButton_.addActionListener(new ExecutionSequenceAction(otdbbView, otdbbView.getJTable(), "Execution"));

            JButton textReportViewer=new JButton("View Text Report");
            textReportViewer.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                displayReportViewer();
              }
            });
            view_.addSummaryButton(textReportViewer);

            // Needs toolBar_ and view_ to be built already.
            layoutBrowser();

          // Display error messages in a dialog
        } catch (RemoteException e) {
             // Each failure shows an error dialog and is logged, and the constructor still returns
             // normally, so setup may have stopped partway.
             String message ="Error: "+e.getMessage();
             JOptionPane.showMessageDialog(null,message,"ERROR", JOptionPane.ERROR_MESSAGE);
             stdlog_.error(e);

        } catch (MalformedURLException  e) {
                String message ="Error: "+e.getMessage();
                JOptionPane.showMessageDialog(null,message,"ERROR", JOptionPane.ERROR_MESSAGE);
                stdlog_.error(e);

        } catch (NotBoundException  e) {
                String message ="Error: "+e.getMessage();
                JOptionPane.showMessageDialog(null,message,"ERROR", JOptionPane.ERROR_MESSAGE);
                stdlog_.error(e);
        } catch (SQLException  e) {
                String message ="Error: "+e.getMessage();
                JOptionPane.showMessageDialog(null,message,"ERROR", JOptionPane.ERROR_MESSAGE);
                stdlog_.error(e);
        }
   }


    /**
     * Overrides JPanel.setEnabled but only switches the execute button; the rest of the panel is
     * untouched.
     */
    public void setEnabled(boolean enabled) {
        executeButton_.setEnabled(enabled);
    }


    protected void displayReportViewer( ) {

        // The window is hidden before its text is replaced and then shown again at a fixed 750 by
        // 900 size.
        if (reportLog_==null)	reportLog_=new TextDisplayWidget("Configuration Report");
        reportLog_.setVisible(false);
        reportLog_.clearTextArea();
        reportLog_.setTextArea(getReport());
        reportLog_.setSize(new Dimension(750,900));
        reportLog_.setVisible(true);
    }


    public void setReport(String report) { report_=report; }
    public String getReport() { return (report_==null ?"" :report_); }

    // removes view listeners
    protected void removeListeners() {
        // Detaches the listener added in the constructor; after this the execute button no longer
        // follows the selection.
        view_.removeListSelectionListener(listListener_);
    }

    public void buildDefaults()
    {

      // Get reference to the temporary config report table
        cr_table = BrowserConfig.cr_tmp;
    }






    /**
     * Set up the layout of the browser
     **/

    public void layoutBrowser() {
        // Main panel
        JPanel tmpPanel = new JPanel(new BorderLayout());

        tmpPanel.add(toolBar_,"North");
        tmpPanel.add(view_,"Center");

        this.setLayout(new BorderLayout());
        this.add(new JLabel(title_),"North");
        this.add(tmpPanel,"Center");

    }


    /**
     * Returns the action used to deselect all selected OBs
     **/
    public Action getDeselectAction() { return deselectAllAction; }


    /**
     * Initialises the result set
     * This method is called when this component is added to the GUI
     **/
    public void addNotify() {
        // Runs the query every time the panel is added to a displayed hierarchy, so re-adding it
        // reloads the rows.
        super.addNotify();
        startQuery();
    }

    /**
     * Returns the browser view object
     **/
    public DbbView getView() { return view_; }

    /**
     * Builds the tool bar
     **/
    protected void buildToolBar() {
        toolBar_=new JToolBar();
        toolBar_.setFloatable(false);

        deselectAllAction = new DeselectAllAction(view_);
    }

    /**
     * Ensures the user can see the new selected, deselected or removed row
     **/
    public void setCurrentSelection() {
        // Example: after the last of 5 rows is removed, currentRow_ is 5, which equals rowCount,
        // so row 4 is selected; an empty table disables the button and sets currentRow_ to -1.
        int rowCount = view_.getTable().getRowCount();
        if (rowCount == 0) {
            setEnabled(false);
            currentRow_ = -1;
            return;
        }

        if (currentRow_ < view_.getTable().getRowCount()) {
            view_.setSelectedRow(currentRow_);
        } else if (currentRow_ == rowCount) {
            view_.setSelectedRow(currentRow_ -1);
        }
        JTable table = view_.getTable().getTable();
        // Scrolls using currentRow_ as it stands, column 1.
        Rectangle r = table.getCellRect(currentRow_,1,true);
        table.scrollRectToVisible(r);
    }

    /**
     * Changes the selection for all the OBs
     **/
    public void selectAll() { view_.selectAllRows(); }

    /**
     * Deselects all OBs
     **/
    public void clearSelection() { view_.clearSelection(); }


    /**
     * Returns wheter or not OB with id obId is present in the table
     **/
    public boolean containsOB(long obId) {
        // Linear scan that calls getOBID on each row.
        for (int i=0; i<view_.getRows(); i++) if (obId==getOBID(i)) return true;
        return false;
    }

    /**
     * Returns the row of the obID or -1 if it doesn't exists
     **/
    public int getRowID(long OBId) {
        // Returns the first matching row only.
        for (int i=0; i<view_.getRows(); i++) if (OBId==getOBID(i)) return i;
        return -1;
    }

    /**
     * Returns the rows of the specified obID or empty if it doesn't exists
     **/
    public int[] getRowsForOBID(long OBId) {
        Vector newVec =new Vector();
        // Collects every match; for row ids [7,9,7], id 7 gives [0,2].
        for (int i=0; i<view_.getRows(); i++)  if (OBId==getOBID(i)) newVec.addElement(new Integer(i));
        int rows[] =new int[newVec.size()];
        for (int j=0; j<rows.length; j++) rows[j]=((Integer)newVec.elementAt(j)).intValue();
        return rows;
    }

    /**
     * Returns rows for the specific OBIDs
     **/
    public int[] getRowIDs(long OBIds[]) {
        Vector resultV = new Vector();
        // Unknown ids are dropped, so the result can be shorter than the input; each id gives at
        // most its first row.
        for(int i=0; i<OBIds.length; i++) {
            int row = getRowID(OBIds[i]);
            if (row>=0) resultV.addElement(new Integer(row));
        }
        int returnSet[]=new int[resultV.size()];
        for(int j=0; j<resultV.size(); j++) {
            Integer tmp=(Integer)resultV.elementAt(j);
            returnSet[j]=tmp.intValue();
        }
        return returnSet;
    }

    /**
     * Returns the rows of the selected OBIDs
     **/
    public int[] getSelectedRows() {
        return view_.getSelectedRows();
    }

    /**
     * Returns the duplicated rows of the selected OB
     **/
    public int[] getDuplicatedRows(int row) {
        Vector v=new Vector();
        // With duplicates kept, each array index is the row index, so matches are rows; for ids
        // [7,9,7], row 2 gives [0,2].
        long OBIDs[] = getAllOBsId(true);
        for(int i=0; i<OBIDs.length; i++) {
            if (getOBID(row)==OBIDs[i]) v.addElement(new Integer(i));
        }
        int returnRows[]=new int[v.size()];
        for(int i=0; i<v.size(); i++) returnRows[i]=((Integer)v.elementAt(i)).intValue();
        return returnRows;
    }

    /**
     * Returns all the OBsID
     **/
    public long[] getAllOBsId(boolean allowDuplicate) {
        Vector v=new Vector();
        for(int i=0; i<view_.getRows(); i++) {
            Long value= new Long(getOBID(i));
            // Vector.contains scans the whole list, so removing duplicates takes quadratic time;
            // order of first appearance is kept, e.g. [7,9,7] gives [7,9].
            if (!v.contains(value) || allowDuplicate) v.addElement( value );
        }
        long returnOBIDs[]=new long[v.size()];
        for(int i=0; i<v.size(); i++) returnOBIDs[i]=((Long)v.elementAt(i)).longValue();
        return returnOBIDs;
    }

    /**
     * Returns the selected OBIDs
     **/
    public long[] getSelectedOBIDs(boolean allowDuplicate) {
        int selectedRows[] = view_.getSelectedRows();
        return getOBIDs(selectedRows, allowDuplicate);
    }

    public long getOBID(int row) {
        // The "OB ID" cell is cast to Integer; a Type of "O" maps it as an ObservationBlock id,
        // and any other Type maps it as a CalibrationBlock id.
        Integer value = (Integer)view_.getValueAt(row, "OB ID");
        String type = (String)view_.getValueAt(row, "Type");
        if (type.equals("O")) {
            return Config.getCfg().tableToUniqueId(value.longValue(), org.renvivel.ohs.dfs.ObservationBlock.class);
        } else {
            return Config.getCfg().tableToUniqueId(value.longValue(), org.renvivel.ohs.dfs.CalibrationBlock.class);
        }
    }

    /**
     * Returns the OBIDs for the specific rows
     **/
    public long[] getOBIDs(int rows[], boolean allowDuplicate) {
        Vector v=new Vector();
        for(int i=0; i<rows.length; i++) {
            Long value=new Long(getOBID(rows[i]));
            // Same dedupe rule as getAllOBsId, but applied to the given rows in the order given.
            if (allowDuplicate || !v.contains( value )) v.addElement( value );
        }
        long returnOBIDs[]=new long[v.size()];
        for(int i=0; i<v.size(); i++) returnOBIDs[i]=((Long)v.elementAt(i)).longValue();
        return returnOBIDs;
    }




    /**
     * Starts the query to populate the result set
     **/
    public void startQuery() { view_.sqlStartAction(null); }





    /**
     * Adds the default columns of the table
     **/
    public void addDefaultColumns()
    throws NotBoundException, MalformedURLException, SQLException, RemoteException {
        String column_name;
        String label_name;
        column_name = "ob_id";
        label_name  = "OB ID";
        // Each chunk binds a table column to the label that getValueAt looks up; progid alone is
        // given an explicit String.class type.
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,column_name,label_name));

        column_name = "ob_type";
        label_name  = "Type";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,column_name,label_name));

        column_name = "ob_status";
        label_name  = "Status";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,column_name,label_name));

        column_name = "progid";
        label_name  = "ProgID";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,column_name,label_name, String.class));

        column_name = "item_name";
        label_name  = "OB Name";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,column_name,label_name));

        column_name = "ra";
        label_name  = "RA";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,column_name,label_name));

        column_name = "config_idx";
        label_name  = "Configuration";
        engine_.addDefaultColumnsChunk(new DbbSqlChunk(cr_table,column_name,label_name));
    }


    public void buildSort() {
        // Adds three criteria, config_idx then ob_id then ra; each button is fired once with a
        // synthetic event right after it is added.
        DbbPanel panel=new DbbPanel("Sorting Criteria", 1);

        String label_name,column_name;
        DbbSqlChunk c;
        DbbArrowButton w;


        label_name  = "Configuration Idx";
        column_name = "config_idx";
        c=new DbbSqlChunk(cr_table,column_name,label_name);
        w=new DbbArrowButton(label_name,c,1);
        panel.addWidget(w);
        w.actionPerformed(new ActionEvent(this,0,null));

        label_name = "OB ID";
        column_name = "ob_id";
        c=new DbbSqlChunk(cr_table,column_name,label_name);
        w=new DbbArrowButton(label_name,c,1);
        panel.addWidget(w);
        w.actionPerformed(new ActionEvent(this,0,null));


        label_name = "RA";
        column_name = "ra";
        c=new DbbSqlChunk(cr_table,column_name,label_name);
        w=new DbbArrowButton(label_name,c,1);
        panel.addWidget(w);
        w.actionPerformed(new ActionEvent(this,0,null));


        view_.setSortPanel(panel,"West", true);
    }


    /**
     * Listener to the table for enabling/disabling the execute button
     **/
    private class TableListSelectionListener implements ListSelectionListener {
        public TableListSelectionListener() {
        }

        public void valueChanged(ListSelectionEvent ev) {
            // Ignores intermediate events while a selection is still being dragged, acting only on
            // the final one.
            if (ev.getValueIsAdjusting()) return;
            ListSelectionModel lsm = (ListSelectionModel)ev.getSource();
            // getMinSelectionIndex gives -1 for an empty selection, so either check disables the
            // button.
            currentRow_=lsm.getMinSelectionIndex();
            if( lsm.isSelectionEmpty() || (currentRow_==-1) ) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }

    }




    /**
     * Creates the #tmp_config_report temporary table, or empties it
     * if it has already been created.
     * returns true on success
     */
    public static boolean createConfigReportTable() {
        // Later calls only delete the rows and return emptyConfigReport's result instead of
        // creating the table again.
        if (configReportTempTableSetup) return emptyConfigReport();

        stdlog_.debug("Creating config report");
        boolean rc=true;
        Connection con=null;
        try {
            // A # prefix names a temporary table tied to the database session that created it; the
            // ra column alone may be null.
            String sqlText="create table #tmp_config_report " +
                " ( " +
            " ob_id       int not null, " +
                " ob_type     char(1) not null, " +
                " ob_status   char(1) not null, " +
                " progid      varchar(32) not null, " +
                " item_name   varchar(32) not null, " +
                " ra          varchar(32), " +
                " config_idx  tinyint not null " +
                ")";

            Config cfg = Config.getCfg();
            // The connection comes from the pool for the ObservationBlock database and is always
            // released in the finally block.
            con=ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            Statement stmt=con.createStatement();
            stdlog_.info(sqlText);
            stmt.executeUpdate(sqlText);
            stmt.close();
            // Set only after the create statement succeeds; a failure leaves the flag false so a
            // later call retries creation.
            configReportTempTableSetup=true;
        } catch (SQLException e) {
            stdlog_.error("Failed to create config report table. "+e.toString());
            rc=false;
            configReportTempTableSetup=false;
        } finally {
            if (con!=null) ConnectionPool.getPool().releaseConnection(con);
        }
        return rc;
    }


    /**
     * deletes any records from the #tmp_config_report table
     * returns true on success
     */
    public static boolean emptyConfigReport() {
        // Returns false without contacting the database if the table was never created.
        if (!configReportTempTableSetup) return false;

        stdlog_.debug("Adding to config report");
        boolean rc=true;
        Connection con=null;
        try {

            Config cfg = Config.getCfg();
            con=ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            Statement stmt=con.createStatement();
            // Removes all rows but keeps the table.
            stmt.executeUpdate("delete from #tmp_config_report");
            stmt.close();
        } catch (SQLException e) {
            rc=false;
            stdlog_.error("Failed to empty config report: "+e.toString());
        } finally {
            if (con!=null) ConnectionPool.getPool().releaseConnection(con);
        }
        return rc;
    }

    /**
     * adds values for obId, obType, obStatus, progId, obName, ra, config idx
     * to the #tmp_config_report table
     * returns true on success
     */
    public static boolean addToOBToConfigReportTable(int obid, String obtype, String obstatus, String progId, String obName, String ra, int configIdx) {
        // Returns false without contacting the database if the table does not exist; a null ra is
        // stored as an empty string.
        if (!configReportTempTableSetup) return false;
        if (ra==null) ra="";

        stdlog_.debug("Adding to config report");
        boolean rc=true;
        Connection con=null;
        try {

            Config cfg = Config.getCfg();
            con=ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            // The parameter positions follow the column list in the statement, so the setter
            // indexes below must keep the same order.
            PreparedStatement stmt=con.prepareStatement(
                "insert #tmp_config_report " +
                " ( ob_id, ob_type, ob_status, progid, item_name, ra, config_idx ) " +
                " values ( ?, ?, ?, ?, ?, ?, ? )");
            stmt.setInt(1, obid);
            stmt.setString(2, String.valueOf(obtype));
            stmt.setString(3, String.valueOf(obstatus));
            stmt.setString(4, String.valueOf(progId));
            stmt.setString(5, String.valueOf(obName));
            stmt.setString(6, ra);
            // config_idx is a tinyint column, so configIdx must fit that type or the insert fails
            // and false is returned.
            stmt.setInt(7, configIdx);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            rc=false;
            stdlog_.error("Failed to insert into config report: "+e.toString());
        } finally {
            if (con!=null) ConnectionPool.getPool().releaseConnection(con);
        }
        return rc;
    }

}
