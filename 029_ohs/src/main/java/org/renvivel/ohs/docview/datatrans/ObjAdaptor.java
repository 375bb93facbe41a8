package org.renvivel.ohs.docview.datatrans;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.log4j.Category;

/**
 * Binds a string view to one property of one object through reflection. The getter and setter are
 * looked up again whenever the object's class, the property name or the access mode changes.
 */
public abstract class ObjAdaptor implements ObjectAdaptor {
    private static Category stdlog_ = Category.getInstance(ObjAdaptor.class);
    private static final Object[] NO_ARGS = new Object[0];

    /** the getter and setter methods for the property */
    protected Method getter_;
    protected Method setter_;

    /** the object and the property name */
    protected Object obj_;
    protected String property_;
    protected boolean readWrite_;

    /** the underlying meta java class */
    protected Class metaClass_;

    /** parse a string and build an object that can be passed
     * to an object
     *
     * @param val the string value to be parsed
     * @return the object (which corresponds to the underlying meta class)
     */
    public abstract Object toMetaLevelObject(String val);

    /** build a string from an object.
     *
     * @param obj the object
     * @return a string
     */
    public abstract String fromMetaLevelObject(Object obj);

    /**
     * Sync The fields to a possibly new object / property
     */
    private final void sync() {
        if (obj_ == null || property_ == null)
            return;

        // Methods are looked up on the object's runtime class, not on the class that was passed to
        // the factory.
        Class cls = obj_.getClass();

        // get all methods from the class
        Method[] mets = cls.getMethods();

        // first, find the get method
        findGetMethod(mets);

        // then, if readWrite_ find the set method
        if (readWrite_)
            findSetMethod(mets);
        else
            setter_ = null;
    }
    // get method

    private final void findGetMethod(Method[] mets) {
        // The property name is used exactly as given, so "Name" looks for getName; the match is
        // case-sensitive.
        String name = "get" + property_;
        getter_ = null;
        // exhaustive search for a suitable get method, the last match wins
        for (int i = 0; i < mets.length; i++) {
            if (!Modifier.isPublic(mets[i].getModifiers())) {
                continue;
            }
            // Methods that declare any exception are skipped, so a getter with a throws clause is
            // never used.
            Class[] except = mets[i].getExceptionTypes();
            if (except.length > 0) {
                continue;
            }
            if (!name.equals(mets[i].getName())) {
                continue;
            }

            Class[] parms = mets[i].getParameterTypes();
            Class retTyp = mets[i].getReturnType();

            // The return type must equal metaClass_ exactly; a subtype or a boxed wrapper does not
            // match.
            if (!retTyp.equals(metaClass_))
                continue;

            if (parms.length != 0)
                continue;

            getter_ = mets[i];
        }

        if (getter_ == null)
            throw new IllegalArgumentException("get method not found: " + property_);
    }
    // set method

    private final void findSetMethod(Method[] mets) {
        String name = "set" + property_;
        setter_ = null;

        // exhaustive search for a suitable set method, the last match wins
        for (int i = 0; i < mets.length; i++) {
            if (!Modifier.isPublic(mets[i].getModifiers())) {
                continue;
            }
            Class[] except = mets[i].getExceptionTypes();
            if (except.length > 0) {
                continue;
            }
            if (!name.equals(mets[i].getName())) {
                continue;
            }

            Class[] parms = mets[i].getParameterTypes();
            Class retTyp = mets[i].getReturnType();

            if (!retTyp.equals(void.class))
                continue;

            if (parms.length != 1)
                continue;

            // The parameter type must equal metaClass_ exactly, just as the getter's return type
            // must.
            if (!parms[0].equals(metaClass_))
                continue;

            setter_ = mets[i];
        }

        if (setter_ == null)
            throw new IllegalArgumentException("set method not found: " + property_);
    }

    /**
     * set the object by parsing the object corresponding to the
     * underlying meta class, set destination
     *
     * @param val the string representation of the value
     */
    public void setValue(String val) {
        // In read-only mode setter_ is null, so writes are silently ignored.
        if (setter_ == null)
        {
            return;
        }
        try {
            setter_.invoke(obj_, new Object[]{toMetaLevelObject(val)});
        } catch (InvocationTargetException e) {
            // Unchecked exceptions thrown by the setter reach the caller; checked ones are only
            // logged, and the value stays unchanged.
            if (e.getTargetException() instanceof RuntimeException)
                throw (RuntimeException) e.getTargetException();
            stdlog_.error(e);
        } catch (IllegalAccessException e) {
            stdlog_.error(e);
        }
    }

    /**
     * get the object
     *
     * @return the object
     */
    public Object getRawValue() {
        Object result = null;

        try {
            // The getter was chosen to declare no exceptions, so the cause of a failure here is
            // expected to be unchecked.
            result = getter_.invoke(obj_, NO_ARGS);
        } catch (InvocationTargetException e) {
            stdlog_.error(e);
            throw (RuntimeException) e.getTargetException();
        } catch (IllegalAccessException e) {
            stdlog_.error(e);
        }
        return (result);
    }

    /**
     * get the string representation of the object
     *
     * @return the string representation
     */
    public String getValue() {

        return (fromMetaLevelObject(getRawValue()));
    }

    /**
     * get the return type of a method
     *
     * @param ownerType the class which owns the method
     * @param name the method name
     * @return the class corresponding to the return type of the
     *         method
     */
    private static final Class getMethodReturnType(Class ownerType, String name) {

        Method[] mets = ownerType.getMethods();
        for (int i = 0; i < mets.length; i++) {
            if (name.equals(mets[i].getName()) && (mets[i].getParameterTypes().length == 0)) {
                return (mets[i].getReturnType());
            }
        }

        // method not found
        return (null);
    }

    /**
     * get the currently managed object
     *
     * @return the object
     */
    public Object getObject() {
        return (obj_);
    }

    /**
     * set the object
     *
     * @param obj a new object
     */
    public void setObject(Object obj) {
        Object lastObject = obj_;
        obj_ = obj;
        // Cached methods are kept when the new object has the same class as the old one, so
        // swapping between rows of one type costs no new lookup.
        if (lastObject == null || obj == null ||
                lastObject.getClass() != obj.getClass()) {
            sync();
        }
    }

    /**
     * get the currently associated property name
     *
     * @return the property name
     */
    public String getProperty() {
        return (property_);
    }

    /**
     * set the property name
     *
     * @param propertyName the new property name
     */
    public void setProperty(String propertyName) {
        // The property name must not be null. Setting the same name again does no new lookup.
        if (!propertyName.equals(property_)) {
            property_ = propertyName;
            sync();
        }
    }

    /**
     * get the currently associated readWrite mode
     *
     * @return false if read-only
     */
    public boolean getReadWrite() {
        return (readWrite_);
    }

    /**
     * set the access mode of the adaptor
     *
     * @param readWrite true if write access should be permitted
     */
    public void setReadWrite(boolean readWrite) {
        readWrite_ = readWrite;
        // Always looks up the methods again, because read-only mode clears the setter and
        // read-write mode needs it found.
        sync();
    }

    /**
     * get the suitable adaptor for the given class and property
     */
    public static ObjectAdaptor getAdaptor(Class cls, String property)
            throws NoSuchMethodException {
        // getMethod also finds public inherited methods, and throws NoSuchMethodException when no
        // public no-argument getter exists.
        Class propCls = cls.getMethod("get" + property, new Class[]{}).getReturnType();

        ObjectAdaptor result = null;
        if (propCls == String.class) {
            result = new StringAdaptor();
        } else if (propCls == int.class) {
            result = new IntAdaptor();
        } else if (propCls == long.class) {
            result = new LongAdaptor();
        } else if (propCls == float.class) {
            result = new FloatAdaptor();
        } else if (propCls == boolean.class) {
            result = new BooleanAdaptor();
        }
        return (result);
    }

    /**
     * read-write is the default access mode
     */
    private final void initReadWrite() {
        readWrite_ = true;
    }

    /** default constructor */
    public ObjAdaptor(Class metaClass) {
        // metaClass_ must be set before any call to sync, because the method search compares types
        // against it.
        initReadWrite();
        metaClass_ = metaClass;
    }

    /** constructor that pre-configures the adaptor */
    public ObjAdaptor(Class metaClass, Object obj, String propertyName) {
        this(metaClass);
        // The adaptor is bound to its object and property only after metaClass_ and the read-write
        // default are in place.
        setObject(obj);
        setProperty(propertyName);
    }

}
