package org.renvivel.dfs.dfsexport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class to deal with sending/receiving of messages between DfsExport
 * and DfsImport. Messages are byte string terminated by a null character.
 */
public class Message {

  /**
   * Every message takes exactly this many bytes on the wire, whatever its length.
   */
  public static final int MsgLen = 50;
  public static final String TestMsg = "__PING__";

  public static void sendMessage(OutputStream os,String msg)
    throws IOException {

    // The limit is checked on characters, but the copy below uses encoded bytes, so a non-ASCII
    // name within 50 characters can still overflow the block.
    if(msg.length() > MsgLen) {
      throw new IOException("Message is too long: " + msg);
    }

    byte[] bmess = new byte[MsgLen];
    byte[] bresult = msg.getBytes();
    System.arraycopy(bresult,0,bmess,0,bresult.length);
    // A message filling the whole block has no room for the terminator
    if(bresult.length < MsgLen) {
      bmess[bresult.length] = (byte)0;
    }
    os.write(bmess,0,MsgLen);
    os.flush();
  }

  public static String getMessage(InputStream is) 
    throws IOException {

    int readCount;
    int totalRead = 0;
    byte[] buffer = new byte[1];
    StringBuffer result = new StringBuffer();
    boolean eofMessage = false;

    // Always reads the full block, so the stream stays aligned for the next message; bytes after
    // the first zero are dropped.
    while(totalRead < MsgLen) {

      readCount = is.read(buffer);
      if(readCount == 1) {
        totalRead++;
      } else if(readCount == -1) {
        throw new IOException("Unexpected end of stream");
      }

      if(buffer[0] == (byte)0) {
        eofMessage = true;
      }

      if(!eofMessage) {
        // Each byte is decoded on its own, so multibyte characters do not survive the round trip.
        String chunk = new String(buffer);
        result.append(chunk);
      }
    }
    return result.toString();
  }
}
