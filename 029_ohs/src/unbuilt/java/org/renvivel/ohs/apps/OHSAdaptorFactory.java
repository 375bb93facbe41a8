/*
 * Maps a business-object class and a property name to an ObjectAdaptor that converts that property
 * for display. getAdaptorImpl compares the class against Class objects held in static fields
 * shared by all instances; each is loaded through classForName on its first use. Known class and
 * property pairs get a dedicated adaptor; anything else falls back to reflection on the property's
 * getter. A found adaptor is given the property name before it is returned, and null comes back
 * when no pair matches and no getter exists.
 */
package org.renvivel.ohs.apps;

import org.apache.log4j.Category;
import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.docview.datatrans.DbaseIdAdaptor;
import org.renvivel.ohs.docview.datatrans.DecAdaptor;
import org.renvivel.ohs.docview.datatrans.ExecutionTimeAdaptor;
import org.renvivel.ohs.docview.datatrans.FindingChartsAdaptor;
import org.renvivel.ohs.docview.datatrans.ISODateAdaptor;
import org.renvivel.ohs.docview.datatrans.IndirectNameAdaptor;
import org.renvivel.ohs.docview.datatrans.MaskStatusAdaptor;
import org.renvivel.ohs.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.docview.datatrans.RaAdaptor;
import org.renvivel.ohs.docview.datatrans.StatusAdaptor;
import org.renvivel.ohs.docview.datatrans.TemplateSignatureAdaptor;
import org.renvivel.ohs.docview.datatrans.TimeDurationAdaptor;
import org.renvivel.ohs.docview.datatrans.TimeIntervalsAdaptor;

public class OHSAdaptorFactory extends AdaptorFactory {
    /**
     * The logger is keyed by this class; ohsAdaptorFactoryClass is still null when this runs, so
     * classForName loads the class and stores it in that field.
     */
    protected static Category stdlog_ = Category
            .getInstance((OHSAdaptorFactory.ohsAdaptorFactoryClass == null) ? (ohsAdaptorFactoryClass = classForName("org.renvivel.ohs.apps.OHSAdaptorFactory"))
                    : OHSAdaptorFactory.ohsAdaptorFactoryClass);

    /**
     * Compute the appropriate adaptor for a property
     */
    public ObjectAdaptor getAdaptorImpl(Class objClass, String property) {
        // Stays null until a branch below picks an adaptor, which is what lets the reflective
        // fallback run.
        ObjectAdaptor result = null;

        //  TARGET 
        if (objClass.equals((targetClass == null) ? (targetClass = classForName("org.renvivel.ohs.dfs.Target"))
                : targetClass))
        {
            // For Target only RA and Declination are handled here; every other Target property
            // goes to the reflective fallback.
            if (property.equals("RA")) {
                result = new RaAdaptor();
            }

            else if (property.equals("Declination"))
                result = new DecAdaptor();
        }

        // OBSERVATION BLOCK
        else if (objClass
                .equals((observationBlockClass == null) ? (observationBlockClass = classForName("org.renvivel.ohs.dfs.ObservationBlock"))
                        : observationBlockClass))
        {
            // These checks are not chained with else, but a property string can equal only one
            // name, so at most one assignment happens.
            if (property.equals("Status"))
                result = new StatusAdaptor();

            // SUB TABLE COLUMNS
            if (property.equals("TimeIntervals"))
                result = new TimeIntervalsAdaptor();

            if (property.equals("ExecutionTime"))
                result = new ExecutionTimeAdaptor();

            if (property.equals("FindingCharts"))
                result = new FindingChartsAdaptor();

            // TEMPLATE SIGNATURE
            if (property.equals("TemplateSignature"))
                result = new TemplateSignatureAdaptor(
                        (templateSignatureClass == null) ? (templateSignatureClass = classForName("org.renvivel.ohs.instruments.TemplateSignature"))
                                : templateSignatureClass);
        }

        // CALIBRATION BLOCK
        else if (objClass
                .equals((calibrationBlockClass == null) ? (calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock"))
                        : calibrationBlockClass))
        {
            // Calibration blocks reuse the Status and ExecutionTime adaptors of observation
            // blocks, without the other observation-block columns.
            if (property.equals("Status"))
                result = new StatusAdaptor();

            // SUB TABLE COLUMNS
            if (property.equals("ExecutionTime"))
                result = new ExecutionTimeAdaptor();
        }

        // QUEUE 
        else if (objClass.equals((queueClass == null) ? (queueClass = classForName("org.renvivel.ohs.dfs.Queue"))
                : queueClass)
                || objClass.equals((maskQueueClass == null) ? (maskQueueClass = classForName("org.renvivel.ohs.dfs.MaskQueue"))
                        : maskQueueClass))
        {
            // Queue and MaskQueue share this branch, so both get the same adaptors for Duration
            // and StartTime.
            if (property.equals("Duration"))
                result = new TimeDurationAdaptor();

            if (property.equals("StartTime"))
                result = new ISODateAdaptor();
        }

        // MASK
        if (objClass.equals((maskClass == null) ? (maskClass = classForName("org.renvivel.ohs.dfs.Mask"))
                : maskClass))
        {
            // The Mask test stands outside the else-if chain above and is evaluated for every
            // class, though it can only match Mask.
            if (property.equals("Status"))
                result = new MaskStatusAdaptor();
        }

        // Property of business object ?
        if (result == null) {
            try {
                Class propertyClass;
                // Builds the getter name from the property, e.g. "Status" gives getStatus;
                // getMethod only finds public methods, inherited ones included.
                propertyClass = objClass.getMethod("get" + property)
                        .getReturnType();
                // A getter whose return type is BusinessObject or any subclass of it gets an
                // IndirectNameAdaptor; DbaseId is checked only after that.
                if ((businessObjectClass == null) ? (businessObjectClass = classForName("org.renvivel.ohs.dfs.BusinessObject"))
                        .isAssignableFrom(propertyClass)
                        : (businessObjectClass)
                                .isAssignableFrom(propertyClass))
                {
                    result = new IndirectNameAdaptor(propertyClass);
                } else if (property.equals("DbaseId"))
                    result = new DbaseIdAdaptor();
                else
                    result = ObjAdaptor.getAdaptor(objClass, property);

            } catch (java.lang.NoSuchMethodException e) {
                // A property without a matching getter is logged and result stays null, so the
                // caller receives null.
                stdlog_.error("class    = " + objClass);
                stdlog_.error("property = " + property);
                e.printStackTrace();
            }
        }

        // Set the column name to the property name.
        if (result != null) {
            // The property name is stored on the adaptor so that it can serve as the column name.
            result.setProperty(property);
        }

        return result;
    }

    // Loads a class by name, turning a missing class into a NoClassDefFoundError.
    static Class classForName(String className) {
        try {
            // ClassNotFoundException is checked, so it is rethrown as the unchecked
            // NoClassDefFoundError, letting callers use this inside field initializers and
            // expressions without a try block.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Class caches, null until their first lookup and then reused on every later call.
     */
    static Class ohsAdaptorFactoryClass;
    static Class targetClass;
    static Class observationBlockClass;
    static Class templateSignatureClass;
    static Class calibrationBlockClass;
    static Class queueClass;
    static Class maskQueueClass;
    static Class maskClass;
    static Class businessObjectClass;
}
