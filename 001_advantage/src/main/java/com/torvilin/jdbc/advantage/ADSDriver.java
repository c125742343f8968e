package com.torvilin.jdbc.advantage;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The driver class used to connect a Java application to an Advantage server. This acts as a
 * factory for connections. The driver registers itself with the DriverManager when the class
 * is loaded, for example by Class.forName("com.torvilin.jdbc.advantage.ADSDriver").
 */
public class ADSDriver implements Driver
{	
 /** Protocol and subprotocol values. */
 final static String URL_PREFIX = "jdbc" + ":" + "torvilin" + ":" + "advantage";
 /** Major version. */
 final static int MAJOR_VERSION = 11;
 /** Minor version. */
 final static int MINOR_VERSION = 1;
 /** Password property index. */
 final static int PROPERTY_PASSWORD_INDEX = 2;
 /** flag value */
 static final int PROPERTY_FLAG_VALUE = 1;
 
 /** Suffix of the driver version string. */
 final static String VERSION_SUFFIX = ".0.24";

 /**
  * The driver name. 
  */
 static final String DRIVER_NAME = "iAnywhere Solutions Advantage JDBC Driver";

  /** The default server port. */
 private static final int DEFAULT_PORT = 6262;	

 // The following values are used in the connection string
 
 private static String catalogKey = "catalog";
 /**
  * Keys are matched case-insensitively by getPropertyIndex and getPropertyIgnoreCase.
  */
 private static String userKey = "user";	
 private static String passwordKey = "password";
 private static String showDeletedKey = "ShowDeleted";
 private static String tableTypeKey ="TableType";
 private static String lockTypeKey = "LockType";
 private static String charTypeKey = "CharType";
 
 /**
  * The three arrays below are parallel and indexed together; their order must stay aligned.
  * PROPERTY_PASSWORD_INDEX (2) is the position of passwordKey.
  */
 private static String[] PROPERTY_NAMES = {catalogKey, userKey, passwordKey, showDeletedKey, tableTypeKey, lockTypeKey, charTypeKey};
 /**
  * Only catalog is reported as required by getPropertyInfo.
  */
 private static boolean[] PROPERTY_REQUIRED = {true,  false,  false,  false,  false,  false,  false,  false};	
 /**
  * A null entry means free text. CharType has no list here; connect accepts "ansi", "oem" or any
  * collation name.
  */
 private static String[][] PROPERTY_CHOICES = 
 						{null, null, null, 
 						{"true", "false"}, 
 						{"adt", "cdx", "ntx", "vfp"}, 
 						{"proprietary", "compatible"}, 
 						null, null};        
   
 static
 {
  try{
   // A registration failure is ignored; the class still loads, just unregistered.
   DriverManager.registerDriver(new ADSDriver());
  }
  catch(SQLException e){
  }
 }
 	
 /** Finds the property name in the list. */
 private static int getPropertyIndex(String name) throws SQLException
 {
  for (int i = 0; i < PROPERTY_NAMES.length; ++i)
  {
   // Any name not in PROPERTY_NAMES fails the whole parse with 5412.
   if (name.equalsIgnoreCase(PROPERTY_NAMES[i]))
   {
    return i;
   }
  }
  
  throw new ADSException("Unknown property: " + name, null, ADSException.AE_INVALID_CONNECTION_STRING);       
 }
 
 /** finds the property choice(s). */
 private static String validatePropertyValue(int i, String value) throws SQLException
 {
  // An index past the table gives 5400 with an empty message.
  if( i >= PROPERTY_CHOICES.length)
  {
   throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
  }
  else if (PROPERTY_CHOICES[i] == null)
  {
   return value;
  }
  
  for (int j = 0; j < PROPERTY_CHOICES[i].length; ++j)
  {
   // The canonical spelling from the table is returned, for example "CDX" becomes "cdx".
   if (value.equalsIgnoreCase(PROPERTY_CHOICES[i][j]))
   {
    return PROPERTY_CHOICES[i][j];
   }
  }
  
   throw new ADSException("Invalid property value for property <" + 
                                PROPERTY_NAMES[i] + ">", null, ADSException.AE_INVALID_CONNECTION_STRING);
 }

 /** Parses the name=value pairs separated by ';' into the properties. */
 private static void parseProperties(String strProperties, Properties out_properties) throws SQLException
 {
  int iPropEqIndex = 0;
  int iPropDivIndex = -1;
  int iPropIndex = 0;
  
  while (iPropDivIndex < strProperties.length())
  {
   // The scan begins just past the previous ';', or at 0 on the first pass.
   iPropDivIndex++;
   // With no '=' left, the remaining text must be blank. A trailing ';' is allowed, but trailing
   // text without '=' is not.
   if ((iPropEqIndex = strProperties.indexOf('=', iPropDivIndex)) < 0)
   {
    if (strProperties.substring(iPropDivIndex).trim().length() != 0)
    {
     throw new ADSException("Incorrect property format.", null, ADSException.AE_INVALID_CONNECTION_STRING);
    }     
    break;
   }     
   // The name is resolved before the value is looked at, so an unknown name fails first.
   iPropIndex = getPropertyIndex(strProperties.substring(iPropDivIndex,iPropEqIndex).trim());
   // An '=' as the very last character leaves no value and is rejected.
   if (iPropEqIndex == strProperties.length() - 1)
   {
    throw new ADSException("Incorrect property format.", null, ADSException.AE_INVALID_CONNECTION_STRING);
   } 
   // Values cannot contain ';'. Example: "user=u1;TableType=CDX" sets user to "u1" and TableType
   // to "cdx".
   if ((iPropDivIndex = strProperties.indexOf(';', iPropEqIndex + 1)) < 0)
   {
    out_properties.setProperty(
     PROPERTY_NAMES[iPropIndex], validatePropertyValue(iPropIndex, strProperties.substring(iPropEqIndex+1).trim()));
    iPropDivIndex = strProperties.length();
   }
   else
   {
    out_properties.setProperty(
     PROPERTY_NAMES[iPropIndex], validatePropertyValue(iPropIndex, strProperties.substring(iPropEqIndex+1,iPropDivIndex).trim()));
   }
  }
 }
 
 /** Parses the url. */
 private static String parseUrl(String strUrl, Properties out_properties) throws SQLException
 {
  // Requires the prefix, then "://", then at least one more character. The length check also keeps
  // the three charAt calls in range.
  if (strUrl.length() < (URL_PREFIX.length() + 4) 
   || strUrl.charAt(URL_PREFIX.length()) != ':'
   || strUrl.charAt(URL_PREFIX.length() + 1) != '/'
   || strUrl.charAt(URL_PREFIX.length() + 2) != '/')
  {
   throw new ADSException("Invalid URL.", null, ADSException.AE_INVALID_SERVER_NAME_OR_PORT);
  }
  
  // Skipping the ':' leaves text that starts with "//".
  String strNameValue = strUrl.substring(URL_PREFIX.length() + 1).trim();
  int iPropDivIndex  = strNameValue.indexOf(';');
 
  // Properties are parsed only when a ';' has text after it. They are stored before the catalog
  // merge below reads them. A trailing ';' with nothing after it is stripped as well.
  if (iPropDivIndex > 0)
  {
   if (iPropDivIndex != (strNameValue.length() - 1))
    parseProperties(strNameValue.substring(iPropDivIndex+1).trim(), out_properties);
   strNameValue = strNameValue.substring(0, iPropDivIndex).trim();    
  }
  
  // This finds the first '/' after the leading "//", which ends host[:port].
  int iDbPathDivIndex = strNameValue.indexOf('/', 2);
  // With no path, host[:port] is everything after "//", and any catalog property stays as given.
  if (iDbPathDivIndex <= 0)
  {
   return strNameValue.substring(2).trim();
  }
  
  String strCatalog = getPropertyIgnoreCase(out_properties, catalogKey, "");
  if (strCatalog == "")
  {
   out_properties.setProperty(catalogKey, strNameValue);
  }
  else if (strCatalog.charAt(0) == '/')
  {
   if (strNameValue.charAt(strNameValue.length() - 1) == '/' )
   {
    out_properties.setProperty(catalogKey, strNameValue + strCatalog.substring(1));
   }
   else
   {
    out_properties.setProperty(catalogKey, strNameValue + strCatalog);
   }
  }
  else
  {
   if (strNameValue.charAt(strNameValue.length() - 1) == '/' )
   {
    out_properties.setProperty(catalogKey, strNameValue + strCatalog);
   }
   else
   {
    out_properties.setProperty(catalogKey, strNameValue + "/" + strCatalog);
   }
  }
  return strNameValue.substring(2, iDbPathDivIndex).trim();
 }
 
 /** Find the property with the case ignored. */
 private static String getPropertyIgnoreCase(Properties propertyCollection, String propName, String defaultValue)
 {
    String value;
  String realPropName;
 
  // getProperty also searches the defaults, so an exact spelling wins. Only then is a
  // case-insensitive scan made, and its first hit in enumeration order is used.
  value = propertyCollection.getProperty(propName);
  if (value != null)
  {
   return value;
  }
  Enumeration propNames = propertyCollection.propertyNames();
  while (propNames.hasMoreElements())
  {
   realPropName = (String)propNames.nextElement();
   if (propName.equalsIgnoreCase(realPropName))
   {
    return propertyCollection.getProperty(realPropName, defaultValue);
   }
  }
  return defaultValue;
 }

 /**
  * Establish a connection to the specified URL using the supplied properties.
  * 
  * @param url
  *            The URL to connect to. The URL must be formatted as follows:
  *            <br>
  *            jdbc:torvilin:advantage://host:port[/catalog][;driver properties]
  *            <br>
  *            host is the name of the machine running the database server, and
  *            port is the port number the server is listening to. If no port is
  *            specified, the default port (6262) will be used.
  * 
  * @param props
  *            The driver properties: catalog, user, password, ShowDeleted,
  *            TableType, LockType, CharType and QueryTimeout.
  *            
  * @return Connection object or null if the driver does not accept the URL.
  * 
  * @exception SQLException
  *                Thrown due to either communication or parameter problems
  * @see Driver
  * @see Connection
  */
 public java.sql.Connection connect(String url, Properties props) throws SQLException
 {
  if (!acceptsURL(url))
  {
   return null;
  }
  
  int portNumber = DEFAULT_PORT;
  if(props == null)
  {
   props = new Properties();
  }
  else
  {
   // The caller's properties become defaults, so values parsed from the URL are written to this
   // copy only and take precedence over the caller's.
   props = new Properties(props);
  }
  
  String strHostDb = parseUrl(url, props);
  
  int colonIndex = 0;
  
  /* Find the port number given in strHostDb. */
  if((colonIndex = strHostDb.indexOf(':')) >= 0 )
  {
   try{
    // Everything after the first ':' must parse as an int. An empty port is rejected with 5411.
    portNumber = Integer.parseInt(strHostDb.substring(colonIndex + 1).trim());
   }
   catch(java.lang.NumberFormatException e)
   {
    throw new ADSException("Port number is not a valid integer.",
                           null, ADSException.AE_INVALID_SERVER_NAME_OR_PORT);
   }
   // Only negatives are rejected here; no upper bound is checked.
   if (portNumber < 0)
   {
    throw new ADSException("Port number cannot be negative.",
                           null, ADSException.AE_INVALID_SERVER_NAME_OR_PORT);
   }
   strHostDb = strHostDb.substring(0, colonIndex);	
  }
  // Only "true", in any case, gives true; every other value gives false.
  boolean showDeleted = (new Boolean(getPropertyIgnoreCase(props, showDeletedKey, "false").trim())).booleanValue();
  
  ADSConnection conn = null; 
  // The connection is already open at this point, so every failure below closes it before the
  // exception leaves.
  conn = new ADSConnection(strHostDb, portNumber, getPropertyIgnoreCase(props, catalogKey, ""),
	        getPropertyIgnoreCase(props, userKey, ""), getPropertyIgnoreCase(props,passwordKey, ""), showDeleted);

  // Validate/configure remaining properties
  String t;

  // TableType 
  t = getPropertyIgnoreCase(props,tableTypeKey, "");
  if (t != "")
  {
   // Names are matched case-insensitively after trimming.
   if (t.trim().equalsIgnoreCase("adt"))
    conn.setTableType(ADSConnection.TYPE_ADT);
   else if (t.trim().equalsIgnoreCase("cdx"))
    conn.setTableType(ADSConnection.TYPE_CDX);
   else if (t.trim().equalsIgnoreCase("ntx"))
    conn.setTableType(ADSConnection.TYPE_NTX);
   else if (t.trim().equalsIgnoreCase("vfp"))
    conn.setTableType(ADSConnection.TYPE_VFP);
   else 
   {
    conn.close();
    throw new ADSException("TableType must be adt, vfp, cdx or ntx.", null, ADSException.AE_INVALID_TABLETYPE);		
   }	
  }	 

  // LockType
  t = getPropertyIgnoreCase(props, lockTypeKey, "");
  if (t != "")
  {
   if (t.trim().equalsIgnoreCase("proprietary"))
    conn.setLockType(ADSConnection.LOCK_PROPRIETARY);
   else if (t.trim().equalsIgnoreCase("compatible"))
    conn.setLockType(ADSConnection.LOCK_COMPATIBLE);
   else
   {
    conn.close();
    throw new ADSException("LockType must be proprietary or compatible.", null, ADSException.AE_INVALID_LOCKTYPE);
   }    
  }	   

  // CharType
  t = getPropertyIgnoreCase(props, charTypeKey, "");

  // "ansi" or an absent CharType leaves the collation alone. "oem" becomes "default_oem", and any
  // other text is sent as a collation name.
  if (t != "" && !t.trim().equalsIgnoreCase("ansi"))
  {
   if (t.trim().equalsIgnoreCase("oem"))
   {
    t = "default_oem";
   }

   try
   {
    conn.setCollation(t);
   }
   catch (SQLException e)
   {
    conn.close();
    throw e;
   }
  }

  return conn;
 }

 /** Tells whether the driver can deal with this URL. */
 public boolean acceptsURL(String url) throws SQLException
 {
  if(url == null)
  {
   return false;
  }
  
  // A null or short URL is declined with false rather than an exception, so another driver can
  // take it.
  if(url.length() < URL_PREFIX.length())
  {
   return false;
  } 

  // The prefix alone is accepted here, but parseUrl then rejects it as an invalid URL.
  if(url.length() > URL_PREFIX.length() && url.charAt(URL_PREFIX.length()) != ':')
  {
   return false;
  }
     
  // The prefix is compared case-insensitively.
  if(URL_PREFIX.equalsIgnoreCase(url.substring(0,URL_PREFIX.length())))
  {
   return true;
  }
  return false;
 }

 /** Returns the property info for driver's properties */
 public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException
 {
  if(!acceptsURL(url))
  {
   return null;
  }
  // There is one entry per name, in PROPERTY_NAMES order, with a null value. The props argument is
  // not consulted.
  DriverPropertyInfo	result[] = new DriverPropertyInfo[PROPERTY_NAMES.length];

  for(int i = 0; i < PROPERTY_NAMES.length; ++i)
  {
   result[i] = new DriverPropertyInfo(PROPERTY_NAMES[i], null);
   result[i].required = PROPERTY_REQUIRED[i];
   if(PROPERTY_CHOICES[i] != null)
   {
    // A fresh array is built, so a caller changing the choices cannot alter PROPERTY_CHOICES.
    result[i].choices = new String[PROPERTY_CHOICES[i].length];	
    for(int j = 0; j < PROPERTY_CHOICES[i].length; ++j)
    {
     result[i].choices[j] = new String(PROPERTY_CHOICES[i][j]);
    }	
   }	
  }
 

  return result;
 }

 /** Returns the major version. */
 public int getMajorVersion()
 {
  return MAJOR_VERSION;
 }

 /** Returns the minor version. */
 public int getMinorVersion()
 {
  return MINOR_VERSION;
 }

 /** Always returns true. */
 public boolean jdbcCompliant()
 {
  return true;
 }
}
