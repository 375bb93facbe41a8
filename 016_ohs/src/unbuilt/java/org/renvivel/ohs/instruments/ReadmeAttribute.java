package org.renvivel.ohs.instruments;

import java.io.Serializable;

/**
 * Base of one readme field: name, type string and text value. Subclasses check the value against
 * the InstrumentConstraintConfig.
 */
public abstract class ReadmeAttribute implements Serializable
{
	public static final String VERIFY_OK = "OK";
	public static final String VERIFY_INVALID = "INVALID";
	public static final String VERIFY_TRUNCATED = "DATA TRUNCATED";
	public static final String VERIFY_EMPTY = "Not Defined";

	private static final long serialVersionUID = -4378250031958131200L;

	private String name;

	private String type;

	private String value_;
	
	/**
	 * Not serialized, so it is null after deserialization until setReadmeConfig is called. verify,
	 * the tooltips and toReadmeAttributeString all need it.
	 */
	transient private InstrumentConstraintConfig readmeConfig_ = null;

	public ReadmeAttribute(InstrumentConstraintConfig readmeConfig)
	{
		readmeConfig_ = readmeConfig;	
		name = readmeConfig.getName();
		// The value starts as the metadata default.
		this.setValue(readmeConfig.getMetaData().getDefaultValue());
		setType(readmeConfig.getSuperType());		
	}
	
	/**
	 * Never returns null. An unset value reads as "", and trimming makes a whitespace-only value
	 * count as no value.
	 */
	public String getValue()
	{
		if (value_ == null)
			return "";
		return value_.trim();
	}

	public String getDisplayValue()
	{
		return getValue();
	}
	
	public boolean hasValue()
	{
		String value = getValue();
		if (value != null && value.length() > 0)
			return true;
		return false;
	}

	public void setValue(String value)
	{
		value_ = value;
	}
	public InstrumentConstraintConfig getReadmeConfig()
	{
		return readmeConfig_;
	}
	/**
	 * Label must stay before Data, because the factory parsers take the second child element as
	 * the value.
	 */
	public String toReadmeAttributeString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("    <");
		buf.append(readmeConfig_.getName());
		buf.append(">");
		buf.append("\n");
		
		buf.append("        <Label>");
		buf.append(readmeConfig_.getLabel());
		buf.append("</Label>");
		buf.append("\n");
		
		buf.append("        <Data>");
		buf.append(escapeXml(getValue()));
		buf.append("</Data>");
		buf.append("\n");
		
		buf.append("    </");
		buf.append(readmeConfig_.getName());
		buf.append(">");

		return buf.toString();

	}

  public void setReadmeConfig (InstrumentConstraintConfig readmeConfig) {
    this.readmeConfig_ = readmeConfig;
  }

  private static String escapeXml (String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * overridable postprocess method, does nothing by default
   *
   */
  public void postProecess () {

  }


  /**
   * get the name of the attribute
   */
  public String getName () {
    return this.name;
  }

  abstract public Object getRawValue ();

  /**
   * set the name of the attribute
   */
  public void setName (String newName) {
    this.name = newName;
  }
	
	abstract public boolean isCompulsory();
	
	abstract public String verify();
	
	abstract public String getToolTipText();

  /**
   * return a string describing the type of the attribute, text, multilist,
   * email address etc.
   */
  public String getType () {
    return type;
  }

  /**
   * set the type of the attribute, text, multilist, email address etc.
   */
  public void setType (String type) {
    this.type = type;
  }



  /**
   * test to see if this attribute has same static metadata as another
   * does not compare values and some other stuff.
   */
  public boolean equalsMeta (Object obj) {
    // Compares type and name only, never values.
    if (obj instanceof ReadmeAttribute) {
      ReadmeAttribute attrib = (ReadmeAttribute)obj;
      if (attrib.getType().equals(this.getType()) && attrib.getName().equals(this.getName())) {
        return true;
      }
    }
    return false;
  }

}
