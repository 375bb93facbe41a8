package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * 
 * A readme attribute name and its UI label.
 * 
 *
 */
public class ReadmeAttributeName implements Serializable
{
	/**
	 * Fixed serial version for this serializable class.
	 */
	private static final long serialVersionUID = 1L;

    /** attribute id. */
    private Integer readmeAttributeNameId;
		
	/** readme name. */
	private String readmeAttributeName;
	
	/** label used on the UI. */
	private String readmeAttributeLabel;

	/**
	 * Get the readme attribute name id.
	 * 
	 * @return the id.
	 */
	public Integer getReadmeAttributeNameId() {
		// Null until it is set.
		return this.readmeAttributeNameId;
	}

	/**
	 * Set the attribute name id.
	 * 
	 * @param readmeAttributeNameId
	 *            the new id.
	 */
	public void setReadmeAttributeNameId(Integer readmeAttributeNameId) {
		this.readmeAttributeNameId = readmeAttributeNameId;
	}

	/**
	 * Get the attribute name.
	 * 
	 * @return the name.
	 */
	public String getReadmeAttributeName() {
		return this.readmeAttributeName;
	}

	/**
	 * Set the readme attribute name.
	 * 
	 * @param readmeAttributeName
	 *            the new value.
	 */
	public void setReadmeAttributeName(String readmeAttributeName) {
		this.readmeAttributeName = readmeAttributeName;
	}
	
	/**
	 * Getter for the readme attribute label.
	 * @return the label.
	 */
	public String getReadmeAttributeLabel()
	{
		return this.readmeAttributeLabel;
	}
	
	/**
	 * Setter for the readme attribute label.
	 * @param readmeAttributeLabel the new value.
	 */
	public void setReadmeAttributeLabel(String readmeAttributeLabel)
	{
		this.readmeAttributeLabel = readmeAttributeLabel;
	}
}
