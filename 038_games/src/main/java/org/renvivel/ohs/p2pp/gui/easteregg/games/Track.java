package org.renvivel.ohs.p2pp.gui.easteregg.games;

final class Track {
	final SoundEngine owner;
	Instrument symbols;
	byte[] buffer;
	int offset;
	int base;
	int limit;
	int value;
	private int sign;

	Track(SoundEngine owner, int limit) {
		this.owner = owner;
		sign = 1;
		value = 0;
		this.limit = limit;
	}

	// initialize Track-cursor & read the first variable-length-integer
	final void reset(byte[] bytes) {
		offset = 0;
		base = 0;
		buffer = bytes;
		sign = 1;
		value = readVarint();
	}

	// reads a variable-length integer of up to four bytes, 7 bits each,
	// most significant first, and multiplies it by 'sign'
	final int readVarint() {

  // A buffer ending mid-number throws ArrayIndexOutOfBoundsException, with offset already moved
  // past the bytes read.
  int input = 0xFF & buffer[offset++];
  if ((input & 0x80) == 0) return input * sign;
  // input is 1xxxxxxx, which means 7 bits relevant for varint 
  int result = (input & 0x7F);
  // Example: bytes 0x81 0x00 give (1 << 7) | 0 = 128.
  input = 0xFF & buffer[offset++];
  result = result << 7;
  result = result | (input & 0x7F);
  if ((input & 0x80) == 0) return result * sign;
  // input is 1xxxxxxx, which means 14 bits relevant for varint 
  input = 0xFF & buffer[offset++];
  result = result << 7;
  result = result | (input & 0x7F);
  if ((input & 0x80) == 0) return result * sign;
  // input is 1xxxxxxx, which means 21 bits relevant for varint
  input = 0xFF & buffer[offset++];
  result = result << 7;
  result = result | (input & 0x7F);
  // The fourth byte ends the number whatever its top bit, so at most 28 bits are read.
  return result * sign;
	}
}
