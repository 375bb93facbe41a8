package org.renvivel.ohs.core.dbb.htmlclient;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Class representing a panel of DbbHtmlWidget entries
 * organised in rows and columns.
 *
 */

public class DbbHtmlPanel {
  public static final int MAXROWS = 10;
  private static final String rcsid = "$Id: DbbHtmlPanel.java,v 1.2 2004/04/13 14:46:00 bjones Exp $";
  protected static Logger stdlog_ = Logger.getLogger(org.renvivel.ohs.core.dbb.htmlclient.DbbHtmlPanel.class);

  /**
   * Both dimensions are fixed by the constructor. The grid never grows, so addWidget rejects
   * positions outside it.
   */
  protected int cols_ = -1;
  private int rows_ = -1;
  private int currentCol_ = 0;
  private int currentRow_ = 0;
  /**
   * Highest row that has ever held a widget. It stays -1 until the first add, and while it is -1
   * render() emits no rows.
   */
  protected int maxRow_ = -1;

  protected DbbHtmlWidget[][] grid = null;

  private String title_ = null;

  /**
   * Create a panel with default number of rows.
   * @param  title   the panel title as displayed in GUI
   * @param  cols    number of columns in panel
   * @see DbbHtmlPanel#MAXROWS
   */
  public DbbHtmlPanel(String title, int cols) {
    this(title, MAXROWS, cols);
  }


  /**
   * Create a panel with given number of rows and columns.
   * @param  title   the panel title as displayed in GUI
   * @param  rows    number of rows in panel
   * @param  cols    number of columns in panel
   */
  public DbbHtmlPanel(String title, int rows, int cols) {
    cols_ = cols;
    rows_ = rows;
    title_ = title;
    grid = new DbbHtmlWidget[rows][cols];
  }


  /**
   * Add a widget in next position.
   * Raise exception if too many entries.
   */
  public void addWidget(DbbHtmlWidget w) {
    // Fills row by row. With 3 columns, successive adds land at (0,0), (0,1), (0,2), then (1,0).
    addWidget(w, currentRow_, currentCol_);
    ++currentCol_;
    if (currentCol_ >= cols_) {
      currentCol_ = 0;
      ++currentRow_;
    }
  }


  /**
   * Add a widget, specifying whether to start new line or not.
   * @param w the widget to be added in next position
   * @param new_row if true, this will be the first element of a new row
   */
  public void addWidget(DbbHtmlWidget w, boolean new_row) {
    // Always advances one row. If the previous add had just wrapped, this leaves a fully empty
    // row, which renders as placeholder cells.
    if (new_row) {
      currentCol_ = 0;
      ++currentRow_;
    }
    addWidget(w);
  }


  /**
   * Add a widget in given position, replacing any entry already present.
   * Raise exception if invalid row/col.
   */
  public void addWidget(DbbHtmlWidget w, int row, int col) {
    // Only upper bounds are checked. A negative row or column fails at the array access instead.
    if (row >= rows_) throw new IllegalArgumentException("Arg row ("+row+") too large, should be < "+rows_);
    if (col >= cols_) throw new IllegalArgumentException("Arg col ("+col+") too large, should be < "+cols_);
    grid[row][col] = w;
    if (row > maxRow_) maxRow_ = row;
  }


  /**
   * Return array of all non-null Widgets.
   * @return array of widgets, empty if no widgets are present
   */
  public DbbHtmlWidget[] getAllWidgets() {
    Vector v = new Vector();
    for (int r=0; r < rows_; ++r) {
      for (int c=0; c < cols_; ++c) {
	DbbHtmlWidget w = grid[r][c];
	if (w != null) v.add(w);
      }
    }
    int len = v.size();
    DbbHtmlWidget[] ret = new DbbHtmlWidget[len];
    v.copyInto(ret);
    return ret;
  }

  public String getTitle() { return title_; }

  //----------------------
  //----- HTML rendering
  //----------------------
  public String render() {
    return render(0);
  }

  public String render(int indentLevel) {
    String ind0 = DbbHtmlWidget.indentSpaces(indentLevel);
    String ind1 = DbbHtmlWidget.indentSpaces(indentLevel+1);
    String ind2 = DbbHtmlWidget.indentSpaces(indentLevel+2);

    StringBuffer sb = new StringBuffer();
    sb.append(ind0).append("<table>\n");

    if (getTitle() != null) sb.append(ind1).append("<caption>").append(getTitle()).append("</caption>\n");

    // Rows past maxRow_ are left out. Gaps in rendered rows get a two-column placeholder, because
    // each widget renders a label cell and a control cell.
    for (int i=0; i <= maxRow_; ++i) {
      sb.append(ind1).append("<tr>\n");
      for (int j=0; j < cols_; ++j) {
	if (grid[i][j] != null)
	  sb.append(grid[i][j].render(indentLevel+2));
	else
	  sb.append(ind2).append("<td colspan=\"2\"><br></td>\n");
      }
      sb.append(ind1).append("</tr>\n");
    }

    sb.append(ind0).append("</table>\n");
    return sb.toString();
  }


  /**
   * Return list of DbbSqlChunks which are currently active in this panel:
   * look for HTTP params matching any of the widget names, and if match found
   * then call set on the corresponding DbbHtmlWidget with the param value.
   * @param req the HTTP request containing the parameters
   * @return array of DbbSqlChunks which are active in this panel
   */
  public DbbSqlChunk[] getActiveChunks(HttpServletRequest req) {
    Vector v = new Vector();
    DbbHtmlWidget w = null;
    for (int i=0; i < rows_; ++i) {
      for (int j=0; j < cols_; ++j) {
	if (grid[i][j] != null) {
	  w = grid[i][j];
	  String wname = w.getName();

	  // The parameter names are scanned again for each widget, and only the first matching name is
	  // used.
	  Enumeration pnames = req.getParameterNames();
	  stdlog_.debug(">>> wname: " + wname);

	  while(pnames.hasMoreElements()) {
	    String pname = (String) pnames.nextElement();
	    stdlog_.debug("      pname: " + pname);
	    if (pname.equals(wname)) {
	      // For a multi-valued parameter the servlet API returns only the first value.
	      String value = req.getParameter(pname);
	      stdlog_.debug("        value: '" + value + "'");
	      w.set(value);
	      DbbSqlChunk c = w.getSqlChunk();
	      // A widget with no matching parameter is not set at all, so an unchecked checkbox keeps
	      // its previous state and its chunk is not returned.
	      if (c.isActive()) v.add(c);
	      stdlog_.debug(">>> active: " + c);
	      break;
	    }
	  }


	}
      }
    }
    // Chunks come back in row-major grid order.
    DbbSqlChunk[] t = (DbbSqlChunk[]) v.toArray(new DbbSqlChunk[0]);
    return t;
  }


}
