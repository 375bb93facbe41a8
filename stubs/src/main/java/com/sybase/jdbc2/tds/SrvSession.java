/*
 * Stand-in for the Sybase jConnect server session (com.sybase.jdbc2.tds.SrvSession), which no
 * registry serves; part of the plain TDS 5.0 test-server stand-in of this package. One client
 * connection: reads its TDS messages (8-byte packet headers, the body split over packets), hands
 * logins, language commands, RPCs, bulk data, attentions and logouts to the receiver, and sends
 * the reply tokens back in packets of the block size agreed at login.
 */
package com.sybase.jdbc2.tds;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.sybase.jdbc2.utils.Debug;
import com.sybase.jdbc2.utils.DumpFilter;

public class SrvSession extends Thread
{
    public static final int LOGIN = 0x02;
    public static final int REPLY = 0x04;
    public static final int ATTENTION = 0x06;
    public static final int BULK = 0x07;
    public static final int NORMAL = 0x0F;
    private static final int HEADER = 8;

    private final Socket _socket;
    private final SrvReceiver _receiver;
    private final boolean _idebug;
    private final boolean _odebug;
    private final DataInputStream _in;
    private final OutputStream _out;
    private final Map _data = new HashMap();
    private SrvLoginToken _login;
    private SrvCapabilityToken _clientCaps = new SrvCapabilityToken();
    private boolean _bigEndian = true;
    private String _charset = "ISO-8859-1";
    private int _blocksize = 512;
    private TdsOutputStream _reply = new TdsOutputStream(true, _charset);
    private int _packetNo = 0;
    private volatile boolean _closed = false;
    private int _lastType;

    public SrvSession(Socket socket, SrvReceiver receiver, boolean idebug, boolean odebug) throws IOException
    {
        super("SrvSession:" + socket.getRemoteSocketAddress());
        _socket = socket;
        _receiver = receiver;
        _idebug = idebug;
        _odebug = odebug;
        _in = new DataInputStream(socket.getInputStream());
        _out = socket.getOutputStream();
        setDaemon(true);
    }

    public SrvLoginToken getLogin()
    {
        return _login;
    }

    /** A copy of the capabilities the client asked for at login. */
    public SrvCapabilityToken getClientCapability()
    {
        return _clientCaps.copy();
    }

    public Object getSessionData(String key)
    {
        synchronized (_data)
        {
            return _data.get(key);
        }
    }

    public void setSessionData(String key, Object value)
    {
        synchronized (_data)
        {
            _data.put(key, value);
        }
    }

    void setBlocksize(int blocksize)
    {
        if (blocksize > HEADER)
        {
            _blocksize = blocksize;
        }
    }

    public boolean isClosed()
    {
        return _closed;
    }

    public void close()
    {
        _closed = true;
        try
        {
            _socket.close();
        }
        catch (IOException e)
        {
            // already gone
        }
    }

    /** Adds a token to the reply; a final DONE ends the reply and sends it. */
    public synchronized void send(Token token) throws IOException
    {
        token.send(_reply);
        if (token instanceof SrvDoneToken && ((SrvDoneToken) token).isFinal())
        {
            flush();
        }
    }

    /** Answers an attention: a final DONE with the attention bit. */
    public void sendAttention() throws IOException
    {
        send(new SrvDoneToken(SrvDoneToken.ATTN, -1, false));
    }

    /** Sends what the reply holds, split into packets of the block size. */
    public synchronized void flush() throws IOException
    {
        byte[] body = _reply.toByteArray();
        _reply.reset();
        int max = _blocksize - HEADER;
        int off = 0;
        do
        {
            int n = Math.min(max, body.length - off);
            boolean last = off + n == body.length;
            byte[] pkt = new byte[HEADER + n];
            pkt[0] = (byte) REPLY;
            pkt[1] = (byte) (last ? 1 : 0);
            pkt[2] = (byte) ((HEADER + n) >> 8);
            pkt[3] = (byte) (HEADER + n);
            pkt[6] = (byte) (++_packetNo);
            System.arraycopy(body, off, pkt, HEADER, n);
            if (_odebug)
            {
                System.out.println("-> " + hex(pkt, pkt.length));
            }
            _out.write(pkt);
            off += n;
        }
        while (off < body.length);
        _out.flush();
    }

    /** Reads one message: packets until the one marked last. */
    private byte[] readMessage() throws IOException
    {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        int status;
        do
        {
            byte[] hdr = new byte[HEADER];
            _in.readFully(hdr);
            _lastType = hdr[0] & 0xff;
            status = hdr[1] & 0xff;
            int len = ((hdr[2] & 0xff) << 8) | (hdr[3] & 0xff);
            if (len < HEADER)
            {
                throw new IOException("bad TDS packet length " + len);
            }
            byte[] data = new byte[len - HEADER];
            _in.readFully(data);
            if (_idebug)
            {
                System.out.println("<- " + hex(hdr, HEADER) + " " + hex(data, data.length));
            }
            body.write(data);
        }
        while ((status & 1) == 0);
        return body.toByteArray();
    }

    public void run()
    {
        while (!_closed)
        {
            byte[] msg;
            try
            {
                msg = readMessage();
            }
            catch (IOException e)
            {
                if (!_closed)
                {
                    _receiver.handleError(this, e);
                }
                if (!_closed)
                {
                    // the stream can't be read past this; end the session
                    close();
                    _receiver.removeSession(this);
                }
                break;
            }
            try
            {
                handleMessage(_lastType, msg);
            }
            catch (IOException e)
            {
                _receiver.handleError(this, e);
            }
        }
    }

    private void handleMessage(int type, byte[] msg) throws IOException
    {
        switch (type)
        {
            case LOGIN:
                _login = new SrvLoginToken(msg);
                _bigEndian = _login.isBigEndian();
                _charset = javaCharset(_login.getCharset());
                _reply = new TdsOutputStream(_bigEndian, _charset);
                _blocksize = _login.getBlocksize();
                if (msg.length > SrvLoginToken.RECORD_LENGTH
                    && (msg[SrvLoginToken.RECORD_LENGTH] & 0xff) == Token.CAPABILITY)
                {
                    byte[] rest = new byte[msg.length - SrvLoginToken.RECORD_LENGTH - 1];
                    System.arraycopy(msg, SrvLoginToken.RECORD_LENGTH + 1, rest, 0, rest.length);
                    _clientCaps = new SrvCapabilityToken(new TdsInputStream(rest, _bigEndian, _charset));
                }
                Debug.println(this, "login of " + _login.getUser() + " from " + _login.getHost());
                _receiver.handleLogin(this, _login.getUser(), _login.getPassword(), _login.getCharset(),
                                      _login.getAppname(), _login.getBlocksize());
                break;
            case ATTENTION:
                _receiver.handleAttention(this);
                break;
            case BULK:
                _receiver.handleBulk(this, new SrvDataInputStream(msg, _charset));
                break;
            case NORMAL:
                handleTokens(new TdsInputStream(msg, _bigEndian, _charset));
                break;
            default:
                throw new IOException("TDS message type not handled: " + type);
        }
    }

    private void handleTokens(TdsInputStream in) throws IOException
    {
        while (in.available() > 0 && !_closed)
        {
            int token = in.readUnsignedByte();
            switch (token)
            {
                case Token.LANGUAGE:
                {
                    int len = in.readInt();
                    int status = in.readUnsignedByte();
                    String text = in.readString(len - 1);
                    Object[] params = (status & 1) != 0 ? readParams(in, null) : new Object[0];
                    Debug.println(this, "language: " + text);
                    _receiver.handleLanguage(this, text, params);
                    break;
                }
                case Token.DBRPC:
                {
                    SrvDbrpcToken rpc = new SrvDbrpcToken(in);
                    Object[] params = rpc.hasParams() ? readParams(in, rpc) : new Object[0];
                    Debug.println(this, "rpc: " + rpc.getName());
                    _receiver.handleRPC(this, rpc, params);
                    break;
                }
                case Token.LOGOUT:
                    _receiver.handleDisconnect(this, new SrvLogoutToken(in));
                    send(new SrvDoneToken(0, -1, false));
                    close();
                    _receiver.removeSession(this);
                    break;
                default:
                    throw new IOException("TDS token not handled: 0x" + Integer.toHexString(token));
            }
        }
    }

    /** Reads a PARAMFMT or PARAMFMT2 token and the PARAMS token that follows it. */
    private Object[] readParams(TdsInputStream in, SrvDbrpcToken rpc) throws IOException
    {
        int token = in.readUnsignedByte();
        boolean wide = token == Token.PARAMFMT2;
        if (token != Token.PARAMFMT && !wide)
        {
            throw new IOException("parameter format expected, got token 0x" + Integer.toHexString(token));
        }
        if (wide)
            in.readInt();
        else
            in.readUnsignedShort();
        SrvDataFormat[] formats = new SrvDataFormat[in.readUnsignedShort()];
        for (int i = 0; i < formats.length; i++)
        {
            formats[i] = wide ? new SrvParamDataFormat2(in) : new SrvDataFormat(in);
            if (wide && _idebug)
            {
                System.out.print(((SrvParamDataFormat2) formats[i]).dump(new DumpFilter(new int[] {1, 3})));
            }
        }
        if (rpc != null)
        {
            rpc.setWidetableParams(wide);
        }
        if (in.readUnsignedByte() != Token.PARAMS)
        {
            throw new IOException("PARAMS token expected after the parameter format");
        }
        Object[] values = new Object[formats.length];
        for (int i = 0; i < formats.length; i++)
        {
            values[i] = formats[i].readValue(in);
        }
        return values;
    }

    /** The Java name of a character set a client names at login (iso_1, utf8, or a Java name). */
    static String javaCharset(String name) throws IOException
    {
        if ("iso_1".equalsIgnoreCase(name))
            return "ISO-8859-1";
        if ("utf8".equalsIgnoreCase(name))
            return "UTF-8";
        try
        {
            if (Charset.isSupported(name))
                return Charset.forName(name).name();
        }
        catch (IllegalArgumentException e)
        {
            // not a charset name Java knows
        }
        throw new IOException("character set not known: " + name);
    }

    private static String hex(byte[] b, int n)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++)
        {
            sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
