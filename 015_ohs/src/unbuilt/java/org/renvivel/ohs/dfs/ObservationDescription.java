/*
 * Holds the ordered list of template signatures for an observation, together with user comments, a
 * mode and an instrument name. Each change to the list fires templateEvent_, and the other setters
 * fire the plain change event. getSignatures hands out a fresh array. After deserialization,
 * readObject fills in a missing instrument from the first template and drops templates that fail
 * the factory refresh.
 */
package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

/**
 * ObservationDescription class
 * <br>
 * Holds user comments, mode, instrument and the template signatures.
 *
 */
public class ObservationDescription extends BusinessObject  {

    static final long serialVersionUID = -1929856469897387244L;

    private String userComments_;
    private String mode_;
    private String instrument_;

    /** No-arg constructor for externalizable */
    ObservationDescription() { }

    /**
     * Vector of TemplateSignatures
     */
    private Vector templSigVec_ = new Vector();

    public void setUserComments(String s) {
	userComments_ = s;
	firePropertyChangeEvent();
    }

    public String getUserComments() { return(userComments_); }

    public void setMode(String mode) {
	mode_ = mode;
	firePropertyChangeEvent();
    }

    public String getMode() {
	return mode_;
    }

    public String getInstrument() { return instrument_;}

    public void setInstrument(String inst) {
	instrument_ = inst;
	firePropertyChangeEvent();
    }

    /**
     * Replaces the whole list in array order; the array itself must not be null.
     */
    public void setSignatures(TemplateSignature [] signatures) {
	templSigVec_.removeAllElements();
	for(int i=0; i<signatures.length; i++) {
	    templSigVec_.addElement(signatures[i]);
	}
	System.out.println("Initialising TemplateSigVec_ " + templSigVec_.size());
	firePropertyChangeEvent(templateEvent_);
    }

    public void appendSignature(TemplateSignature t) {
	templSigVec_.addElement(t);
	firePropertyChangeEvent(templateEvent_);
    } 
 
    /**
     * The index must be from 0 to the current size; Vector throws ArrayIndexOutOfBoundsException
     * otherwise.
     */
    public void insertSignature(TemplateSignature t, int index) {
	templSigVec_.insertElementAt(t, index);
	firePropertyChangeEvent(templateEvent_);
    }
 
    /**
     * Removes only the first element equal to t; if there is none, the list stays the same but the
     * event is still fired.
     */
    public void deleteSignature(TemplateSignature t) {
	templSigVec_.removeElement(t);
	firePropertyChangeEvent(templateEvent_);
    }

    public void removeAllSignatures() {
	templSigVec_.removeAllElements();
	firePropertyChangeEvent(templateEvent_);
    }

    /**
     * A new array is built on each call, so callers that change it do not change the list, though
     * they do share the signature objects.
     */
    public TemplateSignature [] getSignatures() {
	TemplateSignature [] retVal = 
	new TemplateSignature[templSigVec_.size()];
	templSigVec_.copyInto(retVal);

	return(retVal);
    }

    public static String getDisplayName() {
	return("ObsDesc");
    }

    public static String getSuffix() {
	return("od");
    }

    public void copyProperty(String key, BusinessObject target) 
	throws NoSuchMethodException, 
	       IllegalAccessException, 
	       InvocationTargetException {
	ObservationDescription od = (ObservationDescription) target;
	if(key.equals("Signatures") == true) {
	    TemplateSignature [] mySigs = getSignatures();
	    TemplateSignature [] sigs = new TemplateSignature[mySigs.length];
	    od.templSigVec_ = new Vector();
	    for(int i=0; i<mySigs.length; i++) {
		// Each signature is copied with its copy constructor, so the target description owns its
		// own templates.
		sigs[i] = new TemplateSignature(mySigs[i]);
	    }
	    od.setSignatures(sigs);
	} else {
	    super.copyProperty(key, target);
	}
    }

    /**
     * Returns an empty string when every template answers only "OK", and a single fixed message
     * when there are no templates at all.
     */
    public String verify() {
	StringBuffer btemp = new StringBuffer();
	TemplateSignature [] sigs = getSignatures();
	int i, nerrs = 0;

	if(sigs.length == 0) {
	    return("\n There are no Template Signatures in the Observation Description.");
	}

	for(i=0; i<sigs.length; i++) {
	    String [] verresp = sigs[i].verify();
	    for(int j=0; j<verresp.length; j++) {
		if(verresp[j].equals("OK") == false) {
		    nerrs++;
		}
	    }
	}
	if(nerrs > 0) {
	    btemp.append("\n");
	    if(nerrs == 1) {
		btemp.append(" There is 1 error");
	    } else {
		btemp.append(" There are " + nerrs + " errors");
	    }
	    btemp.append(" in the Observation Description.");
	}
	return(btemp.toString());
    }

    private void readObject(ObjectInputStream ins) 
	throws IOException, ClassNotFoundException {
	ins.defaultReadObject();
	// Derive the instrument and refresh the template signatures
	TemplateSignature tS = null;
	if (! templSigVec_.isEmpty()) {
	    tS = (TemplateSignature)templSigVec_.elementAt(0);
	}
	else {
	    System.out.println("CLASS ObservationDescription - readObject: No Template");
	}
	// The instrument is taken from the first template only when none was stored, and this happens
	// before any template is removed below.
	if(instrument_ == null) {
	    if(tS != null) {
		instrument_ = tS.getInstrumentName();
	    }
	}
	// The loop runs from the end so that removing index i does not shift the elements not yet
	// checked.
	for(int i=templSigVec_.size() - 1; i>=0; i--) {
	    if(TemplateSignatureFactory.refreshTemplate(
			      (TemplateSignature)templSigVec_.elementAt(i)) == false) {

		templSigVec_.removeElementAt(i);
	    }
	}
    }

    public String paramString() {
	return(super.paramString() + 
	       ",instrument=" + instrument_ +
	       ",mode=" + mode_);
    }

    public Object accept(BusinessVisitor v, Object o) {	
	return(v.visit(this, o)); 
    }
}
