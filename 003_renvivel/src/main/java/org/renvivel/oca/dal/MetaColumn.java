/*
 * A plain bean for one meta table column, holding its name, type, length and keyword, each with a
 * getter and a setter that make no checks. toString prints them in brackets, as in [ColumnName=ra;
 * Type=float; Length=8; Keyword=RA].
 */
package org.renvivel.oca.dal;

/**
 * Metadata of one column of a meta table: its name, type, length and the FITS keyword it holds.
 */
public class MetaColumn {

	private String name;
	private String type;
	private int length;
	private String keyword;

	public String toString() {
		return "[ColumnName=" + this.name + "; Type=" + this.type + "; Length=" + this.length
		       + "; Keyword=" + this.keyword + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
