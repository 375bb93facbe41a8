/*
 * Presents an observation description's template signatures as a Swing table, where each template
 * gets a label column followed by one value column per signature of that template. Models come
 * from a static cache that reuses one model per description id; each model listens to its
 * description so that signature changes rebuild the layout through setData, and it stops listening
 * once it leaves the cache. Cell edits write into the signature parameters and are saved straight
 * back to the description. The insert, remove and move methods edit the label/signature layout in
 * place and keep the column, row and current-column counters in step with it.
 */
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
 * Class ODGridModel implements the model requirements of a JTable, with
 * additional methods to handle the specific stuff regarding ESO Observation
 * Description table grids.
 *
 */
public class ODGridModel extends AbstractTableModel implements TemplateModel, PropertyChangeListener {

   /**
    * Set by setValueAt and cleared by saveChanges, so it only stays true between those two steps
    * within one edit.
    */
   private boolean dirty_ = false;
   private boolean readOnly_ = false;
   private ObservationDescription od_;
   /**
    * Column layout: each group is one String[] of row labels followed by one or more
    * TemplateSignature columns sharing a template name, e.g. [labelsA, A, A, labelsB, B].
    */
   private Vector<Object> data_ = new Vector<Object>();
   private Vector errors_ = new Vector();
   /**
    * Kept in step with data_ by setData and the insert/remove methods rather than read from
    * data_.size().
    */
   private int numColumns = 0;
   /**
    * Largest display-parameter count seen; setData and insertColumnInternal only ever raise it, so
    * rows stay after a longer template is gone.
    */
   private int numRows = 0;
   /**
    * Matched against the description id when the cache looks for a reusable model.
    */
   private long id_;
   /**
    * Column the view should select after an insert or remove; the edit methods set it, and
    * getCurrColumn clamps it into range.
    */
   private int currColumn = 0;
   /**
    * Shared by all models; one model may sit under several keys, which is why a replaced model is
    * only detached once no key still holds it.
    */
   private static Hashtable<Object, ODGridModel> cachedModels_ = new Hashtable<Object, ODGridModel>();

   /********************************************************************************
    * if an ODGridModel is available based on the key entry the key is used to
    * obtain the model and the table is updated accordingly *
    */
   public static ODGridModel getCachedODModel(Object key, ObservationDescription od) {
      return getCachedODModel(key, od, false);
   }

   /********************************************************************************
    * if an ODGridModel is available based on the key entry the key is used to
    * obtain the model and the table is updated accordingly. If asNew is set
    * true then a completely new ODGridModel is setup if one is already there
    */
   public static ODGridModel getCachedODModel(Object key, ObservationDescription od, boolean asNew) {
      // Searches by description id rather than by key, so different keys showing the same
      // description share one model.
      Enumeration<Object> keys = cachedModels_.keys();
      ODGridModel model = null;
      if (!asNew) {
         while (keys.hasMoreElements()) {
            ODGridModel m = (ODGridModel) (cachedModels_.get(keys.nextElement()));
            if (m.getId() == od.getId()) {
               model = m;
               break;
            }
         }
      }
      // Also reached when asNew is true, which always gives a fresh model that listens to the
      // description.
      if (model == null) { /* None for this id was found so create it */
         model = new ODGridModel(od);
         model.setId(od.getId());
      }
      // Runs for cached models too, so the returned model always reflects the description's
      // current signatures.
      model.setData(od.getSignatures());
      ODGridModel oldModel = cachedModels_.put(key, model);
      // A model replaced for this key and kept for no other stops following its description
      if (oldModel != null && oldModel != model && !cachedModels_.containsValue(oldModel)) {
         oldModel.od_.removePropertyChangeListener(oldModel);
      }
      return model;
   }

   /********************************************************************************
    * set OD to this model
    */
   public void setOD(ObservationDescription od) {
      od_ = od;
   }

   @Override
   public ObservationDescription getOD() {
      return od_;
   }

   /**
    * Called when Template Signatures of this.od_ have changed.
    */
   @Override
   public void propertyChange(PropertyChangeEvent ev) {
      // Only a change in the number of signatures or in which instances they are rebuilds the
      // columns; identity is compared, not content.
      boolean tableStructureChanged = false;
      TemplateSignature[] newTsfs = od_.getSignatures();
      TemplateSignature[] oldTsfs = this.getTemplateSignatures();

      // getTemplateSignatures gives null for an empty or one-column model, so such a model is
      // always rebuilt here.
      if (oldTsfs == null || newTsfs.length != oldTsfs.length) {
         tableStructureChanged = true;
         // no signatures so far or a different number of them, so we know
         // that the table structure has changed!

      } else {
         for (int i = 0; i < newTsfs.length; i++) {

            if ((oldTsfs[i] != newTsfs[i])) {
               tableStructureChanged = true;
            }
         }
      }

      if (tableStructureChanged) {
         this.setData(newTsfs);
      }
   }

   /********************************************************************************
    * constructor a new ODGridModel
    */
   private ODGridModel(ObservationDescription od) {
      // Registering here ties the model's lifetime to the description until the cache removes the
      // listener.
      od_ = od;
      od_.addPropertyChangeListener(this);
   }

   /********************************************************************************
    * set the id for this model
    */
   public void setId(long id) {
      id_ = id;
   }

   /********************************************************************************
    * get the id for this model
    */
   public long getId() {
      return id_;
   }

   /********************************************************************************
    * Is this column a Labels column
    */
   @Override
   public boolean isLabel(int column) {
      // Label columns are the String[] entries of data_; every TemplateSignature entry is a value
      // column.
      if (String[].class.isInstance(data_.elementAt(column))) {
         return true;
      }
      return false;
   }

   /********************************************************************************
    * getColumnName
    */
   @Override
   public String getColumnName(int columnIndex) {
      // A label column takes the template name of the signature right after it.
      if (String[].class.isInstance(data_.elementAt(columnIndex))) {
         TemplateSignature ts = (TemplateSignature) data_.elementAt(columnIndex + 1);
         return ts.getTemplateName();
      } else {
         // A value column is named by its 1-based position in its group: for [labels, A, A] column
         // 2 steps back over columns 2 and 1 and stops at the labels, giving "2".
         int j = 0;
         while (TemplateSignature.class.isInstance(data_.elementAt(columnIndex))) {
            j++;
            columnIndex--;
         }
         return Integer.toString(j);
      }
   }

   /********************************************************************************
    * getCurrColumn
    */
   @Override
   public int getCurrColumn() {
      // An empty model gives -1 here, which the next check raises to 0.
      if (currColumn >= getColumnCount()) {
         currColumn = getColumnCount() - 1;
      }
      if (currColumn < 0) {
         currColumn = 0;
      }
      return currColumn;
   }

   /********************************************************************************
    * get the Instrument of the OD of this model
    */
   @Override
   public Instrument getInstrument() {
      return (InstrumentList.getInstance().getInstrument(od_.getInstrument(), od_.getIPVersion()));

   }

   @Override
   public TemplateSignature getAcquisition() {
      return null;
   }

   /**
    * Set the template signature to this data model.
    * @param templateSignature
    */
   void setData(TemplateSignature[] templateSignature) {
      Vector<String> labels = new Vector<String>();
      // The rebuild starts from an empty layout; numRows is not reset and can only grow below.
      data_.removeAllElements();
      numColumns = 0;
      // In engineering mode each template is refreshed first; a template whose refresh throws
      // IOException is kept as it is.
      if (Config.getCfg().isInEngineeringMode()) {
         for (int i = 0; i < templateSignature.length; i++) {
            try {
               TemplateSignatureFactory.refreshTemplate(templateSignature[i]);
            } catch (IOException e) {
            }
         }
      }

      for (int i = 0; i < templateSignature.length; i++) {
         Parameter[] pList = templateSignature[i].getDisplayParamList();
         if (pList.length > numRows) {
            numRows = pList.length;
         }
         // A signature whose template name matches the previous one joins that group as another
         // value column without new labels.
         if (i - 1 >= 0 && (templateSignature[i - 1] instanceof TemplateSignature)
               && templateSignature[i].getTemplateName().equals(templateSignature[i - 1].getTemplateName())) {
            data_.addElement(templateSignature[i]);
            numColumns++;
         } else {
            // Otherwise a new group starts: its labels are the parameter labels, or the parameter
            // name where a label is null. Example: signatures A, A, B give [labelsA, A, A,
            // labelsB, B] and numColumns 5.
            labels.removeAllElements();
            for (int j = 0; j < pList.length; j++) {
               Parameter p = pList[j];
               if (p.getLabel() != null) {
                  labels.addElement(p.getLabel());
               } else {
                  labels.addElement(p.getParameterName());
               }
            }
            String[] labelarray = new String[labels.size()];
            labels.copyInto(labelarray);
            data_.addElement(labelarray);
            data_.addElement(templateSignature[i]);
            numColumns = numColumns + 2;
         }
      }
      this.fireTableStructureChanged();
   }

   @Override
   public int getColumnCount() {
      return numColumns;
   }

   public void setColumnCount(int colCount) {
      numColumns = colCount;
   }

   @Override
   public int getRowCount() {
      return numRows;
   }

   @Override
   public Object getDataItem(int column) {
      Object rc = null;
      if ((column >= 0) && (column < data_.size())) {
         rc = data_.elementAt(column);
      }
      return rc;
   }

   public void setDataItem(int column, TemplateSignature ts) {
      data_.removeElementAt(column);
      data_.insertElementAt(ts, column);
   }

   @Override
   public TemplateSignature[] getTemplateSignatures() {
      // Returns null for zero or one column; propertyChange relies on this null to force a
      // rebuild.
      if (numColumns > 1) {
         Vector<TemplateSignature> tsfVector = new Vector<>();
         for (int i = 0; i < data_.size(); i++) {
            // Label columns are skipped, so the array holds the signatures in table order.
            if (data_.elementAt(i) instanceof TemplateSignature) {
               tsfVector.addElement((TemplateSignature) data_.elementAt(i));
            }
         }
         TemplateSignature[] tsfs = new TemplateSignature[tsfVector.size()];
         tsfVector.copyInto(tsfs);
         return (tsfs);
      } else {
         return null;
      }

   }

   public void setReadOnly(boolean readOnly) {
      readOnly_ = readOnly;
   }

   public boolean getReadOnly() {
      return readOnly_;
   }

   public void setRowCount(int rowCount) {
      numRows = rowCount;
   }

   public Class<Object> getColumnClass() {
      return Object.class;
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      boolean edit = false;
      // Outside operations mode, a description that is checked in, not in the persistence
      // registry, or not stored on local media is not editable at all.
      if (!Config.getCfg().isInOperationsMode()) {
         if ((od_ != null) && (od_.isCheckedIn())) {
            return false;
         }
         if (od_ != null) {
            Persistence objMgr = Persistence.getInstance();
            if (!objMgr.isInRegistry(od_.getId())) {
               return false;
            }
            Media media = objMgr.getMediaFor(od_.getId());
            if (!(Media.LOCAL.equals(media))) {
               return false;
            }
         }
      }
      // Label columns, rows beyond a template's parameter list and fixed parameters are never
      // editable.
      if (!readOnly_) {
         if (data_.elementAt(column) instanceof TemplateSignature) {
            TemplateSignature ts = (TemplateSignature) data_.elementAt(column);
            Parameter[] plist = ts.getDisplayParamList();
            if ((plist != null) && (row < plist.length)) {
               if (!plist[row].isFixed()) {
                  edit = true;
               }
            }
         }
      }
      return edit;
   }

   public boolean isDirty() {
      return dirty_;
   }

   @Override
   public void saveChanges() {
      // Writes the signatures back only after an edit; the flag is cleared even when nothing was
      // written.
      if (dirty_) {
         TemplateSignature[] tsfs = getTemplateSignatures();
         if (tsfs != null) {
            od_.setSignatures(tsfs);
         }
      }
      dirty_ = false;
   }

   @Override
   public void setValueAt(Object value, int rowIndex, int columnIndex) {
      // A column past the layout shows a warning dialog and changes nothing.
      if (columnIndex >= this.data_.size()) {
         JOptionPane.showMessageDialog(null, "SETVALUEAT HAS MESSED UP", "SETVALUEAT ERROR", JOptionPane.WARNING_MESSAGE);
         return;
      }
      if (data_.elementAt(columnIndex) instanceof TemplateSignature) {
         TemplateSignature ts = (TemplateSignature) data_.elementAt(columnIndex);
         Parameter[] plist = ts.getDisplayParamList();
         if (plist != null) {
            // The row is used directly as the parameter index, so it must be below the length of
            // that signature's list.
            Parameter p = plist[rowIndex];
            // The value is written only when the parameter reports no different display value, yet
            // the model is marked dirty and saved either way.
            if (!p.displayValueDifferent()) {
               p.setValue((String) value);
            }
            dirty_ = true;
            // Saving on every cell edit keeps the description in step with the table without a
            // separate save step.
            saveChanges();
            fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
         }
      }
   }

   @Override
   public Object getValueAt(int aRow, int aColumn) {
      if (this.data_.size() > 0 && this.data_.size() > aColumn) {
         if (data_.elementAt(aColumn) instanceof TemplateSignature) {
            TemplateSignature ts = (TemplateSignature) data_.elementAt(aColumn);
            Parameter[] pList = ts.getDisplayParamList();
            // Templates with fewer parameters than numRows give null, shown as blank cells, in the
            // lower rows.
            if (aRow < pList.length) {
               return pList[aRow].getDisplayValue();
            }
         } else {
            String[] labels = (String[]) data_.elementAt(aColumn);
            if (aRow < labels.length) {
               return labels[aRow];
            }
         }
      }
      return null;
   }

   /********************************************************************************
    * Method insertColumn inserts a column at the given column entry, being the
    * column number, and sets the given templates values into the corresponding
    * entries
    * @param column
    * @param ts
    */
   @Override
   public void insertColumn(int column, TemplateSignature ts) {
      insertColumnInternal(column, ts);
      this.fireTableStructureChanged();

   }

   public void insertColumnInternal(int column, TemplateSignature ts) {

      // Case order: an empty model takes a first group; a value column takes the new signature as
      // its right neighbour when the name matches, otherwise the group is split or the next group
      // is joined; a label column takes it at the front of its own group or the end of the
      // previous one; failing all of these a new group is made.
      currColumn = column;
      boolean insert = false;
      boolean islabel = false;
      Vector vec = new Vector();
      TemplateSignature ts1 = null;

      // The labels come from the signature itself, not from its display parameters as in setData.
      String[] labels = ((TemplateSignature) ts).getLabels();
      if (column == 0 && data_.size() == 0) {
         data_.addElement(labels);
         data_.addElement(ts);
         numColumns = numColumns + 2;
         currColumn++;
         insert = true;
      } else if (data_.elementAt(column) instanceof TemplateSignature) {
         ts1 = (TemplateSignature) data_.elementAt(column);
         if (ts1.getTemplateName().equals(((TemplateSignature) ts).getTemplateName())) {
            data_.insertElementAt(ts, column + 1);
            numColumns++;
            currColumn++;
            insert = true;
         } else if ((column + 1) < this.getColumnCount() && data_.elementAt(column + 1) instanceof TemplateSignature) {
            // Inserting a different template inside a group splits it: the group's labels are
            // copied after this column, then the new group goes in between. [L, A1, A2] with B at
            // column 1 becomes [L, A1, labelsB, B, L, A2] and currColumn 3.
            for (int i = column; i >= 0; i--) {
               if (data_.elementAt(i) instanceof String[]) {
                  String[] plabels = (String[]) data_.elementAt(i);
                  data_.insertElementAt(plabels, column + 1);
                  numColumns++;
                  break;
               }
            }
         } else if ((column + 2) < this.getColumnCount() && data_.elementAt(column + 2) instanceof TemplateSignature) {
            // When the next group two columns on has the same template, the signature goes to the
            // front of that group instead.
            ts1 = (TemplateSignature) data_.elementAt(column + 2);
            if (((TemplateSignature) ts).getTemplateName().equals(ts1.getTemplateName())) {
               data_.insertElementAt(ts, column + 2);
               numColumns++;
               currColumn = currColumn + 2;
               insert = true;
            }
         }
      } else {
         islabel = true;

         // A label column is always followed by a value column of its group.
         ts1 = (TemplateSignature) data_.elementAt(column + 1);

         if (ts1.getTemplateName().equals(((TemplateSignature) ts).getTemplateName())) {
            numColumns++;
            currColumn++;
            data_.insertElementAt(ts, column + 1);
            insert = true;
         } else if (((column - 1) > 0) && (data_.elementAt(column - 1) instanceof TemplateSignature)) {
            ts1 = (TemplateSignature) data_.elementAt(column - 1);
            if (ts1.getTemplateName().equals(((TemplateSignature) ts).getTemplateName())) {
               data_.insertElementAt(ts, column - 1);
               numColumns++;
               insert = true;
            }
         }
      }
      if (!insert) {
         if (!islabel) {
            // A new group is placed after the chosen value column: inserting labels second at the
            // same index puts them before the signature.
            data_.insertElementAt(ts, column + 1);
            data_.insertElementAt(labels, column + 1);
            currColumn = currColumn + 2;
         } else {
            // For a label column the new group goes in front of it, and the selection points at
            // the new signature.
            data_.insertElementAt(ts, column);
            data_.insertElementAt(labels, column);
            if (column == 0) {
               currColumn = 1;
            } else {
               currColumn++;
            }
         }

         insert = true;
         numColumns = numColumns + 2;
      }

      // Raising the row count keeps the longest label list fully visible.
      if (labels.length > getRowCount()) {
         setRowCount(labels.length);
      }

      if (currColumn <= 0) {
         currColumn = 1;
      }
   }

   /********************************************************************************
    * Method removeColumn removes a column from the given column entry, being the
    * column number
    * @param column
    */
   @Override
   public void removeColumn(int column) {
      removeColumnInternal(column);
      this.fireTableStructureChanged();
   }

   public void removeColumnInternal(int column) {
      // Cases: a one-signature group loses its labels too, and the groups on either side merge
      // when they share a template; a signature in a larger group goes alone; on a label column
      // the first signature goes when a second one of the same name follows, otherwise labels and
      // signature both go.
      currColumn = column;
      boolean remove = false;
      if (column < data_.size() && column >= 0) {
         if (data_.elementAt(column) instanceof TemplateSignature) {
            // The last column of the table belonging to a one-signature group removes both that
            // signature and its labels.
            if (column + 1 == numColumns && (data_.elementAt(column - 1) instanceof String[])) {
               data_.removeElementAt(column);
               data_.removeElementAt(column - 1);
               numColumns = numColumns - 2;
               currColumn = currColumn - 2;
               remove = true;
            } else if ((column + 1) < numColumns && (data_.elementAt(column + 1) instanceof String[])
                  && (data_.elementAt(column - 1) instanceof String[])) {
               // When the groups on either side use the same template, the right group's labels go
               // too, merging them: [LA, A1, LB, B1, LA2, A2] removing column 3 gives [LA, A1,
               // A2].
               if ((column - 2 >= 0) && ((column + 2) < numColumns)) {
                  TemplateSignature ts2 = (TemplateSignature) data_.elementAt(column + 2);
                  TemplateSignature ts1 = (TemplateSignature) data_.elementAt(column - 2);
                  if (ts2.getTemplateName().equals(ts1.getTemplateName())) {
                     data_.removeElementAt(column + 1);
                     numColumns--;
                  }
               }
               data_.removeElementAt(column);
               data_.removeElementAt(column - 1);
               numColumns = numColumns - 2;
               currColumn = currColumn - 2;
               remove = true;
            } else {
               // Selection moves left only if the left neighbour is still a value column of the
               // group.
               if (((column - 1) >= 0) && (data_.elementAt(column - 1) instanceof TemplateSignature)) {
                  currColumn--;
               }
               data_.removeElementAt(column);
               numColumns--;
               remove = true;
            }
         } else if ((column + 2) < numColumns && (data_.elementAt(column + 1) instanceof TemplateSignature)
               && (data_.elementAt(column + 2) instanceof TemplateSignature)) {
            TemplateSignature ts1 = (TemplateSignature) data_.elementAt(column + 1);
            TemplateSignature ts2 = (TemplateSignature) data_.elementAt(column + 2);
            if (ts1.getTemplateName().equals(ts2.getTemplateName())) {
               data_.removeElementAt(column + 1);
               currColumn++;
               numColumns--;
               remove = true;
            }
         } else {
            // A label column with a single signature removes both, signature first so the label
            // index stays valid.
            data_.removeElementAt(column + 1);
            data_.removeElementAt(column);
            numColumns = numColumns - 2;
            currColumn--;
            remove = true;
         }
      }
      // Column 0 is always a label column, so selection is raised to the first value column while
      // any remain.
      if (currColumn <= 0 && this.getColumnCount() > 0) {
         currColumn = 1;
      }

   }

   /********************************************************************************
    * Method moveColumn moves a template signature column from one position to
    * another and fires a table structure change
    * @param sourceColumn
    * @param destColumn
    */
   @Override
   public void moveColumn(int sourceColumn, int destColumn) {
      // Only value columns move; a label column as the source leaves the table unchanged.
      boolean insert = false;
      int destinationColumn = destColumn;
      TemplateSignature ts = null;
      TemplateSignature ts1 = null;
      if (data_.elementAt(sourceColumn) instanceof TemplateSignature) {
         ts = (TemplateSignature) data_.elementAt(sourceColumn);
         if (data_.elementAt(destinationColumn) instanceof TemplateSignature) {
            // The destination signature is read before removal, because removal can shift or merge
            // the columns around it.
            ts1 = (TemplateSignature) data_.elementAt(destinationColumn);
         }
         int colcount = getColumnCount();
         removeColumnInternal(sourceColumn);
         if (sourceColumn < destinationColumn) {
            // Moving right, the destination shifts left by however many columns the removal took
            // (one to three): [LA, A1, LB, B1] moving column 1 to 3 removes two columns and
            // targets column 1.
            destinationColumn = destinationColumn - (colcount - getColumnCount());
         }
         // The destination is clamped to the last remaining column so insertColumnInternal never
         // reads past the layout.
         if (destinationColumn >= data_.size()) {
            destinationColumn = Math.max(data_.size() - 1, 0);
         }
         if (getDataItem(destinationColumn) instanceof TemplateSignature) {
            // Moving left onto a signature of the same template, stepping one left makes the
            // insert land just before that signature rather than after it.
            if (ts1 != null && ts1.getTemplateName().equals(ts.getTemplateName()) && sourceColumn > destColumn) {
               destinationColumn--;
            }
         }
         insertColumnInternal(destinationColumn, ts);
         // The internal remove and insert fire nothing, so the view sees one structure change per
         // move.
         this.fireTableStructureChanged();
      }
   }

}
