package org.renvivel.ohs.dfs;

import java.io.File;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 *
 * It encapsulate information about the proposal file to be submitted in phase 1:
 *
 */

public class ProposalFile {
    
    /**
     * fileName_ : it's the physical file name to use when receiving/receiving the file from the server.
     * It doesn't contain any extension (and the 'dot')
     */
    private String fileName_;
    
    private Vector tempFileList_;
    
    
    /**
     * The file to use to send to the server
     */    
    private File file_ = null;
    
    /**
     * proposal_ : the proposal related to the pdf file
     */
    private ObsProgramme proposal_ = null;
    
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
        .getLogger(ProposalFile.proposalFileClass == null
                   ? ProposalFile.proposalFileClass= loadClass("org.renvivel.ohs.dfs.ProposalFile")
                   : ProposalFile.proposalFileClass);
    
    /**class variable*/
    static java.lang.Class proposalFileClass;      
            
    
    /** Creates a new instance of ProposalFile */
    public ProposalFile(String fileName, ObsProgramme proposal, String format) {
        setFileName(fileName);
        // The file is the name, a dot and the format, so "prop" and "pdf" give "prop.pdf". It is
        // also added to the temp list, so deleteTempFiles covers it.
        File propFile=new File(new StringBuffer().append(fileName).append(".").append(format).toString());
        setFile(propFile);
        setProposal(proposal);
        setFormat(format);
        tempFileList_=new Vector();
        addTempFile(propFile);
    }  
    
    /** Creates a new instance of ProposalFile */
    public ProposalFile(File file, ObsProgramme proposal) {
        // The stored name is the file name without its extension.
        setFileName(file.getName());
        setFile(file);
        setProposal(proposal);
        tempFileList_=new Vector();
        addTempFile(file);        
        String fileName=file.getName();
        String[] fileNameSplitteed = TextUtils.stringToStringArray(fileName,".",false);
        // The format is the piece after the last dot, so "a.b.ps" gives "ps". A name that yields a
        // single piece gives an empty format.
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
            // deleteOnExit only schedules removal for when the JVM ends, so the files stay on disk
            // until then.
            tempFile.deleteOnExit();
        }        
    }
  
  public void setFile(File file_) {
    this.file_ = file_;
  }
  
  public File getFile() {
    return file_;
  }
  
  public void setProposal(ObsProgramme proposal) {
    proposal_ = proposal;
  }
  
  public ObsProgramme getProposal() {
    return proposal_;
  }
  
  public void setFormat(String format) {
    format_ = format;
  }
  
  public String getFormat() {
    return format_;
  }
  
  
  public boolean equals(Object obj) {
    if (obj instanceof ProposalFile) {
      ProposalFile bo = (ProposalFile)obj;
    
      // Equality depends only on the proposals' table ids, not on the file or the format. A null
      // proposal on either side throws NullPointerException.
      return bo.getProposal().getTableId() == getProposal().getTableId();
    }
        
    return false;
  }
  
  private void setFileName(String fileName_) {
    this.fileName_ = fileName_;
  }
  
  public String getFileNameNoExtension() {
    return fileName_;
  }
  
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so it can be called
     * from the static logger initializer.
     */
    static java.lang.Class loadClass(java.lang.String className) {
        java.lang.Class result;
        try {
            result = java.lang.Class.forName(className);
        }
        catch (java.lang.ClassNotFoundException ex) {
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
        return result;
    }    
}
