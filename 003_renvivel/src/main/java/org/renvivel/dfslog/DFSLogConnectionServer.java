/*
 * Extends ConnectionServer with log-specific queries: it reads the newest message with the
 * AlarmLineMessageSelect query and inserts new messages into dfslog..recent_message. Both use the
 * non-waiting getStatement, so while the parent's statement limit is in use, reading falls back to
 * the cached message and adding returns false. The newest message's id, workstation, component and
 * label are cached in fields set by getMostRecentMessage and read through the getters. Priorities
 * are stored as their index in the priorities array.
 */
package org.renvivel.dfslog;

import java.util.Properties;

public class DFSLogConnectionServer extends ConnectionServer {

    private String mostRecentMessage = null;

    private String mostRecentMessageWorkstation = null;

    private long mostRecentMessageId = 0;

    private String mostRecentMessageComponent = null;

    private String mostRecentMessageLabel = null;

    /**
     * The order defines the numeric priority stored in priorid: Emergency is 0 and Debug is 7.
     */
    static final String[] priorities = {
        "Emergency",
        "Alert",
        "Critical",
        "Error",
        "Warning",
        "Notice",
        "Info",
        "Debug"
    };

    private String recentMessageSelect = null;

    private static final String lowLevelError = "JZ006";
    /**
     * Number of retries after a time-out; the fourth consecutive failure is rethrown.
     */
    private static final int errorThreshold = 3;

    public DFSLogConnectionServer(Properties p) {
        super(p);
        if(p != null) {
            recentMessageSelect = p.getProperty("AlarmLineMessageSelect");
        }
    }

    /**
     * With readFromDb false the cached text is returned without touching the database. With a null
     * select query, null is returned and the cache is left as is. Otherwise the first row's column
     * values, except msg_id, are joined with a leading space each. The result replaces the cached
     * message, even when it is null because no row came back.
     */
    public String getMostRecentMessage(boolean readFromDb) 
        throws java.sql.SQLException {
        boolean endure = true;
        String rc = null;
        java.sql.SQLException ex;
        int counter = 0;

        if(readFromDb == false) {
            rc = mostRecentMessage;
        } else if(recentMessageSelect != null) {
            java.sql.Statement stmt = null;

            // read time-outs are retried up to errorThreshold times
            while(endure) {
                ex = null;
                try {
                    stmt = getStatement();
                    if(stmt != null) {
                        boolean results = stmt.execute(recentMessageSelect);
                        if (results){  // load the results into result sets
                            java.sql.ResultSet rs = stmt.getResultSet();
                            java.sql.ResultSetMetaData rsmd = rs.getMetaData();
                            int numColumns = rsmd.getColumnCount();
                            // Only the first row is read. For columns msg_id=7, wsid=WS1,
                            // logmsg=hello the result is " WS1 hello" and mostRecentMessageId
                            // becomes 7. Fields for columns missing from the query keep their
                            // earlier values.
                            if(rs.next()) {
                                java.lang.StringBuffer rcb = 
                                    new java.lang.StringBuffer("");
                                for (int i=1; i<=numColumns; i++) {
                                    String cn = rsmd.getColumnName(i);
                                    String cv = rs.getString(i);
                                    if(cn.equals("msg_id")) {
                                        mostRecentMessageId = rs.getLong(i);
                                    } else if(cn.equals("wsid")) {
                                        mostRecentMessageWorkstation = cv;
                                    } else if(cn.equals("compid")) {
                                        mostRecentMessageComponent = cv;
                                    } else if(cn.equals("labelid")) {
                                        mostRecentMessageLabel = cv;
                                    }
                                    if(!cn.equals("msg_id")) {
                                        rcb.append(" "+cv);
                                    }
                                }
                                rc = rcb.toString();
                            }
                        }
                    } else {
                        // No free statement: the cached message is returned and stored back
                        // unchanged.
                        rc = mostRecentMessage;
                    }
                }
                catch (java.sql.SQLException e) {
                    ex = e;

                    System.err.println("DFSLOG STACK TRACE ***********");
                    e.printStackTrace();
                }
                finally {
                    if(stmt != null) {
                        releaseStatement(stmt);
                        stmt = null;
                    }
                }
             
                if(ex != null) {
                    // An exception is retried only when its text contains both the lowLevelError
                    // code and "Read time out". Any other exception is rethrown at once, with the
                    // statement already released by the finally block.
                    if(ex.toString().indexOf(lowLevelError) == -1 ||
                       ex.toString().indexOf("Read time out") == -1) {
                        System.err.println("-not the error we are looking for: "+
                                           ex.toString());
                        throw ex;
                    }
                    System.err.println(ex.toString() + " "+counter);
                    counter++;
                    try {
                        Thread.sleep(1000);
                    }
                    catch (java.lang.InterruptedException ie) {
                    }
                    // Trace: successive failures raise counter to 1, 2, 3 and 4, and at 4 the
                    // exception is thrown. So at most four attempts run, each failure followed by
                    // a one-second sleep.
                    if(counter > errorThreshold) {
                        throw ex;
                    }
                } else {
                    endure = false;
                }
            }
            mostRecentMessage = rc;
        }
        
        return rc;
    }

    /**
     * Builds the INSERT as literal SQL text and stamps logdt with the local current time. String
     * arguments must not be null, since toStringWithEscapes passes them to the StringBuffer
     * constructor, which throws NullPointerException on null. Returns false without inserting when
     * no statement is free; SQL errors are rethrown after the statement is released.
     */
    public boolean addMessage(String ws, 
                              String comp, 
                              String label, 
                              String pty, 
                              String msg, 
                              boolean markForArchiving) 
        throws java.sql.SQLException {
        boolean rc = true;

        java.text.SimpleDateFormat formatter = 
            new java.text.SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.0");
        String nowTime = formatter.format(new java.util.Date()); 

        StringBuffer insertString = 
            new StringBuffer("INSERT INTO dfslog..recent_message ( "
                             +"logdt, wsid, compid, labelid, priorid, priorstr, logmsg, archive_status) VALUES ('"+nowTime+"', ");
        insertString.append(toStringWithEscapes(ws));
        insertString.append(", ");
        insertString.append(toStringWithEscapes(comp));
        insertString.append(", ");
        insertString.append(toStringWithEscapes(label));
        insertString.append(", ");
        // An unknown priority text gets priorid 8, one past the last array index.
        insertString.append(""+priorityFromString(pty));
        insertString.append(", ");
        insertString.append(toStringWithEscapes(pty));
        insertString.append(", ");
        insertString.append(toStringWithEscapes(msg));
        insertString.append(", ");
        // archive_status 2 marks the row for archiving; 1 does not.
        if(markForArchiving) {
            insertString.append("2");
        } else {
            insertString.append("1");
        }
        insertString.append(")");
        java.sql.Statement st = null;
        java.sql.SQLException ex = null;
        try { 
            st = getStatement();
            if(st != null) {
                st.executeUpdate(insertString.toString());
            } else {
                rc = false;
            }
        } catch (java.sql.SQLException e) {
            ex = e;
        } finally {
            if(st != null) {
                releaseStatement(st);
                st = null;
            }
        }
        if(ex != null) {
            throw ex;
        }
        return rc;
    }



    // Doubles every single quote and wraps the value in single quotes for use as an SQL literal.
    private String toStringWithEscapes(String s) {
        int i = 0;
        StringBuffer sb = new StringBuffer(s);
        // The loop ends when charAt runs past the end and throws. Each quote found gets a second
        // one inserted before it, and the index skips both, so O'Neil becomes 'O''Neil' and an
        // empty string becomes ''.
        while(true) {
            try {
                char c = sb.charAt(i);
                if(c == '\'') {
                    sb.insert(i, '\'');
                    i++;
                }
            } catch(StringIndexOutOfBoundsException e) {
                break;
            }
            i++;
        }
        return (new String("'" + sb.toString() + "'"));
    }


    /**
     * Linear search for an exact, case-sensitive match that returns priorities.length (8) when
     * nothing matches; for example, "Warning" gives 4 and "warning" gives 8. A null argument
     * throws NullPointerException.
     */
    public static int priorityFromString(String p) {
        int rc = 0;
        while(rc < priorities.length && !p.equals(priorities[rc])) {
            rc++;
        }
        return rc;
    }


    public String getRecentMessageWorkstation() {
        return mostRecentMessageWorkstation;
    }

    public long getRecentMessageId() {
        return mostRecentMessageId;
    }


    public String getRecentMessageComponent() {
        return mostRecentMessageComponent;
    }

    public String getRecentMessageLabel() {
        return mostRecentMessageLabel;
    }

}
