/*
 * Holds the requests waiting to run in a Swing list model that a display can show directly, plus a
 * separate record of the ones chosen for execution. Membership in the model goes by equals.
 * Selection goes by identity, in a map whose values only mark presence.
 */
package org.renvivel.cpl.gui;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.DefaultListModel;

import org.renvivel.cpl.Request;

/**
 * The pool of requests waiting to be executed, some of them selected for execution.
 */
public class RequestPool {

    /** The requests of the pool, in the order they came in. */
    final DefaultListModel items_ = new DefaultListModel();

    /** The selected requests. */
    private final Map selected_ = new IdentityHashMap();

    /**
     * @param  request  request to add at the end of the pool
     */
    public void add( Request request ) {
        items_.addElement( request );
    }

    /**
     * @param  request  request to take out of the pool
     */
    public void remove( Request request ) {
        // removeElement takes out only the first equal element; the selection entry goes too, so a
        // removed request is not counted as selected.
        items_.removeElement( request );
        selected_.remove( request );
    }

    public int size() {
        return items_.size();
    }

    public Request get( int index ) {
        return (Request) items_.get( index );
    }

    /**
     * @return  all the requests of the pool, in order
     */
    public RequestQueue getEntireQueue() {
        // Builds a fresh queue on each call, so later changes to the pool do not alter a queue
        // already handed out.
        RequestQueue queue = new RequestQueue();
        for ( int i = 0; i < items_.size(); i++ ) {
            queue.add( get( i ) );
        }
        return queue;
    }

    /**
     * Unselects every request.
     */
    public void clearAllSelected() {
        selected_.clear();
    }

    /**
     * Selects the requests of a queue that are in the pool.
     *
     * @param  queue  requests to select
     */
    public void setEnabledQueue( RequestQueue queue ) {
        for ( Request request : queue ) {
            // Requests not in the pool are ignored. Selections are added to, never replaced, so a
            // caller wanting an exact selection calls clearAllSelected first, as the display does.
            if ( items_.contains( request ) ) {
                selected_.put( request, Boolean.TRUE );
            }
        }
    }

    public boolean isSelected( Request request ) {
        return selected_.containsKey( request );
    }

    /**
     * @return  how many requests are selected
     */
    public int getNumberSelectedRequests() {
        // Counts distinct request objects, since the map is keyed by identity.
        return selected_.size();
    }
}
