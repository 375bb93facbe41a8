package org.renvivel.ohs.dfs.phase2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;
import org.renvivel.ohs.instruments.InstrumentList;

/**
 * This class is used to set the values of a constraint set
 * from the default values given in the instrument package.
 */
public class ConstraintProperties {

	/**
	 * Used to set the default values of the constraint set.
	 * Pattern is that the constraint has a getter and setter with the name of 
	 * the parameter given in the instrument package.
	 * i.e.
	 * 
	 * parameter=Airmass ->getter=getAirmass, setter=setAirmass
	 * 
	 * @param ob - NEW observation block created.
	 * 
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * 
	 */
	public static void setConstraintDefaults(ObservationBlock ob) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		//Get a reference to the constraint set that the observation block contains 
		ConstraintSet cs = ob.getConstraintSet();
		
		//Get the Instrument (IP) version from the Observation description
		float version = ob.getOd().getIPVersion();
		String instCode = ob.getOd().getInstrument();
		
		//Get the instrument of the Observation description out of the instrument list
		Instrument instrument = InstrumentList.getInstance().getInstrument(instCode, version );
		
		//Empty list if the instrument has no constraint configuration
		InstrumentConstraintConfig[] insConfList = new InstrumentConstraintConfig[0];
		// If the instrument is not found for this code and version, no defaults are set.
		if( instrument != null && instrument.getCsConfList() != null ) {
		      insConfList = instrument.getCsConfList();
		}
		
		//Iterate over the ConstraintSet parameters of the instrument and set the Constraint objectes defaults in the Constraint Set
		for( int i = 0; i < insConfList.length; i++ ) {
			InstrumentConstraintMetaData metaData = insConfList[i].getMetaData();
			String propName = insConfList[i].getName();
				
			ObjectAdaptor oa = AdaptorFactory.getAdaptor(cs,propName);
			// The adaptor turns the default string into the property's typed value, which
			// getRawValue then returns.
			oa.setValue(metaData.getDefaultValue());
			
			Class<? extends ConstraintSet> cls = cs.getClass();
			// Needs a public getter and setter named after the parameter, and the setter's
			// argument type must match the getter's return type, or NoSuchMethodException is
			// thrown.
			Method get = cls.getMethod("get"+insConfList[i].getName() );
			Method set = cls.getMethod("set"+insConfList[i].getName(),get.getReturnType());
			
			// Empty or null defaults leave the current value untouched.
			if( (metaData.getDefaultValue() != null) && (metaData.getDefaultValue().length()>0) ) {
				set.invoke(cs,oa.getRawValue());
			}
		}
	}

	/**
	 * Refresh the Constraint defaults based on the instrument and the version selected
	 * 
	 * 
	 * @param ob - observation blocks
	 * @param ipVersion - the instrument package version
	 * 
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void refreshConstraintSets(ObservationBlock ob, float ipVersion ) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		//Get a reference to the constraint set that the observation block contains 
		ConstraintSet cs = ob.getConstraintSet();
		
		// Takes the version from the argument rather than the description, so defaults can come
		// from a different package version.
		float version =  ipVersion;
		String instCode = ob.getOd().getInstrument();
		
		//Get the instrument of the Observation description out of the instrument list
		Instrument instrument = InstrumentList.getInstance().getInstrument(instCode, version );
		
		//Empty list if the instrument has no constraint configuration
		InstrumentConstraintConfig[] insConfList = new InstrumentConstraintConfig[0];
		if( instrument != null && instrument.getCsConfList() != null ) {
		      insConfList = instrument.getCsConfList();
		}
		
		//Iterate over the ConstraintSet parameters of the instrument and set the constraint objects defaults in the Constraint Set
		for( int i = 0; i < insConfList.length; i++ ) {
			InstrumentConstraintMetaData metaData = insConfList[i].getMetaData();
			String propName = insConfList[i].getName();
				
			ObjectAdaptor oa = AdaptorFactory.getAdaptor(cs,propName);
			
			Class<? extends ConstraintSet> cls = cs.getClass();
			Method get = cls.getMethod("get"+insConfList[i].getName() );
			Object currentValue =  get.invoke(cs);
			
			Method set = cls.getMethod("set"+insConfList[i].getName(),get.getReturnType());
			
			if( (metaData.getDefaultValue() != null) && (metaData.getDefaultValue().length()>0) ) {
				// Only set the default value if the value set is null or does not verify with the parameter definition from the instrument package 
				if( currentValue == null || !insConfList[i].getMetaData().verify(currentValue.toString(), insConfList[i].getMetaData().getBaseType()) ) {
					oa.setValue(metaData.getDefaultValue());

					set.invoke(cs,oa.getRawValue());
				}
			}
		}
	}
}
