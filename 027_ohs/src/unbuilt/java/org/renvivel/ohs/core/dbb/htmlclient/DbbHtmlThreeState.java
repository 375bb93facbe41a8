/*
 * A sort-direction widget bound to one SQL chunk, drawn as a label cell and three radio buttons
 * sharing the widget's name, with "none" preselected. set() maps the submitted choice to the
 * chunk's operator and active flag, and rejects any other text.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

public class DbbHtmlThreeState extends DbbHtmlWidget {
    public static final String cvsID_ = "$Id: DbbHtmlThreeState.java,v 1.2 2006-03-07 10:29:04 devuser1 Exp $";
    public DbbHtmlThreeState(DbbSqlChunk chunk)
    {
        // Uses the chunk's own label; chunk must be non-null.
        this(chunk.getLabel(), chunk);
    }

    public DbbHtmlThreeState(String labeltext, DbbSqlChunk chunk)
    {
        super(labeltext, chunk);
        // "none" matches the radio button rendered as CHECKED.
        setDefault("none");
    }

    /**
     * Emits four cells: the label, then the none, ascending and descending radios, each on its own
     * indented line.
     */
    public String render(int indentLevel)
    {
        String name = getName();
        
        StringBuffer sb = new StringBuffer();
        sb.append(indentSpaces(indentLevel))
          .append("<td>")
          .append(getLabel())
          .append("</td>\n")
          
          .append(indentSpaces(indentLevel))
          .append("<td>")
          .append("<input type=\"radio\" value=\"none\"       name=\"")
          .append(name)
          .append("\" CHECKED> none")
          .append("</td>\n")

          .append(indentSpaces(indentLevel))
          .append("<td>")
          .append("<input type=\"radio\" value=\"ascending\"  name=\"")
          .append(name)
          .append("\"> ascending")
          .append("</td>\n")

          .append(indentSpaces(indentLevel))
          .append("<td>")
          .append("<input type=\"radio\" value=\"descending\" name=\"")
          .append(name)
          .append("\"> descending")
          .append("</td>\n")
          ;

        return sb.toString();
    }

    public void set(String val)
    {
    	// Lowercasing lets "ASCENDING" match too; a null val throws NullPointerException here.
    	String v = val.toLowerCase();
        DbbSqlChunk c = getSqlChunk();
        if (v.equals("ascending")) {
            c.setOperator(DbbHtmlWidget.OP_ASC);
            c.setActive(true);
        }
        else if (v.equals("descending")) {
            c.setOperator(DbbHtmlWidget.OP_DESC);
            c.setActive(true);
        }
        else if (v.equals("none")) {
            // "none" clears the operator and deactivates the chunk.
            c.setOperator(null);
            c.setActive(false);            
        }
        else {
            // Any other text throws before value_ is touched, so the previous value stays.
            throw new RuntimeException("Invalid value: '"+val+"'");
        }
            
        // Stores the lowercased form, not the raw input.
        value_ = v;
    }

}
