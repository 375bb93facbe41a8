/*
 * Shows a status label beside a progress bar and acts as a listener, so that a model can push new
 * values into the bar through modelChanged. The bar's range comes from the constructor arguments
 * or is read once from a model, and after that it changes only through setMin or setMax.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.log4j.Logger;

public class ProgressPanel extends JPanel implements ProgressModelListener {

    private static final long serialVersionUID = 1L;
    // standard output logger.
	private static Logger stdlog_ = Logger.getLogger(ProgressPanel.class);
    
    private JLabel labelStatus;
    private JProgressBar progressBar;

	public ProgressPanel(int min, int max, String msg) {
		initComponents(min, max, msg);
	}

	/**
	 * Copies the model's minimum, maximum and message once. It does not add this panel as a
	 * listener, so the caller must register it for modelChanged to be called.
	 */
	public ProgressPanel(ProgressModel model) {
		initComponents(model.getMinimum(), model.getMaximum(), model.getMsg());
	}
	
	private void initComponents(int min, int max, String msg) {
		// GridLayout with no arguments puts the label and the bar in one row of equal-width cells,
		// in the order they are added.
		setLayout(new java.awt.GridLayout());
		labelStatus = new JLabel();
		progressBar = new JProgressBar(min, max);
		progressBar.setForeground(Color.LIGHT_GRAY.darker());
	    progressBar.setStringPainted(false);
	    progressBar.setOpaque(true);
		
		setMessage(msg);
			
        java.awt.GridBagConstraints gridBagConstraints;;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		add(labelStatus);
	    
        gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		add(progressBar);
	}


	public void setMessage(String msg) {
		labelStatus.setText(msg);
	}

	public void setMin(int min) {
		progressBar.setMinimum(min);
	}

	public void setMax(int max) {
		progressBar.setMaximum(max);
	}
	
	public void setValue(int value) {
		progressBar.setValue(value);	
	}

	/**
	 * Only the event's value is used. Its minimum and maximum are ignored, so the bar keeps its
	 * current range.
	 */
	public void modelChanged(ProgressModelEvent e) {
		stdlog_.debug("Set value to:" + e.getValue());
		setValue(e.getValue());
	}
}
