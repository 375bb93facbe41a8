/*
 * Runs a test TDS server that accepts plain and SSL connections and answers logins, language
 * commands and RPCs with fixed rows, echoed parameters or error messages. The constructor turns
 * command-line flags into fields, and run() binds both server sockets, starts an acceptor thread
 * for each and then hands control to the inherited run(); the handle* overrides supply the replies
 * to client requests. A writetext command stores its target in session data, which handleBulk
 * reads for the transfer that follows. Commands and procedures it does not recognize are passed to
 * rExec or rCall, which reopen the shared remote JDBC connection when needed.
 */
package com.sybase.jdbc2.tds;

import com.sybase.jdbc2.utils.Debug;

import foo.bar.TestObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.ServerSocket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx.AlongPackage;

public class SrvTest extends SrvReceiver
{


    /**
     * Plain listening port; the "-p" parse falls back to this same default when the value is
     * missing or not an integer.
     */
    private int _port = 10000;
    /**
     * SSL listening port; "-s" falls back to this same default on a bad or missing value.
     */
    private int _sslPort = 20000;
    /**
     * Set by "-i" and, together with _odebug, handed unchanged to both acceptor threads in run().
     */
    private boolean _idebug = false;
    private boolean _odebug = false;
    /**
     * JDBC URL of the passthrough server, set by "-R"; while it is null, openRemoteConnection does
     * nothing and unrecognized commands get an error message instead.
     */
    private String _remoteURL = null;
    private String _debugClasses = null;
    private ServerSocket _srvSock = null;
    private ServerSocket _sslServerSocket = null;
    /**
     * Shared passthrough connection used by rCall and rExec; openRemoteConnection replaces it when
     * closed and sets it to null when opening fails.
     */
    private Connection _remoteServer = null;

    /**
     * Program name sent in every login ack; it can be changed at start-up by "-n" and later by the
     * "set server_prog_name" language command.
     */
    private String _serverProgName = "jTDS";
            
    /**
     * Walks args once, and options that take a value advance i past it, so "-p 4100 -i" sets the
     * port to 4100 and then turns on input debugging. "-R" opens the remote connection
     * immediately, "-v" prints the version, and the help options print usage and end the process.
     */
    public SrvTest(String args[])
    {
        super("SrvTest");
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-p"))
            {

                // An unparsable number, or "-p" given as the last argument, throws inside the try
                // and leaves the default port in place.
                try {
                i++;
                _port = Integer.parseInt(args[i]);
                }
                catch (Exception e) 
                {
                    _port = 10000;
                }
            }

        if (args[i].equals("-s"))
            {
                try {
                i++;
                _sslPort = Integer.parseInt(args[i]);
                }
                catch (Exception e) 
                {
                    _sslPort = 20000;
                }
            }


            else if (args[i].equals("-i"))
            {
                _idebug = true;
            }

            else if (args[i].equals("-n"))
            {
                i++;
                _serverProgName = args[i];
            }

            else if (args[i].equals("-o"))
            {
                _odebug = true;
            }
            else if (args[i].equals("-D"))
            {
                try
                {
                    i++;
                    _debugClasses = args[i];
                    // Turns on debug output to standard output for the classes named in the
                    // argument.
                    Debug.debug(true, _debugClasses, System.out);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
            else if (args[i].equals("-v"))
            {
                // The version line combines a fixed prefix with the driver's VERSIONSTRING; if
                // getJConnectVersion finds none, the text "null" is appended.
                StringBuffer vs = new StringBuffer("jtds/5.5/");
                vs.append( 
                    "/ for " + 
                       getJConnectVersion() 
                       
                );
                System.out.println(vs.toString());
            }
            
            else if (args[i].equals("-R"))
            {
                i++;
                _remoteURL = args[i];
                // The connection is opened during argument parsing, so a bad URL shows up as a
                // printed stack trace at start-up and leaves _remoteServer null.
                openRemoteConnection();
            }

            else if (args[i].equals("-help") || args[i].equals("-h") || args[i].equals("-?") || args[i].equals("-usage"))
            {
                System.out.println("usage:  $ java com.sybase.tds.SrvTest" +
                               "  $ java com.sybase.jdbc2.tds.SrvTest" +
                               "  or $ java com.sybase.tds.jtds" +
                               "  [-p <port number>]" + 
                               "[-s <SSL port>]" +
                               "[-i]" + "[-o] [-v]\n" + 
                               " [-n <server Program Name>\n" +
                               " [-D <debug classes>]\n" +
                               " [-R <remote server URL>\n" +
                               " [-v \n"  +
                               " default port is 10000, default SSL port is 20000"); 

                System.exit(0);
            }
        }
    }

    /**
     * Returns the client's capability set as a one-column result, one row per line of its
     * toString() text, followed by a done token. Any failure is swallowed, so the client may
     * receive no reply at all.
     */
    private void capabilities(SrvSession session)
    {
        BufferedReader CapReader = new BufferedReader(new StringReader(session.getClientCapability().toString()));
        try
        {
            String line = null;
            Vector vLines = new Vector();
            while ((line = CapReader.readLine()) != null)
            {
                vLines.addElement(line);
            }

            // Copies the lines into an n-by-1 array, the row layout that sendResults expects;
            // three lines become three single-cell rows.
            Object[][] toSend = new Object[vLines.size()][1];
            for (int i = 0; i < vLines.size(); i++)
            {
                toSend[i][0] = vLines.elementAt(i);
            }
            sendDone(session,sendResults(session,(String[])null,toSend),false,true,false);
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Reads the whole source one byte at a time into memory and returns a fresh stream over those
     * bytes. The source is left at end-of-stream, so the caller must use the returned copy from
     * then on. BUF_SIZE sets only the starting buffer capacity, not a limit on size.
     */
    private InputStream cloneInputStream(InputStream is) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(BUF_SIZE);
        int b = 0;
        while ((b = is.read()) != -1)
            baos.write(b);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Like cloneInputStream but for characters: it drains r in BUF_SIZE chunks and returns a
     * CharArrayReader over everything read, leaving r exhausted.
     */
    private Reader cloneReader(Reader r) throws IOException
    {
        CharArrayWriter caw = new CharArrayWriter(BUF_SIZE);
        char cb[] = new char[BUF_SIZE];
        int c = 0;
        while ((c = r.read(cb)) != -1)
            caw.write(cb, 0, c);

        return new CharArrayReader(caw.toCharArray());
    }

    /**
     * Chunk and initial buffer size, in bytes or chars, for the two clone helpers.
     */
    private static final int BUF_SIZE = 2048;

    /**
     * Loads the driver class by name and asks it for property info on a placeholder URL, returning
     * the value of the VERSIONSTRING entry. It returns null if there is no such entry or if
     * loading or the call fails, in which case the exception is printed.
     */
    private String getJConnectVersion()
    {
        String ret = null;
        try
        {
            {
                Driver dr = (Driver) Class.forName("com.sybase.jdbc2.jdbc.SybDriver").newInstance();
                DriverPropertyInfo[] dpi = dr.getPropertyInfo("jdbc:sybase:Tds:host:1234", new Properties());
                for (int i = 0; i < dpi.length; i++)
                {
                    if (dpi[i].name.equals("VERSIONSTRING"))
                        return dpi[i].value;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return (ret);
    }

    /**
     * Answers a client attention by calling session.sendAttention; an I/O failure is only printed.
     */
    public void handleAttention(SrvSession session)
    {
        try {
            session.sendAttention();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Reads the bulk stream to its end and then sends a done token. The column name stored earlier
     * by the writetext language command decides how the data is read: a name containing "image" is
     * read as raw bytes, and anything else is decoded as characters in the stream's charset. If no
     * writetext came first, the session data is null, the indexOf call throws, and the exception
     * is printed with no done token sent.
     */
    public void handleBulk(SrvSession session, SrvDataInputStream str)
    {
        try
        {
            String format = (String) session.getSessionData("Writetext.column");
            if (format.indexOf("image") != -1)
            {
                // available() only sizes the starting buffer; the loop below keeps reading until
                // read returns zero or less.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(str.available());
                int chunkSize = 1024;
                byte[] chunk = new byte[chunkSize];
                int bytesRead = 1;
                while (bytesRead > 0)
                {
                    bytesRead = str.read(chunk);
                    if (bytesRead > 0)
                        baos.write(chunk, 0, bytesRead);
                }
            }
            else
            {
                CharArrayWriter caw = new CharArrayWriter(str.available());
                int chunkSize = 1024;
                char[] chunk = new char[chunkSize];
                int charsRead = 1;
                InputStreamReader isr = new InputStreamReader(str, str.getCharset());
                while (charsRead > 0)
                {
                    charsRead = isr.read(chunk, 0, chunkSize);
                    if (charsRead > 0)
                        caw.write(chunk, 0, charsRead);
                }
            }
            sendDone(session,-1,false,true,false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    //
    // At the moment there is nothing to do. We could do some clean up but this is pretty much empty.
    //
    public void handleDisconnect(SrvSession session, SrvLogoutToken logout)
    {
    
        
    }

    /**
     * Only end-of-stream and SSL errors end the session: it is closed and removed from the
     * receiver. Any other IOException leaves the session registered.
     */
    protected void handleError(SrvSession session, IOException e)
    {
        if(e instanceof EOFException || e instanceof SSLException)
        {
            session.close();
            removeSession(session);
        }
    }

    /**
     * Dispatches on the trimmed, lower-cased command text, so "SIMPLE " matches "simple". Branches
     * that test with startsWith also match longer commands, for example "capabilities" reaches the
     * "cap" branch. Most branches build a row array and wrap sendResults in sendDone. Whatever
     * matches nothing is forwarded to the remote server through rExec. Every exception is caught
     * at the end and printed, so a failing branch may leave the client without a done token.
     */
    public void handleLanguage(SrvSession session, String language, Object[] parameters)
    {

        language = language.trim();
        String lang = language.toLowerCase().trim();
        try
        {
            if (lang.startsWith("use"))
            {
                sendDone(session,0,true,true,false);
            }
            else if (lang.equals("kill me"))
            {
                // The done token is sent before the close so the client gets its reply before the
                // connection ends.
                sendDone(session,0,true,true,false);
                session.close(); // clean up
                removeSession(session);
            }
            else if (lang.equals("simple"))
            {
                // Passing a null header array sends rows without column names, in contrast to the
                // "header" command below.
                sendDone(session,sendResults(session,(String[])null,new Object[][]{{new String("first row, col1"),new String("first row, col2")},
                                                                    {new String("second row, col1"),new String("second row, col2")}}),false,true,false);
            }
            else if (lang.equals("header"))
            {
                sendDone(session,sendResults(session,new String[]{"string1","string2"},new Object[][]{{"value1","value2"},{"value1","value2"}}),false,true,false);
            }
            else if (lang.equals("help") || lang.equals("?"))
            {
                sendDone(session,sendResults(session,(String[])null,new Object[][]{
                            {"\nLanguage commands:"},
                            {"help or ?"},
                            {"simple - just some simple strings"},
                            {"header - header test"},
                            {"types1 - bunch of numeric types"},
                            {"types2 - other types"},
                            {"big - lots of string"},
                            {"object - return java-object data"},
                            {"cap - dump of client TDS capability set"},
                            {"kill me - kills the current session"},
                            {"set server_prog_name <name> -  sets the server's program name to be returned in the TDS_LOGIN_ACK token"},
                            {"\nProcedure emulations:"},
                            {"sp_mda/dba.sp_mda <int>, <int> - return results set"},
                            {"sp_dummy (int, varchar) returns result set and status"},
                            {"exec server.port.user.password <string> - remote procedure exec"},
                            }),false,true,false);
            }
            else if (lang.equals("big"))
            {
                String big = new String("1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567");
            // Fifteen single-column rows that all share the same long string.
            Object[][] rows = new Object[15][1];
            for (int i = 0; i < rows.length; i++)
                rows[i][0] = big;

                sendDone(session,sendResults(session,(String[])null,rows),false,true,false);
            }
            else if (lang.equals("long header"))
            {
                String longHeader = new String("string12345678901234567890123456789012345678901234567890012345678901234567890112345678901234567890123456789012345678901234567890");
                sendDone(session,sendResults(session,new String[]{longHeader, "string2"},new Object[][]{{"value1","value2"},{"value1","value2"}}),false,true,false);
            }
            else if (lang.equals("object1"))
            {
                Object[][] rows = new Object[1][1];
                TestObject to = new TestObject();
                // The client receives this one Java object in a single cell, with its field set to
                // 47.
                to._i = 47;
                rows[0][0] = to;
                sendDone(session,sendResults(session,(String[])null,rows),false,true,false);
            }
            else if (lang.equals("223702"))
            {
                Object rows[][] = new Object[1][1];
                AlongPackage ap = new AlongPackage();
                rows[0][0] = ap;
                String[] columnNames = new String[1];
                columnNames[0] = "siamese/CAT";
                // Uses the four-argument sendResults overload, with a null header and a separate
                // array of column names.
                sendDone(session,sendResults(session, null, rows, columnNames),false,true,false);
            }
            else if (lang.equals("badclass"))
            {
                Object[][] rows = new Object[1][1];
                try 
                {   
                    // If the class cannot be loaded, the exception is printed and the cell stays
                    // null; the one-row result is sent either way.
                    rows[0][0] = Class.forName("unknown.Class").newInstance();    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                sendDone(session,sendResults(session,(String[])null,rows),false,true,false);
            }
            else if (lang.equals("object32"))
            {
                // Two rows of three columns, where column 0 holds an object with _i = i, column 1
                // holds Integer(i) and column 2 holds an object with _i = i * 10000. For i = 1
                // that gives 1, 1 and 10000.
                Object[][] rows = new Object[2][3];
                for (int i = 0; i < 2; i++)
                {
                    TestObject to = new TestObject();
                    to._i = i;
                    rows[i][0] = to;

                    Integer ii = new Integer(i);
                    rows[i][1] = ii;

                    TestObject to3 = new TestObject();
                    to3._i = i * 10000;
                    rows[i][2] = to3;

                }
                sendDone(session,sendResults(session,(String[])null,rows),false,true,false);
            }
            // Echo the parameters back in three rows, each with its own copy of any stream parameter.
            else if (lang.startsWith("echo3"))
            {
                // A stream parameter can be read only once, so each Reader or InputStream is first
                // copied into an in-memory CharArrayReader or ByteArrayInputStream; other values
                // are used as they are.
                Object[] paramClones = new Object[parameters.length];
                for (int i = 0; i < parameters.length; i++)
                {
                    if (parameters[i] instanceof Reader)
                        paramClones[i] = cloneReader((Reader) parameters[i]);
                    else if (parameters[i] instanceof InputStream)
                        paramClones[i] = cloneInputStream((InputStream) parameters[i]);
                    else
                        paramClones[i] = parameters[i];
                }

                Object[][] rows = new Object[3][];
                for (int x = 0; x < 3; x++)
                {
                    rows[x] = new Object[parameters.length];
                    for (int y = 0; y < parameters.length; y++)
                    {
                        // Each row gets its own copy of the in-memory stream. reset() then returns
                        // the stream to its start (its mark defaults to position 0), so the next
                        // row copies the same data again. For a Reader parameter holding "abc",
                        // all three rows get a separate reader over "abc".
                        if (paramClones[y] instanceof CharArrayReader)
                        {
                            CharArrayReader car = (CharArrayReader) paramClones[y];
                            rows[x][y] = cloneReader(car);
                            car.reset();
                        }
                        else if (paramClones[y] instanceof ByteArrayInputStream)
                        {
                            ByteArrayInputStream bais = (ByteArrayInputStream) paramClones[y];
                            rows[x][y] = cloneInputStream(bais);
                            bais.reset();
                        }
                        else
                            rows[x][y] = paramClones[y];

                    }
                }

                sendDone(session,sendResults(session,(String[])null,rows),false,true,false);
            }
            else if (lang.startsWith("echo"))
            {
                // Sends the parameter array itself as the one row, without copying, so a stream
                // parameter is read only once, when the row is sent.
                Object[][] rows = new Object[1][];
                rows[0] = parameters;
                sendDone(session,sendResults(session,(String[])null,rows),false,true,false);
            }
            else if (lang.startsWith("set server_prog_name")){
                // Requires at least one parameter, which must be a String. The new name is used by
                // every later login ack, not only by this session.
                _serverProgName = (String) parameters[0];
                sendDone(session,0,true,true,false);
            }
            else if (lang.startsWith("sendbacksecond"))
            {
                try
                {
                    // Sends a done token, then returns the second parameter alone as the return
                    // parameters. Fewer than two parameters throws ArrayIndexOutOfBoundsException,
                    // which is caught by the outer handler and printed.
                    sendDone(session,0,false,false,true);
                    Object[] rows = new Object[1];
                    rows[0] = parameters[1];
                    sendRPCParams(session,0,null, rows,true);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }

            }
            else if (lang.equals("types1"))
            {
                // Four rows running from the minimum to the maximum of each numeric type. The
                // middle rows use integer division: Short.MIN_VALUE / 3276 is -10, Short.MAX_VALUE
                // / 3276 is 10, and Integer.MIN_VALUE / 214748364 and Integer.MAX_VALUE /
                // 214748364 are -10 and 10.
                sendDone(session,sendResults(session,new String[]{"string","boolean","byte","short","integer","float","double"},
                new Object[][]{
                    {new String("min"),new Boolean(false),new Byte(Byte.MIN_VALUE),new Short(Short.MIN_VALUE),new Integer(Integer.MIN_VALUE),new Float(1.234e-38F),new Double(3.9876e-300)},
                    {new String("mid negative"),new Boolean(true),new Byte((byte)-3),new Short((short)(Short.MIN_VALUE/3276)),new Integer(Integer.MIN_VALUE/214748364),new Float(3.3456e-05F),new Double(3.3456e-05)},
                    {new String("mid positive"),new Boolean(false),new Byte((byte)3),new Short((short)(Short.MAX_VALUE/3276)),new Integer(Integer.MAX_VALUE/214748364),new Float(334560.0F),new Double(334560.0)},
                    {new String("max"),new Boolean(true),new Byte(Byte.MAX_VALUE),new Short(Short.MAX_VALUE),new Integer(Integer.MAX_VALUE),new Float(Float.MAX_VALUE),new Double(Double.MAX_VALUE)}}),false,true,false);
            }
            else if (lang.equals("types2"))
            {
                // The first row carries the current time, and the second carries a Date 5
                // milliseconds after the epoch. Both rows share the same two-byte array.
                byte[] bytes = new byte[]{3,-127};
                sendDone(session,sendResults(session,new String[]{"date","calendar","bytes/binary"},
                    new Object[][]
                    {{new Date(),Calendar.getInstance(),bytes},
                    {new Date(5),Calendar.getInstance(),bytes}}),false,true,false);
            }
            else if (lang.startsWith("cap"))
            {
                capabilities(session);
            }
            else if (lang.equals("exec 188941"))
            {
                sendDone(session,sendResults(session, (String[])null, new Object[][]{{new Integer(1)}}),false,true,false);
            }
            else if (language.trim().equals("select au_fname as 'FIRST NAME' from dbo.authors"))
            {
                // Builds the row format by hand instead of from the values, so the result carries
                // database, owner, table and column names for the single "FIRST NAME" column.
                SrvRowFormat2Token rft = new SrvRowFormat2Token();
                rft.addFormat(new SrvRowDataFormat2("FIRST NAME",
                                                "pubs2",
                                                "dbo",
                                                "authors",
                                                "au_fname",
                                                0x27,
                                                48,
                                                40,
                                                0,
                                                0,
                                                null));
                sendDone(session,sendResults(session, rft, new Object[][]{{"Mickey Mouse"}}),false,true,false);
            }
            // Remember the target of the following bulk transfer.
            else if (lang.startsWith("writetext"))
            {
                // Tokenizes the lower-cased command, so the table and column names are stored in
                // lower case. The expected shape is: writetext, one skipped word, table.column,
                // text pointer, two skipped words, then the timestamp. Input that ends early
                // throws NoSuchElementException, which is ignored: only the values read so far are
                // stored, and the done token is still sent.
                StringTokenizer strtok = new StringTokenizer(lang);
                try
                {
                    //writetext
                    strtok.nextToken();
                    strtok.nextToken();
                    //table.column
                    String tableName = strtok.nextToken();
                    StringTokenizer tabstrtok = new StringTokenizer(tableName,".");
                    String table = tabstrtok.nextToken();
                    session.setSessionData("Writetext.table",table);
                    String column = tabstrtok.nextToken();
                    session.setSessionData("Writetext.column",column);
                    session.setSessionData("Writetext.textptr",strtok.nextToken()); 
                    strtok.nextToken();
                    strtok.nextToken();
                    session.setSessionData("Writetext.timestamp",strtok.nextToken());
                }
                catch (NoSuchElementException e)
                {
                }
                sendDone(session,0,false,true,false);
            }
            // image and text data in a select
            else if (lang.equalsIgnoreCase("SELECT textColumn, ImageColumn FROM TITable"))
            {
                // Column formats are registered through fmt, which is built over rft and the
                // client's capabilities; rft is then used as the format for sendResults.
                SrvRowFormatToken rft = new SrvRowFormatToken();
                SrvJavaTypeFormatter fmt = new SrvJavaTypeFormatter(rft, session.getClientCapability());

                Object[] row = new Object[2];
                // A 16-byte all-zero array passed to the first text/image value.
                byte[] iv = new byte[16];
                for (int i=0; i<16; i++)
                    iv[i] = 0;
                byte[] ts = new byte[]{0};
                    
                SrvTextImageData toAdd = new SrvTextImageData(iv, System.currentTimeMillis(), ts);
                toAdd.setTableName("TITable");
                fmt.addFormat(toAdd, "textColumn", null, null, "TITable", "textColumn", 0x30, 0x00);
                row[0] = toAdd;

                // The array is changed before the second value is built from it.
                iv[15] = 1;
                toAdd = new SrvTextImageData(iv, System.currentTimeMillis(), ts);
                toAdd.setTableName("TITable");
                fmt.addFormat(toAdd, "imageColumn", null, null, "TITable", "imageColumn", 0x30, 0x00);
                row[1] = toAdd;

                Object[][] rows = new Object[1][];
                rows[0] = row;
                sendDone(session,sendResults(session, rft, rows),false,true,false);
            }
            else
                rExec(session,language);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Chooses a login behaviour from the user name. Most branches end in sendLogin with the
     * client's capabilities, sometimes after changing them, and the current _serverProgName. Only
     * "baduser" passes false to sendLogin where all the other branches pass true. An I/O failure
     * is printed, and the client then gets no reply.
     */
    public void handleLogin(SrvSession session, String user, String password, String charset, String appname, int blocksize)
    {
        try
        {
            if (user.equals("baduser"))
            {   
        sendLogin(session, session.getClientCapability(), _serverProgName, false,blocksize);
    }
            else if (user.equals("noObjectCaps"))
            {
                // Changes request and response capability bits on the token returned by
                // getClientCapability before it is sent back in the login ack. The following
                // branches do the same with other bit numbers.
                SrvCapabilityToken copy = session.getClientCapability();
                copy._reqCaps.clear(54);
                copy._respCaps.set(36);
                sendLogin(session, copy, _serverProgName, true,blocksize);

            }
            else if (user.equals("noLongBinCaps"))
            {

                SrvCapabilityToken copy = session.getClientCapability();
                copy._reqCaps.clear(29);
                copy._respCaps.set(23);
                sendLogin(session, copy, _serverProgName, true,blocksize);
            }
            else if (user.equals("noStreamTypes"))
            {
                SrvCapabilityToken copy = session.getClientCapability();
                copy._reqCaps.clear(55);
                copy._reqCaps.clear(57);
                copy._respCaps.set(37);
                copy._respCaps.set(39);
                sendLogin(session, copy, _serverProgName, true,blocksize);
            }
            else if (user.equals("noWideTable"))
            {
                // remove wide table capability from the request and response capsets
                SrvCapabilityToken copy = session.getClientCapability();
                copy._reqCaps.clear(59);
                copy._respCaps.set(45);
                sendLogin(session, copy, _serverProgName, true, blocksize);
            }
            else if (user.equals("timeout"))
            {   
                // The password is read as a delay in milliseconds before the ack is sent; a
                // non-numeric password gives no delay, because the parse exception is ignored.
                int timeout = 1000;
                try 
                {   
                    Thread.sleep(Integer.parseInt(password));         
                }
                catch (Exception e)
                {
                }

                sendLogin(session, session.getClientCapability(), _serverProgName, true,blocksize);
            }
            else if (user.equals("187494"))
            {
                // Sends an extended error token with number 5555 ahead of an otherwise normal
                // login ack.
                session.send(new SrvEedToken(5555, 0, 0, null, 0, "Empty SQLState message", "Test Server", null, 0));
                sendLogin(session, session.getClientCapability(), _serverProgName, true, blocksize);
            }
            // Close the session before sending the login ack.
            else if (user.equals("kill_server_during_login_ack"))
            {
                // No ack follows, so the client sees the connection end while it waits for the
                // login reply.
                session.close();                
            }
            // Normal login ack
            else
                sendLogin(session, session.getClientCapability(), _serverProgName, true,blocksize);
        }
        catch (IOException IOEe)
        {
            IOEe.printStackTrace();
        }
    }

    /**
     * Dispatches on the procedure name. Each branch sends result rows and a done token, return
     * parameters through sendRPCParams, or an "Unknown procedure" message followed by a done
     * token. I/O failures are mostly printed. Branches that cast or index into params without
     * their own catch, such as jos_regrun and testParamFmt2, throw out of this method when the
     * parameters do not match.
     */
    public void handleRPC(SrvSession session, SrvDbrpcToken rpc, Object[] params)
    {
        String name = rpc.getName();


        // Matched without regard to case. The user "nomda" is refused. Other users get passthrough
        // when a remote connection exists, and otherwise two fixed TYPEINFO rows. Exceptions in
        // the non-refused path are swallowed silently.
        if (name.equalsIgnoreCase("sp_mda") || name.equalsIgnoreCase("dba.sp_mda"))
        {
            if(session.getLogin().getUser().equals("nomda"))
            {
                try
                {
                    sendMessage(session, 32000, "Unknown procedure", name, 1);
                    sendDone(session,-1,true,true,true);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
            else
            {
                try
                {
                    if (_remoteServer != null)
                        rCall(session, "{call " + name + "(?,?)}", params);
                    else
                        sendDone(session,sendResults(session,(String[])null,new Object[][]{
                            {"TYPEINFO", new Integer(1), "sp_jdbcfunction_escapes"},
                            {"TYPEINFO", new Integer(1), "sp_jdbcfunction_escapes"}}),false,true,false);
                }
                catch (Exception e)
                {
                }
            }
        }
        else if (name.equals("sp_dummy"))
        {
            try{
                // Sends the row as a result set, then sends the same two values again as return
                // parameters, after a done token sent with different flags.
                Object[][] rows = new Object[][]{{new Integer(42),"Thanks for all the fish"}};
                sendDone(session,sendResults(session, (String[])null, rows), false, false, true);
                sendRPCParams(session,0,null,rows[0],true);
            }
            catch (Exception e)
            {
            }
        }
        else if (name.equals("objproc"))
        {
            for (int i = 0; i < params.length; i++)
            {
            }
            try
            {
                sendDone(session,sendResults(session, (String[])null, new Object[][]{{new Integer(42),"Thanks for all the fish"}}), false, false, true);
                ((TestObject) params[0])._i = 4321;
                Object[] howdyManft = params;
                sendRPCParams(session,0,null,howdyManft,true);
            }
            catch (Exception e)
            {
            }
        }
        else if (name.startsWith("echo"))
        {
            try
            {
                // Sends a done token and then returns every received parameter unchanged.
                sendDone(session,0,false,false,true);
                sendRPCParams(session,0,null,params,true);
            }
            catch (IOException IOEe)
            {
                IOEe.printStackTrace();
            }
        }
        else if (name.equals("sendbacksecond"))
        {
            try
            {
                sendDone(session,0,false,false,true);
                Object[] rows = new Object[1];
                rows[0] = params[1];
                sendRPCParams(session,0,null,rows,true);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        else if (name.equals("jos_regrun"))
        {
            // Requires a String followed by three Integers. A wrong type or count throws here,
            // outside any catch, before the runner thread is started.
            String regProc = (String) params[0];
            int initWait = ((Integer) params[1]).intValue();
            int iterations = ((Integer) params[2]).intValue();
            int waitBetween = ((Integer) params[3]).intValue();
            // The runner is given this server as both its SrvTest and its receiver. It starts its
            // own thread, so the empty return parameters below go out while it is still in its
            // initial wait.
            new SrvRegRunner(this, this, regProc, initWait, iterations, waitBetween).start();
            try
            {
                sendRPCParams(session, 0, null, null, true);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        else if (name.startsWith("jos_") || name.startsWith("reg"))
        {
            try
            {
                // Any other name starting with jos_ or reg is accepted with empty return
                // parameters and no further work.
                sendRPCParams(session,0,null,null,true);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        else if (name.startsWith("testParamFmt2"))
        {
            // The parameters must have arrived with a PARAMFMT2 token.
            if (! rpc.includesWidetableParams())
            {
                try {
                    sendMessage(session, 32000, "jConnect did not properly create the TDS to create the requested stored procedure." +
                        " Specifically, jConnect did not create a PARAMFMT2 token.", name, 1);
                    sendDone(session,-1,true,true,true);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
            // Verify the values of three of the parameters.
            else
            {
                // Requires at least 482 parameters, and the checked positions must hold Integers.
                // Passing means 47 at indexes 0, 46 and 481; otherwise the message reports the
                // three values found, for example "47, 0, 47".
                int int1 = ((Integer) params[0]).intValue();
                int int2 = ((Integer) params[46]).intValue();
                int int3 = ((Integer) params[481]).intValue();

                if (int1 != 47 || int2 != 47 || int3 != 47)
                {
                    try {
                        sendMessage(session, 32000, "jConnect sent the wrong parameter value following a PARAMFTM2 token. Expected 47, 47, 47" +
                            " for three checks of parameters, but got " + int1 + ", " + int2 + ", " + int3 + ".", name, 1);
                        sendDone(session,-1,true,true,true);
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }

                }
                else {
                    try
                    {
                        sendDone(session,-1,false,true,false);
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }
                }
            }
        }
        else if (name.startsWith("noParamFmt2"))
        {
            // The parameters must not have arrived with a PARAMFMT2 token.
            if (rpc.includesWidetableParams())
            {
                try {
                    sendMessage(session, 32000, "jConnect did not properly create the TDS to create the requested stored procedure." +
                        " Specifically, jConnect sent a PARAMFMT2 token when it should have sent a PARAMFMT.", name, 1);
                    sendDone(session,-1,true,true,true);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
            else
            {
                try
                {
                    sendDone(session,-1,false,true,false);
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }
        else if (name.startsWith("frodo"))
        {
            Object[] row = new Object[1];
            // Returns only the first parameter; an empty params array throws here, outside the
            // try.
            row[0] = params[0];
            try
            {
                sendDone(session,0,false,false,true);
                sendRPCParams(session,0,null,row,true);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        else
        {
            try
            {
                sendMessage(session, 32000, "Unknown procedure", name, 1);
                sendDone(session,-1,true,true,true);
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * Parses the arguments in the constructor, then run() binds the sockets and blocks in the
     * receiver loop.
     */
    public static void main(String args[])
    {
        (new SrvTest(args)).run();
    }

    /**
     * Reuses an open connection. It replaces a closed one, and it does nothing when no URL is set.
     * Called before every rCall and rExec, so a dropped passthrough connection is reopened when
     * the next unrecognized command arrives. A failed open prints the error and leaves
     * _remoteServer null, which callers check.
     */
    private void openRemoteConnection()
    {
        if (_remoteURL == null)
            return;

        if (_remoteServer != null)
        {
            try
            {
                // An SQLException from isClosed or close is ignored, and a new connection is then
                // opened in place of the old one.
                if (_remoteServer.isClosed() == false)
                    return;
                else
                    _remoteServer.close();
            }
            catch (SQLException sqle)
            {
                // nothing to do here
            }
        }

        Properties prop = new Properties();
        try
        {
            // Loads the driver class first so that DriverManager can find a driver for the URL.
            Class.forName("com.sybase.jdbc2.jdbc.SybDriver");
            _remoteServer = DriverManager.getConnection(_remoteURL, prop);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            _remoteServer = null;
        }
    }

    /**
     * Returns true exactly when an exception chain was given and false for null.
     */
    public static boolean printSQLExceptions(SQLException sqle)
    {
        boolean b = false;
        if (sqle == null)
            return (b);

        b = true;

        for (; sqle != null; sqle = sqle.getNextException())
        {
        }
        return (b);
    }

    /**
     * Returns true exactly when a warning chain was given and false for null.
     */
    public static boolean printSQLWarnings(SQLWarning warn) throws SQLException
    {
        boolean b = false;

        if (warn == null)
            return (b);

        b = true;

        while (warn != null)
        {
            warn = warn.getNextWarning();

        }
        return (b);
    }

    /**
     * Runs a call escape such as "{call sp_mda(?,?)}" on the remote server, binding parameters in
     * order from index 1, and hands the statement to passthruResults. Without a remote connection
     * it sends message 10000 and a done token. SQL and other exceptions are printed. The statement
     * is always closed, and an SQLException from that close propagates to the caller.
     */
    private void rCall(SrvSession session, String procedure, Object[] parameters) throws IOException, SQLException
    {
        openRemoteConnection();
        if (_remoteServer == null)
        {
            SrvMessageToken message = createMessage(session, 10000, "Unknown rpc entered " +
                                                                  "and no passthru server", "SrvTest", procedure, 1);
            session.send(message);
            sendDone(session,-1,true,true,false);
            return;
        }
        CallableStatement rExecStmt = null;
        try
        {
            rExecStmt = _remoteServer.prepareCall(procedure);
            if (parameters != null)
            {
                for (int i = 0; i < parameters.length; i++)
                {
                    rExecStmt.setObject(i + 1, parameters[i]);
                }
            }
            passthruResults(session, rExecStmt,null);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            printSQLExceptions(e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (rExecStmt != null)
                rExecStmt.close();
        }
    }

    /**
     * Sends the raw language text to the remote server through a new Statement and
     * passthruResults. The text keeps its original case, because the caller passes language rather
     * than the lower-cased copy. Errors and cleanup follow the same rules as rCall.
     */
    private void rExec(SrvSession session, String language) throws IOException, SQLException
    {
        openRemoteConnection();
        if (_remoteServer == null)
        {
            SrvMessageToken message = createMessage(session, 10000, "Unknown command entered " +
                                                                  "and no passthru server", "SrvTest", language, 1);
            session.send(message);
            sendDone(session,-1,true,true,false);
            return;
        }
        Statement rExecStmt = null;
        try
        {
            rExecStmt = _remoteServer.createStatement();
            passthruResults(session,rExecStmt,language);

        }
        catch (SQLException e)
        {
            e.printStackTrace();
            printSQLExceptions(e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (rExecStmt != null)
                rExecStmt.close();
        }
    }

    public void run(){

        try{
            String[] plainSuites = { "SSL_DH_anon_EXPORT_WITH_RC4_40_MD5",
                                   };
            // If either socket cannot be bound, the exception is printed and the process exits
            // with status 1 before any acceptor starts.
            _srvSock = new ServerSocket(_port);

            SSLServerSocketFactory ssf = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
            _sslServerSocket = ssf.createServerSocket(_sslPort);
            ((SSLServerSocket)_sslServerSocket).setEnabledCipherSuites(plainSuites);

        }   
        catch (IOException e){
            e.printStackTrace();
            System.exit(1);
        }
        // Each acceptor gets its own listening socket, this server as receiver, and the two debug
        // flags. super.run() then runs on the calling thread while both acceptors run in parallel.
        Thread plainAcceptor = new SrvAcceptor(_srvSock, this, _idebug, _odebug);
        Thread sslAcceptor = new SrvAcceptor(_sslServerSocket, this, _idebug, _odebug);
        plainAcceptor.start();
        sslAcceptor.start();
        super.run();
    }


    /**
     * A thread that simulates registered-procedure events. After an initial delay it calls
     * notifyRegprocListener on the receiver a given number of times, pausing between calls, always
     * with the same two values.
     */
    private static class SrvRegRunner extends Thread 
    {
        private final SrvTest test;
        String _regProc;
        int _initialWait;
        int _iterations;
        int _waitBetweenIterations;
        SrvReceiver _sr;
        SrvRegRunner(SrvTest test, SrvReceiver sr, String regProc, int initialWait, int iterations, int waitBetweenIterations)
        {
            this.test = test;
            _sr = sr;
            _regProc = regProc;
            _initialWait = initialWait;
            _iterations = iterations;
            _waitBetweenIterations = waitBetweenIterations;
        }
        public void run()
        {
            try 
            {
                // Raising the priority above the maximum throws IllegalArgumentException; it is
                // printed, and the thread carries on at its current priority.
                setPriority(getPriority() + 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Object[] objs = new Object[]{"Hello there smeggy eyes", new Integer(47) };
            try
            {
                // Interrupts during either sleep are ignored, so the full number of notifications
                // is still sent, only sooner.
                Thread.sleep(_initialWait);
            }
            catch (InterruptedException ie) {}
            for (int i = 0; i < _iterations; i++)
            {
                _sr.notifyRegprocListener(_regProc, objs);
                try 
                {
                    Thread.sleep(_waitBetweenIterations); 
                }
                catch (InterruptedException ie) 
                {
                }
            }
        }
    }
}
