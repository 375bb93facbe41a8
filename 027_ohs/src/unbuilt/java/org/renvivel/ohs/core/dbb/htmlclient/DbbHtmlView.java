package org.renvivel.ohs.core.dbb.htmlclient;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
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
 * <p>
 * <b>Description</b>:
 * A view is a container of {@link DbbHtmlPanel}s: it holds a number of HTML
 * panels, which can be displayed into the screen in some relative positions.
 * The panels are assigned to any of four optional regions: NORTH, SOUTH,
 * EAST, WEST. The layout is rendered using the following HTML structure:
 * </p>
 * 
 *     <table border="1">
 *       <tr>
 *         <td colspan="2">
 *           north
 *         </td>
 *       </tr>
 *       <tr>
 *         <td>
 *           <table border="0">
 *             <tr><td>west1</td></tr>
 *             <tr><td>west2</td></tr>
 *           </table>
 *         </td>
 *         <td>
 *           <table border="0">
 *             <tr><td>east1</td></tr>
 *             <tr><td>east2</td></tr>
 *           </table>
 *         </td>
 *       </tr>
 *       <tr>
 *         <td colspan="2">
 *           south
 *         </td>
 *       </tr>
 *     </table>
 */
public class DbbHtmlView
{
	public static final String cvsID_ = "$Id: DbbHtmlView.java,v 1.6 2006-04-26 09:26:44 devuser2 Exp $";
	
	
	/**
	 * Border width of the rendered tables.
	 */
	private static final int TABLEBORDER = 0;

	/**
	 * This member stores the number of columns to show into the page.
	 */
	private int cols = -1;
	
	/**
	 * This variable defines number of items which your page has to show
	 */
	private int itemsCount = -1;

	/**
	 * This member stores all the columns panel which will be shown into the
	 * page.
	 */
	protected DbbHtmlPanel columnsPanel_ = null;

	/**
	 * Here we will put all widget which will be shown at the north.
	 */
	private List<DbbHtmlPanel> north = null;

	/**
	 * Here we will put all widget which will be shown at the south.
	 */
	private List<DbbHtmlPanel> south = null;

	/**
	 * Here we will put all widget which will be shown at the east.
	 */
	private List<DbbHtmlPanel> east = null;

	/**
	 * Here we will put all widget which will be shown at the west.
	 */
	private List<DbbHtmlPanel> west = null;

	/**
	 * This member stores all the sort panel which will be shown into the page.
	 */
	protected DbbHtmlPanel sortPanel_ = null;

	/**
	 * This member holds the database engine that knows how to build the sql
	 * query that is executed on local archive.
	 */
	private DbbSqlEngine sqlEngine_;

	/**
	 * This member stores all the where panel which will be shown into the page.
	 */
	protected DbbHtmlPanel wherePanel_ = null;
	
	/**
	 * Object used to track state of current query (user-specified selection
	 * criteria, page number, page size, columns names, etc.)
	 */
	private DbbSqlPagingInfo sqlPagingInfo = new DbbSqlPagingInfo(); 

	/**
	 * This member stores the logger of this class.
	 */
	private static Logger stdlog_ = Logger.getLogger(DbbHtmlView.class);
	
	/**
	 * Created only by runQuery, so moveToPage called before runQuery fails with
	 * NullPointerException.
	 */
	private Paginator paginator = null;
	
	/**
	 * Copied from the paginator after every moveTo, so it reflects only the last page moved to.
	 */
	private boolean isReversed; // after executing query this variable will be set to true if we reversed sql while searching centered page
	
	////////////////////////////////////////////////////////////////////////////
	//                           constructor                                  //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor of <code>DbbHtmlView</code>.
	 *
	 * @param sqlEngine the sql engine used by this view.
	 */
	public DbbHtmlView(DbbSqlEngine sqlEngine)
	{
		// The four region lists are always non-null, so render and addPanel need no null checks.
		sqlEngine_ = sqlEngine;
		north = new ArrayList<DbbHtmlPanel>();
		south = new ArrayList<DbbHtmlPanel>();
		east = new ArrayList<DbbHtmlPanel>();
		west = new ArrayList<DbbHtmlPanel>();

	}

	/**
	 * This method returns the instance of panel holding the columns.
	 *
	 * @return <code>DbbHtmlPanel</code>
	 *         the columns panel 
	 */
	public DbbHtmlPanel getColumnsPanel()
	{
		return columnsPanel_;
	}
	
	/**
	 * This method returns the instance of panel holding the items sort.
	 *
	 * @return <code>DbbHtmlPanel</code>
	 *         the items sort panel 
	 */
	public DbbHtmlPanel getSortPanel()
	{
		return sortPanel_;
	}
	
	/**
	 * This method returns the instance of panel holding the where clauses.
	 *
	 * @return <code>DbbHtmlPanel</code>
	 *         the where panel 
	 */
	public DbbHtmlPanel getWherePanel()
	{
		return wherePanel_;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//                            render                                      //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Renders the view into a html code. This method is the result of the
	 * construction and configuration of a <code>DbbHtmlView</code> object.
	 * Set the current indent level to zero (0).
	 *
	 * @return the html code as a string.
	 */
	public String render()
	{
		return render(0);
	}

	/**
	 * Renders the view into a html code. This method is the result of the
	 * construction and configuration of a <code>DbbHtmlView</code> object.
	 * This method manages the html table which holds all panels.
	 *
	 * @param  indentLevel The current indent level.
	 * @return the html code as a string.
	 */
	public String render(int indentLevel)
	{
		// calculate his indent level:
		String ind0 = DbbHtmlWidget.indentSpaces(indentLevel);
		String ind1 = DbbHtmlWidget.indentSpaces(indentLevel+1);
		String ind2 = DbbHtmlWidget.indentSpaces(indentLevel+2);
		String ind3 = DbbHtmlWidget.indentSpaces(indentLevel+3);
		String ind4 = DbbHtmlWidget.indentSpaces(indentLevel+4);

		StringBuffer sb = new StringBuffer();

		// declaration here to avoid compilator warns
		Iterator<DbbHtmlPanel> panels = null;

		// Creates the html table;
		sb.append(ind0).append("<table border=\"").append(TABLEBORDER).append("\">\n");

		// NORTH
		sb.append(ind1).append("<tr> <!-- North -->\n");
		// Cycles and writes a <td> cell for each widets into then north.
		panels = north.iterator();
		// All north panels share one row, each in its own cell spanning two columns.
		while (panels.hasNext())
		{
			DbbHtmlPanel panel = (DbbHtmlPanel) panels.next();
			sb.append(ind2).append("<td colspan=\"2\">\n");
			sb.append(panel.render(indentLevel+3));
			sb.append(ind2).append("</td>\n");
		}
		sb.append(ind1).append("</tr> <!-- North -->\n");

		// EAST and WEST
		sb.append(ind1).append("<tr> <!-- East & West -->\n");

		// WEST part:
		// Cycles and writes a <tr> rows for each widgets into then west.
		sb.append(ind2).append("<td> <!-- West -->\n");
		// West and east each get a nested table with one row per panel, so their panels stack
		// vertically. Empty regions still emit an empty table.
		sb.append(ind3).append("<table border=\"").append(TABLEBORDER).append("\">\n");
		panels = west.iterator();
		while (panels.hasNext())
		{
			DbbHtmlPanel panel = (DbbHtmlPanel) panels.next();
			sb.append(ind4).append("<tr><td>\n");
			// Nested panels render five levels deeper, because they sit inside the outer cell, the
			// nested table, a row and a cell.
			sb.append(panel.render(indentLevel+5));
			sb.append(ind4).append("</td></tr>\n");
		}
		sb.append(ind3).append("</table>\n");
		sb.append(ind2).append("</td> <!-- West -->\n");

		// EAST part:
		// Cycles and writes a <tr> rows for each widgets into then east.
		sb.append(ind2).append("<td> <!-- East -->\n");
		sb.append(ind3).append("<table border=\"").append(TABLEBORDER).append("\">\n");
		panels = east.iterator();
		while (panels.hasNext())
		{
			DbbHtmlPanel panel = (DbbHtmlPanel) panels.next();
			sb.append(ind4).append("<tr><td>\n");
			sb.append(panel.render(indentLevel+5));
			sb.append(ind4).append("</td></tr>\n");
		}
		sb.append(ind3).append("</table>\n");
		sb.append(ind2).append("</td> <!-- East -->\n");

		sb.append(ind1).append("</tr> <!-- East & West -->\n");

		// SOUTH
		sb.append(ind1).append("<tr> <!-- South -->\n");
		// Cycles and writes a <td> cell for each widgets into then south.
		panels = south.iterator();
		while (panels.hasNext())
		{
			DbbHtmlPanel panel = (DbbHtmlPanel) panels.next();
			sb.append(ind2).append("<td colspan=\"2\">\n");
			sb.append(panel.render(indentLevel+3));
			sb.append(ind2).append("</td>\n");
		}
		sb.append(ind1).append("</tr> <!-- South -->\n");
		sb.append(ind0).append("</table>\n");

		return sb.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	//                             add                                        //
	////////////////////////////////////////////////////////////////////////////
	// This class emulates an awt.Container class: a table-fixed container.
	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 * Set the panel as visible and at undefined coordinates (-1,-1).
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 */
	public void setColumnsPanel(DbbHtmlPanel panel, String position)
	{
		setColumnsPanel(panel, position, true, -1, -1);
	}

	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 * Set the panel at undefined coordinates (-1,-1).
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 * @param visible if false, the panel will not be inserted into the panels
	 *        to be rendered.
	 */
	public void setColumnsPanel(DbbHtmlPanel panel, String position, boolean visible)
	{
		setColumnsPanel(panel, position, visible, -1, -1);
	}

	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 * @param visible if false, the panel will not be inserted into the panels
	 *        to be rendered.
	 * @param x column coordinate, currently ignored.
	 * @param y row coordinate, currently ignored.
	 */
	public void setColumnsPanel(
		DbbHtmlPanel panel, 
		String position,
		boolean visible,
		int x,
		int y)
	{
		// The panel becomes the columns panel even when visible is false, so it still feeds the
		// query through getQueryChunks while not being rendered. A later call replaces this field
		// but leaves the earlier panel in its region list.
		columnsPanel_ = panel;
		addPanel(panel, position, visible);
	}
	
	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 * Set the panel as visible and at undefined coordinates (-1,-1).
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 */
	public void setSortPanel(DbbHtmlPanel panel, String position)
	{
		setSortPanel(panel, position, true, -1, -1);
	}
	
	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 * Set the panel at undefined coordinates (-1,-1).
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 * @param visible if false, the panel will not be inserted into the panels
	 *        to be rendered.
	 */
	public void setSortPanel(DbbHtmlPanel panel, String position, boolean visible)
	{
		setSortPanel(panel, position, visible, -1, -1);
	}
	
	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 * @param visible if false, the panel will not be inserted into the panels
	 *        to be rendered.
	 * @param x column coordinate, currently ignored.
	 * @param y row coordinate, currently ignored.
	 */
	public void setSortPanel(
		DbbHtmlPanel panel, 
		String position,
		boolean visible,
		int x,
		int y)
	{
		sortPanel_ = panel;
		addPanel(panel, position, visible);
	}
	
	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 * Set the panel as visible and at undefined coordinates (-1,-1).
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 */
	public void setWherePanel(DbbHtmlPanel panel, String position)
	{
		setWherePanel(panel, position, true, -1, -1);
	}

	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 * Set the panel at undefined coordinates (-1,-1).
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 * @param visible if false, the panel will not be inserted into the panels
	 *        to be rendered.
	 */
	public void setWherePanel(DbbHtmlPanel panel, String position, boolean visible)
	{
		setWherePanel(panel, position, visible, -1, -1);
	}

	/**
	 * This method is an entry point which accepts a panel witch will be
	 * inserted in one of four fixed positions: NORTH, SOUTH, EAST, WEST.
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 * @param visible if false, the panel will not be inserted into the panels
	 *        to be rendered.
	 * @param x column coordinate, currently ignored.
	 * @param y row coordinate, currently ignored.
	 */
	public void setWherePanel(
		DbbHtmlPanel panel, 
		String position,
		boolean visible,
		int x,
		int y)
	{
		wherePanel_ = panel;
		addPanel(panel, position, visible);
	}

	
	/**
	 * Adds the panel to the region named by the first letter of
	 * <code>position</code>, which must be one of N, S, E or W.
	 *
	 * @param panel the panel to show.
	 * @param position where to locate the panel. The available positions are:
	 *        NORTH, SOUTH, EAST or WEST.
	 * @param visible if false, the panel will not be inserted into the panels
	 *        to be rendered.
	 */
	private void addPanel(DbbHtmlPanel panel, String position, boolean visible)
	{
		// Invisible panels are simply not placed in a region.
		if (!visible)
			return;

		// Only the first letter counts and case is ignored, so "north", "n" and "Nowhere" all go
		// north. An empty string throws StringIndexOutOfBoundsException, and null throws
		// NullPointerException.
		String p = position.toUpperCase().substring(0, 1);
		if (p.equals("N"))
			north.add(panel);

		else if (p.equals("S"))
			south.add(panel);

		else if (p.equals("E"))
			east.add(panel);

		else if (p.equals("W"))
			west.add(panel);

		else
		{
			throw new IllegalArgumentException(
				"position=\"" + position + "\", should be one of NSEW.");
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//                           runQuery                                     //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * This method:
	 * <ul>
	 *   <li>builds the positioning, fetching and counting queries from the
	 *       active chunks of the panels (sort, columns, where);</li>
	 *   <li>sets up the paginator and moves to the requested page.</li>
	 * </ul>
	 *
	 * @param req the receive parameter.
	 * @param pageNumber
	 * @param pageSize
	 * @return the class <code>DbbQuery</code> that hold the query result
	 *         of the requested page.
	 * @throws SQLException if problems executing the query.
	 * @throws RemoteException throws by engine.
	 */
	public DbbQuery runQuery(
		HttpServletRequest req,
		int pageNumber,
		int pageSize)
		throws SQLException, RemoteException
	{
		// pageNumber and pageSize may both be 0; pages are numbered from zero.
		if(req == null)
			throw new IllegalArgumentException("the request is null");
		if(pageNumber < 0)
			throw new IllegalArgumentException("pageNumber must be => 0");
		if(pageSize < 0)
			throw new IllegalArgumentException("pageSize muste be => 0");
		
		
		DbbQuery result = null;
		
		// Retrieves the query chunks, i.e. gets the where and order chunks,
		// holding the request values.
		DbbSqlQueryChunks queryChunks = getQueryChunks(req);

		// The engine must be a DbbSqlEngineImpl or this cast throws ClassCastException.
		DbbSqlEngineImpl sqlEngine = (DbbSqlEngineImpl) sqlEngine_;
				
		// A new paginator is made on each run, dropping any position kept from the previous query.
		paginator = new BasicPaginationOpt(sqlEngine);

		// sql query used to position onto a page
		String positioningSqlString = sqlEngine.sqlBuildPositioningQuery(queryChunks, true);
		// The three SQL strings are kept in sqlPagingInfo so that getPagingInformation can rerun
		// the counting query later. The paginator is given the positioning and counting SQL before
		// moveToPage uses it.
		sqlPagingInfo.setPositioningSqlString(positioningSqlString);		
		
		// sql query used to fetch the items
		String fetchingSqlString = sqlEngine.sqlBuildFetchingQuery(queryChunks, false);
		sqlPagingInfo.setFetchingSqlString(fetchingSqlString);
		
		// sql query to count items
		String countingSqlString = sqlEngine.sqlBuildCoutingQuery(queryChunks, false);
		sqlPagingInfo.setCountingSqlString(countingSqlString);

		((BasicPaginationOpt)paginator).setSqlCount(countingSqlString);		
		((BasicPaginationOpt)paginator).setSqlQuery(positioningSqlString);
		
		// returns starting page
		result = moveToPage(req, pageNumber, pageSize);
		
		// sets the columns information
		setColumnsInformation(result);	
		return result;
	}
	
	////////////////////////////////////////////////////////////////////////////
	//                       setColumnsInformation                            //
	////////////////////////////////////////////////////////////////////////////	
	private void setColumnsInformation(DbbQuery result) throws RemoteException, SQLException
	{
		// This assert is checked only when assertions are enabled; otherwise a null result fails
		// with NullPointerException on the next line.
		assert (result != null) : MsgManager.errPrecondition("result is null");
		// set column info
		if(result.hasMoreRows())
			result.readRows();
		
		// Pending rows are read before the result is asked for its column names, count and types.
		String[] columnsName = result.getResult().getColumnNames();			
		sqlPagingInfo.setColumnsName(columnsName);
					
		int columnsCount = result.getResult().getColumns();
		sqlPagingInfo.setColumnsCount(columnsCount);
		
		Class[] columnsType = result.getResult().getColumnTypes();
		sqlPagingInfo.setColumnsType(columnsType);
	}
	
	////////////////////////////////////////////////////////////////////////////
	//                          moveToPage                                    //
	////////////////////////////////////////////////////////////////////////////
	/**
	 * <b>Description</b> :
	 * Moves the paginator to the given page.
	 * Call this method from runQuery
	 *
	 * @param req the receive parameter.
	 * @param pageNumber the page number. Indexing begins by zero.
	 * @param pageSize
	 * @return the current items retrieved.
	 * @throws SQLException if problems executing the query.
	 */
	public DbbQuery moveToPage(HttpServletRequest req, int pageNumber, int pageSize) throws SQLException{
		// req is only checked for null here; the rows come from the paginator's stored SQL.
		if(req == null)
			throw new IllegalArgumentException("the request is null");
		if(pageNumber < 0)
			throw new IllegalArgumentException("pageNumber must be => 0");
		if(pageSize < 0)
			throw new IllegalArgumentException("pageSize muste be => 0");
		
		DbbQuery result = null;
		DbbSqlEngineImpl sqlEngine = (DbbSqlEngineImpl) sqlEngine_;
		
		// set pagination info		
		sqlPagingInfo.setPageNumber(pageNumber);
		sqlPagingInfo.setPageSize(pageSize);
		// The paginator must have been set up by runQuery.
		result = paginator.moveTo(pageNumber, pageSize);
		isReversed = paginator.isReversed();
		
		// sets the columns information
		try {
			// Failures are printed and swallowed, so the page is returned even if the column
			// information was not updated.
			setColumnsInformation(result);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Get the paging information (total number of items, total number of pages, page number, page size)
	 * @param req
	 * @param pageNumber
	 * @param pageSize
	 * @throws SQLException
	 */
	public DbbPagingInformation getPagingInformation(HttpServletRequest req, int pageNumber, int pageSize) throws SQLException{
		if(req == null)
			throw new IllegalArgumentException("the request is null");
		if(pageNumber < 0)
			throw new IllegalArgumentException("pageNumber must be => 0");
		if(pageSize < 0)
			throw new IllegalArgumentException("pageSize muste be => 0");
		
		DbbPagingInformation result = new DbbPagingInformation();
		// Only runQuery sets the counting SQL, so this count is for the last query run, whatever
		// req holds.
		int count = ((DbbSqlEngineImpl)sqlEngine_).execSqlCount(sqlPagingInfo.getCountingSqlString());
		result.setItemCount(count);
		// Rounds up: 45 items at pageSize 20 gives 2 full pages plus a remainder of 5, so 3 pages;
		// 0 items gives 0 pages. A pageSize of 0 passes the checks above but makes this division
		// throw ArithmeticException.
		int pageCount = count / pageSize;
		if( (count % pageSize) > 0) pageCount++;

		result.setPageCount(pageCount);
		result.setPageNumber(pageNumber);
		result.setPageSize(pageSize);
		return result;
	}

	/**
	 * This method returns the query chunks made of the active chunks
	 * of the columns, where and sort panels.
	 *
	 * @param req the receive parameter.
	 * @return the query chunks activated by the user by means of checked boxes.
	 */
	protected DbbSqlQueryChunks getQueryChunks(HttpServletRequest req)
	{
		// Columns and sort are replaced by the panels' active chunks, while the where chunks are
		// appended as rows. Panels that are not set leave those parts of the query chunks
		// untouched.
		DbbSqlQueryChunks query_chunks = new DbbSqlQueryChunks();
		
		if (columnsPanel_ != null) {
			DbbSqlChunk[] t = columnsPanel_.getActiveChunks(req);
			query_chunks.columns = t;
		}
				
		if(wherePanel_ != null) {
			DbbSqlChunk[] t = wherePanel_.getActiveChunks(req);
			query_chunks.appendRows(t);
		}
		
		if(sortPanel_ != null) {
			DbbSqlChunk[] t = sortPanel_.getActiveChunks(req);
			query_chunks.sort = t;
		}

		return query_chunks;
	}

	// TEST
	/**
	 * TEST METHOD: runs the positioning query built from the request and
	 * prints the column names and every row to standard output.
	 *
	 * @param req the receive parameter.
	 */
	public void checkQuery(HttpServletRequest req)
	{
		String sql = "";
		DbbQuery query = null;

		DbbSqlQueryChunks queryChunks = getQueryChunks(req);

		try
		{
			sql = 
				((DbbSqlEngineImpl) sqlEngine_).sqlBuildPositioningQuery(queryChunks,false);
			query = ((DbbSqlEngineImpl) sqlEngine_).execSql(sql);

			query.readRows();
			query.setNumOfRowsToGet(10000);

			DbbSqlQueryResult dbbr = query.getResult();
			List colNames = Arrays.asList(dbbr.getColumnNames());
			// The header is printed with index 0, as is the first data row.
			printRow(0, colNames);

			Vector<Object> data = dbbr.getDataVector();

			// This vector is constructed by inserting each row (object[]
			// row) into the position specified.
			Vector<List> rows = new Vector<List>(data.size());

			for (int i = 0; i < data.size(); i++)
			{
				// Every row of the data vector must be an Object[], or this cast throws
				// ClassCastException.
				Object[] t = (Object[]) data.elementAt(i);
				List row = Arrays.asList(t);
				rows.add(row);

				// This is the original print: prints out the data in
				// this original order.
				printRow(i, row);
			}
		}
		catch (SQLException e)
		{
			// Errors are only printed; the method then returns normally with whatever was printed
			// so far.
			e.printStackTrace();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This method prints a sql row to standard output.
	 *
	 * @param index the row index.
	 * @param row a list holding all row elements.
	 */
	public void printRow(int index, List row)
	{
		// Each row starts on a new line, and no newline follows the last row.
		System.out.print("\n " + (index) + ") \t");
		for (int i = 0; i < row.size(); i++)
		{
			System.out.print(row.get(i) + "\t");
		}
	}

	public int getItemsCount() {
		return itemsCount;
	}

	public void setItemsCount(int itemsCount) {
		this.itemsCount = itemsCount;
	}

	/**
	 * @return true if the paginator reversed the query for the last page moved to
	 */
	public boolean isReversed() {
		return isReversed;
	}

	/**
	 * @param b the new reversed flag
	 */
	public void setReversed(boolean b) {
		isReversed = b;
	}

}
