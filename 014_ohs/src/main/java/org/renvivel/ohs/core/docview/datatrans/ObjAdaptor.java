/*
 * Reads and writes one named property of a target object through reflection, and leaves text
 * conversion to subclasses through fromMetaLevelObject and toMetaLevelObject. Setting the object,
 * property or read-write flag re-runs sync, which caches the public get and set methods whose type
 * matches metaClass_. getValue calls the getter and formats the result, and setValue parses the
 * text and calls the setter. The static getAdaptor picks a subclass from the getter's return type.
 */
package org.renvivel.ohs.core.docview.datatrans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.log4j.Logger;

/**
 * An abstract implementation of ObjectAdaptor that uses introspection to
 * get and set data values on a target object.
 * 
 */
public abstract class ObjAdaptor implements ObjectAdaptor {
  private static Logger stdlog_ =  Logger.getLogger(ObjAdaptor.class.getName());
  
  private static final Object[] NO_ARGS = new Object[0];
  
  protected Method getter_;
  protected Method setter_;
  protected Object obj_;
  protected String property_;
  /**
   * Defaults to writable, so sync also demands a matching setter unless setReadWrite(false) is
   * called.
   */
  protected boolean readWrite_ = true;
  /**
   * Must equal the getter's return type and the setter's parameter type exactly, so int.class does
   * not match a method that uses Integer.
   */
  protected Class<?> metaClass_;
  
  abstract public String fromMetaLevelObject(Object metaInstance);
  
  abstract public Object toMetaLevelObject(String guiValue);
  
  public ObjAdaptor(Class<?> metaClass) {
    metaClass_ = metaClass;
  }
  
  public ObjAdaptor(Class<?> metaClass, Object obj, String prop) {
    this(metaClass);
    setObject(obj);
    setProperty(prop);
  }
  
  /*
   * Ensure set and get methods are compatible with the object
   * and the property
   */
  private void sync() {
    // The lookup waits until both object and property are known, so with the three-argument
    // constructor it happens inside setProperty.
    if (obj_ == null || property_ == null) return;
    
    Method[] meths = obj_.getClass().getMethods();
    findGetMethod(meths);
    if (readWrite_) {
      findSetMethod(meths);
    }
    else {
      setter_ = null;
    }
  }
  
  private void findGetMethod(Method[] meths) {
    String getterName = "get" + property_;
    getter_ = null;
    for (int j=0; j<meths.length; j++) {
      if (!Modifier.isPublic(meths[j].getModifiers())) continue;
      Class<?>[] thrownExceptions = meths[j].getExceptionTypes();
      // Methods that declare any exception are skipped, which lets getRawValue cast the wrapped
      // cause to RuntimeException.
      if (thrownExceptions.length > 0) continue;
      
      if (!getterName.equals(meths[j].getName())) continue;
      Class<?>[] parms = meths[j].getParameterTypes();
      if (meths[j].getReturnType().equals(metaClass_) 
          && parms.length == 0) {
	// found it
	getter_ = meths[j];
      }
    }
    
    if (getter_ == null) {
      throw new IllegalArgumentException("get method not found: " + property_);
    }
  }
  
  private void findSetMethod(Method[] meths) {
    String setterName = "set" + property_;
    setter_ = null;
    for (int j=0; j<meths.length; j++) {
      if (!Modifier.isPublic(meths[j].getModifiers())) continue;
      Class<?>[] thrownExceptions = meths[j].getExceptionTypes();
      if (thrownExceptions.length > 0) continue;
      if (!setterName.equals(meths[j].getName())) continue;
      
      Class<?>[] parms = meths[j].getParameterTypes();
      if (meths[j].getReturnType().equals(void.class) 
	  && parms.length == 1
	  && parms[0].equals(metaClass_)) {
	// found it
	setter_ = meths[j];
      }
    }    
    
    if (setter_ == null) {
      throw new IllegalArgumentException("set method not found: " + property_);
    }
  }
  
  public void setValue(String newValue) {
    // A read-only adaptor has no setter, so the input is ignored without error.
    if (setter_ == null) return;
    
    try {
      setter_.invoke(obj_, new Object[] { toMetaLevelObject(newValue) });
    }
    catch (InvocationTargetException e) {
      // Runtime exceptions from the setter are rethrown unwrapped, and anything else is only
      // logged.
      if (e.getTargetException() instanceof RuntimeException) {
        throw (RuntimeException) e.getTargetException();
      }
      
      stdlog_.error(e);
    }
    catch (IllegalAccessException e) {
      stdlog_.error(e);
    }
  }
  
  public Object getRawValue() {
    Object result = null;
    
    try {
      // Needs object and property to be set first, because until then getter_ is still null.
      result = getter_.invoke(obj_, NO_ARGS);
    }
    catch (InvocationTargetException e) {
      stdlog_.error(e);
      // must be runtime exception because of checking
      // in method configuration
      throw (RuntimeException) e.getTargetException();
    }
    catch (IllegalAccessException e) {
      stdlog_.error(e);
    }
    return result;
  }
  
  public String getValue() { 
    // extract the attribute value ...
    Object result = getRawValue();       
    // ... and bring it into proper format
    return fromMetaLevelObject(result);
  }
  
  public Object getObject() {
    return obj_;
  }
  
  public void setObject(Object obj) {
    Object old = obj_;
    obj_ = obj;
    // Cached Method objects work for any instance of the same class, so swapping in an object of
    // the same class skips the lookup.
    if (old == null || obj == null || old.getClass() != obj.getClass()) {
      sync();
    }
  }
  
  public String getProperty() {
    return property_;
  }
  
  public void setProperty(String name) {
    if (!name.equals(property_)) {
      property_ = name;
      sync();
    }
  }
  
  public boolean getReadWrite() {
    return readWrite_;
  }
  
  public void setReadWrite(boolean readWrite) {
    readWrite_ = readWrite;
    // Always re-syncs, so switching to read-only clears setter_, and switching back requires a
    // setter to exist.
    sync();
  }
  
  public static ObjectAdaptor getAdaptor(Class<?> cls, String property) 
  throws NoSuchMethodException {
    // Throws NoSuchMethodException when the class has no public no-argument getter for this
    // property.
    Method getter = cls.getMethod("get" + property);
    Class<?> returnType = getter.getReturnType();
    
    ObjectAdaptor objAdap = null;
    if (returnType == String.class) objAdap = new StringAdaptor();
    else if (returnType == int.class) objAdap = new IntAdaptor();
    else if (returnType == long.class) objAdap = new LongAdaptor();
    else if (returnType == float.class) objAdap = new FloatAdaptor();
    else if (returnType == boolean.class) objAdap = new BooleanAdaptor();
    else if (returnType == double.class) objAdap = new DoubleAdaptor();

    // Null for any other return type, BigDecimal included, and a returned adaptor has no object or
    // property yet.
    return objAdap;
  }
}
