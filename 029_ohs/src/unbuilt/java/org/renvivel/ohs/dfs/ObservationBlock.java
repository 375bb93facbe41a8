/*
 * Holds an observation block's target, constraint set, acquisition template signature, time
 * intervals, finding charts and free-text requirements, and turns them into instrument text, a
 * printable report and verification messages. Each setter stores its value and fires a property
 * change, and the target and constraint set setters also move the inherited event redirector
 * listener from the old child to the new one. toOBDFormat builds the body from the acquisition
 * signature and the description's signatures, filling target-related parameters through
 * getOBDParameterValue. Deserialization and refreshTemplates both re-check the template signature
 * through TemplateSignatureFactory and drop it when it cannot be refreshed.
 */
package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * An observation block is the scheduling entity for instruments. It contains
 * a target and an observation description. The
 * <CODE>ObservationBlock<CODE> class holds information about an OBs target,
 * constraints, and finding charts.
 * 
 */
    
public class ObservationBlock extends CalibrationBlock {

    /**
     * Class-level logger, used here only for debug output while searching finding charts.
     */
    private static Category stdlog_ =
        Category.getInstance(ObservationBlock.class);// logger


    /**
     * Fixed stream identifier so serialized blocks stay readable as long as the field layout is
     * compatible.
     */
    static final long serialVersionUID = -3964774802755871193L;
    private TimeInterval[] timeIntervals_;
    /**
     * Transient, so defaultReadObject does not restore it; readObject here does not set it either.
     */
    private transient Target target_;
    /**
     * Transient like target_, so it is not part of the default serialized form.
     */
    private transient ConstraintSet constraintSet_;
    /**
     * The acquisition template; it is written first in the OBD output with template number 1.
     */
    private TemplateSignature templateSignature_;
    private String calibrationRequirements_;
    private String obsGrade_;
    private FindingChart[] findingCharts;

    /**
     * The type code is constant, so every observation block reports "O" whatever was passed to
     * setType.
     */
    public String getType() {
        return "O";
    }


    /**
     * Intentionally ignores its argument so the type stays fixed at "O".
     */
    public void setType(String type) {}


    /**
     * Sets the time intervals;
     */
    public void setTimeIntervals(TimeInterval[] timeIntervals) {
        // The array is stored as given, so later changes to its elements by the caller are seen by
        // this block.
        timeIntervals_ = timeIntervals;
        firePropertyChangeEvent();
    }

    /**
     * Gets the time intervals;
     */

    public TimeInterval[] getTimeIntervals() {
        return timeIntervals_;
    }

    /**
     * Sets the target.
     */
    public void setTarget(Target target) {
        // Detaching from the old target first keeps it from still forwarding its changes to this
        // block once replaced.
        if (target_ != null) {
            target_.removePropertyChangeListener(eventRedirector_);
        }
        target_ = target;
        // A null target is accepted; it simply leaves no child registered.
        if (target_ != null) {
            target_.addPropertyChangeListener(eventRedirector_);
        }
        firePropertyChangeEvent();
    }

    /**
     * Gets the target.
     * 
     * @return Target
     */
    public Target getTarget() {
        return target_;
    }

    /**
     * Sets the calibration requirements.
     */
    public void setCalibrationRequirements(String calibrationRequirements) {
        calibrationRequirements_ = calibrationRequirements;
        firePropertyChangeEvent();
    }

    /**
     * Gets the calibration requirements. This is a free format text string.
     */
    public String getCalibrationRequirements() {
        return calibrationRequirements_;
    }

    /**
     * Sets the observation grade.
     */
    public void setObsGrade(String obsGrade) {
        obsGrade_ = obsGrade;
        firePropertyChangeEvent();
    }

    /**
     * Gets the observation grade.
     */
    public String getObsGrade() {
        return obsGrade_;
    }


    /**
     * Sets the contraintSet property.
     * 
     * @param constraintSet
     *            New value for the property
     */
    public void setConstraintSet(ConstraintSet constraintSet) {
        // Same listener hand-over as setTarget, applied to the constraint set.
        if (constraintSet_ != null) {
            constraintSet_.removePropertyChangeListener(eventRedirector_);
        }
        constraintSet_ = constraintSet;
        if (constraintSet_ != null) {
            constraintSet_.addPropertyChangeListener(eventRedirector_);
        }
        constraintSet_ = constraintSet;
        firePropertyChangeEvent();
    }


    /**
     * Gets the constraintSet property.
     * 
     * @return ConstraintSet Value of the property
     */
    public ConstraintSet getConstraintSet() {
        return constraintSet_;
    }

    /**
     * Sets the templateSignature property.
     * 
     * @param templateSignature
     *            New value for the property
     */
    public void setTemplateSignature(TemplateSignature templateSignature) {
        templateSignature_ = templateSignature;
        // Fires the dedicated template event rather than the plain property change used by the
        // other setters.
        firePropertyChangeEvent(templateEvent_);
    }

    /**
     * Gets the templateSignature property.
     * 
     * @return TemplateSignature Value of the property
     */
    public TemplateSignature getTemplateSignature() {
        return templateSignature_;
    }


    /**
     * Converts the observation description to TDF (OBD format) specified as
     * arguments.
     * 
     * @param obdHeader If true, include the OBD header
     * @return The OD in TDF format
     */
      public String toOBDFormat(boolean obdHeader, boolean isDisplay) {

        getObdHeader();
        // With obdHeader false only the body is emitted, so the text can be appended to an
        // existing header.
        String dfs = (obdHeader) ? getObdHeader() + getObdBody() : getObdBody();

        // put target name into file
        if (getTarget() != null) {
            String nameString = getTarget().getName();

            // Blanks and tabs in the target name become dashes, e.g. "NGC 1068" is written as
            // "NGC-1068", so the quoted value holds no whitespace.
            nameString = nameString.replace(' ', '-'); // replace space by
            // '-'
            nameString = nameString.replace('\t', '-');
            dfs = dfs + "\nOBS.TARG.NAME  \"" + nameString + "\"";
        }

        dfs = dfs + "\n";
        dfs = dfs + "\n";


        // put acquisition template signature
        if (getTemplateSignature() != null) {
            // The acquisition signature always gets template number 1.
            dfs +=
                toParameterFormat(templateSignature_, 1,
                        isDisplay);

        }

        // put OD related data

        if (getOd() != null) {
            TemplateSignature[] extraSigs = getOd().getSignatures();
            // Description signatures are numbered from 2 upward even when there is no acquisition
            // signature, e.g. three signatures become templates 2, 3 and 4.
            int id = 2;
            for (int i = 0; i < extraSigs.length; i++, id++) {
                dfs +=
                    toParameterFormat(
                            extraSigs[i], id, isDisplay);

            }
        }
        return dfs;
    }


    /**
     * Returns one formatted parameter line; target-related parameters get their value from the
     * current target, all others keep the value the parameter already holds.
     */
    public String getOBDParameterValue(Parameter obdParam, boolean isDisplay) {
        String paramValue = null;

        // With no target every parameter falls through to its own stored value below.
        if (target_ != null) {

            // Each branch matches on the parameter's name prefix, and several accept two
            // alternative spellings for the same target field.
            if (obdParam.samePrefix("TEL.TARG.ALPHA")
                    || obdParam.samePrefix("TEL.TARG.RA")) {
                // RA and declination are stored as numbers and converted to sexagesimal text for
                // output.
                paramValue =
                    org.renvivel.ohs.utilities.Convert.convertToXXMMSS(target_
                            .getRA());
            } else if (obdParam.samePrefix("TEL.TARG.DELTA")
                    || obdParam.samePrefix("TEL.TARG.DEC")) {
                paramValue =
                    org.renvivel.ohs.utilities.Convert.convertToXXMMSS(target_
                            .getDeclination());
            } else if (obdParam.samePrefix("TEL.TARG.EQUINOX")) {
                paramValue = target_.getEquinox();
                // A leading letter is stripped from the equinox, so "J2000" is written as "2000";
                // an empty equinox is left as is.
                if (paramValue.length() > 0
                        && Character.isLetter(paramValue.charAt(0))) {
                    paramValue = paramValue.substring(1);
                }
            } else if (obdParam.samePrefix("TEL.TARG.EPOCH")) {
                paramValue = String.valueOf(target_.getEpoch());
            } else if (obdParam.samePrefix("TEL.TARG.PROPRA")
                    || obdParam.samePrefix("TEL.TARG.PMA")) {
                paramValue = String.valueOf(target_.getPropRA());
            } else if (obdParam.samePrefix("TEL.TARG.PROPDEC")
                    || obdParam.samePrefix("TEL.TARG.PMD")) {
                paramValue = String.valueOf(target_.getProperDeclination());
            } else if (obdParam.samePrefix("TEL.TARG.COLOR")) {
                paramValue = String.valueOf(target_.getColor());
            } else if (obdParam.samePrefix("TEL.TARG.MAG")) {
                paramValue = String.valueOf(target_.getMag());
            } else if (obdParam.samePrefix("TEL.TARG.NAME")) {
                paramValue = target_.getName();

            }

        }

        // A null value means no target field applied, so the parameter's own formatting of its
        // current value is used.
        if (paramValue == null) {
            return (isDisplay) ? obdParam.toDisplayOBDParameterString()
                    : obdParam.toOBDParameterString();
        }

        else {
            return (isDisplay) ? obdParam
                    .toDisplayOBDParameterString(paramValue)
                    : obdParam.toOBDParameterString(paramValue);
        }
    }


    private static final int getKeywordIndex(String parName) {

        int br1 = -1;

        int nn1 = -1;
        int lend = parName.length();

        // index of the last digit in the name
        for (int i = 0; i < lend; i++) {
            if (Character.isDigit(parName.charAt(i))) {
                nn1 = i;
            }
        }
        String snRet = parName.substring(nn1, nn1 + 1);
        int ttt = -1;
        try {
            ttt = new Integer(snRet).intValue();
        }

        catch (NumberFormatException e) {}

        return ttt;
    }


    /**
     * Generate a string for the description of the series of 
     * parameter values
     * 
     * FIXME: Move to instrument specific conversion classes.
     * 
     * @param sign The template signature
     * @param acq 1, 2, ... enumerator for acq 
     * 
     * @return A string with the parameter value pair for the template.
     */
    public String toParameterFormat(TemplateSignature sign,
            int acq, boolean isDisplay) {
        // Emits the template header followed by one line per editable parameter; fixed parameters
        // are skipped entirely.
        StringBuffer buf = new StringBuffer();

        buf.append(getOBDTemplateHeader(sign, acq));

        // Generate the values of the parameter list
        Parameter[] parL = sign.getParamList();
        // The timestamp is taken once per call so every VIMOS ADM parameter in one template gets
        // the same date.
        String dateString = org.renvivel.ohs.utilities.TextUtils.currentISODateTime();
        for (int acPar = 0; acPar < parL.length; acPar++) {
            // The instrument check runs only for names containing "INS.ADM", because of the
            // short-circuit &&.
            if (parL[acPar].isFixed() == false) { // print only not fixed
                // parameters
                // VIMOS parameters are set automatically
                if (parL[acPar].getParameterName().indexOf("INS.ADM") != -1
                        && getOd().getInstrument().equals("VIMOS")) {
                    buf.append(getVIMOSADMParameterValue(parL[acPar],
                            isDisplay, dateString));
                }
                else {
                    buf.append(this.getOBDParameterValue(parL[acPar],
                            isDisplay));
                }
            }
        }
        // A blank line closes each template block so consecutive templates stay separated in the
        // output.
        buf.append("\n");
        return buf.toString();
    }

    public static String getDisplayName() {
        return "ObsBlock";
    }


    public static String getSuffix() {
        return "ob";
    }


    /**
     * Children are returned in the order target, description, constraint set, with null ones
     * skipped, so the array has zero to three entries.
     */
    public BusinessObject[] getBusObjChildren() {
        Vector intVector = new Vector();
        if (getTarget() != null) {
            intVector.addElement(getTarget());
        }
        if (getOd() != null) {
            intVector.addElement(getOd());
        }
        if (getConstraintSet() != null) {
            intVector.addElement(getConstraintSet());
        }

        BusinessObject[] retValue = new BusinessObject[intVector.size()];
        intVector.copyInto(retValue);
        return retValue;

    }


    /**
     * Creates a new independent observation block.
     */
    public BusinessObject deepCopy() {
        // Create shallow copy first
        ObservationBlock ret;

        ObservationDescription od = null;
        Target target = null; // read only nevertheless
        ConstraintSet constraintSet = null;
        // Starts from the inherited shallow copy and then replaces each child object with its own
        // deep copy.
        ret = (ObservationBlock) copy();

        if (getOd() != null) {
            od = (ObservationDescription) getOd().deepCopy();
            ((ObservationBlock) ret).setOd(od);
        }
        if (getTarget() != null) {
            // Going through the setters registers the copy's own event redirector on the new
            // children.
            ret.setTarget((Target) getTarget().deepCopy());
        }
        if (getConstraintSet() != null) {
            constraintSet =
                (ConstraintSet) getConstraintSet().deepCopy();
            ret.setConstraintSet(constraintSet);
        }

        return ret;
    }


    public void copyProperty(String name, BusinessObject toObject)
            throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {

        ObservationBlock toOb =
            (ObservationBlock) toObject;

        // Array- and signature-valued properties are handled here; every other name goes to the
        // superclass.
        if (name.equals("TemplateSignature")) {

            if (this.getTemplateSignature() != null) {
                // The signature is copied through its copy constructor, so the two blocks do not
                // share a signature object.
                toOb
                        .setTemplateSignature(new TemplateSignature(
                                getTemplateSignature()));
            }
            else {
                toOb.setTemplateSignature(null);
            }
        }


        else if (name.equals("TimeIntervals")) {

            // this is queer, but copyProperty cannot handle Arrays of
            // TimeIntervals
            TimeInterval[] source = getTimeIntervals();
            if (source != null) {
                // Each interval is copied individually, so editing the destination never touches
                // the source intervals.
                TimeInterval[] dest = new TimeInterval[source.length];
                for (int i = 0; i < dest.length; i++) {
                    dest[i] = new TimeInterval(source[i]);
                }
                toOb.setTimeIntervals(dest);
            }
            else {
                // A null source becomes an empty array on the destination rather than null.
                toOb.setTimeIntervals(new TimeInterval[0]);
            }
        }

        else if (name.equals("FindingCharts")) {

            // this is queer, but copyProperty cannot handle Arrays of
            // FindingCharts
            FindingChart[] source = this.getFindingCharts();
            // getFindingCharts returns an empty array instead of null, so a block without charts
            // yields an empty destination array through the loop.
            if (source != null) {
                FindingChart[] dest = new FindingChart[source.length];
                FindingChart[] targetR =
                    ((ObservationBlock) toObject).getFindingCharts();
                for (int i = 0; i < dest.length; i++) {
                    dest[i] = new FindingChart(source[i]);
                }
                toOb.setFindingCharts(dest);
            }
            else {
                toOb.setFindingCharts(new FindingChart[0]);
            }
        }


        else {
            super.copyProperty(name, toObject);
        }
    }


    public String toReportString() {
        String equinoxString = target_.getEquinox();

        // RA and Dec are formatted through the same adaptors used for Target's "RA" and
        // "Declination" properties, taking the values boxed as Integer.
        ObjectAdaptor raAdaptor =
            AdaptorFactory.getAdaptor(Target.class, "RA");
        ObjectAdaptor decAdaptor =
            AdaptorFactory.getAdaptor(Target.class, "Declination");

        String raString =
            raAdaptor.fromMetaLevelObject(new Integer(target_.getRA()));

        String decString =
            decAdaptor.fromMetaLevelObject(new Integer(
                    target_.getDeclination()));



        StringBuffer buf = new StringBuffer();

        // A database id of zero prints the name alone; otherwise the id is shown, and a negative
        // getId() shows the id converted by Config.uniqueToTableId instead of the raw value.
        if (this.getDbaseId() != 0) {
            if (getId() < 0) {
                buf.append(getName() + " (OB Id="
                        + Config.getCfg().uniqueToTableId(this.getDbaseId())
                        + ") ");
            }
            else {
                buf.append(getName() + " (OB Id=" + this.getDbaseId() + ") ");
            }
        }
        else {
            buf.append(getName());
            buf.append(" ");
        }
        buf.append(this.getObsRun().getName() + '\n');
        // Calibration requirements
        if (calibrationRequirements_ != null
                && calibrationRequirements_.length() > 0) {
            buf.append("Cal Req.  : ");

            // Text is wrapped at 60 characters; continuation lines are indented twelve spaces to
            // line up under the text after the "Cal Req.  : " label.
            String[] lines = TextUtils.splitString(calibrationRequirements_,
                    60);
            for (int i = 0; i < lines.length; i++) {
                if (i != 0) {
                    buf.append("            ");
                }
                buf.append(lines[i] + '\n');
            }
        }
        String userComments = getUserComments();
        if (userComments != null && userComments.length() > 0) {
            buf.append("User Com. : ");

            // Same 60-character wrapping and indentation as the calibration requirements, applied
            // to the block's own comments.
            String[] lines = TextUtils.splitString(userComments, 60);
            for (int i = 0; i < lines.length; i++) {
                if (i != 0) {
                    buf.append("            ");
                }
                buf.append(lines[i] + '\n');
            }
        }
        buf.append("\n");
        buf
                .append("Target    : " + target_.getName() + ", RA: "
                        + raString + ", Dec: " + decString + ", Eq: "
                        + equinoxString + '\n');

        // The target's comments are listed separately, under the target line.
        userComments = getTarget().getUserComments();
        if (userComments != null && userComments.length() > 0) {
            buf.append("User Com. : ");

            String[] lines = TextUtils.splitString(userComments, 60);
            for (int i = 0; i < lines.length; i++) {
                if (i != 0) {
                    buf.append("            ");
                }
                buf.append(lines[i] + '\n');
            }
        }
        buf.append("\n");
        buf.append("ObsDesc: " + getOd().getName() + '\n');
        buf.append("\n");

        // The acquisition template is listed before the description's templates, matching the
        // order used in toOBDFormat.
        if (templateSignature_ != null) {
            buf.append(templateSignature_.toReportString());
            buf.append("\n");
        }

        TemplateSignature[] extraSigs = getOd().getSignatures();
        for (int i = 0; i < extraSigs.length; i++) {
            buf.append(extraSigs[i].toReportString());
            buf.append("\n");
        }

        buf.append(getConstraintSet().toReportString());

        // Only non-empty interval lists are printed; continuation lines are indented to align
        // under the "Time Intervals : " label.
        if (timeIntervals_ != null && timeIntervals_.length > 0) {
            buf.append("\n");

            buf.append("Time Intervals : ");
            for (int i = 0; i < timeIntervals_.length; i++) {
                if (i != 0) {
                    buf.append("                 ");
                }
                buf
                        .append(timeIntervals_[i].toReportString() + '\n');
            }
        }

        buf
                .append("\n=====================================================\n");
        return buf.toString();
    }


    /**
     * Verify.
     */
    public String verify() {
        // Collects messages from the superclass, target, constraint set and verifyBO in that
        // order; each message added here starts with a newline.
        StringBuffer ret = new StringBuffer();

        ret.append(super.verify());
        if (getTarget() == null) {
            ret.append("\n Target not defined.");
        }
        else {
            ret.append(getTarget().verify());
        }
        if (getConstraintSet() == null) {
            // a missing constraint set is only reported for obs mode "S"
            if ("S".equalsIgnoreCase(getObsRun().getObsMode())) {
                ret.append("\n Constraint Set not defined.");
            }
        }
        else {
            ret.append(getConstraintSet().verify());
        }

        ret.append(verifyBO());
        return ret.toString();
    }

    
    public String verifyBO() {
        // Checks only the fields held by this class: time intervals and the acquisition template.
        StringBuffer ret = new StringBuffer();
        // verify time interval
        if (timeIntervals_ != null && timeIntervals_.length > 0) {
            for (int i = 0; i < timeIntervals_.length; i++) {
                String verime = timeIntervals_[i].verify();
                if (verime != null && verime.length() > 0) {
                    // Intervals are reported with 1-based numbering, e.g. the first bad interval
                    // is "Time interval 1".
                    ret.append("\n Time interval " + (i + 1) + " is invalid.");
                }
            }
        }

        // .. the template signature
        if (getTemplateSignature() != null) {
            int templateErrors = 0;

            String[] sigStr = getTemplateSignature().verify();
            for (int i = 0; i < sigStr.length; i++) {
                // Any entry other than "OK" counts as one error, e.g. a result of "OK", "bad
                // value", "OK" gives "There is 1 error in the acquisition template."
                if (!sigStr[i].equals("OK")) {
                    templateErrors++;
                }
            }
            if (templateErrors > 0) {
                ret.append("\n");
                if (templateErrors == 1) {
                    ret.append(" There is 1 error");
                }
                else {
                    ret.append(" There are " + templateErrors + " errors");
                }
                ret.append(" in the acquisition template.");
            }

        }
        else {
            // A missing acquisition template is always reported, independent of the observation
            // mode.
            ret.append("\n Acquisition Template not defined.");
        }
        return ret.toString();
    }

    public void convertIPVersion(float newVersion) {
        if (templateSignature_ != null) {
            // The acquisition signature is moved to the new version before the superclass converts
            // the rest.
            templateSignature_.setVersion(newVersion);
        }
        super.convertIPVersion(newVersion);
    }


    public void refreshTemplates(boolean deep) throws IOException {
        // Refreshes without changing parameter values.
        refreshTemplates(deep, false);
    }


    public void refreshTemplates(boolean deep, boolean changeValues)
            throws IOException {
        if (templateSignature_ != null) {
            // A signature the factory cannot refresh is dropped through the setter, so the
            // template event is still fired.
            if (TemplateSignatureFactory.refreshTemplate(templateSignature_,
                    changeValues) == false) {
                setTemplateSignature(null);
            }
        }

        super.refreshTemplates(deep, changeValues);
    }


    private final void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, java.lang.ClassNotFoundException {

        // Restores the non-transient fields, including the template signature checked below.
        s.defaultReadObject();

        if (templateSignature_ != null) {
            if (TemplateSignatureFactory.refreshTemplate(templateSignature_) == false) {
                // With no instrument available loading fails with an IOException naming the
                // instrument and version; otherwise only the unrefreshable signature is discarded.
                if (templateSignature_.getInstrument() == null) {
                    throw new java.io.IOException("Object could not be loaded as IP "
                            + templateSignature_.getInstrumentName()
                            + " v"
                            + templateSignature_.getVersion()
                            + " was not found.");
                }
                else {
                    setTemplateSignature(null);
                }
            }
        }
    }



    /**
     * Apply a new visitor to this composite
     * 
     * @param visitor
     *            The new visitor to apply to the composite
     */
    public Object accept(BusinessVisitor visitor, Object arg) {
        // Double dispatch: the visitor's overload for observation blocks receives this block and
        // the caller's argument.
        return visitor.visit(this, arg);
    }
    



    /**
     * @return Returns the finding chart content.
     */
    public org.renvivel.ohs.dfs.FindingChart[] getFindingCharts() {
    	// Never returns null, so callers can loop over the result without a null check.
    	if(findingCharts==null)
    		return new FindingChart[0];
        return findingCharts;
    }


    /**
     * @param fc The finding chart content to set.
     */
    public void setFindingCharts(org.renvivel.ohs.dfs.FindingChart[] fc) {
        // The given array is stored as is; firing the finding chart event tells listeners the
        // chart set changed.
        findingCharts = fc;
        this.getObsRun();
        firePropertyChangeEvent(this.findingChartEvent);
    }


    public boolean hasFindingChartName(String name) {
        
        
        // Linear search by exact name match, logging each name at debug level along the way.
        for (int i = 0; i < getFindingCharts().length ; i++) {
            stdlog_.debug("FC Name " + getFindingCharts()[i].getFcName() );
            if (getFindingCharts()[i].getFcName().equals(name))
                return true;
        }
        return false;
    }
    
    
    public boolean hasFindingChartChecksum(long checkSum) {
        
        for (int i = 0; i < getFindingCharts().length ; i++) {
            // Returns on the first chart whose checksum equals the given one.
            if (getFindingCharts()[i].getCheckSum() == checkSum ) {
                stdlog_.debug("!!!!!!!!!!!!!!! Returning true");
                return true;
            }
        }
        return false;
    }

    /**
     * Connects the finding charts to the observation run of this block.
     */
    public void postProecess() {
        for (int i = 0; i < getFindingCharts().length ; i++) {
            
            // Every chart is pointed at this block's observation run.
            getFindingCharts()[i].setObsRun( this.getObsRun() );
        }
    }
    
    /**
     * This replaces the finding chart content by another finding chart object of 
     * the same name! No other objects involved.
     */
    public void replaceFindingChartsByName( FindingChart fc ) {
        
        for (int i = 0; i < getFindingCharts().length ; i++) {
            
            // Every chart with the same name is overwritten in place in the stored array; no
            // property change event is fired.
            if (Objects.equals(getFindingCharts()[i].getFcName(), fc.getFcName())) {
                getFindingCharts()[i] = fc;
            }
        }
    }



    // ------------------------------------------private stuff



    private final void initDefaults() {
        // The grade starts as an empty string rather than null.
        obsGrade_ = "";
    }


    // constructor
    ObservationBlock() {
        // Package-private, so blocks are created from within this package; defaults are set after
        // the superclass constructor runs.
        super();
        initDefaults();
    }


}
