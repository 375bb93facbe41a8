package org.renvivel.ohs.core.docview.datatrans;

import org.apache.log4j.Logger;

/**
 * Static methods to make data view objects auto-wire themselves into the GUI:
 * with an Adaptor that can be bound to any GUI component.
 */
public class AdaptorFactory {
  private static Logger stdlog_ =  Logger
    .getLogger(AdaptorFactory.class.getName());
  
  /**
   * Replaceable through setInstance; every static getAdaptor call goes through the current
   * instance.
   */
  protected static AdaptorFactory instance_ = new AdaptorFactory();
  
  protected AdaptorFactory() {
    
  }

  public static AdaptorFactory getInstance() {
    return instance_;
  }
  
  // allow replacing the factory implementation
  public static void setInstance(AdaptorFactory instance) {
    instance_ = instance;
  }
  
  /**
   * @param cls - Class to be adapted
   * @param property - property (without get) - i.e. field name
   * @return an ObjectAdaptor appropriate for this class and property
   */
  public static ObjectAdaptor getAdaptor(Class<?> cls, String property) {
    // The returned adaptor is not yet bound to any object.
    return getInstance().getAdaptorImpl(cls, property); 
  }

  /**
   * @param dvObj - Data View Object
   * @param property - field name (without get)
   * @param readWrite may the resulting Adaptor change the data?
   * @return an ObjectAdaptor appropriate for this class and property, or null
   */
  public static ObjectAdaptor getAdaptor(Object dvObj, String property,
    boolean readWrite) {
    ObjectAdaptor oa = getAdaptor(dvObj.getClass(), property);
    if (oa == null) {
      return null;
    }
    // Read-write and object are set first; sync does nothing while the property is still null, so
    // getter and setter are looked up once, in setProperty, with the right read-write mode.
    oa.setReadWrite(readWrite);
    oa.setObject(dvObj);
    oa.setProperty(property);
    return oa;
  }

  /**
   * @param dvObj - Data View Object
   * @param property - field name
   * @return an ObjectAdaptor appropriate for this class and property
   */
  public static ObjectAdaptor getAdaptor(Object dvObj, String property) {
    return getAdaptor(dvObj, property, true);
  }

  
  protected ObjectAdaptor getAdaptorImpl(Class<?> cls, String property) {
    try {
      return ObjAdaptor.getAdaptor(cls, property); 
    }
    catch (NoSuchMethodException e) {
      stdlog_.error(e);
      throw new IllegalArgumentException("No such property: " 
        + cls.getName() + ": " + property);
    }
  }
}
