package org.renvivel.ohs.report;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.phase2.verification.VerificationReport;

/**
 * Create a textual report.
 */
public class VerificationReportFormatter {

	/**
	 * The separator holds %n, so it must be passed as the format string and not as an argument.
	 */
	private final String separator = "%n===============================================================================%n";

	private Formatter formatter = new Formatter(new StringBuilder(), Locale.UK);
	
	private Map<String, VerificationReport> reports = new LinkedHashMap<String, VerificationReport>();
	
	
	/**
	 * Constructor.
	 *
	 */
	public VerificationReportFormatter() {
		prepareHeader();
	}
	
	/**
	 * Add a report
	 * @param report - the report to add
	 * @param runName - the name of the run
	 */
	public void add(VerificationReport report, String runName) {
    	// The run name must be non-null and contain '/'; only the trimmed text before it is kept.
    	runName = runName.substring(0,runName.indexOf('/')).trim();
		formatter.format("%-15s %-12s %-12s %-15s %-15s %n",
				runName,
				report.getNumObsBlocksVerified(),
				report.getNumObsBlocksWithErrors(),
				report.getNumContainersVerified(),
				report.getNumContainersWithErrors());
		
		// A second report with the same run key replaces the stored details, but both summary rows
		// stay in the table.
		reports.put(runName, report);
	}

	/**
	 * Prepare the header of the report.
	 */
	private final void prepareHeader() {
		formatter.format("Verification Report (%s UT)%n%n", TextUtils.currentISODateTime());		
		formatter.format("%-15s %-12s %-12s %-15s %-15s %n","Run", "OK OBs","Failed OBs", "OK Containers", "Failed Containers");
		formatter.format("---------------------------------------------------------------------------%n");
	}
	
	/**
	 * Prepare the footer of the report. 
	 *
	 */
	private void addFooter() {
		// Per-run details follow the summary table, in the order the runs were first added.
		for (Map.Entry<String, VerificationReport> nextReport : reports.entrySet()) {
			formatter.format(separator);
			formatter.format("%nRun: %s%n", nextReport.getKey());
			formatter.format("%s", nextReport.getValue().toString());
		}
		formatter.format(separator);
	}
	
	/**
	 * Get the report.
	 * @return the report text, including the footer.
	 */
	@Override
	public String toString() {
		// Each call appends the footer again to the same formatter.
		addFooter();
		return formatter.toString();
	}

}
