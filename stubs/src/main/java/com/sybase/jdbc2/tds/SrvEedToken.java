/*
 * Stand-in for the Sybase jConnect extended error token (com.sybase.jdbc2.tds.SrvEedToken), which
 * no registry serves; part of the plain TDS 5.0 test-server stand-in of this package. An EED token:
 * message number, state, severity, SQL state, status, transaction state, text, server, procedure,
 * line.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;

public class SrvEedToken extends SrvMessageToken
{
    private final int _msgNumber;
    private final int _state;
    private final int _severity;
    private final String _sqlState;
    private final int _status;
    private final String _message;
    private final String _serverName;
    private final String _procName;
    private final int _lineNumber;

    public SrvEedToken(int msgNumber, int state, int severity, String sqlState, int status,
                       String message, String serverName, String procName, int lineNumber)
    {
        _msgNumber = msgNumber;
        _state = state;
        _severity = severity;
        _sqlState = sqlState;
        _status = status;
        _message = message;
        _serverName = serverName;
        _procName = procName;
        _lineNumber = lineNumber;
    }

    public int getMessageNumber()
    {
        return _msgNumber;
    }

    public String getMessage()
    {
        return _message;
    }

    public void send(TdsOutputStream out) throws IOException
    {
        TdsOutputStream body = new TdsOutputStream(out);
        body.writeInt(_msgNumber);
        body.writeByte(_state);
        body.writeByte(_severity);
        body.writeString(_sqlState, 1);
        body.writeByte(_status);
        body.writeShort(0);
        body.writeString(_message, 2);
        body.writeString(_serverName, 1);
        body.writeString(_procName, 1);
        body.writeShort(_lineNumber);
        sendWithLength(out, EED, body, 2);
    }
}
