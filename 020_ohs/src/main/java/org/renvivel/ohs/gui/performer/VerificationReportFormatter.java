package org.renvivel.ohs.gui.performer;

/**
 * The verification report's text, as the OT's report interactor names it: the report package's
 * formatter.
 */
public class VerificationReportFormatter extends org.renvivel.ohs.report.VerificationReportFormatter {
}
