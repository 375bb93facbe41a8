/*
 * Holds one IST column as a plain bean: its table, name, type, length, precision and scale, and
 * the FITS keyword whose value the column stores. Util.convertToOCAFiles walks a list of these for
 * each row, reading the value under getColumn and filing it under getShortKeyword. The one
 * exception is the ARCFILE keyword, which becomes the data product id.
 */
package org.renvivel.calselector.domain;

import org.renvivel.oca.fits.TypedHeaderCard;

/**
 * A column of an instrument's IST table and the FITS keyword it holds.
 */
public class ColumnMetadata {

	private String column;
	private String keyword;
	private int length;
	private int scale;
	private int precision;
	private String table;
	private String type;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * The keyword as the OCA rules name it: dotted, without the HIERARCH ESO prefix
	 * (HIERARCH ESO DPR CATG gives DPR.CATG).
	 */
	public String getShortKeyword() {
		// A null keyword gives null without calling the formatter; convertToOCAFiles uses the
		// result directly as the card key.
		return keyword == null ? null : TypedHeaderCard.formatKey(keyword, TypedHeaderCard.SHORT_DOTTED);
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Meant for logs; unset fields print as null, e.g. "null.null (null, null)" for a fresh
	 * instance.
	 */
	public String toString() {
		return table + "." + column + " (" + keyword + ", " + type + ")";
	}
}
