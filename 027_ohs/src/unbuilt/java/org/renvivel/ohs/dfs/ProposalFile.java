package org.renvivel.ohs.dfs;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Ties a generated proposal document to its ObsProgramme and tracks files to remove. Both
 * constructors put the document file itself into the temporary list, so deleteTempFiles also
 * covers it.
 */
public class ProposalFile {
    
    /** The file name **/
    private String fileName_;
    
    /** Temporary files used to create the ps or the pdf file */
    private Vector<File> tempFileList_;
    
    /** The pdf file object **/
    private File file_ = null;
    
    /** The P1 proposal that needs to have the pdf to attach to it */
    private ObsProgramme proposal_ = null;
    
    /** The format of the file **/
    private String format_ = "";
    
    /** The constant strings for the format */
    public static final String FORMAT_PDF="pdf";
    public static final String FORMAT_PS="ps";
    protected static Logger stdlog_ = Logger.getLogger( ProposalFile.class );
    
/****************************************************************
 * Constructor.
 * 
 */
    public ProposalFile(String fileName, 
            ObsProgramme proposal,
            String format){
        
        this.setFileName(fileName);
        // The file name is fileName, a dot and format: "prop" with "pdf" gives "prop.pdf".
        // fileName_ keeps the name without the extension.
        File propFile = new File(fileName + "." + format);
        this.setFile(propFile);
        this.setProposal(proposal);
        this.setFormat(format);
        this.tempFileList_ = new Vector<File>();
        this.addTempFile(propFile);
    }
    
/****************************************************************
 * Constructor.
 * 
 */
    public ProposalFile(File file, ObsProgramme proposal){
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        this.setFileName(dot > 0 ? name.substring(0, dot) : name);
        this.setFile(file);
        this.setProposal(proposal);
        this.tempFileList_ = new Vector<File>();
        this.addTempFile(file);
        
        // The last dot-separated piece becomes the format, so "a.b.pdf" gives "pdf". A name
        // without a dot gives an empty format.
        String fileName = file.getName();
        String[] fileNameSplitteed = 
            TextUtils.stringToStringArray(fileName,".",false);
        if (fileNameSplitteed.length > 1) {
            this.setFormat(fileNameSplitteed[fileNameSplitteed.length-1]);
        }
        else{
            this.setFormat("");
        }
    }
    
    /** Add the tempFile to the temporary files list */
    public void addTempFile(File tempFile){
        this.tempFileList_.addElement(tempFile);
    }
    
    /** Schedule the temporary files for deletion on exit */
    public void deleteTempFiles(){
        for(int i = 0; i < this.tempFileList_.size() ; i++){
            File tempFile = this.tempFileList_.elementAt(i);
            stdlog_.debug("deleting File " + tempFile.getAbsolutePath());
            // Only schedules deletion for JVM exit, so the files stay on disk until then. Each
            // call registers them again.
            tempFile.deleteOnExit();
        }
    }
 
    
    /** Set the pdf file */
    public void setFile(File file){
        this.file_ = file;
    }

    /** @return  the pdf file */
    public File getFile(){
        return this.file_;
    }
    
    /** Set the proposal */
    public void setProposal(ObsProgramme proposal){
        this.proposal_ = proposal;
    }

    /** @return  the proposal */
    public ObsProgramme getProposal(){
        return this.proposal_;
    }
    
    /** Set the file format */
    public void setFormat(String format){
        this.format_ = format;
    }

    /** @return the file format */
    public String getFormat(){
        return this.format_;
    }
    
 /** Overwrite of the general equals method */
    @Override
    public boolean equals( Object obj ) {
        if ( obj instanceof ProposalFile ) {
            ProposalFile bo = ( ProposalFile ) obj;
            // Equality rests only on the proposal's table id. A null proposal on either side
            // throws NullPointerException.
            return bo.getProposal().getTableId() == this.getProposal().getTableId();
        }
        return false;
    }

    private void setFileName(String fileName) {
        fileName_ = fileName;
    }

    public String getFileNameNoExtension() {
        return fileName_;
    }
}
