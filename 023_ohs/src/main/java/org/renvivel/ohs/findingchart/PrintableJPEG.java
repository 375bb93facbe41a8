/*
 * Prints one buffered image as a single page, with a title string at the top of the imageable area
 * and the image drawn below it. The image is shrunk to fit when it does not fit the remaining
 * space. The image must be set through setBufferedImage before printing. The title defaults to an
 * empty string and can be set in the constructor or through setTitle.
 */
package org.renvivel.ohs.findingchart;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

public class PrintableJPEG implements Printable {

	private BufferedImage bufferedImage;
	private String title = "";

	public PrintableJPEG() {

	}

	public PrintableJPEG(String title) {
		this.title = title;
	}

	/**
	 * Only page index 0 ever prints, and returning NO_SUCH_PAGE tells the print system there are
	 * no more pages.
	 */
	public int print(Graphics pg, PageFormat pageFormat, int pageIndex) {

		if (pageIndex >= 1) {
			return Printable.NO_SUCH_PAGE;
		}

		pg.translate((int) pageFormat.getImageableX(), (int) pageFormat
				.getImageableY());
		int wPage = (int) pageFormat.getImageableWidth();
		// The usable height leaves out the title's ascent plus the 5-unit gap, so the title and
		// image together fit the page.
		int hPage = (int) pageFormat.getImageableHeight()
				- (pg.getFontMetrics().getAscent() + 5);
		
		if (bufferedImage == null) {
			return Printable.NO_SUCH_PAGE;
		}

		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();

		Dimension d = null;
		// An image smaller than the space in both directions prints at its own size, so it is
		// never enlarged.
		if ((h < hPage) && (w < wPage)) {
			d = new Dimension(w, h);
		} else {
			d = getDim(wPage, hPage, w, h);
		}

		FontMetrics fm = pg.getFontMetrics();
		int y = fm.getAscent();
		pg.drawString(title, 0, y);
		// The image starts 5 units below the title baseline; the height it may use was reduced by
		// that offset above, so it stays within the imageable area.
		pg.drawImage(bufferedImage, 0, y + 5, (int) d.getWidth(), (int) d
				.getHeight(), null);

		System.gc();
		return Printable.PAGE_EXISTS;
	}

	public BufferedImage getBufferedImage() {
		return bufferedImage;
	}

	public void setBufferedImage(BufferedImage bufferedImage) {
		this.bufferedImage = bufferedImage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Divides both sides by the larger of the two image-to-page ratios, so both sides fit and the
	 * aspect ratio is kept. For example, a 1000x500 image on a 500x400 area gives magX 2.0 and
	 * magY 1.25, so mag is 2.0 and the result is 500x250, with fractions truncated.
	 */
	public Dimension getDim(int pageWidth, int pageHeight, int imageWidth,
			int imageHeight) {

		final double magX = (double) imageWidth / pageWidth;
		final double magY = (double) imageHeight / pageHeight;
		int dwidth = 0;
		int dheight = 0;
		final double mag = Math.max(magX, magY);
		Double db = new Double(imageWidth / mag);
		dwidth = db.intValue();
		db = new Double(imageHeight / mag);
		dheight = db.intValue();

		return new Dimension(dwidth, dheight);

	}

}
