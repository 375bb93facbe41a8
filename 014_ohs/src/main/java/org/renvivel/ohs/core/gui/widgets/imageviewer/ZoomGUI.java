package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
* 
* <p>
* <dt><b>Description:</b></dt>
* <dd>
* This class is a general zoom function that could be used for any kind of
* component. It implements the MouseListener interface in order to handle zoom
* events, the client application has to set the two flags that indicate whether
* zooming function should be enabled or it should be zooming in or out.
* </dd>
* </p>
* 
*/
public class ZoomGUI implements MouseListener {

  //---------------------------ATTRIBUTES------------------------//

  /** a reference to the object implementing the ZoomController interface.
   * it is used to paint the current zooming. */
  protected ZoomController zoomController;

  /** the base factor for zooming, the magnification is reset to
   * this value */
  protected static final double baseZoomFactor = 1;

  /**
   * a flag that indicates if the current state of this component is zoomable or
   * not. The default value of this flag is set to false, the client application
   * should call the setter method to change the defalult value.
   */
  protected boolean zoomOn = false;

  /** the actual magnification of the image. It is multiplied by the
   * increment factor on each zoom. The default value is 1*/
  protected double zoomFactor = 1;

  /** the amount of increase or decrease in the magnification of the image when
   * the user clicks the zoom in/out button. The value is expressed in
   * percentage of the zoomFactor to be added or subtracted, a value of 0 means
   * no change and a value of 1 means double the factor in value. The default
   * value is 0.1. Any changes to this value through the setZoomIncrement
   * (double) method will cause this value to be updated for subsequent
   * zooms*/
  protected double increment = 0.1;

  /** a flag indicating whether the user action is zooming out or not.  */
  protected boolean zoomOut = false;

  /** a flag that indicates if the mouse button has been released
   * or if it is still pressed  */
  protected boolean mousePressed = false;

  //---------------------------CONSTRUCTOR------------------------//

  /**
   * constructs the zoom function and initializes the different parameters to
   * their default values
   * @param c is a reference to the object implementing the ZoomController
   * interface. It is used to paint the current zoomed drawing.
   */
  public ZoomGUI ( ZoomController c ) {

    zoomController = c;
  }
  //---------------------------METHODS------------------------//
  /**
   * turns on/off the zoomer
   * @param onOff a flag indicating whether the zoomer should be active or not.
   **/
  public void setZoomOn(boolean onOff) {

    zoomOn = onOff;
  }
  /**
   * checks whether the zoom functionnality is on or off
   * @return a boolean which is true when zooming is on, false otherwise.
   **/
  public boolean getZoomOn() {

    return zoomOn;
  }
  /**
   * a method to set whether the zoom action will make it zoom
   * out or in. This is usually derived by the program's interaction with the
   * user.
   * @param outIn a boolean indicating whether zooming will be out or in, the
   * default value of this field will be in (false).
   **/
  public void setZoomOut( boolean outIn) {

    zoomOut = outIn;
  }
  /**
   * checks whether the code is zooming out or not
   * @return a boolean which is true when zooming out, or false otherwise.
   **/
  public boolean getZoomOut() {

    return zoomOut;
  }
  /**
   * sets the new value of the magnification factor:
   * @param mag the new magnification factor
   **/
  public void setZoomfactor(double mag) {

    zoomFactor = mag;
  }

  /**
   * retrieves the value of the magnification factor:
   * @return the current magnification value
   **/
  public double getZoomFactor() {

    return zoomFactor;
  }
  /**
   * sets the incrementing factor for zooming:
   * @param incr the increment factor value
   **/
  public void setZoomIncrement (double incr) {

    increment = incr;
  }
  /**
   * retrieves the value of the incrementing factor for zooming:
   * @return the incrementing factor value
   **/
  public double getZoomIncrement() {

    return increment;
  }
  /**
   * method to zoom in or out according to the value of the zoomOut flag.
   * The magnification factor (zoomFactor variable) will be updated by the value
   * incremented by the increment factor.
   * @param x the location on X of the point to be zoomed.
   * @param y the location on Y of the point to be zoomed.
   * @param zoomfact the magnification factor
   */
  public void zoom(int x, int y, double zoomfact) {

    if (zoomOut) {
      // Zooming out multiplies by (1 - increment), so with the default 0.1 one click gives 0.9 and
      // the next gives 0.81; an increment of 1 or more makes the factor zero or negative.
      zoomController.paintImage( x, y, (1-increment) );
      // The stored factor is updated after painting, so paintImage receives only this step's
      // relative change, never the cumulative magnification.
      zoomFactor *= (1-increment);
    }
    else {
      zoomController.paintImage( x, y, (1+increment) );
      // Zooming in then out does not return to the start: 1 * 1.1 * 0.9 = 0.99.
      zoomFactor *= (1+increment);
    }
  }
  /**
   * update UI components in case of actions done at runtime through a
   * User Interface, like menus.
   */
  public void reset() {

    setZoomOn(false);
    // Only the stored factor is reset; zoomController is not asked to repaint here.
    zoomFactor = baseZoomFactor;
  }

  //----------------------IMPLEMENTING MouseListener---------------------//

  /**
   * defines the action to do when the mouse button is pressed, namely
   * zoom in the drawing.
   * @param evt is the MouseEvent generated when the user clicks the mouse
   * button.
   */
  @Override
  public void mousePressed( MouseEvent evt) {
    int x, y;
    double zoomfactor;

    // Ignores repeated press events until mouseReleased clears the flag, so one held press zooms
    // only once.
    if ( mousePressed ) {
      return;
    }
    // The flag is set before the zoomOn test, so a press while zooming is off still has to be
    // released before the next press counts.
    mousePressed = true;

    if ( !zoomOn ) {
      return;
    }

    // Only the left button zooms; other buttons still set mousePressed.
    if ( SwingUtilities.isLeftMouseButton(evt) ) {
      x = evt.getX();
      y = evt.getY();
      zoomfactor = zoomFactor;
      zoom(x,y,zoomfactor);
    }

  }
  /**
   * reset the mousePressed flag
   * @param evt is the MouseEvent generated when the user releases
   * the mouse button.
   */
  @Override
  public void mouseReleased ( MouseEvent evt ) {
    mousePressed = false;
  }
  /**
   * unimplemented method from the MouseListener interface.
   * @param evt is the MouseEvent generated when the mouse enters
   * the component.
   */
  @Override
  public void mouseEntered ( MouseEvent evt ) {

  }
  /**
   * unimplemented method from the MouseListener interface.
   * @param evt is the MouseEvent generated when the mouse exits
   * the component.
   */
  @Override
  public void mouseExited ( MouseEvent evt ) {

  }
  /**
   * unimplemented method from the MouseListener interface.
   * @param evt is the MouseEvent generated when the user clicks
   * the mouse button.
   */
  @Override
  public void mouseClicked( MouseEvent evt)   {

  }

}
