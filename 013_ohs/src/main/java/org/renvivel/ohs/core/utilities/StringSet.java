/*
 * Wraps a Vector, held rather than copied, and reads its elements by position as strings via
 * toString; a null Vector gives an empty set.
 */
package org.renvivel.ohs.core.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StringSet {

  private Vector data_ = new Vector();

  public StringSet(Vector data) {
    if (data != null) {
      data_ = data;
    }
  }

  public int getElementCount() {
    return data_.size();
  }

  public String getElementAt(int index) {
    // An index at or past the size yields an empty string instead of an exception.
    String rc = "";
    if (index < data_.size()) {
      Object elem = data_.elementAt(index);
      rc = elem.toString();
    }
    return rc;
  }

  /**
   * The elements in their order, each in its string form.
   */
  public List<String> toList() {
    List<String> rc = new ArrayList<String>();
    for (int i = 0; i < data_.size(); i++) {
      rc.add(getElementAt(i));
    }
    return rc;
  }

}
