/*
 * Gives business objects a numeric id, finds their properties by reflection and notifies listeners
 * of changes. propertyNames scans the runtime class's public methods for getter and setter pairs.
 * dumpObject calls those getters to render the object, and toString returns that text. Listeners
 * register in an EventListenerList that the constructor creates. setId and subclasses call
 * firePropertyChangeEvent, which hands each registered PropertyChangeListener the same event
 * object, whose property name and values are null.
 */
package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.swing.event.EventListenerList;

public class PhrsBusinessObject {

	static final long serialVersionUID = -7526074509242805287L;
	private long id_;
    /**
     * Created only in initialise, which the constructor calls; the listener methods and
     * firePropertyChangeEvent use it without a null check.
     */
    private transient EventListenerList listenerList;
    /**
     * Built once and reused for every notification, so a listener cannot tell from the event which
     * property changed.
     */
    private transient PropertyChangeEvent propertyChangeEvent;

    private final void initialise() {
        listenerList = new EventListenerList();
        propertyChangeEvent = new PropertyChangeEvent(this, null, null, null);
    }

    /**
     * A name is listed when a public get<X> method has a public set<X> partner taking exactly one
     * parameter of the getter's return type. For example, getId returning long and setId(long)
     * yield "Id". Inherited public methods count, and the order follows Class.getMethods, which
     * guarantees none.
     */
    public String[] propertyNames() {
        Vector vector = new Vector();
        Method methods[] = getClass().getMethods();
        for (int i1 = 0; i1 < methods.length; i1++) {
            String name = methods[i1].getName();
            Class returnType = methods[i1].getReturnType();
            if (!name.startsWith("get"))
                continue;
            String setterName = new StringBuffer("set").append(name.substring(3, name.length())).toString();
            for (int j1 = 0; j1 < methods.length; j1++) {
                Method method = methods[j1];
                Class parameterTypes[] = method.getParameterTypes();
                if (setterName.equals(method.getName()) && parameterTypes.length == 1 && parameterTypes[0].equals(returnType))
                    vector.addElement(name.substring(3));
            }

        }

        String names[] = new String[vector.size()];
        vector.copyInto(names);
        return names;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        EventListenerList listeners = listenerList;
        listeners.add(PropertyChangeListener.class, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        EventListenerList listeners = listenerList;
        listeners.remove(PropertyChangeListener.class, listener);
    }

    protected void firePropertyChangeEvent() {
        Object listeners[] = listenerList.getListenerList();
        // The array alternates listener class and listener, so stepping back two from the last
        // pair reaches listeners in reverse registration order.
        for (int i1 = listeners.length - 2; i1 >= 0; i1 -= 2) {
            Object key = listeners[i1];
            if (key == PropertyChangeListener.class)
                ((PropertyChangeListener) listeners[i1 + 1]).propertyChange(propertyChangeEvent);
        }

    }

    /**
     * Fires even when the id is unchanged.
     */
    public void setId(long id) {
        id_ = id;
        firePropertyChangeEvent();
    }

    public long getId() {
        return id_;
    }

    /**
     * Starts with a "class <name>" line and adds "   Name: <value>" for each non-static getter. An
     * exception from any reflective call returns the text built so far.
     */
    public String dumpObject() {
        String names[] = propertyNames();
        Class objectClass = getClass();
        String s = new StringBuffer().append(objectClass.toString()).append('\n').toString();
        try {
            for (int i1 = 0; i1 < names.length; i1++) {
                Method method = objectClass.getMethod(new StringBuffer("get").append(names[i1]).toString());
                if (!Modifier.isStatic(method.getModifiers())) {
                    Object value = method.invoke(this);
                    s = new StringBuffer().append(s).append("   ").append(names[i1]).append(": <")
                            .append(value).append(">\n").toString();
                }
            }

        }
        catch (Exception e) {
            return s;
        }
        return s;
    }

    public String toString() {
        return dumpObject();
    }

    public PhrsBusinessObject() {
        initialise();
    }
}
