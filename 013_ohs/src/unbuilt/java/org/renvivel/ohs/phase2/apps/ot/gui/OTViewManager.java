package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.apps.ot.wizard.OrangModel;
import org.renvivel.ohs.phase2.orang.OBScheduleInfo;
import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

/**
 * This class manages the views in OT. It holds a vector of open QueueView
 * objects and keeps track of them.
 */
public class OTViewManager {
    /**
     * Start a logger.
     */
    private static Logger stdlog_ = Logger.getLogger(OTViewManager.class) ;

    private OTMainView otMainView = null ;
    /**
     * Open queue views, newest first because addQueueView inserts at index 0. getSelectedQueueView
     * and getSelectedQueue use a table row number as an index here, so row i must match element i.
     */
    private Vector queueViewMgrVector = new Vector() ;
    /**
     * Single shared instance returned by getOTViewMgr(); setInstance() can replace it at any time.
     */
    private static OTViewManager otViewMgr = new OTViewManager() ;

    /**
    *  This is the constructor.
    */
    protected OTViewManager () {
    }

    /** Get the OT view manager.
     * @return    The OTViewManager
     */
    public static OTViewManager getOTViewMgr() {
        return otViewMgr ;
    }

    /** Get the vector of open queue views.
     */
    public Vector getQueueViews() {
        return queueViewMgrVector ;
    }

    /** Set the OT view manager.
     * @param instance
     */
    public static void setInstance ( OTViewManager instance ) {
        otViewMgr = instance ;
    }

    /** Get the main window view.
     */
    public OTMainView getOTMainView () {
        return otMainView ;
    }

    /** Set the main window view.
     * @param otMainView
     */
    public void setOTMainView ( OTMainView otMainView ) {
        this.otMainView = otMainView ;
    }

    /** Get the open queue view matching the specified queue ID.
     * @param       queueId    The queue ID
     */
    public QueueView getQueueView ( long queueId ) {
        // Linear scan that returns the first view whose queue has this ID, or null when none does.
        for ( int i = 0 ; i < queueViewMgrVector.size() ; i++ ) {
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt ( i ) ;
            if ( mgr.getQueue().getId() == queueId )
                return mgr ;
        }
        return null ;
    }

    /** Get the open queue view associated with the currently selected queue.
     */
    public QueueView getSelectedQueueView() {
        if ( ! isQueueSelected() ) return null ;
        // When several rows are selected, only the first one counts.
        int[] selectedRows = otMainView.getSelectedRows() ;
        QueueView qvm = (QueueView) queueViewMgrVector.elementAt ( selectedRows[0] ) ;
        return qvm ;
    }

    /** Add the open queue view element to the top of the vector of open views.
     * @param queueView
     */
    public void addQueueView ( ObjectSelector queueView ) {
        // Inserting at the front shifts every existing view's index up by one.
        queueViewMgrVector.insertElementAt ( queueView, 0 ) ;
    }

    /** Show the object in its appropriate view. Only queues and mask queues
     * get a view.
     * @param busObj    The business object to show.
     * @param c         The class of the object.
     */
    public void showObject ( BusinessObject busObj, Class c ) {

        // Class.equals matches the exact class only, so subclasses of Queue other than MaskQueue
        // get no view.
        if ( c.equals ( Queue.class ) ||
                c.equals ( MaskQueue.class ) ) {
            QueueView queueView = new QueueView ( (Queue) busObj ) ;
            addQueueView ( queueView ) ;
            ((Queue) busObj).setUpdate ( false ) ;
        }
        if ( busObj instanceof Queue )
            ((Queue)busObj).setUpdate( false ) ;
    }

    /**
     * Shows a ranked queue. initRankedQueueView registers the view for query-terminated events, so
     * startQuery runs last, after the items are appended; the Rank Score column is added when that
     * query finishes. setUpdate(false) marks the new queue as unmodified.
     */
    public void showOrangObservableQueue ( Queue queue, VisiPlotOptions settings, OrangModel model, OBScheduleInfo[] obs, QueueItem[] queueItems ){
        QueueOrangView queueView = new QueueOrangView ( obs, model ) ;
        queueView.initRankedQueueView( queue,  settings ) ;
        
     
        addQueueView ( queueView ) ;
        queue.setUpdate ( false ) ;
        
        queueView.appendQueueItems( queueItems );
        queueView.getQueueItemsBView().startQuery();
;
    }
    
    /**
     * Shows a queue that is not observable. It is built with initQueueView, which registers no
     * query listener, so no Rank Score column is added. Only the OB IDs are passed on.
     */
    public void showOrangNotObservableQueue ( Queue queue, VisiPlotOptions settings, OrangModel model, OBScheduleInfo[] obs, QueueItem[] queueItems ){
        QueueOrangView queueView = new QueueOrangView ( obs, model ) ;
        queueView.initQueueView( queue,  settings ) ;
        
     
        addQueueView ( queueView ) ;
        queue.setUpdate ( false ) ;
        
        // An empty queueItems array gives an empty ID array and appends nothing.
        long[] queueItemsLong = new long[ queueItems.length];
        for ( int i = 0; i < queueItems.length; i++ ){
            queueItemsLong[i] = queueItems[i].getObId();
        }
        queueView.appendOB( queueItemsLong );
        queueView.getQueueItemsBView().startQuery();
;
    }
    /** 
     * Ask the user if they really want to quit and, if so, close all open
     * queues and exit OT. Any unsaved queues result in further admonition.
     */

    public void askAndQuit() {
        // Stays true when no queue needs closing, so the loops below never veto the exit.
        boolean quit = true ;
        int result = JOptionPane.showConfirmDialog ( otMainView,
            "Would you like to quit now ?", "Quit Now?",
            JOptionPane.YES_NO_OPTION ) ;
        if ( result != JOptionPane.YES_OPTION ) return ;
        // Close the modified queues.
        for (int i = queueViewMgrVector.size() - 1 ; i >= 0 ; i-- ) {
            QueueView qvm = (QueueView) queueViewMgrVector.elementAt ( i ) ;
            Queue queue = qvm.getQueue() ;
            if ( queue.isUpdate() ) {
                quit = qvm.closeQueue() ;
            }
            // If any close is refused, quitting stops here and the second pass does not run.
            if ( ! quit ) 
                break ;
        }
        if ( ! quit ) return ;
        // Close them all if necessary.
        for (int i = queueViewMgrVector.size() - 1 ; i >= 0 ; i-- ) {
            QueueView qvm = (QueueView) queueViewMgrVector.elementAt ( i ) ;
            quit = qvm.closeQueue() ;
            if ( ! quit ) 
                break ;
        }
        if ( ! quit ) return ;
        // Reached only when every closeQueue call returned true.
        System.exit ( 0 ) ;
    }

    /** Test if one or more queue is selected in the table view.
     */
    public boolean isQueueSelected() {
        int[] selectedRows = otMainView.getSelectedRows() ;

        // An empty selection means no queue is selected.
        if ( selectedRows.length == 0 ) return false ;
        return true ;
    }

    /** Test if the specified queue is open in the current OT session.
     * @param       queueId    The queue ID
     */
    public boolean isQueueOpen ( long queueId ) {
        for ( int i = 0 ; i < queueViewMgrVector.size() ; i++ ) {
            QueueView mgr = (QueueView) queueViewMgrVector.elementAt ( i ) ;
            if ( mgr.getQueue().getId() == queueId )
                return true ;
        }
        return false ;
    }

    /** Get the currently selected queue.
     */
    public Queue getSelectedQueue() {
        if ( ! isQueueSelected() ) return null ;
        int[] selectedRows = otMainView.getSelectedRows() ;
        QueueView qvm = (QueueView) queueViewMgrVector.elementAt ( selectedRows[0] ) ;
        return qvm.getQueue() ;
    }

    /** Forcibly close and dispose the queue view window without saving it,
     * and make the object manager forget the queue.
     * @param queue
     */
    public void forceQueueClose ( Queue queue ) {
        // A null queue, or one that is not open, is ignored without error.
        if ( queue == null ) return  ;
        if ( ! isQueueOpen( queue.getId() ) )
            return ;
        QueueView queueView = getQueueView( queue.getId() ) ;
        queueView.disposeNoSave() ;
         // The queue is dropped from the object manager's database cache after its view is
         // disposed without saving.
         ObjectManager.getObjectManager().forgetBusObj ( Media.DBASE,
            queue.getId(), Queue.class ) ;
    }

    /** Test if the specified queue is selected in the current OT session.
     * @param queue
     */
    public boolean isQueueSelected ( Queue queue ) {
        // Short-circuits, so getSelectedQueue is called only when a row is selected. The queue
        // argument must not be null.
        if ( isQueueSelected() &&
                getSelectedQueue().getId() == queue.getId() ) {
            return true ;
        }
        return false ;
    }
}
