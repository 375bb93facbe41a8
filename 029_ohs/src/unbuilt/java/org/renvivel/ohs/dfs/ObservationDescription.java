package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

/**
 * ObservationDescription.java
 * Contains one or more Template Signatures
 */
public class ObservationDescription extends BusinessObject {
	/*----------------------------------------------*/
	private static Category stdlog_ = Category.getInstance(ObservationDescription.class);
	/**
	 * Fixed so that serialized ObservationDescription objects stay readable after this class
	 * changes.
	 */
	static final long serialVersionUID = -1929856469897387244L;
	private String userComments_;
	private String mode_;
	private String instrument_;
	/**
	 *    IP version
	 */
	private float ipVersion_ = (float)-1.0;


	/** ordered collection of Template Signature objects */
	private java.util.Vector templSigVec_;
	/*----------------------------------------------*/
	/**
     * Set attribute userComments
     * An arbitrary comment
	 * @param  userComments a String
	 */
	public void setUserComments(String userComments) {
		userComments_ = userComments;
		firePropertyChangeEvent();
	}
	/**
     * Get the value of userComments.
	 * @return value of userComments.
	 */
	public String getUserComments() {
		return userComments_;
	}

	public void setMode(String mode) {
		mode_ = mode;
		firePropertyChangeEvent();
	}
	/**
     * Get the value of mode.
	 * @return value of mode.
	 */
	public String getMode() {
		return mode_;
	}

    /**
     * Get the value of instrument.
     * @return value of instrument.
     */
    public String getInstrument() {
            return instrument_;
    }

    public void setInstrument( String instrument ) {
	instrument_= instrument;
	firePropertyChangeEvent();
    }

	public void setInstrument(String instrument, float version) {
		stdlog_.debug("MIPS OD: setInstrument:"+instrument+" v"+version);
		instrument_= instrument;
		ipVersion_= version;
		firePropertyChangeEvent();
	}
	public void setIPVersion(float version) {
		stdlog_.debug("MIPS OD: setIPVersion: v"+version);
		ipVersion_= version;
		firePropertyChangeEvent();
	}
	/**
     * Get the value of ipVersion.
	 * @return value of ipVersion.
	 */
	public float getIPVersion() {
		stdlog_.debug("MIPS  OD: getIPVersion:"+ipVersion_);
		return ipVersion_;
	}
	/**
     * Replace all signatures with the given ones
	 */
	public void setSignatures(TemplateSignature[] templSigs) {

		// The list is emptied before the array is read, so a null array leaves it empty and then
		// throws a NullPointerException.
		templSigVec_.removeAllElements();
		for(int i=0;i<templSigs.length;i++) {
			templSigVec_.addElement(templSigs[i]);
		}
		stdlog_.debug("Initialising TemplateSigVec_ "+templSigVec_.size());

		// Signature changes fire templateEvent_, while attribute setters fire the plain event.
		firePropertyChangeEvent(templateEvent_);
	}
	/**
     * Append the given signature to the bottom of the list
	 */
	public void appendSignature(TemplateSignature templSig) {
		templSigVec_.addElement(templSig);
		firePropertyChangeEvent(templateEvent_);
	}
	/**
     * Insert the given signature at the given index of the list
	 */
	public void insertSignature(TemplateSignature templSig, int index) {
		// The index must be between 0 and size(), or Vector throws ArrayIndexOutOfBoundsException.
		// An index equal to size() appends.
		templSigVec_.insertElementAt(templSig, index);
		firePropertyChangeEvent(templateEvent_);
	}
	/**
     * Remove the given signature from  the list
	 */
	public void deleteSignature(TemplateSignature templSig) {
		// Only the first element that equals the argument is removed. The event still fires when
		// nothing matched.
		templSigVec_.removeElement(templSig);
		firePropertyChangeEvent(templateEvent_);
	}
	/**
     * remove all signatures from  the list
	 */
	public void removeAllSignatures() {
		templSigVec_.removeAllElements();
		firePropertyChangeEvent(templateEvent_);
	}
	/**
	 *  returns all the contained signatures as an array
	 */
	public TemplateSignature[] getSignatures() {
		// The array is new, but its elements are the stored signatures themselves, so changing one
		// changes this object.
		TemplateSignature[] templSigs =new TemplateSignature[templSigVec_.size()];
		templSigVec_.copyInto(templSigs);
		return templSigs;
	}
	/**
     * Get the Class's name.
     * @return A string providing a descriptive name for the class.
     */
    public static String getDisplayName() {
		return "ObsDesc";

    }
    /**
     * Get the suffix generally applied to all files of this type.
     * @return A string providing the suffix.
     */
    public static String getSuffix() {
		return "od";

    }
	
    /**
     * Copy one of the given object's properties to the given object.
     * The signatures are copied as clones, keeping their order.
     * @param  property the name of the property to be copied over.
     * @param  copy     the object receiving the property.
     * @exception IllegalAccessException A reflection exception.
     * @exception NoSuchMethodException A reflection exception.
     * @exception InvocationTargetException Unanticipated run-time exception.
     */
    public void copyProperty(String property, BusinessObject copy) throws
		NoSuchMethodException, IllegalAccessException,
		InvocationTargetException {
		ObservationDescription lCopy;
		TemplateSignature[] lSigs;
		TemplateSignature[] lSigsClone;
		
		lCopy = (ObservationDescription)copy;
		if (property.equals("Signatures")) {
			lSigs = getSignatures();
			lSigsClone = new TemplateSignature[lSigs.length];
			// The copy gets its own Vector before setSignatures empties it. A Vector it shares
			// with this object is therefore never cleared.
			lCopy.templSigVec_ = new Vector();
			for (int i=0; i<lSigs.length; i++) {
				// Each signature is copied through the copy constructor at the same index, so the
				// copy keeps the original order.
				lSigsClone[i] = new TemplateSignature(lSigs[i]);
			}		
			lCopy.setSignatures(lSigsClone);
		} else {
			super.copyProperty(property, copy);
		}
	}

	/**
     * Verify the Observation Description
     */
	public String verify() {
		StringBuffer lReport = new StringBuffer();
		TemplateSignature[] lSigArray = getSignatures();
		int lSigCounter;
		int lErrorCounter;
		String[] lErrorList;
		int lErrorCount;

		lErrorCount = 0;
		// With no signatures this message comes back at once. With signatures and no errors, the
		// result is the empty string.
		if (lSigArray.length == 0) {
			// Need at least one Template Signature
			return "\n There are no Template Signatures in the Observation Description.";
		}
		for (lSigCounter=0; lSigCounter<lSigArray.length; lSigCounter++) {
			lErrorList = lSigArray[lSigCounter].verify();
			for (lErrorCounter=0; lErrorCounter<lErrorList.length; lErrorCounter++) {
				// Every entry other than "OK" counts, and one signature may add several. For
				// example, {"OK","x"} and {"y","z"} make 3, reported as " There are 3 errors in
				// the Observation Description."
				if (!lErrorList[lErrorCounter].equals("OK")) lErrorCount++;
			}
		}
		if (lErrorCount > 0) {
			lReport.append("\n");
			// construct error message
			if (lErrorCount == 1) {
				lReport.append(" There is 1 error");
			} else {
				lReport.append(" There are "+lErrorCount+" errors");
			}
			lReport.append(" in the Observation Description.");
		}
		return lReport.toString();

	}

	public String verifyBO() {
		return verify();
	}
	/**
     * Convert an Observation description in an older IP version to a newer one
     * This is a very basic conversion requiring only the version number to be modified.
     */
	public void convertIPVersion(float aNewIPVersion) {
		int lCounter;
		TemplateSignature lSig;

		// Every stored signature is moved to the new version first. setIPVersion then fires a
		// single event for the whole change.
		for (lCounter=0; lCounter<templSigVec_.size(); lCounter++) {
			lSig = (TemplateSignature)templSigVec_.elementAt(lCounter);
			lSig.setVersion(aNewIPVersion);
		}
		setIPVersion(aNewIPVersion);
	}

	/**
     * Refresh the current settings for the templates contained in the Observation Desciption.
     * After the update, fire off a PropertyChangeEvent if requested.
     * @exception java.io.IOException
     */
	public void refreshTemplates(boolean toClone) throws IOException {
		// The single argument is passed on as the fireEvent flag, with dflt false.
		refreshTemplates(toClone,false);
	}
	
	
	/**
     * Refresh the current settings for the templates contained in the Observation Desciption.
     * Templates that cannot be refreshed are removed.
     * @exception java.io.IOException
     */
	public void refreshTemplates(boolean fireEvent, boolean dflt) throws IOException {
		int numberTemplates = templSigVec_.size();
		// Walking backwards means removeElementAt(i) only shifts elements that have already been
		// visited.
		for (int i=numberTemplates-1; i >=0 ; i--) {
			if (!TemplateSignatureFactory.refreshTemplate((TemplateSignature)templSigVec_.elementAt(i),dflt))
				templSigVec_.removeElementAt(i);
		}
		if (fireEvent)
			firePropertyChangeEvent();
	}

	private final void this_() {
		this.ipVersion_ = ((float)(-1.0));
	}
	/**
	 * Package-private. Deserialization does not run this constructor, so templSigVec_ then comes
	 * only from the stream.
	 */
	ObservationDescription() {
			this_();
		this.templSigVec_ = new java.util.Vector();
	}

	/*----------------------------------------------*/
    /**
     *    If no instrument was stored, it is taken from the first template.
     */
    private final void readObject(ObjectInputStream aStream) throws
		IOException, ClassNotFoundException {
		TemplateSignature first=null;
		// Must run first because the checks below read the restored fields. A stream holding a
		// null templSigVec_ makes isEmpty() throw.
		aStream.defaultReadObject();
		if (!templSigVec_.isEmpty())
			first=(TemplateSignature)templSigVec_.elementAt(0);
		else
			stdlog_.debug("CLASS ObservationDescription - readObject: No Template");
		// A stored instrument is kept. Only a null one is taken from the first template, and with
		// no templates it stays null.
		if(instrument_ == null)
			if (first!=null) {
					instrument_ = first.getInstrumentName();
			}
		// Loading fails unless InstrumentList knows this exact instrument and version pair.
		if (InstrumentList.getInstance().getInstrument(getInstrument(), getIPVersion()) == null ) {
			throw new IOException("Object could not be loaded as IP "+getInstrument()+
			" v"+getIPVersion()+" was not found.");
		}
		// No event fires while loading. Templates that cannot be refreshed are dropped, so the
		// loaded object may hold fewer signatures than were saved.
		refreshTemplates(false);
    }
    /*----------------------------------------------*/
	/**
	 * The implementation of the BusinessObject's visitor interface.
	 */
	public Object accept(BusinessVisitor aVisitor, Object aContext) {
		return aVisitor.visit(this, aContext);
	}
	public void postProecess() {
	}
	/**
	 * Returns a String that contain the Object's parameters
	 * @return The String containing the formated parameters
	 */
	public String paramString() {
		return super.paramString() + ",instrument="+instrument_+", version="+ipVersion_+",mode="+mode_;
	}
}// ObservationDescription
