package org.renvivel.dfs.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.GZIPInputStream;

/**
 * InputStream over a read-only memory mapping of a whole file; position in the buffer is the
 * stream position.
 */
public class MemMappedFileInputStream extends InputStream {

	private MappedByteBuffer buffer;
	private FileChannel fc;
	
	public MemMappedFileInputStream(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        fc = fis.getChannel();
        // The size is cast to int, so the mapping covers at most Integer.MAX_VALUE bytes; the
        // second map call supplies the buffer that is kept.
        int sz = (int) fc.size();
        fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
        buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
	}
	
	/* (non-Javadoc)
	 * Conforms to InputStream contract
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		// An exhausted buffer reports -1 before anything is copied; otherwise at least one byte is
		// returned unless len is 0.
		if (!buffer.hasRemaining()) {
			return -1;
		}
	    int i=-1;	
	    do {
	      i++;
	      // Stops once len bytes are copied; for len 4 and 10 bytes left, bytes go to off..off+3
	      // and 4 is returned.
	      if (i==len) {
	        return i;
	      }
	      b[i+off] = buffer.get();
	    } while (buffer.hasRemaining());
	    // Buffer ran out after copying byte i, so i+1 bytes were read; for 3 bytes left and len 10
	    // this returns 3.
	    return i+1;
	}

	/* (non-Javadoc)
	 * Conforms to InputStream contract
	 */
	public void close() throws IOException {
		fc.close();
	}
		
	/* (non-Javadoc)
	 * Unsupported - acceptable for read-only buffer
	 */
	public void mark(int readLimit) {
	}

	

	/* (non-Javadoc)
	 * This implementation does not support reset or mark
	 */
	public boolean markSupported() {
		return false;
	}

	public int read() throws IOException {
		if (buffer.hasRemaining()) {
			// Masking with 0xff maps the signed byte to 0..255 so that -1 stays reserved for end
			// of stream.
			return ((int) buffer.get() & 0xff);
		}
		return -1;
	}


	/* (non-Javadoc)
	 * ote that this does not do any marking, and as a consequence, it is not possible to gurantee
	 * that this has been implemented correctly.
	 */
	public void reset() throws IOException {
		// Delegates to the buffer, whose reset throws InvalidMarkException because mark never sets
		// a buffer mark.
		buffer.reset();
	}

	/* (non-Javadoc)
	 * Moves the position forward by up to n bytes and returns the number of bytes skipped.
	 */
	public long skip(long n) throws IOException {
		// Skips at most the remaining bytes; a non-positive n skips nothing.
		if (n <= 0) {
			return 0;
		}
		int k = (int) Math.min(n, (long) buffer.remaining());
		buffer.position(buffer.position() + k);
		return k;
	}

	/**
	 * See InputStream contract
	 * 
	 * @see java.io.InputStream#available()
	 */
	public int available() throws IOException {
		System.out.println("AVAILABLE");
		return buffer.remaining();
	}

	/**
	 * Conforms to InputStream contract
	 * 
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	/**
	 * A test bed for checking that the memory mapping works properly.
	 * 
	 * @param args A list of files to read - all of them will be attempted.
	 * If this list is zero length a usage message is printed.
	 */
	public static void main(String args[]) {
	
		if (args.length == 0) {
			System.out.println("Please list files on command line.");
			return;
		}
	
		for (int i=0; i<args.length; i++) {
			// open file
			File f = new File(args[i]);
			try {
				// The mapped stream is wrapped in the tracing printer so each call made by the
				// reader or GZIP layer is printed.
				InputStream r = new InputStreamPrinter(new MemMappedFileInputStream(f));
				// Files ending in .gz are decompressed on the fly before printing.
				if (args[i].endsWith(".gz")) {
					r = new GZIPInputStream(r);
				}
				int c;
				while ((c = r.read()) != -1) {
					System.out.print((char) c);
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Error reading file: "+e.toString());
			}
		}

	}

}
