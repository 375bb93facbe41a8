/*
 * Renders a sort panel as an HTML table with a fixed header row, then the widget rows from the
 * parent's grid, which addWidget fills and which sets maxRow_.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

public class DbbHtmlSortPanel extends DbbHtmlPanel {

  public DbbHtmlSortPanel(String title, int cols) {
    super(title, cols);
  }


  public DbbHtmlSortPanel(String title, int rows, int cols) {
    super(title, rows, cols);
  }


  public String render(int indentLevel) {
    String ind0 = DbbHtmlWidget.indentSpaces(indentLevel);
    String ind1 = DbbHtmlWidget.indentSpaces(indentLevel+1);
    String ind2 = DbbHtmlWidget.indentSpaces(indentLevel+2);

    StringBuffer sb = new StringBuffer();
    sb.append(ind0).append("<table>\n");

    if (getTitle() != null) sb.append(ind1).append("<caption>").append(getTitle()).append("</caption>\n");

    // Special: fixed column headers
    sb.append(ind1).append("<tr>\n");
    // Four header cells line up with a widget that renders a label cell and three radio cells, as
    // DbbHtmlThreeState does.
    sb.append(ind2).append("<th class='sort'>&nbsp;</th>");
    sb.append(ind2).append("<th class='sort'>None</th>");
    sb.append(ind2).append("<th class='sort'>Asc</th>");
    sb.append(ind2).append("<th class='sort'>Desc</th>");
    sb.append(ind1).append("</tr>\n");

    // Print the rows
    for (int i=0; i <= maxRow_; ++i) {
      sb.append(ind1).append("<tr>\n");
      for (int j=0; j < cols_; ++j) {
	if (grid[i][j] != null)
	  sb.append(grid[i][j].render(indentLevel+2));
	else {
	  // The parent pads empty cells; here any empty cell up to maxRow_ throws, so every column of
	  // each used row must hold a widget.
	  String msg = "Empty grid element [" + i + "," + j + "] in Sort Panel";
	  throw new RuntimeException(msg);
	}
      }
      sb.append(ind1).append("</tr>\n");
    }

    sb.append(ind0).append("</table>\n");
    return sb.toString();
  }



}
