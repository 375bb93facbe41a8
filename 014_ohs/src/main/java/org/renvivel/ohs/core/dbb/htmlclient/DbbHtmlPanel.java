package org.renvivel.ohs.core.dbb.htmlclient;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
   A panel is a two-dim grid of DbbHtmlWidgets. Text fields are
   rendered just as text fields, but other fields (checkboxes,
   threestates) are rendered with as much columns as they need.  Note
   that the panel does not know anything about groups of panels.
*/
public class DbbHtmlPanel {

  protected static Logger stdlog_ = Logger.getLogger(DbbHtmlPanel.class);

  public static final int MAXROWS = 10;

  // Number of columns that the panel will have. Could be dynamic, but
  // would make life complicated.
  protected int cols_ = -1;

  // Number of rows. Default value: MAXROWS
  private int rows_ = -1;

  /**
   * Cursor for sequential placement; only the one- and two-argument addWidget forms move it.
   */
  private int currentCol_ = 0;

  private int currentRow_ = 0;

  /**
   * Highest row holding a widget; render stops there. -1 means nothing was added, so render emits
   * only the table and caption.
   */
  protected int maxRow_ = -1;

  // Save all widgets here. Whenever user didn't make any choice,
  // there will be null values on some array entries.
  protected DbbHtmlWidget[][] grid = null;

  // Title of the panel
  private String title_ = null;

  private String dbbPanelType_ = null;

  /**
     Construct a panel with a user defined maximum number of columns
     and MAXROWS rows
  */
  public DbbHtmlPanel(String title, int cols) {
    this(title, MAXROWS, cols);
  }


  /**
     Construct a panel with user defined maximum numbers of columns
     and rows
  */
  public DbbHtmlPanel(String title, int rows, int cols) {
    cols_ = cols;
    rows_ = rows;
    title_ = title;
    // The grid size is fixed here; later placements outside it throw.
    grid = new DbbHtmlWidget[rows][cols];
  }

  /** Add next widget; place into subsequent cells and wrap to next
       line upon reaching the last column. */
  public void addWidget(DbbHtmlWidget w) {
    // The cursor moves only after placement succeeds, so a rejected row leaves it unchanged.
    addWidget(w, currentRow_, currentCol_);
    currentCol_++;
    // Example with cols_=2: after placing at (0,1) the cursor moves to (1,0).
    if(currentCol_ >= cols_) {
      currentCol_ = 0;
      currentRow_ ++;
    }
  }

  /** Add next widget; place into subsequent cells and wrap to next
      line upon reaching the last column or in case new_row = true. */
  public void addWidget(DbbHtmlWidget w, boolean new_row) {
    // If the cursor already wrapped to column 0, new_row=true skips a whole row, leaving it empty.
    if(new_row) {
      currentCol_ = 0;
      currentRow_ ++;
    }
    addWidget(w);
  }


  /** Add a new DbbHtmlWidget at position row,col. The indices start
       with zero. */
  public void addWidget(DbbHtmlWidget w, int row, int col) {
    // Only upper bounds are checked; a negative index fails with ArrayIndexOutOfBoundsException
    // from the array access.
    if(row >= rows_) {
      throw new IllegalArgumentException("Arg row (" + row + ") "
                                         + "too large, should be < " + rows_);
    }
    if(col >= cols_) {
      throw new IllegalArgumentException("Arg col (" + col + ") "
                                         + "too large, should be < " + cols_);
    }
    // Any widget already in this cell is replaced silently.
    grid[row][col] = w;
    if(row > maxRow_) {
      maxRow_ = row;
    }
  }

  /** Get a reference array to all widgets, in row-major order of the
   * grid; empty cells are skipped.  */
  public DbbHtmlWidget[] getAllWidgets() {
    Vector<DbbHtmlWidget> v = new Vector<DbbHtmlWidget>();
    for (int r=0; r<this.rows_; r++) {
      for (int c=0; c<this.cols_; c++) {
        DbbHtmlWidget w = (this.grid)[r][c];
        if ( w != null ) {
          v.add(w);
        }
      }
    }

    int len = v.size();
    DbbHtmlWidget[] ret = new DbbHtmlWidget[len];
    v.copyInto(ret);
    return ret;
  }

  public String getTitle() {
    return title_;
  }

  /** Delegate to method render(int). */
  public String render() {
    return render(0);
  }
  
  /** Render the complete panel and return it as String. Example: (for a panel 
   * with 2 columns and 3 rows):
   * <PRE>
   * indentationLevel = 0
   * <table>
   *   <tr>
   *     <td></td><td></td><td></td><td></td>
   *   </tr>
   *   <tr>
   *     <td></td><td></td><td></td><td></td>
   *   </tr>
   *   <tr>
   *     <td></td><td></td><td></td><td></td>
   *   </tr>
   * </table>
   * </PRE>
  */
  public String render(int indentLevel) {
 	String ind0 = DbbHtmlWidget.indentSpaces(indentLevel);
 	String ind1 = DbbHtmlWidget.indentSpaces(indentLevel+1);
 	String ind2 = DbbHtmlWidget.indentSpaces(indentLevel+2);
    StringBuffer sb = new StringBuffer();

    sb.append(ind0).append("<table>\n");

    if (getTitle() != null) {
      sb.append(ind1).append("<caption>").append(getTitle()).
          append("</caption>\n");
    }

    // Rows after maxRow_ are not emitted; within a row every column is.
    for(int i=0; i<=maxRow_; i++) {
      sb.append(ind1).append("<tr>\n");
      for(int j=0; j<cols_; j++) {
        if(grid[i][j] != null) {
          sb.append(grid[i][j].render(indentLevel+2));
        }
        else {
          // An empty cell spans two columns, matching the label-plus-input pair of text fields and
          // checkboxes.
          sb.append(ind2).append("<td colspan=\"2\"><br></td>\n");
        }
      }
      sb.append(ind1).append("</tr>\n");
    }

    sb.append(ind0).append("</table>\n");
    return sb.toString();
  }

  /** Form value comes in from outside. Process all widgets of this panel,
      and extract the active SQL chunks. Note that strange things can
      happen when at the same time, a sort panel and some other stuff is
      used. There could be 'mixed SQL'. */
  public DbbSqlChunk[] getActiveChunks(HttpServletRequest req) {
    Vector<DbbSqlChunk> v = new Vector<DbbSqlChunk>();

    // A widget is set only if a request parameter has exactly its name. An unchecked checkbox
    // sends no parameter, so its chunk is neither reset nor returned.
    for(int i=0; i<rows_; i++) {
      for(int j=0; j<cols_; j++) {
        if(this.grid[i][j] != null) {
          DbbHtmlWidget w = this.grid[i][j];
          String wname = w.getName();
          // Fetched anew per widget because an Enumeration can be traversed only once.
          Enumeration<?> pnames = req.getParameterNames();
          stdlog_.debug(">>> wname: " + wname);
          while(pnames.hasMoreElements()) {
            String pname = (String)pnames.nextElement();
            stdlog_.debug("      pname: " + pname);
            if(pname.equals(wname)) {
              String value = req.getParameter(pname);
              stdlog_.debug("        value: '" + value + "'");
              // set can throw RuntimeException for values a widget rejects; it propagates out of
              // this method.
              w.set(value);
              DbbSqlChunk c = w.getSqlChunk();
              if(c.isActive()) {
                v.add(c);
              }
              stdlog_.debug(">>> active: " + c);
              // Only the first matching parameter name is used.
              break;
            }
          }
        }
      }
    }

    // Chunks come back in row-major grid order.
    DbbSqlChunk[] t = v.toArray(new DbbSqlChunk[0]);
    return t;
  }


  public void setType(String type) {
      dbbPanelType_ = type;
  }

  public String getType() {
      return dbbPanelType_;
  }
}
