/*
 * Wraps another InputStream and prints a digit naming each method called, from 1 for available to
 * 9 for skip, to standard output before passing the call unchanged to the wrapped stream. The
 * digits trace which stream methods a consumer such as GZIPInputStream uses.
 */
package org.renvivel.dfs.io;

import java.io.IOException;
import java.io.InputStream;

class InputStreamPrinter extends InputStream {
    /**
     * Every call goes to this stream. If it is null, each method prints its digit and then throws
     * NullPointerException.
     */
    InputStream orig;
    
    public InputStreamPrinter(InputStream stream) {
        this.orig = stream;
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    public int available() throws IOException {
        System.out.println("1");
        return orig.available();
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#close()
     */
    public void close() throws IOException {
        System.out.println("2");
        orig.close();
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    public synchronized void mark(int readLimit) {
        System.out.println("3");
        orig.mark(readLimit);
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported() {
        System.out.println("4");
        return orig.markSupported();
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException {
        System.out.println("5");
        return orig.read();
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException {
        System.out.println("6");
        return orig.read(b, off, len);
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException {
        // Calls orig.read(b) directly rather than this class's three-argument read, so one call
        // prints 7 but never 6.
        System.out.println("7");
        return orig.read(b);
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    public synchronized void reset() throws IOException {
        System.out.println("8");
        orig.reset();
    }
    /* (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    public long skip(long n) throws IOException {
// Calls orig.skip directly, so skipping prints only 9 and no read markers.
System.out.println("9");        
        return orig.skip(n);
    }
}
