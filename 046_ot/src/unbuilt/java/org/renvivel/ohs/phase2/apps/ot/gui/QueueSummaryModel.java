package org.renvivel.ohs.phase2.apps.ot.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.ObjectTableListener;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Table model for presenting the Queue summary data to the user.
 * <ul>
 *   <li> Provides access to the data elements in the table.
 *        <ul>
 *          <li> using the properties defined in the AppConfig file for the Queue class
 *          <li> and their actual values in the Summary objects. This may lead to a mismatch
 *               between the number of data elements implied by the Application Configuration,
 *               and the number of elements in the table. This mismatch is handled by the
 *               table.
 *        </ul>
 *   <li> Manages its own table of Summary objects.
 *   <li> Handles changes in the table of Summary objects (ObjectTableListener). Listens for
 *        changes to the actual Queue objects (PropertyChangeListener).
 * </ul>
 */
public class QueueSummaryModel
  extends AbstractTableModel implements ObjectTableListener,
    PropertyChangeListener{
  /** A String the uniquely identifies the code version in the CVS repository. */
  public static final String cvsID_ =
    "$Id: QueueSummaryModel.java,v 1.5 2003/05/13 09:08:37 jdoe Exp $";
  // Standard category for logging
  private static Category stdlog_ = Category.getInstance(QueueSummaryModel.class);

  /**
   * Rows are held in display order; row i of the table is element i of this vector, and every
   * lookup below indexes it directly.
   */
  private Vector contents_ = new Vector();
  // The Summary object properties in the same order as the column headers
  private String[] colProps_;
  /**
   * Parallel to colProps_; both constructors fill them.
   */
  private String[] colNames_;
  ////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   */
  public QueueSummaryModel() {
    colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
    colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);
  }

  /**
   * Constructor. Initialise the table table with the table header, property names
   * and the "contents".
   *
   * @param summs Summary objects which summarise the current Queue objects.
   */
  public QueueSummaryModel(Summary[] summs){

    // Get the table column headers and property names
    colProps_ = AppConfig.getAppConfig().
      folderColumnProperties(Queue.class);
    // Column count is read again from AppConfig in getColumnCount, so these arrays and that count
    // only agree while the configuration is unchanged.
    colNames_ = AppConfig.getAppConfig().
      folderColumnNames(Queue.class);

    // Add the summs to the table
    for(int i=0;i<summs.length;i++){
      contents_.addElement(summs[i]);
    }
  }

  /**
   * Reorder the contents of the table.
   * @param modelIndex The current position corresponding to the client index.
   */
  public void reorderContents(int[] modelIndex){
    // Each entry of modelIndex names the old row that moves to position i, so [2,0,1] puts old row
    // 2 first. The result has modelIndex.length rows, so a shorter array drops rows.
    Vector copy = new Vector();
    for(int i=0;i<modelIndex.length;i++){
      Summary summ = (Summary)contents_.elementAt(modelIndex[i]);
      // Make a copy the summary data in the same order
      copy.addElement(summ);
    }
    // Replace the old vector with the copy.
    contents_.removeAllElements();
    // The old vector was emptied before being replaced, so anyone still holding a reference to it
    // now sees no rows.
    contents_ = copy;
    fireTableDataChanged();
  }

  /**
   * Get the value of the object (property) in any cell.
   * @param row The table row number.
   * @param col The column number.
   * @return The value contained in the specified table cell.
   */
  public Object getValueAt(int row, int col){
    Summary summ = (Summary)contents_.elementAt(row);
    // The Queue Id is handled separately to permit uniqueness across database tables.
    if (col == 0) {
      // Column 0 must hold a Long unique id; any other type there throws ClassCastException, and a
      // null value throws NullPointerException.
      Long uniqueIdLarge = (Long)summ.getPropertyValue(colProps_[col]);
      return new Long(Config.getCfg().uniqueToTableId(uniqueIdLarge.longValue()));
    }
    else {
      return summ.getPropertyValue(colProps_[col]);
    }
  }
  
  /**
   * Get the unique queue id for the queue displayed in the specified row of the queue summary table.
   * @param row the row index to query
   * @return the queue id for the queue in the specified row.
   */
  public long getQueueId(int row) {
    // Column 0 has already been converted to a per-table id, so it is mapped back here using the
    // row's own object class.
    Long tableQueueId = (Long) getValueAt(row, 0);
    Class queueClass = getObjectClass(row);
    return Config.getCfg().tableToUniqueId(tableQueueId, queueClass);
  }
  
  /**
   * Get the table Id for the queue displayed in the specified row of the queue summary table.
   * @param row the row index to query
   * @return the id for the queue in the specified row.
   */
  public long getDbaseId(int row) {
    Long tableQueueId = (Long) getValueAt(row, 0);
    return tableQueueId.longValue();
  }
  
  /**
   * Get the the queue name for the specified unique queue-id.
   * @param queueId - the unique queueId for the queue
   * @return the queue name
   */
  public String getQueueName(long queueId) {
    int row = getRowFromQueueId(queueId);
    if (row != -1) {
      // Assumes column 1 holds the name as a String.
      return (String) getValueAt(row, 1);
    }
    else {
      // An unknown id gives an empty name rather than null.
      return "";
    }
  }

  /**
   * Get the class of the Queue displayed in the specified row of the queue summary table.
   * @param row the row index to query
   * @return the class for the queue in the specified row.
   */
  public Class getQueueClass(int row) {
    // Assumes column 4 holds a type code String; a null value there throws NullPointerException.
    String type = (String) getValueAt(row, 4);
    if (type.equals("M")){
      return MaskQueue.class;
    }
    else
      return Queue.class;
  }
  
  /**
   * Routine to find the row number in the queue summary table corresponding to
   * the specified unique queue-id.
   * @param id unique queue id.
   * @return the queue summary table row number
   */
  public int getRowFromQueueId(long id){

    for(int i=0;i<contents_.size();i++) {
      Summary summ = (Summary)contents_.elementAt(i);
      // Runs twice for every row scanned, so a lookup logs in proportion to the table size.
      stdlog_.debug("Queue Summ "+summ.getPropertyValue("QueueId"));
      stdlog_.debug("Queue Id "+id);

      // Compares against the raw unique id stored in the summary, not the per-table id shown in
      // column 0.
      if(((Long)summ.getPropertyValue("QueueId")).longValue()==id)
        return i;
    }
    // -1 means the id is not in the table; every caller checks for it.
    return -1;
  }
 
  /**
   * Handle a Queue property that has changed.
   * <li> If the row being changed is found, update the table row with the change.
   * @param evt The PropertyChangeEvent with the Queue object which has changed.
   */
  public void propertyChange(PropertyChangeEvent evt){
    // Check the source
    if(evt.getPropertyName()==null) return;
    Queue queue = (Queue)evt.getSource();
    // In which row do we find the summary of this queue?
    int row = getRowFromQueueId(queue.getId());
    // Queues without a row are ignored, so events from queues never added do nothing.
    if(row==-1){
      return;
    }
    // Change the row if required
    if((evt.getPropertyName() != null && evt.getPropertyName().equals("name")) ||
       evt.getPropertyName().equals("QIListSize")||
       evt.getPropertyName().equals("Size")||
       evt.getPropertyName().equals("telescope")){
      Summary summ = (Summary)contents_.elementAt(row);
      // Name, Size and Telescope are overwritten only when at least one differs, so repeated
      // events with no new data fire nothing.
      Integer size = (Integer)summ.getPropertyValue("Size");
      // If there is any difference, update the table
      if(!summ.getPropertyValue("Name").equals(queue.getName())||
	 size.intValue()!=queue.getSize() ||
         !queue.getTelescope().equals(summ.getPropertyValue("Telescope"))
         ){
	summ.setPropertyValue("Name",queue.getName());
	summ.setPropertyValue("Size",new Integer(queue.getSize()));
	summ.setPropertyValue("Telescope",queue.getTelescope());
	// Method implemented in AbstractTableModel
	fireTableDataChanged();
      }
    }

  }

	/////////////////////////////////MODEL-SPECIFIC-METHODS////////////////////////////////
  /**
   * Get the Summary object for the specified row.
   * <p>
   *   Extracts the object from the vector.
   * </p>
   * @param row The table row.
   * @return The Summary object at this row.
   */
  public Summary getObjectAt(int row){
    // An out-of-range row throws ArrayIndexOutOfBoundsException from the Vector.
    return (Summary)contents_.elementAt(row);
  }

  /**
   * Get the class for the Summary object at the specified row.
   * @param row The table row.
   * @return The class of the Summary object.
   */
  public Class getObjectClass(int row){
    return getObjectAt(row).getObjectClass();
  }

	/////////////////////////////////ABSTRACTTABLE-METHODS//////////////////////////////////

	/**
	 * Gets the column title. Implemented by AbstractTableModel.
	 * @param i The column number.
	 * @return A String with the column header name.
	 */
	public String getColumnName(int i){
    return colNames_[i];
	 }

	/**
	 * Returns the number of columns.
	 * @return The number of columns.
	 */
	public int getColumnCount(){
     // Get the table column headers and property names
    return AppConfig.getAppConfig().
      folderColumnProperties(Queue.class).length;
	}

	/**
	 * Returns the number of rows.
	 * @return The number of rows.
	 */
	public int getRowCount(){
		return contents_.size();
	}

	/**
	 * Is a cell at (row,col) editable?
   * Never. Only the Data Flow System changes these lists.
   *
	 * @param row The row index.
	 * @param col The column index.
	 * @return Always false.
	 */
	public boolean isCellEditable(int row,int col){
    return false;
  }

	/////////////////////////////////INTERNAL-METHODS//////////////////////////////////////

	/**
	 * Remove the element at the given row.
	 */
	public void removeElementAt(int row){
    contents_.removeElementAt(row);
    // A structure change, not a row delete event, so listeners rebuild the whole table, including
    // its columns.
    fireTableStructureChanged();
	}
  /**
	 * Inserts the element at the given row.
	 */
	public void insertElementAt(Summary summ, int row){
    // Fires no event; callers must notify listeners themselves, as tableObjectAdded does.
    contents_.insertElementAt(summ,row);
  }

	/////////////////////////////////OBSERVABLE-CHANGE-METHODS//////////////////////////////////
	/**
	 * Listen to any new items that have been stored in the table repository.
   * <ul>
   *  <li> add the element to the table
   *  <li> add listeners for future changes to the corresponding queue.
   * </ul>
   *
	 * @param evt The TableEvent, containing a reference to the affected Queue
   *            object.
	 */
  public void tableObjectAdded(SummaryTableEvent evt){
    // The summary from the event
    Summary summ = evt.getQueueSummary();
    // Do we have this queue already?
    Long id = (Long)summ.getPropertyValue("QueueId");
		// Duplicates are not inserted, and new queues go to the top row.
		if (getRowFromQueueId(id)==-1){
			insertElementAt(summ,0);
      fireTableStructureChanged();
    }
    // Listen for changes in the queue data, so that the summary can be changed.
    ObjectManager mgr = ObjectManager.getObjectManager();
    // The listener is attached even if the row already existed, so a repeated add registers this
    // model on the queue again.
    try {
      long uniqueId = id.longValue();
      // The concrete class is derived from the unique id and is needed to fetch the right business
      // object.
      Class objectClass = Config.getCfg().getClassFromId(uniqueId);
      Queue qobj = (Queue)mgr.getBusObj(Media.DBASE,uniqueId,objectClass);
      qobj.addPropertyChangeListener(this);
    }
    // Avoid uncaught exceptions
    catch(ObjectNotFoundException execpt){
      // Lookup failures are only logged; the row stays but will not follow later queue changes.
      stdlog_.error(execpt);
    } catch (ObjectIOException ex) {
      ex.printStackTrace();
    }

  }

	/**
	 * Listen to metadata changes on these queues.
	 */
	public void tableObjectChanged(SummaryTableEvent evt){
    // The summary that has changed
    Summary summ = evt.getQueueSummary();
    // What is the corresponding row?
    int row = getRowFromQueueId((Long)summ.getPropertyValue("QueueId"));
    // Change the row
    if(row!=-1){
      // The whole summary is replaced, unlike propertyChange, which edits three fields in place.
      contents_.setElementAt(summ,row);
			fireTableDataChanged();
    }
  }

	/**
	 * Listen to metadata changes on these queues.
	 */
	public void tableObjectRemoved(SummaryTableEvent evt){

    // The Queue that was removed
    Summary summ = evt.getQueueSummary();
    // What is the corresponding row?
		int row = getRowFromQueueId((Long)summ.getPropertyValue("QueueId"));
    // Remove the row
    if(row!=-1){
      // Remove the row from the table
      removeElementAt(row);
    }
  }
}
