package org.renvivel.ohs.core.gui.widgets.imageviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageFilter;
import java.awt.image.ByteLookupTable;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.LookupOp;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A simple image viewer.
 * The canvas implements the <code>ImageDisplay</code> interface for manipulating the image,
 * and <code>ImagePrint</code> interface for printing the image.
 *
 * An AWT <code>Image</code> or a <code>BufferedImage</code> import by calling
 * the <code>setAWTImage()</code> or <code>setBufferedImage()</code> method.  The image
 * is converted and stored as two <code>BufferedImage</code>'s, one for showing the image,
 * the other for storing a copy of the image, the "off screen" image.
 * e.g. the image viewer can be showing a smaller
 * image that is scaled up, while the off screen image stays at its original size for
 * cropping out a sub image.
 *
 * Inverts the image (negative)
 */
public class ImageCanvas extends JComponent implements ImageDisplay, ImagePrint
{
   /**
    * Image and graphics fields are transient, so after deserialization only the modes, sizes and
    * print settings come back and an image must be set again.
    */
   private static final long serialVersionUID = 1L;
   protected static final int PRINT_SIZE_PAGE = 1;
   protected static final int PRINT_SIZE_ACTUAL = 2;
   protected int printMode = PRINT_SIZE_PAGE;
   /**
    * image type, either TYPE_AWT_IMAGE or TYPE_BUFFEREDIMAGE
    * @see ImageDisplay#setAWTImage
    * @see ImageDisplay#setBufferedImage
    */
   protected int originalImageType = TYPE_AWT_IMAGE;
   transient Image awtImage;
   transient public BufferedImage bufferedImage;
   transient public BufferedImage offScrImage;
   transient public BufferedImage displayImage;
   transient protected Graphics2D offScrGc;
   transient protected Graphics2D dispGc;
   protected Point printLoc = new Point(0, 0);
   protected Dimension printSize = null;
   protected int width;
   protected int height;
   protected int imageWidth;
   protected int imageHeight;
   protected int displayMode = DisplayMode.SCALED;
   protected int flipMode = FlipMode.NORMAL;
   protected int imageType = BufferedImage.TYPE_INT_RGB;
   protected Shape clipShape = null;
   protected boolean invertOn = false;
   protected boolean paintFlag = false;
   private Vector<ImageSentListener> imageSentListeners =
      new Vector<ImageSentListener>();
   /*
    * ------------ public methods ------------
    */
   public ImageCanvas()
   {
      init();
   }

   protected void init()
   {
      setDoubleBuffered(false);

      setBackground(Color.black);
      setForeground(Color.white);
      setSize(200, 150);
   }

   /**
    * returns the preferred size of this component. If the size is not available
    * set to 400x300
    *@return the preferred size of this component as a <code>Dimension</code> object
    */
   @Override
   public Dimension getPreferredSize()
   {
      // Sizes of 0 or 1, or -1 while an AWT image is still loading, fall back to 400x300.
      if (imageHeight > 1 && imageWidth > 1)
      {
         return new Dimension(imageWidth, imageHeight);
      }
      return new Dimension(400, 300);
   }

   /**
    * Sets the AWT <code>Image</code> to be displayed
   *@param image    AWT Image to display
   */
   @Override
   public void setAWTImage(Image image)
   {
      // The reset runs against the previous image and sizes, before the new image is stored.
      reset();
      Image oldImage = awtImage;
      awtImage = image;
      originalImageType = TYPE_AWT_IMAGE;
      // An AWT image may not be loaded yet; getWidth returns -1 until it is, and this canvas is
      // then notified through imageUpdate.
      imageWidth = awtImage.getWidth(this);
      imageHeight = awtImage.getHeight(this);
      if (imageWidth > 0 && imageHeight > 0)
      {
         firePropertyChange("awtImage", oldImage, awtImage);
         bufferedImage = convertToBufferedImage(image, imageWidth, imageHeight, imageType);
         width = imageWidth;
         height = imageHeight;
         // Off screen and display images share one buffer here; paintImage then replaces
         // offScrImage with a freshly sized buffer.
         offScrImage = bufferedImage;
         displayImage = bufferedImage;
         paintImage();
         repaint();
      } else
      {
         // With no size yet, the conversion is deferred; imageUpdate finishes it when the first
         // frame or all bits arrive.
         paintFlag = true;
      }
   }

   /**
    * Returns the AWT <code>Image</code> that is being displayed
   *@returns the displayed image
   */
   @Override
   public Image getAWTImage()
   {
      return awtImage;
   }

   @Override
   public void setBufferedImage(BufferedImage bimage)
   {
      reset();
      BufferedImage oldImage = bufferedImage;
      bufferedImage = bimage;
      originalImageType = TYPE_BUFFERED_IMAGE;

      // A null image throws here, after reset has already run.
      imageWidth = bufferedImage.getWidth();
      imageHeight = bufferedImage.getHeight();
      firePropertyChange("bufferedImage", oldImage, bufferedImage);
      awtImage = convertToAWTImage(bimage);
      paintImage();
      repaint();
   }

   @Override
   public BufferedImage getBufferedImage()
   {
      return bufferedImage;
   }

   /**
    * Returns the size of the off screen image.
    *@return Dimension of the imagie
    */
   @Override
   public Dimension getImageSize()
   {
      if (offScrImage == null)
      {
         // -1 by -1 signals that no image has been painted yet.
         return new Dimension(-1, -1);
      }
      return new Dimension(offScrImage.getWidth(),
                           offScrImage.getHeight());
   }

   // -------------------------------------
   static public BufferedImage convertToBufferedImage(Image img, int wid, int ht,
      int imageType)
   {
      // Width and height must be positive or the constructor throws, so callers pass sizes that
      // are already known.
      BufferedImage bi =
         new BufferedImage(wid, ht, imageType);

      Graphics2D g2d = bi.createGraphics();
      // A null observer means a partly loaded image draws only what is available now.
      g2d.drawImage(img, 0, 0, wid, ht, null);
      return bi;
   }

   static public Image convertToAWTImage(BufferedImage bufImage)
   {
      // An identity transform, so the filter copies the pixels unchanged into a new AWT image
      // source.
      AffineTransformOp aop =
         new AffineTransformOp(new AffineTransform(), AffineTransformOp.TYPE_BILINEAR);
      BufferedImageFilter bif = new BufferedImageFilter(aop);
      FilteredImageSource fsource =
         new FilteredImageSource(bufImage.getSource(), bif);
      Image img = Toolkit.getDefaultToolkit().createImage(fsource);
      return img;
   }

   /**
    * Sets the "Off screen" image; the off screen image is usually the image
    * being displayed.
    *@param image     image to show
    */
   @Override
   public void setOffScreenImage(BufferedImage image)
   {
      if (image == null)
      {
         return;
      }
      // The event fires before the field changes, so listeners asking the canvas still see the
      // previous image.
      firePropertyChange("offScreenImage", offScrImage, image);
      offScrImage = image;
      offScrGc = offScrImage.createGraphics();
      repaint();
   }

   /**
    * Returns the off screen image.
    * The off screen image is usually the image being displayed.
    *@return  off screen image
    */
   @Override
   public BufferedImage getOffScreenImage()
   {
      return offScrImage;
   }

   /**
    * Sets the displayed image, the image that readily available to be displayed
    *@param image     image to show
    */
   @Override
   public void setDisplayImage(BufferedImage image)
   {
      if (image == null)
      {
         return;
      }
      firePropertyChange("displayImage", displayImage, image);
      displayImage = image;
      dispGc = displayImage.createGraphics();
      repaint();
   }

   /**
    * Returns the displayed image
    *@return displayed image
    */
   @Override
   public BufferedImage getDisplayedImage()
   {
      return displayImage;
   }

   /**
    * Returns the <code>Graphics2D</code> of the displayed image.
    *@ return the Graphics2D of the displayed image
    */
   public Graphics2D getDisplayedImageGC()
   {
      return dispGc;
   }

   /**
    * Sets the <code>BufferedImage</code> data type
    *@param imageType       type of the image
    *@see BufferedImage#getType
    */
   @Override
   public void setImageType(int imageType)
   {
      this.imageType = imageType;
   }

   /**
    * Gets the displayed <code>BufferedImage</code> data type
    *@see BufferedImage#getType
    */
   @Override
   public int getImageType()
   {
      return imageType;
   }

   /**
    * set the displaying mode; can be shrink-to-fit or original sized
    *@param mode display mode
    */
   @Override
   public synchronized void setDisplayMode(int mode)
   {
      // Setting the current mode again does nothing and fires no event.
      if (mode == displayMode)
      {
         return;
      }
      int oldmode = displayMode;
      displayMode = mode;
      firePropertyChange("displayMode", oldmode, mode);

      //reset everything
      reset();
      paintImage();
      repaint();
   }

   /**
    * get the displaying mode; can be shrink-to-fit or original sized
    *@return display mode
    */
   @Override
   public int getDisplayMode()
   {
      return displayMode;
   }

   /**
    * flips the image
    *@param mode flip mode
    */
   @Override
   public synchronized void setFlipMode(int mode)
   {
      // Takes effect only on the next paintImage; nothing is repainted here.
      flipMode = mode;
   }

   /**
    * flips the image
    *@return flip mode
    */
   @Override
   public int getFlipMode()
   {
      return flipMode;
   }

   /**
    * turns the inverting mode on or off.
    * @param onOrOff boolean
    * @see ImageViewer
    */
   @Override
   public void setInvert(boolean onOrOff)
   {
      firePropertyChange("image", Boolean.valueOf(invertOn),
                         Boolean.valueOf(onOrOff));
      invertOn = onOrOff;
      // Rebuilds the display image from offScrImage, so the inversion is never applied twice.
      invert(invertOn);
   }

   /**
    * returns the inverting mode; true for on, false for off.
    *@return      inverting mode
    *@see ImageViewer
    */
   @Override
   public boolean getInvert()
   {
      return invertOn;
   }

   /**
    * create a displayed image (displayImage) and its graphic contex
    */
   protected void createDisplayImage()
   {
      // Throws when width or height is 0, for example before the component has been laid out.
      displayImage = new BufferedImage(width, height, imageType);
      setOffScrGc();
   }

   protected void setOffScrGc()
   {
      if (displayImage != null)
      {
         dispGc = displayImage.createGraphics();
         dispGc.setColor(getBackground());
         // Clears to the background color, then switches to the foreground color for later drawing
         // through draw().
         dispGc.fillRect(0, 0, width, height);
         dispGc.setColor(getForeground());
         dispGc.setRenderingHint(RenderingHints.KEY_RENDERING,
                                    RenderingHints.VALUE_RENDER_QUALITY);
      }
   }

   /**
    * find the drawing dimension of the image preserving the image aspect ratio
    *@return drawing dimension for the image
    */
   public Dimension drawingDim()
   {
      Rectangle d = getBounds();
      width = d.width;
      height = d.height;
      // Scale factors relative to the component; the larger one limits the size. Example: a
      // 800x400 image in a 400x400 area gives magX 2, magY 1, so the result is 400x200.
      double magX = ((double)imageWidth) / width;
      double magY = ((double)imageHeight) / height;
      int dwidth, dheight;

      //preserve the aspect ratio
      if (magY > magX)
      {
         Double db = new Double(imageWidth / magY);
         dwidth = db.intValue();
         dheight = height;
      } else
      {
         Double db = new Double(imageHeight / magX);
         dheight = db.intValue();
         dwidth = width;
      }
      return new Dimension(dwidth, dheight);
   }

   /**
    * paints the base image on the image with flipping
    */
   @Override
   public boolean paintImage()
   {
      // Nothing to paint until one of the two sources is set.
      if (awtImage == null && bufferedImage == null)
      {
         return false;
      }
      return doDisplayModeAndFlip(imageWidth, imageHeight);
   }

   /**
    * doDisplayMode - display the image in different display modes.
    * @param imWid  image width
    * @param imHt   image height
    */
   protected synchronized boolean doDisplayModeAndFlip(int imWid, int imHt)
   {
      // set display image to be the same size as this component
      width = getBounds().width;
      // Stored into the shared width and height fields that createDisplayImage uses.
      height = getBounds().height;

      // The destination runs from (dx1,dy1) to (dx2,dy2) on the off screen buffer, and the source
      // from (sx1,sy1) to (sx2,sy2) in image pixels; doFlip swaps the source corners to mirror.
      int dx1 = 0;
      int dy1 = 0;
      int dx2 = width;
      int dy2 = height;
      int sx1 = 0;
      int sy1 = 0;
      int sx2 = imageWidth;
      int sy2 = imageHeight;

      switch (displayMode)
      {
         case DisplayMode.SCALED:
            // shrink to the maximum available size
            Dimension d;
            d = drawingDim();
            dx2 = d.width;
            dy2 = d.height;
            break;

         case DisplayMode.ORIG_SIZE:
            // display in original size
            dx2 = imageWidth;
            dy2 = imageHeight;
            break;
      }

      // The buffer size follows the display mode; a zero size, for example an unlaid-out
      // component, makes the BufferedImage constructor throw.
      int bufferWid = dx2 - dx1;
      int bufferHt = dy2 - dy1;
      offScrImage = new BufferedImage(bufferWid, bufferHt, imageType);
      offScrGc = offScrImage.createGraphics();
      offScrGc.setColor(Color.black);
      // Fills image-sized, not buffer-sized, so in SCALED mode a buffer larger than the image
      // keeps unfilled areas.
      offScrGc.fillRect(0, 0, imageWidth, imageHeight);
      // An AWT image is drawn from itself, a buffered image (setBufferedImage) from its buffer.
      if (originalImageType == TYPE_AWT_IMAGE)
      {
         if (awtImage != null)
         {
            doFlip(awtImage, offScrGc, flipMode, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
         } else if (bufferedImage != null)
         {
            doFlip(bufferedImage, offScrGc, flipMode, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
         }

      } else if (bufferedImage != null)
      {
         doFlip(bufferedImage, offScrGc, flipMode, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);
      }
      if (dispGc == null)
      {
         createDisplayImage();
      }
      dispGc.setColor(Color.black);
      dispGc.fillRect(0, 0, width, height);
      // invert copies offScrImage into a new display image, so the black fill just above is
      // replaced.
      invert(invertOn);
      return true;
   }

   /**
    * Returns drawImage's result, which is false while the AWT image is still loading. An unknown
    * mode draws nothing.
    */
   public static boolean doFlip(Image img, Graphics gc, int flipMode, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2)
   {
      // flip around the y axis if necessary (left/right)
      System.out.println("do Flip" + flipMode);
      switch (flipMode)
      {
         case FlipMode.NORMAL: // no flip
            System.out.println("NORMAL");
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);

         case FlipMode.LEFT_RIGHT:      // left->right; right->left
            System.out.println("LEFT RIGHT");
            // Swapping sx1 and sx2 mirrors horizontally; drawImage maps the first source corner
            // onto the first destination corner.
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy1, sx1, sy2, null);

         case FlipMode.TOP_BOTTOM:      // top->bottom; bottom->top
            System.out.println("TOP BOTTOM");
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy2, sx2, sy1, null);

         case FlipMode.TOP_BOTTOM_LEFT_RIGHT:
            System.out.println("TOP BOTTOM LEFT RIGHT");
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy2, sx1, sy1, null);
      }
      return false;
   }

   public static boolean doFlip(BufferedImage img, Graphics gc, int flipMode, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2)
   {
      // flip around the y axis if necessary (left/right)
      switch (flipMode)
      {
         case FlipMode.NORMAL: // no flip
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);

         case FlipMode.LEFT_RIGHT:      // left->right; right->left
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy1, sx1, sy2, null);

         case FlipMode.TOP_BOTTOM:      // top->bottom; bottom->top
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy2, sx2, sy1, null);

         case FlipMode.TOP_BOTTOM_LEFT_RIGHT:
            return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy2, sx1, sy1, null);
      }
      return false;
   }

   /**
    * invert the image to produce a negative
    *@param on    sets on for inverting the image
    */
   public void invert(boolean on)
   {
   if (offScrImage == null)
   {
      return;
   }
   BufferedImage bi = null;
   if (on)
   {
      // Maps each byte value v to 255 - v in every band, including alpha if the image has one.
      byte[] lut = new byte[256];
      for (int j = 0; j < 256; j++)
      {
         lut[j] = (byte)(255 - j);
      }
      LookupOp lookupop = new LookupOp(new ByteLookupTable(0, lut), null);
      // A null destination lets LookupOp create a compatible image, so offScrImage is left
      // unchanged.
      bi = lookupop.filter(offScrImage, bi);
   } else
   {
      bi = offScrImage;
   }
   // Allocates a new display image at width x height; bi is drawn at the origin without scaling,
   // so a larger bi is cropped.
   createDisplayImage();  // reset the bufferedImage
   dispGc.drawImage(bi, 0, 0, this);
   repaint();
}

   @Override
   public void setClip(Shape clip)
   {
      clipShape = clip;
      // The clip is kept in clipShape, but a later createDisplayImage makes a fresh context
      // without it.
      if (dispGc != null)
      {
         dispGc.setClip(clip);
      }
   }

   @Override
   public void draw(Shape shape)
   {
      if (dispGc != null)
      {
         dispGc.draw(shape);
      }
   }

   @Override
   public boolean imageUpdate(Image img, int infoflags, int x, int y, int wid, int ht)
   {
      // stop on error
      if ((infoflags & ImageObserver.ERROR) != 0)
      {
         // Returning false stops further notifications for this image.
         return false;
      }
      // get the information first
      if ((infoflags & (ImageObserver.WIDTH | ImageObserver.HEIGHT)) != 0)
      {
         imageWidth = wid;
         imageHeight = ht;
      }

      if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
      {
         // Only an image that arrived without a size in setAWTImage is converted here, once; later
         // frames just stop the updates.
         if (paintFlag)
         {
            paintFlag = false;
            imageWidth = wid;
            imageHeight = ht;
            Image oldImage = awtImage;
            awtImage = img;
            firePropertyChange("awtImage", oldImage, awtImage);
            bufferedImage = convertToBufferedImage(awtImage, wid, ht, imageType);
            paintImage();
            repaint();
         }
         // False tells AWT that no more updates are wanted, even for later frames of an animation.
         return false;
      }
      return true;
   }

   /**********************************************************************
    * Printing protocols using Java 2D conventions
    **********************************************************************
    */
   @Override
   public void setPrintLocation(Point d)
   {
      printLoc = d;
   }

   @Override
   public Point getPrintLocation()
   {
      return printLoc;
   }

   @Override
   public void setPrintSize(Dimension d)
   {
      printSize = d;
   }

   @Override
   public Dimension getPrintSize()
   {
      if (printSize == null)
      {
         Rectangle r = getBounds();
         // Cached on first call, so later resizes do not change the print size unless setPrintSize
         // is called.
         printSize = new Dimension(r.width, r.height);
      }
      return printSize;
   }

   /**
    * Print a page and returns the status
    *@param g Graphics
    *@param f PageFormat
    *@param pageIndex page index
    *@returns 0 for page exists, 1 for error if no page exists
    *@see java.awt.print.Printable#print(Graphics, PageFormat, int)
    */
   @Override
   public int print(Graphics g, PageFormat f, int pageIndex)
   {
      // The whole image fits on one page; index 0 is the only page.
      if (pageIndex >= 1)
      {
         return Printable.NO_SUCH_PAGE;
      }
      Graphics2D g2d = (Graphics2D)g;
      g2d.translate(f.getImageableX(), f.getImageableY());
      if (displayImage==null)
      {
         return Printable.NO_SUCH_PAGE;
      }
      printImage(g2d);
      return Printable.PAGE_EXISTS;
   }

   @Override
   public void printImage(Graphics2D g2d)
   {
      if (displayImage == null || g2d == null)
      {
         return;
      }

      if (printLoc == null)
      {
         printLoc = new Point(0, 0);
      }
      if (printSize == null)
      {
         printSize = new Dimension(imageWidth, imageHeight);
      }
      int x = printLoc.x;
      int y = printLoc.y;
      int wid = printSize.width;
      int ht = printSize.height;
      g2d.drawImage(displayImage, x, y, wid, ht, this);
   }

   /**********************************************************************
    * end printing protocol
    **********************************************************************
    */

   /**
    * paints the displayed image, redrawing it first if the component was resized
    *@param gc the graphics to paint on
    */
   @Override
   public void paintComponent(Graphics gc)
   {
      super.paintComponent(gc);
      Graphics2D g = (Graphics2D)gc;
      Rectangle d = getBounds();
      // A resize rebuilds the display image at the new bounds before painting.
      if (d.width != width || d.height != height)
      {
         width = d.width;
         height = d.height;
         redraw();
      }
      if (displayImage != null)
      {
         g.drawImage(displayImage, 0, 0, this);
      } else
      {
         // Built at the current size for the next paint; nothing is drawn on this pass.
         createDisplayImage();
      }
   }

   /**
    * redraw the image according to the current display mod and source image
    */
   protected void redraw()
   {
      // to force re-allocation of the drawing image
      createDisplayImage();
      paintImage();
      repaint();
   }

   /**
    * reset the state of this class.  This is called after each image is loaded.
    */
   public void reset()
   {
      // Repaints from the current sources; it neither clears modes nor frees images.
      paintImage();
   }


   public void clearImageCanvas()
   {
      if (awtImage!=null)
      {
         awtImage.flush();
         awtImage=null;
      }
      if (bufferedImage!=null)
      {
         bufferedImage.flush();
         bufferedImage=null;
      }
      // offScrImage is kept, so a later invert can still draw the old pixels.
      createDisplayImage();
      repaint();
   }


   /**********************************************************************
    * Handling imageSentEvent
    **********************************************************************
    */
   public void addImageSentListener(ImageSentListener listener)
   {
      imageSentListeners.add(listener);
   }

   public void removeImageSentListener(ImageSentListener listener)
   {
      imageSentListeners.remove(listener);
   }

   protected void fireImageSentEvents(BufferedImage img)
   {
      ImageSentEvent ise = new ImageSentEvent(this, img);
      ImageSentListener ist;

      // Iterates the Vector's elements while they are being sent; a listener that removes itself
      // during the loop may cause the next one to be skipped.
      Enumeration<ImageSentListener> e = imageSentListeners.elements();
      while (e.hasMoreElements())
      {
         ist = e.nextElement();
         ist.imageSent(ise);
      }
   }

   /**********************************************************************
    * Serialization Support
    **********************************************************************
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      //serialize the non-transient fields
      out.defaultWriteObject();
   }

   /**
    * Reads this instance from a stream (i.e., deserialize it).
    */
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      in.defaultReadObject();
   }

   public static void main(String[] args)
   {
      ImageCanvas iv = new ImageCanvas();
      JFrame fr = new JFrame();
      fr.setName("ImageCanvas");
      fr.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            System.exit(0);
         }
      });
      fr.setTitle("ImageCanvas ");
      fr.getContentPane().add(iv);
      fr.pack();
      fr.setSize(400, 300);
      fr.setVisible(true);
      // Paints once by hand so a display image exists right after the frame is shown.
      iv.paintComponent(iv.getGraphics());
      fr.repaint();
   }
}
