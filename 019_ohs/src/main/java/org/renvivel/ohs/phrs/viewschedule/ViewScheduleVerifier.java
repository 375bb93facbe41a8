package org.renvivel.ohs.phrs.viewschedule;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.collections.CollectionUtils;
import org.renvivel.ohs.core.dbb.client.DbbVerifier;
import org.renvivel.ohs.core.dbb.client.DbbWidget;
import org.renvivel.ohs.core.utilities.DateConverter;
import org.renvivel.ohs.core.utilities.Period;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 *  Verifies the user input in the  'ViewSchedule' data Broker widgets.
 */
public class ViewScheduleVerifier extends DbbVerifier
{
    DbbWidget period_;
    DbbWidget fromDate_;
    DbbWidget toDate_;


  //TODO: fix up the JFrame for message and confirmation dialogs
  JFrame frame_;

    /**
     * Both fields are always checked, From before To; the result is always true because invalid
     * input is cleared in the widget rather than rejected.
     */
    public boolean verify() {
	verifyFromDate();
	verifyToDate();
	return true;
    }




    /**
     *  Constructor for the ViewScheduleVerifier object
     *
     *@param period    The DbbWidget defining the 'Period'
     *@param fromDate  The FromDate field
     *@param toDate    The ToDate field
     *@param frame     The frame used as parent of some dialogs
     */
    public ViewScheduleVerifier( DbbWidget period, 
				  DbbWidget fromDate,
				  DbbWidget toDate,
				 JFrame frame) 
    {
      period_ = period;
      fromDate_=fromDate;
      toDate_=toDate;
      frame_ = frame;
    }


  /**
   *  Checks the 'From Date' field; an invalid value is cleared and the
   *  widget action is fired.
   *
   *@return    always true
   */
  public boolean verifyFromDate()
  {
    String date=fromDate_.get();
    // The all-asterisk mask is treated the same as an empty field, so nothing is checked or shown.
    if("*** **, ****".equals(date))
      date="";
    if(!date.equals(""))
    {
      // The date is expected as three space-separated tokens: month, day with trailing comma, and
      // year, as in "Jan 05, 2004".
      String dateA[]=TextUtils.stringToStringArray(date," ",true);

      //checking the month
      Vector mons=new Vector();
      CollectionUtils.addAll(mons,DateConverter.getMonths());
      // The month token must be one of the names returned by DateConverter.getMonths(); anything
      // else clears the field.
      if(!mons.contains(dateA[0]))
      {
        JOptionPane.showMessageDialog(null,"The month in your 'From Date' format is invalid!\n It will not be included in the selection criterial for this query!");
        date="";
      }
      else if(dateA[1].indexOf("*")>=0) //the day is specified as '**'
      {
        // A wildcard day becomes the first of the month, keeping the comma so the rebuilt text
        // still fits the "MMM dd, yyyy" mask.
        dateA[1] = "01,";
        if(dateA[2].indexOf("*")>=0) //the year is specified as '****'
        {
          // A wildcard year is taken from the start date of the selected period; with no period
          // the field is cleared.
          String period=period_.get();
          if(period.equals(""))
          {
            JOptionPane.showMessageDialog(this.frame_.getContentPane(),"The 'Period' is not selected and your 'From Date' format is invalid!\n It will not be included in the selection criterial for this query!");
            date="";
          }
          else
          {
            // The period widget holds an integer period number; a non-numeric value throws
            // NumberFormatException here.
            Date date_ = Period.periodStartDateVal( Integer.parseInt(period) );
            Calendar c = Calendar.getInstance();
            c.setTime(date_);

            dateA[2]=String.valueOf(c.get(Calendar.YEAR));
          }
        }
        //the year value is specified
      }
      //the day value is specified

      if(!date.equals(""))
      {
        String dateMask="MMM dd, yyyy";
        // The possibly substituted tokens are joined again, and that joined text is what is
        // written back to the widget, e.g. "Mar **, ****" becomes "Mar 01, 2004".
        date=TextUtils.arrayToString(dateA," ",true);
        DateFormat df = new SimpleDateFormat(dateMask);
        try
        {
          stdlog_.debug(date);
          // The parsed value is discarded; parsing only checks that the text matches the mask.
          df.parse(date);
        }
        catch (ParseException pe)
        {
          JOptionPane.showMessageDialog(null,"The date is invalid and will not be included in the selection criteria for this query!");
          date="";
        }
      }
    }
    // The widget is always rewritten and its action fired, even when the value is unchanged or
    // cleared.
    fromDate_.set(date);
    fromDate_.fireDbbWidgetAction();
    return true;
  }

  /**
   *  Checks the 'To Date' field; an invalid value is cleared and the
   *  widget action is fired.
   *
   *@return    always true
   */
  public boolean verifyToDate()
  {
    String date=toDate_.get();
    if("*** **, ****".equals(date))
      date="";
    if(!date.equals(""))
    {
      // The same rules as for the 'From Date' field apply here.
      String dateA[]=TextUtils.stringToStringArray(date," ",true);

      //checking the month
      Vector mons=new Vector();
      CollectionUtils.addAll(mons,DateConverter.getMonths());
      if(!mons.contains(dateA[0]))
      {
        JOptionPane.showMessageDialog(null,"The month in your 'To Date' format is invalid!\n It will not be included in the selection criterial for this query!");
        date="";
      }
      else if(dateA[1].indexOf("*")>=0) //the day is specified as '**'
      {
        dateA[1] = "01,";
        if(dateA[2].indexOf("*")>=0) //the year is specified as '****'
        {
          String period=period_.get();
          if(period.equals(""))
          {
            JOptionPane.showMessageDialog(this.frame_.getContentPane(),"The 'Period' is not selected and your 'To Date' format is invalid!\n It will not be included in the selection criterial for this query!");
            date="";
          }
          else
          {
            Date date_ = Period.periodStartDateVal( Integer.parseInt(period) );
            Calendar c = Calendar.getInstance();
            c.setTime(date_);

            dateA[2]=String.valueOf(c.get(Calendar.YEAR));
          }
        }
        //the year value is specified
      }
      //the day value is specified

      if(!date.equals(""))
      {
        String dateMask="MMM dd, yyyy";
        date=TextUtils.arrayToString(dateA," ",true);
        DateFormat df = new SimpleDateFormat(dateMask);
        try
        {
          stdlog_.debug(date);
          df.parse(date);
        }
        catch (ParseException pe)
        {
          JOptionPane.showMessageDialog(null,"The date is invalid and will not be included in the selection criteria for this query!");
          date="";
        }
      }
    }
    toDate_.set(date);
    toDate_.fireDbbWidgetAction();
    return true;
  }


}
