/*
 * Builds a plain-text table of the exposure and execution times of observation blocks, taken from
 * one execution-time report per run. The constructor writes a header into a shared buffer. Each
 * add call either stores the run's error text or appends one row per block through addSuccess,
 * which also adds to the running totals and the row count. toString then appends the footer and
 * returns the buffer, so every add must come before it.
 */
package org.renvivel.ohs.report;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.phase2.verification.ExecutionTimeReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;

/**
 * Create a textual OB Execution Time report.
 */
public class ExecutionReportFormatter {
	
	/**
	 * Longest item name shown in full; 32 characters plus the ".." suffix still fits the 37-wide
	 * name column.
	 */
	private static final int MAX_NAME_LENGTH = 32;
	private int totalExposureTime;
	private int totalExecutiontime;
	private int numProcessed;
	/**
	 * Read by the footer, but add and addSuccess never write to it.
	 */
	private List<String> failedOBs = new ArrayList<String>();
	/**
	 * Keyed by run id with insertion order kept, so errors print in the order runs were added; a
	 * repeated run id replaces the earlier text.
	 */
	private Map<String,String> errorMessages = new LinkedHashMap<String,String>();
	private StringBuilder buf = new StringBuilder();
	/**
	 * Every format call writes into buf, so the header, rows and footer build up a single string
	 * in call order.
	 */
	private Formatter formatter = new Formatter(buf, Locale.UK);
	private static Logger LOG = Logger.getLogger(ExecutionReportFormatter.class);
	
	/**
	 * Constructor.
	 *
	 */
	public ExecutionReportFormatter() {
		addHeader();
	}
	
	/**
	 * Add a report
	 * @param report - the report to add
	 * @param runName - the name of the run
	 */
	public void add(ExecutionTimeReport report, String runName) {
		String runId = runName;
		// Only text before a slash at index one or later is used, so "RUN1 / part" gives "RUN1". A
		// name with no slash or a leading slash is kept whole, and null stays null.
		if (runName != null && runName.indexOf('/') > 0) {
			runId = runName.substring(0, runName.indexOf('/')).trim();
		}
		// A run with any error text adds no rows, so none of its blocks count toward totals or
		// numProcessed.
		if (!report.getErrorMessages().isEmpty()) {
			errorMessages.put(runId, report.getErrorMessages());
		} else {
			for (ObsBlock nextObsBlock : report.getObsBlocks()) {
				Integer executionTime = report.getExecutionTime(nextObsBlock);
				if (executionTime == null) {
					LOG.warn(nextObsBlock.getObId() + " ob has no execution time. Set execution time to 0");
					executionTime = 0;
				}
				addSuccess(runId, nextObsBlock.getObId(), 
						nextObsBlock.getItemName(), 
						executionTime, nextObsBlock.getExposureTime());
			}
		}
	}

	/**
	 * Adds the header to the report
	 */
	private final void addHeader() {
		formatter.format("OB Execution Time Report (%s (UT))%n", TextUtils.currentISODateTime());
		formatter.format("==================================================%n%n");
		formatter.format(" %-23s %-8s %-37s %-15s %-15s%n", "Proposal", "Id", "Name", "Exposure Time", "Execution Time");
		formatter.format("------------------------------------------------------------------------------------------------------%n");
	}
	
	
	/**
	 * Add the footer to the report.
	 *
	 */
	private void addFooter() {
		
		// The totals line appears only when at least one row was written.
		if (numProcessed > 0) {
			String expTotal = Convert.secToHHMMSS(totalExposureTime);
			String execTotal = Convert.secToHHMMSS(totalExecutiontime);
			formatter.format("%-73s--------------  -------------%n", "");
			formatter.format(" Totals %-63s %-15s %-15s%n", "", expTotal, execTotal);
		}
		
		// errorMessages
		if (!errorMessages.isEmpty()) {
		 formatter.format("%n%n===================================================================%n%n");
		 formatter.format("Failed Verification %n");
		 if (!failedOBs.isEmpty()) {
			 formatter.format("%n%s", failedOBs.toString().substring(1,failedOBs.size()-1));
		 }
		}
	
		// errorMessages
		if (!errorMessages.isEmpty()) {
		 formatter.format("%n%n===================================================================%n%n");
		 formatter.format("The following errors occured:%n");
		 for (Map.Entry<String,String> nextEntry : errorMessages.entrySet()) {
			 formatter.format("%n%s%n%s%n", nextEntry.getKey(), nextEntry.getValue());
		 }
		}
		
		// When no row was written, this message is printed even if some runs reported errors.
		if (numProcessed <= 0) {
			formatter.format("%nUnable to report on any of the selected items. The exectime dir is missing or no script file found.%n");
		}
		formatter.format("%n%n======================================================================================================%n");
	}
	
	/** 
	 * Add a report line for one observation block
	 * @param proposalId - the run id
	 * @param id - the OB id
	 * @param itemName - the OB name
	 * @param execTime - the execution time in seconds
	 * @param exposureTime - the exposure time in seconds
	 */
	private void addSuccess(String proposalId, Integer id, String itemName, int execTime, int exposureTime) {
		// A 40-character name becomes its first 32 characters followed by "..".
		if (itemName.length() > MAX_NAME_LENGTH) {
			itemName = itemName.substring(0, MAX_NAME_LENGTH) + "..";
		}
		String xTime = Convert.secToHHMMSS(execTime);
		// 86399 seconds is 23:59:59, so a negative time or one over a day prints this fixed marker
		// instead of the converted value.
		if (execTime < 0 || execTime > 86399) xTime = "-23:59:59.000";

		formatter.format(" %-23s %-8s %-37s %-15s %-15s%n", proposalId, id, itemName, 
				Convert.secToHHMMSS(exposureTime), 
				xTime);
		totalExposureTime+=exposureTime;
		if (execTime < 0 || execTime > 86399) 
			totalExecutiontime-=86399;
		else
			totalExecutiontime+=execTime;
		numProcessed++;

	}	
		
	/**
	 * Get the report.
	 * @return the report text, including the footer.
	 */
	@Override
	public String toString() {
		// The footer goes into the same buffer, so the report text is complete only from this
		// point.
		addFooter();
		return buf.toString();
	}

}
