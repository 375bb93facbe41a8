/*
 * Builds a Swing window for querying observation and calibration blocks in the repository database
 * and acting on the rows the query returns. The constructor runs a fixed sequence. It first fills
 * three static panels: column checkboxes, selection criteria and sort buttons. It then adds the
 * summary buttons, builds the menu bar, wires listeners and finally packs and shows the frame. Row
 * actions (append to an open queue view, mark status, mark readme status, delete, report holding
 * queues) all read the selection through getSelectedOBsId, which relies on the "OB ID", "Type" and
 * "Status" columns being present. Actions that change data store the selected row in currentRow_
 * and rerun the query; QueryTerminatedListener then reselects that row and scrolls to it.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbaseDec;
import org.renvivel.ohs.core.dbb.client.DbaseRA;
import org.renvivel.ohs.core.dbb.client.DbbAirmassTextField;
import org.renvivel.ohs.core.dbb.client.DbbArrowButton;
import org.renvivel.ohs.core.dbb.client.DbbCheckBox;
import org.renvivel.ohs.core.dbb.client.DbbComboBox;
import org.renvivel.ohs.core.dbb.client.DbbCoordinateTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecTimeTextField;
import org.renvivel.ohs.core.dbb.client.DbbExecutionTime;
import org.renvivel.ohs.core.dbb.client.DbbFliTextField;
import org.renvivel.ohs.core.dbb.client.DbbHHMMDateTime;
import org.renvivel.ohs.core.dbb.client.DbbISODateTime;
import org.renvivel.ohs.core.dbb.client.DbbIntegerTextField;
import org.renvivel.ohs.core.dbb.client.DbbMoonAngularTextField;
import org.renvivel.ohs.core.dbb.client.DbbPanel;
import org.renvivel.ohs.core.dbb.client.DbbSeeingTextField;
import org.renvivel.ohs.core.dbb.client.DbbSelectionList;
import org.renvivel.ohs.core.dbb.client.DbbSiderealTime;
import org.renvivel.ohs.core.dbb.client.DbbStrehlRatioTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextField;
import org.renvivel.ohs.core.dbb.client.DbbTextFieldPattern;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.dbb.client.DelConfigAction;
import org.renvivel.ohs.core.dbb.client.DismissAction;
import org.renvivel.ohs.core.dbb.client.MoonDistance;
import org.renvivel.ohs.core.dbb.client.SaveConfigAction;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.BetweenChunkGroup;
import org.renvivel.ohs.core.dbb.sql.CyclingMaxMinChunk;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminated;
import org.renvivel.ohs.core.dbb.sql.DbbQueryTerminatedListener;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.NotASCIIException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.CommentType;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskStatusType;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.ProcessExtraConstraints;
import org.renvivel.ohs.persistence.dbase.phase2.QueueManager;
import org.renvivel.ohs.phase2.actions.ExportBOAction;
import org.renvivel.ohs.phase2.actions.ShowFindingChartsAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ExecutionSequenceAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.dbb.BrowserConfig;
import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;

/**
 * Used to display query results from Repository DB
 */
public class RepositoryBrowserView extends JFrame {
    
    public final static String cvsID_ = "$Id: RepositoryBrowserView.java,v 1.69.2.2 2007/10/23 08:09:12 jdoe Exp $";
    
    
    /**
     * Shared class-level logger for the window, its inner listeners and the error paths that only
     * log.
     */
    static Logger stdlog_ = Logger.getLogger(RepositoryBrowserView.class);
    
    
    /*=============================== PRIVATE ========================  */
    /** Append command button */
    private JButton appendOBsButton;
    
    /** Status command button */
    private JButton statusButton;
    
    /** Readme status command button */
    private JButton readmeStatusButton;
    
    /** OB History action */
    private JButton obHistroyBtn;
    
    /** Finding Charts button */
    private JButton findingCharts = new JButton("Finding Chart(s)");
    
    /** Execution sequence command button */
    private JButton executionButton;
    
    /** Action to show finding charts */
    private ShowFindingChartsAction showFindingChartsAction_;
    
    /** Singleton instance */
    private static RepositoryBrowserView repView_;
    
    /** Action to default the menu settings*/
    ActionSuperclass actionMenuDefault_;
    
    /** DBB view */
    private OTDbbView view_;
    
    /** Access to the underlying Table is useful for building Menus */
    private JTable table_;
    
    /** Text window for listing queues holding OBs */
    private TextDisplayWidget queueHoldingView = new TextDisplayWidget("Queues holding OBs",
    true, false, true);
    
    /** For repositioning of view */
    private int currentRow_ = 0;
    
    
    /**
     * The three panels are static, so every instance shares them; ConfigValuesAction and the
     * Options menu actions read and write them, and building a second window would replace the
     * first window's panels.
     */
    static DbbPanel colPanel_;
    static DbbPanel rowPanel_;
    static DbbPanel sortPanel_;
    static DbbPanel menuPanel_;
    
    
    /** keyword for user configuration file */
    protected String CONFIG_KEYWORD = "REPOSITORYBROWSER.CONFIG.CONFIGMENU";
    
    /** Default name for saved menu */
    protected final String DEFAULT_REQUEST = "Save As Default";
    
    /** Name of user configuration file */
    String userConfigFile_ = null;
    
    
    /**
     * Kept in a field so the close handler that disposes the frame stays reachable after
     * addActions returns.
     */
    private WindowAdapter wl = null;
    
    
    /**
     * obIDChunk is registered with the SQL engine as a default column; the two mask-table chunks
     * start inactive and the channel chunk is shared with maskChannelBox.
     */
    private DbbSqlChunk obIDChunk;
    private DbbSqlChunk obIDMaskChunk;
    private DbbSqlChunk adpMaskChunk;
    private DbbSqlChunk maskStatusSortChunk;
    /**
     * These three boxes are read by MaskInfoDbbCheckBox.itemStateChanged, so they must be assigned
     * in buildColumns before any item event can fire on the mask status box.
     */
    private DbbCheckBox maskStatusBox;
    private DbbCheckBox maskSlotNumBox;
    private DbbCheckBox maskChannelBox;
    
    /**
     * Helper that builds the shared Reports, finding-chart print, ephemeris and readme menus for
     * this frame; it is created before buildMenus runs.
     */
    private MenuCreator otMenu;
    
    /**
     * Constructor
     */
    public RepositoryBrowserView() throws ObjectIOException{
        // The steps below depend on each other in this order: the panels must exist before the
        // buttons are added, the buttons before addActions attaches listeners to them, and the
        // menu bar before packView sizes the frame.
        try {
            // The DBB view is created first because every later step reaches its SQL engine, table
            // or summary button bar through view_.
            view_ = new OTDbbView();
            otMenu = new MenuCreator(this);
            
            buildDbbView();
            initFirst();
            buildMenus(view_.getJTable());
            addActions();
            packView();
        } catch (java.rmi.RemoteException e) {
            throw new ObjectIOException(e);
        } catch (java.net.MalformedURLException e) {
            throw new ObjectIOException(e);
        } catch (java.rmi.NotBoundException e) {
            throw new ObjectIOException(e);
        } catch(java.sql.SQLException e) {
            throw new ObjectIOException(e);
        }
    }
    
    
    /**
     * Runs last in the constructor, so the window only appears once all its panels, buttons and
     * menus are in place.
     */
    private void packView() {
        
        pack();
        setVisible(true);
        setTitle("Repository Browser");
        // table_ is assigned only here, after the listeners are attached. Listener code that uses
        // it as a dialog parent only runs on user action, and by then the constructor has
        // finished.
        table_ = view_.getJTable();
        
    }
    
    /**
     * Attaches the mouse and action listeners to the buttons made in initFirst, adds the DBB view
     * to the content pane and installs the close behaviour. Any button dereferenced here must
     * already have been created.
     */
    private void addActions() {
        // The Append, Mark Status and Readme Status buttons use mouse listeners rather than action
        // listeners so that a popup can open at the press position. readmeStatusButton is always
        // created, even when it is not added to the bar.
        statusButton.addMouseListener(new StatusPopupListener());
        readmeStatusButton.addMouseListener(new ReadmeStatusPopupListener());
        appendOBsButton.addMouseListener(new PopupListener());
        // executionButton is created in initFirst only under the same mask-tracker condition, so
        // these two checks have to stay identical or this line would dereference a null button.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED"))
            executionButton.addActionListener(
            new ExecutionSequenceAction(view_,  view_.getJTable(), "Execution Sequence"));
        // This listener is what restores the remembered row after each query that markStatus,
        // markReadmeStatus or deleteOB starts.
        view_.getDbbView().addQueryTerminatedListener(new QueryTerminatedListener());
        view_.getJTable().addMouseListener(new RightClickStatusPopupListener());
        getContentPane().add(view_.getDbbView());
        
        // When a default configuration action has been set, it is applied once with a synthetic
        // event so the panels open with the saved default column, row and sort settings.
        if(actionMenuDefault_ != null)
            actionMenuDefault_.actionPerformedImpl(new ActionEvent(actionMenuDefault_, 0, ""));
        
        
        // Closing is left to the window listener below, which logs the event before disposing the
        // frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        wl = new WindowAdapter(){
            public void windowClosing(java.awt.event.WindowEvent e) {
                stdlog_.warn("OT browser closing");
                dispose();
            }
        };
        
        addWindowListener(wl);
        
    }
    
    
    /**
     * Adds the menus to the frame's menu bar in this order: File, Edit, Reports, finding-chart
     * printing, the ephemeris and readme menus when mask tracking is off, and Options last. The
     * Options menu is only added when optionsSetup succeeds.
     */
    private void buildMenus(JComponent comp) throws ObjectIOException {
        
        createFileMenu();
        createEditMenu();
        
        createReportsMenu(view_, comp);
        otMenu.createFCPrintMenu(view_, comp);
        // In mask-tracker mode the ephemeris and readme menus are left out, matching the Ephemeris
        // File column and Execution Sequence button, which are left out under the same flag.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            otMenu.createEphFileMenu(view_, comp);
            otMenu.createReadmeMenu(view_, comp);
            
        }
        
        createOptionsMenu();
        
        
    }
    
    
    /**
     * Creates the summary buttons and adds them to the DBB view. Buttons appear in the order they
     * are added: Append, Mark Status, Readme Status (only with USD enabled), OB History, Execution
     * Sequence (only without mask tracking) and Finding Chart(s).
     */
    private void initFirst() throws java.sql.SQLException {
        view_.getDbbView().getSqlEngine();
        
        
        appendOBsButton = new JButton("Append");
        
        view_.getDbbView().addSummaryButton(appendOBsButton);
        statusButton = new JButton("Mark Status");
        view_.getDbbView().addSummaryButton(statusButton);
        
        readmeStatusButton = new JButton("Readme Status");
        // The button is always constructed but only shown with USD enabled, so addActions can
        // attach its listener without a null check.
        if (AppConfig.getAppConfig().getBoolean("USD.ENABLED"))
            view_.getDbbView().addSummaryButton(readmeStatusButton);
        
        // obHistory Button
        JButton obHistroyBtn = new JButton("OB History");
        OBHistoryAction obHistoryAction = new OBHistoryAction(view_);
        obHistroyBtn.addActionListener(obHistoryAction);
        view_.getDbbView().addSummaryButton(obHistroyBtn);
        
        // The same flag test appears in addActions, and the button field stays null whenever this
        // branch is skipped.
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            executionButton = new JButton("Execution Sequence");
            view_.getDbbView().addSummaryButton(executionButton);
            
        }
        // The Finding Charts button
        view_.getDbbView().addSummaryButton(findingCharts);
        // The finding-chart action receives the view and this frame, and reads the OBs from the
        // database media when the button is pressed.
        showFindingChartsAction_ = new ShowFindingChartsAction(Media.DBASE, view_, this, false);
        findingCharts.addActionListener(showFindingChartsAction_);
        
    }
    
    /**
     * Fills the static column, row and sort panels and registers each one with the DBB view. Each
     * builder replaces the matching static panel, so this must run before anything reads
     * colPanel_, rowPanel_ or sortPanel_.
     */
    protected  void buildDbbView()
    throws java.rmi.NotBoundException,java.net.MalformedURLException,
    java.sql.SQLException,java.rmi.RemoteException {
        
        // Column information for the Column SQL chunk
        buildColumns();
        buildRows();
        buildSort();
        
    }
    
    public void addNotify() {
        super.addNotify();
        
    }
    
    /**
     * Prints a marker to standard output when the frame is garbage collected, then defers to the
     * superclass.
     */
    public void finalize() throws Throwable {
        System.out.println("FINALIZE - - ot.gui.RepositoryBrowser - - FINALIZE");
        super.finalize();
    }
    
    // ===================== Reports Menu ====================
    public void createReportsMenu(ObjectContainer objectContainer, JComponent comp) {
        
        // The shared reports are built first. The Show Queues item is then added to the same
        // Reports menu, so it appears after the items built by otMenu.
        otMenu.createReportsMenu(objectContainer, comp);
        
        JMenu reportsMenu = MenuUtils.getMenu(this, "Reports");
        // The item reports which queues hold the currently selected OBs, using the text window
        // created with the frame.
        JMenuItem showMenuItem = new JMenuItem("Show Queues");
        reportsMenu.add(showMenuItem);
        
        showMenuItem.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                viewQueuesHoldingOBs();
            }
        }
        );
        
    }
    
    
    
    /**
     * Builds the File menu with Dismiss (Ctrl+W), Delete OB(s) from all Queues, Delete OB(s) and
     * Export. Each delete item goes to a private method that asks for confirmation before doing
     * anything.
     */
    public void createFileMenu()  throws ObjectIOException  {
        
        JMenu fileMenu = MenuUtils.getMenu(this , "File");
        JMenuItem mnItem = fileMenu.add(new DismissAction(this));
        mnItem.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK, false));
        // getJMenuBar must already return a bar at this point, otherwise the add call fails; the
        // menu is fetched through MenuUtils before this step.
        JMenuBar mb =  getJMenuBar();
        mb.add(fileMenu);
        
        JMenuItem deleteFromAllMenuItem = new JMenuItem("Delete OB(s) from all Queues");
        
        JMenuItem deleteMenuItem = new JMenuItem("Delete OB(s)");
        
        JMenuItem exportMenuItem = new JMenuItem("Export...");
        // Export reads its rows from the DBB table and its objects from the database media.
        exportMenuItem.addActionListener(new ExportBOAction(Media.DBASE, view_.getJTable(),
        view_, "Export...", true));
        
        fileMenu.add(deleteFromAllMenuItem);
        fileMenu.add(deleteMenuItem);
        fileMenu.add(exportMenuItem);
        
        deleteMenuItem.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteOB();
            }
        }
        );
        
        deleteFromAllMenuItem.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                deleteQueuesReference();
            }
        }
        );
    }
    
    /**
     * Builds the Edit menu with a single Select All item bound to Ctrl+A.
     */
    public void createEditMenu()  throws ObjectIOException  {
        
        // Edit Menu
        JMenu fileMenu = MenuUtils.getMenu(this, "Edit");
        
        // Register a listener for the Select All menu option
        JMenuItem selectAllMenuItem = new JMenuItem("Select All");
        fileMenu.add(selectAllMenuItem);
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false));
        selectAllMenuItem.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent ev){
                ListSelectionModel lsm = view_.getJTable().getSelectionModel();
                // Selects the whole table from row 0 to the last row. For example, with 5 rows the
                // interval is 0..4.
                lsm.addSelectionInterval(0, view_.getJTable().getRowCount()-1);
            }
        }
        );
        JMenuBar mb =  getJMenuBar();
        mb.add(fileMenu);
        
    }
    
    
    /**
     * Operations common to cretion of all options, must be called first
     * @return true if all setup ok, or false if operation failed
     */
    protected  boolean optionsSetup() {
        OHSConfig config = OHSConfig.getInstance();
        AppConfig appConfig = AppConfig.getAppConfig();
        
        // In mask-tracker mode the settings are stored under a separate keyword. Because
        // CONFIG_KEYWORD is a field, the change also applies to the save and delete actions that
        // createOptionsMenu builds afterwards.
        if (AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            CONFIG_KEYWORD = "MTREPOSITORYBROWSER.CONFIG.CONFIGMENU";
        }
        
        try {
            // Get the option directory
            String optionDir = appConfig.getOptionDir();
            // Missing option directory or missing file name both end the setup with false, and the
            // Options menu is then not built.
            if((optionDir != null) && (optionDir.length() > 0)) {
                
                // Get the name of the user configuration file and open it's contents.
                String fileName = config.getValue(CONFIG_KEYWORD);
                if((fileName != null) && (fileName.length() > 0)) {
                    // The user file path is the option directory joined with the configured name,
                    // for example "opts" and "rb.cfg" give "opts" + File.separator + "rb.cfg".
                    userConfigFile_ = optionDir + File.separator + fileName;
                    // Loading the file makes its saved menu settings available through OHSConfig
                    // under CONFIG_KEYWORD.
                    config.addParamfile(userConfigFile_);
                    
                } else
                {return false;}
                
            }
            else
            {return false;}
        } catch(Exception e){
            // A lookup that fails before the file path is known ends the setup.
            if (userConfigFile_ == null) {
                // Without a path there is no file to create, so the failure cannot be recovered
                // here.
                return false;
            }
            stdlog_.info("File: "+userConfigFile_+" does not exist.");
            try{
                // The path is known but loading failed, so an empty file holding a single blank
                // line is written and loaded again. The next save then has a file to write into.
                // Any failure to create or reload it returns false.
                PrintWriter out = new PrintWriter(new FileWriter(userConfigFile_));
                stdlog_.info("File: "+userConfigFile_+" created.");
                out.println("");
                out.close();
                
                //Refill parameters in order to associate new empty file
                config.addParamfile(userConfigFile_);
            }
            catch( FileNotFoundException e2) { return false; }
            catch( NotASCIIException e2) { return false; }
            catch ( IOException e2) { return false; }
        }
        return true;
    }
    
    /**
     * Create a standard item menu in the specified menu using the saved widget column, row and sorted
     * settings.
     */
    public void createOptionsMenu() throws ObjectIOException  {
        
        // The whole Options menu depends on optionsSetup, which also sets userConfigFile_ and
        // possibly CONFIG_KEYWORD; both are passed to the actions below.
        if(optionsSetup()) {
            JMenu optionsMenu = MenuUtils.getMenu(this, "Options");
            
            // Add a save action to the menu
            JMenuItem saveMenuItem = null;
            
            // Both save actions receive all three static panels so they can record the current
            // column, row and sort widget values. The second one uses DEFAULT_REQUEST as its name,
            // so it saves the settings under the default name.
            SaveConfigAction confAction =
            new SaveConfigAction(this, optionsMenu, rowPanel_, colPanel_, sortPanel_,
            CONFIG_KEYWORD, userConfigFile_, "Save settings", true);
            optionsMenu.add(confAction);
            
            // Add the default save settings action
            confAction = new SaveConfigAction(this, optionsMenu, rowPanel_, colPanel_, sortPanel_,
            CONFIG_KEYWORD, userConfigFile_, DEFAULT_REQUEST, true);
            optionsMenu.add(confAction);
            
            // Add a delete settings action to the menu
            DelConfigAction delAction =new DelConfigAction(this, optionsMenu, CONFIG_KEYWORD,
            userConfigFile_, "Delete Settings", true);
            // The delete action shares the menu map of the default save action, so deleting a
            // saved setting and adding one both work on the same set of menu entries.
            delAction.setMenuMap(confAction.getMenuMap());
            optionsMenu.add(delAction);
            optionsMenu.addSeparator();
            
            // Adds the already saved configurations under CONFIG_KEYWORD as menu items below the
            // separator.
            confAction.addMenus(CONFIG_KEYWORD);
            
            JMenuBar mb =  getJMenuBar();
            mb.add(optionsMenu);
        }
        
    }
    
    /**
     * Turns one saved configuration node into a menu action by taking its "cols", "rows" and
     * "sort" children. When the action runs, it pushes those values into the three static panels.
     */
    ActionSuperclass getMenuSetUpFromConfig(GTreeNode menu, String menuName) {
        
        GTreeNode colWidgets = menu.getChild("cols");
        GTreeNode rowWidgets = menu.getChild("rows");
        GTreeNode sortWidgets = menu.getChild("sort");
        
        
        ConfigValuesAction action = new ConfigValuesAction(this, menuName,
        colWidgets, rowWidgets, sortWidgets);
        return action;
        
    }
    
    
    
    /**
     * Gives other classes access to the DBB view that holds the query engine, the panels and the
     * result table.
     */
    public DbbView getDbbView() {return view_.getDbbView();}
    
    /**
     * Column information for the Column SQL chunk
     */
    private void  buildColumns()
    throws java.rmi.NotBoundException,java.net.MalformedURLException,
    java.sql.SQLException,java.rmi.RemoteException {
        
        // Column checkboxes add their SQL chunk to the select list when ticked; each chunk names a
        // table from BrowserConfig, a column, the header label and sometimes a value class or SQL
        // wrapper.
        colPanel_ = new DbbPanel("Selected Columns", 9);
        
        //Sql engine
        DbbSqlEngine engine = view_.getDbbView().getSqlEngine();
        
        // The header labels "OB ID", "Type" and "Status" are what getSelectedOBsId and containOB
        // look up cells by, so renaming them here would break selection handling.
        String label_name = "OB ID";
        String column_name = "ob_id";
        obIDChunk = new DbbSqlChunk(BrowserConfig.ob ,
        column_name, label_name );
        // Both mask-table chunks start inactive, so they add nothing to a query until something
        // activates them. adpMaskChunk is the chunk behind the Channel checkbox created further
        // down.
        obIDMaskChunk = new DbbSqlChunk(BrowserConfig.obsblk_masks_table ,
        column_name, label_name );
        adpMaskChunk = new DbbSqlChunk(BrowserConfig.obsblk_masks_table ,
        "adp_index", "Channel Number" );
        
        obIDMaskChunk.setActive(false);
        adpMaskChunk.setActive(false);
        
        // OB ID, Type and Status are registered as default columns on the engine instead of as
        // checkboxes, so the panel offers no box to remove them. This keeps the cells that the
        // selection code reads in every result.
        engine.addDefaultColumnsChunk(obIDChunk);
        
        column_name = "type";
        label_name = "Type";
        engine.addDefaultColumnsChunk(
        new DbbSqlChunk(BrowserConfig.ob ,
        column_name, label_name ));
        
        
        
        column_name = "status";
        label_name = "Status";
        engine.addDefaultColumnsChunk(new DbbSqlChunk(BrowserConfig.ob ,
        column_name, label_name ));
        
        
        column_name = "item_name";
        label_name = "OB Name";
        DbbSqlChunk c = new  DbbSqlChunk(BrowserConfig.ob,
        column_name, label_name);
        DbbCheckBox w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        column_name = "userComments";
        label_name = "OB Comment";
        c = new DbbSqlChunk(BrowserConfig.ob,
        column_name, label_name,CommentType.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        column_name = "inst_comments";
        label_name = "Inst Comment";
        c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name,CommentType.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        
        label_name = "ProgID";
        column_name = "progid";
        c = new DbbSqlChunk(BrowserConfig.sr ,
        column_name, label_name, String.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "UserName";
        column_name = "username";
        c = new DbbSqlChunk(BrowserConfig.accounts ,
        column_name, label_name, "rtrim(@column@)");
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "LastName";
        column_name = "last_name";
        c = new DbbSqlChunk(BrowserConfig.profiles ,
        column_name, label_name, "rtrim(@column@)");
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        label_name = "Target";
        column_name = "item_name";
        c = new DbbSqlChunk(BrowserConfig.tp ,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "RA";
        column_name = "ra";
        c = new DbbSqlChunk(BrowserConfig.tp ,
        column_name, label_name, DbaseRA.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        
        label_name = "Dec";
        column_name = "dec";
        c = new DbbSqlChunk(BrowserConfig.tp ,
        column_name, label_name, DbaseDec.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        
        label_name = "OptElem";
        column_name = "value";
        c = new DbbSqlChunk(BrowserConfig.pa ,
        column_name, label_name);
        // The OptElem checkbox carries two chunks: the parameter value column, plus a condition
        // chunk on subtype using ">" with the value "0". If the operator cannot be built, the
        // error is only logged and the condition chunk gets a null operator.
        w = new DbbCheckBox(label_name, c);
        
        DbbSqlOperator op = null;
        
        try {
            op = new DbbSqlOperator(">");
        } catch (Exception e) {
            stdlog_.error(e);
        }
        
        column_name = "subtype";
        c = new DbbSqlChunk(BrowserConfig.pa, column_name, op, Integer.class);
        c.setValue("0");
        
        w.addSqlChunk(c);
        
        colPanel_.addWidget(w);
        
        label_name = "Instrument";
        column_name = "instrument";
        c = new DbbSqlChunk(BrowserConfig.od ,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        label_name = "IP Version";
        column_name = "ipversion";
        c = new DbbSqlChunk(BrowserConfig.od ,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "UsrP";
        column_name = "userPriority";
        c = new DbbSqlChunk(BrowserConfig.ob ,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "Templ";
        column_name = "item_name";
        c = new DbbSqlChunk(BrowserConfig.ts ,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        label_name = "Seeing";
        column_name = "seeing";
        c = new DbbSqlChunk(BrowserConfig.cs ,column_name,label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "SkyTran";
        column_name = "sky_transparency";
        c = new DbbSqlChunk(BrowserConfig.cs ,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        label_name = "Airmass";
        column_name = "airmass";
        c = new DbbSqlChunk(BrowserConfig.cs ,column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "FLI";
        column_name = "fli";
        c = new DbbSqlChunk(BrowserConfig.cs , column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "MoonDis";
        column_name = "moon_distance";
        c = new DbbSqlChunk(BrowserConfig.cs ,
        column_name, label_name, MoonDistance.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        
        label_name = "Strehl";
        column_name = "strehl_ratio";
        c = new DbbSqlChunk(BrowserConfig.cs , column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "RankClass";
        column_name = "rank_class";
        c = new DbbSqlChunk(BrowserConfig.sr ,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "QC Grade";
        column_name = "obs_grade";
        colPanel_.addWidget(new DbbCheckBox(label_name, new DbbSqlChunk(BrowserConfig.ob , column_name, label_name)));
        colPanel_.addWidget(w);
        
        label_name = "Queue Id";
        column_name = "sch_id";
        c = new DbbSqlChunk(BrowserConfig.sc,
        column_name, label_name, Integer.class);
        w= new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "Finding Charts";
        column_name = "fc_name";
        c = new DbbSqlChunk(BrowserConfig.finds_view,
        column_name, label_name);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        if (!AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED")) {
            label_name = "Ephemeris File";
            column_name = "file_name";
            c = new DbbSqlChunk(BrowserConfig.ephemeris_file,
            column_name, label_name, String.class);
            w= new DbbCheckBox(label_name, c);
            colPanel_.addWidget(w);
        }
        
        if (AppConfig.getAppConfig().getBoolean("USD.ENABLED")) {
            label_name = "Readme Version";
            column_name = "version";
            c = new DbbSqlChunk(BrowserConfig.readme,
            column_name, label_name);
            w= new DbbCheckBox(label_name, c);
            colPanel_.addWidget(w);
            
            label_name = "Readme Status";
            column_name = "status";
            c = new DbbSqlChunk(BrowserConfig.readme,
            column_name, label_name);
            w= new DbbCheckBox(label_name, c);
            colPanel_.addWidget(w);
        }
        
        
        label_name = "ExecTime";
        column_name = "execution_time";
        c = new DbbSqlChunk(BrowserConfig.ob ,
        column_name, label_name, DbbExecutionTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        label_name = "Sidereal Time Start";
        column_name = "start_interval";
        c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view,
        column_name, label_name, DbbHHMMDateTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "Sidereal Time End";
        column_name = "end_interval";
        c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view,
        column_name, label_name, DbbHHMMDateTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        label_name = "Baseline";
        column_name = "baseline_name";
        c = new DbbSqlChunk(BrowserConfig.baselines,
        column_name, label_name);
        w= new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        
        column_name = "mask_status";
        label_name = "Mask Status";
        c = new DbbSqlChunk(BrowserConfig.masks_table,
        column_name, label_name, MaskStatusType.class);
        // Mask Status uses the subclass whose item handler sets the Channel box, so ticking it can
        // also bring in the channel column.
        maskStatusBox =new MaskInfoDbbCheckBox(label_name, c);
        colPanel_.addWidget(maskStatusBox);
        
        column_name = "mask_slot_num";
        label_name = "Mask Stot Num";
        c = new DbbSqlChunk(BrowserConfig.masks_table,
        column_name, label_name);
        maskSlotNumBox = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(maskSlotNumBox);
        
        column_name = "adp_index";
        label_name = "Channel";
        // The Channel box wraps adpMaskChunk, which starts inactive; its value is driven by
        // MaskInfoDbbCheckBox rather than only by the user.
        maskChannelBox = 	new DbbCheckBox(label_name, adpMaskChunk);
        colPanel_.addWidget(maskChannelBox);
        maskChannelBox.setEnabled(true);
        
        column_name = "bar_code";
        label_name = "Barcode";
        c = new DbbSqlChunk(BrowserConfig.masks_table,
        column_name, label_name, String.class);
        new DbbCheckBox(label_name,c);
        colPanel_.addWidget(new DbbCheckBox(label_name, c));
        
        label_name = "LastMod";
        column_name = "last_mod_date";
        c = new DbbSqlChunk(BrowserConfig.ob ,
        column_name, label_name, DbbISODateTime.class);
        w = new DbbCheckBox(label_name, c);
        colPanel_.addWidget(w);
        
        // The column panel is registered with the view at the "North" position, the same position
        // that buildRows uses for the criteria panel.
        view_.getDbbView().setColumnsPanel(colPanel_, "North");
        
    }
    
    /**
     * Row information for the Widget SQL chunk
     */
    private void buildRows() {
        // Each criterion pairs a widget with an SQL chunk that holds a table, a column, an
        // operator and a value class. The widget's value becomes the chunk's operand in the WHERE
        // clause.
        rowPanel_ = new DbbPanel("Selection Criteria", 5);
        
        // criteria
        
        DbbSqlOperator op_equal = null;
        DbbSqlOperator op_min = null;
        DbbSqlOperator op_max = null;
        DbbSqlOperator op_like = null;
        DbbSqlOperator op_in = null;
        DbbSqlOperator op_between = null;
        
        // All operators are built in one try block. If one constructor throws, the error is only
        // logged, and that operator and any later ones stay null and are handed to the chunks
        // below as null.
        try {
            op_equal = new DbbSqlOperator("=");
            op_min = new DbbSqlOperator("<=");
            op_max = new DbbSqlOperator(">=");
            op_like = new DbbSqlOperator("like");
            op_in = new DbbSqlOperator("in");
            op_between = new DbbSqlOperator("between");
            
            
        } catch (Exception e) {
            stdlog_.error(e);
        }
        
        
        // Period
        String label_name = "Period";
        String column_name = "period";
        DbbSqlChunk c = new DbbSqlChunk(BrowserConfig.sr, column_name, label_name, op_in, Integer.class);
        // List of periods from period 60 up to ten periods past the current one
        int lastPeriod_ = Period.getCurrentPeriod() + 10;
        int numPeriods = lastPeriod_ - 60 + 1;
        Integer [] periodArr = new Integer[numPeriods];
        for(int i = 0; i < numPeriods; i++)
            periodArr[i] = new Integer(i + 60);
        DbbSelectionList widget = new DbbSelectionList(label_name, c, periodArr);
        rowPanel_.addWidget(widget);
        
        
        
        // Program Id
        label_name = "Program ID";
        column_name = "progid";
        c = new DbbSqlChunk(BrowserConfig.sr, column_name, label_name, op_like, String.class);
        DbbTextField w = new DbbTextFieldPattern(label_name, c);
        rowPanel_.addWidget(w);
        
        // User name
        label_name = "UserName";
        column_name = "username";
        c = new DbbSqlChunk(BrowserConfig.accounts , column_name, label_name, op_like, String.class);
        w = new  DbbTextFieldPattern(label_name, c);
        rowPanel_.addWidget(w);
        // Users without superuser rights get their own username, padded with a space on each side,
        // fixed in the pattern field. The field is disabled, so their queries stay limited to that
        // account.
        if(!Config.getCfg().isSuperUser()) {
            w.set(" " + Config.getCfg().getUsername() + " ");
            w.setEnabled(false);
        }
        
        
        // Status
        label_name = " Status";
        column_name = "status";
        c = new DbbSqlChunk(BrowserConfig.ob, column_name, label_name, op_in, String.class);
        // Status entries show the database status strings and are labelled with
        // CalibrationBlock.markLabels, the same labels the Mark Status popup uses.
        DbbSelectionList status = new DbbSelectionList(label_name, c,
        CalibrationBlock.getStatusValues().valuesAsStrings(), CalibrationBlock.markLabels);
        rowPanel_.addWidget(status);
        
        
        //Instrument
        label_name = "Instrument";
        column_name = "instrument";
        c = new DbbSqlChunk(BrowserConfig.od , column_name, label_name, op_in, String.class);
        DbbSelectionList w1 = new DbbSelectionList(label_name, c,InstrumentList.getInstance().getInstrumentNames());
        rowPanel_.addWidget(w1,true);
        
        
        
        // Template
        label_name = "Template";
        column_name = "item_name";
        c = new DbbSqlChunk(BrowserConfig.ts , column_name, label_name, op_like, String.class);
        w = new DbbTextFieldPattern(label_name, c);
        rowPanel_.addWidget(w);
        
        
        //OptElem
        label_name = "OptElem";
        column_name = "subtype";
        c = new DbbSqlChunk(BrowserConfig.pm,  column_name, label_name, op_in, Integer.class);
        DbbSelectionList filter = new DbbSelectionList(label_name,c, Parameter.filters.valuesAsObjects(),Parameter.filters.keys());
        rowPanel_.addWidget(filter);
        
        // OB Name
        label_name = "OB Name";
        column_name = "item_name";
        c = new DbbSqlChunk(BrowserConfig.ob,
        column_name, label_name, op_like, String.class);
        w = new DbbTextFieldPattern(label_name, c);
        rowPanel_.addWidget(w);
        
        // OB ID range fields appear only in operations mode. The field labelled "OB ID Min" uses
        // ">=" and the max field uses "<=". For example, 100 and 200 select ob_id from 100 to 200.
        if(Config.getCfg().isInOperationsMode()) {
            // OB Id Min
            label_name = "OB ID Min";
            column_name = "ob_id";
            DbbSqlChunkGroupMember minOBId = new DbbSqlChunkGroupMember(BrowserConfig.ob,
            column_name, label_name, op_max, Integer.class);
            
            // OB Id Max
            DbbSqlChunkGroupMember maxOBId = new DbbSqlChunkGroupMember(BrowserConfig.ob,
            column_name, label_name, op_min, Integer.class);
            
            rowPanel_.addWidget(new DbbIntegerTextField(label_name,minOBId),true);
            
            label_name = "OB ID Max";
            column_name = "ob_id";
            rowPanel_.addWidget(new DbbIntegerTextField(label_name,maxOBId));
            
        }
        
        
        
        // Need to create a set of clored Chunks
        // Ra Min
        label_name = "RA min";
        column_name = "ra";
        // Here op_max is ">=" and op_min is "<=", so the lower-bound field gets ">=" and the upper
        // one "<=". For example, RA min 10h and RA max 12h keep rows with ra between them. The
        // CyclingMaxMinChunk object is not stored; only its construction with both members is done
        // here.
        DbbSqlChunkGroupMember min = new DbbSqlChunkGroupMember(BrowserConfig.tp,
        column_name, label_name, op_max, DbaseRA.class);
        
        DbbSqlChunkGroupMember max = new DbbSqlChunkGroupMember(BrowserConfig.tp,
        column_name, label_name, op_min, DbaseRA.class);
        
        // Create the clored chunks
        new CyclingMaxMinChunk(min, max);
        
        // The third argument is true for RA and false for the Dec fields below, so each coordinate
        // field knows which kind of angle it parses.
        rowPanel_.addWidget(new DbbCoordinateTextField(label_name,min, true),true);
        
        label_name = "RA max";
        column_name = "ra";
        rowPanel_.addWidget(new DbbCoordinateTextField(label_name,max,true));
        
        
        label_name = "Dec min";
        column_name = "dec";
        // Dec bounds use plain chunks, not group members, so each side is an independent
        // condition: Dec min gives dec >= value and Dec max gives dec <= value.
        c = new DbbSqlChunk(BrowserConfig.tp ,column_name, label_name, op_max, DbaseDec.class);
        rowPanel_.addWidget(new DbbCoordinateTextField(label_name,c,false));
        
        label_name = "Dec max";
        column_name = "dec";
        c = new DbbSqlChunk(BrowserConfig.tp ,column_name, label_name, op_min, DbaseDec.class);
        rowPanel_.addWidget(new DbbCoordinateTextField(label_name,c,false));
        
        
        // The remaining min/max pairs follow the same rule: the min field uses ">=" and the max
        // field "<=". The tooltips state the accepted ranges, for example airmass 1.0..5.0 and
        // moon distance 0..180.
        label_name = "Airmass min";
        column_name = "airmass";
        c = new DbbSqlChunk(BrowserConfig.cs,
        column_name, label_name, op_max, Double.class);
        DbbAirmassTextField airmassMin = new DbbAirmassTextField(label_name,c);
        airmassMin.setToolTipText("  Enter value within range: 1.0..5.0");
        
        rowPanel_.addWidget(airmassMin,true);
        
        label_name = "Airmass max";
        column_name = "airmass";
        c = new DbbSqlChunk(BrowserConfig.cs,
        column_name, label_name, op_min, Double.class);
        DbbAirmassTextField airmassMax =new DbbAirmassTextField(label_name,c);
        airmassMax.setToolTipText("  Enter value within range: 1.0..5.0");
        rowPanel_.addWidget(airmassMax);
        
        
        label_name = " Seeing min";
        column_name = "seeing";
        c = new DbbSqlChunk(BrowserConfig.cs,column_name,label_name,op_max,Double.class);
        DbbSeeingTextField seeingMin = new DbbSeeingTextField(label_name,c);
        seeingMin.setToolTipText("Enter value within range: 0.2..2.0");
        rowPanel_.addWidget(seeingMin);
        
        label_name = "Seeing max";
        column_name = "seeing";
        c = new DbbSqlChunk(BrowserConfig.cs, column_name, label_name, op_min, Double.class);
        DbbSeeingTextField seeingMax = new DbbSeeingTextField(label_name,c);
        seeingMax.setToolTipText("Enter value within range: 0.2..2.0");
        rowPanel_.addWidget(seeingMax);
        
        
        label_name = "MoonDis min";
        column_name = "moon_distance";
        c = new DbbSqlChunk(BrowserConfig.cs,
        column_name, label_name, op_max, Double.class);
        DbbMoonAngularTextField moonMin = new DbbMoonAngularTextField(label_name,c);
        moonMin.setToolTipText("Enter value within range: 0..180");
        rowPanel_.addWidget(moonMin,true);
        
        label_name = "MoonDis max";
        column_name = "moon_distance";
        c = new DbbSqlChunk(BrowserConfig.cs,
        column_name, label_name, op_min, Double.class);
        DbbMoonAngularTextField moonMax = new DbbMoonAngularTextField(label_name,c);
        moonMax.setToolTipText("Enter value within range: 0..180");
        rowPanel_.addWidget(moonMax);
        
        
        label_name = "FLI min";
        column_name = "fli";
        c = new DbbSqlChunk(BrowserConfig.cs, column_name,label_name,op_max,Double.class);
        DbbFliTextField fliMin = new DbbFliTextField(label_name,c);
        fliMin.setToolTipText("Enter value within range: 0.0..1.0");
        rowPanel_.addWidget(fliMin);
        
        label_name = "FLI max";
        column_name = "fli";
        c = new DbbSqlChunk(BrowserConfig.cs, column_name,label_name,op_min, Double.class);
        DbbFliTextField fliMax = new DbbFliTextField(label_name,c);
        fliMax.setToolTipText("Enter value within range: 0.0..1.0");
        rowPanel_.addWidget(fliMax);
        
        label_name = " ExecTime min";
        column_name = "execution_time";
        c = new DbbSqlChunk(BrowserConfig.ob,
        column_name, label_name, op_max, DbbExecutionTime.class);
        DbbExecTimeTextField execTimeMin =new DbbExecTimeTextField(label_name,c);
        execTimeMin.setToolTipText("Enter value within range: 00:00:00..23:59:59");
        rowPanel_.addWidget(execTimeMin, true);
        
        label_name = " ExecTime max";
        c = new DbbSqlChunk(BrowserConfig.ob,
        column_name, label_name, op_min, DbbExecutionTime.class);
        DbbExecTimeTextField execTimeMax =new DbbExecTimeTextField(label_name,c);
        execTimeMax.setToolTipText("Enter value within range: 00:00:00..23:59:59");
        rowPanel_.addWidget(execTimeMax);
        
        
        label_name = " Strehl min";
        column_name = "strehl_ratio";
        c = new DbbSqlChunk(BrowserConfig.cs,
        column_name, label_name, op_max, Double.class);
        DbbStrehlRatioTextField srMin =new DbbStrehlRatioTextField(label_name,c);
        srMin.setToolTipText("Enter value within range 0.0..99.99");
        rowPanel_.addWidget(srMin);
        
        label_name = " Strehl max";
        column_name = "strehl_ratio";
        c = new DbbSqlChunk(BrowserConfig.cs,
        column_name, label_name, op_min, Double.class);
        DbbStrehlRatioTextField srMax =new DbbStrehlRatioTextField(label_name,c);
        srMax.setToolTipText("Enter value within range 0.0..99.99");
        rowPanel_.addWidget(srMax);
        
        
        // The start interval must be at or after the entered time and the end interval at or
        // before the other, so the two fields together keep only intervals that fall inside the
        // given window, entered in ISO form.
        label_name = "Abs StartTime";
        column_name = "start_interval";
        c = new DbbSqlChunk(BrowserConfig.ti,
        column_name, label_name, op_max,DbbISODateTime.class );
        DbbTextField absST = new  DbbTextField(label_name, c);
        absST.setToolTipText("Enter ISO date+time string: yyyy-mm-ddThh:mm:ss");
        rowPanel_.addWidget(absST,true);
        
        label_name = "Abs EndTime";
        column_name = "end_interval";
        c = new DbbSqlChunk(BrowserConfig.ti,
        column_name, label_name, op_min, DbbISODateTime.class );
        DbbTextField absET = new DbbTextField(label_name, c);
        absET.setToolTipText("Enter ISO date+time string: yyyy-mm-ddThh:mm:ss");
        rowPanel_.addWidget(absET);
        
        if (Config.getCfg().isInOperationsMode()) {
            
            label_name = "Sidereal Min";
            column_name = "start_interval";
            // Both sidereal members use the "between" operator and are tied to one
            // BetweenChunkGroup. Each member is told its group, so the two entered values are
            // handled as one pair. This only exists in operations mode.
            DbbSqlChunkGroupMember minSTTime = new DbbSqlChunkGroupMember(BrowserConfig.sidereal_time_intervals_view,
            column_name, label_name, op_between, DbbSiderealTime.class);
            
            // Sidereal Time Max
            label_name = "Sidereal Max";
            column_name = "end_interval";
            DbbSqlChunkGroupMember maxSTTime = new DbbSqlChunkGroupMember(BrowserConfig.sidereal_time_intervals_view,
            column_name, label_name, op_between, DbbSiderealTime.class);
            
            BetweenChunkGroup clorChunk_2 = new BetweenChunkGroup(minSTTime, maxSTTime);
            minSTTime.setSqlChunkGroup(clorChunk_2);
            maxSTTime.setSqlChunkGroup(clorChunk_2);
            
            
            //Start Sidereal Time
            label_name = "Sidereal Min";
            DbbTextField dbField = new DbbTextField(label_name, minSTTime);
            rowPanel_.addWidget(dbField,true);
            dbField.setToolTipText(" Enter value between range : 00:00...23:59");
            
            //End Sidereal Time
            label_name = "Sidereal Max";
            dbField = new DbbTextField(label_name, maxSTTime);
            dbField.setToolTipText(" Enter value between range : 00:00..23:59");
            rowPanel_.addWidget(dbField);
            
        }
        
        label_name = "OB Type";
        column_name = "type";
        c = new  DbbSqlChunk(BrowserConfig.ob,
        column_name, label_name, op_equal, String.class);
        // The display and database arrays are paired by index, so "Observation" stores "O" and
        // "Calibration" stores "C". getSelectedOBsId tests the Type cell against "O".
        Object [] dbValues = {"O","C"};
        Object [] dispValues = {"Observation","Calibration"};
        DbbComboBox type = new DbbComboBox(label_name, c, dispValues, dbValues, true);
        rowPanel_.addWidget(type);
        
        
        
        label_name = "SkyTran";
        column_name = "sky_transparency";
        c = new DbbSqlChunk(BrowserConfig.cs,column_name, label_name, op_in, String.class);
        DbbSelectionList sky_tra = new DbbSelectionList(label_name, c,
        ConstraintSet.getDbSkyTransparency(),
        ConstraintSet.getValidSkyTransparency());
        rowPanel_.addWidget(sky_tra);
        
        label_name = "Mode";
        column_name = "obs_mode";
        c = new DbbSqlChunk(BrowserConfig.sr, column_name, label_name, op_equal, String.class);
        Object [] dbModeValues = {"s","v"};
        Object [] dispModeValues = {"Service","Visitor"};
        DbbComboBox mode = new DbbComboBox(label_name, c, dispModeValues, dbModeValues, true);
        rowPanel_.addWidget(mode,true);
        
        label_name = "QC Grade";
        column_name = "obs_grade";
        c = new  DbbSqlChunk(BrowserConfig.ob, column_name, label_name, op_in, String.class);
        // QC grade choices come from CalibrationBlock.QC_GRADE_VALUES, which are used both as
        // stored values and as labels.
        DbbSelectionList QCGrade = new DbbSelectionList(label_name, c,CalibrationBlock.QC_GRADE_VALUES);
        rowPanel_.addWidget(QCGrade);
        
        label_name = "Queue Id";
        column_name = "sch_id";
        c = new  DbbSqlChunk(BrowserConfig.sc,
        column_name, label_name, op_equal, Integer.class);
        DbbIntegerTextField queueId = new DbbIntegerTextField(label_name,c);
        rowPanel_.addWidget(queueId);
        
        column_name = "rank_class";
        label_name = "Rank Class";
        c = new DbbSqlChunk(BrowserConfig.sr, column_name,
        label_name, op_in, String.class);
        Object [] rankClassValues = {"A","B","C"};
        DbbSelectionList RankClass = new DbbSelectionList(label_name, c,rankClassValues);
        rowPanel_.addWidget(RankClass);
        
        label_name = "LastName";
        column_name = "last_name";
        c = new DbbSqlChunk(BrowserConfig.profiles ,
        column_name, label_name, op_like, String.class);
        w = new  DbbTextFieldPattern(label_name, c);
        rowPanel_.addWidget(w,true);
        // For users without superuser rights the last-name field is disabled without a value,
        // unlike UserName, which is filled in before it is disabled.
        if(!Config.getCfg().isSuperUser()) w.setEnabled(false);
        
        
        column_name = "mask_status";
        label_name = "Mask Status";
        c = new DbbSqlChunk(BrowserConfig.masks_table,column_name, label_name, op_in, String.class);
        // Mask status entries use the association list's string values as database values and its
        // keys as labels.
        AssocList assList = Mask.getStatusValues();
        DbbSelectionList statusList =new DbbSelectionList(label_name, c, assList.valuesAsStrings(),assList.keys());
        rowPanel_.addWidget(statusList);
        
        label_name = "Baseline";
        column_name = "baseline_name";
        c = new DbbSqlChunk(BrowserConfig.baselines,column_name, label_name, op_in, String.class);
        try {
            w1 = new DbbSelectionList(label_name,c,ProcessExtraConstraints.getBaseLines());
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        rowPanel_.addWidget(w1);
        
        // The criteria panel takes the "North" position of the where area, and buildSort places
        // the sort panel at "West".
        view_.getDbbView().setWherePanel(rowPanel_, "North");
    }
    
    /**
     * Sorted By information for the Sorted By SQL chunk
     */
    private void buildSort() {
        // Each sort button holds a chunk for one column. The Mask Status sort chunk is kept in a
        // field and starts inactive, unlike the other sort chunks.
        sortPanel_ = new DbbPanel("Sorting Criteria", 1);
        
        
        String label_name = "OB ID";
        String column_name = "ob_id";
        DbbSqlChunk c = new DbbSqlChunk(BrowserConfig.ob,column_name, label_name );
        DbbWidget w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "OB Name";
        column_name = "item_name";
        c = new DbbSqlChunk(BrowserConfig.ob,
        column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "ProgID";
        column_name = "progid";
        c = new DbbSqlChunk(BrowserConfig.sr,
        column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "RA";
        column_name = "ra";
        c = new DbbSqlChunk(BrowserConfig.tp,
        column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Dec";
        column_name = "dec";
        c = new DbbSqlChunk(BrowserConfig.tp,
        column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Seeing";
        column_name = "seeing";
        c = new DbbSqlChunk(BrowserConfig.cs,column_name,label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Airmass";
        column_name = "airmass";
        c = new DbbSqlChunk(BrowserConfig.cs,column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "FLI";
        column_name = "fli";
        c = new DbbSqlChunk(BrowserConfig.cs , column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "MoonDis";
        column_name = "moon_distance";
        c = new DbbSqlChunk(BrowserConfig.cs,column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "SkyTran";
        column_name = "sky_transparency";
        c = new DbbSqlChunk(BrowserConfig.cs,column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Strehl";
        column_name = "strehl_ratio";
        c = new DbbSqlChunk(BrowserConfig.cs, column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "RankClass";
        column_name = "rank_class";
        c = new DbbSqlChunk(BrowserConfig.sr,column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "ExecTime";
        column_name = "execution_time";
        c = new  DbbSqlChunk(BrowserConfig.ob , column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Finding Charts";
        column_name = "fc_name";
        c = new DbbSqlChunk(BrowserConfig.finds_view,column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Sidereal Time Start";
        column_name = "start_interval";
        c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view,
        column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Sidereal Time End";
        column_name = "end_interval";
        c = new DbbSqlChunk(BrowserConfig.sidereal_time_intervals_view,
        column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Baseline";
        column_name = "baseline_name";
        c = new DbbSqlChunk(BrowserConfig.baselines,column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Mask Status";
        column_name = "mask_status";
        // Kept in maskStatusSortChunk and left inactive, so sorting by mask status adds nothing
        // until the chunk is activated.
        maskStatusSortChunk = new DbbSqlChunk(BrowserConfig.masks_table,
        column_name, label_name );
        maskStatusSortChunk.setActive(false);
        w = new DbbArrowButton(label_name, maskStatusSortChunk);
        sortPanel_.addWidget(w);
        
        label_name = "Mask Slot Num";
        column_name = "mask_slot_num";
        c = new DbbSqlChunk(BrowserConfig.masks_table,
        column_name, label_name  );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Barcode";
        column_name = "bar_code";
        c = new DbbSqlChunk(BrowserConfig.masks_table,
        column_name, label_name );
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        label_name = "Channel";
        column_name = "adp_index";
        c = new DbbSqlChunk(BrowserConfig.obsblk_masks_table,
        column_name, label_name);
        w = new DbbArrowButton(label_name, c);
        sortPanel_.addWidget(w);
        
        // The sort panel is placed at "West" of the DBB view.
        view_.getDbbView().setSortPanel(sortPanel_, "West");
        
    }
    
    
    
    
    /**
     * Convenience form that returns the unique IDs of the selected rows without collecting their
     * statuses.
     */
    public long[] getSelectedOBsId() {
        return getSelectedOBsId(null);
    }
    
    /**
     * Converts each selected row into a repository-wide unique ID; when statuses is given, the
     * Status cell of each row is appended in the same order. For example, rows 3 (Type "O", OB ID
     * 42) and 5 (Type "C", OB ID 7) give the unique IDs for 42 as ObservationBlock and 7 as
     * CalibrationBlock. An empty selection gives an empty array.
     */
    public long[] getSelectedOBsId(Vector<String> statuses) {
        int[] selectedRows = view_.getDbbView().getSelectedRows();
        long[] selectedOBsId = new long[selectedRows.length];
        
        for(int i = 0; i < selectedRows.length; i++) {
            // Cells are read by header label, so these lines need the default columns registered
            // in buildColumns; the OB ID cell is expected to hold an Integer.
            Integer value = (Integer)view_.getDbbView().getValueAt(selectedRows[i], "OB ID");
            String type = (String)view_.getDbbView().getValueAt(selectedRows[i], "Type");
            // Only "O" maps to ObservationBlock; every other type value, including "C", maps to
            // CalibrationBlock.
            if(type.equals("O")) {
                selectedOBsId[i] = Config.getCfg().tableToUniqueId(value.longValue(),ObservationBlock.class);
            } else {
                selectedOBsId[i] = Config.getCfg().tableToUniqueId(value.longValue(),CalibrationBlock.class);
            }
            // The statuses vector is appended to, not cleared, so a caller that passes a vector
            // holding earlier entries would get indices that no longer line up with the returned
            // array.
            if (statuses != null) {
                statuses.addElement((String)view_.getDbbView().getValueAt(selectedRows[i], "Status"));
            }
        }
        
        return selectedOBsId;
    }
    
    /**
     * Converts the unique ID back to a table ID and scans every result row's OB ID cell for it.
     * The first match returns true; an empty result or no match returns false. The Type cell is
     * read but both branches take the raw table value.
     */
    protected boolean containOB(long obId) {
        
        long dbObId = Config.getCfg().uniqueToTableId(obId);
        Integer value;
        
        for(int i = 0; i < view_.getDbbView().getRows() ; i++) {
            value = (Integer)view_.getDbbView().getValueAt(i, "OB ID");
            String type = (String)view_.getDbbView().getValueAt(i, "Type");
            long tmpObId = -1L;
            if (type.equals("0")) tmpObId = value.longValue();
            else tmpObId = value.longValue();
            if (tmpObId == dbObId) return true;
        }
        return false;
    }
    
    
    
    /**
     * Listener for the append popup menu
     */
    private class PopupListener extends MouseAdapter {
        /**
         * A fresh popup is built on every press, so its items always match the queue views that
         * are open at that moment.
         */
        JPopupMenu popup;
        
        public void mousePressed(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                
                createPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        
        /**
         * Builds a popup menu with one item for each open queue view
         */
        private void createPopupMenu() {
            
            popup = new JPopupMenu();
            // Each open queue view gets one item, labelled with its queue name and bound to a
            // QueueOBsAction that appends to that view.
            Vector queueViewMgrVector = OTViewManager.getOTViewMgr().getQueueViews();
            for(int i = 0; i < queueViewMgrVector.size() ; i++) {
                QueueView mgr = (QueueView)queueViewMgrVector.elementAt(i);
                JMenuItem crrItem = new JMenuItem(mgr.getQueue().getName());
                popup.add(crrItem);
                crrItem.addActionListener(new QueueOBsAction(mgr));
            }
        }
    }
    
    
    
    /**
     * Listener for the append menu
     */
    private class QueueOBsAction implements ActionListener {
        /**
         * The queue view chosen from the popup, which receives the filtered OB IDs.
         */
        private QueueView mgr_;
        
        protected QueueOBsAction(QueueView m) { mgr_ = m; }
        
        public void actionPerformed(ActionEvent e) {
            
            Vector<String> statuses = new Vector<String>();
            // statuses is filled in row order alongside ids, so index x in both refers to the same
            // selected row.
            long[] ids = getSelectedOBsId(statuses);
            // skip OBs whose status cannot be queued
            // filter OBS if needed, which may result in empty obid array
            Vector<Long> idVector = new Vector<Long>();
            int unqueueableOBCount = 0;
            // IDs whose status is not queueable are counted and left out. For example, with 3 rows
            // where one status is rejected, the count is 1 and idVector holds the other two IDs.
            for (int x = 0; x < statuses.size(); x++) {
                if (QueueView.isNotQueueableStatus(statuses.elementAt(x))) unqueueableOBCount++;
                else {
                    idVector.addElement(new Long(ids[x]));
                }
            }
            // Without rejected rows the append proceeds with no dialog. Otherwise the user must
            // press OK in a dialog that reports how many rows will be skipped.
            if ((unqueueableOBCount == 0) ||
            (JOptionPane.showConfirmDialog(
            table_.getTopLevelAncestor(),
            ""+unqueueableOBCount+
            " of the selected OBs have a status of" +
            "\n'D' or '-' and will not be queued." +
            "\nDo you wish to continue?",
            "Queueing OBs",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
            null) == JOptionPane.OK_OPTION)) {
                // The original array is replaced only when something was filtered out. If every
                // row was rejected, an empty array is passed on.
                if (unqueueableOBCount > 0) {
                    ids = new long[idVector.size()];
                    for (int i = 0; i < ids.length; i++) ids[i] = idVector.elementAt(i).longValue();
                }
                // The queue view receives the unique IDs in selection order.
                mgr_.appendOB(ids);
            }
        }
    }
    
    
    
    /**
     * Listener for the status popup menu
     */
    private class StatusPopupListener extends MouseAdapter {
        
        /**
         * Pressing the Mark Status button opens the status popup at the pointer.
         */
        public void mousePressed(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                JPopupMenu popup = createPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
    /**
     * Right click listener for the status popup menu
     */
    private class RightClickStatusPopupListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            // On the result table, only a press with the right mouse button opens the same status
            // popup.
            if ( (e.getID() == MouseEvent.MOUSE_PRESSED) &&
            ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) ) {
                JPopupMenu popup = createPopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
    
    /**
     * Builds the popup menu used to mark the status of the selected OBs
     */
    private JPopupMenu createPopupMenu() {
        
        // Create a popup menu with one item for each status type
        JPopupMenu popup = new JPopupMenu();
        // The index of each label in markLabels is the status value passed to markStatus, so the
        // order of markLabels defines which status each item sets.
        for(int i= 0; i < CalibrationBlock.markLabels.length; i ++ ) {
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int j = i;
            JMenuItem crrItem = new JMenuItem(CalibrationBlock.markLabels[i]);
            popup.add(crrItem);
            crrItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    markStatus(j);
                }
            }
            );
        }
        popup.pack();
        return popup;
    }
    
    /**
     * Mark the status of the selected OB
     */
    private void markStatus(int i) {
        // Sets status index i on every selected OB, asking for confirmation first when that status
        // forces removal from all queues, and then reruns the query.
        long[] OBIDs = null;
        boolean obDequeueRequired;
        
        // get selected OBs
        OBIDs = getSelectedOBsId();
        // The status index alone decides whether a warning is needed; the OBs' current statuses
        // are not checked.
        obDequeueRequired = QueueView.isNotQueueableStatus(i);
        
        // warn if OBs will be unqueued from all queues
        if(!obDequeueRequired || (JOptionPane.showConfirmDialog(
        table_.getTopLevelAncestor(),
        "Setting OBs to status '" + CalibrationBlock.markLabels[i] +
        "'\nwill remove them from all queues." +
        "\nDo you wish to continue?",
        "Setting Status",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
        null) == JOptionPane.OK_OPTION)) {
            
            try {
                // Failures are logged and announced with the table as parent, and the query is
                // still rerun below.
                QueueView.markStatus(OBIDs, i);
            } catch (ObjectNotFoundException e) {
                stdlog_.error(e);
                ErrorMessages.announceNoObject(table_ , e);
            } catch (ObjectIOException e) {
                ErrorMessages.announceIOError(table_ , e);
                stdlog_.error(e);
            }
            // The selected row is saved before the query reruns; QueryTerminatedListener selects
            // it again when the new result arrives.
            currentRow_ = view_.getDbbView().getSelectedRow();
            getDbbView().sqlStartAction(null);
        }
    }
    
    
    /**
     * Listener for the readme status popup menu
     */
    private class ReadmeStatusPopupListener extends MouseAdapter {
        
        public void mousePressed(MouseEvent e) {
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                JPopupMenu popup = createReadmePopupMenu();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
    
    
    /**
     * Builds the popup menu used to mark the readme status
     */
    private JPopupMenu createReadmePopupMenu() {
        
        // Create a popup menu with one item for each readme status
        JPopupMenu popup = new JPopupMenu();
        // Items are labelled with the keys of the readme status list, and the index of each key is
        // the value markReadmeStatus receives.
        final String[] items = Readme.statusValues_.keys();
        for(int i= 0; i < items.length; i ++ ) {
            final int j = i;
            JMenuItem crrItem = new JMenuItem(items[i]);
            popup.add(crrItem);
            crrItem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    markReadmeStatus(j);
                }
            }
            );
        }
        popup.pack();
        return popup;
    }
    
    /**
     * Mark the readme status of the selected OB
     */
    private void markReadmeStatus(int i) {
        
        ObjectManager objMgr = ObjectManager.getObjectManager();
        
        long[] obIDs = getSelectedOBsId();
        
        // With no selection the method returns without touching anything and without rerunning the
        // query.
        if (obIDs.length == 0) return;
        
        try {
            // Only the first selected OB is loaded, and the readme status is set on its observing
            // run. Other selected OBs only count if they share that run.
            CalibrationBlock cb = (CalibrationBlock) objMgr.getBusObj(Media.DBASE, obIDs[0],
            Config.getCfg().getClassFromId(obIDs[0]));
            ObservingRun obsRun = cb.getObsRun();
            QueueView.markReadmeStatus(obsRun, i);
            
        }
        catch (ObjectNotFoundException e1) {
            ErrorMessages.announceNoObject(this.getParent(), e1);
        } catch (ObjectIOException e1) {
            ErrorMessages.announceIOError(this.getParent(), e1);
        } catch (IOException e1) {
            ErrorMessages.announceIOError(this.getParent(), e1);
        }
        
        // The row is remembered and the query rerun even when setting the status failed.
        currentRow_ = view_.getDbbView().getSelectedRow();
        getDbbView().sqlStartAction(null);
        
    }
    
    
    /**
     * Removes the selected OBs from the repository after confirmation, then updates every open
     * queue view and reruns the query. A failure from the queue manager is shown as an SQL error
     * dialog and logged.
     */
    private void deleteOB() {
        
        try {
            
            String text = "Are you sure you want to delete the following OB(s)?\n";
            
            // verifyDelete reads the selection again on its own; both reads happen before any
            // dialog, so they return the same IDs.
            long[] selectedOBsId = getSelectedOBsId();
            
            if(verifyDelete(text) == JOptionPane.YES_OPTION) {
                Vector queueViewMgrVector = null;
                // Done before the loop, so the queue views are updated only after the repository
                // removal succeeded; on an exception none of the views are touched.
                QueueManager.removeOBs(selectedOBsId);
                // refresh all queues of affected OB
                queueViewMgrVector = OTViewManager.getOTViewMgr().getQueueViews();
                for( int i=0; i<queueViewMgrVector.size() ; i++) {
                    QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);
                    Queue queue = mgr.getQueue();
                    // The queue's update flag is saved before its items view drops the OBs and
                    // restored afterwards through setUpdateAndFire, so this removal leaves the
                    // flag as it was and notifies listeners.
                    boolean update = queue.isUpdate();
                    mgr.getQueueItemsView().removeOBs(selectedOBsId);
                    queue.setUpdateAndFire(update);
                }
                // The current row is saved so the listener can select it again once the refreshed
                // query ends.
                currentRow_ = view_.getDbbView().getSelectedRow();
                getDbbView().sqlStartAction(null);
                
            }
        } catch (ObjectIOException e) {
            JOptionPane.showMessageDialog(table_.getTopLevelAncestor(),
            e.getMessage(),"SQL Error", JOptionPane.ERROR_MESSAGE);
            stdlog_.error(e);
        }
    }
    
    /**
     * Returns CANCEL_OPTION with an error dialog when nothing is selected, otherwise the answer to
     * an OK/Cancel dialog that lists the table IDs. Callers compare with YES_OPTION, which shares
     * the value 0 with OK_OPTION in JOptionPane, so pressing OK passes their check.
     */
    private int verifyDelete(String text) {
        
        
        long[] selectedOBsId = getSelectedOBsId();
        
        if( 	selectedOBsId.length == 0) {
            JOptionPane.showMessageDialog(
            table_.getTopLevelAncestor(),
            new Object[] {"There are no selected objects of this type.",
            "Which objects should be deleted?"},
            "Nothing selected",
            JOptionPane.ERROR_MESSAGE);
            return JOptionPane.CANCEL_OPTION;
        }
        
        //	Verify the deletion
        StringBuffer sb = new StringBuffer(text);
        // Each ID is padded by five spaces on both sides, and a line break follows every index
        // where j % 3 == 1. For example, four IDs at j 0..3 break only after j = 1, so the first
        // line holds two IDs and the next line the other two.
        for( int j=0 ; j<selectedOBsId.length; j++) {
            sb.append("     ");
            sb.append(Config.getCfg().uniqueToTableId(selectedOBsId[j]));
            sb.append("     ");
            if(j % 3 == 1 )
                sb.append("\n");
        }
        // The dialog is parented to the table's top-level window, so table_ must already be set,
        // which holds once the constructor has finished.
        return  JOptionPane.showConfirmDialog(
        table_.getTopLevelAncestor(),
        sb.toString(),
        "Delete",
        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null);
        
    }
    
    /**
     * The menu item uses this form, which always asks before removing queue references.
     */
    private void deleteQueuesReference() {deleteQueuesReference(true);}
    /**
     * Removes the selected OBs from every queue but keeps them in the repository. With promptUser
     * false no dialog is shown; errors are logged as warnings, and no dialog is shown to the user.
     */
    private void deleteQueuesReference(boolean promptUser) {
        
        String text = "Are you sure you want to delete the following OB(s)\nfrom all queues?\n";
        long[] selectedOBsId = getSelectedOBsId();
        
        if( !promptUser || verifyDelete(text) == JOptionPane.YES_OPTION) {
            try {
                QueueView.deleteQueuesReference(selectedOBsId);
            }
            
            catch( ObjectIOException ex ) {
                stdlog_.warn("ot.gui.RepositoryBrowerView "+ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Report which queues hold OBs
     */
    private void viewQueuesHoldingOBs() {
        
        try {
            long[] selectedOBsId = getSelectedOBsId();
            // The queue manager builds the whole report text for the selected IDs; an empty
            // selection is passed on as an empty array.
            String text = QueueManager.reportReferencingQueues(selectedOBsId);
            
            // The single text window is hidden and shown again before its text is replaced, so the
            // same window serves every report.
            queueHoldingView.setVisible(false);
            queueHoldingView.setVisible(true);
            queueHoldingView.clearTextArea();
            queueHoldingView.setTextArea(text);
            
        }
        catch( ObjectIOException ex ) {
            JOptionPane.showMessageDialog(table_.getTopLevelAncestor(),
            ex.getMessage(),"ERROR", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
    
    /**
     * Reselects the remembered row once a query terminates and scrolls it into view
     */
    private class QueryTerminatedListener implements DbbQueryTerminatedListener {
        
        /**
         * Selects the remembered row only if it still exists in the new result, then resets it to
         * 0. For example, currentRow_ 7 with 12 rows selects row 7. With 5 rows the value stays 7
         * until a later query returns more than 7 rows.
         */
        public void queryTerminatedAction(DbbQueryTerminated ev) {
            
            // If the remembered row still exists in the table,
            // select it and scroll it into view
            if (currentRow_ < view_.getJTable().getRowCount() ) {
                view_.getDbbView().setSelectedRow(currentRow_);
                
                JTable table = view_.getJTable();
                // Scrolls to the cell in column 1 of the remembered row, including its spacing, so
                // that the row becomes visible.
                Rectangle r = table.getCellRect(currentRow_, 1, true);
                table.scrollRectToVisible(r);
                
                // The reset means any later query that returns at least one row selects row 0.
                currentRow_ = 0;
                
            }
        }
    }
    
    
    
    /**
     * Swaps the offscreen buffer through close and then disposes the frame through the superclass.
     */
    public void disposeNoSave() {
        close();
        super.dispose();
    }
    
    
    
    
    /**
     * Asks the repaint manager for an offscreen buffer that matches the frame's current size.
     */
    public void close() {
        // The offscreen graphics buffer causes problems
        // when being reopened if the window is resized to smaller than the original
        // dimensions (i.e. the buffer is larger than the new window causing
        // it to be hidden and unable to be resized again). As a work-around,
        // get a buffer with the current dimensions
        Dimension d = getSize();
        RepaintManager.currentManager(this).getOffscreenBuffer(this, d.width, d.height);
    }
    
    
    
    /**
     * Returns the shared window and builds it on first use; building it also shows it, since
     * packView makes the frame visible. If construction throws, repView_ stays null and the next
     * call tries again.
     */
    public static RepositoryBrowserView getDbaseWindow() throws ObjectIOException {
        if (repView_ == null){
            // The second null check inside the class lock keeps two threads that both saw null
            // from building two windows.
            synchronized(RepositoryBrowserView.class) {
                if (repView_ == null) {
                    repView_ = new RepositoryBrowserView();
                }
            }
        }
        
        return repView_;
    }
    
    
    /**
     * Checkbox for the Mask Status column that also sets the Channel checkbox whenever its own
     * state changes.
     */
    private class MaskInfoDbbCheckBox extends DbbCheckBox {
        
        public MaskInfoDbbCheckBox(String label, DbbSqlChunk c) {
            super(label, c);
        }
        
        /**
         * Sets Channel to "T" when this box was just selected (state change 1 is
         * ItemEvent.SELECTED) and is not empty, or when the slot-number box is not empty;
         * otherwise "F". For example, ticking Mask Status gives "T", and unticking it with an
         * empty slot box gives "F". The superclass handler is not called.
         */
        public void itemStateChanged(ItemEvent ev) {
            if ((ev.getStateChange() == 1 && !maskStatusBox.isEmpty()) ||
            !maskSlotNumBox.isEmpty())
                maskChannelBox.set("T");
            else
                maskChannelBox.set("F");
        }
    }
    
    /**
     * ConfigAction is a simple class intended to remove the pain of adding menu items to the
     * menu panels for configurations. The purpose of the class is to prevent having to
     * re-implement a std actionPerformed type method for each menu item.
     */
    public class ConfigValuesAction extends ActionSuperclass {
        
        /**
         * The saved column, row and sort values, taken from the "cols", "rows" and "sort" children
         * of a configuration node.
         */
        GTreeNode colNames_;
        GTreeNode rowNames_;
        GTreeNode sortNames_;
        
        /**
         * Pass the owning view using the classes parent constructor, in addition a GTree Node
         * containing the name, label pairs which are used whenever action is performed
         */
        public ConfigValuesAction(JFrame repBrowserView, String name, GTreeNode colNames, GTreeNode rowNames, GTreeNode sortNames) {
            
            // The owning frame and the menu name go to ActionSuperclass; the three nodes are kept
            // for when the action runs.
            super(repBrowserView, name);
            colNames_ = colNames;
            rowNames_ = rowNames;
            sortNames_ = sortNames;
            
        }
        
        /**. Reset values contained inside the parent panel list.
         */
        public final void actionPerformedImpl( ActionEvent ev) {
            
            
            
            // Writes the saved values into the shared static panels in column, row and sort order.
            // The next query therefore uses the restored settings.
            colPanel_.setValueWidgets(colNames_);
            rowPanel_.setValueWidgets(rowNames_);
            sortPanel_.setValueWidgets(sortNames_);
            
            
        }
        
    }
    
    
}
