package org.renvivel.ohs.domain.phase2;

/**
 * Records a change to a readme element.
 * 
 *
 */
public class ReadmeChange {

	/**
	 * Types of changes.
	 */
	public enum Type
	{
		/** data added. */
		ADDED('A'),
		/** data elements changed. */
		CHANGED('E'),
		/** data elements deleted. */
		DELETED('D');

		/**
		 * This char is the stored form of the type. Codes must stay unique for valueOf(char).
		 */
		private char code;

		private Type(char code) {
			this.code = code;
		}

		public char toChar() {
			return code;
		}

		public static Type valueOf(char code) {
			// Returns null for an unknown code rather than throwing an exception.
			Type allTypes = null;
			for (Type nextType : values()) {
				if (nextType.toChar() == code) {
					allTypes = nextType;
					break;
				}
			}
			return allTypes;
		}
	}
	
	/** id in database table. */
	private Integer id;
	/** type of change. */
	private Type changeType;
	/** name of changed element. */
	private String elementName;
	/** old value. */
	private String oldValue;
	/** new value. */
	private String newValue;
	/** id of the observing run. */
	private Integer obsRunId;
	/** timestamp in millis. */
	private long timestamp;
	/** version of readme that changed. */
	private Integer readmeVersion;
	/** id of the attribute, from ReadmeAttributeName. */
	private Integer attributeId;
	
	/**
	 * Empty constructor.
	 */
	public ReadmeChange()
	{		
	}
	
	/**
	 * Constructor for added and deleted elements.
	 * @param type type of change.
	 * @param elementName the element name.
	 * @param value the element value.
	 */
	public ReadmeChange(Type type, String elementName, String value) 
	{
		// Only one of oldValue and newValue is filled. ADDED stores the value as the new value,
		// and any other type, including CHANGED, stores it as the old value.
		this.changeType = type;
		this.elementName = elementName;
		if (type == Type.ADDED)
		{
			this.newValue = value;
		}
		else
		{
			this.oldValue = value;
		}
	}

	/**
	 * For changes to elements.
	 * @param changed type of change.
	 * @param elementName element name.
	 * @param currentValue new value.
	 * @param previousValue old value.
	 */
	public ReadmeChange(Type changed, String elementName, String currentValue, String previousValue) 
	{
		// The current value comes before the previous one in the arguments, the reverse of the
		// field order.
		this.changeType = changed;
		this.elementName = elementName;
		this.oldValue = previousValue;
		this.newValue = currentValue;
	}

	/**
	 * Set the change timestamp.
	 * @param currentTime time.
	 */
	public void setTimestamp(long currentTime) 
	{	
		// Milliseconds. It is 0 until set, because the field is a primitive long.
		this.timestamp = currentTime;
	}

	/**
	 * Getter for the change type.
	 * @return the type.
	 */
	public Type getChangeType() {
	
		return changeType;
	}

	/**
	 * Getter for the element name.
	 * @return the name.
	 */
	public String getElementName() {
	
		return elementName;
	}

	/**
	 * Getter for the old value.
	 * @return the value.
	 */
	public String getOldValue() {
	
		return oldValue;
	}

	/**
	 * Getter for the new value.
	 * @return the new value.
	 */
	public String getNewValue() {
	
		return newValue;
	}

	/**
	 * Getter for the run id.
	 * @return the run id.
	 */
	public Integer getObsRunId() {
	
		return obsRunId;
	}

	/**
	 * Getter for the timestamp.
	 * @return timestamp.
	 */
	public long getTimestamp() {
	
		return timestamp;
	}

	/**
	 * Getter for the readme version.
	 * @return the version.
	 */
	public Integer getReadmeVersion() {

		return readmeVersion;
	}

	/**
	 * Getter for the attribute id.
	 * @return the id.
	 */
	public Integer getAttributeId() {

		return attributeId;
	}

	/**
	 * Setter for the attribute id.
	 * @param attributeId the new value.
	 */
	public void setAttributeId(Integer attributeId) {

		this.attributeId = attributeId;
	}
	
	/**
	 * Getter for the data type.
	 * @return always '?'.
	 */
	public Character getDataType()
	{
		// Always the same constant, whatever was passed to setDataType.
		return '?';
	}
	
	/**
	 * Setter for the data type; the value is ignored.
	 * @param dataType the data type.
	 */
	public void setDataType(Character dataType)
	{		
	}
	
	/**
	 * Getter for the id.
	 * @return the id.
	 */
	public Integer getId()
	{
		return id;
	}
	
	/**
	 * Setter for the id.
	 * @param id the new id.
	 */
	public void setId(Integer id)
	{
		this.id = id;
	}
	
	/**
	 * Setter for the change type.
	 * @param changeType the new value.
	 */
	public void setChangeType(Type changeType)
	{
		this.changeType = changeType;
	}
	
	/**
	 * Setter for the element name.
	 * @param elementName the new value.
	 */
	public void setElementName(String elementName)
	{
		this.elementName = elementName;
	}
	
	/**
	 * Setter for the old value.
	 * @param oldValue the new value.
	 */
	public void setOldValue(String oldValue)
	{
		this.oldValue = oldValue;
	}
	
	/**
	 * Setter for the new value.
	 * @param newValue the new value.
	 */
	public void setNewValue(String newValue)
	{
		this.newValue = newValue;
	}
	
	/**
	 * Setter for the obs run id.
	 * @param obsRunId the new value.
	 */
	public void setObsRunId(Integer obsRunId)
	{
		this.obsRunId = obsRunId;
	}
	
	/**
	 * Setter for the readme version.
	 * @param readmeVersion the new value.
	 */
	public void setReadmeVersion(Integer readmeVersion)
	{
		this.readmeVersion = readmeVersion;
	}
}
