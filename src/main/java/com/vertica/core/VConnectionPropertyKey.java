/*
 * Normalizes JDBC connection settings using static tables built once when the class loads. Key
 * names and their aliases map case-insensitively to canonical keys, and for keys with a fixed set
 * of values, value aliases map to those legal strings. translateSetting does the lookup.
 * addProperty uses it to store only accepted pairs, and parseSubName sends both caller-supplied
 * properties and the database, host, port and query of a connection subname through addProperty.
 * The static blocks run in textual order, and the block that calls addBooleanParameter relies on
 * BOOL_VALUES and BOOL_ALIASES already being set. Outside class initialization, the shown code
 * only reads the tables.
 */
package com.vertica.core;

import com.vertica.dsi.core.utilities.Variant;
import com.vertica.dsi.exceptions.UtilsException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

/**
 * Provides methods to validate connection properties.
 *
 */
final public class VConnectionPropertyKey {

   /**
    * Canonical key names, all lowercase. translateSetting and translatePropertyKey lowercase their
    * input before any lookup, so "SSL" and "Ssl" both resolve to SSL.
    */
   public static final String USER = "user";
   public static final String PASSWORD = "password";
   public static final String LOG_LEVEL = "loglevel";
   public static final String LOG_PATH = "logpath";
   public static final String LOG_NAMESPACE = "lognamespace";
   public static final String SSL = "ssl";
   public static final String LOCALE = "locale";
   public static final String LOGIN_TIMEOUT = "logintimeout";
   public static final String HOST = "host";
   public static final String DATABASE = "database";
   public static final String PORT = "port";
   public static final String READ_ONLY = "readonly";
   public static final String SESSION_LABEL = "sessionlabel";  
   public static final String RESULT_BUFFER_SIZE = "resultbuffersize";
   public static final String THREE_PART_NAMING = "threepartnaming";
   public static final String TRANSACTION_ISOLATION = "transactionisolation";
   public static final String BI_DIRECT = "directbatchinsert";
   public static final String BI_STRING = "stringbatchinsert";
   public static final String AUTOCOMMIT = "autocommit";   
   public static final String SEARCH_PATH = "searchpath";   
   public static final String CONN_SETTINGS = "connsettings";   
   public static final String STRICT_CATALOG_FILTERING = "strictcatalogfiltering";
   public static final String ADD_TZ_TO_TIMESTAMP_PARAMETERS = "addtztotimestampparameters";
   public static final String BACKUP_SERVER_NODE = "backupservernode";
   public static final String CONNECTON_LOAD_BALANCE = "connectionloadbalance";   
   public static final String JAAS_CONFIG_NAME = "jaasconfigname";
   public static final String KRB_SERVICE_NAME = "kerberosservicename";
   public static final String KRB_HOST_NAME = "kerberoshostname";
   public static final String STREAMING_BATCH_INSERT = "streamingbatchinsert";
   public static final String NETWORK_BUFFER_SIZE = "networkbuffersize";
   public static final String ENABLE_ROUTABLE_QUERIES = "enableroutablequeries";
   public static final String FAIL_ON_MULTINODE_PLANS = "failonmultinodeplans";
   public static final String MAX_POOLED_CONNECTIONS = "maxpooledconnections";
   public static final String MAX_POOLED_CONNECTIONS_PER_NODE = "maxpooledconnectionspernode";
   public static final String METADATA_CACHE_LIFETIME = "metadatacachelifetime";
   public static final String NODE_DOWN_WAIT_TIME = "nodedownwaittime";
   public static final String MAX_POOLED_CONNECTION_USES = "maxpooledconnectionuses";
   public static final String SIMPLE_QUERIES_ONLY = "simplequeriesonly";
   public static final String PREFERRED_ADDRESS_FAMILY = "preferredaddressfamily";
   
   /**
    * Canonical names that translateSetting accepts. A key missing from this set is rejected even
    * if it has a default or a description.
    */
   private static final HashSet<String> legalKeys = new HashSet<String>();
   /**
    * Maps a lowercase alias to a canonical key. Only one lookup is made, so an alias must point
    * straight at an entry in legalKeys.
    */
   private static final HashMap<String, String> keyAliases = new HashMap<String, String>(); 
   
   /**
    * Keys whose values are restricted. For these keys, translateSetting lowercases the value and
    * accepts it only if it is in the set. All boolean keys share the single BOOL_VALUES instance.
    */
   private static final HashMap<String, HashSet<String> > legalValues = new HashMap<String, HashSet<String>>();
   /**
    * For each key, maps a lowercase value alias to a canonical value. The alias is applied before
    * the legal-value check.
    */
   private static final HashMap<String, HashMap<String, String>> valueAliases = new HashMap<String, HashMap<String, String>>();

   /**
    * Default for each canonical key, stored as Boolean, Integer or String objects rather than as
    * the strings that translateSetting produces.
    */
   private static final HashMap<String, Object> defaultValues = new HashMap<String, Object>();
   /**
    * Human-readable text for each canonical key, read by getProperyDescription.
    */
   private static final HashMap<String, String> propertyDescriptions = new HashMap<String, String>(); 

   static {
      defaultValues.put(AUTOCOMMIT, true);
      defaultValues.put(BI_DIRECT, false);
      defaultValues.put(BI_STRING, true);
      defaultValues.put(LOCALE, "en_US@collation=binary");
      defaultValues.put(LOG_LEVEL, VConnectionPropertyValue.DEFAULT_LOG_LEVEL);
      defaultValues.put(LOG_PATH, "");
      defaultValues.put(LOG_NAMESPACE, "com.vertica");
      defaultValues.put(LOGIN_TIMEOUT, 0);
      defaultValues.put(RESULT_BUFFER_SIZE, 8192);
      defaultValues.put(READ_ONLY, false);
      defaultValues.put(PORT, 5433);
      defaultValues.put(SSL, false);
      defaultValues.put(THREE_PART_NAMING, true);
      // Stored as the JDBC int constant 2, the same number as the string "2" that the isolation
      // aliases produce.
      defaultValues.put(TRANSACTION_ISOLATION, Connection.TRANSACTION_READ_COMMITTED);
      defaultValues.put(SEARCH_PATH, "");
      defaultValues.put(CONN_SETTINGS, ""); 
      defaultValues.put(STRICT_CATALOG_FILTERING, false);
      defaultValues.put(ADD_TZ_TO_TIMESTAMP_PARAMETERS, false);
      defaultValues.put(BACKUP_SERVER_NODE, "");
      defaultValues.put(CONNECTON_LOAD_BALANCE, false);
      defaultValues.put(JAAS_CONFIG_NAME, "verticajdbc");
      defaultValues.put(KRB_SERVICE_NAME, "vertica");
      defaultValues.put(KRB_HOST_NAME, "");
      defaultValues.put(STREAMING_BATCH_INSERT, false);
      defaultValues.put(NETWORK_BUFFER_SIZE, 8192);
      defaultValues.put(ENABLE_ROUTABLE_QUERIES, false);
      defaultValues.put(FAIL_ON_MULTINODE_PLANS, true);
      defaultValues.put(MAX_POOLED_CONNECTIONS, 20);
      defaultValues.put(MAX_POOLED_CONNECTIONS_PER_NODE, 5);
      defaultValues.put(METADATA_CACHE_LIFETIME, 300);
      defaultValues.put(NODE_DOWN_WAIT_TIME, 60);
      defaultValues.put(MAX_POOLED_CONNECTION_USES, 1000);
      defaultValues.put(SIMPLE_QUERIES_ONLY, false);
      defaultValues.put(PREFERRED_ADDRESS_FAMILY, VConnectionPropertyValue.DEFAULT_PREFERRED_ADDRESS_FAMILY);
   }
   
   // This list comprises all the properties that are supported, with the
   // names accepted as synonyms.
   //
   static {
      
      legalKeys.add(LOG_PATH);
      
      legalKeys.add(LOCALE);
      
      legalKeys.add(LOGIN_TIMEOUT);
      
      // The literal equals DATABASE. When this key is absent, parseSubName fills it from the URL
      // path.
      legalKeys.add("database");
         
      legalKeys.add(SEARCH_PATH);
      // Both "search_path" and "searchpath" resolve to SEARCH_PATH.
      keyAliases.put("search_path", SEARCH_PATH);
         
      legalKeys.add(CONN_SETTINGS);
      keyAliases.put("connectsql", CONN_SETTINGS);
      keyAliases.put("conn_settings", CONN_SETTINGS);
         
      legalKeys.add(HOST);
      keyAliases.put("server", HOST);
      keyAliases.put("hostname", HOST);
         
      legalKeys.add(PORT);
      
      legalKeys.add(USER);
      keyAliases.put("uid", USER);
      keyAliases.put("username", USER);
         
      legalKeys.add(PASSWORD);
      keyAliases.put("pwd", PASSWORD);
         
      legalKeys.add(RESULT_BUFFER_SIZE);
      // Two aliases lead to the same key. If a name and its alias both reach addProperty, the
      // later one overwrites the earlier in the target Properties.
      keyAliases.put("maxmemorycache", RESULT_BUFFER_SIZE);
      keyAliases.put("maxlrsmemory", RESULT_BUFFER_SIZE);
      
      legalKeys.add(SESSION_LABEL);
      keyAliases.put("label", SESSION_LABEL);
      
      legalKeys.add(JAAS_CONFIG_NAME);
      
      legalKeys.add(KRB_SERVICE_NAME);
      
      legalKeys.add(KRB_HOST_NAME);
      
      legalKeys.add(BACKUP_SERVER_NODE);
      
      legalKeys.add(NETWORK_BUFFER_SIZE);
      
      legalKeys.add(MAX_POOLED_CONNECTIONS);
      
      legalKeys.add(MAX_POOLED_CONNECTIONS_PER_NODE);
      
      legalKeys.add(MAX_POOLED_CONNECTION_USES);
      
      legalKeys.add(METADATA_CACHE_LIFETIME);
      
      legalKeys.add(NODE_DOWN_WAIT_TIME);
      
   }

   // Parameters with boolean values that accept these words and their corresponding
   // numerals as values.
   //
   private static HashSet<String> BOOL_VALUES = new HashSet<String>(Arrays.asList(new String[]{"true", "false"}));
   /**
    * This map and BOOL_VALUES must be set before the static block below that calls
    * addBooleanParameter. Static initializers run in textual order, so moving these fields after
    * that block would store null for every boolean key.
    */
   private static HashMap<String, String> BOOL_ALIASES = new HashMap<String, String>();
   static {
      // Aliases are matched after lowercasing, so "No", "OFF" and "0" all become "false".
      BOOL_ALIASES.put("no", "false");
      BOOL_ALIASES.put("0", "false");
      BOOL_ALIASES.put("off", "false");
      
      BOOL_ALIASES.put("yes", "true");
      BOOL_ALIASES.put("on", "true");
      BOOL_ALIASES.put("1", "true");
   }
   
   static {
      // Each call registers the key as legal and attaches the shared boolean value set and alias
      // map. Their defaults were already put in the earlier block.
      addBooleanParameter(SSL);
      addBooleanParameter(THREE_PART_NAMING);
      addBooleanParameter(READ_ONLY);
      addBooleanParameter(STRICT_CATALOG_FILTERING);
      addBooleanParameter(ADD_TZ_TO_TIMESTAMP_PARAMETERS);
      addBooleanParameter(CONNECTON_LOAD_BALANCE);
      addBooleanParameter(ENABLE_ROUTABLE_QUERIES);
      addBooleanParameter(FAIL_ON_MULTINODE_PLANS);
      addBooleanParameter(STREAMING_BATCH_INSERT);
      addBooleanParameter(SIMPLE_QUERIES_ONLY);
      
      addBooleanParameter(BI_DIRECT);
      // The alias is added after its canonical key is registered. The order of these two calls
      // does not matter, because both finish before any lookup can run.
      keyAliases.put("batchinsertdirect", BI_DIRECT);
      
      addBooleanParameter(BI_STRING);
      keyAliases.put("batchinsertstring", BI_STRING);
      
      addBooleanParameter(AUTOCOMMIT);
      keyAliases.put("defaultautocommit", AUTOCOMMIT);
         
      legalKeys.add(LOG_LEVEL);
      // Legal log levels. With the aliases below, "3" and "INFO" both translate to "info", while
      // "7" is rejected and gives a null value.
      legalValues.put(LOG_LEVEL, new HashSet<String>(Arrays.asList(new String[]{"off", "error", "warning", "info", "debug", "trace"})));
      HashMap<String, String> logLevelAliases = new HashMap<String, String>();
      logLevelAliases.put("0", "off");
      logLevelAliases.put("1", "error");
      logLevelAliases.put("2", "warning");
      logLevelAliases.put("3", "info");
      logLevelAliases.put("4", "debug");
      logLevelAliases.put("5", "trace");
      valueAliases.put(LOG_LEVEL, logLevelAliases);
         
      // "logpackage" and "logcomponent" resolve to LOG_NAMESPACE. That key has no legal-value set,
      // so translateSetting returns its value unchanged.
      legalKeys.add(LOG_NAMESPACE);
      keyAliases.put("logpackage", LOG_NAMESPACE);
      keyAliases.put("logcomponent", LOG_NAMESPACE);
      HashMap<String, String> namespaceAliases = new HashMap<String, String>();
      namespaceAliases.put("protocol", "com.vertica.io");
      namespaceAliases.put("io", "com.vertica.io");
      namespaceAliases.put("connection", "com.vertica.core");
      namespaceAliases.put("jdbc", "com.vertica.jdbc");
      namespaceAliases.put("kv", "com.vertica.jdbc.kv");
      namespaceAliases.put("all", "com.vertica");
      valueAliases.put(LOG_NAMESPACE, namespaceAliases);
         
      
      legalKeys.add(TRANSACTION_ISOLATION);
      keyAliases.put("isolationlevel", TRANSACTION_ISOLATION);
      // Legal values are decimal strings: "2" for JDBC read committed, "8" for serializable, and
      // "0".
      legalValues.put(TRANSACTION_ISOLATION, 
                      new HashSet(Arrays.asList(new String[]{Connection.TRANSACTION_READ_COMMITTED + "",
                                                            Connection.TRANSACTION_SERIALIZABLE + "",
                                                            0 + ""})));
      // Names are lowercased before lookup, so "Serializable" becomes "8". A numeric value such as
      // "2" needs no alias because it is already legal.
      HashMap<String, String> isolationAliases = new HashMap<String, String>();
      isolationAliases.put("read_commited", Connection.TRANSACTION_READ_COMMITTED + "");
      isolationAliases.put("read_committed", Connection.TRANSACTION_READ_COMMITTED + "");
      isolationAliases.put("serverdefault", 0 + "");
      isolationAliases.put("server_default", 0 + "");
      isolationAliases.put("serializable", Connection.TRANSACTION_SERIALIZABLE + "");
      valueAliases.put(TRANSACTION_ISOLATION, isolationAliases);
      
      legalKeys.add(PREFERRED_ADDRESS_FAMILY);
      HashSet<String> addressFamilies = new HashSet<String>();
      // Each enum constant's toString, lowercased, is a legal value. There are no aliases, but the
      // input is lowercased too, so any casing of a constant's text is accepted.
      for(VConnectionPropertyValue.AddressFamilyPreference preference : VConnectionPropertyValue.AddressFamilyPreference.values()) {
         addressFamilies.add(preference.toString().toLowerCase());
      }
      legalValues.put(PREFERRED_ADDRESS_FAMILY, addressFamilies);
   }
   
   static
   {
      // Not every legal key gets a description. "stringbatchinsert" and "simplequeriesonly" have
      // none, so getProperyDescription returns null for them.
      propertyDescriptions.put(USER, "The user to connect as");
      propertyDescriptions.put(PASSWORD, "The user's password");
      propertyDescriptions.put(LOG_LEVEL, "The amount of detail to include in log messages");
      propertyDescriptions.put(LOG_PATH, "The directory to store the log file in");
      propertyDescriptions.put(LOG_NAMESPACE, "A package name to restrict logging to");
      propertyDescriptions.put(SSL, "If true, connect using SSL");
      propertyDescriptions.put(LOCALE, "The ICU locale to use for this session");
      propertyDescriptions.put(LOGIN_TIMEOUT, "The amount of time to spend establishing a connection before giving up");
      propertyDescriptions.put(HOST, "The IP address or host name of the " + VDriver.SERVER_PRODUCT_NAME + " server");
      propertyDescriptions.put(DATABASE, "The name of the database to connect to");
      propertyDescriptions.put(READ_ONLY, "If true, commands that modify the database in any way will result in an error");
      propertyDescriptions.put(PORT, "The port to connect to on the host");        
      propertyDescriptions.put(SESSION_LABEL, "A string to identify the JDBC connection's session on the server");
      propertyDescriptions.put(RESULT_BUFFER_SIZE, "The size in bytes of the client side result cache (one per ResultSet)");
      propertyDescriptions.put(THREE_PART_NAMING, "If true, use the database name as the catalog name when reporting metadata");
      propertyDescriptions.put(TRANSACTION_ISOLATION, "The default transaction isolation level to use");
      propertyDescriptions.put(BI_DIRECT, "If true, batch insert data is written directly to the ROS");
      propertyDescriptions.put(AUTOCOMMIT, "If false, the connection will start with autocommit disabled");
      propertyDescriptions.put(SEARCH_PATH, "A comma separated list of schema names to search when looking up unqualified object references");
      propertyDescriptions.put(CONN_SETTINGS, "SQL to run after a connection is established to change session properties on the server");
      propertyDescriptions.put(STRICT_CATALOG_FILTERING, "If false, DatabaseMetaData methods that take a catalog argument will treat the empty string as if it were null");
      propertyDescriptions.put(ADD_TZ_TO_TIMESTAMP_PARAMETERS, "If true, Timestamp parameters bound with PreparedStatement.setTimestamp(int, Timestamp, Calendar) will include the Calendar's time zone in the value sent to the server, so that they may map more accurately to TimestampTz columns");
      propertyDescriptions.put(BACKUP_SERVER_NODE, "A comma separated list of host:port pairs to use if primary server is unavailable");
      propertyDescriptions.put(CONNECTON_LOAD_BALANCE, "If true, use native load balancing");
      propertyDescriptions.put(JAAS_CONFIG_NAME, "The name of a JAAS configuration that the driver should use when performing GSS authentication");
      propertyDescriptions.put(KRB_SERVICE_NAME, "The service name portion of the kerberos service principal that identifies the Vertica server");
      propertyDescriptions.put(KRB_HOST_NAME, "The host name portion of the kerberos service principal that identifies the Vertica server");
      propertyDescriptions.put(STREAMING_BATCH_INSERT, "If true, send PreparedStatement batch insert data to the server as it arrives via addBatch() instead of holding in memory until executeBatch(). Streaming is faster and uses less memory, but while a streaming batch insert is in progress PreparedStatement.clearBatch() is disabled and other connection operations are not allowed");
      propertyDescriptions.put(NETWORK_BUFFER_SIZE, "Size of data to buffer before sending network messages to the server");
      propertyDescriptions.put(ENABLE_ROUTABLE_QUERIES, "If true, connections returned will implement VerticaRoutableConnection and provide access to the VGet API");
      propertyDescriptions.put(FAIL_ON_MULTINODE_PLANS, "If true, VGet operations that require more than a single node's resources are disallowed");
      propertyDescriptions.put(MAX_POOLED_CONNECTIONS, "The maximum number of connections allowed in the VerticaRoutableConnection's connection pool");
      propertyDescriptions.put(MAX_POOLED_CONNECTIONS_PER_NODE, "The maximum number of connections allowed to a single node in the VerticaRoutableConnection's connection pool");
      propertyDescriptions.put(MAX_POOLED_CONNECTION_USES, "The maximum number of times to use a pooled connection before closing it");
      propertyDescriptions.put(NODE_DOWN_WAIT_TIME, "Time in seconds to wait before attemptng a new connection to a node after a connection failure occurs");
      propertyDescriptions.put(METADATA_CACHE_LIFETIME, "Time in seconds to cache table and projection metadata used during VGet operations");
      propertyDescriptions.put(PREFERRED_ADDRESS_FAMILY, "The address family type to prefer when resolving hostnames");
   }
   
   /**
    * Translates a key name and value pair to the canonical representation. This
    * runs the property key through the alias map and looks up the value alias
    * for the key in the appropriate value alias map.
    * 
    * @param settingName The name of the property.
    * @param settingValue The value of the property, represented as a string. 
    * @return A two-element String array containing the canonical key name and
    * the canonical value. If the key is not a valid key, then the key and value
    * elements will be <code>null</code>. If the value is not a valid value, then the
    * value string will be <code>null</code>.
    */
    public static String[] translateSetting(String settingName, Object settingValue) {
        // A null settingName throws here. addProperty checks for null before calling this method.
        String keyName = settingName.toLowerCase();
        String value = null;

        // Resolves an alias, for example "UID" becomes "uid" and then "user".
        if(keyAliases.containsKey(keyName)) {
            keyName = keyAliases.get(keyName);
        }

        if(legalKeys.contains(keyName)) {
            if(legalValues.containsKey(keyName)) {
                // Need to translate the value to a canonical value
                String canonicalValue = settingValue == null ? null : settingValue.toString().toLowerCase();
                HashMap<String, String> map = valueAliases.get(keyName);
                if(map != null && map.containsKey(canonicalValue)) {
                    canonicalValue = map.get(canonicalValue);
                }
                // A null value, or one outside the set, yields a null value beside a non-null key,
                // so callers can tell a bad value from an unknown key.
                if(legalValues.get(keyName).contains(canonicalValue)) {
                    value = canonicalValue;
                }
                else {
                    value = null;
                }
            }
            else {
                // Unrestricted values keep their case, so a password or path is passed on exactly
                // as given.
                value = (settingValue == null ? null : settingValue.toString());
            }
        }
        else {
            // Unknown key: both elements are null.
            keyName = null;
            value = null;
        }   

        return new String[] {keyName, value};
    }
    
   /**
    * Translates a property name to its cannonical form.
    * 
    * @param property
    * @return If property is a legal property name, then property is returned. If 
    * property is a known alias, then the canonical name for property is returned. 
    * Otherwise null is returned.
    */
   public static String translatePropertyKey(String property) {
       if (property == null) {
           return null;
       }
       String lower = property.toLowerCase();
       // A canonical name wins over an alias. An unknown name falls through to HashMap.get, which
       // returns null.
       if (legalKeys.contains(lower)) {
           return lower;
       }
       return keyAliases.get(lower);
   }

   /**
    * Stores the canonical pair only when both arguments are non-null and both translate. Otherwise
    * properties is left unchanged and false is returned. An existing entry under the same
    * canonical key is overwritten.
    */
   public static boolean addProperty(Properties properties, String settingName, Object settingValue) {
        boolean validKey = false;

        if(settingName != null && settingValue != null) {
            String pair[] = translateSetting(settingName, settingValue);
            if(pair[0] != null && pair[1] != null) {
                validKey = true;
                properties.put(pair[0], pair[1]); 
            }
            else {
                validKey = false; // Not a valid key
            }
        }

        return validKey;
    }
   
    /**
     * Performs preliminary parsing on a subprotocol's subname, adding parameters
     * from the subname to a set of properties.
     *
     * @param subname The subname URL defining the connection.
     * @param subnameProperties The properties to which the parameters derived
     * from the subname are added.
     * @return true if the subname was parsed successfully.
     */
    public static boolean parseSubName(String subname, Properties subnameProperties) {
        try {
            // Works on a fresh copy so the caller's object is replaced only on success. Copying
            // through addProperty canonicalizes keys and drops unknown keys, rejected values and
            // null values.
            Properties properties = new Properties();
            for (Map.Entry<Object, Object> entry : subnameProperties.entrySet()) {
                String key = entry.getKey().toString();
                Object value = entry.getValue();
                String stringValue = (value == null)
                                        ? null
                                        : value.toString();
                addProperty(properties, key, stringValue);
            }
            boolean valid = true;
            try {
                // The "http:" prefix lets URL parse a subname such as "//h1:5433/mydb?ssl=1" into
                // host h1, port 5433, path "/mydb" and query "ssl=1".
                URL subURL = new URL("http:" + subname);
                // Values already supplied take precedence over the URL for database, host and
                // port.
                if (!properties.containsKey(DATABASE)) {
                    // Drops the leading '/', so "/mydb" gives "mydb". If there is no path the
                    // string is empty, substring throws, and the catch below marks the subname
                    // invalid.
                    String dbName = subURL.getPath().substring(1);
                    // The database name must not contain a '/' (an encoded '%2f'
                    // is kept as it is)
                    valid &= dbName.indexOf("/") == -1;
                    properties.put(DATABASE, dbName);
                }
                if (!properties.containsKey(HOST)) {
                    properties.put(HOST, subURL.getHost());
                }
                if (!properties.containsKey(PORT)) {
                    // getPort returns -1 when the subname has no port, and then no port is stored.
                    int port = subURL.getPort();
                    if (port != -1) {
                        properties.put(PORT, String.valueOf(port));
                    }
                }
                String query = subURL.getQuery();
                if (query != null) {
                    try {
                        // Only parameters that split into exactly two parts are used. "a=" and
                        // "a=b=c" are skipped, because split drops trailing empty strings.
                        String[] urlParams = query.split("&");
                        for (String param : urlParams) {
                            String[] pair = param.split("=");
                            if (pair.length == 2) {
                                String key = URLDecoder.decode(pair[0], VConnection.VERTICA_CHARSET);
                                String value = URLDecoder.decode(pair[1], VConnection.VERTICA_CHARSET);
                                // Query parameters are added after the supplied properties and the
                                // path values, so they overwrite an earlier value under the same
                                // canonical key.
                                addProperty(properties, key, value);
                            }
                        }
                    } catch (UnsupportedEncodingException ex) {
                        // Shouldn't happen.
                    }
                }
            } catch (Exception e) {
                // Any parse failure, including a malformed URL or the empty-path case above, marks
                // the subname invalid.
                valid = false;
            }

            // This point is also reached when URL parsing threw part way through. The subname is
            // then invalid, so nothing gathered is kept. A missing password
            // always becomes the empty string.
            if (!properties.containsKey(PASSWORD)) {
                properties.put(PASSWORD, "");
            }
            if (valid) {
                // The caller's object is the output. On success it is emptied and refilled with
                // the canonical entries, so entries that failed translation are gone from it.
                subnameProperties.clear();
                for (Object key : properties.keySet()) {
                    subnameProperties.put(key, properties.get(key));
                }

            }
            return valid;
        } catch (Exception ex) {
            // Any other exception also reports failure.
            return false;
        }
    }

   public static ArrayList<Variant> getLegalValueVariants(String key) {
      ArrayList<Variant> result = new ArrayList<Variant>();
      // Accepts canonical names or aliases. An unknown name translates to null, legalValues has no
      // null key, and so null is returned.
      String translatedKey = translatePropertyKey(key);
      
      HashSet<String > values = legalValues.get(translatedKey);
      
      if (values == null) {
          return null;
      }
      
      // Order follows HashSet iteration and is not fixed. For a boolean key the result holds
      // "true" and "false".
      for (String value : values) {
          try
          {
              result.add(new Variant(0, value));
          }
          catch (UtilsException e)
          {
              // Unexpected.
              assert(false); 
          }
          
      }
      return result;
   }
   
   public static HashSet<String > getLegalValueSet(String key) {
       String translatedKey = translatePropertyKey(key);
       // Returns the set held in legalValues itself, not a copy. Boolean keys share one set, so
       // changing it through one key changes it for all of them.
       return legalValues.get(translatedKey);
   }
   
   public static String getProperyDescription(String key) {
       String translatedKey = translatePropertyKey(key);
       // An unknown name gives the empty string, while a legal key without a description gives
       // null.
       if (translatedKey == null) {
           return "";
       }
       return propertyDescriptions.get(translatedKey);
   }
   
   /**
    * Called only from the static initializer. Every boolean key gets the same BOOL_VALUES set and
    * BOOL_ALIASES map instances.
    */
   private static void addBooleanParameter(String name) { 
      legalKeys.add(name);
      legalValues.put(name, BOOL_VALUES); 
      valueAliases.put(name, BOOL_ALIASES); 
   }
   
    /**
     * Private constructor: the class holds only static tables and methods.
     */
    private VConnectionPropertyKey() {
        // Do nothing.
    }
}
