/*
 * Carries one row of an execution sequence as plain data: the identity and naming of an OB and its
 * container, coordinates and proper motion, condition values, laser flags and an optional
 * CollisionReport. The derived answers come from stored code strings. The type string is decoded
 * through ObsBlock.Type.fromCode and the container string through
 * SchedEdge.ContainerType.fromCode, and these results drive isObsBlock, isMovingTarget,
 * isConcatenation and the global collision status. Entries sort by sequence number, but they
 * compare equal and hash by obId alone.
 */
package org.renvivel.ohs.domain.phase2;

import java.math.BigDecimal;

/**
 * Object to represent a single row in the execution sequence.
 */
public class ExecutionSequenceEntry implements Comparable<ExecutionSequenceEntry> {

   /**
    * Fields are package-private, so other classes in this package can read and write them directly
    * without going through the setters.
    */
   Integer sequence;
   Integer fov;
   Integer obId;
   String obName;
   Integer containerId;
   Integer nodeId;
   String progId;
   String status;
   String obComment;
   String instComment;
   String type;
   String container;
   String instrument;
   String pi;
   Integer ra, dec;
   /**
    * Proper motion starts at 0 on both axes, which isMovingTarget reads as no motion; epoch starts
    * at 2000.
    */
   Double propRa = 0d;
   Double propDec =0d;
   String equinox;
   Double epoch = 2000d;
   
   public Boolean isMovingTarget()
   {
   	// True only when the decoded type is OBS_BLOK and at least one of three things holds: a
   	// non-empty ephemeris file, a nonzero propDec, or a nonzero propRa. For example, an OB with
   	// propRa 0.5 and no ephemeris gives true, while a non-OB row with an ephemeris gives false.
   	// Short-circuiting means the proper-motion values are read only after the earlier tests fail,
   	// and at that point they must be non-null.
   	if (isObsBlock() && ((ephemerisFile != null && !ephemerisFile.isEmpty()) || (!propDec.equals(0d)) || (!propRa.equals(0d))))
   		return true;
   	else
   		return false;
   }

   public boolean isObsBlock()
   {
      // The raw type string is decoded on every call, and the decoded value must be non-null
      // because equals is invoked on it.
      return getOBType().equals(ObsBlock.Type.OBS_BLOK);
   }
   
   Integer execTime;
   String rankClass;
   BigDecimal seeing;
   Integer twilight;
   BigDecimal airmass;
   String skyTransparency;
   BigDecimal fli; //moon phase
   Integer moonDistance; // moon separation
   BigDecimal strehl;
   BigDecimal waterVapour;
   String atm;
   
   String ephemerisFile;
   public String getEphemerisFile() {
		return ephemerisFile;
	}

	public void setEphemerisFile(String ephemerisFile) {
		this.ephemerisFile = ephemerisFile;
	}

/**
 * By default an entry is laser-sensitive and does not use the laser; the getters unbox these
 * values to primitive booleans.
 */
Boolean isLaserSensitive = true;
   Boolean usesLaser = false;

   CollisionReport collisionReport;

   /**
    * Getter for sequence
    * @return Returns the sequence.
    */
   public Integer getSequence() {
      return sequence;
   }

   /**
    * Getter for fov
    * @return Returns the field of view.
    */
   public Integer getFov() {
      return fov;
   }

   /**
    * Getter for obId
    * @return Returns the obId.
    */
   public Integer getObId() {
      return obId;
   }

   /**
    * Getter for the obname
    * @return Returns the obname.
    */
   public String getObName() {
      return obName;
   }

   public String getType() {
      return type;
   }

   public ObsBlock.Type getOBType() {
      return ObsBlock.Type.fromCode(type);
   }

   public void setType(String type)
   {
      this.type = type;
   }

   /**
    * Getter for containerId
    * @return Returns the containerId.
    */
   public Integer getContainerId() {
      return containerId;
   }

   /**
    * Getter for the nodeId
    * @return Returns the nodeId.
    */
   public Integer getNodeId() {
      return nodeId;
   }

   /**
    * Setter for nodeId
    * @param nodeId nodeId to set
    */
   public void setNodeId(Integer nodeId)
   {
      this.nodeId = nodeId;
   }

   public String getProgId() {
      return progId;
   }

   public String getStatus() {
      return status;
   }

   public String getObComment() {
      return obComment;
   }

   public String getInstComment() {
      return instComment;
   }

   public String getContainer() {
      return container;
   }

   public SchedEdge.ContainerType getContainerType() {
      return SchedEdge.ContainerType.fromCode(container);
   }

   public String getInstrument() {
      return instrument;
   }

   public String getPi() {
      return pi;
   }

   public Integer getRa() {
      return ra;
   }

   public Integer getDec() {
      return dec;
   }
   
   public String getEquinox() {
      return equinox;
   }

   public void setEquinox(String equinox) {
      this.equinox = equinox;
   }
   public Integer getExecTime() {
      return execTime;
   }

   public String getRankClass() {
      return rankClass;
   }

   public BigDecimal getSeeing() {
      return seeing;
   }

   public Integer getTwilight() {
      return twilight;
   }

   public BigDecimal getAirmass() {
      return airmass;
   }

   public String getSkyTransparency() {
      return skyTransparency;
   }

   public BigDecimal getFli() {
      return fli;
   }

   public Integer getMoonDistance() {
      return moonDistance;
   }

   public BigDecimal getStrehl() {
      return strehl;
   }

   public BigDecimal getWaterVapour() {
      return waterVapour;
   }

   public String getAtm() {
      return atm;
   }

   public Double getPropRa() {
      return propRa;
   }

   public Double getPropDec() {
      return propDec;
   }

   public Double getEpoch() {
      return epoch;
   }

   public void setPropRa(Double propRa) {
      this.propRa = propRa;
   }

   public void setPropDec(Double propDec) {
      this.propDec = propDec;
   }

   public void setEpoch(Double epoch) {
      this.epoch = epoch;
   }

   public void setStrehl(BigDecimal strehl) {
      this.strehl = strehl;
   }
   
   public void setWaterVapour(BigDecimal waterVapour) {
      this.waterVapour = waterVapour;
   }
   
   public void setAtm(String atm) {
      this.atm = atm;
   }
   
   public void setSequence(Integer sequence) {
      this.sequence = sequence;
   }

   public void setFov(Integer fov) {
      this.fov = fov;
   }

   public void setObId(Integer obId) {
      this.obId = obId;
   }

   public void setObName(String obName) {
      this.obName = obName;
   }

   public void setContainerId(Integer containerId) {
      this.containerId = containerId;
   }

   public void setProgId(String progId) {
      this.progId = progId;
   }

   public void setStatus(String status) {
      this.status = status;
   }

   public void setObComment(String obComment) {
      this.obComment = obComment;
   }

   public void setInstComment(String instComment) {
      this.instComment = instComment;
   }

   public void setContainer(String container) {
      this.container = container;
   }

   public void setInstrument(String instrument) {
      this.instrument = instrument;
   }

   public void setPi(String pi) {
      this.pi = pi;
   }

   public void setRa(Integer ra) {
      this.ra = ra;
   }

   public void setDec(Integer dec) {
      this.dec = dec;
   }

   public void setExecTime(Integer execTime) {
      this.execTime = execTime;
   }

   public void setRankClass(String rankClass) {
      this.rankClass = rankClass;
   }

   public void setSeeing(BigDecimal seeing) {
      this.seeing = seeing;
   }

   public void setTwilight(Integer twilight) {
      this.twilight = twilight;
   }

   public void setAirmass(BigDecimal airmass) {
      this.airmass = airmass;
   }

   public void setSkyTransparency(String skyTransparency) {
      this.skyTransparency = skyTransparency;
   }

   public void setFli(BigDecimal fli) {
      this.fli = fli;
   }

   public void setMoonDistance(Integer moonDistance) {
      this.moonDistance = moonDistance;
   }

   public CollisionReport getCollisionReport() {
      return collisionReport;
   }

   public void setCollisionReport(CollisionReport collisionReport) {
      this.collisionReport = collisionReport;
   }

   public CollisionReport.CollisionStatus getOBCollisionStatus(){
      // Returns UNCHECKED when no report is attached, otherwise the report's OB-level status.
      return collisionReport != null ? collisionReport.getStatus() : CollisionReport.CollisionStatus.UNCHECKED;
   }
   
   public CollisionReport.CollisionStatus getContainerCollisionStatus(){
      return collisionReport != null ? collisionReport.getContainerStatus() : CollisionReport.CollisionStatus.UNCHECKED;
   }

   public CollisionReport.CollisionStatus getGlobalCollisionStatus(){
      // Rows in a concatenation container report the container-level status, and all other rows
      // report the OB-level status. Both fall back to UNCHECKED when there is no report.
      return isConcatenation() ? getContainerCollisionStatus() : getOBCollisionStatus();
   }

   public boolean isLaserSensitive()
   {
      return isLaserSensitive;
   }

   public boolean getUsesLaser() {
      return usesLaser;
   }

   public void setLaserSensitive(boolean sensitive)
   {
      isLaserSensitive = sensitive;
   }

   public void setUsesLaser(boolean usesLaser) {
      this.usesLaser = usesLaser;
   }

   public boolean isConcatenation()
   {
      // Decodes the container string on every call, and the decoded value must be non-null for
      // equals to be called on it.
      return getContainerType().equals(SchedEdge.ContainerType.CONCATENATION);
   }
    
    /**
     * Orders by sequence.
     * @param o
     * @return
     */
   public int compareTo(ExecutionSequenceEntry o)
   {
      // Sorts ascending by sequence; for example, sequences 3 and 7 give a negative result, so 3
      // comes first. Both sequences must be non-null, or Integer.compareTo throws.
      return getSequence().compareTo(o.getSequence());
   }

   public int hashCode()
   {
      // Hashes on obId only, matching equals, so obId must be non-null.
      return getObId().hashCode();
   }

   public boolean equals(Object o)
   {
      if(o== null) return false;

      if(o instanceof ExecutionSequenceEntry)
      {
         // Two entries are equal whenever their obIds match, whatever their sequence or other
         // fields. For example, rows with obId 42 at sequences 1 and 5 are equal, so a HashSet
         // keeps only one of them.
         return ((ExecutionSequenceEntry)o).getObId().equals(getObId());
      }
      else
      {
         // Any other non-null object is compared directly with obId, so an entry with obId 42
         // equals Integer.valueOf(42).
         return getObId().equals(o);
      }
   }

   public void clearCollisionReport()
   {
      // Once the report is cleared, all three collision-status getters return UNCHECKED until a
      // new report is set.
      collisionReport = null;
   }
}
