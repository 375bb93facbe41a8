/*
 * Swing panel that collects a start time and the visibility-plot constraint choices as radio
 * buttons, four of which also have a text field for their value. The constructor lays out two grid
 * sub-panels and wires those four radios so that every change event, like every public setter,
 * goes through setEditable; a value field is therefore white and editable only while its radio is
 * selected. Callers should run checkEntries before reading values through the getters, because it
 * derives the end time, writes defaults into empty constraint fields and returns any error
 * messages.
 */
package org.renvivel.ohs.visiplot;

import java.awt.Color;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

import org.renvivel.ohs.phase2.visiplot.VisiPlotOptions;

public class PlotOptionsPanel extends javax.swing.JPanel
{
	
	/** Creates new form PlotOptionsPanel */
	public PlotOptionsPanel()
	{
		initComponents();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{//GEN-BEGIN:initComponents
		startTimeLabel_ = new javax.swing.JLabel();
		startTimeEdit_ = new javax.swing.JTextField();
		endTimeLabel_ = new javax.swing.JLabel();
		endTimeEdit_ = new javax.swing.JTextField();
		groupIdentOBsRadio_ = new javax.swing.JRadioButton();
		airMassConRadio_ = new javax.swing.JRadioButton();
		airMassConEdit_ = new javax.swing.JTextField();
		moonDistConRadio_ = new javax.swing.JRadioButton();
		moonDistConEdit_ = new javax.swing.JTextField();
		fliConRadio_ = new javax.swing.JRadioButton();
		fliConEdit_ = new javax.swing.JTextField();
		sunConRadio_ = new javax.swing.JRadioButton();
		sunConEdit_ = new javax.swing.JTextField();
		execTimeConRadio_ = new javax.swing.JRadioButton();
		columnHolder_ = new javax.swing.JLabel();
		timeIntervalConRadio_ = new javax.swing.JRadioButton();
		
		setLayout(new java.awt.BorderLayout());
		
		{
			// The two sub-panels must be added in this order, because the code further down
			// fetches them with getComponent(0) and getComponent(1); swapping these adds would put
			// the widgets into the wrong grid.
			javax.swing.JPanel panel1_ = new javax.swing.JPanel();
			// With three rows, GridLayout works out two columns for the five widgets added below:
			// start label and field, end label and field, then the group checkbox alone in the
			// last row.
			panel1_.setLayout(new java.awt.GridLayout(3, 2, 10, 0));
			add(panel1_, java.awt.BorderLayout.NORTH);
		}
		
		{
			javax.swing.JPanel panel3_ = new javax.swing.JPanel();
			// Six rows give two columns for the eleven widgets: four label and field pairs, then
			// time intervals beside the empty columnHolder_, then execution time alone in the last
			// row.
			panel3_.setLayout(new java.awt.GridLayout(6, 2, 10, 0));
			add(panel3_, java.awt.BorderLayout.CENTER);
			panel3_.setBorder(new javax.swing.border.TitledBorder("Constraints"));
			
		}
		
		startTimeLabel_.setText("Start Time:");
		startTimeLabel_.setFont(new java.awt.Font("Dialog", 1, 11));
		
		endTimeLabel_.setText("End Time (not implemented):");
		endTimeLabel_.setFont(new java.awt.Font("Dialog", 1, 11));
		
		// Only checkEntries writes the end time, so the field is read-only from the start.
		setEditable(endTimeEdit_, false);
		
		endTimeEdit_.setBackground(java.awt.Color.gray);
		
		
		
		groupIdentOBsRadio_.setText("group identical OBs");
		
		// The north panel is fetched by position because the earlier panel1_ variable was confined
		// to its block.
		java.awt.Container panel1_ = (java.awt.Container) getComponent(0);
		panel1_.add(startTimeLabel_);
		
		panel1_.add(startTimeEdit_);
		
		panel1_.add(endTimeLabel_);
		
		panel1_.add(endTimeEdit_);
		
		panel1_.add(groupIdentOBsRadio_);
		
		
		
		airMassConRadio_.setText("air mass");
		// Each change event re-reads isSelected, so the field's editability follows the radio. The
		// moon distance, lunar illumination and sun radios are wired the same way.
		airMassConRadio_.addChangeListener(
				new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				airMassConRadio_StateChanged(evt);
			}
		});
		// The variable is reused for the Constraints panel at index 1, and everything added from
		// here on lands in its grid.
		panel1_ = (java.awt.Container) getComponent(1);
		panel1_.add(airMassConRadio_);
		
		panel1_.add(airMassConEdit_);
		
		
		
		moonDistConRadio_.setText("moon distance");
		moonDistConRadio_.addChangeListener(
				new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				moonDistConRadio_StateChanged(evt);
			}
		});
		panel1_.add(moonDistConRadio_);
		
		panel1_.add(moonDistConEdit_);
		
		
		
		fliConRadio_.setText("fractional lunar ill.");
		fliConRadio_.addChangeListener(
				new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				fliConRadio_StateChanged(evt);
			}
		});
		panel1_.add(fliConRadio_);
		
		panel1_.add(fliConEdit_);
		
		
		sunConRadio_.setText("sun angle");
		sunConRadio_.addChangeListener(
				new javax.swing.event.ChangeListener()
		{
			public void stateChanged(javax.swing.event.ChangeEvent evt)
			{
				sunConRadio_StateChanged(evt);
			}
		});
		
		panel1_.add(sunConRadio_);
		
		panel1_.add(sunConEdit_);
		
		
		
		// Time intervals and execution time have no value field, so only their selection is ever
		// reported.
		timeIntervalConRadio_.setText("time intervals");
		panel1_.add(timeIntervalConRadio_);
		
		// This empty label takes the value column, which pushes execution time onto a row of its
		// own instead of next to time intervals.
		panel1_.add(columnHolder_);
		
		
		execTimeConRadio_.setText("execution time");
		panel1_.add(execTimeConRadio_);
		
	}//GEN-END:initComponents
	
	private void sunConRadio_StateChanged(javax.swing.event.ChangeEvent evt)
	{//GEN-FIRST:event_sunConRadio_StateChanged
		setEditable(sunConEdit_, sunConRadio_.isSelected());
	}//GEN-LAST:event_sunConRadio_StateChanged
	
	public void setStartTime(String st)
	{
		startTimeEdit_.setText(st);
	}
	
	public String getStartTime()
	{
		return startTimeEdit_.getText();
	}
	
	public String getEndTime()
	{
		return endTimeEdit_.getText();
	}
	
	public void setEndTime(String st)
	{
		endTimeEdit_.setText(st);
	}
	
	/**
	 * Sets the radio and syncs editability directly. A null value keeps the current text, so
	 * callers can change only the selection; the moon, lunar illumination and air mass setters
	 * behave the same.
	 */
	public void setSunConstraint(boolean b, String value)
	{
		sunConRadio_.setSelected(b);
		setEditable(sunConEdit_, b);
		if(value != null)
			sunConEdit_.setText(value);
		
	}
	
	public boolean sunConstraintSelected()
	{
		return sunConRadio_.isSelected();
	}
	
	/**
	 * Returns the raw, unvalidated text, which may be empty until checkEntries puts
	 * VisiPlotOptions.defaultSunCon there.
	 */
	public String getSunConstraint()
	{
		return sunConEdit_.getText();
	}
	
	private void fliConRadio_StateChanged(javax.swing.event.ChangeEvent evt)
	{//GEN-FIRST:event_fliConRadio_StateChanged
		setEditable(fliConEdit_, fliConRadio_.isSelected());
	}//GEN-LAST:event_fliConRadio_StateChanged
	
	public void setFLIConstraint(boolean b, String value)
	{
		fliConRadio_.setSelected(b);
		setEditable(fliConEdit_, b);
		if(value != null)
			fliConEdit_.setText(value);
		
	}
	
	public boolean fliConstraintSelected()
	{
		return fliConRadio_.isSelected();
	}
	
	public String getFLIConstraint()
	{
		return fliConEdit_.getText();
	}
	
	private void moonDistConRadio_StateChanged(javax.swing.event.ChangeEvent evt)
	{//GEN-FIRST:event_moonDistConRadio_StateChanged
		setEditable(moonDistConEdit_, moonDistConRadio_.isSelected());
	}//GEN-LAST:event_moonDistConRadio_StateChanged
	
	public void setMoonDistConstraint(boolean b, String value)
	{
		moonDistConRadio_.setSelected(b);
		setEditable(moonDistConEdit_, b);
		if(value != null)
			moonDistConEdit_.setText(value);
		
	}
	
	public boolean moonDistConstraintSelected()
	{
		return moonDistConRadio_.isSelected();
	}
	
	public String getMoonDistConstraint()
	{
		return moonDistConEdit_.getText();
	}
	
	
	private void airMassConRadio_StateChanged(javax.swing.event.ChangeEvent evt)
	{//GEN-FIRST:event_airMassConRadio_StateChanged
		setEditable(airMassConEdit_, airMassConRadio_.isSelected());
	}//GEN-LAST:event_airMassConRadio_StateChanged
	
	public void setAirMassConstraint(boolean b, String value)
	{
		airMassConRadio_.setSelected(b);
		setEditable(airMassConEdit_, b);
		if(value != null)
			airMassConEdit_.setText(value);
		
	}
	
	public boolean airMassConstraintSelected()
	{
		return airMassConRadio_.isSelected();
	}
	
	public String getAirMassConstraint()
	{
		return airMassConEdit_.getText();
	}
	
	public void setExecTimeConstraint(boolean b)
	{
		execTimeConRadio_.setSelected(b);
	}
	
	public boolean execTimeConstraintSelected()
	{
		return execTimeConRadio_.isSelected();
	}
	
	public void setTimeIntervalConstraint(boolean b)
	{
		timeIntervalConRadio_.setSelected(b);
	}
	
	public boolean timeIntervalConstraintSelected()
	{
		return timeIntervalConRadio_.isSelected();
	}
	
	
	public void setGroupIdentOBsConstraint(boolean b)
	{
		groupIdentOBsRadio_.setSelected(b);
	}
	
	public boolean groupIdentOBsConstraintSelected()
	{
		return groupIdentOBsRadio_.isSelected();
	}
	
	
	/**
	 * Returns every problem as newline-terminated messages joined together, or an empty string
	 * when all entries pass. It also writes to the form: the end time after a good start time, and
	 * defaults into empty constraint fields.
	 */
	public String checkEntries()
	{
		StringBuffer errorString = new StringBuffer("");
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The ParsePosition overload returns null instead of throwing when the text does not
		// match, and that null is the only failure checked here.
		Date date = format.parse(startTimeEdit_.getText(), new ParsePosition(0));
		// 43200000 ms is 12 × 3600 × 1000, so a start at 20:00:00 gives an end at 08:00:00 the
		// next day.
		if(date == null)
			errorString.append("Start time is not ISO format: yyyy-MM-dd'T'HH:mm:ss\n");
		else
			// end time is 12 hours after the start time
			setEndTime(format.format(new Date(date.getTime()+
					43200000L)));
		
		// An empty field is filled with VisiPlotOptions.useOBValue even when its radio is not
		// selected. Passing the current selection back leaves the radio and its editability as
		// they were.
		if(getAirMassConstraint().equals(""))
			setAirMassConstraint(airMassConstraintSelected(), VisiPlotOptions.useOBValue);
		if(airMassConstraintSelected())
		{
			String constraintValue = getAirMassConstraint();
			// Values for which isReadFromOB is true skip the range check. Any other text must pass
			// validDouble for 1.0 to 2.5, and the moon and lunar illumination checks below follow
			// the same pattern with their own ranges.
			if(!VisiPlotOptions.isReadFromOB(constraintValue))
				if(!VisiPlotOptions.validDouble(constraintValue, 1.0,
					2.5))
				errorString.append("Air Mass must be a number between 1.0 and " +
						2.5 + "\n");
		}
		
		if(getMoonDistConstraint().equals(""))
			setMoonDistConstraint(moonDistConstraintSelected(), VisiPlotOptions.useOBValue);
		if(moonDistConstraintSelected())
		{
			String constraintValue = getMoonDistConstraint();
			if(!VisiPlotOptions.isReadFromOB(constraintValue))
				if(!VisiPlotOptions.validDouble(constraintValue, 0.0,
					180.0))
				errorString.append("Moon Distance must be a number between 0.0 and 180.0.\n");
		}
		
		if(getFLIConstraint().equals(""))
			setFLIConstraint(fliConstraintSelected(), VisiPlotOptions.useOBValue);
		if(fliConstraintSelected())
		{
			String constraintValue = getFLIConstraint();
			if(!VisiPlotOptions.isReadFromOB(constraintValue))
				if(!VisiPlotOptions.validDouble(constraintValue, 0.0,
					1.0))
				errorString.append("Fraction Lunar Illum. must be a number between 0.0 and 1.0.\n");
		}
		// Sun differs from the three above: its empty default is VisiPlotOptions.defaultSunCon,
		// and the value is checked with validInteger against -25 to 0.
		if(getSunConstraint().equals(""))
			setSunConstraint(sunConstraintSelected(), VisiPlotOptions.defaultSunCon);
		if(sunConstraintSelected())
		{
			String constraintValue = getSunConstraint();
			if(!VisiPlotOptions.isReadFromOB(constraintValue))
				if(!VisiPlotOptions.validInteger(constraintValue, -25,
					0))
						errorString.append("Sunset angle must be an integer between -25 and 0.\n");
		}
		
		// Messages accumulate, so several bad fields are reported together in one string.
		return errorString.toString();
	}
	
	// Variables declaration//GEN-BEGIN:variables
	private javax.swing.JLabel startTimeLabel_;
	private javax.swing.JTextField startTimeEdit_;
	private javax.swing.JLabel endTimeLabel_;
	private javax.swing.JTextField endTimeEdit_;
	private javax.swing.JRadioButton groupIdentOBsRadio_;
	private javax.swing.JRadioButton airMassConRadio_;
	private javax.swing.JTextField airMassConEdit_;
	private javax.swing.JRadioButton moonDistConRadio_;
	private javax.swing.JTextField moonDistConEdit_;
	private javax.swing.JRadioButton fliConRadio_;
	private javax.swing.JTextField fliConEdit_;
	private javax.swing.JRadioButton sunConRadio_;
	private javax.swing.JTextField sunConEdit_;
	private javax.swing.JRadioButton execTimeConRadio_;
	/**
	 * Label with no text, used only to fill a grid cell.
	 */
	private javax.swing.JLabel columnHolder_;
	private javax.swing.JRadioButton timeIntervalConRadio_;
	// End of variables declaration//GEN-END:variables
	
	private void setEditable(JTextField textfield, boolean editable)
	{
		// Grey marks read-only fields and white marks editable ones, matching the look of the end
		// time field.
		textfield.setEditable(editable);
		if(editable)
			textfield.setBackground(Color.white);
		else
			textfield.setBackground(Color.gray);
	}
}
