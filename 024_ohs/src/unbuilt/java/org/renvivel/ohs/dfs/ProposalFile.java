package org.renvivel.ohs.dfs;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * This class is used to store information about a proposal file.
 * 
 */
public class ProposalFile {
	/**
	 * the path and file name
	 */
	private File file_ = null;

	/**
	 * the proposal used for this file
	 */
	private ObsProgramme proposal_ = null;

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
	protected static Logger stdlog_ = Logger.getLogger(ProposalFile.proposalFileClass == null
			? (ProposalFile.proposalFileClass = loadClass("org.renvivel.ohs.dfs.ProposalFile"))
			: ProposalFile.proposalFileClass);

	/**
	 * Constructor.
	 */

	public ProposalFile(String fileName, ObsProgramme a_proposal, String format) {
		// Here fileName has no extension; the file is fileName + "." + format. For example, "p123"
		// with "pdf" gives "p123.pdf".
		this.setFileName(fileName);
		File file = new File(fileName + "." + format);
		this.setFile(file);
		this.setProposal(a_proposal);
		this.setFormat(format);
		// The list must exist before addTempFile is called. The proposal file itself is its first
		// entry, so deleteTempFiles covers it too.
		tempFileList_ = new Vector();
		this.addTempFile(file);
	}

	/**
	 * Constructor.
	 */

	public ProposalFile(File file, ObsProgramme a_proposal) {
		// The stored name is the file name without its extension, as getFileNameNoExtension says.
		this.setFileName(file.getName());
		this.setFile(file);
		this.setProposal(a_proposal);
		tempFileList_ = new Vector();
		this.addTempFile(file);

		String temp[] = org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray(file.getName(), ".", false);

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
	 * Schedule the temp files for deletion on exit.
	 */
	public void deleteTempFiles() {

		// deleteOnExit only schedules removal. The files stay on disk until the JVM exits
		// normally.
		for (int loop = 0; loop < tempFileList_.size(); loop++) {

			File file = (File) tempFileList_.elementAt(loop);
			stdlog_.debug("deleting File " + file.getAbsolutePath());
			file.deleteOnExit();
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
	 * @param a_proposal The proposal to set
	 */
	public void setProposal(ObsProgramme a_proposal) {
		this.proposal_ = a_proposal;
	}

	/**
	 * Returns the proposal.
	 * 
	 * @return ObsProgramme
	 */
	public ObsProgramme getProposal() {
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
	 * Two instances are equal when their proposals have the same table id. A null proposal on
	 * either side throws NullPointerException.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ProposalFile) {
			if (((ProposalFile) obj).getProposal().getTableId() == this.getProposal().getTableId()) {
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

	static Class proposalFileClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		} // end of try-catch
	}

}
