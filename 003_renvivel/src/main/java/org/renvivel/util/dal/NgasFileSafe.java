/*
 * Holds one row's file ID, version and ingestion date, gives a text form for printing, and checks
 * that all three fields are set.
 */
package org.renvivel.util.dal;

import java.sql.Date;

public class NgasFileSafe {

	private String fileId = null;
	private Integer fileVersion = null;
	private Date ingestionDate = null;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public Date getIngestionDate() {
		return ingestionDate;
	}

	public void setIngestionDate(Date ingestionDate) {
		this.ingestionDate = ingestionDate;
	}

	public Integer getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(Integer fileVersion) {
		this.fileVersion = fileVersion;
	}

	@Override
	public String toString() {
		return "FileId = " + getFileId() + ", " +
		"IngestionDate = " + getIngestionDate() + ", " + 
		"FileVersion = " + getFileVersion();
	}
	
	/**
	 * True only when all three fields are non-null; each starts null, so a new object stays
	 * invalid until every setter has been called.
	 */
	public boolean isValid() {
		return getFileId() != null && getIngestionDate() != null && getFileVersion() != null;
	}

}
