/*
 * Implements java.sql.Connection over a ProviderConnection. Statement and metadata factories first
 * call data(), which throws once close() has run and otherwise returns the core's data context, so
 * each call that touches the session fails the same way on a closed connection. Catalog and schema
 * changes run a USE command through an ordinary statement, so the current names live in the server
 * session rather than in this object. Cursor options, auto-commit, isolation and holdability
 * accept only the one setting the driver runs with and reject others with
 * SQLFeatureNotSupportedException, which is also what calls with no support throw.
 */
package cdata.jdbc.databricks;

import ElnoBex.DataContextApi;
import ElnoBex.DatabricksQuoter;
import ElnoBex.ProviderConnection;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection the driver returns, over one ProviderConnection of the driver core and its
 * data layer. Statements run with auto-commit; there are no transactions.
 */
public class DatabricksConnection implements Connection {
    /**
     * The core connection, closed by close() and reachable through unwrap and isWrapperFor.
     */
    private final ProviderConnection cxn;
    private DatabricksDriver driver;
    private Properties info;
    private String url;
    /**
     * Set by close() and never cleared; data() checks it so a closed connection refuses work
     * before reaching the core.
     */
    private boolean closed;
    /**
     * Only stored here and returned by isReadOnly; nothing in this class passes it on.
     */
    private boolean readOnly;

    public DatabricksConnection(ProviderConnection cxn) {
        this.cxn = cxn;
    }

    /** The driver that opened this connection and the caller's Properties (normalised names). */
    public void setDriver(DatabricksDriver driver, Properties info) {
        this.driver = driver;
        this.info = info;
    }

    /** The URL the connection was opened with, as given. */
    public void setUrl(String url) {
        this.url = url;
    }

    static SQLFeatureNotSupportedException unsupported(String method) {
        // Appends " is not supported" to the name given, so unsupported("rollback") yields the
        // message "rollback is not supported".
        return new SQLFeatureNotSupportedException(method + " is not supported");
    }

    /** A data-layer error as a SQLException carrying its message. */
    static SQLException error(Exception ex) {
        // A SQLException is returned as it is, so its SQL state and vendor code survive; any other
        // exception is wrapped with its message, or with toString() when the message is null, and
        // kept as the cause.
        if (ex instanceof SQLException) {
            return (SQLException) ex;
        }
        return new SQLException(ex.getMessage() != null ? ex.getMessage() : ex.toString(), ex);
    }

    /**
     * Gatekeeper for every call that needs the session: throws on a closed connection and
     * otherwise returns the core's data context.
     */
    DataContextApi data() throws SQLException {
        if (closed) {
            throw new SQLException("The connection is closed.");
        }
        return cxn.getDataContext();
    }

    DatabricksDriver getDriver() {
        return driver;
    }

    String getUrl() {
        return url;
    }

    ProviderConnection getProviderConnection() {
        return cxn;
    }

    /**
     * Tries this connection first and then the wrapped ProviderConnection, so callers can reach
     * the core object through the standard JDBC unwrap.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        if (iface.isInstance(cxn)) {
            return iface.cast(cxn);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) {
        return iface.isInstance(this) || iface.isInstance(cxn);
    }

    public Statement createStatement() throws SQLException {
        // Called only for its closed check; the returned context is not used, because the
        // statement is given this connection instead.
        data();
        return new DatabricksStatement(this);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        data();
        return new DatabricksPreparedStatement(this, sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported("prepareCall"); }
    /**
     * Returns the SQL unchanged; no escape translation happens here.
     */
    public String nativeSQL(String sql) throws SQLException { return sql; }

    /**
     * Passing true is a no-op and false throws, which keeps this consistent with getAutoCommit
     * returning true.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        if (!autoCommit) {
            throw unsupported("Transactions are");
        }
    }

    public boolean getAutoCommit() throws SQLException { return true; }
    /**
     * Nothing is committed here; data() is called only so that a closed connection still throws.
     */
    public void commit() throws SQLException { data(); }
    public void rollback() throws SQLException { throw unsupported("rollback"); }

    public void close() throws SQLException {
        if (!closed) {
            // The flag is set before the core is closed, so even if cxn.close() throws, later
            // calls see a closed connection and a second close() does nothing.
            closed = true;
            try {
                cxn.close();
            } catch (Exception ex) {
                throw error(ex);
            }
        }
    }

    public boolean isClosed() throws SQLException { return closed; }

    public DatabaseMetaData getMetaData() throws SQLException {
        data();
        return new DatabricksDatabaseMetaData(this);
    }

    public void setReadOnly(boolean readOnly) throws SQLException { this.readOnly = readOnly; }
    public boolean isReadOnly() throws SQLException { return readOnly; }
    public void setCatalog(String catalog) throws SQLException {
        // Skips the round trip when the requested catalog equals the current one, and ignores
        // null. Otherwise it runs USE CATALOG with the name quoted by DatabricksQuoter.
        if (catalog != null && !catalog.equals(getCatalog())) {
            use("USE CATALOG ", catalog);
        }
    }

    public String getCatalog() throws SQLException { return data().getCurrentCatalog(); }

    /** Switches the session's catalog or schema with a USE statement, as a statement would. */
    private void use(String command, String name) throws SQLException {
        // Going through createStatement applies the closed check, and try-with-resources closes
        // the statement even when the USE fails.
        try (Statement statement = createStatement()) {
            statement.execute(command + DatabricksQuoter.INSTANCE.quote(name));
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        if (level != TRANSACTION_NONE) {
            throw unsupported("Transactions are");
        }
    }

    public int getTransactionIsolation() throws SQLException { return TRANSACTION_NONE; }
    public SQLWarning getWarnings() throws SQLException { return null; }
    public void clearWarnings() throws SQLException { }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // Passes HOLD_CURSORS_OVER_COMMIT as the holdability, so only type and concurrency are
        // checked for this overload.
        checkCursor(resultSetType, resultSetConcurrency, java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT);
        return createStatement();
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkCursor(resultSetType, resultSetConcurrency, java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT);
        return prepareStatement(sql);
    }

    private static void checkCursor(int type, int concurrency, int holdability) throws SQLException {
        // The only combination that passes is TYPE_FORWARD_ONLY, CONCUR_READ_ONLY and
        // HOLD_CURSORS_OVER_COMMIT; for example, TYPE_SCROLL_INSENSITIVE throws even when the
        // other two match.
        if (type != java.sql.ResultSet.TYPE_FORWARD_ONLY || concurrency != java.sql.ResultSet.CONCUR_READ_ONLY || holdability != java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT) {
            throw unsupported("Scrollable, updatable or closing cursors are");
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw unsupported("prepareCall"); }
    /**
     * Returns a new empty map on each call, so changes the caller makes to it have no effect on
     * this connection.
     */
    public Map<String, Class<?>> getTypeMap() throws SQLException { return new HashMap<String, Class<?>>(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported("setTypeMap"); }

    public void setHoldability(int holdability) throws SQLException {
        if (holdability != java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT) {
            throw unsupported("Holdability " + holdability + " is");
        }
    }

    public int getHoldability() throws SQLException { return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public Savepoint setSavepoint() throws SQLException { throw unsupported("setSavepoint"); }
    public Savepoint setSavepoint(String name) throws SQLException { throw unsupported("setSavepoint"); }
    public void rollback(Savepoint savepoint) throws SQLException { throw unsupported("rollback"); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported("releaseSavepoint"); }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursor(resultSetType, resultSetConcurrency, resultSetHoldability);
        return createStatement();
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursor(resultSetType, resultSetConcurrency, resultSetHoldability);
        return prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw unsupported("prepareCall"); }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        // Only NO_GENERATED_KEYS falls through to the plain prepareStatement;
        // RETURN_GENERATED_KEYS throws.
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS) {
            throw unsupported("Generated keys are");
        }
        return prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported("Generated keys are"); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported("Generated keys are"); }
    public Clob createClob() throws SQLException { throw unsupported("createClob"); }
    public Blob createBlob() throws SQLException { throw unsupported("createBlob"); }
    public NClob createNClob() throws SQLException { throw unsupported("createNClob"); }
    public SQLXML createSQLXML() throws SQLException { throw unsupported("createSQLXML"); }

    /** Asks the server for its name over the open session. */
    public boolean isValid(int timeout) throws SQLException {
        // Apart from this sign check the timeout is not applied, so the test runs as long as the
        // data context takes.
        if (timeout < 0) {
            throw new SQLException("The timeout must not be negative.");
        }
        try {
            data().testConnection();
            return true;
        } catch (Exception ex) {
            // Any failure, including the closed-connection error from data(), is reported as false
            // rather than thrown.
            return false;
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(null, unsupported("setClientInfo")); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(null, unsupported("setClientInfo")); }
    public String getClientInfo(String name) throws SQLException { return null; }
    public Properties getClientInfo() throws SQLException { return new Properties(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported("createArrayOf"); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported("createStruct"); }
    public void setSchema(String schema) throws SQLException {
        // Follows the same pattern as setCatalog, but runs a bare USE with the quoted name.
        if (schema != null && !schema.equals(getSchema())) {
            use("USE ", schema);
        }
    }

    public String getSchema() throws SQLException { return data().getCurrentSchema(); }

    public void abort(Executor executor) throws SQLException {
        if (executor == null) {
            throw new SQLException("The executor must not be null.");
        }
        // Closing runs on the caller's executor, so abort returns at once; an exception from
        // close() is dropped there because no caller is waiting to receive it.
        executor.execute(() -> {
            try {
                close();
            } catch (SQLException ignored) {
            }
        });
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported("setNetworkTimeout"); }
    /**
     * Zero is the JDBC value for no network timeout, which fits because setNetworkTimeout always
     * throws.
     */
    public int getNetworkTimeout() throws SQLException { return 0; }
}
