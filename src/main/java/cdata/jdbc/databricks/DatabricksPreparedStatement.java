package cdata.jdbc.databricks;

import ElnoBex.ParamValue;
import ElnoBex.Parameters;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A statement with positional "?" parameters. Each value is kept with its java.sql.Types type as
 * a ParamValue; the data layer binds them into the SQL it sends.
 */
public class DatabricksPreparedStatement extends DatabricksStatement implements PreparedStatement {
    private final String sql;
    private final List<ParamValue> values = new ArrayList<ParamValue>();

    DatabricksPreparedStatement(DatabricksConnection conn, String sql) {
        super(conn);
        this.sql = sql;
    }

    private void set(int index, int type, Object value) throws SQLException {
        checkOpen();
        if (index < 1) {
            throw new SQLException("Parameter index out of range: " + index);
        }
        while (values.size() < index) {
            values.add(null);
        }
        values.set(index - 1, new ParamValue(type, value));
    }

    private Parameters parameters() throws SQLException {
        Parameters p = new Parameters();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                throw new SQLException("No value was set for parameter " + (i + 1) + ".");
            }
            p.add(values.get(i));
        }
        return p;
    }

    /** The java.sql.Types type of a value given to setObject without one. */
    private static int typeOf(Object x) {
        if (x instanceof String) return Types.VARCHAR;
        if (x instanceof Integer) return Types.INTEGER;
        if (x instanceof Long) return Types.BIGINT;
        if (x instanceof Short) return Types.SMALLINT;
        if (x instanceof Byte) return Types.TINYINT;
        if (x instanceof Double) return Types.DOUBLE;
        if (x instanceof Float) return Types.REAL;
        if (x instanceof BigDecimal) return Types.DECIMAL;
        if (x instanceof Boolean) return Types.BOOLEAN;
        if (x instanceof Timestamp) return Types.TIMESTAMP;
        if (x instanceof Date) return Types.DATE;
        if (x instanceof Time) return Types.TIME;
        if (x instanceof byte[]) return Types.VARBINARY;
        return x == null ? Types.NULL : Types.OTHER;
    }

    public ResultSet executeQuery() throws SQLException {
        if (!run(sql, parameters())) {
            throw new SQLException("The statement did not return a result set.");
        }
        return getResultSet();
    }

    public int executeUpdate() throws SQLException { return update(sql, parameters()); }
    public boolean execute() throws SQLException { return run(sql, parameters()); }
    public void clearParameters() throws SQLException { values.clear(); }

    public void setNull(int i, int sqlType) throws SQLException { set(i, sqlType, null); }
    public void setBoolean(int i, boolean x) throws SQLException { set(i, Types.BOOLEAN, x); }
    public void setByte(int i, byte x) throws SQLException { set(i, Types.TINYINT, x); }
    public void setShort(int i, short x) throws SQLException { set(i, Types.SMALLINT, x); }
    public void setInt(int i, int x) throws SQLException { set(i, Types.INTEGER, x); }
    public void setLong(int i, long x) throws SQLException { set(i, Types.BIGINT, x); }
    public void setFloat(int i, float x) throws SQLException { set(i, Types.REAL, x); }
    public void setDouble(int i, double x) throws SQLException { set(i, Types.DOUBLE, x); }
    public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, Types.DECIMAL, x); }
    public void setString(int i, String x) throws SQLException { set(i, Types.VARCHAR, x); }
    public void setBytes(int i, byte[] x) throws SQLException { set(i, Types.VARBINARY, x); }
    public void setDate(int i, Date x) throws SQLException { set(i, Types.DATE, x); }
    public void setTime(int i, Time x) throws SQLException { set(i, Types.TIME, x); }
    public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, Types.TIMESTAMP, x); }
    public void setObject(int i, Object x, int targetSqlType) throws SQLException { set(i, targetSqlType, x); }
    public void setObject(int i, Object x) throws SQLException { set(i, typeOf(x), x); }
    public void setObject(int i, Object x, int targetSqlType, int scaleOrLength) throws SQLException { set(i, targetSqlType, x); }
    public void setNString(int i, String x) throws SQLException { set(i, Types.NVARCHAR, x); }
    public void setNull(int i, int sqlType, String typeName) throws SQLException { set(i, sqlType, null); }
    public void setDate(int i, Date x, Calendar cal) throws SQLException { throw DatabricksConnection.unsupported("setDate with a Calendar"); }
    public void setTime(int i, Time x, Calendar cal) throws SQLException { throw DatabricksConnection.unsupported("setTime with a Calendar"); }
    public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { throw DatabricksConnection.unsupported("setTimestamp with a Calendar"); }
    public void setAsciiStream(int i, InputStream x, int length) throws SQLException { throw DatabricksConnection.unsupported("setAsciiStream"); }
    @Deprecated
    public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { throw DatabricksConnection.unsupported("setUnicodeStream"); }
    public void setBinaryStream(int i, InputStream x, int length) throws SQLException { throw DatabricksConnection.unsupported("setBinaryStream"); }
    public void setCharacterStream(int i, Reader reader, int length) throws SQLException { throw DatabricksConnection.unsupported("setCharacterStream"); }
    public void setRef(int i, Ref x) throws SQLException { throw DatabricksConnection.unsupported("setRef"); }
    public void setBlob(int i, Blob x) throws SQLException { throw DatabricksConnection.unsupported("setBlob"); }
    public void setClob(int i, Clob x) throws SQLException { throw DatabricksConnection.unsupported("setClob"); }
    public void setArray(int i, Array x) throws SQLException { throw DatabricksConnection.unsupported("setArray"); }
    public void setURL(int i, URL x) throws SQLException { throw DatabricksConnection.unsupported("setURL"); }
    public void setRowId(int i, RowId x) throws SQLException { throw DatabricksConnection.unsupported("setRowId"); }
    public void setNCharacterStream(int i, Reader value, long length) throws SQLException { throw DatabricksConnection.unsupported("setNCharacterStream"); }
    public void setNClob(int i, NClob value) throws SQLException { throw DatabricksConnection.unsupported("setNClob"); }
    public void setClob(int i, Reader reader, long length) throws SQLException { throw DatabricksConnection.unsupported("setClob"); }
    public void setBlob(int i, InputStream inputStream, long length) throws SQLException { throw DatabricksConnection.unsupported("setBlob"); }
    public void setNClob(int i, Reader reader, long length) throws SQLException { throw DatabricksConnection.unsupported("setNClob"); }
    public void setSQLXML(int i, SQLXML xmlObject) throws SQLException { throw DatabricksConnection.unsupported("setSQLXML"); }
    public void setAsciiStream(int i, InputStream x, long length) throws SQLException { throw DatabricksConnection.unsupported("setAsciiStream"); }
    public void setBinaryStream(int i, InputStream x, long length) throws SQLException { throw DatabricksConnection.unsupported("setBinaryStream"); }
    public void setCharacterStream(int i, Reader reader, long length) throws SQLException { throw DatabricksConnection.unsupported("setCharacterStream"); }
    public void setAsciiStream(int i, InputStream x) throws SQLException { throw DatabricksConnection.unsupported("setAsciiStream"); }
    public void setBinaryStream(int i, InputStream x) throws SQLException { throw DatabricksConnection.unsupported("setBinaryStream"); }
    public void setCharacterStream(int i, Reader reader) throws SQLException { throw DatabricksConnection.unsupported("setCharacterStream"); }
    public void setNCharacterStream(int i, Reader value) throws SQLException { throw DatabricksConnection.unsupported("setNCharacterStream"); }
    public void setClob(int i, Reader reader) throws SQLException { throw DatabricksConnection.unsupported("setClob"); }
    public void setBlob(int i, InputStream inputStream) throws SQLException { throw DatabricksConnection.unsupported("setBlob"); }
    public void setNClob(int i, Reader reader) throws SQLException { throw DatabricksConnection.unsupported("setNClob"); }
    public void addBatch() throws SQLException { batch(sql, parameters()); }
    public ResultSetMetaData getMetaData() throws SQLException { throw DatabricksConnection.unsupported("getMetaData before execution"); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw DatabricksConnection.unsupported("getParameterMetaData"); }

    public ResultSet executeQuery(String sql) throws SQLException { throw new SQLException("A PreparedStatement runs its own SQL."); }
    public int executeUpdate(String sql) throws SQLException { throw new SQLException("A PreparedStatement runs its own SQL."); }
    public boolean execute(String sql) throws SQLException { throw new SQLException("A PreparedStatement runs its own SQL."); }
}
