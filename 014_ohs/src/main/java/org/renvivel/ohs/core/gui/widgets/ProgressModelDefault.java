/*
 * Each setter stores its value and calls fireChange, which builds one event from the current
 * value, minimum and maximum and hands it to every listener in the order they were added. No
 * setter checks the range, so values are stored and sent as given.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain ProgressModel: a value between a minimum and a maximum, and a message. Every
 * change is sent to the listeners as a ProgressModelEvent.
 */
public class ProgressModelDefault implements ProgressModel {

	private int min_;

	private int max_;

	private int value_;

	private String msg_;

	private final List<ProgressModelListener> listeners_ = new ArrayList<ProgressModelListener>();

	/**
	 * @param min the minimum, also the first value
	 * @param max the maximum
	 * @param msg the message shown with the progress
	 */
	public ProgressModelDefault(int min, int max, String msg) {
		min_ = min;
		max_ = max;
		value_ = min;
		msg_ = msg;
	}

	public int getMaximum() {
		return max_;
	}

	public int getMinimum() {
		return min_;
	}

	public int getValue() {
		return value_;
	}

	public void setMaximum(int n) {
		max_ = n;
		fireChange();
	}

	public void setMinimum(int n) {
		min_ = n;
		fireChange();
	}

	public void setValue(int n) {
		value_ = n;
		fireChange();
	}

	public String getMsg() {
		return msg_;
	}

	public void setMsg(String s) {
		msg_ = s;
		fireChange();
	}

	public void addChangeListener(ProgressModelListener l) {
		listeners_.add(l);
	}

	public void removeChangeListener(ProgressModelListener l) {
		listeners_.remove(l);
	}

	protected void fireChange() {
		// The message is not part of the event, so after setMsg listeners must read it through
		// getMsg.
		ProgressModelEvent e = new ProgressModelEvent(this, value_, min_, max_);
		// Iterating over a copy lets a listener add or remove listeners during notification
		// without a ConcurrentModificationException.
		for (ProgressModelListener l : new ArrayList<ProgressModelListener>(listeners_)) {
			l.modelChanged(e);
		}
	}
}
