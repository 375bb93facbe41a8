/*
 * Swing panel with two HH:mm fields for the start and end of a time-of-day interval, checking on
 * each committed field value whether the range collides with other intervals in an
 * ObTimeIntervalModel. The field listeners and isValidInterval treat an end of 00:00 as 24:00 and
 * split a range whose start is after its end into a part from midnight and a part to midnight.
 * They then show the first conflict or a degenerate-range message in two red labels. Results go to
 * one ValidityListener, which must be registered before any check runs; setDates fills the fields
 * with the checks suspended.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.MaskFormatter;

import org.apache.log4j.Logger;
import org.jfree.data.gantt.Task;
import org.springframework.richclient.control.GradientPanel;

/**
 * A panel to edit/add a time interval
 * 
 */
public class SiderealTimeIntervalEditorPanel extends GradientPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(SiderealTimeIntervalEditorPanel.class);
	
	/**
	 * Parsing HH:mm alone gives a time on the epoch day in the default time zone, so field values
	 * and the 00:00 and 24:00 limits all compare on that same day; SimpleDateFormat is lenient by
	 * default, so 24:00 parses to midnight of the following day.
	 */
	private static final SimpleDateFormat shortTime = new SimpleDateFormat("HH:mm");

	private JFormattedTextField fromTimePicker;
	private JFormattedTextField toTimePicker;

	/**
	 * Cleared by setDates while it writes the fields, so the two update methods return without
	 * checking.
	 */
	private boolean checkValidity = true;
 
	private ObTimeIntervalModel document;
	private ValidityListener validityListener;
	private JLabel errorMessageTf;
	private JLabel conflictingTiTf;


	/**
	 * Create a {@link SiderealTimeIntervalEditorPanel}
	 */
	public SiderealTimeIntervalEditorPanel(final ObTimeIntervalModel document) {
		super();
		this.document = document;
		// Components must exist before addActions attaches listeners to them and createLayout
		// places them.
		createComponents();
		addActions();
		createLayout();
	}

	private void createComponents() {
		DateFormatter dateFormatter = new DateFormatter(shortTime);
		
		dateFormatter.setAllowsInvalid(true);
		dateFormatter.setOverwriteMode(true);

		MaskFormatter mask = null;
		MaskFormatter toMask = null;
		
		try {
			// Separate mask instances for the two fields; each forces two digits, a colon and two
			// digits.
			mask = new MaskFormatter("##:##");
			toMask = new MaskFormatter("##:##");
		} catch (ParseException e) {
			LOG.error(e);
		}

		fromTimePicker = new JFormattedTextField(mask);
		fromTimePicker.setName("txtFromTimePicker");
		fromTimePicker.setColumns(5);
		
		toTimePicker = new JFormattedTextField(toMask);
		toTimePicker.setName("txtToTimePicker");
		toTimePicker.setColumns(5);
		
		errorMessageTf = new JLabel("placeholder text");
		errorMessageTf.setFont(errorMessageTf.getFont().deriveFont(Font.BOLD));
		errorMessageTf.setForeground(Color.red);
		errorMessageTf.setOpaque(false);
		errorMessageTf.setName("lblErrorMessageTf");
		
		conflictingTiTf = new JLabel(" 1970-01-21 14:57 .. 1970-01-21 12:34 ");
		conflictingTiTf.setForeground(Color.red);
		conflictingTiTf.setOpaque(false);
		conflictingTiTf.setName("lblConflictingTiTf");

	}

	private void addActions() {


		
		PropertyChangeListener fromDateChangeListener = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				fromDateUpdated();
			}
		};
		
		PropertyChangeListener toDateChangeListener = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				toDateUpdated();
			}
		};
		

		// Checks run when the committed value property changes, not on each keystroke.
		fromTimePicker.addPropertyChangeListener("value", fromDateChangeListener);
		toTimePicker.addPropertyChangeListener("value", toDateChangeListener);
		
		// Keeps a field's text parseable across focus changes: it remembers the text when focus
		// arrives and puts it back if the text left behind does not parse as HH:mm.
		class TimePickerCheck implements FocusListener {

			private String originalValue;
			private JTextField textField;

			/**
			 * Constructor
			 * 
			 * @param textField
			 */
			public TimePickerCheck(JTextField textField) {
				this.textField = textField;
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Deferred to the event queue so the selection is made after the current focus
				// event has been handled; typing then overwrites the whole value.
				EventQueue.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							JFormattedTextField picker = (JFormattedTextField) e.getSource();
							picker.selectAll();
						} catch (Exception e) {
							LOG.error("", e );
							Thread.interrupted();
						}
					}
				});

				originalValue = textField.getText();
			}

			@Override
			public void focusLost(FocusEvent e) {

				// restore the previous text if the new one is not a valid time
				try {
					shortTime.parse(textField.getText());
				} catch (ParseException e2) {
					textField.setText(originalValue);
				}


			}

		}
		
		fromTimePicker.addFocusListener(new TimePickerCheck(fromTimePicker));
		toTimePicker.addFocusListener(new TimePickerCheck(toTimePicker));
		
	}

	/**
	 * Lay out components
	 */
	private void createLayout() {

		// Three-column grid: the error and conflict labels span all columns in rows 0 and 1, and
		// the start and end rows put a caption in column 0 and the field in column 2.
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(10, 10, 50, 10));
		setOpaque(false);

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(10, 20, 0, 15);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.gridwidth= 3;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;

		add(errorMessageTf, constraints);

		// second row
		constraints.gridy = 1;
		constraints.insets = new Insets(0, 20, 5, 15);
		add(conflictingTiTf, constraints);


		Insets col1 = new Insets(5, 30, 0, 10);
		Insets col2 = new Insets(5, 0, 0, 10);
		Insets col3 = new Insets(5, 0, 0, 30);
		
		constraints.insets = col1;
		constraints.gridwidth = 1;
		// Form rows get no vertical weight, so extra height goes to the two message rows.
		constraints.weighty = 0;

		// Select Start date
		constraints.gridy = 2;
		constraints.gridx = 0;
		constraints.insets = col1;
		constraints.anchor = GridBagConstraints.LINE_END;
		
		add(new JLabel("start: "), constraints);

		constraints.gridx = 1;
		constraints.insets = col2;
		constraints.anchor = GridBagConstraints.CENTER;

		constraints.gridx = 2;
		constraints.insets = col3;
		constraints.anchor = GridBagConstraints.LINE_START;
		
		add(fromTimePicker, constraints);

		// Select End date
		constraints.gridy = 3;
		constraints.gridx = 0;
		constraints.insets = col1;
		constraints.anchor = GridBagConstraints.LINE_END;

		add(new JLabel("end: "), constraints);

		constraints.gridx = 1;
		constraints.insets = col2;
		constraints.anchor = GridBagConstraints.CENTER;

		constraints.gridx = 2;
		constraints.insets = col3;
		constraints.anchor = GridBagConstraints.LINE_START;

		add(toTimePicker, constraints);

	}

	/**
	 * Return the From {@link Date} constructed from the picked values
	 * 
	 * @return {@link Date}
	 */
	public Date getFromDate() {
		return getdate(shortTime, fromTimePicker);
	}

	/**
	 * Return the To {@link Date} constructed from the picked values
	 * 
	 * @return {@link Date}
	 */
	public Date getToDate() {
		return getdate(shortTime, toTimePicker);
	}

	/**
	 * On unparsable text the error is logged and the epoch instant is returned instead of null, so
	 * callers get a Date to compare.
	 */
	private static Date getdate(SimpleDateFormat shortTime, JFormattedTextField timePicker) {
		Date date = null;
		
		try {
			date = shortTime.parse(timePicker.getText());
		} catch (ParseException e) {
			LOG.error(e,e);
			date = new Date(0);
		}
		
		return date;
	}
	
	/**
	 * commit any edited values on the picker
	 */
	public void commitAll() {
		// Stops at the first field that fails to commit; the failure is only logged.
		try {
			fromTimePicker.commitEdit();
			toTimePicker.commitEdit();
		} catch (ParseException e) {
			LOG.error(e,e);
		}
	}

	/**
	 * Verify the start time
	 */
	private void fromDateUpdated() {

		if (!checkValidity) { return; }
		
		Date from = getdate(shortTime, fromTimePicker);
		Date to = getdate(shortTime, toTimePicker);
			
		List<Task> overlappers = null;
		
		try {
			// Parsed with shortTime so the limits fall on the same day-of-epoch as the fields,
			// 00:00 and 24:00.
			Date leftLimit = shortTime.parse("00:00");
			Date rightLimit = shortTime.parse("24:00"); // 24 hours
			
			// if to is at the left limit, treat it as 24:00
			if (to.equals(leftLimit)) {
				to = rightLimit;
			}

			// Example: 22:00..02:00 is checked as 00:00..02:00 and, only if that part is clear, as
			// 22:00..24:00; an end of 00:00 became 24:00 above, so 18:00..00:00 is checked as one
			// plain range.
			if (from.after(to)) {

				
				overlappers = document.checkForOverlaps(leftLimit, to);
				// Validity is reported for each part checked, so when the first part is clear the
				// report for the second part replaces it.
				validityListener.validityChanged(overlappers.isEmpty());
				showOverlap(overlappers , leftLimit, to);
				
				if (overlappers.isEmpty()) {
					// check the right side too ...
					
					overlappers = document.checkForOverlaps(from, rightLimit);
					validityListener.validityChanged(overlappers.isEmpty());
					showOverlap(overlappers , from, rightLimit);
				}
				
				
			} else {
				overlappers = document.checkForOverlaps(from, to);
				validityListener.validityChanged(overlappers.isEmpty());
				showOverlap(overlappers , from, to);
			}
		
		} catch (ParseException e1) {
			LOG.error(e1,e1);
		}
		
			

	}


	/**
	 * Verify the end period
	 */
	private void toDateUpdated() {

		// Runs the same checks as fromDateUpdated when the end field's value changes.
		if (!checkValidity) { return; }

		Date from = getdate(shortTime, fromTimePicker);
		Date to = getdate(shortTime, toTimePicker);
		
		List<Task> overlappers = null;
		
		try {
			Date leftLimit = shortTime.parse("00:00");
			Date rightLimit = shortTime.parse("24:00"); // 24 hours
			
			// if to is at the left limit, treat it as 24:00
			if (to.equals(leftLimit)) {
				to = rightLimit;
			}

			if (from.after(to)) {

				
				overlappers = document.checkForOverlaps(leftLimit, to);
				validityListener.validityChanged(overlappers.isEmpty());
				showOverlap(overlappers , leftLimit, to);
				
				if (overlappers.isEmpty()) {
					// check the right side too ...
					
					overlappers = document.checkForOverlaps(from, rightLimit);
					validityListener.validityChanged(overlappers.isEmpty());
					showOverlap(overlappers , from, rightLimit);
				}
				
				
			} else {
				overlappers = document.checkForOverlaps(from, to);
				validityListener.validityChanged(overlappers.isEmpty());
				showOverlap(overlappers , from, to);
			}
		
		} catch (ParseException e1) {
			LOG.error(e1,e1);
		}


	}



	/**
	 * Show overlap for the given from/to date 
	 * 
	 * @param overlappers 
	 * 
	 * @param from
	 * @param to
	 */
	private void showOverlap(List<Task> overlappers, Date from, Date to) {

		// With no overlap the labels are cleared, and then a range that is empty or covers the
		// whole day is still rejected and reported invalid.
		if (overlappers.isEmpty()) {
			errorMessageTf.setText("");
			conflictingTiTf.setText("");
			
			boolean isInvalid = isInvalidInterval(from, to);
			
			if (isInvalid) {
				LOG.debug("from equls to: Invalid time interval");

				errorMessageTf.setText("Invalid time interval!");
				conflictingTiTf.setText("");
				validityListener.validityChanged(false);
			}

			
		} else {
			errorMessageTf.setText("Conflicts with TI:");
			StringBuilder builder = new StringBuilder();
			Formatter formatter = new Formatter(builder, Locale.UK);
			
			// only the first conflicting interval is shown
			Task nextOverlpper = overlappers.get(0);
			// %tR gives 24-hour hours and minutes, e.g. "10:00 .. 12:00" followed by a line
			// separator.
			formatter.format("%1$tR .. %2$tR %n", 
					nextOverlpper.getDuration().getStart(),
					nextOverlpper.getDuration().getEnd());

			conflictingTiTf.setText(builder.toString());
			
		} 
		
	}

	
	/**
	 * Return true if from and to is the not valid interval
	 * 
	 * @param from
	 * @param to
	 * 
	 * @return boolean
	 */
	private boolean isInvalidInterval(Date from, Date to) {

		// Local result flag, separate from the field of the same name.
		boolean checkValidity = false;
		
		try {
			Date leftLimit = shortTime.parse("00:00");
			Date rightLimit = shortTime.parse("24:00"); // 24 hours
			
			// Rejects zero-length ranges and the whole day given either way round, 00:00..24:00 or
			// 24:00..00:00; a parse failure leaves the result false.
			if (from.equals(to)) {
				checkValidity = true;
			} else if (from.equals(leftLimit) && to.equals(rightLimit)) {
				checkValidity = true;
			} else if (from.equals(rightLimit) && to.equals(leftLimit)) {
				checkValidity = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return checkValidity;
	}



	/**
	 * Set the from and to text fields without triggering the validity check
	 * 
	 * @param start
	 * @param end
	 */
	public void setDates(Date start, Date end) {
		
		// Suspends fromDateUpdated and toDateUpdated for the two writes below.
		checkValidity = false;
		
		fromTimePicker.setText(shortTime.format(start));
		toTimePicker.setText(shortTime.format(end));
		
		checkValidity = true;
		
		errorMessageTf.setText("");
		conflictingTiTf.setText("");
		
		// Focus goes to the start field, where TimePickerCheck records its text and selects it.
		fromTimePicker.requestFocusInWindow();
	}



	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public void addValidityListener(ValidityListener validityListener) {
		this.validityListener = validityListener;
	}

	/**
	 * Runs the same split check as the field listeners, reports validity and updates the labels,
	 * then returns true only with no overlap and a range that isInvalidInterval accepts.
	 */
	public boolean isValidInterval() {
		Date from = getdate(shortTime, fromTimePicker);
		Date to = getdate(shortTime, toTimePicker);
			
		List<Task> overlappers = null;
		
		// Like the field listeners, this splits wrapping intervals and maps 00:00 to 24:00.
		Date checkFrom = from;
		// checkFrom and checkTo follow the part last checked, so the message and the degenerate
		// test use the same range as the overlap result.
		Date checkTo = to;
		try {
			Date leftLimit = shortTime.parse("00:00");
			Date rightLimit = shortTime.parse("24:00"); // 24 hours
			if (to.equals(leftLimit)) {
				to = rightLimit;
				checkTo = to;
			}
			if (from.after(to)) {
				checkFrom = leftLimit;
				overlappers = document.checkForOverlaps(leftLimit, to);
				if (overlappers.isEmpty()) {
					checkFrom = from;
					checkTo = rightLimit;
					overlappers = document.checkForOverlaps(from, rightLimit);
				}
			} else {
				overlappers = document.checkForOverlaps(from, to);
			}
		} catch (ParseException e) {
			LOG.error(e, e);
			// If the limits cannot be parsed, the range is checked unsplit.
			overlappers = document.checkForOverlaps(from, to);
		}
		validityListener.validityChanged(overlappers.isEmpty());
		showOverlap(overlappers , checkFrom, checkTo);
		
		boolean isValid = (overlappers == null || (overlappers != null && overlappers.isEmpty()))
				&& !isInvalidInterval(checkFrom, checkTo);
		return isValid;
	}


}
