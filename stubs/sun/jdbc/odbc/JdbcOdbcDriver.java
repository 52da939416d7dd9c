/*
 * Stand-in for the JDBC-ODBC bridge, which Java no longer ships, and for the Microsoft Access ODBC
 * driver, which is Windows' alone. It takes the program's
 * jdbc:odbc:DRIVER=Microsoft Access Driver (*.mdb);DBQ=<path> URLs and opens the same .mdb file
 * through UCanAccess. The Access driver takes a double-quoted name in SQL as a column name, UCanAccess
 * as text, so its connections turn "Item ID" into [Item ID] before preparing a statement.
 */
package sun.jdbc.odbc;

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
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        int start = url.toUpperCase().indexOf("DBQ=");
        if (start < 0) {
            throw new SQLException("No DBQ= database path in " + url);
        }
        String path = url.substring(start + 4);
        int end = path.indexOf(';');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        final Connection target = DriverManager.getConnection("jdbc:ucanaccess://" + path.trim());
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] {Connection.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("prepareStatement")) {
                    args[0] = ((String) args[0]).replaceAll("\"([^\"]*)\"", "[$1]");
                }
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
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
