/*
 * Builds the Observing Tool's main frame with three tabs: "All Queues", which lists every queue
 * summary read from the database; "Open Queues", which starts empty; and the shared
 * execution-sequence view. Persistence events for Queue and MaskQueue objects arrive through
 * QueueObjectListener. They are turned into Summary records and rebroadcast by
 * fireObjectTableEvent to both table models and to this frame. Selection and tab-change listeners
 * enable the queue actions and the Reports and Finding Charts menus only for the tab in use. The
 * constructor's build steps must keep their order, since each step reads fields set by the step
 * before it.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.MenuUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectEvent;
import org.renvivel.ohs.persistence.ObjectListener;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.phase2.apps.ot.ObjectTableListener;
import org.renvivel.ohs.phase2.apps.ot.actions.CloseQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DeleteQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.DumpQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.NewQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OBHistoryAction;
import org.renvivel.ohs.phase2.apps.ot.actions.OpenQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ProcessReportAction;
import org.renvivel.ohs.phase2.apps.ot.actions.QuitAction;
import org.renvivel.ohs.phase2.apps.ot.actions.RefreshQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ReloadQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.SaveQueueAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowDbaseAction;
import org.renvivel.ohs.phase2.apps.ot.actions.ShowMaskDbaseAction;

/**
 *  Main window of the Observing Tool: tabs for all queues, open queues
 *  and the execution sequence.
 */
public class OTMainView extends JFrame implements QueueContainer, ObjectTableListener
{
    /**
     * Menu titles passed to MenuUtils.setEnabled, which switches those whole menus on or off by
     * title.
     */
    private static final String FINDING_CHARTS = "Finding Charts";
    private static final String REPORTS = "Reports";

    private static Logger stdlog_ = Logger.getLogger(OTMainView.class);
    static final private String rcsid = "$Id: OTMainView.java,v 1.43.2.2 2007/10/05 11:19:32 jdoe Exp $";

    /**
     * Compared against tabPane_.getSelectedIndex(). They stay correct only while buildTabPanes
     * adds the tabs in the order All Queues, Open Queues, Execution Sequence.
     */
    public static int TAB_PANE_QUEUE_ID = 0;
    public static int TAB_PANE_OPEN_QUEUE_ID = 1;
    public static int TAB_PANE_EXEC_ID = 2;
    
    protected JTable queueTable_;
    protected JTable openQueueTable_;

    /**
     * Both models are also registered as object-table listeners, so each Summary event from
     * fireObjectTableEvent reaches them.
     */
    protected QueueSummaryModel queueModel_;
    protected QueueSummaryModel openQueueModel_;

    protected QueueObjectListener listener_;
    
    /**
     * Holds ObjectTableListener registrations as class/listener pairs. It is transient, so it is
     * not serialized with the frame.
     */
    private transient EventListenerList objectTableListeners_;

    protected JTabbedPane tabPane_;
    protected JToolBar queueToolBar;
    protected JToolBar openQueueToolBar;

    /**
     * Reassigned in buildTabPanes, so after construction it refers to the Open Queues panel, not
     * the All Queues one.
     */
    protected JPanel tablePanel_;

    protected Action OBHistoryAction;

	/**
	 * Each action object backs both its toolbar button and its Queues menu item, so enabling or
	 * disabling the action updates both at once.
	 */
	private OpenQueueAction openQueueAction;
	private DeleteQueueAction deleteQueueAction;
	private NewQueueAction newQueueAction;
	private DumpQueueAction dumpQueueAction;
	private SaveQueueAction saveQueueAction;
	private ReloadQueueAction reloadQueueAction;
	private RefreshQueueAction refreshQueueAction;
	private CloseQueueAction closeQueueAction;
	
    protected Action processReportAction;
    
    private JMenu fileMenu;
    private JMenuBar menuBar;

    private MenuCreator otMenu;
    private Orang orang;
    protected Action maskBrowserAction;

	public OTMainView()
    {
    	// The title combines the application version, the configured user name and the database
    	// server.
    	super( "Observing Tool V." + OHSApplication.getVersion() +
				" User=" + Config.getCfg().getUserName() + 
				" Server=" + AppConfig.getAppConfig().getDbServer());
	    
    	
        // Created before the build steps because addObjectListeners registers into it.
        objectTableListeners_ = new EventListenerList();
        tabPane_ = new JTabbedPane();
        queueToolBar = new JToolBar();
        openQueueToolBar = new JToolBar();
        
        setName( "OT MainView");
        setOrang(new Orang(this));
        
        OTViewManager otViewManager = OTViewManager.getOTViewMgr();
        // The frame registers itself with the view manager before any of its components are built.
        otViewManager.setOTMainView( this);
           
        // Order matters here. buildTables creates the models and tables, createActions passes
        // queueTable_ to two actions, the toolbars add those actions, buildTabPanes places the
        // toolbars, and the listener steps register the finished models and tables.
        createObjectListeners();
        buildTables();
        createActions();
        buildQueueToolBar();
        buildOpenQueueToolBar();
        buildTabPanes();
        addObjectListeners();
        addTableListeners();
        
        getContentPane().add(tabPane_);
        
        // Open, Delete, Save, Close, Revert and Dump start disabled until a row is selected on the
        // matching tab.
        setEnabledQueueList( false);
        setEnabledOpenQueueList( false);

        // Must exist before buildMenu, which uses it for the reports, finding-chart and Orang
        // menus.
        otMenu = new MenuCreator(this);
		// Selecting row 0 fires QueueListListener. The All Queues tab (index 0) is selected by
		// default and the selection is now non-empty, so Open and Delete are re-enabled whenever
		// the database returned at least one queue.
		if(queueTable_.getRowCount()>0) 
			queueTable_.setRowSelectionInterval(0,0);
		// setJMenuBar is overridden to also store the bar in the menuBar field, which buildMenu
		// then fills.
		menuBar = new JMenuBar();
    	setJMenuBar(menuBar);
        buildMenu();
           
        // Closing the window does nothing by itself; the handler below calls the overridden
        // dispose, which hands the decision to OTViewManager.askAndQuit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent ev)
            {
                dispose();				
			}
        });
        ExecutionSequenceBView.getInstance().setDisplayTextAction(this);
        
        pack();
            
        // Applied after pack, so the window opens at 710 by 650 regardless of its packed preferred
        // size.
        setSize( new Dimension( 710, 650));
        setVisible( true);
        
        // Called last, once the frame is visible.
        ExecutionSequenceBView.getInstance().sqlStartAction();
    }

    /**
     * Must run after buildTables, because Delete and Refresh are given the All Queues table. New
     * is always enabled here and Refresh follows the OT.REFRESHQUEUE.ENABLED setting. The
     * remaining actions are switched later by the selection and tab listeners.
     */
    protected void createActions()
    {        
        openQueueAction = new OpenQueueAction( this, "Open");
        deleteQueueAction = new DeleteQueueAction( this, queueTable_, "Delete");
        newQueueAction = new NewQueueAction( this, "New...");
        newQueueAction.setEnabled(true);
        dumpQueueAction = new DumpQueueAction( this, "Dump...");
        saveQueueAction = new SaveQueueAction(this, "Save");
        reloadQueueAction = new ReloadQueueAction( this, this, "Revert");
        refreshQueueAction = new RefreshQueueAction( this, queueTable_, "Refresh");
        refreshQueueAction.setEnabled(AppConfig.getAppConfig().getBoolean("OT.REFRESHQUEUE.ENABLED"));
        closeQueueAction = new CloseQueueAction(this, "Close");
        OBHistoryAction    = new OBHistoryAction( "OB History");
        // the mask tracking items of the Queues menu (CCS.MASKTRACKER.ENABLED)
        maskBrowserAction = new ShowMaskDbaseAction(this);
        processReportAction = new ProcessReportAction(this, "Process Reports");
    }

    /**
     * Each queue table gets a fresh scroll pane with its toolbar docked at the bottom. The change
     * listener is attached only after all three tabs exist, so inserting the first tab, which
     * selects index 0, does not trigger it.
     */
    protected void buildTabPanes()
    {
        tablePanel_ = new JPanel( new BorderLayout() );
        JScrollPane scrollPane = new JScrollPane( queueTable_);
        tablePanel_.add( scrollPane, java.awt.BorderLayout.CENTER );
        tablePanel_.add( queueToolBar, java.awt.BorderLayout.SOUTH);
        tabPane_.addTab("All Queues", tablePanel_);
        
        scrollPane = new JScrollPane( openQueueTable_);
        tablePanel_ = new JPanel( new BorderLayout() );
        tablePanel_.add( scrollPane, java.awt.BorderLayout.CENTER );
        tablePanel_.add( openQueueToolBar, java.awt.BorderLayout.SOUTH);
        tabPane_.add("Open Queues", tablePanel_ );
        tabPane_.add("Execution Sequence", ExecutionSequenceBView.getInstance() );
        tabPane_.addChangeListener( new TabChangeListener() );
    }

    private void buildQueueToolBar()
    {
        queueToolBar.setFloatable(false);
        // Button text is set after each action is added, so toolbar labels can differ from the
        // action names. For example, the New button reads "New" while its menu item shows the
        // action name "New...".
        JButton btn = queueToolBar.add(openQueueAction);
        btn.setText("Open");
        btn = queueToolBar.add(deleteQueueAction);
        btn.setText("Delete");
        btn = queueToolBar.add(newQueueAction);
        btn.setText("New");
    }

    private void buildOpenQueueToolBar()
    {
        openQueueToolBar.setFloatable(false);
        JButton btn = openQueueToolBar.add(saveQueueAction);
        btn.setText("Save");
        btn = openQueueToolBar.add(closeQueueAction);
        btn.setText("Close");
        btn = openQueueToolBar.add(reloadQueueAction);
        btn.setText("Revert");
    }

    /**
     * Reads every queue summary from the database into queueModel_ and gives openQueueModel_ an
     * empty array, since no queue is open yet. An ObjectIOException is reported through
     * ErrorMessages.announceIOError with a null parent.
     */
    private void listSummaryObjects( )
	{
		ObjectManager objMgr = ObjectManager.getObjectManager();
        try {
            Summary[] summaryInformation = objMgr.listObjects( Media.DBASE, null);
            queueModel_ = new QueueSummaryModel( summaryInformation);
            openQueueModel_ = new QueueSummaryModel( new Summary[0]);
        } catch(ObjectIOException e1) {
            ErrorMessages.announceIOError(null, e1);
        }
	}
    
    private void buildTables()
    {
    	listSummaryObjects();

        JPanel tablePanel = new JPanel( new BorderLayout() );
        queueTable_ = new JTable( queueModel_);
        // One 450 by 300 preferred viewport size is shared by both tables.
        Dimension viewportSize = new Dimension( 450, 300);
        queueTable_.setPreferredScrollableViewportSize( viewportSize);
        JScrollPane scrollPane = new JScrollPane( queueTable_ );
        tablePanel.add( scrollPane, java.awt.BorderLayout.CENTER );
        
        openQueueTable_ = new JTable( openQueueModel_);
        openQueueTable_.setPreferredScrollableViewportSize( viewportSize);
        
        // Each JTable has already built its columns from its model in the constructor. Turning
        // auto-creation off afterwards keeps those columns when the model later signals a
        // structure change.
        queueTable_.setAutoCreateColumnsFromModel(false);
        openQueueTable_.setAutoCreateColumnsFromModel(false);
        queueTable_.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); 

        stdlog_.debug("Building Open Queue Tables " + openQueueTable_.getColumnCount());
    }

    public void createObjectListeners()
    {
        listener_ = new QueueObjectListener();
    }

    public void addTableListeners()
    {
        addListSelectionListener( new QueueListListener(), queueTable_ );
        addListSelectionListener( new OpenQueueListListener(), openQueueTable_ );
    }

    /**
     * Registration order matters because fireObjectTableEvent walks the list backwards.
     * openQueueModel_ hears each event first, then queueModel_, then this frame, so the frame's
     * row-0 reselection runs after both models have changed.
     */
    public void addObjectListeners()
    {
        ObjectManager objMgr = ObjectManager.getObjectManager();
        addObjectTableListener( this );
        addObjectTableListener( queueModel_);
        addObjectTableListener( openQueueModel_);
		objMgr.addObjectListener( listener_ );
    }

    public void dispose()
    {
    	// Overrides JFrame.dispose, so the window-closing handler and any other dispose call on
    	// this frame go through askAndQuit.
    	OTViewManager.getOTViewMgr().askAndQuit();
    }

    public long getQueueId( int row)
    {
    	// Reads column 0 of the All Queues model at the given row, expects an Integer there and
    	// widens it to long. The row must be within that model's range.
    	Integer id = (Integer) queueTable_.getModel().getValueAt(row, 0);
		return id.intValue();
    }

    public int getRowForQueueId( long queueId)
    {
        // Looks up the row in the Open Queues model, not in the All Queues model that getQueueId
        // reads.
        return openQueueModel_.getRowFromQueueId(queueId);
    }
    
    public JTable getQueueTable()
    {
        return queueTable_;
    }

    public JTable getOpenQueueTable()
    {
        return openQueueTable_;
    }

    public JFrame getParentFrame()
    {
        return this;
    }

    
    /**
     * Maps each selected Open Queues row to its queue id through the model, in the ascending order
     * getSelectedRows gives. For example, rows {0, 2} give {id of row 0, id of row 2}; an empty
     * selection gives an empty array.
     */
    public long[] getSelectedOpenQueueIds()
	{
		int[] rows = openQueueTable_.getSelectedRows();
		long[] queueIds = new long[rows.length];
        QueueSummaryModel model = (QueueSummaryModel)openQueueTable_.getModel();
		for ( int i=0 ; i<rows.length ; i++ ) {
			queueIds[i] = model.getQueueId( rows[i] );
		}
		return queueIds;
	}
	

    public void addListSelectionListener( ListSelectionListener listener, JTable table)
    {
        // Listens on the table's selection model, so events report row indices through that model.
        ListSelectionModel sel_model = table.getSelectionModel();
        sel_model.addListSelectionListener( listener);        
    }
    
    public void addObjectTableListener( ObjectTableListener lnr)
    {
        objectTableListeners_.add( ObjectTableListener.class, lnr);
    }

    public void removeObjectTableListener( ObjectTableListener lnr)
    {
        objectTableListeners_.remove( ObjectTableListener.class, lnr);
    }

    public void fireObjectTableEvent( Summary summ, int eventType)
    {
        // The listener array alternates class and listener, so stepping by two downward from
        // length-2 visits the pairs from last registered to first. Only ObjectTableListener pairs
        // are called, and an eventType other than 1, 3 or 5 reaches no method. Example: with the
        // three registrations from addObjectListeners the array has six slots, and i takes 4, 2
        // and 0, which are openQueueModel_, queueModel_ and this frame.
        SummaryTableEvent objEvent = new SummaryTableEvent( summ, eventType);
        Object[] listeners = objectTableListeners_.getListenerList();
        for ( int i=listeners.length-2 ; i>=0 ; i-=2 )
        {
            Object lnr = listeners[i+1];
            if ( listeners[i] == ObjectTableListener.class )
            {
                // 1 = added, 3 = changed, 5 = removed
                if ( eventType == 1 )
                {
                    ((ObjectTableListener)lnr).tableObjectAdded( objEvent );
                }
                else if ( eventType == 3 )
                {
                    ((ObjectTableListener)lnr).tableObjectChanged( objEvent );
                }
                else if ( eventType == 5 )
                {
                    ((ObjectTableListener)lnr).tableObjectRemoved( objEvent);
                }
            }
        }
    }


    public void addNotify()
	{
		// Only delegates to the superclass.
		super.addNotify();
	}
	
	
	public int[] getSelectedRows()
	{
		// This method and getRowCount refer to the Open Queues table, not the All Queues one.
		return openQueueTable_.getSelectedRows();
	}
	
	
	public int getRowCount()
	{
		return openQueueTable_.getRowCount();
	}
    
    private void buildMenu()
    {
        fileMenu = new JMenu( "Queues");
        menuBar.add( fileMenu);
        JMenuItem newMenuItem = fileMenu.add( (Action)newQueueAction);
        JMenuItem openMenuItem = fileMenu.add( openQueueAction);
        fileMenu.add( reloadQueueAction);
        fileMenu.add( refreshQueueAction);
        fileMenu.add( closeQueueAction);
        fileMenu.addSeparator();
        fileMenu.add( saveQueueAction);
        fileMenu.add( deleteQueueAction);
        fileMenu.addSeparator();
        JMenuItem repositoryBrowserMenuItem = fileMenu.add( new ShowDbaseAction(this) );
        fileMenu.add( OBHistoryAction);
        
        // Read once for the Orang menu decision below; the mask items read the same key again.
        boolean mtEnabled = AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED");

        JMenuItem quitMenuItem = fileMenu.add( new QuitAction( this));

        // Adding an item that is already in the menu moves it to the end. After the second
        // separator the items are built up as Browser and OB History, then Quit is added, then
        // Browser moves past Quit. The mask items follow when enabled, then a separator, and Quit
        // is moved to the very end at the last add.
        fileMenu.add( repositoryBrowserMenuItem);

        if(AppConfig.getAppConfig().getBoolean("CCS.MASKTRACKER.ENABLED"))
        {
    	    fileMenu.add( maskBrowserAction);
    	    fileMenu.add( processReportAction);
        }
        
        fileMenu.addSeparator();
        // Re-adding Quit moves it past the separator, making it the last item.
        fileMenu.add(quitMenuItem);
        
        // Keyboard shortcuts Ctrl+N, Ctrl+O, Ctrl+B and Ctrl+Q go on the returned menu items, so
        // each one fires the same shared action as its item.
        newMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, InputEvent.CTRL_MASK ) );
        newMenuItem.setMnemonic( KeyEvent.VK_P);
        openMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, InputEvent.CTRL_MASK ) );
        openMenuItem.setMnemonic( KeyEvent.VK_Q);
        repositoryBrowserMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, InputEvent.CTRL_MASK) );
        repositoryBrowserMenuItem.setMnemonic( KeyEvent.VK_D);
        quitMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q, InputEvent.CTRL_MASK) );
        quitMenuItem.setMnemonic( KeyEvent.VK_S );

        // The reports and finding-chart menus are bound to the execution-sequence view and its
        // table, not to the queue tables.
        JTable comp = ExecutionSequenceBView.getInstance().getView().getJTable();
        
    	otMenu.createReportsMenu(ExecutionSequenceBView.getInstance().getView(), comp);
    	otMenu.createFCPrintMenu(ExecutionSequenceBView.getInstance().getView(), comp);
        // The Orang menu is created only when mask tracking is disabled.
        if(!mtEnabled)
        	otMenu.createOrangMenu(getOrang());

        // Reports and Finding Charts start disabled, and TabChangeListener enables them only on
        // the Execution Sequence tab.
        setMenusEnabled(false);
    }

    private void setMenusEnabled(boolean enable) {
        MenuUtils.setEnabled(this, REPORTS, enable);
        MenuUtils.setEnabled(this, FINDING_CHARTS, enable);
    }
    
	public Class getDisplayedObjectClass()
	{
		return Queue.class;
	}
	
	/**
	 * Covers only the actions that need a row in All Queues. New and Refresh are set separately by
	 * the listeners.
	 */
	public void setEnabledQueueList( boolean enabled)
    {
 	    openQueueAction.setEnabled( enabled);
 	    deleteQueueAction.setEnabled( enabled);
     }   

	/**
	 * Covers the actions that need a selected open queue.
	 */
	public void setEnabledOpenQueueList( boolean enabled)
    {
         dumpQueueAction.setEnabled( enabled);
         saveQueueAction.setEnabled( enabled);
         reloadQueueAction.setEnabled( enabled);
         closeQueueAction.setEnabled( enabled);
    }    


    public void tableObjectAdded( SummaryTableEvent ev)
    {
		// Reselects the first open queue after each addition. That runs OpenQueueListListener,
		// which may bring that queue's view to the front while the Open Queues tab is showing.
		if(openQueueTable_.getRowCount()>0)
			openQueueTable_.setRowSelectionInterval(0,0);
	}
	
	/**
	 * After a removal, both tables fall back to their first row if any rows remain; an emptied
	 * table is left without a selection.
	 */
	public void tableObjectRemoved( SummaryTableEvent sumEv)
	{
		if(openQueueTable_.getRowCount()>0)
			openQueueTable_.setRowSelectionInterval(0,0);
		if(queueTable_.getRowCount()>0)
			queueTable_.setRowSelectionInterval(0,0);
	}
			
	public void tableObjectChanged( SummaryTableEvent sumEv){ }

	/**
	 * Acts only once a selection settles, ignoring intermediate adjusting events.
	 */
	protected class QueueListListener implements ListSelectionListener 
	{
	    public QueueListListener() 
        { 
        }
        
		public void valueChanged( ListSelectionEvent ev) 
		{
            if ( ev.getValueIsAdjusting() )
                return;
            ListSelectionModel lsm = (ListSelectionModel)ev.getSource();
            int selectedRow = lsm.getMinSelectionIndex();
            //Check for empty selection and that the tab within this object are
            // currently selected
            if ( !lsm.isSelectionEmpty() &&
                 selectedRow >= 0 &&
                 tabPane_.getSelectedIndex() == TAB_PANE_QUEUE_ID)
            {
                setEnabledQueueList(true);
            }
            else
            {
                setEnabledQueueList(false);
            }
            newQueueAction.setEnabled(true);
		}
	}

    /**
     * Applies the same selection-and-tab test for the Open Queues tab. It also looks up the
     * QueueView for the lowest selected row and, if the view manager has one, shows it and
     * restores it from the iconified state.
     */
    public class OpenQueueListListener implements ListSelectionListener 
    {
        public void valueChanged( ListSelectionEvent ev) 
        {
            if ( ev.getValueIsAdjusting() )
                return;
            ListSelectionModel lsm = (ListSelectionModel)ev.getSource();
            int selectedRow = lsm.getMinSelectionIndex();
            //Check for empty selection and that the tab within this object are
            // currently selected
            if ( !lsm.isSelectionEmpty() &&
                 selectedRow >= 0 &&
                 tabPane_.getSelectedIndex() == TAB_PANE_OPEN_QUEUE_ID)
            {
                setEnabledOpenQueueList(true);

                //Bring the QueueView of the selected queue to the front
                long id = openQueueModel_.getQueueId(selectedRow);
                OTViewManager manager = OTViewManager.getOTViewMgr();
                QueueView queueView = manager.getQueueView(id);
                if (queueView!=null) 
                {
                	stdlog_.debug("IS ACTIVE " + isActive());
                    queueView.setVisible(true);
                    queueView.setState(Frame.NORMAL);
                }
            }
            else
            {
                setEnabledOpenQueueList( false);
            }
        }
    }

    /**
     * Recomputes action and menu states from the current selection of the newly shown tab's table,
     * since the selection listeners ignore changes made while their tab is hidden. Example:
     * switching to Open Queues with row 1 selected enables Save, Close, Revert and Dump, and turns
     * off Open, Delete, New and Refresh.
     */
    public class TabChangeListener implements ChangeListener
    {
        public void stateChanged( ChangeEvent ev)
        {
            ListSelectionModel lsmQueue = queueTable_.getSelectionModel();
            if ( tabPane_.getSelectedIndex() == TAB_PANE_QUEUE_ID)
            {
                lsmQueue = queueTable_.getSelectionModel();
                setMenusEnabled(false);
                setEnabledOpenQueueList(false);
                if ( queueTable_.getRowCount() > 0 &&
                 	 !lsmQueue.isSelectionEmpty() )
                {
                    setEnabledQueueList( true);                    
                }
                else
                {
                    setEnabledQueueList( false);
                }
                newQueueAction.setEnabled(true);
            	// Refresh returns to its configured state here, because the other two tabs force
            	// it off.
            	refreshQueueAction.setEnabled(AppConfig.getAppConfig().getBoolean("OT.REFRESHQUEUE.ENABLED"));
            }
            if ( tabPane_.getSelectedIndex() == TAB_PANE_OPEN_QUEUE_ID)
            {
                ListSelectionModel lsmQueueOpen = openQueueTable_.getSelectionModel();
                setMenusEnabled(false);
                setEnabledQueueList(false);
                if ( openQueueTable_.getRowCount() > 0 &&
                         !lsmQueueOpen.isSelectionEmpty() )
                    {
                        setEnabledOpenQueueList( true);
                    }
                    else
                    {
                        setEnabledOpenQueueList( false);
                    }
                newQueueAction.setEnabled(false);
            	refreshQueueAction.setEnabled(false);
            }
            if ( tabPane_.getSelectedIndex() == TAB_PANE_EXEC_ID)
            {
            	setEnabledQueueList(false);
                // Only on the Execution Sequence tab are the Reports and Finding Charts menus
                // enabled.
                setMenusEnabled(true);
                newQueueAction.setEnabled(false);
            	refreshQueueAction.setEnabled(false);
            }
        }
    }

    /**
     * Turns persistence events into object-table events. Null events and classes other than Queue
     * and MaskQueue are ignored.
     */
    public class QueueObjectListener implements ObjectListener
    {   
        public void objectAdded( ObjectEvent ev)
        {
            if( ev != null && (ev.getObjectClass().equals(Queue.class) || ev.getObjectClass().equals(MaskQueue.class)))
            {
                // The cast also receives MaskQueue events, so a MaskQueue must be a Queue for this
                // line to succeed.
                Queue sobj = (Queue)ev.getStorableObject();
                Summary summ = new Summary();
                // The summary stores the id as a Long and the size as an Integer, along with the
                // event's object class.
                summ.setPropertyValue( "QueueId", Long.valueOf( sobj.getId() ));
                summ.setPropertyValue( "Name", sobj.getName() );
                summ.setPropertyValue( "Size", Integer.valueOf( sobj.getSize() ));
                summ.setObjectClass( ev.getObjectClass());
                //Fires event to the ObjectTableListeners
                fireObjectTableEvent( summ, 1);
            }
        }

        public void objectMoved(ObjectEvent ev)
        {
        }
        public void objectRemoved( ObjectEvent ev)
        {
            if( ev != null && (ev.getObjectClass().equals(Queue.class) || ev.getObjectClass().equals(MaskQueue.class)))
            {
                Summary summ = new Summary();
                // A removal summary carries only QueueId; Name and Size are not set.
                summ.setPropertyValue( "QueueId", Long.valueOf( ev.getStorableObject().getId()));
                fireObjectTableEvent( summ, 5);
            }
        }
        public void objectRemovedFromRegistry( ObjectEvent ev)
        {
            // Edits the models directly instead of firing an event. The open row is always
            // removed, but the All Queues row is removed only for a queue still marked new. Only
            // queueModel_ is told its data changed here.
            if( ev != null && (ev.getObjectClass().equals(Queue.class) || ev.getObjectClass().equals(MaskQueue.class)))
            {
                Queue sobj = (Queue)ev.getStorableObject();
                int openrow = openQueueModel_.getRowFromQueueId( sobj.getId());
                int queuerow  = queueModel_.getRowFromQueueId( sobj.getId());
                if( sobj.isNew() )
                {
                    queueModel_.removeElementAt( queuerow);
                }
                openQueueModel_.removeElementAt( openrow);
                queueModel_.fireTableDataChanged();
            }
        }
    }

	public NewQueueAction getNewQueueAction()
	{
		return newQueueAction;
	}

	/**
	 * This and the other setters replace only the field. The toolbar buttons and menu items built
	 * in the constructor keep the action instance they were given.
	 */
	public void setNewQueueAction(NewQueueAction newQueueAction)
	{
		this.newQueueAction = newQueueAction;
	}

	public OpenQueueAction getOpenQueueAction()
	{
		return openQueueAction;
	}

	public void setOpenQueueAction(OpenQueueAction openQueueAction)
	{
		this.openQueueAction = openQueueAction;
	}

	public RefreshQueueAction getRefreshQueueAction()
	{
		return refreshQueueAction;
	}

	public void setRefreshQueueAction(RefreshQueueAction refreshQueueAction)
	{
		this.refreshQueueAction = refreshQueueAction;
	}

	public ReloadQueueAction getReloadQueueAction()
	{
		return reloadQueueAction;
	}

	public void setReloadQueueAction(ReloadQueueAction reloadQueueAction)
	{
		this.reloadQueueAction = reloadQueueAction;
	}

	public SaveQueueAction getSaveQueueAction()
	{
		return saveQueueAction;
	}

	public void setSaveQueueAction(SaveQueueAction saveQueueAction)
	{
		this.saveQueueAction = saveQueueAction;
	}

	public CloseQueueAction getCloseQueueAction()
	{
		return closeQueueAction;
	}

	public void setCloseQueueAction(CloseQueueAction closeQueueAction)
	{
		this.closeQueueAction = closeQueueAction;
	}

	public DeleteQueueAction getDeleteQueueAction()
	{
		return deleteQueueAction;
	}

	public void setDeleteQueueAction(DeleteQueueAction deleteQueueAction)
	{
		this.deleteQueueAction = deleteQueueAction;
	}

    /**
     * Returns the stored field, which setJMenuBar keeps equal to the bar installed on the frame.
     */
    public JMenuBar getJMenuBar() {
		return menuBar;
	}

    /**
     * Also called by the constructor, so the field is set once the bar is installed.
     */
    public void setJMenuBar(JMenuBar menuBar) {
		super.setJMenuBar(menuBar);
		this.menuBar = menuBar;
	}

	/**
	 * Set once from the constructor, with an Orang built for this frame.
	 */
	private void setOrang(Orang orang) {
		this.orang = orang;
	}

	public Orang getOrang() {
		return orang;
	}
}
