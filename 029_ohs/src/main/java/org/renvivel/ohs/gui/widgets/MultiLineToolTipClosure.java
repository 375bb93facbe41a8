package org.renvivel.ohs.gui.widgets;

/**
 * Holds a reference to the owning tool tip.
 */
final class MultiLineToolTipClosure {
    /**
     * The owning tool tip, fixed at construction.
     */
    final MultiLineToolTip toolTip;

    MultiLineToolTipClosure(MultiLineToolTip toolTip) {
        this.toolTip = toolTip;
    }
}
