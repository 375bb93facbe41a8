package org.renvivel.ohs.gui.obsblock;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * This class is used to hold the acquisition target, a list of offsets for that target and the list of displayed columns
 * for that target.
 * It essentially wraps around an ODGrid model and restricts it to having 0 or 1 targets for the acquisition target
 *
 */

public class AcquisitionModel extends AbstractTableModel implements TemplateModel
{

	/**
	 * With an acquisition template, column 0 holds its parameter labels and column 1 holds their
	 * values. Column n from 2 on is column n-2 of odGridModel. Without a template, every column
	 * passes straight through to odGridModel.
	 */
	private boolean isSelected;
	private ODGridModel odGridModel;
  private ObsBlockDocument obsDoc;
  private TemplateSignature acqTemplate;
	private AcquisitionModelListener listener_;

	/**
	 * One instance is shared by all documents; id_ records which observation block it was built
	 * for.
	 */
	private static AcquisitionModel acqModel;

	private boolean dirty_ = false;
  private static long id_ = 0;
  private int columnCount_ = 0;
  
  public static AcquisitionModel getAcqModel(ObsBlockDocument obsDocument)
  {
  	return getAcqModel(obsDocument, false);
  }

/**
 * 
 * @param obsDocument
 * @param asNew - Returns a fresh copy of the ACQModel, even if it is valid, creates a new, cached copy.
 * @return the cached acquisition model for the document
 */
  public static AcquisitionModel getAcqModel(ObsBlockDocument obsDocument, boolean asNew)
  {
    // The model is rebuilt only on request or when the document id differs from the cached one, so
    // switching documents drops the previous model.
    if(asNew || (id_ != obsDocument.getObId().intValue()) )
      {
				acqModel = new AcquisitionModel(obsDocument);
				id_ = obsDocument.getObId().intValue();
      }
    return acqModel;
  }
  
  public void saveChanges()
  {
    // The template is written back to the document only after an edit. Either way the flag is
    // cleared and listeners are told of new data.
    if( dirty_ )
      {
      obsDoc.setAcqTemplate(acqTemplate);
      updateModel();
      }
    dirty_ = false;
    
    fireTableDataChanged();
  }
  
  public AcquisitionModel(ObsBlockDocument obsDocument)
  {
    obsDoc = obsDocument;
    acqTemplate = obsDocument.getAcqTemplateFromOB();
    odGridModel = ODGridModel.getCachedODModel(this, obsDocument, true);
    
		// listener_ is always null at this point, so each instance registers exactly one forwarder
		// on the grid.
		if (listener_ == null)
		{
			listener_ = new AcquisitionModelListener();
		}

		odGridModel.addTableModelListener(listener_);
 
  }

    /* (non-Javadoc)
     * @see org.renvivel.ohs.gui.obsblock.ElementsModel#getInstrument()
     */
    public Instrument getInstrument()
    {
    return InstrumentList.getInstance().getInstrument(obsDoc.getInstrument(), obsDoc.getIpversion());
    }


  /**
    * Overrides the isLabel method from AbstractElementsModel so that it defaults to the odGridModel once
    *
    * @param column
    * @return true if the cell is a label cell, false otherwise
    */

  public boolean isLabel(int column)
    {
    // Column 0 is the label column. Column 1, the values, is never a label.
    boolean label = false;
		if( acqTemplate != null )
			{
			if(column == 0 )
				label = true;
			if( column >= 2 )
				label = odGridModel.isLabel(column-2);
			}
		else if( odGridModel != null )
			label = odGridModel.isLabel(column);

    return label;
    }

  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.ElementsModel#isCellEditable(int, int)
   */

  public boolean isCellEditable(final int row, final int column)
    {
    boolean edit = true;
		if( acqTemplate != null )
			{
				
				Parameter [] plist = acqTemplate.getDisplayParamList();
			if(column == 0 )
			{
				edit = false;
			}
			else if(column == 1 )
			{
				// Rows past the parameter list exist only when the grid is taller, and they cannot
				// be edited.
				if( row >= plist.length )
					edit = false;
			}
				
			if( column >= 2 )
				edit = odGridModel.isCellEditable(row, column-2);
			}
		else if( odGridModel != null )
			edit = odGridModel.isCellEditable(row, column);

    return edit;
    }

  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.TemplateModel#getAcquisition()
   */

  public TemplateSignature getAcquisition()
    {
    return acqTemplate;
    }


  /**
   * updates the templates acquisition template after it has been edited
   */

  public void updateModel() {

		// This compares by reference, so the structure event fires only when the document hands
		// back a different template object.
		if( acqTemplate != obsDoc.getAcqEditedTemplate() )
			{
    		acqTemplate = obsDoc.getAcqEditedTemplate();
			// this needs to also refresh the parameter panel
			fireTableStructureChanged();
			}

  }


  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.AbstractElementsModel#insertColumn(int, java.lang.Object)
   */

  public int insertColumn(final int column, final TemplateSignature ts)
    {
			int insertedColumnNumber = 1;
			// An acquisition template replaces the current one and always lands in column 1. Any
			// other template goes into the offset grid.
			if( ts.getTemplateType().equalsIgnoreCase("acquisition") )
				{
        obsDoc.setAcqTemplate(ts);
        updateModel();
        isSelected = true;
				}
			else
				{
				isSelected = false;
				if( acqTemplate == null ) // we are just a paw through to the super ODGridModel
					insertedColumnNumber = odGridModel.insertColumn(column, ts);
				else
					{
					// Positions 0 and 1 belong to the acquisition columns, so the grid receives
					// -1. The index the grid returns is shifted back by 2, e.g. grid column 3
					// becomes table column 5.
					if( column <= 1 )
						insertedColumnNumber = 2+odGridModel.insertColumn(-1, ts); // always go before
					else
						insertedColumnNumber = 2+odGridModel.insertColumn(column-2, ts);
					}
				}

    fireTableChanged(new TableModelEvent(this));
    fireTableStructureChanged();
    return insertedColumnNumber;
    }


  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.AbstractElementsModel#removeColumn(int)
   */

  public void removeColumn(final int column)
    {
		if( acqTemplate == null )
			odGridModel.removeColumn(column);
		else  // deal with the single acq column
			{
			// Removing either acquisition column drops the template itself. The grid columns then
			// move down to start at column 0.
			if( column <= 1 )
				{
				// remove the acq thingy and slip down the others
				obsDoc.setAcqTemplate(null);
				updateModel();
				fireTableStructureChanged();
				}
			else // take care of the offset removal using the offset grid
				odGridModel.removeColumn(column-2);
			}
    }


  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.ElementsModel#getValueAt(int, int)
   */

  public Object getValueAt(final int row, final int col)
    {

		Object value = null;
		if( acqTemplate != null )
			{
			Parameter [] pList = acqTemplate.getDisplayParamList();
			if(col == 0 )
				{
				// the acq template column
				if (pList.length == 0 && row == 0)
				{
					  value = "There are no editable attributes for this template";
				}
				else if(row < pList.length)
					value = pList[row].getLabel();
				}
			else if(col == 1 )   // this is the "1" column
				{
				if (pList.length == 0 && row == 0)
				{
					  value = "";
				}
				else if(row < pList.length)
					value = pList[row].getDisplayValue();
				}
			else
				{
				value = odGridModel.getValueAt(row, col-2);
				}
			}
		else if( odGridModel != null )
			{
				value = odGridModel.getValueAt(row, col);
			}

    return value;
    }


  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.ElementsModel#setValueAt(java.lang.Object, int, int)
   */

  public void setValueAt(final Object value, final int row, final int column)
    {
		if( acqTemplate != null )
			{
        // Column 0 holds labels and is never written.
        if (column == 1) // we are editing the top row value
        {
          Parameter[] plist = acqTemplate.getDisplayParamList();
          if ((plist != null) && (row < plist.length))
          {
            // A parameter whose display value differs from its stored value is left untouched. The
            // edit still marks the model dirty and saves.
            if (plist[row].displayValueDifferent() == false)
            {
              plist[row].setValue((String) value);
            }
            // Each edit in column 1 is saved to the document at once rather than held back.
            dirty_ = true;
            saveChanges();
            
            fireTableChanged(new TableModelEvent(this, row, row, column));
          }
        }
        else if (column >= 2) // we are editing one of the other rows other than 1
        {
          odGridModel.setValueAt(value, row, column - 2);
        }
      }
		else if( odGridModel != null )
      {
      odGridModel.setValueAt(value, row, column);
      }
    

    }


  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.ElementsModel#getColumnName(int)
   */

  public String getColumnName(final int column)
    {
		if( acqTemplate != null )
			{
			if( column == 0 )
				return acqTemplate.getTemplateName();
			if( column == 1 )
				return "1";
			if( column >= 2 )
				return odGridModel.getColumnName(column-2);
			}
		else if( odGridModel != null )
			return odGridModel.getColumnName(column);
      
		  return null;
    }


  /**
   * Sets the column count
   * @param columnCount the column count
   */

  public void setColumnCount(final int columnCount)
  {
    columnCount_ = columnCount;
  }
  
  public void calcColumnCount()
  {

    if( acqTemplate != null && odGridModel != null )
    {
      // The two acquisition columns sit in front of the grid's columns, e.g. 3 grid columns give
      // 5.
      columnCount_ = odGridModel.getColumnCount()+2;
    }
    else if( odGridModel != null )
    {
      columnCount_ = odGridModel.getColumnCount();
    }
    else if( acqTemplate != null )
      columnCount_ = 2;
    else
      columnCount_ = 0;
  }

  /**
    * Gets the column count
    * @return the column count
    */

  public int getColumnCount()
    {
    	// The count is recomputed on every call, so a value passed to setColumnCount lasts only
    	// until the next call here.
    	calcColumnCount();
    	int c = columnCount_;
		  return c;
    }


  /**
   * @return the column class
   */

  public Class<?> getColumnClass()
    {
    return java.lang.Object.class;
    }


  /**
   * Gets the row count
   * This takes some explanation. I am not sure how long we wish to keep the acq template in the acq model.
   * Should it just disappear in to OD land ?
   * getRowCount effectively makes the caller keep on looping and calling the acq template model to get the offset parsm
   * and then calling off to the odgrid model after it goes past the max number of acq template offsets
   *
   * @return the row count
   */

  public int getRowCount()
    {
		int rowCount = 0;
		if( acqTemplate != null )
			{
			// Rows run to the taller of the parameter list and the grid, e.g. 4 parameters and 6
			// grid rows give 6.
			rowCount = Math.max( 1, acqTemplate.getDisplayParamList().length ); // we will always have 1 row, even if we have no attribs
			  																				 //  for this
			if( odGridModel != null )
				rowCount =  Math.max( rowCount, odGridModel.getRowCount() );
			}
		else if( odGridModel != null )
			rowCount = odGridModel.getRowCount();

    	return rowCount;
    }


  /**
   * returns the current column chosen by the user. This is the column where the user clicks on a cell to choose
   * something. There are three situations here:
   *
   * if there is an acq template and it is selected , get current col returns 1
   * if the acq template is in the mode and it is not selected, get current col returns 2+ the odgridfur
   * if there is no acq template, return the output of the odgridmodel
   *
   * @return the column number. This is from 0 on wards.
   */

  public int getCurrColumn()
    {
    int num = -1;
		// Only a grid column of 0 or more is shifted by 2. A negative grid current column is
		// returned as the grid gives it.
		if( acqTemplate != null && isSelected  )
			{
			num = 1;
			}
		else if(acqTemplate != null && odGridModel != null &&
						(odGridModel.getColumnCount() > 0) && odGridModel.getCurrColumn() >= 0  )
			num = odGridModel.getCurrColumn()+2;
		else if( odGridModel != null )
			num = odGridModel.getCurrColumn();

    return num;
    }


  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.ElementsModel#getDataItem(int)
   */

  public Object getDataItem(int column)
    {
		if( acqTemplate != null )
			{
				if(column == 1 )
					return acqTemplate;
				else if(column == 0 )
					{
						Parameter []  plist = acqTemplate.getDisplayParamList();
						// Column 0 yields one null entry per parameter, so callers get the label
						// count but no label text.
						String labels[] = new String[plist.length];
						return labels;
					}
				else
					return odGridModel.getDataItem(column-2);
			}
		else if( odGridModel != null )
			return odGridModel.getDataItem(column);

			return null;
    }


  /**
   * @return the signatures of all of the templates that make up this table.
   */

  public TemplateSignature [] getTemplateSignatures()
    {
			if( odGridModel != null )
				return odGridModel.getTemplateSignatures();
		
			return null;

    }


  /**
   * (non-Javadoc)
   * @see org.renvivel.ohs.gui.obsblock.AbstractElementsModel#moveColumn(int, int)
   */

  public void moveColumn(final int sourceColumn, final int destColumn)
    {
		if( acqTemplate != null ) // don't allow move the 1 column ???
			{
			// Moves touching column 0 or 1 change nothing but still refresh the structure, so the
			// acquisition columns keep their place.
			if( sourceColumn > 1 && destColumn > 1 )
				odGridModel.moveColumn(sourceColumn-2, destColumn-2);
			else
				{
				// a move involving the acquisition columns only refreshes the structure
				fireTableStructureChanged();
				return;
				}
			}
		else
			odGridModel.moveColumn(sourceColumn, destColumn);
    }

		/**
		 * An inner class to listen to the odGridModels table changes
		 *
		 * It forwards structure changes and update events to its listeners
		 */

		private class AcquisitionModelListener implements TableModelListener
		{

			/* (non-Javadoc)
			 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
			 */

			public void tableChanged(final TableModelEvent e)
				{

				// A first row of -1 is TableModelEvent.HEADER_ROW, the marker for a structure
				// change, and it is passed on as one for this table.
				if (e.getFirstRow() == -1)
				{
					fireTableStructureChanged();
				}
				else
					{
						// Other grid events are forwarded only when they are updates. Row inserts
						// and deletes raise no event here.
						int type = e.getType();
					if( type == TableModelEvent.UPDATE )
						{
							fireTableDataChanged();
					}
				}
			}


		}

	public boolean isDirty() {
		return dirty_;
	}

	public void setDirty(boolean dirty) {
		dirty_ = dirty;
	}

	public void addTemplatesChangedListener(TemplatesChangedListener listener) {
		odGridModel.addTemplatesChangedListener(listener);
	}

  public ObsBlockDocument getObsBlockDocument()
  {
    return obsDoc;
  }

}
