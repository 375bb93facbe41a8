/*
 * Contract for showing a long task's progress: start with a title and min–max range (optionally
 * under a parent frame), advance it, complete it, switch to and from indeterminate display, and
 * handle cancellation.
 */
package org.renvivel.ohs.core.gui;

import java.awt.Component;

import javax.swing.JFrame;

public interface ProgressMon {
	
	public void startLongRunningTask(JFrame parent, String title, int min,  int max);
	public void startLongRunningTask(String title, int min,  int max);
	public void notchUpProgress(double amount);
	public void setProgressComplete();
	public boolean isOperationCancelled();
	public void cancel();
	public Component getComponent();
	public void enableCancel(boolean enable);
	public void showIndeterminate(String message);
	public void resumeDeterminateProgress();
	public void setTopFrame(JFrame frame);

}
