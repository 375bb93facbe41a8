/*
 * Runs each request of a queue in turn on the calling thread. Every registered listener hears a
 * STARTED event before each request and a SUCCESS or FAILURE event after it. The request's own
 * status is set before the end event is sent, so listeners, and anything drawing the request, see
 * the outcome. An Exception from one request is caught and carried in the FAILURE event, and the
 * loop goes on. Anything thrown by a listener is not caught and ends the run.
 */
package org.renvivel.cpl.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Request;
import org.renvivel.cpl.jni.LibraryLoader;
import org.renvivel.cpl.jni.MessageListener;

/**
 * Executes the requests of a queue one after another, telling its listeners when each starts
 * and ends. A failing request is reported and the next one runs.
 */
public class RequestExecutor {

    private final List listeners_ = new ArrayList();

    public void addExecutionListener( ExecutionListener listener ) {
        listeners_.add( listener );
    }

    /**
     * Executes the requests of a queue, in order.
     *
     * @param  queue  requests
     * @param  loader  the loader of the recipe libraries
     * @param  listener  where the recipes' messages go
     */
    public void execute( RequestQueue queue, LibraryLoader loader,
                         MessageListener listener ) {
        for ( Request request : queue ) {
            fire( new ExecutionEvent( this, request, null,
                                      ExecutionEvent.Status.STARTED, null ),
                  true );
            ExecutionEvent end;
            try {
                FrameList products = request.execute( listener );
                request.setStatus( ExecutionEvent.Status.SUCCESS );
                end = new ExecutionEvent( this, request, products,
                                          ExecutionEvent.Status.SUCCESS, null );
            }
            catch ( Exception e ) {
                request.setStatus( ExecutionEvent.Status.FAILURE );
                end = new ExecutionEvent( this, request, null,
                                          ExecutionEvent.Status.FAILURE, e );
            }
            fire( end, false );
        }
    }

    private void fire( ExecutionEvent evt, boolean started ) {
        // Listeners are called from a copy of the list, so one that adds a listener while being
        // notified does not disturb this loop; the new listener hears only later events.
        for ( Iterator it = new ArrayList( listeners_ ).iterator();
              it.hasNext(); ) {
            ExecutionListener l = (ExecutionListener) it.next();
            if ( started ) {
                l.executionStarted( evt );
            }
            else {
                l.executionEnded( evt );
            }
        }
    }
}
