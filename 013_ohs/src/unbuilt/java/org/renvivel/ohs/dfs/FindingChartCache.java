/*
 * Reads finding chart bytes from disk and keeps them in a shared least-recently-used map keyed by
 * checksum. Each call rereads the file if it exists and stores the result in the map. If the file
 * does not exist, the call throws FileNotFoundException, even when the map already holds that
 * checksum.
 */
package org.renvivel.ohs.dfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.collections.LRUMap;

/**
 * This class is used to read finding charts into a cache 
 */
public class FindingChartCache {
    
    private static LRUMap inMemory_ = new LRUMap();
    
    public FindingChartCache() {
        super();
    }

    
    /**
     * A cached entry object is reused, but its bytes are always replaced with the file's current
     * contents.
     */
    public static byte[] getFindingChartData(long key,String fileName) throws IOException{
        FindingChartData fcData = new FindingChartData();
        Long checkSum= new Long(key );
        if (inMemory_.containsKey( checkSum ) ) {
            fcData = (FindingChartData)inMemory_.get( checkSum );
        }
        File file=new File( fileName );
        if ( file.exists() ) {
            FileInputStream fileInput = new FileInputStream( file );
            try {
                fcData.fcBytes= new byte[(int)file.length()];
                fileInput.read( fcData.fcBytes );
            } finally {
                fileInput.close();
            }
            inMemory_.put( checkSum , fcData );
            return ( fcData.fcBytes );
        } else {
            throw new FileNotFoundException("File not found "+fileName);
        }
    }
    /**
     * Changes the limit of the single shared map for every caller.
     */
    public static void setMapSize(int size){
        inMemory_.setMaximumSize(size);
    }

    private static  class FindingChartData {
        private byte[] fcBytes;
    }

}
