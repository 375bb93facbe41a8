/*
 * Stand-in for the Sybase jConnect server acceptor (com.sybase.jdbc2.tds.SrvAcceptor), which no
 * registry serves; part of the plain TDS 5.0 test-server stand-in of this package. Takes the
 * connections of one server socket and starts a session for each.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class SrvAcceptor extends Thread
{
    private final ServerSocket _socket;
    private final SrvReceiver _receiver;
    private final boolean _idebug;
    private final boolean _odebug;

    public SrvAcceptor(ServerSocket socket, SrvReceiver receiver, boolean idebug, boolean odebug)
    {
        super("SrvAcceptor:" + socket.getLocalPort());
        _socket = socket;
        _receiver = receiver;
        _idebug = idebug;
        _odebug = odebug;
        setDaemon(true);
    }

    public void run()
    {
        while (!_socket.isClosed())
        {
            try
            {
                Socket s = _socket.accept();
                SrvSession session = new SrvSession(s, _receiver, _idebug, _odebug);
                _receiver.addSession(session);
                session.start();
            }
            catch (IOException e)
            {
                if (!_socket.isClosed())
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
