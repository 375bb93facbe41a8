package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.renvivel.ohs.dfs.ObservationDescription;

/**
 *  Table used to control Template views for summary and observing action
 *  descriptions.
 */
public class ODTemplateTable extends JTable {

  /**
   * The maximum number of columns that can be in these Tables before scrollbars appear
   */
  protected static int maxColumnCountBeforeScrolling = 6;

  /**
   * Set only for the duration of editCellAt so that getCellEditor can read the modifier keys of
   * the event that started the edit; null at all other times.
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
   * One tooltip instance is returned for every request; the header tooltips are wrapped in html so
   * Swing renders them over several lines.
   */
  private JToolTip multiLineToolTip_ = new JToolTip(); //swing hack to get multiline tooltips

  public JToolTip createToolTip()
  {
    return multiLineToolTip_;
  }

  /**
   *  Constructor
   */
  ODTemplateTable(TableModel model) {
    super(model);
    // During JTable's own construction setModel runs before the header exists, so the header
    // listeners can only be attached here.
    init();
  }

  ODTemplateTable() {
    init();
  }

  /**
   * A flag du to whether this Template is inside a scrollpane
   */
  private boolean inScrollPane_ = false;

  /**
   * Sets the flag du to whether this Template is inside a scrollpane
   */
  public void setIsInScrollPane(boolean inScrollPane) {
    inScrollPane_ = inScrollPane;
  }

  /**
   * Returns the flag du to whether this Template is inside a scrollpane
   */
  public boolean isInScrollPane() {
    return inScrollPane_;
  }

  /**
   *  Initializes the ODTemplateTable class.
   */
  public void init() {

    // Needed so that fireTableStructureChanged rebuilds the columns from the model, undoing a
    // header drag that was rejected.
    this.setAutoCreateColumnsFromModel(true);

    // change the default render to right justify the labels.
    rendFact_ = new RendererFactory();
    setDefaultRenderer(Object.class, rendFact_);
    // change the default editor to deal with some problems and to behave
    // a bit better.
    editFact_ = new EditorFactory(new javax.swing.JTextField());
    setDefaultEditor(Object.class, editFact_);

    if (getModel() != null) addMouseListeners();
    setCellSelectionEnabled(true);
    setSurrendersFocusOnKeystroke(true);
  }

  /**
   *  Sets the row and column
   */
  public void setRowColumn(int row, int column) {

    // Index 0 is never selected here; a row or column of 0 leaves that selection as it is.
    if (column > 0) {
      setColumnSelectionInterval(column, column);
    }
    if (row > 0) {
      setRowSelectionInterval(row, row);
    }
  }

  /**
   *  Sets the model
   */
  public void setModel(TableModel model)
  {
    javax.swing.table.TableModel dataModel = getModel();

    // Commit the open edit into the outgoing model first, otherwise the value being typed is lost
    // before that model saves.
    if (getCellEditor() != null) getCellEditor().stopCellEditing();

    if (dataModel instanceof AcquisitionModel) {
      AcquisitionModel am = (AcquisitionModel) dataModel;
      am.saveChanges();
    }
    else if (dataModel instanceof ODGridModel) {
       ODGridModel gm = (ODGridModel) dataModel;
        gm.saveChanges();
    }

    super.setModel(model);

    // Guarded by null checks, so repeated model changes add no duplicate listeners.
    addMouseListeners();
  }

  /**
   *  Processes the key event
   */
  public void processKeyEvent(KeyEvent e) {
    super.processKeyEvent(e);
  }


  /**
   *  Resizes the columns and resets the selection when the structure changes.
   */
  public void tableChanged(javax.swing.event.TableModelEvent e) {
    super.tableChanged(e);
    // A null event or HEADER_ROW means the column structure changed.
    if (e == null || e.getFirstRow() == javax.swing.event.TableModelEvent.HEADER_ROW) {
      // if the header has changed then resize to fit the number of columns.
      sizeColumnsToFit( -1);

      // make sure the selectionModel reflects the model.
      createDefaultSelectionModel();

      if (getModel().getColumnCount() > 0) {
        // Assumes a TemplateModel whose current column is a valid index, or the selection call
        // throws.
        int currColumn = ((TemplateModel) getModel()).getCurrColumn();

        clearSelection();

        setColumnSelectionInterval(currColumn, currColumn);
        TableColumnModel cm = getColumnModel();
        javax.swing.table.TableColumn tc;
        // For example 7 columns in a scroll pane give 7 x 200 = 1400 pixels and a horizontal
        // scrollbar; 6 or fewer are stretched to fit the width.
        if (getModel().getColumnCount() > maxColumnCountBeforeScrolling &&
            isInScrollPane()){
          setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
          for (Enumeration columns  = cm.getColumns(); columns.hasMoreElements(); ) {
            tc = (javax.swing.table.TableColumn) columns.nextElement();
            tc.setPreferredWidth(200);
          }
        }
        else  setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
      }
      else {
        clearSelection();
      }
    }
  }

  /**
   *  Adds a mouse listeners to the view.
   */
  public void addMouseListeners() {

    tableHeader_ = getTableHeader();

    if (tableHeader_ != null) {
      // now add all the listeners.
      if (mouseListener_ == null) {
        mouseListener_ = new ColumnListener();
        tableHeader_.addMouseListener(mouseListener_);
        tableHeader_.addMouseMotionListener(mouseListener_);
      }
    }

    if (ancestor_ == null) {
      ancestor_ = new Ancestor();
      addAncestorListener(ancestor_);
    }
  }

  /**
   *  Removes a mouse listeners from the view.
   */
  private void removeMouseListeners() {

    if (mouseListener_ != null) {
      tableHeader_.removeMouseListener(mouseListener_);
      tableHeader_.removeMouseMotionListener(mouseListener_);
    }
  }

  private boolean didIt=false;
  private String badGuy = "javax.swing.JTable$CellEditorRemover";
  /**
   *  Edits the cell at the given row and column.
   */
  public boolean editCellAt(int row, int column, EventObject e) {
    eventObject_ = e;

    // super.editCellAt calls getCellEditor(row, column), which reads eventObject_, so it must be
    // assigned before this call.
    if (!(super.editCellAt(row, column, e))) {
      eventObject_ = null;
      return false;
    }

    // Remove JTable's CellEditorRemover "focusOwner" listener from the
    // focus manager, only on the first successful edit.
    if (didIt) {
      eventObject_=null;
      return true; //don't do it more than once
    }
    // Runs once per table instance, even if no matching listener is found.
    didIt=true;

    java.beans.PropertyChangeListener pcls[] = java.awt.KeyboardFocusManager.
        getCurrentKeyboardFocusManager().getPropertyChangeListeners("focusOwner");
    // Matches by class name and removes only the first such listener. Without it, a focus change
    // stops or cancels the edit; here editing is stopped explicitly by the header and window
    // listeners instead.
    for (int i = 0; i<pcls.length; i++) {
      if (pcls[i].getClass().getName().equals(badGuy)) {
        java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().
            removePropertyChangeListener("focusOwner", pcls[i]);
        break;
      }
    }
    eventObject_=null;
    return true;
  }

  /**
   *  Edits the cell at the given row and column.
   */
  public boolean editCellAt(int row, int column) {

    return editCellAt(row, column, null);
  }

  public void setColumnSelectionInterval(int firstColumn, int lastColumn) {

    super.setColumnSelectionInterval(firstColumn, lastColumn);

  }

  /**
   *  Stops editing the current cell, if any, so changes can be saved.
   */
  public void stopCellEditing() {

    if (isEditing()) {
      javax.swing.table.TableCellEditor ed = getCellEditor();
      System.out.println(ed);
      ed.stopCellEditing();
    }

  }

  /**
   *  Overridden so we can call editFactory.setShiftPressed.
   */
  public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {

    boolean shiftPressed = false;

    javax.swing.table.TableCellEditor ed = super.getCellEditor(row, column);

    // do we need to get the shift key pressed.
    if (eventObject_ instanceof MouseEvent) {
      // Shift, meta or alt on a mouse click, but only meta on a key, mark the edit as modified;
      // with no event the flag is reset to false on the shared editor.
      if (((MouseEvent) eventObject_).isShiftDown() ||
          ( (MouseEvent) eventObject_).isMetaDown() ||
          ( (MouseEvent) eventObject_).isAltDown()) {
        shiftPressed = true;
      }
    }
    else if (eventObject_ instanceof KeyEvent) {

      if ( ( (KeyEvent) eventObject_).isMetaDown()) {
        shiftPressed = true;
      }
    }

    editFact_.setShiftPressed(shiftPressed);

    return ed;
  }


  /**
   *  This listener listens to events for the header.
   */
  private class ColumnListener
      implements MouseListener, MouseMotionListener {

    private int pressedIndex_;

    private TableColumn resize;
    /**
     *  Implementation of MouseListener
     */
    public void mouseReleased(MouseEvent e) {

      // A drag that resized a column is not a column move.
      if (resize != null) return;

      TemplateModel model = (TemplateModel) getModel();

      // Label columns head a template's parameters and may not be moved; the structure change
      // restores the view the header drag rearranged. A click released on the same column moves
      // nothing.
      if ( ( (TemplateModel) getModel()).isLabel(pressedIndex_) &&
          pressedIndex_ != tableHeader_.columnAtPoint(e.getPoint())) {

        javax.swing.JOptionPane.showMessageDialog(null,
            "Cannot move template description columns\n" +
            "Only columns with a number heading can be moved" ,
            "Invalid Move", javax.swing.JOptionPane.WARNING_MESSAGE);
        ( (AbstractTableModel) model).fireTableStructureChanged();
        return;
      }

      // mouse has been released, so work out were it released.
      Point p = e.getPoint();
      int releasedIndex = tableHeader_.columnAtPoint(p);

      if (releasedIndex == -1) {
        // A release beyond the last header counts as a drop on the last column.
        releasedIndex = ( (AbstractTableModel) model).getColumnCount() - 1;
      }

      TableColumnModel cm = getColumnModel();

      // now check if we can swap them. we can't swap the labels
      // or if the column doesn't exist, i.e. the mouse button
      // has been pressed not on a column.
      if (pressedIndex_ != -1 && releasedIndex != -1) {

        if (pressedIndex_!=releasedIndex)   model.moveColumn(pressedIndex_,
            releasedIndex);
      }

      if (getModel().getColumnCount() > 0) {

        ODTemplateTable.this.setColumnSelectionInterval( ( (TemplateModel) getModel()).getCurrColumn(),
                                              ( (TemplateModel) getModel()).getCurrColumn());
        ODTemplateTable.this.setRowSelectionInterval(0, 0);
        // Push the reordered signatures back to the observation description so its order follows
        // the model.
        ObservationDescription od = ((TemplateModel) getModel()).getOD();
        org.renvivel.ohs.instruments.TemplateSignature[] tsfs = ((TemplateModel) getModel()).getTemplateSignatures();
        od.setSignatures(tsfs);        
      }
    }

    /**
     *  Implementation of MouseListener
     */
    public void mousePressed(MouseEvent e) {

      // Cleared on every press so only a resize during this drag suppresses the move.
      resize = null;

      Point p = e.getPoint();
      TableColumnModel columnModel = tableHeader_.getColumnModel();
      // -1 when the press is beyond all columns.
      pressedIndex_ = columnModel.getColumnIndexAtX(p.x);

      // The edit has to be committed before the columns can move.
      stopCellEditing();
    }

    /**
     * Implementation of MouseListener
     */
    public void mouseExited(MouseEvent e) {
      stopCellEditing();
    }

    /**
     * Implementation of MouseListener
     */
    public void mouseClicked(MouseEvent e) {}

    /**
     * Implementation of MouseListener
     */
    public void mouseEntered(MouseEvent e) {}

    /**
     * Implementation of MouseMotionListener
     */
    public void mouseDragged(MouseEvent e) {
    
      // Keeps the first column the header reports as resizing for the rest of the drag.
      if (resize == null)  resize = tableHeader_.getResizingColumn();
    }

    /**
     * Implementation of MouseMotionListener
     */
    public void mouseMoved(MouseEvent e) {

      TemplateModel model = (TemplateModel) getModel();

      Point p = e.getPoint();
      TableColumnModel columnModel = tableHeader_.getColumnModel();
      int columnIndex = columnModel.getColumnIndexAtX(p.x);

      // find out what the header class is.
      TableColumn column = null;
      if (columnIndex >= 0 && columnIndex < columnModel.getColumnCount()) {
        column = columnModel.getColumn(columnIndex);
      }

      // get the old header renderer.
      TableCellRenderer oldHeaderRenderer = null;
      if (column != null) {
        oldHeaderRenderer = column.getHeaderRenderer();
      }

      if (oldHeaderRenderer == null) {
        oldHeaderRenderer = getTableHeader().getDefaultRenderer();
      }

      // Walk left to the label column of the template the hovered column belongs to, so the
      // tooltip shows that template's description.
      while ( (!(model).isLabel(columnIndex) && columnIndex > 0)) {
        columnIndex--;
      }

      if (columnIndex >= 0) {

        column = columnModel.getColumn(columnIndex);
        // get the old header renderer.
        TableCellRenderer headerRenderer = column.getHeaderRenderer();
        if (headerRenderer == null) {
          headerRenderer = getTableHeader().getDefaultRenderer();
        }
        String columnName = ( (String) column.getHeaderValue());
        String tooltp = null;

        // template description hint, or a default text if there is none.
        org.renvivel.ohs.instruments.Instrument inst = model.getInstrument();
        String desc = inst.getTemplateDesc(columnName);

        if (desc != null && desc.length() > 0) {
          tooltp = new String(columnName + " : " + desc);
        }
        else {
          tooltp = new String("No Template Description : " + columnName);
        }

        ( (javax.swing.table.DefaultTableCellRenderer) oldHeaderRenderer).setToolTipText
            ("<html>" + tooltp + "</html>");
      }
    }
  }

  /**
   *  This listener listens to ancestor events for the table.
   */
  private class Ancestor
      implements AncestorListener {
    TableMouseListener listener = new TableMouseListener();
    java.util.Vector<java.awt.Container> windows = new java.util.Vector<java.awt.Container>();
    /**
     * Implementation of AncestorListener
     */
    public void ancestorAdded(AncestorEvent event) {


      // add a mouse listener to all Window objects.
      java.awt.Container c = event.getAncestor();
      // Every Window up the chain gets the listener and is kept, so that the listener can be
      // removed from each of them again.
      while (c != null) {
        if (c instanceof java.awt.Window) {
          c.addMouseListener(listener);
          windows.add(c);
        }
        c = c.getParent();
      }

    }

    /**
     * Implementation of AncestorListener
     */
    public void ancestorMoved(AncestorEvent event) {}

    /**
     * Implementation of AncestorListener
     */
    public void ancestorRemoved(AncestorEvent event) {
      for (java.awt.Container w : windows)  w.removeMouseListener(listener);
      windows.clear();

      // Leaving the hierarchy commits the open edit and saves, since the focus listener that would
      // end editing was removed.
      if (getModel().getColumnCount() > 0) {
        stopCellEditing();
        ( (TemplateModel) getModel()).saveChanges();
      }
    }
  }

  /**
   *  This class listens for mouse events on the ancestor and tells the
   *  templateTable that it needs to save changes.
   */
  private class TableMouseListener
      implements MouseListener {

    /**
     * Called on release or exit anywhere on an enclosing window, so edits are saved when the user
     * works outside the table.
     */
    private void saveChanges() {

      TableModel model = ODTemplateTable.this.getModel();

      if (model != null) {
        if (model.getColumnCount() > 0) {
          stopCellEditing();
        }
        if (model instanceof TemplateModel) {
          ( (TemplateModel) model).saveChanges();
        }
      }

    }

    /**
     * Implementation of MouseListener
     */
    public void mouseClicked(MouseEvent e) {}

    /**
     * Implementation of MouseListener, we don't care about presses
     */
     public void mousePressed(MouseEvent e) {
    }

    /**
     * Implementation of MouseListener, saves changes on release
     */
    public void mouseReleased(MouseEvent e) {saveChanges();}

    /**
     * Implementation of MouseListener
     */
    public void mouseEntered(MouseEvent e) {}

    /**
     * Implementation of MouseListener
     */
    public void mouseExited(MouseEvent e) {
      saveChanges();
    }
  }
}
