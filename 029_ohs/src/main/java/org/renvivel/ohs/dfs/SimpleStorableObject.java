package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;

/**
 * SimpleStorableObject has a name and an id inherits property support and 'is new' flag.
 */

public abstract class SimpleStorableObject implements StorableObject {

    protected static Category stdlog_ = Category.getInstance(SimpleStorableObject.class);

    /**
     * Fixed so that stored instances still deserialize after a recompile. Changing it makes
     * previously saved objects unreadable.
     */
    static final long serialVersionUID = 7689080168921994553L;

    private long id_;
    /**
     * Transient, so it comes back false after deserialization, and events are then delivered
     * again.
     */
    private transient boolean supressPropertyChangeEvents_;

    /**
     * Not transient, so the unsaved flag travels with the serialized object.
     */
    private boolean isNew_;

    // these ones must not be storable
    protected transient EventListenerList listenerList;
    /**
     * A single shared event with a null property name and null values. Listeners learn only that
     * something changed, not which property.
     */
    private transient PropertyChangeEvent propertyChangeEvent;
    protected transient PropertyChangeEvent templateEvent_;
    protected transient PropertyChangeEvent findingChartEvent;

    public static final String DEFAULT_NAME = "No Name";
    private String name_;

    private final void initDefaults() {
        name_ = DEFAULT_NAME;
        supressPropertyChangeEvents_ = false;

        // note: by doing this in the constructor,
        // you have to be careful always to add serialVersionUID final static
        // to prevent problems when the UID changes
        // (on a recompile the method entry and exit
        // code can be changed and this will cause a problem
        // with the old UID with data being deserialized unless
        // a serialversionUID value is provided in the class)
        isNew_ = false;
    }

    protected void suspendPropertyChangeEvents() {
        supressPropertyChangeEvents_ = true;
    }

    protected void resumePropertyChangeEvents() {
        supressPropertyChangeEvents_ = false;
    }

    /**
     * Private final method to read in Object
     */
    private final void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException, NotActiveException {
        // Deserialization does not run this class's constructor, so the transient listener list
        // and events would stay null. initialise rebuilds them. Listeners registered before
        // writing are not restored.
        in.defaultReadObject();
        // initialise transient objects
        initialise();
    }

    /**
     * Must run before any setter, because both fire methods dereference listenerList.
     */
    private final void initialise() {
        listenerList = new EventListenerList();
        propertyChangeEvent = new PropertyChangeEvent(this, null, null, null);
        findingChartEvent = new PropertyChangeEvent(this, "FindingCharts", null, null);
        templateEvent_ = new PropertyChangeEvent(this, "Template", null, null);
    }

    public SimpleStorableObject() {
        initDefaults();
        initialise();
    }

    /**
    * Sets the id
    * @param n Id value
    */
    public void setId(long n) {
        id_ = n;
        firePropertyChangeEvent();
    }

    /*
    * Returns ID value
    */
    public long getId() {
        return id_;
    }


    /**
    * Sets the name
    * @param n name
    */
    public void setName(String n) {

        // Null or all-blank names become DEFAULT_NAME, so getName never returns null. A non-blank
        // name is kept untrimmed, e.g. " a " stays " a ".
        if (n == null || n.trim().length() == 0)
            name_ = DEFAULT_NAME;
        else
            name_ = n;

        firePropertyChangeEvent();
    }

    /*
    * Returns name
    */
    public String getName() {
        return name_;
    }

    /** return the display name of a class (a usable identifier for the user in the GUI)
     * @param cls the StorableObject class
     * @return String display name of the class
     */
    public static String getDisplayName(Class cls) {
        // Needs a public static no-argument getDisplayName on cls. If it is missing, this prints a
        // stack trace and returns null.
        return (String)getAttributeValue(cls,"getDisplayName");
    }

    /** return the file name suffix for a class
     * @param cls the StorableObject class
     * @return String suffix text for e.g. Template Class
     */
    public static String getSuffix(Class cls) {
        return (String)getAttributeValue(cls,"getSuffix");
    }

    /** call a static method which will return an attribute value for a class.
     * @param classs the SimpleStorableObject subclass
     * @param methodName the String name of the attribute function to execute
     * @return Object the result of the call
     */
    private final static Object getAttributeValue(Class classs,String methodName) {

        // Limits the reflective call to this hierarchy and rejects other classes with
        // IllegalArgumentException.
        if (!SimpleStorableObject.class.isAssignableFrom(classs))
            throw new IllegalArgumentException("Internal error: not a SimpleStorableObject subclass");
        try {
            Method method = (classs).getMethod(methodName);
            // The null receiver only works for a static method. A matching instance method throws
            // NullPointerException, which is logged and rethrown. All other failures end in a null
            // result.
            return method.invoke(null,new Class[0]);

        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.getTargetException().printStackTrace();
        } catch (NullPointerException npe) {
            stdlog_.debug("Class  = " + classs);
            stdlog_.debug("Method = " + methodName);
            npe.printStackTrace();
            throw npe;
        }

        return null;
    }

    /**
     * Returns a parameter list for a toString() method
     * @return String name value pairs
     */
    public String paramString() {
        return "name='" + name_ + "',id=" + id_;
    }

    /**
    * Returns String description
    * @return String name value pairs
    */
    public String toString() {
        // strip of package name from fully qualified class name
        final String className = getClass().getName();
        // Drops the package, e.g. "org.renvivel.ohs.dfs.Summary" gives "Summary[name='No
        // Name',id=0,class=]". With no package, lastIndexOf gives -1 and the full name is kept.
        return className.substring(className.lastIndexOf('.') + 1) + '[' + paramString() + ']';
    }

    // ----------------------------------------
    // propertychange events
    // ----------------------------------------
    // ***** Listener support *****
    //@pattern observer start

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listenerList.add(PropertyChangeListener.class, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listenerList.remove(PropertyChangeListener.class, l);
    }

    protected void firePropertyChangeEvent() {

        // Events raised while suppressed are dropped, not replayed on resume.
        if (supressPropertyChangeEvents_) return;

        if (listenerList == null) stdlog_.debug("There is a problem");

        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // The array holds class/listener pairs, so index i is the type and i+1 the listener.
            // Walking from the end notifies the most recently added listener first.
            if (listeners[i]==PropertyChangeListener.class) {
                ((PropertyChangeListener)listeners[i+1]).propertyChange(propertyChangeEvent);
            }
        }
    }

    /**
       This allows you to pass in an event to fire - must be initialised before
       calling this method.
    */
    protected void firePropertyChangeEvent(PropertyChangeEvent evt) {

        // evt must be non-null, e.g. templateEvent_ or findingChartEvent, which initialise creates
        // with this object as source.
        if (supressPropertyChangeEvents_) return;

        // Guaranteed to return a non-null array

        Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==PropertyChangeListener.class) {
                ((PropertyChangeListener)listeners[i+1]).propertyChange(evt);
            }
        }
    }

    // note: flag that says that this instance has not been saved...
    /**
     * @see org.renvivel.ohs.dfs.StorableObject#isNew()
     */
    public boolean isNew() {
        return isNew_;
    }

    /**
     * @see org.renvivel.ohs.dfs.StorableObject#setIsNew(boolean)
     */
    public void setIsNew(boolean isNew) {
        isNew_ = isNew;
    }

    //@pattern observer end

    /**
       Returns whether this object is read-only; always false here.
     */
    public boolean isReadOnly() {
        return false;
    }

}
