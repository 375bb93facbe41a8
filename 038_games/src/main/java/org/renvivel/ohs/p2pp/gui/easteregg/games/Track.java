package org.renvivel.ohs.p2pp.gui.easteregg.games;

final class Track {
	final SoundEngine engine;
	Instrument instrument;
	byte[] data;
	int position;
	int ticks;
	int channel;
	int nextEventTime;
	private int sign;

	Track(SoundEngine engine, int channel) {
		this.engine = engine;
		sign = 1;
		nextEventTime = 0;
		this.channel = channel;
	}

	// initialize Track-cursor & read the first variable-length-integer
	final void load(byte[] bytes) {
		position = 0;
		ticks = 0;
		data = bytes;
		sign = 1;
		nextEventTime = readDelta();
	}

	// reads a variable-length integer of up to four bytes, 7 bits each,
	// most significant first, and multiplies it by 'sign'
	final int readDelta() {

  // Data ending mid-number throws ArrayIndexOutOfBoundsException, with position already moved
  // past the bytes read.
  int input = 0xFF & data[position++];
  if ((input & 0x80) == 0) return input * sign;
  // input is 1xxxxxxx, which means 7 bits relevant for varint 
  int result = (input & 0x7F);
  // Example: bytes 0x81 0x00 give (1 << 7) | 0 = 128.
  input = 0xFF & data[position++];
  result = result << 7;
  result = result | (input & 0x7F);
  if ((input & 0x80) == 0) return result * sign;
  // input is 1xxxxxxx, which means 14 bits relevant for varint 
  input = 0xFF & data[position++];
  result = result << 7;
  result = result | (input & 0x7F);
  if ((input & 0x80) == 0) return result * sign;
  // input is 1xxxxxxx, which means 21 bits relevant for varint
  input = 0xFF & data[position++];
  result = result << 7;
  result = result | (input & 0x7F);
  // The fourth byte ends the number whatever its top bit, so at most 28 bits are read.
  return result * sign;
	}
}
