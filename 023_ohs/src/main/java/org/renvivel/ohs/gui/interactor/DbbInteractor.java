package org.renvivel.ohs.gui.interactor;

import java.awt.Component;

/**
 * Bridges between the DbbTreeTableView and its controller, allowing the
 * controller to be replaced by different implementations.
 *
 * <pre>
 *    Retrieves selected nodes
 *    Displays error messages to controller user, with aid of error handler
 *    Delegates minor user interface handling (disabling/enabling buttons)
 *    Delegates refreshes to the calling client controller
 * </pre>
 */
public interface DbbInteractor {

    /**
     * Returns an <code>Array</code> of <code>Integer</code>s representing
     * the database <code>Id</code>s of the nodes represented by the selected
     * rows in the <code>DbbTreeTableView</code> component.
     *
     * @return an <code>Array</code> of <code>Integer</code>s representing
     * the DB <code>Id</code>s of the selected nodes.
     */
    Integer[] getSelectedNodeIds();

    /**
     * Refreshes the view.
     * <p>
     * @throws Throwable any <code>Exception</code> or <code>Error</code>.
     */
    void refresh() throws Throwable;

    /**
     * Returns a delegate <code>Component</code> for the DbbTreeTableView.
     *
     * @return the <code>Component</code> in which to display the view
     */
    Component getComponent();

    /**
     * Enables or disables user execution of actions that may not be called on
     * multiply selected items.
     *
     * @param enabled whether the actions are enabled
     */
    void setActionsEnabled(final boolean enabled);

    /**
     * Displays the message together with the Throwable that caused it, so the user sees the error
     * details.
     */
    void displayErrorMessage(String msg, Throwable cause);

    /**
     * Displays a warning under its own title; unlike displayErrorMessage, it carries no cause.
     */
    void displayTitledWarning(String title, String message);
}
