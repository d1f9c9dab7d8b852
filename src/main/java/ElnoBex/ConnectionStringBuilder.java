/*
 * Builds a semicolon-separated connection string from a fixed table of default properties merged
 * with the properties parsed from the caller's string. Any property the caller gives replaces the
 * default of the same name. Properties with empty values are left out, so the result holds only
 * defaults that have a value plus the caller's non-empty settings.
 */
package ElnoBex;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder {

	/**
	 * Exceptions from ConnectionStringParser.parse propagate to the caller.
	 */
	public static String buildConnectionString(String connectionString) throws Exception {
		StringBuilder sb = new StringBuilder();
		Hashtable props = new Hashtable();
		// Keys are stored lowercased because Hashtable lookups are case-sensitive, and the
		// caller's keys are lowercased the same way below. Empty defaults only reserve a name;
		// they appear in the output only if the caller supplies a value.
		props.put("AllowPreparedStatement".toLowerCase(), "True");
		props.put("ApplicationName".toLowerCase(), "");
		props.put("AsyncQueryTimeout".toLowerCase(), "300");
		props.put("AuthScheme".toLowerCase(), "PersonalAccessToken");
		props.put("AutoCache".toLowerCase(), "false");
		props.put("AWSAccessKey".toLowerCase(), "");
		props.put("AWSRegion".toLowerCase(), "NORTHERNVIRGINIA");
		props.put("AWSS3Bucket".toLowerCase(), "");
		props.put("AWSSecretKey".toLowerCase(), "");
		props.put("AzureAccessKey".toLowerCase(), "");
		props.put("AzureBlobContainer".toLowerCase(), "");
		props.put("AzureClientId".toLowerCase(), "");
		props.put("AzureClientSecret".toLowerCase(), "");
		props.put("AzureResourceGroup".toLowerCase(), "");
		props.put("AzureStorageAccount".toLowerCase(), "");
		props.put("AzureSubscriptionId".toLowerCase(), "");
		props.put("AzureTenant".toLowerCase(), "");
		props.put("AzureTenantId".toLowerCase(), "");
		props.put("AzureWorkspace".toLowerCase(), "");
		props.put("BatchSize".toLowerCase(), "0");
		props.put("BrowsableSchemas".toLowerCase(), "");
		props.put("CacheConnection".toLowerCase(), "");
		props.put("CacheDriver".toLowerCase(), "");
		props.put("CacheLocation".toLowerCase(), "%APPDATA%\\CData\\Databricks Data Provider");
		props.put("CacheMetadata".toLowerCase(), "false");
		props.put("CacheTolerance".toLowerCase(), "600");
		props.put("CallbackURL".toLowerCase(), "");
		props.put("Catalog".toLowerCase(), "hive_metastore");
		props.put("CloudStorageType".toLowerCase(), "DBFS");
		props.put("ConnectionLifeTime".toLowerCase(), "0");
		props.put("ConnectOnOpen".toLowerCase(), "false");
		props.put("Database".toLowerCase(), "");
		props.put("DescribeCommand".toLowerCase(), "DESCRIBE");
		props.put("DetectView".toLowerCase(), "True");
		props.put("FirewallPassword".toLowerCase(), "");
		props.put("FirewallPort".toLowerCase(), "0");
		props.put("FirewallServer".toLowerCase(), "");
		props.put("FirewallType".toLowerCase(), "NONE");
		props.put("FirewallUser".toLowerCase(), "");
		props.put("HTTPPath".toLowerCase(), "");
		props.put("InitiateOAuth".toLowerCase(), "OFF");
		props.put("Location".toLowerCase(), "%APPDATA%\\CData\\Databricks Data Provider\\Schema");
		props.put("Logfile".toLowerCase(), "");
		props.put("LogModules".toLowerCase(), "");
		props.put("MaxLogFileCount".toLowerCase(), "-1");
		props.put("MaxLogFileSize".toLowerCase(), "100MB");
		props.put("MaxRows".toLowerCase(), "-1");
		props.put("OAuthAccessToken".toLowerCase(), "");
		props.put("OAuthClientId".toLowerCase(), "");
		props.put("OAuthExpiresIn".toLowerCase(), "");
		props.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\CData\\Databricks Data Provider\\OAuthSettings.txt");
		props.put("OAuthTokenTimestamp".toLowerCase(), "");
		props.put("OAuthVerifier".toLowerCase(), "");
		props.put("Offline".toLowerCase(), "false");
		props.put("Other".toLowerCase(), "");
		props.put("PoolIdleTimeout".toLowerCase(), "60");
		props.put("PoolMaxSize".toLowerCase(), "100");
		props.put("PoolMinSize".toLowerCase(), "1");
		props.put("PoolWaitTime".toLowerCase(), "60");
		props.put("PrimaryKeyIdentifiers".toLowerCase(), "");
		props.put("ProtocolVersion".toLowerCase(), "8");
		props.put("ProxyAuthScheme".toLowerCase(), "BASIC");
		props.put("ProxyAutoDetect".toLowerCase(), "False");
		props.put("ProxyExceptions".toLowerCase(), "");
		props.put("ProxyPassword".toLowerCase(), "");
		props.put("ProxyPort".toLowerCase(), "80");
		props.put("ProxyServer".toLowerCase(), "");
		props.put("ProxySSLType".toLowerCase(), "AUTO");
		props.put("ProxyUser".toLowerCase(), "");
		props.put("PseudoColumns".toLowerCase(), "");
		props.put("QueryAllMetadata".toLowerCase(), "True");
		props.put("QueryPassthrough".toLowerCase(), "false");
		props.put("QueryTableDetails".toLowerCase(), "False");
		props.put("Readonly".toLowerCase(), "false");
		props.put("RTK".toLowerCase(), "");
		props.put("Server".toLowerCase(), "");
		props.put("ServerConfigurations".toLowerCase(), "");
		props.put("SSLClientCert".toLowerCase(), "");
		props.put("SSLClientCertPassword".toLowerCase(), "");
		props.put("SSLClientCertSubject".toLowerCase(), "*");
		props.put("SSLClientCertType".toLowerCase(), "USER");
		props.put("SSLServerCert".toLowerCase(), "");
		props.put("StoreTableInCloud".toLowerCase(), "False");
		props.put("Tables".toLowerCase(), "");
		props.put("Timeout".toLowerCase(), "60");
		props.put("Token".toLowerCase(), "");
		props.put("UseCloudFetch".toLowerCase(), "False");
		props.put("UseConnectionPooling".toLowerCase(), "False");
		props.put("UseDescTableQuery".toLowerCase(), "True");
		props.put("UseInsertSelectSyntax".toLowerCase(), "False");
		props.put("UseLegacyDataModel".toLowerCase(), "True");
		props.put("User".toLowerCase(), "");
		props.put("UserDefinedViews".toLowerCase(), "");
		props.put("UseUploadApi".toLowerCase(), "False");
		props.put("Verbosity".toLowerCase(), "1");
		props.put("Views".toLowerCase(), "");
		Hashtable connectionProps = ConnectionStringParser.parse(connectionString);
		for (Enumeration propNames = connectionProps.keys(); propNames.hasMoreElements();)
		{
			String name = (String)propNames.nextElement();
			String value = (String) connectionProps.get(name);
			// Example: a caller's "Timeout=30" arrives as key "Timeout", is stored as "timeout",
			// and replaces "60". A caller's "Catalog=" stores "", which drops
			// catalog=hive_metastore from the output.
			props.put(name.toLowerCase(), value);
		}
		// Hashtable enumeration does not follow insertion order, so the order of pairs in the
		// result is not fixed. Readers must look values up by name, not by position.
		for (Enumeration propNames = props.keys(); propNames.hasMoreElements();)
		{
			String name = (String)propNames.nextElement();
			String value = (String) props.get(name);
			// Null and empty values are skipped before the separator is written, so the result has
			// no empty pairs and no leading or trailing ';'.
			if (null == value || 0 == value.length())
				continue;
			if (sb.length() > 0)
				sb.append(";");
			// A value holding ';' or '=', or starting with a quote, is double-quoted with its quotes
			// doubled, as ConnectionStringParser reads it back. Example output:
			// "timeout=60;catalog=hive_metastore;token=\"a;b\"".
			if (value.matches("(?s)[\"'].*|.*[;=].*"))
				value = "\"" + value.replace("\"", "\"\"") + "\"";
			// Names are emitted lowercased, whatever case the caller used.
			sb.append(name).append("=").append(value);
		}
		return sb.toString();
	}
}
