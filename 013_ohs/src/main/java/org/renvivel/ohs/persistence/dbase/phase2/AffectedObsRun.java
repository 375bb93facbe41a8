/*
 * Holds one affected observation run's details as public mutable fields, set either one by one
 * after the no-argument constructor or all at once by the full constructor.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

public class AffectedObsRun{

	public int id_;
	
	public String instrument_;
	public float ipVersion_;
	public int period_;
	public String emailOP_;
	public String obsRunName_;
	public String piInitial_;
	public String piName_;
	public String emailEU_;
	public String runState_;
	
	
	
	public AffectedObsRun(){
		
	}
	
	/**
	 * Copies each argument straight into its matching field, with no null or range checks, so
	 * empty or null strings are kept as given.
	 */
	public AffectedObsRun(int id,String instrument, float ipVersion, int period, String emailOP,
			String obsRunName, String piInitial,String piName, String emailEU,String runState) {
		super();
		
		id_=id;
		instrument_ = instrument;
		ipVersion_ = ipVersion;
		period_ = period;
		emailOP_ = emailOP;
		obsRunName_ = obsRunName;
		piInitial_ = piInitial;
		piName_ = piName;
		emailEU_ = emailEU;
		runState_=runState;
	}
}
