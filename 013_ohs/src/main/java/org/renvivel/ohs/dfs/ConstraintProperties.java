/*
 * Fills an observation block's constraint set with default values taken from the instrument's
 * constraint configuration. Both methods look up the Instrument from the block's instrument code
 * and a version, then walk its constraint configs. Each config name doubles as a bean property
 * name, so "Seeing" reaches getSeeing and setSeeing on the constraint set by reflection.
 * setConstraintDefaults writes every non-empty default, while refreshConstraintSets writes one
 * only where the current value is null or fails verification.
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
 * This class provides default constraint values
 * For OB/ConstraintSet defaultsets.
 *
 */
public class ConstraintProperties {
    
    /**
     * Set the default constraint values
     */
    public static void setConstraintDefaults(ObservationBlock ob) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        ConstraintSet cs=ob.getConstraintSet();
        
        float version = ob.getOd().getIPVersion();
        String instCode = ob.getOd().getInstrument();
        // The version here is the block's own IP version; refreshConstraintSets takes it as an
        // argument instead.
        Instrument instrument = InstrumentList.getInstance().getInstrument(instCode,version);
        InstrumentConstraintConfig[] insConfList = instrument.getCsConfList();
        int length = insConfList.length;
        
        for (int i=0; i < length; i++) {
            InstrumentConstraintMetaData metaData = insConfList[i].getMetaData();

            String propName = insConfList[i].getName();
            ObjectAdaptor oa=AdaptorFactory.getAdaptor(cs, propName);
            // The adaptor takes the default string even when it is empty; only the check below
            // decides whether the property is written.
            oa.setValue(metaData.getDefaultValue());
            Class cls = cs.getClass();
            Method get = cls.getMethod("get" + insConfList[i].getName(),null);
            // The setter is looked up with the getter's return type as its parameter, so each
            // configured name needs a getter and setter of the same type, otherwise
            // NoSuchMethodException is thrown.
            Method set = cls.getMethod("set" + insConfList[i].getName(),new Class[] {get.getReturnType() });

            // A null or empty default leaves the property unchanged; a range check failing inside
            // the setter arrives as InvocationTargetException.
            if (metaData.getDefaultValue()!=null && metaData.getDefaultValue().length() > 0) 
                set.invoke(cs,new Object[] { oa.getRawValue()});
        }
    }

    /**
     * Refresh the default constraint values
     */
    public static void refreshConstraintSets(ObservationBlock ob, float ipVersion) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        ConstraintSet cs=ob.getConstraintSet();

        float version = ipVersion;
        String instCode = ob.getOd().getInstrument();
        Instrument instrument = InstrumentList.getInstance().getInstrument(instCode,version);
        InstrumentConstraintConfig[] insConfList = instrument.getCsConfList();
        int length = insConfList.length;
        
        for (int i=0; i < length; i++) {
            InstrumentConstraintMetaData metaData = insConfList[i].getMetaData();

            String propName = insConfList[i].getName();
            ObjectAdaptor oa=AdaptorFactory.getAdaptor(cs, propName);
            Class cls = cs.getClass();
            Method get = cls.getMethod("get" + insConfList[i].getName(),null);
            // The stored value is read before any change so that verification judges what is
            // already there.
            Object currentValue = get.invoke(cs,null);
            
            Method set = cls.getMethod("set" + insConfList[i].getName(),new Class[] {get.getReturnType() });

            // rule: this method should set a default constraint value if none exists or its existing
            // value does not pass verification.
            if (metaData.getDefaultValue()!=null && metaData.getDefaultValue().length() > 0) {
                // The current value's text is checked against the metadata's base type; a value
                // that passes is kept, one that fails is replaced by the default.
                if (currentValue == null || 
                        !insConfList[i].getMetaData().verify(currentValue.toString(), insConfList[i].getMetaData().getBaseType())) {
                    oa.setValue(metaData.getDefaultValue());
                    set.invoke(cs,new Object[] { oa.getRawValue()});
                }
            }
        }
    }

    
}
