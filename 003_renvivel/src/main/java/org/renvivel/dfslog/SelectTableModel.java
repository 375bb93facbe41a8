package org.renvivel.dfslog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

// a class designed to increase performance of a TableModel
// when dealing with very large data sets. Data is collected
// in calls to readFromDatabase and appended to data currently
// stored. Old data (data stored in excess of cacheSize) is
// discarded. Attempting to access data outside the cache 
// causes a readFromDatabase to be called to refill the cache.
// Warnings: 
// -- printlns (and other i/o) severely slow execution, even in debug printouts
class SelectTableModel extends AbstractTableModel 
{ 
	
	private int cacheSize = 500; // no. of rows of data to store in cache
	private int dataReadWarning = 50; // No. rows from cache limits which prompts data re-read
	private int cacheMoveSize = 250; // no. of rows to read at any one time
	private int rowNumberOverEstimate = 150; // if row number not known, add to returned value
	private boolean manualUpdate = false; // true if data re-read on user request only
	private int maxNumberCols; // max number of columns to store

        private ConnectionServer dbServer = null;
        private ColumnEntry[] columns = null;
        private String databaseName = null;
        private String selectStatement = null;
	private boolean modelValid = false;
	private String lastError;
	private SlidingArray rowsStored;
	private int knownMaxRow; // max row number when all data read
	private boolean dataEndReached; // no data read before start or after end of cache

	private void printMessage(String comment, SQLException e)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
		System.out.println("" +  formatter.format(new Date()) + " " 
				+ comment + ": " + e.toString() );
	        lastError = "SQL Exception: " + e.toString();
	}
	
	// return any error reported by SQLException
	// NB returns error message from last SQLException ONLY. e.g. non-SQLExceptions discarded
	public String getLastError()
	{
	    return lastError;
	}

	public SelectTableModel(ConnectionServer cs, String database, String selectStmt) {
		
		// Reads from row 0 with no column limit (-1) and the default cache size; a failed first
		// read leaves the model invalid.
		modelValid = init(cs, database,selectStmt, 0, -1, manualUpdate, cacheSize);
	}


	public SelectTableModel(ConnectionServer dbs, String database, String selectStmt, int maxCols, boolean mu, int cs)
	{
		modelValid = init(dbs,database,selectStmt, 0,maxCols, mu, cs);
	}

        // sets connection server. No check for validity here
        public void setConnectionServer(ConnectionServer m)
        {
            dbServer = m;
        }

	private boolean init(ConnectionServer dbs, String database, String selectStmt, 
		int ro, int maxCols, boolean mu, int cs)
	{
            setConnectionServer(dbs);
            manualUpdate = mu;
            cacheSize = cs;
            maxNumberCols = maxCols;
            knownMaxRow = 0;
            dataEndReached = false;

            databaseName = database;
            rowsStored = new SlidingArray(cacheSize);
            selectStatement = selectStmt;

            // Fills the whole cache from row 0 on construction; the result becomes modelValid.
            return readFromDatabase(ro,cacheSize, false);
	} 

	private Statement getStatement() throws SQLException
	{
            Statement  rc = null;
            if (dbServer != null)
            {
                rc = dbServer.getStatement();
            }
            return rc;
	}

	public boolean readFromDatabase(int ro, int numToRead, 
		boolean emptyCacheBeforeRead) {

		boolean rc = true;
		Statement stmt = null;
		// The model is valid only once column metadata is held; init also stores the returned
		// result.
		modelValid = (columns != null);
               
                try
                {
                    stmt = getStatement();
                    if (stmt != null)
                    {
          	 	   ResultSet rs;
		    	   // The cursor name is set on each Statement taken from the connection server
		    	   // before it runs the query.
		    	   stmt.setCursorName("reader");
                           // The full select runs on every call; readRowSet then skips rows up to
                           // the wanted start, so each refill costs a scan from the first row.
                           boolean results = stmt.execute(selectStatement);
                           if (!results)
                           {
                               // no result set is reported as a failed read
                               rc = false;
                           }
                           else 
                           {
                              rs = stmt.getResultSet();
                              // Column metadata is copied only on the first successful read; later
                              // calls keep the first column set.
                              rc = copyColumns(rs.getMetaData());
                              modelValid = (columns != null);
			      if (!readRowSet(ro,rs,numToRead, emptyCacheBeforeRead))
			      {
			      } 
			   }
                       }
		       else
		       {
			   rc = false;
		       }
		   }
                   catch (SQLException e)
                   {
			printMessage("Error reading from database", e);
			rc = false;
                   } finally
		   {
		    // The statement goes back to the server even after an SQLException; a release failure
		    // also makes the read fail.
		    if (stmt != null)
		    {
			try
			{
		            dbServer.releaseStatement(stmt);
			    stmt = null;
		        }
		        catch (SQLException e)
		        {
				printMessage("Error closing statement", e);
		    	    rc = false;
			    stmt = null;
           		}
		    }
		}
		return rc;
	}

	public boolean update()
	{
		// Rereads from the current cache start and empties the cache first, so the window stays
		// where the user is looking.
		boolean rc = readFromDatabase(rowsStored.startIndex(), cacheSize, true);
		fireTableDataChanged();
		return rc;
	}

	public boolean isValid()
	{
		return modelValid;
	}

	private boolean copyColumns(ResultSetMetaData rmd) 
	{
		boolean rc = true;
                if (columns != null)
                {
                    return rc;
                } 
		try
		{
			int cols;
			// use specified max. no. of columns, if any
			if (maxNumberCols != -1 && rmd.getColumnCount() >= maxNumberCols)
			{
			    cols = maxNumberCols;
			}
			else
			{
			    cols = rmd.getColumnCount();
			}
                        columns = new ColumnEntry[cols];
                        for (int i=0;i < cols;i++)
                        { 
                          ColumnEntry e=null;
                          e = new ColumnEntry(rmd.getColumnName(i+1), rmd.getColumnType(i+1),
                              rmd.getColumnDisplaySize(i+1));
                          columns[i] = e;
                        }
                } catch (SQLException e)
                {
                        printMessage("Error reading metadata", e);
                        rc = false;
                }
                
                return rc;
	}


	public int getColumnWidth(int column) 
	{
            // Negative column indexes are not checked and would throw.
            if (isValid() && column < columns.length) {
                return columns[column].getWidth();
            }
            return 0;
	}

	public String getColumnName(int column) 
	{
            if (isValid() && column < columns.length) {
                return columns[column].getName();
            }
            return null;
	}

	public int getColumnType(int column) 
	{
            if (isValid() && column < columns.length) {
                return columns[column].getType();
            }
            return java.sql.Types.NULL;
	}

	public int getColumnCount() 
	{
            if (isValid()) {
                return columns.length;
            }
            return 0;
	}

	public int getRowCount() {
		int rc = 0;
                if (isValid()) 
                {
		     // Until the last row is seen, the count is padded by rowNumberOverEstimate so the
		     // table can scroll past the known end and trigger more reads, e.g. 500 known rows
		     // report 650.
		     if (dataEndReached)
		     {
			rc = knownMaxRow;
		     } else 
		     {
			rc = knownMaxRow + rowNumberOverEstimate;

		     }
		}
		return rc;
	}
	
	void setKnownMaxRow(int r)
	{
		knownMaxRow = r;
		fireTableDataChanged();
	}

	public Object getValueAt(int r, int c) {
		String[] row = null;
		Object cell = null;
		// Rows outside the cache give null, so the cell is null until a refill brings the row in.
		row= (String[]) rowsStored.get(r);
		if (row != null)
		{
			if (c < row.length) 
			{
		    		cell = row[c];
			}
		}
	// auto read at ends of cache
		if (manualUpdate == false)
		{
			// Within dataReadWarning rows of the cache start (and not already at row 0), loads up
			// to cacheMoveSize earlier rows, e.g. start 600 reads from 350.
			if (r < rowsStored.startIndex() + dataReadWarning 
				&& rowsStored.startIndex()> 0)
			{
			   // The read happens after the cell is fetched, so this call still returns null for
			   // an uncached row; the table shows it on the next repaint.
			   int readFrom = rowsStored.startIndex() - cacheMoveSize;
			    if (readFrom < 0)
			    {
				readFrom = 0;
			    }
	// on read at beginning, always add entries before cached data
	// to oldest entries, but don't wipe cache to make room
			    readFromDatabase(readFrom, cacheMoveSize, false);
			}
			else if (r > rowsStored.endIndex() - dataReadWarning &&
				(dataEndReached == false || 
					rowsStored.endIndex() < knownMaxRow -1))
			{
				// read from end of cache+1
				int readFrom = rowsStored.endIndex() + 1;
				readFromDatabase(readFrom, cacheMoveSize, false);
			}
		}
		return cell;
	}

	private boolean readRowSet(int start, ResultSet rs, int numToRead,
			boolean emptyCacheBeforeRead) {
		boolean moreDataToRead = true;
		int rowOffset = 0;
		boolean prepending = false;
		String[] thisRow;

		if (emptyCacheBeforeRead == true)
		{
			rowsStored.empty();
		}

		if (start < rowsStored.startIndex())
		{
			prepending = true;
		}
		// set up buffer to hold data. Do this here so resources 
		// only created once per data read
		String[][] buffer = null;
		int bufferSize = 0;	
		if (prepending)
		{
			buffer = new String[(numToRead)][];	
		}

		// rowOffset counts rows fetched from the start of the result set, so this stops once
		// numToRead rows past start have been taken.
		while (  (rowOffset - start) < numToRead )
		{
			try { 		
				moreDataToRead = rs.next();
				rowOffset++;
		     	} catch (SQLException e)
			{
				// A fetch error is treated as end of data.
				moreDataToRead = false;
			}
			if (moreDataToRead == false)
			{
				break;
			}
			// skip rows up to wanted entry
			if (rowOffset > start) {
				// read the row data into array
				thisRow = new String[getColumnCount()];
				for (int i = 0; i< getColumnCount(); i++) {
					try
					{
						if (moreDataToRead)
						{
							thisRow[i] = rs.getString(i+1);
						}
						else
						{
							thisRow[i] = "";
						}
					} catch (SQLException e)
					{
						thisRow[i] = "";
					}
				}
				if (prepending)
				{
					// Row start+1 goes to slot 0, so the buffer holds rows in ascending order.
					buffer[rowOffset -start -1] = thisRow;
					bufferSize++;
				} else
				{
					rowsStored.append(thisRow);
				}
			}
			// When prepending, stop at the first already-cached row so no row is stored twice.
			if (prepending && rowOffset >= rowsStored.startIndex())
			{
				break;
			}

		}
		// add buffer --in reverse order-- before the cached entries
		if (prepending)
		{
			// Prepending from the highest row down keeps rows in ascending order in the
			// SlidingArray.
			while (bufferSize > 0)
			{
				bufferSize--;
				rowsStored.prepend(buffer[bufferSize]);
			}
		} 
		if (moreDataToRead == true)
		{
		    // rowOffset-1 is the highest 0-based row fetched, so knownMaxRow only grows while more
		    // data remains.
		    if ((rowOffset -1) > knownMaxRow)
		    {
			// reset end of data flag *only* when going forwards (i.e. not prepending)
			if (!prepending)
			{
		            dataEndReached = false;
			}
			setKnownMaxRow(rowOffset - 1);
		    }
		}
		else
		{
			dataEndReached = true;
			// At end of data the fetched count is the true row total, so getRowCount stops
			// padding.
			setKnownMaxRow(rowOffset -1);
		}
		return moreDataToRead;
	}
 
	// metadata *not* constant (depends on Statement) so store 

	private class ColumnEntry {
		int type;
		int width;
		String name;
		
		ColumnEntry(String n, int t, int w)
		{
			name = n;
			type = t;
			width = w;
		}
		
		public int getType()
		{
			return type;
		}
		
		public int getWidth()
		{
			return width;
		}
		
		public String getName()
		{
			return name;
		}
	}

	
	public boolean isCellEditable(int row, int col)
	{ return false; }

	public void setValueAt(Object value, int row, int col)
	{ }

	
	
	
} // end of class SelectTableModel
