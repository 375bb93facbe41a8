package org.renvivel.ohs.core.docview.datatrans;

/**
 * An object adaptor that maps the displayed values to different values
 * that are stored in the domain object. For example a user may be able
 * to choose between "Small", "Medium". "Large" and the internal codes
 * will be 1,2,3
 * 
 */

public class MappingAdaptor extends ObjAdaptor {

  private String[] internal_;
  private String[] displayed_;

  /**
   * Entries are paired by index; the arrays are kept by reference, so later changes to them change
   * the mapping.
   */
  public MappingAdaptor(String[] internal, String[] displayed) {
    super(String.class);  // internal values are Strings
    if (internal.length != displayed.length)
      throw new IllegalArgumentException("MappingAdaptor: arrays of unequal length");
    internal_ = internal;
    displayed_ = displayed;
  }

  public Object toMetaLevelObject(String userInput) {
    // If a displayed string repeats, the first matching index wins.
    for (int j=0; j<displayed_.length; j++) {
      if (displayed_[j].equals(userInput)) {
        return internal_[j];
      }
    }

    // the user input wasn't in the displayed array:
    // return userInput unchanged
    // (similar to default case switch)

    return userInput;
  }

  public String fromMetaLevelObject(Object internalCode) {
    // A null code shows as an empty string.
    if (internalCode == null)
      return "";

    for (int j=0; j<internal_.length; j++) {
      // Codes are compared with String equals, so a non-String code such as Integer 1 never
      // matches "1" and falls through to toString.
      if (internal_[j].equals(internalCode)) {
	return displayed_[j];
      }
    }

    // the internal code doesn't match anything:
    // return the code as the human prompt
    // (similar to default case switch)

    return internalCode.toString();
  }

}
