/*
 * An ordered list of requests that accepts duplicates and nulls. Being Iterable lets the executor
 * and the pool walk it with for-each, and contains compares by equals.
 */
package org.renvivel.cpl.gui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renvivel.cpl.Request;

/**
 * The requests to be executed, in the order they run.
 */
public class RequestQueue implements Iterable<Request> {

    private final List<Request> requests_ = new ArrayList<Request>();

    public void add( Request request ) {
        requests_.add( request );
    }

    public int size() {
        return requests_.size();
    }

    public Request get( int index ) {
        return requests_.get( index );
    }

    public boolean contains( Request request ) {
        return requests_.contains( request );
    }

    public Iterator<Request> iterator() {
        return requests_.iterator();
    }
}
