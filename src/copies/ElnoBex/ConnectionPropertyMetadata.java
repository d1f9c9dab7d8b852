/*
 * Supplies a fixed table of connection property descriptions as one flat String array through the
 * ConnectionPropertyProvider interface. The table is built on the first call to
 * getPropertyMetadata and kept in an instance field. That same array is handed back on every later
 * call to the same object. Each property takes a fixed run of consecutive slots, so a consumer
 * finds a field by arithmetic on the index rather than by looking it up by name. The shared
 * INSTANCE field gives callers one common object, and with it one cached table.
 */
package ElnoBex;

/**
 * Static description of the connection properties. Every property takes 19
 * consecutive entries, starting with its name, display name and type.
 */
class ConnectionPropertyMetadata implements ConnectionPropertyProvider {
	/**
	 * Shared object that callers can use instead of constructing their own. The cache lives in an
	 * instance field, so all code that goes through INSTANCE shares one built array. Any
	 * separately constructed object builds and keeps its own array on its first call.
	 */
	public static ConnectionPropertyMetadata INSTANCE = new ConnectionPropertyMetadata();

  /**
   * Holds the table once it is built and stays null until the first getPropertyMetadata call on
   * this object. Every slot is a String, even in int and boolean records. Several of those records
   * have an empty default, such as FetchSize and ConvertDatetimeToGMT, so a reader that parses
   * offset 3 must accept an empty string. Boolean defaults appear as "True", "true", "False" and
   * "false", so any comparison of them must ignore case to treat the variants alike.
   */
  private String[] propertyCache;

  /**
   * Returns the property table, building it only when no earlier call on this object has done so.
   * The result is a flat array read in strides of 19: record r starts at index r * 19, and field k
   * of that record sits at r * 19 + k. For example, the second record, ApplicationName, starts at
   * 19, and its type "String" is at 21. The third, AsyncQueryTimeout, starts at 38, and its
   * default "300" is at 41. Callers receive the cached array itself, so writing into it changes
   * what every later call on the same object returns.
   */
  @Override
  public String[] getPropertyMetadata() {
  	// A null field means the table has not been built on this object yet. No code here sets it
  	// back to null after it is assigned, so each call after the first takes the early return below
  	// and skips rebuilding the literal.
  	if (propertyCache != null) {
      // Hands back the same array object built by the first call, so every caller that shares this
      // instance reads one table.
      return propertyCache;
    }
    // Each record keeps one field layout. Offset 0 is the property name, repeated at offset 15.
    // Offset 3 is the default value as text. Offset 4, when not empty, is a comma-separated list
    // of choices, and each list here includes its record's default, as AuthScheme does with
    // PersonalAccessToken. Offset 8 is "true" in the records up to Views and "false" from
    // OAuthAccessToken onward. Offset 13, when set, has the form Name=value,value, such as
    // AuthScheme=AzureServicePrincipal. Inserting or dropping a single slot in any record shifts
    // every record after it out of step with the 19-slot stride.
    propertyCache = new String[] {
    "AllowPreparedStatement", "Allow Prepared Statement", "boolean", "True", "","Prepare a query statement before its execution.", "false", "", "true", "", "1", "99", "", "", "", "AllowPreparedStatement", "", "", "", 
            
    "ApplicationName", "Application Name", "String", "", "","The application name connection string property expresses the HTTP User-Agent.", "false", "", "true", "", "", "99", "", "", "", "ApplicationName", "", "", "", 
            
    "AsyncQueryTimeout", "Async Query Timeout", "int", "300", "","The timeout for asynchronous requests issued by the provider to download large result sets.", "false", "", "true", "", "", "99", "", "", "", "AsyncQueryTimeout", "", "", "", 
            
    "AuthScheme", "Auth Scheme", "String", "PersonalAccessToken", "PersonalAccessToken,Basic,AzureServicePrincipal,AzureAD","The authentication scheme used. Accepted entries are PersonalAccessToken, AzureServicePrincipal.", "false", "Authentication", "true", "", "1", "1", "", "", "", "AuthScheme", "RequiredBasic", "", "", 
            
    "AutoCache", "Auto Cache", "boolean", "false", "","Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .", "false", "Caching", "true", "", "1", "40", "", "", "", "AutoCache", "", "", "", 
            
    "AWSAccessKey", "AWS Access Key", "String", "", "","Your AWS account access key. This value is accessible from your AWS security credentials page.", "false", "AWS Authentication", "true", "SENSITIVE", "5", "3", "", "", "", "AWSAccessKey", "", "", "", 
            
    "AWSRegion", "AWS Region", "String", "NORTHERNVIRGINIA", "OHIO,NORTHERNVIRGINIA,NORTHERNCALIFORNIA,OREGON,CAPETOWN,HONGKONG,JAKARTA,MUMBAI,OSAKA,SEOUL,SINGAPORE,SYDNEY,TOKYO,CENTRAL,BEIJING,NINGXIA,FRANKFURT,IRELAND,LONDON,MILAN,PARIS,STOCKHOLM,ZURICH,BAHRAIN,UAE,SAOPAULO,GOVCLOUDEAST,GOVCLOUDWEST","The hosting region for your Amazon Web Services.", "false", "AWS Authentication", "true", "", "20", "3", "", "", "", "AWSRegion", "", "", "", 
            
    "AWSS3Bucket", "AWSS3 Bucket", "String", "", "","The name of your AWS S3 bucket.", "false", "AWS Authentication", "true", "", "60", "3", "", "", "", "AWSS3Bucket", "", "", "", 
            
    "AWSSecretKey", "AWS Secret Key", "String", "", "","Your AWS account secret key. This value is accessible from your AWS security credentials page.", "false", "AWS Authentication", "true", "SENSITIVE", "6", "3", "", "", "", "AWSSecretKey", "", "", "", 
            
    "AzureAccessKey", "Azure Access Key", "String", "", "","The storage key associated with your Azure account.", "false", "Azure Authentication", "true", "SENSITIVE", "10", "4", "", "", "", "AzureAccessKey", "", "", "", 
            
    "AzureBlobContainer", "Azure Blob Container", "String", "", "","The name of your Azure Blob storage container.", "false", "Azure Authentication", "true", "", "35", "4", "", "", "", "AzureBlobContainer", "", "", "", 
            
    "AzureClientId", "Azure Client Id", "String", "", "","The application(client) id of your Microsoft Azure Active Directory application.", "false", "AzureServicePrincipal Authentication", "true", "", "12", "6", "AuthScheme=AzureServicePrincipal", "", "", "AzureClientId", "RequiredBasic", "", "", 
            
    "AzureClientSecret", "Azure Client Secret", "String", "", "","The application(client) secret of your Microsoft Azure Active Directory application.", "false", "AzureServicePrincipal Authentication", "true", "SENSITIVE", "13", "6", "AuthScheme=AzureServicePrincipal", "", "", "AzureClientSecret", "RequiredBasic", "", "", 
            
    "AzureResourceGroup", "Azure Resource Group", "String", "", "","The Resource Group name of your Azure Databricks Service Workspace.", "false", "AzureServicePrincipal Authentication", "true", "", "15", "6", "AuthScheme=AzureServicePrincipal", "", "", "AzureResourceGroup", "RequiredBasic", "", "", 
            
    "AzureStorageAccount", "Azure Storage Account", "String", "", "","The name of your Azure storage account.", "false", "Azure Authentication", "true", "", "5", "4", "", "", "", "AzureStorageAccount", "", "", "", 
            
    "AzureSubscriptionId", "Azure Subscription Id", "String", "", "","The Subscription id of your Azure Databricks Service Workspace.", "false", "AzureServicePrincipal Authentication", "true", "", "14", "6", "AuthScheme=AzureServicePrincipal", "", "", "AzureSubscriptionId", "RequiredBasic", "", "", 
            
    "AzureTenant", "Azure Tenant", "String", "", "","The Microsoft Online tenant being used to access data. If not specified, your default tenant is used.", "true", "Azure Authentication", "true", "", "20", "4", "AuthScheme=AzureAD", "", "", "AzureTenant", "RequiredBasic", "", "", 
            
    "AzureTenantId", "Azure Tenant Id", "String", "", "","The Tenant id of your Microsoft Azure Active Directory.", "false", "AzureServicePrincipal Authentication", "true", "", "11", "6", "AuthScheme=AzureServicePrincipal", "", "", "AzureTenantId", "RequiredBasic", "", "", 
            
    "AzureWorkspace", "Azure Workspace", "String", "", "","The name of your Azure Databricks Service Workspace.", "false", "AzureServicePrincipal Authentication", "true", "", "16", "6", "AuthScheme=AzureServicePrincipal", "", "", "AzureWorkspace", "RequiredBasic", "", "", 
            
    "BrowsableSchemas", "Browsable Schemas", "String", "", "","This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.", "false", "Schema", "true", "", "2", "35", "", "", "", "BrowsableSchemas", "", "", "", 
            
    "CacheConnection", "Cache Connection", "String", "", "","The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.", "false", "Caching", "true", "", "5", "40", "", "", "", "CacheConnection", "", "", "", 
            
    "CacheDriver", "Cache Driver", "String", "", "","The database driver used to cache data.", "false", "Caching", "true", "", "3", "40", "", "", "", "CacheDriver", "", "", "", 
            
    "CacheLocation", "Cache Location", "String", "%APPDATA%\\ExampleSoft\\Databricks Data Provider", "","Specifies the path to the cache when caching to a file.", "false", "Caching", "true", "", "10", "40", "", "", "FOLDERSELECTOR", "CacheLocation", "", "", "", 
            
    "CacheMetadata", "Cache Metadata", "boolean", "false", "","This property determines whether or not to cache the table metadata to a file store.", "false", "Caching", "true", "", "20", "40", "", "", "", "CacheMetadata", "", "", "", 
            
    "CacheProvider", "Cache Provider", "String", "", "","The name of the provider to be used to cache data.", "false", "Caching", "true", "", "2", "40", "", "", "", "CacheProvider", "", "", "", 
            
    "CacheTolerance", "Cache Tolerance", "int", "600", "","The tolerance for stale data in the cache specified in seconds when using AutoCache .", "false", "Caching", "true", "", "15", "40", "", "", "", "CacheTolerance", "", "", "", 
            
    "CallbackURL", "Callback URL", "String", "", "","The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.", "false", "OAuth", "true", "", "15", "10", "AuthScheme=AzureAD", "", "", "CallbackURL", "RequiredBasic", "", "", 
            
    "Catalog", "Catalog", "String", "hive_metastore", "","The default catalog name.", "false", "Schema", "true", "", "5", "35", "", "", "", "Catalog", "", "", "", 
            
    "CloudStorageType", "Cloud Storage Type", "String", "DBFS", "DBFS,Azure Blob storage,AWS S3","Determine which cloud storage service will be used.", "false", "Databricks", "true", "", "2", "50", "", "", "", "CloudStorageType", "", "", "", 
            
    "Database", "Database", "String", "", "","The name of the Databricks database.", "false", "Authentication", "true", "", "10", "1", "", "", "", "Database", "UnRequiredBasic", "", "", 
            
    "DescribeCommand", "Describe Command", "String", "DESCRIBE", "DESCRIBE,DESC","The describe command used to communicate with the Hive server. Accepted entries are DESCRIBE and DESC.", "false", "", "true", "", "", "99", "", "", "", "DescribeCommand", "", "", "", 
            
    "DetectView", "Detect View", "boolean", "True", "","Specifies whether to use DESCRIBE FORMATTED ... to detect the specified table is view or not.", "false", "", "true", "", "", "99", "", "", "", "DetectView", "", "", "", 
            
    "FirewallPassword", "Firewall Password", "String", "", "","A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "5", "25", "", "", "", "FirewallPassword", "", "", "", 
            
    "FirewallPort", "Firewall Port", "int", "0", "","The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "3", "25", "", "", "", "FirewallPort", "", "", "", 
            
    "FirewallServer", "Firewall Server", "String", "", "","The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "25", "", "", "", "FirewallServer", "", "", "", 
            
    "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5","The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "25", "", "", "", "FirewallType", "", "", "", 
            
    "FirewallUser", "Firewall User", "String", "", "","The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "4", "25", "", "", "", "FirewallUser", "", "", "", 
            
    "HTTPPath", "HTTP Path", "String", "", "","The path component of the URL endpoint.", "true", "Authentication", "true", "", "11", "1", "", "", "", "HTTPPath", "RequiredBasic", "sql/protocolv1/o/123456789/1234-123456-1ab2cdef", "", 
            
    "InitiateOAuth", "Initiate OAuth", "String", "OFF", "OFF,GETANDREFRESH,REFRESH","Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.", "false", "OAuth", "true", "", "1", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "", "", "InitiateOAuth", "", "", "", 
            
    "Location", "Location", "String", "%APPDATA%\\ExampleSoft\\Databricks Data Provider\\Schema", "","A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "", "1", "35", "", "", "DEFAULT FOLDERSELECTOR", "Location", "", "", "", 
            
    "Logfile", "Logfile", "String", "", "","A filepath which designates the name and location of the log file.", "false", "Logging", "true", "", "1", "30", "", "", "FILESELECTOR", "Logfile", "", "", "", 
            
    "LogModules", "Log Modules", "String", "", "","Core modules to be included in the log file.", "false", "Logging", "true", "", "6", "30", "", "", "", "LogModules", "", "", "", 
            
    "MaxLogFileCount", "Max Log File Count", "int", "-1", "","A string specifying the maximum file count of log files.", "false", "Logging", "true", "", "11", "30", "", "", "", "MaxLogFileCount", "", "", "", 
            
    "MaxLogFileSize", "Max Log File Size", "String", "100MB", "","A string specifying the maximum size in bytes for a log file (for example, 10 MB).", "false", "Logging", "true", "", "10", "30", "", "", "", "MaxLogFileSize", "", "", "", 
            
    "MaxRows", "Max Rows", "int", "-1", "","Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.", "false", "", "true", "", "", "99", "", "", "", "MaxRows", "", "", "", 
            
    "OAuthClientId", "OAuth Client Id", "String", "", "","The client Id assigned when you register your application with an OAuth authorization server.", "false", "OAuth", "true", "", "3", "10", "AuthScheme=AzureAD", "", "OAUTHFIELD UNREQUIREDJITTERBIT", "OAuthClientId", "RequiredBasic", "", "", 
            
    "OAuthSettingsLocation", "OAuth Settings Location", "String", "%APPDATA%\\ExampleSoft\\Databricks Data Provider\\OAuthSettings.txt", "","The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.", "false", "OAuth", "true", "", "10", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "", "FILESELECTOR", "OAuthSettingsLocation", "", "", "", 
            
    "OAuthVerifier", "OAuth Verifier", "String", "", "","The verifier code returned from the OAuth authorization URL.", "false", "OAuth", "true", "SENSITIVE", "30", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "", "", "OAuthVerifier", "", "", "false", 
            
    "Offline", "Offline", "boolean", "false", "","Use offline mode to get the data from the cache instead of the live source.", "false", "Caching", "true", "", "16", "40", "", "", "", "Offline", "", "", "", 
            
    "Other", "Other", "String", "", "","These hidden properties are used only in specific use cases.", "false", "", "true", "", "", "99", "", "", "", "Other", "", "", "", 
            
    "PrimaryKeyIdentifiers", "Primary Key Identifiers", "String", "", "","Set this property to define primary keys.", "false", "Schema", "true", "", "7", "35", "", "", "", "PrimaryKeyIdentifiers", "", "", "", 
            
    "ProtocolVersion", "Protocol Version", "String", "8", "1,2,3,4,5,6,7,8","The Protocol Version used to authenticate with Databricks.", "false", "Authentication", "true", "", "7", "1", "", "", "", "ProtocolVersion", "", "", "", 
            
    "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY","The authentication type to use to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "4", "26", "", "", "", "ProxyAuthScheme", "", "", "", 
            
    "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "True", "","This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", "false", "Proxy", "true", "", "1", "26", "", "", "", "ProxyAutoDetect", "", "", "", 
            
    "ProxyExceptions", "Proxy Exceptions", "String", "", "","A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .", "false", "Proxy", "true", "", "10", "26", "", "", "", "ProxyExceptions", "", "", "", 
            
    "ProxyPassword", "Proxy Password", "String", "", "","A password to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "PASSWORD", "6", "26", "", "", "", "ProxyPassword", "", "", "", 
            
    "ProxyPort", "Proxy Port", "int", "80", "","The TCP port the ProxyServer proxy is running on.", "false", "Proxy", "true", "", "3", "26", "", "", "", "ProxyPort", "", "", "", 
            
    "ProxyServer", "Proxy Server", "String", "", "","The hostname or IP address of a proxy to route HTTP traffic through.", "false", "Proxy", "true", "", "2", "26", "", "", "", "ProxyServer", "", "", "", 
            
    "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL","The SSL type to use when connecting to the ProxyServer proxy.", "false", "Proxy", "true", "", "7", "26", "", "", "", "ProxySSLType", "", "", "", 
            
    "ProxyUser", "Proxy User", "String", "", "","A user name to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "5", "26", "", "", "", "ProxyUser", "", "", "", 
            
    "PseudoColumns", "Pseudo Columns", "String", "", "","This property indicates whether or not to include pseudo columns as columns to the table.", "false", "", "true", "", "", "99", "", "", "", "PseudoColumns", "", "", "", 
            
    "QueryAllMetadata", "Query All Metadata", "boolean", "True", "","This option specifies whether to query all catalogs and schemas/databases or only the default catalog and schema/database if catalog and schema parameters are not specified when querying metadata. The defualt catalog is specified by the property Catalog . The defualt schema/database is specified by the property Database .", "false", "Databricks", "true", "", "10", "50", "", "", "", "QueryAllMetadata", "", "", "", 
            
    "QueryPassthrough", "Query Passthrough", "boolean", "false", "","This option passes the query to the Databricks server as is.", "false", "", "true", "", "", "99", "", "", "", "QueryPassthrough", "", "", "", 
            
    "QueryTableDetails", "Query Table Details", "boolean", "False", "","Specifies whether to use DESCRIBE FORMATTED ... to query detailed table information. If set to True, the query runs for a long time.", "false", "Databricks", "true", "", "4", "50", "", "", "", "QueryTableDetails", "", "", "", 
            
    "Readonly", "Readonly", "boolean", "false", "","You can use this property to enforce read-only access to Databricks from the provider.", "false", "", "true", "", "", "99", "", "", "", "Readonly", "", "", "", 
            
    "RTK", "RTK", "String", "", "","The runtime key used for licensing.", "false", "", "true", "", "", "99", "", "", "", "RTK", "", "", "", 
            
    "Server", "Server", "String", "", "","The host name or IP address of the server hosting the Databricks database.", "true", "Authentication", "true", "", "2", "1", "", "", "", "Server", "RequiredBasic", "acme.cloud.databricks.com", "", 
            
    "ServerConfigurations", "Server Configurations", "String", "", "","A name-value list of server configuration variables to override the server defaults.", "false", "", "true", "", "", "99", "", "", "", "ServerConfigurations", "", "", "", 
            
    "SSLClientCert", "SSL Client Cert", "String", "", "","The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).", "false", "SSL", "true", "SENSITIVE", "1", "20", "", "", "MULTILINE", "SSLClientCert", "", "", "", 
            
    "SSLClientCertPassword", "SSL Client Cert Password", "String", "", "","The password for the TLS/SSL client certificate.", "false", "SSL", "true", "PASSWORD", "3", "20", "", "", "", "SSLClientCertPassword", "", "", "", 
            
    "SSLClientCertSubject", "SSL Client Cert Subject", "String", "*", "","The subject of the TLS/SSL client certificate.", "false", "SSL", "true", "", "4", "20", "", "", "", "SSLClientCertSubject", "", "", "", 
            
    "SSLClientCertType", "SSL Client Cert Type", "String", "USER", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB","The type of key store containing the TLS/SSL client certificate.", "false", "SSL", "true", "", "2", "20", "", "", "", "SSLClientCertType", "", "", "", 
            
    "SSLServerCert", "SSL Server Cert", "String", "", "","The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "SENSITIVE", "11", "20", "", "", "MULTILINE", "SSLServerCert", "", "", "", 
            
    "StoreTableInCloud", "Store Table In Cloud", "boolean", "False", "","This option specifies whether Databricks server will create and save tables in cloud storage.", "false", "Databricks", "true", "", "3", "50", "", "", "", "StoreTableInCloud", "", "", "", 
            
    "Tables", "Tables", "String", "", "","This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "", "3", "35", "", "", "", "Tables", "", "", "", 
            
    "Timeout", "Timeout", "int", "60", "","The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "", "", "99", "", "", "ASTERIABASIC", "Timeout", "", "", "", 
            
    "Token", "Token", "String", "", "","The token used to access the Databricks server.", "true", "Authentication", "true", "SENSITIVE", "20", "1", "AuthScheme=PersonalAccessToken,Basic", "", "", "Token", "RequiredBasic", "", "", 
            
    "UseCloudFetch", "Use Cloud Fetch", "boolean", "False", "","This option specifies whether to use CloudWatch to improve query efficiency when the data volume of the table is large.", "false", "Databricks", "true", "", "7", "50", "", "", "", "UseCloudFetch", "", "", "", 
            
    "UseDescTableQuery", "Use Desc Table Query", "boolean", "True", "","This option specifies whether the columns will be retrieved using a DESC TABLE query or the GetColumns Thrift API.The GetColumns Thrift API works for the Apache Spark 3.0.0 or later.", "false", "", "true", "", "", "99", "", "", "", "UseDescTableQuery", "", "", "", 
            
    "UseInsertSelectSyntax", "Use Insert Select Syntax", "boolean", "False", "","Specifies whether to use an INSERT INTO SELECT statement.", "false", "", "true", "", "", "99", "", "", "", "UseInsertSelectSyntax", "", "", "", 
            
    "UseLegacyDataModel", "Use Legacy Data Model", "boolean", "True", "","This option specifies whether to support Unity Catalog.", "false", "Databricks", "true", "", "8", "50", "", "", "", "UseLegacyDataModel", "", "", "", 
            
    "User", "User", "String", "", "","The username used to authenticate with Databricks.", "false", "Authentication", "true", "", "5", "1", "AuthScheme=Basic", "", "", "User", "RequiredBasic", "", "", 
            
    "UserDefinedViews", "User Defined Views", "String", "", "","A filepath pointing to the JSON configuration file containing your custom views.", "false", "", "true", "", "", "", "", "", "", "UserDefinedViews", "", "", "", 
            
    "UseUploadApi", "Use Upload Api", "boolean", "False", "","This option specifies whether the Databricks Upload API will be used when executing Bulk INSERT operations.", "false", "Databricks", "true", "", "5", "50", "", "", "", "UseUploadApi", "", "", "", 
            
    "Verbosity", "Verbosity", "String", "1", "","The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "", "5", "30", "", "", "", "Verbosity", "", "", "", 
            
    "Views", "Views", "String", "", "","Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "", "4", "35", "", "", "", "Views", "", "", "", 
            
    "OAuthAccessToken", "OAuth Access Token", "String","","","", "false", "OAuth", "false", "SENSITIVE", "5", "10", "InitiateOAuth=REFRESH,OFF", "true", "OAUTHREQ UNREQUIREDJITTERBIT", "OAuthAccessToken", "", "", "false", 
            
    "OAuthExpiresIn", "OAuth Expires In", "String","","","", "false", "OAuth", "false", "", "37", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "true", "UNREQUIREDJITTERBIT", "OAuthExpiresIn", "", "", "false", 
            
    "OAuthTokenTimestamp", "OAuth Token Timestamp", "String","","","", "false", "OAuth", "false", "", "40", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "true", "UNREQUIREDJITTERBIT", "OAuthTokenTimestamp", "", "", "", 
            
    "AllowLoadLocalInfile", "Allow Load Local Infile", "String","","","", "false", "", "false", "", "", "", "", "", "", "AllowLoadLocalInfile", "", "", "", 
            
    "AllowLocalInfile", "Allow Local Infile", "String","","","", "false", "", "false", "", "", "", "", "", "", "AllowLocalInfile", "", "", "", 
            
    "AllowNormalizeBitAsBool", "Allow Normalize Bit As Bool", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "AllowNormalizeBitAsBool", "", "", "", 
            
    "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "AllowReadOnlyColumnsInUpdate", "", "", "", 
            
    "AppendZeroSuffixToDecimal", "Append Zero Suffix To Decimal", "boolean","True","","", "false", "", "false", "", "", "", "", "", "", "AppendZeroSuffixToDecimal", "", "", "", 
            
    "BooleanAsBit", "Boolean As Bit", "boolean","True","","", "false", "", "false", "", "", "", "", "", "", "BooleanAsBit", "", "", "", 
            
    "BooleanColumnSize", "Boolean Column Size", "String","","","", "false", "", "false", "", "", "", "", "", "", "BooleanColumnSize", "", "", "", 
            
    "CacheCommandTimeout", "Cache Command Timeout", "String","300","","", "false", "Caching", "false", "", "50", "40", "", "", "", "CacheCommandTimeout", "", "", "", 
            
    "CacheDbHasPoolingEnabled", "Cache Db Has Pooling Enabled", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "CacheDbHasPoolingEnabled", "", "", "", 
            
    "CacheOptions", "Cache Options", "String","","","", "false", "Caching", "false", "", "53", "40", "", "", "", "CacheOptions", "", "", "", 
            
    "CacheSchema", "Cache Schema", "String","","","", "false", "Caching", "false", "", "25", "40", "", "", "", "CacheSchema", "", "", "", 
            
    "CacheStatusConnection", "Cache Status Connection", "String","","","", "false", "Caching", "false", "", "54", "40", "", "", "", "CacheStatusConnection", "", "", "", 
            
    "CacheStatusProvider", "Cache Status Provider", "String","","","", "false", "Caching", "false", "", "55", "40", "", "", "", "CacheStatusProvider", "", "", "", 
            
    "CacheTransactionSize", "Cache Transaction Size", "String","","","", "false", "Caching", "false", "", "56", "40", "", "", "", "CacheTransactionSize", "", "", "", 
            
    "Charset", "Charset", "String","","","", "false", "", "false", "", "", "", "", "", "", "Charset", "", "", "", 
            
    "CheckPromptMode", "Check Prompt Mode", "boolean","True","","", "false", "", "false", "", "", "", "", "", "", "CheckPromptMode", "", "", "", 
            
    "Class", "Class", "String","","","", "false", "", "false", "", "", "", "", "", "", "Class", "", "", "", 
            
    "ClientCulture", "Client Culture", "String","","","", "false", "", "false", "", "", "", "", "", "", "ClientCulture", "", "", "", 
            
    "ConnectRetryWaitTime", "Connect Retry Wait Time", "String","-1","","", "false", "", "false", "", "9", "50", "", "", "", "ConnectRetryWaitTime", "", "", "", 
            
    "ConnectTimeout", "Connect Timeout", "String","","","", "false", "", "false", "", "", "", "", "", "", "ConnectTimeout", "", "", "", 
            
    "ContentBidiFormatStr", "Content Bidi Format Str", "String","","","", "false", "", "false", "", "", "", "", "", "", "ContentBidiFormatStr", "", "", "", 
            
    "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "ConvertDatetimeToGMT", "", "", "", 
            
    "Culture", "Culture", "String","","","", "false", "", "false", "", "", "", "", "", "", "Culture", "", "", "", 
            
    "CustomizedDefaultCatalogName", "Customized Default Catalog Name", "String","","","", "false", "", "false", "", "", "", "", "", "", "CustomizedDefaultCatalogName", "", "", "", 
            
    "CustomizedDefaultSchemaName", "Customized Default Schema Name", "String","","","", "false", "", "false", "", "", "", "", "", "", "CustomizedDefaultSchemaName", "", "", "", 
            
    "CustomizedLog", "Customized Log", "String","","","", "false", "", "false", "", "", "", "", "", "", "CustomizedLog", "", "", "", 
            
    "DateStringFormat", "Date String Format", "String","","","", "false", "", "false", "", "", "", "", "", "", "DateStringFormat", "", "", "", 
            
    "DateTimeStringFormat", "Date Time String Format", "String","","","", "false", "", "false", "", "", "", "", "", "", "DateTimeStringFormat", "", "", "", 
            
    "DbTable", "Db Table", "String","","","", "false", "Spark", "false", "", "1", "51", "", "", "", "DbTable", "", "", "", 
            
    "DefaultBinarySize", "Default Binary Size", "String","","","", "false", "", "false", "", "", "", "", "", "", "DefaultBinarySize", "", "", "", 
            
    "DefaultColumnSize", "Default Column Size", "String","","","", "false", "", "false", "", "", "", "", "", "", "DefaultColumnSize", "", "", "", 
            
    "DefaultDecimalPrecision", "Default Decimal Precision", "String","","","", "false", "", "false", "", "", "", "", "", "", "DefaultDecimalPrecision", "", "", "", 
            
    "DefaultDecimalScale", "Default Decimal Scale", "String","","","", "false", "", "false", "", "", "", "", "", "", "DefaultDecimalScale", "", "", "", 
            
    "DefaultLongVarcharColumnSize", "Default Long Varchar Column Size", "String","","","", "false", "", "false", "", "", "", "", "", "", "DefaultLongVarcharColumnSize", "", "", "", 
            
    "DefaultTimestampScale", "Default Timestamp Scale", "String","","","", "false", "", "false", "", "", "", "", "", "", "DefaultTimestampScale", "", "", "", 
            
    "DeleteDataOnDrop", "Delete Data On Drop", "boolean","True","","", "false", "Databricks", "false", "", "6", "50", "", "", "", "DeleteDataOnDrop", "", "", "", 
            
    "DisableTelemetry", "Disable Telemetry", "String","","","", "false", "", "false", "", "", "", "", "", "", "DisableTelemetry", "", "", "", 
            
    "Driver", "Driver", "String","","","", "false", "", "false", "", "", "", "", "", "", "Driver", "", "", "", 
            
    "DriverConfigOnly", "Driver Config Only", "String","","","", "false", "", "false", "", "", "", "", "", "", "DriverConfigOnly", "", "", "", 
            
    "EmptyDateValue", "Empty Date Value", "String","","","", "false", "", "false", "", "", "", "", "", "", "EmptyDateValue", "", "", "", 
            
    "EnabledScriptTypes", "Enabled Script Types", "String","","","", "false", "", "false", "", "", "99", "", "", "", "EnabledScriptTypes", "", "", "", 
            
    "EnableExecSpSchemaOnlyQuery", "Enable Exec Sp Schema Only Query", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "EnableExecSpSchemaOnlyQuery", "", "", "", 
            
    "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "EnableLooseCriteriaEvaluation", "", "", "", 
            
    "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "EnableMultipeSyncs", "", "", "", 
            
    "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "EnablePowerBICriteriaModifier", "", "", "", 
            
    "EncAlgo", "Enc Algo", "String","","","", "false", "", "false", "", "", "", "", "", "", "EncAlgo", "", "", "", 
            
    "EncIV", "Enc IV", "String","","","", "false", "", "false", "", "", "", "", "", "", "EncIV", "", "", "", 
            
    "EncKey", "Enc Key", "String","","","", "false", "", "false", "", "", "", "", "", "", "EncKey", "", "", "", 
            
    "EncKeyLen", "Enc Key Len", "String","","","", "false", "", "false", "", "", "", "", "", "", "EncKeyLen", "", "", "", 
            
    "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "boolean","False","","", "false", "", "false", "", "", "", "", "", "", "ExcludeEmbeddedSchemas", "", "", "", 
            
    "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "boolean","True","","", "false", "", "false", "", "", "", "", "", "", "ExecuteStoredProcForSchema", "", "", "", 
            
    "FailoverHosts", "Failover Hosts", "String","","","", "false", "", "false", "", "", "99", "", "", "", "FailoverHosts", "", "", "", 
            
    "FetchSize", "Fetch Size", "int","","","", "false", "Spark", "false", "", "3", "51", "", "", "", "FetchSize", "", "", "", 
            
    "HasDiscoveryFromZookeeper", "Has Discovery From Zookeeper", "boolean","False","","", "false", "", "false", "", "", "99", "", "", "", "HasDiscoveryFromZookeeper", "", "", "", 
            
    "HideConnectionStringInLog", "Hide Connection String In Log", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "HideConnectionStringInLog", "", "", "", 
            
    "HideCustomerDataInExceptions", "Hide Customer Data In Exceptions", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "HideCustomerDataInExceptions", "", "", "", 
            
    "HideProperties", "Hide Properties", "String","","","", "false", "", "false", "", "", "99", "", "", "", "HideProperties", "", "", "", 
            
    "IdentifierQuoteString", "Identifier Quote String", "String","","","", "false", "", "false", "", "", "", "", "", "", "IdentifierQuoteString", "", "", "", 
            
    "IgnoreTypeErrors", "Ignore Type Errors", "String","","","", "false", "", "false", "", "", "", "", "", "", "IgnoreTypeErrors", "", "", "", 
            
    "IgnoreTypes", "Ignore Types", "String","","","", "false", "", "false", "", "", "", "", "", "", "IgnoreTypes", "", "", "", 
            
    "IncludeSynonyms", "Include Synonyms", "String","","","", "false", "", "false", "", "", "", "", "", "", "IncludeSynonyms", "", "", "", 
            
    "InvariantDecimalString", "Invariant Decimal String", "boolean","False","","", "false", "", "false", "", "", "", "", "", "", "InvariantDecimalString", "", "", "", 
            
    "Jar", "Jar", "String","","","", "false", "", "false", "", "", "", "", "", "", "Jar", "", "", "", 
            
    "JavaTrustStorePassword", "Java Trust Store Password", "String","","","", "false", "", "false", "", "", "", "", "", "", "JavaTrustStorePassword", "", "", "", 
            
    "JavaTrustStorePath", "Java Trust Store Path", "String","","","", "false", "", "false", "", "", "", "", "", "", "JavaTrustStorePath", "", "", "", 
            
    "JavaTrustStoreProvider", "Java Trust Store Provider", "String","","","", "false", "", "false", "", "", "", "", "", "", "JavaTrustStoreProvider", "", "", "", 
            
    "JavaTrustStoreType", "Java Trust Store Type", "String","","","", "false", "", "false", "", "", "", "", "", "", "JavaTrustStoreType", "", "", "", 
            
    "JdbcDriverClassName", "Jdbc Driver Class Name", "String","","","", "false", "", "false", "", "", "", "", "", "", "JdbcDriverClassName", "", "", "", 
            
    "JdbcURL", "Jdbc URL", "String","","","", "false", "", "false", "", "", "", "", "", "", "JdbcURL", "", "", "", 
            
    "LogPrefix", "Log Prefix", "String","","","", "false", "Logging", "false", "", "20", "30", "", "", "", "LogPrefix", "", "", "", 
            
    "MaxBinarySize", "Max Binary Size", "String","","","", "false", "", "false", "", "", "", "", "", "", "MaxBinarySize", "", "", "", 
            
    "MaxKeyColumnSize", "Max Key Column Size", "String","","","", "false", "", "false", "", "", "", "", "", "", "MaxKeyColumnSize", "", "", "", 
            
    "MaxPrecision", "Max Precision", "String","","","", "false", "", "false", "", "", "", "", "", "", "MaxPrecision", "", "", "", 
            
    "MaxSQLLength", "Max SQL Length", "int","4194304","","", "false", "", "false", "", "", "99", "", "", "", "MaxSQLLength", "", "", "", 
            
    "MaxThreads", "Max Threads", "String","5","","", "false", "", "false", "", "", "", "", "", "", "MaxThreads", "", "", "", 
            
    "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String","","","", "false", "", "false", "", "", "", "", "", "", "MetadataBidiFormatStr", "", "", "", 
            
    "MinimumDateTime", "Minimum Date Time", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "MinimumDateTime", "", "", "", 
            
    "OAuthEncryptKey", "OAuth Encrypt Key", "String","","","", "false", "OAuth", "false", "SENSITIVE", "60", "10", "", "", "", "OAuthEncryptKey", "", "", "", 
            
    "OdaDriverClass", "Oda Driver Class", "String","","","", "false", "", "false", "", "", "", "", "", "", "OdaDriverClass", "", "", "", 
            
    "OdaJndiName", "Oda Jndi Name", "String","","","", "false", "", "false", "", "", "", "", "", "", "OdaJndiName", "", "", "", 
            
    "OdaPassword", "Oda Password", "String","","","", "false", "", "false", "PASSWORD", "", "", "", "", "", "OdaPassword", "", "", "", 
            
    "OdaPropertyConfigId", "Oda Property Config Id", "String","","","", "false", "", "false", "", "", "", "", "", "", "OdaPropertyConfigId", "", "", "", 
            
    "OdaURL", "Oda URL", "String","","","", "false", "", "false", "", "", "", "", "", "", "OdaURL", "", "", "", 
            
    "OdaUser", "Oda User", "String","","","", "false", "", "false", "", "", "", "", "", "", "OdaUser", "", "", "", 
            
    "OEMKey", "OEM Key", "String","","","", "false", "", "false", "SENSITIVE", "", "", "", "", "", "OEMKey", "", "", "", 
            
    "Password", "Password", "String","","","", "false", "", "false", "PASSWORD", "", "", "", "", "", "Password", "", "", "", 
            
    "PersonalAccessTokenExpiresIn", "Personal Access Token Expires In", "String","3600","","", "false", "Databricks", "false", "", "9", "50", "", "", "", "PersonalAccessTokenExpiresIn", "", "", "", 
            
    "PLI", "PLI", "String","","","", "false", "", "false", "SENSITIVE", "", "", "", "", "", "PLI", "", "", "", 
            
    "PreferredDateFormats", "Preferred Date Formats", "String","","","", "false", "", "false", "", "", "", "", "", "", "PreferredDateFormats", "", "", "", 
            
    "PreferredTimeFormats", "Preferred Time Formats", "String","","","", "false", "", "false", "", "", "", "", "", "", "PreferredTimeFormats", "", "", "", 
            
    "PreloadDataLocation", "Preload Data Location", "String","","","", "false", "", "false", "", "", "", "", "", "FILESELECTOR", "PreloadDataLocation", "", "", "", 
            
    "Prompt", "Prompt", "String","","","", "false", "", "false", "", "", "", "", "", "", "Prompt", "", "", "", 
            
    "ProviderPermissions", "Provider Permissions", "String","All","","", "false", "", "false", "", "", "", "", "", "", "ProviderPermissions", "", "", "", 
            
    "PWD", "PWD", "String","","","", "false", "", "false", "PASSWORD", "", "", "", "", "", "PWD", "", "", "", 
            
    "Query", "Query", "String","","","", "false", "Spark", "false", "", "2", "51", "", "", "", "Query", "", "", "", 
            
    "QueryCache", "Query Cache", "String","","","", "false", "Caching", "false", "", "57", "40", "", "", "", "QueryCache", "", "", "", 
            
    "RemarksReporting", "Remarks Reporting", "String","","","", "false", "", "false", "", "", "", "", "", "", "RemarksReporting", "", "", "", 
            
    "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "ReplaceInvalidDatesWithNull", "", "", "", 
            
    "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "ReplaceInvalidTypesWithNull", "", "", "", 
            
    "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean","false","","", "false", "Caching", "false", "", "58", "40", "", "", "", "ReplicateIgnoreDeletedErrors", "", "", "", 
            
    "ReplicateInterval", "Replicate Interval", "String","","","", "false", "Caching", "false", "", "59", "40", "", "", "", "ReplicateInterval", "", "", "", 
            
    "ReplicateStartDate", "Replicate Start Date", "String","","","", "false", "Caching", "false", "", "60", "40", "", "", "", "ReplicateStartDate", "", "", "", 
            
    "ReportMetadataExceptions", "Report Metadata Exceptions", "boolean","False","","", "false", "", "false", "", "", "", "", "", "", "ReportMetadataExceptions", "", "", "", 
            
    "ResultQueueSize", "Result Queue Size", "int","4","","", "false", "", "false", "", "", "99", "", "", "", "ResultQueueSize", "", "", "", 
            
    "ReturnCatalog", "Return Catalog", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "ReturnCatalog", "", "", "", 
            
    "ReturnSchema", "Return Schema", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "ReturnSchema", "", "", "", 
            
    "ReturnViewsAsTables", "Return Views As Tables", "String","","","", "false", "", "false", "", "", "", "", "", "", "ReturnViewsAsTables", "", "", "", 
            
    "SchemaCacheDuration", "Schema Cache Duration", "String","3600","","", "false", "", "false", "", "", "", "", "", "", "SchemaCacheDuration", "", "", "", 
            
    "Scope", "Scope", "String","","","", "false", "OAuth", "false", "", "16", "10", "AuthScheme=OAuth,OAuth2,OAuthJWT,AzureAD,AzureServicePrincipal,AzureServicePrincipalCert", "", "", "Scope", "", "", "", 
            
    "SelectMethod", "Select Method", "String","","","", "false", "", "false", "", "", "", "", "", "", "SelectMethod", "", "", "", 
            
    "SetBigStringTryClob", "Set Big String Try Clob", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "SetBigStringTryClob", "", "", "", 
            
    "SQLDBMSName", "SQLDBMS Name", "String","","","", "false", "", "false", "", "", "", "", "", "", "SQLDBMSName", "", "", "", 
            
    "SSLCert", "SSL Cert", "String","","","", "false", "", "false", "SENSITIVE", "", "", "", "", "MULTILINE", "SSLCert", "", "", "", 
            
    "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean","True","","", "false", "", "false", "", "", "", "", "", "", "SupportAccessLinkedMode", "", "", "", 
            
    "SupportEnhancedSQL", "Support Enhanced SQL", "boolean","true","","", "false", "", "false", "", "", "99", "", "", "", "SupportEnhancedSQL", "", "", "", 
            
    "SupportNativeDataType", "Support Native Data Type", "boolean","False","","", "false", "", "false", "", "", "", "", "", "", "SupportNativeDataType", "", "", "", 
            
    "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean","False","","", "false", "", "false", "", "", "", "", "", "", "SupportsCatalogsInTableDefinitions", "", "", "", 
            
    "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean","False","","", "false", "", "false", "", "", "", "", "", "", "SupportsSchemasInTableDefinitions", "", "", "", 
            
    "TestPooledConnection", "Test Pooled Connection", "boolean","false","","", "false", "", "false", "", "", "99", "", "", "", "TestPooledConnection", "", "", "", 
            
    "ThrowsKeyNotFound", "Throws Key Not Found", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "ThrowsKeyNotFound", "", "", "", 
            
    "TimeStringFormat", "Time String Format", "String","","","", "false", "", "false", "", "", "", "", "", "", "TimeStringFormat", "", "", "", 
            
    "TransactionAsBatch", "Transaction As Batch", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "TransactionAsBatch", "", "", "", 
            
    "UID", "UID", "String","","","", "false", "", "false", "", "", "", "", "", "", "UID", "", "", "", 
            
    "URL", "URL", "String","","","", "false", "Authentication", "false", "", "1", "1", "", "", "", "URL", "", "", "", 
            
    "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String","","","", "false", "", "false", "", "", "", "", "", "", "UseCacheInAccessLinkedMode", "", "", "", 
            
    "UseColumnLabelAsColumnName", "Use Column Label As Column Name", "boolean","false","","", "false", "", "false", "", "", "", "", "", "", "UseColumnLabelAsColumnName", "", "", "", 
            
    "UseInternalSecurityAPI", "Use Internal Security API", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "UseInternalSecurityAPI", "", "", "", 
            
    "UsePlatformSSLValidator", "Use Platform SSL Validator", "boolean","","","", "false", "", "false", "", "", "", "", "", "", "UsePlatformSSLValidator", "", "", "", 
            
    "UserAgent", "User Agent", "String","","","", "false", "", "false", "", "", "", "", "", "", "UserAgent", "", "", "", 
            
    "Username", "Username", "String","","","", "false", "", "false", "", "", "", "", "", "", "Username", "", "", "", 
            
    "UserViewsSchemaName", "User Views Schema Name", "String","","","", "false", "", "false", "", "", "", "", "", "", "UserViewsSchemaName", "", "", "", 
            
    "UseShowDatabasesQuery", "Use Show Databases Query", "boolean","False","","", "false", "", "false", "", "", "99", "", "", "", "UseShowDatabasesQuery", "", "", "", 
            
    "UseShowTablesQuery", "Use Show Tables Query", "boolean","False","","", "false", "", "false", "", "", "99", "", "", "", "UseShowTablesQuery", "", "", "", 
            
    "UseZookeeperDiscovery", "Use Zookeeper Discovery", "boolean","False","","", "false", "", "false", "", "", "99", "", "", "", "UseZookeeperDiscovery", "", "", "", 
            
    "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "boolean","False","","", "false", "", "false", "", "", "", "", "", "", "ValidateStoredProcedureParameters", "", "", "", 
            
    "WebServerTimeout", "Web Server Timeout", "int","120","","", "false", "OAuth", "false", "", "", "", "", "", "", "WebServerTimeout", "", "", "", 
            
    "ZookeeperNamespace", "Zookeeper Namespace", "String","","","", "false", "", "false", "", "", "99", "", "", "", "ZookeeperNamespace", "", "", "", 
            
    "ZookeeperTimeout", "Zookeeper Timeout", "int","40","","", "false", "", "false", "", "", "99", "", "", "", "ZookeeperTimeout", "", "", ""
    };
    // Reached only on the first call, where the freshly built array is both stored for later calls
    // and returned now, so the first caller holds the same object later callers get. Offset 9
    // holds "SENSITIVE" or "PASSWORD" in some records and is empty in others. Offsets 10 and 11
    // hold numbers written as text, such as "1" and "99", but either may be empty, as both are in
    // UserDefinedViews. Code that converts them must handle the empty case.
    return propertyCache;
  }
}
