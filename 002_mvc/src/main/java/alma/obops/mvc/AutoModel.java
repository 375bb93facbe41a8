package alma.obops.mvc;

import alma.obops.mvc.support.BOInfo;
import alma.obops.mvc.support.BOIntrospector;
import alma.obops.mvc.support.BOPropertyDescriptor;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Model whose fields are discovered from the document class's bean properties. Property i, setter
 * i and fieldIDs[i] share one index, which is the order of boInfo.getProperties().
 */
public class AutoModel extends Model {
   /**
    *  documentClass is the class of the document we represent
    */

   private Class documentClass = null;

   /**
    *  fieldIDs is the list of FieldIDs that correspond to the setters
    *  for properties.
    */

   private FieldID [] fieldIDs = null;

   ////////////////////////////////////////////////////////////////////
   // Document class information
   ////////////////////////////////////////////////////////////////////

   private BOInfo boInfo;

   private int propCount = 0;

   /////////////////////////////////////////////////////////////////////
   // Constructor
   /////////////////////////////////////////////////////////////////////

   public AutoModel (Object document)
         throws IntrospectionException {
      // The chained constructor must come first, so the document can only be stored after
      // introspection has finished.
      this(document.getClass());
      this.document = document;
   }

   public AutoModel (Class documentClass)
         throws IntrospectionException {
      // The document is passed as null here and supplied afterwards by the other constructor or by
      // the caller.
      super(null);
      this.documentClass = documentClass;
      this.boInfo = BOIntrospector.getBOInfo(documentClass);
      propCount = boInfo.getProperties().length;
      fieldIDs = new FieldID[propCount];

      // Each property gets its own new FieldID, so property FieldIDs are distinct objects and
      // never shared between models.
      for (int i = 0; i < propCount; i++) {
         fieldIDs[i] = new FieldID();
      }

   }

   ////////////////////////////////////////////////////////////////////
   // Public interface
   ////////////////////////////////////////////////////////////////////

   /**
    *  Get the FieldID associated with the i_th setter method.
    *
    *  @param i  the index of the field ID to retrieve.
    *
    *  @return  the i_th FieldID
    */

   public FieldID getFieldID (int i) {
      return fieldIDs[i];
   }

   /**
    *  Get the specified get method. There must be a getter for the i_th
    *  property.
    *
    *  @param i  the method index to retrieve
    *
    *  @return the get method for the i_th property.
    */

   public Method getGetter (int i) {
      // The descriptor array is fetched again on each call. Indices stay valid only while it keeps
      // the order and length seen in the constructor.
      BOPropertyDescriptor [] props = boInfo.getProperties();
      return props[i].getReadMethod();
   }

   /**
    *  Get the number of properties of the document.
    *
    *  @return  an int indicating the number of properties in the document.
    */

   public int getPropCount () {
      return propCount;
   }

   /**
    *  Get the specified setter method.
    *
    *  @param i  the method index to retrieve.
    *
    *  @return  the set method for the i_th property.
    */

   public Method getSetter (int i) {
      BOPropertyDescriptor [] props = boInfo.getProperties();
      return props[i].getWriteMethod();
   }

   /**
    *  Get the argument class for the given setter.
    *
    *  @param  i  the method index of the setter for which we want to know
    *             the class of the argument.
    *
    *  @return the class of the argument of the i_th setter.
    */

   public Class getSetterArg (int i) {
      // Assumes a single-argument setter. A read-only property has no write method, and the null
      // returned by getSetter makes this line throw NullPointerException.
      Method setter = getSetter(i);
      Class [] params = setter.getParameterTypes();
      return params[0];
   }

   /**
    *  Publish the information in the model document.
    *
    */

   public void publish () {

      // Sends each property's current value in property order. A reflection failure is printed and
      // the loop moves on to the next property.
      for (int i = 0; i < propCount; i++) {

         try {
            // A null argument array is treated by Method.invoke as no arguments.
            publish(fieldIDs[i], getGetter(i).invoke(getDocument(), null));
         }
         catch (IllegalArgumentException e) {
            e.printStackTrace();
         }
         catch (IllegalAccessException e) {
            e.printStackTrace();
         }
         catch (InvocationTargetException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Converts the value from its toString() form to the setter's type, calls the setter, and
    * returns the converted value. Example: "42" for an int property returns Integer 42. A
    * non-numeric string makes the numeric constructors throw NumberFormatException, which is not
    * caught here.
    */
   public Object update (Editor e, FieldID key, Object value) {
      int index = -1;
      for (int i = 0; i < propCount; i++) {
         if (fieldIDs[i].equals(key)) {
            index = i;
            break;
         }
      }
      Method setter = getSetter(index);
      Class argc = getSetterArg(index);
      Object arg;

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
         // An empty string becomes a space; longer strings keep only their first character, e.g.
         // "xyz" gives 'x'.
         char c = ' ';
         String s = value.toString();
         if (s.length() > 0) {
            c = s.charAt(0);

         }
         arg = new Character(c);
      }
      else if (argc == boolean.class) {
         // Only "true" in any letter case gives true; every other string, "yes" and "1" included,
         // gives false.
         arg = new Boolean(value.toString());
      }
      else {
         throw new RuntimeException("Unknown setter arg class " + argc);

      }
      Object[] args = new Object[1];
      args[0] = arg;
      Object doc = getDocument();
      // Reflection failures are only printed, and arg is still returned and later broadcast as the
      // new value.
      try {
         setter.invoke(doc, args);
      }
      catch (IllegalArgumentException e1) {
         e1.printStackTrace();
      }
      catch (IllegalAccessException e1) {
         e1.printStackTrace();
      }
      catch (InvocationTargetException e1) {
         e1.printStackTrace();
      }
      return arg;
   }

}
