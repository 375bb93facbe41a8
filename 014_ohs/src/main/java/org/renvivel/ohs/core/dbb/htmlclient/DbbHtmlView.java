/*
 * Lays out HTML panels in a border-style table and turns its columns, where and sort panels into
 * SQL query chunks that drive paged database queries. The set*Panel methods record a panel's role
 * and place it in one of four position lists (north, south, east, west), which render walks to
 * build nested tables. runQuery builds positioning, fetching and counting SQL from the request,
 * creates a new paginator, and moves to the requested page. moveToPage and getPagingInformation
 * depend on the paginator and SQL strings that runQuery stores, so runQuery must run first. The
 * query methods cast the engine to DbbSqlEngineImpl, so any other engine type throws
 * ClassCastException.
 */
package org.renvivel.ohs.core.dbb.htmlclient;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.renvivel.ohs.core.dbb.client.BasicPaginationOpt;
import org.renvivel.ohs.core.dbb.client.DbbSqlPagingInfo;
import org.renvivel.ohs.core.dbb.client.Paginator;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngineImpl;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryResult;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * This class is used to put together a view - a particular grouping of
 * columns, search, and sort panels. The view renders itself as an HTML
 * table.
 *
 * This is a non final class, you can subclass it if you want to modify
 * the rendering of the panels on the html page.
 */
public class DbbHtmlView
{
    public static final String cvsID_ = "$Id: DbbHtmlView.java 152184 2013-10-28 17:51:38Z jdoe $";	

    /**
     * Used both for the outer table and for the inner west and east tables, so one change alters
     * every border.
     */
    private static final int TABLEBORDER = 0; /* border="0" on the main table */
    
    /**
     * Stays -1 until a caller uses setItemsCount; nothing else in this class reads or updates it.
     */
    private int itemsCount = -1;

    /**
     * The columns, sort and where panels are each held by role for query building, in addition to
     * sitting in a position list for rendering.
     */
    protected DbbHtmlPanel columnsPanel_ = null;
    
    /**
     * Each list holds only visible panels, in the order they were added, and render emits them in
     * that order.
     */
    private List<DbbHtmlPanel> north = null;
    private List<DbbHtmlPanel> south = null;
    private List<DbbHtmlPanel> east  = null;
    private List<DbbHtmlPanel> west  = null;
    
    protected DbbHtmlPanel sortPanel_ = null;
    private DbbSqlEngine sqlEngine_;
    protected DbbHtmlPanel wherePanel_ = null;
    
    /**
     * Shared paging state: runQuery stores the SQL strings here, moveToPage adds page number, size
     * and column details, and getPagingInformation reads the counting SQL back.
     */
    private DbbSqlPagingInfo sqlPagingInfo = new DbbSqlPagingInfo();
    
    /**
     * Null until runQuery creates it, so calling moveToPage first throws NullPointerException.
     */
    private Paginator paginator = null;

	/**
	 * Copied from the paginator after every page move.
	 */
	private boolean isReversed;
    
	/**
     * Constructor.
     */
    public DbbHtmlView(DbbSqlEngine sqlEngine)
    {
        super();
        sqlEngine_ = sqlEngine;
        
        north = new ArrayList<DbbHtmlPanel>();
        south = new ArrayList<DbbHtmlPanel>();
        east  = new ArrayList<DbbHtmlPanel>();
        west  = new ArrayList<DbbHtmlPanel>();
    }

    public DbbHtmlPanel getColumnsPanel()
    {
        return columnsPanel_;
    }

    public DbbHtmlPanel getSortPanel()
    {
        return sortPanel_;
    }
    
    public DbbHtmlPanel getWherePanel()
    {
        return wherePanel_;
    }

    /**
     * Render the view as an HTML <table></table>, no line indenting.
     */
    public String render()
    {
        return render(0);
    }

    /**
     * Render the indenting html.
     */
    public String render(int indentLevel)
    {
        // indentSpaces gives INDENTSPACES (two) spaces per level, so with indentLevel 1 ind3 is
        // eight spaces.
        String ind0 = DbbHtmlWidget.indentSpaces(indentLevel);
        String ind1 = DbbHtmlWidget.indentSpaces(indentLevel + 1);
        String ind2 = DbbHtmlWidget.indentSpaces(indentLevel + 2);
        String ind3 = DbbHtmlWidget.indentSpaces(indentLevel + 3);
        String ind4 = DbbHtmlWidget.indentSpaces(indentLevel + 4);
        StringBuffer sb = new StringBuffer();
        Iterator<DbbHtmlPanel> panels = null;

        // The outer table has three rows: north, a west/east row with two cells, then south.
        sb.append(ind0).append("<table border=\"").append(TABLEBORDER).append("\">\n");
        sb.append(ind1).append("<tr> <!-- North -->\n");
        
        // Every north panel gets its own cell with colspan 2 so it spans both the west and east
        // columns; several north panels therefore sit side by side, and an empty list still emits
        // an empty row.
        panels = north.iterator();
        while(panels.hasNext())
        {
        	DbbHtmlPanel panel = panels.next();
        	sb.append(ind2).append("<td colspan=\"2\">\n");
        	sb.append(panel.render(indentLevel + 3));
        	sb.append(ind2).append("</td>\n");
        }
        
        sb.append(ind1).append("</tr> <!-- North -->\n");

        sb.append(ind1).append("<tr> <!-- East & West -->\n");
        
        // West
        sb.append(ind2).append("<td> <!-- West -->\n");
        sb.append(ind3).append("<table border=\"").append(TABLEBORDER).append("\">\n");
        // West panels go into a nested table, one row each, so they stack vertically; they render
        // at indentLevel + 5 because they sit inside table, row and cell tags.
        panels = west.iterator();
        while(panels.hasNext())
        {
        	DbbHtmlPanel panel = panels.next();
        	sb.append(ind4).append("<tr><td>\n");
        	sb.append(panel.render(indentLevel + 5));
        	sb.append(ind4).append("</td></tr>\n");
        }
        sb.append(ind3).append("</table>\n");
        sb.append(ind2).append("</td> <!-- West -->\n");
        
        // East
        sb.append(ind2).append("<td> <!-- East -->\n");
        sb.append(ind3).append("<table border=\"").append(TABLEBORDER).append("\">\n");
        // Same nested layout as the west column, in the second cell of the middle row.
        panels = east.iterator();
        while(panels.hasNext())
        {
        	DbbHtmlPanel panel = panels.next();
        	sb.append(ind4).append("<tr><td>\n");
        	sb.append(panel.render(indentLevel + 5));
        	sb.append(ind4).append("</td></tr>\n");
        }
        sb.append(ind3).append("</table>\n");
        sb.append(ind2).append("</td> <!-- East -->\n");

        sb.append(ind1).append("</tr> <!-- East & West -->\n");

        sb.append(ind1).append("<tr> <!-- South -->\n");
        
        // Laid out like the north row: each panel spans both columns and multiple panels share the
        // row.
        panels = south.iterator();
        while(panels.hasNext())
        {
        	DbbHtmlPanel panel = panels.next();
        	sb.append(ind2).append("<td colspan=\"2\">\n");
        	sb.append(panel.render(indentLevel + 3));
        	sb.append(ind2).append("</td>\n");
        }
        
        sb.append(ind1).append("</tr> <!-- South -->\n");

        sb.append(ind0).append("</table>\n");

        return sb.toString();
    }

    public void setColumnsPanel(DbbHtmlPanel panel
                               ,String       position
                               )
    {
        // Shorthand for a visible panel; x and y are passed as -1 and the five-argument version
        // never reads them.
        setColumnsPanel(panel, position, true, -1, -1);
    }

    public void setColumnsPanel(DbbHtmlPanel panel
                               ,String       position
                               ,boolean      visible
                               )
    {
        setColumnsPanel(panel, position, visible, -1, -1);
    }

    public void setColumnsPanel(DbbHtmlPanel panel
                               ,String       position
                               ,boolean      visible
                               ,int          x
                               ,int          y
                               )
    {
        // The role field is set even when the panel is not visible, so a hidden panel still feeds
        // getQueryChunks while never being drawn.
        columnsPanel_ = panel;
        addPanel(panel, position, visible);
    }

    public void setSortPanel(DbbHtmlPanel panel
                            ,String       position
                            )
    {
        setSortPanel(panel, position, true, -1, -1);
    }

    public void setSortPanel(DbbHtmlPanel panel
                            ,String       position
                            ,boolean      visible
                            )
    {
        setSortPanel(panel, position, visible, -1, -1);
    }

    public void setSortPanel(DbbHtmlPanel panel
                            ,String       position
                            ,boolean      visible
                            ,int          x
                            ,int          y
                            )
    {
        // As with the columns panel, the sort panel is recorded before visibility is checked.
        sortPanel_ = panel;
        addPanel(panel, position, visible);
    }

    public void setWherePanel(DbbHtmlPanel panel
                             ,String       position
                             )
    {
        setWherePanel(panel, position, true, -1, -1);
    }

    public void setWherePanel(DbbHtmlPanel panel
                             ,String         position
                             ,boolean      visible
                             )
    {
        setWherePanel(panel, position, visible, -1, -1);
    }

    public void setWherePanel(DbbHtmlPanel panel
                             ,String       position
                             ,boolean      visible
                             ,int          x
                             ,int          y
                             )
    {
        wherePanel_ = panel;
        addPanel(panel, position, visible);
    }

    /**
     * @param visible don't add to table if not visible
     * @param position One of NSEW
     */
    private void addPanel(DbbHtmlPanel panel
                         ,String       position
                         ,boolean      visible
                         )
    {
        // Returning here skips the position check too, so a hidden panel with an invalid position
        // raises no error.
        if ( ! visible ) { return; }
        // Only the first letter matters, case-insensitively: "north", "s" and "East" are all
        // accepted, while "Top" throws; an empty string throws StringIndexOutOfBoundsException and
        // a null position throws NullPointerException.
        String p = position.toUpperCase().substring(0, 1);
        if ( p.equals("N") ) { north.add(panel); }
        else
        if ( p.equals("S") ) { south.add(panel); }
        else
        if ( p.equals("E") ) { east.add(panel);  }
        else
        if ( p.equals("W") ) { west.add(panel);  }
        else
        {
            throw new IllegalArgumentException
                          ("position=\""
                          + position
                          + "\", should be one of NSEW."
                          );
        }
    }

    protected DbbSqlQueryChunks getQueryChunks(HttpServletRequest req)
    {
        // Column and sort chunks replace the defaults, where chunks are appended as rows, and a
        // missing panel leaves that part untouched.
        DbbSqlQueryChunks query_chunks = new DbbSqlQueryChunks();

        // Columns
        if (columnsPanel_ != null)
        {
            DbbSqlChunk[] t = columnsPanel_.getActiveChunks(req);
            query_chunks.columns = t;
        }

        // Where
        if ( wherePanel_ != null )
        {
            DbbSqlChunk[] t = wherePanel_.getActiveChunks(req);
            query_chunks.appendRows(t);
        }

        // Sort
        if (sortPanel_ != null)
        {
            DbbSqlChunk[] t = sortPanel_.getActiveChunks(req);
            query_chunks.sort = t;
        }

        return query_chunks;
    }

    /**
     * A page size of zero passes these checks, but getPagingInformation later divides by it.
     */
    public DbbQuery runQuery(HttpServletRequest req, int pageNumber, int pageSize) throws SQLException, RemoteException {
		if (req==null) throw new IllegalArgumentException("the request is null");
		if (pageNumber<0) throw new IllegalArgumentException("pageNumber must be => 0");
		if (pageSize<0) throw new IllegalArgumentException("pageSize muste be => 0");
		
		DbbQuery result = null;
    	
		// Build a string with the SQL query expressed into the filters
	    DbbSqlQueryChunks queryChunks = getQueryChunks(req);
    	
	    DbbSqlEngineImpl sqlEngine = (DbbSqlEngineImpl) sqlEngine_;
	    // A new paginator on every call discards any earlier page position.
	    paginator = new BasicPaginationOpt(sqlEngine);
	
	    // Populate DbbSqlPagingInfo
	    String positioningSqlString = sqlEngine.sqlBuildPositioningQuery(queryChunks, true);
	    sqlPagingInfo.setPositioningSqlString(positioningSqlString);
	    
	    String fetchingSqlString = sqlEngine.sqlBuildFetchingQuery(queryChunks, false);
	    sqlPagingInfo.setFetchingSqlString(fetchingSqlString);
	    
	    String countingSqlString = sqlEngine.sqlBuildCoutingQuery(queryChunks, false);
	    sqlPagingInfo.setCountingSqlString(countingSqlString);
	    
	    ((BasicPaginationOpt) paginator).setSqlCount(countingSqlString);
	    
	    // Queries to be used with BasicPaginationOpt
	    ((BasicPaginationOpt) paginator).setSqlQuery(positioningSqlString);
	
	    // moveToPage stores the page number and size, fetches the page and gathers column details,
	    // but only prints errors from that last step; the call that follows repeats it so such
	    // errors propagate here.
	    result = moveToPage(req, pageNumber, pageSize);
	    
	    // Populating columns information now
	    setColumnsInformation(result);
		
		return result;
	}

    private void setColumnsInformation(DbbQuery result) throws RemoteException,
			SQLException {
		// The assertion only runs when assertions are enabled; without it a null result fails with
		// NullPointerException on the next line.
		assert result!=null : MsgManager.errPrecondition("result is null");
		
		// Pending rows are read first so the result is loaded before column names, count and types
		// are taken from it.
		if (result.hasMoreRows()) {
			result.readRows();
		}
	    String[] columnsName = result.getResult().getColumnNames();
	    sqlPagingInfo.setColumnsName(columnsName);

	    int columnsCount = result.getResult().getColumns();
	    sqlPagingInfo.setColumnsCount(columnsCount);
	    
	    Class<?>[] columnsType = result.getResult().getColumnTypes();
	    sqlPagingInfo.setColumnsType(columnsType);
	}
	
	public DbbQuery moveToPage(HttpServletRequest req, int pageNumber, int pageSize) throws SQLException {
		if (req==null) throw new IllegalArgumentException("the request is null");
		if (pageNumber<0) throw new IllegalArgumentException("pageNumber must be => 0");
		if (pageSize<0) throw new IllegalArgumentException("pageSize muste be => 0");
		
		DbbQuery result = null;

	    // Populate pagingInfo
	    sqlPagingInfo.setPageNumber(pageNumber);
	    sqlPagingInfo.setPageSize(pageSize);
	    	
	    // Uses the paginator from the most recent runQuery, with its stored count and positioning
	    // SQL.
	    result = paginator.moveTo(pageNumber, pageSize);

	    isReversed= paginator.isReversed();
	    
	    // Errors here are only printed: the page is still returned and sqlPagingInfo may keep the
	    // column details from an earlier page.
	    try {
			setColumnsInformation(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
				
		return result;
	}

	public DbbPagingInformation getPagingInformation(HttpServletRequest req, int pageNumber, int pageSize) throws SQLException {
		if (req==null) throw new IllegalArgumentException("the request is null");
		if (pageNumber<0) throw new IllegalArgumentException("pageNumber must be => 0");
		if (pageSize<0) throw new IllegalArgumentException("pageSize muste be => 0");
		
		DbbPagingInformation result = new DbbPagingInformation();
	    	    
	    // Runs the counting SQL stored by the latest runQuery, so the count reflects the filters
	    // that were active at that point.
	    int count = ((DbbSqlEngineImpl) sqlEngine_).execSqlCount(sqlPagingInfo.getCountingSqlString());
	    result.setItemCount(count);
	    
	    // Rounds up: 23 items at size 10 gives 2 with remainder 3, so 3 pages; 20 items gives
	    // exactly 2. A page size of zero throws ArithmeticException.
	    int pageCount = (count/pageSize);
	    if ((count%pageSize)>0) pageCount++;
	    result.setPageCount(pageCount);
	    
	    result.setPageNumber(pageNumber);
	    result.setPageSize(pageSize);
		
    	return result;
	}
	
    /**
     * Builds the positioning query with the flag false, runs it, and prints the column names and
     * every row to standard output; SQL and remote errors are printed, not thrown.
     */
    public void checkQuery(HttpServletRequest req) {

        String sql = "";
        DbbQuery query = null;
        DbbSqlQueryChunks queryChunks = getQueryChunks(req);
        try {
        	sql = ((DbbSqlEngineImpl) sqlEngine_).sqlBuildPositioningQuery(queryChunks, false);
        	query = ((DbbSqlEngineImpl) sqlEngine_).execSql(sql);
        	
        	query.readRows();
        	query.setNumOfRowsToGet(10000);
        	
 	       	DbbSqlQueryResult dbbr =  query.getResult();
       	
 	       	List<String> colNames = Arrays.asList(dbbr.getColumnNames());
	       	// The header is printed with index 0, and the first data row also prints as 0.
	       	printRow(0, colNames);
	       	
	       	Vector<Object> data = dbbr.getDataVector();   
	       	Vector<List<?>> rows = new Vector<List<?>>(data.size());
	       	for (int i=0;i<data.size();i++) {
	       		// Each data element must be an Object[]; any other type throws ClassCastException.
	       		Object[] t = (Object[]) data.elementAt(i);
	       		List<?> row = Arrays.asList(t);
	       		rows.add(row);
		       	printRow(i, row);
	       	}	
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
			e.printStackTrace();
		} 
    }
    public void printRow(int rowIndex, List<?> row) {
    	// Each row starts on a new line, followed by tab-separated values and no final newline.
    	System.out.print("\n "+rowIndex+") \t");
    	for (int i=0;i<row.size();i++) System.out.print(row.get(i)+"\t");
    }

	public int getItemsCount() {
		return itemsCount;
	}

	public void setItemsCount(int itemsCount) {
		this.itemsCount = itemsCount;
	}

	/**
	 * Reflects the paginator state after the last moveToPage, unless a caller overrides it with
	 * setReversed.
	 */
	public boolean isReversed() {
		return isReversed;
	}

	public void setReversed(boolean isReversed) {
		this.isReversed = isReversed;
	}	
	
}
