package org.renvivel.ohs.ot.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.ot.ObjectTableListener;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

////////////////////////////////////////////////////////////
/**
* Queue summary table model 
* 
*/

public class QueueSummaryModel
	extends AbstractTableModel
	implements ObjectTableListener, PropertyChangeListener
{
	private static Category stdlog_ = Category.getInstance(QueueSummaryModel.class.getName());
	/**
	 * Holds Summary objects; the row index equals the vector index.
	 */
	private Vector contents_;
	private String[] colProps_;
	private String[] colNames_;
	/** Creates new QueueSummaryModel */
	public QueueSummaryModel()
	{
		contents_ = new Vector();
		colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
		colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);
	}

	/** Creates new QueueSummaryModel with a content */
	public QueueSummaryModel(Summary[] summary)
	{
		contents_ = new Vector();
		// Columns are parametrized from AppConfig
		colProps_ = AppConfig.getAppConfig().folderColumnProperties(Queue.class);
		colNames_ = AppConfig.getAppConfig().folderColumnNames(Queue.class);
		for (int i = 0; i < summary.length; i++)
		{
			contents_.addElement(summary[i]);
		}
	}

	/** Set new content of the underlying vector by a reordering of the
	* sequence of its elements */
	public void reorderContents(int[] newRows)
	{
		// newRows maps each new position to an old row; e.g. {2,0,1} moves the old third row to
		// the top.
		Vector newVector = new Vector();
		for(int i = 0; i < newRows.length; i++)
		{
			Summary summ = (Summary)contents_.elementAt(newRows[i]);
			newVector.addElement(summ);
		}
		contents_.removeAllElements();
		contents_ = newVector;
		this.fireTableDataChanged();
	}


	/** get value at */
	public Object getValueAt(int row, int column)
	{
		// Get corresponding summary
		Summary summary = (Summary)contents_.elementAt(row);

		Long id;

		if(column == 0)
		{
			// Translate back to table id.
			id = (Long)summary.getPropertyValue(colProps_[column]);
			// Column 0 holds the unique id and is shown as a table id.
			return new Long(Config.getCfg().uniqueToTableId(id.longValue()));
		}
		return summary.getPropertyValue(colProps_[column]);
	}


	/** Get queue id from table coordinates */
	public long getQueueId(int row)
	{
		Long id = (Long)getValueAt(row, 0);
		// Converts the displayed table id back to the unique id of a Queue.
		return Config.getCfg().tableToUniqueId(id, Queue.class);
	}

	/** Get database id from table coordinates */
	public long getDbaseId(int row)
	{
		return ((Long)getValueAt(row, 0)).longValue();
	}

	/** Get name from a queue id */
	public String getQueueName(long queueId)
	{
		int row = getRowFromQueueId(queueId);
		if(row != -1)
		{
			return (String)getValueAt(row, 1);
		}
		else
		{
			// Unknown ids give an empty name instead of null.
			return new String("");
		}
	}


	/** get row from queueId */
	public int getRowFromQueueId(long queueId)
	{
		for(int i = 0; i < contents_.size(); i++)
		{
			// Matches on the unique "QueueId" property, not on the table id shown in column 0.
			long id = ((Long)((Summary)contents_.elementAt(i)).getPropertyValue("QueueId")).longValue();
			if(id == queueId) return i;
		}
		return -1;
	}


	/** property change */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Events without a name, sent for bulk changes, are ignored.
		if(evt.getPropertyName() == null ) return;

		// Look for queue
		Queue queue = (Queue)evt.getSource();
		int row = getRowFromQueueId(queue.getId());
		// If it is not a known queue, return !
		if(row == -1) return;

		// name
		if ((evt.getPropertyName() != null &&
			 evt.getPropertyName().equals("name")) ||
			 evt.getPropertyName().equals("QIListSize") ||
			 evt.getPropertyName().equals("Size") ||
			 evt.getPropertyName().equals("telescope")
			)
		{
			/** Instead of resetting the whole model, the summary in contents_
				is updated and fireTableDataChanged() refreshes the table. */
			Summary oldSummary = (Summary)contents_.elementAt(row);
			Integer prevSize = (Integer)oldSummary.getPropertyValue("Size");
			// The table is only refreshed when a displayed value really differs, which avoids
			// repaint loops from repeated events.
			if(!oldSummary.getPropertyValue("Name").equals(queue.getName()) ||
				prevSize.intValue() != queue.getSize() ||
				!queue.getTelescope().equals(oldSummary.getPropertyValue("Telescope")))
			{
				oldSummary.setPropertyValue("Name", queue.getName());
				oldSummary.setPropertyValue("Size", new Integer(queue.getSize()));
				oldSummary.setPropertyValue("Telescope", queue.getTelescope());
				this.fireTableDataChanged();
			}
		}

	}


	/** Get summary object from row */
	public Summary getObjectAt(int row)
	{
		return (Summary)contents_.elementAt(row);
	}


	/** get column name */
	public String getColumnName(int column)
	{
		return colNames_[column];
	}


	/** get column count */
	public int getColumnCount()
	{
		// Reads the configuration again each time and may differ from colNames_ if the
		// configuration changed.
		return AppConfig.getAppConfig().folderColumnProperties(Queue.class).length;
	}


	/** get row count */
	public int getRowCount()
	{
		return contents_.size();
	}


	/** is cell editable */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}


	/** remove element */
	public void removeElementAt(int index)
	{
		contents_.removeElementAt(index);
		// A structure change is fired even though only a row went away, which also resets the
		// column layout.
		fireTableStructureChanged();
	}


	/** insert element */
	public void insertElementAt(Summary summary, int index)
	{
		// Fires no event; callers must notify the table themselves.
		contents_.insertElementAt(summary, index);
	}

	//#############################################
	//# ObjectTable listeners
	//#############################################
	public void tableObjectAdded(SummaryTableEvent ev)
	{
		Summary summary = ev.getQueueSummary();

		Long newQueueId = (Long)summary.getPropertyValue("QueueId");

		int row = getRowFromQueueId(newQueueId.longValue());


		// Duplicate summaries are not inserted, but the listener is still attached below.
		if(row == -1)
		{
			insertElementAt(summary, 0);
			fireTableStructureChanged();
		}

		// Track queue displayed with this model
		ObjectManager om = ObjectManager.getObjectManager();
		try
		{
			Queue myQueue = (Queue)om.getBusObj(Media.DBASE, newQueueId.longValue(), Queue.class);
			// Repeated add events for the same queue add this model as a listener more than once.
			myQueue.addPropertyChangeListener(this);
		} catch(ObjectNotFoundException ex)
		{
			stdlog_.error(ex);
		} catch(ObjectIOException e)
		{
			e.printStackTrace();
		}
	}


	public void tableObjectChanged(SummaryTableEvent ev)
	{
		Summary summary = ev.getQueueSummary();

		int row = getRowFromQueueId(((Long)summary.getPropertyValue("QueueId")).longValue());

		if(row != -1)
		{
			// Replaces the whole summary object instead of copying fields as propertyChange does.
			contents_.setElementAt(summary, row);
			fireTableDataChanged();
		}
	}


	public void tableObjectRemoved(SummaryTableEvent ev)
	{
		Summary summary = ev.getQueueSummary();

		Long queueId = (Long)summary.getPropertyValue("QueueId");

		int row = getRowFromQueueId(queueId.longValue());

		if(row != -1)
		{
			removeElementAt(row);
		}
	}

}
