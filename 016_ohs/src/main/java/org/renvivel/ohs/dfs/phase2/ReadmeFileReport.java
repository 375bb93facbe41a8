/*
 * Builds a plain-text readme report for an observing run in one StringBuffer. The order is USD
 * form or observatory notes, then OB and CB totals, a constraint-set table, attribute sections
 * grouped by their config super type, OB comments and finally readme history. readmeFileReport
 * drives the whole report. setUSDString appends into the caller's buffer, while the comment and
 * history helpers build their own buffers, which are appended at the end. The run's readme must
 * already carry USD file details, because they are dereferenced without a null check.
 */
package org.renvivel.ohs.dfs.phase2;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.phase1.CommentDetails;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.domain.phase2.UsdReadmeConstraintSet;
import org.renvivel.ohs.domain.phase2.UsdReadmeDetails;
import org.renvivel.ohs.domain.phase2.UsgLog;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribute;

public class ReadmeFileReport {

	public ReadmeFileReport() {
	}

	/**
	 * Method convertToBooleanString.
	 * 
	 * @param bValue
	 * @return String
	 */
	private static String convertToBooleanString(boolean bValue) {
		// Renders the USD flag lines as "Y" or "N".
		if (bValue) {
			return "Y";
		}
		return "N";
	}

	/**
	 * Creates a text readme file from the readme object and applicable instrument
	 * package
	 * 
	 * @param obsRun
	 * @return String containing readme Text
	 */
	public static String readmeFileReport(ObservingRun obsRun,
			boolean usdEnabled) {
		StringBuffer buf = new StringBuffer();

		UsdReadmeDetails details = obsRun.getReadme().getUsdReadmeFileDetails();

		Readme readme = obsRun.getReadme();
		ReadmeAttribute[] readmeAttributes = readme.getRedmeAttributes();

		// Set the preimaging flag
		for (ReadmeAttribute att : readmeAttributes) {
			if (att.getName().equalsIgnoreCase("IsPreImaging")) {
				details.setPreImaging(att.getValue().equalsIgnoreCase("true"));
				break;
			}
		}

		// When usdEnabled the USD form is always produced; otherwise observatory notes come first
		// and the form follows only for review status exactly "0".
		boolean getusd = true;
		if (!usdEnabled) {
			buf.append("Observatory Notes\n");
			buf.append("=================\n");
			if (details.getObservatoryNotes() != null) {
				buf.append(details.getObservatoryNotes());
			}
			buf.append("\n\n");
			// Any other status, for example "2", prints "USD File not available yet" and skips the
			// USD form.
			if (!details.getReviewStatus().equals("0")) {
				buf.append("USD File not available yet\n");
				buf.append("\n");
				getusd = false;

			}
		}

		if (getusd) {
			// Append the USD run history form
			setUSDString(obsRun, buf, details, usdEnabled);
		}

		buf.append("Total number of Observation Blocks : "
				+ details.getTotalOBs() + "\n");
		buf.append("Total number of Calibration Blocks : "
				+ details.getTotalCBS() + "\n");
		buf.append("\n");

		buf.append("Constraint Sets\n");
		buf.append("===============\n");

		UsdReadmeConstraintSet[] dtos = details.getCsDtos();
		// Rows below use fixed runs of spaces, not column widths, so a long value shifts the later
		// columns of that row.
		buf.append("Airmass Sky Transparency Seeing FLI Moon Distance OB Count\n");

		for (int i = 0; i < dtos.length; i++) {

			buf.append(dtos[i].getAirmass() + "   ");

			buf.append("      " + dtos[i].getSkyTransparency() + "           ");

			buf.append(dtos[i].getSeeing() + "  ");

			buf.append(dtos[i].getFractionalLunarIllumination() + "      ");
			buf.append(dtos[i].getMoonAngularDistance() + "         ");
			buf.append(dtos[i].getCount() + "      ");
			buf.append("\n");
		}
		buf.append("\n");

		// First pass prints one "label : value" line for scalar super types, underlined with one
		// '=' per label character, so "Seeing" gets six. Hidden telescope properties are skipped
		// unless usdEnabled, and the next two passes skip them in the same way.
		for (int i = 0; i < readmeAttributes.length; i++) {

			InstrumentConstraintConfig config = readmeAttributes[i]
					.getReadmeConfig();
			if (!usdEnabled && config.isHideTelProperty())
				continue;

			if (config.getSuperType().equals("float")
					|| config.getSuperType().equals("integer")
					|| config.getSuperType().equals("normaltext")
					|| config.getSuperType().equals("multilist")
					|| config.getSuperType().equals("emailAddressType")
					|| config.getSuperType().equals("BooleanType")) {

				String label = readmeAttributes[i].getReadmeConfig().getLabel();
				buf.append(label);
				buf.append(" : ");
				buf.append(readmeAttributes[i].getDisplayValue());
				buf.append("\n");
				for (int j = 0; j < label.length(); j++) {
					buf.append("=");
				}
				buf.append("\n\n");
			}

		}

		// Second pass puts largetext attributes after all single-line ones, with the value on its
		// own line below the underline.
		for (int i = 0; i < readmeAttributes.length; i++) {
			InstrumentConstraintConfig config = readmeAttributes[i]
					.getReadmeConfig();
			if (!usdEnabled && config.isHideTelProperty())
				continue;

			if (config.getSuperType().equals("largetext")) {
				String label = readmeAttributes[i].getReadmeConfig().getLabel();
				buf.append(label);
				buf.append("\n");
				for (int j = 0; j < label.length(); j++) {
					buf.append("=");
				}
				buf.append("\n");
				buf.append(readmeAttributes[i].getDisplayValue());
				buf.append("\n\n");
			}
		}

		// j counts the attributes that are not skipped, so the Compliance Checks header prints
		// once at the first such attribute. It prints even if no attribute is a three- or
		// four-state type, and it is omitted when every attribute is skipped.
		int j = 0;
		for (int i = 0; i < readmeAttributes.length; i++) {
			InstrumentConstraintConfig config = readmeAttributes[i]
					.getReadmeConfig();
			if (!usdEnabled && config.isHideTelProperty())
				continue;
			if (j == 0) {
				buf
						.append("---------------------------Compliance Checks-----------------------------------\n\n");
			}

			if (config.getSuperType().equals("ThreeStateBooleanType")
					|| config.getSuperType().equals("FourStateBooleanType")) {
				String label = readmeAttributes[i].getReadmeConfig().getLabel();
				buf.append(label);
				buf.append(" : ");
				buf.append(readmeAttributes[i].getDisplayValue());
				buf.append("\n\n");
			}

			// The extra blank line comes only when the last attribute itself is not skipped,
			// because continue bypasses this check.
			if (i == readmeAttributes.length - 1) {

				buf.append("\n");
			}
			j++;
		}

		buf.append(getObComments(obsRun, readme));

		buf.append(getObHistoryItems(readme));

		return buf.toString();

	}

	/**
	 * Method getObHistoryItems.
	 * 
	 * @param readme
	 * @return StringBuffer
	 */
	private static StringBuffer getObHistoryItems(Readme readme) {
		// getReadmeHistoryItems returns an empty array rather than null. With no history the whole
		// section, header included, is empty.
		StringBuffer buf = new StringBuffer();

		ReadmeHistory[] readmeHistory = readme.getReadmeHistoryItems();
		if (readmeHistory.length > 0) {
			buf
					.append("-----------------------------Readme History-------------------------------------\n");
		}

		// Each history item gives the label with its long status text, the version, the event time
		// as an ISO date, and the old and new values, followed by a closing rule.
		for (int i = 0; i < readmeHistory.length; i++) {

			String statusChange = readmeHistory[i].getLongStatusValue();
			buf.append(readmeHistory[i].getLabel() + " has been "
					+ statusChange + "\n");
			buf.append("Version :  " + readmeHistory[i].getVersion() + "\n");
			buf.append("Date Modifed :  "
					+ Convert.longToISODate(readmeHistory[i].getEventTime())
					+ "\n");
			buf.append("Old Value :  " + readmeHistory[i].getOldValue() + "\n");
			buf.append("New Value :  " + readmeHistory[i].getNewValue() + "\n");
			buf
					.append("--------------------------------------------------------------------------------\n");

		}
		return buf;
	}

	/**
	 * Method getObComments.
	 * 
	 * @param obsRun
	 * @param readme
	 * @return StringBuffer
	 */
	private static StringBuffer getObComments(ObservingRun obsRun,
			Readme readme) {
		StringBuffer buf = new StringBuffer();

		// The instrument is looked up by the run's code and the readme's version. If none is
		// found, a single line without a trailing newline replaces all OB comments.
		Instrument inst = InstrumentList.getInstance().getInstrument(
				obsRun.getInstCode(), readme.getIpVersion());
		if (inst != null) {
			String instLabel = inst.getLabelInstComment();
			boolean hasInstrumentCommentsEnabled = inst.hasInstComments();
			// The comment array is transient on Readme and read here without a null check, so it
			// must have been set before the report is built.
			CommentDetails[] commentDetails = readme.getCommentArray();
			for (int i = 0; i < commentDetails.length; i++) {

				buf
						.append("-------------------------OB Comment Details-------------------------------------\n");
				buf.append("OB ID         : " + commentDetails[i].getObId()
						+ "\n");
				buf.append("OB Name       : " + commentDetails[i].getName()
						+ "\n");
				buf.append("User Priority : "
						+ commentDetails[i].getUserPriority() + "\n");
				buf.append("User Comments : \n");
				buf.append(commentDetails[i].getUserComment() + "\n");

				// The instrument-specific comment appears only for instruments with instrument
				// comments enabled, under that instrument's label.
				if (hasInstrumentCommentsEnabled) {

					buf.append(instLabel + "\n"
							+ commentDetails[i].getInstSpecificComment() + "\n");
				}
				buf
						.append("-------------------------OB Comment Details-------------------------------------\n\n");
			}

		} else {

			// The code and version are joined with no separator, so code "ABC" with version 1.0f
			// prints "ABC1.0".
			buf.append("Instrument package " + obsRun.getInstCode()
					+ readme.getIpVersion()
					+ " not available for this observing run "
					+ obsRun.getDbaseId());

		}
		return buf;
	}

	/**
	 * Method setUSDString.
	 * 
	 * @param obsRun
	 * @param buf
	 * @param details
	 * @param usdEnabled
	 */
	private static void setUSDString(final ObservingRun obsRun,
			final StringBuffer buf, final UsdReadmeDetails details,
			final boolean usdEnabled) {
		buf.append("USD Observing Run History Form\n");
		buf.append("==============================\n");
		buf.append("Proposal Type : " + obsRun.getProgType() + "\n");
		buf.append("PI : " + obsRun.getPIName() + "\n");
		buf.append("\n");

		final String staffName = details.getUsdStaffName();
		// Because any length is at least zero, this prints whenever usdEnabled and a staff name
		// exists, even an empty one.
		if (usdEnabled && staffName != null && staffName.length() >= 0)
			buf.append("USD Responsible : " + staffName + "\n");

		buf.append("USD Review State : "
				+ details.getReviewStatusDescription() + "\n");

		buf.append("\n");
		buf.append("PREIMAGING           : "
				+ convertToBooleanString(details.isPreImaging()) + "\n");
		buf.append("CHILEAN              : "
				+ convertToBooleanString(details.isChilean()) + "\n");
		buf.append("SPECIAL CALIBRATIONS : "
				+ convertToBooleanString(details.isSpecialCal()) + "\n");
		buf.append("TIME-CRITICAL        : "
				+ convertToBooleanString(details.isTimeCritical()) + "\n");
		buf.append("CARRYOVER            : "
				+ convertToBooleanString(details.isCarryOver()) + "\n");
		buf.append("\n");

		buf.append("Special Remarks  for MTS\n");
		buf.append("========================\n");
		buf.append(details.getSpecialComments() + "\n");
		buf.append("========================\n");
		buf.append("\n");
		buf.append("Abstract for MTS\n");
		buf.append("========================\n");
		buf.append(details.getMtsAbstract() + "\n");
		buf.append("========================\n");
		buf.append("\n");
		// Support/change history from the USG log
		final UsgLog[] usdLog = details.getUsgLog();
		// The log section appears only for a non-null, non-empty log. Each entry's log time is
		// unboxed with longValue, so it must not be null.
		if (usdLog != null && usdLog.length > 0) {
			buf.append("Support/Change History\n");
			buf.append("======================\n");

			for (int i = 0; i < usdLog.length; i++) {
				buf
						.append(Convert.longToISODate(usdLog[i].getLogTime()
								.longValue())
								+ "\n");
				buf.append(usdLog[i].getLogMessage() + "\n\n");
			}

			buf.append("======================\n");
		}

	}

}
