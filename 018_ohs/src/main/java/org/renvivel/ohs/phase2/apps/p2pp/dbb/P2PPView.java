package org.renvivel.ohs.phase2.apps.p2pp.dbb;

import java.awt.Container;

import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.p2pp.Persistence;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * <p>Title:The P2PPView </p>
 * <p>Description: This is the P2PP view of the object browser. It implements the Object Selectors
 * and Container structures used by the P2PP for passing the object selections amoong branches.
 *
 * </p>
 */

public class P2PPView extends DbbView implements ObjectContainer, ObjectSelector,
        org.renvivel.ohs.apps.ObjectContainer {

    /** The type of objects displayed in the table */
    private Class objType_;

    /** The listeners registered with this view */
    private EventListenerList listenerList_;

    /** The media we are associated to */
    private Media device_;

    /**
     * Class representing the selection listener that enables the listing of objects
     * on the database. Each table displays a differente object type
     */
    public class ListListener implements ListSelectionListener {
        /**
         * Stays null when the no-argument constructor is used, and valueChanged then fails on its
         * first use.
         */
        JTable summaryTable_ = null;

        /**
        * Creates a linstener associated to the given table
        * @param aTable The table associated to this listener
        */
        public ListListener(JTable aTable) {
            summaryTable_ = aTable;
        }

        public ListListener() {
        }

        /**
        * Whenever a new event is received, object selection events are fired
        * for the row selected by the user.
        * @param e The event fired by the selector
        */
        public void valueChanged(ListSelectionEvent e) {
            //Ignore extra messages.
            if (e.getValueIsAdjusting())
                return;
            // The source must be a ListSelectionModel; the cast fails for any other event source.
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            int firstIndex = lsm.getMinSelectionIndex();
            Long id=getSelected();

            // -1 marks "no valid row" and picks the observation block class below instead of a
            // class lookup.
            Long idOld=new Long(-1);
            if (!lsm.isSelectionEmpty()) {
                // The id is kept only when the lowest selected row is inside the model, which
                // guards against a stale index after a reload.
                if ((firstIndex>=0)&&(firstIndex<summaryTable_.getModel().getRowCount()))
                    idOld=id;

                // With a non-empty selection an event is sent here and again below, so listeners
                // get two events per selection.
                fireObjectSelectionEvent(Media.DBASE,
                                         idOld.longValue(),
                                         Config.getCfg().getClassFromId(idOld.longValue()),
                                         false,
                                         true,
                                         summaryTable_.getModel().getRowCount());

            }
            // A -1 id cannot be turned into a class by getClassFromId, so the observation block
            // class stands in.
            if (idOld.longValue()==-1)
                fireObjectSelectionEvent(Media.DBASE,
                                         idOld.longValue(),
                                         org.renvivel.ohs.dfs.ObservationBlock.class,
                                         false,
                                         true,
                                         summaryTable_.getModel().getRowCount());
            else
                fireObjectSelectionEvent(Media.DBASE,
                                         idOld.longValue(),
                                         Config.getCfg().getClassFromId(idOld.longValue()),
                                         false,
                                         true,
                                         summaryTable_.getModel().getRowCount());

        }

    }

    /**
     * Creates a default list listener for the objects of the provided type
     */
    public void createDefaultListListener() {
        // Registers on the table's own selection model, so the listener depends on summaryTable_
        // being set first.
        ListListener lst = new ListListener(summaryTable_.getTable());
        addListSelectionListener(lst);
    }

    /**
     * Creates the view for the given media
     * @param device The media the view is associated to
     * @param engine The sql engine object to make the queries
     */
    public P2PPView(Media device,DbbSqlEngine engine) {
        super(engine);
        device_=device;
        // Created here because the listener methods use it even before any listener is added.
        listenerList_ = new EventListenerList();
    }

    /**
     * Returns all objects in the table. Only one column (the first one) is
     * taken into account. This will return the full list of objects of the returned
     * rows in the table, as if they where all seelected
     * @return The Longs of the table
     */
    public Long[] getAll() {
        Class objClass;
        Config cfg = Config.getCfg();
        int rowNum = summaryTable_.getRowCount();

        Long res[] = new Long[rowNum];
        for (int ind = 0; ind < rowNum; ind++) {
            // Column 0 holds the table id as an Integer and column 1 holds the type flag; other
            // types there fail the casts.
            Integer tmpInt = (Integer) summaryTable_.getValueAt(ind, 0);
            // Any flag other than "O" is treated as a calibration block, including unknown values.
            objClass = ((String) getValueAt(ind, 1)).equalsIgnoreCase("O") ? org.renvivel.ohs.dfs.ObservationBlock.class : org.renvivel.ohs.dfs.CalibrationBlock.class;
            // Table ids are only unique within a type, so the class is combined in to give an id
            // unique across types.
            res[ind] = new Long(cfg.tableToUniqueId(tmpInt.longValue(), objClass));
        }

        return res;
    }

    /**
     * Selects all objects in the table.
     */
    public void selectAllObjects(){
            ListSelectionModel lsm= summaryTable_.getTable().getSelectionModel();
            CellEditor ce=summaryTable_.getTable().getCellEditor();
            // A pending cell edit is committed first so the selection change does not leave an
            // editor open.
            if (ce!=null)
              ce.stopCellEditing();
            // For an empty table this asks for the interval 0 to -1.
            lsm.addSelectionInterval(0,(summaryTable_.getModel().getRowCount()-1));
    }

    /**
     * Returns all the selected objects in the table. Only one column (the first one) is
     * taken into account.
     * @return The longs of the selected rows in the table.
     */
    public Long[] getAllSelected() {
        int[] ind = getSelectedRows();
        Class objClass;

        Long res[] = new Long[ind.length];
        Config cfg = Config.getCfg();
        for (int indr = 0; indr < ind.length; indr++) {
            Integer tmpInt = (Integer) getValueAt(ind[indr], 0);
            objClass = ((String) getValueAt(ind[indr], 1)).equalsIgnoreCase("O") ? org.renvivel.ohs.dfs.ObservationBlock.class : org.renvivel.ohs.dfs.CalibrationBlock.class;
            res[indr] = new Long(cfg.tableToUniqueId(tmpInt.longValue(), objClass));
        }

        return res;
    }

    /**
     * Returns the class associated with the provided id using the provided key
     * @param id The object id (table id+classname) to be found
     * @return The Class of the given id, or null when the id is not found in the table
     */
    public Class getClassForId(long id) throws NullPointerException {
        int rowNum = summaryTable_.getRowCount();
        Integer tmpInt = null;
        String tmpStr = null;
        for (int ind = 0; ind < rowNum; ind++) {
            tmpInt = (Integer) getValueAt(ind, 0);
            tmpStr = (String) getValueAt(ind, 1);
            // The raw table id is compared, not the unique id from getSelected, so callers must
            // pass the column 0 value.
            if (tmpInt.longValue() == id) {
                if (tmpStr.equalsIgnoreCase("O"))
                    return org.renvivel.ohs.dfs.ObservationBlock.class;
                else if (tmpStr.equalsIgnoreCase("C"))
                    return org.renvivel.ohs.dfs.CalibrationBlock.class;
            }
        }

        // Also reached when the row matches but the flag is neither "O" nor "C".
        return null;
    }

    /**
     * Returns the class of the object selected
     * @return The object type for the selected id
     */
    public Class getDisplayedObjectClass() {
        int ind = getSelectedRow();
        // No selection gives -1, so the bounds test returns null rather than reading a row.
        if ((ind < 0) || (ind >= getRows()))
            return null;

        String tmpStr = (String) getValueAt(ind, 1);
        if (tmpStr.equalsIgnoreCase("O"))
            return org.renvivel.ohs.dfs.ObservationBlock.class;

        return org.renvivel.ohs.dfs.CalibrationBlock.class;
    }

    /**
     * Returns the parent Folder of the listener
     * @return Null always
     */
    public Folder getFolder() {
        return null;
    }

    /**
     * Returns the parent media of the listener
     * @return The Media
     */
    public Media getMedia() {
        return device_;
    }

    /**
     * Instead of getting the object returns the object id of the selected row.
     * @return The dataId of the selected object
     */
    public Long getSelected() {
        // Any failure, such as no selection or a bad cell type, is swallowed and gives null.
        try {
            int ind = getSelectedRow();
            Integer tmpInt = (Integer) getValueAt(ind, 0);
            Class objClass;
            objClass = ((String) getValueAt(ind, 1)).equalsIgnoreCase("O") ? org.renvivel.ohs.dfs.ObservationBlock.class : org.renvivel.ohs.dfs.CalibrationBlock.class;
            return new Long(Config.getCfg().tableToUniqueId(tmpInt.longValue(), objClass));
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Gets the selected object from the database.
     * @return The object selected in the table
     */
    public BusinessObject getDisplayedObject() {
        BusinessObject selectedObject = null;
        Long tmpId = getSelected();
        Persistence per = Persistence.getInstance();
        try {
            // A null id means nothing is selected, so no database read is tried.
            if (tmpId != null)
                selectedObject = (BusinessObject) per.getBusObj(getMedia(), tmpId, Config.getCfg().getClassFromId(tmpId));
        } catch (ObjectNotFoundException onf) {
            // Lookup errors are reported to the user and null is returned instead of being thrown.
            ErrorMessages.announceIOError(getTable().getTable(), onf);
        } catch (ObjectIOException ooe) {
            ErrorMessages.announceIOError(getTable().getTable(), ooe);
        } // end of try-catch

        return selectedObject;
    }

    /**
     * Returns the Swing top level ancestor used by the panel (the table)
     * @return The top level ancestor
     */
    public Container getTopLevelAncestor() {
        return summaryTable_.getTable().getTopLevelAncestor();
    }

    /**
     * Sets the type of the object being displayed.
     * @param aType The object type
     */
    public void setDisplayedObjectClass(Class aType) {
        objType_ = aType;
    }

    protected void fireObjectSelectionEvent(Media theMedia,
                                            long objectId,
                                            Class objectClass,
                                            boolean selectionAdjusting,
                                            boolean selected,
                                            int totalNumberOfObject) {
        Object[] listeners = listenerList_.getListenerList();
        // Recreate the event at each call because each event is different.
        ObjectSelectionEvent objectSelectionEvent = null;
        // Get the displayed object class.
        Class displayedObjectClass = getDisplayedObjectClass();
        objectSelectionEvent = new ObjectSelectionEvent(this,
                                                        theMedia,
                                                        objectId,
                                                        displayedObjectClass,
                                                        selectionAdjusting,
                                                        selected,
                                                        totalNumberOfObject);
        // EventListenerList stores type and listener in pairs, so even slots hold the class and
        // odd slots the listener.
        for (int i = 0; i < listeners.length; i += 2) {
            ((ObjectSelectionListener) listeners[i + 1]).objectSelected(objectSelectionEvent);
        } // end of for (int i = 0; i < listeners.length; i+=2)
    }

    /**
    * Registers object selection listeners.
    * @param l The listener
    */
    public void addObjectSelectionListener(ObjectSelectionListener l) {
        listenerList_.add(ObjectSelectionListener.class, l);
    }

    /**
    * Removes object selection listeners.
    * @param l The listener
    */
    public void removeObjectSelectionListener(ObjectSelectionListener l) {
        listenerList_.remove(ObjectSelectionListener.class, l);
    }

}
