/*
 * Holds one observation block: a target, an optional constraint set, time windows, an acquisition
 * template, calibration notes and a grade, on top of what CalibrationBlock keeps. Each setter
 * fires a change event. The target and constraint set setters also move eventRedirector_ from the
 * old child to the new one, so edits inside a child reach this block's listeners. From this state
 * the block builds OBD parameter text, a fixed-width report, a verification message list and an
 * execution-time estimate. The target and constraint set are transient, and readObject rechecks
 * the acquisition template after loading.
 */
package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;
import org.renvivel.ohs.instruments.ModeChangeOverhead;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.TextUtils;

public class ObservationBlock extends CalibrationBlock {

    static final long serialVersionUID = -3964774802755871193L;

    /**
     * Transient, so it is not written by default serialization and is null after readObject until
     * set again.
     */
    private transient Target target_;
    private transient ConstraintSet constraintSet_;
    /**
     * May be null or empty; verify and the report skip the interval section in both cases.
     */
    private TimeInterval [] timeIntervals_;
    private TemplateSignature templateSignature_;
    private String calibrationRequirements_;
    /**
     * Starts as an empty string rather than null.
     */
    private String obsGrade_ = "";

    /** No-arg constructor for externalizable */
    ObservationBlock() { }

    /**
     * Fixed type code; setType ignores its argument, so every block reports "O".
     */
    public String getType() {
	return "O";
    }

    public void setType(String s) { }

    public void setTimeIntervals(TimeInterval [] timeIntervals) {
	timeIntervals_ = timeIntervals;
	firePropertyChangeEvent();
    }

    public TimeInterval [] getTimeIntervals() { return timeIntervals_; }

    /**
     * The redirector is removed from the old target before it is added to the new one, so the old
     * target's changes stop reaching this block; null clears the target without error.
     */
    public void setTarget(Target target) { 
	if(target_ != null) {
	    target_.removePropertyChangeListener(eventRedirector_);
	}
	target_ = target; 
	if(target_ != null) {
	    target_.addPropertyChangeListener(eventRedirector_);
	}
	firePropertyChangeEvent();
    }

    public Target getTarget() { return target_; }

    public void setCalibrationRequirements(String r) { 
	calibrationRequirements_ = r; 
	firePropertyChangeEvent();
    }

    public String getCalibrationRequirements() { 
	return calibrationRequirements_; 
    }

    public void setObsGrade(String g) { 
	obsGrade_ = g; 
	firePropertyChangeEvent();
    }

    public String getObsGrade() { return obsGrade_; }

    public void setConstraintSet(ConstraintSet c) { 
	if(constraintSet_ != null) {
	    constraintSet_.removePropertyChangeListener(eventRedirector_);
	}
	constraintSet_ = c; 
	if(constraintSet_ != null) {
	    constraintSet_.addPropertyChangeListener(eventRedirector_);
	}
	constraintSet_ = c; 
	firePropertyChangeEvent();
    }

    public ConstraintSet getConstraintSet() { return constraintSet_; }

    /**
     * Fires templateEvent_ instead of the plain change event used by the other setters.
     */
    public void setTemplateSignature(TemplateSignature t) {
	templateSignature_ = t;
	firePropertyChangeEvent(templateEvent_);
    }

    public TemplateSignature getTemplateSignature() {
	return templateSignature_;
    }

    /**
     * With iscontrol the OBD header is prepended to the body. The text then gets a target name
     * line and a blank line, the acquisition template as parameter set 1, and each
     * observation-description template numbered from 2.
     */
    public String toOBDFormat(boolean iscontrol, boolean isofao) {
	String ret = null;

	ret = getObdHeader();
        if (iscontrol)
	{
            ret = getObdHeader() + getObdBody();
	}
	else
	{
	    ret = getObdBody();
	}

	// target
	if(getTarget() != null) {
	    // whitespace in the name is replaced so that it stays a single token
	    String targ_name = getTarget().getName().replace(' ', '-').replace('\t','-');
	    ret += "\nOBS.TARG.NAME  \"" + targ_name + "\"";
	}
	ret = ret + "\n";
	ret = ret + "\n";
	if(getTemplateSignature() != null) {
	    // The block's unique id is passed through the configuration's table-id mapping before
	    // being handed to the template.
	    ret = ret + getTemplateSignature().toParameterFormat(1, getTarget(),
				      isofao,Config.getCfg().uniqueToTableId(getId()));
	
	}
	if(getOd() != null) {
	    TemplateSignature [] templs = getOd().getSignatures();
	    for(int i=0; i<templs.length; i++) {
		// The acquisition template takes number 1, so with three description templates i = 0, 1, 2
		// gives numbers 2, 3, 4.
		ret = ret + templs[i].toParameterFormat(1+(i+1), getTarget(),
		      isofao,Config.getCfg().uniqueToTableId(getId()));
		
	    }
	}

	return ret;
    }

    public static String getDisplayName() {
	return "ObsBlock";
    }

    public static String getSuffix() {
	return("ob");
    }

    /**
     * Children come in a fixed order (target, description, constraint set), and null ones are left
     * out; time intervals and the acquisition template are not listed as children.
     */
    public BusinessObject[] getBusObjChildren() {
	Vector v = new Vector();
	if(getTarget() != null) {
	    v.addElement(getTarget());
	}
	if(getOd() != null) {
	    v.addElement(getOd());
	}
	if(getConstraintSet() != null) {
	    v.addElement(getConstraintSet());
	}
	BusinessObject[] children = new BusinessObject[v.size()];
	v.copyInto(children);
	return(children);
    }

    public BusinessObject deepCopy() {
	Target targetCopy = null;
	ConstraintSet constraintSetCopy = null;
	TemplateSignature signatureCopy = null;
	ObservationDescription odCopy = null;

	// Starts from copy() and then replaces the description, target and constraint set with deep
	// copies through the setters, so the target and constraint set setters also hook the copy's
	// redirector onto the new children.
	ObservationBlock copy = (ObservationBlock) copy();
	if(getOd() != null) {
	    copy.setOd((ObservationDescription)(getOd().deepCopy()));
	}
	if(getTarget() != null) {
	    copy.setTarget((Target) getTarget().deepCopy());
	}
	if(getConstraintSet() != null) {
	    copy.setConstraintSet(
			 (ConstraintSet)getConstraintSet().deepCopy());
	}
	return(copy);
    }

    public void copyProperty(String key, 
			     BusinessObject target) 
	throws NoSuchMethodException, 
	       IllegalAccessException, 
	       InvocationTargetException {
	// Only the two keys below are handled here; any other key goes to the superclass.
	ObservationBlock oB = (ObservationBlock)target;
	if(key.equals("TemplateSignature") == true) {
	    if(getTemplateSignature() == null) {
		oB.setTemplateSignature(null);
	    } else {
		// The copy constructor gives the target its own signature object instead of sharing this
		// one.
		oB.setTemplateSignature(
		     new TemplateSignature(getTemplateSignature()));
	    }
	} else if(key.equals("TimeIntervals") == true) {
	    TimeInterval [] myTI = getTimeIntervals();
	    if(myTI != null) {
		TimeInterval [] TIcopy = new TimeInterval[myTI.length];
		for(int i=0; i<TIcopy.length; i++) {
		    // Each interval is copied one by one, so the target's array shares no interval objects
		    // with this block.
		    TIcopy[i] = new TimeInterval(myTI[i]);
		}
		oB.setTimeIntervals(TIcopy);
	    } else {
		// A null source leaves the target with an empty array, not null.
		oB.setTimeIntervals(new TimeInterval[0]);
	    }
	} else {
	    super.copyProperty(key, target);
	}
    }

    /**
     * Builds a plain-text report. It reads the target, observing run, description and constraint
     * set without null checks, so all four must be set before calling.
     */
    public String toReportString() {
	String eqx = target_.getEquinox();
	ObjectAdaptor ra_adaptor =
	    DocViewFactory.getAdaptor(Target.class, "RA");
	ObjectAdaptor dec_adaptor =
	    DocViewFactory.getAdaptor(Target.class, "Declination");
	// RA and declination are stored as integers and turned into display strings by the doc-view
	// adaptors registered for Target.
	String ra = ra_adaptor.fromMetaLevelObject(new Integer(target_.getRA()));
	String dec = dec_adaptor.fromMetaLevelObject(new Integer(target_.getDeclination()));

	StringBuffer b = new StringBuffer();
	b.append(getName());

	b.append(" " + getObsRun().getName() + "\n");

	if (calibrationRequirements_ != null && calibrationRequirements_.length()>0) {
	    b.append("Cal Req.  : ");
	    // Text is split at 60 characters; continuation lines get 12 spaces, the width of the label
	    // "Cal Req.  : ", so they line up under the first line.
	    String lines[] = TextUtils.splitString(calibrationRequirements_, 60); 
	    for (int i = 0; i<lines.length; i++) {
		if (i != 0) {
		    b.append("            ");
		}
		b.append(lines[i] + "\n");
	    }
	}

	String user_comments = getUserComments();
	if(user_comments != null && user_comments.length() > 0) {
	    b.append("User Com. : ");
	    String [] commentlines = 
		TextUtils.splitString(user_comments, 60);
	    for(int i=0; i<commentlines.length; i++) {
		if(i != 0) { b.append("            "); }
		b.append(commentlines[i]+"\n");
	    }	    
	}

	b.append("\n");
	b.append("Target    : " + target_.getName() + "," + " RA: " + ra + ", " + "Dec: " + dec + ", " + "Eq: " + eqx + "\n");

	user_comments = getTarget().getUserComments();

	if(user_comments != null && user_comments.length() > 0) {
	    b.append("User Com. : ");
	    String [] commentlines = 
		TextUtils.splitString(user_comments, 60);
	    for(int i=0; i<commentlines.length; i++) {
		if(i != 0) { b.append("            "); }
		b.append(commentlines[i]+"\n");
	    }	    
	}
	b.append("\n");

	// The description's templates follow the acquisition template, each as its own report block.
	b.append("ObsDesc: " + getOd().getName() + "\n");
	b.append("\n");
	if(templateSignature_ != null) {
	    b.append(templateSignature_.toReportString());
	    b.append("\n");
	}

	TemplateSignature [] templates = getOd().getSignatures();
	for(int i=0; i<templates.length; i++) {
	    b.append(templates[i].toReportString());
	    b.append("\n");
	}
	b.append(getConstraintSet().toReportString());

	if (timeIntervals_ != null && timeIntervals_.length > 0) {
	    b.append("\n");
	    b.append("Time Intervals : ");
	    // Lines after the first are indented 17 spaces, the width of "Time Intervals : ".
	    for (int i = 0; i < timeIntervals_.length; i++) {  
		if (i != 0)
		    b.append("                 ");
		b.append(timeIntervals_[i].toReportString() + "\n");	
	    }
	} 
	b.append
	    ("\n=====================================================\n");
	return b.toString();
    }

    /**
     * Adds this block's problems to the superclass messages, each starting with a newline: a
     * missing target, a missing constraint set, invalid time intervals by position, and the error
     * count of the acquisition template.
     */
    public String verify() {
	StringBuffer b = new StringBuffer();
	b.append(super.verify());
	if(getTarget() == null) {
	    b.append("\n Target not defined.");
	} else {
	    b.append(getTarget().verify());
	}
	if(getConstraintSet() == null) {		    
	    // for Visitor Mode ConstraintSet may be absent
	    if (ObservingRun.OBSMODE_STANDARD.equalsIgnoreCase(getObsRun().getObsMode())) {
		b.append("\n Constraint Set not defined.");
	    }
	}  else {
	    b.append(getConstraintSet().verify());
	}
	if (timeIntervals_ != null && timeIntervals_.length > 0) {
	    for (int i=0; i<timeIntervals_.length; i++) {
		String err = timeIntervals_[i].verify();
		if (err != null && err.length() > 0) {
		    // Positions are reported from 1, so the first interval in the array shows as "Time
		    // interval 1".
		    b.append("\n Time interval " + (i + 1) + " is invalid.");
		}
	    }
	}
	if(getTemplateSignature() != null) {
	    int nerr = 0;
	    String [] errs = getTemplateSignature().verify();
	    for(int i=0; i<errs.length; i++) {
		// Any entry other than "OK" counts as an error; for example {"OK", "x", "y"} gives " There
		// are 2 errors in the acquisition template."
		if(errs[i].equals("OK") == false) {
		    nerr++;
		}
	    }
	    if(nerr > 0) {
		b.append("\n");
		if(nerr == 1) {
		    b.append(" There is 1 error");
		} else {
		    b.append(" There are " + nerr + " errors");
		}
		b.append(" in the acquisition template.");
	    }
	} else {
	    b.append("\n Acquisition Template not defined.");
	}
	    

	return(b.toString());
    }

    public float getExpTime() {
	return(super.getExpTime());
    }

    /*
     *   Sum of the acquisition time and, for each template of the
     *   observation description, its execution time plus the template
     *   change and processing mode change overheads.
     */

    public float getExecTime() {
	// Example with description templates A and B, no WFI: acquisition time + A.exec +
	// templateChange(null,A) + procModeChange(null,A) + B.exec + templateChange(A,B) +
	// procModeChange(A,B).
	float ret = 0;
	int lastTemplateNumber = 0;
	TemplateSignature lastTemplateSign = null;
	// A missing description gives an empty array, so the loop never runs and only the acquisition
	// time is returned.
	TemplateSignature [] templateSignArr = (getOd() != null)
	    ? getOd().getSignatures() : new TemplateSignature[0];

	// add the acquisition time
	if (templateSignature_ != null)
	    ret = templateSignature_.getAcquisitionTime();

	// The element at index 0 is read only inside the loop, so an empty template list never reaches
	// it.
	for (int i=0; i<templateSignArr.length; i++) {
	    // this is a special case
	    if (templateSignArr[0].getInstrumentName().equals("WFI") && i==0)
		lastTemplateSign = getTemplateSignature();
	    int OH_ProcModeChg = 
		ModeChangeOverhead.procModeChangeTime(lastTemplateSign,
						      templateSignArr[i]);
	    // the first template in WFI is special from this point
	    if (templateSignArr[0].getInstrumentName().equals("WFI") && i==0)
		lastTemplateSign = null;
	    int OH_TemplateChg = 
		ModeChangeOverhead.templateChangeTime(lastTemplateSign,
						      templateSignArr[i]);
	    ret += ( templateSignArr[i].getExecTime() + OH_TemplateChg
		     + OH_ProcModeChg);
	    // The template just added becomes the previous one for the next pass.
	    lastTemplateSign = templateSignArr[i];
	} 
	return ret;
    }

    private void readObject(ObjectInputStream ins) 
	throws IOException, ClassNotFoundException {
	// The target and constraint set stay null here because they are transient.
	ins.defaultReadObject();
	if(templateSignature_ != null) {
	    if(TemplateSignatureFactory.refreshTemplate(templateSignature_)
	       == false) {
		// A template that fails the factory refresh is dropped through the setter, which also
		// fires templateEvent_.
		setTemplateSignature(null);
	    }
	}
    }

    /**
     * Visitor double dispatch: calls the visitor's overload for ObservationBlock.
     */
    public Object accept(BusinessVisitor v, Object obj) {
	return(v.visit(this, obj));
    }
}
