/*
 * Declares one method, getValue, which returns a component's value as a String.
 */
package org.renvivel.ohs.p2pp.views;

public interface P2PPComponent {
  String getValue();
}
