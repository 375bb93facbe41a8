package org.renvivel.ohs.phase2.apps.ot.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides the <it>TreeViewClearer</it> class,
 * which clears the given view whenever
 * the list selection changes.
 */
class TreeViewClearer implements ListSelectionListener {

    private final TreeViewUpdate view;

    /**
     * Creates a new <it>TreeViewClearer</it> instance.
     */
    TreeViewClearer(TreeViewUpdate view) {
        this.view = view;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Every selection change, including intermediate adjusting events, clears the view by
        // passing null.
        view.updateView(null);
    }
}
