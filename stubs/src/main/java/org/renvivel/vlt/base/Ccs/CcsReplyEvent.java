/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): a reply to a command sent with CcsCommand.
 */
package org.renvivel.vlt.base.Ccs;

import java.util.EventObject;

/**
 * A (partial or last) reply to a command.
 */
public class CcsReplyEvent extends EventObject
{
    private final String buffer_;

    private final boolean lastReply_;

    /**
     * @param command the command replied to
     * @param buffer the text of the reply
     * @param lastReply true if no more replies follow
     */
    CcsReplyEvent(CcsCommand command, String buffer, boolean lastReply)
    {
        super(command);
        buffer_ = buffer;
        lastReply_ = lastReply;
    }

    /** The text of the reply. */
    public String getBuffer()
    {
        return buffer_;
    }

    /** True if this is the last reply to the command. */
    public boolean isLastReply()
    {
        return lastReply_;
    }
}
