package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.renvivel.ohs.core.docview.datatrans.DocViewObject;

/****************************************************************************
 * Base class for all HAS business objects.
 *
 * Business objects retain the creation date, the last modified date, the
 * dbaseId and the ownerId of the object.  The cloneParentId refers to the
 * id of another object whose clone is the current object.  If an
 * object is not a clone nor was copied ad hoc, the cloneParentId
 * is 0.
 *
 * The default implementations of hashCode() and equals() in
 * BusinessObject assume that two objects are identical if they have the
 * same name, ownerId and id.  compareTo() compares names only.
 *
 * The BusinessObject class contains methods (and associated fields) for
 * indicating whether a database entity is checked in.
 * <code>isCheckedIn()</code> returns <code>true</code> as long as the
 * object has been checked in more times than it has been checked out.
 *
 * @see SimpleStorableObject
 */

public abstract class BusinessObject extends SimpleStorableObject
        implements DocViewObject, Comparable
{
    static final long serialVersionUID = -7436117420493246341L;

    private long cloneParentId_ = 0;
    private int ownerId_;
    private int checkedInCount_=0;
    private long creationDate_, lastModifiedDate_, dbaseId_;
 private int lineNumber_ = 0;
    public BusinessObject()
    {
        setCreationDate(timeNowInSeconds());
    }

    private long timeNowInSeconds()
    {
        // Whole seconds, truncated: 5999 ms gives 5.
        return System.currentTimeMillis()/1000;
    }

    /**
     * Mark the object as checked in.
     */
    public void markCheckedIn()
    {
        checkedInCount_++;
        firePropertyChangeEvent();
    }

    /**
     * Mark the object and all children as checked in.
     */
    public void recursiveMarkCheckedIn()
    {
        // Recurses through children depth first; a child graph leading back to an ancestor would
        // recurse without end.
        BusinessObject[] bos = getBusObjChildren();
        markCheckedIn();
        for (int j=0;j < bos.length;j++)
            bos[j].recursiveMarkCheckedIn();
    }

    /**
     * Mark the object as checked out.
     */
    public void markCheckedOut()
    {
        // The count never drops below zero; extra check-outs leave it at 0 but still fire an
        // event.
        if (checkedInCount_ > 0)
            checkedInCount_--;
        else
            checkedInCount_ = 0;
        firePropertyChangeEvent();
    }

    /**
     * Mark the object and all children as checked out.
     */
    public void recursiveMarkCheckedOut()
    {
        BusinessObject[] bos = getBusObjChildren();
        markCheckedOut();
        for (int j=0;j < bos.length;j++)
            bos[j].recursiveMarkCheckedOut();
    }

    /**
     * Return whether or not the object is checked in.
     */
    public boolean isCheckedIn()
    {
        return checkedInCount_ != 0;
    }

    public void setDbaseId(long dbaseId)
    {
        dbaseId_ = dbaseId;
        firePropertyChangeEvent();
    }

    public long getDbaseId()
    {
        return dbaseId_;
    }

    public void setOwnerId(int ownerId)
    {
        ownerId_ = ownerId;
        firePropertyChangeEvent();
    }

    public int getOwnerId()
    {
        return ownerId_;
    }

    public long getCloneParentId()
    {
        return cloneParentId_;
    }

    public void setCloneParentId(long newValue)
    {
        cloneParentId_ = newValue;
        firePropertyChangeEvent();
    }

    public void setCreationDate(long newValue)
    {
        creationDate_ = newValue;
        firePropertyChangeEvent();
    }

    public long getCreationDate()
    {
        return creationDate_;
    }

    /**
     * No event is fired here; firing would replace the value with the current time.
     */
    public void setLastModifiedDate(long newValue)
    {
        lastModifiedDate_ = newValue;
    }

    public long getLastModifiedDate()
    {
        return lastModifiedDate_;
    }

    public String verify()
    {
        return "";
    }

    /**
     * Generic verify.
     */
    public String verifyBO()
    {
        return "";
    }

    /**
     * Return constituent business objects.
     */
    public BusinessObject[] getBusObjChildren()
    {
        return new BusinessObject[0];
    }

    public String toString()
    {
        String className = getClass().getName();
        return className.substring(className.lastIndexOf('.')+1)+"["+paramString()+"]";
    }

    public BusinessObject deepCopy()
    {
        return copy();
    }

    /**
     * Return a clean read-to-go array of property names.
     */
    public String[] propertyNames()
    {
        return propertyNames(false);
    }

    /**
     * Return a clean read-to-go array of property names.
     */
    public String[] simpleProperties()
    {
        return propertyNames(true);
    }

    private String[] propertyNames(boolean simpleOnly)
    {
        Vector propNames=new Vector();
        Method[] meths=getClass().getMethods();

        for (int i=0; i<meths.length; ++i){
            String name=meths[i].getName();
            Class retType=meths[i].getReturnType();

            // Every public getter, inherited ones included, is a candidate; it becomes a property
            // only when a public setter takes exactly one argument of its return type, so getClass
            // is dropped.
            if (name.startsWith("get")){
                String propertyName=name.substring(3);

                // we also need to check if 'set' with the same
                // parameter type exists
                String setName="set"+propertyName;
                // Simple mode also leaves out Id, DbaseId and any property whose type is a
                // BusinessObject.
                if (simpleOnly && (propertyName.equals("Id") ||
                        propertyName.equals("DbaseId") ||
                        BusinessObject.class.isAssignableFrom(retType)))
                    continue;
                for (int j=0; j<meths.length; ++j){
                    Method meth=meths[j];
                    Class[] parms=meth.getParameterTypes();

                    if (setName.equals(meth.getName()) &&
                            parms.length == 1 && parms[0].equals(retType))
                        propNames.addElement(propertyName);
                }
            }
        }
        String[] names=new String[propNames.size()];
        propNames.copyInto(names);
        return names;
    }

    /**
     * Copy property getter/setter method between objects.
     */
    public void copyProperty(String propName, BusinessObject bo)
            throws NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException
    {
        Class cls=bo.getClass();
        // Both methods are looked up on the destination's class, but the getter runs on this
        // object, so this must be an instance of that class.
        Method get=cls.getMethod("get"+propName);
        Method set=cls.getMethod("set"+propName,
                new Class[]{get.getReturnType()});

        Object obj=get.invoke(this);
        set.invoke(bo, new Object[]{obj});
    }

    /**
     * copy a group of similar properties
     */
    public void copyProperties(String[] propNames, BusinessObject destBO)
            throws NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException
    {
        try
        {
            // The finally block always resumes events and fires a single change on the
            // destination, even when a property copy throws.
            destBO.suspendPropertyChangeEvents();

            for (int j=0; j<propNames.length; ++j)
                copyProperty(propNames[j], destBO);
        }
        finally
        {
            destBO.resumePropertyChangeEvents();
            destBO.firePropertyChangeEvent();
        }
    }

    /**
     * Copy a complete object
     */
    public BusinessObject copy()
    {
        Class cls=getClass();
        String[] propNames=propertyNames();
        BusinessObject bo=null;

        try
        {
            // Needs a public no-argument constructor; any reflection failure is printed and null
            // returned, so callers of copy and deepCopy must allow for null.
            bo=(BusinessObject)cls.newInstance();
            copyProperties(propNames, bo);
            // The copy gets a fresh identity: id and dbase id 0, the source id as clone parent,
            // and the current time as creation date.
            bo.setId(0);
            bo.setCloneParentId(getId());
            bo.setDbaseId(0);
            bo.setCreationDate(timeNowInSeconds());

            // make sure the copy is not left marked as checked in
            while (bo.isCheckedIn())
                bo.markCheckedOut();
            return bo;
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            // Prints the exception thrown inside the getter or setter rather than its wrapper.
            e.getTargetException().printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    // some standard listeners
    public static class EventForwarder
            implements PropertyChangeListener, Serializable
    {
        static final long serialVersionUID = -4315758539348021046L;

        private BusinessObject bo_;

        public EventForwarder(BusinessObject bo)
        {
            bo_=bo;
        }

        public void propertyChange(PropertyChangeEvent ev)
        {
            // Named events pass through unchanged; unnamed ones become a plain change on the
            // forwarding object. Both refresh its last modified date.
            if (ev.getPropertyName() != null)
                bo_.firePropertyChangeEvent(ev);
            else
                bo_.firePropertyChangeEvent();
        }
    }

    // we need to override the firePropertyChangeEvents so we can
    // end up updating the lastModifiedDate value...

    protected void firePropertyChangeEvent()
    {
        // The timestamp is set before listeners are notified, so they already see the new value.
        lastModifiedDate_=timeNowInSeconds();
        super.firePropertyChangeEvent();
    }

    protected void firePropertyChangeEvent(PropertyChangeEvent ev)
    {
        lastModifiedDate_=timeNowInSeconds();
        super.firePropertyChangeEvent(ev);
    }

    public abstract Object accept(BusinessVisitor v, Object arg);

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // getName() must not return null. The id is cast to int, so only its low 32 bits count;
        // equal objects share id, name and owner, so their hashes agree.
        return (int) getOwnerId()^ getName().hashCode()^(int) getId();
    }
    /*
     * Two objects are equal iff their ids, owner ids and names are identical.
     *
      */
    public boolean equals(Object obj)
    {
        if (obj instanceof BusinessObject)
        {
            BusinessObject bo   = (BusinessObject)obj;
            // Throws NullPointerException if either name is null.
            return (bo.getId()     == getId() &&
                    bo.getName().equals(getName()) &&
                    bo.getOwnerId() == getOwnerId());
        }
        else
            return false;
    }
    /*
     * Business object compares name only.
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object obj)
    {
        if(obj instanceof BusinessObject){
            BusinessObject bo = (BusinessObject)obj;
            // Compares the argument's name with this one, so names sort in descending order;
            // anything not a BusinessObject compares as equal.
            return (bo.getName().compareTo(getName()));
        }else
            return 0;
    }
    public void setLineNumber(int lineNumber_) {
        this.lineNumber_ = lineNumber_;
    }
    public int getLineNumber() {
        return lineNumber_;
    }
}
