package org.renvivel.ohs.instruments;

/** Represents a parameter that is of 'file' type. This type represents a input/output file.
 */
public class FileParameter extends Parameter
{

	/** Comment for <code>serialVersionUID</code> */
	static final long serialVersionUID = -6979095492039942596L;

	/**
	 * Constructor for FileParameter
	 * @param pMeta Parameter definition
	 */
	public FileParameter(ParamMetaData pMeta)
	{
		super(pMeta);
	}

	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getToolTipText()
	 */
	public String getToolTipText()
	{
		// The text spans two lines, one for each mouse action.
		return "<Left Mouse Click> to Select file\n<Shift-Left Mouse Click> to Save file" ;
	}
	/**
	 * @see org.renvivel.ohs.instruments.ParameterField#getDBTypeCode()
	 */
	public char getDBTypeCode()
	{
		// Lower-case 'f' keeps this type apart from FilenameParameter's upper-case 'F'.
		return 'f';
	}
	
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.instruments.Parameter#verifyValue(java.lang.String)
	 */
	public boolean verifyValue(String value)
	{
		// a FILE must be entered 
		if (value.equals("NODEFAULT"))
			return false;
		else
			return true;
	}
	
}
