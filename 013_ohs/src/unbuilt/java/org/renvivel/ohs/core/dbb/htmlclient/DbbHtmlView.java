/*
 * Lays out HTML panels in a border-style table and builds an SQL query from the panels that stand
 * for columns, row filters and sort order. The set*Panel methods remember each role panel and, if
 * it is visible, file it under north, south, east or west through addPanel. render walks these
 * four lists to emit nested tables. getQueryChunks asks each role panel for its active chunks from
 * the servlet request, and runQuery hands the assembled chunks to the engine given at
 * construction. Layout and query roles are kept apart, so a panel can feed the query without being
 * shown.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;

public class DbbHtmlView {

  public static final String cvsID_ = "$Id: DbbHtmlView.java,v 1.1 2004/02/17 11:16:25 devuser Exp $";

  /**
   * Written into the border attribute of every table render emits, so 0 draws the layout tables
   * without borders.
   */
  private static final int TABLEBORDER = 0;
  private int cols = -1;

  protected DbbHtmlPanel columnsPanel_ = null;
  /**
   * Panels of each region in the order they were added; render emits them in that same order.
   */
  private List north = null;
  private List south = null;
  private List east = null;
  private List west = null;
  protected DbbHtmlPanel sortPanel_ = null;
  private DbbSqlEngine sqlEngine_;
  protected DbbHtmlPanel wherePanel_ = null;

  /**
   * The engine receives every query built by runQuery. The four region lists start empty, so
   * render already works before any panel is set.
   */
  public DbbHtmlView(DbbSqlEngine sqlEngine) {
    sqlEngine_ = sqlEngine;

    this.north = new ArrayList();
    this.south = new ArrayList();
    this.east = new ArrayList();
    this.west = new ArrayList();
  }

  public DbbHtmlPanel getColumnsPanel() {
    return columnsPanel_;
  }

  public DbbHtmlPanel getSortPanel() {
    return sortPanel_;
  }

  public DbbHtmlPanel getWherePanel() {
    return wherePanel_;
  }

  public String render() {
    return render(0);
  }

  /**
   * Emits one outer table of three rows: the north panels side by side in the first, a west cell
   * and an east cell in the second, and the south panels in the third. indentSpaces gives two
   * spaces per level, so with indentLevel 1 the outer tag gets 2 spaces and ind4 gets 10. An empty
   * region still writes its row or nested table, only with no cells in it.
   */
  public String render(int indentLevel) {
    String ind0 = DbbHtmlWidget.indentSpaces(indentLevel);
    String ind1 = DbbHtmlWidget.indentSpaces(indentLevel+1);
    String ind2 = DbbHtmlWidget.indentSpaces(indentLevel+2);
    String ind3 = DbbHtmlWidget.indentSpaces(indentLevel+3);
    String ind4 = DbbHtmlWidget.indentSpaces(indentLevel+4);

    StringBuffer sb = new StringBuffer();
    DbbHtmlPanel panel = null;
    Iterator panels = null;
    sb.append(ind0).append("<table border=\"").append(TABLEBORDER).append("\">\n");

    sb.append(ind1).append("<tr> <!-- North -->\n");
    panels = north.iterator();
    while (panels.hasNext()) {
      panel = (DbbHtmlPanel)panels.next();
      // colspan 2 lets each north panel span both the west and the east cell of the middle row.
      sb.append(ind2).append("<td colspan=\"2\">\n");
      // The panel sits inside a td written at ind2, so it is rendered three levels deeper than the
      // outer table.
      sb.append(panel.render(indentLevel+3));
      sb.append(ind2).append("</td>\n");
    }
    sb.append(ind1).append("</tr> <!-- North -->\n");

    sb.append(ind1).append("<tr> <!-- East & West -->\n");

    sb.append(ind2).append("<td> <!-- West -->\n");
    sb.append(ind3).append("<table border=\"").append(TABLEBORDER).append("\">\n");
    // West panels stack vertically in a nested table, one row each, and render five levels in
    // because their cell is written at ind4.
    panels = west.iterator();
    while (panels.hasNext()) {
      panel = (DbbHtmlPanel)panels.next();
      sb.append(ind4).append("<tr><td>\n");
      sb.append(panel.render(indentLevel+5));
      sb.append(ind4).append("</td></tr>\n");
    }
    sb.append(ind3).append("</table>\n");
    sb.append(ind2).append("</td> <!-- West -->\n");

    sb.append(ind2).append("<td> <!-- East -->\n");
    sb.append(ind3).append("<table border=\"").append(TABLEBORDER).append("\">\n");
    panels = east.iterator();
    while (panels.hasNext()) {
      panel = (DbbHtmlPanel)panels.next();
      sb.append(ind4).append("<tr><td>\n");
      sb.append(panel.render(indentLevel+5));
      sb.append(ind4).append("</td></tr>\n");
    }
    sb.append(ind3).append("</table>\n");
    sb.append(ind2).append("</td> <!-- East -->\n");

    sb.append(ind1).append("</tr> <!-- East & West -->\n");

    sb.append(ind1).append("<tr> <!-- South -->\n");
    panels = south.iterator();
    while (panels.hasNext()) {
      panel = (DbbHtmlPanel)panels.next();
      sb.append(ind2).append("<td colspan=\"2\">\n");
      sb.append(panel.render(indentLevel+3));
      sb.append(ind2).append("</td>\n");
    }
    sb.append(ind1).append("</tr> <!-- South -->\n");

    sb.append(ind0).append("</table>\n");
    return sb.toString();
  }

  public void setColumnsPanel(DbbHtmlPanel panel, String position) {
    setColumnsPanel(panel, position, true, -1, -1);
  }

  public void setColumnsPanel(DbbHtmlPanel panel, String position,
                              boolean visible) {
    setColumnsPanel(panel, position, visible, -1, -1);
  }

  /**
   * The field is set before addPanel runs, so the panel drives the query even when visible is
   * false, and it stays set even if position is rejected. Calling this again replaces the query
   * panel but leaves the earlier panel in its layout list.
   */
  public void setColumnsPanel(DbbHtmlPanel panel, String position,
                              boolean visible,
                              int x,
                              int y) {
    columnsPanel_ = panel;
    addPanel(panel, position, visible);
  }

  public void setSortPanel(DbbHtmlPanel panel, String position) {
    setSortPanel(panel, position, true, -1, -1);
  }

  public void setSortPanel(DbbHtmlPanel panel, String position,
                           boolean visible) {
    setSortPanel(panel, position, visible, -1, -1);
  }

  public void setSortPanel(DbbHtmlPanel panel, String position,
                           boolean visible,
                           int x,
                           int y) {
    sortPanel_ = panel;
    addPanel(panel, position, visible);
  }

  public void setWherePanel(DbbHtmlPanel panel, String position) {
    setWherePanel(panel, position, true, -1, -1);
  }

  public void setWherePanel(DbbHtmlPanel panel, String position,
                            boolean visible) {
    setWherePanel(panel, position, visible, -1, -1);
  }

  public void setWherePanel(DbbHtmlPanel panel, String position,
                            boolean visible,
                            int x,
                            int y) {
    wherePanel_ = panel;
    addPanel(panel, position, visible);
  }

  /**
   * Only the first letter of position counts, without regard to case: "north", "N" and "nx" all go
   * north, while "center" throws IllegalArgumentException. An empty string fails in substring
   * before that check is reached. Invisible panels are not filed anywhere, so render leaves them
   * out.
   */
  private void addPanel(DbbHtmlPanel panel, String position,
                        boolean visible) {
    if (! visible) { return; }
    String p = position.toUpperCase().substring(0,1);
    if (p.equals("N")) {
      north.add(panel);
    }
    else if (p.equals("S")) {
      south.add(panel);
    }
    else if (p.equals("E")) {
      east.add(panel);
    }
    else if (p.equals("W")) {
      west.add(panel);
    }
    else {
      throw
          new IllegalArgumentException("position=\"" + position +
                                       "\", should be one of NSEW.");
    }
  }

  /**
   * The columns and sort parts take the active chunks of their panels as they are, while the where
   * panel's chunks are appended to the row conditions. A role with no panel leaves that part as a
   * new DbbSqlQueryChunks has it.
   */
  protected DbbSqlQueryChunks getQueryChunks(HttpServletRequest req) {
    DbbSqlQueryChunks query_chunks = new DbbSqlQueryChunks();
    DbbSqlChunk[] t;

    if (columnsPanel_ != null) {
      t = columnsPanel_.getActiveChunks(req);
      query_chunks.columns = t;
    }

    if (wherePanel_ != null) {
      t = wherePanel_.getActiveChunks(req);
      query_chunks.appendRows(t);
    }

    if (sortPanel_ != null) {
      t = sortPanel_.getActiveChunks(req);
      query_chunks.sort = t;
    }

    return query_chunks;
  }

  public DbbQuery runQuery(HttpServletRequest req)

      throws RemoteException, SQLException, MalformedURLException,
      NotBoundException {
    // Builds the chunks from this request and leaves any retry or remote handling to the engine.
    return sqlEngine_.startQuery(getQueryChunks(req));
  }

}
