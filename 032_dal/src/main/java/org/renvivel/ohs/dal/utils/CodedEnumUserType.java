/*
 * Resolves the enum class and its fromCode method once from the mapping parameter, then reads each
 * column value through fromCode and writes the value's toString. The two directions agree only
 * while fromCode accepts what toString writes. Values are treated as immutable singletons, so
 * equality is identity and no copies are made.
 */
package org.renvivel.ohs.dal.utils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Hibernate type of the domain enums stored under their code (OBStatus.Status, ObsBlock.Type,
 * SchedEdge.ContainerType ...): the column holds the string form of the constant, and the
 * enum's static fromCode(String) reads it back. The mapping names the enum in the parameter
 * "enumClass".
 */
public class CodedEnumUserType implements UserType, ParameterizedType {

	private static final int[] SQL_TYPES = { Types.VARCHAR };

	private Class<?> enumClass;

	private Method fromCode;

	public void setParameterValues(Properties parameters) {
		String className = parameters.getProperty("enumClass");
		try {
			enumClass = Class.forName(className);
			// Only fromCode is looked up, because writing needs no reflection.
			fromCode = enumClass.getMethod("fromCode", String.class);
		} catch (Exception e) {
			throw new HibernateException("No coded enum " + className, e);
		}
	}

	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	public Class<?> returnedClass() {
		return enumClass;
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws SQLException {
		String code = rs.getString(names[0]);
		// Unlike the char-coded type, an empty string is not turned into null; it reaches fromCode
		// as an empty code.
		if (rs.wasNull() || code == null) {
			return null;
		}
		try {
			// Trimmed because fixed-width columns pad with blanks: "AB  " is passed as "AB".
			return fromCode.invoke(null, code.trim());
		} catch (Exception e) {
			throw new HibernateException("Cannot read code " + code + " of " + enumClass.getName(), e);
		}
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			// toString is the constant's name unless the enum overrides it.
			st.setString(index, value.toString());
		}
	}

	public boolean equals(Object x, Object y) {
		return x == y;
	}

	public int hashCode(Object x) {
		return x.hashCode();
	}

	public Object deepCopy(Object value) {
		return value;
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) {
		// Enums are Serializable, so the cast holds for them.
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
