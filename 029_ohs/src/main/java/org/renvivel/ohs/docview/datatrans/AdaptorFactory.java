package org.renvivel.ohs.docview.datatrans;

import org.apache.log4j.Category;

/**
 * generate object adaptors used for exchanging data between business objects and
 * the presentation layer; at least, that is the intended use. AdaptorFactory basically
 * knows how to get an existing 'adaptor' for a given class and a property of this
 * class. It also performs an optional configuration of the adaptor for a specific instance
 * of such a class.
 */
public class AdaptorFactory {
    private static Category stdlog_ = Category.getInstance(AdaptorFactory.class);
    /**
     * Replaceable through setInstance, so every static getAdaptor call goes through whichever
     * factory was installed last; getAdaptorImpl is the method a replacement overrides.
     */
    protected static AdaptorFactory instance_ = new AdaptorFactory();

    public static AdaptorFactory getInstance() {
        return instance_;
    }

    public static void setInstance(AdaptorFactory instance) {
        instance_ = instance;
    }

    /**
     * get an adaptor instance suitable to set and/or get the specified property
     *
     * @param cls the class of the object
     * @param property the property Name
     * @return an adaptor or null
     * @throws IllegalArgumentException if no suitable adaptor is available
     */
    public static ObjectAdaptor getAdaptor(Class cls, String property) {
        // The adaptor is created but not bound to any object or property; the caller must still
        // call setObject and setProperty.
        return getInstance().getAdaptorImpl(cls, property);
    }

    /**
     * get an adaptor instance suitable to set and/or get the specified property
     *
     * @param obj the object
     * @param property the property Name
     * @param readWrite a semantic hint for the adaptor
     * @return an adaptor or null
     * @throws IllegalArgumentException if no suitable adaptor is available
     */
    public static ObjectAdaptor getAdaptor(Object obj, String property, boolean readWrite) {
        // get the adaptor
        ObjectAdaptor a = getAdaptor(obj.getClass(), property);
        if (a == null) {
            return null;
        }

        // configure
        a.setReadWrite(readWrite);
        // Each of these setters calls sync, which returns early until both object and property are
        // set, so only the final setProperty looks up the getter and, in read-write mode, the
        // setter.
        a.setObject(obj);
        a.setProperty(property);

        return (a);
    }

    /**
     * get an adaptor instance suitable to set and/or get the specified property
     *
     * @param obj the object
     * @param property the property Name
     * @return an adaptor or null
     * @throws IllegalArgumentException if no suitable adaptor is available
     */
    public static ObjectAdaptor getAdaptor(Object obj, String property) {
        return getAdaptor(obj, property, true);
    }

    /**
     * implements the getAdaptor logic
     *
     * @param cls the class of the object
     * @param property the property name
     * @return an adaptor or null
     * @throws IllegalArgumentException if no suitable adaptor is available
     */
    protected ObjectAdaptor getAdaptorImpl(Class cls, String property) {

        try {
            // Only String, int, long, float and boolean getter return types get an adaptor here;
            // any other return type yields null rather than an exception.
            return (ObjAdaptor.getAdaptor(cls, property));
        } catch (NoSuchMethodException e) {
            // A missing public no-argument getter is logged and rethrown as
            // IllegalArgumentException, so callers only ever see one unchecked exception type.
            stdlog_.error(e);
            throw new IllegalArgumentException("No such property: " + cls.getName() + ": " + property);
        }
    }

    /**
     * protect from instantiation (singleton)
     */
    protected AdaptorFactory() {
    }
}
