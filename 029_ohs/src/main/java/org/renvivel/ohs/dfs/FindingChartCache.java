package org.renvivel.ohs.dfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.collections.LRUMap;
import org.apache.log4j.Category;

/**
 * Class for caching downloaded Finding Chart Data.
 * Caches byte data based on an LRU scheme.
 * Access to the map (inMemory_) in getFindingChartData is not synchronized,
 * so two threads calling this function in quick succession may interfere
 * with each other.
 **/
public class FindingChartCache {

    /**
     * Logger for this class
     **/
    private static Category stdlog_ = Category.getInstance(FindingChartCache.class);

    /**
     * LRU map holding the finding chart data, keyed by id
     **/

    private static LRUMap inMemory_ = new LRUMap();
    
    /**
     * Reads the finding chart data from the given local file and stores
     * it in the in memory cache under the given id.
     * @return byte[] the byte array representing finding chart data, don't bother with identifying
     *  the finding chart type
     **/

    public static byte[] getFindingChartData (long puid, String localPath) throws IOException {

        FindingChartData fcData = new FindingChartData();

        // The key is the puid boxed as a Long, so any other lookup into this map must also use a
        // Long; an Integer with the same value would not match.
        Long checkSum = new Long(puid);
        
        // A cached entry only supplies the holder object; its bytes are always replaced by a fresh
        // read of localPath below.
        if (inMemory_.containsKey(checkSum)) {
            fcData = (FindingChartData)inMemory_.get(checkSum);
        }

        File fcFile = new File(localPath);

        if (fcFile.exists()) {
            FileInputStream fcReader = new FileInputStream(fcFile);
            try {
                // The length is cast to int, so the file must be shorter than Integer.MAX_VALUE
                // bytes for the buffer size to be right.
                fcData.fcBytes = new byte[(int)fcFile.length()];            
                fcReader.read(fcData.fcBytes);
            } finally {
                fcReader.close();
            }
            // Putting the entry after the read marks it most recently used; when the map is full,
            // the LRUMap evicts its least recently used entry.
            inMemory_.put(checkSum, fcData);
        } else {
            // A missing file throws and leaves any entry already cached for this puid unchanged.
            throw new FileNotFoundException("File not found " + localPath);
        }
        
        return fcData.fcBytes;
    }

    /**
     * Sets the size of the in memory storage to be maintained
     **/
    
    public static void setMapSize(int size) {
        // The map is static, so this size applies to every caller.
        inMemory_.setMaximumSize(size);
    }
    
    /**
     * Inner class FindingChartData holds the cached bytes of a finding chart.
     **/

    private static class FindingChartData {

        private byte [] fcBytes;
        
    }
    
}
