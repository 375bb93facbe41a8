package org.renvivel.ohs.core.utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * FitsChecksum - utility for calculating 32-bit 1s's complement checksums.
 */
public class FitsChecksum {

    public static final String cvsVersion_ =
        "$Id: FitsChecksum.java,v 1.2 2004/03/16 11:26:21 devuser Exp $";

	/**
	 * Largest unsigned 32-bit value, 2^32 - 1.
	 */
	public static final long MAX32BIT = 4294967295L;

	/** Command line arguments */
	private static boolean verbose_ = false;
    private static boolean writeKey_ = false;
	private static boolean checkOnly_ = false;
	private static boolean inverse_ = false;
	private static String filename_ = null;
	private static String ascii_ = null;
	private static long numBytes_ = 0;

	private static final int RECORD = 2880;
	private static final int BLOCK = 10;
	/**
	 * BLOCK * RECORD = 10 * 2880. Being a multiple of 4 keeps the 16-bit word pairing aligned
	 * across chunks, so only the final chunk can have leftover bytes.
	 */
	private static final int CHUNK = 28800;

	private FitsChecksum() {
	}

	/**
	 * Entry point for command line usage.
	 * @param args
	 *            Command line arguments: <code>-v</code> (verbose) and
	 *            <code>-x</code> (check only), followed by the file name.
	 */
	public static void main(String[] args) {

		parseCmdLineArgs(args);

		try {
			long chksum = getChecksum(filename_);
			// This is zero only when the checksum is 0xffffffff, which is the condition tested
			// with -x.
			long compli = 0xffffffffL - chksum;

			if ( checkOnly_)
				System.exit( (compli == 0 ? 0 : 1));

			String checksumStr = getChecksumString(chksum);
			String compliStr = getChecksumString(compli);

			if (verbose_) {
				printChksum("checksum32", chksum, checksumStr );
				printChksum("compliment", compli, compliStr );
				System.out.println(" file size:  " + numBytes_ + " bytes");
				System.out.println();
			}
			else {
				// Rotates the string left by one, undoing the right rotation done at the end of
				// getChecksumString.
				System.out.println(checksumStr.substring(1,16) + checksumStr.charAt(0));
			}

		}
		catch (FileNotFoundException e) {
			System.err.println("Fits file not found: " + e.getMessage());
			if (checkOnly_)
				System.exit(1);
		}
		catch (IOException e) {
			System.err.println("An IO error has occurred: " + e.getMessage());
			if (checkOnly_)
				System.exit(1);
		}
	}

	/**
	 * Calculates the checksum for a data file.
	 */
	public static long getChecksum(String filename)
			throws FileNotFoundException, IOException {

		return getChecksum(new FileInputStream(filename));
	}

	/**
	 * Calculates the checksum for a string.
	 */
	public static long getChecksum(String text, boolean appendEOF)
			throws IOException {

		// Append the end marker (backspace, 0x08) if requested
		if (appendEOF)
			text = text + ((char) 8);
		// getBytes() uses the platform default charset, so non-ASCII text can sum differently from
		// one platform to another.
		return getChecksum(new ByteArrayInputStream(text.getBytes()));
	}

	/**
	 * Computes the 32 bit 1's complement checksum of a stream, reading it
	 * in chunks of <code>CHUNK</code> bytes. The stream is closed afterwards.
	 *
	 * @param is The fits inputstream whose checksum is to be calculated.
	 * @return 32 bit checksum.
	 * @see #getChecksumString(long)
	 * @throws IOException
	 *             Problem using stream while calculating checksum.
	 */
	public static long getChecksum(InputStream is) throws IOException {

		BufferedInputStream in = new BufferedInputStream(is,
				org.renvivel.ohs.core.utilities.FitsChecksum.CHUNK);
		boolean ok = true;
		// numBytes_ is static and holds the size from the most recent call only.
		numBytes_ = 0;

		long sum32 = 0;
		int[] buf = new int[org.renvivel.ohs.core.utilities.FitsChecksum.CHUNK]; // 10*RECORD
		int i;
		long bytesRead = 0;
		while (ok) {

			for (i = 0; i < CHUNK; i++) {

				if ((bytesRead = in.read()) == -1) {
					// end of stream
					ok = false;
					break;
				}
				buf[i] = (int) bytesRead;

			}
			// i is the number of bytes held in buf; in the last chunk it can be anything from 0 up
			// to CHUNK.
			sum32 = getChunkChecksum(buf, i, sum32);
			numBytes_ += i;
		}
		in.close();

		return sum32;
	}

	/*
	 * Compute a cumlative checksum on a chunk of data
	 */
	private static long getChunkChecksum(int[] buf, int bufLen, long sum32) {

		int i;
		// Counts 16-bit words in whole 4-byte groups. For example, bufLen 10 gives len 4 and
		// remain 2, and the loop covers bytes 0 to 7.
		int len = 2 * (bufLen / 4); // length of buffer in short intergers
		int remain = bufLen % 4; // any remaining bytes

		// Even words accumulate in hi and odd words in lo, each of them unfolded.
		long hi = sum32 >> 16;
		long lo = sum32 & 0xFFFF;

		// actual checksum calculation
		for (i = 0; i < len * 2; i += 4) {
			hi += (buf[i] << 8) + buf[i + 1];
			lo += (buf[i + 2] << 8) + buf[i + 3];
		}

		// take care of leftover bytes
		if (remain >= 1) {
			// Leftover bytes are treated as if the 4-byte group were padded with zeros.
			hi += buf[2 * len] * 256;
			if (remain >= 2) {
				hi += buf[2 * len + 1];
				if (remain >= 3)
					lo += buf[2 * len + 2] * 256;
			}
		}

		// fold down to 16 bits
		long locarry = lo >> 16;
		long hicarry = hi >> 16;

		// End-around carry: the carry out of lo goes into hi and the carry out of hi goes into lo.
		// For example, hi 0x10002 and lo 0x3 become hi 0x2 and lo 0x4.
		while (hicarry > 0 || locarry > 0) {

			hi = (hi & 0xFFFF) + locarry;
			lo = (lo & 0xFFFF) + hicarry;

			hicarry = hi >> 16;
			locarry = lo >> 16;
		}
		// put the 2 16 bit words back together again
		sum32 = (hi << 16) + lo;

		return sum32;
	}

	/**
	 * Produces a string representation of a checksum.
	 *
	 * @param checkSum
	 *            The raw 32 bit checksum as calculated by "getChecksum()".
	 * @return String which should be placed in the keyword
	 *         <code>CHECKSUM</code>.
	 * @see #getChecksum(InputStream)
	 */
	public static String getChecksumString(long checkSum) {
		// On entry checkSum should be a "32 bit" (4 byte) int.

		// Radix characters to be avoided
		final int exclude[] = { 58, 59, 60, 61, 62, 63, 64,
				91, 92, 93, 94, 95, 96};

		final long wordMask[] = { 0xff000000L, 0xff0000L, 0xff00L, 0xffL };
		final int bias = 0x30;
		int i = 0, j = 0, k = 0;
		int check = 0;
		long quotient = 0, remainder = 0;

		// The complement of the sum is what gets encoded.
		checkSum = 0xffffffffL - (checkSum & 0xffffffffL);

		char[] result = new char[32];
		int[] byte_str = new int[4];

		for (i = 0; i < 4; i++) {
			// byte i of the complemented checksum
			long part = (checkSum & wordMask[i]) >> 24 - 8 * i;
			// The 4 output chars of byte i sum to part + 4*0x30. For example, part 65 gives 64+1,
			// 64, 64, 64. Since '>' binds weaker than '-', the shift above is 24 - 8*i.
			quotient = part / 4 + bias;
			remainder = part % 4;
			// Initialize the 4 char bytes
			for (j = 0; j < 4; j++) {
				byte_str[j] = (int) quotient;
			}
			byte_str[0] += remainder;

			// Move the parts as appropriate
			do {
				check = 0;
				for (k = 0; k < 13; k++) {
					for (j = 0; j < 4; j += 2) {
						if ((byte_str[j] == exclude[k])
								|| (byte_str[j + 1] == exclude[k])) {
							// Moves one unit between the chars of a pair, so the pair's sum stays
							// the same. The loop repeats until no char is in exclude, which leaves
							// only digits and letters.
							byte_str[j]++;
							byte_str[j + 1]--;
							check++;
						}
					}
				}
			} while (check != 0);

			for (j = 0; j < 4; j++) {
				// Char j of byte i goes to position 4*j + i, so the four bytes are interleaved.
				result[j * 4 + i] = (char) byte_str[j];
			}
		}

		String ascii = "";
		// Rotates right by one: ascii[0] is result[15].
		for (int n = 0; n < 16; n++)
			ascii = ascii + result[(n + 15) % 16];

		return ascii;
	}

	/**
	 * Parses comman line arguments.
	 * @param args
	 *            Arguments as given in main().
	 */
	private static void parseCmdLineArgs(String[] args) {

		// Resets every option so each parse starts from the defaults.
		verbose_ = false;
        writeKey_ = false;
		checkOnly_ = false;
		inverse_ = false;
		filename_ = null;
		ascii_ = null;

		boolean gotName = false;

		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-")) {
				// command line flag
				if (args[i].equals("-v")) {
					verbose_ = true;
				}
				else if (args[i].equals("-x")) {
					checkOnly_ = true;
				}
				else {
					System.err.println("error: unknown argument: " + args[i]);
					printUsage();
					System.exit(1);
				}
			}
			else {
				// command line file name argument
				if (!gotName) {
					filename_ = args[i];
					gotName = true;
				}
				else {
					System.err.println("error: too many arguments: " + args[i]);
					printUsage();
					System.exit(1);
				}
			}
		}

		if (!gotName) {
			System.err.println("error: no filename given");
			printUsage();
			System.exit(1);
		}
	}

	/**
	 * Prints this utilities usage to STDOUT.
	 */
	private static void printUsage() {

		System.out
				.println("Usage: fits-checksum [-v] [-w] [-x] [-i <ascii>] < file>\n"
						+ "Command line flags:\n"
						+ "\t-v      verbose output, print 32 bit checksum and compliment\n"
						+ "\t-i      invert the transformation given an ascii string\n"
						+ "\t-x      check a file whose checksum has already been zeroed \n"
						+ "\t        exits with 0 if ok otherwise with 1\n"
						+ "\t-w      overwrite CHECKSUM keyword in FITS header if present\n"
						+ "\n");
	}

	protected static void printVal(String name, long i) {

		System.out.println(name + i + " = " +
				Long.toHexString(i));
	}

	protected static void printChksum(String name, long val, String chkStr ){

		// Left-pads to 10 digits, the width of 4294967295.
		String valStr = "0000000000" + val;
		int len = valStr.length();
		valStr = valStr.substring(len-10, len);
		System.out.println(name + ":  " + valStr + " = " + chkStr);
	}

}
