/*
 * Stand-in for the telescope control system's Java binding (CCS,
 * org.renvivel.vlt.base.Ccs): an error reply to a command sent with CcsCommand.
 */
package org.renvivel.vlt.base.Ccs;

/**
 * An error reply to a command; it ends the command's replies.
 */
public class CcsErrorReplyEvent extends CcsReplyEvent
{
    /**
     * @param command the command replied to
     * @param buffer the error text
     */
    CcsErrorReplyEvent(CcsCommand command, String buffer)
    {
        super(command, buffer, true);
    }
}
