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

/**
 * Picks the ObjectAdaptor used to show one property of a class: fixed class/property pairs first,
 * then a choice based on the return type of the property's getter.
 */
public class OHSDocViewFactory extends DocViewFactory {



  /**
   * Each Class field is filled on first use inside getAdaptorImpl and then reused. If a named
   * class cannot be loaded, a NoClassDefFoundError is thrown.
   */
  static Class targetClass = null;
  static Class observationBlockClass = null;
  static Class templateSignatureClass = null;
  static Class calibrationBlockClass = null;
  static Class queueClass = null;
  static Class businessObjectClass = null;

  
  /**
   * The property name is case-sensitive and goes unchanged after "get", so "RA" looks for getRA.
   * Returns null when no pair matches and no such getter exists.
   */
  public ObjectAdaptor getAdaptorImpl(Class objectClass, String property) {
    ObjectAdaptor adaptor = null;
    java.lang.reflect.Method method;
    
    if (objectClass.equals((targetClass != null) ? targetClass : (targetClass = classForName("org.renvivel.ohs.dfs.Target")))) {
      if (property.equals("RA")) adaptor = new RaAdaptor();
      else if (property.equals("Declination")) adaptor = new DecAdaptor();
    } else if (objectClass.equals((observationBlockClass != null) ? observationBlockClass : (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock")))) {
      if (property.equals("Status")) adaptor = new StatusAdaptor();
      if (property.equals("TimeIntervals")) adaptor = new TimeIntervalsAdaptor();
      if (property.equals("ExecutionTime")) adaptor = new ExecutionTimeAdaptor();
      if (property.equals("TemplateSignature")) adaptor = new TemplateSignatureAdaptor((templateSignatureClass != null) ? templateSignatureClass : (templateSignatureClass = classForName("org.renvivel.ohs.instruments.TemplateSignature")));
    } else if (objectClass.equals((calibrationBlockClass != null) ? calibrationBlockClass : (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock")))) {
      if (property.equals("Status")) adaptor = new StatusAdaptor();
      if (property.equals("ExecutionTime")) adaptor = new ExecutionTimeAdaptor();
    } else if (objectClass.equals((queueClass != null) ? queueClass : (queueClass = classForName("org.renvivel.ohs.dfs.Queue")))) {
      if (property.equals("Duration")) adaptor = new TimeDurationAdaptor(); 
      if (property.equals("StartTime")) adaptor = new ISODateAdaptor(); 
    }

    if (adaptor == null) {

      // no specific adaptor: choose one from the getter's return type
      try {
	// A null parameter list means a getter with no arguments; getMethod finds only public methods.
	method = objectClass.getMethod("get"+property,null);
	Class retclass = method.getReturnType();
	// A getter returning a BusinessObject subtype wins over the "DbaseId" name check below.
	if (((businessObjectClass != null) ? businessObjectClass : (businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject"))).isAssignableFrom(retclass)) 
	  adaptor = new IndirectNameAdaptor(retclass);
	else if (property.equals("DbaseId")) adaptor = new DbaseIdAdaptor();
	else adaptor = ObjAdaptor.getAdaptor(objectClass,property);

      } catch (NoSuchMethodException e) {
	System.out.println("class    = "+objectClass);
	System.out.println("property = "+property);
	e.printStackTrace();
      }

    }

    // Only a non-null adaptor gets the property set.
    if (adaptor != null) adaptor.setProperty(property);
    return adaptor;

  }

  /**
   * Turns the checked ClassNotFoundException into an Error, so a caller can use it inside an
   * expression without a try block.
   */
  static Class classForName (String s) {

    Class retval;

    try {
      retval = Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return retval;
  }
  

}
