/*
 * Hands out ObjectAdaptor instances for a class property through a replaceable shared factory
 * object. The static getAdaptor calls go through whichever instance setInstance last installed, so
 * a subclass overriding getAdaptorImpl changes every adaptor produced. The object-taking overloads
 * then bind the adaptor to the object and property, read-write by default.
 */
package org.renvivel.ohs.core.docview.datatrans;

import org.apache.log4j.Logger;

public class AdaptorFactory {
    private static Logger stdlog_ = Logger.getLogger(AdaptorFactory.adaptorFactoryClass == null ? (AdaptorFactory.adaptorFactoryClass = classForName("org.renvivel.ohs.core.docview.datatrans.AdaptorFactory")) : AdaptorFactory.adaptorFactoryClass);

    protected static AdaptorFactory instance_ = new AdaptorFactory();

    protected AdaptorFactory() {
    }

    public static AdaptorFactory getInstance() {
        return instance_;
    }

    public static void setInstance(AdaptorFactory instance) {
        instance_ = instance;
    }

    public static ObjectAdaptor getAdaptor(Class cls, String property) {
        return getInstance().getAdaptorImpl(cls, property);
    }

    public static ObjectAdaptor getAdaptor(Object dvObj, String property, boolean readWrite) {
        ObjectAdaptor oa = getAdaptor(dvObj.getClass(), property);
        // Read-write mode is set before the object and property, so the single full method lookup,
        // triggered once the property is set, already knows whether to look for a setter.
        oa.setReadWrite(readWrite);
        oa.setObject(dvObj);
        oa.setProperty(property);
        return oa;
    }

    public static ObjectAdaptor getAdaptor(Object dvObj, String property) {
        return getAdaptor(dvObj, property, true);
    }

    protected ObjectAdaptor getAdaptorImpl(Class cls, String property) {
        try {
            return ObjAdaptor.getAdaptor(cls, property);
        } catch ( NoSuchMethodException e ) {
            stdlog_.error(e);
            throw new IllegalArgumentException("No such property: "
                    + cls.getName() + ": " + property);
        }
    }

    static Class adaptorFactoryClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class fails static
     * initialisation instead of being declared.
     */
    static Class classForName(String name) {
        try{
            return Class.forName(name);
        }catch( ClassNotFoundException e ){
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
