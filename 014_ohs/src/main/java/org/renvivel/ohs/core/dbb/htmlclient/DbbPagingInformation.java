package org.renvivel.ohs.core.dbb.htmlclient;

/**
 * Use this class to store items related to ResultPagination
 * 
 *
 */
public class DbbPagingInformation {

	//num of elements retrieved
	private Integer itemCount = null;
	//page number
	private Integer pageNumber = null;
	//page size
	private Integer pageSize = null;
	//total number of pages
	private Integer pageCount = null;
	
	/**
	 * Every field is null until its setter is called, so callers must handle null from the
	 * getters.
	 */
	public DbbPagingInformation() {
	}
	
	/**
	 * @return Returns the itemCount.
	 */
	public Integer getItemCount() {
		return itemCount;
	}
	/**
	 * @param itemCount The itemCount to set.
	 */
	public void setItemCount(int itemCount) {
		// The int setters box their value. The Integer overloads below store a reference as given,
		// including null.
		this.itemCount = new Integer(itemCount);
	}
	/**
	 * @return Returns the pageCount.
	 */
	public Integer getPageCount() {
		return pageCount;
	}
	/**
	 * @param pageCount The pageCount to set.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = new Integer(pageCount);
	}
	/**
	 * @return Returns the pageNumber.
	 */
	public Integer getPageNumber() {
		return pageNumber;
	}
	/**
	 * @param pageNumber The pageNumber to set.
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = new Integer(pageNumber);
	}
	/**
	 * @return Returns the pageSize.
	 */
	public Integer getPageSize() {
		return pageSize;
	}
	/**
	 * @param pageSize The pageSize to set.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = new Integer(pageSize);
	}
	
	/**
	 * @param itemCount The itemCount to set.
	 */
	public void setItemCount(Integer itemCount) {
		// Passing null clears the value back to unset.
		this.itemCount = itemCount;
	}
	/**
	 * @param pageCount The pageCount to set.
	 */
	public void setPageCount(Integer pageCount) {
		this.pageCount = pageCount;
	}
	/**
	 * @param pageNumber The pageNumber to set.
	 */
	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}
	/**
	 * @param pageSize The pageSize to set.
	 */
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	
}
