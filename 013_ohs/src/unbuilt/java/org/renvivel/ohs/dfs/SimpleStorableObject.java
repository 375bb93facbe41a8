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
 *  Base class for storable objects with a name, an id and
 *  property change listener support.
 */
public abstract class SimpleStorableObject implements StorableObject 
{
    /** standard logger category for the whole DFS  */
    protected static Logger stdlog_ = Logger.getLogger(SimpleStorableObject.class);
    
    /**
     * Both the listener list and the cached events are transient, so initialise() has to rebuild
     * them on deserialisation as well as on construction.
     */
    static final long serialVersionUID = 7689080168921994553L;

    public static final String DEFAULT_NAME = "No Name";   
    protected transient EventListenerList listenerList; 
    
    /** cached propertyChangeEvent */
    private transient PropertyChangeEvent propertyChangeEvent;    
    
    /** name of this object */
    private String name_ = DEFAULT_NAME;
    
    /** id of this object.*/
    private long id_;
    
    /** do not fire any events if this is true */
    private transient boolean supressPropertyChangeEvents_ = false;
    
    /**
     * Fixed events created once per object, for subclasses to pass to firePropertyChangeEvent(ev).
     */
    protected transient PropertyChangeEvent templateEvent_;
    protected transient PropertyChangeEvent findingChartEvent;
    /**
     * A new object that has not been persisted.
     */
    private boolean isNew_ = false;
    /**
     * While suppressed, both fire methods do nothing; resuming does not replay the changes made in
     * between.
     */
    protected void suspendPropertyChangeEvents() {
        supressPropertyChangeEvents_ = true;
    }
    
    protected void resumePropertyChangeEvents() {
        supressPropertyChangeEvents_ = false;
    }
    
    /**
     * defaultReadObject leaves the transient fields at their defaults, so initialise() must run
     * after it. Listeners registered before serialisation are not restored, and event suppression
     * starts off.
     */
    private void readObject(ObjectInputStream in) 
                   throws IOException, ClassNotFoundException, NotActiveException
    {
        in.defaultReadObject();
        initialise();
    }	
    
    public SimpleStorableObject() {
        initialise();
    }    
    
    /**
     * Puts transient initialisation in one place.
     *
     */
    private void initialise() {
        listenerList = new EventListenerList();        
        // One shared event with a null property name and null values is reused for every
        // setId/setName, so listeners cannot tell which property changed.
        propertyChangeEvent = new PropertyChangeEvent(this,null,null,null);
        findingChartEvent = new PropertyChangeEvent(this, 
                             "FindingCharts", null, null);
        templateEvent_ = new PropertyChangeEvent(this, 
                             "Template", null, null);
    }
    
    public void setId(long newValue) { 
        id_ = newValue;
        firePropertyChangeEvent();
    }
    public long getId() { return id_; }   

    
    /**
     * Null, empty or whitespace-only names are stored as DEFAULT_NAME; other names are kept
     * untrimmed. For example "  " becomes "No Name". Fires even if the value is unchanged.
     */
    public void setName(String newValue) { 
        if (newValue == null || newValue.trim().length()==0)
            name_ = DEFAULT_NAME;
        else name_ = newValue; 
        firePropertyChangeEvent();
    }
    public String getName() { return name_; }    
    
    /**
     * Returns the string name of the type of this object;
     * calls a static get function that must exist.
     * <code>public static String getDisplayName()</code>
     *
     * @param cls - Any class derived from SimpleStorableObject
     */
    public static String getDisplayName(Class cls)
    {
        return (String)getAttributeValue(cls,"getDisplayName");				
    }
    
    /** 
     * Returns the default suffix for this object;
     * calls a static get function that must exist.
     * <code>public static String getSuffix()</code>
     *
     * @param cls Any class derived from SimpleStorableObject
     */    
    public static String getSuffix(Class cls)
    {
        return (String)getAttributeValue(cls,"getSuffix");		
    }
    
    /**
     * Finds and calls a public static no-argument method by reflection. A missing or inaccessible
     * method, or an exception thrown by the method itself, is printed and null is returned. A
     * NullPointerException, such as one from invoking an instance method with no receiver, is
     * logged and rethrown.
     */
    private static Object getAttributeValue(Class cls, String methName)
    {
        // First ensure this is a class we are interested in.
        if (!(SimpleStorableObject.class.isAssignableFrom(cls)))
            throw(new IllegalArgumentException(
                    "Internal error: not a SimpleStorableObject subclass"));
        	                            
        try
        {
            Method getter = cls.getMethod(methName, new Class[]{});
            return getter.invoke(null, new Class[]{});
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();    
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();    
        }
        catch(InvocationTargetException e)
        {
            Throwable t = e.getTargetException();
            t.printStackTrace();
        }   
        catch (NullPointerException e)
        {
            stdlog_.debug("Class  = " + cls);
            stdlog_.debug("Method = " + methName);
            e.printStackTrace();
            throw(e);
        }
        // Only reached after a caught failure, so the String getters above then return null.
        return null;        
    }  


    public  String paramString() {
        return "name='"+name_+"'"+",id="+id_; 
    }  
    
    public String toString() {
        String className = this.getClass().getName();
        // For example class a.b.Foo named "A" with id 5 gives "Foo[name='A',id=5]"; with no
        // package, lastIndexOf gives -1 and the full name is kept.
        return className.substring(className.lastIndexOf('.') + 1)
            + "[" + paramString() + "]";
    } 
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // Adding the same listener twice registers it twice, and it is then notified twice per
        // event.
        listenerList.add(PropertyChangeListener.class, l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l) {
        listenerList.remove(PropertyChangeListener.class, l);
    }   
    
    protected void firePropertyChangeEvent() {
        // Guaranteed to return a non-null array
        if (!supressPropertyChangeEvents_)
        {
            Object[] listeners = listenerList.getListenerList();
            
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i]==PropertyChangeListener.class) {
                    ((PropertyChangeListener)listeners[i+1]).
                            propertyChange(propertyChangeEvent);
                }          
            }
        }
    }  
    
    protected void firePropertyChangeEvent(PropertyChangeEvent ev) {
        // Guaranteed to return a non-null array
        if (!supressPropertyChangeEvents_)
        {
            Object[] listeners = listenerList.getListenerList();
            
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length-2; i>=0; i-=2) {
                if (listeners[i]==PropertyChangeListener.class) {
                    ((PropertyChangeListener)listeners[i+1]).
                    propertyChange(ev);
                }          
            }
        }
    }     

    /*
     * @see org.renvivel.ohs.dfs.StorableObject#isNew()
     */
    public boolean isNew()
    {
        return isNew_;
    }

    /*
     * @see org.renvivel.ohs.dfs.StorableObject#setIsNew(boolean)
     */
    public void setIsNew(boolean isNew)
    {
        isNew_ = isNew;
    }
    
    public boolean isReadOnly()
    {
        return false;
    }        
}
