/*
 * Shows the objects of one folder as a set of tabbed, sortable and editable tables, one tab per
 * object type taken from the application configuration. Each pane's SummaryModel keeps the
 * folder's Summary entries of its type and follows the folder's add, change and remove events,
 * while the view itself also listens to the folder to move the selection. Row selection and tab
 * changes are turned into ObjectSelectionEvents for registered listeners, and an edited cell is
 * written back through an ObjectAdaptor onto the business object loaded from persistence. Panes
 * are looked up in one shared Hashtable under both their object class and their tab title, so code
 * that walks every pane skips the String keys.
 */
package org.renvivel.ohs.p2pp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Category;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.ObjectTableEvent;
import org.renvivel.ohs.persistence.ObjectTableListener;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.SimpleStorableObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;
import org.renvivel.ohs.gui.models.DocumentFactory;
import org.renvivel.ohs.p2pp.views.ObjectView;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.P2PP;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatusEvent;
import org.renvivel.ohs.core.utilities.SystemStatusListener;

public class FolderGridView extends JPanel 
    implements ObjectTableListener, ObjectContainer, ObjectSelector {
	private static Category stdlog_ = Category.getInstance(FolderGridView.class);

    /**
     * Per-tab record: the model, the table that shows it through a sorter, the selection listener
     * and the ancestor hook. It is stored twice in paneInfo_, under its class and under its title.
     */
    private static class PaneInfo {
	private Ancestor ancestor_;
	public String title;
	public SummaryTable table;
	public Class objType;
	public SummaryModel model;
	public ListListener listener;
    }


    private final static Dimension MIN_TABLE_SIZE = new Dimension(600, 300);

    private Media device_;
    private Folder folder_;
    private JTabbedPane tabPane_;
    private EventListenerList listenerList_;
    /**
     * Holds each PaneInfo under two keys, its object class and its tab title. The title key is
     * what maps the selected tab back to a pane, so two types with the same display name would
     * leave only the later pane reachable by title.
     */
    private Hashtable paneInfo_ = new Hashtable();
    /**
     * Shares paneInfo_ by reference, so panes added later are also seen; it is only registered
     * while the view is in a displayable hierarchy (addNotify to removeNotify).
     */
    private SyncListener syncListener_;

    /**
     * Adds a tab pane for the given object type.
     */
    public void addPane(Class objType) {
	// A fresh PaneInfo always has a null ancestor_, so the check further down always installs a
	// new Ancestor.
	PaneInfo info = new PaneInfo();
	// Panes shown for the DBASE media are built read-only, which makes every cell of the model
	// refuse editing.
	boolean readonly = device_.equals(Media.DBASE);

	info.title = SimpleStorableObject.getDisplayName(objType);
	info.objType = objType;

	// Create the model and the table, and the renderer and editor
	info.model = new SummaryModel(objType, readonly);

	// The table is given the sorter rather than the model, so table.getModel() elsewhere returns
	// the FolderGridTableSorter, while the raw SummaryModel stays reachable through info.model.
	FolderGridTableSorter sorter = new FolderGridTableSorter(info.model);

	info.table = new SummaryTable(this, sorter);

	// Clicking a header sorts whichever pane is displayed at that moment, not necessarily this
	// one.
	info.table.getTableHeader().addMouseListener(new FolderGridView.ColumnSortListener(this));

	info.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	if (info.ancestor_ == null) {
	    info.ancestor_ = new Ancestor(info.table);
	    info.table.addAncestorListener(info.ancestor_);
	}

	// Created here but attached to the selection model only in setFolder, so no selection events
	// fire before the pane has a folder.
	info.listener = new ListListener(info.model, objType);

	info.table.setRowSelectionAllowed(true);
	info.table.setCellSelectionEnabled(false);
	info.table.setColumnSelectionAllowed(false);
	// This second call overrides AUTO_RESIZE_OFF, leaving AUTO_RESIZE_SUBSEQUENT_COLUMNS in
	// effect.
	info.table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	Renderer   renderer = new Renderer(objType);
	Editor     editor = new Editor(device_, objType, info.table);
	info.table.setDefaultRenderer(Object.class, renderer);
	info.table.setDefaultEditor(Object.class, editor);
	info.table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	    JComponent component = new JScrollPane(info.table);
	    component.setBorder(BorderFactory.createRaisedBevelBorder());
	    
	tabPane_.addTab(info.title, component);
	// Add values to table for easy indexing
	paneInfo_.put(objType, info);
	// Registered under the title too, so getDisplayedObjectClass and TabChangeListener can find
	// the pane from the selected tab's title.
	paneInfo_.put(info.title, info);
    }





  /**
   * Creates a new view.
   */
    public FolderGridView(Media device, Folder folder) {
	folder_ = folder;
	device_ = device;
	tabPane_ = new JTabbedPane();
	
	// Create Scroll pane and add to tab pane
	Class[] objTypes = AppConfig.getAppConfig().getDisplayedObjectTypes();
	// Every configured type gets a pane before the layout is built; the order of the array fixes
	// the order of the tabs.
	for (int i=0;i<objTypes.length;i++)
	  addPane(objTypes[i]);
      
	setLayout(new BorderLayout());
	add(tabPane_, BorderLayout.CENTER);
	tabPane_.addChangeListener(new TabChangeListener());
        // The listener list and the sync listener are created before setFolder on purpose:
        // setFolder attaches the list listeners and makes default selections, which can call
        // fireObjectSelectionEvent.
        listenerList_ = new EventListenerList ();
	syncListener_ = new SyncListener(paneInfo_);

	setFolder(folder);
  }

  /**
   * Add tab change listener
   */
    public void addTabChangeListener(ChangeListener l) {
	tabPane_.addChangeListener(l);
    }


    /**
     * Sizes are computed here rather than in the constructor because the tables' preferred sizes
     * depend on the columns set up by setFolder and on the screen the view is shown on.
     */
    public void addNotify() {
	super.addNotify();
	calculateInitialViewPortSizes();
	// Stop cell editing in every pane on system status events
	P2PP.addSystemStatusListener(syncListener_);
	
    }

   /**
    * Undoes the registration made in addNotify so a view taken out of its window no longer reacts
    * to system status events.
    */
   public void removeNotify() {
	super.removeNotify();
	P2PP.removeSystemStatusListener(syncListener_);
    }
       

    /**
     * Calculate the initial table sizes, ensuring they display 
     * entire tables up to 60% of the screen size. 
     */
    private void calculateInitialViewPortSizes() {
	// Each table's viewport is sized as the union of its preferred size and MIN_TABLE_SIZE, then
	// cut to 60% of the screen. For example, on a 1920x1080 screen the limit is 1152x648; a table
	// preferring 400x1000 becomes 600x1000 after the union and 600x648 after the intersection.
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();	
	Enumeration keys = paneInfo_.keys();
	Rectangle tableSize = new Rectangle();
	Rectangle constraintSize = new Rectangle();
	while(keys.hasMoreElements()) {
	    Object key = keys.nextElement();
	    // Panes are also stored under their title String; skipping those keys visits each pane
	    // once.
	    if (!(key instanceof Class)) continue;
	    Class objType = (Class)key;
	    PaneInfo info = (PaneInfo)paneInfo_.get(objType);
	    tableSize.setSize(info.table.getPreferredSize());
	    constraintSize.setSize(MIN_TABLE_SIZE);
	    // Both rectangles sit at the origin, so union and intersection act only on widths and
	    // heights, taking the larger and then the smaller of each.
	    Rectangle union = tableSize.union(constraintSize);

	    // Impose a upper limit of 60/100 of the screen size for any table display
	    constraintSize.setSize(new Dimension((6*screenSize.width) / 10, (6*screenSize.height) / 10));
	    tableSize = union.intersection(constraintSize);

	    info.table.setPreferredScrollableViewportSize(tableSize.getSize());
	}
    }



  /**
   * stop editing
   */
    public void stopEditing() {
	// Only the displayed pane's editor is stopped; edits open in other tabs are left alone.
	Class objectType = getDisplayedObjectClass();
	SummaryTable table = ((PaneInfo)paneInfo_.get(objectType)).table;
	CellEditor editor = table.getCellEditor();
	if (editor != null) editor.stopCellEditing();
    }


    /**
     * Displays the active tab for the specified <code>objType</code>
     *
     */
    public void setDisplayedObjectClass(Class objType) { 
	PaneInfo info = (PaneInfo)paneInfo_.get(objType); 
	// An object type with no pane is ignored, and so is a title no longer present in the tab pane.
	if (info != null) {
	    int index = tabPane_.indexOfTab(info.title);
	    if (index >= 0) tabPane_.setSelectedIndex(index); 
	}
    }
 
    public Class getDisplayedObjectClass() {
	// Goes from selected tab to title to PaneInfo; this needs a tab to be selected and every title
	// to be a key in paneInfo_.
	int selected = tabPane_.getSelectedIndex();
	String name = tabPane_.getTitleAt(selected);
	PaneInfo info = (PaneInfo)paneInfo_.get(name);
	return info.objType;
    }

    public Folder getFolder() { return folder_; }

    /**
     * Return the current device
     *
     */
    public Media getMedia() { return device_; }

    /** 
     * Set the folder
     *
     */
    public void setFolder (Folder folder) {
	// Moves this view's folder listener from the old folder to the new one, so selection
	// follow-ups only come from the current folder.
	if (folder_ != null)
	  folder_.removeObjectTableListener(this);
	folder_ = folder;
	if (folder_ != null) folder_.addObjectTableListener(this);
	Enumeration keys = paneInfo_.keys();
	while (keys.hasMoreElements()) {
	  Object key = keys.nextElement();
	  if (!(key instanceof Class)) continue;
	  Class objType = (Class)key;

	  PaneInfo info = (PaneInfo)paneInfo_.get(objType);
	  // An open edit is committed before the model is reloaded, since the editor keeps a row index
	  // into the old contents.
	  CellEditor editor = info.table.getCellEditor();
	  if (editor != null) editor.stopCellEditing();
	  ListSelectionModel selModel = info.table.getSelectionModel();
	  // The selection listener is removed while the model reloads and re-added afterwards, so the
	  // reload does not send selection events.
	  selModel.removeListSelectionListener(info.listener);
	  info.model.setFolder(folder_);
	  // Must delete id column so that sorting and displaying are contiguous....
	  if (info.table.getColumnCount() == info.model.getColumnCount()) {
              TableColumn col = info.table.getColumn("Id");
	      info.table.removeColumn(col);
	  }
	  info.table.sizeColumnsToFit(-1);
	  selModel.addListSelectionListener(info.listener);
	  // After each pane gets its default selection, the ObservationBlock pane is selected again at
	  // the end; that pane must be one of the displayed types.
	  makeDefaultSelection(info);
	}
	makeDefaultSelection((PaneInfo)paneInfo_.get(ObservationBlock.class));
  }

  /**
   *
   * Attempt to make the selection in the table by looking for an
   * object with the same unique id, otherwise highlight the first
   * object if any.
   */
    private void makeSelection(StorableObject obj) {
      if (obj == null)
        return;
      else
	makeSelection(obj.getId(), obj.getClass());
  }

    /**
     * Scans from the last row down, so if an id appears more than once the highest row wins; a
     * match replaces the whole selection with that single row. An unknown type is ignored, and an
     * id not found falls back to the first row.
     */
    private void makeSelection(long objId, Class objType) {
	PaneInfo info = (PaneInfo)paneInfo_.get(objType); 
	if (info == null) return;
	int count = info.model.getRowCount();

	for(int i = count-1; i >= 0; --i) {
	    StorableObject obj = info.model.getObjectAt(i);
	    if (obj.getId() == objId) {
		info.table.clearSelection();
		info.table.addRowSelectionInterval(i,i);
		return; // Well done ...
	    }
	}
	// Not found, select first object.
	makeDefaultSelection(info);
    }

    private void makeDefaultSelection(PaneInfo info) {
	int count = info.model.getRowCount();
	// An empty table ends up with no selection; otherwise only row 0 is selected.
	info.table.clearSelection();
	if (count > 0) info.table.setRowSelectionInterval(0, 0); 
	// Only first row.
    }


    /**
     * This method is called whenever an object is added to the folder.
     * Other details about the event is encoded in the <code>ObjectTableEvent</code>
     * object. 
     */
    public void tableObjectAdded(ObjectTableEvent evt) {
	// The folder fires this after the pane's model has inserted the new summary at row 0, provided
	// the model's listener was notified first; the new object is then selected by id.
	makeSelection(evt.getObjectId(), evt.getObjectClass());
    }
    

    /**
     * This method is called whenever an object has changed.
     * Other details about the event is encoded in the <code>ObjectTableEvent</code>
     * object. 
     */
    public void tableObjectChanged(ObjectTableEvent evt) {
    }



    /**
     * This method is called whenever an object has been removed from the folder
     * Other details about the event is encoded in the <code>ObjectTableEvent</code>
     * object. 
     */
    public void tableObjectRemoved(ObjectTableEvent evt) {
	// The removed id is normally gone from the model, so this usually falls through to selecting
	// the first row.
	makeSelection(evt.getObjectId(), evt.getObjectClass());
    }




    /**
     * Select all objects in the active page
     */
   public void selectAllObjects() {	
       PaneInfo info = (PaneInfo)paneInfo_.get(getDisplayedObjectClass());
       ListSelectionModel selModel = info.table.getSelectionModel();
       CellEditor editor = info.table.getCellEditor();
       // The open edit is committed before the selection grows. With zero rows the interval is (0,
       // -1).
       if (editor != null) editor.stopCellEditing();
       selModel.addSelectionInterval(0, info.model.getRowCount()-1);
    }

    /**
     * Manually select an object by unique id in the widget.
     */
    public void selectObject(Class objClass, long id) {
	// The class must have a pane. The row is added to the current selection instead of replacing
	// it, and only the last matching row is picked.
	PaneInfo info = (PaneInfo)paneInfo_.get(objClass);
	ListSelectionModel  selModel = info.table.getSelectionModel();
	int count = info.model.getRowCount();

	for(int i = count-1; i >= 0; --i) {
	    StorableObject obj = info.model.getObjectAt(i);
	    if (obj.getId() == id) {
		selModel.addSelectionInterval(i,i);
		return;
	    }
	}
    }

    /**
     * Manually deselect an object by unique id in the widget.
     */
    public void deselectObject(Class objClass, long id) {
	// Only the last row carrying the id is deselected; a missing id changes nothing.
	PaneInfo info = (PaneInfo)paneInfo_.get(objClass);
	ListSelectionModel selModel = info.table.getSelectionModel();
	int count = info.model.getRowCount();
	for(int i = count-1; i >= 0; --i) {
	    StorableObject obj = info.model.getObjectAt(i);
	    if (obj.getId() == id) {
		selModel.removeSelectionInterval(i,i);
		return;
	    }
	}
    }

    /**
     * Return the ids of selected objects.
     *
     */
    public Long[] getAllSelected() {
       return getAllSelected(getDisplayedObjectClass());
    }

    /**
     * Return the ids of selected objects of the given class.
     *
     */
    public Long[] getAllSelected(Class objType) {
       PaneInfo info = (PaneInfo)paneInfo_.get(objType);
       if (info == null) return new Long[0];
       ListSelectionModel selModel = info.table.getSelectionModel();
       // Only the span between the lowest and highest selected rows is scanned, clamped to the
       // table's row count. With rows 2 and 5 selected out of 10, rows 2 to 5 are tested and two
       // ids come back; with nothing selected both indices are -1, the loop does not run and an
       // empty array is returned.
       int minIdx = selModel.getMinSelectionIndex();
       int maxIdx = selModel.getMaxSelectionIndex();
       int count = info.table.getRowCount();
  
       Vector objsSelected = new Vector();
       if (minIdx < 0) minIdx = 0;
       if (maxIdx >= count) maxIdx = count -1;
       for (int i=minIdx;i<=maxIdx;i++)
       {
           if (selModel.isSelectedIndex(i))
	   {
               // Row indices of the table's sorter are used to index the SummaryModel directly;
               // this holds because sorting reorders the model's own contents.
               StorableObject anObj = info.model.getObjectAt(i);
               if (anObj != null)
	       {
		   objsSelected.addElement(new Long(anObj.getId()));
               }
           }
       }
       Long[] objs = new Long[objsSelected.size()]; 
       objsSelected.copyInto(objs);
       return objs;
    }

    /**
     * Return all ids in the view
     *
     */
    public Long[] getAll() {
	return getAll(getDisplayedObjectClass());
    }

    /**
     * Return all ids of the given class in the view
     *
     */
    public Long[] getAll(Class objType) {
	Vector objs = new Vector();
	PaneInfo info = (PaneInfo)paneInfo_.get(objType);
	if (info == null) return new Long[0];
	ListSelectionModel selModel = info.table.getSelectionModel();
	// Row count is taken from the table, which has one row per model entry; null entries are
	// skipped.
	int count = info.table.getRowCount();
	for (int i=0;i<count;i++) {
	    StorableObject obj = info.model.getObjectAt(i);
	    if (obj != null)
	      objs.addElement(new Long(obj.getId()));
	}
	Long[] idSet = new Long[objs.size()];
	objs.copyInto(idSet);
	return idSet;
    }

    /**
     * Return the selected id
     *
     */
    public Long getSelected() {
	return getSelectedInternal(getDisplayedObjectClass());
    }

    public Long getSelected(Class objType) {
	return getSelectedInternal(objType);
    }

    public Long getSelectedObsBlocks() {
	return getSelectedInternal(ObservationBlock.class);
    }

    public Long getSelectedCalBlocks() {
	return getSelectedInternal(CalibrationBlock.class);
    }

    /**
     * Returns the id of the lowest selected row, or null if nothing is selected or the index is
     * past the last row. Unlike getAllSelected, the class must have a pane.
     */
    public Long getSelectedInternal(Class objClass) {
       PaneInfo info = (PaneInfo)paneInfo_.get(objClass);
       ListSelectionModel selModel = info.table.getSelectionModel();
       int selIdx = selModel.getMinSelectionIndex();
       if (selIdx < 0 || selIdx >= info.table.getRowCount())
	  return null;
       	 
       StorableObject selObj = info.model.getObjectAt(selIdx);
       if (selObj == null)
	 return null;
       else 
	 return new Long(selObj.getId());
    }



  

    /**
     * Searches only the displayed pane, row by row, and loads the first object whose name matches
     * exactly from the current media; returns null if no name matches. Persistence failures are
     * passed to the caller.
     */
    public BusinessObject getBOByName(String name)
      throws ObjectIOException, ObjectNotFoundException {

      ObjectManager persObj = Persistence.getInstance();
      Class docClass = getDisplayedObjectClass();
      PaneInfo info = (PaneInfo)paneInfo_.get(docClass);
      int count = info.model.getRowCount();
      for (int i=0 ; i < count; i++)
      {
	  StorableObject docObj = info.model.getObjectAt(i);
	  stdlog_.debug("getBOByName StorableObject: " + docObj.getName());
	  if (docObj.getName().equals(name)) {
	      // Model column 0 is read as the object's id, cast to Long; this relies on the first
	      // configured column property holding the id.
	      Long selId = (Long)info.model.getValueAt(i, 0);
	      return (BusinessObject)persObj.getBusObj(getMedia(), 
						       selId, docClass);
	  }
      }
      return null;
    }

    /**
     * Return the object being displayed
     *
     */
    public BusinessObject getDisplayedObject() {
      // Returns null when nothing is selected or when loading fails; load errors are logged, not
      // thrown.
      BusinessObject bo = null;
      ObjectManager persMan = Persistence.getInstance();
      Class objType = getDisplayedObjectClass();
      Long selId = getSelected();
      try {
	  if (selId != null) 
	    bo = (BusinessObject)persMan.getBusObj(getMedia(), 
						selId, objType);
      } catch (ObjectIOException e) {
	  stdlog_.error(e);
      } catch (ObjectNotFoundException e2) {
	  stdlog_.error(e2);
      }
      return bo;

    }





    /**
     *  Adds a <code>ObjectSelectionListener</code> to this listing
     *
     */
    public void addObjectSelectionListener(ObjectSelectionListener l) {
 	listenerList_.add(ObjectSelectionListener.class, l);
   }

  
    /**
     *  Removes a <code>ObjectSelectionListener</code> to this listing
     *
     */
   public void removeObjectSelectionListener(ObjectSelectionListener l) {
	listenerList_.remove(ObjectSelectionListener.class, l);
    }


    protected void fireObjectSelectionEvent(Media src, long objId, 
					    Class objType, boolean gained,
					    boolean contentsChanged, 
					    int dropLen) 
    {
	// Guaranteed to return a non-null array
        Object[] listeners = listenerList_.getListenerList();
	// EventListenerList stores (class, listener) pairs one after the other, so the loop steps by
	// two and calls the listener half of each pair. One event object is shared by all listeners,
	// called in the order they were added.
	Object[] selection = null;
        ObjectSelectionEvent e = 
	  new ObjectSelectionEvent(this, device_, objId, objType, 
				   false,  contentsChanged, dropLen);
        for (int i = 0; i < listeners.length;i+=2) {
           ((ObjectSelectionListener)listeners[i+1]).objectSelected(e);
        }
    }


  /**
   * This method is called when the selected tab changes to update the 
   * listeners
   */
    private class TabChangeListener implements ChangeListener {
      public void stateChanged(ChangeEvent e) {
	// Runs on every tab switch: the new pane's open edit is committed, then listeners learn the
	// new type, its first selected id (or -1 if none) and its row count, with contents marked as
	// changed.
	int idx = tabPane_.getSelectedIndex();
	String name = tabPane_.getTitleAt(idx);
	PaneInfo info = (PaneInfo)paneInfo_.get(name);
	if (info == null) return;
        CellEditor editor = info.table.getCellEditor();
	if (editor != null) editor.stopCellEditing();
	Long id = getSelected();
	long objId = id != null ? id.longValue() : -1;
	fireObjectSelectionEvent(device_, objId, info.objType, false, true,
				 info.model.getRowCount());
      }
    }
  


    private class ListListener implements ListSelectionListener {
        SummaryModel model_;
	Class objType_;
        public ListListener(SummaryModel model, Class objType) {
	    model_ = model;
	    objType_ = objType;
	}

        public void valueChanged(ListSelectionEvent evt) {
           // Only the final event of a drag or adjustment is handled, so a range selection is
           // reported once.
           if (evt.getValueIsAdjusting()) return;
           ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
       
           int minIdx = lsm.getMinSelectionIndex();
           long objId = -1;

	   // Each pane has its own listener; selection changes in a pane that is not displayed, such
	   // as setFolder's default selections on other tabs, are not reported.
	   if (!objType_.equals(getDisplayedObjectClass())) return ; // do nothing, eg not displayed

           if (!lsm.isSelectionEmpty())
	       stdlog_.debug("Item selected");
	   // An empty selection or an index outside the model is reported with id -1, so listeners
	   // still learn that the selection was cleared.
	   if (lsm.isSelectionEmpty() || minIdx < 0 || minIdx >= model_.getRowCount()) {
	       // do nothing...
	   } else {
	     StorableObject anObj = model_.getObjectAt(minIdx);
	     stdlog_.debug("We are here !!!!!!!!!!!!!!");
	     objId = anObj.getId();
	   }
	   stdlog_.debug("!!!!!!!!!! @@@@@@@@@@Is Selected " + lsm.isSelectionEmpty());
	   fireObjectSelectionEvent(device_, objId, objType_, false, objType_.equals(getDisplayedObjectClass()), model_.getRowCount());
        }
    }




  /**
   * Draws every cell with the same JLabel, which is changed for each call; callers must not keep
   * the returned component. One ObjectAdaptor per configured column turns the cell value into
   * text.
   */
  private static class Renderer implements TableCellRenderer  {
    private JLabel label_;
    private String[] colProps_;
    private ObjectAdaptor[] propMods_;


    public Renderer(Class objType) {
	label_ = new JLabel();
	label_.setBackground(Color.blue.darker());
	label_.setFont((Font)UIManager.get("Table.font"));
	colProps_ = AppConfig.getAppConfig().folderColumnProperties(objType);
	propMods_ = new ObjectAdaptor[colProps_.length];
	for (int i=0;i<colProps_.length;i++) {
	    propMods_[i] = DocViewFactory.getAdaptor(objType, colProps_[i]);
	}
    }

    public Component getTableCellRendererComponent(JTable table, 
						   Object value, 
						   boolean isSelected, 
						   boolean hasFocus, 
						   int row, int col) {
       String text = "";
       // The label paints its blue background only for selected rows; unselected rows stay
       // transparent and show the table's background.
       label_.setOpaque(isSelected);
       if (isSelected && hasFocus) {
	   label_.setBorder(BorderFactory.createLineBorder(Color.yellow));
	   label_.setForeground(Color.white);
	}
	else if (isSelected) {
	    label_.setForeground(Color.white);
	    label_.setBorder(null);
	}
	else  {	    
	    label_.setForeground(Color.black);
	    label_.setBorder(null);
	}

	if (value != null)
	  text = propMods_[table.convertColumnIndexToModel(col)].fromMetaLevelObject(value);

	// The table's model is the sorter wrapping the summary model
	FolderGridTableSorter sorted = (FolderGridTableSorter)table.getModel();
        Summary o = (Summary)sorted.getObjectAt(row);
      
        // Icons are shown only in view column 0: the lock icon for a checked-in object, otherwise
        // the invalid icon for an invalid one, otherwise none. A stale icon would remain on the
        // shared label without the else branch.
        if (o.isCheckedIn() && (col == 0))
            label_.setIcon(ObjectView.locked_);
	else if (!o.isValid() && (col == 0)) 
	    label_.setIcon(ObjectView.invalidIcon_);
        else 
            label_.setIcon(null);

	label_.setText(text);
	return label_;
    }

  }

  /**
   * The text field reports that it manages focus, so Tab and Shift-Tab reach it as key events
   * instead of moving focus; the editor then forwards them to the table.
   */
  private static class EditorJTextField extends JTextField {
      public EditorJTextField() { super(); }

      public boolean isManagingFocus() {
	  return true;
      }
  }

  /**
   * Edits one cell as text and writes the result back onto the stored business object in
   * stopCellEditing. The row and model column are remembered when editing starts and used when it
   * stops.
   */
  private static class Editor extends DefaultCellEditor {
      private String[] colProps_;
      private ObjectAdaptor[] propMods_;
      private Class cls_;
      private Media device_;
      /**
       * Set by getTableCellEditorComponent; modelRow_ is the table's row index, which is also the
       * sorter's row index.
       */
      private int modelRow_, modelColumn_;
      private FolderGridTableSorter model_;
      private SummaryTable table_;
      private EditorJTextField tf_;

      public Editor(Media device, Class cls, SummaryTable table) {
	  super(new EditorJTextField());
	  cls_ = cls;
	  device_ = device;
	  table_ = table;
	  tf_ = (EditorJTextField)editorComponent;
	  tf_.setCaret(new FolderDefaultCaret(tf_)); // Automatic selection
	  // when double clicking on the cell.
	  addKeyListener();
	  addMouseListener();
	  colProps_ = AppConfig.getAppConfig().folderColumnProperties(cls);
	  propMods_ = new ObjectAdaptor[colProps_.length];
	  for (int i=0;i<colProps_.length;i++) {
	      propMods_[i] = DocViewFactory.getAdaptor(cls, colProps_[i]);
          }
      }

      /** Forward navigation keys from the text field to the table */
      private void addKeyListener() {
	  tf_.addKeyListener(new KeyListener() {
	      public void keyTyped(KeyEvent evt) {}
	      public void keyReleased(KeyEvent evt) {}
	      
	      // Tab, Shift-Tab, Enter and Escape are passed to the table's own key handling, so those
	      // keys end or move the edit as they do when the table has focus; other keys stay with
	      // the text field.
	      public void keyPressed(KeyEvent evt) {
		  // TAB key or Shift-Tab or Enter or Escape
		  if (evt.getKeyCode() == KeyEvent.VK_TAB ||
		      KeyEvent.getKeyText(evt.getKeyCode()).equals("Shift-Tab") || evt.getKeyCode() == KeyEvent.VK_ENTER ||
		      evt.getKeyCode() == KeyEvent.VK_ESCAPE) 
		    table_.processKeyEvent(evt);
 	      }
	  });
      }

      /** Stop cell editing when mouse detaches from cell editor */
      private void addMouseListener() {
	  tf_.addMouseListener(new MouseListener() {
	      public void mouseClicked(MouseEvent e) {}
	      public void mousePressed(MouseEvent e) {}
	      public void mouseReleased(MouseEvent e) {}
	      public void mouseEntered(MouseEvent e) {}
	      // Leaving the text field with the mouse commits the edit.
	      public void mouseExited(MouseEvent e) {
		  table_.stopEditing();
	      }
	  });
      }

      
      private static class FolderDefaultCaret extends DefaultCaret {
	  private JTextField textField_;
	  
	  public FolderDefaultCaret(JTextField tf) {
	      textField_ = tf;
	  }
	  
	  /**
	   * Replaces DefaultCaret's click handling: two or more clicks select the whole text, single
	   * clicks do nothing extra here.
	   */
	  public void mouseClicked(MouseEvent e) {
	      if (e.getClickCount() >= 2) 
		  textField_.selectAll();
	  }
      }

      /**
       * Return the component which is being rendered
       */
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	  tf_ = (EditorJTextField)super.getTableCellEditorComponent(table,
								value, 
								isSelected, 
								row, column);
	  // Selected cells get an opaque blue field with a red border; unselected cells stay
	  // transparent.
	  tf_.setOpaque(isSelected);
	  if (isSelected) {
	      tf_.setBorder(BorderFactory.createLineBorder(Color.red,1));
	      tf_.setForeground(Color.white);  
	      tf_.setBackground(Color.blue);
	  } else 
	    {
		tf_.setForeground(Color.black);
		tf_.setBackground(Color.blue.darker());
	    }
	  tf_.setCaretColor(Color.red);
	  String text = "";
	  if (value != null)
	    text = propMods_[table.convertColumnIndexToModel(column)].fromMetaLevelObject(value);
	  modelRow_ = row;
	  modelColumn_ = table.convertColumnIndexToModel(column);
	  model_ = (FolderGridTableSorter)table.getModel();

	  // Each property can bring its own Document from DocumentFactory, for example to limit what
	  // may be typed; a PlainDocument is used otherwise. The document is set before the text so
	  // the text goes into the new document.
	  Document doc = DocumentFactory.getDocument(cls_, colProps_[modelColumn_]);
	  tf_.setDocument(doc != null ? doc : new PlainDocument());

	  tf_.setText(text);
	  // All text is preselected so typing replaces the old value.
	  tf_.selectAll();

	  return tf_;
      }

      public boolean stopCellEditing() {
	  String text = (String)getCellEditorValue();
	  // Should do some checking on the new value here
	  ObjectAdaptor adaptor = propMods_[modelColumn_];

	  // If rows were removed while editing so the remembered row is past the end, the edit is
	  // dropped and true is returned without writing anything.
	  if (modelRow_ >= model_.getRowCount()) return true; // Deleted just now

	  try {
	      Summary sum = (Summary)model_.getObjectAt(modelRow_);
	      // The adaptor is pointed at the business object freshly loaded from the pane's media,
	      // not at the Summary shown in the row.
	      adaptor.setObject((BusinessObject)Persistence.getInstance().getBusObj(device_, sum.getId(), sum.getObjectClass()));
	      Object obj = adaptor.getRawValue();
	      // When the property holds a StorableObject, the text renames that object instead of
	      // replacing it.
	      if (obj instanceof StorableObject)
	      {
		  ((StorableObject)obj).setName(text);
	      } 
	      else
	      {
		  // A value the adaptor rejects with IllegalArgumentException, such as text in a numeric
		  // field, is dropped silently and editing still ends.
		  adaptor.setReadWrite(true);
		  try {
		      // Textadapters may throw IllegalArgumentExceptions.
		      // For instance, if a textfield holds only integers/doubles.
		      // So take care of this...
		      adaptor.setValue(text);
		  } 
		  catch (IllegalArgumentException e5) {
                  }
	      }
	      
	      } catch (ObjectNotFoundException e) {
	    	stdlog_.error(e);
		  // Returning false on load failure keeps the editor open, per the CellEditor contract, so
		  // the typed text is not lost.
		  return false;
	      } catch (ObjectIOException e1) {
		  stdlog_.error(e1);
		  return false;
	      }
	  return super.stopCellEditing();
      }
  }

    
    public static class  SummaryTable extends JTable
    {
     
        private FolderGridView folderGridView_;

        public  SummaryTable(FolderGridView n,TableModel m){
	    super(m);
            folderGridView_=n;

        }


        /**
         * Override to add the 'editorComp'-repaint call
         */
        public boolean editCellAt(int row, int column, EventObject e) {
            // The editor component is repainted after editing starts so its new colours and text
            // show at once.
            boolean result = super.editCellAt(row, column, e);
            if (result) 
            {
                editorComp.repaint();
            }
            return result;
        }

        /**
         * Made public so the cell editor can forward key events
         */
        public void processKeyEvent(KeyEvent evt) {
            // Widened to public only so Editor can push the keys it forwards into the table's
            // normal key handling.
            super.processKeyEvent(evt);
        }

        /**
         * Stop editing
         */
        public void stopEditing() {
            CellEditor editor = getCellEditor();
            if (editor != null) editor.stopCellEditing();
        }
    }

  /**
   * Controller
   */
  public static class SummaryModel extends AbstractTableModel  implements ObjectTableListener {
      /**
       * contents_ keeps only Summary entries whose object class is objType_, in display order; the
       * sorter and reorderContents change that order in place.
       */
      private Folder folder_;
      private Vector contents_;
      private Class objType_;
      private String[] colProps_;
      private String[] colNames_;
      private boolean isReadOnly_;

      public SummaryModel(){}
      public SummaryModel(Class objType, boolean isReadOnly) {
	  objType_ = objType;
	  contents_ = new Vector();
	  colProps_ = AppConfig.getAppConfig().folderColumnProperties(objType_);
	  colNames_ = AppConfig.getAppConfig().folderColumnNames(objType_);
	  isReadOnly_ = isReadOnly;
      }

      /**
       * Rebuilds contents_ so that position i holds the old entry at newOrdering[i]. For contents
       * [A, B, C] and ordering [2, 0, 1] the result is [C, A, B]; the new size equals the length
       * of the ordering array.
       */
      public void reorderContents(int[] newOrdering){
	  Vector sumArray = new Vector();
	  //Order all the contents
	  for(int i = 0; i<newOrdering.length; i++){
	      
	sumArray.addElement(contents_.elementAt(newOrdering[i]));
	  }
	  
	contents_.removeAllElements();
	contents_ = sumArray;
	  //Let people know the data changed
	fireTableDataChanged();
      }

      public void setFolder(Folder folder) {
	  // The model listens to its folder on its own, apart from the view, and swaps that listener
	  // when the folder changes.
	  if (folder_ != null) folder_.removeObjectTableListener(this);
	  folder_ = folder;
	  // Cleared first so a null folder leaves an empty table; a full data-changed event follows in
	  // both cases.
	  contents_.setSize(0);
	  if (folder_ != null) {
	      Summary[] elements = folder_.getSummaryInformation();
	      stdlog_.debug("FolderGridView.setFolder!!!!!!!!!!!!!!! @@@@@@@@@@@ Summary length " + elements.length);
	      for (int i = 0;i < elements.length;i++) {
		  if (objType_.equals(elements[i].getObjectClass())) 
		      contents_.addElement(elements[i]);
	      }
	      stdlog_.debug("FolderGridView.setFolder Contents size " + contents_.size());
	      folder_.addObjectTableListener(this);
	  } 
	  fireTableDataChanged();	  
      }

      public Object getValueAt(int row, int col) {
	  Summary doc = (Summary)contents_.elementAt(row);
	  // Columns are property names from the configuration; col is a model column, including the Id
	  // column the view hides.
	  return doc.getPropertyValue(colProps_[col]);
      }

      public StorableObject getObjectAt(int row) {
          return (StorableObject)contents_.elementAt(row);
    }


      public String getColumnName(int col) { return colNames_[col]; }

      public int getColumnCount() { 
	  // Read from the configuration on each call instead of from colProps_.
	  return AppConfig.getAppConfig().folderColumnProperties(objType_).length; 
      }

      public int getRowCount() { 
	  return contents_.size(); 
      }

      public boolean isCellEditable(int row, int col) {
	  // Return false if the flag is not set
	  if (isReadOnly_)
	    return false;
	  // Return false if the row,col is outside bounds
	  if (row >= getRowCount() || col > getColumnCount()) {
	      return false;
	  }
	  // Can only edit editable props
	  if (!AppConfig.getAppConfig().isEditableProperty(objType_,
						     colProps_[col]))
	    return false;
	  Summary obj = (Summary)getObjectAt(row);
	  // Cannot edit checked in objects
	  if (obj.isCheckedIn()) return false;
	  return true;
      }

      /**
       * This method is called whenever an object is added to the folder.
       * Other details about the event is encoded in the <code>ObjectTableEvent</code>
       * object. 
       */
      public void tableObjectAdded(ObjectTableEvent evt) {
	  long id = evt.getObjectId();
	  if (!evt.getObjectClass().equals(objType_)) return; // do nothing
	  // New objects always go to row 0, whatever the current sort; events for other types are
	  // ignored.
	  Summary summary = folder_.findSummary(id);

	  contents_.insertElementAt(summary, 0); // Always inserted in top of list
	  // Object added to list, notify listeners:
	  fireTableRowsInserted(0, 0);
      }

      /**
       * This method is called whenever an object is changed in the folder.
       * Other details about the event is encoded in the <code>ObjectTableEvent</code>
       * object. 
       */
      public void tableObjectChanged(ObjectTableEvent evt) {
	  long id = evt.getObjectId();
	  if (!evt.getObjectClass().equals(objType_)) return; // do nothing 
	  // Object exists, update it...
	  int idx = -1;
	  // Scans from the end, so the last entry with the id is the one marked updated; an unknown id
	  // triggers a full refresh.
	  for(int i = contents_.size() - 1; i >= 0;i--) {
	      StorableObject obj = (StorableObject)contents_.elementAt(i);
	      if (obj.getId() == id) {
		  idx = i;
		  break;
	      }
	  }
	  if (idx < 0) {
	      fireTableDataChanged(); // Nothing found to change
	  }
	  else {
	      fireTableRowsUpdated(idx, idx);
	  }
      }

      /**
       * This method is called whenever an object is removed from the folder.
       * Other details about the event is encoded in the <code>ObjectTableEvent</code>
       * object. 
       */
      public void tableObjectRemoved(ObjectTableEvent evt) {
	  long id = evt.getObjectId();
	  if (!evt.getObjectClass().equals(objType_)) return; // do nothing 
	  int idx= -1;
	  // Removes only the last entry with the id; if none is found the whole table is refreshed
	  // instead.
	  for(int i = contents_.size() - 1; i >= 0; i--) {
	      StorableObject obj = (StorableObject)contents_.elementAt(i);
	      if (obj.getId() == id) {
		  idx = i;
		  break;
	      }
	  }
	  if (idx < 0) {
	      fireTableDataChanged(); // Change has taken place but unclear where
	  }
	  else {
	      contents_.removeElementAt(idx);
	      fireTableRowsDeleted(idx, idx);
	  }
      }
  }


    /**
     * Stops cell editing in every pane, committing open edits, when a system status event of type
     * 5 arrives; all other types are ignored.
     */
    public static class SyncListener implements SystemStatusListener  {
	private  Hashtable paneInfo_ = new Hashtable();
   	public SyncListener(Hashtable pansInfo) {
	    // Keeps the caller's table, so panes added to the view later are also visited.
	    paneInfo_ = pansInfo;
	}

	public void systemStatusChange(SystemStatusEvent evt) {
           int evtType = evt.getType();
	   if (evtType != 5)
	       return;

	   Enumeration keys = paneInfo_.keys();
	   while (keys.hasMoreElements()) {
	       Object key = keys.nextElement();
	       if (!(key instanceof Class)) continue;
	       Class objType = (Class)key;
	       PaneInfo info = (PaneInfo)paneInfo_.get(objType);
	       CellEditor editor = info.table.getCellEditor();
	       if (editor != null) editor.stopCellEditing(); 
	   }
       }
   } 
  

    /**
     * Commits the displayed pane's edit whenever the mouse enters or leaves the window it is
     * attached to; the other mouse events do nothing.
     */
    private class TableMouseListener implements MouseListener{
    private SummaryTable table_;

    public TableMouseListener(SummaryTable table){
     
     this.table_=table;
    }

     public void mouseClicked(MouseEvent evt){
     
     }
     public void mousePressed(MouseEvent evt){
      
     }
     public void mouseReleased(MouseEvent evt){
     
     }
     public void mouseEntered(MouseEvent evt){
       stopEditing();
     
     }
     public void mouseExited(MouseEvent evt){
       stopEditing();
     }
     
}

/**
 * Attaches a TableMouseListener to each Window in the table's parent chain when the table gets an
 * ancestor, and detaches it and stops editing when the table loses one.
 */
private class Ancestor implements AncestorListener {
    
    TableMouseListener listener;
    Container c;
    private SummaryTable table_;
    public Ancestor(SummaryTable table){
     
     this.table_=table;
    }

    public void ancestorAdded(AncestorEvent anc) {
	
	//Walk up the parents to find the Window that this will end up in
	Container p = anc.getAncestor();
	while (p != null) {
	    // Window objects are THE top level objects
	    if (p instanceof Window) {
		// c and listener keep only the last Window found, which is the one detached in
		// ancestorRemoved.
		c = p;
		//If so add a table mouse listener
		listener = new TableMouseListener(table_);
		c.addMouseListener(listener);
	    }
	    p = p.getParent();
	}    
    }

    public void ancestorMoved(AncestorEvent anc) {
    }

    public void ancestorRemoved(AncestorEvent anc) {
	//Remove the mouse listener from the context
	if (c != null) {
	    c.removeMouseListener(listener);
	}
	// Commits the displayed pane's edit, so an edit is not left open once the table leaves its
	// window.
	stopEditing();
    }

   }  


 public static class ColumnSortListener extends MouseAdapter {
    private FolderGridView folderGridView_;
    
    
    public void mouseClicked(MouseEvent e) {
      
      
  // Works on the displayed pane: the sorter sorts for the clicked header, then its resulting index
  // order is applied to the SummaryModel's contents, so row indices of the sorter and the model
  // stay the same.
  Class objType = folderGridView_.getDisplayedObjectClass();
	  PaneInfo info = (PaneInfo)folderGridView_.paneInfo_.get(objType);
  JTable table = info.table;
  FolderGridTableSorter folderg=(FolderGridTableSorter)(table.getModel());

      
      
      folderg.sortModel(table,e);
      
      info.model.reorderContents(folderg.getIndexes());
      
      stdlog_.debug("@@@@@ Reordered contents ......");
    }
     public ColumnSortListener(FolderGridView n){
                folderGridView_=n;
             
              }	
}
}
