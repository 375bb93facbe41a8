package org.renvivel.ohs.core.dbb.client;

import javax.swing.Action;

/**
 * Just a 'tagging' interface (of Abstract DbbAction) to distinguish those
 * actions that modify the 'state' of a related TableModel. For an example,
 * intended to be hard-coded actions, check the implementation of
 * ConfigWidgetValuesAction.
 */
public interface ConfigDbbActions extends Action {

}

// Mode dans Emacs
// Local Variables:
// mode: java
// c-basic-offset: 4
// fill-column: 76
// End:
