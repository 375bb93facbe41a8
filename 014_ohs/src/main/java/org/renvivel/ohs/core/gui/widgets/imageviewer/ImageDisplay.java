package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

/**
 * This is an interface for displaying an image.
 * A <code>MouseListener</code> and <code>MouseMotionListener</code> is
 * defined
 * The image can be set via an AWT Image or a BufferedImage.
 * There are two screen buffers, one <code>displayImage</code>, for showing on screen,
 * e.g. when an image is scaled up to fit to the display area.
 * <code>offSceenImage</code> is a back up of the displayed image, e.g. in the
 * <code>ImageCanvas</code> this is the bufferd image for the base image.
 * @see ImageSelector
 */
public interface ImageDisplay
{
   /**
    * <code>TYPE_AWT_IMAGE</code> Image type for the <code>Image</code> AWT image.
    */
   int TYPE_AWT_IMAGE = 1;
   /**
    * <code>TYPE_BUFFERED_IMAGE</code> Image type for a <code>BufferedImage</code>.
    */
   int TYPE_BUFFERED_IMAGE = 2;

   /**
    * Set the image as an AWT <code>Image</code>.
    * @param image    AWT Image to display
    */
   void setAWTImage(Image image);

   /**
    * Get back the AWT Image
    * @return          AWT Image
    */
   Image getAWTImage();

   /**
    * Get the size of off screen image.
    * @return     size
    */
   Dimension getImageSize();

   /**
    * Sets a <code>BufferedImage</code>.
    * @param image
    */
   void setBufferedImage(BufferedImage image);

   /**
    * Gets the <code>BufferedImage</code>.
    * @return
    */
   BufferedImage getBufferedImage();
   /**
    * Sets the <code>BufferedImage</code> type used for the displayed image.
    * This should be specified BEFORE the image is dispayed.
    * @param type
    */
   void setImageType(int type);

   /**
    * gets the <code>BufferedImage</code> type used for the displayed image.
    * @return image type
    */
   int getImageType();

   /**
    * sets the displaying mode, can be shrink-to-fit or original size.
    * @param mode
    * @see DisplayMode
    */
   void setDisplayMode(int mode);

   /**
    * gets the display mode
    * @return display mode
    */
   int getDisplayMode();

   /**
    * flip the image in various modes, e.g. left-right, top-bottom flipping
    * @param mode flipping mode
    */
   void setFlipMode(int mode);

   /**
    * get the flip mode
    * @return flip mode
    */
   int getFlipMode();

   /**
    * Turns the inverting mode on or off
    * @param onOrOff boolean
    */
   void setInvert(boolean onOrOff);
   /**
    * returns the inverting mode ON or OFF
    */
   boolean getInvert();

   /**
    * Sets the "off screen" image; the off screen image is usually the base image
    * being displayed.
    * @param      image     image to show
    */
   void setOffScreenImage(BufferedImage image);

   /**
    * Returns the off screen image.
    * The 'off screen" image is usually the base image to be displayed and possibly
    * manipulated.
    * @return  off screen image
    */
   BufferedImage getOffScreenImage();

   /**
    * Sets the displayed image, the image that readily available to be displayed
    * @param      image     image to show
    */
   void setDisplayImage(BufferedImage image);

   /**
    * Returns the displayed image
    * @return  displayed image
    */
   BufferedImage getDisplayedImage();

   /**
    * paints the base image on the image with flipping, rotations, and shearing.
    * @return true if successfully painted, false otherwise
    */
   boolean paintImage();

   /**
    * Add a <code>MouseListener</code>
    * @param listener
    */
   void addMouseListener(MouseListener listener);

   /**
    * Add a <code>MouseMotionListener</code>
    * @param listener
    */
   void addMouseMotionListener(MouseMotionListener listener);

   /**
    * remove a <code>MouseListener</code>
    * @param listener
    */
   void removeMouseListener(MouseListener listener);

   /**
    * remove a <code>MouseMotionListener</code>
    * @param listener
    */
   void removeMouseMotionListener(MouseMotionListener listener);

   /**
    * Adds a <code>PropertyChangeListener</code>.
    * @param listener
    */
   void addPropertyChangeListener(PropertyChangeListener listener);

   /**
    * Add a <code>VetoableChangeListener</code>.
    * @param listener
    */
   void addVetoableChangeListener(VetoableChangeListener listener);

   /**
    * Remove a <code>PropertyChangeListener</code>.
    * @param listener
    */
   void removePropertyChangeListener(PropertyChangeListener listener);

   /**
    * Remove a <code>VetoableChangeListener</code>.
    * @param listener
    */
   void removeVetoableChangeListener(VetoableChangeListener listener);

   /**
    * Set the cursor type
    * @param cursor
    */
   void setCursor(Cursor cursor);

   /**
    * Set the clip area for the displayed image
    * @param shape
    */
   void setClip(Shape shape);

   /**
    * Draw a shape on the display
    * @param shape
    */
   void draw(Shape shape);
}
