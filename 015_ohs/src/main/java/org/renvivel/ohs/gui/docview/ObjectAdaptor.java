package org.renvivel.ohs.gui.docview;

/**
  *  An <em>ObjectAdaptor</em> is an Adaptor which reads from and writes to an arbitrary object. The values set
  *  using this Adaptor are stored in objects in java meta-level, while the values retrieved from this Adaptor
  *  and displayed in a DocView are of the String type. The conversion between values of 'meta-level' objects
  *  and string is therefore done by the Adaptor.
  *
  *  The object is set using 'setObject' and the relevant property of the object is set using 'setProperty'.
  *
  * @see Adaptor
  * @see DocView
  *
  */
public interface ObjectAdaptor extends Adaptor
{
    /**
      *  Returns the value of the property, before conversion to String.
      *
      *  @return the unconverted property value
      */

    public Object getRawValue();

    /**
      *  Returns the object associated with this ObjectAdaptor
      *
      *  @return the associated object
      */

    public DocViewObject getObject();

    /**
      *  Sets the object to be associated with this ObjectAdaptor
      *
      *  @param object the object
      */

    public void setObject(DocViewObject object);

    /**
      *  Returns the property held by this ObjectAdaptor. This is the property of the associated object,
      * <br>i.e. the object's attribute that is reflected up to be viewed/...
      */

    public String getProperty();

    /**
      *  Sets the property held by this ObjectAdaptor. This is the property of the associated object,
      * <br>i.e. the object's attribute that is reflected up to be viewed.
      *
      *  @param property the property, i.e. a string for the object's set- and get Method
      */

    public void setProperty(String property);

    /**
      *  Returns the readWrite status which is set for this ObjectAdaptor
      *
      *  @return the readWrite status
      */

    public boolean getReadWrite();

    /**
      *  Sets the readWrite status for this ObjectAdaptor
      *
      *  true means update is enabled, while false prevent update
      * @param readWrite status one
      */

    public void setReadWrite(boolean readWrite);

    /**
      *  Attempts to convert and object to the String format. Called by 'getValue()'.
      *
      *  @return the String value of the object (conversion failure throws an exception)
      */

    public String fromMetaLevelObject(Object o);

    /**
      *  Attempts to convert and object of 'meta-level' type to an object in java meta-level.
      *  Called by 'setValue()'
      * @param value the string to convert to meta-level object
      *
      *  @return an object of meta-level type (conversion failure throws an exception)
      */

    public Object toMetaLevelObject(String value);
}
