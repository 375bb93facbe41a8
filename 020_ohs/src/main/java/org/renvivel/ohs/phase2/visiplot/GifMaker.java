/*
 * Copies an AWT image into an RGB buffer and encodes that buffer as GIF into a byte array through
 * ImageIO. The bytes are kept for getByteArray, so generate must run before they are read.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Encodes an image of the visibility plot as a GIF in memory; the caller writes the bytes to the
 * output stream the GIF is meant for.
 */
public class GifMaker {

    private final OutputStream out;

    private final Image image;

    private byte[] bytes = new byte[0];

    /**
     * @param out the stream the GIF is meant for
     * @param image the image to encode
     */
    public GifMaker(OutputStream out, Image image) {
        this.out = out;
        this.image = image;
    }

    /**
     * Encodes the image.
     * 
     * @throws IOException if the image cannot be encoded as a GIF
     */
    public void generate() throws IOException {
        // The sizes are read with a null observer, and an image not yet loaded reports -1, which
        // the BufferedImage constructor rejects. The RGB type has no alpha, so transparent pixels
        // end up over the buffer's initial black.
        BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null),
                BufferedImage.TYPE_INT_RGB);
        Graphics g = rgb.getGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // ImageIO.write returns false instead of throwing when no writer handles "gif". That case
        // becomes an IOException here, and bytes keeps what it held before.
        if (!ImageIO.write(rgb, "gif", buf)) {
            throw new IOException("no GIF encoder");
        }
        bytes = buf.toByteArray();
    }

    /** The GIF made by {@link #generate()}, empty before. */
    public byte[] getByteArray() {
        return bytes;
    }
}
