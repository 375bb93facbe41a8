/*
 * Maps ObservationBlock objects to database rows by extending an inherited block handler with the
 * managed class, the type code "O" and the fields specific to observation blocks. On reading,
 * readAdditional records the Target and ConstraintSet row ids as nested object ids and fills in
 * calibration requirements and observation grade; the getters hand those values back for writing.
 * Class objects come from loadClass once and are cached in static fields shared by all instances.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerOB 
	  extends DbaseHandlerCB {
		  
	static Class 
		observationBlockClass;   // holds reference to class  
	static Class 
		targetClass;   
	static Class 
		constraintSetClass;      
	  
	public Class getManagedClass()  {
		// The array descriptor is loaded and, with isArray false, its component type is kept, so
		// this caches ObservationBlock.class itself.
		if ( observationBlockClass == null)
			observationBlockClass = loadClass("[Lorg.renvivel.ohs.dfs.ObservationBlock;",false) ; // cache the class info
		return observationBlockClass;
	}
	

	protected String getType() { return "O"; }


	protected void readAdditional(ResultSet theResult,
		                            CalibrationBlock obj,
		                            StorageManager.UnpackedStorableObject usobj) throws SQLException {

		ObservationBlock ob = (ObservationBlock) obj ;

		Config cfg = Config.getCfg();
		
		// record the ids of the nested Target and ConstraintSet
		if (targetClass == null) 
						 	targetClass = loadClass("[Lorg.renvivel.ohs.dfs.Target;",false);
		
		// tp_id is a table id; tableToUniqueId turns it into a unique id under the Target class
		// before it is recorded under the key "Target".
		usobj.addNestedObjId("Target", cfg.tableToUniqueId(theResult.getLong("tp_id"),targetClass) );
		
		if (constraintSetClass == null) 
						 	constraintSetClass = loadClass("[Lorg.renvivel.ohs.dfs.ConstraintSet;",false);

		usobj.addNestedObjId("ConstraintSet", cfg.tableToUniqueId(theResult.getLong("cs_id"),constraintSetClass) );

		// A NULL column becomes an empty string and anything else is trimmed, so the block never
		// receives null here; obs_grade follows the same rule.
		String calibrations = theResult.getString("calibrationReq");
		if (calibrations != null) calibrations = calibrations.trim();
		else calibrations = "";
		ob.setCalibrationRequirements(calibrations) ;

		String obsGrade = theResult.getString("obs_grade");
		if (obsGrade != null) obsGrade = obsGrade.trim();
		else  obsGrade = "";
		ob.setObsGrade(obsGrade) ;
	}

	protected String getCalibrationRequirements(CalibrationBlock obj) {
		 return ((ObservationBlock) obj).getCalibrationRequirements();
	}

	protected String getObsGrade(CalibrationBlock obj) {
		 return ((ObservationBlock) obj).getObsGrade();
	}
	
	protected long getTimeIntId(CalibrationBlock obj) {
		ObservationBlock ob = (ObservationBlock) obj;
		TimeInterval timeIntervals[]  = ob.getTimeIntervals();

		// Without intervals the result is 0; otherwise the block's own table id serves as the
		// time-interval id.
		if (timeIntervals == null || timeIntervals.length == 0)  return 0;
		else {
				Config cfg = Config.getCfg();
				return cfg.uniqueToTableId( ob.getId() );
			}
	}
	
	// ---------------------------------------------------------------
	// utilities
	// ---------------------------------------------------------------

/** Loads the named class; unless isArray is set, returns its component class */


	static Class loadClass(String klassName, boolean isArray) {
		Class klass = null;
		try {
			// For a name such as "[Lx.Y;" this yields the array class, and getComponentType then
			// gives x.Y.
			klass = Class.forName(klassName);
			if (!isArray) { // If the caller does not want an array class
							// but only an instance of the class,
							// return the component class.
				klass = klass.getComponentType();
			}
		}
		catch (ClassNotFoundException ex) {
			String m = ex.getMessage();
			// A missing class surfaces as an Error, not a checked exception.
			throw new NoClassDefFoundError(m);
		}
		return klass;
	}
}
