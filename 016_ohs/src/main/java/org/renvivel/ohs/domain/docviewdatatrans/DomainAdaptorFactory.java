/*
 * Picks the adaptor that converts one property of a domain object between its Java field and its
 * external form. For TargetPackage and ObsBlock it chooses a specific adaptor by matching the
 * property name. Any other class, or any name not matched there, goes to the generic ObjAdaptor
 * lookup. Whatever adaptor is found is then told the property name. Null is returned when no
 * adaptor can be built.
 */
package org.renvivel.ohs.domain.docviewdatatrans;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.DiffRADecAdaptor;
import org.renvivel.ohs.core.docview.datatrans.IntAdaptor;
import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.docview.datatrans.StringAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.DecAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.EphemerisFileAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.ExecutionTimeAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.FindingChartsAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.RaAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.STTimeIntervalsAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.StatusAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.TemplateSignatureAdaptor;
import org.renvivel.ohs.dfs.docviewdatatrans.TimeIntervalsAdaptor;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Factory to create different ObjectAdaptor instances - for domain objects.
 * request an ObjectAdaptor by specifying the class of the object being
 * processed and the property to be adapted (ie the translated field). the 
 * ObjectAdaptor instances provide methods for converting data between 
 * java-defined fields and their external representation.
 *  
 */
public class DomainAdaptorFactory extends AdaptorFactory {
   
    /**
     * One logger is shared by every instance; it records only failed generic lookups.
     */
    protected static Logger stdlog_ = Logger.getLogger( DomainAdaptorFactory.class );

   
    /**
     * get the ObjectAdapator of the specified class and having the specified 
     * property
     * @param c the Class to be translated
     * @param property the property to be translated
     */
    public ObjectAdaptor getAdaptorImpl( Class<?> c, String property ){
        
        // Declared as Object and cast at the end. It stays null until a branch assigns it, and
        // null is what sends the call to the generic lookup.
        Object adaptor = null;
        
       
        // =====================TargetPackage====================
        if ( c.equals( TargetPackage.class ) ) {
        	
        	// The match is exact and case-sensitive. A property that is null when c is
        	// TargetPackage or ObsBlock throws NullPointerException here, because equals is called
        	// on it.
        	if ( property.equals( "RA" ) ) {
        		
        		adaptor = new RaAdaptor();
        	}
        	else if ( property.equals( "Declination" ) ) {
        		
        		adaptor = new DecAdaptor();
        	}
        	else if ( property.equals("DiffRADouble" ) ||
        			property.equals("DiffDecDouble") ||
        			property.equals("PropRADouble") ||
        			property.equals("ProperDeclinationDouble")) {
        		
        		// All four names share one DiffRADecAdaptor type. They are told apart only by the
        		// setProperty call further down.
        		adaptor = new DiffRADecAdaptor();
        	}
        }
        
        // ===================ObsBlock==========================
        else if ( c.equals( ObsBlock.class ) ){
            
            // These tests are separate ifs rather than an else-if chain, so each one is evaluated.
            // The names are all distinct, so at most one of them can match.
            if ( property.equals( "Name" ) ) {  
                adaptor = new StringAdaptor();
            }
            if ( property.equals( "UserComments" ) ) { 
                adaptor = new StringAdaptor();
            }
            if ( property.equals( "ObsComments" ) ) { 
                adaptor = new StringAdaptor();
            }
            if ( property.equals( "CalibrationRequirements" ) ) {  
                adaptor = new StringAdaptor();
            }
            if ( property.equals( "UserPriority" ) ) { 
                adaptor = new IntAdaptor();
            }
            if ( property.equals( "Type" ) ) { 
                adaptor = new StringAdaptor();
            }
            if ( property.equals( "Status" ) ) { 
                adaptor = new StatusAdaptor();
            }
            if ( property.equals( "TimeIntervals" ) ) {
                adaptor = new TimeIntervalsAdaptor();
            }
            if ( property.equals( "STTimeIntervals" ) ) {
                adaptor = new STTimeIntervalsAdaptor();
            }
            if ( property.equals( "ExecutionTime" ) ) {
                adaptor = new ExecutionTimeAdaptor();
            }
            if ( property.equals( "FindingCharts" ) ) {
                adaptor = new FindingChartsAdaptor();
            }
            if ( property.equals( "EphemerisFile" ) ) {
                adaptor = new EphemerisFileAdaptor();
            }
            
            // This one is the only adaptor here that is given a class argument.
            if ( property.equals( "TemplateSignature" ) ) {
                adaptor = new TemplateSignatureAdaptor( TemplateSignature.class );
            }
        }
       
        // no specific adaptor chosen: fall back to the generic one
        if ( adaptor == null ) {
            
            // A class that is only a subclass of TargetPackage or ObsBlock fails the equals tests
            // above and lands here too.
            try {
                adaptor = ObjAdaptor.getAdaptor( c, property );
            }
            catch( NoSuchMethodException e ){
                
                // The failure is logged and not rethrown, so adaptor stays null and the caller
                // gets null back.
                stdlog_.error( "class    = " + c );
                stdlog_.error( "property = " + property );
                stdlog_.error( e );
            }
        }

        // Both the specific and the generic adaptors learn their property name here. Without this
        // call, DiffRADecAdaptor could not tell its four names apart.
        if ( adaptor != null ) {
            ( (ObjectAdaptor)adaptor ).setProperty( property );
        }

        // Returns null when the generic lookup threw NoSuchMethodException.
        return (ObjectAdaptor) adaptor;
    }
}
