package org.renvivel.ohs.docview.datatrans;

/**
 * The adaptor of one property of a domain object: it converts the property's
 * value (the meta-level object) to and from the String a DocView shows.
 */
public interface ObjectAdaptor extends Adaptor {

  /** The property's value, unconverted. */
  public Object getRawValue();

  public Object getObject();

  public void setObject(Object object);

  public String getProperty();

  public void setProperty(String property);

  public boolean getReadWrite();

  public void setReadWrite(boolean readWrite);

  public String fromMetaLevelObject(Object o);

  public Object toMetaLevelObject(String value);
}
