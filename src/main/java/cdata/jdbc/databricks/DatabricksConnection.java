package cdata.jdbc.databricks;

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
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection the driver returns, over one ProviderConnection of the driver core.
 */
public class DatabricksConnection implements Connection {
    private final ProviderConnection cxn;
    private DatabricksDriver driver;
    private Properties info;
    private String url;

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

    private static SQLFeatureNotSupportedException notYet(String method) {
        return new SQLFeatureNotSupportedException(method + " is not available until issue 5 connects the data layer");
    }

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

    public Statement createStatement() throws SQLException { throw notYet("createStatement"); }
    public PreparedStatement prepareStatement(String sql) throws SQLException { throw notYet("prepareStatement"); }
    public CallableStatement prepareCall(String sql) throws SQLException { throw notYet("prepareCall"); }
    public String nativeSQL(String sql) throws SQLException { throw notYet("nativeSQL"); }
    public void setAutoCommit(boolean autoCommit) throws SQLException { throw notYet("setAutoCommit"); }
    public boolean getAutoCommit() throws SQLException { throw notYet("getAutoCommit"); }
    public void commit() throws SQLException { throw notYet("commit"); }
    public void rollback() throws SQLException { throw notYet("rollback"); }
    public void close() throws SQLException { throw notYet("close"); }
    public boolean isClosed() throws SQLException { throw notYet("isClosed"); }
    public DatabaseMetaData getMetaData() throws SQLException { throw notYet("getMetaData"); }
    public void setReadOnly(boolean readOnly) throws SQLException { throw notYet("setReadOnly"); }
    public boolean isReadOnly() throws SQLException { throw notYet("isReadOnly"); }
    public void setCatalog(String catalog) throws SQLException { throw notYet("setCatalog"); }
    public String getCatalog() throws SQLException { throw notYet("getCatalog"); }
    public void setTransactionIsolation(int level) throws SQLException { throw notYet("setTransactionIsolation"); }
    public int getTransactionIsolation() throws SQLException { throw notYet("getTransactionIsolation"); }
    public SQLWarning getWarnings() throws SQLException { throw notYet("getWarnings"); }
    public void clearWarnings() throws SQLException { throw notYet("clearWarnings"); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw notYet("createStatement"); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw notYet("prepareStatement"); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw notYet("prepareCall"); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw notYet("getTypeMap"); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw notYet("setTypeMap"); }
    public void setHoldability(int holdability) throws SQLException { throw notYet("setHoldability"); }
    public int getHoldability() throws SQLException { throw notYet("getHoldability"); }
    public Savepoint setSavepoint() throws SQLException { throw notYet("setSavepoint"); }
    public Savepoint setSavepoint(String name) throws SQLException { throw notYet("setSavepoint"); }
    public void rollback(Savepoint savepoint) throws SQLException { throw notYet("rollback"); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw notYet("releaseSavepoint"); }
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw notYet("createStatement"); }
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw notYet("prepareStatement"); }
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw notYet("prepareCall"); }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw notYet("prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw notYet("prepareStatement"); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw notYet("prepareStatement"); }
    public Clob createClob() throws SQLException { throw notYet("createClob"); }
    public Blob createBlob() throws SQLException { throw notYet("createBlob"); }
    public NClob createNClob() throws SQLException { throw notYet("createNClob"); }
    public SQLXML createSQLXML() throws SQLException { throw notYet("createSQLXML"); }
    public boolean isValid(int timeout) throws SQLException { throw notYet("isValid"); }
    public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(null, notYet("setClientInfo")); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(null, notYet("setClientInfo")); }
    public String getClientInfo(String name) throws SQLException { throw notYet("getClientInfo"); }
    public Properties getClientInfo() throws SQLException { throw notYet("getClientInfo"); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw notYet("createArrayOf"); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw notYet("createStruct"); }
    public void setSchema(String schema) throws SQLException { throw notYet("setSchema"); }
    public String getSchema() throws SQLException { throw notYet("getSchema"); }
    public void abort(Executor executor) throws SQLException { throw notYet("abort"); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw notYet("setNetworkTimeout"); }
    public int getNetworkTimeout() throws SQLException { throw notYet("getNetworkTimeout"); }
}
