package org.renvivel.ohs.gui.docview;

import java.beans.PropertyChangeListener;

/**  A DocViewObject is an object which can be presented in
  * a <em>DocView</em>. In order to allow bidirectional
  * interaction between two DocViewObjects, objects of this
  * class must execute <code>PropertyChangeSupport.firePropertyChange</code>
  * to indicate that domain information has changed. PropertyChange
  * events will trigger the registered DocViews to reread the information they
  * display.
  *
  * @see DocView
  *
  */
  public interface DocViewObject
{
  /** Adds a listener for PropertyChangeEvents
    * <br> Implementation may be done by covenient package: <br>
    * <code>private PropertyChangeSupport pcs_ = new PropertyChangeSupport(this);</code>
    * @param l PropertyChangeListener
    */
  public void addPropertyChangeListener(PropertyChangeListener l);

    /** Removes a listener for PropertyChangeEvents
    * <br> Implementation may be done by covenient package: <br>
    * <code>private PropertyChangeSupport pcs_ = new PropertyChangeSupport(this);</code>
    * @param l PropertyChangeListener
    */
  public void removePropertyChangeListener(PropertyChangeListener l);

}
