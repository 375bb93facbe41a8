package org.renvivel.dfs.util;

/**
*
* This class represents a keyword read from a file.
*/
public class KeywordToken 
{
	private String name = null;
	private String value = null;
	/**
	 * Zero-based count of headers before this one in the file; 0 is the primary header.
	 */
	private int extension;
	/**
	 * Zero-based position among the '='-bearing records of its header, so comment records are not
	 * counted.
	 */
	private int indexInExtension;
	
	/**
	 * Constructor stub.
	 */
	public KeywordToken() 
	{
	}
	/**
	 * Convenience constructor creates and finalises the 
	 * token in one operation.
	 * @param n name of keyword.
	 * @param v value of keyword.
	 * @param x extension read from.
	 * @param idx keyword index in extension.
	 */
	public KeywordToken(String n, String v, int x, int idx)
	{
		name = n;
		value = v;
		extension = x;
		indexInExtension = idx;
	}
		
	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the value.
	 * @return String
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Sets the value.
	 * @param value The value to set
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Returns the extension.
	 * @return int
	 */
	public int getExtension()
	{
		return extension;
	}

	/**
	 * Returns the indexInExtension.
	 * @return int
	 */
	public int getIndexInExtension()
	{
		return indexInExtension;
	}

	/**
	 * Sets the extension.
	 * @param extension The extension to set
	 */
	public void setExtension(int extension)
	{
		this.extension = extension;
	}

	/**
	 * Sets the indexInExtension.
	 * @param indexInExtension The indexInExtension to set
	 */
	public void setIndexInExtension(
		int indexInExtension)
	{
		this.indexInExtension = indexInExtension;
	}

}
