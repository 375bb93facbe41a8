/*
 * A Parameter for file values with type code 'f' that accepts any value except the literal
 * "NODEFAULT".
 */
package org.renvivel.ohs.instruments;

public class FileParameter extends Parameter {

	static final long serialVersionUID = -6979095492039942596L;

	public FileParameter(ParamMetaData pMeta)
	{  	
		super(pMeta);
	}

    @Override
    public String getToolTipText()
    {
      return "<Left Mouse Click> to Select file\n"+"<Shift-Left Mouse Click> to Save file";
    }
    @Override
    public char getDBTypeCode()
    {
      return "f".charAt(0); 
    }
	
    @Override
    public boolean verifyValue(String value)
    {
	    // A null value throws NullPointerException, while an empty string passes.
	    if (value.equals("NODEFAULT")) 
        {
            return false;
        } 
        else 
        {
            return true;
        }
    }
}
