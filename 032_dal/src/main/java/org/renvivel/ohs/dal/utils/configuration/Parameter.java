/*
 * Base for keyed configuration parameters: it holds a non-null key, and the static create
 * overloads build the concrete subclass. One overload chooses it from a class argument with text
 * input, the others from the Java type of the value. Subclass constructors here have package
 * access, so code outside the package builds parameters through create.
 */
package org.renvivel.ohs.dal.utils.configuration;

public abstract class Parameter {
	protected String paramKey;

	public String toString() {
		return paramKey;
	}

	Parameter(String paramKey) {
		if (paramKey == null) {
			throw new IllegalArgumentException("paramKey is null");
		}
		this.paramKey = paramKey;
	}

	// Factory method to create a Parameter subclass based on the supplied class
	// parameter
	public static Parameter create(String key, String value, Class<?> clazz) throws IllegalArgumentException {
		// Compares exact classes, so a subclass of a listed type is rejected with
		// IllegalArgumentException like any other unsupported class.
		if (clazz.equals(IntParameter.class))
			return new IntParameter(key, value);
		else if (clazz.equals(BooleanParameter.class))
			return new BooleanParameter(key, value);
		else if (clazz.equals(StringParameter.class))
			return new StringParameter(key, value);
		else if (clazz.equals(StringListParameter.class))
			return new StringListParameter(key, value);
		else if (clazz.equals(CharParameter.class))
			return new CharParameter(key, value);
		else
			throw new IllegalArgumentException("Parameter:'" + key + "' value:'" + value + "' of class " + clazz.toString() + " not supported");
	}

	public static BooleanParameter create(String key, Boolean value) {
		return new BooleanParameter(key, value);
	}

	public static IntParameter create(String key, Integer value) {
		return new IntParameter(key, value);
	}

	public static StringParameter create(String key, String value) {
		return new StringParameter(key, value);
	}
	
	public String getParamKey() {
		return paramKey;
	}
}
