/*
 * Identifies an image from its first bytes and reads its width and height without decoding any
 * pixels. check reads two bytes to choose a format, then hands the shared DataInputStream to one
 * format reader, which reads only up to the size and sets format, width and height together. Each
 * check consumes bytes from the stream, so a second check on the same input does not see the
 * header again and a fresh stream needs setInput.
 */
package org.renvivel.ohs.core.utilities;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the header of an image stream and tells its format and size in pixels. Formats:
 * 0 JPEG, 1 GIF, 2 PNG, 3 BMP. Use: setInput, then check, then the getters.
 */
public class ImageInfo {

    /**
     * The values getFormat can return; a format of -1 means no image has been recognised.
     */
    private static final int FORMAT_JPEG = 0;
    private static final int FORMAT_GIF = 1;
    private static final int FORMAT_PNG = 2;
    private static final int FORMAT_BMP = 3;

    /**
     * Replaced by setInput; the three results stay -1 until a check succeeds.
     */
    private DataInputStream in;
    private int format = -1;
    private int width = -1;
    private int height = -1;

    public void setInput(InputStream stream) {
        in = new DataInputStream(stream);
        // A new stream clears the results read from the previous one.
        format = -1;
        width = -1;
        height = -1;
    }

    /**
     * Reads the stream's header. The stream is left open.
     *
     * @return true when the stream is an image of a known format whose size could be read
     */
    public boolean check() {
        // Cleared first so that a failed or repeated check never leaves sizes from an earlier
        // read.
        format = -1;
        width = -1;
        height = -1;
        if (in == null) {
            return false;
        }
        try {
            // Two bytes tell the four formats apart; at end of stream read gives -1, which matches
            // none, so the result is false.
            int b1 = in.read();
            int b2 = in.read();
            if (b1 == 0xff && b2 == 0xd8) {
                return checkJpeg();
            }
            if (b1 == 'G' && b2 == 'I') {
                return checkGif();
            }
            if (b1 == 0x89 && b2 == 'P') {
                return checkPng();
            }
            if (b1 == 'B' && b2 == 'M') {
                return checkBmp();
            }
            return false;
        } catch (IOException e) {
            format = -1;
            return false;
        }
    }

    /** Walks the JPEG markers up to the first start-of-frame, which holds the size. */
    private boolean checkJpeg() throws IOException {
        // Each pass reads one marker, skipping 0xff fill bytes, then its big-endian segment
        // length, which counts its own two bytes.
        while (true) {
            int marker = in.read();
            while (marker == 0xff) {
                marker = in.read();
            }
            if (marker < 0) {
                return false;
            }
            int length = in.readUnsignedShort();
            if (length < 2) {
                return false;
            }
            // 0xc0 to 0xcf are start-of-frame markers except 0xc4, 0xc8 and 0xcc, which carry no
            // frame size.
            boolean startOfFrame = marker >= 0xc0 && marker <= 0xcf
                    && marker != 0xc4 && marker != 0xc8 && marker != 0xcc;
            if (startOfFrame) {
                in.readUnsignedByte(); // sample precision
                // A frame header stores the height before the width.
                height = in.readUnsignedShort();
                width = in.readUnsignedShort();
                format = FORMAT_JPEG;
                return true;
            }
            // Example: a length of 16 leaves 14 bytes of segment data to skip.
            skip(length - 2);
            // the byte after a segment must start the next marker
            if (in.read() != 0xff) {
                return false;
            }
        }
    }

    private boolean checkGif() throws IOException {
        // Example: width bytes 0x40 0x01 give 0x0140, which is 320 pixels.
        byte[] rest = new byte[8]; // "F8?a" then width and height, little-endian
        in.readFully(rest);
        if (rest[0] != 'F' || rest[1] != '8') {
            return false;
        }
        width = (rest[4] & 0xff) | ((rest[5] & 0xff) << 8);
        height = (rest[6] & 0xff) | ((rest[7] & 0xff) << 8);
        format = FORMAT_GIF;
        return true;
    }

    private boolean checkPng() throws IOException {
        byte[] rest = new byte[22]; // rest of the signature, IHDR length and type, width, height
        in.readFully(rest);
        // Only the letters after the signature start and the first two of the chunk type are
        // compared; width starts at 14 and height at 18.
        if (rest[0] != 'N' || rest[1] != 'G' || rest[10] != 'I' || rest[11] != 'H') {
            return false;
        }
        width = readBigEndianInt(rest, 14);
        height = readBigEndianInt(rest, 18);
        format = FORMAT_PNG;
        return true;
    }

    private boolean checkBmp() throws IOException {
        byte[] rest = new byte[24]; // file header, info header size, width, height
        in.readFully(rest);
        width = readLittleEndianInt(rest, 16);
        // A negative height marks a bitmap stored top down, so only its magnitude is the size.
        height = Math.abs(readLittleEndianInt(rest, 20));
        format = FORMAT_BMP;
        return width > 0;
    }

    private void skip(int count) throws IOException {
        // skipBytes may skip fewer bytes than asked, so it loops; zero skipped means end of
        // stream, and the IOException makes check return false.
        while (count > 0) {
            int skipped = in.skipBytes(count);
            if (skipped <= 0) {
                throw new IOException("end of image stream");
            }
            count -= skipped;
        }
    }

    private static int readBigEndianInt(byte[] b, int offset) {
        // Example: bytes 00 00 01 E0 give 480.
        return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
                | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }

    private static int readLittleEndianInt(byte[] b, int offset) {
        // Example: bytes E0 01 00 00 give 480.
        return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8)
                | ((b[offset + 2] & 0xff) << 16) | ((b[offset + 3] & 0xff) << 24);
    }

    /** @return the format found by check (0 JPEG, 1 GIF, 2 PNG, 3 BMP), -1 if none */
    public int getFormat() {
        return format;
    }

    /** @return the width in pixels, -1 if unknown */
    public int getWidth() {
        return width;
    }

    /** @return the height in pixels, -1 if unknown */
    public int getHeight() {
        return height;
    }
}
