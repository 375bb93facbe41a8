/*
 * Swing panel for editing one time interval, given as a start and an end, each made of a date
 * picker plus an HH:mm time field, with labels for the time unit, an error message and a
 * conflicting interval. The constructor creates the widgets, then wires the listeners, then lays
 * the widgets out; both later steps need the widgets to exist. A change to any start or end field
 * runs fromDateUpdated or toDateUpdated. These combine date and time through getdate, move the
 * other end so the interval lasts at least an hour, ask the model for overlaps and report validity
 * to the listener. setDates fills the fields with checkValidity off, so those handlers do nothing;
 * addValidityListener must be called before the user edits, because the handlers call the listener
 * without a null check.
 */
package org.renvivel.ohs.gui.obsblock.timeinterval;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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
import org.jdesktop.swingx.JXDatePicker;
import org.jfree.data.gantt.Task;
import org.springframework.richclient.control.GradientPanel;

@SuppressWarnings("serial")
public class TimeIntervalEditorPanel extends GradientPanel {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(TimeIntervalEditorPanel.class);
    /**
     * Shared by every instance for both parsing and formatting times. Parsing "HH:mm" alone gives
     * that time on the epoch day in the default time zone, so getdate has to copy the day in from
     * a date picker.
     */
    private static final SimpleDateFormat shortTime = new SimpleDateFormat("HH:mm");

    private JXDatePicker fromPicker;
    private JFormattedTextField fromTimePicker;
    private JXDatePicker toPicker;
    private JFormattedTextField toTimePicker;
    /**
     * Turned off by setDates while it fills the fields, so the property-change handlers return at
     * once instead of shifting dates and checking overlaps on half-set values.
     */
    private boolean checkValidity = true;
    /**
     * Queried through checkForOverlaps for intervals that collide with the one being edited.
     */
    private ObTimeIntervalModel document;
    /**
     * Holds a single listener, replaced by each addValidityListener call; it is told true when no
     * overlap is found and false on an overlap or a past date.
     */
    private ValidityListener validityListener;
    private JLabel errorMessageTf;
    private JLabel conflictingTiTf;
    private JLabel unitMessageTf;

    public TimeIntervalEditorPanel(ObTimeIntervalModel document) {
	this.document = document;
	createComponents();
	addActions();
	createLayout();

    }

    private void createComponents() {
	MaskFormatter mask = null;
	try {
	    // Four digit slots around a fixed colon, so typing 0930 shows 09:30; if the mask cannot be
	    // built, the error is only logged and mask stays null.
	    mask = new MaskFormatter("##:##");
	    fromTimePicker = new JFormattedTextField(mask);
	    toTimePicker = new JFormattedTextField(mask);
	} catch (ParseException e) {
	    LOG.error(e);
	}

	final String DATE_FORMAT = "yyyy-MM-dd";

	DateFormatter dateFormatter = new DateFormatter(shortTime);
	dateFormatter.setAllowsInvalid(true);
	dateFormatter.setOverwriteMode(true);

	this.fromPicker = new JXDatePicker();
	this.fromPicker.setName("dateFromPicker");
	// Dates are shown and typed as year-month-day; the time part comes from the separate time
	// fields.
	this.fromPicker.setFormats(new DateFormat[] { new SimpleDateFormat(
		DATE_FORMAT) });

	fromTimePicker = new JFormattedTextField(mask);
	fromTimePicker.setName("txtFromTimePicker");
	fromTimePicker.setColumns(5);

	this.toPicker = new JXDatePicker();
	this.toPicker.setName("dateToPicker");
	this.toPicker.setFormats(new DateFormat[] { new SimpleDateFormat(
		DATE_FORMAT) });

	toTimePicker = new JFormattedTextField(mask);
	toTimePicker.setName("txtToTimePicker");
	toTimePicker.setColumns(5);

	// The placeholder is overwritten by showOverlap or cleared by setDates.
	errorMessageTf = new JLabel("placeholder text");
	errorMessageTf.setFont(errorMessageTf.getFont().deriveFont(Font.BOLD));
	errorMessageTf.setForeground(Color.red);
	errorMessageTf.setOpaque(false);
	errorMessageTf.setName("lblErrorMessageTf");
	conflictingTiTf = new JLabel(" 1970-01-21 14:57 .. 1970-01-21 12:34 ");
	conflictingTiTf.setForeground(Color.red);
	conflictingTiTf.setOpaque(false);
	conflictingTiTf.setName("lblConflictingTiTf");

	unitMessageTf = new JLabel("unit text");
	unitMessageTf.setFont(unitMessageTf.getFont().deriveFont(Font.BOLD));
	// The constructor text is replaced at once, so the label shows UT.
	unitMessageTf.setText("UT");
	unitMessageTf.setOpaque(false);
	unitMessageTf.setName("lblUnitMessageTf");
    }

    private void addActions() {
	// One listener serves both the start date picker and the start time field, so either change
	// reruns the same start logic; the end listener mirrors it.
	PropertyChangeListener fromDateChangeListener = new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		fromDateUpdated();
	    }
	};
	PropertyChangeListener toDateChangeListener = new PropertyChangeListener() {
	    @Override
	    public void propertyChange(PropertyChangeEvent evt) {
		toDateUpdated();
	    }
	};
	// JXDatePicker fires "date" when its date changes; JFormattedTextField fires "value" only when
	// an edit is committed, for example by commitAll, not on each keystroke.
	fromPicker.addPropertyChangeListener("date",
		fromDateChangeListener);
	fromTimePicker.addPropertyChangeListener("value",
		fromDateChangeListener);
	toPicker.addPropertyChangeListener("date",
		toDateChangeListener);
	toTimePicker.addPropertyChangeListener("value", toDateChangeListener);

	FocusListener pickerFocusListener = new FocusAdapter() {
	    public void focusGained(FocusEvent e) {
		super.focusGained(e);
		// Selection is deferred to the event queue so that it runs after the focus event has been
		// handled, which could otherwise reset the caret and drop the selection.
		EventQueue.invokeLater(new Runnable() {
		    @Override
		    public void run() {
			try {
			    // A date picker's editor is a JFormattedTextField, so this cast holds for both
			    // editors registered below.
			    JFormattedTextField picker = (JFormattedTextField) e
				    .getSource();
			    picker.selectAll();
			} catch (Exception e) {
			    LOG.error("", e);
			    Thread.interrupted();
			}
		    }

		});

	    }
	};
	fromPicker.getEditor().addFocusListener(pickerFocusListener);
	// Time fields get their own listener, which also restores the previous text when the typed
	// text does not parse.
	fromTimePicker.addFocusListener(new TimePickerCheck(fromTimePicker));
	toPicker.getEditor().addFocusListener(pickerFocusListener);
	toTimePicker.addFocusListener(new TimePickerCheck(toTimePicker));

    }

    private void createLayout() {
	setLayout(new GridBagLayout());
	setBorder(BorderFactory.createEmptyBorder(10, 10, 50, 10));
	setOpaque(false);

	GridBagConstraints constraints = new GridBagConstraints();
	// Rows 0 to 2 hold the unit, error and conflict labels across all three columns, with weighty
	// 1 so they take the spare vertical space.
	constraints.insets = new Insets(10, 20, 0, 15);
	constraints.gridy = 0;
	constraints.gridx = 0;
	constraints.gridwidth = 3;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.weightx = 1;
	constraints.weighty = 1.0D;
	add(unitMessageTf, constraints);
	constraints.gridy = 1;
	constraints.insets = new Insets(0, 20, 5, 15);
	add(errorMessageTf, constraints);
	constraints.gridy = 2;
	constraints.insets = new Insets(0, 20, 5, 15);
	add(conflictingTiTf, constraints);

	Insets col1 = new Insets(5, 30, 0, 10);
	Insets col2 = new Insets(5, 0, 0, 10);
	Insets col3 = new Insets(5, 0, 0, 30);

	constraints.insets = col1;
	constraints.gridwidth = 1;
	constraints.weighty = 0.0D;
	constraints.gridy = 3;
	constraints.gridx = 0;
	constraints.insets = col1;
	// Anchor 22 is GridBagConstraints.LINE_END, which right-aligns the caption next to its picker;
	// 21 below is LINE_START, which left-aligns the time field.
	constraints.anchor = 22;
	add(new JLabel("start: "), constraints);
	constraints.gridx = 1;
	constraints.insets = col2;
	constraints.anchor = GridBagConstraints.CENTER;
	add(fromPicker, constraints);
	constraints.gridx = 2;
	constraints.insets = col3;
	constraints.anchor = 21;
	add(fromTimePicker, constraints);

	constraints.gridy = 4;
	constraints.gridx = 0;
	constraints.insets = col1;
	constraints.anchor = 22;
	add(new JLabel("end: "), constraints);
	constraints.gridx = 1;
	constraints.insets = col2;
	constraints.anchor = GridBagConstraints.CENTER;
	add(toPicker, constraints);
	constraints.gridx = 2;
	constraints.insets = col3;
	constraints.anchor = 21;
	add(toTimePicker, constraints);
    }

    public Date getFromDate() {
	return getdate(shortTime, fromPicker, fromTimePicker);
    }

    public Date getToDate() {
	return getdate(shortTime, toPicker, toTimePicker);
    }

    /**
     * Parses the time text into a calendar on the epoch day, then overwrites year, month and day
     * from the date picker; for example, text 14:30 with a picked day D gives D at 14:30:00.000.
     * With no picked day, the parsed time is ignored and the current instant is returned and also
     * set into the picker. If the text does not parse, the error is logged and the current instant
     * is returned, so callers never get null.
     */
    private static Date getdate(SimpleDateFormat shortTime,
	    JXDatePicker datePicker, JFormattedTextField timePicker) {
	Date date = null;
	try {
	    Calendar timeCal = Calendar.getInstance();
	    timeCal.setTime(shortTime.parse(timePicker.getText()));

	    Calendar dateCal = Calendar.getInstance();
	    Date pickedDate = datePicker.getDate();
	    if (pickedDate != null) {
		dateCal.setTime(pickedDate);
		timeCal.set(Calendar.YEAR, dateCal.get(Calendar.YEAR));
		timeCal.set(Calendar.MONTH, dateCal.get(Calendar.MONTH));
		timeCal.set(Calendar.DAY_OF_MONTH, dateCal
			.get(Calendar.DAY_OF_MONTH));
		date = timeCal.getTime();
	    } else {
		date = new Date();
		datePicker.setDate(date);
	    }
	} catch (ParseException e) {
	    LOG.error(e, e);
	    date = new Date();
	}
	return date;
    }

    /**
     * The commits share one try, so a ParseException from one field skips the fields after it;
     * each successful commit may fire the property events that run the update handlers.
     */
    public void commitAll() {
	try {
	    this.fromPicker.commitEdit();
	    this.fromTimePicker.commitEdit();
	    this.toPicker.commitEdit();
	    this.toTimePicker.commitEdit();
	} catch (ParseException e) {
	    LOG.error(e, e);
	}
    }

    /**
     * Runs after a change to the start and adjusts only the end, never the start.
     */
    private void fromDateUpdated() {
	if (!checkValidity) {
	    return;
	}

	try {
	    Date from = getdate(shortTime, fromPicker, fromTimePicker);
	    Date to = getdate(shortTime, toPicker, toTimePicker);

	    // If the end is before the start, the end becomes the start plus 12 hours; for example,
	    // start 20:00 and end 18:00 on the same day give an end of 08:00 on the next day, a gap
	    // the one-hour check then leaves alone. Equal times are not "after", so they fall through
	    // to the one-hour check.
	    if (from.after(to)) {
		LOG.debug("from after to: forwarding to by 12 hours");
		to = new Date(from.getTime() + 12 * 60 * 60 * 1000);
		// The time text is set before the date so that, if setDate changes the date, the "date"
		// event it fires runs toDateUpdated with the new end time rather than the old one.
		toTimePicker.setText(shortTime.format(to));
		toPicker.setDate(to);
	    }

	    // Intervals shorter than an hour get an end time of start + 1 h. The end day follows,
	    // so start 23:30 gives "00:30" on the next day.
	    if (to.getTime() - from.getTime() < 60 * 60 * 1000) {
		LOG.debug("from and to within one hour: advancing to by one hour");
		toTimePicker.setText(shortTime.format(new Date(shortTime.parse(
			fromTimePicker.getText()).getTime()
			+ 60 * 60 * 1000)));
		toPicker.setDate(new Date(from.getTime() + 60 * 60 * 1000));
		// Re-read from the fields so the overlap check uses exactly the end that is now displayed.
		to = getdate(shortTime, toPicker, toTimePicker);
	    }

	    List<Task> overlappers = document.checkForOverlaps(from, to);

	    // Validity is sent first, and showOverlap may then send false for a past date, so the
	    // listener's last call is the one that decides.
	    validityListener.validityChanged(overlappers.isEmpty());
	    showOverlap(overlappers, from, to);
	} catch (ParseException e) {
	    LOG.error(e, e);
	}

    }

    /**
     * Mirror of fromDateUpdated that keeps the end and moves the start: a start after the end
     * becomes the end minus 12 hours, and a gap under an hour makes the start the end minus one
     * hour.
     */
    private void toDateUpdated() {
	if (!checkValidity) {
	    return;
	}

	try {
	    Date from = getdate(shortTime, fromPicker, fromTimePicker);
	    Date to = getdate(shortTime, toPicker, toTimePicker);

	    if (from.after(to)) {
		LOG.debug("from after to: winding back from by 12 hours");
		from = new Date(to.getTime() - 12 * 60 * 60 * 1000);
		// As in fromDateUpdated, the text is set before the date so that any fired "date" event
		// reads the new start time.
		fromTimePicker.setText(shortTime.format(from));
		fromPicker.setDate(from);
	    }

	    if (to.getTime() - from.getTime() < 60 * 60 * 1000) {
		LOG.debug("from and to within one hour: retreating from by one hour");
		// Sets the start to end − 1 h, day included, e.g. end 00:30
		// gives "23:30" on the previous day.
		fromTimePicker.setText(shortTime.format(new Date(shortTime.parse(
			toTimePicker.getText()).getTime()
			- 60 * 60 * 1000)));
		fromPicker.setDate(new Date(to.getTime() - 60 * 60 * 1000));
		from = getdate(shortTime, fromPicker, fromTimePicker);
	    }

	    List<Task> overlappers = document.checkForOverlaps(from, to);

	    validityListener.validityChanged(overlappers.isEmpty());
	    showOverlap(overlappers, from, to);
	} catch (ParseException e) {
	    LOG.error(e, e);
	}

    }

    /**
     * Shows only the first overlapping task, formatted with the UK locale as year-month-day HH:mm
     * .. year-month-day HH:mm and followed by a line separator.
     */
    private void showOverlap(List<Task> overlappers, Date from, Date to) {
	if (overlappers.isEmpty()) {
	    errorMessageTf.setText("");
	    conflictingTiTf.setText("");

	    // do not allow intervals in the past
	    if (from.before(new Date()) || to.before(new Date())) {
		LOG.debug("Date in the past!");
		errorMessageTf.setText("Date in the past!");
		conflictingTiTf.setText("");
		validityListener.validityChanged(false);
	    }

	} else {
	    errorMessageTf.setText("Conflicts with TI:");

	    StringBuilder builder = new StringBuilder();
	    Formatter formatter = new Formatter(builder, Locale.UK);

	    Task nextOverlpper = overlappers.get(0);
	    formatter.format("%1$tY-%1$tm-%1$td %1$tR .. %2$tY-%2$tm-%2$td %2$tR %n",
		    nextOverlpper.getDuration().getStart(), nextOverlpper
			    .getDuration().getEnd());

	    conflictingTiTf.setText(builder.toString());
	}
    }

    /**
     * Fills both ends without running the update handlers, so no overlap check or validity report
     * follows; the message labels are cleared and focus moves to the start date picker.
     */
    public void setDates(Date start, Date end) {
	checkValidity = false;

	fromPicker.setDate(start);
	fromTimePicker.setText(shortTime.format(start));

	toPicker.setDate(end);
	toTimePicker.setText(shortTime.format(end));

	checkValidity = true;

	errorMessageTf.setText("");
	conflictingTiTf.setText("");

	fromPicker.requestFocusInWindow();
    }

    public void addValidityListener(ValidityListener validityListener) {
	this.validityListener = validityListener;
    }

    /**
     * Focus listener for a time field that records the text when focus is gained and, when focus
     * is lost, restores that text if shortTime cannot parse the new text.
     */
    class TimePickerCheck implements FocusListener {
	private String originalValue;
	private JTextField textField;

	public TimePickerCheck(JTextField textField) {
	    this.textField = textField;
	}

	/**
	 * The field selects its whole text so that typing overwrites it.
	 */
	public void focusGained(FocusEvent e) {
	    textField.selectAll();
	    originalValue = textField.getText();
	}

	public void focusLost(FocusEvent e) {
	    try {
		shortTime.parse(textField.getText());
	    } catch (ParseException e2) {
		textField.setText(originalValue);
	    }
	}
    }

}
