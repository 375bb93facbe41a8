/*
 * Drains an input stream on its own thread, appending each line followed by the platform line
 * separator to a buffer. toString waits for the thread to end before returning the collected text.
 * good reports whether reading stopped on an I/O error rather than at end of stream.
 */
package org.renvivel.util.datatransfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * This class reads an input stream line by line into a string buffer
 * on its own thread.
 */
class StreamConsumer extends Thread
{
    InputStream inputStream;
    StringBuffer inputStringBuffer = new StringBuffer();
    /**
     * Starts true; only an IOException in run clears it.
     */
    boolean good = true;
    
    static Logger logger = Logger.getLogger(StreamConsumer.class);
    
    private static final String classLogName = "StreamConsumer";
    private static final String EOL  = System.getProperty("line.separator");
    
    StreamConsumer(InputStream is)
    {
        inputStream = is;
    }
    
    @Override
	public String toString()
    {
        final String methodLogName = classLogName + "::" + "toString()";

        // If this thread is running, let it finish.
        if (isAlive())
            try
            {
                // Blocks until the stream reaches its end. If interrupted, it logs and returns
                // whatever text has been read so far.
                join();
            }
            catch (InterruptedException e)
            {
            	logger.error(methodLogName + " - InterruptedException caught while " +
            					" waiting for the thread to finish: " + e.getMessage());
            }
        return (inputStringBuffer.toString());
    }
    
    public boolean good()
    {
        return (good);
    }
    
    @Override
	public void run()
    {
        InputStreamReader  isr = new InputStreamReader(inputStream);
        BufferedReader     br  = new BufferedReader(isr);
        String             line = null;
        try
        {
            // readLine strips line terminators, so EOL is appended to every line, including a last
            // line that had none in the input.
            while ( (line = br.readLine()) != null)
                inputStringBuffer.append(line + EOL);
        }
        catch (IOException e)
        {
        	logger.error(e.getMessage());
            good = false;
        }
    }
    
}
