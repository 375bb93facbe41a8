/*
 * Part of the Sybase stand-in (see SybDriver): the Sybase database as reached through the jTDS
 * driver. It takes jTDS's form of a Sybase URL, jdbc:jtds:sybase://host:port[/database][;...],
 * ahead of the jTDS driver (the database also as its property ;DatabaseName=...; it is listed in META-INF/services/java.sql.Driver before the jTDS jar
 * and, where the jTDS driver was registered first, moves that one behind itself), and opens
 * the same H2 database as SybDriver for jdbc:sybase:Tds:host:port[/database]. Besides SybDriver's
 * rewrites it reads Sybase's comparison with NULL, "x != null" and "x = null", as
 * "x IS NOT NULL" and "x IS NULL", which is what Sybase makes of them.
 */
package com.sybase.jdbc2.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class JtdsSybDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:jtds:sybase://";

    private static final Pattern NOT_EQUALS_NULL = Pattern.compile("(?i)(!=|<>)\\s*null\\b");

    private static final Pattern DATABASE_NAME = Pattern.compile("(?i);databasename=([^;]*)");

    private static final Pattern EQUALS_NULL = Pattern.compile("(?i)(?<![<>!])=\\s*null\\b");

    static {
        try {
            DriverManager.registerDriver(new JtdsSybDriver());
            for (Enumeration e = DriverManager.getDrivers(); e.hasMoreElements();) {
                Driver d = (Driver) e.nextElement();
                if (d.getClass().getName().equals("net.sourceforge.jtds.jdbc.Driver")) {
                    DriverManager.deregisterDriver(d);
                    DriverManager.registerDriver(d);
                }
            }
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
        String rest = url.substring(URL_PREFIX.length());
        int semicolon = rest.indexOf(';');
        if (semicolon >= 0) {
            java.util.regex.Matcher db = DATABASE_NAME.matcher(rest.substring(semicolon));
            // Of the ;name=value properties only DatabaseName is kept, and only when the path
            // names no database; jTDS also reads the others from the URL (user, password and the
            // like), and the host and port lead nowhere here.
            rest = rest.substring(0, semicolon) + (rest.indexOf('/') < 0 && db.find() ? "/" + db.group(1) : "");
        }
        final Connection c = new SybDriver().connect(SybDriver.URL_PREFIX + rest, info);
        return (Connection) Proxy.newProxyInstance(JtdsSybDriver.class.getClassLoader(),
            new Class[] {Connection.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    rewriteFirst(m, args);
                    Object result = call(c, m, args);
                    if (result instanceof Statement && m.getName().equals("createStatement"))
                        return statement((Statement) result);
                    return result;
                }
            });
    }

    private static Statement statement(final Statement st) {
        return (Statement) Proxy.newProxyInstance(JtdsSybDriver.class.getClassLoader(),
            new Class[] {Statement.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    rewriteFirst(m, args);
                    return call(st, m, args);
                }
            });
    }

    private static void rewriteFirst(Method m, Object[] args) {
        if (args != null && args.length > 0 && args[0] instanceof String
                && m.getParameterTypes()[0] == String.class)
            args[0] = rewriteNullComparisons((String) args[0]);
    }

    /** "x != null" is "x IS NOT NULL", "x = null" is "x IS NULL", outside string literals. */
    static String rewriteNullComparisons(String sql) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < sql.length()) {
            int quote = sql.indexOf('\'', i);
            int end = quote < 0 ? sql.length() : quote;
            String part = NOT_EQUALS_NULL.matcher(sql.substring(i, end)).replaceAll(" IS NOT NULL");
            out.append(EQUALS_NULL.matcher(part).replaceAll(" IS NULL"));
            if (quote < 0)
                break;
            int close = SybDriver.endOfLiteral(sql, quote);
            out.append(sql, quote, close);
            i = close;
        }
        return out.toString();
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
