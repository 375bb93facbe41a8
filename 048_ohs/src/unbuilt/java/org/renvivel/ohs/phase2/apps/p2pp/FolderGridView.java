/*
 * Shows a folder's contents as one tab per configured business-object type, each tab holding a
 * sortable, editable table of the folder's summaries for that type. Every pane's table, model,
 * listeners and title live in a PaneInfo, which paneInfo_ stores twice: once under the object
 * class and once under the tab title. Folder changes reach each SummaryModel through its own
 * folder listener, while this view reacts by re-selecting rows. Row-selection and tab changes are
 * turned into ObjectSelectionEvents for registered listeners. The constructor builds every pane
 * and then calls setFolder; addNotify sizes the viewports and subscribes to system status events,
 * and removeNotify unsubscribes.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.AbstractDbbTableModel;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.persistence.ObjectTableEvent;
import org.renvivel.ohs.persistence.ObjectTableListener;
import org.renvivel.ohs.phase2.apps.p2pp.views.ObjectView;

public class FolderGridView extends JPanel implements ObjectTableListener, ObjectContainer, ObjectSelector {
  
  static private Logger stdlog_ = Logger.getLogger (FolderGridView.class);
  /**
   * Lower bound for each table's initial viewport; calculateInitialViewPortSizes grows smaller
   * preferred sizes up to this.
   */
  private final static Dimension MIN_TABLE_SIZE = new Dimension (600,300);
  private Media device_;
  private Folder folder_;
  private JTabbedPane tabPane_;
  private EventListenerList listenerList_;
  /**
   * Each PaneInfo is stored under two keys, its Class and its title String, so loops over the keys
   * skip non-Class keys to visit each pane once.
   */
  private Hashtable<Serializable,PaneInfo> paneInfo_ = new Hashtable<Serializable,PaneInfo>();
  private SyncListener syncListener_;
  
  /**
   * Groups everything that belongs to one tab; the table views the model through a
   * FolderGridTableSorter, not directly.
   */
  private static class PaneInfo {
    private Ancestor ancestor_;
    public String title;
    public SummaryTable table;
    public Class objType;
    public SummaryModel model;
    public ListListener listener;
  }
  
  /**
   * Builds one tab for objType: a SummaryModel wrapped in a FolderGridTableSorter, a SummaryTable
   * with sortable header, renderer, editor and selection listener, all in a scroll pane. The new
   * tab is appended to tabPane_ and registered in paneInfo_ under both keys.
   */
  public void addPane (Class objType) {
    PaneInfo pi = new PaneInfo ();
    // Summaries from the DBASE medium are shown read-only; SummaryModel.isCellEditable then
    // returns false for every cell.
    boolean isReadOnly = device_.equals (Media.DBASE);
    
    pi.title = BusinessObject.getDisplayName (objType);
    pi.objType = objType;
    
    // Set up the model
    SummaryModel model = new SummaryModel (objType, isReadOnly);
    pi.model = model;
    FolderGridTableSorter sorter = new FolderGridTableSorter (model);
    
    // Set up the table
    pi.table = new SummaryTable (sorter);
    JTableHeader th = pi.table.getTableHeader();
    // Header clicks sort the displayed pane and copy the sorted order back into its model; see
    // ColumnSortListener.
    th.addMouseListener (new ColumnSortListener ());
    pi.table.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);
    
    // anchestor and mouse listener  to stop editing
    if (pi.ancestor_ == null) {
      pi.ancestor_ = new Ancestor (pi.table);
      pi.table.addAncestorListener (pi.ancestor_);
    }
    
    // Set up selection listener
    pi.listener = new ListListener (pi.model,objType);
    
    pi.table.setRowSelectionAllowed (true);    
    pi.table.setColumnSelectionAllowed (false);
    pi.table.setAutoResizeMode (JTable.AUTO_RESIZE_ALL_COLUMNS);
    // Renderer and Editor are registered for Object.class, so they serve every column whose class
    // resolves to Object.
    pi.table.setDefaultRenderer (Object.class, new Renderer (objType));
    pi.table.setDefaultEditor (Object.class, new Editor (device_,objType,pi.table));      
    ListSelectionModel rowSM = pi.table.getSelectionModel();
    rowSM.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
 
    JScrollPane jsp = new JScrollPane (pi.table);
    jsp.setBorder (BorderFactory.createRaisedBevelBorder ());
    tabPane_.addTab (pi.title,jsp);
    
    paneInfo_.put (objType,pi);
    // Title lookup is what getDisplayedObjectClass and TabChangeListener rely on, so two types
    // with the same display name would share one title entry.
    paneInfo_.put (pi.title,pi);
  }
  
  /**
   * Creates one pane per type that AppConfig lists as displayed, in that order, then loads the
   * folder.
   */
  public FolderGridView (Media device, Folder folder) {
    folder_ = folder;
    device_ = device;
    
    // Add the requested tabs
    tabPane_ = new JTabbedPane ();
    Class[] objTypes = AppConfig.getAppConfig().getDisplayedObjectTypes ();
    for (int i=0;i<objTypes.length;i++) {
      addPane (objTypes[i]);
    }
    
    setLayout (new BorderLayout ());
    add (tabPane_,BorderLayout.CENTER);
    // Registered after all panes exist, so the selection changes JTabbedPane makes while tabs are
    // added do not reach TabChangeListener.
    tabPane_.addChangeListener (new TabChangeListener ());
    // Must exist before setFolder below, because setFolder's default selection fires
    // ObjectSelectionEvents through listenerList_.
    listenerList_ = new EventListenerList ();
    
    syncListener_ = new SyncListener (paneInfo_);
    setFolder (folder);
  }
  
  public void addTabChangeListener (ChangeListener listener) {
    tabPane_.addChangeListener (listener);
  }
  

  /**
   * Viewport sizes are computed once the panel becomes displayable, when the screen size and the
   * tables' preferred sizes are available. The SyncListener is registered only while the view is
   * displayable and removed again in removeNotify.
   */
  public void addNotify ()
  {
    super.addNotify ();
    calculateInitialViewPortSizes ();
    P2PP.addSystemStatusListener (syncListener_);
  }
  
  public void removeNotify ()
  {
    super.removeNotify ();
    P2PP.removeSystemStatusListener (syncListener_);
  }

  /**
  * Makes each table's viewport the maximum of its preferred size and MIN_TABLE_SIZE,
  * but never larger than 60% of the screen, so it can still be displayed entirely.
  */
  private void calculateInitialViewPortSizes () {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Enumeration<Serializable> keys = paneInfo_.keys ();
    Rectangle viewport = new Rectangle ();
    Rectangle bounds = new Rectangle ();
    
    while (keys.hasMoreElements ()) {
      Object obj = keys.nextElement ();
      
      if (obj instanceof Class) {
        Class objType = (Class)obj;
        PaneInfo pi = paneInfo_.get (objType);
      
        // Both rectangles sit at the origin, so union acts as a per-dimension maximum and
        // intersection as a per-dimension minimum.
        viewport.setSize (pi.table.getPreferredSize ());
        bounds.setSize (MIN_TABLE_SIZE);
        viewport = viewport.union (bounds);
        // Example: preferred 400x200 becomes 600x300 after the union; on a 1920x1080 screen the
        // cap is 1152x648, so 600x300 is kept. A preferred size of 2000x900 would instead be cut
        // to 1152x648.
        bounds.setSize (new Dimension (6*screen.width/10,6*screen.height/10));
        viewport = viewport.intersection (bounds);
        pi.table.setPreferredScrollableViewportSize (viewport.getSize ());
      }
    }
  }
  
  /**
   * Commits any running edit in the currently displayed pane only; other panes keep their editors.
   */
  public void stopEditing () {
    PaneInfo pi = paneInfo_.get (getDisplayedObjectClass ());
    CellEditor ed = pi.table.getCellEditor ();
    
    if (ed != null) {
      ed.stopCellEditing ();
    }
  }

  
  /**
   * Unknown classes are ignored; selecting a tab triggers TabChangeListener, which fires a
   * selection event for that pane.
   */
  public void setDisplayedObjectClass (Class objType) {
    PaneInfo pi = paneInfo_.get (objType);
    
    if (pi != null) {
      int index = tabPane_.indexOfTab (pi.title);
      
      if (index >= 0) {
        tabPane_.setSelectedIndex (index);
      }
    }
  }

  /**
   * Maps the selected tab back to its class through the title key, so a tab must be selected and
   * its title must be registered in paneInfo_.
   */
  public Class getDisplayedObjectClass () {
    int index = tabPane_.getSelectedIndex ();
    String title = tabPane_.getTitleAt (index);
    PaneInfo pi = paneInfo_.get (title);

    return pi.objType;
  }

  public Folder getFolder () {
    return folder_;
  }
  
  public Media getMedia () {
    return device_;
  }

  /**
   * Moves the view's folder listener to the new folder, then reloads every pane: pending edits are
   * committed, the model is refilled and a default selection is made. A null folder leaves every
   * model empty.
   */
  public void setFolder (Folder folder) {

    if (folder_ != null) {
      folder_.removeObjectTableListener (this);
    }

    folder_ = folder;

    if (folder_ != null) {
      folder_.addObjectTableListener (this);
    }

    Enumeration<Serializable> keys = paneInfo_.keys ();
  
    while (keys.hasMoreElements ()) {
      Object obj = keys.nextElement ();
      
      if (obj instanceof Class) {
        Class objType = (Class)obj;
        PaneInfo pi = paneInfo_.get (objType);
        
        // stop editing if necessary before removing the selection listener
        CellEditor ed = pi.table.getCellEditor ();
    
        if (ed != null) {
          ed.stopCellEditing ();
        }

        ListSelectionModel lsm = pi.table.getSelectionModel ();
        // Detached while the model reloads so the selection changes caused by fireTableDataChanged
        // do not fire ObjectSelectionEvents for half-loaded data.
        lsm.removeListSelectionListener (pi.listener);

        pi.model.setFolder (folder_);
      
        
        // Hide the Id column while the table still shows all model columns
        if (pi.table.getColumnCount()==pi.model.getColumnCount()) {
          // remove the Id column
          TableColumn deletedColumn = pi.table.getColumn ("Id");
          pi.table.removeColumn (deletedColumn);
          
        }

        // An argument of -1 means no column is being resized, so all columns are fitted to the
        // table width.
        pi.table.sizeColumnsToFit (-1);

        lsm.addListSelectionListener (pi.listener);

        // Runs with the listener attached again, so the new selection, or the empty-pane event,
        // reaches listeners.
        makeDefaultSelection (pi);
      }
    }
    // Keys of a Hashtable come out in no fixed order; repeating the ObservationBlock pane's
    // default selection here makes it the last selection made.
    PaneInfo pi = (PaneInfo) paneInfo_.get(ObservationBlock.class);
    makeDefaultSelection (pi);
    
  }
  
  /**
  * Tries to select (and show) the obsblock with a certain id and of
  * a certain class. Falls back to the default selection if the object
  * is not found (not in the folder).
  */
  public void makeSelection (StorableObject sobj) {
    if (sobj == null) {
      return;
    }
    
    makeSelection (sobj.getId (),sobj.getClass ());
  }
    
  /**
   * Looks for the row whose object has the given id, scanning from the last row, and makes it the
   * only selected row. If the class has no pane nothing happens; if the id is absent the pane
   * falls back to its first row.
   */
  private void makeSelection (long id, Class objType) {
    PaneInfo pi = (PaneInfo)paneInfo_.get (objType);
    
    if (pi == null) {
      return;
    }
    
    for (int row=pi.model.getRowCount()-1;row>=0;row--) {
      StorableObject so = pi.model.getObjectAt (row);
      
      if (so.getId () == id) {
        pi.table.clearSelection ();
        // Uses the model row index as the table row, and the selection listener then reports the
        // object.
        pi.table.addRowSelectionInterval (row, row);
        return;
      }
    }
    
    makeDefaultSelection (pi);
  }
  
  /**
   * Selects row 0 when the pane has rows. For an empty pane clearing the selection selects
   * nothing, so an event with id -1 and row count 0 is fired explicitly to tell listeners there is
   * nothing to show.
   */
  private void makeDefaultSelection (PaneInfo pi) {
    // Force a new selection if the list changed
    pi.model.getRowCount(); 

    pi.table.clearSelection();

    if (pi.table.getRowCount() > 0) {
      pi.table.setRowSelectionInterval(0, 0);
    } else {
      fireObjectSelectionEvent(device_, -1L, pi.objType, false, true, pi.model.getRowCount());
    }
  }
 
  /**
   * The folder also notifies this pane's SummaryModel, which puts the new summary at row 0;
   * selecting it by id reports it to the selection listeners.
   */
  public void tableObjectAdded (ObjectTableEvent ev) {
    // After adding a new object, select it
    long id = ev.getObjectId ();
    Class objType = ev.getObjectClass ();
    
    makeSelection (id,objType);
  }

  public void tableObjectChanged (ObjectTableEvent ev) {
  }

  /**
   * Once the removed id is no longer in the model, makeSelection finds no row and selects the
   * first row instead.
   */
  public void tableObjectRemoved (ObjectTableEvent ev) {
    long id = ev.getObjectId ();
    Class objType = ev.getObjectClass ();

    makeSelection (id,objType);
  }
  
  /**
   * Extends the displayed pane's selection to all rows, committing any running edit first so the
   * edited value is saved.
   */
  public void selectAllObjects () {
    PaneInfo pi = paneInfo_.get (getDisplayedObjectClass ());
    ListSelectionModel lsm = pi.table.getSelectionModel ();
    
    // Stop Editing 
    CellEditor ed = pi.table.getCellEditor();
    if (ed != null) ed.stopCellEditing();    
    
    lsm.addSelectionInterval (0, pi.model.getRowCount ()-1);
  }
 
  /**
   * Adds the matching row to the current selection without clearing other rows; an unknown id
   * changes nothing.
   */
  public void selectObject (Class objType, long id) {
    PaneInfo pi = paneInfo_.get (objType);
    ListSelectionModel lsm = pi.table.getSelectionModel ();
    
    for (int i=pi.model.getRowCount ()-1;i>=0;i--) {
      StorableObject sobj = pi.model.getObjectAt (i);
      
      if (sobj.getId () == id) {
        lsm.addSelectionInterval (i,i);
        break;
      }
    }
  }
  
  /**
   * Removes only the matching row from the selection; other selected rows stay selected.
   */
  public void deselectObject (Class objType, long id) {
    PaneInfo pi = paneInfo_.get (objType);
    ListSelectionModel lsm = pi.table.getSelectionModel ();
    
    for (int i=pi.model.getRowCount ()-1;i>=0;i--) {
      StorableObject sobj = pi.model.getObjectAt (i);
      
      if (sobj.getId () == id) {
        lsm.removeSelectionInterval (i,i);
        break;
      }
    }
  }
  
  /**
   * Returns the ids of all selected rows in the displayed pane, in row order. Example: with rows 2
   * and 5 of 10 selected, min is 2 and max is 5, rows 2 to 5 are tested and two ids are returned.
   */
  public Long[] getAllSelected () {
    PaneInfo pi = paneInfo_.get (getDisplayedObjectClass ());
    ListSelectionModel lsm = pi.table.getSelectionModel ();
    int minSelectedRow = lsm.getMinSelectionIndex();
    int maxSelectedRow = lsm.getMaxSelectionIndex();
    int rowCount = pi.table.getRowCount();
    Vector<Long> objVec = new Vector<Long>();
    
    // With nothing selected min and max are -1; min is raised to 0 while max stays -1, so the loop
    // is skipped and an empty array is returned.
    if (minSelectedRow < 0) minSelectedRow = 0;
	if (maxSelectedRow >= rowCount) maxSelectedRow = rowCount - 1;
      
    for (int i=minSelectedRow; i <= maxSelectedRow; i++) {
      if (lsm.isSelectedIndex (i)) {
        StorableObject sobj = pi.model.getObjectAt (i);
        
        if (sobj != null) {
          objVec.addElement (new Long (sobj.getId ()));  
        }
      }
    }

    Long[] objIds = new Long[objVec.size ()];
    objVec.copyInto (objIds);

    return objIds;
  }
  
  /**
   * Returns the ids of every row of the displayed pane in table row order, skipping rows whose
   * object is null.
   */
  public Long[] getAll () {
    Vector<Long> objVec = new Vector<Long> ();
    PaneInfo pi = paneInfo_.get (getDisplayedObjectClass ());
    pi.table.getSelectionModel ();
    int rowCount = pi.table.getRowCount ();
    
    for (int i=0;i<rowCount;i++) {
      StorableObject sobj = pi.model.getObjectAt (i);
      
      if (sobj != null) {
        objVec.addElement (new Long (sobj.getId ()));    
      }
    }

    Long[] objIds = new Long[objVec.size ()];
    objVec.copyInto (objIds);

    return objIds;
  }
  
  public Long getSelected () {
    return getSelectedInternal (getDisplayedObjectClass ());
  }
  
  public Long getSelectedObsBlocks () {
    return getSelectedInternal (ObservationBlock.class);
  }

  public Long getSelectedCalBlocks () {
    return getSelectedInternal (CalibrationBlock.class);
  }
    
  /**
   * Reports only the lowest selected row, so with rows 3 and 7 selected the id of row 3 comes
   * back. Returns null when nothing is selected, the index is past the table's rows, or the row
   * holds no object.
   */
  public Long getSelectedInternal (Class objClass) {
    PaneInfo pi = paneInfo_.get (objClass);
    ListSelectionModel lsm = pi.table.getSelectionModel ();
    int selectedRow = lsm.getMinSelectionIndex ();

    if (selectedRow >= 0 && selectedRow < pi.table.getRowCount ()) {
      StorableObject sobj = pi.model.getObjectAt (selectedRow);
        
      if (sobj != null) {
        return new Long (sobj.getId ());
      }
    }

    return null;
  }
  
  /**
   * Any type other than "O" searches the CalibrationBlock pane. The first row whose name equals
   * name wins and the object is loaded through Persistence; no match returns null, and loading
   * failures propagate as the declared exceptions.
   */
  public BusinessObject getBOByName (String name,String type) throws ObjectIOException,ObjectNotFoundException {
    Persistence objMgr = Persistence.getInstance ();
    Class c = CalibrationBlock.class;
    
    if (type.equals ("O")) {
      c = ObservationBlock.class;
    }
    
    PaneInfo pi = paneInfo_.get (c);
    
    for (int i=0;i<pi.model.getRowCount ();i++) {
      StorableObject sobj = pi.model.getObjectAt (i);
      stdlog_.debug ("getBOByName StorableObject: "+sobj.getName());
      if (sobj.getName ().equals (name)) {
        // Model column 0 is read directly from the model, so it must hold the object's id as a
        // Long.
        Long busId = (Long)pi.model.getValueAt (i,0);
        
        return (BusinessObject)objMgr.getBusObj (getMedia (),busId,c);
      }
    }

    return null;
  }
  
  /**
   * Loads the selected object of the displayed pane; returns null when nothing is selected or when
   * loading fails, the failure being logged.
   */
  public BusinessObject getDisplayedObject () {
    Persistence objMgr = Persistence.getInstance ();
    Class objType = getDisplayedObjectClass ();
    Long idLong = getSelected ();
    BusinessObject bo = null;
   
    try {
      if (idLong != null) {
        bo = (BusinessObject)objMgr.getBusObj (getMedia (),idLong,objType);
      }
    }
    catch (ObjectIOException e) {
      stdlog_.error (e);
    }
    catch (ObjectNotFoundException e) {
      stdlog_.error (e);
    }

    return bo;
  }
  
  public void addObjectSelectionListener (ObjectSelectionListener lnr) {
    listenerList_.add (ObjectSelectionListener.class,lnr);
  }
  
  public void removeObjectSelectionListener (ObjectSelectionListener lnr) {
    listenerList_.remove (ObjectSelectionListener.class,lnr);
  }
  
  /**
   * Builds one event and hands it to every registered ObjectSelectionListener in the order held by
   * listenerList_.
   */
  protected void fireObjectSelectionEvent (Media device, long id, Class objType,
                                           boolean forceShow, boolean forceToFront,
                                           int rowCount) {
    Object[] listeners = listenerList_.getListenerList ();
    ObjectSelectionListener lnr = null;
    ObjectSelectionEvent selnEvt = new ObjectSelectionEvent (this,
          device_,id,objType,forceShow,forceToFront,rowCount);
      
    // EventListenerList stores pairs of listener class and listener, so even slots hold the class
    // and odd slots the listener.
    for (int i=0;i<listeners.length;i+=2) {
      lnr = (ObjectSelectionListener)listeners[i+1];
      lnr.objectSelected (selnEvt);
    }
  }
  
  
  /**
   * One per pane; turns settled selection changes on its own table into ObjectSelectionEvents
   * carrying the lowest selected object's id, or -1 when the selection is empty.
   */
  private class ListListener implements ListSelectionListener {
    SummaryModel model_;
    Class objType_;
    
    public ListListener (SummaryModel model,Class objType) {
      model_ = model;
      objType_ = objType;
    }
    
    public void valueChanged (ListSelectionEvent ev) {

      // Intermediate events during a drag are skipped; only the final selection is reported.
      if (ev.getValueIsAdjusting ()) {
        return;
      }
      
      ListSelectionModel lsm = (ListSelectionModel)ev.getSource ();
      int selectedRow = lsm.getMinSelectionIndex ();
      long id = -1L;
      StorableObject sobj = null;

      // To prevent events leaking through on the other tabs
      // check that we are on the right tab.
      if (!objType_.equals (getDisplayedObjectClass ())) {
        return;
      }
          
      // The row bound guards against selection indexes left over after the model shrank.
      if (!lsm.isSelectionEmpty () && selectedRow >= 0 &&
                selectedRow < model_.getRowCount ()) {
        sobj = model_.getObjectAt (selectedRow);
        id = sobj.getId ();
      }

      fireObjectSelectionEvent (device_,id,objType_,false,
                objType_.equals (getDisplayedObjectClass ()),model_.getRowCount ());
    }
  }
  
  /**
   * Commits any edit on the newly shown pane and reports its selected object, or -1, with
   * forceToFront set.
   */
  private class TabChangeListener implements ChangeListener {
    
    public void stateChanged (ChangeEvent ev) {
      String tabTitle = tabPane_.getTitleAt (tabPane_.getSelectedIndex ());
      PaneInfo pi = (PaneInfo)paneInfo_.get (tabTitle);
      
      if (pi != null) {
        // stop editing if necessary
        CellEditor ed = pi.table.getCellEditor ();
    
        if (ed != null) {
          ed.stopCellEditing ();
        }
           
        // getSelected already resolves against the newly selected tab, so the id matches
        // pi.objType.
        Long idLong = getSelected ();
        
        fireObjectSelectionEvent (device_,idLong!=null?idLong.longValue ():-1L,
                                  pi.objType,false,true,pi.model.getRowCount ());
      }
    }
  }

  /**
   * One JLabel is reused for every cell, so each call resets opacity, colours, border, icon and
   * tooltip; otherwise values from the previous cell would carry over. Cell text is produced by
   * the ObjectAdaptor configured for each column property.
   */
  private class Renderer implements TableCellRenderer {
    private JLabel label_;
    private String[] colProps_;
    private ObjectAdaptor[] propMods_;

    public Renderer (Class objType) {
      label_ = new DefaultTableCellRenderer ();
      label_.setBackground (Color.blue.darker ());
      label_.setFont ((Font)UIManager.get ("Table.font"));
	  
      colProps_ = AppConfig.getAppConfig ().folderColumnProperties (objType);
      propMods_ = new ObjectAdaptor[colProps_.length];

      for (int i=0;i<colProps_.length;i++) {
        propMods_[i] = AdaptorFactory.getAdaptor (objType,colProps_[i]);
      }
    }
    
    public Component getTableCellRendererComponent (JTable table,Object value,
              boolean isSelected, boolean hasFocus, int row, int column) {
      // Only selected cells paint their dark blue background; other cells stay transparent over
      // the table.
      label_.setOpaque (isSelected);

      if (isSelected && hasFocus) {
        label_.setBorder (BorderFactory.createLineBorder (Color.yellow));
        label_.setForeground (Color.white);
      }
      else if (isSelected) {
        label_.setForeground (Color.white);
        label_.setBorder (null);
      }
      else {
        label_.setForeground (Color.black);
        label_.setBorder (null);
      }

      String text = "";
      
      if (value != null) {
        // The adaptor array follows the configured property order, so the view column is converted
        // to the model column before indexing.
        ObjectAdaptor oa = propMods_[table.convertColumnIndexToModel (column)];
        
        text = oa.fromMetaLevelObject (value);
      }

      FolderGridTableSorter model = (FolderGridTableSorter) table.getModel();      
      // The row comes from the sorter, the table's model, and its object must be a Summary for the
      // icon and validity checks below.
      StorableObject obj = model.getObjectAt(row);
      Summary summ = (Summary)obj;
      
      // Column 0 of the view carries a status icon: locked for checked-in summaries, otherwise the
      // invalid icon when the folder reports that not all values are valid.
      if (column == 0) {
        boolean allValid = folder_.allValid (summ);

        if (summ.isCheckedIn ()) {
          label_.setIcon (ObjectView.locked_);
        }
        else {
          if (!allValid) {
            label_.setIcon (ObjectView.invalidIcon_);
          }
          else {
            label_.setIcon (null);
          }
        }
      }
      else {
        label_.setIcon (null);
      }
      
      label_.setText (text);
      
      TableColumn tcol = (TableColumn)table.getTableHeader ().getColumnModel ().getColumn (column);
      String head = (String)tcol.getHeaderValue ();

      // Only cells under the FindingCharts header show their text as a tooltip.
      if (head.equals ("FindingCharts")) {
        label_.setToolTipText (text);
      }
      else {
        label_.setToolTipText (null);
      }
      
      return label_;
    }
  }
  
  /**
   * Empty traversal key sets keep Tab and Shift-Tab from moving focus, so the editor's key
   * listener receives them and passes them to the table.
   */
  private static class EditorJTextField extends JTextField {
    public EditorJTextField () {
      setFocusTraversalKeys (KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,Collections.EMPTY_SET);
      setFocusTraversalKeys (KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,Collections.EMPTY_SET);
      setFocusTraversalKeys (KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,Collections.EMPTY_SET);
    }
  }

  /**
   * Edits cells as text through the column's ObjectAdaptor and writes the value into the business
   * object loaded from Persistence when editing stops. Per-column Document instances from
   * DocumentFactory can restrict what may be typed.
   */
  private static class Editor extends DefaultCellEditor {
    private String[] colProps_;
    private ObjectAdaptor[] propMods_;
    private Class cls_;
    private Media device_;
    private int modelRow_;
    private int modelColumn_;
    private FolderGridTableSorter model_;
    private SummaryTable table_;
    private EditorJTextField tf_;
       
    public Editor (Media device, Class objType, SummaryTable table) {
      super (new EditorJTextField ());
      cls_ = objType;
      device_ = device;
      table_ = table;
      // DefaultCellEditor keeps its component in editorComponent; it is the EditorJTextField
      // passed to super above.
      tf_ = (EditorJTextField) editorComponent;
      // Replaces the default caret so a double click selects the whole text.
      tf_.setCaret( new FolderDefaultCaret( tf_ ) );
      
      addKeyListener ();
      addMouseListener ();
      
      colProps_ = AppConfig.getAppConfig ().folderColumnProperties (objType);
      propMods_ = new ObjectAdaptor[colProps_.length];

      for (int i=0;i<colProps_.length;i++) {
        propMods_[i] = AdaptorFactory.getAdaptor (objType,colProps_[i]);
      }
    }
    
    private void addKeyListener () {
      tf_.addKeyListener (
        new KeyListener () {
          public void keyPressed (KeyEvent evt) {
            // Tab, Shift-Tab, Enter and Escape are passed on to the table
            if (evt.getKeyCode() == 9 || 
                KeyEvent.getKeyText(evt.getKeyCode()).equals("Shift-Tab")||
                evt.getKeyCode() == 10 ||
                evt.getKeyCode() == 27) {
              // SummaryTable widens processKeyEvent to public so this static nested class can
              // forward keys to the table.
              table_.processKeyEvent (evt);
              }                    
          }
          
          public void keyReleased (KeyEvent evt) {
          }
         
          public void keyTyped (KeyEvent evt) {
          }
        }
      );
    }
      
    private void addMouseListener () {
      tf_.addMouseListener (
        new MouseListener() {
          public void mouseClicked (MouseEvent e) {
          }

          public void mousePressed (MouseEvent e) {
          }

          public void mouseReleased (MouseEvent e) {
          }

          public void mouseEntered (MouseEvent e) {
		  } 

          public void mouseExited (MouseEvent e) {
            // stop editing when the mouse leaves the string editor
		    table_.stopEditing ();
          }
        }
      );
    }
    
    /**
     * Does not call super, so DefaultCaret's own click handling is replaced; only clicks counted
     * as two or more act, by selecting all text.
     */
    private static class FolderDefaultCaret extends DefaultCaret {
      private JTextField textField_;
      
      public FolderDefaultCaret ( JTextField field ) {
        textField_ = field;
      }
     
      public void mouseClicked( MouseEvent e ) {
        if ( e.getClickCount() >= 2 ) {
          textField_.selectAll(); }        
      }
    }
    
    /**
     * Prepares the shared text field for one cell: colours, the column's Document and the
     * formatted text. It records the row, model column and table model that stopCellEditing later
     * writes to.
     */
    public Component getTableCellEditorComponent (JTable table, Object value,
        boolean isSelected, int row, int column) {
        tf_ = (EditorJTextField) super.getTableCellEditorComponent (table, value, isSelected, row, column);        

	tf_.setOpaque (isSelected);

	if (isSelected) {
            tf_ .setBorder(BorderFactory.createLineBorder (Color.red, 1 ) );
            tf_ .setForeground (Color.white);
            tf_ .setBackground (Color.blue);
	} else {
            tf_ .setForeground (Color.black);
            tf_ .setBackground (Color.blue.darker());
	}

      tf_ .setCaretColor (Color.red);
      
      String text = "";
      
      if (value != null) {
        ObjectAdaptor oa = propMods_[table.convertColumnIndexToModel (column)];
        
        text = oa.fromMetaLevelObject (value);
      }

      modelRow_ = row;
      // The model column picks both the adaptor and the Document, matching the order of colProps_.
      modelColumn_ = table.convertColumnIndexToModel (column);
      model_ = (FolderGridTableSorter)table.getModel ();     
      
      Document doc = DocumentFactory.getDocument (cls_,colProps_[modelColumn_]);
      

      // Columns without a special Document get a fresh PlainDocument, so no limits from another
      // column remain.
      tf_.setDocument (doc != null ? doc : new PlainDocument ());
      
      // Text is set after setDocument because installing a new Document replaces the field's
      // content. selectAll lets the first keystroke overwrite the old value.
      tf_.setText (text);
      tf_.selectAll ();
      
      return tf_;
    }
    
    /**
     * Writes the edited text back before ending the edit. Returning false on a load failure keeps
     * the editor open; when the row no longer exists the edit is cancelled and treated as
     * finished.
     */
    public boolean stopCellEditing () {
      String value = (String)getCellEditorValue ();
      ObjectAdaptor oa = propMods_[modelColumn_];
      
      if (modelRow_ >= model_.getRowCount ()) {
        // We can get here if something was edited but the table was cleared 
        // because of transfer from DBB -> just ignore
        cancelCellEditing ();
        return true;
      }
      
      try {
        Summary summ = (Summary)model_.getObjectAt (modelRow_);
        Persistence objMgr = Persistence.getInstance ();
        // The summary only identifies the object; the full business object is loaded so the
        // adaptor can change it.
        StorableObject sobj = objMgr.getBusObj (device_,summ.getId (),summ.getObjectClass ());
        
        oa.setObject (sobj);
                
        Object oldValue = oa.getRawValue ();
        
        // Properties that hold another StorableObject are edited by renaming that object instead
        // of replacing it.
        if (oldValue instanceof StorableObject) {
          // Make it as simple as possible
          ((StorableObject)oldValue).setName (value);
        }
        else {
          oa.setReadWrite (true);
          
          try{
            oa.setValue (value);
          }catch (IllegalArgumentException e) {
            //Just ignore
          }
        }        
      }
      catch (ObjectNotFoundException e) {
        stdlog_.error (e);

        return false;
      }
      catch (ObjectIOException e) {
        stdlog_.error (e);

        return false;
      }

      return super.stopCellEditing ();
    }
  }
  
  
  
  /**
   * JTable with a public stopEditing for the editor and window listeners, and a public
   * processKeyEvent so the Editor can forward keys to it.
   */
  public class SummaryTable extends JTable{
    public SummaryTable (TableModel model)
    {
      super (model);
    }
    
    

    public boolean editCellAt (int row, int column,EventObject e) {

      boolean edit  = super.editCellAt (row, column,e);

      // editorComp is JTable's current editor component; repainting it shows the prepared field at
      // once.
      if (edit) {editorComp.repaint (); }
	  
      return edit;
    }
    
    /**
     * Only widens access from protected to public; the behaviour is JTable's own.
     */
    public void processKeyEvent( KeyEvent e ) {
      super.processKeyEvent( e );
    }
    
    
    public void stopEditing() {
      CellEditor ed = getCellEditor ();
      
      if (ed != null) {
        ed.stopCellEditing ();
      }
    }

  }
  
  
  /**
   * Holds the folder's summaries of one object class in display order and listens to the folder to
   * insert, update or remove rows. Column names and properties come from AppConfig for that class.
   */
  public static class SummaryModel extends AbstractDbbTableModel implements ObjectTableListener{
    private Folder folder_;
    private Vector<Summary> contents_;
    private Class objType_;
    private String[] colProps_;
    private String[] colNames_;
    private boolean isReadOnly_;    
    public SummaryModel () {
    }
    
    public SummaryModel (Class objType, boolean isReadOnly) {
      objType_ = objType;
      contents_ = new Vector<Summary>();
      colProps_ = AppConfig.getAppConfig ().folderColumnProperties (objType_);
      colNames_ = AppConfig.getAppConfig ().folderColumnNames (objType_);
      isReadOnly_ = isReadOnly;
    }
    
    
    /**
     * indexes[i] is the old position of the summary that becomes row i. Example: on [A,B,C],
     * indexes {2,0,1} yields [C,A,B].
     */
    public void reorderContents (int[] indexes){
      
      Vector<Summary> contents = new Vector <Summary>();
      for(int i =0; i < indexes.length; i++) {
        Summary summ = contents_.elementAt(indexes[i]);
        contents.addElement (summ);
      }
      contents_.removeAllElements ();
      contents_ = contents;
      fireTableDataChanged();

    }

  
    /**
     * Moves the model's folder listener to the new folder and rebuilds the contents from the
     * folder's summaries, keeping only those whose class equals objType_, in the folder's order.
     */
    public void setFolder (Folder folder) {
      if (folder_ != null) {
        folder_.removeObjectTableListener (this);
      }
      
      folder_ = folder;
      
      // Clearing first means a null folder leaves the model empty, and a reload never keeps rows
      // from the previous folder.
      contents_.setSize (0);
      
      if (folder_ != null) {
        Summary[] summ = folder_.getSummaryInformation ();
      
        for (int i=0;i<summ.length;i++) {
          if (objType_.equals (summ[i].getObjectClass ())) {
                    
            contents_.addElement (summ[i]);
          
          }
        }
        
        folder_.addObjectTableListener (this);
      }
      
      fireTableDataChanged ();
      
    }

    /**
     * Column indexes are model columns and select the property from colProps_.
     */
    public Object getValueAt (int row, int column) {
      Summary sum = (Summary)contents_.elementAt (row);
      
      return sum.getPropertyValue (colProps_[column]);
      
    }
    
    public StorableObject getObjectAt (int row) {
      return contents_.elementAt (row);
    }

    public String getColumnName (int col) {
      return colNames_[col];
    }
    
    /**
     * Re-reads the configuration on each call instead of using colProps_.
     */
    public int getColumnCount () {
      String[] colProps = AppConfig.getAppConfig ().folderColumnProperties (objType_);
      return colProps.length;
    }
    
    public int getRowCount () {
      return contents_.size ();
    }
 
    /**
     * Editing requires a writable medium, a row and column in range, a property that AppConfig
     * marks editable, and a summary that is not checked in.
     */
    public boolean isCellEditable (int row, int column) {
      if (isReadOnly_) {
        return false;
      }
      else if (row >= getRowCount () || column >= getColumnCount ()) {
        return false;
      }
      else {
        AppConfig cfg = AppConfig.getAppConfig ();
       
        if (!cfg.isEditableProperty (objType_,colProps_[column])) {
          return false;
        }
        else {
          return !((Summary)getObjectAt (row)).isCheckedIn ();
        }
      }
    }

    /**
     * Summaries of other classes are ignored. A new summary always goes to row 0, whatever the
     * current sort order.
     */
    public void tableObjectAdded (ObjectTableEvent ev) {
      long id = ev.getObjectId ();
      Class addedObjType = ev.getObjectClass ();
      
      if (!addedObjType.equals (objType_)) {
        return;
      }
          
      Summary sum = folder_.findSummary (id);
      // TODO: Check if we can insert the new element all the way on top or end
      contents_.insertElementAt (sum,0);
       
      
      fireTableRowsInserted (0,0);
    }
    
    /**
     * Compares both ids through Config.uniqueToTableId and does not check the class, so the first
     * match scanning from the end is repainted.
     */
    public void tableObjectChanged (ObjectTableEvent ev) {
      long id = ev.getObjectId ();
      ev.getObjectClass ();
      
      for (int row=contents_.size ()-1;row>=0;row--) {
        StorableObject sobj = (StorableObject)contents_.elementAt (row);
        
        if (Config.getCfg ().uniqueToTableId (sobj.getId ()) == 
            Config.getCfg ().uniqueToTableId (id)) {
          fireTableRowsUpdated (row,row); 
          return;
        }
      }
    }

    /**
     * Removes the matching row of this model's class. When no row matches the whole table is
     * refreshed instead.
     */
    public void tableObjectRemoved (ObjectTableEvent ev) {
      long id = ev.getObjectId ();
      Class objType = ev.getObjectClass ();
      
      if (!objType.equals (objType_)) {
        return;
      }

      for (int row=contents_.size ()-1;row>=0;row--) {
        StorableObject sobj = (StorableObject)contents_.elementAt (row);
        
        if (sobj.getId () == id) {
          contents_.removeElementAt (row);
          fireTableRowsDeleted (row,row);
       
          return;
        }
      }

      fireTableDataChanged ();
    }
       
  }
  
  /**
   * Commits every pane's running edit when a system status event of type 5 arrives.
   */
  public static class SyncListener implements SystemStatusListener {
    private Hashtable<Serializable,PaneInfo> paneInfo_ = new Hashtable<Serializable,PaneInfo>();

     public SyncListener (Hashtable<Serializable,PaneInfo> paneInfo) {
      // Keeps the view's own Hashtable, not a copy, so panes added after construction are seen
      // too.
      paneInfo_ = paneInfo;
    }
     
    public void systemStatusChange (SystemStatusEvent ev) {
      int type = ev.getType ();
      
      if (type == 5) {
      
        Enumeration<Serializable> keys = paneInfo_.keys ();
  
        while (keys.hasMoreElements ()) {
          Object obj = keys.nextElement ();
          
          // Non-Class keys are the title entries of the same panes and are skipped so each pane is
          // handled once.
          if (obj instanceof Class) {
            Class objType = (Class) obj;
            PaneInfo pi = paneInfo_.get (objType);
        
            // stop editing if necessary
            CellEditor ed = pi.table.getCellEditor ();
    
            if (ed != null) {
              ed.stopCellEditing ();
            }
          }
        }
      }    
    }
  }
  
  /**
   * While the table is in a window hierarchy, a TableMouseListener on the enclosing window commits
   * edits when the mouse enters or leaves it.
   */
  private class Ancestor implements AncestorListener {
    TableMouseListener listener;
    Container current;
    private SummaryTable table_;
    
    public Ancestor (SummaryTable table) {
        table_ = table;
    }
    
    /**
     * Walks from the new ancestor up to the root; each Window found gets a new TableMouseListener,
     * and listener and current end up holding the outermost one.
     */
    public void ancestorAdded (AncestorEvent event) {
      Container ancestor = event.getAncestor ();
      current = null;
      
      while ( ancestor != null ) {
        if ( ancestor instanceof Window ) {
          listener = new TableMouseListener (table_);
          ancestor.addMouseListener (listener);
          // remember the window so the listener can be removed again
          current = ancestor;
        }
        
        ancestor = ancestor.getParent ();
      }
    }
    
    public void ancestorMoved (AncestorEvent event) {
    }

    public void ancestorRemoved (AncestorEvent event) {
      if ( current != null ) {
        current.removeMouseListener (listener);
      }
      
      // Calls FolderGridView.stopEditing, so the edit committed is the displayed pane's, not
      // necessarily table_'s.
      stopEditing ();
    }

  }


  /**
   * Its stopEditing calls resolve to FolderGridView.stopEditing and act on the displayed pane;
   * table_ is stored but not used by the shown handlers.
   */
  private class TableMouseListener implements MouseListener {
    private SummaryTable table_;
    
    public TableMouseListener (SummaryTable table) {
        table_ = table;
    }
    
    public void mouseClicked (MouseEvent e) {
    }

    public void mousePressed (MouseEvent e) {
    }

    public void mouseReleased (MouseEvent e) {
    }

    public void mouseEntered (MouseEvent e) {
	  // stop editing when the mouse enters the surrounding window
      stopEditing ();
    }
  
  /**
   * Leaving the window also commits the edit.
   */
  public void mouseExited(MouseEvent e){
      
      stopEditing ();
      
    }
  
  }
  
  /**
   * Added to every pane's header, but always sorts whichever pane is displayed, which is the one
   * whose header was clicked.
   */
  public class ColumnSortListener  extends MouseAdapter {

      public void mouseClicked(MouseEvent e) {
        
        Class cls = getDisplayedObjectClass ();
        PaneInfo pi = (PaneInfo)paneInfo_.get (cls);
        SummaryTable table = pi.table;             
        FolderGridTableSorter sorter = (FolderGridTableSorter)table.getModel ();  
        
        sorter.sortModel(table,e);
        
        SummaryModel model = pi.model;        
        // Copying the sorter's order into the model makes the model rows follow the visible order;
        // reorderContents fires a data change so the table repaints.
        model.reorderContents (sorter.getIndexes());
        stdlog_.debug ("@@@@@ Reordered contents ......");
        
        
      }


  }
}
