/*
 * Chooses the adaptor that formats one named property of a business object class for document
 * views. A fixed table covers a few properties of Target, ObservationBlock, CalibrationBlock and
 * Queue, and every other case is resolved by reflection on the property's getter. The chosen
 * adaptor is given the property name before it is returned, and null comes back when the class has
 * no such getter.
 */
package org.renvivel.ohs.apps;

import org.renvivel.ohs.gui.docview.DbaseIdAdaptor;
import org.renvivel.ohs.gui.docview.DecAdaptor;
import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.gui.docview.ExecutionTimeAdaptor;
import org.renvivel.ohs.gui.docview.ISODateAdaptor;
import org.renvivel.ohs.gui.docview.IndirectNameAdaptor;
import org.renvivel.ohs.gui.docview.ObjAdaptor;
import org.renvivel.ohs.gui.docview.ObjectAdaptor;
import org.renvivel.ohs.gui.docview.RaAdaptor;
import org.renvivel.ohs.gui.docview.StatusAdaptor;
import org.renvivel.ohs.gui.docview.TemplateSignatureAdaptor;
import org.renvivel.ohs.gui.docview.TimeDurationAdaptor;
import org.renvivel.ohs.gui.docview.TimeIntervalsAdaptor;

public class OHSDocViewFactory extends DocViewFactory {



  
  /**
   * Classes are matched with equals, not by assignability, so a subclass of Target or
   * ObservationBlock skips this table and goes to the getter-based fallback.
   */
  public ObjectAdaptor getAdaptorImpl(Class objectClass, String property) {
    ObjectAdaptor adaptor = null;
    java.lang.reflect.Method method;
    
    if (objectClass.equals(org.renvivel.ohs.dfs.Target.class)) {
      if (property.equals("RA")) adaptor = new RaAdaptor();
      else if (property.equals("Declination")) adaptor = new DecAdaptor();
    } else if (objectClass.equals(org.renvivel.ohs.dfs.ObservationBlock.class)) {
      if (property.equals("Status")) adaptor = new StatusAdaptor();
      if (property.equals("TimeIntervals")) adaptor = new TimeIntervalsAdaptor();
      if (property.equals("ExecutionTime")) adaptor = new ExecutionTimeAdaptor();
      if (property.equals("TemplateSignature")) adaptor = new TemplateSignatureAdaptor(org.renvivel.ohs.instruments.TemplateSignature.class);
    } else if (objectClass.equals(org.renvivel.ohs.dfs.CalibrationBlock.class)) {
      if (property.equals("Status")) adaptor = new StatusAdaptor();
      if (property.equals("ExecutionTime")) adaptor = new ExecutionTimeAdaptor();
    } else if (objectClass.equals(org.renvivel.ohs.dfs.Queue.class)) {
      if (property.equals("Duration")) adaptor = new TimeDurationAdaptor(); 
      if (property.equals("StartTime")) adaptor = new ISODateAdaptor(); 
    }

    if (adaptor == null) {

      // no specific adaptor: choose one from the getter's return type
      try {
	// Looks up a public no-argument getter built from the property name, e.g. "DbaseId" gives
	// getDbaseId.
	method = objectClass.getMethod("get"+property,null);
	Class retclass = method.getReturnType();
	// A getter returning any BusinessObject subtype gets an indirect-name adaptor for that type,
	// and this test runs before the DbaseId check.
	if (org.renvivel.ohs.dfs.BusinessObject.class.isAssignableFrom(retclass)) 
	  adaptor = new IndirectNameAdaptor(retclass);
	else if (property.equals("DbaseId")) adaptor = new DbaseIdAdaptor();
	else adaptor = ObjAdaptor.getAdaptor(objectClass,property);

      } catch (NoSuchMethodException e) {
	// With no matching getter, the class and property are printed and adaptor stays null, which is
	// what the caller receives.
	System.out.println("class    = "+objectClass);
	System.out.println("property = "+property);
	e.printStackTrace();
      }

    }

    if (adaptor != null) adaptor.setProperty(property);
    return adaptor;

  }

}
