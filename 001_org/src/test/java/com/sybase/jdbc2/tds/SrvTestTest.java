/*
 * Runs the test server in a background thread on a free loopback port and speaks its wire protocol
 * by hand. login builds a fixed-size login record, send wraps a body in one packet with an 8-byte
 * header, and reply gathers packet bodies until the last packet. Each test logs in first, which
 * sets the socket and streams that send and reply share. It then sends language or RPC requests
 * and checks token bytes and text in the gathered reply.
 */
package com.sybase.jdbc2.tds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the TDS test server on loopback and talks to it as a TDS 5.0 client. Its threads are
 * daemons and end with the test JVM.
 */
public class SrvTestTest
{
    /**
     * Set once before any test and read by every login.
     */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception
    {
        port = freePort();
        // Both ports come from freePort, so the server does not clash with other listeners on
        // fixed numbers.
        final String[] args = {"-p", String.valueOf(port), "-s", String.valueOf(freePort())};
        Thread t = new Thread()
        {
            public void run()
            {
                SrvTest.main(args);
            }
        };
        t.setDaemon(true);
        t.start();
        // Waits until the server accepts a connection, trying up to 100 times 50 ms, about 5
        // seconds; after that the method returns anyway and the tests fail when they connect.
        for (int i = 0; i < 100; i++)
        {
            try
            {
                new Socket("127.0.0.1", port).close();
                return;
            }
            catch (IOException e)
            {
                Thread.sleep(50);
            }
        }
    }

    private static int freePort() throws IOException
    {
        // Port 0 lets the system choose an unused port, which is read and then released for the
        // server to bind.
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    private Socket socket;
    private DataOutputStream out;
    private DataInputStream in;

    private byte[] login(String user) throws IOException
    {
        socket = new Socket("127.0.0.1", port);
        // A read that waits more than 10 seconds throws instead of hanging the test.
        socket.setSoTimeout(10000);
        out = new DataOutputStream(socket.getOutputStream());
        in = new DataInputStream(socket.getInputStream());
        // Each string field is a fixed-size area followed by a one-byte length: put(rec, 0, 30,
        // "localhost") copies 9 bytes to offsets 0 to 8 and writes 9 at offset 30.
        byte[] rec = new byte[568];
        put(rec, 0, 30, "localhost");
        put(rec, 31, 30, user);
        put(rec, 62, 30, "secret");
        rec[124] = 2; // 2-byte integers most significant byte first
        put(rec, 140, 30, "junit");
        put(rec, 525, 30, "iso_1");
        put(rec, 557, 6, "512");
        send(SrvSession.LOGIN, rec);
        return reply();
    }

    /**
     * s must fit in size bytes, since the length byte goes right after the area.
     */
    private static void put(byte[] rec, int off, int size, String s)
    {
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, rec, off, b.length);
        rec[off + size] = (byte) b.length;
    }

    private void send(int type, byte[] body) throws IOException
    {
        out.writeByte(type);
        // Status 1 marks the packet as the last of its message, the same bit reply tests to stop.
        out.writeByte(1);
        // The length counts the 8-byte header, so the 568-byte login record goes out as 576.
        out.writeShort(body.length + 8);
        out.writeInt(0);
        out.write(body);
        out.flush();
    }

    /**
     * Keeps only the packet bodies, dropping each header, and appends them in order until a
     * packet's status has bit 1 set; each body is the header's length minus 8.
     */
    private byte[] reply() throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int status;
        do
        {
            in.readByte();
            status = in.readUnsignedByte();
            int len = in.readUnsignedShort();
            in.readInt();
            byte[] b = new byte[len - 8];
            in.readFully(b);
            body.write(b);
        }
        while ((status & 1) == 0);
        return body.toByteArray();
    }

    private byte[] language(String text) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0x21);
        // The length counts the status byte and the text, so "simple" gives 7.
        d.writeInt(text.length() + 1);
        d.writeByte(0);
        d.writeBytes(text);
        send(SrvSession.NORMAL, b.toByteArray());
        return reply();
    }

    /** An RPC with one int parameter, in a PARAMFMT2 (wide) or a PARAMFMT format. */
    private byte[] rpc(String name, boolean wide, int value) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0xE6);
        // This length counts the name-length byte, the name and the two-byte status: "echo" gives
        // 7.
        d.writeShort(name.length() + 3);
        d.writeByte(name.length());
        d.writeBytes(name);
        d.writeShort(0x02);
        // The wide form carries a 4-byte length and a 4-byte status, the narrow one a 2-byte
        // length and a 1-byte status; the single unnamed parameter described after them is the
        // same in both.
        if (wide)
        {
            d.writeByte(0x20);
            d.writeInt(14);
            d.writeShort(1);
            d.writeByte(0);
            d.writeInt(0);
        }
        else
        {
            d.writeByte(0xEC);
            d.writeShort(11);
            d.writeShort(1);
            d.writeByte(0);
            d.writeByte(0);
        }
        d.writeInt(0);
        d.writeByte(0x38);
        d.writeByte(0);
        d.writeByte(0xD7);
        // The value goes out as a big-endian 4-byte int, as DataOutputStream writes it.
        d.writeInt(value);
        send(SrvSession.NORMAL, b.toByteArray());
        return reply();
    }

    private static boolean contains(byte[] reply, String s)
    {
        // ISO-8859-1 maps each byte to one char, so both text and raw byte runs can be searched in
        // the reply.
        return new String(reply, java.nio.charset.StandardCharsets.ISO_8859_1).contains(s);
    }

    /** The status of the last DONE/DONEPROC, which ends the reply. */
    private static int doneStatus(byte[] reply)
    {
        // The trailing token is 9 bytes: the token byte at length-9, the 2-byte big-endian status
        // read here, 2 more bytes and a 4-byte count.
        return ((reply[reply.length - 8] & 0xff) << 8) | (reply[reply.length - 7] & 0xff);
    }

    @Test
    public void answersALanguageCommandWithRows() throws Exception
    {
        byte[] ack = login("sa");
        assertEquals(0xAD, ack[0] & 0xff);
        // The fourth byte of the login reply is 5 for an accepted login; the refused login in the
        // next test gives 6.
        assertEquals(5, ack[3]);
        byte[] r = language("simple");
        assertEquals(0xEE, r[0] & 0xff);
        assertTrue(contains(r, "first row, col1"));
        assertTrue(contains(r, "second row, col2"));
        assertEquals(0xFD, r[r.length - 9] & 0xff);
        // The last byte of the trailing count is 2, one for each row checked above.
        assertEquals(2, r[r.length - 1]);
        socket.close();
    }

    @Test
    public void refusesTheBadUserAndAnswersUnknownProceduresWithAnError() throws Exception
    {
        byte[] ack = login("baduser");
        assertEquals(6, ack[3]);
        socket.close();

        login("sa");
        byte[] r = rpc("no_such_proc", false, 1);
        assertEquals(0xE5, r[0] & 0xff);
        assertTrue(contains(r, "Unknown procedure"));
        assertEquals(0xFE, r[r.length - 9] & 0xff);
        // Bit 0x02 of the final status is set for this error reply and clear for the accepted
        // narrow call in the next test.
        assertTrue((doneStatus(r) & 0x02) != 0);
        socket.close();
    }

    @Test
    public void tellsAWideParameterFormatFromANarrowOne() throws Exception
    {
        login("sa");
        byte[] narrow = rpc("noParamFmt2", false, 47);
        assertEquals(0, doneStatus(narrow) & 0x02);
        byte[] wide = rpc("noParamFmt2", true, 47);
        assertTrue(contains(wide, "sent a PARAMFMT2 token when it should have sent a PARAMFMT"));
        byte[] echo = rpc("echo", true, 47);
        // The reply must hold this exact byte run, which ends in the 47 sent as a big-endian int.
        assertTrue(contains(echo, new String(new byte[] {(byte) 0xD7, 4, 0, 0, 0, 47}, "ISO-8859-1")));
        socket.close();
    }
}
