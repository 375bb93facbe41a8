package org.renvivel.ohs.instruments;

/** This class represents an instrument package with its version and metadata
 */

public class InstrumentPackage {
    
    /** the name of this instrument*/
    private String instName_;
    
    /** the version of this instrument */
    
    private float version_;
    /** who added this instrument */
    
    private String addedBy_;
    /** when this instrument has been added */
    
    private long addedDate_;

    /** optional comment */
    private String comment_;
    
    /** the contents of the instrument package */
    private byte[] instPackage_;
    
    /** Create an InstrumentPackage for a given instrument name and version
     */
    public InstrumentPackage(String  instName, float version) {
        // addedBy, comment and the package bytes stay null, and the added date stays 0.
        instName_ = instName;
        version_ = version;
    }

    public InstrumentPackage(String  instName, float version,
            String addedBy, long addedDate, String comment, byte[] instPackage) {
        instName_ = instName;
        version_ = version;
        addedBy_ = addedBy; 
        addedDate_ = addedDate;
        comment_ = comment;
        // The array reference is stored as given.
        instPackage_ = instPackage;
    }
    
    /**
     * Shallow copy: both objects share the same package byte array.
     */
    public InstrumentPackage(InstrumentPackage ip) {
        instName_ = ip.instName_;
        version_ = ip.version_;
        addedBy_ = ip.addedBy_;
        addedDate_ = ip.addedDate_;
        comment_ = ip.comment_;
        instPackage_ = ip.instPackage_;
    }
    
    public void setInstName(String newValue) {
        instName_ = newValue;
    }
    
    public void setVersion(float newValue) {
        version_ = newValue;
    }

    
    public void setAddedBy(String newValue) {
        addedBy_ = newValue;
    }
    
    public void setDateAdded(long newValue) {
        addedDate_ = newValue;
    }

    public void setComment(String newValue) {
        comment_ = newValue;
    }

    public void setInstPackageFile(byte[] newValue) {
        instPackage_ = newValue;    
    }
    
    public String getInstName() {
      return instName_;
    }
    
    public float getVersion() {
      return version_;
    }
    
    public String getAddedBy() {
      return addedBy_;
    }
        
    public long getDateAdded() {
      return addedDate_;
    }

    public String getComment() {
      return comment_;
    }

    /**
     * Returns the stored array, so changes made by the caller affect this package.
     */
    public byte[] getInstPackageFile() {
      return instPackage_;    
    }
}
