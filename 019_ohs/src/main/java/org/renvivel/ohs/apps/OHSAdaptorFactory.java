package org.renvivel.ohs.apps;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.dfs.docviewdatatrans.MaskStatusAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.StatusAdaptor;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.DecAdaptor;
import org.renvivel.ohs.docview.datatrans.ExecutionTimeAdaptor;
import org.renvivel.ohs.docview.datatrans.FindingChartsAdaptor;
import org.renvivel.ohs.docview.datatrans.ISODateAdaptor;
import org.renvivel.ohs.docview.datatrans.IndirectNameAdaptor;
import org.renvivel.ohs.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.docview.datatrans.RaAdaptor;
import org.renvivel.ohs.docview.datatrans.TemplateSignatureAdaptor;
import org.renvivel.ohs.docview.datatrans.TimeDurationAdaptor;
import org.renvivel.ohs.docview.datatrans.TimeIntervalsAdaptor;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.DbaseIdAdaptor;

/**
 * This factory generates the proper ObjectAdaptor classes as needed by the
 * OHS application. For a given property 'prop' and a container class 'type',
 * the algorithm used by getAdaptorImpl() is this:
 *
 *    * check if a custom-built adaptor is needed; if so, we instantiate it
 *        and return it to the caller; otherwise
 *    * check if 'prop' is a BusinessObject var; if so, we know that the
 *        proper adaptor is IndirectNameAdaptor; otherwise
 *    * if 'prop' is "DbaseId", return a DbaseIdAdaptor; otherwise
 *    * let ObjAdaptor determine the proper adaptor for the property.
 */

public class OHSAdaptorFactory
extends AdaptorFactory
{
    /**
     * Used only to report properties without a public getter.
     */
    protected static Category 
    stdlog_
    = Category.getInstance(OHSAdaptorFactory.class);
    
    /** 
     * Create and return an adaptor for the given object class and 
     * object property.
     *
     * @param     type      Class of the object holding the target property
     * @param     property  Field in type, among the persistent ones
     *
     * @return    A ObjectAdaptor for the given Object and property, or null
     *            if none could be determined.
     */
    public ObjectAdaptor getAdaptorImpl(Class type, String property)
    {
	// This local var is assigned in the IFs below when a custom-built
	// adaptor is needed. If it is still null afterwards, reflection is
	// used on the property's getter:
	// - if it returns a BusinessObject we know it maps to a property in
	//   another object of the same database, so we use IndirectNameAdaptor
	//   with the class of said BusinessObject
	// - otherwise DbaseId gets its own adaptor and everything else is
	//   left to ObjAdaptor

	ObjectAdaptor adaptor = null;

	// - Class Target: map the "RA" and "Declination" properties to a proper
	// adaptor for our special representation of celestial coordinates
    
	if (type.equals(Target.class)) {
	    // Names are compared case-sensitively. Any other Target property keeps a null adaptor and
	    // falls through to reflection.
	    if (property.equals("RA"))
		adaptor = new RaAdaptor();
	    else if (property.equals("Declination"))
		adaptor = new DecAdaptor();
	}
    
	// - Class ObservationBlock: map the "Status", "TimeIntervals",
	//   "FindingCharts" and "ExecutionTime" properties to  a proper adaptors, 
	//   and map "TemplateSignature" to TemplateSignature's indirect adaptor
    
	else if (type.equals(ObservationBlock.class)) {
	    // Separate ifs rather than else-if, but the property names differ, so at most one of them
	    // matches and their order does not matter.
	    if (property.equals("Status"))
		adaptor = new StatusAdaptor();
	    if (property.equals("TimeIntervals"))
		adaptor = new TimeIntervalsAdaptor();
	    if (property.equals("ExecutionTime"))
		adaptor = new ExecutionTimeAdaptor();
	    if (property.equals("FindingCharts"))
		adaptor = new FindingChartsAdaptor();
	    if (property.equals("TemplateSignature"))
		adaptor = new TemplateSignatureAdaptor(TemplateSignature.class);
	}
    
	// - Class CalibrationBlock: map the "Status" and "ExecutionTime" 
	//   properties to  a proper adaptors
    
	else if (type.equals(CalibrationBlock.class)) {
	    if (property.equals("Status"))
		adaptor = new StatusAdaptor();
	    if (property.equals("ExecutionTime"))
		adaptor = new ExecutionTimeAdaptor();
	}
    
	// - Classes Queue and MaskQueue: map the "Duration" 
	//   and "StartTime" properties to a proper adaptor
    
	else if (type.equals(Queue.class) ||
		 type.equals(MaskQueue.class)) {
	    if (property.equals("Duration"))
		adaptor = new TimeDurationAdaptor();
	    if (property.equals("StartTime"))
		adaptor = new ISODateAdaptor();
	}
    
	// - Class Mask: map property "Status" to a proper adaptor
    
	if (type.equals(Mask.class)) {
	    // This test is not part of the else-if chain above. It only matches Mask.class, which no
	    // earlier branch matches, so it never overwrites an adaptor set there.
	    if (property.equals("Status"))
		adaptor = new MaskStatusAdaptor();
	}

	
	// At this point, if adaptor == null we can start using reflection
	// to make our tests
    
	if (adaptor == null) {
	    // The getter name is "get" plus the property verbatim, so "RA" needs getRA(). getMethod
	    // finds only a public no-arg method, including inherited ones.
	    try {
		// Are we dealing with a BusinessObject property?
		Class retType = type
		    .getMethod("get"+property, new Class[] {}).getReturnType();
		// Subclasses also match, and the adaptor receives the getter's actual return type. This
		// test runs before the DbaseId check, so it wins if both apply.
		if (BusinessObject.class.isAssignableFrom(retType))
		    adaptor = new IndirectNameAdaptor(retType);
		else if (property.equals("DbaseId")) 
		    adaptor =  new DbaseIdAdaptor();
		else
		    adaptor = ObjAdaptor.getAdaptor(type, property);
	    } catch (NoSuchMethodException ex) {
		// When no getter exists, the error is only logged and the method returns null.
		stdlog_.error("class    = "+type);
		stdlog_.error("property = "+property);
		ex.printStackTrace();
	    }
	}
   
	// The property name is set here for every adaptor, custom or reflected, so the custom
	// constructors above never take it.
	if (adaptor != null)
	    adaptor.setProperty(property);
   
	return adaptor;
    }
}
