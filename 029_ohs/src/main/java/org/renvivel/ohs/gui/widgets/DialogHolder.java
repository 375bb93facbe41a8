/*
 * Wraps one StoppableProgressDialog reference, fixed at construction.
 */
package org.renvivel.ohs.gui.widgets;

final class DialogHolder {

  final StoppableProgressDialog dialog;

  DialogHolder(StoppableProgressDialog d) {
    dialog = d;
  }
}
