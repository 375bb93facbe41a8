/*
 * Stand-in for the Sybase jConnect server message token (com.sybase.jdbc2.tds.SrvMessageToken),
 * which no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. The
 * base of the messages a server sends to a client.
 */
package com.sybase.jdbc2.tds;

public abstract class SrvMessageToken extends Token
{
    public abstract int getMessageNumber();

    public abstract String getMessage();
}
