/*
 * A checked exception with a message only: callers must catch or declare it, and it carries no
 * cause.
 */
package org.renvivel.dfs.services;

/**
 * Raised by the DFS services (association, image display) and their handlers when a request
 * cannot be carried out; the message tells what went wrong.
 */
public class ServiceException extends Exception {

    /**
     * @param message description of the failure
     */
    public ServiceException(String message) {
        super(message);
    }
}
