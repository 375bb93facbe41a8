package org.renvivel.ohs.core.docview.datatrans;

/**
 * An ObjectAdaptor to unwrap angles from the dataview representation
 * to and from the Gui representation. The value then has the format
 * (00:00:00.0000)
 * 
 */

public abstract class LongDegreeAdaptor extends ObjAdaptor{

  public LongDegreeAdaptor() {
    // Accessors are matched against int, so only getters and setters typed int are found.
    super(int.class);
  }

  public LongDegreeAdaptor(Object obj, String fieldName) {
    super(int.class, obj, fieldName);
  }

  public Object toMetaLevelObject(String value) {
	long converted_value;

	try {
	  converted_value = convertToMilliArcSeconds(value);
    }
    catch (IllegalArgumentException e){
		return new Object();
    }
	return Integer.valueOf((int) converted_value);
  }

  public String fromMetaLevelObject(Object obj) {
    try {
      if (obj == null) {
        return "00:00:00.0000";
      }
      // Anything that is not a Number shows the zero angle instead of
      // throwing, as do conversion failures.
      return convertToHMS(((Number) obj).longValue());
    }
    catch (ClassCastException e) {
      return "00:00:00.0000";
    }
    catch (NumberFormatException e) {
      return "00:00:00.0000";
    }
  }

  /**
   * to be implemented in HH:MM:SS and DD:MM:SS derived classes
   * @param value - sexagesimal string
   * @return the value in milliarcseconds
   */

  protected abstract long convertToMilliArcSeconds(String value) throws NumberFormatException;

    protected abstract String convertToHMS(long obj) throws NumberFormatException;
}
