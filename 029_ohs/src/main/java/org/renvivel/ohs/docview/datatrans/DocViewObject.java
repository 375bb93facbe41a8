package org.renvivel.ohs.docview.datatrans;

/**
 * An object that can be presented in a DocView (docview.gui.DocView): it fires
 * PropertyChangeEvents when its domain information changes, so that the views
 * showing it reread what they display. The same contract as
 * gui.docview.DocViewObject, whose views it can be shown in too.
 */
public interface DocViewObject extends org.renvivel.ohs.gui.docview.DocViewObject,
    org.renvivel.ohs.core.docview.datatrans.DocViewObject {
}
