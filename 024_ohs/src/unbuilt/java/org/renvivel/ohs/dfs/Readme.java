package org.renvivel.ohs.dfs;

import java.io.Serializable;

import org.renvivel.ohs.instruments.ReadmeAttribute;

/**
 * Readme of an observing run, serialized with it. ObservingRun rebuilds the attributes after
 * deserialization.
 */
public class Readme implements Serializable {

	private static final long serialVersionUID = -4378250031958131400L;

	public static final String DEFINED_STATUS = "D";
	public static final String CHECKEDOUT_STATUS = "0";
	public static final String ACCEPTED_STATUS = "A";
	public static final String REJECTED_STATUS = "T";

	private ReadmeHistory[] readmeHistoryItems;

	private float ipVersion_;

	private ReadmeAttribute[] readmeAttributes_;

	private boolean checkedIn = false;

	/**
	 * Constructor.
	 */
	public Readme(float ipVersion) {

		ipVersion_ = ipVersion;

	}

	
	/**
	 * Returns the readme attributes.
	 * 
	 * @return ReadmeAttribute[]
	 */
	public ReadmeAttribute[] getRedmeAttributes() {
		
		// Never returns null: an unset array yields a new empty array, so callers can loop without
		// a check.
		if (readmeAttributes_ == null) {
			
			return new ReadmeAttribute[0];
			
		}
		
		return readmeAttributes_;
	}

	/**
	 * Sets the readme attributes.
	 * 
	 * @param columns The readme attributes to set
	 */
	public void setRedmeAttributes(ReadmeAttribute[] columns) {
		this.readmeAttributes_ = columns;
	}

	/**
	 * Method toAttributesXMLString.
	 * 
	 * @return String
	 */
	public String toAttributesXMLString() {

		StringBuffer buf = new StringBuffer();

		buf.append("<");
		buf.append("Readme");
		buf.append(">");
		buf.append("\n");

		// This loop takes its length from getRedmeAttributes, so no lines are added when no
		// attributes are set. The output is "<Readme>", one line per attribute, then "</Readme>" with no
		// trailing newline.
		for (int colLoop = 0; colLoop < getRedmeAttributes().length; colLoop++) {

			buf.append(readmeAttributes_[colLoop].toReadmeAttributeString());
			buf.append("\n");

		}

		buf.append("<");
		buf.append("/Readme");
		buf.append(">");

		return buf.toString();

	}

	/**
	 * Method verifyReport.
	 * 
	 * @return String
	 */
	public String verifyReport() {

		StringBuffer buf = new StringBuffer();

		// Like toAttributesXMLString, this adds no lines when no attributes are set.
		for (int colLoop = 0; colLoop < getRedmeAttributes().length; colLoop++) {

			String error = readmeAttributes_[colLoop].verify();

			// Only the exact results "Not Defined" and "INVALID" add a line, so an empty report
			// means no errors. A null result from verify throws NullPointerException.
			if (error.equals("Not Defined")) {

				buf.append("ERROR Not Defined:- "
						+ readmeAttributes_[colLoop].getReadmeConfig().getLabel() + "\n");

			}

			if (error.equals("INVALID")) {

				buf.append("ERROR Invalid Data:- "
						+ readmeAttributes_[colLoop].getReadmeConfig().getLabel() + "\n");

			}

		}

		return buf.toString();

	}

	/**
	 * Returns the checkedIn.
	 * 
	 * @return boolean
	 */
	public boolean isCheckedIn() {
		return checkedIn;

	}

	/**
	 * Sets the checkedIn.
	 * 
	 * @param checkedIn The checkedIn to set
	 */
	public void setCheckedIn(boolean checkedIn) {
		this.checkedIn = checkedIn;
	}

	/**
	 * Gets the ipVersion.
	 * 
	 * @return Returns a float
	 */
	public float getIpVersion() {
		return ipVersion_;
	}

	/**
	 * Sets the ipVersion.
	 * 
	 * @param ipVersion The ipVersion to set
	 */
	public void setIpVersion(float ipVersion) {
		this.ipVersion_ = ipVersion;
	}

}
