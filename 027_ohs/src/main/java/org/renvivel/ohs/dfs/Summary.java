package org.renvivel.ohs.dfs;

import java.util.Hashtable;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 *  <B> Description</B>
 *  Instances of this class hold a summary of the properties of
 * a BusinessObject, used in a transient fashion.
 */
public class Summary extends SimpleStorableObject {

  /**
   *  Version identifier known to the
   *  <code>java.io.Serializable</code> interface.
   */
  static final long serialVersionUID = -3509021718789997956L;
  /** A flag to note if the object has been checked in */
  private boolean isCheckedIn_;
  /** The class to which this object belongs. */
  private Class objectClass_;
  /** The validity of this summary. */
  private boolean isValid_ = true;
  /**
   *  An index containing the names and the values of the
   *  corresponding columns associated to this object.
   */
  private Hashtable<Object,Object> properties = new Hashtable<Object,Object>();
  /** The ids of the children of the owner when the summary was built. */
  private long[] childIds_ = new long[0];

    /**
     *  Set the class to which this object belongs.
     *  @param cls The class.
     */
    public void setObjectClass(Class cls) {
      objectClass_ = cls;
    }

    /**
     *  Get the class to which this object belongs.
     *  @return The class.
     */
    public Class getObjectClass() {
      return objectClass_;
    }

    /**
     * set whether this object is correctly checked in the database
     */
    public void setCheckedIn(boolean newValue) {
        isCheckedIn_ = newValue;
    }


    /**
     * returns whether this object is checked in the database or not.
     */
    public boolean isCheckedIn() {
        return isCheckedIn_;
    }

 /**
  * returns the validity of this object.
  */
  public boolean isValid() {
    return isValid_;
  }
  /**
  * set the validity of the current selection.
   */
  public void setValid(boolean isValid)
  {
    this.isValid_=isValid;
  }
    /**
     *  Returns the display name of this Summary.
     *  @return name.
     */
    public static String getDisplayName() {
        // Found by name through SimpleStorableObject.getDisplayName(Class) via reflection. It must
        // stay public, static and argument-free.
        return "Summary";
    }

    /**
     *  Returns the suffix "ERROR" to be used for this Summary.
     *  @return "ERROR"
     */
    public static String getSuffix() {
      // Looked up reflectively by getSuffix(Class). Renaming it or making it non-static makes that
      // lookup return null.
      return "ERROR";
    }

    /**
     * Stores the new value at key, or removes the entry if the value is null.
     * @param key the name of the summary column.
     * @param newValue the new value of the summary column.
     */
    public void setPropertyValue(Object key, Object newValue)
    {
        // Hashtable rejects null values, so a null value removes the column instead. A null key
        // still throws.
        if (newValue == null)
            properties.remove(key);
        else
            properties.put(key, newValue);

    }
    /**
     * Returns the value of the summary column with the given key
     * @param key index indicating the column.
     */
    public Object getPropertyValue(Object key){
        return properties.get(key);
    }
    /**
     * Uses an ObjectAdaptor to retrieve the properties of the owning objects
     * which will be part of the summary.
     * @param bo the owner.
     * @param propNames the names of the properties.
     */
    public void extractProperties(BusinessObject bo, String[] propNames){
        Class cls = bo.getClass();
        // Cleared first so columns from an earlier extraction do not linger.
        this.properties.clear();
        // Both setters fire property-change events unless suppressed. A blank owner name is stored
        // as DEFAULT_NAME.
        setId(bo.getId());
        setName(bo.getName());
        StringBuffer sbColumns = new StringBuffer();
        String propertyValueStr;
        for (int j=0; j<propNames.length; j++){
            ObjectAdaptor oa = AdaptorFactory.getAdaptor(bo, propNames[j], false);
            Object obj = oa.getRawValue();
            // Business objects are stored by name and template signatures by template name. Any
            // other value is stored as is, and a null removes the column.
            if (obj instanceof BusinessObject) {
                BusinessObject type = (BusinessObject)obj;
                propertyValueStr = type.getName();
                this.setPropertyValue(propNames[j], propertyValueStr);
            }
            else if (obj instanceof TemplateSignature) {
                propertyValueStr = ((TemplateSignature)obj).getTemplateName();
                this.setPropertyValue(propNames[j], propertyValueStr);
            }

            else {
                this.setPropertyValue(propNames[j], obj);
            }
        }

        // Snapshot of the children at build time, to compare against the owner later.
        updateChildIds(bo);

    }

    /**
     * Stores the ids of the children of the owner as they are at the time
     * the summary is built.
     * @param bo the owner object.
     */
    public void updateChildIds(BusinessObject bo)
    {
        BusinessObject[] children = bo.getBusObjChildren();
        long[] ids = new long[children.length];
        for (int j=0; j<children.length; j++){
            ids[j] = children[j].getId();
        }
        // The array is replaced, not refilled. getChildIds hands out this same array, so callers
        // share it.
        childIds_ = ids;

    }
    /**
     * Returns the array with the ids of the children when the current summary has been
     * built.
     */
    public long[] getChildIds(){
        return childIds_;
    }
 /**
 * Post-processing hook; does nothing here.
  */

    public void postProecess(){

    }
  /**
   * @see
   * org.renvivel.ohs.dfs.SimpleStorableObject#paramString()
   */
  public String paramString() {
    // With no object class set, the class field prints as empty, e.g. ",class=".
    Class cls = getObjectClass();
    String clName;
    if (cls != null) {
      clName = cls.getName();
      clName = clName.substring(clName.lastIndexOf('.') + 1);
    } else {
      clName = "";
    }

    return super.paramString() + ",class=" + clName;
  }
}
