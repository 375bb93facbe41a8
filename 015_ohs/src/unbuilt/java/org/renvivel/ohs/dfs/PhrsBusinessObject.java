/*
 * Base for objects with a long id, a list of property change listeners, and a reflective view of
 * their bean properties. The constructor builds the listener list and one shared event. setId and
 * subclass setters call firePropertyChangeEvent, which passes that event to each listener.
 * propertyNames finds get/set pairs, and dumpObject and toString use it to print property values.
 */
package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Base class for business objects.
 * Common properties are listed here.
 *
 */


public class PhrsBusinessObject {

    /**
     * the version ID used by java for serialization
     */
    final static long serialVersionUID = -7526074509242805287L;

    /**
     * the unique Object id.
     */
    private long id_;

    /**
     * the registered property change listeners
     */
    private transient EventListenerList listenerList ;
    public PhrsBusinessObject() {
        initialise();
    }

    private void initialise() {
        listenerList = new EventListenerList();
        propertyChangeEvent = new PropertyChangeEvent(this,null,
                                                      null,null);
    }

    /**
     * Collects each name X for which a public getX exists together with a public setX taking one
     * parameter of exactly getX's return type. For example, getId and setId(long) yield "Id".
     * getClass has no matching setter, so it is left out.
     */
    public String[] propertyNames() {
        Vector v = new Vector();
        Method[] methods = getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            String getterName = methods[i].getName();
            Class returnType = methods[i].getReturnType();
            if (getterName.startsWith("get")) {
                String setterName = new StringBuffer("set").
                    append(getterName.substring(3,getterName.length()))
                    .toString();
                for (int j = 0; j < methods.length; j++) {
                    Method setCandidate = methods[j];
                    Class[] parameterTypes = setCandidate.getParameterTypes();
                    if (setterName.equals(setCandidate.getName()) &&
                        parameterTypes.length == 1 &&
                        parameterTypes[0].equals(returnType)) {
                        v.addElement(getterName.substring(3));
                    }
                }
            }
        }
        String[] names = new String[v.size()];
        v.copyInto(names);
        return names;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        listenerList.add(PropertyChangeListener.class,l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        listenerList.remove(PropertyChangeListener.class,l);
    }

    protected void firePropertyChangeEvent() {
        Object[] listeners = listenerList.getListenerList();
        int numListeners = listeners.length;
        // EventListenerList keeps alternating class and listener entries, so the loop steps by two
        // from the end and notifies the most recently added listener first. Every listener gets
        // the same event with no property name or values.
        for (int i = numListeners-2; i>=0; i-=2) {
            if (listeners[i]==PropertyChangeListener.class) {
                ((PropertyChangeListener) listeners[i+1]).propertyChange(propertyChangeEvent);
            }
        }
    }
    /**
     * Created once per object in initialise and reused for every notification.
     */
    private transient PropertyChangeEvent propertyChangeEvent;

    public void setId(long id) {
        this.id_ = id;
        firePropertyChangeEvent();
    }

    public long getId() {
        return id_;
    }

    public String dumpObject() {
        String[] names = propertyNames();
        Class c = this.getClass();
        String ret = c.toString() + "\n";
        try {
            for (int i=0;i<names.length;i++) {
                // Any exception from lookup or invocation ends the loop, and the text built so far
                // is returned.
                Method m = c.getMethod("get" + names[i]);
                if(Modifier.isStatic( m.getModifiers()))//skip static getters
                     continue;
                Object o = m.invoke(this);
                ret += "   "+names[i]+": <" + o + ">\n";
            }
        }
        catch (Exception e) {
        }
        return ret;
    }

    public String toString() {
        return dumpObject();
    }
}
