package org.renvivel.ohs.core.dbb.htmlclient;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class representing HTML multi selection box for boolean keywords.
 *
 */

public class DbbHtmlMultiBox extends DbbHtmlWidget {
  public static final String cvsID_ = "$Id: DbbHtmlMultiBox.java,v 1.4 2004/04/14 12:45:41 asmith Exp $";


  private Object[] dbArray_ = new Object[0];


  /**
   * Constructor, taking a label and a DbbSqlChunk as the arguments.
   *
   * @param labeltext   the label text for this field
   * @param chunk       the chunk attached to this widget
   */
  public DbbHtmlMultiBox(String labeltext, DbbSqlChunk chunk) {
    super(labeltext, chunk);
    setDefault("");
  }
   
  public DbbHtmlMultiBox(String labletext, DbbSqlChunk chunk, Object[] items) {
    this(labletext, chunk);
    // Only this constructor supplies items for dbArray_; render() reads its length.
    dbArray_ = items;
  }

  public String render(int indentLevel) {
    // One extra row for the blank option: 3 items give a list 4 rows tall.
    int size = dbArray_.length +1;
    String name = getName();

    StringBuffer sb = new StringBuffer();
    sb.append(DbbHtmlWidget.indentSpaces(indentLevel)).append("<td>")
                                                      .append(getLabel())
                                                      .append("</td>\n");

    sb.append(DbbHtmlWidget.indentSpaces(indentLevel)).append("<td>")
      .append("<select name=")
      .append(name)
      .append(" multiple size=")
      .append(size).append("\">\n");

        sb.append("<option value=\"").append("\"Empty\"").append("\">").append(" ").append("\n"); //used as an empty default value


	if(dbArray_.length > 0) {
	  for (int i=0; i<dbArray_.length; i++) {
	   String value = (String) dbArray_[i];    
	   sb.append("<option value=\"")
	     .append(value)
	     .append("\">")
	     .append(value)
	     .append("\n")
	     ;
	  }
       }    
 
    sb.append("</select>\n")
      .append("</td>\n");



    return sb.toString();
  }

  public void set(String val) {
    boolean active = false;

    stdlog_.debug("Set multibox to value " + val);

    // Unlike the combo box, null is accepted here. Null or empty deactivates the chunk, and the
    // value is still stored.
    if ((val != null) && (val.length() > 0)) active = true;

    DbbSqlChunk c = getSqlChunk();
    c.setActive(active);
    c.setValue(val);

    value_ = val;

  }


}
