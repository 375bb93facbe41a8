/*
 * Builds a two-column form holding a plot precision combo box and a printer name text area. The
 * combo lists a label for each fixed minute interval, or, when plot options are disabled, only the
 * label of the step from the application configuration. Precision goes in and out as a minute
 * count, which is turned into a label string and matched back against the fixed labels.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

public class MiscOptionsPanel extends JPanel

{
	private static final long serialVersionUID = 1L;

	private JPanel northPanel_;

	private JLabel precisionLabel_;
	private JComboBox precisionCombo_;

	private JLabel printerLabel_;
	private JTextArea printerEdit_;

	/**
	 * The minute intervals offered; getPrecision can only return one of these or -1.
	 */
	private static int[] precision = { 5, 10, 30, 60 };

	private static int defaultPrecisionIndex = 0;

	/**
	 * The panel with every plot precision offered.
	 */
	public MiscOptionsPanel()
	{
		this(false);
	}

	public MiscOptionsPanel(boolean disablePlotOptions)
	{
		initComponents(disablePlotOptions);

	}

	private void initComponents(boolean disablePlotOptions)
	{

		northPanel_ = new JPanel(new GridLayout(0, 2, 5, 5));

		precisionLabel_ = new JLabel();
		precisionCombo_ = new JComboBox();

		printerLabel_ = new JLabel();
		printerEdit_ = new JTextArea();

		setLayout(new BorderLayout());
		
		precisionLabel_.setText("Plot precision:");
		printerLabel_.setText("Printer:");
		precisionLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
		printerLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
		
		northPanel_.add(precisionLabel_);
		northPanel_.add(precisionCombo_);
		
		northPanel_.add(printerLabel_);
		northPanel_.add(printerEdit_);
		add(northPanel_, BorderLayout.NORTH);

		if(disablePlotOptions)
		{
			// Only the configured step is offered, so if it is not one of the fixed intervals,
			// getPrecision finds no match and returns -1.
			this.precisionCombo_.addItem(this.getLabel(OTAppConfig.getAppConfig().getStep()));
		}
		else
		{
			for (int i = 0; i < precision.length; i++)
			{
				this.precisionCombo_.addItem(getLabel(precision[i]));
			}
		}

	}

	private static String getLabel(final int prec)
	{
		return "1 per " + prec + " minutes";
	}

	public void setPrecision(int prec)
	{
		precisionCombo_.setSelectedItem(getLabel(prec));
	}

	/**
	 * Maps the selected label back to its minute count by comparing it with each fixed label; for
	 * example, "1 per 30 minutes" gives 30, while no selection or an unlisted label gives -1.
	 */
	public int getPrecision()
	{
		int rc = -1;
		String precStr = (String) precisionCombo_.getSelectedItem();
		for (int i = 0; i < precision.length; i++)
		{
			if (getLabel(precision[i]).equals(precStr))
			{
				rc = precision[i];
				break;
			}
		}

		return rc;
	}

	public void setPrinterName(String name)
	{
		printerEdit_.setText(name);
	}

	public String getPrinterName()
	{
		return printerEdit_.getText();
	}

	/**
	 * Always returns an empty string. Its only effect is to call setPrecision with the first
	 * interval, 5 minutes, when no known precision is selected.
	 */
	public String checkEntries()
	{
		if (getPrecision() == -1)
		{
			setPrecision(precision[defaultPrecisionIndex]);
		}

		return "";
	}
}
