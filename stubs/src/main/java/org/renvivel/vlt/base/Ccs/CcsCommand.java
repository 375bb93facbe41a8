/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): a command sent to a CCS process, its replies
 * coming back later on another thread. With no real CCS, a command to this
 * process's own registered name goes to its command monitors; any other
 * process is not reachable and the command gets an error reply.
 */
package org.renvivel.vlt.base.Ccs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A command sent on construction; subclasses take the replies.
 */
public abstract class CcsCommand
{
    /** Delivers commands and replies one after another, as the CCS event loop would. */
    private static final ExecutorService DISPATCHER =
        Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, "CCS dispatcher");
                t.setDaemon(true);
                return t;
            }
        });

    private final String envName_;

    private final String procName_;

    private final String command_;

    private final String buffer_;

    /**
     * Sends a command.
     *
     * @param envName environment of the receiving process
     * @param procName name of the receiving process
     * @param command the command
     * @param buffer the command's buffer
     * @throws CcsException if the command cannot be sent
     */
    public CcsCommand(String envName, String procName, String command, String buffer)
        throws CcsException
    {
        if (procName == null || command == null)
        {
            throw new CcsException("no process or command to send to");
        }
        envName_ = envName;
        procName_ = procName;
        command_ = command;
        buffer_ = buffer == null ? "" : buffer;
        DISPATCHER.execute(new Runnable()
        {
            public void run()
            {
                deliver();
            }
        });
    }

    private void deliver()
    {
        if (!procName_.equals(CcsObject.getAppName()))
        {
            errorReplyReceived(new CcsErrorReplyEvent(this,
                "process " + envName_ + ":" + procName_ + " not reachable: no CCS connection"));
            return;
        }
        String reply;
        try
        {
            reply = CcsCommandMonitor.deliver(command_, buffer_);
        }
        catch (CcsException e)
        {
            errorReplyReceived(new CcsErrorReplyEvent(this, e.getMessage()));
            return;
        }
        replyReceived(new CcsReplyEvent(this, reply, true));
    }

    /** Called for each (partial or last) reply. */
    public void replyReceived(CcsReplyEvent reply)
    {
    }

    /** Called for an error reply. */
    public void errorReplyReceived(CcsErrorReplyEvent reply)
    {
    }
}
