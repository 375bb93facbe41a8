/*
 * Lays out an optional label and three combo boxes for day, month name and year, and turns the
 * selection into a Date. Changing the month or year calls assignDays, which resizes the day list
 * to that month's length. This happens only after setDate has run once, because guiSet_ stays
 * false until then. Before that, the day list keeps all 31 entries.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.DateContainer;

/**
 * Provides a simple panel of comboboxes that allows a vlt user to select a date.
 * <p>
 */
public class DateComboBox extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger stdlog_ = Logger.getLogger(DateComboBox.class);

	private static final int STD_LENGTH = 10;

	private static final int STD_WIDTH = 210;

	/**
	 * Shared cache of the Integers 1 to 31. The first getDays call fills it, and every day list is
	 * sliced from it.
	 */
	private static Integer[] dayList_ = null;

	private static final int MAX_DAYS = 31;

	private JComboBox day_;

	private JComboBox month_;

	private JComboBox year_;

	private boolean guiSet_ = false;

	private JLabel label_ = null;

	/**
	 * Constructs an instance with the specified label.
	 * 
	 * @param label
	 *            The text to display in front of the combo boxes.
	 */
	public DateComboBox(String label) {
		this(STD_WIDTH, STD_LENGTH, label);
	}

	/**
	 * Constructs an instance providing the specified label.
	 * 
	 * @param width
	 *            Unused.
	 * @param high
	 *            Unused.
	 * @param title
	 *            The text to display in front of the combo boxes.
	 */
	public DateComboBox(int width, int high, String title) {
		if (title != null)
			label_ = new JLabel(title);
		guiSet_ = false;
		// Day
		day_ = new JComboBox();
		// month
		month_ = new JComboBox();
		// year
		year_ = new JComboBox();
		// The day list is filled before the listeners are attached. The month and year fills below
		// may still fire those listeners, but they do nothing yet because guiSet_ is false.
		setMaxDayList();
		month_.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				assignDays();
			}
		});
		setMonthList(Convert.getMonths());
		year_.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				assignDays();
			}
		});
		// Only the current year is offered until setYearList is called with a wider range.
		setYearList(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(
				Calendar.YEAR));

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		if (label_ != null)
			add(label_);
		add(day_);
		add(month_);
		add(year_);
	}

	protected void assignDays() {
		if (guiSet_) {
			String month = (String) month_.getSelectedItem();
			Integer year = (Integer) year_.getSelectedItem();
			Calendar cal = Calendar.getInstance();
			// Clearing first matters: with a null month or year the calendar stays at January
			// 1970, so the day list falls back to 31 entries. For example, February gives 29 days
			// in 2024 and 28 in 2023.
			cal.clear();
			if (month != null && year != null) {
				cal.set(year.intValue(), Convert.monthToCalendarMonth(month), 1);
			}

			int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			setDayList(days);
		}
	}

	private void setDayList(int numDays) {
		Integer day = (Integer) day_.getSelectedItem();
		Integer[] dayList = getDays(numDays);
		day_.removeAllItems();
		for (int i = 0; i < dayList.length; i++) {
			day_.addItem(dayList[i]);
		}
		// Puts back the day chosen before the refill. A day past the new count, such as 31 after
		// switching to April, is not in the list and so is not restored.
		day_.setSelectedItem(day);
	}

	private void setMaxDayList() {
		setDayList(MAX_DAYS);
	}

	/**
	 * Setting the month and year to null fires their listeners. Once setDate has run, assignDays
	 * then resets the day list to 31 entries.
	 */
	public void unSelect() {
		day_.setSelectedItem(null);
		month_.setSelectedItem(null);
		year_.setSelectedItem(null);
	}

	public void setMonthList(String[] monthList) {
		String month = (String) month_.getSelectedItem();
		month_.removeAllItems();
		for (int i = 0; i < monthList.length; i++) {
			month_.addItem(monthList[i]);
		}
		month_.setSelectedItem(month);
	}

	/**
	 * Builds the years from min to max inclusive, so 2020 and 2023 give four entries. A max below
	 * min - 1 gives a negative array size.
	 */
	private Integer[] getYearsDetailedView(int min, int max) {
		int diff = max - min;
		Integer[] years = new Integer[diff + 1];
		for (int i = 0; i <= diff; i++) {
			years[i] = new Integer(min);
			min++;
		}
		return years;
	}

	public void setYearList(int startYear, int endYear) {
		Integer[] yearList = getYearsDetailedView(startYear, endYear);
		Integer year = (Integer) year_.getSelectedItem();
		year_.removeAllItems();
		for (int i = 0; i < yearList.length; i++) {
			year_.addItem(yearList[i]);
		}
		year_.setSelectedItem(year);
	}

	public static Integer[] getMaxDays() {
		return getDays(MAX_DAYS);
	}

	/**
	 * Returns a new array holding the first max cached values. A max above 31 is logged and
	 * capped, so 40 yields 1 to 31, and a negative max gives a negative array size.
	 */
	public static Integer[] getDays(int max) {
		if (dayList_ == null) {
			dayList_ = new Integer[MAX_DAYS];
			for (int i = 0; i < MAX_DAYS; i++)
				dayList_[i] = new Integer(i + 1);
		}
		if (max > MAX_DAYS) {
			stdlog_.error("No more than " + MAX_DAYS + " days in a month.  Requested " + max
					+ " days");
			max = MAX_DAYS;
		}
		Integer[] days = new Integer[max];
		for (int i = 0; i < max; i++)
			days[i] = dayList_[i];
		return days;
	}

	public void setDate(Date dateObj) {
		// guiSet_ is cleared while selecting so the month and year listeners do not rebuild the
		// day list mid-update. The list is sized from dateObj's own month instead, and setting
		// guiSet_ afterwards turns the listeners on from then on.
		guiSet_ = false;
		DateContainer dateFields = DateContainer.convertDate(dateObj);
		// reset the day list to the number of days in the given month
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateObj);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		setDayList(daysInMonth);

		day_.setSelectedItem(new Integer(dateFields.getDay()));
		month_.setSelectedItem(dateFields.getMonth());
		year_.setSelectedItem(new Integer(dateFields.getYear()));
		guiSet_ = true;
	}

	/**
	 * When nothing is selected, getDay and getYear report 0 and getMonth reports an empty string,
	 * rather than null.
	 */
	public Integer getDay() {
		Integer day = (Integer) day_.getSelectedItem();
		if (day == null)
			day = new Integer(0);
		return day;
	}

	public String getMonth() {
		String month = (String) month_.getSelectedItem();
		if (month == null)
			month = "";
		return month;
	}

	public Integer getYear() {
		Integer year = (Integer) year_.getSelectedItem();
		if (year == null)
			year = new Integer(0);
		return year;
	}

	public String getSelectedDateString() {
		Date dateObj = getSelectedDate();
		return Convert.dateToSimpleFormatString(dateObj);
	}

	public long getSelectedDateLong() {
		Date dateObj = getSelectedDate();
		return Convert.dateToStarcatDate(dateObj);
	}

	public Date getSelectedDate() {
		Integer day = (Integer) day_.getSelectedItem();
		String month = (String) month_.getSelectedItem();
		Integer year = (Integer) year_.getSelectedItem();
		Calendar cal = Calendar.getInstance();
		// Unless all three boxes have a selection, the result is midnight on 1 January 1970 in the
		// default time zone. Otherwise it is midnight of the chosen day.
		cal.clear();
		if (day != null && month != null && year != null) {
			cal.set(year.intValue(), Convert.monthToCalendarMonth(month), day.intValue());
		}
		Date dateObj = cal.getTime();
		return dateObj;
	}
}
