package org.renvivel.ohs.dfs;

import java.io.File;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * Works like ProposalFile, but holds the proposal as a numeric code instead of an ObsProgramme and
 * deletes its temp files immediately.
 */
public class ProposalFileVerified {
    
    /**
     * fileName_ : it's the physical file name to use when receiving/receiving the file from the server.
     * It doesn't contain any extension (and the 'dot')
     */
    private String fileName_;
    
    private Vector tempFileList_;
    
    
    /**
     * The file to use for download purpose
     */    
    private File file_ = null;
    
    /**
     * proposal_ : the code of the proposal related to the pdf file (Note: different from ProposalFile where proposal_ is an BO ObsProgramme instance)
     */
    private long proposal_ = 0;
        
    /**
     * format_ : file format. It can be pdf or ps
     */
    private String format_ = "";
    
    public static final String FORMAT_PDF = "pdf";
    public static final String FORMAT_PS = "ps";
    
    
    /** 
     * Loggers used by this class
     */
    protected static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger
        .getLogger(ProposalFileVerified.class);
            
    
    /** Creates a new instance of ProposalFileVerified */
    public ProposalFileVerified(String fileName, long proposal, String format) {
        setFileName(fileName);
        // The file is the name, a dot and the format, so "prop" and "ps" give "prop.ps". It is
        // registered as a temp file.
        File propFile=new File(new StringBuffer().append(fileName).append(".").append(format).toString());
        setFile(propFile);
        setProposal(proposal);
        setFormat(format);
        tempFileList_=new Vector();
        addTempFile(propFile);
    }  
    
    /** Creates a new instance of ProposalFileVerified */
    public ProposalFileVerified(File file, long proposal) {
        // The stored name is the file name without its extension.
        setFileName(file.getName());
        setFile(file);
        setProposal(proposal);
        tempFileList_=new Vector();
        addTempFile(file);        
        String fileName=file.getName();
        String[] fileNameSplitteed = TextUtils.stringToStringArray(fileName,".",false);
        // The format is the text after the last dot. A name that yields a single piece gives an
        // empty format.
        if(fileNameSplitteed.length > 1) {
          setFormat(fileNameSplitteed[fileNameSplitteed.length-1]);
          setFileName(fileName.substring(0, fileName.lastIndexOf('.')));
        } else {
          setFormat("");
        }
    }       
    
    public void addTempFile(File tempFile){
        tempFileList_.addElement(tempFile);
    }
    
    public void deleteTempFiles(){
        for(int i=0;i<tempFileList_.size();i++){
            File tempFile=(File)tempFileList_.elementAt(i);
            stdlog_.debug("deleting File "+tempFile.getAbsolutePath());
            // Deletes the file at once. The boolean result is ignored, so a file that cannot be
            // removed stays without any report.
            tempFile.delete();
        }        
    }
  
  public void setFile(File file_) {
    this.file_ = file_;
  }
  
  public File getFile() {
    return file_;
  }
  
  public void setProposal(long proposal) {
    proposal_ = proposal;
  }
  
  public long getProposal() {
    return proposal_;
  }
  
  public void setFormat(String format) {
    format_ = format;
  }
  
  public String getFormat() {
    return format_;
  }
  
  
  public boolean equals(Object obj) {
    if (obj instanceof ProposalFileVerified) {
      ProposalFileVerified bo = (ProposalFileVerified)obj;
    
      // Two instances are equal when their proposal codes match, whatever the file or the format.
      return bo.getProposal() == getProposal();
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
