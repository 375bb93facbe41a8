/*
 * Supplies the time the application should see. Normally this is real system time; after
 * setCurrentDate or setCurrentFixedDate it is a test time. All state is static, so one test
 * setting applies to every caller in the JVM. In shifted mode each reading is now plus the offset
 * computed when the test date was set. A reading whose whole second is not after the last clamped
 * time is replaced by that time plus two seconds.
 */
package org.renvivel.ohs.core.utilities;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class provides a wrapper to be substituted to the standard Calendar usage: if a test time is set, 
 * either that fixed time or the current time shifted by the test delay is returned instead of the system time.
 *
 */
public class CalendarWrapper {
	
	static Calendar calendar = Calendar.getInstance ();
	static Date previousTime = new Date();

	private static Logger LOG = Logger.getLogger(CalendarWrapper.class);
	
	static boolean setTestTime = false;
	private static Date dateStart = new Date();
	private static long delayMilliSec = 0;
	static boolean isFixed = false;

	public static Date getCalendarTime () {
		if (setTestTime){
			if (isFixed){
				return calendar.getTime ();
			}else{
				Calendar delayedCalendar = Calendar.getInstance ();
				Date currentTime = delayedCalendar.getTime ();
				
				delayedCalendar.setTimeInMillis (currentTime.getTime () + delayMilliSec);
				Date assignedTime = delayedCalendar.getTime ();
				
				// Compares whole seconds. If previousTime is 10:00:00 and the shifted time is
				// 09:59:59 or 10:00:00.4, the returned time is 10:00:02. previousTime moves only
				// in this branch.
				if (previousTime.getTime ()/1000 - assignedTime.getTime ()/1000 >= 0){
					LOG.debug("time to be assigned " + assignedTime + " before last " + previousTime +
				 		      " delay: " + Convert.millisecToHHMMSNoCheck(delayMilliSec) );
					delayedCalendar.setTimeInMillis (previousTime.getTime() + 2000);
					assignedTime = delayedCalendar.getTime ();
					LOG.debug("time assigned " + assignedTime);
					previousTime = assignedTime;
				}else{
					LOG.debug("time " + assignedTime + " after last " + previousTime +
			 		          " delay: " + Convert.secToDDHHMMSS( (delayMilliSec / 1000) ) );
				}
				
				LOG.info ("CALENDAR set test:" + calendar.getTime ());
				return assignedTime;   
			}
		}else{
			return Calendar.getInstance ().getTime ();
		}
	}
	
	public static long getCalendarTimeInMilliseconds () {

		return getCalendarTime ().getTime();
	}
	
	/**
	 * In test mode this returns a fresh Calendar at the date last set, not the current shifted
	 * time.
	 */
	public static Calendar getNewStartCalendar () {
		if (setTestTime){
			LOG.info ("CALENDAR new start test:" + calendar.getTime ());
			
			Calendar newStart = Calendar.getInstance ();
			newStart.setTime (dateStart);

			return newStart;
		}else{
			return Calendar.getInstance ();
		}
	}

	public static void setCurrentDate (Date date) {
	
	    Date realDate = Calendar.getInstance ().getTime ();
	    calendar.setTime (date);
		dateStart = date;
		// Offset from real time: a date one hour ahead gives 3600000. getCalendarTime and
		// generateDateFromISODate add it.
		delayMilliSec = date.getTime() - realDate.getTime ();
		// Starting previousTime at the test date means a first reading within that same second is
		// clamped to the date plus two seconds.
		previousTime = date;
		LOG.info ("CALENDAR set current date test:" + dateStart);
		setTestTime = true;
		isFixed = false;
	}

	/**
	 * Leaves delayMilliSec as the last setCurrentDate set it, and generateDateFromISODate still
	 * applies that value.
	 */
	public static void setCurrentFixedDate (Date date) {
		
		calendar.setTime (date);
		dateStart = date;
		LOG.info ("CALENDAR set current date test:" + dateStart);
		setTestTime = true;
		isFixed = true;
	}

	/**
	 * In test mode the parsed date is shifted by the same offset as the clock.
	 */
	public static Date generateDateFromISODate (String when) throws ParseException{

		if (setTestTime){
			Date bobSystemDate = Convert.ISODateToDate (when);
			Calendar instance = Calendar.getInstance ();
			instance.setTimeInMillis (bobSystemDate.getTime () + delayMilliSec);
             
			LOG.debug("Requested event time from BOB:" + when + " start date:" + dateStart + " seconds delay in test:" +
					  Convert.secToDDHHMMSS( (delayMilliSec / 1000) )+ " generated date:" + instance.getTime ());
			return instance.getTime ();
		}else{
			return Convert.ISODateToDate (when);
		}
	}
	
	


}
