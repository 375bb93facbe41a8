package org.renvivel.ohs.core.dbb.client;

import java.util.ArrayList;

import org.renvivel.ohs.core.dbb.server.DbbOrderingClauseInfo;

/**
 * Holds what a paged query needs: column names and types, the positioning, fetching and counting
 * SQL, the ordering and the page position. Setters keep the passed arrays and list without copying
 * them, and the fields are also reachable directly from this package.
 */
public class DbbSqlPagingInfo {
    
    String[]    columnsName=null;
    Class<?>[]  columnsType=null;
    int         columnsCount=0;
    
    String  positioningSqlString=null;
    String  fetchingSqlString = null;
    String  countingSqlString = null;
        
    /**
     * Not checked by isReady(), so it may stay null.
     */
    DbbOrderingClauseInfo orderingClauseInfo = null;
   /**
    * positions, size, stepBack
    */
    ArrayList<String> selectPaginationInfo = null;
    
    /**
     * Both must be above zero before isReady() passes, so pages are numbered from 1.
     */
    int     pageNumber=0;
    int     pageSize=0;
    
    /**
     * @return the selectPaginationInfo
     */
    public ArrayList<String> getSelectPaginationInfo() {    
        return selectPaginationInfo;
    }

    /**
     * @param ansiSelectPaginationInfo the selectPaginationInfo to set
     */
    public void setSelectPaginationInfo(
            ArrayList<String> ansiSelectPaginationInfo) {
        this.selectPaginationInfo = ansiSelectPaginationInfo;
    }

    /**
     * @return the columnsCount
     */
    public int getColumnsCount() {
        return columnsCount;
    }
    /**
     * @param columnsCount the columnsCount to set
     */
    public void setColumnsCount(int columnsCount) {
        this.columnsCount = columnsCount;
    }
    /**
     * @return the columnsName
     */
    public String[] getColumnsName() {
        return columnsName;
    }
    /**
     * @param columnsName the columnsName to set
     */
    public void setColumnsName(String[] columnsName) {
       
        this.columnsName = columnsName;
    }
    /**
     * @return the columnsType
     */
    public Class<?>[] getColumnsType() {
        return columnsType;
    }
    /**
     * @param columnsType the columnsType to set
     */
    public void setColumnsType(Class<?>[] columnsType) {
        this.columnsType = columnsType;
    }
    /**
     * @return the fetchingSqlString
     */
    public String getFetchingSqlString() {
        return fetchingSqlString;
    }
    /**
     * @param fetchingSqlString the fetchingSqlString to set
     */
    public void setFetchingSqlString(String fetchingSqlString) {
        this.fetchingSqlString = fetchingSqlString;
    }
    /**
     * @return the pageNumber
     */
    public int getPageNumber() {
        return pageNumber;
    }
    /**
     * @param pageNumber the pageNumber to set
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
    /**
     * @return the pageSize
     */
    public int getPageSize() {
        return pageSize;
    }
    /**
     * @param pageSize the pageSize to set
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
    
    /**
     * Gets the value of the positioningSqlString property.
     *
     * @return possible object is {@link String}
     */
    public String getPositioningSqlString() {
        return positioningSqlString;
    }

    /**
     * Sets the value of the positioningSqlString property.
     *
     * @param positioningSqlString allowed object is {@link String}
     */
    public void setPositioningSqlString(String positioningSqlString) {
        this.positioningSqlString = positioningSqlString;
    }

    /**
     * @return the countingSqlString
     */
    public String getCountingSqlString() {
        return countingSqlString;
    }

    /**
     * @param countingSqlString the countingSqlString to set
     */
    public void setCountingSqlString(String countingSqlString) {
        this.countingSqlString = countingSqlString;
    }

    /**
     * Never returns false. The first failed check throws IllegalArgumentException instead, so the
     * message names only the first problem found.
     */
    public boolean isReady() {
        boolean result =true;
       
        if (columnsName == null) {
            throw new IllegalArgumentException("columnName array is null");
        }
        
        if (columnsType == null) {
            throw new IllegalArgumentException("columnType array is null");
        }
        
        // columnsCount must equal both array lengths, e.g. 3 names and 3 types with a count of 3.
        if ((columnsCount != columnsName.length) ||
                        (columnsCount != columnsType.length)) {
            throw new IllegalArgumentException("size mismatch!");
        }
        
        if (positioningSqlString == null) {
            throw new IllegalArgumentException("positioning is null");
        }
        
        if (positioningSqlString.length() <= 0) {
            throw new IllegalArgumentException("positioning is empty");
        }
        
         
        if (fetchingSqlString == null) {
            throw new IllegalArgumentException("fetching is null");
        }
        
        if (fetchingSqlString.length() <= 0) {
            throw new IllegalArgumentException("fetching is empty");
        }
        
        if (countingSqlString == null) {
            throw new IllegalArgumentException("counting is null");
        }
        
        if (countingSqlString.length() <= 0) {
            throw new IllegalArgumentException("counting is empty");
        }
        
        if ( pageSize <= 0) {
            throw new IllegalArgumentException("pageSize must be > 0");
        }
        
        if (pageNumber <= 0) {
            throw new IllegalArgumentException("pageNumber must be > 0");
        }
        
        
        return result;        
        
    }

    /**
     * @return the orderingClauseInfo
     */
    public DbbOrderingClauseInfo getOrderingClauseInfo() {
        return orderingClauseInfo;
    }

    /**
     * @param orderingClauseInfo the orderingClauseInfo to set
     */
    public void setOrderingClauseInfo(DbbOrderingClauseInfo orderingClauseInfo) {
        this.orderingClauseInfo = orderingClauseInfo;
    }

   
    
}
