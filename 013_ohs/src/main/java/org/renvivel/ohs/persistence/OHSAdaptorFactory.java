/*
 * Picks the adaptor that converts one named property of a domain class, using a fixed adaptor for
 * known class and property pairs and otherwise one derived from the class's getter for that
 * property. Class matching is by exact equality, so a subclass of a listed class gets no fixed
 * adaptor. Whichever adaptor is chosen is told its property name before it is returned.
 */
package org.renvivel.ohs.persistence;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.dfs.docviewdatatrans.DecAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.EphemerisFileAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.ExecutionTimeAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.FindingChartsAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.ISODateAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.IndirectNameAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.MaskStatusAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.RaAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.STTimeIntervalsAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.StatusAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.TemplateSignatureAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.TimeDurationAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.TimeIntervalsAdaptor;

public class OHSAdaptorFactory extends AdaptorFactory 
{

    /**
     * Shared by all instances; used only to log a property whose getter cannot be found.
     */
    protected static Logger                 stdlog_  = Logger.getLogger( OHSAdaptorFactory.class );

	public OHSAdaptorFactory() 
	{
	}


	/**
	 * Returns null when no adaptor can be found; property names are compared case-sensitively.
	 */
	public  ObjectAdaptor getAdaptorImpl( Class cls, String property) 
	{
		ObjectAdaptor objAdap = null;

    
		// ------------------------------------------------------------
		//  Look for adaptors for various types of objects
		// ------------------------------------------------------------
		if ( cls.equals( org.renvivel.ohs.dfs.Target.class) ) {

			if (property.equals("RA"))
				// a Target holds its RA in milliseconds of time (DbaseHandlerTG, verify), not in
				// the milliarcseconds RaAdaptor converts for a TargetPackage
				objAdap = new RaAdaptor() {
					// Both conversion hooks of RaAdaptor are overridden, so the Target value goes
					// through Convert's time-of-day routines in both directions.
					protected int convertToMilliArcseconds(final String value) {
						return Convert.HHMMSSToMillisec(value);
					}
					protected String convertToHHMMSS(final int value) {
						return Convert.millisecToHHMMSS(value);
					}
				};

			else if (property.equals("Declination"))
				objAdap = new DecAdaptor();
		}

		else if ( cls.equals( org.renvivel.ohs.dfs.ObservationBlock.class ) ) {

			// Plain ifs rather than else-ifs give the same result here, since a property string
			// can equal at most one of these names.
			if (property.equals("Status")) 
				objAdap = new StatusAdaptor();

			if (property.equals("TimeIntervals"))
				objAdap = new TimeIntervalsAdaptor();

			if (property.equals("STTimeIntervals"))
				objAdap = new STTimeIntervalsAdaptor();

			if (property.equals("ExecutionTime"))
				objAdap = new ExecutionTimeAdaptor();

			if (property.equals("FindingCharts"))
				objAdap = new FindingChartsAdaptor();

			if (property.equals("EphemerisFile"))
				objAdap = new EphemerisFileAdaptor();

			if (property.equals("TemplateSignature"))
				objAdap = new TemplateSignatureAdaptor(org.renvivel.ohs.instruments.TemplateSignature.class);
			
		}

		else if ( cls.equals(org.renvivel.ohs.dfs.CalibrationBlock.class) ){
			if (property.equals("Status")) objAdap = new StatusAdaptor();
			if (property.equals("ExecutionTime")) objAdap = new ExecutionTimeAdaptor();
		}

		else if ( cls.equals(org.renvivel.ohs.dfs.Queue.class) ||
				  cls.equals(org.renvivel.ohs.dfs.MaskQueue.class) ) {
			// Queue and MaskQueue share the same two adaptors.
			if (property.equals("Duration")) 	objAdap = new TimeDurationAdaptor();
			if (property.equals("StartTime")) 	objAdap = new ISODateAdaptor();
		}


		// Standalone if, outside the else-if chain; it can only match when cls is exactly Mask,
		// which none of the earlier branches test.
		if ( cls.equals(org.renvivel.ohs.dfs.Mask.class) ) {
			if (property.equals("Status"))
				objAdap = new MaskStatusAdaptor();
		}


		
		// Also reached when a listed class matched but the property was not one of its named
		// cases.
		if ( objAdap == null ) {
			try {
				// Builds the getter name, e.g. "Status" gives getStatus; the null argument array
				// means a public method that takes no parameters, inherited ones included.
				Method getter = cls.getMethod( new StringBuffer().append( "get" ).append( property ).toString(), (Class[])null );
	
				Class returnType = getter.getReturnType();
				
				// A property holding a BusinessObject, or any subclass of it, is adapted through
				// that type.
				if ( org.renvivel.ohs.dfs.BusinessObject.class.isAssignableFrom( returnType ) )  {
					objAdap = new IndirectNameAdaptor( returnType );
				}
				else 
					if (property.equals("DbaseId"))
						objAdap = new DbaseIdAdaptor(); 
					else
						objAdap = ObjAdaptor.getAdaptor(cls, property);
			}
			catch ( NoSuchMethodException e ) {
				// After logging, objAdap stays null, so null is returned and no property name is
				// set.
				stdlog_.error( new StringBuffer().append( "class    = " ).append( cls ).toString() );
				stdlog_.error( new StringBuffer().append( "property = " ).append( property ).toString() );
				e.printStackTrace();
			}
		}


		//
		// Set the property name that the adaptor deals with
		//
		if ( objAdap != null )
			objAdap.setProperty( property );


		return objAdap;
	}




}
