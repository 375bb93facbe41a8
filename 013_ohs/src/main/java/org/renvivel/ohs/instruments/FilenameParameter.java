package org.renvivel.ohs.instruments;

import java.io.File;

/** Represents a parameter that is of 'filename' type. This type represents a input/output file,
 * but only the filename is kept, not the file itself.
 */
public class FilenameParameter extends Parameter
{

	static final long serialVersionUID = 7474818534099669707L;

	/**
	 * Constructor for FilenameParameter
	 * @param pMeta Parameter definition
	 */
	public FilenameParameter(ParamMetaData pMeta)
	{
		super(pMeta);
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getToolTipText()
	 */
	public String getToolTipText()
	{
		return "Select filename" ;
	}
	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getDBTypeCode()
	 */
	public char getDBTypeCode()
	{
		// Upper-case 'F', as distinct from FileParameter's lower-case 'f'.
		return 'F';
	}
	
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.instruments.Parameter#verifyValue(java.lang.String)
	 */
	public boolean verifyValue(String value)
	{
		if (value.equals("NODEFAULT"))
			return false;
		else
		{
			// The file must already exist and be readable at verification time, so a name for a
			// file not yet written is rejected. Relative names resolve against the working
			// directory.
			File f = new File(value);
			if (!f.exists())
			{
				return false;
			}
			else
			{
				if (!f.canRead())
				{
					return false;
				}
				else
				{
					return true;
				}
			}
		}					
	}
}
