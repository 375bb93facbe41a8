/*
 * Holds one instrument constraint's labels, database column, foreign-key table and column, flags
 * and tooltip, paired with an InstrumentConstraintMetaData that the constructor creates up front,
 * so getBaseType and getSuperType can read it unless setMetaData later stores null. getSuperType
 * derives a category name from the stored superType together with the metadata's base type,
 * allowed values and maximum length.
 */
package org.renvivel.ohs.instruments;

/** Stores the details of an instrument constraint which has been read the from the database. 
 * A combination of meta and static data.
 */

public class InstrumentConstraintConfig
{

	private String label;

	private String dbColumn;

	/**
	 * Stays "None" until setPafKeyword is called.
	 */
	private String pafKeyword ="None"; 

	private InstrumentConstraintMetaData metaData;
	
	private String name;
	
	private String fkColumn;
	
	private String fkTable;
	
	private String toolTip;
	
	private boolean property=false;	// a visual property
	
	private boolean compulsory=false;
	
	/**
	 * getSuperType returns this value when none of its rules match.
	 */
	private String superType="text";

	public InstrumentConstraintConfig()
	{
		metaData = new InstrumentConstraintMetaData();
	}

	public String getDbColumn()
	{
		return dbColumn;
	}

	public void setDbColumn(String value)
	{
		dbColumn = value;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String value)
	{
		label = value;
	}

	public InstrumentConstraintMetaData getMetaData()
	{
		return metaData;
	}

	public void setMetaData(InstrumentConstraintMetaData data)
	{
		metaData = data;
	}

	public String getPafKeyword()
	{
		return pafKeyword;
	}

	public void setPafKeyword(String value)
	{
		pafKeyword = value;
	}
    
    /**
     * Calls toString on the metadata, so it needs metaData to be non-null.
     */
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
		return metaData.getBaseType();
	}
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String value)
    {
        name = value;
    }

    public String getFkColumn()
    {
        return fkColumn;
    }
    
    public String getFkTable()
    {
        return fkTable;
    }

    public void setFkColumn(String value)
    {
        fkColumn = value;
    }
    
    public void setFkTable(String value)
    {
        fkTable = value;
    }

    /**
     * True only when fkColumn and fkTable are both non-null and non-empty; setting just one of
     * them gives false.
     */
    public boolean hasFCConstraint()
    {
        if ((fkColumn != null && fkColumn.length() > 0) && (fkTable != null && fkTable.length() > 0))
        {
            return true;
        }
        return false;
    }
    
 
    
    /**
     * The checks run in a fixed order, so earlier rules win: the three named superType values,
     * then integer or float base types, then multilist, then the string rules. For example,
     * superType "multilist" with base type "integer" returns "integer".
     */
    public String getSuperType()
    {
        int maxLength = metaData.getMaxLength();
        if(superType.equals("emailAddressType")){
            return "emailAddressType";
        }	
		
		if(superType.equals("ThreeStateBooleanType")){
			return "ThreeStateBooleanType";
		}
				
				
		
        if (superType.equals("FourStateBooleanType"))
        {
            return "FourStateBooleanType";
        }
        if (getBaseType().equals("integer"))
        {
            return "integer";
        }
        if (getBaseType().equals("float"))
        {
            return "float";
        }
        if (superType.equals("multilist"))
        {
            return "multilist";
        }
        // A string with any allowed values becomes keywordlist whatever its maxLength.
        if (getBaseType().equals("string") && getMetaData().getAllowedValues().length > 0)
        {
            return "keywordlist";
        }
        // maxLength 200 gives largetext and 80 gives normaltext. A maxLength of 0, the metadata
        // default, falls through to superType.
        if (getBaseType().equals("string") && maxLength > 120)
        {
            return "largetext";
        }
        if (getBaseType().equals("string") && maxLength <= 120 && maxLength > 0)		
		{
            return "normaltext";
        }
            
        return superType;
        
    }
	

	public void setSuperType(String value)
    {
        superType = value;
    }

	public boolean isProperty()
	{
		return property;
	}

	public void setProperty(boolean value)
	{
		property = value;
	}

	public boolean isCompulsory()
	{
		return compulsory;
	}

	public void setCompulsory(boolean value)
	{
		compulsory = value;
	}

	/**
	 * Never returns null; an unset tooltip comes back as an empty string.
	 */
	public String getToolTip()
	{
		if(toolTip == null){
			return "";
		}
		else{
			return toolTip;
		}		
	}
	
	public void setToolTip(String value)
	{
		toolTip = value;
	}
}
