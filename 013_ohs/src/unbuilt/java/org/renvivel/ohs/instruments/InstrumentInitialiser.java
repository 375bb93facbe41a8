package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Initialises instrument list on a background thread
 * The getList method will not return a value until the list has been created
 */
public class InstrumentInitialiser extends Thread
{
    private static Logger stdlog_ = Logger.getLogger(InstrumentInitialiser.class);

    /**
     * Stays null if setup threw; the message is then recorded in errorList_.
     */
    InstrumentList result = null;

    private boolean finished = false;

    private String instDir_ = "";

    private String instCacheDir_ = "";

    private boolean ipMode_ = false;

    private StringBuffer errorList_ = new StringBuffer();

    /**
     * Constructor for InstrumentInitialiser
     * @param ipMode mode passed on when setting up the instrument list
     * @param instDir instrument directory
     * @param instCacheDir instrument cache directory
     */
    public InstrumentInitialiser(boolean ipMode, String instDir, String instCacheDir)
    {
        instDir_ = instDir;
        ipMode_ = ipMode;
        instCacheDir_ = instCacheDir;

    }

    /**
     * Runs on background thread and creates the instrument list
     */
    public synchronized void run()
    {
        // run holds the monitor for the whole setup, so getList callers block until it ends. The
        // wait loop covers callers that arrive before run starts.
        try
        {
            result = InstrumentList.setupInstrumentList(ipMode_, instDir_, instCacheDir_);
        }
        catch (InstrumentException e1)
        {
            errorList_.append(e1.getMessage() + "\n");
            stdlog_.debug(e1.getMessage());
        }

        finally
        {
            // Set in finally so waiters are released even when setup throws, including unchecked
            // exceptions.
            finished = true;
            notifyAll();
        }
    }

    /**
     * @return Instrument list, blocks until list has been created.
     */
    public synchronized InstrumentList getList()
    {
        // The loop re-checks after every wake-up. An interrupt is swallowed and waiting resumes,
        // so this returns only after run has finished. If the thread is never started, it blocks
        // forever.
        while (!finished)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
            }
        }

        return result;
    }

    /**
     * Waits for instruments to be initialised and checks for any problems such as old types etc.
     * @return false if the list could not be set up, true otherwise
     * @throws IOException if index files of some instruments are out of date
     */
    public boolean checkInstrumentsLoaded() throws IOException
    {

        // Blocks until background setup has completed.
        InstrumentList instrList = getList();

        Instrument[] instList = null;

        if (instrList != null)
        {
            instList = instrList.getInstrumentList();
        }

        // Recorded setup errors take precedence over the list check and give false, not an
        // exception.
        if (errorList_.length() > 0)
        {
            return false;
        }
        else if (instList == null)
        {
            return false;
        }
        else
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < instList.length; i++)
            {
                // All instruments with out-of-date indexes are gathered into one IOException, so
                // true is returned only when none are out of date.
                if (instList[i].isIndexOutOfDate())
                    buf.append(instList[i].getInstrumentName() + "\n");
            }
            if (buf.length() > 0)
            {
                // The heading is inserted at the front, ahead of the collected instrument names.
                buf.insert(0, "Insufficient access rights to create index file(s) for \n");
                buf.append("Using read only versions of index files(s)\n");
                throw new IOException(buf.toString());
            }
            return true;
        }
    }

    /**
     * Waits for instruments to be initialised and checks if any instruments have
     * invalid or nil versions.
     * @return true if no instrument was ignored
     * @throws IOException if some instruments were ignored because of their version
     */
    public boolean checkInstrumentsVersion() throws IOException
    {

        InstrumentList instrList = getList();
        java.util.List listIgnored;
        // A null list, meaning setup failed, yields true here; that failure is reported by
        // checkInstrumentsLoaded instead.
        if (instrList != null)
        {
            listIgnored = instrList.getIgnoredInstruments();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < listIgnored.size(); i++)
            {
                // One line per ignored entry, using its toString.
                buf.append(listIgnored.get(i).toString() + "\n");
            }
            if (buf.length() > 0)
            {
                buf.insert(0, "The following instruments have been assigned an invalid version number. ");
                throw new IOException(buf.toString());

            }
            else
            {
                return true;
            }
        }
        return true;
    }

}
