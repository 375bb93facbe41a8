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
 * A panel which shows a date in three JComboBoxes: days of the
 * month, months and a user specified list of years.  By default
 * the year list holds only the current year.  The selected date is
 * accessible via the getSelectedDate() method.
 * 
 * NOTES:
 * Once a date has been set with setDate(), the day list follows the
 * number of days of the selected month and year.
 */

public class DateComboBox extends JPanel
{
  private static final Logger stdlog_ = Logger.getLogger( DateComboBox.class );

  /** Standard length (height) of component (not used) */
  private static final int STD_LENGTH = 10;

  /** Standard width of component (not used) */
  private static final int STD_WIDTH  = 210;

  /** List for days of any month*/
  private static Integer [] dayList_ = null;
  
  /** Max possible days in any month */
  private static final int MAX_DAYS = 31;


  /** List of days */
  private JComboBox day_;

  /** List of months */
  private JComboBox month_;
  /** List of years */
  private JComboBox year_;

  /** The date last set with setDate() */
  private Date date_;


  /** Gui has been set up with initial values */
  private boolean guiSet_ = false;

  /** Heading for combo box */
  private JLabel label_ = null;

  
  
  /** Constructor for date combo */
  public DateComboBox( String text)
   {
     this( STD_WIDTH , STD_LENGTH, text );     	    
   }  	

   /** Constructor for date combo */
  public DateComboBox( int width , int length, String text )
   {
     if ( text != null )
       label_ = new JLabel( text );
     // Must be false while the combos are filled. Adding the first item to an empty month or year
     // combo selects it and fires its listener, and assignDays must then leave the day list at 1 -
     // 31.
     guiSet_ = false;
     Dimension size = new Dimension( width , length );
     day_ = new JComboBox();
     month_ = new JComboBox();
     year_ = new JComboBox();

     Dimension days    = new Dimension(60,23);
     Dimension months  = new Dimension(60,23);
     Dimension years   = new Dimension(60,23);

     // Filled before any listener exists, so the day combo always holds 31 entries until setDate
     // runs.
     setMaxDayList();


     month_.addActionListener( new ActionListener()
       { 
         public void actionPerformed( ActionEvent evt )
         {
           assignDays();
         }  		
       } );

     setMonthList( DateConverter.getMonths() );

     year_.addActionListener( new ActionListener()
       { 
         public void actionPerformed( ActionEvent evt )
         {
           assignDays();
         }  		
       } );

     // Start and end are equal, so the year list holds only the current year. A date in another
     // year needs setYearList before setDate.
     setYearList( Calendar.getInstance().get ( Calendar.YEAR) ,
                  Calendar.getInstance().get( Calendar.YEAR) );

     this.setLayout( new BoxLayout( this , BoxLayout.X_AXIS ) );
     if ( label_ != null )
       add( label_ );
     add( day_ );
     add( month_ );
     add( year_ );
   }  	


    /**
      * Assigns the list of days to the day_ JComboBox for the
      * selected month and year.  Prior to the setting of the date
      * by setDate(), nothing is changed and the full range
      * 1 - 31 is kept.
      */
    protected void assignDays()
    {
       if ( guiSet_ )
       {
         String month = ( String ) month_.getSelectedItem();
         Integer year = ( Integer ) year_.getSelectedItem();

         Calendar cal = Calendar.getInstance();

         // Clearing first drops time and other fields. If month or year is null, the cleared
         // calendar stands at January 1970, so the list gets 31 days.
         cal.clear();
         
         if ( month != null && year != null ) { 
           // Day 1 makes the maximum refer to the chosen month, e.g. February 2024 gives 29 and
           // April gives 30.
           cal.set( year.intValue(), DateConverter.monthToCalendarMonth( month) , 1 );
         }
         setDayList( cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
       }
    }

    /** Changes the day_ list menu when the month changes
     *  @param daysForMonth - number of days offered for
     *  selection.
     */
    private void setDayList( int daysForMonth )
    {
      // The old day is reselected only if it is still offered. For example, 31 after a switch to a
      // 30-day month is not reselected.
      Integer currentSelection = ( Integer ) day_.getSelectedItem();
      Integer days[] = getDays( daysForMonth );
      day_.removeAllItems();
      for ( int i = 0 ; i < days.length ; i ++ )
        day_.addItem( days[ i ] ); 
      day_.setSelectedItem( currentSelection );
    }



    /** Sets the day_ list menu to the full range of days. */
    private void setMaxDayList( )
    {
      setDayList( MAX_DAYS );
    }

    /** unset all elements of combos */
    public void unSelect()
    {
       day_.setSelectedItem( null );
       month_.setSelectedItem( null );
       year_.setSelectedItem( null );
    }

    /**
    *  Method for setting up the data set to be used for the month menu.
    *  @param String months[] - List of months for selections.  This can
    *  be the short names of the months, long names of the months,
    *  or whatever you need.  The programmer is expected to set the month
    *  data in lock step with the day_ data set.
    */
    public void setMonthList( String months[] )
    {
       // Selected months are passed to DateConverter.monthToCalendarMonth, so the entries must be
       // names it accepts.
       String currentSelection = ( String ) month_.getSelectedItem();
       month_.removeAllItems();
       for ( int i = 0 ; i < months.length ; i ++ )
         month_.addItem( months[ i ] );
       month_.setSelectedItem( currentSelection );           
    }

   /** Builds the list of years from yearStart to yearEnd inclusive. */
    private Integer [] getYearsDetailedView( int yearStart , int yearEnd )
    {
      int yearDelta     = yearStart;
      // Example: 2020 to 2024 gives 1 + 2024 - 2020 = 5 entries. yearEnd equal to yearStart - 1
      // gives an empty list, and anything lower throws NegativeArraySizeException.
      int intervalRange = 1 + yearEnd - yearStart;
      Integer yearSet[] = new Integer[intervalRange];
      for ( int i = 0 ; i <= intervalRange - 1  ; i ++ )
       {
          yearSet[ i ] = new Integer( yearDelta );
          yearDelta++;
       }    	
     return ( yearSet );
    }

    /**
    *  Method for setting up the data set to be used for the year menu.
    *  The year list will have Integer values assigned to it to create
    *  the list.
    *  @param int yearStart - start year for list.
    *  @param int yearEnd - end year for list.
    */
    public void setYearList( int yearStart , int yearEnd )
    {
       Integer years[] = getYearsDetailedView( yearStart, yearEnd );
       Integer currentSelection = ( Integer ) year_.getSelectedItem();
       year_.removeAllItems();
       for ( int i = 0 ; i < years.length ; i ++ )
         year_.addItem( years[ i ] );
       year_.setSelectedItem( currentSelection );           
    }

   /** Static method for getting days for the max range allowed. */
   public static Integer [] getMaxDays()
   {
      return ( getDays( MAX_DAYS ) );
   }

    /**
     *   Returns an interval of days, from 1 to number of days.  The
     *   static array  is created once, the first time the method is
     *   called.
     */
    public static Integer [] getDays( int daysForMonth )
    {
       // Built once and shared by every instance. Callers get a new array holding the same Integer
       // objects.
       if ( dayList_ == null )
       {
         dayList_ = new Integer[MAX_DAYS];
         for ( int i = 0 ; i < MAX_DAYS ; i ++ )
           dayList_[ i ] = new Integer( i + 1 );
       }

       // Requests above 31 are clamped and logged. Zero yields an empty array, and a negative
       // count throws NegativeArraySizeException.
       if ( daysForMonth > MAX_DAYS )
       {
          stdlog_.error("No more than " + MAX_DAYS + " days in a month." +
             "  Requested " + daysForMonth + " days" );
          daysForMonth = MAX_DAYS;
       }

       Integer [] rangeList = new Integer[daysForMonth];
       for ( int i = 0 ; i < daysForMonth ; i ++ )
         rangeList[ i ] = dayList_[ i ];

       return ( rangeList );
    }


    /** Sets the combo boxes to the given date and adjusts the
    *  day_ JComboBox to the days of its month.
    */
    public void setDate( Date date )         
    {
       // Off during the update so the month and year selections below do not resize the day list.
       // It is turned on at the end so later user changes do.
       guiSet_ = false;
       DateContainer d = DateContainer.convertDate( date );
       Calendar cal = Calendar.getInstance();
       cal.setTime( date );
       // The day list is sized to the date's month before the day is selected, so day 31 of a
       // 31-day month can be chosen.
       setDayList( cal.getActualMaximum( Calendar.DAY_OF_MONTH ) );
       date_ = date;
       day_.setSelectedItem( new Integer( d.getDay() ) );
       // The string from DateContainer must equal an entry of the month list. Otherwise the month
       // selection stays as it was.
       month_.setSelectedItem( d.getMonth() );
       // A year outside the year list is not selected and the previous year remains.
       year_.setSelectedItem( new Integer( d.getYear() ) );

       guiSet_ = true;
    }



    /**
    * The contents of the day combo item for the month is returned.
    * If no item is selected, a zero is returned.  
    * @return numerical day
    */
    public Integer getDay()
    {
       Integer day = ( Integer ) day_.getSelectedItem();
       if ( day == null )
         day = new Integer( 0 );
       return ( day );
    }

     
    /**
    * The contents of the month combo item is returned.  
    * If no item is selected, a blank is returned.  
    * @return month
    */ 
    public String getMonth()
    {
       String month = ( String ) month_.getSelectedItem();
       if ( month == null )
          month = "";
       return ( month );
    }  	

    /**
    * The contents of the year combo item is returned.  
    * If no item is selected, a zero is returned.  
    * @return numerical year.
    */ 
    public Integer getYear()
    {
       Integer year = ( Integer ) year_.getSelectedItem();
       if ( year == null )
         year = new Integer( 0 );
       return ( year );
    }  	


    /**
    * Returns date string for the selected combo box fields.  
    * @return date as string
    */ 
    public String getSelectedDateString()
    {
      return ( DateConverter.dateToString( getSelectedDate() ) );
    }  	


    /**
    * Returns date long for the selected combo box fields.  
    * @return date as long 
    */ 
    public long getSelectedDateLong()
    {
      return ( DateConverter.dateToLong( getSelectedDate() ) );
    }


    /** Gets the current combo box entries day, month and year
    * and returns it as a date.
    * @return Date - current date
    */
    public Date getSelectedDate()
    {
       Integer day = ( Integer ) day_.getSelectedItem();
       String month = ( String ) month_.getSelectedItem();
       Integer year = ( Integer ) year_.getSelectedItem();
       Calendar cal = Calendar.getInstance();
   
       // Reset the date; important to do this first and not after you
       // do a set otherwise you will go whacking up your fields
 
       cal.clear();
         
       if ( day != null && month != null && year != null ) { 
         // The calendar is lenient. Before setDate the day list offers 1 - 31 for every month, so
         // 31 February 2023 gives 3 March 2023.
         cal.set( year.intValue(), DateConverter.monthToCalendarMonth( month) , day.intValue() );
       }
 


      return ( cal.getTime() );
    }
}
