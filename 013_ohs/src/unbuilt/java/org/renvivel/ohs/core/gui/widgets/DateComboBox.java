package org.renvivel.ohs.core.gui.widgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DateContainer;
import org.renvivel.ohs.core.utilities.DateConverter;

/**
 * DateComboBox
 * Creates a combo box where you can enter the date
 */

public class DateComboBox extends JPanel
{
	private static final Logger stdlog_ = Logger.getLogger(DateComboBox.class);

    private static final int STD_LENGTH = 10;
    private static final int STD_WIDTH = 210;

    /**
     * Shared cache of the values 1 to 31, built on the first getDays call. Every returned day list
     * reuses these same Integer objects.
     */
    private static Integer[] dayList_ = null;
    private static final int MAX_DAYS = 31;

    private JComboBox day_;
    private JComboBox month_;
    private JComboBox year_;
    private Date date_;
    /**
     * Stays false until setDate completes, so assignDays ignores the month and year listeners
     * while the lists are filled or a date is applied. Adding items to an empty combo box selects
     * the first one, which already fires those listeners.
     */
    private boolean guiSet_ = false;
    
	private JLabel label_ = null;
	
	public DateComboBox(String label){
		this(STD_WIDTH, STD_LENGTH, label);
	}
	
    public DateComboBox(int width, int high, String title)
    {
		if (title != null){
			label_ = new JLabel(title);
		}
        guiSet_ = false;

        Dimension dim = new Dimension(width,high);

        // Create the gui items
        day_ = new JComboBox();
        month_ = new JComboBox();
        year_ = new JComboBox();
        
        Dimension adjDim = new Dimension(60,23);
        
        // Ensure all days are displayed in day_
        setMaxDayList();

		// Set month adjuster.  Assign new days to the day controler on
        // modifying the month/year
        month_.addActionListener(
            new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e){assignDays();}
            }
        );
        // Assign the months
		setMonthList(DateConverter.getMonths());        

        // Set year adjuster.  Assign new days to the day controler on
        // modifying the month/year
        year_.addActionListener(
                                new java.awt.event.ActionListener()
                                {
                                    public void actionPerformed(ActionEvent e){assignDays();}
                                }
        );
        // Assign the years
        setYearList(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR));
        
        // Add to panel
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        if (label_ != null){
        	this.add(label_);
        }
        this.add(day_);
        this.add(month_);
        this.add(year_);
    }

    
    // Setup the number of days in the month
    protected void assignDays()
    {
        if (guiSet_){
            // gets the current field selections
            String month = (String) month_.getSelectedItem();
            Integer year = (Integer) year_.getSelectedItem();
            // Work out how many days there are in a month/year
            Calendar cal = Calendar.getInstance();
            // With month or year unselected, the calendar stays cleared at January 1970, so the
            // list falls back to 31 days.
            cal.clear();
            if (month != null && year != null){
                cal.set(year.intValue(),
                        DateConverter.monthToCalendarMonth(month), 1);
            }
            // For example, February 2024 gives 29 and February 2023 gives 28.
            int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            setDayList(days);
        }
    }

    // Set the dayList to the defined number of days
    private void setDayList(int numDays)
    {
        // Get the current day
        Integer day = (Integer)day_.getSelectedItem();

        // Get the values list
        Integer[] dayList = getDays(numDays);
        day_.removeAllItems();
        for (int i=0; i<dayList.length; i++)
        {
            day_.addItem(dayList[i]);
        }

        // Set the old day
        day_.setSelectedItem(day);
    }

    // All of the possible day values
    private void setMaxDayList()
    {
        setDayList(MAX_DAYS);
    }

    // Removes all selections from the date
    public void unSelect()
    {
        day_.setSelectedItem(null);
        month_.setSelectedItem(null);
        year_.setSelectedItem(null);
    }
    /**
     * Set the list of selectable months
     * @param monthList
     */
    public void setMonthList(String[] monthList)
    {
        String month = (String)month_.getSelectedItem();
        month_.removeAllItems();
        for (int i=0; i<monthList.length; i++)
        {
            month_.addItem(monthList[i]);
        }
        // Keeps the previous month selected if it is still in the new list.
        month_.setSelectedItem(month);
    }

    // Builds the list of years from min to max inclusive
    private Integer[] getYearsDetailedView(int min, int max)
    {
        int minimum = min;
        int diff = max-min;
        // With min greater than max, the size is negative: max = min - 1 gives an empty list, and
        // anything lower throws NegativeArraySizeException. For example, 2020 to 2023 gives 4
        // entries.
        Integer[] years= new Integer[diff+1];
        for (int i=0; i<=diff; i++)
        {
            years[i] = new Integer(min);
            min++;
        }
        return years;
    }

    /**
     * Set the list of selectable years at run-time
     * @param startYear
     * @param endYear
     */
	public void setYearList(int startYear, int endYear)
    {
        Integer[] yearList = getYearsDetailedView(startYear, endYear);
        Integer year = (Integer)year_.getSelectedItem();
        year_.removeAllItems();

        for (int i=0; i<yearList.length; i++)
        {
            year_.addItem(yearList[i]);
        }
        // Keeps the previous year selected if it is still in the new range.
        year_.setSelectedItem(year);
    }

    // Return the maximum number of days
    public static Integer[] getMaxDays()
    {
        return getDays(MAX_DAYS);
    }

    // Return a list of days to select from
    public static Integer[] getDays(int max)
    {
        if (dayList_ == null)
        {
            dayList_ = new Integer[MAX_DAYS];
            for (int i=0; i<MAX_DAYS; i++){dayList_[i] = new Integer(i+1);}
        }
        // Requests above 31 are clamped and logged. A negative max still throws at the array
        // allocation.
        if (max > MAX_DAYS)
        {
            stdlog_.error("No more than " + MAX_DAYS + " days in a month.  Requested " + max + " days");
            max = MAX_DAYS;
        }

        Integer[] days = new Integer[max];
        for (int i=0; i<max; i++){days[i] = dayList_[i];}

        return days;
    }

    public void setDate(Date dateObj)
    {
        // Disables assignDays so that selecting the month and year below does not rebuild the day
        // list.
        guiSet_ = false;
        DateContainer dateFields = DateContainer.convertDate(dateObj);

        Calendar cal = Calendar.getInstance();
        cal.setTime(dateObj);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day list is sized from the new date before the day is selected, so for example 29
        // February is present to select.
        setDayList(daysInMonth);

        // Set the date
        date_ = dateObj;
        day_.setSelectedItem(new Integer(dateFields.getDay()));
        month_.setSelectedItem(dateFields.getMonth());
        year_.setSelectedItem(new Integer(dateFields.getYear()));
        guiSet_ = true;
    }

    // Return the date day component
    public Integer getDay()
    {
        Integer day = (Integer)day_.getSelectedItem();
        // An unselected day or year comes back as 0, and an unselected month as the empty string.
        if (day == null ) {day = new Integer(0);}

        return day;
    }

    // Return the date month component
    public String getMonth()
    {
        String month = (String)month_.getSelectedItem();
        if (month == null) {month="";}

        return month;
    }

    // Return the date year component
    public Integer getYear()
    {
        Integer year = (Integer)year_.getSelectedItem();
        if (year == null) {year = new Integer(0);}

        return year;
    }


    // Produces the formatted date string
    public String getSelectedDateString()
    {
        // Gets the current field selections
        Date dateObj = getSelectedDate();
        return DateConverter.dateToString(dateObj);
    }

    // Returns the selected date as a long
    public long getSelectedDateLong()
    {
        Date dateObj = getSelectedDate();
        return DateConverter.dateToLong(dateObj);
    }

    // Gets the selected Date object
    public Date getSelectedDate()
    {
        // gets the current field selections
        Integer day = (Integer)day_.getSelectedItem();
        String month = (String)month_.getSelectedItem();
        Integer year = (Integer)year_.getSelectedItem();

        // Build the date from the selected fields
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // If any field is unselected, the cleared calendar yields 1 January 1970, 00:00 local
        // time. Calendar is lenient by default, so a day past the month's end would roll into the
        // next month.
        if (day != null && month != null && year != null){
            cal.set(year.intValue(), DateConverter.monthToCalendarMonth(month), day.intValue());
        }
        Date dateObj = cal.getTime();
        return dateObj;
    }

}
