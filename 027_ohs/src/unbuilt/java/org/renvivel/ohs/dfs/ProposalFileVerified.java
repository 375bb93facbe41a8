package org.renvivel.ohs.dfs;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Same layout as ProposalFile, but holds the proposal as a numeric id and deletes temporary files
 * at once. Its document file is always the first temporary entry.
 */
public class ProposalFileVerified {
    
    /** The file name **/
    private String fileName_;
    
    /** Temporary files used to create the ps or the pdf file */
    private Vector<File> tempFileList_;
    
    /** The pdf file object **/
    private File file_ = null;
    
    /** The P1 proposal that needs to have the pdf to attach to it */
    private long proposal_ = 0;
    
    /** The format of the file **/
    private String format_ = "";
    
    /** The constant strings for the format */
    public static final String FORMAT_PDF="pdf";
    public static final String FORMAT_PS="ps";
    protected static Logger stdlog_ = Logger.getLogger( ProposalFileVerified.class );
    
/****************************************************************
 * Constructor.
 * 
 */
    public ProposalFileVerified(String fileName, 
            long proposal,
            String format){
        
        this.setFileName(fileName);
        // The name is fileName, a dot and format: "prop" with "pdf" gives "prop.pdf". fileName_
        // keeps the name without the extension.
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
    public ProposalFileVerified(File file, long proposal){
        this.setFileName(file.getName());
        this.setFile(file);
        this.setProposal(proposal);
        this.tempFileList_ = new Vector<File>();
        this.addTempFile(file);
        
        // The last dot-separated piece becomes the format, e.g. "a.b.ps" gives "ps". A name
        // without a dot gives an empty format.
        String fileName = file.getName();
        String[] fileNameSplitteed = 
            TextUtils.stringToStringArray(fileName,".",false);
        if (fileNameSplitteed.length > 1) {
            this.setFormat(fileNameSplitteed[fileNameSplitteed.length-1]);
            this.setFileName(fileName.substring(0, fileName.lastIndexOf('.')));
        }
        else{
            this.setFormat("");
        }
    }
    
    /** Add the tempFile to the temporary files list */
    public void addTempFile(File tempFile){
        this.tempFileList_.addElement(tempFile);
    }
    
    /** Delete the temporary files */
    public void deleteTempFiles(){
        for(int i = 0; i < this.tempFileList_.size() ; i++){
            File tempFile = this.tempFileList_.elementAt(i);
            stdlog_.debug("deleting File " + tempFile.getAbsolutePath());
            // Deletes immediately. The boolean result is ignored, so a file that cannot be removed
            // stays without notice.
            tempFile.delete();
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
    public void setProposal(long proposal){
        this.proposal_ = proposal;
    }

    /** @return  the proposal */
    public long getProposal(){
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
        if ( obj instanceof ProposalFileVerified ) {
            ProposalFileVerified bo = (ProposalFileVerified) obj;
            // Two instances are equal when their proposal ids match, whatever their files or
            // formats; the id is 0 until set.
            return bo.getProposal() == this.getProposal();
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
