/*
 * Describes one configuration key by name, value type and default value. With no setters its
 * values stay fixed once built, and the protected constructor leaves creation to subclasses and
 * this package.
 */
package org.renvivel.ohs.core.utilities;

/**
 * Meta info of a key which accesses an entry of the configuration: its name, the type of its
 * value and its default value.
 */
public class OHSKey {

	private String name_;

	private Class<?> type_;

	private Object defaultValue_;

	/**
	 * @param name the name of the key
	 * @param type the type of the entry value
	 * @param defaultValue the default value (it could be null)
	 */
	protected OHSKey(String name, Class<?> type, Object defaultValue) {
		name_ = name;
		type_ = type;
		defaultValue_ = defaultValue;
	}

	public String getName() {
		return name_;
	}

	public Class<?> getType() {
		return type_;
	}

	public Object getDefaultValue() {
		return defaultValue_;
	}
}
