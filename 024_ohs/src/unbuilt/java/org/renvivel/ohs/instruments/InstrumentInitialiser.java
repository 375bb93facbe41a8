package org.renvivel.ohs.instruments;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;

/**
 * Sets up the Instrument List in its own thread and hands it to the threads
 * waiting for it.
 */
public class InstrumentInitialiser extends Thread {
    /** Jakarta logger. */
    private static Logger stdlog_ = Logger.getLogger(InstrumentInitialiser.class);

    /**
     * Stays null when setting up the list fails.
     */
    InstrumentList result = null;

    private boolean finished = false;

    private String ipDirectory_ = "";

    private StringBuffer errorList_ = new StringBuffer();

    /**
     * Sets up the Instrument List, recording any error that occurs.
     */
    public synchronized void run() {

        // Read here so the empty-list dialog can name the configured instrument folder.
        ipDirectory_ = AppConfig.getAppConfig().getInstrumDir();

        try {
            result = InstrumentList.setupInstrumentList();
        } catch (InstrumentException e) {
            errorList_.append(e.getMessage() + '\n');
            stdlog_.debug(e.getMessage());
            return;
        } finally {
            // Done in finally so waiting threads wake on failure too; they then get a null result.
            finished = true;
            notifyAll();
        }
    }

    /**
     * Returns the InstrumentList to the thread that is waiting for it.
     * 
     * @return The InstrumentList once set up
     */
    public synchronized InstrumentList getList() {
        // The loop keeps waiting until run has finished; an interrupt does not end the wait.
        while (!finished) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        return result;
    }

    /**
     * Method to check that the Instruments in the Instument List have been
     * loaded into the System and put up a dialog.
     */
    public boolean checkInstrumentsLoaded() {
        // Blocks until run has finished.
        InstrumentList list = getList();
        Instrument[] instruments = null;
        if (list != null) {
            instruments = list.getInstrumentList();
        }

        // Checked before the null list, because a failed setup also leaves the list null and the
        // error text says more.
        if (errorList_.length() > 0) {
            JOptionPane.showMessageDialog(null, errorList_.toString(), "Instrument Data Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (instruments == null) {
            JOptionPane.showMessageDialog(null, "There are no Instrument " + "Packages in folder\n"
                    + ipDirectory_, "No Instrument Packages found", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < instruments.length; i++) {
            if (instruments[i].isIndexOutOfDate()) {
                buffer.append(instruments[i].getInstrumentName() + '\n');
            }
        }

        if (buffer.length() > 0) {
            buffer.insert(0, "Insufficient access rights to create index " + "file(s) for \n");
            buffer.append("Using read only versions of index " + "files(s)\n");
            JOptionPane.showMessageDialog(null, buffer.toString(), "Write Access Error",
                    JOptionPane.WARNING_MESSAGE);
        }

        // Out-of-date indexes only warn, since read-only index files are used, so loading still
        // counts as a success.
        return true;
    }
}
