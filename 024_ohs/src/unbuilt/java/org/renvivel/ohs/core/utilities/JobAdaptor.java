/*
 * Implements every JobListener callback as a no-op, so subclasses override only the events they
 * need.
 */
package org.renvivel.ohs.core.utilities;

public class JobAdaptor implements JobListener
{

    public void onStarted(){}

    public void onFinished(){}

    public void onCanceled(){}
    
    public void onMessage(String message){}

    public void onException(Exception e){}
    
    public void onOutOfMemory(OutOfMemoryError oome){}

    public void onProgress(int processed, int maximum){}

    
}
