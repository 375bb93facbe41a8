/*
 * Static helpers that convert between a count of seconds and the day, hour and minute parts used
 * by the duration editor and renderer.
 */
package org.renvivel.ohs.gui.treetable;

import java.util.Date;

public final class SchedJXTimeUtils {
	private SchedJXTimeUtils(){};
	
	 public static String getTimestampString(Long value) {
	      long seconds = value;
	      // Trace for 90061 s: days 1, secHourDay 3661, hours 1, minutes 1, giving "001d 01:01";
	      // seconds beyond whole minutes are dropped.
	      long days = seconds / 3600 / 24;
	      long secHourDay = seconds % (3600 * 24);
	      long hours = secHourDay / 3600;
	      long minutes = (secHourDay % 3600) / 60;
	      StringBuilder sb = new StringBuilder();
	      if (days < 10) {
	        sb.append("00");
	      }
	      else if (days < 100) {
	        sb.append("0");
	      }
	      sb.append(days).append("d ");
	      if (hours < 10) {
	        sb.append("0");
	      }
	      sb.append(hours).append(":");
	      if (minutes < 10) {
	        sb.append("0");
	      }
	      sb.append(minutes);
	      return sb.toString();
	    }
	 
	  public static Date getHoursMins(Long totalSecs) {
	    // Keeps only the part below one day, so 90061 becomes 3661 s, returned as a Date 3,661,000
	    // ms after the epoch.
	    Long remainingSecs = totalSecs % (24 * 60 * 60);
	    Date date = new Date(remainingSecs * 1000);
	    return date;
	  }
	
	  public static Long getTotalSecs(Integer days, Date hoursMins) {
	    // days * 86400 is computed in int; at the editor's limit of 999 days that is 86,313,600.
	    // The Date's epoch milliseconds divided by 1000 are then added.
	    Long secsDays = new Long(days * 60 * 60 * 24);
	    Long secsHoursMins = new Long(hoursMins.getTime() / 1000);
	    Long totalSecs = secsDays + secsHoursMins;
	    return totalSecs;
	  }
}
