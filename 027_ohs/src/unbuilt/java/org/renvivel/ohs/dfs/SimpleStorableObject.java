package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Base for storable objects: an id, a name and property-change support. The listener list and
 * event objects are transient and rebuilt by initialise().
 */
abstract public class SimpleStorableObject implements StorableObject {
    protected static Logger stdlog_ =
        Logger.getLogger(SimpleStorableObject.class);


    /**  Version identifier known to the
    * <code>java.io.Serializable</code> interface.
    */
    static final long serialVersionUID = 7689080168921994553L;
    /** The id of the object. */
    private long id_;

    public static final String DEFAULT_NAME = "No Name";

    /**
    * The list of registered event listeners.
    */
    protected transient EventListenerList listenerList;
    /**
    * The generic <code>PropertyChangeEvent</code>.
    */
    private transient PropertyChangeEvent propertyChangeEvent;

    /**
    *  Name used to identify the BOSS object externally.
    */
    private String name_ = DEFAULT_NAME;

    /**
    * Flag used to specify that property events should not be fired.
    */
    private transient boolean supressPropertyChangeEvents_ = false;
    /**
    * Generic message event for notifying updates to the template existence.
    */
    protected transient PropertyChangeEvent templateEvent_;

    /**
    * Generic message event for finding chart update event.
    */
    protected transient PropertyChangeEvent findingChartEvent;

    private boolean isNew_ = false;

    public SimpleStorableObject() {
        initialise();
    }

    /**
        Suspend the generation of bean events.
     */
    protected void suspendPropertyChangeEvents() {
        supressPropertyChangeEvents_ = true;
    }

    /**
        Resume the generation of bean events.
     */
    protected void resumePropertyChangeEvents() {
        supressPropertyChangeEvents_ = false;
    }

    /**
        Reads this object out of a serialized stream.
        @param in The stream.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException, NotActiveException {
        in.defaultReadObject();
        // After defaultReadObject the transient fields are null. initialise() recreates them, so
        // listeners registered before serialization are not carried over.
        initialise();
    }
    /** Instantiate the state objects of the BO */
    private void initialise() {
        listenerList = new EventListenerList();
        // A single shared event with null property name and values. Every listener gets this same
        // instance, so it only signals that something changed, not what changed.
        propertyChangeEvent =
            new PropertyChangeEvent(this, null, null, null);
        findingChartEvent =
            new PropertyChangeEvent(this, "FindingCharts", null, null);
        templateEvent_ = new PropertyChangeEvent(this, "Template", null, null);
    }

    /**
     *  Set the identifier of this object.
     *  @param newValue Identifier of this object.
     */
    public void setId(long newValue) {
        id_ = newValue;
        // Fires on every call, even when the id is unchanged.
        firePropertyChangeEvent();
    }

    /**
     *  Get the identifier of this object.
     *  @return Identifier.
     */
    public long getId() {
        return id_;
    }

    /**
     *  Set the name of this object.
     *  @param newValue Name of this object.
     */
    public void setName(String newValue) {
        // Null or whitespace-only names are replaced by DEFAULT_NAME, so this setter never stores
        // null or a blank name.
        if (newValue == null || newValue.trim().length() == 0) {
            name_ = DEFAULT_NAME;
        } else {
            name_ = newValue;
        }
        firePropertyChangeEvent();
    }

    /**
     *  Get the name of this object.
     *  @return Name.
     */
    public String getName() {
        return name_;
    }
    /**
     * Retrieve a display name which will be used when this object appears in
     * various components of the GUI (eg XML view, HTML view, various combos)
     */
    public static String getDisplayName(Class cls) {
        return (String) getAttributeValue(cls, "getDisplayName");
    }
    /**
     * Retrieve a suffix to be appended to the template name
     */
    public static String getSuffix(Class cls) {
        return (String) getAttributeValue(cls, "getSuffix");
    }

    /** An attribute getter is a static function of the form
     *    <t> getFooFoo() // cast needed if t is not a primitive type
     *     It allows to specify attributes of a class in a static manner.
     *     eg: we can get the "suffix" (for templates) of a class Bar as:
     *
     String suffix = (String) getAttributeValue(Bar.class, "getSuffix");
    */
    private static Object getAttributeValue(Class cls, String methName) {
        // Rejects classes outside this hierarchy before any reflective lookup.
        if (!SimpleStorableObject.class.isAssignableFrom(cls))
            throw new IllegalArgumentException(
                "Internal error: not a SimpleStorableObject subclass");

        try {
            // getMethod finds only public methods, including ones inherited from superclasses, and
            // only a zero-argument method with this exact name.
            Method getter = cls.getMethod(methName);
            // A null receiver requires the getter to be static. The empty array is taken as a
            // zero-length argument list. A non-static getter throws NullPointerException, which is
            // logged and rethrown below.
            return getter.invoke(null, new Class[0]);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
        } catch (NullPointerException e) {
            // in case of error, print some more info
            stdlog_.debug("Class  = " + cls);
            stdlog_.debug("Method = " + methName);
            e.printStackTrace();
            throw e;
        }
        // Reached only when a reflection failure was printed. Callers then get null.
        return null;
    }

    /**
     *  Returns a string of the object info.
     *  @return Object info string.
     */
    public String paramString() {
        return "name='" + name_ + "'" + ",id=" + id_;
    }

    /**
     *  Returns a string representation of the object.
     *  @return A <code>String</code> representation of this object.
     */
    public String toString() {
        String className = getClass().getName();

        // Strips the package, e.g. an unnamed new instance prints as "Summary[name='No
        // Name',id=0,class=]".
        return (className.substring(className.lastIndexOf('.') + 1) + "["
            + paramString() + "]");
    }

    /**
     *  Adds a property change listener to the list.
     *  @param l The new listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        listenerList.add(PropertyChangeListener.class, l);
    }

    /**
     *  Removes a property change listener from the list.
     *  @param l The listener to remove.
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        listenerList.remove(PropertyChangeListener.class, l);
    }

    /**
     *  Propagates the change event to all property change listeners.
     */
    protected void firePropertyChangeEvent() {
        // The suppression flag is transient, so it is false again after deserialization.
        if (!supressPropertyChangeEvents_) {
            Object[] listeners = listenerList.getListenerList();
            // EventListenerList stores flat (class, listener) pairs. Stepping back by 2 from the
            // last pair notifies the most recently added listener first.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == PropertyChangeListener.class) {
                    ((PropertyChangeListener) listeners[i + 1]).propertyChange(propertyChangeEvent);
                }
            }
        }
    }

    /**
     * Propagates the specified event to all property change listeners.
     * @param ev the event to propagate.
     */
    protected void firePropertyChangeEvent(PropertyChangeEvent ev) {
        if (!supressPropertyChangeEvents_) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == PropertyChangeListener.class) {
                    ((PropertyChangeListener) listeners[i + 1]).propertyChange(ev);
                }
            }
        }
    }

    public boolean isNew() {
        return isNew_;
    }

    public void setIsNew(boolean isNew) {
        isNew_ = isNew;
    }

    public boolean isReadOnly() {
        return false;
    }
}
