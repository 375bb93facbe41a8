package org.renvivel.ohs.dfs;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Holds a proposal file together with its proposal id and format.
 */
public class ProposalFile {
    /**
     * Stays null until a file is set. Neither constructor checks for null.
     */
    private File file_ = null;
    private long proposalId_ = 0L;
    /**
     * Stays empty when the two-argument constructor is used, meaning no format was given.
     */
    private String format_ = "";

    /**
     * The expected values for the format. setFormat accepts any string without checking it.
     */
    public static final String FORMAT_PDF = "pdf";
    public static final String FORMAT_PS = "ps";

    protected static Category stdlog_ = Category.getInstance(ProposalFile.class);

    /** Creates a new instance of ProposalFile */
    public ProposalFile(File reference, long proposalId, String format) {
        setFile(reference);
        setProposalId(proposalId);
        setFormat(format);

    }

    /**
     * Leaves the format as the empty string.
     */
    public ProposalFile(File reference, long proposalId) {
        setFile(reference);
        setProposalId(proposalId);
    }

    /**
     * @param file_ The file_ to set.
     */
    public void setFile(File file_) {
        this.file_ = file_;
    }

    /**
     * @return Returns the file_.
     */
    public File getFile() {
        return file_;
    }

    /**
     * @param proposalId_ The proposalId_ to set.
     */
    public void setProposalId(long proposalId_) {
        this.proposalId_ = proposalId_;
    }

    /**
     * @return Returns the proposalId_.
     */
    public long getProposalId() {
        return proposalId_;
    }

    /**
     * The file format in text form. Use the constants in this class to set
     * @param format_ The format_ to set.
     */
    public void setFormat(String format_) {
        this.format_ = format_;
    }

    /**
     * @return Returns the format_.
     */
    public String getFormat() {
        return format_;
    }

    /** The programme the file is made for (the print and view actions read it). */
    private ObsProgramme proposal_ = null;

    /** The file name without extension. */
    private String fileName_;

    /** The files made on the way (the file itself first), removed by deleteTempFiles. */
    private Vector tempFileList_ = new Vector();

    /**
     * The file fileName + "." + format of a programme.
     */
    public ProposalFile(String fileName, ObsProgramme a_proposal, String format) {
        fileName_ = fileName;
        File file = new File(fileName + "." + format);
        setFile(file);
        setProposal(a_proposal);
        setFormat(format);
        addTempFile(file);
    }

    /**
     * A file of a programme; its format is the file name's extension (none: empty).
     */
    public ProposalFile(File file, ObsProgramme a_proposal) {
        setFile(file);
        setProposal(a_proposal);
        addTempFile(file);
        int dot = file.getName().lastIndexOf('.');
        fileName_ = dot > 0 ? file.getName().substring(0, dot) : file.getName();
        setFormat(dot > 0 ? file.getName().substring(dot + 1) : "");
    }

    public void addTempFile(File file) {
        tempFileList_.addElement(file);
    }

    /**
     * Schedules the temporary files for deletion on exit.
     */
    public void deleteTempFiles() {
        for (int loop = 0; loop < tempFileList_.size(); loop++) {
            File file = (File) tempFileList_.elementAt(loop);
            stdlog_.debug("deleting File " + file.getAbsolutePath());
            file.deleteOnExit();
        }
    }

    public void setProposal(ObsProgramme a_proposal) {
        proposal_ = a_proposal;
        if (a_proposal != null) {
            setProposalId(a_proposal.getTableId());
        }
    }

    public ObsProgramme getProposal() {
        return proposal_;
    }

    public String getFileNameNoExtension() {
        return fileName_;
    }

}
