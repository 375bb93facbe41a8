/*
 * Fills the constraint set of an observation block from the constraint configuration of its
 * instrument, which InstrumentList looks up by instrument name and version. For each configured
 * constraint name it finds the getter "get"+name and the setter "set"+name on the constraint set's
 * class by reflection. It converts the configured default through an ObjectAdaptor and passes the
 * adaptor's raw value to the setter. setConstraintDefaults writes every non-empty default, while
 * refreshConstraintSets writes one only where the current value is null or fails verification.
 * Reflection and invocation exceptions are passed on to the caller.
 */
package org.renvivel.ohs.dfs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentConstraintMetaData;
import org.renvivel.ohs.instruments.InstrumentList;

public class ConstraintProperties {

	public ConstraintProperties() {
	}

	/**
	 The argument must be an ObservationBlock
	 */
	public static void setConstraintDefaults(ObservationBlock targ) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		ConstraintSet constraint = targ.getConstraintSet();
		// The version is read from the block's own description here, whereas refreshConstraintSets
		// takes it as an argument.
		float insVers = (float)targ.getOd().getIPVersion();
		String instName = targ.getOd().getInstrument();
		InstrumentConstraintConfig[] csList = InstrumentList.getInstance().getInstrument(instName, insVers).getCsConfList();
		for (int i = 0; i < csList.length; i++) {
			InstrumentConstraintMetaData csMetaData = csList[i].getMetaData();

			ObjectAdaptor adaptor = AdaptorFactory.getAdaptor(constraint, csList[i].getName() );

			adaptor.setValue(csMetaData.getDefaultValue());
			// set the constraint using relection and the adaptor

			Class cl = constraint.getClass();
			// The setter is looked up with the getter's return type as its single parameter, so a
			// constraint without a matching getter throws NoSuchMethodException before anything is
			// set.
			Method getMethod = cl.getMethod("get"+csList[i].getName());
			Method setMethod = cl.getMethod("set"+csList[i].getName(),getMethod.getReturnType());
			// only when a default value is defined
			if (csMetaData.getDefaultValue() != null && csMetaData.getDefaultValue().length() > 0 ) {
				Object par[] = new Object[1];
				par[0] = (Object)(adaptor.getRawValue());
				setMethod.invoke(constraint,par);
			}
		}
	}

	public static void refreshConstraintSets(ObservationBlock targ, float newInsVer) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		ConstraintSet constraint = targ.getConstraintSet();
		float insVers = newInsVer;
		String instName = targ.getOd().getInstrument();
		InstrumentConstraintConfig[] csList = InstrumentList.getInstance().getInstrument(instName, insVers).getCsConfList();
		for (int i = 0; i < csList.length; i++) {
			InstrumentConstraintMetaData csMetaData = csList[i].getMetaData();

			ObjectAdaptor adaptor = AdaptorFactory.getAdaptor(constraint, csList[i].getName() );

			// compare the existing value with default value
			Class cl = constraint.getClass();

			// get the old value
			Method getMethod = cl.getMethod("get"+csList[i].getName());
			// The current value is read before any change so it can be checked against the new
			// version's metadata.
			Object oldVal = getMethod.invoke(constraint);

			// set the new value
			Method setMethod = cl.getMethod("set"+csList[i].getName(),getMethod.getReturnType());

			// reset to the default when one is defined and the old value is missing or invalid
			if ( (csMetaData.getDefaultValue() != null && csMetaData.getDefaultValue().length() > 0) &&
			(oldVal == null ||
			!csList[i].getMetaData().verify(oldVal.toString(), csList[i].getMetaData().getBaseType())	)) {
				adaptor.setValue(csMetaData.getDefaultValue());
				Object par[] = new Object[1];
				par[0] = (Object)(adaptor.getRawValue());
				setMethod.invoke(constraint,par);
			}
		}
	}

}
