/*
 * Gives StorableObject subclasses a long id, a name that can be locked against edits, and property
 * change listeners whose notification can be switched off. Changes to the id, the name and the
 * lock state all notify listeners, and subclasses may fire their own events through the overload
 * that takes one. Static helpers call a subclass's static getDisplayName or getSuffix by
 * reflection. The listener list and events are transient, and initialise rebuilds them both in the
 * constructor and after deserialization.
 */
package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.event.EventListenerList;

public abstract class SimpleStorableObject
    implements StorableObject {
    final static long serialVersionUID=7689080168921994553L;

    /**
     * the unique Object id.
     */
    private long id_;

    public static final String DEFAULT_NAME="No Name";

    protected transient EventListenerList listenerList;

    private String name_=DEFAULT_NAME;
    /**
     * Transient, so a deserialized object starts with notifications on.
     */
    private transient boolean supressPropertyChangeEvents_=false;

    private boolean name_locked = false; // this marks whether the name can be edited.
    /**
     * setNameReadWrite leaves this flag set, so nameEverSet keeps reporting true after unlocking
     * until unSetNameLckInd runs.
     */
    private boolean name_C = false; // set when the name is made read-only, cleared by unSetNameLckInd()

    public SimpleStorableObject() {
        initialise();
    }

    /**
     * Suspension is a single flag, not a count: one resume re-enables events however many suspends
     * came before.
     */
    protected void suspendPropertyChangeEvents() {
        supressPropertyChangeEvents_=true;
    }

    protected void resumePropertyChangeEvents() {
        supressPropertyChangeEvents_=false;
    }

    /**
     * defaultReadObject restores the id, the name and the lock flags. initialise must follow
     * because transient fields come back null, and listeners registered before serialization are
     * not restored.
     */
    private void readObject(ObjectInputStream s) throws IOException,
                                                        ClassNotFoundException,
                                                        NotActiveException {
        s.defaultReadObject();
        initialise();
    }

    private void initialise() {
        listenerList=new EventListenerList();
        propertyChangeEvent=new PropertyChangeEvent(this, null,null,null);
        templateEvent_=new PropertyChangeEvent(this,"Template",null,null);

    }
    /**
     * setter for the id java unique id
     */

    public void setId(long id) {
        id_=id;

        firePropertyChangeEvent();
    }

    /**
     * getter for the id java unique id
     */

    public long getId() {
        return id_;
    }

    /**
     * method to set the name of the object, unless the name is locked.
     */

    public void setName(String name) {
        // A locked name is kept unchanged, yet listeners are still notified.
        if (!name_locked)
            name_=name;

        firePropertyChangeEvent();
    }

    public void setNameReadOnly() {
        name_locked = true;
        name_C = true;

        firePropertyChangeEvent();
    }

    public void setNameReadWrite() {
        name_locked = false;

        firePropertyChangeEvent();
    }

    public boolean isNameEditable() {
        if (name_locked) {
            return false;
        }
        else {
            return true;
        }
    }
    public boolean nameEverSet() {
        return name_C;
    }
    public void unSetNameLckInd() {
        name_C = false;
    }

    public String getName() {
        return name_;
    }

    public static String getDisplayName(Class clazz) {
        return (String) getAttributeValue(clazz,"getDisplayName");
    }
    public static String getSuffix(Class clazz) {
        return (String) getAttributeValue(clazz,"getSuffix");
    }

    /**
     * The named method must be public, take no arguments and be static, since it is invoked with a
     * null receiver. For a subclass whose static getSuffix returns "queue", getSuffix(thatClass)
     * returns "queue". A missing method, an access error or an exception thrown by the method
     * prints a trace and returns null. An instance method makes invoke throw NullPointerException,
     * which is printed with the class and method name and rethrown.
     */
    private static Object getAttributeValue(Class clazz,String name) {
        if (!simpleStorableObjectClass.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("Internal error: not a SimpleStorableObject subclass");
        }
        try {
            Method method=clazz.getMethod(name,new Class[]{});
            return method.invoke(null,new Class[]{});
        }
        catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        catch (InvocationTargetException ex) {
            ex.getTargetException().printStackTrace();
        }
        catch (NullPointerException ex) {
             System.out.println("Class  = "+clazz);
             System.out.println("Method = "+name);
             ex.printStackTrace();
             throw ex;
        }
        return null;
    }

    public String paramString() {
        String result="";
        result+="name='"+name_+"'";
        result+=",id="+id_;
        return result;
    }

    public String toString() {
        String name=getClass().getName();
        // Keeps only the simple class name, so an instance of a.b.Foo named X with id 7 prints
        // Foo[name='X',id=7].
        return name.substring(name.lastIndexOf('.')+1)+"["+paramString()+"]";
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listenerList.add(propertyChangeListenerClass,l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listenerList.remove(propertyChangeListenerClass,l);
    }

    protected void firePropertyChangeEvent() {
        if (supressPropertyChangeEvents_)
            return;

        if (listenerList==null) {
            System.out.println("There is a problem");
        }

        Object[] listeners=listenerList.getListenerList();

        int numListeners=listeners.length;
        for (int i=numListeners-2;i>=0;i-=2) {
            if (listeners[i]==propertyChangeListenerClass) {
                ((PropertyChangeListener) listeners[i+1]).propertyChange(propertyChangeEvent);
            }
        }
    }

    /**
     * Sends the caller's event instead of the shared one, and still honours suspension.
     */
    protected void firePropertyChangeEvent(PropertyChangeEvent pe) {
        if (supressPropertyChangeEvents_)
            return;

        Object[] listeners=listenerList.getListenerList();

        int numListeners=listeners.length;
        for (int i=numListeners-2;i>=0;i-=2) {
            if (listeners[i]==propertyChangeListenerClass) {
                ((PropertyChangeListener) listeners[i+1]).propertyChange(pe);
            }
        }
    }

    private transient PropertyChangeEvent propertyChangeEvent;

    /**
     * Built in initialise with the property name "Template"; this class only builds it and never
     * fires it.
     */
    protected transient PropertyChangeEvent templateEvent_;

    /**
     * Loaded when the class initialises; if a class is missing, loadClass turns the failure into a
     * NoClassDefFoundError.
     */
    static Class simpleStorableObjectClass=loadClass("org.renvivel.ohs.dfs.SimpleStorableObject");
    static Class propertyChangeListenerClass=loadClass("java.beans.PropertyChangeListener");

    static Class loadClass(String name) {
        try {
            return java.lang.Class.forName(name);
        }
        catch (java.lang.ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
