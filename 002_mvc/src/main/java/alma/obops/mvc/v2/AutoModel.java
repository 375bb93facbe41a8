package alma.obops.mvc.v2;

import alma.obops.mvc.support.BOInfo;
import alma.obops.mvc.support.BOIntrospector;
import alma.obops.mvc.support.BOPropertyDescriptor;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;


/**
 *  <code>AutoModel</code> provides an automatically generated <code>
 *  Model</code> inspecting a given object and introspecting the properties
 *  of its <code>Class</code> to obtain their getters and setters. These are
 *  the means by which an <code>AutoEditor</code> is made dynamic. An
 *  underlying object can be attached upon construction or later on via
 *  <code>setDocument()</code> when the <code>Class</code> constructor is
 *  utilized.
 */
public class AutoModel extends Model {

    private Class documentClass = null;
    private String fieldIDs[] = null;
    private BOInfo boInfo;
    private int propCount = 0;


    /**
     * Prefered constructor type. Throws <code>IntrospectionException</code>.
     */
    public AutoModel(Object document) throws IntrospectionException {
	// This runs introspection first; the document can only be set after this() returns, since
	// this() must be the first statement.
	this(document.getClass());  // must do this alternate
	this.document = document;
    }


    /**
     * Creates a model which is not attached to an underlying document.
     */
    public AutoModel(Class documentClass) throws IntrospectionException {
	// Starts with no document; setDocument() or the Object constructor attaches one.
	super(null);
	this.documentClass = documentClass;

	boInfo = BOIntrospector.getBOInfo(documentClass);

	propCount = boInfo.getProperties().length;

	fieldIDs = new String[propCount];

	// Field IDs are positional: property i gets "field" + i, e.g. field0 and field1, following the
	// order of boInfo.getProperties().
	for (int i = 0; i < propCount; i++)
	    fieldIDs[i] = new String("field" + i);
    }


    /**
     * Returns a field ID of the generated fields. These live in an
     * internal array, one per property index.
     */
    public String getFieldID(int i) {
	return fieldIDs[i];
    }


    /**
     * Fetches the getter (accessor) method of the property at the given
     * index.
     */
    public Method getGetter(int i) {
	BOPropertyDescriptor props[] = boInfo.getProperties();
	return props[i].getReadMethod();
    }

    public int getPropCount() {
	return propCount;
    }


    /**
     * Fetches the setter method of the property at the given index.
     */
    public Method getSetter(int i) {
	BOPropertyDescriptor props[] = boInfo.getProperties();
	return props[i].getWriteMethod();
    }


    /**
     * Gets the class of the argument taken by the setter at the given
     * index. This is used during reflection (in the <code>AutoEditor</code>)
     * to determine what type of widget to create.
     */
    public Class getSetterArg(int i) {
	Method setter = getSetter(i);
	Class params[] = setter.getParameterTypes();
	// Only the first parameter type is used to choose the widget and the conversion.
	return params[0];
    }


    /**
     * Synchronizes the managed object with the <code>AutoModel</code>.
     */
    public void publish() {
	int i;

	for (i = 0; i < propCount; i++) {
	    try {
		// Sends each property's current value under its field ID. A reflection failure is printed
		// and that property is skipped, and the loop carries on.
		publish(fieldIDs[i], getGetter(i).invoke(getDocument(), null));
	    }
	    catch (IllegalArgumentException e) {
		e.printStackTrace();
	    }
	    catch (IllegalAccessException e) {
		e.printStackTrace();
	    }
	    catch (java.lang.reflect.InvocationTargetException e) {
		e.printStackTrace();
	    }
	}
    }


    /**
     * Calls the assigned setter method against the holding object.<br>
     * <br>
     * The incoming value is converted from its string form to an object
     * of the type of the setter's parameter, which is passed to the setter
     * and returned as a wrapper object.
     */
    public Object update(Editor e, String key, Object value) {

	int i;
	int index = -1;

	// An unknown key leaves index at -1, and getSetter() then throws.
	for (i = 0; i < propCount; i++) {
	    if (fieldIDs[i].equals(key)) {
		index = i;
		break;
	    }
	}

	Method setter = getSetter(index);
	Class argc = getSetterArg(index);

	Object arg;

	// Numeric values are parsed from their string form, so a non-numeric string throws
	// NumberFormatException before the setter runs.
	if (argc == int.class) {
	    arg = new Integer(value.toString());
	}
	else if (argc == short.class) {
	    arg = new Short(value.toString());
	}
	else if (argc == long.class) {
	    arg = new Long(value.toString());
	}
	else if (argc == float.class) {
	    arg = new Float(value.toString());
	}
	else if (argc == double.class) {
	    arg = new Double(value.toString());
	}
	else if (argc == String.class) {
	    arg = value.toString();
	}
	else if (argc == char.class) {
	    // Empty input becomes a space, and longer input keeps only its first character, e.g. abc
	    // gives a.
	    char c = ' ';
	    String s = value.toString();
	    if (s.length() > 0) c = s.charAt(0);
	    arg = new Character(c);
	}
	else if (argc == boolean.class) {
	    // new Boolean(String) is true only for "true", ignoring case; every other string gives
	    // false.
	    arg = new Boolean(value.toString());
	}
	else {
	    throw new RuntimeException("Unknown setter arg class " + argc);
	}

	Object[] args = { arg };

	Object doc = getDocument();

	// A setter failure is only printed and arg is still returned, so subscribers receive the value
	// even if the document kept its old one.
	try { 
	    setter.invoke(doc, args); 
	} 
	catch (IllegalArgumentException ex) { 
	    ex.printStackTrace(); 
	} 
	catch (IllegalAccessException ex) { 
	    ex.printStackTrace(); 
	} 
	catch (InvocationTargetException ex) {
	    ex.printStackTrace();
	}

	return arg;
    }
}
