/*
 * Shows a TemplateModel as an editable grid and saves the model's pending changes as the user
 * works. Cells are drawn by RendererFactory and edited through EditorFactory. The modifier keys of
 * the event that started an edit are passed to the editor before it is used. Header drags go to
 * the model's moveColumn, except from label columns, and the model's template signatures are then
 * copied to getOD(). Open edits are committed and saved when the model is swapped, when the table
 * is removed from its container, and when the mouse is released over or leaves an enclosing
 * window.
 */
package org.renvivel.ohs.p2pp.views;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.renvivel.ohs.gui.widgets.MultiLineToolTip;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.phase2.apps.p2pp.views.EditorFactory;
import org.renvivel.ohs.phase2.apps.p2pp.views.ODGridModel;

public class ODTemplateTable extends JTable {

    /**
     * Above this many columns, and only inside a scroll pane, columns keep a fixed width and
     * scroll instead of shrinking; being static, one setting serves every table.
     */
    protected static int maxColumnCountBeforeScrolling = 6;
    /**
     * Event that started the latest edit, stored by editCellAt for getCellEditor; null when an
     * edit starts without an event.
     */
    private EventObject eventObject_;
    private JTableHeader tableHeader_;
    private EditorFactory editFact_;
    private RendererFactory rendFact_;
    private boolean readOnly_;
    private ColumnListener mouseListener_;
    private ColumnListener mouseMotionListener_;
    private Ancestor ancestor_;
    /**
     * A single tooltip instance, returned by createToolTip for every tooltip this table shows.
     */
    private MultiLineToolTip multiLineToolTip_ = new MultiLineToolTip();
    /**
     * While false, tableChanged always fits the columns to the visible width.
     */
    private boolean inScrollPane_ = false;

    ODTemplateTable(TableModel dm) {

        super(dm);
        init();

    }

    ODTemplateTable(){
        super();
        init();
    }

    public JToolTip createToolTip(){
        return multiLineToolTip_;
    }

    public void init() {

        // Lets structure changes rebuild the TableColumns from the model, which tableChanged then
        // sizes.
        setAutoCreateColumnsFromModel(true);
        rendFact_ = new RendererFactory();
        // Registered for Object.class, so they serve every column whose class the model leaves as
        // Object.
        setDefaultRenderer(Object.class, rendFact_);
        editFact_ = new EditorFactory(new JTextField());
        setDefaultEditor(Object.class, editFact_);
        // addMouseListeners checks each listener before adding it, so this call and later ones
        // from setModel add each listener at most once.
        if (getModel() != null) {
            addMouseListeners();
        }
        this.setCellSelectionEnabled(true);

    }

    public void setIsInScrollPane(boolean inScrollPane){
        inScrollPane_ = inScrollPane;
    }

    public boolean isInScrollPane(){
        return inScrollPane_;
    }

    public void setRowColumn(int row, int column){
        this.setColumnSelectionInterval(column, column);
        this.setRowSelectionInterval(row, row);
    }

    /**
     * Commits any open edit and saves the outgoing model first; dataModel still refers to the old
     * model until super.setModel runs, so this order is required.
     */
    public void setModel(TableModel dataModel2) {
        if (getCellEditor() != null) getCellEditor().stopCellEditing();
        if (dataModel instanceof AcquisitionModel) ((AcquisitionModel) dataModel).saveChanges();
        else if (dataModel instanceof ODGridModel) ((ODGridModel) dataModel).saveChanges();
        super.setModel(dataModel2);
        addMouseListeners();
    }

    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);

         // Header-row events, fired for structure changes and by JTable.setModel, report first row
         // -1 and trigger a full relayout; ordinary row updates skip it.
         if (e == null || e.getFirstRow() == -1) {
        sizeColumnsToFit(-1);
        createDefaultSelectionModel();
        if (getModel().getColumnCount() > 0) {
        int col = ((TemplateModel)getModel()).getCurrColumn();
        // Moves the column anchor to the model's current column while leaving no row selected; the
        // model must be a TemplateModel here.
        this.setColumnSelectionInterval(((TemplateModel)getModel()).getCurrColumn(), ((TemplateModel)getModel()).getCurrColumn());
        this.getSelectionModel().clearSelection();
        TableColumnModel colModel = getColumnModel();
        // With 7 columns in a scroll pane, auto-resize is turned off and each column gets 200
        // pixels, 1400 in all, so the pane scrolls; with 6 or fewer, or outside a scroll pane, all
        // columns share the visible width.
        if ((getModel().getColumnCount() > maxColumnCountBeforeScrolling) && isInScrollPane()) {
            this.setAutoResizeMode(AUTO_RESIZE_OFF);
        Enumeration cols = colModel.getColumns();
        while (cols.hasMoreElements()) {
            TableColumn tc = (TableColumn) cols.nextElement();
            tc.setPreferredWidth(200);
        }
        }
        else setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        }
        else {
            // An empty model leaves nothing to select, so both the row and the column selection
            // are cleared.
            getColumnModel().getSelectionModel().clearSelection();
            getSelectionModel().clearSelection();
        }
            }
        }

//***********************************************************************
// mouse Listeners for columns - to rearrange drag and drop columns
//***********************************************************************

    public void addMouseListeners() {
        // we need to do this since the table data model may be redefined several times.
        tableHeader_ = this.getTableHeader();
        // One ColumnListener serves as both the mouse listener and the motion listener on the
        // header, so press, drag and release share its state.
        if (tableHeader_ != null && mouseListener_ == null) {
            mouseListener_ = new ODTemplateTable.ColumnListener();
            tableHeader_.addMouseListener(mouseListener_);
            tableHeader_.addMouseMotionListener(mouseListener_);
        }

        if (ancestor_ == null) {
            ancestor_ = new ODTemplateTable.Ancestor();
            addAncestorListener(ancestor_);
        }

    }

    private void removeMouseListeners() {
        if (mouseListener_ != null) {
            tableHeader_.removeMouseListener(mouseListener_);
            tableHeader_.removeMouseMotionListener(mouseListener_);
        }
    }


     /**
      * The event is stored before calling super, because JTable.editCellAt asks getCellEditor(row,
      * column) for the editor, and that method reads the event.
      */
     public boolean editCellAt(int row, int column, EventObject e){
        eventObject_ = e;
        boolean result = super.editCellAt(row, column, e);
        if (result) { editorComp.repaint(); }
        return result;
    }

    /**
     * Commits the open edit, if any, into the model; callers use it before saving or rearranging
     * so typed text is not lost.
     */
    public void stopCellEditing(){
      if (isEditing()) {
          getCellEditor().stopCellEditing();
      }
    }

    public TableCellEditor getCellEditor(int row, int column) {
        boolean shiftPressed = false;
        TableCellEditor tempEditor = super.getCellEditor(row, column);
        // For edits started by the mouse, Shift, Meta or Alt sets the flag; for edits started by a
        // key, only Meta does; with no event the flag is false.
        if (eventObject_ instanceof MouseEvent) {
           shiftPressed = ((MouseEvent)eventObject_).isShiftDown() || ((MouseEvent)eventObject_).isMetaDown() || ((MouseEvent)eventObject_).isAltDown();
        }
        else if (eventObject_ instanceof KeyEvent) {
           shiftPressed =  ((KeyEvent)eventObject_).isMetaDown();
        }
        // The flag is set on the shared editor on every call, so a previous edit's value never
        // carries over.
        editFact_.setShiftPressed(shiftPressed);

        return tempEditor;
     }


//***********************************************************************
// Inner class to handly mouse listener for moving columns, ancestor listener
// to detect table removed in order to save changes.
//***********************************************************************
      private class ColumnListener implements MouseListener, MouseMotionListener {
        /**
         * View index of the header column under the press, or -1 if the press was past the last
         * column.
         */
        private int pressedIndex_;
        /**
         * Column being resized by the current drag, or null; while it is set, the release counts
         * as a resize, not a move.
         */
        private TableColumn resize;

        public void mouseReleased(MouseEvent e)
        {
            if (resize != null) return;
            TemplateModel model = (TemplateModel)getModel();
            // Description columns are not movable; firing a structure change restores the header
            // the user dragged. A click released on the same column moves nothing.
            if (((TemplateModel)getModel()).isLabel(pressedIndex_) &&
                pressedIndex_ != tableHeader_.columnAtPoint(e.getPoint())){
                JOptionPane.showMessageDialog(null,
                                              "Cannot move template description columns\n"
                                              + "Only columns with a number heading can be moved",
                                              "Invalid Move",
                                              JOptionPane.WARNING_MESSAGE);
               ((AbstractTableModel) model).fireTableStructureChanged();
               return;
             }
            Point p = e.getPoint();
            // A release past the last column gives -1 and is treated as the last column; with 5
            // columns, for example, it becomes index 4.
            int index = tableHeader_.columnAtPoint(p);
            // p.x at eol
            if (index == -1) index = model.getColumnCount() -1;
            TableColumnModel mod = getColumnModel();
            // Nothing moves when the press was outside the columns or the release lands on the
            // pressed column.
            if (pressedIndex_ != -1 && index != -1 &&  pressedIndex_ != index) {
                    model.moveColumn(pressedIndex_,index);
            }
            // After the move, the model's current column and row 0 are selected again.
            if (getModel().getColumnCount() > 0) {
                 setColumnSelectionInterval(((TemplateModel)getModel()).getCurrColumn(), ((TemplateModel)getModel()).getCurrColumn());
                 setRowSelectionInterval(0, 0);
                 ((TemplateModel)getModel()).getOD().setSignatures(((TemplateModel)getModel()).getTemplateSignatures());
        }
        }

        public void mousePressed(MouseEvent e) {
                        // Cleared on each press, so a resize from an earlier drag does not block
                        // this drag's release.
                        resize = null;
            Point p = e.getPoint();
            TableColumnModel colModel = tableHeader_.getColumnModel();
            pressedIndex_ = colModel.getColumnIndexAtX(p.x);
            // Commits any open edit before the columns can be rearranged.
            stopCellEditing();
        }

        public void mouseExited(MouseEvent e) {}
        public void mouseClicked(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}

                public void mouseDragged(MouseEvent e) {
            if (resize == null) {
                // Captured once per drag; the header reports a resizing column only when the drag
                // started on a column border.
                resize = tableHeader_.getResizingColumn();
            }
        }

                public void mouseMoved(MouseEvent e) {
                    TemplateModel model = (TemplateModel)getModel();
                Point p = e.getPoint();
                TableColumnModel colModel = tableHeader_.getColumnModel();
                // Searches leftward from the hovered column for the nearest label column, stopping
                // at column 0; hovering column 3 with a label at column 1 checks 3, 2, then 1.
                int index = colModel.getColumnIndexAtX(p.x);
                if (index < 0) return;
                 TableColumn selCol =  colModel.getColumn(index);
                 TableCellRenderer renderer = selCol.getHeaderRenderer();
                 while (!model.isLabel(index) && index > 0) { index--;}
                 if (index >= 0) {
                    TableColumn col = colModel.getColumn(index);
                    col.getHeaderRenderer();
                    // The label column's header text is the name looked up in the current
                    // instrument's template descriptions.
                    String identName = (String)col.getHeaderValue();
                    String text = null;

                    text = InstrumentList.getInstance().getInstrument(model.getInstrument()).getTemplateDesc(identName);
                    // A found description gives "name : description"; an empty or missing one
                    // gives "No Template Description : name"; either text is set on the hovered
                    // column's header renderer.
                    if (text != null && text.length() > 0) {
                       text = new StringBuffer(String.valueOf(identName)).append(" : ").append(text).toString();
                    }
                   else { text = new StringBuffer("No Template Description : ").append(identName).toString();}
                    ((DefaultTableCellRenderer)renderer).setToolTipText(text);
                 }
                 }

    }
//***********************************************************************
// Inner class to handle ancestor for if the table is removed from the display
// TO check if there are any changes to be saved.
//***********************************************************************
     private class Ancestor implements AncestorListener {
        /**
         * One listener is shared by every window it is attached to, so it can be removed from each
         * by reference.
         */
        ODTemplateTable.TableMouseListener listener = new ODTemplateTable.TableMouseListener();

        /**
         * Windows the listener was added to, emptied again in ancestorRemoved.
         */
        java.util.Vector windows = new java.util.Vector();
        /**
         * Registers a save-on-exit mouse listener on every enclosing Window; each is kept for
         * removal.
         */
        public void ancestorAdded(AncestorEvent e) {

           Container ancestor = e.getAncestor();
           while (ancestor != null) {
                if (ancestor instanceof  Window) {
                   // remember the window so the listener can be removed again
                   windows.addElement(ancestor);
                   ancestor.addMouseListener(listener);
                }
                ancestor = ancestor.getParent();
                }

        }
        public void ancestorMoved(AncestorEvent e) { }

        /**
         * Detaches the listener from every recorded window before saving, so windows that no
         * longer show the table stop triggering saves.
         */
        public void ancestorRemoved(AncestorEvent e) {
            for (int i = 0; i < windows.size(); i++) {
            ((Container) windows.elementAt(i)).removeMouseListener(listener);
            }
            windows.removeAllElements();
           // Only a model with columns has its edit committed and its changes saved, and that
           // model must be a TemplateModel.
           if (getModel().getColumnCount() > 0) {
           stopCellEditing();
        ((TemplateModel)getModel()).saveChanges();
      }
        }
     }

      /**
       * Added to enclosing windows by Ancestor; a mouse release over such a window, or leaving it,
       * commits the open edit and saves the model.
       */
      private class TableMouseListener implements MouseListener {

        /**
         * Accepts a null or non-TemplateModel model: an edit is committed only when there are
         * columns, and changes are saved only for a TemplateModel.
         */
        private void saveChanges() {
            TableModel model = getModel();
            if (model != null) {
                if (model.getColumnCount() > 0) {
                    stopCellEditing();
                }
                if (model instanceof TemplateModel) {
                    ((TemplateModel) model).saveChanges();
                }
            }
        }

        public void mouseClicked(MouseEvent e) {}
        public void mousePressed(MouseEvent e) {}

        public void mouseReleased(MouseEvent e) {
            saveChanges();
        }

        public void mouseEntered(MouseEvent e) {
        }
        public void mouseExited(MouseEvent e) {
            saveChanges();
        }

    }
}
