/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): receives the commands of one name sent to this
 * process. With no real CCS, only commands sent from this process to its own
 * registered name (see CcsObject.setAppName) arrive.
 */
package org.renvivel.vlt.base.Ccs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Monitors one CCS command (e.g. "SCRIPT", "EVENT") and hands what arrives to its listeners.
 */
public class CcsCommandMonitor
{
    private static final Map<String, List<CcsSeqListener>> LISTENERS =
        new HashMap<String, List<CcsSeqListener>>();

    private final String command_;

    /**
     * @param command the command to monitor
     * @throws CcsException if no command is given
     */
    public CcsCommandMonitor(String command) throws CcsException
    {
        if (command == null || command.length() == 0)
        {
            throw new CcsException("no command to monitor");
        }
        command_ = command;
    }

    /**
     * Adds a listener that handles the commands arriving here.
     */
    public void addCommandListener(CcsSeqListener listener)
    {
        synchronized (LISTENERS)
        {
            List<CcsSeqListener> list = LISTENERS.get(command_);
            if (list == null)
            {
                list = new ArrayList<CcsSeqListener>();
                LISTENERS.put(command_, list);
            }
            list.add(listener);
        }
    }

    /**
     * Hands a command that arrived at this process to the first listener that handles it.
     *
     * @param command the command
     * @param buffer its buffer, "Name args..."
     * @return the listener's reply
     * @throws CcsException if the command is not monitored, no listener handles it, or it failed
     */
    static String deliver(String command, String buffer) throws CcsException
    {
        List<CcsSeqListener> list;
        synchronized (LISTENERS)
        {
            list = LISTENERS.get(command);
            list = list == null ? null : new ArrayList<CcsSeqListener>(list);
        }
        if (list == null)
        {
            throw new CcsException("command not monitored: " + command);
        }
        for (CcsSeqListener listener : list)
        {
            if (listener.handles(buffer))
            {
                return listener.dispatch(buffer);
            }
        }
        throw new CcsException("no listener for " + command + " " + buffer);
    }
}
