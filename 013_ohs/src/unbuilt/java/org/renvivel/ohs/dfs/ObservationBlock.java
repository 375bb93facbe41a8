/*
 * Represents an observation block: a calibration block extended with a target, a constraint set,
 * optional execution time intervals, an acquisition template signature and a few text fields. Each
 * setter fires a property change event, and the target and constraint set are also hooked to
 * eventRedirector_ so that their own changes are forwarded to this block's listeners. The same
 * data feeds four outputs: OBD parameter text, a human-readable report, verification messages and
 * an execution time estimate. Target and constraint set are transient, so default serialization
 * skips them, while readObject rechecks the stored acquisition template after loading.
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

/**
 * The ObservationBlock class models a VLT observation block. It contains
 * Target and ObservationDescription objects which model actual
 * instrumental templates, instrumental configuration, position of the
 * source etc.
 */

public class ObservationBlock extends CalibrationBlock {

    /**
     * Fixed stream id; changing it makes existing serialized blocks fail to load with
     * InvalidClassException.
     */
    static final long serialVersionUID = -3964774802755871193L;
    /**
     * Transient, so it is null after deserialization until setTarget is called again; setTarget is
     * also the only place that attaches the event redirector.
     */
    private transient Target target_;
    /**
     * Transient like the target, and wired to the event redirector the same way through
     * setConstraintSet.
     */
    private transient ConstraintSet constraintSet_;
    /**
     * May be null when no intervals are set; copyProperty turns a null source into an empty array
     * on the copy.
     */
    private TimeInterval[] timeIntervals_;
    /**
     * The acquisition template, kept apart from the observation description's templates and always
     * placed first in the OBD and the report.
     */
    private TemplateSignature templateSignature_;

    private String calibrationRequirements_;
    private String ipVersion_;
    /**
     * Starts as an empty string, so getObsGrade returns "" rather than null until a grade is set.
     */
    private String obsGrade_ = "";

    ObservationBlock() {
    }

    public String getType() {
        // The type is the constant "O" for every observation block; setType below ignores its
        // argument.
        return "O";
    }

    public void setType(String type) {
    // not really settable
    }

    /**
     * Set the exact time intervals where this observation block
     * must be executed - if any.
     */
    public void setTimeIntervals(TimeInterval[] timeIntervals) {
        timeIntervals_ = timeIntervals;
        // Each setter fires after storing the new value, so listeners always read the updated
        // state.
        firePropertyChangeEvent();
    }

    /**
     * Get the exact time intervals where this observation block
     * must be executed - if any.
     * @returns a <code>TimeInterval []</code> containing zero or more
     *   time intervals.
     */
    public TimeInterval[] getTimeIntervals() {
        return timeIntervals_;
    }

    public void setTarget(Target target) {
        // The old target is detached first; otherwise its later edits would still be forwarded as
        // changes to this block.
        if (target_ != null)
            target_.removePropertyChangeListener(eventRedirector_);

        target_ = target;
        // Null is accepted and simply leaves the block without a target and without a forwarded
        // listener.
        if (target_ != null)
            target_.addPropertyChangeListener(eventRedirector_);

        firePropertyChangeEvent();
    }

    public Target getTarget() {
        return target_;
    }

    public void setCalibrationRequirements(String calibrationRequirements) {
        calibrationRequirements_ = calibrationRequirements;
        firePropertyChangeEvent();
    }

    public String getCalibrationRequirements() {
        return calibrationRequirements_;
    }

    public String getIPVersion() {
        return ipVersion_;
    }

    public void setObsGrade(String obsGrade) {
        obsGrade_ = obsGrade;
        firePropertyChangeEvent();
    }

    public String getObsGrade() {
        return obsGrade_;
    }

    public void setIPVersion(String ipVersion) {
        ipVersion_ = ipVersion;
        firePropertyChangeEvent();
    }

    public void setConstraintSet(ConstraintSet constraintSet) {
        // Same detach-then-attach sequence as setTarget, so only the current constraint set
        // forwards events.
        if (constraintSet_ != null)
            constraintSet_.removePropertyChangeListener(eventRedirector_);

        constraintSet_ = constraintSet;
        if (constraintSet_ != null)
            constraintSet_.addPropertyChangeListener(eventRedirector_);

        constraintSet_ = constraintSet;
        firePropertyChangeEvent();
    }

    public ConstraintSet getConstraintSet() {
        return constraintSet_;
    }

    /**
     * Set the main template signature, i.e. the configuration and
     * settings used for acquisition. This object is written as the first
     * template of the OBD and is included in the report.
     *
     * @param signature a <code>TemplateSignature</code> value
     */
    public void setTemplateSignature(TemplateSignature signature) {
        templateSignature_ = signature;
        firePropertyChangeEvent();
    }

    /**
     * Get the template signature for the main acquisition and exposure, i.e.
     * the signature that contains the configuration and settings used
     * for pointing the telescope and performing the the acquisition.
     * Note that this signature is not stored in the ObservationDescription
     * sub-block.
     */
    public TemplateSignature getTemplateSignature() {
        return templateSignature_;
    }

    public String toOBDFormat(boolean header, boolean compact) {

        String obd = getObdHeader();

        // With header true the header text comes before the body; otherwise only the body is
        // emitted.
        if (header) {
            obd = getObdHeader() + getObdBody();
        } else {
            obd = getObdBody();
        }

        // Add the target section
        if (getTarget() != null) {
            String targetName = ((SimpleStorableObject) getTarget()).getName();
            // Spaces and tabs become hyphens so the quoted name is a single token, e.g. "NGC 253"
            // is written as "NGC-253".
            targetName = targetName.replace(' ', '-').replace('\t', '-');
            obd += "\nOBS.TARG.NAME  \"" + targetName + "\"";
        }

        obd += "\n";

        obd += "\n";

        // The acquisition template is numbered 1 and the observation description templates follow
        // from 2, so an OD with three templates yields indices 2, 3 and 4.
        if (getTemplateSignature() != null) {
            obd += getTemplateSignature().toParameterFormat(
                    1,          // index of templ. signature
                    getTarget(),      // needed to put in object name
                    compact,    // compact format
                    Config.getCfg().uniqueToTableId(this.getId())
            );
        }

        // Add all template signatures
        if (getOd() != null) {
            TemplateSignature[] templSig = getOd().getSignatures();

            for (int i = 0; i < templSig.length; i++) {
                obd += templSig[i].toParameterFormat(
                        i + 2,      // index of template signature
                        getTarget(),      // needed to put in object name
                        compact,    // compact format
                        Config.getCfg().uniqueToTableId(this.getId())
                );
            }
        }

        return obd;
    }

    public static String getDisplayName() {
        return "ObsBlock";
    }

    public static String getSuffix() {
        return "ob";
    }

    /**
     * Children are returned in the fixed order target, observation description, constraint set;
     * absent ones are left out, so the array holds zero to three entries.
     */
    public BusinessObject[] getBusObjChildren() {
        Vector v = new Vector();

        if (getTarget() != null)
            v.addElement(getTarget());

        if (getOd() != null)
            v.addElement(getOd());

        if (getConstraintSet() != null)
            v.addElement(getConstraintSet());

        BusinessObject[] busObjs = new BusinessObject[v.size()];
        v.copyInto(busObjs);
        return busObjs;
    }

    /**
     * Deep copy of this object: the observation description, target and
     * constraint set are copied as well.
     */
    public BusinessObject deepCopy() {
        ObservationBlock ob = null;
        ObservationDescription od = null;
        Target target = null;
        ConstraintSet constrSet = null;

        // Each present child is then deep-copied and installed through its setter, which for the
        // target and constraint set also attaches the new block's event redirector.
        ob = (ObservationBlock) copy();

        if (getOd() != null) {
            od = (ObservationDescription)
                    ((BusinessObject) getOd()).deepCopy();
            ob.setOd(od);
        }

        if (getTarget() != null) {
            target = (Target)
                    ((BusinessObject) getTarget()).deepCopy();
            ob.setTarget(target);
        }

        if (getConstraintSet() != null) {
            constrSet = (ConstraintSet)
                    ((BusinessObject) getConstraintSet()).deepCopy();
            ob.setConstraintSet(constrSet);
        }

        return ob;
    }

    public void copyProperty(String name, BusinessObject bo)
            throws NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException {

        // Two property names are copied here with fresh objects; every other name is handed to the
        // superclass.
        ObservationBlock newOb = (ObservationBlock) bo;

        if (name.equals("TemplateSignature")) {
            if (getTemplateSignature() != null)
                newOb.setTemplateSignature(new TemplateSignature(getTemplateSignature()));
            else
                newOb.setTemplateSignature(null);
            return;
        }

        if (name.equals("TimeIntervals")) {
            TimeInterval[] ts = getTimeIntervals();

            if (ts != null) {
                TimeInterval[] newTs = new TimeInterval[ts.length];

                for (int i = 0; i < newTs.length; i++) {
                    // Each interval is copied on its own, so editing the new block's intervals
                    // leaves this block's intervals unchanged.
                    newTs[i] = new TimeInterval(ts[i]);
                }

                newOb.setTimeIntervals(newTs);
            } else {
                // A missing interval array is copied as an empty array, not as null.
                newOb.setTimeIntervals(new TimeInterval[0]);
            }

            return;
        }

        super.copyProperty(name, bo);
    }

    public String toReportString() {
        StringBuffer s = new StringBuffer();
        // The report requires target_, the obs run, the observation description and the constraint
        // set to be set, since each is dereferenced without a null check.
        String raStr, decStr, eqStr = target_.getEquinox();
        ObjectAdaptor oa = null;

        oa = DocViewFactory.getAdaptor(Target.class, "RA");

        // The adaptor renders the integer RA and declination in their display form.
        raStr = oa.fromMetaLevelObject(new Integer(target_.getRA()));

        oa = DocViewFactory.getAdaptor(Target.class, "Declination");

        decStr = oa.fromMetaLevelObject(new Integer(target_.getDeclination()));

        s.append(getName());
        s.append(" ");
        s.append(getObsRun().getName() + "\n");

        if (calibrationRequirements_ != null &&
                calibrationRequirements_.length() > 0) {
            s.append("Cal Req.  : ");

            // Text is split with a width of 60, and continuation lines are indented 12 spaces to
            // line up under the text after the 12-character label "Cal Req.  : ".
            String[] words = TextUtils.splitString(calibrationRequirements_, 60);

            for (int i = 0; i < words.length; i++) {
                if (i != 0)
                    s.append("            ");

                s.append(words[i] + "\n");
            }
        }

        String comments = getUserComments();

        if (comments != null && comments.length() > 0) {
            s.append("User Com. : ");

            String[] words = TextUtils.splitString(comments, 60);

            for (int i = 0; i < words.length; i++) {
                if (i != 0) s.append("            ");

                s.append(words[i] + "\n");
            }
        }


        s.append("\n");
        s.append("Target    : " + ((SimpleStorableObject) target_).getName() +
                "," + " RA: " +
                raStr + ", " + "Dec: " + decStr + ", " + "Eq: " + eqStr + "\n");
        comments = getTarget().getUserComments();

        if (comments != null && comments.length() > 0) {
            s.append("User Com. : ");

            String[] words = TextUtils.splitString(comments, 60);

            for (int i = 0; i < words.length; i++) {
                if (i != 0) s.append("            ");

                s.append(words[i] + "\n");
            }
        }

        s.append("\n");
        s.append("ObsDesc: " + getOd().getName() + "\n");
        s.append("\n");

        // Templates appear in the same order as in the OBD: acquisition first, then the
        // observation description's templates.
        if (templateSignature_ != null) {
            s.append(templateSignature_.toReportString());
            s.append("\n");
        }

        TemplateSignature[] tsa = getOd().getSignatures();

        for (int i = 0; i < tsa.length; i++) {
            s.append(tsa[i].toReportString());
            s.append("\n");
        }

        s.append(getConstraintSet().toReportString());

        if (timeIntervals_ != null && timeIntervals_.length > 0) {
            s.append("\n");
            s.append("Time Intervals : ");

            for (int i = 0; i < timeIntervals_.length; i++) {
                // The 17-space indent matches the length of the "Time Intervals : " label.
                if (i != 0)
                    s.append("                 ");

                s.append(timeIntervals_[i].toReportString() + "\n");
            }
        }

        // The separator ends this block's section so that several reports can be joined one after
        // another.
        s.append("\n=====================================================\n");
        return s.toString();
    }

    /**
     * Verify the contents of the object. Return an empty string if the
     * object is valid, or an error message describing the problem if
     * not.
     */

    public String verify() {
        // Messages from the superclass and each sub-object are concatenated; an empty result means
        // no problems were found.
        StringBuffer msg = new StringBuffer();
        int nErrors;

        msg.append(super.verify());

        if (getTarget() == null) {
            msg.append("You have not defined a Target.\n");
        } else {
            msg.append(getTarget().verify());
        }

        if (getConstraintSet() == null) {
            // A missing constraint set is reported only when the obs run's mode is "S", ignoring
            // case.
            if ("S".equalsIgnoreCase(getObsRun().getObsMode()))
                msg.append("You have not defined a Constraint Set.\n");
        } else {
            msg.append(getConstraintSet().verify());
        }

        if (timeIntervals_ != null && timeIntervals_.length > 0) {
            for (int i = 0; i < timeIntervals_.length; i++) {
                String res = timeIntervals_[i].verify();

                // Only the 1-based position of a failing interval is reported, not the interval's
                // own message.
                if (res != null && res.length() > 0)
                    msg.append("Time interval " + (i + 1) + " is invalid.\n");
            }
        }

        if (getTemplateSignature() != null) {
            nErrors = 0;

            String[] a = getTemplateSignature().verify();
            for (int i = 0; i < a.length; i++) {
                // Every entry other than "OK" counts as one error; for example {"OK", "x", "y"}
                // produces "There are 2 errors in the acquisition template."
                if (!a[i].equals("OK")) nErrors++;
            }

            if (nErrors > 0) {
                if (nErrors == 1) {
                    msg.append("There is 1 error");
                } else {
                    msg.append("There are " + nErrors + " errors");
                }

                msg.append(" in the acquisition template.\n");
            }
        } else {
            // A missing acquisition template is reported for every block.
            msg.append("You have not defined an Acquisition Template.\n");
        }

        return msg.toString();
    }

    public float getExpTime() {
        return super.getExpTime();
    }

    /**
     * The total is the acquisition time plus, for each OD template, its execution time and the
     * overheads for switching from the previous template.
     */
    public float getExecTime() {
        // Without an OD only the acquisition time counts.
        TemplateSignature[] templates = (getOd() != null)
                ? getOd().getSignatures() : new TemplateSignature[0];

        float exectime = 0;
        int fmod = 0;
        int ftmpl = 0;
        TemplateSignature fprev = null;

        if (templateSignature_ != null) {
            exectime = templateSignature_.getAcquisitionTime();
        }

        // each template adds its own time plus the overheads of changing from the previous one
        for (int i = 0; i < templates.length; i++) {
            // For the first template fprev is null, so the overheads are computed against no
            // previous template; e.g. acquisition 300 plus templates of 600 and 400 gives 1300
            // plus the four overhead terms.
            fmod = ModeChangeOverhead.procModeChangeTime(fprev, templates[i]);
            ftmpl = ModeChangeOverhead.templateChangeTime(fprev, templates[i]);
            exectime = exectime + templates[i].getExecTime() + ftmpl + fmod;
            fprev = templates[i];
        }

        return exectime;
    }

    private void readObject(ObjectInputStream objIn)
            throws IOException, ClassNotFoundException {

        // After default reading, the stored acquisition template is refreshed; if the refresh
        // returns false the template is cleared through the setter, which also fires a change
        // event.
        objIn.defaultReadObject();

        if (templateSignature_ != null) {
            if (!TemplateSignatureFactory.refreshTemplate(templateSignature_))
                setTemplateSignature(null);
        }
    }

    public Object accept(BusinessVisitor visitor, Object defaultObject) {
        // Double dispatch lets the visitor pick its ObservationBlock overload and return its own
        // result.
        return visitor.visit(this, defaultObject);
    }
}
