/*
 * Collects rejection messages from finding-chart attachment in six buffers, one per reason, and
 * turns them into one text report. Callers may use the append methods in any order and any number
 * of times. getReport then writes a section only for each reason that received text, always in the
 * same order, and reads the count and size limits from configuration for the header text.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.dal.utils.configuration.Configuration;

/**
 * An object for collecting and displaying report messages created during
 * attachment of finding charts to OB's
 */
public class FindingChartAttachReport {
  private StringBuffer maxReportBuffer = new StringBuffer();

  private StringBuffer maxSizeReportBuffer = new StringBuffer();

  private StringBuffer findingChartSameChecksum = new StringBuffer();

  private StringBuffer findingChartSameName = new StringBuffer();

  private StringBuffer findingChartInvalidType = new StringBuffer();

  private StringBuffer alreadyCheckedIn = new StringBuffer();

  /**
   * Constructor
   */

  public FindingChartAttachReport() {
  }

  /**
   * Appends the text unchanged and adds no separator, so callers must put in any newline between
   * entries; the other append methods work the same way.
   */
  public void appendMax(String string) {
    maxReportBuffer.append(string);
  }

  public void appendInvalidType(String string) {
    findingChartInvalidType.append(string);
  }

  public void appendMaxSize(String string) {
    maxSizeReportBuffer.append(string);
  }

  public void appendSameName(String string) {
    findingChartSameName.append(string);
  }

  public void appendSameCheckSum(String string) {
    findingChartSameChecksum.append(string);
  }

  public void appendAlreadyCheckedIn(String string) {
    alreadyCheckedIn.append(string);
  }

  /**
   * Builds a new string on every call and leaves the buffers as they are, so a repeated call
   * returns the same text plus anything appended since. It returns an empty string when nothing
   * was appended.
   */
  public String getReport() {
    StringBuffer buf = new StringBuffer();

    // Read again on every call, with 5 as the fallback; the value only appears in the header text.
    int maxFCharts = Configuration.getIntParam("MAX_FCHARTS", 5).getValue();

    if (maxReportBuffer.length() > 0) {

      buf.append("The following OB\'s could not have finding charts attached\n");
      buf.append("because the maximum of " + maxFCharts
          + " has been exceeded\n");
      buf.append(maxReportBuffer.toString());

    }

    // Falls back to 1048576 (1024 × 1024) when MAX_FCHARTS_SIZE is not configured.
    int maxSize = Configuration.getIntParam("MAX_FCHARTS_SIZE", 1048576)
        .getValue();

    if (maxSizeReportBuffer.length() > 0) {
      buf.append("The following finding charts could not be attached\n");
      // The limit has no newline of its own, so the newline is appended separately before the
      // entries.
      buf.append("because they exceeded the maximum file size of " + maxSize);
      buf.append("\n");
      buf.append(maxSizeReportBuffer.toString());
    }

    if (alreadyCheckedIn.length() > 0) {
      buf.append("The following OB\'s could not have finding charts attached to them \n");
      buf.append("because they are already checked-in.\n");
      buf.append(alreadyCheckedIn.toString());
    }

    if (findingChartSameName.length() > 0) {
      buf.append("The following finding charts could not be attached \n");
      buf.append("because a finding chart with the same name or content already exists \n");
      buf.append(findingChartSameName.toString());
    }

    if (findingChartSameChecksum.length() > 0) {
      buf.append("The following finding charts could not be attached \n");
      buf.append("because a finding chart with the same contents but different name already exists \n");
      buf.append(findingChartSameChecksum.toString());
    }

    if (findingChartInvalidType.length() > 0) {
      buf.append("The following finding charts could not be attached \n");
      buf.append("because they are not in jpeg format \n");
      buf.append(findingChartInvalidType.toString());
    }
    return buf.toString();

  }
}
