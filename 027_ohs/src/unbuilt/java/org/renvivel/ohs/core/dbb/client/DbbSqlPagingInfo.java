/*
 * Holds the settings for a paged SQL query: column names and types, three SQL strings for
 * positioning, fetching and counting, an ordering clause, a pagination list, and the page number
 * and size. Callers fill it through setters, which store values as given without checks. They then
 * call isReady, which throws IllegalArgumentException naming the first missing or inconsistent
 * setting it finds.
 */
package org.renvivel.ohs.core.dbb.client;

import java.util.ArrayList;

import org.renvivel.ohs.core.dbb.server.DbbOrderingClauseInfo;

public class DbbSqlPagingInfo {

	/**
	 * Parallel arrays: isReady requires both lengths to equal columnsCount, so all three must be
	 * set together.
	 */
	String			columnsName[] = null;
	Class		 	columnsType[] = null;
	int			columnsCount = 0;
	
	String			positioningSqlString = null;
	String			fetchingSqlString = null;
	String			countingSqlString = null;
	
	DbbOrderingClauseInfo   orderingClauseInfo = null;


	ArrayList		selectPaginationInfo = null;

	/**
	 * Both default to 0, which isReady rejects, so each must be set to at least 1 first.
	 */
	int			pageNumber= 0;
	int			pageSize = 0;

	public ArrayList getSelectPaginationInfo() {
		return selectPaginationInfo;
	}

	public void setSelectPaginationInfo(ArrayList selectPaginationInfo) {
		this.selectPaginationInfo = selectPaginationInfo;
	}

	public int getColumnsCount() {
		return columnsCount;
	}

	public void setColumnsCount(int columnsCount) {
		this.columnsCount = columnsCount;
	}

	public String[] getColumnsName() {
		return columnsName;
	}

	public void setColumnsName(String[] columnsName) {
		this.columnsName = columnsName;
	}


	public Class[] getColumnsType() {
		return columnsType;
	}
	
	public void setColumnsType(Class[] columnsType) {
		this.columnsType = columnsType;
	}


	public String getFetchingSqlString() {
		return fetchingSqlString;
	}

	public void setFetchingSqlString(String fetchingSqlString) {
		this.fetchingSqlString = fetchingSqlString;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getPositioningSqlString() {
		return positioningSqlString;
	}

	public void setPositioningSqlString(String positioningSqlString) {
		this.positioningSqlString = positioningSqlString;
	}

	public String getCountingSqlString() {
		return countingSqlString;
	}

	public void setCountingSqlString(String countingSqlString) {
		this.countingSqlString = countingSqlString;
	}

	/**
	 * Returns true or throws; it never returns false, so callers learn of a failure only from the
	 * exception. The ordering clause and the pagination list are not checked.
	 */
	public boolean isReady() {
		//checks that the bean has been fully set up:
		//  columns count, names and types (of matching sizes)
		//  positioning, fetching and counting SQL strings
		//  page size and page number
	
		boolean result = true;

		if (columnsName==null) {
			throw new IllegalArgumentException("columnName array is null");
		}
		if (columnsType==null) {
			throw new IllegalArgumentException("columnType array is null");
		}
		// For example, a columnsCount of 3 with three names but two types fails here with "size
		// mismatch!".
		if ((columnsCount != columnsName.length) || (columnsCount != columnsType.length)) {
			throw new IllegalArgumentException("size mismatch!");
		}
		// Null is tested before length, so an empty string gets its own message instead of a
		// NullPointerException.
		if (positioningSqlString == null) {
			throw new IllegalArgumentException("positioning is null");
		} else if (positioningSqlString.length()<=0) {
				throw new IllegalArgumentException("positioning is empty");		
		}
		if (fetchingSqlString == null) {
			throw new IllegalArgumentException("fetching is null");
		} else if (fetchingSqlString.length()<=0) {
				throw new IllegalArgumentException("fetching is empty");		
		}
		if (countingSqlString == null) {
			throw new IllegalArgumentException("counting is null");
		} else if (countingSqlString.length()<=0) {
				throw new IllegalArgumentException("counting is empty");		
		}
		if (pageSize <= 0) {
			throw new IllegalArgumentException("pageSize must be > 0");
		}
		if (pageNumber <= 0) {
			throw new IllegalArgumentException("pageNumber must be > 0");
		}
		return result;
	}

	public DbbOrderingClauseInfo getOrderingClauseInfo() {
		return orderingClauseInfo;
	}

	public void setOrderingClauseInfo(DbbOrderingClauseInfo orderingClauseInfo) {
		this.orderingClauseInfo = orderingClauseInfo;
	}


}
