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
 * This component displays either an Image or a BufferedImage.
 */

public class ImageCanvas extends JComponent implements ImageDisplay, ImagePrint {

	// attributes for the amount of space to print
	protected static final int PRINT_SIZE_PAGE = 1;

	protected static final int PRINT_SIZE_ACTUAL = 2;

	protected int printMode = PRINT_SIZE_PAGE;

	// 1 = AWT image, 2 = BufferedImage
	protected int originalImageType = 1;

	transient Image awtImage;

	public transient BufferedImage bufferedImage;

	public transient BufferedImage offScrImage;

	// buffered image used for display
	public transient BufferedImage displayImage;

	transient protected Graphics2D offScrGc;

	transient protected Graphics2D dispGc;

	protected Point printLoc = new Point(0, 0);

	protected Dimension printSize = null;

	protected int width;

	protected int height;

	protected int imageWidth;

	protected int imageHeight;

	protected int displayMode = 1;

	/**
	 * 0 = as is, 1 = left-right, 2 = top-bottom, 4 = both. Any other value makes doFlip draw
	 * nothing and return false.
	 */
	protected int flipMode = 0;

	protected int imageType = BufferedImage.TYPE_INT_RGB;

	protected Shape clipShape = null;

	protected boolean invertOn = false;

	protected boolean paintFlag = false;

	//////////////////////////////////////
	// LISTENER OBJECTS //
	//////////////////////////////////////

	private Vector imageSentListeners = new Vector();

	/*****************************************************************************************************************
	 * METHODS
	 ****************************************************************************************************************/

	////////////////////////////////////////
	// TOP LEVEL METHODS //
	////////////////////////////////////////

	public ImageCanvas() {

		super();
		init();
	}

	protected void init() {

		// The canvas paints from its own displayImage rather than relying on Swing's back buffer.
		setDoubleBuffered(false);
		setBackground(Color.black);
		setForeground(Color.white);
		setSize(200, 150);
	}

	public Dimension getPreferredSize() 
	{
		// we aren't able to access the dimensions until the image has been set
		if (imageHeight <= 1 || imageWidth <= 1) {
			return new Dimension(400, 300);
		} else {
			// the image dimensions give the raw pixel size of the image.
			return new Dimension(imageWidth, imageHeight);
		}

	}

	////////////////////////////////////////
	// SET COMMANDS//
	////////////////////////////////////////

	public void setAWTImage(Image image) {

		// cleanup with paintImage
		reset();

		Image oldImage = awtImage;
		awtImage = image;
		originalImageType = 1;
		// While the image is still loading this returns -1, and passing this canvas as observer
		// makes imageUpdate finish the setup later.
		imageWidth = awtImage.getWidth(this);
		imageHeight = awtImage.getHeight(this);
		
		// the size is only known once the image has been loaded;
		// otherwise imageUpdate finishes the job
		if ((imageWidth > 0) && (imageHeight > 0)) {
			// fire propertychange
			firePropertyChange("awtImage", oldImage, awtImage);
			bufferedImage = convertToBufferedImage(image, imageWidth,
					imageHeight, imageType);
			// now set the width and height
			width = imageWidth;
			height = imageHeight;
			// Both fields share the converted image until paintImage builds a new offScrImage and
			// invert a new displayImage.
			offScrImage = bufferedImage;
			displayImage = bufferedImage;
			// scales image if necessary
			paintImage();
			repaint();

		} else {

			// Tells imageUpdate to do the conversion and painting once all bits have arrived.
			paintFlag = true;
		}

	}// end of method

	public Image getAWTImage() {

		return awtImage;

	}

	public void setBufferedImage(BufferedImage bimage) {

		reset();

		BufferedImage oldImage = bufferedImage;
		bufferedImage = bimage;
		originalImageType = 2;
		// bimage must not be null, since its size is read at once.
		imageWidth = bufferedImage.getWidth();
		imageHeight = bufferedImage.getHeight();
		firePropertyChange("bufferedImage", oldImage, bufferedImage);
		awtImage = convertToAWTImage(bimage);
		paintImage();
		repaint();

	}

	public BufferedImage getBufferedImage() {

		return bufferedImage;

	}

	public Dimension getImageSize() {

		if (offScrImage == null) {
			// -1 x -1 means no image yet, matching the AWT convention for an unknown size.
			return new Dimension(-1, -1);
		} else {
			return new Dimension(offScrImage.getWidth(), offScrImage.getHeight());
		}
	}

	public static BufferedImage convertToBufferedImage(Image img, int wid,
			int ht, int type) {
		
		// wid and ht must both be above zero, or the BufferedImage constructor throws. The source
		// is scaled to exactly wid x ht.
		BufferedImage bi = new BufferedImage(wid, ht, type);
				
		Graphics2D g2d = bi.createGraphics();
				
		g2d.drawImage(img, 0, 0, wid, ht, null);

		return bi;
	}

	public static Image convertToAWTImage(BufferedImage bufImage) {

		// An identity transform, so pixels are unchanged. The filter only turns the BufferedImage
		// into a producer-backed AWT Image.
		AffineTransformOp aop = new AffineTransformOp(new AffineTransform(),
				AffineTransformOp.TYPE_BILINEAR);
		BufferedImageFilter bif = new BufferedImageFilter(aop);
		FilteredImageSource fsource = new FilteredImageSource(bufImage
				.getSource(), bif);

		Image img = Toolkit.getDefaultToolkit().createImage(fsource);

		return img;
	}

	public void setOffScreenImage(BufferedImage image) {

		if (image == null) {
			return;
		}
		firePropertyChange("offScreenImage", offScrImage, image);
		offScrImage = image;
		offScrGc = offScrImage.createGraphics();
		repaint();
	}

	public BufferedImage getOffScreenImage() {

		return offScrImage;

	}

	public void setDisplayImage(BufferedImage image) {

		if (image == null) {
			return;
		}
		firePropertyChange("displayImage", displayImage, image);
		displayImage = image;
		dispGc = displayImage.createGraphics();
		repaint();

	}

	public BufferedImage getDisplayedImage() {

		return displayImage;

	}

	public Graphics2D getDisplayedImageGC() {

		return dispGc;

	}

	public void setImageType(int imageType) {

		this.imageType = imageType;
	}

	public int getImageType() {

		return imageType;
	}

	public synchronized void setDisplayMode(int mode) {

		if (mode == displayMode)
			return;

		int oldmode = this.displayMode;
		this.displayMode = mode;

		firePropertyChange("displayMode", oldmode, mode);

		reset();
		paintImage();
		repaint();
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public synchronized void setFlipMode(int mode) {

		// This does not repaint. The new mode only shows at the next paintImage.
		this.flipMode = mode;

	}

	public int getFlipMode() {
		return flipMode;
	}

	public void setInvert(boolean onOrOff) {
		// Fired before invertOn changes. No event goes out when the value is unchanged.
		firePropertyChange("image", new Boolean(invertOn),
				new Boolean(onOrOff));
		invertOn = onOrOff;
		invert(invertOn);

	}

	public boolean getInvert() {
		return invertOn;
	}

	///////////////////////////////////////////
	// INTERNAL HELPER METHODS //
	///////////////////////////////////////////

	protected void createDisplayImage() {
		// Sized to the current width and height fields. Any previous displayImage and its dispGc
		// are replaced and cleared to the background.
		displayImage = new BufferedImage(width, height, imageType);
		setOffScrGc();
	}

	protected void setOffScrGc() {
		if (displayImage != null) {
			dispGc = displayImage.createGraphics();
			dispGc.setColor(getBackground());
			dispGc.fillRect(0, 0, width, height);
			dispGc.setColor(getForeground());
			dispGc.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
		}
	}

	public Dimension drawingDim()
	{
		Rectangle d = getBounds(); // Bounds of the Drawing Area
		width = d.width;
		height = d.height;

		int dwidth;
		int dheight;
		// Keeps the aspect ratio. For an 800x600 image in a 400x400 area, magX=2 and magY=1.5, so
		// the result is 400x(600/2)=400x300. Also overwrites width and height from the bounds.
		double magX = (double) imageWidth / width;
		double magY = (double) imageHeight / height;
		
		if (magY > magX) {
			Double db = new Double(imageWidth / magY);
			dwidth = db.intValue();
			dheight = height;
		} else {
			Double db = new Double(imageHeight / magX);
			dheight = db.intValue();
			dwidth = width;
		}

		return new Dimension(dwidth, dheight);
	}

	// paints the image to offScrImage depending in the displayMode
	public boolean paintImage() {
		
		System.out.println("Painting Image");
		
		if ((awtImage == null) && (bufferedImage == null))
			return false;

		// do the display mode and the flip
		System.out.println("Do Display Mode and Flip");
		return doDisplayModeAndFlip(imageWidth, imageHeight);

	} // end of method

	// does the display mode and the flip
	protected synchronized boolean doDisplayModeAndFlip( int imWid, int imHt )
	{
		System.out.println("!!!!!!!!!!!!! Do Display Mode and Flip");
		// Refreshed here so that paintComponent's resize check compares against the last painted
		// size.
		width = getBounds().width;
		height = getBounds().height;

		// image will be drawn from 0,0 to dx2,dy2
		int dx1 = 0;
		int dy1 = 0;
		int dx2 = width;
		int dy2 = height;
		// the portion of the whole image in the src, 0,0 to
		// imageWidth,imageHeight by default
		int sx1 = 0;
		int sy1 = 0;
		int sx2 = imageWidth;
		int sy2 = imageHeight;

		// Mode 1 scales to fit, mode 2 uses the raw image size, and any other mode stretches to
		// the full bounds.
		switch (displayMode) {
		
		case 1: {
			
			// scaled to fit the drawing area
			Dimension d = drawingDim();
			dx2 = d.width;
			dy2 = d.height;
		}
			break;
		case 2:
			
			dx2 = imageWidth;
			dy2 = imageHeight;
			
			break;
		}
		
		int bufferWid = dx2 - dx1;
		int bufferHt = dy2 - dy1;

		// The buffer is sized to the destination, for example 400x300 for the scaled case above.
		offScrImage = new BufferedImage(bufferWid, bufferHt, imageType);
		offScrGc = offScrImage.createGraphics();

		// clear the image to black
		offScrGc.setColor(Color.black);
		offScrGc.fillRect(0, 0, imageWidth, imageHeight);

		// flip the image here

		if (originalImageType == 1) {
			
			// The AWT image is preferred. The buffered image is only a fallback when no AWT image
			// is set.
			if (awtImage != null) {
				
				doFlip(awtImage, offScrGc, flipMode, dx1, dy1, dx2, dy2, sx1,
						sy1, sx2, sy2);
				
			} else if (bufferedImage != null) {
				
				doFlip(bufferedImage, offScrGc, flipMode, dx1, dy1, dx2, dy2,
						sx1, sy1, sx2, sy2);
			}
		} else if (bufferedImage != null) {

			doFlip(bufferedImage, offScrGc, flipMode, dx1, dy1, dx2, dy2,
					sx1, sy1, sx2, sy2);
		} // end of if originalImageType is AWT_IMAGE

		// dispGc is null only until createDisplayImage has run once.
		if (dispGc == null) {
			
			createDisplayImage(); // first time
			
		}

		// paint the background black
		dispGc.setColor(Color.black);
		dispGc.fillRect(0, 0, width, height);
		// invert copies offScrImage into a fresh displayImage, which is what paintComponent draws.
		invert(invertOn);
		
		return true;

	} // end of method do Display Mode and do the Flip


	// draws the image to the graphics context with the given flip mode
	public static boolean doFlip(Image img, Graphics gc, int flipMode, int dx1,
			int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		
		System.out.println ( "do Flip" + flipMode) ;
		
		switch (flipMode) {
		
		case 0:
			
			System.out.println ( "NORMAL") ;

			// drawImage maps (sx1,sy1) to (dx1,dy1). Swapping source corners in the cases below
			// mirrors the image on that axis.
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
					null);

		case 1:
			
			System.out.println ( "LEFT RIGHT") ;
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy1, sx1, sy2,
					null);

		case 2:
			
			System.out.println ( "TOP BOTTOM") ;
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy2, sx2, sy1,
					null);

		case 4:
			
			System.out.println ( "TOP BOTTOM LEFT RIGHT") ;
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy2, sx1, sy1,
					null);

		}

		return false;
	} // end of method flip

	// draws the BufferedImage to the graphics context with the given flip mode
	public static boolean doFlip(BufferedImage img, Graphics gc, int flipMode,
			int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
			int sy2) {

		switch (flipMode) {
		
		case 0:
			
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2,
					null);

		case 1:
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy1, sx1, sy2,
					null);

		case 2:
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy2, sx2, sy1,
					null);

		case 4:
			return gc.drawImage(img, dx1, dy1, dx2, dy2, sx2, sy2, sx1, sy1,
					null);

		}

		return false;
	} // end of method flip

	
	// Applies the look up table setting if the boolean is on
	public void invert(boolean on) {

		if (offScrImage == null)
			return;

		BufferedImage bi = null;
		
		if (on) {
		
			// Maps each sample v to 255-v, for example 0 to 255 and 200 to 55. One table with
			// offset 0 applies to every colour band.
			byte[] lut = new byte[256];
			
			for (int j = 0; j < 256; j++)
				lut[j] = (byte) (255 - j);
	
			LookupOp lookupop = new LookupOp(new ByteLookupTable(0, lut), null);
			// With a null destination, filter allocates a new image, so offScrImage itself is left
			// unchanged.
			bi = lookupop.filter(offScrImage, bi);
			
		} else {
			
			bi = offScrImage;
		}
		
		createDisplayImage();
		dispGc.drawImage(bi, 0, 0, this); // copy the image to display image
		repaint();
	}

	
	public void setClip(Shape clip) 
	{
		this.clipShape = clip;
		
		// The clip is set only on the current dispGc. The next createDisplayImage replaces it with
		// one that has no clip.
		if (dispGc != null)
			dispGc.setClip(clip);

	}

	public void draw(Shape shape) 
	{
		// Draws into displayImage without a repaint. Anything drawn is lost at the next
		// createDisplayImage.
		if (dispGc != null)
			dispGc.draw(shape);
	}

	/*
	 * Used by image when image is being loaded
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int wid,
			int ht) 
	{
		// error
		if ((infoflags & ERROR) != 0) 
		{
			// Returning false stops further updates for this image.
			return false;
		}
		// width and height changing
		if ((infoflags & (WIDTH | HEIGHT)) != 0) 
		{
			imageWidth = wid;
			imageHeight = ht;
		}

		// completion or more flags
		if ((infoflags & (ALLBITS | FRAMEBITS)) != 0) 
		{
			// Set only by setAWTImage when the size was unknown, so this setup runs once per such
			// image.
			if (paintFlag) 
			{
				paintFlag = false;
				
				imageWidth = wid;
				imageHeight = ht;
				Image oldImage = awtImage;
				
				awtImage = img;
				firePropertyChange("awtImage", oldImage, awtImage);
				bufferedImage = convertToBufferedImage(awtImage, wid, ht,
						imageType);
				
				paintImage();
				repaint();
			}
			// No more updates are wanted after the first complete image or frame.
			return false;
		}

		return true;
	}

	// ///////////////////////////////////////
	// DrawingArea Print Attributes//
	// ///////////////////////////////////////
	public void setPrintLocation(Point d) {
		printLoc = d;
	}

	public Point getPrintLocation() {
		return printLoc;
	}

	public void setPrintSize(Dimension d) {
		printSize = d;
	}

	public Dimension getPrintSize() {

		// if null return the size of the component.
		if (printSize == null) {
			// The bounds are cached on the first call, so later resizes do not change the print
			// size.
			Rectangle r = getBounds();
			printSize = new Dimension(r.width, r.height);
		}
		return printSize;
	}

	public int print(java.awt.Graphics g, PageFormat f, int pageIndex) {
		// have only one page, so pageIndex should be 0, otherwise NO SUCH_PAGE
		if (pageIndex >= 1) {
			return Printable.NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D) g;
		// translate to the origin of the printable area
		g2d.translate(f.getImageableX(), f.getImageableY());
		// call the method that prints the image
		if (displayImage != null) {
			printImage(g2d);
			return Printable.PAGE_EXISTS;
		} else
			return Printable.NO_SUCH_PAGE;
	}

	public void printImage(Graphics2D g2d) {
		
		if (displayImage == null || g2d == null) {
			return;
		}
		if (printLoc == null) {
			printLoc = new Point(0, 0);
		}
		if (printSize == null) {
			printSize = new Dimension(imageWidth, imageHeight);
		}
		int x = printLoc.x;
		int y = printLoc.y;
		int wid = printSize.width;
		int ht = printSize.height;
		g2d.drawImage(displayImage, x, y, wid, ht, this);

	}

	// /////////////////////////////////////////
	// Painting and Drawing Area Methods//
	// /////////////////////////////////////////

	// paints the image on the canvas.
	public void paintComponent(Graphics gc) 
	{
		super.paintComponent(gc);
		
		Graphics2D g = (Graphics2D) gc;

		Rectangle d = getBounds();
		// check if size changed
		
		if ((d.width != width) || (d.height != height)) {
			width = d.width;
			height = d.height;
			redraw();
		}

		if (displayImage != null) {
			g.drawImage(displayImage, 0, 0, this);
		} else
			createDisplayImage();
	}

	protected void redraw() {

		createDisplayImage();
		paintImage();
		repaint();
	}

	public void reset() {

		paintImage();
	}

	public void clearImageCanvas() {

		if (awtImage != null) {
			awtImage.flush();
			awtImage = null;
		}

		if (bufferedImage != null) {
			bufferedImage.flush();
			bufferedImage = null;
		}
		createDisplayImage();
		repaint();
	}

	public void addImageSentListener(ImageSentListener p) {
		imageSentListeners.add(p);
	}

	public void removeImageSentListener(ImageSentListener p) {
		imageSentListeners.remove(p);

	}

	protected void fireImageSentEvents(BufferedImage img) {
		ImageSentEvent ise = new ImageSentEvent(this, img);
		Enumeration e = imageSentListeners.elements();
		while (e.hasMoreElements()) {
			ImageSentListener ist = (ImageSentListener) e.nextElement();
			ist.imageSent(ise);
		}
	}

	/**
	 * Images and graphics contexts are transient and come back null after deserialization. An
	 * image must be set again before anything is shown.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		in.defaultReadObject();
	}

	/**
	 * Test the image canvas with a jframe
	 * 
	 * @param args
	 *            (ignored)
	 */
	public static void main(String[] args) {

		ImageCanvas iv = new ImageCanvas();

		JFrame fr = new JFrame();
		fr.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		fr.setTitle("ImageCanvas ");
		fr.getContentPane().add(iv);
		fr.pack();
		fr.setSize(400, 300);
		fr.show();
		iv.paintComponent(iv.getGraphics());
		fr.repaint();
	}

	// ----------------------------------------------------------------------------------------------------------

} // end of class
