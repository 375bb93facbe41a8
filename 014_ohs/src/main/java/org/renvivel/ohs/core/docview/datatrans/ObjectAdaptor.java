package org.renvivel.ohs.core.docview.datatrans;

/**
 * Transfers a property of a data object to and from its String form,
 * for display and editing in a GUI component. The same contract as the older
 * docview.datatrans.ObjectAdaptor, whose factories and views take it too.
 */
public interface ObjectAdaptor extends org.renvivel.ohs.docview.datatrans.ObjectAdaptor {

    /**
     * Sets the property from its String form.
     */
    public void setValue(String value);

    /**
     * Returns the property in its String form.
     */
    public String getValue();

    /**
     * Returns the property as the object holds it.
     */
    public Object getRawValue();

    public Object getObject();

    public void setObject(Object object);

    public String getProperty();

    public void setProperty(String property);

    public boolean getReadWrite();

    public void setReadWrite(boolean readWrite);

    /**
     * Converts a property value to its String form.
     */
    public String fromMetaLevelObject(Object o);

    /**
     * Converts the String form to a property value.
     */
    public Object toMetaLevelObject(String value);
}
