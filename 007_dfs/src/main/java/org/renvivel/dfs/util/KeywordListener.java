package org.renvivel.dfs.util;

/**
 * This class allows objects to receive call back messages 
 * from instances of FitsTokenizer.
 */
public interface KeywordListener
{

    /**
     * This method is called back by the host object whenever 
     * the a keyword is read and converted successfully into a 
     * token.
	 * @param k a keyword token read from the file.
	 * @return true if the listener should stop further reading, false to
	 *   allow parsing to proceed.
     */
    public boolean tokenRead(KeywordToken k);

}
