/*
 * Shows a folder's stored objects as a tabbed, sortable grid with one tab per object class from
 * AppConfig, and lets users edit cells in place. The constructor calls addPane for each class, and
 * each pane's PaneInfo is stored in paneInfo_ under both its Class and its tab title. setFolder
 * then binds every SummaryModel to the folder, and each model keeps the folder's summaries of its
 * class in sync through add, change and remove callbacks. Tables read through a
 * FolderGridTableSorter, and header clicks copy the sorted order back into the model. Selection
 * and tab changes go out to ObjectSelectionListeners, and several triggers first commit any cell
 * edit in progress.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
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
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.ObjectTableEvent;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.gui.models.DocumentFactory;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.p2pp.views.ObjectView;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SystemStatusEvent;
import org.renvivel.ohs.utilities.SystemStatusListener;

/**
 * The spreadsheet-like grid for displaying a project/folder (P2PP).
 *
 */
public class FolderGridView
    extends JPanel
    implements ObjectTableListener,
    ObjectContainer,
    ObjectSelector
{
    /** for log4j */
    private static Category stdlog_ =
        Category.getInstance( FolderGridView.class );

    /**
     * Lower bound for each table's initial viewport size; calculateInitialViewPortSizes grows a
     * smaller preferred size up to this before capping it at 60% of the screen.
     */
    private static final Dimension MIN_TABLE_SIZE = new Dimension(
        600, 300 );

    private Media device_;
    private Folder folder_;
    private JTabbedPane tabPane_;
    private EventListenerList listenerList_;
    /**
     * Holds each PaneInfo twice, once keyed by its Class and once by its tab title, so code that
     * walks the keys keeps only Class keys to visit each pane once. The same table is handed to
     * SyncListener.
     */
    private Hashtable paneInfo_ = new Hashtable();
    private SyncListener syncListener_;


    /**
     * Registered with P2PP only while this panel is displayable (see addNotify and removeNotify).
     * It commits pending cell edits in every pane when a matching status event arrives.
     */
    public static class SyncListener implements SystemStatusListener {
        /**
         * The empty table created here is replaced by the constructor argument, so the listener
         * shares the view's own map.
         */
        private Hashtable paneInfo_ = new Hashtable();

        public SyncListener( Hashtable paneInfo ) {
            paneInfo_ = paneInfo;
        }

        public void systemStatusChange( SystemStatusEvent event ) {
            // Only events whose type is 5 are acted on; all others are ignored.
            if( event.getType() == 5 ) {
                for( Enumeration e = paneInfo_.keys();
                     e.hasMoreElements(); ) {
                    Object obj = e.nextElement();
                    // Title strings are also keys, so they are skipped here; this way each pane's
                    // editor is stopped only once.
                    if( obj instanceof Class ) {
                        Class cls = (Class) obj;
                        PaneInfo info = (PaneInfo) paneInfo_.get( cls);
                        CellEditor editor = info.table.getCellEditor();
                        if( editor != null )
                            editor.stopCellEditing();
                    }
                }
            }
        }
    }

    /**
     * Ties a table to the window that contains it, so moving the pointer into or out of that
     * window commits the edit in the current tab. It detaches the window listener and commits
     * again when the table leaves the hierarchy.
     */
    private class Ancestor implements AncestorListener
    {
        TableMouseListener listener;
        Container c;
        private SummaryTable table_;

        public Ancestor( SummaryTable summaryTable )
        {
            table_ = summaryTable;
        }

        public void ancestorAdded( AncestorEvent e )
        {
            // Walks from the new ancestor up through getParent. Each Window found gets a new
            // TableMouseListener, and c and listener keep the last one, which ancestorRemoved
            // detaches.
            for( Container ancestor = e.getAncestor();
                ancestor != null;
                ancestor = ancestor.getParent())
                if( ancestor instanceof Window ) {
                    // remember the window so the listener can be removed later
                    c = ancestor;
                    listener = new TableMouseListener( table_ );
                    c.addMouseListener( listener );
                }
        }

        public void ancestorMoved( AncestorEvent e )
        {

        }

        public void ancestorRemoved( AncestorEvent e )
        {

            // c stays null if the table was never added beneath a Window, and in that case there
            // is nothing to detach.
            if( c != null )
                c.removeMouseListener( listener );
            // Calls the enclosing view's stopEditing, which commits the edit only in the currently
            // displayed tab.
            stopEditing();
        }
    }

    /**
     * Commits the displayed tab's cell edit whenever the pointer enters or leaves the window it is
     * attached to. The press, release and click handlers do nothing.
     */
    private class TableMouseListener implements MouseListener
    {
        private SummaryTable table_;

        public TableMouseListener( SummaryTable table_ )
        {
            this.table_ = table_;
        }

        public void mouseClicked( MouseEvent e )
        {
        }

        public void mousePressed( MouseEvent e )
        {
        }

        public void mouseReleased( MouseEvent e )
        {
        }

        public void mouseEntered( MouseEvent e )
        {
            stopEditing();
        }

        public void mouseExited( MouseEvent e )
        {
            stopEditing();
        }
    }

    public static class SummaryTable extends JTable
    {
        private final FolderGridView view_;

        public SummaryTable( FolderGridView view,
                             TableModel tableModel )
        {
            super( tableModel );
            view_ = view;
        }

        /**
         * Repaints the editor component only when editing actually started, so the styling and
         * text set in Editor.getTableCellEditorComponent show at once.
         */
        public boolean editCellAt( int row, int column, EventObject event )
        {
            boolean value = super.editCellAt( row, column, event );
            if( value ) {
                editorComp.repaint();
            }
            return value;
        }


        /**
         * Overridden only to make this method public, so that Editor's key listener can pass Tab,
         * Enter and Escape presses from the text field to the table.
         */
        public void processKeyEvent( KeyEvent e )
        {
            super.processKeyEvent( e );
        }


        /**
         * Commits rather than cancels the edit, and does nothing when no cell is being edited.
         */
        public void stopEditing()
        {
            CellEditor editor = getCellEditor();
            if( editor != null )
                editor.stopCellEditing();
        }
    }

    /**
     * Table model whose rows are a folder's Summary entries of exactly one class, with columns
     * taken from AppConfig for that class. It also listens to the folder so rows follow objects
     * being added, changed or removed.
     */
    public static class SummaryModel extends AbstractTableModel
        implements ObjectTableListener
    {
        private Folder folder_;
        private Vector contents_;
        private Class objType_;
        private String[] colProps_;
        private String[] colNames_;
        private boolean isReadOnly_;

        /**
         * Leaves contents_, objType_ and the column arrays null, so the row, column and folder
         * methods need the two-argument constructor.
         */
        public SummaryModel()
        {
        }

        public SummaryModel( Class cls, boolean isReadOnly )
        {
            objType_ = cls;
            contents_ = new Vector();
            colProps_ = AppConfig.getAppConfig().folderColumnProperties(
                objType_ );
            colNames_ = AppConfig.getAppConfig().folderColumnNames(
                objType_ );
            isReadOnly_ = isReadOnly;
        }

        /**
         * Rebuilds the rows in the order given by indexes, where indexes[i] is the current row
         * that moves to position i. For example, rows [A, B, C] with indexes {2, 0, 1} become [C,
         * A, B]. Every index must be in range; a repeated index would duplicate that row.
         */
        public void reorderContents( int[] indexes )
        {
            Vector tmp = new Vector();
            for( int ii = 0; ii < indexes.length; ii++ )
                tmp.addElement( (Summary) contents_.elementAt( indexes[ ii ] ) );
            // Empties the old vector before it is replaced, so any other reference to it sees no
            // rows.
            contents_.removeAllElements();
            contents_ = tmp;
            fireTableDataChanged();
        }

        /**
         * Detaches from the previous folder, clears all rows and loads the new folder's summaries
         * whose class equals objType_ exactly, so subclasses are excluded. It keeps the folder's
         * order and then listens for changes. A null folder leaves the model empty.
         */
        public void setFolder( Folder folder )
        {
            if( folder_ != null )
                folder_.removeObjectTableListener( this );
            folder_ = folder;
            contents_.setSize( 0 );

            if( folder_ != null ) {
                Summary keys[] = folder_.getSummaryInformation();
                for( int kk = 0; kk < keys.length; kk++ ) {
                    if( objType_.equals( keys[ kk ].getObjectClass()))
                        contents_.addElement( keys[ kk ] );
                }
                folder_.addObjectTableListener( this );
            }

            fireTableDataChanged();
        }

        /**
         * Maps the column to its configured property name and asks the row's Summary for that
         * property's value.
         */
        public Object getValueAt( int row, int col )
        {
            Summary key = (Summary) contents_.elementAt( row );
            return key.getPropertyValue( colProps_[ col ] );
        }

        /**
         * Returns the stored Summary typed as StorableObject; the renderer and editor cast it back
         * to Summary.
         */
        public StorableObject getObjectAt( int row )
        {
            return (StorableObject) contents_.elementAt( row );
        }

        public String getColumnName( int col )
        {
            return colNames_[ col ];
        }

        /**
         * Asks AppConfig again rather than using colProps_.length; both come from the same
         * folderColumnProperties call for objType_.
         */
        public int getColumnCount()
        {
            return AppConfig.getAppConfig().folderColumnProperties(
                objType_ ).length;
        }

        public int getRowCount()
        {
            return contents_.size();
        }

        /**
         * A cell is editable only if the model is not read-only, the cell is in range, AppConfig
         * marks the column's property as editable and the row's object is not checked in.
         */
        public boolean isCellEditable( int row, int col )
        {
            if( isReadOnly_ )
                return false;

            if( row >= getRowCount() || col > getColumnCount() )
                return false;
            if( !AppConfig.getAppConfig().isEditableProperty( objType_,
                colProps_[ col ] ))
                return false;

            return !((Summary) getObjectAt( row )).isCheckedIn();
        }

        /**
         * Ignores events for other classes. The new object's summary is inserted as row 0, at the
         * top, whatever the current sort order.
         */
        public void tableObjectAdded( ObjectTableEvent event )
        {
            long id = event.getObjectId();
            if( !event.getObjectClass().equals( objType_ ))
                return;

            Summary summary = folder_.findSummary( id );
            contents_.insertElementAt( summary, 0 );
            fireTableRowsInserted( 0, 0 );
        }

        /**
         * Searches from the last row for the changed id and repaints just that row. If the id is
         * not present, the whole table is refreshed instead.
         */
        public void tableObjectChanged( ObjectTableEvent event )
        {
            long id = event.getObjectId();
            if( !event.getObjectClass().equals( objType_ ))
                return;

            for( int ii = contents_.size() - 1; ii >= 0; ii-- ) {
                if( ((StorableObject) contents_.elementAt( ii )).getId() == id ) {
                    fireTableRowsUpdated( ii, ii );
                    return;
                }
            }
            fireTableDataChanged();
        }

        /**
         * Removes the first row found from the end whose id matches and reports just that
         * deletion; an unknown id triggers a full refresh.
         */
        public void tableObjectRemoved( ObjectTableEvent event )
        {
            long id = event.getObjectId();
            if( !event.getObjectClass().equals( objType_ ))
                return;
            for( int ii = contents_.size() - 1; ii >= 0; ii-- ) {
                if( ((StorableObject) contents_.elementAt( ii )).getId() == id ) {
                    contents_.removeElementAt( ii );
                    fireTableRowsDeleted( ii, ii );
                    return;
                }
            }
            fireTableDataChanged();
        }
    }

    /**
     * Everything belonging to one tab: its title, object class, underlying model, table and
     * selection listener.
     */
    private static class PaneInfo
    {
        private Ancestor ancestor_;
        public String title;
        public SummaryTable table;
        public Class objType;
        public SummaryModel model;
        public ListListener listener;
    }

    /**
     * Turns row-selection changes in one pane into ObjectSelectionEvents for this view's
     * listeners. Events from panes whose class is not the one displayed are dropped.
     */
    private class ListListener implements ListSelectionListener
    {
        SummaryModel model_;
        Class objType_;

        public ListListener( SummaryModel model, Class cls )
        {
            model_ = model;
            objType_ = cls;
        }

        public void valueChanged( ListSelectionEvent e )
        {
            // Only the final event of a drag or shift-extended selection gets through.
            if( e.getValueIsAdjusting())
                // an extended selection is being made
                return;

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            int ii = lsm.getMinSelectionIndex();
            // -1 is sent when no row is selected or the lowest selected index is out of range.
            long id = -1;

            if( !objType_.equals( getDisplayedObjectClass()))
                return;

            if( !lsm.isSelectionEmpty() &&
                !lsm.isSelectionEmpty() &&
                ii >= 0 &&
                ii < model_.getRowCount())
                id = model_.getObjectAt( ii ).getId();
            // controlDown is always false here and displayed is always true, since hidden panes
            // returned early. The model's row count is passed as the numSelected argument.
            fireObjectSelectionEvent(
                device_,
                id,
                objType_,
                false,
                objType_.equals( getDisplayedObjectClass()),
                model_.getRowCount());
        }
    };

    /**
     * On a tab switch it finds the new tab's PaneInfo by its title, commits any edit in that tab's
     * table and fires a selection event. The event carries the tab's lowest selected id, or -1
     * when nothing is selected.
     */
    private class TabChangeListener implements ChangeListener
    {
        public void stateChanged( ChangeEvent e )
        {
            String tabName = tabPane_.getTitleAt( tabPane_.getSelectedIndex());
            PaneInfo info = (PaneInfo) paneInfo_.get( tabName );
            if( info == null )
                return;
            CellEditor editor = info.table.getCellEditor();
            if( editor != null )
                editor.stopCellEditing();

            Long id = getSelected();
            fireObjectSelectionEvent(
                device_,
                id == null ? -1 : id.longValue(),
                info.objType,
                false,
                true,
                info.model.getRowCount());
        }
    }


    /**
     * Sorts when a column header is clicked. It sorts the FolderGridTableSorter for the clicked
     * header, then reorders the SummaryModel with the sorter's index array so model rows follow
     * the displayed order.
     */
    public static class ColumnSortListener extends MouseAdapter
    {
        private final FolderGridView view_;

        public ColumnSortListener( FolderGridView view )
        {
            view_ = view;
        }

        public void mouseClicked( MouseEvent event )
        {
            // Looks up the pane by the displayed class rather than by the clicked header, which
            // works because only the visible tab's header can be clicked.
            Class curClass = view_.getDisplayedObjectClass();
            PaneInfo info = (PaneInfo) view_.paneInfo_.get( curClass );
            SummaryTable view = ((SummaryTable) info.table);
            FolderGridTableSorter model = (FolderGridTableSorter) view.getModel();
            model.sortModel( view, event );
            info.model.reorderContents( model.getIndexes());
            stdlog_.debug( "@@@@@ Reordered contents ......" );
        }
    }

    /**
     * Text-field cell editor for one pane. Committing an edit loads the row's full BusinessObject
     * from Persistence and writes the text through the column's ObjectAdaptor.
     */
    private static class Editor extends DefaultCellEditor
    {
        private String[] colProps_;
        private ObjectAdaptor[] propMods_;
        private Class cls_;
        private Media device_;
        private int modelRow_;
        private int modelColumn_;
        private FolderGridTableSorter model_;
        private SummaryTable table_;
        private EditorJTextField tf_;

        public Editor( Media device, Class objType, SummaryTable table )
        {
            super( new EditorJTextField());
            cls_ = objType;
            device_ = device;
            table_ = table;
            // DefaultCellEditor keeps the component passed to super in editorComponent, so tf_
            // starts out as that same field.
            tf_ = (EditorJTextField) editorComponent;
            // The custom caret makes a double click select the whole cell text.
            tf_.setCaret( new FolderDefaultCaret( tf_ ));
            addKeyListener();
            addMouseListener();
            colProps_ = AppConfig.getAppConfig().folderColumnProperties(
                objType );
            // One adaptor per configured column, indexed by model column, matching how
            // getTableCellEditorComponent and stopCellEditing index it.
            propMods_ = new ObjectAdaptor[ colProps_.length ];

            for( int ii = 0; ii < colProps_.length; ii++ ) {
                propMods_[ ii ] =
                    AdaptorFactory.getAdaptor( objType, colProps_[ ii ] );
            }
        }

        /**
         * Passes Tab, Enter and Escape presses from the text field to the table, so its key
         * handling still works while the field has focus. This relies on EditorJTextField having
         * removed its focus traversal keys.
         */
        private void addKeyListener()
        {
            tf_.addKeyListener(
                new KeyListener() {
                    public void keyPressed( KeyEvent e )
                    {
                        if( e.getKeyCode() == KeyEvent.VK_TAB ||
                            KeyEvent.getKeyText( e.getKeyCode() ).equals( "Shift-Tab" ) ||
                            e.getKeyCode() == KeyEvent.VK_ENTER ||
                            e.getKeyCode() == KeyEvent.VK_ESCAPE )
                            table_.processKeyEvent( e );
                    }

                    public void keyReleased( KeyEvent e )
                    {

                    }

                    public void keyTyped( KeyEvent e )
                    {

                    }
                } );
        }

        private void addMouseListener()
        {
            tf_.addMouseListener(
                new MouseListener() {
                    public void mouseClicked( MouseEvent e )
                    {
                    }

                    public void mousePressed( MouseEvent e )
                    {
                    }

                    public void mouseReleased( MouseEvent e )
                    {

                    }

                    public void mouseEntered( MouseEvent e )
                    {
                    }

                    public void mouseExited( MouseEvent e )
                    {
                        table_.stopEditing();
                    }
                } );
        }

        /**
         * Replaces DefaultCaret's click handling, so two or more clicks select all the text and
         * single clicks do nothing extra here.
         */
        private static class FolderDefaultCaret extends DefaultCaret
        {
            private JTextField textField_;

            public FolderDefaultCaret( JTextField textField )
            {
                textField_ = textField;
            }

            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() >= 2 ) {
                    textField_.selectAll();
                }
            }
        }

        /**
         * Styles the field for the selection state, turns the value into text through the column's
         * adaptor and records the row, model column and sorter model for stopCellEditing. It then
         * installs the column's document and sets the text, all selected. The row is a view row,
         * the same one stopCellEditing later passes to the sorter.
         */
        public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column )
        {
            tf_ = (EditorJTextField)
                super.getTableCellEditorComponent(
                    table,
                    value,
                    isSelected,
                    row,
                    column );
            tf_.setOpaque( isSelected );
            if( isSelected ) {
                tf_.setBorder( BorderFactory.createLineBorder(
                    Color.red, 1 ));
                tf_.setForeground( Color.white );
                tf_.setBackground( Color.blue );
            }
            else {
                tf_.setForeground( Color.black );
                tf_.setBackground( Color.blue.darker());
            }
            tf_.setCaretColor( Color.red );

            // A null cell value is shown as empty text; otherwise the adaptor for the model
            // column, not the view column, formats it.
            String valueStr = "";
            if( value != null )
                valueStr = propMods_[ table.convertColumnIndexToModel( column )].fromMetaLevelObject( value );

            modelRow_ = row;
            modelColumn_ = table.convertColumnIndexToModel( column );
            model_ = ((FolderGridTableSorter) table.getModel());
            Document doc =
                DocumentFactory.getDocument(
                    cls_,
                    colProps_[ modelColumn_ ] );
            if( doc != null ) {
                // The document is set before setText, because replacing the document discards its
                // text. The factory document may return null, in which case a plain document is
                // used.
                tf_.setDocument( doc );
            }
            else {
                tf_.setDocument( new PlainDocument());
            }
            tf_.setText( valueStr );
            tf_.selectAll();
            return tf_;
        }

        /**
         * Commits the text to the stored object. If the row has disappeared, for example when
         * editing row 3 of a model now holding 3 rows, it cancels and reports success. A
         * StorableObject-valued property is renamed; other properties get the text through
         * setValue. If loading fails, it logs the error and returns false, so editing stays
         * active.
         */
        public boolean stopCellEditing()
        {
            String valueStr = (String) getCellEditorValue();
            // Depends on getTableCellEditorComponent having set modelColumn_, modelRow_ and model_
            // for the current edit.
            ObjectAdaptor propMod = propMods_[ modelColumn_ ];
            if( modelRow_ >= model_.getRowCount()) {
                cancelCellEditing();
                return true;
            }

            try {
                Summary summary = (Summary) model_.getObjectAt( modelRow_ );
                propMod.setObject(
                    (BusinessObject)
                        Persistence.getInstance().getBusObj(
                            device_,
                            summary.getId(),
                            summary.getObjectClass()));
                Object object = propMod.getRawValue();
                if( object instanceof StorableObject ) {
                    StorableObject sobj = (StorableObject) object;
                    sobj.setName( valueStr );
                }
                else {
                    // The adaptor is switched to read-write before setValue is called.
                    propMod.setReadWrite( true );
                    try {
                        propMod.setValue( valueStr );
                    }
                    catch( IllegalArgumentException e ) {

                    }
                }
            }
            catch( ObjectNotFoundException e ) {
                stdlog_.error( e );
                return false;
            }
            catch( ObjectIOException e ) {
                stdlog_.error( e );
                return false;
            }
            return super.stopCellEditing();
        }
    }

    /**
     * A single JLabel is reused for every cell of the table, so each call resets its opacity,
     * border, colours, icon and text.
     */
    private static class Renderer implements TableCellRenderer
    {
        private JLabel label_ = new JLabel();
        private String[] colProps_;
        private ObjectAdaptor[] propMods_;

        public Renderer( Class objType )
        {
            label_.setBackground( Color.blue.darker());
            label_.setFont(
                (Font) UIManager.get( "Table.font" ));
            colProps_ = AppConfig.getAppConfig().folderColumnProperties(
                objType );
            propMods_ = new ObjectAdaptor[ colProps_.length ];

            for( int ii = 0; ii < colProps_.length; ii++ ) {
                propMods_[ ii ] =
                    AdaptorFactory.getAdaptor( objType, colProps_[ ii ] );
            }
        }

        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column )
        {
            // The darker blue background set in the constructor is painted only for selected
            // cells, because the label is transparent otherwise.
            label_.setOpaque( isSelected );

            // A selected cell that also has focus gets a yellow border; other cells have none.
            if( isSelected && hasFocus ) {
                label_.setBorder( BorderFactory.createLineBorder(
                    Color.yellow ));
                label_.setForeground( Color.white );
            }
            else if( isSelected ) {
                label_.setForeground( Color.white );
                label_.setBorder( null );
            }
            else {
                label_.setForeground( Color.black );
                label_.setBorder( null );
            }

            String valueStr = "";
            if( value != null )
                valueStr = propMods_[ table.convertColumnIndexToModel( column )].fromMetaLevelObject( value );

            // row is a view row, so the Summary is fetched through the sorter to match what is
            // displayed.
            FolderGridTableSorter model = (FolderGridTableSorter) table.getModel();
            Summary key = (Summary) model.getObjectAt( row );

            // Only view column 0 gets an icon. A checked-in object shows the lock icon, which wins
            // over the invalid icon when both apply.
            if( key.isCheckedIn() && column == 0 )
                label_.setIcon( ObjectView.locked_ );
            else if( !key.isValid() && column == 0 )
                label_.setIcon( ObjectView.invalidIcon_ );
            else
                label_.setIcon( null );
            label_.setText( valueStr );
            return label_;
        }
    }

    /**
     * Clears the forward, backward and up-cycle focus traversal key sets, so Tab and Shift-Tab
     * come through as key events for Editor's listener instead of moving focus.
     */
    private static class EditorJTextField extends JTextField
    {
        public EditorJTextField()
        {
            super();
            setFocusTraversalKeys(
                KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET );
            setFocusTraversalKeys(
                KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET );
            setFocusTraversalKeys(
                KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS, Collections.EMPTY_SET );
        }
    }

    /**
     * Builds every pane before creating listenerList_ and the sync listener, then calls setFolder.
     * That order matters because setFolder needs the panes, and its default row selections fire
     * events through listenerList_. As folder_ is assigned first, setFolder detaches the view from
     * the folder and then reattaches it.
     */
    public FolderGridView( Media device, Folder folder )
    {
        folder_ = folder;
        device_ = device;

        tabPane_ = new JTabbedPane();
        Class[] cls =
            AppConfig.getAppConfig().getDisplayedObjectTypes();

        for( int ii = 0; ii < cls.length; ii++ )
            addPane( cls[ ii ] );

        setLayout( new BorderLayout());
        add( tabPane_, BorderLayout.CENTER );
        tabPane_.addChangeListener( new TabChangeListener());
        
        listenerList_ = new EventListenerList();
        syncListener_ = new SyncListener( paneInfo_ );
        setFolder( folder );
    }

    public void addTabChangeListener( ChangeListener l )
    {
        tabPane_.addChangeListener( l );
    }

    /**
     * Viewport sizes are worked out once the panel becomes displayable. The sync listener is
     * registered only from then until removeNotify.
     */
    public void addNotify()
    {
        super.addNotify();
        calculateInitialViewPortSizes();
        P2PP.addSystemStatusListener( syncListener_ );
    }

    public void removeNotify()
    {
        super.removeNotify();
        P2PP.removeSystemStatusListener( syncListener_ );
    }

    /**
     * Each pane's viewport starts at the table's preferred size, grown to at least MIN_TABLE_SIZE
     * and capped at 60% of the screen. For example, preferred 400x900 on a 1920x1080 screen
     * becomes 600x900 after the union and 600x648 after intersecting with 1152x648.
     */
    private void calculateInitialViewPortSizes()
    {
        Dimension screenSize =
            Toolkit.getDefaultToolkit().getScreenSize();

        for( Enumeration e = paneInfo_.keys();
            e.hasMoreElements(); ) {
            Object obj = e.nextElement();
            if( obj instanceof Class ) {
                Class cls = (Class) obj;
                PaneInfo info = (PaneInfo) paneInfo_.get( cls);
                Rectangle ideal = new Rectangle();
                Rectangle max = new Rectangle();
                ideal.setSize( info.table.getPreferredSize());
                max.setSize( MIN_TABLE_SIZE );
                ideal = ideal.union( max );
                max.setSize(
                    new Dimension(
                        (screenSize.width * 6) / 10,
                        (screenSize.height * 6) / 10) );
                ideal = ideal.intersection( max );
                info.table.setPreferredScrollableViewportSize(
                    ideal.getSize());
            }
        }
    }

    /**
     * Commits any edit only in the currently displayed tab; edits in other tabs are left alone.
     */
    public void stopEditing()
    {
        Class curClass = getDisplayedObjectClass();
        PaneInfo info = (PaneInfo) paneInfo_.get( curClass );

        CellEditor editor = info.table.getCellEditor();
        if( editor != null ) {
            editor.stopCellEditing();
        }
    }

    /**
     * A class with no pane, or whose tab title is not found, leaves the selected tab unchanged.
     */
    public void setDisplayedObjectClass( Class objType )
    {
        PaneInfo info = (PaneInfo) paneInfo_.get( objType );
        if( info == null )
            return;
        int title = tabPane_.indexOfTab( info.title );
        if( title >= 0 )
            tabPane_.setSelectedIndex( title );
    }

    /**
     * Resolves the class through the selected tab's title, which is why paneInfo_ also keys panes
     * by title.
     */
    public Class getDisplayedObjectClass()
    {
        int index = tabPane_.getSelectedIndex();
        String tab = tabPane_.getTitleAt( index );
        PaneInfo info = (PaneInfo) paneInfo_.get( tab );

        return info.objType;
    }

    public Folder getFolder()
    {
        return folder_;
    }

    public Media getMedia()
    {
        return device_;
    }
    
    /**
     * Creates a tab for objType with its model, sorter, table, renderer, editor and listeners, and
     * registers it under both the class and its display name. Panes are read-only when the device
     * equals Media.DBASE. Display names must differ between classes, since a second pane with the
     * same title replaces the title entry.
     */
    public void addPane( Class objType )
    {
        PaneInfo info = new PaneInfo();
        boolean readOnly = device_.equals( Media.DBASE );
        
        info.title = BusinessObject.getDisplayName( objType );
        info.objType = objType;
        info.model = new SummaryModel( objType, readOnly );
        info.table = new SummaryTable(
            this,
            new FolderGridTableSorter( info.model ));
        info.table.getTableHeader().addMouseListener(
            new ColumnSortListener( this ));     

        // Overridden by the AUTO_RESIZE_SUBSEQUENT_COLUMNS setting below, which is the mode that
        // stays in effect.
        info.table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        // A PaneInfo created above never has an ancestor yet, so this always runs once per pane.
        if( info.ancestor_ == null ) {
            info.ancestor_ = new Ancestor( info.table );
            info.table.addAncestorListener( info.ancestor_ );
        }

        // Created but not attached here; setFolder attaches it to the selection model after
        // loading rows.
        info.listener = new ListListener(
            info.model, objType );
        info.table.setRowSelectionAllowed( true );
        info.table.setColumnSelectionAllowed( false );
        info.table.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );
        info.table.setDefaultRenderer( Object.class, new Renderer( objType ));
        info.table.setDefaultEditor(
            Object.class, new Editor( device_, objType, info.table ));
        info.table.getSelectionModel().setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        JScrollPane pane = new JScrollPane( info.table );
        pane.setBorder( BorderFactory.createRaisedBevelBorder());

        tabPane_.addTab( info.title, pane );
        paneInfo_.put( objType, info );
        paneInfo_.put( info.title, info );
    }    
    
    /**
     * Rebinds the view and every pane to a new folder. For each pane it commits any edit and
     * detaches the selection listener during the reload, so row changes fire no selection events.
     * It then loads the rows, hides the Id column, fits columns, reattaches the listener and
     * selects the first row. Finally the ObservationBlock pane gets its default selection again.
     */
    public void setFolder( Folder folder )
    {
        if( folder_ != null )
            folder_.removeObjectTableListener( this );
        folder_ = folder;
        if( folder_ != null )
            folder_.addObjectTableListener( this );

        for( Enumeration e = paneInfo_.keys();
            e.hasMoreElements(); ) {
            Object obj = e.nextElement();
            if( obj instanceof Class ) {
                Class cls = (Class) obj;
                PaneInfo info = (PaneInfo) paneInfo_.get( cls);
                CellEditor editor = info.table.getCellEditor();
                if( editor != null )
                    editor.stopCellEditing();
                ListSelectionModel model = info.table.getSelectionModel();
                model.removeListSelectionListener( info.listener );
                info.model.setFolder( folder_ );
                // The view still shows every model column only before the first hide, so this
                // check removes the "Id" column just once. A column with that identifier must
                // exist.
                if( info.table.getColumnCount() == info.model.getColumnCount()) {
                    TableColumn col = info.table.getColumn( "Id" );
                    info.table.removeColumn( col );
                }
                info.table.sizeColumnsToFit( -1 );
                model.addListSelectionListener( info.listener );
                makeDefaultSelection( info );
            }
        }
        makeDefaultSelection(
            (PaneInfo)
            paneInfo_.get(
                org.renvivel.ohs.dfs.ObservationBlock.class ));
    }

    /**
     * The object's runtime class picks the pane, so it must equal a displayed class exactly.
     */
    private void makeSelection( StorableObject object )
    {
        if( object == null )
            return;
        makeSelection( object.getId(), object.getClass());
    }

    /**
     * Selects only the matching row, searching from the end. If the id is not present, as when a
     * removed object's row is already gone, it falls back to selecting the first row.
     */
    private void makeSelection( long id, Class objType )
    {
        PaneInfo info = (PaneInfo) paneInfo_.get( objType );
        if( info == null )
            return;
        for( int ii = info.model.getRowCount() - 1; ii >= 0; ii-- ) {
            if( info.model.getObjectAt( ii ).getId() == id ) {
                info.table.clearSelection();
                info.table.addRowSelectionInterval( ii, ii );
                return;
            }
        }
        makeDefaultSelection( info );
    }

    /**
     * Clears the selection and selects row 0 when the table has any rows, leaving it empty
     * otherwise.
     */
    private void makeDefaultSelection( PaneInfo info )
    {
        int rows = info.model.getRowCount();
        info.table.clearSelection();
        if( info.table.getRowCount() > 0 )
            info.table.setRowSelectionInterval( 0, 0 );
    }

    /**
     * Moves the selection to the newly added object in its class's pane.
     */
    public void tableObjectAdded( ObjectTableEvent event )
    {
        makeSelection(
            event.getObjectId(),
            event.getObjectClass());
    }

    public void tableObjectChanged(
        ObjectTableEvent event )
    {

    }

    /**
     * Usually falls through to the first-row default, since the removed id is normally no longer
     * in the model.
     */
    public void tableObjectRemoved( ObjectTableEvent event )
    {
        makeSelection(
            event.getObjectId(),
            event.getObjectClass());
    }

    /**
     * Commits any edit first, then adds every row of the displayed tab to the existing selection.
     */
    public void selectAllObjects()
    {
        Class curObjType = getDisplayedObjectClass();
        PaneInfo  info = (PaneInfo) paneInfo_.get( curObjType );
        ListSelectionModel selModel = info.table.getSelectionModel();

        CellEditor editor = info.table.getCellEditor();
        if( editor != null ) {
            editor.stopCellEditing();
        }

        selModel.addSelectionInterval( 0, info.model.getRowCount() - 1 );
    }

    /**
     * Adds the matching row to the existing selection without clearing it; an id not present
     * changes nothing.
     */
    public void selectObject( Class cls, long id )
    {
        PaneInfo info = (PaneInfo) paneInfo_.get( cls );
        ListSelectionModel model = info.table.getSelectionModel();
        for( int ii = info.model.getRowCount() - 1; ii >= 0; ii-- ) {
            if( info.model.getObjectAt( ii ).getId() == id ) {
                model.addSelectionInterval( ii, ii );
                break;
            }
        }
    }

    /**
     * Removes just the matching row from the selection; other selected rows stay.
     */
    public void deselectObject( Class cls, long id )
    {
        PaneInfo info = (PaneInfo) paneInfo_.get( cls );
        ListSelectionModel model = info.table.getSelectionModel();
        for( int ii = info.model.getRowCount() - 1; ii >= 0; ii-- ) {
            if( info.model.getObjectAt( ii ).getId() == id ) {
                model.removeSelectionInterval( ii, ii );
                break;
            }
        }
    }

    /**
     * Collects the ids of all selected rows in the displayed tab, in row order. The scan runs from
     * the lowest to the highest selected index, clamped to the table size. For example, rows 1 and
     * 3 selected give their two ids. With no selection, min and max are -1, the loop does not run
     * and an empty array is returned.
     */
    public Long[] getAllSelected()
    {
        Class curClass = getDisplayedObjectClass();
        PaneInfo info = (PaneInfo) paneInfo_.get( curClass );
        ListSelectionModel model = info.table.getSelectionModel();

        int min = model.getMinSelectionIndex();
        int max = model.getMaxSelectionIndex();
        int rows = info.table.getRowCount();

        Vector vec = new Vector();
        if( min < 0 )
            min = 0;
        if( max >= rows )
            max = rows - 1;
        for( int ii = min; ii <= max; ii++ ) {
            if( model.isSelectedIndex( ii )) {
                StorableObject obj = info.model.getObjectAt( ii );
                if( obj != null )
                    vec.addElement( new Long( obj.getId()));
            }
        }

        Long[] ids = new Long[ vec.size() ];
        vec.copyInto( ids );
        return ids;
    }

    /**
     * Every row's id in the displayed tab, in model order; the selection model fetched here is not
     * read.
     */
    public Long[] getAll()
    {
        Vector vec = new Vector();
        Class curClass = getDisplayedObjectClass();
        PaneInfo info = (PaneInfo) paneInfo_.get( curClass );
        ListSelectionModel model = info.table.getSelectionModel();
        int rows = info.table.getRowCount();

        for( int ii = 0; ii < rows; ii++ ) {
            StorableObject obj = info.model.getObjectAt( ii );
            if( obj != null )
                vec.addElement( new Long( obj.getId()));
        }

        Long[] ids = new Long[ vec.size()];
        vec.copyInto( ids );
        return ids;
    }

    public Long getSelected()
    {
        return getSelectedInternal( getDisplayedObjectClass());
    }

    public Long getSelectedObsBlocks()
    {
        return getSelectedInternal(
            org.renvivel.ohs.dfs.ObservationBlock.class);
    }

    public Long getSelectedCalBlocks()
    {
        return getSelectedInternal(
            org.renvivel.ohs.dfs.CalibrationBlock.class);
    }

    /**
     * Returns the id of the lowest selected row in the pane for cls, whether or not that tab is
     * showing. It returns null when nothing is selected or the index is past the table's rows.
     */
    public Long getSelectedInternal( Class cls )
    {
        PaneInfo info = (PaneInfo) paneInfo_.get( cls );
        ListSelectionModel model = info.table.getSelectionModel();

        int index = model.getMinSelectionIndex();
        if( index < 0 || index >= info.table.getRowCount())
            return null;

        StorableObject obj = info.model.getObjectAt( index );
        if( obj != null )
            return new Long( obj.getId());
        return null;
    }

    /**
     * Scans the displayed tab for the first object whose name equals name and loads it from
     * Persistence. It expects model column 0 to yield a Long id. It returns null when no row
     * matches and lets persistence errors reach the caller.
     */
    public BusinessObject getBOByName( String name )
        throws ObjectIOException,
        ObjectNotFoundException
    {
        Persistence pers = Persistence.getInstance();
        Class curClass = getDisplayedObjectClass();
        PaneInfo info = (PaneInfo) paneInfo_.get( curClass );

        for( int ii = 0; ii < info.model.getRowCount(); ii++ ) {
            StorableObject so = (StorableObject) info.model.getObjectAt( ii );
            stdlog_.debug( "getBOByName StorableObject: " + so.getName()); 
            if( so.getName().equals( name )) {
                Long id = (Long) info.model.getValueAt( ii, 0 );
                return
                    (BusinessObject) pers.getBusObj(
                        getMedia(), id, curClass );
            }
        }
        return null;
    }

    /**
     * Loads the displayed tab's lowest selected object from Persistence. It logs any load failure
     * and returns null then, and also when nothing is selected.
     */
    public BusinessObject getDisplayedObject()
    {
        Persistence pers = Persistence.getInstance();
        Class curClass = getDisplayedObjectClass();
        Long id = getSelected();
        BusinessObject bo = null;
        try {
            if( id != null )
                bo = (BusinessObject) pers.getBusObj(
                    getMedia(), id, curClass );
        }
        catch( ObjectIOException e ) {
            stdlog_.error( e );
        }
        catch( ObjectNotFoundException e ) {
            stdlog_.error( e );
        }

        return bo;
    }

    public void addObjectSelectionListener( ObjectSelectionListener l )
    {
        listenerList_.add( ObjectSelectionListener.class, l );
    }

    public void removeObjectSelectionListener( ObjectSelectionListener l )
    {
        listenerList_.remove( ObjectSelectionListener.class, l );
    }

    /**
     * EventListenerList keeps alternating class and listener entries, so the loop steps by two and
     * reads the listener at i + 1. Only ObjectSelectionListener entries are ever added, so the
     * cast holds. Listeners are called from first registered to last, all with the same event.
     */
    protected void fireObjectSelectionEvent(
        Media media,
        long id,
        Class obClass,
        boolean controlDown,
        boolean displayed,
        int numSelected )
    {
        Object[] listeners_ = listenerList_.getListenerList();
        ObjectSelectionListener listener ;
        ObjectSelectionEvent evnt = new ObjectSelectionEvent(
            this,
            device_,
            id,
            obClass,
            controlDown,
            displayed,
            numSelected );

        for( int i = 0; i < listeners_.length; i += 2 ) {
            listener = (ObjectSelectionListener) listeners_[ i + 1 ];
            listener.objectSelected( evnt );
        }
    }
}
