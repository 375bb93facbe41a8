/*
 * Holds the settings for one instrument constraint: label, DB column, PAF keyword, an optional
 * foreign-key table and column, tooltip, flags and an InstrumentConstraintMetaData created in the
 * constructor. getSuperType combines the stored superType with the metadata's base type, allowed
 * values and max length to pick a display type.
 */
package org.renvivel.ohs.instruments;

public class InstrumentConstraintConfig 
{

	private String label;
    private String dbColumn;
    /**
     * Stays "None" until setPafKeyword is called.
     */
    private String pafKeyword="None";
    private InstrumentConstraintMetaData metaData;
    private String name;
    private String fkColumn;
    private String fkTable;
    private String toolTip;
    private boolean property=false;
    private boolean compulsory=false;
    private boolean hideTelProperty = false;
    /**
     * Fallback returned by getSuperType when no other rule matches.
     */
    private String superType="text";
	
	/**
	 * Constructor 
	 */
	public InstrumentConstraintConfig()
	{
		// Created here so that getBaseType, getSuperType and toString can use metaData without a
		// null check; setMetaData(null) would make them throw.
		metaData = new InstrumentConstraintMetaData();
	}

    public String getDbColumn()
    {
        return dbColumn;
    }
    public void setDbColumn(String column)
    {
        this.dbColumn=column;
    }
    public String getLabel()
    {
        return label;
    }
    public void setLabel(String text)
    {
        this.label=text;
    }
    public InstrumentConstraintMetaData getMetaData()
    {
        return metaData;
    }
    public void setMetaData(InstrumentConstraintMetaData data)
    {
        this.metaData=data;
    }
    public String getPafKeyword()
    {
        return this.pafKeyword;
    }
    public void setPafKeyword(String keyword)
    {
        this.pafKeyword = keyword;
    }
    
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("PAF KEYWORD"+getPafKeyword());
        buf.append(" LABEL "+getLabel());
        buf.append("Db Column "+getDbColumn()+"\n");
        buf.append("Meta Info"+getMetaData().toString()+"\n");
        
        return buf.toString();
    }
	
    public String getBaseType()
    {
    	// Delegates to the metadata, so it can return null if no base type was set.
    	return metaData.getBaseType();
    }

	public String getName() {
		return name;
	}

	public void setName(String constraintName) {
		this.name = constraintName;
	}

	public String getFkColumn() {
		return fkColumn;
	}

	public String getFkTable() {
		return fkTable;
	}

	public void setFkColumn(String fkColumnName) {
		this.fkColumn = fkColumnName;
	}

	public void setFkTable(String fkTableName) {
		this.fkTable =  fkTableName;
	}
	
	public boolean hasFCConstraint()
	{
		// Needs both foreign-key names present and non-empty; a table name with an empty column
		// name gives false.
		if ( (  fkColumn != null ) && ( fkColumn.length() > 0  ) &&
			 (  fkTable != null ) && ( fkTable.length() > 0  ) )
			return true;
		else
			return false;
	}

	/**
	 * @return Returns the superType.
	 */
	public String getSuperType() 
	{
			// Order decides the result: the explicit email and multi-state boolean types win
			// first, then the integer and float base types, then "multilist", then the string
			// rules. For example, superType "multilist" with base type "integer" gives "integer".
			// A null base type throws NullPointerException at the integer check.
			int maxLength=metaData.getMaxLength();
			
	        if (superType.equals("emailAddressType"))
	        {
	        	return "emailAddressType"; 
	        }  
	        else if (superType.equals("ThreeStateBooleanType"))
	        {
	        	return "ThreeStateBooleanType";
	        }
	        else if (superType.equals("FourStateBooleanType"))
	        {
	        	return "FourStateBooleanType";
	        }
	        else if (getBaseType().equals("integer"))
	        {
	        	return "integer";
	        }
	    	else if (getBaseType().equals("float"))
	    	{
	    		return "float";	    		
	    	}
	    	else if (superType.equals("multilist"))
	    	{
	    		return "multilist";	    		
	    	}
	        else if ( ( getBaseType().equals("string")) && (getMetaData().getAllowedValues().length > 0) ) 
	        {
	        	// A string with any allowed values becomes "keywordlist", whatever its max length.
	        	return "keywordlist"; 
	        }
	    	else if ( ( getBaseType().equals("string")) && (maxLength > 120) ) 
	        {
	        	// With no allowed values, a string longer than 120 becomes "largetext"; for
	        	// example, 200 gives "largetext".
	        	return "largetext"; 
	        } 
	    	else if (  ( getBaseType().equals("string")) && (maxLength <= 120) && (maxLength > 0) )
	        {
	        	// Lengths 1 to 120 give "normaltext"; a max length of 0 skips this and falls
	        	// through to superType.
	        	return "normaltext"; 
	        } 
	        else
	        {
	        	return superType;
	        }
	}

	/**
	 * @param type
	 *            The superType to set.
	 */
	public void setSuperType(String type) {
		this.superType = type;
	}

    /**
     * @return Returns the property.
     */
    public boolean isProperty() {
        return property;
    }
    /**
     * @param value The property to set.
     */
    public void setProperty(boolean value) {
        this.property = value;
    }
    /**
     * @return Returns the compulsory.
     */
    public boolean isCompulsory() {
        return compulsory;
    }
    /**
     * @param value The compulsory to set.
     */
    public void setCompulsory(boolean value) {
        this.compulsory = value;
    }

	public String getToolTip() {
		// Returns an empty string instead of null when no tooltip was set.
		if (this.toolTip == null)
			return "";
		return toolTip;
	}

	public void setToolTip(String text) {
		this.toolTip = text;
	}

	/**
	 * @return the hideTelProperty
	 */
	public boolean isHideTelProperty() {
		return hideTelProperty;
	}

	/**
	 * @param hideTelProperty the hideTelProperty to set
	 */
	public void setHideTelProperty(boolean hideTelProperty) {
		this.hideTelProperty = hideTelProperty;
	}	
}
