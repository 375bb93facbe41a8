package org.renvivel.ohs.phase2.apps.ot.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.actions.JustifyReport;
import org.renvivel.ohs.phase2.apps.ot.actions.UpdateDetailAction;
import org.renvivel.ohs.phase2.apps.ot.gui.OBTreeView;
import org.renvivel.ohs.phase2.apps.ot.gui.ObsBlockRun;
import org.renvivel.ohs.phase2.apps.ot.gui.SchedInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.TabUIRefresh;

/**
 * Detail view of an OB. It is responsible for setting the container info,
 * the rank justification and the Ob tree view tabs, unless a tab is locked,
 * and for the progress bar shown above them.
 */
public class ObDetailView implements OBListener {

    /**
     * message cache variable
     */
    StringBuffer messageCache = new StringBuffer();
    
    /**
     * Title of the container info table
     */
    private final static String CONTAINER_INFO_TITLE = "Container Info";

    /**
     * Preferred viewport size of the container info table
     */
    private static final Dimension DIMENSION_TAB = new Dimension(20,60);
    
    /**
     * Constant definition of the title of the justifying rank
     */
    private final static String JUSTIFY_RANK_TITLE = "Rank Justification for ";
    
    /**
     * Tabbed panel that contains the container information, rank justification
     * and Ob tree view tabs
     */
    private JTabbedButtonPane tabbedPanel;
   
    /**
     * Object that is used to place the justify rank information text
     */
    private JScrollPane scrolJustifyRankPane;
 
    /**
     * Scroll pane holding the schedule container table
     */
    private JScrollPane scrollSchedPane;
    
    /**
     * Table storing all the schedule container information form the OB
     */
    private JTable schedTable;
    
    /**
     * Box containing justification descriprion of the rank OB
     */
    private JTextArea justifyRank;

    /**
     * Object vieqing the OB inside the tree parent-child
     */
    private OBTreeView obTreeView;

    /**
     * Panel containing the table with the container information
     */
    private JPanel containerPanel;
    
	/**
	 * container of the components of the panel
	 */
	private JPanel detailObPanel;

	/**
	 * Progress bar
	 */
	private JProgressBar jProgressBar; 	
	
    /**
     * Creates a tabbed panel with rank justification tab.
     * 
     */
    private void addJustifyRankTab(JTabbedPane tabbedPanel) {
        justifyRank = new JTextArea();
        justifyRank.setName("txtAreaRankJustification");
        scrolJustifyRankPane = new JScrollPane(justifyRank);
        scrolJustifyRankPane.setName("paneRankJustification");
        scrolJustifyRankPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        ImageIcon icon = OTAppConfig.getAppConfig().getIconJustifyRank();
        tabbedPanel.addTab(JUSTIFY_RANK_TITLE, icon, scrolJustifyRankPane);
    }

    /**
     * Creates a tabbed panel with ObTreeView tab.
     * 
     */
    private void addObTreeViewTab(JTabbedPane tabbedPanel) {
    	obTreeView = new OBTreeView();
        ImageIcon icon = OTAppConfig.getAppConfig().getIconJustifyRank();
        tabbedPanel.addTab("Ob Tree View", icon, obTreeView);
    }
    
    /**
     * Creates a tabbed panel with container information and it returns the
     * created JTable to be used in this class.
     * 
     * @param tabbedPanel
     * @param updateAction
     * @return the container info table
     */
    private JTable addSchedContainerTab(JTabbedPane tabbedPanel, UpdateDetailAction updateAction) {
    	containerPanel = new JPanel();
    	containerPanel.setLayout(new BorderLayout());
    	containerPanel.setName("tableContainerInfo");
    	
        schedTable = new JTable();
        schedTable.setName("tabelSchedContainerDetails");
        schedTable.setEnabled(false);
        schedTable.setPreferredScrollableViewportSize(DIMENSION_TAB);
        
        scrollSchedPane = new JScrollPane(schedTable);
        scrollSchedPane.setName("paneSchedContainerDetails");
        
        containerPanel.add(scrollSchedPane);
        
        tabbedPanel.addTab(CONTAINER_INFO_TITLE, null, containerPanel);
        return schedTable;
    }

    /**
     * Creates a JTabbatePanel and adds the container information, rank
     * justification and Ob tree view tabs, and the progress bar.
     */
    public void buildTab(UpdateDetailAction updateDetailAction) {

        // Applied globally before the tabbed pane is built, so every tabbed pane created after
        // this call also paints its selected tab white.
        UIManager.put("TabbedPane.selected", Color.white);
        
        tabbedPanel = new JTabbedButtonPane();
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        TabUIRefresh tabButtons = new TabUIRefresh();
        
        ImageIcon lockedIcon = OTAppConfig.getAppConfig().getIconLockOn();
        ImageIcon unlockedIcon = OTAppConfig.getAppConfig().getIconLockOff();
        tabButtons.setLockedOnIcon(lockedIcon);
        tabButtons.setLockedOffIcon(unlockedIcon);
        // The custom UI draws the lock buttons on each tab; it must be set before the tabs are
        // added so that each tab gets its lock icon.
        tabbedPanel.setUI(tabButtons);
        
        // Tabs are added in this order: container info, rank justification, tree view. The lookup
        // loops below find tabs by component, not by index, so changing this order does not break
        // them.
        addSchedContainerTab(tabbedPanel, updateDetailAction);
        addJustifyRankTab(tabbedPanel);
        addObTreeViewTab(tabbedPanel);
        
        detailObPanel = new JPanel(new BorderLayout());

        // Width 0 with a fixed height of 230 pins the tab area's height, while BorderLayout.CENTER
        // still stretches its width to fill the panel.
        tabbedPanel.setMaximumSize(new Dimension(0, 230));
        tabbedPanel.setMinimumSize(new Dimension(0, 230));
        tabbedPanel.setPreferredSize(new Dimension(0, 230));

        detailObPanel.add(tabbedPanel, BorderLayout.CENTER);
        
        /*
		 * creat JPorgressBar
		 */
		jProgressBar = new JProgressBar(0, 0, 100);
		// The bar starts full and with an empty string; setBarIndeterminate later saves this
		// string and setBarFinal puts it back.
		jProgressBar.setValue(100);
		jProgressBar.setStringPainted(true);
		jProgressBar.setString("");
		jProgressBar.setIndeterminate(false);
		// add the bar to the panel
		detailObPanel.add(jProgressBar, BorderLayout.NORTH);

    }

    /**
     * Return the detaiOb Panel.
     * @return
     */
    public JPanel getTabbedPanel() {
    	// Returns the outer panel that holds both the tabs and the progress bar, not the tabbed
    	// pane itself.
    	return detailObPanel;
    }
    
    /**
     * Set the JTabbedPanel
     * 
     * @param tabbedPanel
     */
    public void setTabbedPanel(JTabbedButtonPane tabbedPanel) {
        // Replacing the pane means the lock and title lookups search the new pane for
        // containerPanel and the other tab components; if those components are not in it, every
        // lock check returns false and no title is updated.
        this.tabbedPanel = tabbedPanel;
    }

    /**
     * Returns the lock state of the container info tab
     * 
     * @return
     */
    public boolean isSchedInfoLocked() {
        // If the container panel is not found among the tabs, the tab counts as unlocked.
        boolean lockedSched = false;
        for (int i = 0; i < this.tabbedPanel.getTabCount(); i++) {
            Component comp = this.tabbedPanel.getComponentAt(i);
            if (comp.equals(containerPanel)) {
                lockedSched = this.tabbedPanel.isLockedAt(i);
                break;
            }
        }
        return lockedSched;
    }

    /**
     * Set the schedule table with inner the model passed by the schedInfo
     * parameter. It also creates the title of the tab.
     * 
     *@see SchedInfo
     * 
     * @param schedInfo
     */
    public void setSchedModel(SchedInfo schedInfo) {
        String title = CONTAINER_INFO_TITLE;
        Icon icon = null;
        // A SchedInfo with zero rows is treated like null: the table gets an empty model and the
        // tab reverts to its plain title with no icon.
        if (schedInfo != null && schedInfo.getModel().getRowCount() > 0) {
            title = CONTAINER_INFO_TITLE + ": " + schedInfo.getName();
            icon = schedInfo.getIcon();
            schedTable.setModel(schedInfo.getModel());
            // The selected row must be a valid index in the new model, or the selection call
            // throws.
            schedTable.addRowSelectionInterval(schedInfo.getSelectedRow(), schedInfo.getSelectedRow());
            // The cell rectangle is used to scroll the selected row into view inside
            // scrollSchedPane.
            Rectangle r = schedTable.getCellRect(schedInfo.getSelectedRow(), 0, true);
            schedTable.scrollRectToVisible(r);
        } else
            schedTable.setModel(new DefaultTableModel());

        for (int i = 0; i < this.tabbedPanel.getTabCount(); i++) {
            Component comp = this.tabbedPanel.getComponentAt(i);
            if (comp.equals(containerPanel)) {
                this.tabbedPanel.setTitleAt(i, title);
                this.tabbedPanel.setIconAt(i, icon);
                break;
            }
        }
    }

    /**
     * Set the rank justification tab.
     * 
     * @param rank The object containing the info of the justification
     */
    public void setJustifyPanel(JustifyReport rank) {

        String title = JUSTIFY_RANK_TITLE;
        Icon icon = null;

        // A null report or an empty report both reset the text area to the bare title, and the tab
        // loses its icon.
        if (rank != null && rank.getReport() != null && rank.getReport().length() > 0) {
            justifyRank.setText(rank.getReport());
            title = JUSTIFY_RANK_TITLE +  rank.getName();
            icon = rank.getIcon();
        }
        else
            justifyRank.setText(JUSTIFY_RANK_TITLE);

        for (int i = 0; i < this.tabbedPanel.getTabCount(); i++) {
            Component comp = this.tabbedPanel.getComponentAt(i);
            if (comp.equals(scrolJustifyRankPane)) {
                this.tabbedPanel.setTitleAt(i, title);
                this.tabbedPanel.setIconAt(i, icon);
                break;
            }
        }
    }

    /**
     * Set the tree representation of the Ob in the particular tab with title
     * Ob tree View: name of the Ob
     * 
     * @param ob
     * @param run
     */
    public void setObTreeModel(ObsBlock ob, SchedRep run) {
    	
    	// ob must not be null, because its name is read for the tab title below.
    	obTreeView.updateView(ob, run);

        for (int i = 0; i < this.tabbedPanel.getTabCount(); i++) {
            Component comp = this.tabbedPanel.getComponentAt(i);
            if (comp.equals(obTreeView)) {
                this.tabbedPanel.setTitleAt(i, "Ob Tree View: " + ob.getItemName());
                break;
            }
        }
    }

    /**
     * Verify if the rank justification tab is locked
     * 
     * @return
     */
    public boolean isJustifyRankLocked() {
        boolean locked = false;

        for (int i = 0; i < this.tabbedPanel.getTabCount(); i++) {
            Component comp = this.tabbedPanel.getComponentAt(i);
            if (comp.equals(scrolJustifyRankPane)) {
                locked = this.tabbedPanel.isLockedAt(i);
                break;
            }
        }
        return locked;
    }

    /**
     * Verify if the view tab is locked for this panel
     * 
     * @return
     */
    public boolean isObTreeViewLocked() {
        boolean locked = false;

        for (int i = 0; i < this.tabbedPanel.getTabCount(); i++) {
            Component comp = this.tabbedPanel.getComponentAt(i);
            if (comp.equals(obTreeView)) {
                locked = this.tabbedPanel.isLockedAt(i);
                break;
            }
        }
        return locked;
    }

	public void obPropertyChange(OBEvent event) {

	}
	
	/**
	 * Show the progress bar in rotate mode
	 */
    public void setBarIndeterminate() {
    
       // Saves the message currently shown so that setBarFinal can put it back once loading ends.
       this.messageCache.delete(0, messageCache.length());
       this.messageCache.append(jProgressBar.getString());
       
       // Swing components may only be changed on the event dispatch thread; calls from other
       // threads are queued there.
       if (!SwingUtilities.isEventDispatchThread()) {
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { 
                    jProgressBar.setString("Loading data....");
                    jProgressBar.setIndeterminate(true);
                }
            } );
       }
       else {
    	   jProgressBar.setString("Loading data....");
           jProgressBar.setIndeterminate(true);
       }
	}
    
	/**
	 * Stop the rotate mode and restore the cached message
	 */
    public void setBarFinal() {
    	
       // The cached message is read when the queued task runs, so a setBarIndeterminate call made
       // in between replaces what gets restored.
       if (!SwingUtilities.isEventDispatchThread()) { 
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                	jProgressBar.setIndeterminate(false);
                	jProgressBar.setString(messageCache.toString());
                }
            } );
       }
       else {
    	   jProgressBar.setIndeterminate(false);
    	   jProgressBar.setString(messageCache.toString());
       }
	}

	/**
     * Sets the SchedInfo, RankJustification, and Ob model in the GUI.
     * 
     * @param schedInfo
     * @param rank
     * @param blockRun
     */
    public void updateGui(SchedInfo schedInfo, JustifyReport rank, ObsBlockRun blockRun) {
        
    	// set schedInfo
        if (!isSchedInfoLocked()) {
            setSchedModel(schedInfo);
        }
        
        // set rank Justification
        if (!isJustifyRankLocked()) {
            setJustifyPanel(rank);
        }

        // set ObTreeModel
        if (!isObTreeViewLocked()) {
        	// blockRun must not be null whenever the tree view tab is unlocked.
        	setObTreeModel(blockRun.getOb(), blockRun.getRun());
        }
    }

	/**
	 * Set the message of the progress bar. Color indicates severity:
	 * 
	 *     normal = lightGray
	 *     info   = lightGray
	 *     other  = magenta
	 * 
	 * @param msg The messager returned from periodic threads.
	 */
	public void setBarValue(StructuredMsg msg) {
		// A null message leaves the bar unchanged.
		if(msg == null) {
		    return;
		}
		if (msg.getSeverity().equals(StructuredMsg.SEVERITY_NORMAL)) {
			this.jProgressBar.setForeground(Color.lightGray);
		} else if (msg.getSeverity().equals(StructuredMsg.SEVERITY_INFO)) {
			this.jProgressBar.setForeground(Color.lightGray);
		} else {
			this.jProgressBar.setForeground(Color.magenta);
		}

		// Unlike the progress methods, this writes to the bar directly with no hand-off to the
		// event dispatch thread.
		jProgressBar.setString(msg.getMsg() + "  <---> Date: " + CalendarWrapper.getCalendarTime());
	}
	
    
}
