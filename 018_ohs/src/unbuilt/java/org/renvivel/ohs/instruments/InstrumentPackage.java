/*
 * Holds one instrument package record (name, version, who added it, when, a comment and the
 * package contents as bytes), set through constructors or setters and returned unchanged by the
 * getters.
 */
package org.renvivel.ohs.instruments;

public class InstrumentPackage {
    private String instName_;
    private float version_;
    private String addedBy_;
    private long addedDate_;
    private String comment_;
    private byte[] instPackage_;

    /**
     * Only name and version are set here; added-by, comment and contents stay null and the added
     * date stays 0 until the setters run.
     */
    public InstrumentPackage(String instName, float version) {
	instName_ = instName;
	version_ = version;
    }

    public InstrumentPackage(String instName, float version, String addedBy, long addedDate, String comment, byte[] instPackage) {
	instName_ = instName;
	version_ = version;
	addedBy_ = addedBy;
	addedDate_ = addedDate;
	comment_ = comment;
	instPackage_ = instPackage;
    }

    /**
     * The byte array is shared with the source by reference, so writes to its contents show
     * through both objects.
     */
    public InstrumentPackage(InstrumentPackage rhs) {
	instName_ = rhs.instName_;
	version_ = rhs.version_;
	addedBy_ = rhs.addedBy_;
	addedDate_ = rhs.addedDate_;
	comment_ = rhs.comment_;
	instPackage_ = rhs.instPackage_;
    }

    public void setInstName(String instName) {
	instName_ = instName;
    }

    public void setVersion(float version) {
	version_ = version;
    }

    public void setAddedBy(String addedBy) {
	addedBy_ = addedBy;
    }

    public void setDateAdded(long addedDate) {
	addedDate_ = addedDate;
    }

    public void setComment(String comment) {
	comment_ = comment;
    }

    public void setInstPackageFile(byte[] instPackage) {
	instPackage_ = instPackage;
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
     * Returns the stored array itself, not a copy.
     */
    public byte[] getInstPackageFile() {
	return instPackage_;
    }

}
