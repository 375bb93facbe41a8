package org.renvivel.ohs.core.gui.widgets.imageviewer;

/**
 * Interface for geometric manipulation.  geometric manipuation include rotation, flip and shear.
 */
public interface GeomManipController
{
   /**
    * Set the flip mode.
    * The mode can be <code>NORMAL</code>, <code>LEFT_RIGHT</code>, <code>TOP_BOTTOM<code>,
    * and <code>TOP_BOTTOM_LEFT_RIGHT</code>.
    *@param mode         flip mode
    */
   public void setFlipMode(int mode);

   /**
    * Get the flip mode.
    * The mode can be <code>NORMAL</code>, <code>LEFT_RIGHT</code>, <code>TOP_BOTTOM<code>,
    * and <code>TOP_BOTTOM_LEFT_RIGHT</code>.
    *@return     flip mode
    */
   public int getFlipMode();

   /**
    * gets the rotated angle in degrees
    *@return    angle
    */
   public double getRotationAngle();

   /**
    * set the rotation angle for the display image.
    * @param theta rotated angle in degrees
    */
   public void setRotationAngle(double theta);

   /**
    * gets current shear factor of the display image
    * @return shear factor
    */
   public double getShearFactor();

   /**
    * shear the display image by a factor
    * @param shearFactor     shearing factor
    */
   public void setShearFactor(double shearFactor);

   /**
    * rotate the image by a certain angle
    * @param theta  rotated angle in radian
    */
   public void rotate(double theta);

   /**
    * rotate the displayed image by a certain angle about a point
    * @param theta   rotation angle
    * @param x       x location to rotate the image about
    * @param y       y location to rotate the image about
    */
   public void rotate(double theta, int x, int y);

   /**
    * flips the image
    * @param mode type of flipping: LEFT_RIGHT or TOP_BOTTOM
    */
   public void flip(int mode);

   /**
    * shear the display image by a factor
    * @param shx     shearing factor along X axis
    * @param shy     shearing factor along Y axis
    */
   public void shear(double shx, double shy);

   /**
    * reset all image manipulation to views to its original form with no rotation,
    * no shear and flipping
    */
   public void resetManipulation();
}
