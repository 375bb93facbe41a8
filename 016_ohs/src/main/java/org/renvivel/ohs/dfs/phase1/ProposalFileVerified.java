package org.renvivel.ohs.dfs.phase1;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 *
 * A ProposalFileVerified is a Datastore which contains information on a ProposalFileVerified
 * for the ESO proposal preparation, submission, and submitting pool.
 */
public class ProposalFileVerified {


    private File file_   = null;
    private String fileName_;

    private long proposal_ = 0;
    private String format_ = "";
    private Vector<File> tempFileList_;

    /**
     * Formats.
     */
    public static final String FORMAT_PDF = "pdf";
    public static final String FORMAT_PS = "ps";

    // Error logger.
    protected static Logger stdlog_ = Logger.getLogger(ProposalFileVerified.class);

    // ============================================================
    //                        CONSTRUCTORS
    // ============================================================

    public ProposalFileVerified(
    		String fileName,
    		long proposal,
            String format) {

        // Initialize.
        setFileName (fileName);
        // The format is added as the extension; fileName is stored without it.
        File propFile = new File(fileName + "." + format);
        setFile(propFile);
        setProposal(proposal);
        setFormat(format);
        tempFileList_ = new Vector<File>();
        // The file is registered as temporary, so deleteTempFiles removes it as well.
        addTempFile(propFile);
    }

    public ProposalFileVerified(
            File file,
            long proposal) {

        // Initialize.
        setFileName (file.getName());
        setFile(file);
        setProposal(proposal);
        tempFileList_ = new Vector<File>();
        addTempFile(file);

        // set the format.
        String fileName = file.getName();
        // The format is the text after the last dot, or empty when the name has no dot.
        String[] fileNameSplitteed =  TextUtils.stringToStringArray (fileName, ".", false);
        if (fileNameSplitteed.length > 1) {
            setFormat (fileNameSplitteed[fileNameSplitteed.length-1]);
            setFileName (fileName.substring(0, fileName.lastIndexOf('.')));
        } else {
            setFormat ("");
        }
    }

    // ============================================================
    //                        ACCESSORS
    // ============================================================

    public void addTempFile (File tempFile) {
        tempFileList_.addElement(tempFile);
    }

    public void deleteTempFiles () {
        for (int i=0; i<tempFileList_.size(); i++) {
            File tempFile = tempFileList_.elementAt(i);
            stdlog_.debug( "deleting File "+tempFile.getAbsolutePath());
            // Files are deleted right away; a failed delete returns false and is ignored.
            tempFile.delete();
        }
    }

    /**
     * Sets the field value.
     * @param file_ The file_ to set.
     */
    public void setFile(File file_) {
        this.file_ = file_;
    }
    /**
     * Gets the field value.
     * @return Returns the file_.
     */
    public File getFile() {
        return file_;
    }
    /**
     * Sets the field value.
     * @param proposal The proposal_ to set.
     */
    public void setProposal(long proposal) {
        this.proposal_ = proposal;
    }
    /**
     * Gets the field value.
     * @return Returns the proposal_.
     */
    public long getProposal() {
        return proposal_;
    }
    /**
     * Sets the field value.
     * @param format The format_ to set.
     */
    public void setFormat(String format) {
        this.format_ = format;
    }
    /**
     * Gets the field value.
     * @return Returns the format_.
     */
    public String getFormat() {
        return format_;
    }
    /**
     * Equals method: returns true if the Object in input if a ProposalFileVerified and if its Proposal equals the Proposal
     * of this.
     * @param obj the object
     * @return true if the Object in input if a ProposalFileVerified and if its Proposal equals the Proposal
     * of this.
     */
    public boolean equals (Object obj) {
    	// Equality depends only on the proposal id; file and format are ignored. hashCode is not
    	// overridden to match.
    	if (obj instanceof ProposalFileVerified) {
    		ProposalFileVerified bo = (ProposalFileVerified)obj;
            if (bo.getProposal() == this.getProposal()) {
            	return true;
            }
            return false;
    	}
    	return false;
    }
	private void setFileName(String fileName_) {
		this.fileName_ = fileName_;
	}
	public String getFileNameNoExtension() {
		return fileName_;
	}

}
