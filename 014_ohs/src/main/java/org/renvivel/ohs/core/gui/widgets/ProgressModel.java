/*
 * Declares a progress source with a minimum, maximum, current value and status message, and lets
 * ProgressModelListener objects register for change notifications.
 */
package org.renvivel.ohs.core.gui.widgets;

public interface ProgressModel {
	public int getMaximum();
    public int getMinimum();
    public int getValue();
    public void setMaximum(int n);
    public void setMinimum(int n);
    public void setValue(int n);
    public String getMsg();
    public void setMsg(String s);
    public void addChangeListener(ProgressModelListener l);
    public void removeChangeListener(ProgressModelListener l);
}
