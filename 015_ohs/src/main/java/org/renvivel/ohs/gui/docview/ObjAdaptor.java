package org.renvivel.ohs.gui.docview;

/**
  * This is the superclass of all types of <em>ObjectAdaptors</em> using
  * reflection to operate on domain objects.
  * An ObjectAdaptor receives string representations of values
  * from a text field, slider or the like and assigns them
  * to the domain object attribute it is reflecting.
  * ObjectAdaptors communicate directly with domain objects
        * to get and set attribute values.
  *
  * ObjAdaptor uses reflection to determine the attribute
  * value and set this value held by the
  * target object. When rereading an attribute from an object
  * DocView retrieves the java.lang.reflect.Method from its
  * associated ObjectAdaptor and transforms the object returned
  * by the 'get' Method to String format.
  * When writing to an object DocView retrieves a String from
  * a Adaptor and uses ObjAdaptor's set Method to write data
  * to the object.
  *
  */
public abstract class ObjAdaptor implements ObjectAdaptor
{
  private static final Object [] NO_ARGS = {};

  protected java.lang.reflect.Method getter_;
  protected java.lang.reflect.Method setter_;
  protected DocViewObject obj_;
  protected String property_;
  protected boolean readWrite_ = true;
  protected Class metaClass_;

  abstract public String fromMetaLevelObject(Object o);
  abstract public Object toMetaLevelObject(String value);

  public ObjAdaptor(Class c)
  {
    metaClass_ = c;
  }

  public ObjAdaptor(Class c, DocViewObject obj,  String prop)
  {
      this(c);
      setObject(obj);
      setProperty(prop);
  }

  private void sync()
  {
    // Lookup waits until both object and property are set, so constructing in steps does not
    // throw.
    if (obj_ == null || property_ == null) return;
    Class c = obj_.getClass();
    java.lang.reflect.Method [] methods = c.getMethods();
    findGetMethod(methods);
    // In read-only mode any earlier setter is dropped, so setValue silently does nothing.
    if (readWrite_)
      findSetMethod(methods);
    else
      setter_ = null;
  }

  private void findGetMethod(java.lang.reflect.Method [] methods)
  {
    String name = new StringBuffer("get").append(property_).toString();
    getter_ = null;
    for (int i = 0; i < methods.length; i ++)
    {
      if (!java.lang.reflect.Modifier.isPublic(methods[i].getModifiers()))
      {
        continue;
      }
      // Accessors that declare checked exceptions are skipped, so invoke never has to wrap them.
      if (methods[i].getExceptionTypes().length > 0)
      {
        continue;
      }
      if (name.equals(methods[i].getName()))
      {
        Class pc [] = methods[i].getParameterTypes();
        Class rc = methods[i].getReturnType();
        // The getter must return exactly metaClass_; a wrapper type such as Integer does not match
        // int.
        if (rc.equals(metaClass_)  && pc.length == 0)
        {
          getter_ = methods[i];
        }
      }
    }
    // getter_ is never reset, so after a class change a getter found for the old class would still
    // pass this check.
    if (getter_ == null)
    {
      throw new IllegalArgumentException(new StringBuffer("get method not found: ").append(property_).toString());
    }
  }

  private void findSetMethod(java.lang.reflect.Method [] methods)
  {
    String name = new StringBuffer("set").append(property_).toString();
    setter_ = null;
    for (int i = 0; i < methods.length; i ++)
    {
      if (!java.lang.reflect.Modifier.isPublic(methods[i].getModifiers()))
      {
        continue;
      }
      if (methods[i].getExceptionTypes().length > 0)
      {
        continue;
      }
      if (name.equals(methods[i].getName()))
      {
        Class pc [] = methods[i].getParameterTypes();
        Class rc = methods[i].getReturnType();
        // The setter's parameter type must match metaClass_ exactly.
        if (rc.equals(void.class) && pc.length == 1 &&
            pc[0].equals(metaClass_))
        {
          setter_ = methods[i];
        }
      }
    }
    if (setter_ == null)
    {
      throw new IllegalArgumentException(new StringBuffer("set method not found: ").append(property_).toString());
    }
  }

  public void setValue(String value)
  {
    if (setter_ == null)
    {
      return;
    }
    try
    {
      // Conversion runs inside the try; its exceptions are not InvocationTargetExceptions and
      // reach DocView directly.
      setter_.invoke(obj_, new Object []{toMetaLevelObject(value)});
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      // Runtime failures in the setter, such as validation errors, are rethrown so DocView can
      // mark the field invalid; checked ones are only printed.
      if (e.getTargetException() instanceof RuntimeException) {
        throw (RuntimeException)e.getTargetException();
      }
      else
      {
        e.printStackTrace();
      }
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
  }

  public Object getRawValue()
  {
    Object gotten = null;
    try
    {
      gotten = getter_.invoke(obj_, NO_ARGS);
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      e.printStackTrace();
      // A checked exception from the getter would fail this cast with ClassCastException, but
      // accessors that declare checked exceptions are filtered out.
      throw (RuntimeException)e.getTargetException();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    return gotten;
  }

  public String getValue()
  {
    return fromMetaLevelObject(getRawValue());
  }

  private static Class getMethodReturnType(Class c, String name)
  {
    java.lang.reflect.Method [] methods = c.getMethods();
    for (int i = 0; i < methods.length; i ++)
    {
      if (name.equals(methods[i].getName()))
      {
        Class pc [] = methods[i].getParameterTypes();
        if (pc.length == 0)
        {
          return methods[i].getReturnType();
        }
      }
    }
    return null;
  }

  public DocViewObject getObject()
  {
    return obj_;
  }
  public void setObject(DocViewObject o)
  {
    // The accessor methods only need to be looked up again
    // when the class of the object changes.
    DocViewObject oldObj = obj_;
    obj_ = o;
    // Skips the reflection lookup when only the instance changes; a null new object still clears
    // nothing.
    if (oldObj != null && obj_ != null &&
        oldObj.getClass() == obj_.getClass()
       )
    {
      return;
    }
    else
    {
      sync();
    }
  }
  public String getProperty()
  {
    return property_;
  }
  public void setProperty(String p)
  {
    // Throws NullPointerException on a null property.
    if (p.equals(property_))
    {
      return;
    }
    property_ = p;
    sync();
  }
  public boolean getReadWrite() {
    return readWrite_;
  }
  public void setReadWrite(boolean rd) {
    readWrite_ = rd;
    // Toggling read-write reruns the lookup, so enabling it throws when no setter exists.
    sync();
  }

  static public ObjectAdaptor getAdaptor(Class obj, String prop) throws NoSuchMethodException
  {
    // Throws NoSuchMethodException when there is no public no-argument getter; other types give
    // null.
    Class c = obj.getMethod(new StringBuffer("get").append(prop).toString()).getReturnType();
    ObjectAdaptor oa = null;
    if (c == String.class)
    {
      oa = new StringAdaptor();
    }
    else if (c == int.class)
    {
      oa = new IntAdaptor();
    }
    else if (c == long.class)
    {
      oa = new LongAdaptor();
    }
    else if (c == float.class)
    {
      oa = new FloatAdaptor();
    }
    else if (c == boolean.class)
    {
      oa = new BooleanAdaptor();
    }
    return oa;
  }


}
