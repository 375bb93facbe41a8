/*
 * Stand-in for the Sybase jConnect server receiver (com.sybase.jdbc2.tds.SrvReceiver), which no
 * registry serves; part of the plain TDS 5.0 test-server stand-in of this package. The base of a
 * test server: it keeps the sessions, is handed each client request, and writes the reply tokens
 * (login acknowledgement, row formats and rows, messages, return status and output parameters,
 * DONE) for the server that extends it.
 */
package com.sybase.jdbc2.tds;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class SrvReceiver
{
    private static final int LOGIN_SUCCEED = 5;
    private static final int LOGIN_FAIL = 6;

    private final String _name;
    private final List _sessions = new ArrayList();

    public SrvReceiver(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public abstract void handleLogin(SrvSession session, String user, String password, String charset,
                                     String appname, int blocksize);

    public abstract void handleLanguage(SrvSession session, String language, Object[] parameters);

    public abstract void handleRPC(SrvSession session, SrvDbrpcToken rpc, Object[] params);

    public abstract void handleAttention(SrvSession session);

    public abstract void handleBulk(SrvSession session, SrvDataInputStream str);

    public abstract void handleDisconnect(SrvSession session, SrvLogoutToken logout);

    /** A session met an I/O error: by default it is closed. */
    protected void handleError(SrvSession session, IOException e)
    {
        session.close();
        removeSession(session);
    }

    public void addSession(SrvSession session)
    {
        synchronized (_sessions)
        {
            _sessions.add(session);
        }
    }

    public void removeSession(SrvSession session)
    {
        synchronized (_sessions)
        {
            _sessions.remove(session);
        }
    }

    /** Keeps the server running while the acceptors and sessions serve the clients. */
    public void run()
    {
        synchronized (this)
        {
            try
            {
                while (true)
                {
                    wait();
                }
            }
            catch (InterruptedException e)
            {
                // server stopped
            }
        }
    }

    /**
     * Acknowledges a login: LOGINACK with progName, the capabilities granted, and a final DONE
     * (with the error bit when the login is refused).
     */
    public void sendLogin(SrvSession session, SrvCapabilityToken caps, String progName, boolean succeed,
                          int blocksize) throws IOException
    {
        session.setBlocksize(blocksize);
        final int status = succeed ? LOGIN_SUCCEED : LOGIN_FAIL;
        final String name = progName;
        session.send(new Token()
        {
            public void send(TdsOutputStream out) throws IOException
            {
                TdsOutputStream body = new TdsOutputStream(out);
                body.writeByte(status);
                body.write(new byte[] {5, 0, 0, 0}, 0, 4);
                body.writeString(name, 1);
                body.write(new byte[] {1, 0, 0, 0}, 0, 4);
                sendWithLength(out, LOGINACK, body, 2);
            }
        });
        session.send(caps);
        session.send(new SrvDoneToken(succeed ? 0 : SrvDoneToken.ERROR, -1, false));
    }

    /** Sends a result set with the given column labels (blank where null); returns the row count. */
    public int sendResults(SrvSession session, String[] names, Object[][] rows) throws IOException
    {
        return sendResults(session, formatFor(new SrvRowFormatToken(), names, null, rows), rows);
    }

    /** Sends a result set in a ROWFMT2 format that also names each column. */
    public int sendResults(SrvSession session, String[] names, Object[][] rows, String[] columnNames)
        throws IOException
    {
        return sendResults(session, formatFor(new SrvRowFormat2Token(), names, columnNames, rows), rows);
    }

    /** Sends a result set in the given format; returns the row count. */
    public int sendResults(SrvSession session, SrvRowFormatToken format, Object[][] rows) throws IOException
    {
        final SrvRowFormatToken fmt = format;
        final Object[][] data = rows;
        session.send(new Token()
        {
            public void send(TdsOutputStream out) throws IOException
            {
                fmt.send(out);
                for (int i = 0; i < data.length; i++)
                {
                    fmt.sendRow(out, data[i]);
                }
            }
        });
        return rows.length;
    }

    /** Each column's format fits the first value of the column that is not null. */
    private static SrvRowFormatToken formatFor(SrvRowFormatToken fmt, String[] names, String[] columnNames,
                                               Object[][] rows)
    {
        int cols = rows.length > 0 ? rows[0].length : (names == null ? 0 : names.length);
        for (int c = 0; c < cols; c++)
        {
            Object sample = null;
            for (int r = 0; r < rows.length && sample == null; r++)
            {
                sample = rows[r][c];
            }
            String label = names != null && c < names.length && names[c] != null ? names[c] : "";
            SrvDataFormat f = SrvDataFormat.forValue(label, sample);
            if (columnNames != null && c < columnNames.length)
            {
                f._column = columnNames[c];
            }
            fmt.addFormat(f);
        }
        return fmt;
    }

    /**
     * Ends a result or the reply: a DONE (DONEPROC when inProc) with the row count when count is
     * not negative, the error bit when error, and the more bit when not last.
     */
    public void sendDone(SrvSession session, int count, boolean error, boolean last, boolean inProc)
        throws IOException
    {
        int status = (count >= 0 ? SrvDoneToken.COUNT : 0) | (error ? SrvDoneToken.ERROR : 0)
                     | (last ? 0 : SrvDoneToken.MORE);
        session.send(new SrvDoneToken(status, count, inProc));
    }

    /** An error message (severity 16) from serverName about procName. */
    public SrvMessageToken createMessage(SrvSession session, int number, String text, String serverName,
                                         String procName, int state)
    {
        return new SrvEedToken(number, state, 16, "ZZZZZ", 0, text, serverName, procName, 0);
    }

    public void sendMessage(SrvSession session, int number, String text, String procName, int state)
        throws IOException
    {
        session.send(createMessage(session, number, text, _name, procName, state));
    }

    /**
     * Ends a procedure's reply: its return status, the output parameters (when values is not
     * null), and a DONEPROC.
     */
    public void sendRPCParams(SrvSession session, final int status, String[] names, Object[] values,
                              boolean last) throws IOException
    {
        session.send(new Token()
        {
            public void send(TdsOutputStream out)
            {
                out.writeByte(RETURNSTATUS);
                out.writeInt(status);
            }
        });
        if (values != null)
        {
            session.send(paramsToken(names, values));
        }
        sendDone(session, -1, false, last, true);
    }

    /** PARAMFMT and PARAMS tokens for the values. */
    private static Token paramsToken(String[] names, final Object[] values)
    {
        final SrvDataFormat[] formats = new SrvDataFormat[values.length];
        for (int i = 0; i < values.length; i++)
        {
            String name = names != null && i < names.length && names[i] != null ? names[i] : "";
            formats[i] = SrvDataFormat.forValue(name, values[i]);
        }
        return new Token()
        {
            public void send(TdsOutputStream out) throws IOException
            {
                TdsOutputStream body = new TdsOutputStream(out);
                body.writeShort(formats.length);
                for (int i = 0; i < formats.length; i++)
                {
                    formats[i].sendFormat(body, true);
                }
                sendWithLength(out, PARAMFMT, body, 2);
                out.writeByte(PARAMS);
                for (int i = 0; i < formats.length; i++)
                {
                    formats[i].sendValue(out, values[i]);
                }
            }
        };
    }

    /**
     * Runs sql on stmt (or executes stmt, a prepared or callable statement, when sql is null) and
     * sends each result set and update count it gives to the session, then a final DONE.
     */
    public void passthruResults(SrvSession session, Statement stmt, String sql) throws IOException, SQLException
    {
        boolean isResultSet = sql == null ? ((PreparedStatement) stmt).execute() : stmt.execute(sql);
        while (true)
        {
            if (isResultSet)
            {
                ResultSet rs = stmt.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                for (int i = 0; i < names.length; i++)
                {
                    names[i] = md.getColumnLabel(i + 1);
                }
                List rows = new ArrayList();
                while (rs.next())
                {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < names.length; i++)
                    {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                rs.close();
                sendDone(session, sendResults(session, names, (Object[][]) rows.toArray(new Object[rows.size()][])),
                         false, false, false);
            }
            else
            {
                int count = stmt.getUpdateCount();
                if (count == -1)
                {
                    break;
                }
                sendDone(session, count, false, false, false);
            }
            isResultSet = stmt.getMoreResults();
        }
        sendDone(session, -1, false, true, false);
    }

    /** Sends an event notice of the registered procedure regProc, with its values, to every session. */
    public void notifyRegprocListener(final String regProc, Object[] values)
    {
        final Token params = paramsToken(null, values);
        Object[] sessions;
        synchronized (_sessions)
        {
            sessions = _sessions.toArray();
        }
        for (int i = 0; i < sessions.length; i++)
        {
            SrvSession s = (SrvSession) sessions[i];
            try
            {
                synchronized (s)
                {
                    s.send(new Token()
                    {
                        public void send(TdsOutputStream out) throws IOException
                        {
                            TdsOutputStream body = new TdsOutputStream(out);
                            body.writeString(regProc, 1);
                            sendWithLength(out, EVENTNOTICE, body, 2);
                        }
                    });
                    s.send(params);
                    s.flush();
                }
            }
            catch (IOException e)
            {
                handleError(s, e);
            }
        }
    }
}
