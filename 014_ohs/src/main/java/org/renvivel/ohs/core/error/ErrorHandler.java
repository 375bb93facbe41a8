/*
 * Turns an exception into a ticket number and timestamp, logs it under that ticket, then passes
 * the same details to each configured ErrorHandlerAction in list order before returning them to
 * the caller. The action list starts empty and is replaced whole by setActions, so with no actions
 * set only logging happens.
 */
package org.renvivel.ohs.core.error;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * design pattern: chain of responsibility, pluggable
 * 
 *
 */
public class ErrorHandler {

	private static final Logger LOG = Logger.getLogger(ErrorHandler.class);
	private List<ErrorHandlerAction> actions = new ArrayList<ErrorHandlerAction>();

    public class ErrorDetails {

    	private static final String DATE_FORMAT = "dd/MM/yyyy  HH:mm:ss";
		private String ticketNumber;
    	private String timestamp;
    	

    	public ErrorDetails(Throwable exception) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("-> ErrorDetails");
			}
	    	// most specific is first stack trace element: 
			// we're only interested in knowing at which point the error occured
	    	StackTraceElement[] trace = exception.getStackTrace();
	    	// The ticket is the hash of the throwing frame alone, so errors thrown at the same
	    	// code line share one number; an exception with an empty trace falls back to its own
	    	// toString.
	    	ticketNumber = String.valueOf(Math.abs((trace.length > 0 ? trace[0].toString() : exception.toString()).hashCode()));
    		Date date = new Date();
    		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
    		timestamp = formatter.format(date);
			if (LOG.isDebugEnabled()) {
				LOG.debug("<- ErrorDetails");
			}
    	}
    	
    	public String getTicketNumber() {
    		return ticketNumber;
    	}
    	
    	public String getTimestamp() {
    		return timestamp;
    	}
    }
    
    public ErrorDetails handle(Throwable exception, Map<String, String> additionalInfo) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> handle");
		}
		// Created once here so that the log entry and every action report the same ticket and
		// time.
		ErrorDetails errorDetails = new ErrorDetails(exception);
    	// log
		Logger log = Logger.getLogger("org.renvivel.ohs.UserPortal.ErrorHandler");
		log.error("unexpected exception, ticket number: " + errorDetails.getTicketNumber(), exception);
		// notification via mail and/or database and/or...
		for (ErrorHandlerAction nextAction : actions) {
			nextAction.handle(exception, errorDetails.getTicketNumber(), errorDetails.getTimestamp(), additionalInfo);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- handle");
		}
		return errorDetails;
    }

	public void setActions(List<ErrorHandlerAction> actions) {
		this.actions = actions;
	}
	
}
