package org.renvivel.ohs.dfs.phase1;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 *
 * A ProposalFile is a Datastore which contains information on a ProposalFile
 * for the ESO proposal preparation, submission, and submitting pool.
 */
public class ProposalFile {


    private File file_   = null;
    private String fileName_;

    private ObsProgramme proposal_ = null;
    private String format_ = "";
    private Vector<File> tempFileList_;

    /**
     * Formats.
     */
    public static final String FORMAT_PDF = "pdf";
    public static final String FORMAT_PS = "ps";

    // Error logger.
    protected static Logger stdlog_ = Logger.getLogger(ProposalFile.class);

    // ============================================================
    //                        CONSTRUCTORS
    // ============================================================

    public ProposalFile(
    		String fileName,
            ObsProgramme proposal,
            String format) {

        // Initialize.
        setFileName (fileName);
        // The format is added as the extension, so ("prop", ..., "pdf") gives the file "prop.pdf".
        // fileName itself is stored without the extension.
        File propFile = new File(fileName + "." + format);
        setFile(propFile);
        setProposal(proposal);
        setFormat(format);
        tempFileList_ = new Vector<File>();
        // The proposal file itself is registered as temporary, so deleteTempFiles removes it as
        // well.
        addTempFile(propFile);
    }

    public ProposalFile(
            File file,
            ObsProgramme proposal) {

        // Initialize.
        setFileName (file.getName());
        setFile(file);
        setProposal(proposal);
        tempFileList_ = new Vector<File>();
        addTempFile(file);

        // set the format.
        String fileName = file.getName();
        // The format is the text after the last dot. A name without a dot gives an empty format.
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
            // Files are only marked for deletion when the JVM exits, not deleted right away.
            tempFile.deleteOnExit();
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
    public void setProposal(ObsProgramme proposal) {
        this.proposal_ = proposal;
    }
    /**
     * Gets the field value.
     * @return Returns the proposal_.
     */
    public ObsProgramme getProposal() {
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
     * Equals method: returns true if the Object in input if a ProposalFile and if its Proposal equals the Proposal
     * of this.
     * @param obj the object
     * @return true if the Object in input if a ProposalFile and if its Proposal equals the Proposal
     * of this.
     */
    public boolean equals (Object obj) {
    	// Two instances are equal when their proposals have the same table id; file and format are
    	// ignored. hashCode is not overridden to match.
    	if (obj instanceof ProposalFile) {
    		ProposalFile bo = (ProposalFile)obj;
            // Both proposals must be non-null or this throws NullPointerException.
            if (bo.getProposal().getTableId() == this.getProposal().getTableId()) {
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
