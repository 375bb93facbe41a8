package org.renvivel.ohs.phase2.apps.ot.dbb;

import java.awt.Container;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.ObjectSelectionEvent;
import org.renvivel.ohs.apps.ObjectSelectionListener;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.core.dbb.client.DbbTableSortEvent;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbQueryStarted;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * The OTDbbView is a specialized version of a  DbbView which mainly makes getDisplayedObject work
 * correctly. It also addresses a few other problems inside the DbbView which could not be solved
 * in a better manner in the main DbbView.
 */
public class OTDbbView extends DbbView implements ObjectContainer, ObjectSelector {
  /**
   * Used only to trace selection events.
   */
  private static Logger stdlog_ = Logger.getLogger( OTDbbView.class );

  // The support for listeners is done through a simple EventListenerList for now.
  private EventListenerList listenerList_ = new EventListenerList();

  /**
   * Column positions used to read the id and type of a row. The one-argument constructor keeps 0
   * and 1.
   */
  private int OB_ID_COL = 0;

  private int TYPE_COL = 1;


  // Constructors
  public OTDbbView( DbbSqlEngine engine,
                    boolean showResetButton,
                    boolean showQueryButton,
                    boolean showSortButton,
                    int obIdCol,
                    int typeCol
                    ) {
    super( engine );
    // Ids and types are read by position, so these must match the query's column order.
    OB_ID_COL = obIdCol;
    TYPE_COL = typeCol;
    if ( !showSortButton ) {
      hideSortButton();
    }
    // The count and stop buttons are always hidden
    hideCountButton();
    hideStopButton();
    if ( !showResetButton ) {
      hideResetButton();
    }
    if ( !showQueryButton ) {
      hideQueryButton();
    }
    /**
     * This should avoid the user from changing the order of the columns. This is ok because
     * the columns are used potentially twice inside the frame. Once by the FilterTable and then
     * by the DbbView to identify the IDs and type of the selected rows. Anyway we need a
     * a more general framework for the ObjectContainer that is independant of table
     * columns and not based on IDs any more.
     */
    summaryTable_.getTable().getTableHeader().setReorderingAllowed( false );

  }


  // Creates the ListListener separately so that it can be added once the table has been filled.
  public void createDefaultListListener() {
    // Called separately so that selection events only start once the table holds rows.
    addListSelectionListener( new OTDbbView.ListListener( summaryTable_.getTable() ) );
  }

  // Constructor
  public OTDbbView( DbbSqlEngine engine ) {
    // Keeps the default id/type columns 0 and 1 and leaves all buttons as DbbView sets them.
    super( engine );
  }

  /**
   * This is called when a query is started.
   */
  public void sqlStartAction() {
    super.sqlStartAction( new DbbQueryStarted( this ) );
  }

  /**
   * Uses the inherited sort handling.
   */
  public void tableSortAction( DbbTableSortEvent evt ) {
    super.tableSortAction( evt );
  }

  /**
   * These operations act on the current summary table view immediately.
   */
  public void removeRows( int[] rowIndices ) {
    summaryTable_.removeRows( rowIndices );
  }

  public void moveUpRows( int[] rowIndices ) {
    summaryTable_.moveUpRows( rowIndices );
  }

  public void moveToTop( int[] rowIndices ) {
    summaryTable_.moveToTop( rowIndices );
  }

  public void setValueAt( Object val,
                          int row,
                          int col ) {
    summaryTable_.getModel().setValueAt( val, row, col );
  }

  public void moveDownRows( int[] rowIndices ) {
    summaryTable_.moveDownRows( rowIndices );
  }

  public Object getValueAt( int row,
                            int col ) {
    // Always returns the cell's text, which is why callers cast to String and parse ids. A null
    // cell throws NullPointerException.
    return super.getValueAt( row, col ).toString();
  }


  /**
   * Returns the first row whose column parses to id, or -1 if none does. Parsing goes through
   * Integer, so a non-numeric cell, or a value outside int range, throws NumberFormatException.
   */
  public int getRowForId( long id, int columnIndex ) {
    int rows = summaryTable_.getRows();
    for ( int i = 0; i < rows; i++ ) {
      if ( ( new Integer( (String) getValueAt( i, columnIndex ) ) ).longValue() == id ) {
        return i;
      }
    }

    return -1;
  }

  /**
   * The type code is compared case-insensitively: "O" gives ObservationBlock and "C" gives
   * CalibrationBlock. A matching row with any other code is skipped, and null is returned if
   * nothing matches.
   */
  public Class getClassForId( long id ) throws NullPointerException {
    int rows = summaryTable_.getRows();
    Integer currentId;
    String currentType;

    for ( int i = 0; i < rows; i++ ) {
      currentId = new Integer( (String) getValueAt( i, getObIdIndex() ) );
      currentType = (String) getValueAt( i, getObTypeIndex() );

      if ( currentId.longValue() == id ) {
        if ( currentType.equalsIgnoreCase( "O" ) ) {
          return ObservationBlock.class;
        } else if ( currentType.equalsIgnoreCase( "C" ) ) {
          return CalibrationBlock.class;
        }
      }
    }

    return null;
  }

  public void selectAllObjects() {
    ListSelectionModel selectionModel = summaryTable_.getTable().getSelectionModel();

    /*
     * Stop editing before changing the selection interval (otherwise the
     * editing was somehow canceled!)
     */
    CellEditor editor = summaryTable_.getTable().getCellEditor();

    if ( editor != null ) {
      editor.stopCellEditing();
    }

    // On an empty table this asks for the interval 0..-1. DefaultListSelectionModel ignores an
    // interval with a -1 end, so nothing is selected.
    selectionModel.addSelectionInterval( 0, summaryTable_.getModel().getRowCount() - 1 );
  }

  public Container getTopLevelAncestor() {
    return summaryTable_.getTable().getTopLevelAncestor();
  }

  /**
   * Returns an array of all Ids from the selected rows. These Ids can
   * be used by the Config to retrieve the Observation- or CalibrationBlock.
   */
  public Long[] getAllSelected() {
    // The result has one entry per selected row, in selection order, and is empty when nothing is
    // selected. Here the type must equal "O" exactly; any other code is treated as a calibration
    // block.
    int selectedRows[] = getSelectedRows();
    Long[] ids = new Long[ selectedRows.length ];

    Integer dbid;
    for ( int i = 0; i < selectedRows.length; i++ ) {
      dbid = new Integer( getValueAt( selectedRows[ i ], this.getObIdIndex() ).toString() );
      if ( ( (String) getValueAt( selectedRows[ i ], this.getObTypeIndex() ) ).equals( "O" ) ) {
        ids[ i ] = new Long( Config.getCfg().tableToUniqueId( dbid.longValue(),
                                                              ObservationBlock.class
                                                              )
                             );
      } else {
        ids[ i ] = new Long( Config.getCfg().tableToUniqueId( dbid.longValue(),
                                                              CalibrationBlock.class
                                                              )
                             );
      }
    }

    return ids;
  }

  /**
   * Returns the Id only of the selected observation block. This Id can
   * be used by the Config to get the observation or calibration block.
   */
  public Long getSelected() {
    // -1 is the "nothing selected" sentinel and is returned without conversion. Callers test for
    // it before looking up a class.
    int selected = getSelectedRow();

    if ( selected == -1 ) {
      return new Long( selected );
    }

    // The table shows the raw database id. tableToUniqueId turns it into the unique id for the
    // block's class.
    Integer currentId = new Integer( getValueAt( selected, getObIdIndex() ).toString() );
    Class objectClass;
    String currentType = (String) getValueAt( selected, getObTypeIndex() );

    // Here the type is compared case-insensitively. Anything other than "O" is taken as a
    // calibration block.
    if ( currentType.equalsIgnoreCase( "O" ) ) {
      objectClass = ObservationBlock.class;
    } else {
      objectClass = CalibrationBlock.class;
    }

    return new Long( Config.getCfg().tableToUniqueId( currentId.longValue(),
                                                      objectClass
                                                      )
                     );
  }

  public Media getMedia() {
    return Media.DBASE;
  }

  /**
   * Returns the unique Ids of all rows in the table.
   */
  public Long[] getAll() {
    // Covers every row of the table, selected or not, in row order.
    int rows = getTable().getRows();
    Long[] ids = new Long[ rows ];
    Integer dbid;

    for ( int i = 0; i < rows; i++ ) {
      dbid = new Integer( getValueAt( i, this.getObIdIndex() ).toString() );
      if ( ( (String) getValueAt( i, this.getObTypeIndex() ) ).equals( "O" ) ) {
        ids[ i ] = new Long( Config.getCfg().tableToUniqueId( dbid.longValue(),
                                                              ObservationBlock.class
                                                              )
                             );
      } else {
        ids[ i ] = new Long( Config.getCfg().tableToUniqueId( dbid.longValue(),
                                                              CalibrationBlock.class
                                                              )
                             );
      }
    }

    return ids;
  }

  /**
   * Retrieve the Observation Block for the selected row in the table.
   * The selection happens according to the currently selected Row.
   * If no row is selected null is returned.
   */
  public BusinessObject getDisplayedObject() {
    // Returns null when nothing is selected, or after a lookup failure has been announced in a
    // dialog over the table.
    Long id = getSelected();

    if ( id.longValue() == -1 ) {
      return null;
    }

    ObjectManager objMgr = ObjectManager.getObjectManager();
    // The class is recovered from the unique id itself, not from the type column.
    Class objectClass = Config.getCfg().getClassFromId( id );

    try {
      return (CalibrationBlock) objMgr.getBusObj( Media.DBASE, id, objectClass );
    }
    catch ( ObjectNotFoundException e ) {
      ErrorMessages.announceNoObject( summaryTable_.getTable(), e );
    }
    catch ( ObjectIOException e ) {
      ErrorMessages.announceIOError( summaryTable_.getTable(), e );
    }

    return null;
  }

  /**
   * Retrieve the class of the Observation Block for the selected row in the table.
   * The selection happens according to the currently selected Row.
   */
  public Class getDisplayedObjectClass() {
    // Returns null when nothing is selected.
    Long id = getSelected();

    if ( id.longValue() == -1 ) {
      return null;
    }

    ObjectManager.getObjectManager();
    Class objectClass = Config.getCfg().getClassFromId( id );

    return objectClass;
  }

  public int getObIdIndex() {
    return OB_ID_COL;
  }

  public int getObTypeIndex() {
    return TYPE_COL;
  }

  /**
   * Notifies all registered listeners of a new selection. The class sent with the event is
   * the class of the currently displayed object.
   *
   * @param isAlias An boolean which indicate if the selected object is an alias for the real selected object.
   * @param isSelectDefault This indicate if the selected object is a default selected object.
   * @param numSelected The number of rows in the table
   */
  protected void fireObjectSelectionEvent( Media media,
                                           long obsBlkId,
                                           Class objectClass,
                                           boolean isAlias,
                                           boolean isSelectDefault,
                                           int numSelected ) {
    // The event's class always comes from the current selection, so it is null when no row is
    // selected.
    Object[] listeners = listenerList_.getListenerList();
    ObjectSelectionEvent event = null;
    Class objClass2 = getDisplayedObjectClass();

    event = new ObjectSelectionEvent( this, media, obsBlkId, objClass2, isAlias, isSelectDefault,
                                      numSelected );

    // EventListenerList stores (class, listener) pairs side by side, hence the step of 2 and the
    // read at i + 1. Listeners are called in the order they were added.
    for ( int i = 0; i < listeners.length; i += 2 ) {
      ( (ObjectSelectionListener) listeners[ i + 1 ] ).objectSelected( event );
    }
  }

  public void addObjectSelectionListener( ObjectSelectionListener l ) {
    listenerList_.add( ObjectSelectionListener.class, l );
  }

  public void removeObjectSelectionListener( ObjectSelectionListener l ) {
    listenerList_.remove( ObjectSelectionListener.class, l );
  }

  /**
   * Controller Implementation (called after a row was selected)
   */
  public class ListListener implements ListSelectionListener {
    JTable summaryTable_;

    public ListListener() {
      summaryTable_ = null;
    }

    public ListListener( JTable st ) {
      summaryTable_ = st;
    }

    // Fires a selection event for the selected row, or with id -1 when no valid row is selected.
    public void valueChanged( ListSelectionEvent evt ) {
      stdlog_.debug( "List Selection Event " + evt );
      // Skips intermediate events while the user drags or extends the selection, so listeners see
      // only the settled selection.
      if ( evt.getValueIsAdjusting() ) {
        return;
      }
      ListSelectionModel selectionModel = (ListSelectionModel) evt.getSource();
      int min = selectionModel.getMinSelectionIndex();
      // getSelected works from the selected row. min serves only as the range check below.
      Long obsBlkId = getSelected();
      long identifier = -1;
      // identifier stays -1 when the selection is empty or its first index is outside the model's
      // row range.
      if ( !selectionModel.isSelectionEmpty() ) {
        if ( ( min >= 0 ) && ( min < summaryTable_.getModel().getRowCount() ) ) {
          identifier = obsBlkId.longValue();
        }
      }
      if ( identifier != -1 ) {
        fireObjectSelectionEvent( Media.DBASE, identifier, Config.getCfg().getClassFromId( identifier ), false, true, summaryTable_.getModel().getRowCount() );
      } else {
        // With no valid id there is no class to look up, so ObservationBlock is sent to give
        // listeners a non-null class.
        fireObjectSelectionEvent( Media.DBASE, identifier, ObservationBlock.class, false, true, summaryTable_.getModel().getRowCount() );
      }
    }
  }
}
