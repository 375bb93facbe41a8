/*
 * Represents an observing block: identifiers, user and observer texts capped by their setters,
 * status and Type, timestamps, and links to a constraint set, target package, observation
 * description, ephemeris file, time intervals and finding charts. Identity rests on obId alone:
 * equals, hashCode and compareTo all read only that field, so hash and sorted collections treat
 * blocks with the same id as one. clone builds a deep copy in which each cloned child object is
 * pointed back at the copy rather than the original. Time intervals are stored in one list and
 * split by type string on demand, and refreshOrangUsedProperties pulls status, last modification
 * date and grade from a newer instance of the same block.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.renvivel.ohs.core.utilities.OBStatus;

public class ObsBlock implements Cloneable, Serializable, Comparable<ObsBlock> {

    private static final long serialVersionUID = 1L;

    /**
     * Block kind stored as a one-letter code; toString and fromCode convert between the constant
     * and that code.
     */
    public static enum Type {

        CAL_BLK("C"),
        OBS_BLOK("O");
        private String code;
        /**
         * Reverse lookup from code to constant; it must be declared before the static block below,
         * which fills it once all constants exist.
         */
        private static Map<String, Type> codeMap = new HashMap();

        static {
            for (Type nextType : values()) {
                codeMap.put(nextType.code, nextType);
            }
        }

        /**
         * Returns the code rather than the constant name, so string concatenation of a Type yields
         * "C" or "O".
         */
        public String toString() {
            return code;
        }

        Type(String code) {
            this.code = code;
        }

        /**
         * Looks the code up in codeMap; "C" gives CAL_BLK, and a code not in the map gives null
         * because HashMap.get returns null for a missing key.
         */
        public static Type fromCode(String code) {
            return codeMap.get(code);
        }
    }

    /**
     * Hashes only obId, matching equals: an id of 7 gives 31 + 7 = 38, and a null id gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((obId == null) ? 0 : obId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        ObsBlock other = (ObsBlock) obj;
        if (obId == null) {
            if (other.obId != null) {
                return false;
            }
        } else if (!obId.equals(other.obId)) {
            return false;
        }
        return true;
    }
    public static final String[] QC_GRADE_VALUES = {"A", "B", "C", "D", "X"};
    /**
     * The minimum execution time for FLAMES.
     */
    public static final int MIN_FLAMES_EXECTIME = 1200;
    /**
     * Max length of attribute ItemName.
     */
    public static final int ITEM_NAME_MAX_LENGTH = 64;
    /**
     * Cap applied by the setters of observer, user, calibration and instrument comments.
     */
    private static final int COMMENTS_MAX_LENGTH = 240;
    /**
     * The only field consulted by equals, hashCode and compareTo.
     */
    private Integer obId;
    private Long userId;
    private Long repeats;
    /**
     * Use getter and setter methods to avoid this value being longer than 64
     * chars.
     */
    private String itemName;
    /**
     * Observer comments. Use getter and setter methods to avoid this value
     * being longer than 240 chars.
     */
    private String obsComments;
    /**
     * Use getter and setter methods to avoid this value being longer than 240
     * chars.
     */
    private String userComments;
    /**
     * Use getter and setter methods to avoid this value being longer than 240
     * chars.
     */
    private String calibrationReq;
    private Integer schedRepId;
    private OBStatus.Status status;
    private Type type;
    private Long creationDate;
    private Long lastModDate;
    // local storage database ID
    private String localStorageId;
    private Long triggerDate;
    private String obsGrade; // grades: A B C D X
    /**
     * Observation time estimated by the observer.
     */
    private Integer executionTime = new Integer(0);
    /**
     * Instrument related comments.
     */
    private String instComments;
    /**
     * Constraint related to this observation block
     */
    private ConstraintSet constraintSet;
    /**
     * Target related to this observation block
     */
    private TargetPackage targetPackage;
    /**
     * Observation Paramters related to this observation block
     */
    private ObsDescription obsDescription;
    /**
     * Ephemeris related to this observation block
     */
    private EphemerisFile ephemerisFile;
    /**
     * Time Intervals related to this observation block
     */
    private List<TimeInterval> timeIntervals = new ArrayList<TimeInterval>();
    /**
     * Finding charts related to this observation block
     */
    private Set<FindingChart> findingCharts = new TreeSet<FindingChart>();
    /**
     * Total exposure time associated with the observing block
     */
    private Integer exposureTime;
    /**
     * transient flag that indicates if observing block has passed a service
     * verify. Not persisted.
     */
    private transient Boolean passedVerify;
    /**
     * transient time the OB last started. Not persisted.
     */
    private transient Long startedTime = 0L;

    /**
     * Default constructor building empty object.
     */
    public ObsBlock() {
    }

    public Integer getObId() {
        return obId;
    }

    public void setObId(Integer obId) {
        this.obId = obId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getRepeats() {
        return repeats;
    }

    public void setRepeats(Long repeats) {
        this.repeats = repeats;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * 
     * @param itemName If parameter size is >64 sets the first 64 chars.
     */
    public void setItemName(String itemName) {
        // Keeps the first 64 characters of a longer name, so a 70-character name loses its last 6;
        // the argument must be non-null, since length() is called on it first.
        if (itemName.length() > ITEM_NAME_MAX_LENGTH) {
            this.itemName = itemName.substring(0, ITEM_NAME_MAX_LENGTH);
        } else {
            this.itemName = itemName;
        }
    }

    public String getObsComments() {
        return obsComments;
    }

    /**
     * 
     * @param comments If parameter size is >240 sets the first 240 chars.
     */
    public void setObsComments(String comments) {
        // A 300-character comment is stored as its first 240 characters; shorter ones are stored
        // unchanged, and a null argument fails at length().
        if (comments.length() > COMMENTS_MAX_LENGTH) {
            this.obsComments = comments.substring(0, COMMENTS_MAX_LENGTH);
        } else {
            this.obsComments = comments;
        }

    }

    public String getUserComments() {
        return userComments;
    }

    /**
     * 
     * @param usercomments If parameter size is >240 sets the first 240 chars.
     */
    public void setUserComments(String usercomments) {
        // Same 240-character cap as setObsComments, applied to the user's comments.
        if (usercomments.length() > COMMENTS_MAX_LENGTH) {
            this.userComments = usercomments.substring(0, COMMENTS_MAX_LENGTH);
        } else {
            this.userComments = usercomments;
        }

    }

    public String getCalibrationReq() {
        return calibrationReq;
    }

    /**
     * 
     * @param calibrationreq If parameter size is >240 sets the first 240 chars.
     */
    public void setCalibrationReq(String calibrationreq) {
        // Same 240-character cap, applied to the calibration requirement text.
        if (calibrationreq.length() > COMMENTS_MAX_LENGTH) {
            this.calibrationReq = calibrationreq.substring(0, COMMENTS_MAX_LENGTH);
        } else {
            this.calibrationReq = calibrationreq;
        }

    }

    public OBStatus.Status getStatus() {
        return this.status;
    }

    public void setStatus(OBStatus.Status status) {
        this.status = status;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public Long getLastModDate() {
        return lastModDate;
    }

    public void setLastModDate(Long lastModDate) {
        this.lastModDate = lastModDate;
    }

    public String getLocalStorageId() {
        return localStorageId;
    }

    public void setLocalStorageId(String localStorageId) {
        this.localStorageId = localStorageId;
    }

    public Long getTriggerDate() {
        return triggerDate;
    }

    public void setTriggerDate(Long triggerDate) {
        this.triggerDate = triggerDate;
    }

    public String getObsGrade() {
        return obsGrade;
    }

    public void setObsGrade(String obsGrade) {
        this.obsGrade = obsGrade;
    }

    public Integer getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(Integer executionTime) {
        this.executionTime = executionTime;
    }

    public String getInstComments() {
        return instComments;
    }

    /**
     * 
     * @param instComments If parameter size is >240 sets the first 240 chars.
     */
    public void setInstComments(String instComments) {
        // Same 240-character cap, applied to the instrument comments.
        if (instComments.length() > COMMENTS_MAX_LENGTH) {
            this.instComments = instComments.substring(0, COMMENTS_MAX_LENGTH);
        } else {
            this.instComments = instComments;
        }
    }

    /**
     * Returns the stored list itself, so additions or removals through it change this block; the
     * typed views below build new containers instead.
     */
    public List<TimeInterval> getTimeIntervals() {
        return timeIntervals;
    }

    public void setTimeIntervals(List<TimeInterval> timeIntervals) {
        this.timeIntervals = timeIntervals;
    }

    public ConstraintSet getConstraintSet() {
        return constraintSet;
    }

    public void setConstraintSet(ConstraintSet constraintSet) {
        this.constraintSet = constraintSet;
    }

    public TargetPackage getTargetPackage() {
        return targetPackage;
    }

    public void setTargetPackage(TargetPackage targetPackage) {
        this.targetPackage = targetPackage;
    }

    public EphemerisFile getEphemerisFile() {
        return ephemerisFile;
    }

    public void setEphemerisFile(EphemerisFile ephemerisFile) {
        this.ephemerisFile = ephemerisFile;
    }

    public ObsDescription getObsDescription() {
        return obsDescription;
    }

    public void setObsDescription(ObsDescription obsDescription) {
        this.obsDescription = obsDescription;
    }

    public Set<FindingChart> getFindingCharts() {
        return findingCharts;
    }

    public void setFindingCharts(Set<FindingChart> findingCharts) {
        this.findingCharts = findingCharts;
    }

    public Integer getExposureTime() {
        return exposureTime;
    }

    /**
     * Used in log and display text; the id and name print as "null" when unset.
     */
    public String toString() {
        return "ObsBlock " + getObId() + " name: " + getItemName();
    }

    public void setExposureTime(Integer expTime) {
        this.exposureTime = expTime;
    }

    /**
     *
     * @return the array of TimeIntervals of type STANDARD_TI_TYPE
     */
    public TimeInterval[] getTimeIntervalsArray() {
        // Standard-type intervals as an array, built by filtering the shared list;
        // getSTTimeIntervals does the same for the sidereal type.
        return getArrayOfType(getTimeIntervals(), TimeInterval.STANDARD_TI_TYPE);
    }

    public TimeInterval[] getSTTimeIntervals() {
        return getArrayOfType(getTimeIntervals(), TimeInterval.SIDEREAL_TI_TYPE);
    }

    public List<TimeInterval> getListTimeIntervals() {
        return getIntervalsOfType(getTimeIntervals(), TimeInterval.STANDARD_TI_TYPE);
    }

    public List<TimeInterval> getListSTTimeIntervals() {
        return getIntervalsOfType(getTimeIntervals(), TimeInterval.SIDEREAL_TI_TYPE);
    }

    /**
     * Filters through getIntervalsOfType, then copies into an array sized to the filtered count,
     * keeping list order.
     */
    private static TimeInterval[] getArrayOfType(List<TimeInterval> timeIntervals, String type) {
        List<TimeInterval> intervalsOfType = getIntervalsOfType(timeIntervals, type);
        TimeInterval[] timeInts = new TimeInterval[intervalsOfType.size()];
        int i = 0;
        for (TimeInterval interval : intervalsOfType) {
            timeInts[i] = interval;
            i++;
        }
        return timeInts;
    }

    /**
     * 
     * @param timeIntervals
     * @param type
     * @return the intervals of a specified timeIntervalType.
     */
    private static List<TimeInterval> getIntervalsOfType(List<TimeInterval> timeIntervals, String type) {
        // Skips null entries and entries with a null type, then keeps those whose type string
        // equals the requested one; an empty or all-null list yields an empty list.
        List<TimeInterval> intervalsOfType = new ArrayList<TimeInterval>();
        for (TimeInterval interval : timeIntervals) {
            if (interval != null && interval.getTiType() != null) {
                if (interval.getTiType().equals(type)) {
                    intervalsOfType.add(interval);
                }
            }
        }
        return intervalsOfType;
    }

    /**
     * this gives a deep copy of this ObsBlock.
     *
     * @return the duplicated object
     */
    @Override
    public Object clone() {

        // Builds the copy through the default constructor rather than super.clone(), so a null
        // source field leaves the copy's initializer value: executionTime stays 0, startedTime 0L
        // and both collections empty instead of becoming null.
        ObsBlock obj = null;
        obj = new ObsBlock();
        if (obId != null) {
            obj.obId = this.obId;
        }
        if (userId != null) {
            obj.userId = this.userId;
        }
        if (schedRepId != null) {
            obj.schedRepId = this.schedRepId;
        }
        if (repeats != null) {
            obj.repeats = this.repeats;
        }
        if (itemName != null) {
            obj.itemName = this.itemName;
        }
        if (obsComments != null) {
            obj.obsComments = this.obsComments;
        }
        if (userComments != null) {
            obj.userComments = this.userComments;
        }
        if (calibrationReq != null) {
            obj.calibrationReq = this.calibrationReq;
        }
        if (status != null) {
            obj.status = this.status;
        }

        if (type != null) {
            obj.type = this.type;
        }
        // startedTime is transient but still copied, while passedVerify is never copied and stays
        // null in the copy.
        if (startedTime != null) {
            obj.startedTime = this.startedTime;
        }
        if (creationDate != null) {
            obj.creationDate = this.creationDate;
        }
        if (lastModDate != null) {
            obj.lastModDate = this.lastModDate;
        }
        if (localStorageId != null) {
            obj.localStorageId = this.localStorageId;
        }
        if (triggerDate != null) {
            obj.triggerDate = this.triggerDate;
        }
        if (obsGrade != null) {
            obj.obsGrade = this.obsGrade;
        }
        if (executionTime != null) {
            obj.executionTime = this.executionTime;
        }
        if (instComments != null) {
            obj.instComments = this.instComments;
        }
        // Each child object is cloned and then given the copy as its owning block, so changes to
        // the copy's children leave the original untouched.
        if (constraintSet != null) {
            obj.constraintSet = (ConstraintSet) constraintSet.clone();
            obj.constraintSet.setObsBlock(obj);
        }
        if (targetPackage != null) {
            obj.targetPackage = (TargetPackage) targetPackage.clone();
            obj.targetPackage.setObsBlock(obj);
        }
        if (obsDescription != null) {
            obj.obsDescription = (ObsDescription) obsDescription.clone();
            obj.obsDescription.setObsBlock(obj);
        }
        if (ephemerisFile != null) {
            obj.ephemerisFile = (EphemerisFile) ephemerisFile.clone();
            obj.ephemerisFile.setObsBlock(obj);
        }
        // Builds a new list of cloned intervals, dropping null entries; these clones are not given
        // an owning block the way the child objects above are.
        if (timeIntervals != null) {
            obj.timeIntervals = new ArrayList<TimeInterval>();
            for (TimeInterval timeInterval : timeIntervals) {
                if(timeInterval != null){
                    obj.timeIntervals.add((TimeInterval) timeInterval.clone());
                }
            }
        }
        // Copies into a new TreeSet, so the charts are kept in their natural ordering and any two
        // charts that compare as equal collapse into one.
        if (findingCharts != null) {
            obj.findingCharts = new TreeSet<FindingChart>();
            for (FindingChart fChart : findingCharts) {
                obj.findingCharts.add((FindingChart) fChart.clone());
            }
        }
        // Assigned without a null check, so a null exposure time stays null in the copy.
        obj.exposureTime = exposureTime;

        return obj;
    }

    public Integer getSchedRepId() {
        return schedRepId;
    }

    public void setSchedRepId(Integer schedRepId) {
        this.schedRepId = schedRepId;
    }

    /**
     * passedVerify and startedTime are transient; default Java deserialization does not run field
     * initializers, so after it both read null.
     */
    public Boolean isPassedVerify() {
        return passedVerify;
    }

    public void setPassedVerify(Boolean passedVerify) {
        this.passedVerify = passedVerify;
    }

    public void setStartedTime(Long startedTime) {
        this.startedTime = startedTime;
    }

    public Long getStartedTime() {
        return this.startedTime;
    }

    /**
     * Orders by obId numerically; for ids 5 and 7 it returns -1. Both ids must be non-null, since
     * the comparison unboxes them.
     */
    public int compareTo(ObsBlock other) {
        if (this.obId < other.obId) {
            return -1;
        }else if (this.obId.equals(other.obId)) {
            return 0;
        } else {
            return 1;
        }
    }

   /**
    * Refreshes status, last modification date and grade of this OB,
    * copying them from a newly received OB.
    * 
    * @param obNew. The new OB information.
    */
    public void refreshOrangUsedProperties(ObsBlock obNew){
        // A null argument is ignored; otherwise status, lastModDate and obsGrade are overwritten
        // as given, including with null values, and every other field is left as is.
        if(obNew!=null){
           this.status = obNew.getStatus();
           this.lastModDate = obNew.getLastModDate();
           this.obsGrade = obNew.getObsGrade();
        }
    }
}
