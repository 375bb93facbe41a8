/*
 * Presents the templates of an observation block as a Swing table. Each group of consecutive
 * signatures with the same template name is preceded by one label column of parameter names, and
 * each parameter is a row. The column list is the data vector of labels and signatures, which is
 * rebuilt by setData when the document fires a property change. Inserts, removes and moves
 * rearrange the vector so that groups stay merged, and they keep numColumns, numRows and
 * selectedColumn in step with it. Cell edits are written straight back to the document through
 * saveChanges.
 */
package org.renvivel.ohs.gui.obsblock;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

public class ODGridModel extends AbstractTableModel implements TemplateModel,
            PropertyChangeListener {

    private static final Logger LOG     = Logger.getLogger(ODGridModel.class);

    private static final long   serialVersionUID = 1L;

    /**
     * Creates a grid model filled with the templates of the given document.
     * @param key unused
     * @param od observation block document
     * @param asNew unused
     * @return matrix model for editing
     */
    public static ODGridModel getCachedODModel( Object key, ObsBlockDocument od, boolean asNew  ) {
        // A new model is built on every call, so nothing is shared between callers.
        ODGridModel model = new ODGridModel( od );            
        model.setId( od.getObId().intValue() );
        TemplateSignature[] odTemplates = extractOdTemplates( od );
        model.setData( odTemplates );
        return model;
    }

    /**
     * Set by edits, inserts and removals; saveChanges writes the templates only while it is set
     * and then clears it.
     */
    private boolean                    dirty              = false;

    /**
     * Combined with the document's own editability in isCellEditable; both must allow editing.
     */
    private boolean                    readOnly           = false;

    private ObsBlockDocument           obsDoc;


    // One entry per table column: a String[] of parameter names, followed by
    // the template signatures of the same template that share these names.
    private Vector<Object>            data;

    /**
     * The insert and remove paths adjust this counter alongside data; isValueColumn and
     * isLabelColumn use it as their bound, so it must be updated before they are asked about newly
     * shifted columns.
     */
    private int                        numColumns;

    /**
     * Height of the table: the longest label or parameter list seen.
     */
    private int                        numRows;

    private long                       id;

    /**
     * -1 means no column is selected; insertColumnInternal returns it as the position of the new
     * signature.
     */
    private int                        selectedColumn     = -1;

    private List<TemplatesChangedListener> templateChangedListeners;

    /**
     * Returns all template signatures if the OB is a calibration block,
     * otherwise the science templates.
     * @param od observation block document
     * @return templates
     */
    private static TemplateSignature[] extractOdTemplates( ObsBlockDocument od ) {
        // Calibration blocks show every template signature, while other blocks show only the
        // science templates.
        return od.isCalibBlock()? od.getAllTemplateSignaturesFromOB(): od.getTemplateSignaturesFromOB();
    }

    /**
     * The table is rebuilt for any property event, but only when the count changes or an element
     * differs by identity (!=), not by equals. For example, with no columns getTemplateSignatures
     * returns null, so the first event always rebuilds.
     */
    public void propertyChange(PropertyChangeEvent ev) {
        boolean tableStructureChanged = false;
            TemplateSignature[] newTsfs = extractOdTemplates(obsDoc);
            TemplateSignature[] oldTsfs = getTemplateSignatures();

            if (oldTsfs == null || newTsfs.length != oldTsfs.length) {
                tableStructureChanged = true;
            } else {
                for (int i = 0; i < newTsfs.length; i++) {
                    if (oldTsfs[i] != newTsfs[i]) {
                        tableStructureChanged = true;
                    }
                }
            }

            if (tableStructureChanged) {
                setData(newTsfs);
            }
    }

    private ODGridModel(ObsBlockDocument od) {
        data = new Vector<Object>();
        numColumns = 0;
        numRows = 0;
        this.obsDoc = od;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {

        return id;
    }

    
    /**
     * Assumes column is inside data; unlike isLabelColumn, there is no bounds check.
     */
    public boolean isLabel(int column) {

        if (data.elementAt(column) instanceof String[]) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        String label = null;

        // A label column is titled with the name of the template right after it, which is always a
        // signature in this layout.
        if (data.elementAt(columnIndex) instanceof String[]) {
            TemplateSignature ts = (TemplateSignature) data.elementAt(columnIndex + 1);
            label = ts.getTemplateName();
        } else {
            int j = 0;

            // For a value column, this counts back through consecutive signature columns to get
            // the 1-based position inside its group. For example, in [labels, A1, A2], column 2
            // yields "2".
            while (isValueColumn(columnIndex)) {
                ++j;
                --columnIndex;
            }

            label = Integer.toString(j);
        }

        return label;
    }


    
    public int getCurrColumn() {
        // Clamps a stale selection after columns were removed; with an empty table this gives -1.
        if (selectedColumn >= getColumnCount()) {
            selectedColumn = getColumnCount() - 1;
        }

        return selectedColumn;
    }

    
    public Instrument getInstrument() {
        return InstrumentList.getInstance().getInstrument(obsDoc.getInstrument(),
                                                          obsDoc.getIpversion());
    }

    
    public TemplateSignature getAcquisition() {

        return null;
    }

    private void setData(TemplateSignature[] templateSignatures) {
        data.removeAllElements();
        // Each signature is refreshed from its template definition first. A failure is logged and
        // the remaining signatures are still processed.
        refreshTemplatesignatures(templateSignatures);

        numRows = 0;
        numColumns = 0;

        for (int i = 0; i < templateSignatures.length; ++i) {
            Parameter[] templateParameters = templateSignatures[i].getDisplayParamList();

            numRows = Math.max(numRows, templateParameters.length);

            // A new label column starts whenever the template name changes from the previous
            // signature. For example, names A, A, B give [labelsA, A1, A2, labelsB, B1] with
            // numColumns 5, and non-adjacent signatures of the same name get separate label
            // columns.
            if (i == 0 ||
                !templateSignatures[i].getTemplateName()
                                      .equals(templateSignatures[i - 1].getTemplateName())) {
                // Labels come from the display parameters of the first signature in the group.
                data.addElement(getParameterNames(templateParameters));
                data.addElement(templateSignatures[i]);
                numColumns += 2;
            } else {
                data.addElement(templateSignatures[i]);
                ++numColumns;
            }
        }

        fireTableStructureChanged();
    }

    private void refreshTemplatesignatures( final TemplateSignature[] pTemplateSignatures) {
        for (TemplateSignature nextTemplateSignature : pTemplateSignatures) {
            try {
                TemplateSignatureFactory.refreshTemplate(nextTemplateSignature);
            } catch (IOException e) {
                LOG.error(e, e);
            }
        }
    }

    private String[] getParameterNames(Parameter[] templateParameters) {
        String[] labels = new String[templateParameters.length];

        for (int j = 0; j < templateParameters.length; j++) {
            labels[j] = templateParameters[j].getDisplayName();
        }

        return labels;
    }

    public int getColumnCount() {
        return numColumns;
    }

    public void setColumnCount(int colCount) {
        numColumns = colCount;
    }

    
    public int getRowCount() {
        return numRows;
    }

    @Override
    public Object getDataItem(int column) {
        Object rc = null;
        
        // Returns null for any column outside data instead of throwing.
        if ((column >= 0) && (column < data.size())) {
            rc = data.elementAt(column);
        }

        return rc;
    }

    /**
     * Replaces the element in place without firing a table event or setting dirty.
     */
    public void setDataItem(int column, TemplateSignature ts) {
        data.removeElementAt(column);
        data.insertElementAt(ts, column);
    }

    
    /**
     * Collects only the signature columns in table order. It returns null rather than an empty
     * array when there are no columns, and propertyChange relies on that.
     */
    public TemplateSignature[] getTemplateSignatures() {
        if (numColumns > 0) {
            List<TemplateSignature> tsfVector = new ArrayList<TemplateSignature>();

            for (int i = 0; i < data.size(); i++) {
                if (isValueColumn(i)) {
                    tsfVector.add((TemplateSignature)data.elementAt(i));
                }
            }

            TemplateSignature[] tsfs = new TemplateSignature[tsfVector.size()];
            tsfs = tsfVector.toArray(tsfs);

            return tsfs;
        } else {
            return null;
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setRowCount(int rowCount) {
        numRows = rowCount;
    }

    public Class<Object> getColumnClass() {
        return Object.class;
    }

    /**
     * @param row
     *            the row whose value to be queried
     * @param column
     *            the column whose value to be queried
     * @return true if the grid cell is editable otherwise false
     */
    public boolean isCellEditable(int row, int column) {
        boolean isEditable = false;
        // Editable only when the document and this model allow it, the column holds a signature,
        // the row is within its parameter list, and that parameter is not fixed.
        if (obsDoc.isEditable() && !readOnly && isValueColumn(column)) {
                TemplateSignature ts = (TemplateSignature) data.elementAt(column);
                Parameter[] plist = ts.getDisplayParamList();
                if (plist != null) {
                    if (row < plist.length) {
                        if (!plist[row].isFixed()) {
                            isEditable = true;
                        }
                    }
                }
        }
        return isEditable;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void saveChanges() {
        // Writes to the document only when there are changes and at least one column. dirty is
        // cleared and a data-change event is fired either way.
        if (dirty) {
            TemplateSignature[] tsfs = getTemplateSignatures();

            if (tsfs != null) {
                obsDoc.setEditedScienceTemplates(tsfs);
            }
        }
        dirty = false;
        fireTableDataChanged();
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (columnIndex >= data.size()) {
            JOptionPane.showMessageDialog(null,
                                          "SETVALUEAT HAS MESSED UP",
                                          "SETVALUEAT ERROR",
                                          JOptionPane.WARNING_MESSAGE);

            return;
        }
        if (isValueColumn(columnIndex)) {
            TemplateSignature ts = (TemplateSignature) data.elementAt(columnIndex);
            Parameter[] plist = ts.getDisplayParamList();
            if (plist != null) {
                Parameter p = plist[rowIndex];
                // The new value is applied only while the parameter's display value is not
                // different from its value. The model is still marked dirty and saved in both
                // cases.
                if (!p.displayValueDifferent()) {
                    p.setValue((String) value);
                }

                dirty = true;
                // Each successful cell edit is pushed to the document immediately, so the model
                // never holds unsaved cell edits.
                saveChanges();
                fireTableChanged(new TableModelEvent(this, rowIndex, rowIndex,
                        columnIndex));
            }
        }
    }

    @Override
    public Object getValueAt(final int pRowD, final int pColumnD) {
        if ((data.size() > 0) && (data.size() > pColumnD)) {
            if (isValueColumn(pColumnD)) {
                TemplateSignature ts = (TemplateSignature) data.elementAt(pColumnD);
                Parameter[] pList = ts.getDisplayParamList();
                // Rows beyond a column's parameter or label list return null and show as blank
                // cells.
                if (pRowD < pList.length) {
                    return pList[pRowD].getDisplayValue();
                }
            } else {
                final String[] dataElement = (String[]) data.elementAt(pColumnD);
                if (pRowD < dataElement.length) {
                    return dataElement[pRowD];
                }
            }
        }
        return null;
    }    
    
    
    /**
     * Synchronized, marks the model dirty and fires a structure change. It returns the column
     * where the signature ended up.
     */
    public synchronized int insertColumn(int column, TemplateSignature ts) {
        int actualColumn = insertColumnInternal( column, ts );
        dirty = true;
        fireTableStructureChanged();
        return actualColumn;
    }

    /**
     * Adds <code>newSignature</code> to the table next to <code>insertionColumn</code>.
     * A negative <code>insertionColumn</code> or an empty table adds it at the very left.
     * Label columns that end up between signatures of the same template are removed.
     * @param insertionColumn column next to which the signature is inserted
     * @param newSignature signature to insert
     * @return the column of the inserted signature
     */
    private int insertColumnInternal( int insertionColumn, TemplateSignature newSignature) {
    	// Example: with 5 elements, a request for column 9 becomes 4; an empty table gives 0.
    	// Negative requests stay negative and are handled below.
    	insertionColumn = Math.min(insertionColumn, Math.max(0, data.size()-1) ); //never add parameters more than 1 column to the right of the most right element
        // labels are attached to the templatesignature that follows them
        // i.e. at index i+1 one finds the templatesignature belonging to
        // the labels at index i

        if (isValueColumn(insertionColumn) && isValueColumn(insertionColumn + 1)) {

            // the column to the right of the just clicked column is a template signature
            // so we need to add columns of labels

                final String[] newSignatureLabels = findLabelsForValueColumn(insertionColumn, data);
                // Clicking inside a group splits it by inserting a second reference to the group's
                // label array. The merge steps further down rejoin the group if the new signature
                // has the same template name.
                data.insertElementAt(newSignatureLabels, insertionColumn + 1);
                // Counted now because the isValueColumn and isLabelColumn checks below are bounded
                // by numColumns.
                ++numColumns;
        }

        // Clicking a label column whose group has the same template as the new signature puts the
        // signature first in that group.
        if (isLabelColumn(insertionColumn) &&
                doTemplatesMatch(insertionColumn+1, newSignature)) {

            // insert right after the label column of the same template
            data.insertElementAt(newSignature, insertionColumn + 1);
            ++numColumns;
            selectedColumn = insertionColumn + 1;
        } else if (insertionColumn < 0) {
            addAt(0, newSignature);
        } else if (data.isEmpty()) {
            addAt(0, newSignature);
        } else {

            // A value column gets the new group right after it. A label column of a different
            // template gets it after the end of that whole group.
            if (isValueColumn(insertionColumn)) {
                addAt(insertionColumn+1, newSignature);
            } else {
                int groupEnd = insertionColumn + 1;
                while (isValueColumn(groupEnd + 1)) {
                    ++groupEnd;
                }
                addAt(groupEnd + 1, newSignature);
            }

        }
        

        // Merge with the group on the right: if the label after the new signature belongs to the
        // same template, drop it.
        if (isLabelColumn(selectedColumn + 1) &&
                doTemplatesMatch(selectedColumn+2, newSignature)) {
            data.remove(selectedColumn + 1);
            --numColumns;
        }

        // Merge with the group on the left the same way. Example: inserting A at column 1 of [LA,
        // A1, A2] gives [LA, A1, LA', A, LA, A2], then [LA, A1, LA', A, A2], then [LA, A1, A, A2]
        // with column 2 selected.
        if (isValueColumn(selectedColumn-2) && 
                doTemplatesMatch(selectedColumn-2, newSignature)) {
            data.remove(selectedColumn-1);
            --numColumns;
            --selectedColumn;
        }



        // Rows only grow here; removals recompute them with recalculateNumRows.
        numRows = Math.max(numRows, newSignature.getLabels().length);

        return selectedColumn;

    }
    

    /**
     * Always inserts a fresh label column plus the signature, and selects the signature; merging
     * into neighbours is left to the caller.
     */
    private void addAt(int insertionColumn, TemplateSignature newSignature) {
        // insert a label column followed by the signature
        final String[] newSignatureLabels = newSignature.getLabels();
        data.insertElementAt(newSignatureLabels, insertionColumn);
        data.insertElementAt(newSignature, insertionColumn + 1);
        numColumns += 2;
        selectedColumn = insertionColumn + 1;
    }

    
    /**
     * Scans left from column to the nearest label column and returns that same array object, or
     * null if there is none.
     */
    private static String[] findLabelsForValueColumn(int column,
                                              Vector<Object> data ) {
        String[] labels = null;
        
        // find the closest label column
        // header
        for( int i = column; i >= 0; i-- ) {
            if( data.elementAt(i) instanceof String[]) {
                labels = (String[]) data.elementAt(i);
                break;
            }
        }

        return labels;
    }
    

    private boolean isValueColumn(int columnNum) {
        boolean isValueColumn = false;
        if (columnNum >= 0 && columnNum < getColumnCount()) {
            isValueColumn = (data.elementAt(columnNum) instanceof TemplateSignature);
        }
        return isValueColumn;
    }

    private boolean isLabelColumn(int columnNum) {
        boolean isLabelColumn = false;
        if (columnNum >= 0 && columnNum < getColumnCount()) {
            isLabelColumn =(data.elementAt(columnNum) instanceof String[]);
        }
        return isLabelColumn;
    }

    /**
     * Casts without checking, so column must hold a TemplateSignature.
     */
    private boolean doTemplatesMatch(int column, TemplateSignature signature) {
        final TemplateSignature templateAtColumn = (TemplateSignature) data.elementAt(column);
        final String s1 = signature.getTemplateName();
        final String s2 = templateAtColumn.getTemplateName();

        return s1.equals(s2);
    }


    public void removeColumn( final int column ) {
            removeColumnInternal( column );
            fireTableStructureChanged();
    }

    /**
     * Returns how many elements were removed (1 to 3), or 0 for an empty table. Example: in [LA,
     * A1, LB, B1, LA2, A2], removing column 3 drops B1, then the now-empty LB, then LA2 because A1
     * and A2 now meet, which leaves [LA, A1, A2] and returns 3.
     */
    private int removeColumnInternal( final int column ) {
        if (data.isEmpty()) {
            return 0;
        } else {

            int numColumnsRemoved = 0;

            // a label column refers to the value column right after it
            int currentColumn = column;
            // A click on a label removes the first signature of its group.
            if (isLabelColumn(currentColumn)) {
                ++currentColumn;
            }

            // 1. remove the value column
            data.removeElementAt(currentColumn);
            ++numColumnsRemoved;
            --currentColumn;
            // 2. remove the label column if no value column is left under it
            if (isLabelColumn(currentColumn)) {
                // A label is orphaned when it is last or is directly followed by another label.
                if (currentColumn == data.size() - 1 || isLabelColumn(currentColumn+1)) {
                    data.removeElementAt(currentColumn);
                    ++numColumnsRemoved;
                    
                    // 3. if the neighbouring templates now have the same name,
                    // drop the label column between them
                    if (currentColumn > 0 && currentColumn < data.size() - 1) {
                        TemplateSignature previous = (TemplateSignature) data.elementAt(currentColumn - 1);
                        TemplateSignature next = (TemplateSignature) data.elementAt(currentColumn + 1);
    
                        if (previous.getTemplateName().equals(next.getTemplateName())) {
                            data.removeElementAt(currentColumn);
                            ++numColumnsRemoved;
                        }
                    }
                }
            }

            // Always true here, because at least the value column was removed.
            dirty = numColumnsRemoved > 0;
            numColumns -= numColumnsRemoved;
            recalculateNumRows();
            // Keeps the selection at the clicked position, clamped to the last remaining column,
            // or -1 when nothing is left.
            selectedColumn = data.isEmpty() ? -1 : Math.min(column, data.size()-1); 

            return numColumnsRemoved;
        }

    }

    private void recalculateNumRows() {
        numRows = 0;

        for( Object nextRow: data ) {
            if( nextRow instanceof String[]) {
                numRows = Math.max( numRows,
                                    ((String[])nextRow).length);
            }
        }
    }

    public void moveColumn(int sourceColumn, int destColumn) {
        // Label columns cannot be moved; only signatures move.
        if (isLabelColumn(sourceColumn)) {
            return;
        }
        
        int destinationColumn = destColumn;
        
        final TemplateSignature sourceTemplateSignature = (TemplateSignature) data.elementAt(sourceColumn);
        int numColumnsRemoved = removeColumnInternal(sourceColumn);
        
        // Moving right: the removal shifted the destination left by the number of columns removed.
        if (sourceColumn < destinationColumn) {
            // make sure we are relative to the removed columns
            destinationColumn -= numColumnsRemoved;
        }
        
        // Moving left: the destination is shifted one further left. For example, moving B1 from
        // [LA, A1, LB, B1] to 0 removes two columns, gives -1, and insertColumnInternal then adds
        // the B group at the very left.
        if (destColumn < sourceColumn) {
            // adjust for the virtual insertion of source column
            --destinationColumn;
        }
        
        // Bounded by the column count after the removal, so a drop past the end lands on the last
        // column.
        destinationColumn = Math.min(destinationColumn, Math.max(0, numColumns-1) );
        
        insertColumnInternal(destinationColumn, sourceTemplateSignature);
        fireTableStructureChanged();
    }
    
    public void addTemplatesChangedListener(TemplatesChangedListener listener) {
        // The listener list is created lazily on the first registration.
        if (templateChangedListeners == null) {
            templateChangedListeners = new ArrayList<TemplatesChangedListener>();
        }
        templateChangedListeners.add(listener);
        
    }
    

    public ObsBlockDocument getObsBlockDocument() {
        return obsDoc;
    }
    
}
