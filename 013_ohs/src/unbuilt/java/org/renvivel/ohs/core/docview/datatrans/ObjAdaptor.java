package org.renvivel.ohs.core.docview.datatrans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.log4j.Logger;

/**
 * ObjAdaptor is a partial implementation of ObjectAdaptor.  It makes
 * an assumption that the methods for getting and setting an object's
 * property are <code>getProperty</code> and <code>setProperty</code>,
 * and that none of these methods throws a checked exception.
 * <p/>
 * Subclasses of ObjAdaptor are responsible for overriding the
 * <code>toMetaLevelObject</code> class and
 * <code>fromMetaLevelObject</code>, to deal in
 * meta-level-specific aspects of the conversion from a String.
 * <p/>
 * Precondition: The object's set method has one argument, whose type
 * matches the return type of the get method.
 */
public abstract class ObjAdaptor implements ObjectAdaptor {
    private static Logger stdlog_ = Logger.getLogger(ObjAdaptor.objAdaptorClass == null ? (ObjAdaptor.objAdaptorClass = classForName("org.renvivel.ohs.core.docview.datatrans.ObjAdaptor")) : ObjAdaptor.objAdaptorClass);
    /**
     * Shared empty argument list for the no-argument getter calls.
     */
    private static final Object[] NO_ARGS = new Object[0];

    protected Method getter_;
    protected Method setter_;
    protected Object obj_;
    protected String property_;
    /**
     * Defaults to true, so a matching setter is required unless read-write is switched off first.
     */
    protected boolean readWrite_ = true;
    protected Class metaClass_;

    /**
     * Converts a value from the meta-level to a Java object which is
     * the same type as the return value from the getter method.    <p>
     * Example: For java.lang.Integer, we'd parse the object to an
     * int.
     *
     * @see #setValue(String)
     */
    public abstract Object toMetaLevelObject(String value);

    /**
     * Converts a Java object which is the same type as the return
     * value from the getter method, to an object
     * at the meta-level.    <p>
     * Example: For java.lang.Integer, we'd treat the object as an
     * int, and convert it to a string.
     *
     * @see #getValue()
     */
    public abstract String fromMetaLevelObject(Object o);

    /**
     * This constructor allows us to set the object and property
     * separately.  You probably want the three-arg constructor.
     */
    public ObjAdaptor(Class metaClass) {
        metaClass_ = metaClass;
    }

    public ObjAdaptor(Class metaClass, Object obj, String prop) {
        this(metaClass);
        setObject(obj);
        setProperty(prop);
    }

    /**
     * Does nothing until both the object and the property are known. Once both are set, it throws
     * IllegalArgumentException if a required accessor is missing.
     */
    private void sync() {
        if ( (obj_ == null) || (property_ == null) ) {
            return;
        }
        Class cls = obj_.getClass();
        Method[] meths = cls.getMethods();

        findGetMethod(meths);

        if ( readWrite_ ) {
            findSetMethod(meths);
        } else {
            setter_ = null;
        }
    }

    /**
     * Accepts only a public, no-argument getXxx with no declared exceptions whose return type is
     * exactly metaClass_. For example, property "Name" needs getName(). If several methods match,
     * the last one in getMethods order is kept.
     */
    private void findGetMethod(Method[] meths) {
        String getterName = "get" + property_;
        getter_ = null;

        for ( int j = 0; j < meths.length; ++j ) {
            if ( !Modifier.isPublic(meths[j].getModifiers()) ) {
                continue;
            }
            Class[] thrownExceptions = meths[j].getExceptionTypes();
            if ( thrownExceptions.length > 0 ) {
                continue;
            }
            if ( getterName.equals(meths[j].getName()) ) {
                Class[] parms = meths[j].getParameterTypes();
                if ( !(meths[j].getReturnType().equals(metaClass_)) ) {
                    continue;
                }
                if ( parms.length == 0 ) {
                    getter_ = meths[j];
                }
            }
        }
        if ( getter_ == null ) {
            throw new IllegalArgumentException("get method not found: " + property_);
        }
    }

    /**
     * Needs a public void setXxx with one parameter of exactly metaClass_ and no declared
     * exceptions. For an int adaptor, setCount(Integer) does not match.
     */
    private void findSetMethod(Method[] meths) {
        String setterName = "set" + property_;
        setter_ = null;

        for ( int j = 0; j < meths.length; ++j ) {
            if ( !Modifier.isPublic(meths[j].getModifiers()) ) {
                continue;
            }
            Class[] thrownExceptions = meths[j].getExceptionTypes();
            if ( thrownExceptions.length > 0 ) {
                continue;
            }
            if ( setterName.equals(meths[j].getName()) ) {
                Class[] parms = meths[j].getParameterTypes();
                if ( !(meths[j].getReturnType().equals(void.class)) ) {
                    continue;
                }
                if ( parms.length != 1 ) {
                    continue;
                }
                if ( parms[0].equals(metaClass_) ) {
                    setter_ = meths[j];
                }
            }
        }
        if ( setter_ == null ) {
            throw new IllegalArgumentException("set method not found: " + property_);
        }
    }

    /**
     * Implements the inverse of {@link #getValue()}.
     */
    public void setValue(String newValue) {
        // With no setter, as on a read-only adaptor, the write is silently ignored. Runtime
        // exceptions from the setter propagate unwrapped; other throwables are only logged.
        if ( setter_ == null ) {
            return;
        }
        try {
            setter_.invoke(obj_, toMetaLevelObject(newValue));
        } catch ( InvocationTargetException e ) {
            if ( e.getTargetException() instanceof RuntimeException ) {
                throw (RuntimeException) e.getTargetException();
            } else {
                stdlog_.error(e);
            }
        } catch ( IllegalAccessException e ) {
            stdlog_.error(e);
        }
    }

    /**
     * The getter must already be resolved, which requires both object and property to be set.
     * Runtime exceptions from the getter propagate unwrapped.
     */
    public Object getRawValue() {
        Object result = null;

        try {
            result = getter_.invoke(obj_, NO_ARGS);
        } catch ( InvocationTargetException e ) {
            stdlog_.error(e);
            throw (RuntimeException) e.getTargetException();
        } catch ( IllegalAccessException e ) {
            stdlog_.error(e);
        }

        return result;
    }

    public String getValue() {
        return fromMetaLevelObject(getRawValue());
    }

    private static Class getMethodReturnType(Class cls, String methodName) {
        Method[] meths = cls.getMethods();
        for ( int j = 0; j < meths.length; ++j ) {
            if ( methodName.equals(meths[j].getName()) ) {
                Class[] parms = meths[j].getParameterTypes();
                if ( parms.length == 0 ) {
                    return meths[j].getReturnType();
                }
            }
        }
        return null;
    }

    public Object getObject() {
        return obj_;
    }

    /**
     * Accessors are re-resolved only when the class changes or either object is null. Switching
     * between instances of one class keeps the methods already found.
     */
    public void setObject(Object obj) {
        Object old = obj_;
        obj_ = obj;
        if ( (old == null) || (obj == null) ) {
            sync();
        } else if ( old.getClass() != obj.getClass() ) {
            sync();
        }
    }

    public String getProperty() {
        return property_;
    }

    /**
     * name must not be null. Setting the same property again skips the lookup.
     */
    public void setProperty(String name) {
        if ( name.equals(property_) ) {
            return;
        }
        property_ = name;
        sync();
    }

    public boolean getReadWrite() {
        return readWrite_;
    }

    /**
     * Always re-syncs, so switching read-write on can throw when the property has no setter.
     */
    public void setReadWrite(boolean readWrite) {
        readWrite_ = readWrite;
        sync();
    }

    /**
     * Get an object adaptor, based on the type of the object
     * returned by the getter method.
     */
    public static ObjectAdaptor getAdaptor(Class cls, String property)
            throws NoSuchMethodException {
        // getMethod throws NoSuchMethodException when no public no-argument getter exists. The
        // adaptor is chosen by exact return type, and other types, including wrapper classes such
        // as Integer, give null. The returned adaptor has no object or property yet.
        Method getter = cls.getMethod("get" + property);
        Class returnType = getter.getReturnType();
        ObjectAdaptor objAdap = null;
        if ( returnType == ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass) ) {
            objAdap = new StringAdaptor();
        } else if ( returnType == int.class ) {
            objAdap = new IntAdaptor();
        } else if ( returnType == long.class ) {
            objAdap = new LongAdaptor();
        } else if ( returnType == float.class ) {
            objAdap = new FloatAdaptor();
        } else if ( returnType == boolean.class ) {
            objAdap = new BooleanAdaptor();
        }
        return objAdap;
    }
    static Class objAdaptorClass;
    static Class stringClass;

    /**
     * Turns the checked ClassNotFoundException into an Error so it can run inside a static field
     * initializer.
     */
    static Class classForName(String name) {
        try{
            return Class.forName(name);
        }catch( ClassNotFoundException e ){
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
