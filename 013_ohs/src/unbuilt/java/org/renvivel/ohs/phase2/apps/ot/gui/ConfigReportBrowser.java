/*
 * Shows the rows of a temporary configuration report table in a database-browser view, and lets
 * the user add the selected observation blocks to the execution sequence or open the report text.
 * Static methods create, empty and fill that table over pooled connections. A static flag records
 * that the table exists, so every browser after the first empties it instead of creating it again.
 * The constructor builds the view, its columns, sort panel and buttons. `addNotify` runs the query
 * once the panel is shown. Row helpers turn the "OB ID" and "Type" cells into unique ids through
 * `Config.tableToUniqueId`.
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
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlTable;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.phase2.apps.ot.actions.DeselectAllAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * Configuration report browser for the Phase2 Observation Tool.
 * Shows the contents of the temporary configuration report table.
 */
public class ConfigReportBrowser extends JPanel{   
  /**
   * Lowest selected row index, kept by the selection listener; `setCurrentSelection` sets it to -1
   * when the table has no rows.
   */
  protected int          currentRow_;
  protected JToolBar toolBar_;
  protected String         report_;
  protected Action deselectAllAction ;

  JPanel panel_;
  JButton executeButton_;

  /**
   * Query engine from `BrowserConfig`; the view and every default column chunk are registered with
   * it.
   */
  protected DbbSqlEngine engine_;  
  protected OTDbbView view_;

  /**
   * Table description set by `buildDefaults`; it must be set before `addDefaultColumns` and
   * `buildSort`, which build their chunks from it.
   */
  DbbSqlTable cr_table;


  protected String title_;

  /**
   * One report window shared by all browsers, created on first use by `displayReportViewer`.
   */
  protected static TextDisplayWidget reportLog_  = null;
  protected TableListSelectionListener listListener_ ;
  /**
   * Becomes true only after the temporary table is created; while it is false the empty and insert
   * methods do nothing and return false.
   */
  protected static boolean configReportTempTableSetup = false;

  public ConfigReportBrowser ( String title ) {

    // Runs first so the table exists, or is emptied if an earlier browser created it; the boolean
    // result is ignored.
    createConfigReportTable();
    
    try {							

      boolean clearButton  = false;
      boolean queryButton  = true;
      boolean sortButton   = false;
      
      // The engine is fetched before the view and columns, which both use it.
      engine_        = BrowserConfig.getEngine();
	
      title_ = title;

      this.buildDefaults();

      // Of the three optional view buttons, only the query button is turned on.
      view_ = new OTDbbView(engine_, clearButton, queryButton, sortButton);	

      listListener_ = new TableListSelectionListener() ;
      view_.addListSelectionListener(listListener_);
      // The table's own sort listener is removed; ordering is set up by the sort panel from
      // `buildSort`.
      view_.getTable().removeSortListener();

      this.addDefaultColumns();            	       

      this.buildSort();

      // Must run before `layoutBrowser`, which adds `toolBar_`; it also creates the deselect
      // action.
      buildToolBar();
      
      executeButton_ = new JButton("Add Selection to Execution Sequence");

      view_.addSummaryButton( executeButton_ ); 
      
      // The action gets the view and the shared execution sequence view, so it works on the rows
      // selected here.
      executeButton_.addActionListener(new ExecutionSequenceAction(view_,
                                                                   "Execution",
                                                                   ExecutionSequenceBView.getInstance()));
      JButton textReportViewer = new JButton("View Text Report");
      
      textReportViewer.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              displayReportViewer();
          }
      });
      view_.addSummaryButton( textReportViewer );
      
      // Layout comes last because it needs both `toolBar_` and `view_`.
      this.layoutBrowser();
    } 
    catch(RemoteException e) {
        // Each handler shows an error dialog and logs the exception; the remaining build steps are
        // skipped, so later fields such as `executeButton_` may still be null.
        String message = "Error: " + e.getMessage();
				JOptionPane.showMessageDialog(null,message,"ERROR",JOptionPane.ERROR_MESSAGE);
	//let others know
	stdlog_.error(e) ;
    } 
    catch(MalformedURLException e) {
	String message = "Error: " + e.getMessage();
				JOptionPane.showMessageDialog(null,message,"ERROR",JOptionPane.ERROR_MESSAGE);
	//let others know
	stdlog_.error(e) ;
    } 
    catch(NotBoundException e) {
	String message = "Error: " + e.getMessage();
				JOptionPane.showMessageDialog(null,message,"ERROR",JOptionPane.ERROR_MESSAGE);
	//let others know
	stdlog_.error(e) ;
    } 
    catch(SQLException e) {
	String message = "Error: " + e.getMessage();
				JOptionPane.showMessageDialog(null,message,"ERROR",JOptionPane.ERROR_MESSAGE);
	//let others know
	stdlog_.error(e) ;
    } 
  }

  /**
   * Overrides `JPanel.setEnabled` but only toggles the execute button; the panel itself is
   * unchanged.
   */
  public void setEnabled( boolean enabled ) {
    executeButton_.setEnabled(enabled);

  }

  protected void displayReportViewer() {
    
    if (reportLog_ == null) {
        reportLog_ = new TextDisplayWidget("Configuration Report");
    }
    
    // The window is hidden, cleared and refilled, then shown again at 750x900, so repeated presses
    // reuse one window.
    reportLog_.setVisible(false);
    reportLog_.clearTextArea();

    reportLog_.setTextArea( this.getReport() );
    reportLog_.setSize(new Dimension(750,900));
    reportLog_.setVisible(true);

  }



    /**
        Set an external report to be displayed when the view report button is pressed
    */
    public void setReport( String report ) {
        this.report_ = report;
    }

    public String getReport() {
        
        // Returns an empty string when no report was set, so the text widget always gets a
        // non-null value.
        return (report_ == null) ? "" : report_ ;
    }

  protected void removeListeners() {
    view_.removeListSelectionListener(listListener_);
  }

  public void buildDefaults() {
      cr_table            = BrowserConfig.cr_tmp;
  }

  /**
   * The title label goes on top; below it the toolbar sits above the view.
   */
  public void layoutBrowser() {
    JPanel tmpPanel = new JPanel(new BorderLayout());
    tmpPanel.add(toolBar_,"North");
    tmpPanel.add(view_,  "Center");

    setLayout(new BorderLayout());
    this.add(new JLabel(this.title_),"North");
    this.add(tmpPanel,"Center");
  }

  /**
   * Returns null until `buildToolBar` has run.
   */
  public Action getDeselectAction() {
    return this.deselectAllAction;
  }

  /**
   * Runs whenever the panel is added to a displayable parent, so the query runs again each time it
   * is re-added.
   */
  public void addNotify() {
    super.addNotify();
    this.startQuery();
  }

  public OTDbbView  getView() {
      return view_;
  }

  protected void buildToolBar() {
    toolBar_ = new JToolBar();
    toolBar_.setFloatable(false);
    
    // The deselect action is not put on the toolbar; callers reach it through `getDeselectAction`.
    deselectAllAction = new DeselectAllAction(view_) ;
  }
  
   /**
    * Restores the saved selection after a refresh. With 0 rows it disables the button and sets
    * `currentRow_` to -1. A row inside range is reselected. If `currentRow_` equals the row count,
    * for example 4 with 4 rows, row 3 is selected. Larger values leave the selection unchanged.
    * The scroll always uses `currentRow_` itself.
    */
   public void setCurrentSelection(){
      int rowCount = view_.getTable().getRowCount();
      if(rowCount == 0){
	this.setEnabled(false);
	currentRow_ = -1;
	return;
      }

      if(currentRow_ < view_.getTable().getRowCount())
	view_.setSelectedRow(currentRow_);
      else if (currentRow_ == rowCount)
	view_.setSelectedRow(currentRow_-1);
	 
      JTable table = view_.getTable().getTable();
      //scroll the selection into view
      Rectangle r = table.getCellRect(currentRow_,1,true);
      table.scrollRectToVisible(r);
      
   }

   
   public void selectAll(){
     view_.selectAllRows();
   }

   public void clearSelection() {
     view_.clearSelection();
   }

   /**
    * A linear scan that compares each row's unique id, as computed by `getOBID`.
    */
   public boolean containsOB(long obId){
     for(int i=0; i < view_.getRows(); i++){
       if(obId == getOBID(i))
	 return true;
     }
     return false;
   }
   
   /**
    * Returns the first row holding the id, or -1 if none does.
    */
   public int getRowID(long OBId){  
     for(int i=0; i < view_.getRows(); i++){
       if(OBId == getOBID(i))
	 return i;
     }
     return -1;
   }

   /**
    * Collects every row holding the id, in ascending row order; the array is empty if there is no
    * match.
    */
   public int[] getRowsForOBID(long OBId) {
     Vector newVec = new Vector();
     for (int i=0; i < view_.getRows(); i++) {
       if (OBId == getOBID(i)) {
         newVec.addElement(new Integer(i));
       }
     }
     int[] rows = new int[newVec.size()];
     for (int j = 0; j < rows.length; j++) {
       rows[j] = ((Integer)newVec.elementAt(j)).intValue();
     }
     return rows;
   }

   /**
    * Uses `getRowID`, so each id adds only its first row. Ids not found are skipped, so the result
    * can be shorter than the input, and it keeps the input order.
    */
   public int[] getRowIDs(long[] OBIds){
     int row;
     Vector resultV = new Vector();   
     
     for(int i=0; i < OBIds.length; i++){
       row = getRowID(OBIds[i]);
       if(row >= 0)
	 resultV.addElement(new Integer(row));
     }

     int[] returnSet = new int[resultV.size()];

     for(int j=0; j < resultV.size(); j++){
       Integer tmp = (Integer)resultV.elementAt(j);
       returnSet[j] = tmp.intValue();
     }

     return returnSet;
  }

   
   public int[] getSelectedRows(){
      return view_.getSelectedRows();
   }
  
   /**
    * `getAllOBsId(true)` returns one id per row in row order, so index i is row i. For ids
    * [5,7,5], row 0 gives [0,2]; the given row is always included.
    */
   public int[] getDuplicatedRows(int row){

     Vector v = new Vector();
     long[] OBIDs = getAllOBsId(true);
     
     for(int i=0; i < OBIDs.length; i++){
       if(getOBID(row) == OBIDs[i])
	 v.addElement(new Integer(i));
     }

     int[] returnRows = new int[v.size()];
     for(int i=0; i < v.size(); i++)
       returnRows[i] = ((Integer)v.elementAt(i)).intValue();
     
     return returnRows;
   }

   /**
    * With `allowDuplicate` false, only the first occurrence of each id is kept, in row order.
    * `Vector.contains` compares by `Long.equals`, and each check scans the whole vector.
    */
   public long[] getAllOBsId(boolean allowDuplicate){
      Vector v = new Vector();
      for(int i=0; i < view_.getRows(); i++){
	 Long value = new Long(getOBID(i));
         if(!v.contains(value) || allowDuplicate)
	    v.addElement(value);
      }
      long[] returnOBIDs = new long[v.size()];
      for(int i=0; i < v.size(); i++)
	returnOBIDs[i] = ((Long)v.elementAt(i)).longValue();

      return returnOBIDs;
   }

  /**
   * Reads the ids of the selected rows, in the order `getSelectedRows` returns them.
   */
  public long[] getSelectedOBIDs(boolean allowDuplicate) {
    
      int[] selectedRows = view_.getSelectedRows();

      return getOBIDs(selectedRows, allowDuplicate);

   }

   /**
    * The "OB ID" cell must hold an Integer and the "Type" cell a non-null String. Type "O" maps
    * the table id with the ObservationBlock class, and any other type with the CalibrationBlock
    * class. Each class is looked up once and cached in a static field.
    */
   public long getOBID(int row){
     //this could be a problem with int<-->long conversion

     Integer value = (Integer)view_.getValueAt(row,"OB ID");
     String type = (String)view_.getValueAt(row,"Type");
     
      if (type.equals("O")){
        return Config.getCfg().tableToUniqueId(value.longValue(),
            ((observationBlockClass == null) ?
            (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")) :
            observationBlockClass));
      }
      else 
        return Config.getCfg().tableToUniqueId(value.longValue(),
          ((calibrationBlockClass == null) ?
          (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")) :
          calibrationBlockClass));
   }

   /**
    * The same ordering and duplicate rules as `getAllOBsId`, applied only to the given rows.
    */
   public long[] getOBIDs(int[] rows, boolean allowDuplicate){

     Vector v = new Vector();
     for(int i=0; i < rows.length; i++){
       Long value = new Long(getOBID(rows[i]));
       if(allowDuplicate || !v.contains(value))
	 v.addElement(value);
     }

     long[] returnOBIDs = new long[v.size()];
     for(int i=0; i < v.size(); i++)
       returnOBIDs[i] = ((Long)v.elementAt(i)).longValue();
     
     return returnOBIDs;
   }
     
   

  public void startQuery() {
    view_.sqlStartAction();
  }
  

  /**
   * Adds the default columns of the configuration report table.
   */

  public void addDefaultColumns ()
                    throws NotBoundException, 
                    MalformedURLException,
                    SQLException,
                    RemoteException 
  {


    // Registers seven columns on `cr_table` in display order. The labels "OB ID" and "Type" are
    // the keys `getOBID` reads, so renaming them breaks every row lookup. Only ProgID passes an
    // explicit value class, String.
    String column_name, label_name;
    DbbSqlChunk c;

    column_name = "ob_id";label_name = "OB ID";
    c = new DbbSqlChunk( cr_table, column_name, label_name);
    engine_.addDefaultColumnsChunk(c);

    column_name = "ob_type";label_name = "Type";
    c = new DbbSqlChunk( cr_table, column_name, label_name);
    engine_.addDefaultColumnsChunk(c);

    column_name = "ob_status";label_name = "Status";
    c = new DbbSqlChunk( cr_table, column_name, label_name);
    engine_.addDefaultColumnsChunk(c);

    column_name = "progid";label_name = "ProgID";
    c = new DbbSqlChunk( cr_table, column_name, label_name, (stringClass == null) ?
        (stringClass = classForName("java.lang.String")) : stringClass );
    engine_.addDefaultColumnsChunk(c);

    column_name = "item_name";label_name = "OB Name";
    c = new DbbSqlChunk( cr_table, column_name, label_name);
    engine_.addDefaultColumnsChunk(c);

    column_name = "ra";label_name = "RA";
    c = new DbbSqlChunk( cr_table, column_name, label_name);
    engine_.addDefaultColumnsChunk(c);

    column_name = "config_idx";label_name = "Configuration";
    c = new DbbSqlChunk( cr_table, column_name, label_name);
    engine_.addDefaultColumnsChunk(c);
  }

    public void buildSort(){
	// One arrow button each for config_idx, ob_id and ra, added in that order, and the panel is
	// placed on the west side of the view.
	DbbPanel panel = new DbbPanel("Sorting Criteria", 1);
	
	//the configuration index
	String label_name = "Configuration Idx" ;
	String column_name = "config_idx" ;
	DbbSqlChunk c = new DbbSqlChunk (cr_table, column_name, label_name);

	DbbArrowButton w = new DbbArrowButton(label_name,c, 1);
	panel.addWidget(w);
	w.actionPerformed(new ActionEvent(this,0,null)); //necessary to "process" buttons
	
	//the OBID
	label_name = "OB ID" ;
	column_name = "ob_id" ;
	c = new DbbSqlChunk (cr_table, column_name, label_name);
	w = new DbbArrowButton(label_name,c, 1);
	panel.addWidget(w);
        w.actionPerformed(new ActionEvent(this,0,null) ); //necessary to "process" buttons
	
	//the RA
	label_name = "RA" ;
	column_name = "ra" ;
	c = new DbbSqlChunk (cr_table, column_name, label_name);
	w = new DbbArrowButton(label_name,c, 1);
	panel.addWidget(w);
	w.actionPerformed(new ActionEvent(this,0,null)); //necessary to "process" buttons
	
	view_.setSortPanel(panel,"West", true);
    }

   /**
    * If the flag is already set, this only empties the table. Otherwise it runs the CREATE on a
    * pooled connection from the ObservationBlock database URL. The flag is set only when the
    * statement succeeds, and an SQLException gives false. The connection goes back to the pool in
    * every case.
    */
   public static boolean createConfigReportTable() {
      if (configReportTempTableSetup) {
          return emptyConfigReport();
      }

      stdlog_.debug("Creating config report");
      Connection con = null;
      boolean rc = true;
      try {
          // Column names and order match the chunks in `addDefaultColumns` and the insert in
          // `addToOBToConfigReportTable`.
          String sqlText = "create table #tmp_config_report " +
                  " ( " +
                  " ob_id       int not null, " + 
                  " ob_type     char(1) not null, " + 
                  " ob_status   char(1) not null, " +
                  " progid      varchar(32) not null, " + 
                  " item_name   varchar(32) not null, " +
                  " ra          varchar(32), "  +
                  " config_idx  tinyint not null " +
                  ")";
          
          Config cfg = Config.getCfg();
          con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(
                      ObservationBlock.getSuffix()), cfg.getDbUserName(), 
                  cfg.getDbPassword());
          Statement stmt = con.createStatement();
          stdlog_.info(sqlText);
          stmt.executeUpdate(sqlText);
          stmt.close();
          configReportTempTableSetup = true;
      }
      catch (SQLException e) {
          rc = false;
          stdlog_.error("Failed to create config report table. " + e.toString());
          configReportTempTableSetup = false;
      }
      finally {
          if (con != null) {
              ConnectionPool.getPool().releaseConnection(con);
          }
      }
      return rc;
  }

  /**
   * Returns false without touching the database if the table was never created; otherwise it
   * deletes every row and returns false only on an SQLException.
   */
  public static boolean emptyConfigReport() {
      if (!configReportTempTableSetup) {
          return false;
      }

      stdlog_.debug("Adding to config report");
      Connection con = null;
      boolean rc = true;
      try {
          Config cfg = Config.getCfg();
          con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(
                      ObservationBlock.getSuffix()), cfg.getDbUserName(), 
                  cfg.getDbPassword());
          Statement stmt = con.createStatement();
          stmt.executeUpdate( "delete from #tmp_config_report");
          stmt.close();
      }
      catch (SQLException e) {
          rc = false;
          stdlog_.error("Failed to empty config report: " + e.toString());
      }
      finally {
          if (con != null) {
              ConnectionPool.getPool().releaseConnection(con);
          }
      }
      return rc; 
  }

    /**
     * Inserts one row; it returns false if the table was never created or the insert fails.
     * Parameters bind to placeholders 1 to 7 in declaration order.
     */
    public static boolean addToOBToConfigReportTable(int obid, String obtype, String obstatus, String progId, String obName, String ra, int configIdx) {
        if (!configReportTempTableSetup) {
            return false;
        }

        if (ra == null)
        {
            // A null RA is stored as an empty string.
            ra = "";
        }
        stdlog_.debug("Adding to config report");
        Connection con = null;
        boolean rc = true;
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(
                        ObservationBlock.getSuffix()), cfg.getDbUserName(), 
                    cfg.getDbPassword());
            PreparedStatement stmt = con.prepareStatement( "insert #tmp_config_report " + 
             " ( ob_id, ob_type, ob_status, progid, item_name, ra, config_idx ) " +
             " values ( ?, ?, ?, ?, ?, ?, ? )"
        );
            stmt.setInt(1, obid);
            stmt.setString(2, obtype);
            stmt.setString(3, obstatus);
            stmt.setString(4, progId);
            stmt.setString(5, obName);
            stmt.setString(6, ra);
            stmt.setInt(7, configIdx);
            stmt.executeUpdate();
            stmt.close();
        }
        catch (SQLException e) {
            rc = false;
            stdlog_.error("Failed to insert into config report: " + e.toString());
        }
        finally {
            if (con != null) {
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
        return rc; 
    }    
    /**
     * Static initialisers run in textual order, so `configReportBrowserClass` is still null here;
     * `classForName` loads the class and caches it before the logger is made.
     */
    private static Logger stdlog_ = Logger.getLogger(ConfigReportBrowser.configReportBrowserClass == null ? 
        (ConfigReportBrowser.configReportBrowserClass = classForName("org.renvivel.ohs.phase2.apps.ot.gui.ConfigReportBrowser")) :
        ConfigReportBrowser.configReportBrowserClass);
    /**
     * Class objects cached lazily by the ternary expressions that use them; each stays null until
     * first needed.
     */
    static Class configReportBrowserClass;
    static Class observationBlockClass;
    static Class calibrationBlockClass;
    static Class stringClass;

    /**
     * Turns the checked ClassNotFoundException into `NoClassDefFoundError`, so lookups can sit
     * inside field initialisers and expressions.
     */
    static Class classForName (String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        
    }

    /**
     * Keeps `currentRow_` and the execute button in step with the view's selection.
     */
    private class TableListSelectionListener implements ListSelectionListener{

    public TableListSelectionListener(){}

    public void valueChanged(ListSelectionEvent ev){
      // Events fired mid-drag are ignored; only the final selection is handled.
      if(ev.getValueIsAdjusting())
	return;
      
      ListSelectionModel lsm = (ListSelectionModel)ev.getSource();
      // The lowest selected index, or -1 when nothing is selected, which leaves the button
      // disabled.
      currentRow_ = lsm.getMinSelectionIndex();
      
      if (lsm.isSelectionEmpty() || currentRow_ < 0) {
	  ConfigReportBrowser.this.setEnabled(false);
      }
      else{
	  ConfigReportBrowser.this.setEnabled(true);
      }
    }
  }

}
