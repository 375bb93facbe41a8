/*
 * Hibernate calls setParameterValues first, which resolves the enum class and its two methods by
 * reflection; nullSafeGet and nullSafeSet then convert each row through those methods. Enum values
 * are treated as immutable singletons, so equality is identity and copying, caching and merging
 * hand back the same object.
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
 * Hibernate type of the domain enums stored under a one-character code (Readme.Status): the
 * column holds the enum's toChar(), and its static valueOf(char) reads it back. The mapping
 * names the enum in the parameter "enumClass".
 */
public class CharCodedEnumUserType implements UserType, ParameterizedType {

	private static final int[] SQL_TYPES = { Types.CHAR };

	private Class<?> enumClass;

	private Method valueOf;

	private Method toChar;

	public void setParameterValues(Properties parameters) {
		String className = parameters.getProperty("enumClass");
		try {
			// A missing enumClass parameter makes Class.forName throw too, so every failure here
			// becomes a HibernateException naming the class.
			enumClass = Class.forName(className);
			valueOf = enumClass.getMethod("valueOf", char.class);
			toChar = enumClass.getMethod("toChar");
		} catch (Exception e) {
			throw new HibernateException("No char coded enum " + className, e);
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
		// An SQL NULL and an empty string both read as null rather than reaching valueOf.
		if (rs.wasNull() || code == null || code.length() == 0) {
			return null;
		}
		try {
			// Only the first character counts: a stored "AB" is read as valueOf('A').
			return valueOf.invoke(null, code.charAt(0));
		} catch (Exception e) {
			throw new HibernateException("Cannot read code " + code + " of " + enumClass.getName(), e);
		}
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws SQLException {
		if (value == null) {
			st.setNull(index, Types.CHAR);
			return;
		}
		try {
			// The char from toChar comes back boxed from invoke and becomes a one-character
			// string.
			st.setString(index, String.valueOf(toChar.invoke(value)));
		} catch (Exception e) {
			throw new HibernateException("Cannot write " + value + " of " + enumClass.getName(), e);
		}
	}

	public boolean equals(Object x, Object y) {
		// Identity is enough because each enum constant exists once.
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
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) {
		return original;
	}
}
