package org.renvivel.ohs.dfs.phase2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

/**
 * The ObservationDescription class represents an observation description value.
 *
 * It holds the instrument, the instrument package version, the mode, the user comments
 * and the ordered list of template signatures.
 */
public class ObservationDescription extends BusinessObject {


    private static Logger stdlog_ = org.apache.log4j.Logger.getLogger(ObservationDescription.class);

    /**
     * Generated UID.
     */
    static final long serialVersionUID = -1929856469897387244L;

    /**
     * User comments field.
     *
     * @serial
     */
    private String userComments_;

    /**
     * MODE field.
     *
     * @serial
     */
    private String mode_;

    /**
     * Instrument field.
     *
     * @serial
     */
    private String instrument_;

    /**
     * Instrument Package version for keeping trace of current IP version.
     * @serial
     */
    private float ipVersion_ = -1;

    /**
     * Vector containing all the chained template signatures
     * @serial
     */
    private Vector<TemplateSignature> templSigVec_ = new Vector<TemplateSignature>();


//----------------------------------------------------------------------------
// Setters and getters
//----------------------------------------------------------------------------
    /**
     * Method to set the user Comments for the <code>ObservationDescription</code>.
     *
     * @param newValue the new user comments as a String value.
     *
     */
    public void setUserComments(String newValue) {
        this.userComments_ = newValue;
        firePropertyChangeEvent();
    }

    /**
     * Method to get the user comments.
     *
     * @return the current user comments as a String value.
     *
     */
    public String getUserComments() {
        // Null user comments read back as an empty string, so callers such as equals() can compare
        // without a null check.
        if (userComments_ == null) {
            return "";
        }
        return userComments_;
    }

    /**
     * Method to set the mode for the <code>ObservationDescription</code>.
     *
     * @param newValue the new mode as a String value.
     *
     */
    public void setMode(String newValue) {
        this.mode_ = newValue;
        firePropertyChangeEvent();
    }

    /**
     * Method to get the mode.
     *
     * @return the current mode as a String value.
     *
     */
    public String getMode() {
        // A null mode reads back as an empty string; paramString() and toString() still show the
        // raw null field.
        if (mode_ == null) {
            return "";
        }
        return mode_;
    }

    /**
     * Method to get the instrument.
     *
     * @return the current instrument as a String value.
     *
     */
    public String getInstrument() {
        // A null instrument reads back as an empty string, which is also the name readObject()
        // looks up when neither the field nor a first template supplies one.
        if (instrument_ == null) {
            return "";
        }
        return instrument_;
    }

    /**
     * Method to set the instrument for the <code>ObservationDescription</code>.
     *
     * @param newValue the new instrument as a String value.
     *
     */
    public void setInstrument(String newValue) {
        this.instrument_ = newValue;
        firePropertyChangeEvent();
    }

    /**
     * Method to set the instrument for the <code>ObservationDescription</code>.
     *
     * @param newValue the new instrument as a String value.
     * @param version version of instrument/package.
     */
    public void setInstrument(String newValue, float version) {
        // Sets the instrument and the package version together and fires only one property change
        // event, not two.
        stdlog_.debug("MIPS OD: setInstrument:"+newValue+" v"+version);
        this.instrument_ = newValue;
        this.ipVersion_ = version;
        firePropertyChangeEvent();
    }


    /**
     * Method to set the Instrument Package version for the <code>ObservationDescription</code>.
     *
     * @param v the new version as a float value.
     *
     */
    public void setIPVersion(float v) {
        stdlog_.debug("MIPS OD: setIPVersion: v"+v);
        this.ipVersion_ = v;
        firePropertyChangeEvent();
    }

    /**
     * Method to get the Instrument Package version.
     *
     * @return the current version as a float value.
     *
     */
    public float getIPVersion() {
        stdlog_.debug("MIPS  OD: getIPVersion:"+ipVersion_);
        return ipVersion_;
    }


    /**
     * Method to set the template signatures for this <code>ObservationDescription</code>,
     * replacing the current ones.
     * 
     * @param templSigs the template signatures to set.
     *
     */
    public void setSignatures(TemplateSignature[] templSigs) {
        // Clears first so the call replaces the list; the loop keeps the array order, and a null
        // array throws before any event fires.
        this.templSigVec_.removeAllElements();
        for (int i = 0; i < templSigs.length; i++) {
            this.templSigVec_.addElement(templSigs[i]);
        }
        stdlog_.debug("Initialising TemplateSigVec_ " + this.templSigVec_.size());
        // Signature changes fire the template event, unlike the scalar setters, which fire the
        // plain property change event.
        firePropertyChangeEvent(templateEvent_);
    }

    /**
     * Method to append a signature to the observation description.
     *
     * @param ts the new template signature to append
     *
     */
    public void appendSignature(TemplateSignature ts) {
        this.templSigVec_.addElement(ts);
        firePropertyChangeEvent(templateEvent_);
    }

    /**
     * Method to insert a signature at a certain position in the observation description.
     *
     * @param ts the new template signature to insert
     * @param index the position at which to insert
     * 
     */
    public void insertSignature(TemplateSignature ts, int index) {
        this.templSigVec_.insertElementAt(ts, index);
        firePropertyChangeEvent(templateEvent_);
    }

    /**
     * Method to delete a signature from the observation description.
     *
     * @param ts the template signature to delete
     *
     */
    public void deleteSignature(TemplateSignature ts) {
        // Removes only the first element equal to ts; if none matches, the template event still
        // fires.
        this.templSigVec_.removeElement(ts);
        firePropertyChangeEvent(templateEvent_);
    }

    /**
     * Method to remove all signatures from the observation description.
     *
     */
    public void removeAllSignatures() {
        this.templSigVec_.removeAllElements();
        firePropertyChangeEvent(templateEvent_);
    }

    /**
     * Method to get all the chained template signatures.
     *
     * @return the current chained template signatures as a TemplateSignature[] value.
     *
     */
    public TemplateSignature[] getSignatures() {
        // Returns a fresh array, so callers that reorder it do not change the internal vector,
        // though the signature objects stay shared.
        int size = this.templSigVec_.size();
        TemplateSignature[] result = new TemplateSignature[size];
        this.templSigVec_.copyInto(result);
        return result;
    }

//----------------------------------------------------------------------------
// Miscellaneous methods
//----------------------------------------------------------------------------

    /**
     * Method to get the display name associated with <code>ObservationDescription</code>.
     */
    public static String getDisplayName() {
        return "ObsDesc";
    }

    /**
     * Method to get the suffix associated with <code>ObservationDescription</code>.
     */
    public static String getSuffix() {
        return "od";
    }   

    /**
     * Copy a property as specified.
     */
    public void copyProperty(String propName, BusinessObject destBO)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        ObservationDescription od = (ObservationDescription) destBO;
        // Signatures get a deep copy: each one is rebuilt with the TemplateSignature copy
        // constructor so source and destination never share signature objects.
        if (propName.equals("Signatures")) {

            TemplateSignature[] tsigs = this.getSignatures();

            TemplateSignature[] newTsigs = new TemplateSignature[tsigs.length];
            // The destination gets a new vector before setSignatures, so any vector it shared
            // beforehand is left untouched.
            od.templSigVec_ = new Vector<TemplateSignature>();
            for (int j = 0; j < tsigs.length; j++) {
                newTsigs[j] = new TemplateSignature(tsigs[j]);
            }
            od.setSignatures(newTsigs);
        } else {
            super.copyProperty(propName, destBO);
        }
    }

    // method verify
    //
    // Description :
    // method to verify the contents of a given ObservationDescription
    public String verify() {

        //b) string buffer to collect the errors
        StringBuffer sb = new StringBuffer();

        //c) array which holds all Template Signatures
        TemplateSignature[] tsigs = this.getSignatures();

        //d) number of TemplateSignature errors
        int numErrs = 0;

        //e) check for existence of Template Signatures
        if (tsigs.length == 0) {
            // An empty signature list returns at once with its own message, without counting
            // anything.
            return "\n There are no Template Signatures in the Observation Description.";
        }

        //f) call verify for each Template Signature
        for (int j = 0; j < tsigs.length; j++) {
            String[] errs = tsigs[j].verify();
            for (int k = 0; k < errs.length; k++) {
                // Every entry of a signature's verify() result other than "OK" counts as one
                // error, so one signature can add several.
                if(!(errs[k].equals("OK"))) {
                    ++numErrs;
                }
            }
        }

        //g) from here on, return with possible error messages
        if (numErrs > 0) {
            sb.append("\n");
            if (numErrs == 1) {
                sb.append(" There is 1 error");
            } else {
                sb.append(" There are " + numErrs + " errors");
            }
            sb.append(" in the Observation Description.");
        }

        //h) return to calling method
        return sb.toString();
    }

    /**
     * Check the consistency of the whole BO.
     */
    public String verifyBO() {
        return verify();
    }

    /**
     * Convert all the versions of the templates inside this OD.
     */
    public void convertIPVersion(float ipv) {
        // Every signature is moved to the new version first; setIPVersion then fires a single
        // event for the whole conversion.
        for (int i = 0; i < this.templSigVec_.size(); i++) {
            TemplateSignature ts = this.templSigVec_.elementAt(i);
            ts.setVersion(ipv);
        }
        this.setIPVersion(ipv);
    }

    /**
     * Refresh templates.
     */
    public void refreshTemplates(boolean firePropChangeEvent)
            throws IOException {
        refreshTemplates(firePropChangeEvent, false);
    }

    /**
     * Refreshes through TemplateSignatureFactory and drops any signature that fails to refresh.
     */
    public void refreshTemplates(boolean firePropChangeEvent,
                                 boolean fullRefresh)
            throws IOException {
        //Use the template signature factory to refresh each template; drop those that fail.
        for (int j = templSigVec_.size() - 1; j >= 0; j--) {
            TemplateSignature ts = this.templSigVec_.elementAt(j);
            if (!TemplateSignatureFactory.refreshTemplate(ts, fullRefresh)) {
                this.templSigVec_.removeElementAt(j);
            }
        }
        // No event is fired while the object is being deserialized (readObject passes false).
        if (firePropChangeEvent) {
            firePropertyChangeEvent();
        }
    }

    /**
     * Fills in a missing instrument, checks that the instrument package exists and
     * refreshes the templates of a loaded OD.
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        //Do the usual stuff.
        in.defaultReadObject();

        //See if there is a Template inside.
        TemplateSignature ts0 = null;
        // Only the first signature is used to recover a missing instrument name.
        if (!this.templSigVec_.isEmpty()) {
           ts0 = this.templSigVec_.elementAt(0);
        } else {
            stdlog_.debug("CLASS ObservationDescription - readObject: No Template");
        }

        //Check if the instrument_ attribute exists.
        if (this.instrument_ == null && ts0!=null) {
           this.instrument_ = ts0.getInstrumentName();
        }
        // Loading fails with an IOException when the instrument list has no entry for this
        // instrument and version; the default version is -1.
        if (InstrumentList.getInstance().getInstrument(this.getInstrument(), this.getIPVersion()) == null) {
            throw new IOException("Object could not be loaded as IP " +
                    this.getInstrument() + 
                    " v" + this.getIPVersion() + " was not found.");
        } else {
            //probably the template here is slightly different...
            //this is a way to import a template without taking care of it.
            refreshTemplates(false);
        }
    }

    /**
     * Returns a parameter string identifying this ObservationDescription.  This method
     * is useful for event-logging and for debugging.
     *
     * @return  A String identifying this <code>ObservationDescription</code>.
     */
    public String paramString() {
        return super.paramString() + ",instrument=" + instrument_ +
                ", version=" + ipVersion_ + ",mode=" + mode_;
    }

    /**
     * Required method for the Visitor object pattern.
     *
     * @param visitor The visitor object.
     * @param arg Additional argument, such as parent object.
     * @return Nothing (method can be used for error reporting).
     */
    @Override
    public Object accept(BusinessVisitor visitor, Object arg) {
        return visitor.visit(this, arg);
    }


    public void postProecess() {
    }

    /**
     * Method to compare detailed with the given observation description.
     *
     * @param other the ObservationDescription object to compare with
     *
     * @return <code>true</code> if the two objects represents the same ObservationDescription, otherwise false.
     */
    public  boolean equals(ObservationDescription other) {
        // Compares instrument, user comments and signatures in order; mode and package version are
        // not compared.
        if(getInstrument().compareTo(other.getInstrument()) != 0)
            return false;
        if(getUserComments().compareTo(other.getUserComments()) != 0)
            return false;
        // This overloads equals rather than overriding equals(Object), so collections that compare
        // with equals(Object) do not call it.
        Vector<TemplateSignature> templates1 = templSigVec_;
        Vector<TemplateSignature> templates2 = other.templSigVec_;

        // Equal sizes are checked first, so iter2 cannot run out inside the loop.
        if(templates1.size() != templates2.size())
            return false;

        Iterator<TemplateSignature> iter2 = templates2.iterator();
        Iterator<TemplateSignature> iter = templates1.iterator();
        while(iter.hasNext())
        {
            TemplateSignature ts1 = iter.next();
            TemplateSignature ts2 = iter2.next();
            if(!ts1.equals(ts2))
                return false;
        }
        return true;
    }


    public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ObservationDescription[");
		buffer.append("stdlog_ = ").append(stdlog_);
		buffer.append(", serialVersionUID = ").append(serialVersionUID);
		buffer.append(", userComments_ = ").append(userComments_);
		buffer.append(", mode_ = ").append(mode_);
		buffer.append(", instrument_ = ").append(instrument_);
		buffer.append(", ipVersion_ = ").append(ipVersion_);
		buffer.append(", templSigVec_ = ").append(templSigVec_);
		buffer.append("]");
		return buffer.toString();
	}
}
