/*
 * Converts between whole strings and text files using the platform default character encoding;
 * writing replaces any existing file contents.
 */
package org.renvivel.ohs.utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileIOUtils
{

  public static void stringToFile(String string, String filename) throws IOException
  {
    BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
    writer.write(string, 0, string.length());
    writer.close();
  }

  public static String fileToString(String filename) throws IOException
  {
    StringBuffer sb = new StringBuffer();
    char[] ch = new char[64000];
    int length;
    BufferedReader reader = new BufferedReader(new FileReader(filename));
    // Reads in 64000-character chunks for as long as ready() reports buffered input and a read
    // returns at least one character.
    while (reader.ready())
    {
      length = reader.read(ch, 0, ch.length);
      if (length > 0)
        sb.append(ch, 0, length);
      else
        break;
    }
    reader.close();
    return sb.toString();
  }
}
