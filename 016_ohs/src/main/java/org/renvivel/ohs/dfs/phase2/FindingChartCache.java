/*
 * Reads a finding chart's bytes from a file and records them in a shared static
 * least-recently-used map keyed by checksum. Each call reads the file again; a holder already
 * cached for that checksum is reused and its byte array replaced.
 */
package org.renvivel.ohs.dfs.phase2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.collections.map.LRUMap;

public class FindingChartCache {

  private static LRUMap inMemory_ = new LRUMap();

  private static class FindingChartData {
    private byte[] fcBytes;
  }

  /**
   * Throws FileNotFoundException when the file is absent, leaving the map unchanged.
   */
  public static byte[] getFindingChartData(long checkSum, String fileName) throws IOException {
    FindingChartData fcData = new FindingChartData();

    Long key = new Long(checkSum);

    if (inMemory_.containsKey(key)) {
      fcData = (FindingChartData) inMemory_.get(key);
    }

    File file = new File(fileName);

    if (file.exists()) {
      FileInputStream fileInput = new FileInputStream(file);
      try {
        // The array is sized from the file length, cast to int.
        fcData.fcBytes = new byte[(int) file.length()];

        fileInput.read(fcData.fcBytes);
      } finally {
        fileInput.close();
      }
      // Keyed by checksum, so a later call with the same checksum reuses this holder.
      inMemory_.put(new Long(checkSum), fcData);
      return fcData.fcBytes;
    } else {
      throw new FileNotFoundException("File not found " + fileName);
    }
  }
}
