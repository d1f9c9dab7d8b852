/*
 * Implements a java.sql.Driver for Databricks. A static block registers one instance with
 * DriverManager, acceptsURL decides which URLs it claims, and connect turns a URL plus caller
 * Properties into a DatabricksConnection. connect normalizes every property name and merges caller
 * Properties with either hard-coded defaults or the rows of a named ConfigRegistry cursor. Values
 * parsed from the URL tail then override both, and the finished table goes to ConnectionManager to
 * build a ProviderConnection. getPropertyInfo answers tool queries with name, value, description,
 * required flag and choices for each setting. The static runtimeKey, set through setRTK, is shared
 * by every instance and read by connect and getRTK, so it must be set before connect for it to
 * apply.
 */
package cdata.jdbc.databricks;

import ElnoBex.ConnectionStringParser;
import ElnoBex.ConfigRegistry;
import ElnoBex.ConnectionManager;
import ElnoBex.DriverBase;
import ElnoBex.JdbcUtils;
import ElnoBex.LicenseManager;
import ElnoBex.Localization;
import ElnoBex.LogCategory;
import ElnoBex.ProductInfo;
import ElnoBex.PropertyCursor;
import ElnoBex.ProviderConnection;
import ElnoBex.SettingKey;
import ElnoBex.SettingsStore;
import ElnoBex.StringUtils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * One instance is registered by the static block. Each connect call builds its own local tables,
 * so the only state shared between calls is the static runtimeKey and the registry-backed
 * urlPrefixes array.
 */
public class DatabricksDriver extends DriverBase implements Driver {
    /**
     * Refers to the same array object as ConfigRegistry.configNames, not a copy, so it holds
     * whatever the registry holds. Every loop over it in this class starts at index 1, so entry 0
     * never forms a named-config prefix. Entry i forms prefixes such as name +
     * ":jdbc:databricks:".
     */
    private static final String[] urlPrefixes = ConfigRegistry.configNames;
    /**
     * Holds the RTK value passed to setRTK and stays null until then. connect copies it into the
     * settings only when no non-empty rtk came from Properties, defaults or the URL. getRTK
     * returns it ahead of the LicenseManager lookup.
     */
    private static String runtimeKey;

    static {
        // Runs before registration, so the language is already set when DriverManager first holds
        // this driver.
        Localization.setLanguage("en");
        // Any exception from registration is caught and dropped, so loading the class does not
        // fail because of it; the driver is then simply not listed in DriverManager.
        try {
            DriverManager.registerDriver(new DatabricksDriver());
        } catch (Exception e) {
        }
    }

    /**
     * The body is empty. All one-time setup lives in the static block, which runs once per class
     * load rather than once per instance.
     */
    public DatabricksDriver() throws SQLException {
    }

    /**
     * Stores the value for every later connect call in this JVM. Passing null clears it, after
     * which connect no longer injects an rtk and getRTK falls back to LicenseManager.
     */
    public static void setRTK(String rtk) {
        runtimeKey = rtk;
    }

    public static String getRTK() throws Exception {
        // Reads the field once into a local, so the null test and the returned value come from the
        // same read.
        String rtk = runtimeKey;
        if (rtk == null) {
            // Reached only when setRTK was never called or was given null. The looked-up key is
            // returned but not stored in runtimeKey, so the lookup repeats on each such call.
            rtk = LicenseManager.getKey(15, new DatabricksDriver().getClass(), new int[1]);
        }
        // Callers never receive null: a missing key becomes the empty string.
        return rtk == null ? "" : rtk;
    }

    /**
     * Reports success only when LicenseManager.check returns 0; any other return value yields
     * false. Unchecked exceptions from check propagate, since nothing is caught here.
     */
    public static boolean checkRTK(String rtk) {
        if (LicenseManager.check(15, null, rtk) == 0) {
            return true;
        }
        return false;
    }

    public boolean acceptsURL(String url) throws SQLException {
        // The prefix-only system property is read on every call, with "false" as its default, and
        // parsed with Boolean.parseBoolean. Any value other than "true" (in any case) therefore
        // leaves the two-part jdbc:databricks: prefix accepted.
        boolean cdataOnly = Boolean.parseBoolean(StringUtils.getSystemProperty("cdata.jdbc.useCDataPrefixOnly", "false"));
        // A null or empty URL is declined here, before toLowerCase could be called on it.
        if (url == null || url.isEmpty()) {
            return false;
        }
        // Lowercasing makes every prefix test below case-insensitive. For example
        // "JDBC:DataBricks:Server=h" matches the two-part prefix.
        url = url.toLowerCase();
        // The three-part prefix is always accepted. The two-part prefix jdbc:databricks: is
        // accepted only while the prefix-only property is not true.
        if (url.startsWith("jdbc:cdata:databricks:") || (!cdataOnly && url.startsWith("jdbc:databricks:"))) {
            return true;
        }
        // Named-config forms accept both the two-part and three-part variants regardless of the
        // system property. For example, for entry i >= 1, name + ":jdbc:databricks:Server=h" is
        // claimed.
        for (int i = 1; i < urlPrefixes.length; i++) {
            if (url.startsWith(urlPrefixes[i] + ":jdbc:cdata:databricks:") || url.startsWith(urlPrefixes[i] + ":jdbc:databricks:")) {
                return true;
            }
        }
        // Every other scheme is declined with false, which lets DriverManager move on to other
        // drivers.
        return false;
    }

    public Connection connect(String url) throws SQLException {
        // Delegates with an empty Properties object, so only the URL tail and the defaults supply
        // settings.
        return connect(url, new Properties());
    }

    /**
     * Builds a fresh list on each call. Every name is already lowercase, with no spaces or
     * underscores, which is the form connect gives normalized keys. connect uses the list twice:
     * its names join the set handed to validateProperty, and each name is copied from caller
     * Properties into the settings with no default. These names therefore appear in the settings
     * only when the caller or the URL supplies them.
     */
    private static ArrayList<String> getKnownPropertyNames() {
        ArrayList<String> knownProperties = new ArrayList();
        knownProperties.add("allowloadlocalinfile");
        knownProperties.add("allowlocalinfile");
        knownProperties.add("allownormalizebitasbool");
        knownProperties.add("allowreadonlycolumnsinupdate");
        knownProperties.add("appendzerosuffixtodecimal");
        knownProperties.add("booleanasbit");
        knownProperties.add("booleancolumnsize");
        knownProperties.add("cachecommandtimeout");
        knownProperties.add("cachedbhaspoolingenabled");
        knownProperties.add("cacheoptions");
        knownProperties.add("cacheschema");
        knownProperties.add("cachestatusconnection");
        knownProperties.add("cachestatusprovider");
        knownProperties.add("cachetransactionsize");
        knownProperties.add("charset");
        knownProperties.add("checkpromptmode");
        knownProperties.add("class");
        knownProperties.add("clientculture");
        knownProperties.add("connectretrywaittime");
        knownProperties.add("connecttimeout");
        knownProperties.add("contentbidiformatstr");
        knownProperties.add("convertdatetimetogmt");
        knownProperties.add("culture");
        knownProperties.add("customizeddefaultcatalogname");
        knownProperties.add("customizeddefaultschemaname");
        knownProperties.add("customizedlog");
        knownProperties.add("datestringformat");
        knownProperties.add("datetimestringformat");
        knownProperties.add("dbtable");
        knownProperties.add("defaultbinarysize");
        knownProperties.add("defaultcolumnsize");
        knownProperties.add("defaultdecimalprecision");
        knownProperties.add("defaultdecimalscale");
        knownProperties.add("defaultlongvarcharcolumnsize");
        knownProperties.add("defaulttimestampscale");
        knownProperties.add("deletedataondrop");
        knownProperties.add("disabletelemetry");
        knownProperties.add("driver");
        knownProperties.add("driverconfigonly");
        knownProperties.add("emptydatevalue");
        knownProperties.add("enabledscripttypes");
        knownProperties.add("enableexecspschemaonlyquery");
        knownProperties.add("enableloosecriteriaevaluation");
        knownProperties.add("enablemultipesyncs");
        knownProperties.add("enablepowerbicriteriamodifier");
        knownProperties.add("encalgo");
        knownProperties.add("enciv");
        knownProperties.add("enckey");
        knownProperties.add("enckeylen");
        knownProperties.add("excludeembeddedschemas");
        knownProperties.add("executestoredprocforschema");
        knownProperties.add("failoverhosts");
        knownProperties.add("fetchsize");
        knownProperties.add("hasdiscoveryfromzookeeper");
        knownProperties.add("hideconnectionstringinlog");
        knownProperties.add("hidecustomerdatainexceptions");
        knownProperties.add("hideproperties");
        knownProperties.add("identifierquotestring");
        knownProperties.add("ignoretypeerrors");
        knownProperties.add("ignoretypes");
        knownProperties.add("includesynonyms");
        knownProperties.add("invariantdecimalstring");
        knownProperties.add("jar");
        knownProperties.add("javatruststorepassword");
        knownProperties.add("javatruststorepath");
        knownProperties.add("javatruststoreprovider");
        knownProperties.add("javatruststoretype");
        knownProperties.add("jdbcdriverclassname");
        knownProperties.add("jdbcurl");
        knownProperties.add("logprefix");
        knownProperties.add("maxbinarysize");
        knownProperties.add("maxkeycolumnsize");
        knownProperties.add("maxprecision");
        knownProperties.add("maxsqllength");
        knownProperties.add("maxthreads");
        knownProperties.add("metadatabidiformatstr");
        knownProperties.add("minimumdatetime");
        knownProperties.add("oauthencryptkey");
        knownProperties.add("odadriverclass");
        knownProperties.add("odajndiname");
        knownProperties.add("odapassword");
        knownProperties.add("odapropertyconfigid");
        knownProperties.add("odaurl");
        knownProperties.add("odauser");
        knownProperties.add("oemkey");
        knownProperties.add("password");
        knownProperties.add("personalaccesstokenexpiresin");
        knownProperties.add("pli");
        knownProperties.add("preferreddateformats");
        knownProperties.add("preferredtimeformats");
        knownProperties.add("preloaddatalocation");
        knownProperties.add("prompt");
        knownProperties.add("providerpermissions");
        knownProperties.add("pwd");
        knownProperties.add("query");
        knownProperties.add("querycache");
        knownProperties.add("remarksreporting");
        knownProperties.add("replaceinvaliddateswithnull");
        knownProperties.add("replaceinvalidtypeswithnull");
        knownProperties.add("replicateignoredeletederrors");
        knownProperties.add("replicateinterval");
        knownProperties.add("replicatestartdate");
        knownProperties.add("reportmetadataexceptions");
        knownProperties.add("resultqueuesize");
        knownProperties.add("returncatalog");
        knownProperties.add("returnschema");
        knownProperties.add("returnviewsastables");
        knownProperties.add("schemacacheduration");
        knownProperties.add("scope");
        knownProperties.add("selectmethod");
        knownProperties.add("setbigstringtryclob");
        knownProperties.add("sqldbmsname");
        knownProperties.add("sslcert");
        knownProperties.add("supportaccesslinkedmode");
        knownProperties.add("supportenhancedsql");
        knownProperties.add("supportnativedatatype");
        knownProperties.add("supportscatalogsintabledefinitions");
        knownProperties.add("supportsschemasintabledefinitions");
        knownProperties.add("testpooledconnection");
        knownProperties.add("throwskeynotfound");
        knownProperties.add("timestringformat");
        knownProperties.add("transactionasbatch");
        knownProperties.add("uid");
        knownProperties.add("url");
        knownProperties.add("usecacheinaccesslinkedmode");
        knownProperties.add("usecolumnlabelascolumnname");
        knownProperties.add("useinternalsecurityapi");
        knownProperties.add("useplatformsslvalidator");
        knownProperties.add("useragent");
        knownProperties.add("username");
        knownProperties.add("userviewsschemaname");
        knownProperties.add("useshowdatabasesquery");
        knownProperties.add("useshowtablesquery");
        knownProperties.add("usezookeeperdiscovery");
        knownProperties.add("validatestoredprocedureparameters");
        knownProperties.add("webservertimeout");
        knownProperties.add("zookeepernamespace");
        knownProperties.add("zookeepertimeout");
        return knownProperties;
    }

    /**
     * Returns null for URLs that acceptsURL declines, following the JDBC rule that a driver yields
     * null for URLs it does not handle. Otherwise settings are layered so that URL values beat
     * caller Properties, and caller Properties beat defaults (hard-coded, or taken from a named
     * config cursor). Every layer writes under the same normalized lowercase key.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Stays null unless the URL uses a named-config prefix. A non-null cursor later selects
        // registry rows instead of the hard-coded defaults.
        PropertyCursor config = null;
        // Holds the lowercase names accepted as property keys; it is handed to validateProperty
        // for each key from Properties and from the URL. It contains these explicit names plus
        // every name from getKnownPropertyNames, merged below. Because it is a HashSet, a name
        // present in both lists is held once.
        HashSet<String> connectionProperties = new HashSet();
        connectionProperties.add("allowpreparedstatement");
        connectionProperties.add("applicationname");
        connectionProperties.add("asyncquerytimeout");
        connectionProperties.add("authscheme");
        connectionProperties.add("autocache");
        connectionProperties.add("awsaccesskey");
        connectionProperties.add("awsregion");
        connectionProperties.add("awss3bucket");
        connectionProperties.add("awssecretkey");
        connectionProperties.add("azureaccesskey");
        connectionProperties.add("azureblobcontainer");
        connectionProperties.add("azureclientid");
        connectionProperties.add("azureclientsecret");
        connectionProperties.add("azureresourcegroup");
        connectionProperties.add("azurestorageaccount");
        connectionProperties.add("azuresubscriptionid");
        connectionProperties.add("azuretenant");
        connectionProperties.add("azuretenantid");
        connectionProperties.add("azureworkspace");
        connectionProperties.add("batchsize");
        connectionProperties.add("browsableschemas");
        connectionProperties.add("cacheconnection");
        connectionProperties.add("cachedriver");
        connectionProperties.add("cachelocation");
        connectionProperties.add("cachemetadata");
        connectionProperties.add("cachetolerance");
        connectionProperties.add("callbackurl");
        connectionProperties.add("catalog");
        connectionProperties.add("cloudstoragetype");
        connectionProperties.add("connectionlifetime");
        connectionProperties.add("connectonopen");
        connectionProperties.add("database");
        connectionProperties.add("describecommand");
        connectionProperties.add("detectview");
        connectionProperties.add("firewallpassword");
        connectionProperties.add("firewallport");
        connectionProperties.add("firewallserver");
        connectionProperties.add("firewalltype");
        connectionProperties.add("firewalluser");
        connectionProperties.add("httppath");
        connectionProperties.add("initiateoauth");
        connectionProperties.add("location");
        connectionProperties.add("logfile");
        connectionProperties.add("logmodules");
        connectionProperties.add("maxlogfilecount");
        connectionProperties.add("maxlogfilesize");
        connectionProperties.add("maxrows");
        connectionProperties.add("oauthaccesstoken");
        connectionProperties.add("oauthclientid");
        connectionProperties.add("oauthexpiresin");
        connectionProperties.add("oauthsettingslocation");
        connectionProperties.add("oauthtokentimestamp");
        connectionProperties.add("oauthverifier");
        connectionProperties.add("offline");
        connectionProperties.add("other");
        connectionProperties.add("poolidletimeout");
        connectionProperties.add("poolmaxsize");
        connectionProperties.add("poolminsize");
        connectionProperties.add("poolwaittime");
        connectionProperties.add("primarykeyidentifiers");
        connectionProperties.add("protocolversion");
        connectionProperties.add("proxyauthscheme");
        connectionProperties.add("proxyautodetect");
        connectionProperties.add("proxyexceptions");
        connectionProperties.add("proxypassword");
        connectionProperties.add("proxyport");
        connectionProperties.add("proxyserver");
        connectionProperties.add("proxyssltype");
        connectionProperties.add("proxyuser");
        connectionProperties.add("pseudocolumns");
        connectionProperties.add("queryallmetadata");
        connectionProperties.add("querypassthrough");
        connectionProperties.add("querytabledetails");
        connectionProperties.add("readonly");
        connectionProperties.add("rtk");
        connectionProperties.add("server");
        connectionProperties.add("serverconfigurations");
        connectionProperties.add("sslclientcert");
        connectionProperties.add("sslclientcertpassword");
        connectionProperties.add("sslclientcertsubject");
        connectionProperties.add("sslclientcerttype");
        connectionProperties.add("sslservercert");
        connectionProperties.add("storetableincloud");
        connectionProperties.add("tables");
        connectionProperties.add("timeout");
        connectionProperties.add("token");
        connectionProperties.add("usecloudfetch");
        connectionProperties.add("useconnectionpooling");
        connectionProperties.add("usedesctablequery");
        connectionProperties.add("useinsertselectsyntax");
        connectionProperties.add("uselegacydatamodel");
        connectionProperties.add("user");
        connectionProperties.add("userdefinedviews");
        connectionProperties.add("useuploadapi");
        connectionProperties.add("verbosity");
        connectionProperties.add("views");
        // Adds the known names, so one lookup set covers both lists.
        Iterator it = getKnownPropertyNames().iterator();
        while (it.hasNext()) {
            connectionProperties.add((String) it.next());
        }
        // Becomes the raw, still-encoded text after the matched prefix. It stays empty when the
        // URL is only a bare prefix with nothing after it.
        String sProps = "";
        // Set only for the config: form; it later adds driverconfigonly=true to the settings.
        boolean configOnly = false;
        // the "config:" prefix marks a connection that only uses the driver configuration
        if (url.toLowerCase().startsWith("jdbc:cdata:databricks:config:")) {
            // This test must come before the plain three-part test below. Every config: URL also
            // starts with the plain three-part prefix, so without this order "config:" would stay
            // at the head of sProps. The substring is cut from the original url, so property
            // values keep their case.
            sProps = url.substring("jdbc:cdata:databricks:config:".length());
            configOnly = true;
        } else if (url.toLowerCase().startsWith("jdbc:cdata:databricks:") && url.length() > "jdbc:cdata:databricks:".length()) {
            sProps = url.substring("jdbc:cdata:databricks:".length());
        } else if (url.toLowerCase().startsWith("jdbc:databricks:") && url.length() > "jdbc:databricks:".length()) {
            // Example: "jdbc:databricks:Server=h;Token=t" leaves sProps as "Server=h;Token=t".
            sProps = url.substring("jdbc:databricks:".length());
        } else {
            String lowerUrl = url.toLowerCase();
            // Scans named configurations starting at index 1. The first name whose prefix matches
            // wins and opens that name's cursor; if none match, sProps stays empty and config
            // stays null.
            int i = 1;
            while (true) {
                if (i >= urlPrefixes.length) {
                    break;
                }
                String urlPrefix = urlPrefixes[i] + ":jdbc:databricks:";
                String urlPrefix_cdata = urlPrefixes[i] + ":jdbc:cdata:databricks:";
                // For one name, the two-part variant is tested before the three-part one. Both
                // branches cut the tail from the original url, not from lowerUrl.
                if (lowerUrl.startsWith(urlPrefix)) {
                    sProps = url.substring(urlPrefix.length());
                    // The opened cursor replaces the hard-coded defaults below. It is read forward
                    // once with next, so it serves this one connection.
                    config = ConfigRegistry.open(urlPrefixes[i]);
                    break;
                } else if (lowerUrl.startsWith(urlPrefix_cdata)) {
                    sProps = url.substring(urlPrefix_cdata.length());
                    config = ConfigRegistry.open(urlPrefixes[i]);
                    break;
                } else {
                    i++;
                }
            }
        }
        // Holds caller Properties under normalized keys. It is later passed to setDriver, so the
        // connection receives the caller values only, without defaults or URL values.
        Properties lowercaseInfo = new Properties();
        // This is the settings table handed to ConnectionManager, and every key in it is
        // lowercase. Hashtable rejects null keys and values; putProperty never stores null,
        // because an absent property with a null default adds no entry.
        Hashtable<String, Object> connectionSettings = new Hashtable();
        // Records only the keys the caller or the URL set explicitly, with their values, so the
        // log below lists overrides and not defaults.
        Hashtable<Object, Object> setOverrideSettings = new Hashtable();
        // The whole Properties-and-defaults stage runs only when ConnectionManager.lookup finds
        // nothing for sProps. When lookup returns an entry, connectionSettings and lowercaseInfo
        // both stay empty and only URL values are added.
        if (ConnectionManager.getInstance().lookup(sProps) == null) {
            // Each key is cast to String, so a non-String key throws ClassCastException here. That
            // happens outside the try below, so the exception reaches the caller unwrapped.
            for (Object key : info.keySet()) {
                // Normalization removes spaces and lowercases, so "Auth Scheme" and "AUTHSCHEME"
                // both become "authscheme".
                String lowerKey = ((String) key).replace(" ", "").toLowerCase();
                // Keys starting with _persist_ keep their underscores and skip validateProperty.
                // For example "_persist_Token" is stored as "_persist_token".
                if (lowerKey.startsWith("_persist_")) {
                    lowercaseInfo.put(lowerKey, info.get(key));
                } else {
                    // Other keys also lose their underscores, so "Auth_Scheme" becomes
                    // "authscheme" and matches the allowed set.
                    lowerKey = lowerKey.replace("_", "");
                    validateProperty(connectionProperties, lowerKey.toLowerCase());
                    lowercaseInfo.put(lowerKey, info.get(key));
                }
                // Both branches record the key, so a _persist_ key is logged as well unless cxn
                // reports it as hidden.
                setOverrideSettings.put(lowerKey, info.get(key));
                // With a config cursor, every caller value is copied straight in, so names absent
                // from the cursor rows still reach the settings. Rows handled next rewrite their
                // own entries with the same caller value, or with the row default where the caller
                // gave none.
                if (config != null) {
                    putValue(connectionSettings, lowerKey, lowercaseInfo.get(lowerKey));
                }
            }
            if (config != null) {
                // From each row, column 0 supplies the name and column 3 the default. putProperty
                // stores the caller value if one was given, otherwise that default, under the
                // lowercased name.
                while (config.next()) {
                    putProperty(connectionSettings, config.get(0), lowercaseInfo, config.get(0).toLowerCase(), config.get(3));
                }
            } else {
                // Without a config cursor, each built-in name gets the caller value or this fixed
                // default. An empty-string default still creates an entry, unlike the null
                // defaults used for the known names below.
                putProperty(connectionSettings, "AllowPreparedStatement", lowercaseInfo, "allowpreparedstatement", "True");
                putProperty(connectionSettings, "ApplicationName", lowercaseInfo, "applicationname", "");
                putProperty(connectionSettings, "AsyncQueryTimeout", lowercaseInfo, "asyncquerytimeout", "300");
                // Defaults to PersonalAccessToken, the same default that getPropertyInfo reports
                // for AuthScheme.
                putProperty(connectionSettings, "AuthScheme", lowercaseInfo, "authscheme", "PersonalAccessToken");
                putProperty(connectionSettings, "AutoCache", lowercaseInfo, "autocache", "false");
                putProperty(connectionSettings, "AWSAccessKey", lowercaseInfo, "awsaccesskey", "");
                // AWSRegion defaults to NORTHERNVIRGINIA, which is one of the region choices that
                // getPropertyInfo lists.
                putProperty(connectionSettings, "AWSRegion", lowercaseInfo, "awsregion", "NORTHERNVIRGINIA");
                putProperty(connectionSettings, "AWSS3Bucket", lowercaseInfo, "awss3bucket", "");
                putProperty(connectionSettings, "AWSSecretKey", lowercaseInfo, "awssecretkey", "");
                putProperty(connectionSettings, "AzureAccessKey", lowercaseInfo, "azureaccesskey", "");
                putProperty(connectionSettings, "AzureBlobContainer", lowercaseInfo, "azureblobcontainer", "");
                putProperty(connectionSettings, "AzureClientId", lowercaseInfo, "azureclientid", "");
                putProperty(connectionSettings, "AzureClientSecret", lowercaseInfo, "azureclientsecret", "");
                putProperty(connectionSettings, "AzureResourceGroup", lowercaseInfo, "azureresourcegroup", "");
                putProperty(connectionSettings, "AzureStorageAccount", lowercaseInfo, "azurestorageaccount", "");
                putProperty(connectionSettings, "AzureSubscriptionId", lowercaseInfo, "azuresubscriptionid", "");
                putProperty(connectionSettings, "AzureTenant", lowercaseInfo, "azuretenant", "");
                putProperty(connectionSettings, "AzureTenantId", lowercaseInfo, "azuretenantid", "");
                putProperty(connectionSettings, "AzureWorkspace", lowercaseInfo, "azureworkspace", "");
                // Stored as the text "0"; numeric values stay strings in this table unless the
                // caller passed an InputStream.
                putProperty(connectionSettings, "BatchSize", lowercaseInfo, "batchsize", "0");
                putProperty(connectionSettings, "BrowsableSchemas", lowercaseInfo, "browsableschemas", "");
                putProperty(connectionSettings, "CacheConnection", lowercaseInfo, "cacheconnection", "");
                putProperty(connectionSettings, "CacheDriver", lowercaseInfo, "cachedriver", "");
                // The default path is stored as literal text, with its environment-style
                // placeholder unexpanded by this code.
                putProperty(connectionSettings, "CacheLocation", lowercaseInfo, "cachelocation", "%APPDATA%\\ExampleVendor\\Databricks Data Provider");
                putProperty(connectionSettings, "CacheMetadata", lowercaseInfo, "cachemetadata", "false");
                putProperty(connectionSettings, "CacheTolerance", lowercaseInfo, "cachetolerance", "600");
                putProperty(connectionSettings, "CallbackURL", lowercaseInfo, "callbackurl", "");
                // The default catalog hive_metastore matches the value getPropertyInfo reports
                // when none is given.
                putProperty(connectionSettings, "Catalog", lowercaseInfo, "catalog", "hive_metastore");
                putProperty(connectionSettings, "CloudStorageType", lowercaseInfo, "cloudstoragetype", "DBFS");
                putProperty(connectionSettings, "ConnectionLifeTime", lowercaseInfo, "connectionlifetime", "0");
                putProperty(connectionSettings, "ConnectOnOpen", lowercaseInfo, "connectonopen", "false");
                putProperty(connectionSettings, "Database", lowercaseInfo, "database", "");
                putProperty(connectionSettings, "DescribeCommand", lowercaseInfo, "describecommand", "DESCRIBE");
                putProperty(connectionSettings, "DetectView", lowercaseInfo, "detectview", "True");
                putProperty(connectionSettings, "FirewallPassword", lowercaseInfo, "firewallpassword", "");
                putProperty(connectionSettings, "FirewallPort", lowercaseInfo, "firewallport", "0");
                putProperty(connectionSettings, "FirewallServer", lowercaseInfo, "firewallserver", "");
                putProperty(connectionSettings, "FirewallType", lowercaseInfo, "firewalltype", "NONE");
                putProperty(connectionSettings, "FirewallUser", lowercaseInfo, "firewalluser", "");
                putProperty(connectionSettings, "HTTPPath", lowercaseInfo, "httppath", "");
                putProperty(connectionSettings, "InitiateOAuth", lowercaseInfo, "initiateoauth", "OFF");
                putProperty(connectionSettings, "Location", lowercaseInfo, "location", "%APPDATA%\\ExampleVendor\\Databricks Data Provider\\Schema");
                putProperty(connectionSettings, "Logfile", lowercaseInfo, "logfile", "");
                putProperty(connectionSettings, "LogModules", lowercaseInfo, "logmodules", "");
                // MaxLogFileCount and MaxRows both default to the text "-1".
                putProperty(connectionSettings, "MaxLogFileCount", lowercaseInfo, "maxlogfilecount", "-1");
                putProperty(connectionSettings, "MaxLogFileSize", lowercaseInfo, "maxlogfilesize", "100MB");
                putProperty(connectionSettings, "MaxRows", lowercaseInfo, "maxrows", "-1");
                putProperty(connectionSettings, "OAuthAccessToken", lowercaseInfo, "oauthaccesstoken", "");
                putProperty(connectionSettings, "OAuthClientId", lowercaseInfo, "oauthclientid", "");
                putProperty(connectionSettings, "OAuthExpiresIn", lowercaseInfo, "oauthexpiresin", "");
                putProperty(connectionSettings, "OAuthSettingsLocation", lowercaseInfo, "oauthsettingslocation", "%APPDATA%\\ExampleVendor\\Databricks Data Provider\\OAuthSettings.txt");
                putProperty(connectionSettings, "OAuthTokenTimestamp", lowercaseInfo, "oauthtokentimestamp", "");
                putProperty(connectionSettings, "OAuthVerifier", lowercaseInfo, "oauthverifier", "");
                putProperty(connectionSettings, "Offline", lowercaseInfo, "offline", "false");
                putProperty(connectionSettings, "Other", lowercaseInfo, "other", "");
                putProperty(connectionSettings, "PoolIdleTimeout", lowercaseInfo, "poolidletimeout", "60");
                putProperty(connectionSettings, "PoolMaxSize", lowercaseInfo, "poolmaxsize", "100");
                putProperty(connectionSettings, "PoolMinSize", lowercaseInfo, "poolminsize", "1");
                putProperty(connectionSettings, "PoolWaitTime", lowercaseInfo, "poolwaittime", "60");
                putProperty(connectionSettings, "PrimaryKeyIdentifiers", lowercaseInfo, "primarykeyidentifiers", "");
                // ProtocolVersion defaults to "8", the last of the choices "1" to "8" listed by
                // getPropertyInfo.
                putProperty(connectionSettings, "ProtocolVersion", lowercaseInfo, "protocolversion", "8");
                putProperty(connectionSettings, "ProxyAuthScheme", lowercaseInfo, "proxyauthscheme", "BASIC");
                putProperty(connectionSettings, "ProxyAutoDetect", lowercaseInfo, "proxyautodetect", "False");
                putProperty(connectionSettings, "ProxyExceptions", lowercaseInfo, "proxyexceptions", "");
                putProperty(connectionSettings, "ProxyPassword", lowercaseInfo, "proxypassword", "");
                putProperty(connectionSettings, "ProxyPort", lowercaseInfo, "proxyport", "80");
                putProperty(connectionSettings, "ProxyServer", lowercaseInfo, "proxyserver", "");
                putProperty(connectionSettings, "ProxySSLType", lowercaseInfo, "proxyssltype", "AUTO");
                putProperty(connectionSettings, "ProxyUser", lowercaseInfo, "proxyuser", "");
                putProperty(connectionSettings, "PseudoColumns", lowercaseInfo, "pseudocolumns", "");
                putProperty(connectionSettings, "QueryAllMetadata", lowercaseInfo, "queryallmetadata", "True");
                putProperty(connectionSettings, "QueryPassthrough", lowercaseInfo, "querypassthrough", "false");
                putProperty(connectionSettings, "QueryTableDetails", lowercaseInfo, "querytabledetails", "False");
                putProperty(connectionSettings, "Readonly", lowercaseInfo, "readonly", "false");
                // RTK defaults to the empty string, so an rtk entry exists but is empty. That
                // empty value lets the runtimeKey injection after URL parsing replace it.
                putProperty(connectionSettings, "RTK", lowercaseInfo, "rtk", "");
                putProperty(connectionSettings, "Server", lowercaseInfo, "server", "");
                putProperty(connectionSettings, "ServerConfigurations", lowercaseInfo, "serverconfigurations", "");
                putProperty(connectionSettings, "SSLClientCert", lowercaseInfo, "sslclientcert", "");
                putProperty(connectionSettings, "SSLClientCertPassword", lowercaseInfo, "sslclientcertpassword", "");
                putProperty(connectionSettings, "SSLClientCertSubject", lowercaseInfo, "sslclientcertsubject", "*");
                putProperty(connectionSettings, "SSLClientCertType", lowercaseInfo, "sslclientcerttype", "USER");
                putProperty(connectionSettings, "SSLServerCert", lowercaseInfo, "sslservercert", "");
                putProperty(connectionSettings, "StoreTableInCloud", lowercaseInfo, "storetableincloud", "False");
                putProperty(connectionSettings, "Tables", lowercaseInfo, "tables", "");
                putProperty(connectionSettings, "Timeout", lowercaseInfo, "timeout", "60");
                putProperty(connectionSettings, "Token", lowercaseInfo, "token", "");
                putProperty(connectionSettings, "UseCloudFetch", lowercaseInfo, "usecloudfetch", "False");
                putProperty(connectionSettings, "UseConnectionPooling", lowercaseInfo, "useconnectionpooling", "False");
                putProperty(connectionSettings, "UseDescTableQuery", lowercaseInfo, "usedesctablequery", "True");
                putProperty(connectionSettings, "UseInsertSelectSyntax", lowercaseInfo, "useinsertselectsyntax", "False");
                putProperty(connectionSettings, "UseLegacyDataModel", lowercaseInfo, "uselegacydatamodel", "True");
                putProperty(connectionSettings, "User", lowercaseInfo, "user", "");
                putProperty(connectionSettings, "UserDefinedViews", lowercaseInfo, "userdefinedviews", "");
                putProperty(connectionSettings, "UseUploadApi", lowercaseInfo, "useuploadapi", "False");
                // Verbosity defaults to the text "1".
                putProperty(connectionSettings, "Verbosity", lowercaseInfo, "verbosity", "1");
                putProperty(connectionSettings, "Views", lowercaseInfo, "views", "");
            }
            // Known names use a null default, so each appears only when the caller supplied it.
            // For example, fetchsize=500 in Properties is stored as "500", while no fetchsize adds
            // nothing. customizedlog is copied as its raw object when present.
            it = getKnownPropertyNames().iterator();
            while (it.hasNext()) {
                String kwarg = (String) it.next();
                putProperty(connectionSettings, kwarg, lowercaseInfo, kwarg.toLowerCase(), null);
            }
        }
        // Everything from URL decoding to connection creation and logging sits in one try. Any
        // failure there, including from validateProperty on URL keys, is rethrown as SQLException.
        try {
            // The decoded URL tail is both the text that gets parsed and the data source name
            // passed to createConnection.
            String datasourceName = JdbcUtils.decodeUrl(sProps);
            // Parsing yields a key-to-value table. Values are cast to String and trimmed below, so
            // " h " becomes "h".
            Hashtable datasourceInfo = ConnectionStringParser.parse(datasourceName);
            Enumeration en = datasourceInfo.keys();
            while (en.hasMoreElements()) {
                Object k = en.nextElement();
                String key = (String) k;
                Object value = ((String) datasourceInfo.get(key)).trim();
                // URL keys are normalized exactly like Properties keys, so both sources land on
                // the same lowercase entry.
                String propKey = key.replace(" ", "").toLowerCase();
                if (propKey.startsWith("_persist_")) {
                    // URL values are put after Properties and defaults, so they win. For example,
                    // Properties user=a together with URL User=b leaves user=b. If two URL keys
                    // normalize to the same name, which one survives depends on the Hashtable
                    // enumeration order.
                    connectionSettings.put(propKey, value);
                } else {
                    propKey = propKey.replace("_", "");
                    validateProperty(connectionProperties, propKey.toLowerCase());
                    connectionSettings.put(propKey, value);
                }
                // The URL value also replaces any caller value for that key in the override log.
                setOverrideSettings.put(propKey, value);
            }
            // The static runtimeKey fills rtk only when no rtk entry exists or the entry is empty.
            // With built-in defaults, rtk is "" and so gets replaced; a non-empty rtk from
            // Properties or the URL is kept.
            Object rtkKey = connectionSettings.get("rtk");
            if (runtimeKey != null && (rtkKey == null || rtkKey.toString().isEmpty())) {
                connectionSettings.put("rtk", runtimeKey);
            }
            // The config: form writes driverconfigonly=true last, overriding any value for that
            // known name from Properties or the URL.
            if (configOnly) {
                connectionSettings.put("DriverConfigOnly".toLowerCase(), "true");
            }
            // ConnectionManager builds the provider connection from the finished table. The result
            // is cast to ProviderConnection, so a different type surfaces as ClassCastException,
            // which the catch below turns into SQLException.
            ProviderConnection cxn = (ProviderConnection) ConnectionManager.getInstance().createConnection("JDBC Driver", datasourceName, connectionSettings);
            DatabricksConnection conn = new DatabricksConnection(cxn);
            // setDriver receives lowercaseInfo, holding only the normalized caller Properties, not
            // the merged settings. setUrl keeps the URL in its original case.
            conn.setDriver(this, lowercaseInfo);
            conn.setUrl(url);
            // Overrides are logged only when the provider connection has a log writer. Hidden
            // properties are skipped, and every value passes through maskForLog before being
            // written with log level argument 2.
            if (cxn.getLogWriter() != null) {
                Enumeration overrideEn = setOverrideSettings.keys();
                while (overrideEn.hasMoreElements()) {
                    String overrideKey = (String) overrideEn.nextElement();
                    if (!cxn.isHiddenProperty(overrideKey)) {
                        Object obj = setOverrideSettings.get(overrideKey);
                        String settingValue = obj == null ? "" : StringUtils.asString(obj);
                        if (overrideKey != null) {
                            // Other is matched ignoring case and first masked with the
                            // connection's own maskOtherProperty rule, then passed through the
                            // general maskForLog step like every other value.
                            if (overrideKey.equalsIgnoreCase("other")) {
                                settingValue = cxn.maskOtherProperty(settingValue);
                            }
                        }
                        cxn.log(2, LogCategory.CONNECTION, "Connection Property: {0} = {1}", overrideKey, StringUtils.maskForLog(overrideKey, settingValue, ProductInfo.getLogMaskOptions()));
                    }
                }
            }
            // The connection is returned only after logging, so an exception while logging also
            // makes connect fail with SQLException.
            return conn;
        } catch (Exception e) {
            // Only the message is carried into the SQLException. The original exception object is
            // not passed, so its type and stack trace do not reach the caller.
            throw JdbcUtils.createSQLException(e.getMessage());
        }
    }

    public int getMajorVersion() {
        // Fixed at 23; together with getMinorVersion, this reports 23.0.
        return 23;
    }

    public int getMinorVersion() {
        return 0;
    }

    /**
     * Builds DriverPropertyInfo entries for a fixed list of settings. A named-config URL returns
     * that configuration's registry rows instead. For other URLs, a value parsed from the URL is
     * used where its key matches; otherwise the value comes from properties under the lowercase
     * name, or from a built-in default.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
        // A null properties argument is replaced with an empty one, so the getProperty calls below
        // never see null.
        if (properties == null) {
            properties = new Properties();
        }
        String sProps = "";
        // Prefix detection follows connect, but recognizes no config: form. A bare prefix leaves
        // sProps empty.
        if (url.toLowerCase().startsWith("jdbc:cdata:databricks:") && url.length() > "jdbc:cdata:databricks:".length()) {
            sProps = url.substring("jdbc:cdata:databricks:".length());
        } else if (url.toLowerCase().startsWith("jdbc:databricks:") && url.length() > "jdbc:databricks:".length()) {
            sProps = url.substring("jdbc:databricks:".length());
        } else {
            String lowerUrl = url.toLowerCase();
            // A named-config URL returns here: the registry rows for that name become the result,
            // and the URL text is not parsed.
            for (int i = 1; i < urlPrefixes.length; i++) {
                String urlPrefix = urlPrefixes[i] + ":jdbc:databricks:";
                if (lowerUrl.startsWith(urlPrefix) || lowerUrl.startsWith(urlPrefixes[i] + ":jdbc:cdata:databricks:")) {
                    return buildPropertyInfo(ConfigRegistry.open(urlPrefixes[i]));
                }
            }
        }
        // Starts empty, so a URL that is not parsed yields no current values, and every entry
        // falls back to properties or defaults.
        Hashtable settings = new Hashtable();
        // These startsWith checks are case-sensitive, unlike the lowercased checks above. So
        // "JDBC:DATABRICKS:Server=h" is not parsed, and settings stay empty.
        if (!(url == null || (!url.startsWith("jdbc:databricks:") && !url.startsWith("jdbc:cdata:databricks:")))) {
            try {
                // A parse failure becomes SQLException carrying only the message.
                settings = ConnectionStringParser.parse(JdbcUtils.decodeUrl(sProps));
            } catch (Exception e) {
                throw JdbcUtils.createSQLException(e.getMessage());
            }
        }
        // Maps URL keys, with spaces removed but case kept, to ConnectionProperty objects holding
        // the URL value. The blocks below look up all-lowercase names, so a parsed key
        // "authscheme" is reused, while "AuthScheme" matches only if the parser itself returns
        // lowercase keys.
        Hashtable<String, ConnectionProperty> connectionProperties = new Hashtable();
        Enumeration en = settings.keys();
        while (en.hasMoreElements()) {
            Object keyObj = en.nextElement();
            String key = (String) keyObj;
            String value = ((String) settings.get(key)).trim();
            // Each entry starts with the raw key as its name and no description or choices; a
            // matching block below overwrites those fields.
            connectionProperties.put(key.replace(" ", ""), new ConnectionProperty(key, value, false, null, null));
        }
        // Collects entries in the fixed order of the blocks below, which becomes the order of the
        // returned array.
        List<ConnectionProperty> propertyInfo = new ArrayList();
        String name = "";
        String value = "";
        String description = "";
        String[] choices = null;
        boolean required = false;
        String defaultValue = "";
        // Each block follows the same pattern. The value comes from properties under the lowercase
        // name, falling back to the built-in default. If the URL supplied that key, its entry is
        // reused and only its descriptive fields are reset, so a URL value beats properties. A
        // choices array of length 1 becomes null, which covers every empty choice string, since
        // "".split(",") yields one empty string.
        String name2 = "AuthScheme";
        String nameLowercase = name2.toLowerCase();
        // Defaults to PersonalAccessToken, matching connect's built-in default for authscheme.
        String value2 = properties.getProperty("authscheme", "PersonalAccessToken").toString();
        String description2 = "The authentication scheme used. Accepted entries are PersonalAccessToken, AzureServicePrincipal.";
        // Four comma-separated options give a four-entry array, which is kept because its length
        // is not 1.
        String[] choices2 = "PersonalAccessToken,Basic,AzureServicePrincipal,AzureAD".split(",");
        boolean required2 = false;
        ConnectionProperty cp;
        if (connectionProperties.containsKey(nameLowercase)) {
            cp = (ConnectionProperty) connectionProperties.get(nameLowercase);
            cp.description = description2;
            cp.name = name2;
            cp.required = required2;
            // A one-element array, such as the single empty string split from "", is reported as
            // no choices at all.
            if (choices2.length == 1) {
                choices2 = null;
            }
            cp.choices = choices2;
        } else {
            // A new entry takes its value from properties or the default, never from the URL.
            cp = new ConnectionProperty(name2, value2, required2, description2, choices2.length == 1 ? null : choices2);
        }
        propertyInfo.add(cp);
        // Server is marked required and has an empty default. Its empty choice string collapses to
        // null choices.
        String name3 = "Server";
        String nameLowercase3 = name3.toLowerCase();
        String value3 = properties.getProperty("server", "").toString();
        String description3 = "The host name or IP address of the server hosting the Databricks database.";
        String[] choices3 = "".split(",");
        boolean required3 = true;
        ConnectionProperty cp3;
        if (connectionProperties.containsKey(nameLowercase3)) {
            cp3 = (ConnectionProperty) connectionProperties.get(nameLowercase3);
            cp3.description = description3;
            cp3.name = name3;
            cp3.required = required3;
            if (choices3.length == 1) {
                choices3 = null;
            }
            cp3.choices = choices3;
        } else {
            cp3 = new ConnectionProperty(name3, value3, required3, description3, choices3.length == 1 ? null : choices3);
        }
        propertyInfo.add(cp3);
        // User is optional with an empty default. The final loop appends a space to this name, so
        // it is reported as "User ".
        String name4 = "User";
        String nameLowercase4 = name4.toLowerCase();
        String value4 = properties.getProperty("user", "").toString();
        String description4 = "The username used to authenticate with Databricks.";
        String[] choices4 = "".split(",");
        boolean required4 = false;
        ConnectionProperty cp4;
        if (connectionProperties.containsKey(nameLowercase4)) {
            cp4 = (ConnectionProperty) connectionProperties.get(nameLowercase4);
            cp4.description = description4;
            cp4.name = name4;
            cp4.required = required4;
            if (choices4.length == 1) {
                choices4 = null;
            }
            cp4.choices = choices4;
        } else {
            cp4 = new ConnectionProperty(name4, value4, required4, description4, choices4.length == 1 ? null : choices4);
        }
        propertyInfo.add(cp4);
        // ProtocolVersion defaults to "8" and lists the eight choices "1" to "8", so the default
        // is the last option.
        String name5 = "ProtocolVersion";
        String nameLowercase5 = name5.toLowerCase();
        String value5 = properties.getProperty("protocolversion", "8").toString();
        String description5 = "The Protocol Version used to authenticate with Databricks.";
        String[] choices5 = "1,2,3,4,5,6,7,8".split(",");
        boolean required5 = false;
        ConnectionProperty cp5;
        if (connectionProperties.containsKey(nameLowercase5)) {
            cp5 = (ConnectionProperty) connectionProperties.get(nameLowercase5);
            cp5.description = description5;
            cp5.name = name5;
            cp5.required = required5;
            if (choices5.length == 1) {
                choices5 = null;
            }
            cp5.choices = choices5;
        } else {
            cp5 = new ConnectionProperty(name5, value5, required5, description5, choices5.length == 1 ? null : choices5);
        }
        propertyInfo.add(cp5);
        // Database is optional with an empty default, the same as connect's built-in value.
        String name6 = "Database";
        String nameLowercase6 = name6.toLowerCase();
        String value6 = properties.getProperty("database", "").toString();
        String description6 = "The name of the Databricks database.";
        String[] choices6 = "".split(",");
        boolean required6 = false;
        ConnectionProperty cp6;
        if (connectionProperties.containsKey(nameLowercase6)) {
            cp6 = (ConnectionProperty) connectionProperties.get(nameLowercase6);
            cp6.description = description6;
            cp6.name = name6;
            cp6.required = required6;
            if (choices6.length == 1) {
                choices6 = null;
            }
            cp6.choices = choices6;
        } else {
            cp6 = new ConnectionProperty(name6, value6, required6, description6, choices6.length == 1 ? null : choices6);
        }
        propertyInfo.add(cp6);
        // HTTPPath is flagged required; with no URL or properties value it is reported with an
        // empty value.
        String name7 = "HTTPPath";
        String nameLowercase7 = name7.toLowerCase();
        String value7 = properties.getProperty("httppath", "").toString();
        String description7 = "The path component of the URL endpoint.";
        String[] choices7 = "".split(",");
        boolean required7 = true;
        ConnectionProperty cp7;
        if (connectionProperties.containsKey(nameLowercase7)) {
            cp7 = (ConnectionProperty) connectionProperties.get(nameLowercase7);
            cp7.description = description7;
            cp7.name = name7;
            cp7.required = required7;
            if (choices7.length == 1) {
                choices7 = null;
            }
            cp7.choices = choices7;
        } else {
            cp7 = new ConnectionProperty(name7, value7, required7, description7, choices7.length == 1 ? null : choices7);
        }
        propertyInfo.add(cp7);
        // Token is flagged required as well. Like Server and HTTPPath, the flag is only reported
        // here; nothing in this method rejects an empty value.
        String name8 = "Token";
        String nameLowercase8 = name8.toLowerCase();
        String value8 = properties.getProperty("token", "").toString();
        String description8 = "The token used to access the Databricks server.";
        String[] choices8 = "".split(",");
        boolean required8 = true;
        ConnectionProperty cp8;
        if (connectionProperties.containsKey(nameLowercase8)) {
            cp8 = (ConnectionProperty) connectionProperties.get(nameLowercase8);
            cp8.description = description8;
            cp8.name = name8;
            cp8.required = required8;
            if (choices8.length == 1) {
                choices8 = null;
            }
            cp8.choices = choices8;
        } else {
            cp8 = new ConnectionProperty(name8, value8, required8, description8, choices8.length == 1 ? null : choices8);
        }
        propertyInfo.add(cp8);
        // AWSAccessKey is optional with an empty default, and its value is reported as given,
        // without masking.
        String name9 = "AWSAccessKey";
        String nameLowercase9 = name9.toLowerCase();
        String value9 = properties.getProperty("awsaccesskey", "").toString();
        String description9 = "Your AWS account access key. This value is accessible from your AWS security credentials page.";
        String[] choices9 = "".split(",");
        boolean required9 = false;
        ConnectionProperty cp9;
        if (connectionProperties.containsKey(nameLowercase9)) {
            cp9 = (ConnectionProperty) connectionProperties.get(nameLowercase9);
            cp9.description = description9;
            cp9.name = name9;
            cp9.required = required9;
            if (choices9.length == 1) {
                choices9 = null;
            }
            cp9.choices = choices9;
        } else {
            cp9 = new ConnectionProperty(name9, value9, required9, description9, choices9.length == 1 ? null : choices9);
        }
        propertyInfo.add(cp9);
        // AWSSecretKey, like AWSAccessKey, is read from properties under its lowercase name and
        // reported unmasked.
        String name10 = "AWSSecretKey";
        String nameLowercase10 = name10.toLowerCase();
        String value10 = properties.getProperty("awssecretkey", "").toString();
        String description10 = "Your AWS account secret key. This value is accessible from your AWS security credentials page.";
        String[] choices10 = "".split(",");
        boolean required10 = false;
        ConnectionProperty cp10;
        if (connectionProperties.containsKey(nameLowercase10)) {
            cp10 = (ConnectionProperty) connectionProperties.get(nameLowercase10);
            cp10.description = description10;
            cp10.name = name10;
            cp10.required = required10;
            if (choices10.length == 1) {
                choices10 = null;
            }
            cp10.choices = choices10;
        } else {
            cp10 = new ConnectionProperty(name10, value10, required10, description10, choices10.length == 1 ? null : choices10);
        }
        propertyInfo.add(cp10);
        // AWSRegion defaults to NORTHERNVIRGINIA. The comma list splits into 28 region choices,
        // and the default is one of them.
        String name11 = "AWSRegion";
        String nameLowercase11 = name11.toLowerCase();
        String value11 = properties.getProperty("awsregion", "NORTHERNVIRGINIA").toString();
        String description11 = "The hosting region for your Amazon Web Services.";
        String[] choices11 = "OHIO,NORTHERNVIRGINIA,NORTHERNCALIFORNIA,OREGON,CAPETOWN,HONGKONG,JAKARTA,MUMBAI,OSAKA,SEOUL,SINGAPORE,SYDNEY,TOKYO,CENTRAL,BEIJING,NINGXIA,FRANKFURT,IRELAND,LONDON,MILAN,PARIS,STOCKHOLM,ZURICH,BAHRAIN,UAE,SAOPAULO,GOVCLOUDEAST,GOVCLOUDWEST".split(",");
        boolean required11 = false;
        ConnectionProperty cp11;
        if (connectionProperties.containsKey(nameLowercase11)) {
            cp11 = (ConnectionProperty) connectionProperties.get(nameLowercase11);
            cp11.description = description11;
            cp11.name = name11;
            cp11.required = required11;
            if (choices11.length == 1) {
                choices11 = null;
            }
            cp11.choices = choices11;
        } else {
            cp11 = new ConnectionProperty(name11, value11, required11, description11, choices11.length == 1 ? null : choices11);
        }
        propertyInfo.add(cp11);
        // AWSS3Bucket is optional with an empty default and no choice list.
        String name12 = "AWSS3Bucket";
        String nameLowercase12 = name12.toLowerCase();
        String value12 = properties.getProperty("awss3bucket", "").toString();
        String description12 = "The name of your AWS S3 bucket.";
        String[] choices12 = "".split(",");
        boolean required12 = false;
        ConnectionProperty cp12;
        if (connectionProperties.containsKey(nameLowercase12)) {
            cp12 = (ConnectionProperty) connectionProperties.get(nameLowercase12);
            cp12.description = description12;
            cp12.name = name12;
            cp12.required = required12;
            if (choices12.length == 1) {
                choices12 = null;
            }
            cp12.choices = choices12;
        } else {
            cp12 = new ConnectionProperty(name12, value12, required12, description12, choices12.length == 1 ? null : choices12);
        }
        propertyInfo.add(cp12);
        // AzureStorageAccount is optional and empty by default, matching connect's built-in
        // default.
        String name13 = "AzureStorageAccount";
        String nameLowercase13 = name13.toLowerCase();
        String value13 = properties.getProperty("azurestorageaccount", "").toString();
        String description13 = "The name of your Azure storage account.";
        String[] choices13 = "".split(",");
        boolean required13 = false;
        ConnectionProperty cp13;
        if (connectionProperties.containsKey(nameLowercase13)) {
            cp13 = (ConnectionProperty) connectionProperties.get(nameLowercase13);
            cp13.description = description13;
            cp13.name = name13;
            cp13.required = required13;
            if (choices13.length == 1) {
                choices13 = null;
            }
            cp13.choices = choices13;
        } else {
            cp13 = new ConnectionProperty(name13, value13, required13, description13, choices13.length == 1 ? null : choices13);
        }
        propertyInfo.add(cp13);
        // AzureAccessKey is optional with an empty default, and its value is reported as given.
        String name14 = "AzureAccessKey";
        String nameLowercase14 = name14.toLowerCase();
        String value14 = properties.getProperty("azureaccesskey", "").toString();
        String description14 = "The storage key associated with your Azure account.";
        String[] choices14 = "".split(",");
        boolean required14 = false;
        ConnectionProperty cp14;
        if (connectionProperties.containsKey(nameLowercase14)) {
            cp14 = (ConnectionProperty) connectionProperties.get(nameLowercase14);
            cp14.description = description14;
            cp14.name = name14;
            cp14.required = required14;
            if (choices14.length == 1) {
                choices14 = null;
            }
            cp14.choices = choices14;
        } else {
            cp14 = new ConnectionProperty(name14, value14, required14, description14, choices14.length == 1 ? null : choices14);
        }
        propertyInfo.add(cp14);
        // AzureTenant is the one Azure setting here flagged required; its default is still empty.
        String name15 = "AzureTenant";
        String nameLowercase15 = name15.toLowerCase();
        String value15 = properties.getProperty("azuretenant", "").toString();
        String description15 = "The Microsoft Online tenant being used to access data. If not specified, your default tenant is used.";
        String[] choices15 = "".split(",");
        boolean required15 = true;
        ConnectionProperty cp15;
        if (connectionProperties.containsKey(nameLowercase15)) {
            cp15 = (ConnectionProperty) connectionProperties.get(nameLowercase15);
            cp15.description = description15;
            cp15.name = name15;
            cp15.required = required15;
            if (choices15.length == 1) {
                choices15 = null;
            }
            cp15.choices = choices15;
        } else {
            cp15 = new ConnectionProperty(name15, value15, required15, description15, choices15.length == 1 ? null : choices15);
        }
        propertyInfo.add(cp15);
        // AzureBlobContainer is optional with an empty default and no choices.
        String name16 = "AzureBlobContainer";
        String nameLowercase16 = name16.toLowerCase();
        String value16 = properties.getProperty("azureblobcontainer", "").toString();
        String description16 = "The name of your Azure Blob storage container.";
        String[] choices16 = "".split(",");
        boolean required16 = false;
        ConnectionProperty cp16;
        if (connectionProperties.containsKey(nameLowercase16)) {
            cp16 = (ConnectionProperty) connectionProperties.get(nameLowercase16);
            cp16.description = description16;
            cp16.name = name16;
            cp16.required = required16;
            if (choices16.length == 1) {
                choices16 = null;
            }
            cp16.choices = choices16;
        } else {
            cp16 = new ConnectionProperty(name16, value16, required16, description16, choices16.length == 1 ? null : choices16);
        }
        propertyInfo.add(cp16);
        // AzureTenantId is a separate setting from AzureTenant, read under its own lowercase key
        // "azuretenantid".
        String name17 = "AzureTenantId";
        String nameLowercase17 = name17.toLowerCase();
        String value17 = properties.getProperty("azuretenantid", "").toString();
        String description17 = "The Tenant id of your Microsoft Azure Active Directory.";
        String[] choices17 = "".split(",");
        boolean required17 = false;
        ConnectionProperty cp17;
        if (connectionProperties.containsKey(nameLowercase17)) {
            cp17 = (ConnectionProperty) connectionProperties.get(nameLowercase17);
            cp17.description = description17;
            cp17.name = name17;
            cp17.required = required17;
            if (choices17.length == 1) {
                choices17 = null;
            }
            cp17.choices = choices17;
        } else {
            cp17 = new ConnectionProperty(name17, value17, required17, description17, choices17.length == 1 ? null : choices17);
        }
        propertyInfo.add(cp17);
        // AzureClientId is optional with an empty default.
        String name18 = "AzureClientId";
        String nameLowercase18 = name18.toLowerCase();
        String value18 = properties.getProperty("azureclientid", "").toString();
        String description18 = "The application(client) id of your Microsoft Azure Active Directory application.";
        String[] choices18 = "".split(",");
        boolean required18 = false;
        ConnectionProperty cp18;
        if (connectionProperties.containsKey(nameLowercase18)) {
            cp18 = (ConnectionProperty) connectionProperties.get(nameLowercase18);
            cp18.description = description18;
            cp18.name = name18;
            cp18.required = required18;
            if (choices18.length == 1) {
                choices18 = null;
            }
            cp18.choices = choices18;
        } else {
            cp18 = new ConnectionProperty(name18, value18, required18, description18, choices18.length == 1 ? null : choices18);
        }
        propertyInfo.add(cp18);
        // AzureClientSecret is optional, and its value is reported as given, without masking.
        String name19 = "AzureClientSecret";
        String nameLowercase19 = name19.toLowerCase();
        String value19 = properties.getProperty("azureclientsecret", "").toString();
        String description19 = "The application(client) secret of your Microsoft Azure Active Directory application.";
        String[] choices19 = "".split(",");
        boolean required19 = false;
        ConnectionProperty cp19;
        if (connectionProperties.containsKey(nameLowercase19)) {
            cp19 = (ConnectionProperty) connectionProperties.get(nameLowercase19);
            cp19.description = description19;
            cp19.name = name19;
            cp19.required = required19;
            if (choices19.length == 1) {
                choices19 = null;
            }
            cp19.choices = choices19;
        } else {
            cp19 = new ConnectionProperty(name19, value19, required19, description19, choices19.length == 1 ? null : choices19);
        }
        propertyInfo.add(cp19);
        // AzureSubscriptionId is optional with an empty default.
        String name20 = "AzureSubscriptionId";
        String nameLowercase20 = name20.toLowerCase();
        String value20 = properties.getProperty("azuresubscriptionid", "").toString();
        String description20 = "The Subscription id of your Azure Databricks Service Workspace.";
        String[] choices20 = "".split(",");
        boolean required20 = false;
        ConnectionProperty cp20;
        if (connectionProperties.containsKey(nameLowercase20)) {
            cp20 = (ConnectionProperty) connectionProperties.get(nameLowercase20);
            cp20.description = description20;
            cp20.name = name20;
            cp20.required = required20;
            if (choices20.length == 1) {
                choices20 = null;
            }
            cp20.choices = choices20;
        } else {
            cp20 = new ConnectionProperty(name20, value20, required20, description20, choices20.length == 1 ? null : choices20);
        }
        propertyInfo.add(cp20);
        // AzureResourceGroup is optional with an empty default.
        String name21 = "AzureResourceGroup";
        String nameLowercase21 = name21.toLowerCase();
        String value21 = properties.getProperty("azureresourcegroup", "").toString();
        String description21 = "The Resource Group name of your Azure Databricks Service Workspace.";
        String[] choices21 = "".split(",");
        boolean required21 = false;
        ConnectionProperty cp21;
        if (connectionProperties.containsKey(nameLowercase21)) {
            cp21 = (ConnectionProperty) connectionProperties.get(nameLowercase21);
            cp21.description = description21;
            cp21.name = name21;
            cp21.required = required21;
            if (choices21.length == 1) {
                choices21 = null;
            }
            cp21.choices = choices21;
        } else {
            cp21 = new ConnectionProperty(name21, value21, required21, description21, choices21.length == 1 ? null : choices21);
        }
        propertyInfo.add(cp21);
        // AzureWorkspace is optional with an empty default.
        String name22 = "AzureWorkspace";
        String nameLowercase22 = name22.toLowerCase();
        String value22 = properties.getProperty("azureworkspace", "").toString();
        String description22 = "The name of your Azure Databricks Service Workspace.";
        String[] choices22 = "".split(",");
        boolean required22 = false;
        ConnectionProperty cp22;
        if (connectionProperties.containsKey(nameLowercase22)) {
            cp22 = (ConnectionProperty) connectionProperties.get(nameLowercase22);
            cp22.description = description22;
            cp22.name = name22;
            cp22.required = required22;
            if (choices22.length == 1) {
                choices22 = null;
            }
            cp22.choices = choices22;
        } else {
            cp22 = new ConnectionProperty(name22, value22, required22, description22, choices22.length == 1 ? null : choices22);
        }
        propertyInfo.add(cp22);
        // InitiateOAuth defaults to OFF and offers the three choices OFF, GETANDREFRESH and
        // REFRESH.
        String name23 = "InitiateOAuth";
        String nameLowercase23 = name23.toLowerCase();
        String value23 = properties.getProperty("initiateoauth", "OFF").toString();
        String description23 = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
        String[] choices23 = "OFF,GETANDREFRESH,REFRESH".split(",");
        boolean required23 = false;
        ConnectionProperty cp23;
        if (connectionProperties.containsKey(nameLowercase23)) {
            cp23 = (ConnectionProperty) connectionProperties.get(nameLowercase23);
            cp23.description = description23;
            cp23.name = name23;
            cp23.required = required23;
            if (choices23.length == 1) {
                choices23 = null;
            }
            cp23.choices = choices23;
        } else {
            cp23 = new ConnectionProperty(name23, value23, required23, description23, choices23.length == 1 ? null : choices23);
        }
        propertyInfo.add(cp23);
        // OAuthClientId is optional with an empty default.
        String name24 = "OAuthClientId";
        String nameLowercase24 = name24.toLowerCase();
        String value24 = properties.getProperty("oauthclientid", "").toString();
        String description24 = "The client Id assigned when you register your application with an OAuth authorization server.";
        String[] choices24 = "".split(",");
        boolean required24 = false;
        ConnectionProperty cp24;
        if (connectionProperties.containsKey(nameLowercase24)) {
            cp24 = (ConnectionProperty) connectionProperties.get(nameLowercase24);
            cp24.description = description24;
            cp24.name = name24;
            cp24.required = required24;
            if (choices24.length == 1) {
                choices24 = null;
            }
            cp24.choices = choices24;
        } else {
            cp24 = new ConnectionProperty(name24, value24, required24, description24, choices24.length == 1 ? null : choices24);
        }
        propertyInfo.add(cp24);
        // OAuthAccessToken is optional, and its value is reported as given.
        String name25 = "OAuthAccessToken";
        String nameLowercase25 = name25.toLowerCase();
        String value25 = properties.getProperty("oauthaccesstoken", "").toString();
        String description25 = "The access token for connecting using OAuth.";
        String[] choices25 = "".split(",");
        boolean required25 = false;
        ConnectionProperty cp25;
        if (connectionProperties.containsKey(nameLowercase25)) {
            cp25 = (ConnectionProperty) connectionProperties.get(nameLowercase25);
            cp25.description = description25;
            cp25.name = name25;
            cp25.required = required25;
            if (choices25.length == 1) {
                choices25 = null;
            }
            cp25.choices = choices25;
        } else {
            cp25 = new ConnectionProperty(name25, value25, required25, description25, choices25.length == 1 ? null : choices25);
        }
        propertyInfo.add(cp25);
        // OAuthSettingsLocation uses the same default path text as connect's built-in default for
        // oauthsettingslocation.
        String name26 = "OAuthSettingsLocation";
        String nameLowercase26 = name26.toLowerCase();
        String value26 = properties.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleVendor\\Databricks Data Provider\\OAuthSettings.txt").toString();
        String description26 = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH . Alternatively, you can hold this location in memory by specifying a value starting with 'memory://'.";
        String[] choices26 = "".split(",");
        boolean required26 = false;
        ConnectionProperty cp26;
        if (connectionProperties.containsKey(nameLowercase26)) {
            cp26 = (ConnectionProperty) connectionProperties.get(nameLowercase26);
            cp26.description = description26;
            cp26.name = name26;
            cp26.required = required26;
            if (choices26.length == 1) {
                choices26 = null;
            }
            cp26.choices = choices26;
        } else {
            cp26 = new ConnectionProperty(name26, value26, required26, description26, choices26.length == 1 ? null : choices26);
        }
        propertyInfo.add(cp26);
        // CallbackURL is optional with an empty default.
        String name27 = "CallbackURL";
        String nameLowercase27 = name27.toLowerCase();
        String value27 = properties.getProperty("callbackurl", "").toString();
        String description27 = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
        String[] choices27 = "".split(",");
        boolean required27 = false;
        ConnectionProperty cp27;
        if (connectionProperties.containsKey(nameLowercase27)) {
            cp27 = (ConnectionProperty) connectionProperties.get(nameLowercase27);
            cp27.description = description27;
            cp27.name = name27;
            cp27.required = required27;
            if (choices27.length == 1) {
                choices27 = null;
            }
            cp27.choices = choices27;
        } else {
            cp27 = new ConnectionProperty(name27, value27, required27, description27, choices27.length == 1 ? null : choices27);
        }
        propertyInfo.add(cp27);
        // OAuthVerifier is optional with an empty default.
        String name28 = "OAuthVerifier";
        String nameLowercase28 = name28.toLowerCase();
        String value28 = properties.getProperty("oauthverifier", "").toString();
        String description28 = "The verifier code returned from the OAuth authorization URL.";
        String[] choices28 = "".split(",");
        boolean required28 = false;
        ConnectionProperty cp28;
        if (connectionProperties.containsKey(nameLowercase28)) {
            cp28 = (ConnectionProperty) connectionProperties.get(nameLowercase28);
            cp28.description = description28;
            cp28.name = name28;
            cp28.required = required28;
            if (choices28.length == 1) {
                choices28 = null;
            }
            cp28.choices = choices28;
        } else {
            cp28 = new ConnectionProperty(name28, value28, required28, description28, choices28.length == 1 ? null : choices28);
        }
        propertyInfo.add(cp28);
        // OAuthExpiresIn has an empty default here and in connect, and no choice list.
        String name29 = "OAuthExpiresIn";
        String nameLowercase29 = name29.toLowerCase();
        String value29 = properties.getProperty("oauthexpiresin", "").toString();
        String description29 = "The lifetime in seconds of the OAuth AccessToken.";
        String[] choices29 = "".split(",");
        boolean required29 = false;
        ConnectionProperty cp29;
        if (connectionProperties.containsKey(nameLowercase29)) {
            cp29 = (ConnectionProperty) connectionProperties.get(nameLowercase29);
            cp29.description = description29;
            cp29.name = name29;
            cp29.required = required29;
            if (choices29.length == 1) {
                choices29 = null;
            }
            cp29.choices = choices29;
        } else {
            cp29 = new ConnectionProperty(name29, value29, required29, description29, choices29.length == 1 ? null : choices29);
        }
        propertyInfo.add(cp29);
        // OAuthTokenTimestamp has an empty default and no choice list.
        String name30 = "OAuthTokenTimestamp";
        String nameLowercase30 = name30.toLowerCase();
        String value30 = properties.getProperty("oauthtokentimestamp", "").toString();
        String description30 = "The Unix epoch timestamp in milliseconds when the current Access Token was created.";
        String[] choices30 = "".split(",");
        boolean required30 = false;
        ConnectionProperty cp30;
        if (connectionProperties.containsKey(nameLowercase30)) {
            cp30 = (ConnectionProperty) connectionProperties.get(nameLowercase30);
            cp30.description = description30;
            cp30.name = name30;
            cp30.required = required30;
            if (choices30.length == 1) {
                choices30 = null;
            }
            cp30.choices = choices30;
        } else {
            cp30 = new ConnectionProperty(name30, value30, required30, description30, choices30.length == 1 ? null : choices30);
        }
        propertyInfo.add(cp30);
        // SSLClientCert is optional with an empty default.
        String name31 = "SSLClientCert";
        String nameLowercase31 = name31.toLowerCase();
        String value31 = properties.getProperty("sslclientcert", "").toString();
        String description31 = "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).";
        String[] choices31 = "".split(",");
        boolean required31 = false;
        ConnectionProperty cp31;
        if (connectionProperties.containsKey(nameLowercase31)) {
            cp31 = (ConnectionProperty) connectionProperties.get(nameLowercase31);
            cp31.description = description31;
            cp31.name = name31;
            cp31.required = required31;
            if (choices31.length == 1) {
                choices31 = null;
            }
            cp31.choices = choices31;
        } else {
            cp31 = new ConnectionProperty(name31, value31, required31, description31, choices31.length == 1 ? null : choices31);
        }
        propertyInfo.add(cp31);
        // SSLClientCertType defaults to USER among 16 choices. Underscores inside choice values
        // such as PEMKEY_FILE are kept, since only property keys lose underscores.
        String name32 = "SSLClientCertType";
        String nameLowercase32 = name32.toLowerCase();
        String value32 = properties.getProperty("sslclientcerttype", "USER").toString();
        String description32 = "The type of key store containing the TLS/SSL client certificate.";
        String[] choices32 = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB".split(",");
        boolean required32 = false;
        ConnectionProperty cp32;
        if (connectionProperties.containsKey(nameLowercase32)) {
            cp32 = (ConnectionProperty) connectionProperties.get(nameLowercase32);
            cp32.description = description32;
            cp32.name = name32;
            cp32.required = required32;
            if (choices32.length == 1) {
                choices32 = null;
            }
            cp32.choices = choices32;
        } else {
            cp32 = new ConnectionProperty(name32, value32, required32, description32, choices32.length == 1 ? null : choices32);
        }
        propertyInfo.add(cp32);
        // SSLClientCertPassword is optional and reported as given.
        String name33 = "SSLClientCertPassword";
        String nameLowercase33 = name33.toLowerCase();
        String value33 = properties.getProperty("sslclientcertpassword", "").toString();
        String description33 = "The password for the TLS/SSL client certificate.";
        String[] choices33 = "".split(",");
        boolean required33 = false;
        ConnectionProperty cp33;
        if (connectionProperties.containsKey(nameLowercase33)) {
            cp33 = (ConnectionProperty) connectionProperties.get(nameLowercase33);
            cp33.description = description33;
            cp33.name = name33;
            cp33.required = required33;
            if (choices33.length == 1) {
                choices33 = null;
            }
            cp33.choices = choices33;
        } else {
            cp33 = new ConnectionProperty(name33, value33, required33, description33, choices33.length == 1 ? null : choices33);
        }
        propertyInfo.add(cp33);
        // SSLClientCertSubject defaults to "*", matching connect's built-in default.
        String name34 = "SSLClientCertSubject";
        String nameLowercase34 = name34.toLowerCase();
        String value34 = properties.getProperty("sslclientcertsubject", "*").toString();
        String description34 = "The subject of the TLS/SSL client certificate.";
        String[] choices34 = "".split(",");
        boolean required34 = false;
        ConnectionProperty cp34;
        if (connectionProperties.containsKey(nameLowercase34)) {
            cp34 = (ConnectionProperty) connectionProperties.get(nameLowercase34);
            cp34.description = description34;
            cp34.name = name34;
            cp34.required = required34;
            if (choices34.length == 1) {
                choices34 = null;
            }
            cp34.choices = choices34;
        } else {
            cp34 = new ConnectionProperty(name34, value34, required34, description34, choices34.length == 1 ? null : choices34);
        }
        propertyInfo.add(cp34);
        // SSLServerCert is optional with an empty default.
        String name35 = "SSLServerCert";
        String nameLowercase35 = name35.toLowerCase();
        String value35 = properties.getProperty("sslservercert", "").toString();
        String description35 = "The certificate to be accepted from the server when connecting using TLS/SSL.";
        String[] choices35 = "".split(",");
        boolean required35 = false;
        ConnectionProperty cp35;
        if (connectionProperties.containsKey(nameLowercase35)) {
            cp35 = (ConnectionProperty) connectionProperties.get(nameLowercase35);
            cp35.description = description35;
            cp35.name = name35;
            cp35.required = required35;
            if (choices35.length == 1) {
                choices35 = null;
            }
            cp35.choices = choices35;
        } else {
            cp35 = new ConnectionProperty(name35, value35, required35, description35, choices35.length == 1 ? null : choices35);
        }
        propertyInfo.add(cp35);
        // FirewallType defaults to NONE among the four choices NONE, TUNNEL, SOCKS4 and SOCKS5.
        String name36 = "FirewallType";
        String nameLowercase36 = name36.toLowerCase();
        String value36 = properties.getProperty("firewalltype", "NONE").toString();
        String description36 = "The protocol used by a proxy-based firewall.";
        String[] choices36 = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
        boolean required36 = false;
        ConnectionProperty cp36;
        if (connectionProperties.containsKey(nameLowercase36)) {
            cp36 = (ConnectionProperty) connectionProperties.get(nameLowercase36);
            cp36.description = description36;
            cp36.name = name36;
            cp36.required = required36;
            if (choices36.length == 1) {
                choices36 = null;
            }
            cp36.choices = choices36;
        } else {
            cp36 = new ConnectionProperty(name36, value36, required36, description36, choices36.length == 1 ? null : choices36);
        }
        propertyInfo.add(cp36);
        // FirewallServer is optional with an empty default.
        String name37 = "FirewallServer";
        String nameLowercase37 = name37.toLowerCase();
        String value37 = properties.getProperty("firewallserver", "").toString();
        String description37 = "The name or IP address of a proxy-based firewall.";
        String[] choices37 = "".split(",");
        boolean required37 = false;
        ConnectionProperty cp37;
        if (connectionProperties.containsKey(nameLowercase37)) {
            cp37 = (ConnectionProperty) connectionProperties.get(nameLowercase37);
            cp37.description = description37;
            cp37.name = name37;
            cp37.required = required37;
            if (choices37.length == 1) {
                choices37 = null;
            }
            cp37.choices = choices37;
        } else {
            cp37 = new ConnectionProperty(name37, value37, required37, description37, choices37.length == 1 ? null : choices37);
        }
        propertyInfo.add(cp37);
        // FirewallPort defaults to the text "0".
        String name38 = "FirewallPort";
        String nameLowercase38 = name38.toLowerCase();
        String value38 = properties.getProperty("firewallport", "0").toString();
        String description38 = "The TCP port for a proxy-based firewall.";
        String[] choices38 = "".split(",");
        boolean required38 = false;
        ConnectionProperty cp38;
        if (connectionProperties.containsKey(nameLowercase38)) {
            cp38 = (ConnectionProperty) connectionProperties.get(nameLowercase38);
            cp38.description = description38;
            cp38.name = name38;
            cp38.required = required38;
            if (choices38.length == 1) {
                choices38 = null;
            }
            cp38.choices = choices38;
        } else {
            cp38 = new ConnectionProperty(name38, value38, required38, description38, choices38.length == 1 ? null : choices38);
        }
        propertyInfo.add(cp38);
        // FirewallUser is optional with an empty default.
        String name39 = "FirewallUser";
        String nameLowercase39 = name39.toLowerCase();
        String value39 = properties.getProperty("firewalluser", "").toString();
        String description39 = "The user name to use to authenticate with a proxy-based firewall.";
        String[] choices39 = "".split(",");
        boolean required39 = false;
        ConnectionProperty cp39;
        if (connectionProperties.containsKey(nameLowercase39)) {
            cp39 = (ConnectionProperty) connectionProperties.get(nameLowercase39);
            cp39.description = description39;
            cp39.name = name39;
            cp39.required = required39;
            if (choices39.length == 1) {
                choices39 = null;
            }
            cp39.choices = choices39;
        } else {
            cp39 = new ConnectionProperty(name39, value39, required39, description39, choices39.length == 1 ? null : choices39);
        }
        propertyInfo.add(cp39);
        // FirewallPassword is optional and reported as given.
        String name40 = "FirewallPassword";
        String nameLowercase40 = name40.toLowerCase();
        String value40 = properties.getProperty("firewallpassword", "").toString();
        String description40 = "A password used to authenticate to a proxy-based firewall.";
        String[] choices40 = "".split(",");
        boolean required40 = false;
        ConnectionProperty cp40;
        if (connectionProperties.containsKey(nameLowercase40)) {
            cp40 = (ConnectionProperty) connectionProperties.get(nameLowercase40);
            cp40.description = description40;
            cp40.name = name40;
            cp40.required = required40;
            if (choices40.length == 1) {
                choices40 = null;
            }
            cp40.choices = choices40;
        } else {
            cp40 = new ConnectionProperty(name40, value40, required40, description40, choices40.length == 1 ? null : choices40);
        }
        propertyInfo.add(cp40);
        // ProxyAutoDetect defaults to "False" but has no choice list, so any text from the URL or
        // properties is reported unchanged.
        String name41 = "ProxyAutoDetect";
        String nameLowercase41 = name41.toLowerCase();
        String value41 = properties.getProperty("proxyautodetect", "False").toString();
        String description41 = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
        String[] choices41 = "".split(",");
        boolean required41 = false;
        ConnectionProperty cp41;
        if (connectionProperties.containsKey(nameLowercase41)) {
            cp41 = (ConnectionProperty) connectionProperties.get(nameLowercase41);
            cp41.description = description41;
            cp41.name = name41;
            cp41.required = required41;
            if (choices41.length == 1) {
                choices41 = null;
            }
            cp41.choices = choices41;
        } else {
            cp41 = new ConnectionProperty(name41, value41, required41, description41, choices41.length == 1 ? null : choices41);
        }
        propertyInfo.add(cp41);
        // ProxyServer is optional with an empty default.
        String name42 = "ProxyServer";
        String nameLowercase42 = name42.toLowerCase();
        String value42 = properties.getProperty("proxyserver", "").toString();
        String description42 = "The hostname or IP address of a proxy to route HTTP traffic through.";
        String[] choices42 = "".split(",");
        boolean required42 = false;
        ConnectionProperty cp42;
        if (connectionProperties.containsKey(nameLowercase42)) {
            cp42 = (ConnectionProperty) connectionProperties.get(nameLowercase42);
            cp42.description = description42;
            cp42.name = name42;
            cp42.required = required42;
            if (choices42.length == 1) {
                choices42 = null;
            }
            cp42.choices = choices42;
        } else {
            cp42 = new ConnectionProperty(name42, value42, required42, description42, choices42.length == 1 ? null : choices42);
        }
        propertyInfo.add(cp42);
        // ProxyPort defaults to the text "80".
        String name43 = "ProxyPort";
        String nameLowercase43 = name43.toLowerCase();
        String value43 = properties.getProperty("proxyport", "80").toString();
        String description43 = "The TCP port the ProxyServer proxy is running on.";
        String[] choices43 = "".split(",");
        boolean required43 = false;
        ConnectionProperty cp43;
        if (connectionProperties.containsKey(nameLowercase43)) {
            cp43 = (ConnectionProperty) connectionProperties.get(nameLowercase43);
            cp43.description = description43;
            cp43.name = name43;
            cp43.required = required43;
            if (choices43.length == 1) {
                choices43 = null;
            }
            cp43.choices = choices43;
        } else {
            cp43 = new ConnectionProperty(name43, value43, required43, description43, choices43.length == 1 ? null : choices43);
        }
        propertyInfo.add(cp43);
        // ProxyAuthScheme defaults to BASIC among six choices.
        String name44 = "ProxyAuthScheme";
        String nameLowercase44 = name44.toLowerCase();
        String value44 = properties.getProperty("proxyauthscheme", "BASIC").toString();
        String description44 = "The authentication type to use to authenticate to the ProxyServer proxy.";
        String[] choices44 = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
        boolean required44 = false;
        ConnectionProperty cp44;
        if (connectionProperties.containsKey(nameLowercase44)) {
            cp44 = (ConnectionProperty) connectionProperties.get(nameLowercase44);
            cp44.description = description44;
            cp44.name = name44;
            cp44.required = required44;
            if (choices44.length == 1) {
                choices44 = null;
            }
            cp44.choices = choices44;
        } else {
            cp44 = new ConnectionProperty(name44, value44, required44, description44, choices44.length == 1 ? null : choices44);
        }
        propertyInfo.add(cp44);
        // ProxyUser is optional with an empty default.
        String name45 = "ProxyUser";
        String nameLowercase45 = name45.toLowerCase();
        String value45 = properties.getProperty("proxyuser", "").toString();
        String description45 = "A user name to be used to authenticate to the ProxyServer proxy.";
        String[] choices45 = "".split(",");
        boolean required45 = false;
        ConnectionProperty cp45;
        if (connectionProperties.containsKey(nameLowercase45)) {
            cp45 = (ConnectionProperty) connectionProperties.get(nameLowercase45);
            cp45.description = description45;
            cp45.name = name45;
            cp45.required = required45;
            if (choices45.length == 1) {
                choices45 = null;
            }
            cp45.choices = choices45;
        } else {
            cp45 = new ConnectionProperty(name45, value45, required45, description45, choices45.length == 1 ? null : choices45);
        }
        propertyInfo.add(cp45);
        // ProxyPassword is optional and reported as given.
        String name46 = "ProxyPassword";
        String nameLowercase46 = name46.toLowerCase();
        String value46 = properties.getProperty("proxypassword", "").toString();
        String description46 = "A password to be used to authenticate to the ProxyServer proxy.";
        String[] choices46 = "".split(",");
        boolean required46 = false;
        ConnectionProperty cp46;
        if (connectionProperties.containsKey(nameLowercase46)) {
            cp46 = (ConnectionProperty) connectionProperties.get(nameLowercase46);
            cp46.description = description46;
            cp46.name = name46;
            cp46.required = required46;
            if (choices46.length == 1) {
                choices46 = null;
            }
            cp46.choices = choices46;
        } else {
            cp46 = new ConnectionProperty(name46, value46, required46, description46, choices46.length == 1 ? null : choices46);
        }
        propertyInfo.add(cp46);
        // ProxySSLType defaults to AUTO among four choices.
        String name47 = "ProxySSLType";
        String nameLowercase47 = name47.toLowerCase();
        String value47 = properties.getProperty("proxyssltype", "AUTO").toString();
        String description47 = "The SSL type to use when connecting to the ProxyServer proxy.";
        String[] choices47 = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
        boolean required47 = false;
        ConnectionProperty cp47;
        if (connectionProperties.containsKey(nameLowercase47)) {
            cp47 = (ConnectionProperty) connectionProperties.get(nameLowercase47);
            cp47.description = description47;
            cp47.name = name47;
            cp47.required = required47;
            if (choices47.length == 1) {
                choices47 = null;
            }
            cp47.choices = choices47;
        } else {
            cp47 = new ConnectionProperty(name47, value47, required47, description47, choices47.length == 1 ? null : choices47);
        }
        propertyInfo.add(cp47);
        // ProxyExceptions is optional with an empty default.
        String name48 = "ProxyExceptions";
        String nameLowercase48 = name48.toLowerCase();
        String value48 = properties.getProperty("proxyexceptions", "").toString();
        String description48 = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
        String[] choices48 = "".split(",");
        boolean required48 = false;
        ConnectionProperty cp48;
        if (connectionProperties.containsKey(nameLowercase48)) {
            cp48 = (ConnectionProperty) connectionProperties.get(nameLowercase48);
            cp48.description = description48;
            cp48.name = name48;
            cp48.required = required48;
            if (choices48.length == 1) {
                choices48 = null;
            }
            cp48.choices = choices48;
        } else {
            cp48 = new ConnectionProperty(name48, value48, required48, description48, choices48.length == 1 ? null : choices48);
        }
        propertyInfo.add(cp48);
        // Logfile is read under the lowercase key "logfile", the same key connect uses.
        String name49 = "Logfile";
        String nameLowercase49 = name49.toLowerCase();
        String value49 = properties.getProperty("logfile", "").toString();
        String description49 = "A filepath which designates the name and location of the log file.";
        String[] choices49 = "".split(",");
        boolean required49 = false;
        ConnectionProperty cp49;
        if (connectionProperties.containsKey(nameLowercase49)) {
            cp49 = (ConnectionProperty) connectionProperties.get(nameLowercase49);
            cp49.description = description49;
            cp49.name = name49;
            cp49.required = required49;
            if (choices49.length == 1) {
                choices49 = null;
            }
            cp49.choices = choices49;
        } else {
            cp49 = new ConnectionProperty(name49, value49, required49, description49, choices49.length == 1 ? null : choices49);
        }
        propertyInfo.add(cp49);
        // Verbosity defaults to the text "1", with no choice list.
        String name50 = "Verbosity";
        String nameLowercase50 = name50.toLowerCase();
        String value50 = properties.getProperty("verbosity", "1").toString();
        String description50 = "The verbosity level that determines the amount of detail included in the log file.";
        String[] choices50 = "".split(",");
        boolean required50 = false;
        ConnectionProperty cp50;
        if (connectionProperties.containsKey(nameLowercase50)) {
            cp50 = (ConnectionProperty) connectionProperties.get(nameLowercase50);
            cp50.description = description50;
            cp50.name = name50;
            cp50.required = required50;
            if (choices50.length == 1) {
                choices50 = null;
            }
            cp50.choices = choices50;
        } else {
            cp50 = new ConnectionProperty(name50, value50, required50, description50, choices50.length == 1 ? null : choices50);
        }
        propertyInfo.add(cp50);
        // LogModules is optional with an empty default.
        String name51 = "LogModules";
        String nameLowercase51 = name51.toLowerCase();
        String value51 = properties.getProperty("logmodules", "").toString();
        String description51 = "Core modules to be included in the log file.";
        String[] choices51 = "".split(",");
        boolean required51 = false;
        ConnectionProperty cp51;
        if (connectionProperties.containsKey(nameLowercase51)) {
            cp51 = (ConnectionProperty) connectionProperties.get(nameLowercase51);
            cp51.description = description51;
            cp51.name = name51;
            cp51.required = required51;
            if (choices51.length == 1) {
                choices51 = null;
            }
            cp51.choices = choices51;
        } else {
            cp51 = new ConnectionProperty(name51, value51, required51, description51, choices51.length == 1 ? null : choices51);
        }
        propertyInfo.add(cp51);
        // MaxLogFileSize defaults to the text "100MB"; the unit is part of the string.
        String name52 = "MaxLogFileSize";
        String nameLowercase52 = name52.toLowerCase();
        String value52 = properties.getProperty("maxlogfilesize", "100MB").toString();
        String description52 = "A string specifying the maximum size in bytes for a log file (for example, 10 MB).";
        String[] choices52 = "".split(",");
        boolean required52 = false;
        ConnectionProperty cp52;
        if (connectionProperties.containsKey(nameLowercase52)) {
            cp52 = (ConnectionProperty) connectionProperties.get(nameLowercase52);
            cp52.description = description52;
            cp52.name = name52;
            cp52.required = required52;
            if (choices52.length == 1) {
                choices52 = null;
            }
            cp52.choices = choices52;
        } else {
            cp52 = new ConnectionProperty(name52, value52, required52, description52, choices52.length == 1 ? null : choices52);
        }
        propertyInfo.add(cp52);
        // MaxLogFileCount defaults to "-1", the same text connect stores.
        String name53 = "MaxLogFileCount";
        String nameLowercase53 = name53.toLowerCase();
        String value53 = properties.getProperty("maxlogfilecount", "-1").toString();
        String description53 = "A string specifying the maximum file count of log files.";
        String[] choices53 = "".split(",");
        boolean required53 = false;
        ConnectionProperty cp53;
        if (connectionProperties.containsKey(nameLowercase53)) {
            cp53 = (ConnectionProperty) connectionProperties.get(nameLowercase53);
            cp53.description = description53;
            cp53.name = name53;
            cp53.required = required53;
            if (choices53.length == 1) {
                choices53 = null;
            }
            cp53.choices = choices53;
        } else {
            cp53 = new ConnectionProperty(name53, value53, required53, description53, choices53.length == 1 ? null : choices53);
        }
        propertyInfo.add(cp53);
        // Location uses the same default path text as connect's built-in default for location.
        String name54 = "Location";
        String nameLowercase54 = name54.toLowerCase();
        String value54 = properties.getProperty("location", "%APPDATA%\\ExampleVendor\\Databricks Data Provider\\Schema").toString();
        String description54 = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
        String[] choices54 = "".split(",");
        boolean required54 = false;
        ConnectionProperty cp54;
        if (connectionProperties.containsKey(nameLowercase54)) {
            cp54 = (ConnectionProperty) connectionProperties.get(nameLowercase54);
            cp54.description = description54;
            cp54.name = name54;
            cp54.required = required54;
            if (choices54.length == 1) {
                choices54 = null;
            }
            cp54.choices = choices54;
        } else {
            cp54 = new ConnectionProperty(name54, value54, required54, description54, choices54.length == 1 ? null : choices54);
        }
        propertyInfo.add(cp54);
        // BrowsableSchemas is optional with an empty default; its value is one comma-separated
        // string, not a choice list.
        String name55 = "BrowsableSchemas";
        String nameLowercase55 = name55.toLowerCase();
        String value55 = properties.getProperty("browsableschemas", "").toString();
        String description55 = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
        String[] choices55 = "".split(",");
        boolean required55 = false;
        ConnectionProperty cp55;
        if (connectionProperties.containsKey(nameLowercase55)) {
            cp55 = (ConnectionProperty) connectionProperties.get(nameLowercase55);
            cp55.description = description55;
            cp55.name = name55;
            cp55.required = required55;
            if (choices55.length == 1) {
                choices55 = null;
            }
            cp55.choices = choices55;
        } else {
            cp55 = new ConnectionProperty(name55, value55, required55, description55, choices55.length == 1 ? null : choices55);
        }
        propertyInfo.add(cp55);
        // Tables is optional with an empty default and is reported as one string.
        String name56 = "Tables";
        String nameLowercase56 = name56.toLowerCase();
        String value56 = properties.getProperty("tables", "").toString();
        String description56 = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
        String[] choices56 = "".split(",");
        boolean required56 = false;
        ConnectionProperty cp56;
        if (connectionProperties.containsKey(nameLowercase56)) {
            cp56 = (ConnectionProperty) connectionProperties.get(nameLowercase56);
            cp56.description = description56;
            cp56.name = name56;
            cp56.required = required56;
            if (choices56.length == 1) {
                choices56 = null;
            }
            cp56.choices = choices56;
        } else {
            cp56 = new ConnectionProperty(name56, value56, required56, description56, choices56.length == 1 ? null : choices56);
        }
        propertyInfo.add(cp56);
        // Views is optional with an empty default and is reported as one string.
        String name57 = "Views";
        String nameLowercase57 = name57.toLowerCase();
        String value57 = properties.getProperty("views", "").toString();
        String description57 = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
        String[] choices57 = "".split(",");
        boolean required57 = false;
        ConnectionProperty cp57;
        if (connectionProperties.containsKey(nameLowercase57)) {
            cp57 = (ConnectionProperty) connectionProperties.get(nameLowercase57);
            cp57.description = description57;
            cp57.name = name57;
            cp57.required = required57;
            if (choices57.length == 1) {
                choices57 = null;
            }
            cp57.choices = choices57;
        } else {
            cp57 = new ConnectionProperty(name57, value57, required57, description57, choices57.length == 1 ? null : choices57);
        }
        propertyInfo.add(cp57);
        // Catalog defaults to hive_metastore. The underscore is kept because only keys are
        // stripped of underscores, not values.
        String name58 = "Catalog";
        String nameLowercase58 = name58.toLowerCase();
        String value58 = properties.getProperty("catalog", "hive_metastore").toString();
        String description58 = "The default catalog name.";
        String[] choices58 = "".split(",");
        boolean required58 = false;
        ConnectionProperty cp58;
        if (connectionProperties.containsKey(nameLowercase58)) {
            cp58 = (ConnectionProperty) connectionProperties.get(nameLowercase58);
            cp58.description = description58;
            cp58.name = name58;
            cp58.required = required58;
            if (choices58.length == 1) {
                choices58 = null;
            }
            cp58.choices = choices58;
        } else {
            cp58 = new ConnectionProperty(name58, value58, required58, description58, choices58.length == 1 ? null : choices58);
        }
        propertyInfo.add(cp58);
        // PrimaryKeyIdentifiers is optional with an empty default.
        String name59 = "PrimaryKeyIdentifiers";
        String nameLowercase59 = name59.toLowerCase();
        String value59 = properties.getProperty("primarykeyidentifiers", "").toString();
        String description59 = "Set this property to define primary keys.";
        String[] choices59 = "".split(",");
        boolean required59 = false;
        ConnectionProperty cp59;
        if (connectionProperties.containsKey(nameLowercase59)) {
            cp59 = (ConnectionProperty) connectionProperties.get(nameLowercase59);
            cp59.description = description59;
            cp59.name = name59;
            cp59.required = required59;
            if (choices59.length == 1) {
                choices59 = null;
            }
            cp59.choices = choices59;
        } else {
            cp59 = new ConnectionProperty(name59, value59, required59, description59, choices59.length == 1 ? null : choices59);
        }
        propertyInfo.add(cp59);
        // AutoCache defaults to lowercase "false". Default texts differ in case across entries and
        // are reported as written.
        String name60 = "AutoCache";
        String nameLowercase60 = name60.toLowerCase();
        String value60 = properties.getProperty("autocache", "false").toString();
        String description60 = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
        String[] choices60 = "".split(",");
        boolean required60 = false;
        ConnectionProperty cp60;
        if (connectionProperties.containsKey(nameLowercase60)) {
            cp60 = (ConnectionProperty) connectionProperties.get(nameLowercase60);
            cp60.description = description60;
            cp60.name = name60;
            cp60.required = required60;
            if (choices60.length == 1) {
                choices60 = null;
            }
            cp60.choices = choices60;
        } else {
            cp60 = new ConnectionProperty(name60, value60, required60, description60, choices60.length == 1 ? null : choices60);
        }
        propertyInfo.add(cp60);
        // CacheDriver is optional with an empty default.
        String name61 = "CacheDriver";
        String nameLowercase61 = name61.toLowerCase();
        String value61 = properties.getProperty("cachedriver", "").toString();
        String description61 = "The database driver used to cache data.";
        String[] choices61 = "".split(",");
        boolean required61 = false;
        ConnectionProperty cp61;
        if (connectionProperties.containsKey(nameLowercase61)) {
            cp61 = (ConnectionProperty) connectionProperties.get(nameLowercase61);
            cp61.description = description61;
            cp61.name = name61;
            cp61.required = required61;
            if (choices61.length == 1) {
                choices61 = null;
            }
            cp61.choices = choices61;
        } else {
            cp61 = new ConnectionProperty(name61, value61, required61, description61, choices61.length == 1 ? null : choices61);
        }
        propertyInfo.add(cp61);
        // CacheConnection is optional with an empty default.
        String name62 = "CacheConnection";
        String nameLowercase62 = name62.toLowerCase();
        String value62 = properties.getProperty("cacheconnection", "").toString();
        String description62 = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
        String[] choices62 = "".split(",");
        boolean required62 = false;
        ConnectionProperty cp62;
        if (connectionProperties.containsKey(nameLowercase62)) {
            cp62 = (ConnectionProperty) connectionProperties.get(nameLowercase62);
            cp62.description = description62;
            cp62.name = name62;
            cp62.required = required62;
            if (choices62.length == 1) {
                choices62 = null;
            }
            cp62.choices = choices62;
        } else {
            cp62 = new ConnectionProperty(name62, value62, required62, description62, choices62.length == 1 ? null : choices62);
        }
        propertyInfo.add(cp62);
        // CacheLocation uses the same default path text as connect's built-in default for
        // cachelocation.
        String name63 = "CacheLocation";
        String nameLowercase63 = name63.toLowerCase();
        String value63 = properties.getProperty("cachelocation", "%APPDATA%\\ExampleVendor\\Databricks Data Provider").toString();
        String description63 = "Specifies the path to the cache when caching to a file.";
        String[] choices63 = "".split(",");
        boolean required63 = false;
        ConnectionProperty cp63;
        if (connectionProperties.containsKey(nameLowercase63)) {
            cp63 = (ConnectionProperty) connectionProperties.get(nameLowercase63);
            cp63.description = description63;
            cp63.name = name63;
            cp63.required = required63;
            if (choices63.length == 1) {
                choices63 = null;
            }
            cp63.choices = choices63;
        } else {
            cp63 = new ConnectionProperty(name63, value63, required63, description63, choices63.length == 1 ? null : choices63);
        }
        propertyInfo.add(cp63);
        // CacheTolerance defaults to the text "600".
        String name64 = "CacheTolerance";
        String nameLowercase64 = name64.toLowerCase();
        String value64 = properties.getProperty("cachetolerance", "600").toString();
        String description64 = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
        String[] choices64 = "".split(",");
        boolean required64 = false;
        ConnectionProperty cp64;
        if (connectionProperties.containsKey(nameLowercase64)) {
            cp64 = (ConnectionProperty) connectionProperties.get(nameLowercase64);
            cp64.description = description64;
            cp64.name = name64;
            cp64.required = required64;
            if (choices64.length == 1) {
                choices64 = null;
            }
            cp64.choices = choices64;
        } else {
            cp64 = new ConnectionProperty(name64, value64, required64, description64, choices64.length == 1 ? null : choices64);
        }
        propertyInfo.add(cp64);
        // Offline defaults to lowercase "false".
        String name65 = "Offline";
        String nameLowercase65 = name65.toLowerCase();
        String value65 = properties.getProperty("offline", "false").toString();
        String description65 = "Use offline mode to get the data from the cache instead of the live source.";
        String[] choices65 = "".split(",");
        boolean required65 = false;
        ConnectionProperty cp65;
        if (connectionProperties.containsKey(nameLowercase65)) {
            cp65 = (ConnectionProperty) connectionProperties.get(nameLowercase65);
            cp65.description = description65;
            cp65.name = name65;
            cp65.required = required65;
            if (choices65.length == 1) {
                choices65 = null;
            }
            cp65.choices = choices65;
        } else {
            cp65 = new ConnectionProperty(name65, value65, required65, description65, choices65.length == 1 ? null : choices65);
        }
        propertyInfo.add(cp65);
        // CacheMetadata defaults to lowercase "false".
        String name66 = "CacheMetadata";
        String nameLowercase66 = name66.toLowerCase();
        String value66 = properties.getProperty("cachemetadata", "false").toString();
        String description66 = "This property determines whether or not to cache the table metadata to a file store.";
        String[] choices66 = "".split(",");
        boolean required66 = false;
        ConnectionProperty cp66;
        if (connectionProperties.containsKey(nameLowercase66)) {
            cp66 = (ConnectionProperty) connectionProperties.get(nameLowercase66);
            cp66.description = description66;
            cp66.name = name66;
            cp66.required = required66;
            if (choices66.length == 1) {
                choices66 = null;
            }
            cp66.choices = choices66;
        } else {
            cp66 = new ConnectionProperty(name66, value66, required66, description66, choices66.length == 1 ? null : choices66);
        }
        propertyInfo.add(cp66);
        // CloudStorageType defaults to DBFS. The split is on commas only, so the choice "Azure
        // Blob storage" keeps its spaces.
        String name67 = "CloudStorageType";
        String nameLowercase67 = name67.toLowerCase();
        String value67 = properties.getProperty("cloudstoragetype", "DBFS").toString();
        String description67 = "Determine which cloud storage service will be used.";
        String[] choices67 = "DBFS,Azure Blob storage,AWS S3".split(",");
        boolean required67 = false;
        ConnectionProperty cp67;
        if (connectionProperties.containsKey(nameLowercase67)) {
            cp67 = (ConnectionProperty) connectionProperties.get(nameLowercase67);
            cp67.description = description67;
            cp67.name = name67;
            cp67.required = required67;
            if (choices67.length == 1) {
                choices67 = null;
            }
            cp67.choices = choices67;
        } else {
            cp67 = new ConnectionProperty(name67, value67, required67, description67, choices67.length == 1 ? null : choices67);
        }
        propertyInfo.add(cp67);
        // StoreTableInCloud defaults to "False".
        String name68 = "StoreTableInCloud";
        String nameLowercase68 = name68.toLowerCase();
        String value68 = properties.getProperty("storetableincloud", "False").toString();
        String description68 = "This option specifies whether Databricks server will create and save tables in cloud storage.";
        String[] choices68 = "".split(",");
        boolean required68 = false;
        ConnectionProperty cp68;
        if (connectionProperties.containsKey(nameLowercase68)) {
            cp68 = (ConnectionProperty) connectionProperties.get(nameLowercase68);
            cp68.description = description68;
            cp68.name = name68;
            cp68.required = required68;
            if (choices68.length == 1) {
                choices68 = null;
            }
            cp68.choices = choices68;
        } else {
            cp68 = new ConnectionProperty(name68, value68, required68, description68, choices68.length == 1 ? null : choices68);
        }
        propertyInfo.add(cp68);
        // QueryTableDetails defaults to "False".
        String name69 = "QueryTableDetails";
        String nameLowercase69 = name69.toLowerCase();
        String value69 = properties.getProperty("querytabledetails", "False").toString();
        String description69 = "Specifies whether to use DESCRIBE FORMATTED ... to query detailed table information. If set to True, the query runs for a long time.";
        String[] choices69 = "".split(",");
        boolean required69 = false;
        ConnectionProperty cp69;
        if (connectionProperties.containsKey(nameLowercase69)) {
            cp69 = (ConnectionProperty) connectionProperties.get(nameLowercase69);
            cp69.description = description69;
            cp69.name = name69;
            cp69.required = required69;
            if (choices69.length == 1) {
                choices69 = null;
            }
            cp69.choices = choices69;
        } else {
            cp69 = new ConnectionProperty(name69, value69, required69, description69, choices69.length == 1 ? null : choices69);
        }
        propertyInfo.add(cp69);
        // UseUploadApi defaults to "False".
        String name70 = "UseUploadApi";
        String nameLowercase70 = name70.toLowerCase();
        String value70 = properties.getProperty("useuploadapi", "False").toString();
        String description70 = "This option specifies whether the Databricks Upload API will be used when executing Bulk INSERT operations.";
        String[] choices70 = "".split(",");
        boolean required70 = false;
        ConnectionProperty cp70;
        if (connectionProperties.containsKey(nameLowercase70)) {
            cp70 = (ConnectionProperty) connectionProperties.get(nameLowercase70);
            cp70.description = description70;
            cp70.name = name70;
            cp70.required = required70;
            if (choices70.length == 1) {
                choices70 = null;
            }
            cp70.choices = choices70;
        } else {
            cp70 = new ConnectionProperty(name70, value70, required70, description70, choices70.length == 1 ? null : choices70);
        }
        propertyInfo.add(cp70);
        // UseCloudFetch defaults to "False".
        String name71 = "UseCloudFetch";
        String nameLowercase71 = name71.toLowerCase();
        String value71 = properties.getProperty("usecloudfetch", "False").toString();
        String description71 = "This option specifies whether to use CloudWatch to improve query efficiency when the data volume of the table is large.";
        String[] choices71 = "".split(",");
        boolean required71 = false;
        ConnectionProperty cp71;
        if (connectionProperties.containsKey(nameLowercase71)) {
            cp71 = (ConnectionProperty) connectionProperties.get(nameLowercase71);
            cp71.description = description71;
            cp71.name = name71;
            cp71.required = required71;
            if (choices71.length == 1) {
                choices71 = null;
            }
            cp71.choices = choices71;
        } else {
            cp71 = new ConnectionProperty(name71, value71, required71, description71, choices71.length == 1 ? null : choices71);
        }
        propertyInfo.add(cp71);
        // UseLegacyDataModel defaults to "True".
        String name72 = "UseLegacyDataModel";
        String nameLowercase72 = name72.toLowerCase();
        String value72 = properties.getProperty("uselegacydatamodel", "True").toString();
        String description72 = "This option specifies whether to support Unity Catalog.";
        String[] choices72 = "".split(",");
        boolean required72 = false;
        ConnectionProperty cp72;
        if (connectionProperties.containsKey(nameLowercase72)) {
            cp72 = (ConnectionProperty) connectionProperties.get(nameLowercase72);
            cp72.description = description72;
            cp72.name = name72;
            cp72.required = required72;
            if (choices72.length == 1) {
                choices72 = null;
            }
            cp72.choices = choices72;
        } else {
            cp72 = new ConnectionProperty(name72, value72, required72, description72, choices72.length == 1 ? null : choices72);
        }
        propertyInfo.add(cp72);
        // QueryAllMetadata defaults to "True".
        String name73 = "QueryAllMetadata";
        String nameLowercase73 = name73.toLowerCase();
        String value73 = properties.getProperty("queryallmetadata", "True").toString();
        String description73 = "This option specifies whether to query all catalogs and schemas/databases or only the default catalog and schema/database if catalog and schema parameters are not specified when querying metadata. The defualt catalog is specified by the property Catalog . The defualt schema/database is specified by the property Database .";
        String[] choices73 = "".split(",");
        boolean required73 = false;
        ConnectionProperty cp73;
        if (connectionProperties.containsKey(nameLowercase73)) {
            cp73 = (ConnectionProperty) connectionProperties.get(nameLowercase73);
            cp73.description = description73;
            cp73.name = name73;
            cp73.required = required73;
            if (choices73.length == 1) {
                choices73 = null;
            }
            cp73.choices = choices73;
        } else {
            cp73 = new ConnectionProperty(name73, value73, required73, description73, choices73.length == 1 ? null : choices73);
        }
        propertyInfo.add(cp73);
        // AllowPreparedStatement defaults to "True", matching connect.
        String name74 = "AllowPreparedStatement";
        String nameLowercase74 = name74.toLowerCase();
        String value74 = properties.getProperty("allowpreparedstatement", "True").toString();
        String description74 = "Prepare a query statement before its execution.";
        String[] choices74 = "".split(",");
        boolean required74 = false;
        ConnectionProperty cp74;
        if (connectionProperties.containsKey(nameLowercase74)) {
            cp74 = (ConnectionProperty) connectionProperties.get(nameLowercase74);
            cp74.description = description74;
            cp74.name = name74;
            cp74.required = required74;
            if (choices74.length == 1) {
                choices74 = null;
            }
            cp74.choices = choices74;
        } else {
            cp74 = new ConnectionProperty(name74, value74, required74, description74, choices74.length == 1 ? null : choices74);
        }
        propertyInfo.add(cp74);
        // ApplicationName is optional with an empty default.
        String name75 = "ApplicationName";
        String nameLowercase75 = name75.toLowerCase();
        String value75 = properties.getProperty("applicationname", "").toString();
        String description75 = "The application name connection string property expresses the HTTP User-Agent.";
        String[] choices75 = "".split(",");
        boolean required75 = false;
        ConnectionProperty cp75;
        if (connectionProperties.containsKey(nameLowercase75)) {
            cp75 = (ConnectionProperty) connectionProperties.get(nameLowercase75);
            cp75.description = description75;
            cp75.name = name75;
            cp75.required = required75;
            if (choices75.length == 1) {
                choices75 = null;
            }
            cp75.choices = choices75;
        } else {
            cp75 = new ConnectionProperty(name75, value75, required75, description75, choices75.length == 1 ? null : choices75);
        }
        propertyInfo.add(cp75);
        // AsyncQueryTimeout defaults to the text "300".
        String name76 = "AsyncQueryTimeout";
        String nameLowercase76 = name76.toLowerCase();
        String value76 = properties.getProperty("asyncquerytimeout", "300").toString();
        String description76 = "The timeout for asynchronous requests issued by the provider to download large result sets.";
        String[] choices76 = "".split(",");
        boolean required76 = false;
        ConnectionProperty cp76;
        if (connectionProperties.containsKey(nameLowercase76)) {
            cp76 = (ConnectionProperty) connectionProperties.get(nameLowercase76);
            cp76.description = description76;
            cp76.name = name76;
            cp76.required = required76;
            if (choices76.length == 1) {
                choices76 = null;
            }
            cp76.choices = choices76;
        } else {
            cp76 = new ConnectionProperty(name76, value76, required76, description76, choices76.length == 1 ? null : choices76);
        }
        propertyInfo.add(cp76);
        // BatchSize defaults to the text "0".
        String name77 = "BatchSize";
        String nameLowercase77 = name77.toLowerCase();
        String value77 = properties.getProperty("batchsize", "0").toString();
        String description77 = "The maximum size of each batch operation to submit.";
        String[] choices77 = "".split(",");
        boolean required77 = false;
        ConnectionProperty cp77;
        if (connectionProperties.containsKey(nameLowercase77)) {
            cp77 = (ConnectionProperty) connectionProperties.get(nameLowercase77);
            cp77.description = description77;
            cp77.name = name77;
            cp77.required = required77;
            if (choices77.length == 1) {
                choices77 = null;
            }
            cp77.choices = choices77;
        } else {
            cp77 = new ConnectionProperty(name77, value77, required77, description77, choices77.length == 1 ? null : choices77);
        }
        propertyInfo.add(cp77);
        // ConnectionLifeTime is read under "connectionlifetime", the lowercase of its mixed-case
        // name.
        String name78 = "ConnectionLifeTime";
        String nameLowercase78 = name78.toLowerCase();
        String value78 = properties.getProperty("connectionlifetime", "0").toString();
        String description78 = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
        String[] choices78 = "".split(",");
        boolean required78 = false;
        ConnectionProperty cp78;
        if (connectionProperties.containsKey(nameLowercase78)) {
            cp78 = (ConnectionProperty) connectionProperties.get(nameLowercase78);
            cp78.description = description78;
            cp78.name = name78;
            cp78.required = required78;
            if (choices78.length == 1) {
                choices78 = null;
            }
            cp78.choices = choices78;
        } else {
            cp78 = new ConnectionProperty(name78, value78, required78, description78, choices78.length == 1 ? null : choices78);
        }
        propertyInfo.add(cp78);
        // ConnectOnOpen defaults to lowercase "false".
        String name79 = "ConnectOnOpen";
        String nameLowercase79 = name79.toLowerCase();
        String value79 = properties.getProperty("connectonopen", "false").toString();
        String description79 = "This property specifies whether to connect to the Databricks when the connection is opened.";
        String[] choices79 = "".split(",");
        boolean required79 = false;
        ConnectionProperty cp79;
        if (connectionProperties.containsKey(nameLowercase79)) {
            cp79 = (ConnectionProperty) connectionProperties.get(nameLowercase79);
            cp79.description = description79;
            cp79.name = name79;
            cp79.required = required79;
            if (choices79.length == 1) {
                choices79 = null;
            }
            cp79.choices = choices79;
        } else {
            cp79 = new ConnectionProperty(name79, value79, required79, description79, choices79.length == 1 ? null : choices79);
        }
        propertyInfo.add(cp79);
        // DescribeCommand defaults to DESCRIBE, with two choices, DESCRIBE and DESC.
        String name80 = "DescribeCommand";
        String nameLowercase80 = name80.toLowerCase();
        String value80 = properties.getProperty("describecommand", "DESCRIBE").toString();
        String description80 = "The describe command used to communicate with the Hive server. Accepted entries are DESCRIBE and DESC.";
        String[] choices80 = "DESCRIBE,DESC".split(",");
        boolean required80 = false;
        ConnectionProperty cp80;
        if (connectionProperties.containsKey(nameLowercase80)) {
            cp80 = (ConnectionProperty) connectionProperties.get(nameLowercase80);
            cp80.description = description80;
            cp80.name = name80;
            cp80.required = required80;
            if (choices80.length == 1) {
                choices80 = null;
            }
            cp80.choices = choices80;
        } else {
            cp80 = new ConnectionProperty(name80, value80, required80, description80, choices80.length == 1 ? null : choices80);
        }
        propertyInfo.add(cp80);
        // DetectView defaults to "True".
        String name81 = "DetectView";
        String nameLowercase81 = name81.toLowerCase();
        String value81 = properties.getProperty("detectview", "True").toString();
        String description81 = "Specifies whether to use DESCRIBE FORMATTED ... to detect the specified table is view or not.";
        String[] choices81 = "".split(",");
        boolean required81 = false;
        ConnectionProperty cp81;
        if (connectionProperties.containsKey(nameLowercase81)) {
            cp81 = (ConnectionProperty) connectionProperties.get(nameLowercase81);
            cp81.description = description81;
            cp81.name = name81;
            cp81.required = required81;
            if (choices81.length == 1) {
                choices81 = null;
            }
            cp81.choices = choices81;
        } else {
            cp81 = new ConnectionProperty(name81, value81, required81, description81, choices81.length == 1 ? null : choices81);
        }
        propertyInfo.add(cp81);
        // MaxRows defaults to the text "-1".
        String name82 = "MaxRows";
        String nameLowercase82 = name82.toLowerCase();
        String value82 = properties.getProperty("maxrows", "-1").toString();
        String description82 = "Limits the number of rows returned when no aggregation or GROUP BY is used in the query. This takes precedence over LIMIT clauses.";
        String[] choices82 = "".split(",");
        boolean required82 = false;
        ConnectionProperty cp82;
        if (connectionProperties.containsKey(nameLowercase82)) {
            cp82 = (ConnectionProperty) connectionProperties.get(nameLowercase82);
            cp82.description = description82;
            cp82.name = name82;
            cp82.required = required82;
            if (choices82.length == 1) {
                choices82 = null;
            }
            cp82.choices = choices82;
        } else {
            cp82 = new ConnectionProperty(name82, value82, required82, description82, choices82.length == 1 ? null : choices82);
        }
        propertyInfo.add(cp82);
        // Other is reported without the masking that connect applies when logging it.
        String name83 = "Other";
        String nameLowercase83 = name83.toLowerCase();
        String value83 = properties.getProperty("other", "").toString();
        String description83 = "These hidden properties are used only in specific use cases.";
        String[] choices83 = "".split(",");
        boolean required83 = false;
        ConnectionProperty cp83;
        if (connectionProperties.containsKey(nameLowercase83)) {
            cp83 = (ConnectionProperty) connectionProperties.get(nameLowercase83);
            cp83.description = description83;
            cp83.name = name83;
            cp83.required = required83;
            if (choices83.length == 1) {
                choices83 = null;
            }
            cp83.choices = choices83;
        } else {
            cp83 = new ConnectionProperty(name83, value83, required83, description83, choices83.length == 1 ? null : choices83);
        }
        propertyInfo.add(cp83);
        // PoolIdleTimeout defaults to the text "60".
        String name84 = "PoolIdleTimeout";
        String nameLowercase84 = name84.toLowerCase();
        String value84 = properties.getProperty("poolidletimeout", "60").toString();
        String description84 = "The allowed idle time for a connection before it is closed.";
        String[] choices84 = "".split(",");
        boolean required84 = false;
        ConnectionProperty cp84;
        if (connectionProperties.containsKey(nameLowercase84)) {
            cp84 = (ConnectionProperty) connectionProperties.get(nameLowercase84);
            cp84.description = description84;
            cp84.name = name84;
            cp84.required = required84;
            if (choices84.length == 1) {
                choices84 = null;
            }
            cp84.choices = choices84;
        } else {
            cp84 = new ConnectionProperty(name84, value84, required84, description84, choices84.length == 1 ? null : choices84);
        }
        propertyInfo.add(cp84);
        // PoolMaxSize defaults to "100"; nothing here compares it with PoolMinSize.
        String name85 = "PoolMaxSize";
        String nameLowercase85 = name85.toLowerCase();
        String value85 = properties.getProperty("poolmaxsize", "100").toString();
        String description85 = "The maximum connections in the pool.";
        String[] choices85 = "".split(",");
        boolean required85 = false;
        ConnectionProperty cp85;
        if (connectionProperties.containsKey(nameLowercase85)) {
            cp85 = (ConnectionProperty) connectionProperties.get(nameLowercase85);
            cp85.description = description85;
            cp85.name = name85;
            cp85.required = required85;
            if (choices85.length == 1) {
                choices85 = null;
            }
            cp85.choices = choices85;
        } else {
            cp85 = new ConnectionProperty(name85, value85, required85, description85, choices85.length == 1 ? null : choices85);
        }
        propertyInfo.add(cp85);
        // PoolMinSize defaults to "1".
        String name86 = "PoolMinSize";
        String nameLowercase86 = name86.toLowerCase();
        String value86 = properties.getProperty("poolminsize", "1").toString();
        String description86 = "The minimum number of connections in the pool.";
        String[] choices86 = "".split(",");
        boolean required86 = false;
        ConnectionProperty cp86;
        if (connectionProperties.containsKey(nameLowercase86)) {
            cp86 = (ConnectionProperty) connectionProperties.get(nameLowercase86);
            cp86.description = description86;
            cp86.name = name86;
            cp86.required = required86;
            if (choices86.length == 1) {
                choices86 = null;
            }
            cp86.choices = choices86;
        } else {
            cp86 = new ConnectionProperty(name86, value86, required86, description86, choices86.length == 1 ? null : choices86);
        }
        propertyInfo.add(cp86);
        // PoolWaitTime defaults to "60".
        String name87 = "PoolWaitTime";
        String nameLowercase87 = name87.toLowerCase();
        String value87 = properties.getProperty("poolwaittime", "60").toString();
        String description87 = "The max seconds to wait for an available connection.";
        String[] choices87 = "".split(",");
        boolean required87 = false;
        ConnectionProperty cp87;
        if (connectionProperties.containsKey(nameLowercase87)) {
            cp87 = (ConnectionProperty) connectionProperties.get(nameLowercase87);
            cp87.description = description87;
            cp87.name = name87;
            cp87.required = required87;
            if (choices87.length == 1) {
                choices87 = null;
            }
            cp87.choices = choices87;
        } else {
            cp87 = new ConnectionProperty(name87, value87, required87, description87, choices87.length == 1 ? null : choices87);
        }
        propertyInfo.add(cp87);
        // PseudoColumns is optional with an empty default.
        String name88 = "PseudoColumns";
        String nameLowercase88 = name88.toLowerCase();
        String value88 = properties.getProperty("pseudocolumns", "").toString();
        String description88 = "This property indicates whether or not to include pseudo columns as columns to the table.";
        String[] choices88 = "".split(",");
        boolean required88 = false;
        ConnectionProperty cp88;
        if (connectionProperties.containsKey(nameLowercase88)) {
            cp88 = (ConnectionProperty) connectionProperties.get(nameLowercase88);
            cp88.description = description88;
            cp88.name = name88;
            cp88.required = required88;
            if (choices88.length == 1) {
                choices88 = null;
            }
            cp88.choices = choices88;
        } else {
            cp88 = new ConnectionProperty(name88, value88, required88, description88, choices88.length == 1 ? null : choices88);
        }
        propertyInfo.add(cp88);
        // QueryPassthrough defaults to lowercase "false".
        String name89 = "QueryPassthrough";
        String nameLowercase89 = name89.toLowerCase();
        String value89 = properties.getProperty("querypassthrough", "false").toString();
        String description89 = "This option passes the query to the Databricks server as is.";
        String[] choices89 = "".split(",");
        boolean required89 = false;
        ConnectionProperty cp89;
        if (connectionProperties.containsKey(nameLowercase89)) {
            cp89 = (ConnectionProperty) connectionProperties.get(nameLowercase89);
            cp89.description = description89;
            cp89.name = name89;
            cp89.required = required89;
            if (choices89.length == 1) {
                choices89 = null;
            }
            cp89.choices = choices89;
        } else {
            cp89 = new ConnectionProperty(name89, value89, required89, description89, choices89.length == 1 ? null : choices89);
        }
        propertyInfo.add(cp89);
        // Readonly defaults to lowercase "false".
        String name90 = "Readonly";
        String nameLowercase90 = name90.toLowerCase();
        String value90 = properties.getProperty("readonly", "false").toString();
        String description90 = "You can use this property to enforce read-only access to Databricks from the provider.";
        String[] choices90 = "".split(",");
        boolean required90 = false;
        ConnectionProperty cp90;
        if (connectionProperties.containsKey(nameLowercase90)) {
            cp90 = (ConnectionProperty) connectionProperties.get(nameLowercase90);
            cp90.description = description90;
            cp90.name = name90;
            cp90.required = required90;
            if (choices90.length == 1) {
                choices90 = null;
            }
            cp90.choices = choices90;
        } else {
            cp90 = new ConnectionProperty(name90, value90, required90, description90, choices90.length == 1 ? null : choices90);
        }
        propertyInfo.add(cp90);
        // RTK is read only from the URL or properties. This method does not consult the static
        // runtimeKey that connect injects.
        String name91 = "RTK";
        String nameLowercase91 = name91.toLowerCase();
        String value91 = properties.getProperty("rtk", "").toString();
        String description91 = "The runtime key used for licensing.";
        String[] choices91 = "".split(",");
        boolean required91 = false;
        ConnectionProperty cp91;
        if (connectionProperties.containsKey(nameLowercase91)) {
            cp91 = (ConnectionProperty) connectionProperties.get(nameLowercase91);
            cp91.description = description91;
            cp91.name = name91;
            cp91.required = required91;
            if (choices91.length == 1) {
                choices91 = null;
            }
            cp91.choices = choices91;
        } else {
            cp91 = new ConnectionProperty(name91, value91, required91, description91, choices91.length == 1 ? null : choices91);
        }
        propertyInfo.add(cp91);
        // ServerConfigurations is optional with an empty default.
        String name92 = "ServerConfigurations";
        String nameLowercase92 = name92.toLowerCase();
        String value92 = properties.getProperty("serverconfigurations", "").toString();
        String description92 = "A name-value list of server configuration variables to override the server defaults.";
        String[] choices92 = "".split(",");
        boolean required92 = false;
        ConnectionProperty cp92;
        if (connectionProperties.containsKey(nameLowercase92)) {
            cp92 = (ConnectionProperty) connectionProperties.get(nameLowercase92);
            cp92.description = description92;
            cp92.name = name92;
            cp92.required = required92;
            if (choices92.length == 1) {
                choices92 = null;
            }
            cp92.choices = choices92;
        } else {
            cp92 = new ConnectionProperty(name92, value92, required92, description92, choices92.length == 1 ? null : choices92);
        }
        propertyInfo.add(cp92);
        // Timeout defaults to the text "60".
        String name93 = "Timeout";
        String nameLowercase93 = name93.toLowerCase();
        String value93 = properties.getProperty("timeout", "60").toString();
        String description93 = "The value in seconds until the timeout error is thrown, canceling the operation.";
        String[] choices93 = "".split(",");
        boolean required93 = false;
        ConnectionProperty cp93;
        if (connectionProperties.containsKey(nameLowercase93)) {
            cp93 = (ConnectionProperty) connectionProperties.get(nameLowercase93);
            cp93.description = description93;
            cp93.name = name93;
            cp93.required = required93;
            if (choices93.length == 1) {
                choices93 = null;
            }
            cp93.choices = choices93;
        } else {
            cp93 = new ConnectionProperty(name93, value93, required93, description93, choices93.length == 1 ? null : choices93);
        }
        propertyInfo.add(cp93);
        // UseConnectionPooling defaults to "False".
        String name94 = "UseConnectionPooling";
        String nameLowercase94 = name94.toLowerCase();
        String value94 = properties.getProperty("useconnectionpooling", "False").toString();
        String description94 = "This property enables connection pooling.";
        String[] choices94 = "".split(",");
        boolean required94 = false;
        ConnectionProperty cp94;
        if (connectionProperties.containsKey(nameLowercase94)) {
            cp94 = (ConnectionProperty) connectionProperties.get(nameLowercase94);
            cp94.description = description94;
            cp94.name = name94;
            cp94.required = required94;
            if (choices94.length == 1) {
                choices94 = null;
            }
            cp94.choices = choices94;
        } else {
            cp94 = new ConnectionProperty(name94, value94, required94, description94, choices94.length == 1 ? null : choices94);
        }
        propertyInfo.add(cp94);
        // UseDescTableQuery defaults to "True".
        String name95 = "UseDescTableQuery";
        String nameLowercase95 = name95.toLowerCase();
        String value95 = properties.getProperty("usedesctablequery", "True").toString();
        String description95 = "This option specifies whether the columns will be retrieved using a DESC TABLE query or the GetColumns Thrift API.The GetColumns Thrift API works for the Apache Spark 3.0.0 or later.";
        String[] choices95 = "".split(",");
        boolean required95 = false;
        ConnectionProperty cp95;
        if (connectionProperties.containsKey(nameLowercase95)) {
            cp95 = (ConnectionProperty) connectionProperties.get(nameLowercase95);
            cp95.description = description95;
            cp95.name = name95;
            cp95.required = required95;
            if (choices95.length == 1) {
                choices95 = null;
            }
            cp95.choices = choices95;
        } else {
            cp95 = new ConnectionProperty(name95, value95, required95, description95, choices95.length == 1 ? null : choices95);
        }
        propertyInfo.add(cp95);
        // UseInsertSelectSyntax defaults to "False".
        String name96 = "UseInsertSelectSyntax";
        String nameLowercase96 = name96.toLowerCase();
        String value96 = properties.getProperty("useinsertselectsyntax", "False").toString();
        String description96 = "Specifies whether to use an INSERT INTO SELECT statement.";
        String[] choices96 = "".split(",");
        boolean required96 = false;
        ConnectionProperty cp96;
        if (connectionProperties.containsKey(nameLowercase96)) {
            cp96 = (ConnectionProperty) connectionProperties.get(nameLowercase96);
            cp96.description = description96;
            cp96.name = name96;
            cp96.required = required96;
            if (choices96.length == 1) {
                choices96 = null;
            }
            cp96.choices = choices96;
        } else {
            cp96 = new ConnectionProperty(name96, value96, required96, description96, choices96.length == 1 ? null : choices96);
        }
        propertyInfo.add(cp96);
        // UserDefinedViews is the last entry, so it ends the returned array.
        String name97 = "UserDefinedViews";
        String nameLowercase97 = name97.toLowerCase();
        String value97 = properties.getProperty("userdefinedviews", "").toString();
        String description97 = "A filepath pointing to the JSON configuration file containing your custom views.";
        String[] choices97 = "".split(",");
        boolean required97 = false;
        ConnectionProperty cp97;
        if (connectionProperties.containsKey(nameLowercase97)) {
            cp97 = (ConnectionProperty) connectionProperties.get(nameLowercase97);
            cp97.description = description97;
            cp97.name = name97;
            cp97.required = required97;
            if (choices97.length == 1) {
                choices97 = null;
            }
            cp97.choices = choices97;
        } else {
            cp97 = new ConnectionProperty(name97, value97, required97, description97, choices97.length == 1 ? null : choices97);
        }
        propertyInfo.add(cp97);
        // Converts the entries to DriverPropertyInfo in list order. Names equal to user or
        // password (ignoring case) get one trailing space, so "User" is reported as "User ".
        List retInfo = new ArrayList();
        for (int i = 0; i < propertyInfo.size(); i++) {
            ConnectionProperty temp = (ConnectionProperty) propertyInfo.get(i);
            String tempname = temp.name;
            if (tempname.equalsIgnoreCase("user")) {
                tempname = tempname + " ";
            } else if (tempname.equalsIgnoreCase("password")) {
                tempname = tempname + " ";
            }
            retInfo.add(createPropertyInfo(tempname, temp.value, temp.required, temp.description, temp.choices));
        }
        // Passing a zero-length array makes toArray allocate a DriverPropertyInfo array of the
        // right size.
        return (DriverPropertyInfo[]) retInfo.toArray(new DriverPropertyInfo[0]);
    }

    /**
     * Reads the cursor forward once and makes one entry per row: column 0 is the name, 3 the
     * value, 5 the description, 6 the required flag (true only for "true" in any case) and 4 the
     * choices. The choice text is split only when it contains a comma, so "A,B" gives two options,
     * while "A" or "" gives null.
     */
    private DriverPropertyInfo[] buildPropertyInfo(PropertyCursor c) {
        List retInfo = new ArrayList();
        while (c.next()) {
            String choices = c.get(4);
            retInfo.add(createPropertyInfo(c.get(0), c.get(3), c.get(6).equalsIgnoreCase("true"), c.get(5), choices.indexOf(",") > -1 ? choices.split(",") : null));
        }
        return (DriverPropertyInfo[]) retInfo.toArray(new DriverPropertyInfo[retInfo.size()]);
    }

    /**
     * Stores under ikey; the key argument is not used for storage. CustomizedLog is copied as its
     * raw object only when present, and never defaulted. An InputStream is kept as an object, any
     * other present value becomes its toString, and an absent value gets the default only when
     * that default is non-null.
     */
    private static void putProperty(Hashtable h, String key, Properties info, String ikey, String defaultValue) {
        Object oval = info.get(ikey);
        if (StringUtils.equalsIgnoreCase("CustomizedLog", ikey)) {
            if (info.containsKey(ikey)) {
                h.put(ikey, oval);
            }
        } else if (oval instanceof InputStream) {
            h.put(ikey, oval);
        } else if (info.containsKey(ikey)) {
            h.put(ikey, oval.toString());
        } else if (defaultValue != null) {
            h.put(ikey, defaultValue);
        }
    }

    /**
     * Keeps an InputStream as is and stores anything else as its toString. value must be non-null;
     * connect passes values read from Properties, which cannot hold null.
     */
    private static void putValue(Hashtable h, String key, Object value) {
        if (value instanceof InputStream) {
            h.put(key, value);
        } else {
            h.put(key, value.toString());
        }
    }

    /**
     * The constructor receives a null value, and the fields are filled in afterward. A null value
     * stays null, and a null choices array means no choice list.
     */
    private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
        DriverPropertyInfo dpi = new DriverPropertyInfo(name, null);
        dpi.value = value != null ? value.toString() : null;
        dpi.required = required;
        dpi.description = description;
        dpi.choices = choices;
        return dpi;
    }

    public boolean jdbcCompliant() {
        // Reported to JDBC tooling as not compliant; nothing in this class reads the flag.
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Always throws, so callers cannot obtain a parent Logger from this driver.
        throw new SQLFeatureNotSupportedException("Not supported yet.");
    }

    /**
     * Copies a fixed set of ProductInfo keys into a new table. Hashtable rejects null values, so
     * each ProductInfo.get here must return non-null, or put throws NullPointerException.
     */
    public static Hashtable getInformation(String category) {
        Hashtable<String, Object> h = new Hashtable();
        h.put("Product", ProductInfo.get("Product"));
        h.put("Version", ProductInfo.get("Version"));
        h.put("Datasource", ProductInfo.get("Datasource"));
        h.put("NodeId", ProductInfo.get("NodeId"));
        h.put("HelpURL", ProductInfo.get("HelpURL"));
        h.put("SKU", ProductInfo.get("SKU"));
        h.put("Location", ProductInfo.get("Location"));
        h.put("Environment", ProductInfo.get("Environment"));
        h.put("EnterpriseHubVersion", ProductInfo.get("EnterpriseHubVersion"));
        h.put("AppCfg", ProductInfo.get("AppCfg"));
        h.put("MarketingCategory", ProductInfo.get("MarketingCategory"));
        h.put("RealDB", ProductInfo.get("RealDB"));
        // Only the sync category adds the cache-options setting and the two data-sync entries. A
        // null category matches nothing, because equalsIgnoreCase(null) is false.
        if ("sync".equalsIgnoreCase(category)) {
            h.put(SettingKey.PreferredCacheOptions.toString(), SettingsStore.DEFAULT.get(SettingKey.PreferredCacheOptions));
            h.put("DataSyncVersion", ProductInfo.get("DataSyncVersion"));
            h.put("DataSyncCategory", ProductInfo.get("DataSyncCategory"));
        }
        // License is included for every category except cloudhub, enterprisehub and sync, compared
        // ignoring case. For example, a null or "desktop" category gets it.
        if (!("cloudhub".equalsIgnoreCase(category) || "enterprisehub".equalsIgnoreCase(category) || "sync".equalsIgnoreCase(category))) {
            h.put("License", ProductInfo.get("License"));
        }
        return h;
    }

    /**
     * Opens a new cursor for the category and copies columns 0 through 17 of each row into an
     * 18-element array. Rows that are not visible are skipped unless includeHidden is true.
     */
    public static List<String[]> getPropertyInfo(String category, boolean includeHidden) {
        List<String[]> propInfo = new ArrayList();
        PropertyCursor c = ConfigRegistry.open(category);
        while (c.next()) {
            if (!includeHidden && !c.isVisible()) {
                continue;
            }
            propInfo.add(new String[]{c.get(0), c.get(1), c.get(2), c.get(3), c.get(4), c.get(5), c.get(6), c.get(7), c.get(8), c.get(9), c.get(10), c.get(11), c.get(12), c.get(13), c.get(14), c.get(15), c.get(16), c.get(17)});
        }
        return propInfo;
    }

    /**
     * A mutable holder that getPropertyInfo creates and edits in place. Entries built from URL
     * values have their name, description, required flag and choices overwritten later. As a
     * non-static inner class, each instance keeps a reference to the enclosing driver.
     */
    class ConnectionProperty {
        public String[] choices;
        public String description;
        public String name;
        public boolean required;
        public String value;

        public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
            this.name = name;
            this.value = value;
            this.required = required;
            this.description = description;
            this.choices = choices;
        }
    }
}
