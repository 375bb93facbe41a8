package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;

/**
 * Table model for a grid of template columns. Each element of data_ is one column: a String[] of
 * row labels, followed by one or more TemplateSignature columns with the same template name. For
 * example, templates A, A, B give [labels A, A, A, labels B, B], which is five columns.
 */
public class ODGridModel extends AbstractTableModel implements TemplateModel, PropertyChangeListener
{

  private boolean dirty_ = false;
  private boolean readOnly_=false;

  private ObservationDescription od_;

  // The table model is represented as a vector of
  // label arrays and template signatures.

  private Vector data_ = new Vector();
  private Vector errors_ = new Vector();

  // The number of columns in the table. The number
  // of columns is not just the size of the data_
  // vector. For each template in the column there
  // are two columns. The first contains the [abbreviated]
  // template header, and the second contains the
  // parameters.
  private int numColumns = 0;

  private int numRows = 0;
  private long id_;

  // The current column is the template that the control
  // keys should operate on. If no template has received
  // focus, this is 0. Otherwise the template with focus
  // is stored in this column.
  private int currColumn = 0;

  /**
   * Maps each listener to the model it last obtained, so several listeners can share one model for
   * the same observation description id.
   */
  private static Hashtable cachedModels_=new Hashtable();

  public static ODGridModel getCachedODModel(Object listener, ObservationDescription od_) {
      return getCachedODModel(listener,od_,false);
  }

  /**
   * With forceNew false, a cached model with the same id is reused, whichever listener obtained
   * it. A reused model keeps the observation description it was built with; only its columns are
   * reloaded from od_. The listener is then mapped to this model, replacing any earlier one; an
   * earlier model that no other listener is mapped to stops listening to its description.
   */
  public static ODGridModel getCachedODModel(Object listener, ObservationDescription od_, boolean forceNew) {
      ODGridModel model=null;
      
      Enumeration keys=cachedModels_.keys();
      // Look for existing model
      if (!forceNew) {
          while (keys.hasMoreElements()) {
              Object currListener=keys.nextElement();
              ODGridModel currModel=(ODGridModel)cachedModels_.get(currListener);
              if (currModel.getId()==od_.getId()) {
                  model=currModel;
                  break;
              }
          }
      }

      // Create new model and configure it
      if (model==null) {
          model=new ODGridModel(od_);
          model.setId(od_.getId());
      }
      model.setData(od_.getSignatures());
      ODGridModel oldModel=(ODGridModel)cachedModels_.put(listener,model);
      // A model replaced for this listener and kept for no other stops following its description
      if (oldModel!=null && oldModel!=model && !cachedModels_.containsValue(oldModel))
          oldModel.od_.removePropertyChangeListener(oldModel);
      return model;
  }


  public void setOD(ObservationDescription od)  {
      this.od_=od;
  }

  public ObservationDescription getOD() {
      return od_;
  }

  /**
   * Reloads only when the signature count changes or some position holds a different object.
   * Comparison is by reference, so edits inside the same signature objects cause no rebuild. A
   * grid of at most one column reports null signatures and is always reloaded.
   */
  public void propertyChange(PropertyChangeEvent evt) {
      boolean updateTemplates=false;
      TemplateSignature[] updatedSigs;
      TemplateSignature[] oldSigs;

      updatedSigs=od_.getSignatures();
      oldSigs=getTemplateSignatures();
      if ((oldSigs==null) || (updatedSigs.length!=oldSigs.length))
          updateTemplates=true;
      else {
          for (int i=0; i<updatedSigs.length; i++) {
              if (oldSigs[i]!=updatedSigs[i])
                  updateTemplates=true;
          }
      }
      if (updateTemplates)
           setData(updatedSigs);

  }


  // Private constructor; models are obtained through
  // getCachedODModel.
  private ODGridModel(ObservationDescription od_)  {
      this.od_=od_;

      // Add this class as a listener for property
      // changes to the observation description.
      this.od_.addPropertyChangeListener(this);
  }

  public void setId(long id)  {
      this.id_=id;
  }

  public long getId()  {
      return id_;
  }

  public boolean isLabel(int column) {
      if (data_.elementAt(column) instanceof String[]) return true;
      else return false;
  }

  /**
   * A label column is titled with the template name of the column after it, so a label column must
   * never be last. A template column is titled with its 1-based position in its group, counted
   * back to the label column. In [labels, A1, A2], column 2 gives "2".
   */
  public String getColumnName(int column) {
      // column is header. Get name to display
      if (data_.elementAt(column) instanceof String[]) {
          return ((TemplateSignature)data_.elementAt(column+1)).getTemplateName();
      }

      // column is a template column
      else {
          int jumpCount=0;
          while (data_.elementAt(column) instanceof TemplateSignature) {
              jumpCount++;
              column--;
          }
          return Integer.toString(jumpCount);
      }
  }

  public int getCurrColumn()  {
      // Clamps to the range 0 to column count - 1; an empty grid yields 0.
      if (currColumn>=getColumnCount()) currColumn=getColumnCount()-1;
      if (currColumn<0) currColumn=0;
        return currColumn;

  }

  public Instrument getInstrument()  {
      return InstrumentList.getInstance().getInstrument(od_.getInstrument(),od_.getIPVersion());
  }

  public TemplateSignature getAcquisition() {
      // Acquisitions are not supported here; this
      // implementation always returns null.
      return null;
  }


  /**
   * Rebuilds the columns from scratch. Consecutive signatures with equal template names share one
   * label column, built from the first of them. Repeats that are not consecutive get separate
   * label columns.
   */
  void setData(TemplateSignature[] sigs)  {
      Vector tempLabels = new Vector();
      data_.removeAllElements();
      numColumns = 0;

      // If in engineering mode refresh templates from files
      // using the current locations. This early in loading there
      // may be no valid location and the match will fail and
      // no refresh will happen.
      if (Config.getCfg().isInEngineeringMode()) {
          // A signature whose refresh fails keeps its current content, and the rest are still
          // refreshed.
          for (int x=0; x<sigs.length; x++) {
              try {
                  TemplateSignatureFactory.refreshTemplate(sigs[x]);
              } catch (IOException ioe) {
                  // Will fail if not found, mainly at start up;
                  // do nothing.
                  continue;
              }
          }
      }

      for (int x = 0; x < sigs.length; x++)
        {
          // Get the display parameters.
          Parameter[] displaySettings = sigs[x].getDisplayParamList();
          // numRows is only ever raised, never reduced, so rows from earlier data remain and
          // shorter templates show null cells below their last parameter.
          if (displaySettings.length > numRows)
            {
              numRows = displaySettings.length;
            }

          // Check to see if this is a different template set to the
          // last columns. If so we'll need to show headers.
          if (x - 1 >= 0 && (sigs[x-1] instanceof TemplateSignature) &&
              sigs[x].getTemplateName().equals(sigs[x - 1].getTemplateName()))
            {
              // Same template set as last column. Just add it.
              data_.addElement(sigs[x]);
              numColumns++;
            }
            // Different template set to last. Check to see if we're dealing with
            // null labels
          else
            {
              tempLabels.removeAllElements();
              for (int z = 0; z < displaySettings.length; z++)
                {
                  Parameter currPar = displaySettings[z];

                  // Some templates do not have a label. We
                  // of course have to display something. So
                  // if there's no label, print the param
                  // name.
                  if (currPar.getLabel() != null)
                      tempLabels.addElement(currPar.getLabel());
                  else
                    tempLabels.addElement(currPar.getParameterName());
                }
              String[] labelArray = new String[tempLabels.size()];
              tempLabels.copyInto(labelArray);
              data_.addElement(labelArray);
              data_.addElement(sigs[x]);
              numColumns = numColumns + 2;
            }
        }

      // The column count and names may have changed, so listeners must rebuild the whole column
      // structure, not just repaint cells.
      fireTableStructureChanged();
    }

  public int getColumnCount()  {
      return numColumns;
  }

  public void setColumnCount(int columns)  {
      numColumns = columns;
  }

  public int getRowCount()  {
      return numRows;
  }

  public Object getDataItem(int x)  {
      return data_.elementAt(x);
  }

  /**
   * Replaces the column in place without updating counts or firing events; the caller must notify
   * listeners.
   */
  public void setDataItem(int x, TemplateSignature sig)  {
      data_.removeElementAt(x);
      data_.insertElementAt(sig, x);
  }

  public TemplateSignature[] getTemplateSignatures()  {
      // Only return template signatures if our grid is not empty.
      // Empty is defined as there being one column which
      // contains no templates.
      if (numColumns > 1)
        {
          Vector db = new Vector();
          // Label columns are skipped, so the result lists the signatures in column order.
          for (int x = 0; x < data_.size(); x++)
            {
              if (data_.elementAt(x) instanceof TemplateSignature)
                {
                  db.addElement((TemplateSignature) data_.elementAt(x));
                }
            }

          TemplateSignature[] sigs = new TemplateSignature[db.size()];
          db.copyInto(sigs);
          return sigs;
        }
      return null;
    }

    public void setReadOnly(boolean ro) {
        readOnly_=ro;
    }

    public boolean getReadOnly() {
        return readOnly_;
    }

    public void setRowCount(int rows)  {
      numRows = rows;
    }


    /**
     * Returns the Object class.
     */
    public Class getColumnClass()  {
         return Object.class;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)  {
        boolean editable=false;

        // Outside operations mode, cells are editable only when the observation description is not
        // checked in, is in the registry and is stored on local media. Operations mode skips these
        // checks.
        if (!Config.getCfg().isInOperationsMode()) {
            // OD is in registry and exists. But is it really owned by
            // us?
            if ((od_!=null) && (od_.isCheckedIn()))
                return false;

            if (od_!=null) {
                Persistence per=Persistence.getInstance();
                if (!per.isInRegistry(od_.getId()))
                    return false;

                // Now do we or another OB own it?
                Media media=per.getMediaFor(od_.getId());
                if (!Media.LOCAL.equals(media))
                    return false;
            }

        }

        // Label columns, fixed parameters and rows past a template's parameter list are never
        // editable.
        if ((!readOnly_) && (data_.elementAt(columnIndex) instanceof TemplateSignature)) {
            Parameter[] pars=((TemplateSignature)data_.elementAt(columnIndex)).getDisplayParamList();
            if ((pars!=null) && (rowIndex<pars.length) && (!pars[rowIndex].isFixed()))
                editable=true;
        }
        return editable;
    }

    public boolean isDirty()  {
        return dirty_;
    }

    public void saveChanges()  {
      if(dirty_)
        {
          TemplateSignature[] sigs=getTemplateSignatures();
          if(sigs!=null)
              od_.setSignatures(sigs);
        }
        // The flag is cleared even when an empty grid meant nothing was written.
        dirty_=false;
    }


    /**
     * vx must be a String. Every edit is saved into the observation description at once, so the
     * dirty flag is already cleared again when this returns.
     */
    public void setValueAt(Object vx, int row, int col)  {
      // Set value of cell.

      if(col>=data_.size())
        {
          // An out-of-range column drops the value after warning the user.
          JOptionPane.showMessageDialog(null, "SETVALUEAT HAS MESSED UP", "SETVALUEAT ERROR", JOptionPane.WARNING_MESSAGE);
          return;
        }

      if (data_.elementAt(col) instanceof TemplateSignature)  {

          // Get display parameters for template and find the one
          // selected and change it.
          Parameter[] par =
          ((TemplateSignature)data_.elementAt(col)).getDisplayParamList();
          if (par!=null)  {
          Parameter currPar=par[row];

          // It it's already set to display a translation
          // and I try to set the value it will not work.
          // So don't try. It must never affect the actual
          // templates. It's wholly for display signatures.

          if (!currPar.displayValueDifferent())  {
              // Set the grid cell value.
              currPar.setValue((String) vx);

          }

          // The grid is marked dirty and saved even when the value was not set, so the signatures
          // are written back unchanged.
          dirty_=true;

          saveChanges();

          // Only the one edited cell is reported as changed.
          TableModelEvent ev=new TableModelEvent(this,row,row,col);
          fireTableChanged(ev);
          }
      }
  }

  public Object getValueAt(int row, int col)  {
      // Get value of cell.
      // First check that there are objects to get; there can
      // be no columns and rows at all.
      if ((data_.size()>0) && (data_.size()>col)) {
         // Just find a parameter to display
        if (data_.elementAt(col) instanceof TemplateSignature)
          {
            Parameter[] par = ((TemplateSignature)data_.elementAt(col)).getDisplayParamList();

            // Check that there is a parameter to display.
            if(row<par.length)
              return par[row].getDisplayValue();
            else
              return null;
          }

         else
          {
            String[] labels = (String[])data_.elementAt(col);
            if(row<labels.length) {
                return labels[row];
            } else {
                return null;
            }
          }
      }

      // No data in cell
      else
          return null;
  }

  public void insertColumn(int before, TemplateSignature sig)  {
      insertColumnInternal(before,sig);
      fireTableStructureChanged();
    }

  /**
   * before is the column acted on, and it becomes the basis of currColumn. before must be an
   * existing index unless the grid is empty and before is 0. A label column at before must be
   * followed by a signature.
   */
  public void insertColumnInternal(int before, TemplateSignature sig) {
      boolean done = false;
      boolean columnClicked = false;
      Vector labelVector = new Vector();
      Object[] oa;
      String[] paramHeaders=sig.getLabels();

      currColumn=before;
      // Must behave very differently depending on where we are in the
      // table.

      // Easiest case is when the table is empty.
      if((before==0) && (data_.size()==0))
        {
          data_.addElement(paramHeaders);
          data_.addElement(sig);
          numColumns+=2;
          currColumn++;
          done=true;
        }
          // If we are being asked to insert on a template column we
          // first determine whether it matches the current column.
          // If it does we insert a new template column here. If not,
          // we check whether the next column is also a template column.
          // If we find a template column to the right, we copy the
          // nearest labels to the left in after this column. If the
          // column after next is a template, we insert there when
          // the templates match.

          else if(data_.elementAt(before) instanceof TemplateSignature)
            {
              TemplateSignature templ=((TemplateSignature)data_.elementAt(before));

              // Same template. Just add here.
              if(templ.getTemplateName().equals(sig.getTemplateName()))
                {
                  data_.insertElementAt(sig,before+1);
                  numColumns++;
                  currColumn++;
                  done=true;
                }

                // Not same template. Now what?
              else
                {
                  // If there are template columns to the right try adding
                  // the appropriate labels.
                  if((before+1<getColumnCount()) &&
                     (data_.elementAt(before+1) instanceof TemplateSignature))
                    {
                      // Splits the group. A copy of this group's label column goes in after
                      // before, so the signatures to the right keep their labels once the default
                      // branch below places the new group between them. Inserting B at 1 in
                      // [labels A, A1, A2] gives [labels A, A1, labels B, B, labels A, A2]. Both
                      // label columns share one String[] object.
                      for(int y=before;y>=0;y--)
                        {
                          if(data_.elementAt(y) instanceof String[])
                            {
                              oa=(String[])data_.elementAt(y);
                              data_.insertElementAt(oa,before+1);
                              numColumns++;
                              break;
                            }
                        }
                    }

                  // Next one to right is labels. Delegate.
                  else if((before+2<getColumnCount()) &&
                          (data_.elementAt(before+2) instanceof TemplateSignature))
                    {
                      TemplateSignature newTemplate=(TemplateSignature)data_.elementAt(before+2);

                      // Check if label matches label vector to right. If so we
                      // can insert this column here.
                      if(sig.getTemplateName().equals(newTemplate.getTemplateName()))
                        {
                          // Placed first in the matching group to the right.
                          data_.insertElementAt(sig,before+2);
                          numColumns++;
                          currColumn+=2;
                          done=true;
                        }
                    }
                }
            }

            // We've detected a label vector. If we can decide whether
            // it belongs to the right or left we delegate, otherwise
            // we insert to the new column between labels and whatever
            // is currently there.
          else
            {
              columnClicked=true;
              // Label to be added to right.
              if(((TemplateSignature)data_.elementAt(before+1)).getTemplateName().equals(sig.getTemplateName()))
                {
                  numColumns++;
                  currColumn++;
                  data_.insertElementAt(sig,before+1);
                  done=true;
                }
                // Label to be added to left.
              else if(before-1>0 && (data_.elementAt(before-1) instanceof TemplateSignature) &&
                      (((TemplateSignature)data_.elementAt(before-1)).getTemplateName().equals(sig.getTemplateName())))
                {
                  // Placed just before the matching signature on the left.
                  data_.insertElementAt(sig,before-1);
                  numColumns++;
                  done=true;
                }
            }


      // Default placing of new column. We get here if none of the above cases
      // result in a placement.
      if (!done)  {
          // A new group gets its own labels from sig.getLabels(), placed before the signature. It
          // goes after before for a template column, and in place of before for a label column.
          if (!columnClicked) {
              data_.insertElementAt(sig, before + 1);
              data_.insertElementAt(paramHeaders, before + 1);
              currColumn=before+2;
          } else  {
              data_.insertElementAt(sig, before);
              data_.insertElementAt(paramHeaders, before);
              if (before==0)
                  currColumn=before+1;
              else
                  currColumn++;
          }
          done=true;
          numColumns +=2;
      }



      // Check to see whether the template has more parameters to
      // display that we can fit and if so adjust the rows.
      if (paramHeaders.length>getRowCount())  {
          setRowCount(paramHeaders.length);
      }
      // currColumn stays at 1 or more, so it never points at the first label column.
      if (currColumn<=0) currColumn=1;

  }


  // Removes a column and, where needed, the labels to the left or
  // right of it. For example in the instance where the user
  // selects columns 1 and 2 ( these will be the labels (or sometimes
  // null depending on where the user clicks) and the table is asked
  // to remove column 2, this function will delete both columns 1 and 2

  public void removeColumn(int col)  {
      removeColumnInternal(col);
      fireTableStructureChanged();
  }

  /**
   * Removes the column at col and any label column left without signatures, so every signature
   * stays preceded by labels. An out-of-range col removes nothing.
   */
  public void removeColumnInternal(int col) {
      // Remove a column from the table.
      boolean done = false;
      currColumn = col;

      // First check that we are not being requested to delete a nonexistent
      // column. We do not check for table sanity, however, such as whether
      // there is a label to the right for each template column etc. etc. Users
      // can pass us bogus columns and we may make a bogus deletion.
      if (col<data_.size() && col>=0) {

      if (data_.elementAt(col) instanceof TemplateSignature)
        {
          // Sole signature of the last group: it is removed together with its labels. col must be
          // at least 1.
          if ((col+1==numColumns) &&(data_.elementAt(col-1) instanceof String[]))
            {
              data_.removeElementAt(col);
              data_.removeElementAt(col-1);
              numColumns-=2;
              currColumn-=2;
              done=true;
            }
          else if (((col+1<numColumns) && (data_.elementAt(col+1) instanceof String[]))  &&
                   ((data_.elementAt(col-1) instanceof String[])))  {

              // If the groups on either side share a template name, they are merged by also
              // dropping the right label column. Removing B1 from [labels A, A1, labels B, B1,
              // labels A, A2] leaves [labels A, A1, A2].
              if((col-2>=0) && (col+2<numColumns))  {
                  TemplateSignature oldTemplate=(TemplateSignature)data_.elementAt(col+2);
                  TemplateSignature newTemplate=(TemplateSignature)data_.elementAt(col-2);

                  // If next labels belong to same template as preceding labels
                  // we must delete them.
                  if((oldTemplate.getTemplateName()).equals(newTemplate.getTemplateName())) {
                      data_.removeElementAt(col+1);
                      numColumns--;
                  }
              }
              data_.removeElementAt(col);
              data_.removeElementAt(col-1);
              numColumns-=2;
              currColumn-=2;
              done=true;
          }
          else  {
              // If the prior column is also a TemplateSignature, move
              // the current column back by one.

              if (((col-1 >= 0) && (data_.elementAt(col-1) instanceof TemplateSignature)))
                  currColumn-=1;
              // The group still has other signatures, so its labels stay.
              data_.removeElementAt(col);
              numColumns--;
              done=true;
          }
      }
      else if ((col+2<numColumns) && (data_.elementAt(col+1) instanceof TemplateSignature) &&             (data_.elementAt(col+2) instanceof TemplateSignature))  {

          TemplateSignature oldTemplate=(TemplateSignature)data_.elementAt(col+1);
          TemplateSignature newTemplate=(TemplateSignature)data_.elementAt(col+2);

          // If both following templates are of the same kind,
          // remove only the first one.
          if((oldTemplate.getTemplateName()).equals(newTemplate.getTemplateName()))
            {
              // col is a label column whose group has several signatures: only the first signature
              // goes, and the labels stay.
              data_.removeElementAt(col+1);
              currColumn++;
              numColumns--;
              done=true;
            }
        }
      else  {
          // Otherwise the label column is removed together with the column after it, taken as the
          // group's only signature.
          data_.removeElementAt(col+1);
          data_.removeElementAt(col);
          numColumns-=2;
          currColumn--;
          done=true;
      }

      }


      // Keeps currColumn at 1 or more while any column remains.
      if (currColumn<=0) {
          if (getColumnCount()>0)
          currColumn=1;
      }
  }


  // Moves a column. For this we need to determine which way it is going to be going.
  public void moveColumn(int origCol, int tarCol)  {
      // Only template columns move. The target signature is read before removal, because removal
      // shifts indexes.
      boolean done = false;
      int durp = tarCol;
      Object targetObj = null;
      TemplateSignature targetSig = null;

      // Only templates can be moved.
      // First find original template.
      if (data_.elementAt(origCol) instanceof TemplateSignature)
        {
          TemplateSignature origSig = (TemplateSignature)data_.elementAt(origCol);

          // If target is also a TemplateSignature
          // get it
          if (data_.elementAt(durp) instanceof TemplateSignature)
            {
              targetSig = (TemplateSignature)data_.elementAt(durp);
            }
          // Check prior
          int oldColCount = getColumnCount();
          removeColumnInternal(origCol);
          if (origCol<durp)
            {
              // Removal took one to three columns, so a target to the right of the origin moves
              // left by that many. Removing a two-column group at 1 turns target 5 into 3.
              durp = durp - (oldColCount - getColumnCount());
            }
          // Removal may have taken the target column itself, e.g. the labels of a lone last
          // signature, so the target is kept within the remaining columns.
          if (durp >= data_.size())
            {
              durp = Math.max(data_.size() - 1, 0);
            }

          // If target template and original template match
          // we must adjust for origCol being inside the
          // bounds. However, there is one exception to
          // that.
          if ((targetSig != null) && (data_.elementAt(durp) instanceof TemplateSignature))
            {
              if (targetSig.getTemplateName().equals(origSig.getTemplateName()))
                {
                  // Moving left onto a column of the same template steps back one. Since
                  // insertColumnInternal places the signature after durp, it then lands where the
                  // target was.
                  if(origCol>tarCol)  durp-=1;
                }
            }

          insertColumnInternal(durp, origSig);

          fireTableStructureChanged();
        }
  }

}
