package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Observing Run entity. <br>
 * Attributes: 
 * - id               The Id of the observing run.
 * - proposal         The Proposal to which this run belongs
 * - run_desc         Run descriptor
 * - status           Run status
 * - tel_code         The telescope code
 * - inst_code        The instrument code
 * - requested_time   The time requested
 * - grade            The OPC grade
 * - assigned_time    The time assigned
 * - note             A note about the run
 * - rank             The proposal OPC rank
 * - scheduled        The scheduling status
 * - supersede        The id of the proposal which should be selected over the this run if, 
 *                    say, a proposal is selected from both the pre- and main- OPC meetings
 * - obs_mode         The required observing mode
 * - month            The month
 * - moon
 * - seeing
 * - ratedSigma       The rank sigma
 * - sky              Transparency
 * - class            Does this run exist in this period (R), a future period (S), a past period (C) or is it discarded (D)
 * - run_code  
 * - proprietary_time
 * - period
 * - flags
 *
 */
public class ObsRun implements Serializable {
   private static final long serialVersionUID = 1L;

   /**
    * Constant for the separator used to separate collaborators / proposer in a string (integration with existing
    * framework)
    */
   public static final String SEPARATOR_TRICK = "___";

   /** A flag is used in the "flags" field to indicate whether it this is a ToO proposal **/
   private static final int TOO_FLAG_POS = 2;
   private static final char FLAG_UP = '1';

   /**
    * Pre-scheduling status codes. Each constant carries a one-letter code, and lookups go by that
    * code, not by the constant name; two constants sharing a code would make key() return only the
    * first in declaration order.
    */
   public enum PreSchedStatus {
       ACCEPTED("A"),
       OUTSTANDING("O"),
       UNDER("U"),
       PARTIAL("P"),
       GRANT("G"),
       CALIB("C"),
       LARGE("L"),
       TRIAGE("T"),
       RESURRECT("R"),
       HOST("H");
       
       private String status;
       
       private PreSchedStatus(String status){
           this.status = status;
       }

       /**
        * Maps a one-letter code to the constant's name, so "A" gives "ACCEPTED". Matching is exact
        * and case-sensitive; an unknown code or null gives null.
        */
       public static String key(String value) {
           String result = null;
           for(PreSchedStatus status : PreSchedStatus.values()){
               if(status.getStatus().equals(value)){
                   result = status.name();
                   break;
               }
           }
           return result;
       }

       /**
        * Lists every code followed by a space, in declaration order, so the result always ends
        * with a trailing space: "A O U P G C L T R H ".
        */
       public static String printEnum() {
           StringBuffer result = new StringBuffer();
           for(PreSchedStatus status : PreSchedStatus.values()){
               result.append(status.status).append(" ");
           }
           return result.toString();
       }
       
       public String getStatus(){
           return status;
       }
       
       /**
        * Quote characters are stripped before lookup, so "\"A\"" and "A" are both valid. Null,
        * empty or unknown codes are invalid. The caller's string is not changed.
        */
       public static boolean isValidStatus(String preScheduledStatus){
           boolean result = false;
           if(preScheduledStatus != null){
               preScheduledStatus = preScheduledStatus.replace("\"","");
               String keyValue = key(preScheduledStatus);
               if(keyValue != null){
                   result = true;
               }
           }
           return result;
       }
   }
   
   // Technical time
   public static String TECHNICAL_PERIOD = "60";
   public static String TECHNICAL_CYCLE = "60A";
   public static String TECHNICAL_SUBNAME = "A-9";
   public static String TECHNICAL_CAT = "A";
   
   private Integer id;
   private Proposal proposal;
   private String runDesc;
   private String status;
   private String telCode;
   private String instCode;
   private String requestedTime;
   private Double grade;
   private Short assignedTime;
   private String note;
   private Short rank;
   private String scheduled;
   private Short supersede;
   private String obsMode;
   private String month;
   private String moon;
   private String seeing;
   private String rankClass;
   private Byte ratedFlag;
   private Byte sigma;
   private String skyTransparency;
   private String runCode;
   private byte proprietaryTime;
   private Integer period;
   private String flags;
   private Set <SchedRep> schedReps = new HashSet <SchedRep> (0);
   /**
    * Defaults to 0 rather than null, so a run that was never normalised reads as grade 0.
    */
   private Double normalizedGrade = 0d;
   /**
    * Defaults to the empty string rather than null. The setter stores any value without checking
    * it against PreSchedStatus.
    */
   private String preScheduleStatus = "";

   
   /** 
    * Returns Integer representing the id of the obs run. Key field for the table. 
    */ 
   public Integer getId() {
      return id;
   }

   public void setId(Integer id) {
      this.id = id;
   }

   /** 
    * Returns Proposal the proposal associated with this obs run. 
    */ 
   public Proposal getProposal() {
      return proposal;
   }

   public void setProposal(Proposal proposal) {
      this.proposal = proposal;
   }

   /** 
    * Returns String as a run descriptor. 
    */ 
   public String getRunDesc() {
      return runDesc;
   }

   public void setRunDesc(String newRunDesc) {
      this.runDesc = newRunDesc;
   }
   /** 
    * Returns String and indicator of the run status. 
    */ 
   public String getStatus() {
      return status;
   }

   public void setStatus(String newStatus) {
      this.status = newStatus;
   }

   /** 
    * Returns String and the code of the telescope proposed for this run.
    */ 
   public String getTelCode() {
      return telCode;
   }

   public void setTelCode(String newTelCode) {
      this.telCode = newTelCode;
   }

   /** 
    * Returns String and the code of the instrument proposed for this run.
    */ 
   public String getInstCode() {
      return instCode;
   }

   public void setInstCode(String newInstCode) {
      this.instCode = newInstCode;
   }

   /** 
    * Returns String and the requested time for this run.
    */ 
   public String getRequestedTime() {
      return requestedTime;
   }

   public void setRequestedTime(String newRequestedTime) {
      this.requestedTime = newRequestedTime;
   }

   /** 
    * Returns Double and the grade of this run.
    */ 
   public Double getGrade() {
      return grade;
   }

   public void setGrade(Double newGrade) {
      this.grade = newGrade;
   }

   /** 
    * Returns Short and the assigned time for this run.
    */ 
   public Short getAssignedTime() {
      return assignedTime;
   }

   public void setAssignedTime(Short newAssignedTime) {
      this.assignedTime = newAssignedTime;
   }

   /** 
    * Returns String as a note for this run.
    */ 
   public String getNote() {
      return note;
   }

   public void setNote(String newNote) {
      this.note = newNote;
   }

   /** 
    * Returns Short as the rank for this run.
    */ 
   public Short getRank() {
      return rank;
   }

   public void setRank(Short newRank) {
      this.rank = newRank;
   }

   /** 
    * Returns String and the scheduling status
    */ 
   public String getScheduled() {
      return scheduled;
   }

   public void setScheduled(String newScheduled) {
      this.scheduled = newScheduled;
   }

   /** 
    * Returns Short as supersede for this run.
    */ 
   public Short getSupersede() {
      return supersede;
   }

   public void setSupersede(Short supersede) {
      this.supersede = supersede;
   }

   /** 
    * Returns String and the observing mode for this run.
    */ 
   public String getObsMode() {
      return obsMode;
   }

   public void setObsMode(String obsMode) {
      this.obsMode = obsMode;
   }

   /** 
    * Returns String and the month
    */ 
   public String getMonth() {
      return month;
   }

   public void setMonth(String month) {
      this.month = month;
   }

   /** 
    * Returns String and the moon indicator
    */ 
   public String getMoon() {
      return moon;
   }

   public void setMoon(String moon) {
      this.moon = moon;
   }

   /** 
    * Returns String and the seeing
    */ 
   public String getSeeing() {
      return seeing;
   }

   public void setSeeing(String seeing) {
      this.seeing = seeing;
   }

   /** 
    * Returns String as a class from the domain S,C,R,D (Future, Past, Here, Discarded) according 
    * to the observing period for the proposal in the ObsRun
    */ 
   public String getRankClass() {
      return rankClass;
   }

   public void setRankClass(String rankClass) {
      this.rankClass = rankClass;
   }

   /** 
    * Returns Byte specifiying if this run is rated.
    */ 
   public Byte getRatedFlag() {
      return ratedFlag;
   }

   public void setRatedFlag(Byte ratedFlag) {
      this.ratedFlag = ratedFlag;
   }

   /** 
    * Returns Byte specifying if the rank for this run is rated.
    */ 
   public Byte getSigma() {
      return sigma;
   }

   public void setSigma(Byte sigma) {
      this.sigma = sigma;
   }

   /** 
    * Returns String representing the sky transparency.
    */ 
   public String getSkyTransparency() {
      return skyTransparency;
   }

   public void setSkyTransparency(String skyTransparency) {
      this.skyTransparency = skyTransparency;
   }

   /** 
    * Returns String representing the run code.
    */ 
   public String getRunCode() {
      return runCode;
   }

   public void setRunCode(String runCode) {
      this.runCode = runCode;
   }

   /** 
    * Returns Byte for the proprietary time.
    */ 
   public byte getProprietaryTime() {
      return proprietaryTime;
   }

   public void setProprietaryTime(byte proprietaryTime) {
      this.proprietaryTime = proprietaryTime;
   }

   /** 
    * Returns Integer representing the period for this run.
    */ 
   public Integer getPeriod() {
      return period;
   }

   public void setPeriod(Integer period) {
      this.period = period;
   }

   /** 
    * Returns String for the flags
    */ 
   public String getFlags() {
      return flags;
   }

   public void setFlags(String flags) {
      this.flags = flags;
   }

   /** 
    * Returns SchedReps as the schedule representation for this run.
    */ 
   public Set <SchedRep> getSchedReps() {
      return schedReps;
   }

   /**
    * Replaces the set by reference. Passing null makes toString() throw.
    */
   public void setSchedReps(Set <SchedRep> schedRep) {
      this.schedReps = schedRep;
   }

   public Double getNormalizedGrade() {
      return normalizedGrade;
   }
   public void setNormalizedGrade(Double newValue) {
      this.normalizedGrade = newValue;
     }

   public String getPreScheduleStatus() {
	   return preScheduleStatus;
   }
   
   public void setPreScheduleStatus(String statusValue) {
	   this.preScheduleStatus = statusValue; 
   }
   
   /**
    * Shows only the first SchedRep in the set's iteration order. An empty set gives the default
    * Object text, and a set with more than one entry gives an order that depends on
    * the set implementation.
    */
   @Override
   public String toString(){
       List<SchedRep> schedRepList = new ArrayList<SchedRep>(getSchedReps());
       if (schedRepList.isEmpty()) {
           return super.toString();
       }
       return schedRepList.get(0).toString();
   }

   /**
    * Hashes on id alone, to match equals. A run stored in a HashSet before its id is assigned must
    * not have its id changed while it is in the set.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((id == null) ? 0 : id.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (getClass() != obj.getClass())
         return false;
      ObsRun other = (ObsRun) obj;
      // Two runs that both have a null id are equal, so unsaved runs collapse into one entry in a
      // set.
      if (id == null) {
         if (other.id != null)
            return false;
      } else if (!id.equals(other.id))
         return false;
      return true;
   }
   
   /** 
    * Returns true/false for ToO run.
    */ 
   public boolean isToO() {
       // Flags are read by position: the third character (index 2) must be '1'. A flags string
       // that is null or shorter than 3 characters is not ToO; "001" is ToO and "010" is not.
       if ( ( flags != null ) && ( flags.length() > TOO_FLAG_POS ) && flags.charAt(TOO_FLAG_POS) == FLAG_UP ) {
           return true;
       }
       return false;
   }
   
   /**
    * Create list of properties that have no value for this run.
    * <p>
    * If the properties are part of a collection, the element can be 
    * addressed like this:
    * <ul>
    * <li/>individualObservations[] --> all elements of a collection
    * <li/>individualObservations[0] --> one specific element
    * </ul>
    * <p>
    * Dot notiation to be applied if further properties need to be examined.
    * <li/>individualObservations[].investigators  means all elements of a collection
    * <li/>individualObservations[0].investigators means one specific element
    *
    * @return List of property names in dot notation. 
    */		   
   public List<String> getNonApplicableProperties(){
       List<String> nonApplicableProps = new ArrayList<String>();
       
       if ( !isToO() ) {
           nonApplicableProps.add("TooInformation");
           nonApplicableProps.add("TooActivatorsList");
       }
       return nonApplicableProps;
   };

}
