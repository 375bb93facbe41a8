/*
 * Holds one finding chart as a serializable value: its raw bytes, a name, type, checksum, notes
 * and an observatory code, plus a chart id and a SchedRep id. Equality and hashing use only the
 * content fields (checksum, bytes, name, notes, type and observatory). Two charts stored under
 * different ids or modification dates can therefore still compare equal, while the natural
 * ordering sorts by name alone. clone gives the byte array its own copy, so editing a clone's data
 * leaves the source untouched.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;

/*
 * Stores a finding chart: its name, type, checksum, data and notes.
 * 
 */
public class FindingChart implements Cloneable, Serializable,
		Comparable<FindingChart> {
	private static final long serialVersionUID = 1L;

	/**
	 * Size and count limits for charts, 1,048,576 bytes and 5; this class only declares them, and
	 * no setter here checks them.
	 */
	public static final int MAX_FCHART_SIZE = 1024 * 1024; // 1 MB
	public static final int MAX_FCHARTS = 5;

    /*
     * Finding chart ID
     */
	private Integer fcId;

    /*
     * Foreign key linking a finding chart to a SchedRep
     */
    private Integer schedRepId;

	/*
	 * Finding chart name
	 */
	private String fcName;

	/*
	 * Finding chart type
	 */
	private String fcType;

	/*
	 * Finding chart checksum
	 */
	private BigDecimal fcChecksum;

	/*
	 * Finding chart data
	 */
	private byte[] fcData;

	/*
	 * Finding chart notes
	 */
	private String fcNotes;

	/*
	 * Last modified date
	 */
	private long lastModDate;

	/*
	 * Observatory
	 */
	private Character observatory;

	public Integer getFcId() {
		return fcId;
	}

	/**
	 * Byte length of the stored data, giving 0 rather than null when no data is set.
	 */
	public Integer getFindingChartSize() {
		return (fcData == null) ? 0 : fcData.length;
	}

	public void setFcId(Integer fcId) {
		this.fcId = fcId;
	}

	public String getFcName() {
		return fcName;
	}

	public void setFcName(String fcName) {
		this.fcName = fcName;
	}

	public String getFcType() {
		return fcType;
	}

	public void setFcType(String fcType) {
		this.fcType = fcType;
	}

	public BigDecimal getFcChecksum() {
		return fcChecksum;
	}

	public void setFcChecksum(BigDecimal fcChecksum) {
		this.fcChecksum = fcChecksum;
	}

	/**
	 * Returns the stored array itself, so writes through the result change this chart's data and
	 * its equals and hashCode results.
	 */
	public byte[] getFcData() {
		return fcData;
	}

	/**
	 * Keeps the caller's array reference as is, without copying it.
	 */
	public void setFcData(byte[] fcData) {
		this.fcData = fcData;
	}

	public String getFcNotes() {
		return fcNotes;
	}

	public void setFcNotes(String fcNotes) {
		this.fcNotes = fcNotes;
	}

	public long getLastModDate() {
		return lastModDate;
	}

	public void setLastModDate(long lastModDate) {
		this.lastModDate = lastModDate;
	}

	public Character getObservatory() {
		return observatory;
	}

	public void setObservatory(Character observatory) {
		this.observatory = observatory;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fcChecksum == null) ? 0 : fcChecksum.hashCode());
		// Arrays.hashCode hashes by content, matching the Arrays.equals check in equals, so
		// separate arrays holding the same bytes give the same hash.
		result = prime * result + Arrays.hashCode(fcData);
		result = prime * result + ((fcName == null) ? 0 : fcName.hashCode());
		result = prime * result + ((fcNotes == null) ? 0 : fcNotes.hashCode());
		result = prime * result + ((fcType == null) ? 0 : fcType.hashCode());
		result = prime * result
				+ ((observatory == null) ? 0 : observatory.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FindingChart other = (FindingChart) obj;
		if (fcChecksum == null) {
			if (other.fcChecksum != null)
				return false;
		} else if (!fcChecksum.equals(other.fcChecksum))
			return false;
		if (!Arrays.equals(fcData, other.fcData))
			return false;
		if (fcName == null) {
			if (other.fcName != null)
				return false;
		} else if (!fcName.equals(other.fcName))
			return false;
		if (fcNotes == null) {
			if (other.fcNotes != null)
				return false;
		} else if (!fcNotes.equals(other.fcNotes))
			return false;
		if (fcType == null) {
			if (other.fcType != null)
				return false;
		} else if (!fcType.equals(other.fcType))
			return false;
		if (observatory == null) {
			if (other.observatory != null)
				return false;
		} else if (!observatory.equals(other.observatory))
			return false;
		return true;
	}

	/**
	 * Orders by name only, using String's case-sensitive ordering; both charts need a non-null
	 * name, and charts with the same name here may still differ under equals.
	 */
	@Override
	public int compareTo(FindingChart other) {
		return this.getFcName().compareTo(other.getFcName());
	}

	public Integer getSchedRepId() {
		return schedRepId;
	}

	public void setSchedRepId(Integer schedRepId) {
		this.schedRepId = schedRepId;
	}

	@Override
	public String toString() {
		final String TAB = "    ";

		String retValue = "";

		// Leaves out the data, SchedRep id, modification date and observatory, so the chart's byte
		// array never ends up in the text.
		retValue = "FindingChart ( " + "fcId = " + this.fcId + TAB
				+ "fcName = " + this.fcName + TAB + "fcType = " + this.fcType
				+ TAB + "fcChecksum = " + this.fcChecksum + TAB + "fcNotes = "
				+ this.fcNotes + TAB + " )";

		return retValue;
	}

	@Override
	public Object clone() {
		// Builds a new instance field by field instead of calling Object.clone; only fcData gets a
		// fresh array, and every other field shares its reference with the source.
		FindingChart obj = null;

		obj = new FindingChart();
		if (this.fcId != null) {
			obj.fcId = this.fcId;
		}
		obj.schedRepId = this.schedRepId;

		if (this.fcName != null) {
			obj.fcName = this.fcName;
		}

		if (this.fcType != null) {
			obj.fcType = this.fcType;
		}

		if (this.fcChecksum != null) {
			obj.fcChecksum = this.fcChecksum;
		}

		if (this.fcData != null) {
			obj.fcData = new byte[this.fcData.length];
			for (int i = 0; (this.fcData != null) && (i < this.fcData.length); i++) {
				obj.fcData[i] = this.fcData[i];
			}
		} else {
			obj.fcData = null;
		}

		if (this.fcNotes != null) {
			obj.fcNotes = this.fcNotes;
		}

		obj.lastModDate = this.lastModDate;

		if (this.observatory != null) {
			obj.observatory = this.observatory;
		}

		return obj;
	}
}
