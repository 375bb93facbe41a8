/*
 * A labelled text input bound to one SQL chunk. Construction pushes the case-sensitivity flag into
 * the chunk. render() emits a label cell and an empty text input named by getName(). set() copies
 * the submitted text into the chunk and into value_, and marks the chunk active only when the text
 * is non-empty.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

public class DbbHtmlTextField extends DbbHtmlWidget {

	
	
	/**
	 * This member stores the case sensitivity of the associated attribut
	 */
	private boolean isCaseSensitive = false;
	
	/**
	 * The Column Size attribute of HTML textbox
	 */
	public static final int COLUMNSIZE = 15;
	
	public static final String cvsID_ = "$Id: DbbHtmlTextField.java,v 1.5 2006-03-07 10:29:04 devuser1 Exp $";
	
	/**
	 * constructor
	 * @param chunk
	 */
	public DbbHtmlTextField (DbbSqlChunk chunk)
	{
        // Takes the label from the chunk and defaults to case-sensitive; chunk must be non-null,
        // because getLabel() runs before any other setup.
        this(chunk.getLabel(), chunk, true);
	}
	
	/**
	 * constructor
	 * @param labeltext
	 * @param chunk
	 */
	public DbbHtmlTextField(String labeltext, DbbSqlChunk chunk)
	{
        this(labeltext, chunk, true);
        setDefault("");
	}

	/**
	 * constructor
	 * @param labeltext
	 * @param chunk
	 * @param caseSensitive
	 */
	public DbbHtmlTextField(String labeltext, DbbSqlChunk chunk, boolean caseSensitive)
	{
        super(labeltext, chunk);
        setDefault("");
        this.isCaseSensitive = caseSensitive;		
        
        // Copies the flag into the chunk so that the SQL side matches the widget.
        setCaseSensitive(chunk, caseSensitive);
	}

	/**
	 * For label "Name" and name "q" this gives `<td align="right"> Name </td>` and `<td> <input
	 * type="text" name="q"> </td>`, each indented and newline-ended; no value attribute is
	 * written.
	 */
	public String render(int indentLevel)
    {
        String name = getName();
        
        StringBuffer sb = new StringBuffer();
        sb.append(indentSpaces(indentLevel))
          .append("<td align=\"right\"> ")
          .append(getLabel())
          .append(" </td>\n")
          .append(indentSpaces(indentLevel))
          .append("<td> ")
          .append("<input type=\"text\" name=\"")
          .append(name)
          .append("\">")
          .append(" </td>\n");

        return sb.toString();
    }

    public void set(String val)
    {
        boolean active = false;
        // Null or "" leaves the chunk inactive, but the value, even null, is still stored.
        if (val != null && val.length() > 0)
            active = true;
        DbbSqlChunk c = getSqlChunk();
        c.setActive(active);
        c.setValue(val);
        value_ = val;
    }
    
    protected void setCaseSensitive(DbbSqlChunk chunk, boolean isCaseSensitive)
    {    	
    	this.isCaseSensitive = isCaseSensitive;    	
    	chunk.setCaseSensitive(isCaseSensitive);
    }
}
