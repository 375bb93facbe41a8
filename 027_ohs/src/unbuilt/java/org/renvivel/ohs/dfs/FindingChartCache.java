/*
 * Loads finding chart bytes from a file and records them in a least-recently-used map keyed by
 * checksum. An entry already in the map is reused as the holder, but its bytes are still read
 * again from the file each call. A missing file throws FileNotFoundException even if the checksum
 * is in the map.
 */
package org.renvivel.ohs.dfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.collections.LRUMap;

public class FindingChartCache {

  private static LRUMap inMemory_ = new LRUMap();

  public FindingChartCache() {
  }

  public static byte[] getFindingChartData(long key, String fileName) throws IOException {

    FindingChartData fcData = new FindingChartData();

    Long checkSum = new Long(key);
    if (inMemory_.containsKey(checkSum)) {
      fcData = (FindingChartData) inMemory_.get(checkSum);
    }

    File file = new File(fileName);

    if (file.exists()) {
      FileInputStream fileInput = new FileInputStream(file);

      try {
        // The file length is cast to int, so the buffer is sized from the file on disk at this
        // moment.
        fcData.fcBytes = new byte[(int) file.length()];

        fileInput.read(fcData.fcBytes);
      } finally {
        fileInput.close();
      }

      inMemory_.put(checkSum, fcData);
      return(fcData.fcBytes);
    }
  
  throw new FileNotFoundException("File not found " + fileName);
 }
 
  public static void setMapSize(int size){
    // Limits how many checksums the map keeps before it drops the least recently used one.
    inMemory_.setMaximumSize(size);
  }

  // ****************************** FindingChartData class **************************

  private static class FindingChartData {

    private byte[] fcBytes;

  }
}
