/*
 * Takes a flat snapshot of a BusinessObject. extractProperties copies the object's id and name,
 * then reads each requested property through an adaptor into a key-value table and records the ids
 * of the object's children. The object class, checked-in and valid flags are set separately;
 * paramString reports the class's short name.
 */
package org.renvivel.ohs.dfs;

import java.util.Hashtable;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * A object that summarises the properties of supplied object.
 */
public class Summary extends SimpleStorableObject
{
    static final long serialVersionUID = -3509021718789997956L;
    
    private boolean isValid_ = true;
    
    private Class objectClass_;
    private boolean isCheckedIn_;
    
    /**
     * Hashtable rejects null values, so setPropertyValue turns a null into a removal; a missing
     * key and a null value both read back as null.
     */
    private Hashtable properties = new Hashtable();

    /**
     * Starts as an empty array, so getChildIds returns an array even before updateChildIds has
     * run.
     */
    private long[] childIds_ = new long [0];

    public void setObjectClass(Class cls)
    {
        objectClass_ = cls;
    }

    public Class getObjectClass()
    {
        return objectClass_;
    }

    public void setCheckedIn(boolean newValue)
    {
        isCheckedIn_ = newValue;
    }

    public boolean isCheckedIn()
    {
        return isCheckedIn_;
    }
    
    public boolean isValid()
    {
        return isValid_;
    }
    
    public void setValid (boolean isValid)
    {
        isValid_ = isValid;
    }

    //
    // Methods associated with BusinessObject
    //
    public static String getDisplayName()     
    {
        return "Summary"; 
    }
    
    /**
     * These are static so the base class's getDisplayName(Class) and getSuffix(Class) can invoke
     * them by reflection without an instance.
     */
    public static String getSuffix(){ return "ERROR"; }
    
    //
    // Getter/Setter Methods for Attributes
    //
    public void setPropertyValue(Object key, Object newValue)
    {
        if (newValue == null)
        {
            properties.remove(key);
        }
        else
        {
            properties.put(key, newValue);
        }
    }
    
	public Object getPropertyValue(Object key)
	{
		return properties.get(key);
	}
    
    public void extractProperties(BusinessObject bo, String[] propNames)
    {
		// Clearing drops keys left by an earlier extraction, so only the names in propNames remain
		// afterwards; setId and setName also notify listeners unless events are suspended.
		properties.clear();

        setId(bo.getId());
        setName(bo.getName());
		
        for (int j=0; j<propNames.length; j++)
        {            
			ObjectAdaptor oa = AdaptorFactory.getAdaptor(bo, propNames[j], false);
			Object obj = oa.getRawValue();
			// A nested BusinessObject is stored as its name and a TemplateSignature as its
			// template name; any other value is stored as returned, and null removes the key.
			if (obj instanceof BusinessObject)
				this.setPropertyValue(propNames[j], ((BusinessObject)obj).getName());
			else if (obj instanceof TemplateSignature)
				this.setPropertyValue(propNames[j], 
					((TemplateSignature)obj).getTemplateName());
			else
				this.setPropertyValue(propNames[j], obj);
        }
        
        // Update child ids.
        updateChildIds (bo);
    }
    
    /**
     * Stores the ids of the children of the given business object.
     */
    public void updateChildIds(BusinessObject bo)
    {
        BusinessObject [] children = bo.getBusObjChildren();
        // The array is sized to the child count, so an object with no children yields an empty
        // array.
        long [] ids = new long[children.length];
        for (int j=0; j< children.length; j++)
        {            
            BusinessObject child = children[j];
            ids[j] = child.getId();
        }
        childIds_ = ids;
    }
    
    /**
     * @return List of long elements containing the ids of children.
     */
    public long[] getChildIds()
    {

        return childIds_;
    }
    
    public String paramString() {
        String clName;
        Class cls = getObjectClass();
        if (cls != null)
        {
            clName = cls.getName();
            // Keeps only the text after the last dot, so "org.renvivel.ohs.dfs.Summary" becomes
            // "Summary"; with no class set, the output ends in "class=".
            clName= clName.substring(clName.lastIndexOf('.') + 1);
        }
        else
        {
            clName = "";
        }
        return super.paramString() + ",class="+clName;
    }
    
    public void postProecess()
    {
    }
}
