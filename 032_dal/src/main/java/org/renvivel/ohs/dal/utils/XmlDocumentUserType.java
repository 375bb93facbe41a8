/*
 * Lets Hibernate store a dom4j Document as XML text in a single column. Reads parse the text back
 * into a Document and writes serialize it with asXML. Equality, hashing and caching all work on
 * that serialized form, and copies are made by cloning the Document.
 */
package org.renvivel.ohs.dal.utils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type of a dom4j XML document (a readme's answers) kept as its text in one column.
 */
public class XmlDocumentUserType implements UserType {

	private static final int[] SQL_TYPES = { Types.CLOB };

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	public Class<?> returnedClass() {
		return Document.class;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
		String text = rs.getString(names[0]);
		// A SQL NULL or missing text gives a null property instead of an attempt to parse nothing.
		if (rs.wasNull() || text == null) {
			return null;
		}
		try {
			return DocumentHelper.parseText(text);
		} catch (DocumentException e) {
			// Text that is not well-formed XML surfaces as an unchecked HibernateException naming
			// the column.
			throw new HibernateException("Cannot read the XML document of column " + names[0], e);
		}
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, ((Document) value).asXML());
		}
	}

	public boolean equals(Object x, Object y) {
		if (x == y) {
			return true;
		}
		if (x == null || y == null) {
			return false;
		}
		// Documents compare by their serialized text, so two separately parsed copies of the same
		// XML count as equal and Hibernate sees no change.
		return ((Document) x).asXML().equals(((Document) y).asXML());
	}

	public int hashCode(Object x) {
		return ((Document) x).asXML().hashCode();
	}

	public Object deepCopy(Object value) {
		return value == null ? null : ((Document) value).clone();
	}

	/**
	 * Documents can be edited in place, so Hibernate keeps the clones made by deepCopy to detect
	 * changes.
	 */
	public boolean isMutable() {
		return true;
	}

	/**
	 * The cache holds the XML string, and assemble parses it back into a new Document.
	 */
	public Serializable disassemble(Object value) {
		return value == null ? null : ((Document) value).asXML();
	}

	public Object assemble(Serializable cached, Object owner) {
		try {
			return cached == null ? null : DocumentHelper.parseText((String) cached);
		} catch (DocumentException e) {
			throw new HibernateException(e);
		}
	}

	public Object replace(Object original, Object target, Object owner) {
		return deepCopy(original);
	}
}
