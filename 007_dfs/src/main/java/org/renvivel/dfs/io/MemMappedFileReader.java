package org.renvivel.dfs.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reader over a read-only memory mapping of a whole file; each byte becomes one char with no
 * charset decoding.
 */
public class MemMappedFileReader extends Reader {

	private MappedByteBuffer buffer;
	private FileChannel fc;
	
	/**
	 * Constructor builds the reader from the given file
	 * 
	 * @param f
	 * @throws IOException
	 */
	public MemMappedFileReader(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        fc = fis.getChannel();
        // Files above Integer.MAX_VALUE bytes cannot be mapped whole because of this int cast.
        int sz = (int) fc.size();
        fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
        buffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
	}
	
	/* (non-Javadoc)
	 * This function conforms to the abstract read contract
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
		if (!buffer.hasRemaining()) {
			return -1;
		}
	    int i=-1;	
	    do {
	      i++;
	      // Returns after len chars; with bytes left over the next call continues from there.
	      if (i==len) {
	        return i;
	      }
	      // The byte is masked to 0..255 before the cast, matching read().
	      cbuf[i+off] = (char) (buffer.get() & 0xff);
	    } while (buffer.hasRemaining());
	    return i+1;
	}

	/* (non-Javadoc)
	 * Conforms to Reader contract
	 */
	public void close() throws IOException {
		fc.close();
	}

	
	/* (non-Javadoc)
	 * This implementation does not support reset or mark
	 */
	public void mark(int readAheadLimit) throws IOException {
		// Mark is refused with an exception, matching markSupported returning false.
		throw new IOException("MemMappedFileRead does not support marking.");
	}

	/* (non-Javadoc)
	 * This implementation does not support reset or mark
	 */
	public boolean markSupported() {
		return false;
	}


	/**
	 * (non-Javadoc)
	 * This reads the next char in the buffer
	 * 
	 * @return The next char in the buffer, -1 if the end of the buffer has been reached.
	 */
	public int read() throws IOException {
		if (buffer.hasRemaining()) {
			return buffer.get() & 0xff;
		}
		return -1;
	}

	/* (non-Javadoc)
	 * Conforms to Reader contract
	 * 
	 */
	public int read(char[] cbuf) throws IOException {
		return read(cbuf, 0, cbuf.length);
	}

	/* (non-Javadoc)
	 * Always returns true
	 */
	public boolean ready() throws IOException {
		// Always true, even when the buffer is exhausted and read would return -1.
		return true;
	}

	
	/* (non-Javadoc)
	 * ote that this does not do any marking, and as a consequence, it is not possible to gurantee
	 * that this has been implemented correctly.
	 */
	public void reset() throws IOException {
		buffer.reset();
	}

	/* (non-Javadoc)
	 * Moves the position forward by up to n and returns the number of chars skipped.
	 */
	public long skip(long n) throws IOException {
		// Returns the count skipped; skipping stops at the limit.
		int k = (int) Math.min(n, buffer.remaining());
		buffer.position(buffer.position() + k);
		return k;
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
				Reader r = new MemMappedFileReader(f);
				int c;
				while ((c = r.read()) != -1) {
					System.out.print((char) c);
				}
			} catch (IOException e) {
				System.out.println("Error reading file: "+e.toString());
			}
		}

	}


}
