/*
 * Only registration is declared; when events fire and which properties they name is up to each
 * implementing class.
 */
package org.renvivel.ohs.core.docview.datatrans;

import java.beans.PropertyChangeListener;

/**
 * A data object shown by a DocView: it tells its listeners when one of
 * its properties changes.
 */
public interface DocViewObject {

    public void addPropertyChangeListener(PropertyChangeListener l);

    public void removePropertyChangeListener(PropertyChangeListener l);
}
