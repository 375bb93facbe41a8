/*
 * No-op base implementation of ProgressMon that subclasses override selectively. Every method
 * except setTopFrame just logs "method not implemented" at info level. getComponent returns null
 * and isOperationCancelled returns false, so a monitor that does not override them never reports
 * cancellation.
 */
package org.renvivel.ohs.core.gui;

import java.awt.Component;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class ProgressMonAbstract implements ProgressMon {
	
	/**
	 * The logger is keyed on the interface class, so every subclass logs under ProgressMon's name.
	 */
	final static protected Logger LOG = Logger.getLogger(ProgressMon.class);


	public void cancel() {
		LOG.info("method not implemented");
		
	}

	public Component getComponent() {
		LOG.info("method not implemented");
		return null;
	}

	public boolean isOperationCancelled() {
		LOG.info("method not implemented");
		return false;
	}

	public void notchUpProgress(double amount) {
		LOG.info("method not implemented");
		
	}

	public void setProgressComplete() {
		LOG.info("method not implemented");
	}
	
	/**
	 * This overload is not declared in ProgressMon, so callers holding only the interface type
	 * cannot reach it.
	 */
	public void setProgressComplete(String msg) {
		LOG.info("method not implemented");
		
	}

	public void startLongRunningTask(String title, int min, int max) {
		LOG.info("method not implemented");
	}

	public void showIndeterminate(String message) {
		LOG.info("method not implemented");
		
	}

	public void resumeDeterminateProgress() {
		LOG.info("method not implemented");
		
	}

	public void startLongRunningTask(JFrame parent, String title,
			int min, int max) {
		LOG.info("method not implemented");		
	}
	@Override
	public void setTopFrame(JFrame frame) {
		
	}
	@Override
	public void enableCancel(boolean b) {
		LOG.info("method not implemented");		
		
	}	

}
