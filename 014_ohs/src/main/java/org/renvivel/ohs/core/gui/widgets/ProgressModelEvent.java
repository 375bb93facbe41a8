/*
 * Carries a progress value and its range from a source to ProgressModelListener objects. The
 * fields are set only by the four-argument constructor and are only read after that.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.util.EventObject;

public class ProgressModelEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	private int currentValue;
    private int min;
    private int max;

    /**
     * With this constructor the value, minimum and maximum all stay at their default of zero.
     */
    public ProgressModelEvent(Object source) {
        super(source);
    }

    public ProgressModelEvent(Object source, int val, int min, int max) {
        super(source);
        currentValue = val;
        this.min = min;
        this.max = max;
    }

    public int getValue() {
        return currentValue;
    }

    public int getMinimum() {
        return min;
    }

    public int getMaximum() {
        return max;
    }
}
