/*
 * Holds one serializable record linking an account id to a package id, with a download time stored
 * as a Long. Every field is a nullable wrapper with plain accessors.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * Contains relationships between accounts and the packages. 
 * 
 */

public class AccountPackage implements Serializable {
	
	private static final long serialVersionUID = 1588307676560218663L;

	/**
	 * The three-argument constructor leaves this null, so it stays unset until setAccountPackageId
	 * is called.
	 */
	private Integer accountPackageId;
	
	/**
	 * Associated with the account
	 */
	private Integer accountId;
	
	/**
	 * Id of the associated package 
	 */
	private Integer packageId;
	
	/**
	 * Date (long format) of the download
	 */
	private Long downloadDate;

	
	/**
	 * Leaves every field null; each one is filled later through its setter.
	 */
	public AccountPackage(){
		
	}
	
	
	public AccountPackage(Integer accountId, Integer packageId, Long downloadDate){
	    
		this.accountId=accountId;
		this.packageId=packageId;
		this.downloadDate = downloadDate;
		
	}

	public Integer getAccountId() {
		return accountId;
	}


	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}


	public Long getDownloadDate() {
		return downloadDate;
	}


	public void setDownloadDate(Long downloadDate) {
		this.downloadDate = downloadDate;
	}


	public Integer getPackageId() {
		return packageId;
	}


	public void setPackageId(Integer packageId) {
		this.packageId = packageId;
	}


	public Integer getAccountPackageId() {
		return this.accountPackageId;
	}


	public void setAccountPackageId(Integer accountPackageId) {
		this.accountPackageId = accountPackageId;
	}
	
}
