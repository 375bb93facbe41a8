package org.renvivel.ohs.dfs;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * This class is used to store information about a proposal file.
 * 
 */
public class ProposalFileVerified {
	/**
	 * the path and file name
	 */
	private File file_ = null;

	/**
	 * the id of the proposal used for this file
	 */
	private long proposal_ = 0;

	/**
	 * the format of the proposal file
	 */
	private String format_ = "";

	/**
	 * The format constants available.
	 */
	public static final String FORMAT_PDF = "pdf";
	public static final String FORMAT_PS = "ps";

	/**
	 * Store the temp files used.
	 */
	private Vector tempFileList_;
	private String fileName_;

	/**
	 * Std streams logger
	 */
	protected static Logger stdlog_ = Logger
			.getLogger(ProposalFileVerified.proposalFileVerifiedClass == null
					? (ProposalFileVerified.proposalFileVerifiedClass = loadClass("org.renvivel.ohs.dfs.ProposalFileVerified"))
					: ProposalFileVerified.proposalFileVerifiedClass);

	/**
	 * Constructor.
	 */

	public ProposalFileVerified(String fileName, long proposalId, String format) {
		// Here fileName has no extension; the file is fileName + "." + format. For example, "p123"
		// with "ps" gives "p123.ps".
		this.setFileName(fileName);
		File file = new File(fileName + "." + format);
		this.setFile(file);
		this.setProposal(proposalId);
		this.setFormat(format);
		// The list must exist before addTempFile is called. The proposal file itself is its first
		// entry, so deleteTempFiles removes it too.
		tempFileList_ = new Vector();
		this.addTempFile(file);
	}

	/**
	 * Constructor.
	 */

	public ProposalFileVerified(File file, long proposalId) {
		// The stored name is the file name without its extension, as getFileNameNoExtension says.
		this.setFileName(file.getName());
		this.setFile(file);
		this.setProposal(proposalId);
		tempFileList_ = new Vector();
		this.addTempFile(file);

		String temp[] = org.renvivel.ohs.core.utilities.TextUtils
				.stringToStringArray(file.getName(), ".", false);

		// The format is the last piece when the name splits on "." into more than one piece;
		// otherwise it is empty.
		if (temp.length > 1) {

			this.setFormat(temp[temp.length - 1]);
			this.setFileName(file.getName().substring(0, file.getName().lastIndexOf('.')));
		}
		else {

			this.setFormat("");
		}
	}

	/**
	 * Add a file to the the temp file list.
	 */
	public void addTempFile(File file) {

		tempFileList_.addElement(file);
	}

	/**
	 * Delete the temp files.
	 */
	public void deleteTempFiles() {

		// Files are deleted at once with File.delete, unlike ProposalFile, which only schedules
		// deletion at exit. The file from getFile is gone after this call.
		for (int loop = 0; loop < tempFileList_.size(); loop++) {

			File file = (File) tempFileList_.elementAt(loop);
			stdlog_.debug("deleting File " + file.getAbsolutePath());
			file.delete();
		}

	}

	/******************************************************************************************************************
	 * Sets the file.
	 * 
	 * @param a_file The file to set
	 */
	public void setFile(File a_file) {
		this.file_ = a_file;
	}

	/**
	 * Returns the file.
	 * 
	 * @return File
	 */
	public File getFile() {
		return file_;
	}

	/**
	 * Sets the proposal.
	 * 
	 * @param a_proposalId The proposal id to set
	 */
	public void setProposal(long a_proposalId) {
		this.proposal_ = a_proposalId;
	}

	/**
	 * Returns the proposal.
	 * 
	 * @return long
	 */
	public long getProposal() {
		return proposal_;
	}

	/**
	 * Sets the format.
	 * 
	 * @param format The format to set
	 */
	public void setFormat(String format) {
		this.format_ = format;
	}

	/**
	 * Returns the format.
	 * 
	 * @return String
	 */
	public String getFormat() {
		return format_;
	}

	/**
	 * Two instances are equal when the proposal ids match. The id is a primitive long, so no null
	 * check is involved.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ProposalFileVerified) {
			if (((ProposalFileVerified) obj).getProposal() == this.getProposal()) {
				return true;
			}
		}

		return false;
	}

	private void setFileName(String fileName) {
		this.fileName_ = fileName;
	}

	public String getFileNameNoExtension() {
		return this.fileName_;
	}

	// Class lookup helper code

	static Class proposalFileVerifiedClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} // end of try-catch
	}

}
