package org.renvivel.oca.dal;

/**
 * Table metadata (name of table, instrument, and columns metadata).
 *
 */
public class MetaTable {

	/**
	 * Platform line separator, so toString output differs between operating systems.
	 */
	static final String EOL = System.getProperty("line.separator");
	
	/**
	 * Array of columns metadata.
	 */
	private MetaColumn[] metaColumns;
	
	/**
	 * Table name.
	 */
	private String name;
	
	/**
	 * Instrument(s) tables are related to.
	 */
	private String instrume;
	
	/**
	 * Prints on a String object the table name, the instrument
	 * and columns metadata.
	 * 
	 * @return The table metadata on a String object.
	 */
	public String toString() {
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("[TableName=");
		buf.append(this.name);
		buf.append("; Instrument=");
		buf.append(this.instrume);
		buf.append("]");
		buf.append(EOL);
		
		// metaColumns must be set before toString is called. Each column goes on its own line, and
		// a separator also follows the last one.
		for (int i = 0; i < this.metaColumns.length; i++) {
			buf.append(metaColumns[i].toString());
			buf.append(EOL);
		}
		
		return buf.toString();
	}

	public MetaColumn[] getMetaColumns() {
		return metaColumns;
	}

	public void setMetaColumns(MetaColumn[] metaColumns) {
		this.metaColumns = metaColumns;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstrume() {
		return instrume;
	}

	public void setInstrume(String instrume) {
		this.instrume = instrume;
	}
	
	
}
