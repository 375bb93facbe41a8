package org.renvivel.ohs.dfs;

import java.util.Hashtable;

import org.renvivel.ohs.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * A summary of a BusinessObject: its id, name, class, child ids and
 * a set of property values extracted from it.
 */

public class Summary extends SimpleStorableObject {

    static final long serialVersionUID = -3509021718789997956L;

    private boolean isValid_;
    /**
     * The class is stored rather than an instance, so a summary never holds the summarized object
     * itself.
     */
    private Class objectClass_;
    private boolean isCheckedIn_;

    /**
     * A Hashtable rejects null keys and values, which is why setPropertyValue removes on null.
     */
    private Hashtable properties; // STORES JUST THE VALUES
    private long[] childIds_;

    public void setObjectClass(Class objectClass) {
        objectClass_ = objectClass;
    }

    public Class getObjectClass() {
        return objectClass_;
    }

    public void setCheckedIn(boolean tf) {
        isCheckedIn_ = tf;
    }

    public boolean isCheckedIn() {
        return isCheckedIn_;
    }

    public boolean isValid() {
        return isValid_;
    }

    public void setValid(boolean tf) {
        isValid_ = tf;
    }

    /**
     * Static and parameterless because SimpleStorableObject.getDisplayName(Class) finds it by
     * reflection. getSuffix below must follow the same rule.
     */
    public static String getDisplayName() {
        return "Summary";
    }

    public static String getSuffix() {
        return "ERROR";
    }

    /* sets a value for a property for this Summary object.
       A null value removes the property.

       @param name The name of the property
       @param val The value of the property
    */
    public void setPropertyValue(Object name, Object val) {
        // A null name still throws NullPointerException from the Hashtable.
        if (val == null) {
            properties.remove(name);
        } else {
            properties.put(name, val);
        }
    }

    public Object getPropertyValue(Object name) {

        return properties.get(name);

    }

    /** given an fields  which are fields of the same name as in BusinessObject
        this method extracts the current values of these field names
        and stores them for later retrieval. Note: no setters are stored.
    */
        public void extractProperties(BusinessObject bo, String[] fields) {


        // Fails fast on a null bo before the old properties are cleared.
        bo.getClass();
        // Clearing first stops fields from an earlier extraction from lingering.
        properties.clear();
        setId(bo.getId());
        setName(bo.getName());

        StringBuffer sb = new StringBuffer();

        // for each field name we need to check it for some extra
        // rules
        for (int i = 0; i < fields.length; i++) {

            Object val = AdaptorFactory.getAdaptor(bo, fields[i], false).getRawValue();


            // references to other entities are stored by name
            if (val instanceof BusinessObject) {
                    // Referenced objects are stored by name only, so the summary keeps no links to
                    // other entities.
                    val = ((BusinessObject)val).getName();

            } else if (val instanceof TemplateSignature) {
                    val = ((TemplateSignature)val).getTemplateName();
            }                                                                                                          

            // A null value removes the key, so getPropertyValue cannot tell a null field from an
            // unlisted one.
            setPropertyValue(fields[i], val);

        }

        updateChildIds(bo);

    }


    public void updateChildIds(BusinessObject bo) {
        BusinessObject[] children = bo.getBusObjChildren();

        long[] ids = new long[children.length];

        for (int i = 0; i < children.length; i++) {
            // Ids keep the order that getBusObjChildren returns.
            ids[i] = children[i].getId();
        }

        childIds_ = ids;
    }

    /**
     * Returns the internal array, so changes made by a caller alter this summary.
     */
    public long[] getChildIds() {
        return childIds_;
    }

    /**
        Overriden convenience method to return content of object
    */
    public String paramString() {
        String objectClassName;
        Class objectClass = getObjectClass();
        if (objectClass != null) {
            String fullName = objectClass.getName();
            int index = fullName.lastIndexOf('.');
            objectClassName = fullName.substring(index + 1);
        } else
            objectClassName = "";

        return super.paramString() + ",class=" + objectClassName;
    }

    /** post processing after deserializing a storable object
     */
    public void postProecess() {
    }

    private final void initDefaults() {
        // A new summary counts as valid until setValid(false) is called.
        isValid_ = true;
        properties = new Hashtable();
        childIds_ = new long[0];
    }

    // default constructor
    public Summary() {
        initDefaults();

    }
}
