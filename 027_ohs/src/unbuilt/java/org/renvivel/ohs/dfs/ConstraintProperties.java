/*
 * Resets the constraint values of an observation block's constraint set to the defaults in the
 * constraint configuration of its instrument, which is looked up by the instrument code of the
 * block's description and an IP version. Each configured constraint name is matched by reflection
 * to a getter "get" plus the name and a setter taking the getter's return type. An adaptor
 * converts the default text into the raw value passed to that setter. setConstraintDefaults uses
 * the description's own IP version and applies every non-empty default, while
 * refreshConstraintSets takes the version as an argument and replaces only values that are null or
 * fail the metadata's check.
 */
package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;
import org.renvivel.ohs.instruments.InstrumentList;

/**
 * Contains methods to automatically reset the default values on a constraint set.
 */
public class ConstraintProperties {

	

	/**
	 * This method will set all constraint default values from
	 * the instrument constraint configuration.
	 *
	 *@param ob The observation block
	 */
	public static void setConstraintDefaults(ObservationBlock ob)
		throws NoSuchMethodException, IllegalAccessException,
		InvocationTargetException {
	    ConstraintSet cs = ob.getConstraintSet();
		// The version comes from the description, so the constraint configuration matches the
		// instrument version the block was built with.
		float version = ob.getOd().getIPVersion();
		String instCode = ob.getOd().getInstrument();
		Instrument instrument = InstrumentList.getInstance()
		                                                           .getInstrument(instCode, version);
		InstrumentConstraintConfig[] insConfList = instrument.getCsConfList();

		
		for (int i = 0; i < insConfList.length; i++){
			InstrumentConstraintMetaData metaData = insConfList[i].getMetaData();
	        String propName = insConfList[i].getName();
	        ObjectAdaptor oa = AdaptorFactory.getAdaptor(cs,propName);
	        // The adaptor is given the default before the empty check below, so even an empty
	        // default reaches it; only the setter call is skipped.
	        oa.setValue(metaData.getDefaultValue());
			Class<? extends ConstraintSet> cls = (Class<? extends ConstraintSet>) cs.getClass();
			Method get = cls.getMethod("get" + insConfList[i].getName());
			// If the set class has no such getter and setter pair, getMethod throws
			// NoSuchMethodException and the remaining constraints are left unchanged.
			Method set = cls.getMethod("set" + insConfList[i].getName(),
		               get.getReturnType());
			if(metaData.getDefaultValue() != null && metaData.getDefaultValue().length() > 0)
				set.invoke(cs,oa.getRawValue());
		}
	}


	  // resets to the default every constraint whose current value is missing or invalid
	  public static void refreshConstraintSets(ObservationBlock ob, float ipVersion) 
	           throws NoSuchMethodException, IllegalAccessException, InvocationTargetException{
	   		ConstraintSet cs = ob.getConstraintSet();
			float version = ipVersion;
			String instCode = ob.getOd().getInstrument();
			Instrument instrument = InstrumentList.getInstance()
			                                                           .getInstrument(instCode, version);
			InstrumentConstraintConfig[] insConfList = instrument.getCsConfList();
			  
		   for (int i = 0; i < insConfList.length; i++){
				InstrumentConstraintMetaData metaData = insConfList[i].getMetaData();
		        String propName = insConfList[i].getName();
		        ObjectAdaptor oa = AdaptorFactory.getAdaptor(cs,propName);
				  Class<? extends ConstraintSet> cls = (Class<? extends ConstraintSet>) cs.getClass();
					Method get = cls.getMethod("get" + insConfList[i].getName());
					// The current value is read first because the check below tests its string
					// form.
					Object currentValue = (Object)get.invoke(cs);
					Method set = cls.getMethod("set" + insConfList[i].getName(),
			               get.getReturnType());
					
				// For example, with a default of "1.2", a null current value is replaced, while a
				// value that passes verify is kept; an empty default leaves the value alone.
				if(metaData.getDefaultValue() != null && metaData.getDefaultValue().length() > 0 &&
						    (currentValue == null || !insConfList[i].getMetaData().verify(currentValue.toString(),
				                     insConfList[i].getMetaData().getBaseType()))){
				        oa.setValue(metaData.getDefaultValue());
					    set.invoke(cs,oa.getRawValue());
				
				}
		   }
				
	  }


}
