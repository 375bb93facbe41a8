package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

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

/*
 ** ODTemplateTable is used to update the OB template section in the
 ** OB. The table uses a TemplateModel.
 */
public class ODTemplateTable extends JTable {

  /*
   ** Maximum descriptive columns can be viewed before we need to scroll
   */
  protected static int maxColumnCountBeforeScrolling = 6;

  /*
   ** This is used for detecting start of keyboard or mouse edit
   */
  private EventObject eventObject_;
  private JTableHeader tableHeader_;
  private EditorFactory editFact_;
  private RendererFactory rendFact_;

  private boolean readOnly_;
  private ColumnListener mouseListener_, mouseMotionListener_;
  private Ancestor ancestor_;

  private MultiLineToolTip multiLineToolTip_ = new
      MultiLineToolTip();

  /*
   ** Does this table belong to a scroll pane
   */
  private boolean inScrollPane_ = false;

  /*
   ** The focus listener in Java which destroys the last keypress of an edit;
   ** it is removed on the first edit of this table
   */
  private boolean didIt = false;

  private String badGuy = "javax.swing.JTable$CellEditorRemover";

  ODTemplateTable(TableModel dm) {
    super(dm);
    init();
  }
  ODTemplateTable(){
    super();
    init();
  }
  public JToolTip createToolTip() {
    return multiLineToolTip_;
  }

  public void init() {
    setAutoCreateColumnsFromModel(true);

    rendFact_ = new RendererFactory();
    setDefaultRenderer(ODTemplateTable.classForName("java.lang.Object"), rendFact_);

    editFact_ = new
        EditorFactory(new JTextField());

    setDefaultEditor(ODTemplateTable.classForName("java.lang.Object"),
                     editFact_);

    // The column listener is added both as mouse and mouse motion listener:
    // one is for clicks, the other is for moving columns around.
    if (getModel() != null) {
      addMouseListeners();
    }
    setCellSelectionEnabled(true);
    setSurrendersFocusOnKeystroke(true);
  }

  public void setIsInScrollPane(boolean inScrollPane) {
    inScrollPane_ = inScrollPane;
  }

  public boolean isInScrollPane() {
    return inScrollPane_;
  }

  /*
   ** Selects the given row and column; indices of zero or less leave the
   ** corresponding selection unchanged
   */
  public void setRowColumn(int rowValue, int columnValue) {
    // Index 0 is also skipped, so the first row or column can never be selected here.
    if (columnValue > 0) {
      setColumnSelectionInterval(columnValue,columnValue);
    }
    if (rowValue > 0) {
      setRowSelectionInterval(rowValue,rowValue);
    }
  }

  /*
   ** Add our mouse listeners when model gets set
   */
  public void setModel(TableModel dm) {
    /*
     ** Fix problem seen when using keyboard in an editor to change to node level then re-select
     ** The editor is left visible
     */
    if (getCellEditor() != null) {
      // Committing the open editor before the model is replaced keeps its value from being lost
      // and its component from staying visible over the new model.
      getCellEditor().stopCellEditing();
    }
    // The outgoing model saves its pending edits before super.setModel replaces dataModel.
    if (dataModel instanceof AcquisitionModel) {
      ((AcquisitionModel) dataModel).saveChanges();
    }
    else if(dataModel instanceof ODGridModel){
      ((ODGridModel) dataModel).saveChanges();
    }
    super.setModel(dm);
    // Safe to call on every model change because the listeners are created and added only once.
    addMouseListeners();
  }

  public void processKeyEvent(KeyEvent event) {
    super.processKeyEvent(event);
  }

  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    // A null event or a first row of -1 signals a structural or whole-table change; only then are
    // selection, sizing and resize mode rebuilt.
    if (e == null || e.getFirstRow() == -1) {
      sizeColumnsToFit( -1);
      createDefaultSelectionModel();
      /*
       ** Logic to decide if we should resize to fit if AutoResize is on
       */
      if (getModel().getColumnCount() > 0) {
        // Reset column selection
        int col = ( (TemplateModel) getModel()).getCurrColumn();
        clearSelection();

        setColumnSelectionInterval(col,col);

        TableColumnModel cModel = getColumnModel();
        // Above maxColumnCountBeforeScrolling columns, and only inside a scroll pane, every column
        // gets a fixed width of 200. For example, 8 columns give 1600 pixels and the scroll pane
        // scrolls horizontally.
        if (getModel().getColumnCount() > maxColumnCountBeforeScrolling &&
            isInScrollPane()) {
          setAutoResizeMode(AUTO_RESIZE_OFF);
          Enumeration enum1 = cModel.getColumns();
          while (enum1.hasMoreElements()) {
            TableColumn tc = (TableColumn) enum1.nextElement();
            tc.setPreferredWidth(200);
          }
        }
        else {
          setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        }
      }
      else {
        clearSelection();
      }
    }
  }

  /*
   ** This is to catch global events for our table
   */

  public void addMouseListeners() {

    tableHeader_ = getTableHeader();

    if (tableHeader_ != null) {
      // Guarded so repeated model changes never add the same header listener twice.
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

  private void removeMouseListeners() {
    if (mouseListener_ != null) {
      tableHeader_.removeMouseListener(mouseListener_);
      tableHeader_.removeMouseMotionListener(mouseListener_);
    }
  }

  /*
   ** Clean up lost enter press from FormPanel editors retunring false
   ** and not removing their focus listener
   */
  public boolean editCellAt(int row, int column, EventObject e) {
    // An edit that does not start leaves the flag untouched, so the listener cleanup waits for the
    // first edit that really begins.
    eventObject_ = e;
    if (!super.editCellAt(row, column, e)) {
      return false;
    }
    // only do once per table but do it for each edit on that table

    if (didIt) {
      return true;
    }
    else {
      // Set before the search so the focus manager is scanned only on the first successful edit of
      // this table, even if no matching listener is found.
      didIt = true;
    }
    KeyboardFocusManager manager = KeyboardFocusManager.
        getCurrentKeyboardFocusManager();
    PropertyChangeListener[] listeners =
        manager.getPropertyChangeListeners("focusOwner");
    for (int i = 0; i < listeners.length; i++) {
      // Matches by class name because the listener type is private to JTable; the name must stay
      // exactly "javax.swing.JTable$CellEditorRemover" for the removal to find anything.
      if (listeners[i].getClass().getName().equals(badGuy)) {
        // Removes only the first match; the listener is registered on the global focus manager, so
        // this affects that manager's "focusOwner" listeners, not only this table.
        manager.removePropertyChangeListener("focusOwner", listeners[i]);
        break;
      }
    }
    return true;
  }

  public boolean editCellAt(int rowIndex, int columnIndex) {
    return editCellAt(rowIndex, columnIndex, null);
  }

  public void setColumnSelectionInterval(int i, int j) {
    super.setColumnSelectionInterval(i, j);
  }

  public void stopCellEditing() {
    if (isEditing()) {
      TableCellEditor te = getCellEditor();
      System.out.println(te);
      te.stopCellEditing();
    }
  }

  public TableCellEditor getCellEditor(int row, int col) {
    TableCellEditor te = super.getCellEditor(row, col);
    boolean isShortcut = false;
    // The modifiers of the event that started the edit tell the editor factory whether shortcut
    // behaviour is wanted: shift, meta or alt for mouse, only meta for keys.
    if (eventObject_ instanceof MouseEvent) {
      isShortcut = (((MouseEvent) eventObject_).isShiftDown() ||
                    ( (MouseEvent) eventObject_).isMetaDown() ||
                    ( (MouseEvent) eventObject_).isAltDown());
    }
    else if (eventObject_ instanceof KeyEvent) {
      isShortcut = ((KeyEvent) eventObject_).isMetaDown();
    }
    editFact_.setShiftPressed(isShortcut);
    return te;

  }

  /**
   * Implements the <I>Class.forName</I> method required to gain the
   * <I>Class</I> object based upon the Class's name.
   * The <I>java.lang.ClassNotFound</I> exception is mapped to the
   * <I>java.lang.NoClassDefFoundError</I>
   * so that the calling method can be simplified (not handle the CNF exception) .
   * RETURNS: the Class object.
   * FAILURES: java.lang.NoClassDefFoundError - if the specified class can not be located.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException mappedException) {
      // Turns the checked exception into an error, so callers need no try block; a missing class
      // fails at first use.
      throw new NoClassDefFoundError(mappedException.getMessage());
    }
  }

  /*
   ** Listener class for table cell/column move changes
   */
  private class ColumnListener
      implements MouseListener, MouseMotionListener {

    private int pressedIndex_;
    private TableColumn resize;

    public void mouseReleased(MouseEvent event) {
      // ignore after a column width change
      if (resize != null) {
        return;
      }

      TemplateModel dm = (TemplateModel) getModel();

      // label columns cannot be dragged; a click released on the same column moves nothing

      if ( ( (TemplateModel) getModel()).isLabel(pressedIndex_) &&
          pressedIndex_ != tableHeader_.columnAtPoint(event.getPoint())) {
        JOptionPane.showMessageDialog(null,
                                      "Cannot move template description columns\nOnly columns with a number heading can be moved",
                                      "Invalid Move", JOptionPane.WARNING_MESSAGE);
        ((AbstractTableModel) dm).fireTableStructureChanged();
        return;
      }

      Point point = event.getPoint();
      int column = tableHeader_.columnAtPoint(point);
      // Releasing past the last header counts as a drop on the last column.
      if (column == -1) {
        column = ((AbstractTableModel) dm).getColumnCount() - 1;
      }
      TableColumnModel cModel = getColumnModel();
      if (pressedIndex_ != -1 && column != -1 && pressedIndex_ != column) {
        // The move is done on the model, so the model's column order stays the source of truth
        // after the view drag.
        dm.moveColumn(pressedIndex_, column);
      }

      if (getModel().getColumnCount() > 0) {
        setColumnSelectionInterval( ( (TemplateModel) getModel()).
                                   getCurrColumn(),
                                   ( (TemplateModel) getModel()).getCurrColumn());
        setRowSelectionInterval(0, 0);
        ( (TemplateModel) getModel()).getOD().setSignatures( ( (TemplateModel)
            getModel()).getTemplateSignatures());
      }
    }

    public void mousePressed(MouseEvent event) {
      resize = null;
      Point point = event.getPoint();
      TableColumnModel cModel = tableHeader_.getColumnModel();
      // Records the column under the press; -1 means the press was not over a column and then no
      // move is made on release.
      pressedIndex_ = cModel.getColumnIndexAtX(point.x);
      ODTemplateTable.this.stopCellEditing();
    }

    public void mouseExited(MouseEvent event) {

      ODTemplateTable.this.stopCellEditing();

    }

    public void mouseClicked(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
      if (resize == null) {
        resize = tableHeader_.getResizingColumn();
      }
    }

    /*
     ** Use this to set tool tip text on enclosing column
     */
    public void mouseMoved(MouseEvent event) {

      TemplateModel model = (TemplateModel)getModel();
      Point point = event.getPoint();

      TableColumnModel cModel = tableHeader_.getColumnModel();
      int index = cModel.getColumnIndexAtX(point.x);
      // not over any column
      if (index < 0) {
        return;
      }
      TableCellRenderer renderer = cModel.getColumn(index).getHeaderRenderer();
      if (renderer == null) {
        renderer = getTableHeader().getDefaultRenderer();
      }
       /*
        ** Find the last labelled column in case we are on defaults
        */
       while(!model.isLabel(index) && index > 0){
        index--;
       }

       if(index>= 0){
         TableColumn tc = cModel.getColumn(index);
         TableCellRenderer rend = tc.getHeaderRenderer();
         if(rend == null){
           rend = getTableHeader().getDefaultRenderer();
         }
         String cHName = (String)tc.getHeaderValue();
         String tDesc = null;
         tDesc = model.getInstrument().getTemplateDesc(cHName);
         String theTip = null;
         if(tDesc != null && tDesc.length() > 0){
           theTip = cHName +" : "+tDesc;
         }
         else{
           theTip = "No Template Description"+" : "+cHName;
         }
         ((DefaultTableCellRenderer)renderer).setToolTipText(theTip);
       }
    }
  }

  private class TableMouseListener implements MouseListener {
    private void saveChanges(){
      TableModel tm = getModel();
      if(tm != null){
        if(tm.getColumnCount() > 0){
          ODTemplateTable.this.stopCellEditing();
        }
        if(tm instanceof TemplateModel){
          ((TemplateModel)tm).saveChanges();
        }
      }
    }
    public void mouseClicked(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
      saveChanges();
    }

    public void mouseEntered(MouseEvent event) {

    }

    public void mouseExited(MouseEvent event) {
      saveChanges();

    }
  }

  private class Ancestor implements AncestorListener {
    TableMouseListener listener = new TableMouseListener();
    Vector windows = new Vector();
    public Ancestor() {
    }

    public void ancestorAdded(AncestorEvent event){
      Container c = event.getAncestor();
      // Walks every parent and adds a save-on-release listener to each Window among them; the
      // windows are kept so that the listener can be removed again.
      while(c != null){
        if(c instanceof Window){
          c.addMouseListener(listener);
          windows.addElement(c);
        }
        c = c.getParent();
      }

    }
    public void ancestorMoved(AncestorEvent event){
    }
    public void ancestorRemoved(AncestorEvent event){
      for(int i = 0; i < windows.size(); i++){
        ((Container) windows.elementAt(i)).removeMouseListener(listener);
      }
      windows.removeAllElements();
      // When the table leaves its hierarchy, open edits are committed and saved while a
      // TemplateModel with columns is still attached.
      if(getModel().getColumnCount() > 0){
        ((ODTemplateTable.this)).stopCellEditing();
        ( (TemplateModel) getModel()).saveChanges();
      }
    }
  }
}
