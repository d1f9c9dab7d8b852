package ElnoBex;

import java.util.Hashtable;
import java.util.List;

/**
 * Connection string helpers.
 */
public class ConnectionStringParser {
  /**
   * Parses "name=value;name=value". Names are trimmed and lower-cased (property names are not
   * case-sensitive). Unquoted values are trimmed; a value may be quoted with " or ' to hold ';', '=' or
   * outer spaces, and a doubled quote inside stands for one. Empty entries are skipped; a later
   * entry replaces an earlier one of the same name.
   */
  public static Hashtable<String, String> parse(String connectionString) {
    Hashtable<String, String> h = new Hashtable<String, String>();
    String s = connectionString == null ? "" : connectionString;
    int i = 0;
    while (i < s.length()) {
      int eq = s.indexOf('=', i);
      int semi = s.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        int end = semi < 0 ? s.length() : semi;
        if (!s.substring(i, end).trim().isEmpty()) {
          throw new IllegalArgumentException("Invalid connection string: '" + s.substring(i, end).trim() + "' has no value.");
        }
        i = end + 1;
        continue;
      }
      String name = s.substring(i, eq).trim().toLowerCase();
      if (name.isEmpty()) {
        throw new IllegalArgumentException("Invalid connection string: a value has no name.");
      }
      i = eq + 1;
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
        char quote = s.charAt(i++);
        while (true) {
          if (i >= s.length()) {
            throw new IllegalArgumentException("Invalid connection string: unterminated quote in the value of " + name + ".");
          }
          char c = s.charAt(i++);
          if (c == quote) {
            if (i < s.length() && s.charAt(i) == quote) {
              i++;
            } else {
              break;
            }
          }
          value.append(c);
        }
        int end = s.indexOf(';', i);
        end = end < 0 ? s.length() : end;
        if (!s.substring(i, end).trim().isEmpty()) {
          throw new IllegalArgumentException("Invalid connection string: text after the quoted value of " + name + ".");
        }
        i = end + 1;
      } else {
        int end = semi < 0 ? s.length() : semi;
        value.append(s.substring(i, end).trim());
        i = end + 1;
      }
      h.put(name, value.toString());
    }
    return h;
  }


	/** The connection properties an HTTP request reads (HttpRequest). */
	static final String[] HTTP_PROPERTIES = {
		"Timeout", "ProxyAutoDetect", "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword", "UserAgent"
	};

	/**
	 * Copies the HTTP settings of the connection (timeout, proxy, user agent) that are set into the
	 * settings bag of a REST request.
	 */
	public static void applySettings(JsonObject settings, ConnectionContext context) {
		if (context == null) {
			return;
		}
		for (String name : HTTP_PROPERTIES) {
			String value = context.getProperty(name);
			if (value != null) {
				settings.put(name, value);
			}
		}
	}
	/**
	 * The SQL text with each "?" (outside strings, quoted names and comments) replaced, in order,
	 * by its parameter value as a SQL literal. Without parameters the text is returned as is; a
	 * "?" without a value stays.
	 */
	public static String bindParameters(String sql, Parameters parameters)
	{
		if(sql == null || parameters == null || parameters.isEmpty())
			return sql;
		SqlTokenizer parser = new SqlTokenizer(sql);
		StringBuilder s = new StringBuilder();
		int copied = 0;
		int index = 0;
		for(Token t = parser.next(); t != Token.END; t = parser.next())
		{
			if(t.type != TokenType.Parameter || index >= parameters.size())
				continue;
			ParamValue p = parameters.get(index++);
			s.append(sql, copied, t.start).append(new Literal(p.getType(), p.getValue(), null).toSql());
			copied = t.end;
		}
		return s.append(sql.substring(copied)).toString();
	}

	/**
	 * Binds the values to the parsed request's parameters by position; SQL built from the node
	 * afterwards carries them as literals.
	 */
	public static void applyParameters(StatementRequest request, Parameters parameters, Object format)
	{
		List<ParameterExpression> targets = request.getParameters();
		for(int i = 0; i < targets.size() && i < parameters.size(); i++)
		{
			ParamValue p = parameters.get(i);
			targets.get(i).setValue(new Literal(p.getType(), p.getValue(), format));
		}
	}

  /**
   * The columns of one table, read through the data connection serving the context. A name
   * without catalog or schema is the current one's where the connection keeps the session's.
   */
  public static ColumnInfo[] fetchColumnInfo(ConnectionContext context, String catalog, String schema, String table) throws Exception {
    DataConnection connection = context.getDataConnection();
    if (connection == null) {
      throw new DataContextException("ConnectionStringParser", "The connection context has no data connection to read the columns of " + table + " from.");
    }
    if (connection instanceof DataContextApi) {
      catalog = catalog != null ? catalog : ((DataContextApi) connection).getCurrentCatalog();
      schema = schema != null ? schema : ((DataContextApi) connection).getCurrentSchema();
    }
    return connection.getColumns(catalog, schema, table, null);
  }

  /** The key name given to a column flagged by PrimaryKeyIdentifiers: "PK_" and its table. */
  public static String primaryKeyName(ColumnInfo column) {
    return "PK_" + column.getTable();
  }

  /** Copies every property of the context into the transport settings. */
  public static void applySettings(ConnectionSettings settings, ConnectionContext context) {
    for (java.util.Enumeration<String> e = context.getPropertyNames(); e.hasMoreElements(); ) {
      String name = e.nextElement();
      settings.putProperty(name, context.getProperty(name));
    }
  }

  /**
   * The privileges granted on the tables that match (names as getTables takes them), read with
   * SHOW GRANTS ON TABLE through the data connection of the metadata's context; its rows give the
   * principal (grantee) and the action type (privilege). A table of the current catalog (the
   * context's own where the connection keeps no session's) is
   * named without it, so it resolves in the session's current catalog.
   */
  public static TablePrivilegeInfo[] getTablePrivileges(HiveMetadata metadata, String catalog, String schema, String table) throws Exception {
    DatabricksDriver connection = (DatabricksDriver) metadata.getContext().getDataConnection();
    SqlDialect dialect = HiveSqlBuilder.DIALECT;
    java.util.ArrayList<TablePrivilegeInfo> list = new java.util.ArrayList<TablePrivilegeInfo>();
    for (TableEntry entry : connection.getTables(catalog, schema, table, null)) {
      String name = dialect.quoteIdentifier(entry.getSchema()) + "." + dialect.quoteIdentifier(entry.getName());
      if (!StringUtils.isEmpty(entry.getCatalog()) && !entry.getCatalog().equals(connection instanceof DataContextApi
          ? ((DataContextApi) connection).getCurrentCatalog() : metadata.getContext().getCatalogName())) {
        name = dialect.quoteIdentifier(entry.getCatalog()) + "." + name;
      }
      ResultIterator rows = connection.executeQuery(connection.session, connection.connParams, "SHOW GRANTS ON TABLE " + name);
      try {
        while (rows.next()) {
          list.add(new TablePrivilegeInfo(entry.getCatalog(), entry.getSchema(), entry.getName(), null,
              (String) rows.getValue(0, java.sql.Types.VARCHAR), (String) rows.getValue(1, java.sql.Types.VARCHAR), null));
        }
      } finally {
        rows.close();
      }
    }
    return list.toArray(new TablePrivilegeInfo[0]);
  }
}
