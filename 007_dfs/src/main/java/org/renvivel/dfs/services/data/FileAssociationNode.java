package org.renvivel.dfs.services.data;

import java.io.File;

/**
 * A FileAssociationNode is a specific implementation of the general
 * AssociationNode interface, addressed by a file.
 *
 *  
 */
public class FileAssociationNode implements AssociationNode {

	private File address;
	
	private String[] classification;
	private String[] grouping;
	private String category;
	private String instrumentName;

	public FileAssociationNode(File file) {
		super();
		address = file;
	}

	/**
	 * @return Returns the address.
	 */
	public File getAddress() {
		return address;
	}
	
	
	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#getClassification()
	 */
	public String[] getClassification() {
		// The stored array itself is returned, so changes made by a caller are visible in this
		// node.
		return this.classification;
	}

	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#getGrouping()
	 */
	public String[] getGrouping() {
		return this.grouping;
	}

	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#getInstrumentName()
	 */
	public String getInstrumentName() {
		return this.instrumentName;
	}

	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#getCategory()
	 */
	public String getCategory() {
		return this.category;
	}

	/**
	 * @param address The address to set.
	 */
	public void setAddress(File address) {
		this.address = address;
	}
	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#setClassification(String[])
	 */
	public void setClassification(String[] c) {
		this.classification = c;
	}

	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#setGrouping(String[])
	 */
	public void setGrouping(String[] g) {
		this.grouping = g;
	}


	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#setInstrumentName(String)
	 */
	public void setInstrumentName(String i) {
		this.instrumentName = i;
	}

	/**
	 * @see org.renvivel.dfs.services.data.AssociationNode#setCategory(String)
	 */
	public void setCategory(String s) {
		this.category = s;
	}
}
