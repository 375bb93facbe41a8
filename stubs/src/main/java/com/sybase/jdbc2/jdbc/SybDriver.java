/*
 * Stand-in for the Sybase jConnect JDBC driver (com.sybase.jdbc2.jdbc.SybDriver), which no
 * registry serves. It accepts jdbc:sybase:Tds:host:port[/database] URLs and hands each
 * connection on to an embedded H2 database in its MSSQLServer mode, one H2 schema per Sybase
 * database. It answers nothing by itself; it only rewrites what H2 cannot read:
 *   - "db..table" (default owner) and "db.dbo.table" are read as "db.table";
 *   - a temporary table "#name" (also "tempdb..#name", "db..#name") is table "#name" of schema tempdb, and
 *     "create table #name" makes it a local temporary table, seen by this connection only and
 *     gone when it closes (as Sybase keeps a session's # tables);
 *   - a select-list item "'label' = expression" or "label = expression" is read as
 *     "expression AS "label"";
 *   - a batch of statements, each UPDATE, INSERT or DELETE after the first starting a line of
 *     its own (as Sybase takes them in one call), is separated with ';';
 *   - a batch of updates followed by a SELECT starting a line, asked with executeQuery, runs its
 *     updates first and answers with the SELECT's result set (Sybase's first result set of the batch);
 *   - the column list of "INSERT INTO t (t.a, t.b)" is read without the qualifiers;
 *   - "set textsize N" is read as setting the session variable @textsize (H2 has no text size);
 *   - datalength(x) is read as octet_length(x);
 *   - a date literal of a dateadd/datediff call in Sybase's forms '01 Jan 1970' or '1-1-1980'
 *     (month-day-year) is read as the ISO date '1970-01-01', '1980-01-01'; the forms naming the
 *     month, '02 Nov 2026' and 'Jan 02 1970 13:00:59.115', are read so anywhere;
 *   - getutcdate() is the stand-in's getutcdate() below (an alias of schema PUBLIC), @@identity
 *     is H2's SCOPE_IDENTITY(), and "col = NULL" / "col != NULL" after a WHERE are "col IS NULL" /
 *     "col IS NOT NULL" (Sybase's reading);
 *   - Sybase's left outer join "a.x *= b.y" in the WHERE of a SELECT is read as
 *     "FROM a LEFT JOIN b ON a.x = b.y" (all "*=" conditions on one table b make its ON);
 *   - Connection.setCatalog(db) and the database of the URL select the schema "db";
 *   - SELECT DISTINCT may be sorted by columns it does not select (set in H2's MSSQLServer mode);
 *   - a key procedure called as "{? = call db..proc(?)}" (opc_get_key) hands two update counts
 *     before the result set of H2's function, as Sybase's procedure does (wrapKeyCall);
 *   - DatabaseMetaData calls take the Sybase database as catalog and the owner as schema,
 *     and are asked of H2 with the database as schema; no catalog means the connection's
 *     current database, as on a Sybase connection; their rows name each table by database,
 *     owner dbo and lower-case name, as Sybase's do.
 *
 * Where the data is: one in-memory H2 database per JVM (jdbc:h2:mem:sybase, with MONTH and VALUE read as
 * names, as Sybase reads them), or the H2 URL
 * given in the system property "sybase.h2.url" (e.g. a file database). Host, port, user and
 * password of the Sybase URL are not used. On the first connection every folder
 * "sybase/<database>/" found on the class path (a part's src/main/resources) becomes schema
 * <database>, unless that schema is already there, and its *.sql files run in name order
 * with that schema as the current one.
 */
package com.sybase.jdbc2.jdbc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SybDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:sybase:Tds:";

    /** System property naming the H2 database to use instead of the in-memory one. */
    public static final String H2_URL_PROPERTY = "sybase.h2.url";

    static final String DEFAULT_H2_URL =
        "jdbc:h2:mem:sybase;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;NON_KEYWORDS=MONTH,VALUE";

    /** Folder, on the class path, holding one folder of SQL files per Sybase database. */
    static final String SCHEMA_FOLDER = "sybase";

    /** H2 URLs whose schemas were already set up by this JVM. */
    private static final Set initialised = new HashSet();

    private static final Pattern DEFAULT_OWNER = Pattern.compile("\\b(\\w+)\\.(?:\\.|dbo\\.)(\\w+)");

    static {
        // Sybase sorts a SELECT DISTINCT by columns it does not select; H2 does so only when asked.
        org.h2.engine.Mode.getInstance("MSSQLServer")
            .allowUnrelatedOrderByExpressionsInDistinctQueries = true;
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String h2Url = System.getProperty(H2_URL_PROPERTY, DEFAULT_H2_URL);
        // The caller's info, user and password included, is never read and the H2 login is always
        // sa with an empty password, whereas jConnect sends the given user and password to the
        // server to log in.
        Properties login = new Properties();
        login.setProperty("user", "sa");
        login.setProperty("password", "");
        Connection h2 = org.h2.Driver.load().connect(h2Url, login);
        setUpSchemas(h2Url, h2);
        // after the scripts, so that those of a tempdb folder still run
        Statement st = h2.createStatement();
        st.execute("CREATE SCHEMA IF NOT EXISTS " + TEMP_DB);
        st.execute("CREATE ALIAS IF NOT EXISTS PUBLIC.GETUTCDATE FOR \"" + SybDriver.class.getName() + ".getutcdate\"");
        st.close();
        String database = databaseOf(url);
        if (database != null)
            useDatabase(h2, database);
        return wrapConnection(h2);
    }

    /** The database named after the last '/' of the URL, or null. */
    static String databaseOf(String url) {
        String rest = url.substring(URL_PREFIX.length());
        int q = rest.indexOf('?');
        if (q >= 0)
            rest = rest.substring(0, q);
        int slash = rest.indexOf('/');
        if (slash < 0 || slash == rest.length() - 1)
            return null;
        return rest.substring(slash + 1);
    }

    static void useDatabase(Connection h2, String database) throws SQLException {
        Statement st = h2.createStatement();
        try {
            // A database that does not exist is made here as an empty schema, for setCatalog and
            // for the URL's database alike, whereas Sybase answers a change to an unknown database
            // with an error.
            st.execute("CREATE SCHEMA IF NOT EXISTS " + database);
            st.execute("SET SCHEMA " + database);
        } finally {
            st.close();
        }
    }

    /**
     * Sybase's built-in getutcdate(): the current date and time in UTC. Each connection declares it
     * as alias PUBLIC.GETUTCDATE, which a statement's getutcdate() is rewritten to call.
     */
    public static java.sql.Timestamp getutcdate() {
        return java.sql.Timestamp.valueOf(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC));
    }

    /** Rewrites what H2 cannot read in a Sybase statement. */
    public static String rewrite(String sql) {
        sql = rewriteBuiltins(sql);
        if (sql == null)
            return null;
        return rewriteDatalength(rewriteBatch(rewriteLabels(rewriteDateLiterals(rewriteTextsize(rewriteInsertColumns(
            rewriteOuterJoins(rewriteDefaultOwner(rewriteTempTables(sql)))))))));
    }

    private static final Pattern GETUTCDATE = Pattern.compile("(?i)\\bgetutcdate\\s*\\(\\s*\\)");
    private static final Pattern IDENTITY = Pattern.compile("(?i)@@identity\\b");
    private static final Pattern WHERE = Pattern.compile("(?i)\\b(?:where|set|update|insert|delete)\\b");
    private static final Pattern EQUALS_NULL = Pattern.compile("(?i)(?<![<>!])=\\s*null\\b");
    private static final Pattern NOT_EQUALS_NULL = Pattern.compile("(?i)!=\\s*null\\b");

    /**
     * getutcdate() is PUBLIC.GETUTCDATE(), @@identity is SCOPE_IDENTITY(), and after a WHERE
     * "= NULL" is "IS NULL" and "!= NULL" is "IS NOT NULL", outside string literals (null gives null).
     */
    static String rewriteBuiltins(String sql) {
        if (sql == null)
            return null;
        StringBuffer out = new StringBuffer();
        boolean where = false;
        int i = 0;
        while (i < sql.length()) {
            int quote = nextQuote(sql, i);
            int end = quote < 0 ? sql.length() : quote;
            String part = GETUTCDATE.matcher(sql.substring(i, end)).replaceAll("PUBLIC.GETUTCDATE()");
            part = IDENTITY.matcher(part).replaceAll("SCOPE_IDENTITY()");
            // from a WHERE to the next statement or SET (where "col = NULL" assigns)
            Matcher w = WHERE.matcher(part);
            int from = 0;
            while (w.find()) {
                String upTo = part.substring(from, w.start());
                out.append(where ? nullTests(upTo) : upTo).append(w.group());
                where = w.group().equalsIgnoreCase("where");
                from = w.end();
            }
            String rest = part.substring(from);
            out.append(where ? nullTests(rest) : rest);
            if (quote < 0)
                break;
            int close = sql.charAt(quote) == '"' ? sql.indexOf('"', quote + 1) + 1 : endOfLiteral(sql, quote);
            if (close <= 0)
                close = sql.length();
            out.append(sql, quote, close);
            i = close;
        }
        return out.toString();
    }

    /** Sybase's "x = NULL" and "x != NULL" in a search condition: "x IS NULL", "x IS NOT NULL". */
    private static String nullTests(String condition) {
        return EQUALS_NULL.matcher(NOT_EQUALS_NULL.matcher(condition).replaceAll(" IS NOT NULL"))
            .replaceAll(" IS NULL");
    }

    /** Sybase's database of temporary tables; a schema of that name is made on each connection. */
    static final String TEMP_DB = "tempdb";

    private static final Pattern TEMP_TABLE =
        Pattern.compile("(?i)(?:\\b\\w+\\s*\\.\\s*(?:\\w+\\s*)?\\.\\s*)?(?<![\\w\"#])#(\\w+)");
    private static final Pattern CREATE_TEMP =
        Pattern.compile("(?i)\\bcreate\\s+table\\s+(?=" + TEMP_DB + "\\.\"#)");

    /**
     * "#name" and "tempdb..#name" are tempdb."#name", and so is "db..#name" (Sybase keeps every # table in
     * tempdb, whichever database names it); "create table #name" makes a local temporary table.
     */
    static String rewriteTempTables(String sql) {
        if (sql.indexOf('#') < 0)
            return sql;
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < sql.length()) {
            int quote = nextQuote(sql, i);
            int end = quote < 0 ? sql.length() : quote;
            String part = TEMP_TABLE.matcher(sql.substring(i, end)).replaceAll(TEMP_DB + ".\"#$1\"");
            out.append(CREATE_TEMP.matcher(part).replaceAll("CREATE LOCAL TEMPORARY TABLE "));
            if (quote < 0)
                break;
            int close = sql.charAt(quote) == '"' ? sql.indexOf('"', quote + 1) + 1 : endOfLiteral(sql, quote);
            if (close <= 0)
                close = sql.length();
            out.append(sql, quote, close);
            i = close;
        }
        return out.toString();
    }

    private static final Pattern OUTER_JOIN = Pattern.compile("([\\w.]+)\\s*\\*=\\s*([\\w.]+)");
    private static final Pattern FROM_WHERE_END =
        Pattern.compile("(?i)\\b(?:from|where|group\\s+by|order\\s+by|having|union|compute|for\\s+browse)\\b");
    private static final Pattern AND_BEFORE = Pattern.compile("(?i)\\band\\s*$");
    private static final Pattern AND_AFTER = Pattern.compile("(?i)^\\s*and\\b\\s*");

    /**
     * Sybase's left outer join in the WHERE of a SELECT: each condition "a.x *= b.y" (ANDed into the
     * search condition, a and b tables or aliases of the FROM list) leaves the WHERE, and b leaves
     * the FROM list to follow a as "a LEFT JOIN b ON a.x = b.y" (the conditions on one b ANDed).
     * Unchanged when no "*=" is there or a table it names is not in the FROM list.
     */
    static String rewriteOuterJoins(String sql) {
        String masked = maskLiterals(sql);
        Matcher join = OUTER_JOIN.matcher(masked);
        if (!join.find())
            return sql;
        // the FROM list and the WHERE of the outer SELECT
        int from = -1, where = -1, whereEnd = masked.length();
        Matcher k = FROM_WHERE_END.matcher(masked);
        int depth = 0, at = 0;
        while (k.find()) {
            for (; at < k.start(); at++)
                depth += masked.charAt(at) == '(' ? 1 : masked.charAt(at) == ')' ? -1 : 0;
            if (depth != 0)
                continue;
            String word = k.group().toLowerCase();
            if (from < 0) {
                if (word.equals("from"))
                    from = k.end();
            } else if (where < 0) {
                if (word.equals("where"))
                    where = k.start();
                else
                    return sql;
            } else {
                whereEnd = k.start();
                break;
            }
        }
        if (from < 0 || where < 0)
            return sql;
        // the FROM list's items: table name and alias
        List items = new ArrayList();
        int start = from;
        depth = 0;
        for (int i = from; i <= where; i++) {
            char c = i < where ? masked.charAt(i) : ',';
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                items.add(sql.substring(start, i).trim());
                start = i + 1;
            }
        }
        int[] preserved = new int[items.size()];
        String[] on = new String[items.size()];
        java.util.Arrays.fill(preserved, -1);
        // the conditions, last first, so that earlier positions hold
        List conditions = new ArrayList();
        join = OUTER_JOIN.matcher(masked).region(where, whereEnd);
        while (join.find())
            conditions.add(0, new int[] {join.start(), join.end(), join.start(1), join.end(1), join.start(2), join.end(2)});
        if (conditions.isEmpty())
            return sql;
        StringBuffer condition = new StringBuffer(sql.substring(where, whereEnd));
        for (int c = 0; c < conditions.size(); c++) {
            int[] pos = (int[]) conditions.get(c);
            String left = sql.substring(pos[2], pos[3]);
            String right = sql.substring(pos[4], pos[5]);
            int outer = fromItem(items, left), inner = fromItem(items, right);
            if (outer < 0 || inner < 0 || outer == inner || preserved[outer] == inner
                || (preserved[inner] >= 0 && preserved[inner] != outer))
                return sql;
            preserved[inner] = outer;
            String test = left + " = " + right;
            on[inner] = on[inner] == null ? test : test + " AND " + on[inner];
            // out of the WHERE with the AND that joins it to its neighbour
            int s = pos[0] - where, e = pos[1] - where;
            Matcher before = AND_BEFORE.matcher(condition.substring(0, s));
            Matcher after = AND_AFTER.matcher(condition.substring(e));
            if (before.find())
                s = before.start();
            else if (after.find())
                e += after.end();
            condition.delete(s, e);
        }
        String rest = condition.toString();
        if (rest.trim().equalsIgnoreCase("where"))
            rest = " ";
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            if (on[i] != null)
                continue;
            if (list.length() > 0)
                list.append(", ");
            appendJoined(list, items, preserved, on, i);
        }
        return sql.substring(0, from) + " " + list + "\n" + rest + sql.substring(whereEnd);
    }

    /** The item i of the FROM list followed by the tables left-joined to it (and theirs). */
    private static void appendJoined(StringBuffer list, List items, int[] preserved, String[] on, int i) {
        list.append(items.get(i));
        appendInner(list, items, preserved, on, i);
    }

    private static void appendInner(StringBuffer list, List items, int[] preserved, String[] on, int i) {
        for (int j = 0; j < items.size(); j++)
            if (preserved[j] == i) {
                list.append(" LEFT JOIN ").append(items.get(j)).append(" ON ").append(on[j]);
                appendInner(list, items, preserved, on, j);
            }
    }

    /** Index of the FROM item (table or alias) that qualifies the column, or -1. */
    private static int fromItem(List items, String column) {
        int dot = column.lastIndexOf('.');
        if (dot <= 0)
            return -1;
        String qualifier = column.substring(0, dot);
        for (int i = 0; i < items.size(); i++) {
            String[] words = ((String) items.get(i)).split("\\s+");
            if (words[0].equalsIgnoreCase(qualifier) || words[words.length - 1].equalsIgnoreCase(qualifier))
                return i;
        }
        return -1;
    }

    /** The statement with the text of its string literals blanked (positions kept). */
    private static String maskLiterals(String sql) {
        StringBuffer out = new StringBuffer(sql);
        int i = 0;
        while ((i = sql.indexOf('\'', i)) >= 0) {
            int close = endOfLiteral(sql, i);
            for (int j = i + 1; j < close - 1; j++)
                out.setCharAt(j, ' ');
            i = close;
        }
        return out.toString();
    }

    /** Index of the next ' or " from i, or -1. */
    private static int nextQuote(String sql, int i) {
        for (; i < sql.length(); i++)
            if (sql.charAt(i) == '\'' || sql.charAt(i) == '"')
                return i;
        return -1;
    }

    /** Sybase's datalength(x), the length of a value in bytes, is H2's octet_length(x). */
    static String rewriteDatalength(String sql) {
        return sql.replaceAll("(?i)\\bdatalength\\s*\\(", "octet_length(");
    }

    private static final Pattern INSERT_COLUMNS = Pattern.compile("(?i)\\binsert\\s+into\\s+[\\w.]+\\s*\\(([^()]*)\\)");
    private static final Pattern QUALIFIED_COLUMN = Pattern.compile("\\b(?:\\w+\\.)+(\\w+)\\b");

    private static final Pattern INSERT_NO_INTO = Pattern.compile("(?i)\\b(insert)\\s+(?!into\\b)(?=[\\w#\"])");

    /** "INSERT INTO t (t.a, db.t.b)" is "INSERT INTO t (a, b)" (Sybase takes no heed of a column's qualifier), outside string literals;
     *  Sybase's "insert t ..." (no "into") is "insert into t ...". */
    static String rewriteInsertColumns(String sql) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < sql.length()) {
            int quote = sql.indexOf('\'', i);
            int end = quote < 0 ? sql.length() : quote;
            Matcher m = INSERT_COLUMNS.matcher(INSERT_NO_INTO.matcher(sql.substring(i, end)).replaceAll("$1 into "));
            while (m.find()) {
                String columns = QUALIFIED_COLUMN.matcher(m.group(1)).replaceAll("$1");
                m.appendReplacement(out, Matcher.quoteReplacement(
                    m.group().substring(0, m.start(1) - m.start()) + columns + ")"));
            }
            m.appendTail(out);
            if (quote < 0)
                break;
            int close = endOfLiteral(sql, quote);
            out.append(sql, quote, close);
            i = close;
        }
        return out.toString();
    }

    private static final Pattern TEXTSIZE = Pattern.compile("(?i)^(\\s*)set\\s+textsize\\s+(\\d+)(\\s*)$");

    /** "set textsize N" is "SET @textsize = N". */
    static String rewriteTextsize(String sql) {
        // Only the variable is set; H2 does not cut the text or image values a SELECT returns to
        // that size, as Sybase does.
        return TEXTSIZE.matcher(sql).replaceFirst("$1SET @textsize = $2$3");
    }

    private static final Pattern DATE_CALL = Pattern.compile("(?i)\\b(dateadd|datediff)\\s*\\(");
    /**
     * Only four-digit years are read, so a literal such as '01 Jan 70', which Sybase also takes as
     * a date, reaches H2 unchanged.
     */
    private static final Pattern DAY_MONTH_YEAR =
        Pattern.compile("(?i)^(\\d{1,2})\\s+(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)[a-z]*\\s+(\\d{4})$");
    private static final Pattern MONTH_DAY_YEAR = Pattern.compile("^(\\d{1,2})[-/.](\\d{1,2})[-/.](\\d{4})$");
    private static final Pattern MONTH_NAME_DAY_YEAR_TIME = Pattern.compile(
        "(?i)^(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)[a-z]*\\s+(\\d{1,2})\\s+(\\d{4})"
        + "(?:\\s+(\\d{1,2}:\\d{2}(?::\\d{2}(?:\\.\\d{1,3})?)?))?$");
    private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

    /**
     * The literals '01 Jan 1970' and '1-1-1980' inside a dateadd/datediff call are ISO dates; those
     * naming the month ('02 Nov 2026', 'Jan 02 1970 13:00:59.115') are so anywhere.
     */
    static String rewriteDateLiterals(String sql) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        int depth = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'') {
                int close = endOfLiteral(sql, i);
                String literal = sql.substring(i, close);
                // Outside a dateadd or datediff call a numeric date such as '1-1-1980' reaches H2
                // unchanged, though Sybase converts it to a date wherever a datetime is expected.
                out.append(isoDate(literal, depth > 0));
                i = close;
                continue;
            }
            Matcher call = DATE_CALL.matcher(sql).region(i, sql.length());
            if (depth == 0 && call.lookingAt()
                && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)))) {
                out.append(call.group());
                depth = 1;
                i = call.end();
                continue;
            }
            if (depth > 0 && c == '(')
                depth++;
            else if (depth > 0 && c == ')')
                depth--;
            out.append(c);
            i++;
        }
        return out.toString();
    }

    /**
     * The literal (quotes included) as an ISO date (and time), when it is one of Sybase's date forms;
     * the month-day-year numbers only when numeric is true.
     */
    static String isoDate(String literal, boolean numeric) {
        if (literal.length() < 2 || literal.charAt(literal.length() - 1) != '\'')
            return literal;
        String text = literal.substring(1, literal.length() - 1).trim();
        int year, month, day;
        String time = null;
        Matcher m = DAY_MONTH_YEAR.matcher(text);
        if (m.matches()) {
            day = Integer.parseInt(m.group(1));
            month = MONTHS.indexOf(m.group(2).toLowerCase()) / 3 + 1;
            year = Integer.parseInt(m.group(3));
        } else if ((m = MONTH_NAME_DAY_YEAR_TIME.matcher(text)).matches()) {
            month = MONTHS.indexOf(m.group(1).toLowerCase()) / 3 + 1;
            day = Integer.parseInt(m.group(2));
            year = Integer.parseInt(m.group(3));
            time = m.group(4);
        } else if (numeric && (m = MONTH_DAY_YEAR.matcher(text)).matches()) {
            month = Integer.parseInt(m.group(1));
            day = Integer.parseInt(m.group(2));
            year = Integer.parseInt(m.group(3));
        } else {
            return literal;
        }
        return String.format("'%04d-%02d-%02d%s'", year, month, day, time == null ? "" : " " + time);
    }

    private static final Pattern BATCH_STATEMENT =
        Pattern.compile("(?i)\\n(\\s*)(update|insert|delete)\\b");

    /** Separates with ';' the statements of a batch that start a line, outside string literals. */
    static String rewriteBatch(String sql) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        // Only UPDATE, INSERT and DELETE lines get a ';' before them; a line that starts any other
        // statement stays joined to the one before it, though Sybase runs a batch of any
        // statements.
        while (i < sql.length()) {
            int quote = sql.indexOf('\'', i);
            int end = quote < 0 ? sql.length() : quote;
            Matcher m = BATCH_STATEMENT.matcher(sql.substring(i, end));
            int from = 0;
            while (m.find()) {
                out.append(sql, i + from, i + m.start());
                if (out.toString().trim().length() > 0)
                    out.append(';');
                out.append(m.group());
                from = m.end();
            }
            out.append(sql, i + from, end);
            if (quote < 0)
                break;
            int close = endOfLiteral(sql, quote);
            out.append(sql, quote, close);
            i = close;
        }
        return out.toString();
    }

    /** "db..table" and "db.dbo.table" are "db.table", outside string literals. */
    static String rewriteDefaultOwner(String sql) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < sql.length()) {
            int quote = sql.indexOf('\'', i);
            int end = quote < 0 ? sql.length() : quote;
            out.append(DEFAULT_OWNER.matcher(sql.substring(i, end)).replaceAll("$1.$2"));
            if (quote < 0)
                break;
            int close = endOfLiteral(sql, quote);
            out.append(sql, quote, close);
            i = close;
        }
        return out.toString();
    }

    /** Index just after the string literal opening at quote. */
    static int endOfLiteral(String sql, int quote) {
        int i = quote + 1;
        while (i < sql.length()) {
            if (sql.charAt(i) == '\'') {
                if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'')
                    i += 2;
                else
                    return i + 1;
            } else {
                i++;
            }
        }
        return sql.length();
    }

    private static final Pattern SELECT = Pattern.compile("(?i)\\bselect\\b(\\s+distinct\\b)?");
    private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\b");
    private static final Pattern LABELLED =
        Pattern.compile("(?s)^(\\s*)(?:'([^']*)'|([A-Za-z_]\\w*))\\s*=\\s*(.*?)(\\s*)$");

    /** A select-list item "'label' = expression" or "label = expression" is "expression AS "label"". */
    static String rewriteLabels(String sql) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        int done = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'') {
                i = endOfLiteral(sql, i);
                continue;
            }
            Matcher select = SELECT.matcher(sql).region(i, sql.length());
            if (!select.lookingAt() || (i > 0 && Character.isLetterOrDigit(sql.charAt(i - 1)))) {
                i++;
                continue;
            }
            out.append(sql, done, select.end());
            int pos = select.end();
            while (true) {
                int end = endOfItem(sql, pos);
                Matcher item = LABELLED.matcher(sql.substring(pos, end));
                if (item.matches())
                    out.append(item.group(1)).append(item.group(4)).append(" AS \"")
                        .append(item.group(2) != null ? item.group(2) : item.group(3)).append('"')
                        .append(item.group(5));
                else
                    out.append(sql, pos, end);
                pos = end;
                if (pos < sql.length() && sql.charAt(pos) == ',') {
                    out.append(',');
                    pos++;
                } else {
                    break;
                }
            }
            done = i = pos;
        }
        out.append(sql.substring(done));
        return out.toString();
    }

    /** End of the select-list item starting at pos: a ',', ')' or FROM at its own level. */
    static int endOfItem(String sql, int pos) {
        int depth = 0;
        int i = pos;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'') {
                i = endOfLiteral(sql, i);
                continue;
            }
            if (c == '(')
                depth++;
            else if (c == ')' && depth-- == 0)
                return i;
            else if (depth == 0 && c == ',')
                return i;
            else if (depth == 0 && !Character.isLetterOrDigit(i > 0 ? sql.charAt(i - 1) : ' ')
                && FROM.matcher(sql).region(i, sql.length()).lookingAt())
                return i;
            i++;
        }
        return i;
    }

    // Schemas -----------------------------------------------------------------

    private static void setUpSchemas(String h2Url, Connection h2) throws SQLException {
        synchronized (initialised) {
            if (initialised.contains(h2Url))
                return;
            // database -> (file name -> resource), so files run in name order
            TreeMap scripts = new TreeMap();
            try {
                findScripts(scripts);
            } catch (IOException e) {
                throw new SQLException("cannot list " + SCHEMA_FOLDER + "/: " + e);
            }
            String oldSchema = h2.getSchema();
            for (java.util.Iterator it = scripts.keySet().iterator(); it.hasNext();) {
                String database = (String) it.next();
                if (schemaExists(h2, database))
                    continue;
                useDatabase(h2, database);
                TreeMap files = (TreeMap) scripts.get(database);
                for (java.util.Iterator f = files.values().iterator(); f.hasNext();)
                    runScript(h2, (String) f.next());
            }
            h2.setSchema(oldSchema);
            initialised.add(h2Url);
        }
    }

    private static boolean schemaExists(Connection h2, String database) throws SQLException {
        // in either case: a URL with DATABASE_TO_UPPER=FALSE keeps the name as written
        ResultSet rs = h2.getMetaData().getSchemas();
        try {
            while (rs.next())
                if (rs.getString("TABLE_SCHEM").equalsIgnoreCase(database))
                    return true;
            return false;
        } finally {
            rs.close();
        }
    }

    private static void runScript(Connection h2, String resource) throws SQLException {
        InputStream in = loader().getResourceAsStream(resource);
        if (in == null)
            throw new SQLException("cannot read " + resource);
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            org.h2.tools.RunScript.execute(h2, reader);
        } catch (IOException e) {
            throw new SQLException("cannot read " + resource + ": " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : SybDriver.class.getClassLoader();
    }

    /** Fills database -> (file name -> resource path) from every sybase/ folder on the class path. */
    private static void findScripts(TreeMap scripts) throws IOException {
        Enumeration roots = loader().getResources(SCHEMA_FOLDER);
        while (roots.hasMoreElements()) {
            URL root = (URL) roots.nextElement();
            List names = new ArrayList();
            if ("file".equals(root.getProtocol())) {
                File dir = new File(URLDecoder.decode(root.getPath(), "UTF-8"));
                File[] dbs = dir.listFiles();
                for (int i = 0; dbs != null && i < dbs.length; i++) {
                    File[] files = dbs[i].listFiles();
                    for (int j = 0; files != null && j < files.length; j++)
                        names.add(dbs[i].getName() + "/" + files[j].getName());
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (Enumeration e = jar.entries(); e.hasMoreElements();) {
                    String name = ((JarEntry) e.nextElement()).getName();
                    if (name.startsWith(SCHEMA_FOLDER + "/"))
                        names.add(name.substring(SCHEMA_FOLDER.length() + 1));
                }
            }
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.get(i);
                int slash = name.indexOf('/');
                if (slash <= 0 || name.indexOf('/', slash + 1) >= 0 || !name.endsWith(".sql"))
                    continue;
                String database = name.substring(0, slash);
                TreeMap files = (TreeMap) scripts.get(database);
                if (files == null)
                    scripts.put(database, files = new TreeMap());
                files.put(name.substring(slash + 1), SCHEMA_FOLDER + "/" + name);
            }
        }
    }

    // Wrappers ----------------------------------------------------------------

    static Connection wrapConnection(final Connection h2) {
        return (Connection) Proxy.newProxyInstance(SybDriver.class.getClassLoader(),
            new Class[] {Connection.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    if (name.equals("setCatalog")) {
                        useDatabase(h2, (String) args[0]);
                        return null;
                    }
                    if (name.equals("getCatalog"))
                        return h2.getSchema().toLowerCase();
                    boolean returnStatusCall = name.equals("prepareCall") && args != null
                        && args[0] instanceof String && RETURN_STATUS_CALL.matcher((String) args[0]).find();
                    if ((name.startsWith("prepare") || name.equals("nativeSQL"))
                        && args != null && args[0] instanceof String)
                        args[0] = rewrite((String) args[0]);
                    Object result = call(h2, m, args);
                    if (result instanceof CallableStatement && returnStatusCall)
                        return wrapKeyCall((CallableStatement) result);
                    if (result instanceof CallableStatement)
                        return wrapStatement(result, CallableStatement.class);
                    if (result instanceof PreparedStatement)
                        return wrapStatement(result, PreparedStatement.class);
                    if (result instanceof Statement)
                        return wrapStatement(result, Statement.class);
                    if (result instanceof DatabaseMetaData)
                        return wrapMetaData((DatabaseMetaData) result);
                    return result;
                }
            });
    }

    /**
     * Each getConnection() call makes a new connection proxy, so the result is never the object
     * that made the statement. Result sets come back unwrapped, so their getStatement() gives H2's
     * statement, which rewrites nothing, rather than this one. JDBC expects both calls to return
     * the object that made them.
     */
    static Object wrapStatement(final Object st, Class type) {
        return Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class[] {type},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    Matcher q = name.equals("executeQuery") && args != null && args.length == 1
                        && args[0] instanceof String ? QUERY_AFTER_UPDATE.matcher((String) args[0]) : null;
                    if (q != null && q.matches()) {
                        ((Statement) st).executeUpdate(rewrite(q.group(1)));
                        args[0] = q.group(2);
                    }
                    if ((name.startsWith("execute") || name.equals("addBatch"))
                        && args != null && args.length > 0 && args[0] instanceof String)
                        args[0] = rewrite((String) args[0]);
                    // the statement's connection rewrites the SQL it prepares, as the one it came from
                    if (name.equals("getConnection"))
                        return wrapConnection((Connection) call(st, m, args));
                    return call(st, m, args);
                }
            });
    }

    /** A batch of updates asked as a query, its SELECT starting the last line that starts with one. */
    static final Pattern QUERY_AFTER_UPDATE =
        Pattern.compile("(?is)(\\s*(?:update|insert|delete)\\b.*)\\n(\\s*select\\b.*)");

    /** A call in Sybase's return-status form, "{? = call proc(...)}". */
    static final Pattern RETURN_STATUS_CALL = Pattern.compile("^\\s*\\{\\s*\\?\\s*=\\s*call\\s", Pattern.CASE_INSENSITIVE);

    /**
     * A key procedure called in the return-status form (opc_get_key: "{? = call db..opc_get_key(?)}")
     * answers on Sybase with the update counts of its two statements before the result set holding the
     * key, and its callers read the key after two getMoreResults(). H2's function hands its result set
     * at once; here, when it does, the two update counts (1 each) come first, then that result set.
     */
    static Object wrapKeyCall(final CallableStatement st) {
        return Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class[] {CallableStatement.class},
            new InvocationHandler() {
                /** Results still to come before the result set: -1 when H2 gave none. */
                int countsAhead = -1;

                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    String name = m.getName();
                    if (name.equals("execute") && (args == null || args.length == 0)) {
                        countsAhead = st.execute() ? 2 : -1;
                        // the first result is an update count either way
                        return Boolean.FALSE;
                    }
                    if (countsAhead > 0 && name.equals("getMoreResults") && (args == null || args.length == 0)) {
                        countsAhead--;
                        return Boolean.valueOf(countsAhead == 0);
                    }
                    if (countsAhead > 0 && name.equals("getUpdateCount"))
                        return Integer.valueOf(1);
                    if (countsAhead > 0 && name.equals("getResultSet"))
                        return null;
                    if (countsAhead == 0 && name.equals("getMoreResults"))
                        countsAhead = -1;
                    return call(st, m, args);
                }
            });
    }

    /**
     * Sybase names a table by database (catalog) and owner (schema); here the database is the
     * schema, and the owner has no counterpart.
     */
    static DatabaseMetaData wrapMetaData(final DatabaseMetaData md) {
        return (DatabaseMetaData) Proxy.newProxyInstance(SybDriver.class.getClassLoader(),
            new Class[] {DatabaseMetaData.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    Class[] types = m.getParameterTypes();
                    if (types.length >= 2 && types[0] == String.class && types[1] == String.class
                        && m.getReturnType() == ResultSet.class) {
                        String catalog = (String) args[0];
                        args[0] = null;
                        // The caller's schema pattern is always replaced by the database, so an
                        // owner given there filters nothing. An empty catalog, which JDBC reads as
                        // tables without a catalog, means the current database here.
                        args[1] = (catalog == null || catalog.length() == 0)
                            ? md.getConnection().getSchema() : catalog.toUpperCase();
                        for (int i = 2; i < args.length; i++)
                            if (types[i] == String.class && args[i] != null)
                                args[i] = ((String) args[i]).toUpperCase();
                        return wrapMetaRows((ResultSet) call(md, m, args));
                    }
                    // Methods without a leading pair of String arguments reach H2 as they are:
                    // getCatalogs() lists H2's single catalog, not the Sybase databases that
                    // jConnect lists.
                    return call(md, m, args);
                }
            });
    }

    /**
     * The rows of a metadata answer name a table as Sybase does: by its database (catalog, H2's
     * schema), owner dbo (schema) and its name in lower case, the case of the project's SQL.
     */
    static ResultSet wrapMetaRows(final ResultSet rs) {
        return (ResultSet) Proxy.newProxyInstance(SybDriver.class.getClassLoader(),
            new Class[] {ResultSet.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    Object value = call(rs, m, args);
                    // Only getString is translated; getObject on the same columns gives H2's own
                    // catalog, schema and upper-case name, whereas jConnect answers alike
                    // whichever getter is used.
                    if (!m.getName().equals("getString") || value == null)
                        return value;
                    String column = (args[0] instanceof Integer
                        ? rs.getMetaData().getColumnLabel(((Integer) args[0]).intValue()) : (String) args[0]).toUpperCase();
                    if (column.endsWith("TABLE_CAT"))
                        return rs.getString(column.replace("_CAT", "_SCHEM")).toLowerCase();
                    // Every table reports owner dbo, even one that another user owns, unlike
                    // Sybase, which reports its real owner.
                    if (column.endsWith("TABLE_SCHEM"))
                        return "dbo";
                    return column.endsWith("TABLE_NAME") ? ((String) value).toLowerCase() : value;
                }
            });
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    // Driver ------------------------------------------------------------------

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 5;
    }

    public int getMinorVersion() {
        return 5;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
