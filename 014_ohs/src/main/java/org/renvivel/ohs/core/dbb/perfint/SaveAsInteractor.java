/*
 * Declares what a save-as step needs from its user side: the table text, the chosen save options,
 * and a way to warn.
 */
package org.renvivel.ohs.core.dbb.perfint;

import alma.obops.perfint.Interactor;

public interface SaveAsInteractor extends Interactor
{
  public String[][] getTextDataArray();
  public SaveOptions  getSaveOptions();
  public void warnUser(String message);

}
