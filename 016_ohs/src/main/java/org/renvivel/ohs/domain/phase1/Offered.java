package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Offered instruments and modes for a given timing window (cycle).
 */
public class Offered {
	private Id id;
	private OpcTelescopes telescope;
	private String telescopeCode;
	private String instrumentCode;
	private boolean allowedInVisitor;
	private boolean allowedInService;
	private boolean allowedInNormal;
	private boolean allowedInShort;
	private boolean allowedInLarge;
	private boolean allowedInMonitoring;
	private Set<InstrumentConfig> instrumentConfigs;
	private Integer minimumTime;
	private boolean combinedRun;


	/**
	 * Composite key made of cycle and instrument code. Equality and hash use both fields, and
	 * either field may be null.
	 */
	public static class Id implements Serializable{
		private static final long serialVersionUID = -7089578694229185827L;

		/**
		 * Identifying cycle Id (e.g. 93)
		 */
		private Integer cycleId;
		
		/**
		 * Instrument code part of instrument configuration (pk).
		 */
		private String instrumentCode;
		
		
		public Id(){
			super();
		}
		
		public Id(Integer cycleId, String instrumentCode){
			super();
			this.cycleId = cycleId;
			this.instrumentCode = instrumentCode;
		}
		
		public Integer getCycleId() {
			return cycleId;
		}

		public void setCycleId(Integer cycleId) {
			this.cycleId = cycleId;
		}

		public String getInstrumentCode() {
			return instrumentCode;
		}

		public void setInstrumentCode(String instrumentCode) {
			this.instrumentCode = instrumentCode;
		}
		
		/**
		 * Uses instanceof, so subclasses of Id can compare equal to an Id. The hash uses the same
		 * two fields, which keeps it consistent with equals.
		 */
		public boolean equals( Object value ) {
			if ( this == value ) return true;
			if ( !(value instanceof Id) ) return false;
			Id rhs = ( Id ) value;
			return new EqualsBuilder()
			.append( this.cycleId, rhs.cycleId )
			.append( this.instrumentCode, rhs.instrumentCode )
			.isEquals();
		}

		public int hashCode() {
			return new HashCodeBuilder( 17, 37 )
			.append( this.cycleId )
			.append( this.instrumentCode )
			.toHashCode();
		}
		
		public String toString() {
			return new ToStringBuilder( this )
			.append( "cycleId", this.cycleId )
			.append( "instrumentCode", this.instrumentCode )
			.toString();
		}
	} /*class Id*/
	
	/**
	 * Empty constructor
	 */
	public Offered(){		
	}

	/**
	 * Constructor with id
	 * @param id pk
	 */
	public Offered(Id id){
		super();
		this.id = id;
	}

	/**
	 * Constructor with id an telescopeCode
	 * @param id pk
	 * @param telescopeCode the telescope
	 */
	public Offered(Id id, String telescopeCode){
		super();
		this.id = id;
		this.telescopeCode = telescopeCode;
	}
	
	/**
	 * Identity rests only on the Id key. Offered objects that differ in telescope, modes or
	 * configs are still equal when their keys match. Two offerings with null keys are also equal.
	 */
	public boolean equals( Object value ) {
		if ( this == value ) return true;
		if ( !(value instanceof Offered) ) return false;
		Offered rhs = ( Offered ) value;
		return new EqualsBuilder()
		.append( this.id, rhs.id )
		.isEquals();
	}

	/**
	 * Uses the same odd seeds 17 and 37 as Id and hashes only the key, to match equals.
	 */
	public int hashCode() {
		return new HashCodeBuilder( 17, 37 )
		.append( this.id )
		.toHashCode();
	}

	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	public OpcTelescopes getTelescope() {
		return telescope;
	}

	public void setTelescope(OpcTelescopes telescope) {
		this.telescope = telescope;
	}


	public String getTelescopeCode() {
		return telescopeCode;
	}

	public void setTelescopeCode(String telescopeCode) {
		this.telescopeCode = telescopeCode;
	}

	/**
	 * Prints only the key, so two equal offerings always print the same text.
	 */
	public String toString() {
		return new ToStringBuilder( this )
		.append( "id", this.id )
		.toString();
	}

	/**
	 * @return the instrumentCode
	 */
	public String getInstrumentCode() {
		return instrumentCode;
	}

	/**
	 * @param instrumentCode the instrumentCode to set
	 */
	public void setInstrumentCode(String instrumentCode) {
		this.instrumentCode = instrumentCode;
	}

	/**
	 * @return the allowedInLarge
	 */
	public boolean isAllowedInLarge() {
		return allowedInLarge;
	}

	/**
	 * @param allowedInLarge the allowedInLarge to set
	 */
	public void setAllowedInLarge(boolean allowedInLarge) {
		this.allowedInLarge = allowedInLarge;
	}

	/**
	 * @return the allowedInNormal
	 */
	public boolean isAllowedInNormal() {
		return allowedInNormal;
	}

	/**
	 * @param allowedInNormal the allowedInNormal to set
	 */
	public void setAllowedInNormal(boolean allowedInNormal) {
		this.allowedInNormal = allowedInNormal;
	}

	/**
	 * @return the allowedInService
	 */
	public boolean isAllowedInService() {
		return allowedInService;
	}

	/**
	 * @param allowedInService the allowedInService to set
	 */
	public void setAllowedInService(boolean allowedInService) {
		this.allowedInService = allowedInService;
	}

	/**
	 * @return the allowedInShort
	 */
	public boolean isAllowedInShort() {
		return allowedInShort;
	}

	/**
	 * @param allowedInShort the allowedInShort to set
	 */
	public void setAllowedInShort(boolean allowedInShort) {
		this.allowedInShort = allowedInShort;
	}

	/**
	 * @return the allowedInVisitor
	 */
	public boolean isAllowedInVisitor() {
		return allowedInVisitor;
	}

	/**
	 * @param allowedInVisitor the allowedInVisitor to set
	 */
	public void setAllowedInVisitor(boolean allowedInVisitor) {
		this.allowedInVisitor = allowedInVisitor;
	}

	/**
	 * @return the minimumTime
	 */
	public Integer getMinimumTime() {
		return minimumTime;
	}

	/**
	 * @param minimumTime the minimumTime to set
	 */
	public void setMinimumTime(Integer minimumTime) {
		this.minimumTime = minimumTime;
	}

	/**
	 * @return the combinedRun
	 */
	public boolean isCombinedRun() {
		return combinedRun;
	}

	/**
	 * @param combinedRun the combinedRun to set
	 */
	public void setCombinedRun(boolean combinedRun) {
		this.combinedRun = combinedRun;
	}

	/**
	 * @return the instrumentConfigs
	 */
	public Set<InstrumentConfig> getInstrumentConfigs() {
		return instrumentConfigs;
	}

	/**
	 * @param instrumentConfigs the instrumentConfigs to set
	 */
	public void setInstrumentConfigs(Set<InstrumentConfig> instrumentConfigs) {
		this.instrumentConfigs = instrumentConfigs;
	}

	/**
	 * @return the allowedInMonitoring
	 */
	public boolean isAllowedInMonitoring() {
		return allowedInMonitoring;
	}

	/**
	 * @param allowedInMonitoring the allowedInMonitoring to set
	 */
	public void setAllowedInMonitoring(boolean allowedInMonitoring) {
		this.allowedInMonitoring = allowedInMonitoring;
	}

	
}
