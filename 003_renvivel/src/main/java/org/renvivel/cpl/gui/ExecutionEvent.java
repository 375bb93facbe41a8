package org.renvivel.cpl.gui;

import java.util.EventObject;

import org.renvivel.cpl.FrameList;
import org.renvivel.cpl.Request;

/**
 * An event indicating that a recipe execution has started or ended.
 * If it has ended, it is indicated whether the execution has succeeded
 * or failed.
 */
public class ExecutionEvent extends EventObject {

    /**
     * All fields are set once in the constructor, so the event itself never changes after
     * creation.
     */
    private final Request request_;
    private final FrameList outFrames_;
    private final Status status_;
    /**
     * Expected to be null except for FAILURE events, as the constructor documentation states.
     */
    private final Throwable error_;

    /**
     * Constructs a new event.
     *
     * @param  source   originator of the event
     * @param  request  execution request
     * @param  outFrames frames product of the execution
     * @param  status  SUCCESS, FAILURE or STARTED
     * @param  error   the execution error or null
     */
    public ExecutionEvent( Object source, Request request, FrameList outFrames,
                           Status status, Throwable error ) {
        super( source );
        request_ = request;
        outFrames_ = outFrames;
        status_ = status;
        error_ = error;
    }

    /**
     * Returns the request which is being executed.
     *
     * @return   request
     */
    public Request getRequest() {
        return request_;
    }

    /**
     * Returns the frames which resulted from a completing execution.
     *
     * @return   result frame list
     */
    public FrameList getOutputFrames() {
        return outFrames_;
    }

    /**
     * Returns the status of this execution.
     *
     * @return   STARTED, SUCCESS or FAILURE
     */
    public Status getStatus() {
        return status_;
    }

    /**
     * Returns the caught error which resulted from a failed execution.
     *
     * @return  error
     */
    public Throwable getError() {
        return error_;
    }

    /**
     * Defines the possible execution status values.
     */
    public static class Status {
        private final String name_;

        /**
         * Constructs a new status.
         *
         * @param  name  name for the new status
         */
        private Status( String name ) {
            name_ = name;
        }

        /**
         * Returns the constant's own name, such as "SUCCESS", for logging and display.
         */
        public String toString() {
            return name_;
        }

        /** STARTED execution. This state is entered when execution begins */
        public static final Status STARTED = new Status("STARTED");

        /** SUCCESS execution. This state is entered upon successful
         *  completion */
        public static final Status SUCCESS = new Status( "SUCCESS" );    

        /** FAILED execution. This state is entered upon exception throwing */
        public static final Status FAILURE = new Status( "FAILURE" );
    }
}
