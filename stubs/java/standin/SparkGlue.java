// Stand-in for the Spark SQL engine behind the Databricks SQL endpoint: the glue that lets H2 do
// the work of Spark-only statements (SHOW CATALOGS/DATABASES/TABLES/VIEWS, USE [CATALOG], SET,
// DESC[RIBE] [FORMATTED], SHOW CREATE TABLE, GRANT/REVOKE ON TABLE and SHOW GRANTS, version(), STACK,
// USING/LOCATION/TBLPROPERTIES clauses, ALTER TABLE CHANGE COLUMN / ADD COLUMNS, backquoted names, Spark
// type names; a second, Unity catalog "main" that USE CATALOG switches to) and the HiveServer2
// metadata result sets (GetSchemas, GetTables, GetColumns, GetPrimaryKeys, GetCrossReference) read from
// the H2 database of the catalog they name.
package standin;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SparkGlue {
    /** Per table ("schema.table"): provider, location, comment, table properties given at CREATE. */
    static final Map<String, String[]> TABLE_PROPS = new ConcurrentHashMap<>();
    /** Per table ("catalog.schema.table"): principal and action type of each privilege granted and not revoked. */
    static final Map<String, List<String[]>> GRANTS = new ConcurrentHashMap<>();

    private static final int I = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final String NAME = "((?:\"(?:[^\"]|\"\")*\"|[\\w$]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$]+))*)";
    private static final Pattern SHOW_CATALOGS = Pattern.compile("SHOW\\s+CATALOGS(?:\\s+(?:LIKE\\s+)?'(.*)')?", I);
    private static final Pattern SHOW_SCHEMAS = Pattern.compile("SHOW\\s+(?:DATABASES|SCHEMAS|NAMESPACES)(?:\\s+(?:IN|FROM)\\s+" + NAME + ")?(?:\\s+(?:LIKE\\s+)?'(.*)')?", I);
    private static final Pattern SHOW_TABLES = Pattern.compile("SHOW\\s+(TABLES|VIEWS)(?:\\s+(?:IN|FROM)\\s+" + NAME + ")?(?:\\s+(?:LIKE\\s+)?'(.*)')?", I);
    private static final Pattern USE_CATALOG = Pattern.compile("USE\\s+CATALOG\\s+" + NAME, I);
    private static final Pattern USE = Pattern.compile("USE\\s+(?:SCHEMA\\s+|DATABASE\\s+|NAMESPACE\\s+)?" + NAME, I);
    private static final Pattern SET = Pattern.compile("SET(?:\\s+([^=]*?))?(?:\\s*=\\s*(.*))?", I);
    private static final Pattern DESCRIBE = Pattern.compile("DESC(?:RIBE)?\\s+(?:TABLE\\s+)?(?:(FORMATTED|EXTENDED)\\s+)?" + NAME, I);
    private static final Pattern SHOW_CREATE = Pattern.compile("SHOW\\s+CREATE\\s+TABLE\\s+" + NAME, I);
    private static final Pattern SHOW_GRANTS = Pattern.compile("SHOW\\s+GRANTS?\\s+ON\\s+TABLE\\s+" + NAME, I);
    private static final Pattern GRANT = Pattern.compile("(GRANT|REVOKE)\\s+(.+?)\\s+ON\\s+TABLE\\s+" + NAME + "\\s+(?:TO|FROM)\\s+" + NAME, I);
    private static final Pattern ALTER_COLUMN = Pattern.compile("(ALTER\\s+TABLE\\s+" + NAME + "\\s+)(CHANGE\\s+COLUMN|ADD\\s+COLUMNS)\\b(.*)", I);
    private static final Pattern CREATE_TABLE = Pattern.compile("CREATE\\s+(OR\\s+REPLACE\\s+)?TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?" + NAME + "(.*)", I);
    private static final Pattern DML = Pattern.compile("(INSERT|UPDATE|DELETE|MERGE)\\b.*", I);
    private static final Pattern VERSION = Pattern.compile("\\bversion\\s*\\(\\s*\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern STACK = Pattern.compile("SELECT\\s+STACK\\s*\\(", Pattern.CASE_INSENSITIVE);
    /**
     * The catalogs: hive_metastore, and a Unity catalog "main" kept in an H2 database of its own.
     * Metadata calls and SHOW ... IN answer for the catalog they name, the session's when they name none.
     */
    static final List<String> CATALOGS = List.of(SqlEndpoint.CATALOG, "main");

    private SparkGlue() {
    }

    // ---- statements ----

    static SqlEndpoint.Result execute(SqlEndpoint.Session s, String statement) throws Exception {
        String sql = normalize(statement.trim().replaceAll(";\\s*$", ""));
        Matcher m;
        if ((m = SHOW_CATALOGS.matcher(sql)).matches()) {
            SqlEndpoint.Result r = new SqlEndpoint.Result().col("catalog", "string");
            for (String c : CATALOGS) {
                // Only '*' becomes a wildcard here and the rest is matched as SQL LIKE ('%', '_',
                // backslash escape), whereas Spark reads the pattern like a regular expression in
                // which '*' matches anything and '|' separates alternatives; a Spark pattern such
                // as 'a*|b*' therefore matches nothing in this stub.
                if (m.group(1) == null || like(c, m.group(1).replace('*', '%'))) {
                    r.row(c);
                }
            }
            return r;
        }
        if ((m = SHOW_SCHEMAS.matcher(sql)).matches()) {
            String catalog = m.group(1) == null ? null : name(m.group(1)).get(0);
            if (catalog != null) {
                checkCatalog(catalog);
            }
            SqlEndpoint.Result r = new SqlEndpoint.Result().col("databaseName", "string");
            for (Object[] row : schemas(s, catalog, m.group(2) == null ? null : m.group(2).replace('*', '%')).rows) {
                r.row(row[0]);
            }
            return r;
        }
        if ((m = SHOW_TABLES.matcher(sql)).matches()) {
            boolean views = m.group(1).equalsIgnoreCase("VIEWS");
            List<String> parts = m.group(2) == null ? List.of(s.conn.getSchema()) : name(m.group(2));
            String catalog = parts.size() > 1 ? parts.get(0) : null;
            if (catalog != null) {
                checkCatalog(catalog);
            }
            String schema = parts.get(parts.size() - 1);
            if (schemas(s, catalog, schema).rows.isEmpty()) {
                throw new SQLException("[SCHEMA_NOT_FOUND] The schema `" + schema + "` cannot be found.", "42704");
            }
            SqlEndpoint.Result r = new SqlEndpoint.Result().col(views ? "namespace" : "database", "string")
                    .col(views ? "viewName" : "tableName", "string").col("isTemporary", "boolean");
            String pattern = m.group(3) == null ? null : m.group(3).replace('*', '%');
            for (Object[] row : tables(s, catalog, schema, pattern, views ? List.of("VIEW") : null).rows) {
                // isTemporary is always false in this stub, unlike Spark, where SHOW TABLES also
                // lists temporary views with isTemporary true.
                r.row(row[1], row[2], false);
            }
            return r;
        }
        if ((m = USE_CATALOG.matcher(sql)).matches()) {
            useCatalog(s, name(m.group(1)).get(0));
            return new SqlEndpoint.Result();
        }
        if ((m = USE.matcher(sql)).matches()) {
            List<String> parts = name(m.group(1));
            if (parts.size() > 1) {
                checkCatalog(parts.get(0));
            }
            useSchema(s, parts.get(parts.size() - 1));
            return new SqlEndpoint.Result();
        }
        if ((m = SET.matcher(sql)).matches()) {
            SqlEndpoint.Result r = new SqlEndpoint.Result().col("key", "string").col("value", "string");
            String key = m.group(1) == null ? null : m.group(1).trim();
            if (m.group(2) != null) {
                s.conf.put(key, m.group(2).trim());
            }
            if (key == null) {
                s.conf.forEach((k, v) -> r.row(k, v));
            } else {
                r.row(key, s.conf.getOrDefault(key, "<undefined>"));
            }
            return r;
        }
        if ((m = DESCRIBE.matcher(sql)).matches()) {
            return describe(s, name(m.group(2)), m.group(1) != null);
        }
        if ((m = SHOW_CREATE.matcher(sql)).matches()) {
            return showCreate(s, name(m.group(1)));
        }
        if ((m = SHOW_GRANTS.matcher(sql)).matches()) {
            // The privileges that GRANT gave on the table and REVOKE did not take away.
            String key = grantKey(s, m.group(1));
            SqlEndpoint.Result r = new SqlEndpoint.Result().col("Principal", "string").col("ActionType", "string")
                    .col("ObjectType", "string").col("ObjectKey", "string");
            for (String[] g : GRANTS.getOrDefault(key, List.of())) {
                r.row(g[0], g[1], "TABLE", key);
            }
            return r;
        }
        if ((m = GRANT.matcher(sql)).matches()) {
            List<String[]> grants = GRANTS.computeIfAbsent(grantKey(s, m.group(3)), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            String principal = name(m.group(4)).get(0);
            for (String action : m.group(2).split(",")) {
                String[] g = {principal, action.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT)};
                grants.removeIf(o -> Arrays.equals(o, g));
                if (m.group(1).equalsIgnoreCase("GRANT")) {
                    grants.add(g);
                }
            }
            return new SqlEndpoint.Result();
        }
        if ((m = CREATE_TABLE.matcher(sql)).matches()) {
            return createTable(s, m);
        }
        if ((m = ALTER_COLUMN.matcher(sql)).matches()) {
            // Spark's CHANGE COLUMN c SET|DROP NOT NULL and ADD COLUMNS (..) in H2's words
            sql = m.group(1) + (m.group(3).toUpperCase(Locale.ROOT).startsWith("CHANGE") ? "ALTER COLUMN" : "ADD COLUMN") + m.group(4);
        }
        return run(s, h2(sql));
    }

    /** Runs H2 SQL; DML answers Databricks' counts, other statements without rows an empty result. */
    private static SqlEndpoint.Result run(SqlEndpoint.Session s, String sql) throws SQLException {
        try (Statement st = s.conn.createStatement()) {
            if (st.execute(sql)) {
                try (ResultSet rs = st.getResultSet()) {
                    return read(rs);
                }
            }
            Matcher m = DML.matcher(sql.trim());
            if (!m.matches()) {
                return new SqlEndpoint.Result();
            }
            long count = st.getLargeUpdateCount();
            SqlEndpoint.Result r = new SqlEndpoint.Result().col("num_affected_rows", "bigint");
            if (m.group(1).equalsIgnoreCase("INSERT")) {
                return r.col("num_inserted_rows", "bigint").row(count, count);
            }
            // A MERGE reports only num_affected_rows in this stub, whereas Databricks also returns
            // num_updated_rows, num_deleted_rows and num_inserted_rows for MERGE into a Delta
            // table.
            return r.row(count);
        }
    }

    private static SqlEndpoint.Result read(ResultSet rs) throws SQLException {
        SqlEndpoint.Result r = new SqlEndpoint.Result();
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        for (int i = 1; i <= n; i++) {
            r.col(md.getColumnLabel(i), sparkType(md.getColumnTypeName(i), md.getPrecision(i), md.getScale(i)));
        }
        while (rs.next()) {
            Object[] row = new Object[n];
            for (int i = 1; i <= n; i++) {
                Object v = rs.getObject(i);
                row[i - 1] = v instanceof java.sql.Blob ? ((java.sql.Blob) v).getBytes(1, (int) ((java.sql.Blob) v).length())
                        : v instanceof java.sql.Clob ? ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length())
                        : v;
            }
            r.rows.add(row);
        }
        return r;
    }

    /** CREATE TABLE: the Spark clauses after the column list are kept aside for DESCRIBE/SHOW CREATE. */
    private static SqlEndpoint.Result createTable(SqlEndpoint.Session s, Matcher m) throws SQLException {
        List<String> parts = name(m.group(3));
        String rest = m.group(4);
        StringBuilder body = new StringBuilder();
        String[] props = {"delta", null, null, null};
        int i = 0;
        while (i < rest.length()) {
            Matcher c = Pattern.compile("\\s*(USING\\s+(\\w+)|LOCATION\\s+'((?:[^']|'')*)'|COMMENT\\s+'((?:[^']|'')*)'"
                    + "|TBLPROPERTIES\\s*(\\()|PARTITIONED\\s+BY\\s*(\\()|CLUSTER\\s+BY\\s*(\\())", I).matcher(rest).region(i, rest.length());
            if (body.length() > 0 && c.lookingAt()) {
                if (c.group(2) != null) {
                    props[0] = c.group(2).toLowerCase(Locale.ROOT);
                } else if (c.group(3) != null) {
                    props[1] = c.group(3).replace("''", "'");
                } else if (c.group(4) != null) {
                    props[2] = c.group(4).replace("''", "'");
                }
                int end = c.end();
                if (c.group(5) != null || c.group(6) != null || c.group(7) != null) {
                    int close = closing(rest, end - 1);
                    if (c.group(5) != null) {
                        props[3] = rest.substring(end, close).trim();
                    }
                    end = close + 1;
                }
                i = end;
                continue;
            }
            char ch = rest.charAt(i);
            if (ch == '(') {
                int close = closing(rest, i);
                body.append(rest, i, close + 1);
                i = close + 1;
            } else if (ch == '\'') {
                int close = rest.indexOf('\'', i + 1);
                body.append(rest, i, close + 1);
                i = close + 1;
            } else {
                body.append(ch);
                i++;
            }
        }
        if (parts.size() > 2) {
            checkCatalog(parts.get(0));
        }
        String table = parts.get(parts.size() - 1);
        String schema = parts.size() > 1 ? parts.get(parts.size() - 2) : s.conn.getSchema();
        String target = ident(schema) + "." + ident(table);
        if (m.group(1) != null) {
            run(s, "DROP TABLE IF EXISTS " + target);
        }
        SqlEndpoint.Result r = run(s, h2("CREATE TABLE " + (m.group(2) != null ? "IF NOT EXISTS " : "") + target + body));
        TABLE_PROPS.put(schema + "." + table, props);
        return r;
    }

    private static int closing(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = s.indexOf('\'', i + 1);
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("unbalanced parentheses");
    }

    /** DESCRIBE [FORMATTED]: columns (col_name, data_type, comment), then the detailed table information. */
    private static SqlEndpoint.Result describe(SqlEndpoint.Session s, List<String> parts, boolean formatted) throws SQLException {
        String[] t = resolve(s, parts);
        SqlEndpoint.Result r = new SqlEndpoint.Result().col("col_name", "string").col("data_type", "string").col("comment", "string");
        String type = null;
        try (ResultSet rs = s.conn.getMetaData().getTables(null, t[0], t[1], null)) {
            if (rs.next()) {
                type = rs.getString("TABLE_TYPE");
            }
        }
        if (type == null) {
            throw new SQLException("[TABLE_OR_VIEW_NOT_FOUND] The table or view `" + t[0] + "`.`" + t[1] + "` cannot be found.", "42P01");
        }
        for (Object[] c : columns(s, null, t[0], t[1], null).rows) {
            r.row(c[3], ((String) c[5]).toLowerCase(Locale.ROOT), c[11]);
        }
        if (formatted) {
            String[] props = TABLE_PROPS.getOrDefault(t[0] + "." + t[1], new String[] {"delta", null, null, null});
            boolean view = "VIEW".equalsIgnoreCase(type);
            r.row("", "", "").row("# Detailed Table Information", "", "");
            r.row("Catalog", s.conn.getCatalog(), "").row("Database", t[0], "").row("Table", t[1], "");
            r.row("Type", view ? "VIEW" : props[1] != null ? "EXTERNAL" : "MANAGED", "");
            if (props[2] != null) {
                r.row("Comment", props[2], "");
            }
            if (!view) {
                r.row("Location", props[1] != null ? props[1] : "dbfs:/user/hive/warehouse/" + t[0] + ".db/" + t[1], "");
                r.row("Provider", props[0], "");
                if (props[3] != null) {
                    r.row("Table Properties", "[" + props[3].replace("'", "").replaceAll("\\s*=\\s*", "=") + "]", "");
                }
            }
        }
        return r;
    }

    /** SHOW CREATE TABLE: Spark's text, with an identity column as GENERATED ALWAYS AS IDENTITY. */
    private static SqlEndpoint.Result showCreate(SqlEndpoint.Session s, List<String> parts) throws SQLException {
        String[] t = resolve(s, parts);
        List<Object[]> cols = columns(s, null, t[0], t[1], null).rows;
        if (cols.isEmpty()) {
            throw new SQLException("[TABLE_OR_VIEW_NOT_FOUND] The table or view `" + t[0] + "`.`" + t[1] + "` cannot be found.", "42P01");
        }
        String[] props = TABLE_PROPS.getOrDefault(t[0] + "." + t[1], new String[] {"delta", null, null, null});
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(s.conn.getCatalog()).append('.').append(t[0]).append('.').append(t[1]).append(" (");
        for (int i = 0; i < cols.size(); i++) {
            Object[] c = cols.get(i);
            sb.append(i == 0 ? "\n  " : ",\n  ").append(c[3]).append(' ').append(((String) c[5]).toUpperCase(Locale.ROOT));
            if ("YES".equals(c[22])) {
                sb.append(" GENERATED ALWAYS AS IDENTITY");
            } else if ("NO".equals(c[17])) {
                sb.append(" NOT NULL");
            }
        }
        sb.append(")\nUSING ").append(props[0]);
        if (props[2] != null) {
            sb.append("\nCOMMENT '").append(props[2].replace("'", "\\'")).append('\'');
        }
        if (props[1] != null) {
            sb.append("\nLOCATION '").append(props[1]).append('\'');
        }
        if (props[3] != null) {
            sb.append("\nTBLPROPERTIES (").append(props[3]).append(')');
        }
        return new SqlEndpoint.Result().col("createtab_stmt", "string").row(sb.append('\n').toString());
    }

    private static String[] resolve(SqlEndpoint.Session s, List<String> parts) throws SQLException {
        if (parts.size() > 2) {
            checkCatalog(parts.get(0));
        }
        return new String[] {parts.size() > 1 ? parts.get(parts.size() - 2) : s.conn.getSchema(), parts.get(parts.size() - 1)};
    }

    /** "catalog.schema.table" of a table that exists (catalog: the session's unless named), for GRANTS. */
    private static String grantKey(SqlEndpoint.Session s, String name) throws SQLException {
        List<String> parts = name(name);
        String[] t = resolve(s, parts);
        String catalog = parts.size() > 2 ? parts.get(0) : s.conn.getCatalog();
        if (tables(s, catalog, t[0], t[1], null).rows.isEmpty()) {
            throw new SQLException("[TABLE_OR_VIEW_NOT_FOUND] The table " + name + " cannot be found.", "42P01");
        }
        return catalog + "." + t[0] + "." + t[1];
    }

    static void useSchema(SqlEndpoint.Session s, String schema) throws SQLException {
        if (schemas(s, null, schema.toLowerCase(Locale.ROOT)).rows.isEmpty()) {
            throw new SQLException("[SCHEMA_NOT_FOUND] The schema `" + schema + "` cannot be found.", "42704");
        }
        s.conn.setSchema(schema.toLowerCase(Locale.ROOT));
    }

    /** USE CATALOG: the session moves to the catalog's H2 database and its schema `default`. */
    static void useCatalog(SqlEndpoint.Session s, String catalog) throws SQLException {
        checkCatalog(catalog);
        if (!catalog.equalsIgnoreCase(s.conn.getCatalog())) {
            java.sql.Connection c = connect(catalog);
            c.createStatement().execute("CREATE SCHEMA IF NOT EXISTS \"default\"");
            s.conn.close();
            s.conn = c;
        }
        useSchema(s, "default");
    }

    private static java.sql.Connection connect(String catalog) throws SQLException {
        return java.sql.DriverManager.getConnection(
                SqlEndpoint.H2_URL.replace("mem:" + SqlEndpoint.CATALOG, "mem:" + catalog.toLowerCase(Locale.ROOT)), "sa", "");
    }

    private static void checkCatalog(String catalog) throws SQLException {
        if (CATALOGS.stream().noneMatch(catalog::equalsIgnoreCase)) {
            throw new SQLException("[NO_SUCH_CATALOG_EXCEPTION] Catalog '" + catalog + "' was not found.", "42704");
        }
    }

    /** Backquoted names become lower-case H2 identifiers, double-quoted strings single-quoted ones. */
    static String normalize(String sql) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '`') {
                StringBuilder v = new StringBuilder();
                int j = i + 1;
                for (; j < sql.length(); j++) {
                    char d = sql.charAt(j);
                    if (d == '\\' && c != '`' && j + 1 < sql.length()) {
                        v.append(sql.charAt(++j));
                    } else if (d == c && j + 1 < sql.length() && sql.charAt(j + 1) == c) {
                        v.append(c);
                        j++;
                    } else if (d == c) {
                        break;
                    } else {
                        v.append(d);
                    }
                }
                sb.append(c == '`' ? ident(v.toString()) : "'" + v.toString().replace("'", "''") + "'");
                i = j + 1;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    static String ident(String name) {
        return "\"" + name.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + "\"";
    }

    /** Splits a (normalized) dotted name into its lower-case parts. */
    static List<String> name(String text) {
        List<String> parts = new ArrayList<>();
        Matcher m = Pattern.compile("\\s*(?:\"((?:[^\"]|\"\")*)\"|([\\w$]+))\\s*\\.?").matcher(text);
        while (m.find()) {
            parts.add(m.group(1) != null ? m.group(1).replace("\"\"", "\"") : m.group(2).toLowerCase(Locale.ROOT));
        }
        return parts;
    }

    /** Spark SQL to H2: version(), STACK(n, ...) as VALUES rows, Spark type names, `default` as a name. */
    static String h2(String sql) {
        sql = VERSION.matcher(sql).replaceAll("'" + SqlEndpoint.version() + "'");
        Matcher m;
        while ((m = STACK.matcher(sql)).find()) {
            int open = m.end() - 1;
            int close = closing(sql, open);
            List<String> args = splitTop(sql.substring(open + 1, close));
            int rows = Integer.parseInt(args.get(0).trim());
            int width = (args.size() - 1) / rows;
            StringBuilder values = new StringBuilder("VALUES ");
            for (int r = 0; r < rows; r++) {
                values.append(r == 0 ? "(" : ", (").append(String.join(",", args.subList(1 + r * width, 1 + (r + 1) * width))).append(')');
            }
            sql = sql.substring(0, m.start()) + values + sql.substring(close + 1);
        }
        StringBuilder sb = new StringBuilder();
        Matcher w = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|(ARRAY\\s*<\\s*(\\w+)\\s*>|(?:MAP|STRUCT)\\s*<[^>]*>)|([A-Za-z_]\\w*)", Pattern.CASE_INSENSITIVE).matcher(sql);
        int last = 0;
        while (w.find()) {
            sb.append(sql, last, w.start());
            String word = w.group(3);
            if (w.group(1) != null) {
                sb.append(w.group(2) != null ? h2Type(w.group(2)) + " ARRAY" : "VARCHAR");
            } else if (word == null) {
                sb.append(w.group());
            } else if (word.equalsIgnoreCase("default") && (adjacentDot(sql, w.start() - 1, -1) || adjacentDot(sql, w.end(), 1))) {
                sb.append("\"default\"");
            } else {
                sb.append(h2Type(word));
            }
            last = w.end();
        }
        return sb.append(sql.substring(last)).toString();
    }

    private static boolean adjacentDot(String s, int i, int step) {
        for (; i >= 0 && i < s.length(); i += step) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return s.charAt(i) == '.';
            }
        }
        return false;
    }

    private static String h2Type(String word) {
        switch (word.toUpperCase(Locale.ROOT)) {
            case "STRING": return "VARCHAR";
            case "BINARY": return "VARBINARY";
            case "LONG": return "BIGINT";
            case "SHORT": return "SMALLINT";
            case "BYTE": return "TINYINT";
            default: return word;
        }
    }

    private static List<String> splitTop(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = s.indexOf('\'', i + 1);
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        return out;
    }

    // ---- types and values ----

    /** H2 type name to Spark's type name. */
    static String sparkType(String h2, int precision, int scale) {
        String t = h2.toUpperCase(Locale.ROOT);
        if (t.endsWith(" ARRAY")) {
            return "array<" + sparkType(t.substring(0, t.length() - 6), precision, scale) + ">";
        }
        switch (t) {
            case "BOOLEAN": return "boolean";
            case "TINYINT": return "tinyint";
            case "SMALLINT": return "smallint";
            case "INTEGER": case "INT": return "int";
            case "BIGINT": return "bigint";
            case "REAL": return "float";
            case "DOUBLE PRECISION": case "DOUBLE": case "FLOAT": case "DECFLOAT": return "double";
            case "NUMERIC": case "DECIMAL":
                int p = Math.max(1, Math.min(38, precision));
                return "decimal(" + p + "," + Math.max(0, Math.min(scale, p)) + ")";
            case "DATE": return "date";
            case "TIMESTAMP": case "TIMESTAMP WITH TIME ZONE": return "timestamp";
            case "BINARY": case "BINARY VARYING": case "VARBINARY": case "BINARY LARGE OBJECT": case "BLOB": return "binary";
            case "NULL": return "void";
            default: return "string";
        }
    }

    static int[] decimalDigits(String sparkType) {
        Matcher m = Pattern.compile("\\((\\d+)\\s*,\\s*(\\d+)\\)").matcher(sparkType);
        return m.find() ? new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : new int[] {10, 0};
    }

    /** java.sql.Types code, column size and decimal digits Spark reports for a type. */
    private static Object[] jdbcType(String sparkType) {
        switch (SqlEndpoint.RowSets.typeId(sparkType)) {
            case BOOLEAN_TYPE: return new Object[] {16, 1, null};
            case TINYINT_TYPE: return new Object[] {-6, 3, 0};
            case SMALLINT_TYPE: return new Object[] {5, 5, 0};
            case INT_TYPE: return new Object[] {4, 10, 0};
            case BIGINT_TYPE: return new Object[] {-5, 19, 0};
            case FLOAT_TYPE: return new Object[] {6, 7, 7};
            case DOUBLE_TYPE: return new Object[] {8, 15, 15};
            case DECIMAL_TYPE: int[] ps = decimalDigits(sparkType); return new Object[] {3, ps[0], ps[1]};
            case DATE_TYPE: return new Object[] {91, 10, null};
            case TIMESTAMP_TYPE: return new Object[] {93, 29, 6};
            case BINARY_TYPE: return new Object[] {-2, Integer.MAX_VALUE, null};
            case ARRAY_TYPE: return new Object[] {2003, 0, null};
            case MAP_TYPE: return new Object[] {2000, 0, null};
            case STRUCT_TYPE: return new Object[] {2002, 0, null};
            default: return new Object[] {12, Integer.MAX_VALUE, null};
        }
    }

    /** A value as Spark prints it in a string column. */
    static String text(Object v) {
        if (v instanceof java.math.BigDecimal) {
            return ((java.math.BigDecimal) v).toPlainString();
        }
        if (v instanceof Object[]) {
            return Arrays.toString((Object[]) v).replace(", ", ",");
        }
        if (v instanceof java.sql.Timestamp) {
            // Timestamp.toString always keeps at least one fractional digit, so a whole second
            // prints as "2020-01-01 00:00:00.0". Spark's string form of the same value drops a
            // zero fraction and prints "2020-01-01 00:00:00".
            return v.toString();
        }
        return String.valueOf(v);
    }

    // ---- metadata (HiveServer2 result set layouts) ----

    private static boolean like(String value, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return true;
        }
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else {
                re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }

    /**
     * The H2 database of the catalog a metadata call names (none: the session's), or null when it
     * names no catalog; one that is not the session's is opened for the call and closed by done().
     */
    private static java.sql.Connection database(SqlEndpoint.Session s, String catalog) throws SQLException {
        if (catalog == null || catalog.isEmpty() || like(s.conn.getCatalog(), catalog)) {
            return s.conn;
        }
        for (String c : CATALOGS) {
            if (like(c, catalog)) {
                return connect(c);
            }
        }
        return null;
    }

    private static void done(SqlEndpoint.Session s, java.sql.Connection db) throws SQLException {
        if (db != s.conn) {
            db.close();
        }
    }

    private static boolean hidden(String schema) {
        return schema.equalsIgnoreCase("information_schema") || schema.equalsIgnoreCase("public");
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    static SqlEndpoint.Result schemas(SqlEndpoint.Session s, String catalog, String schemaPattern) throws SQLException {
        SqlEndpoint.Result r = new SqlEndpoint.Result().col("TABLE_SCHEM", "string").col("TABLE_CATALOG", "string");
        java.sql.Connection db = database(s, catalog);
        if (db == null) {
            return r;
        }
        try (ResultSet rs = db.getMetaData().getSchemas(null, lower(schemaPattern))) {
            while (rs.next()) {
                if (!hidden(rs.getString(1))) {
                    r.row(rs.getString(1), db.getCatalog());
                }
            }
        } finally {
            done(s, db);
        }
        return r;
    }

    static SqlEndpoint.Result tables(SqlEndpoint.Session s, String catalog, String schemaPattern, String tablePattern, List<String> types) throws SQLException {
        SqlEndpoint.Result r = new SqlEndpoint.Result();
        for (String c : new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT",
                "TYPE_SCHEM", "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION"}) {
            r.col(c, "string");
        }
        java.sql.Connection db = database(s, catalog);
        if (db == null) {
            return r;
        }
        try (ResultSet rs = db.getMetaData().getTables(null, lower(schemaPattern), lower(tablePattern), null)) {
            while (rs.next()) {
                String type = rs.getString("TABLE_TYPE");
                type = type.equalsIgnoreCase("VIEW") ? "VIEW" : type.equalsIgnoreCase("BASE TABLE") ? "TABLE" : type;
                if (hidden(rs.getString("TABLE_SCHEM")) || (types != null && !types.isEmpty()
                        && types.stream().noneMatch(type::equalsIgnoreCase))) {
                    continue;
                }
                r.row(db.getCatalog(), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), type,
                        rs.getString("REMARKS") == null ? "" : rs.getString("REMARKS"), null, null, null, null, null);
            }
        } finally {
            done(s, db);
        }
        return r;
    }

    static SqlEndpoint.Result columns(SqlEndpoint.Session s, String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
        SqlEndpoint.Result r = new SqlEndpoint.Result();
        String[][] cols = {{"TABLE_CAT", "string"}, {"TABLE_SCHEM", "string"}, {"TABLE_NAME", "string"},
            {"COLUMN_NAME", "string"}, {"DATA_TYPE", "int"}, {"TYPE_NAME", "string"}, {"COLUMN_SIZE", "int"},
            {"BUFFER_LENGTH", "tinyint"}, {"DECIMAL_DIGITS", "int"}, {"NUM_PREC_RADIX", "int"}, {"NULLABLE", "int"},
            {"REMARKS", "string"}, {"COLUMN_DEF", "string"}, {"SQL_DATA_TYPE", "int"}, {"SQL_DATETIME_SUB", "int"},
            {"CHAR_OCTET_LENGTH", "int"}, {"ORDINAL_POSITION", "int"}, {"IS_NULLABLE", "string"},
            {"SCOPE_CATALOG", "string"}, {"SCOPE_SCHEMA", "string"}, {"SCOPE_TABLE", "string"},
            {"SOURCE_DATA_TYPE", "smallint"}, {"IS_AUTO_INCREMENT", "string"}};
        for (String[] c : cols) {
            r.col(c[0], c[1]);
        }
        java.sql.Connection db = database(s, catalog);
        if (db == null) {
            return r;
        }
        try (ResultSet rs = db.getMetaData().getColumns(null, lower(schemaPattern), lower(tablePattern), lower(columnPattern))) {
            while (rs.next()) {
                if (hidden(rs.getString("TABLE_SCHEM"))) {
                    continue;
                }
                String type = sparkType(rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"));
                Object[] j = jdbcType(type);
                int nullable = rs.getInt("NULLABLE");
                boolean numeric = java.util.Set.of(-6, 5, 4, -5, 6, 8, 3).contains(j[0]);
                r.row(db.getCatalog(), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"),
                        j[0], type.toUpperCase(Locale.ROOT), j[1], null, j[2], numeric ? 10 : null, nullable,
                        rs.getString("REMARKS") == null ? "" : rs.getString("REMARKS"), null, null, null, null,
                        rs.getInt("ORDINAL_POSITION"), nullable == DatabaseMetaData.columnNoNulls ? "NO" : "YES",
                        null, null, null, null, "YES".equals(rs.getString("IS_AUTOINCREMENT")) ? "YES" : "NO");
            }
        } finally {
            done(s, db);
        }
        return r;
    }

    static SqlEndpoint.Result primaryKeys(SqlEndpoint.Session s, String catalog, String schema, String table) throws SQLException {
        SqlEndpoint.Result r = new SqlEndpoint.Result().col("TABLE_CAT", "string").col("TABLE_SCHEM", "string")
                .col("TABLE_NAME", "string").col("COLUMN_NAME", "string").col("KEQ_SEQ", "int").col("PK_NAME", "string");
        java.sql.Connection db = database(s, catalog);
        if (db == null) {
            return r;
        }
        try (ResultSet rs = db.getMetaData().getPrimaryKeys(null, lower(schema), lower(table))) {
            while (rs.next()) {
                r.row(db.getCatalog(), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("COLUMN_NAME"),
                        rs.getInt("KEY_SEQ"), rs.getString("PK_NAME"));
            }
        } finally {
            done(s, db);
        }
        return r;
    }

    static SqlEndpoint.Result crossReference(SqlEndpoint.Session s, String pkCatalog, String pkSchema, String pkTable,
            String fkCatalog, String fkSchema, String fkTable) throws SQLException {
        SqlEndpoint.Result r = new SqlEndpoint.Result();
        for (String c : new String[] {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_CAT",
                "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEQ_SEQ", "UPDATE_RULE", "DELETE_RULE", "FK_NAME",
                "PK_NAME", "DEFERRABILITY"}) {
            r.col(c, c.equals("KEQ_SEQ") || c.endsWith("_RULE") || c.equals("DEFERRABILITY") ? "int" : "string");
        }
        // Both tables of a key are in one catalog: the one named first.
        java.sql.Connection db = database(s, pkCatalog == null || pkCatalog.isEmpty() ? fkCatalog : pkCatalog);
        if (db == null) {
            return r;
        }
        DatabaseMetaData md = db.getMetaData();
        try (ResultSet rs = pkTable == null ? md.getImportedKeys(null, lower(fkSchema), lower(fkTable))
                : fkTable == null ? md.getExportedKeys(null, lower(pkSchema), lower(pkTable))
                : md.getCrossReference(null, lower(pkSchema), lower(pkTable), null, lower(fkSchema), lower(fkTable))) {
            while (rs.next()) {
                r.row(db.getCatalog(), rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME"),
                        db.getCatalog(), rs.getString("FKTABLE_SCHEM"), rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME"),
                        rs.getInt("KEY_SEQ"), rs.getInt("UPDATE_RULE"), rs.getInt("DELETE_RULE"), rs.getString("FK_NAME"),
                        rs.getString("PK_NAME"), rs.getInt("DEFERRABILITY"));
            }
        } finally {
            done(s, db);
        }
        return r;
    }
}
