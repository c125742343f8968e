package com.torvilin.jdbc.advantage;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The standard JDBC Driver entry point.
 * <BR><BR>The Advantage Driver class implements a java.sql.Driver and provides the following functionality:
 * <LI>Registers the Advantage JDBC Driver with the JDBC DriverManager. This allows
 * the Driver to connect with Advantage tables using DriverManager.getConnection(URL).
 *
 * <LI>Defines the URL protocol that is used to acquire connections to an Advantage
 * data dictionary.
 *
 * <LI>Implements the methods that accept URLs and acquire JDBC Connection objects.
 *
 * <LI>Defines that properties used to make a connection.
 */
public class ADSDriver implements Driver
{
    /**
     * Standard JDBC URL for acquiring Connection objects.
     */
    static final String mstrADSJDBCURL = "jdbc:torvilin:advantage";

    /**
     * The major version of the Advantage driver.
     */
    static final int miMajorVersion = 9;

    /**
     * The minor version of the Advantage driver.
     */
    static final int miMinorVersion = 10;

    /**
     * The special build version.
     */
    static final String mstrSpecialBuildVersion = ".0.9";

    /**
     * The driver name.
     */
    static final String DRIVER_NAME = "iAnywhere Solutions Advantage JDBC Driver";

    /**
     * The default connection port.
     */
    private final static int miDefaultPort = 6262;

    /**
     * Constants to be used as JDBC property names.
     */
    private static String KEY_CATALOG   = "catalog";
    private static String KEY_USER      = "user";
    private static String KEY_PASSWORD  = "password";
    private static String KEY_SHOWDELETED   = "ShowDeleted";
    private static String KEY_TABLETYPE = "TableType";
    private static String KEY_LOCKTYPE  = "LockType";
    private static String KEY_CHARTYPE = "CharType";
    private static String KEY_QUERYTIMEOUT = "QueryTimeout";

    /**
     * The JDBC properties used to acquire a connection.
     */
    private static String[] mastrProperties =
    {
        // The first property must be the catalog name.
        KEY_CATALOG,
        KEY_USER,
        KEY_PASSWORD,
        KEY_SHOWDELETED,
        KEY_TABLETYPE,
        KEY_LOCKTYPE,
        KEY_CHARTYPE,
        KEY_QUERYTIMEOUT
    };

    /**
     * Indicates that the respective property is required.
     */
    private static boolean[] mabRequired =
    {
        true,   // This property must be the catalog.
        false,  // user
        false,  // password
        false,  // ShowDeleted
        false,  // TableType
        false,  // LockType
        false,  // CHARTYPE
        false   // QueryTimeout
    };

    /**
     * The valid options for a property.
     * If options is null, the property is a free form field.
     */
    private static String[][] maastrOptions =
    {
        null,   // Catalog
        null,   // user
        null,   // password
        {"true","false"},   // ShowDeleted
        {"adt","cdx", "ntx","vfp"},  // TableType
        {"proprietary", "compatible"},  // ADS_LOCKTYPE
        null, // CHARTYPE
        null  // QueryTimeout
    };

    /**
     * The following statements are run when the class is loaded:
     * <BR><BR><LI>Register this Driver with JDBC.
     * <LI>Sanity check for the properties.
     */
    static
    {
        try
        {
            ADSDebug.ASSERT(mastrProperties.length == mabRequired.length);
            ADSDebug.ASSERT(mastrProperties.length == maastrOptions.length);
            //Register Driver
            DriverManager.registerDriver(new ADSDriver());
        }
        catch (SQLException e)
        {
            ADSDebug.ASSERT(e == null);
        }
    }

    /**
     * Determines if the string is a valid property.
     * @param str The property to check.
     * @return The property index.
     * @throws <CODE>ADSException</CODE>
     */
    private static int isProperty(String str) throws SQLException
    {
        for (int i = 0; i < mastrProperties.length; i++)
            if (str.equalsIgnoreCase(mastrProperties[i]))
                return i;

        throw new ADSException("Unknown property: " + str, null,
                              ADSException.AE_INVALID_CONNECTION_STRING);
    }

    /**
     * Takes a property value and verifies that it is a legitimate value for the
     * property. Some properties can only be set to certain values. If this
     * property is such a property AND the desired value does not appear in
     * maastrOptions, an exception is thrown.
     */
    private static String isValidPropVal(int iIndex, String value)
                                         throws SQLException
    {
        if (iIndex >= maastrOptions.length)
            throw new ADSException("",null,ADSException.AE_INTERNAL_ERROR);
        /* If there are no options for this property, the passed in
         * value is ok.
         */
        if (maastrOptions[iIndex] == null)
            return value;
        for (int i = 0; i < maastrOptions[iIndex].length; i++)
        {
            if (value.equalsIgnoreCase(maastrOptions[iIndex][i]))
            {
                return maastrOptions[iIndex][i];
            }
        }
        throw new ADSException("Invalid property value for property <" +
                              mastrProperties[iIndex] + ">", null,
                              ADSException.AE_INVALID_CONNECTION_STRING);
    }
    /**
     * Processes the properties in the passed in string. The properties and values
     * should match the names in mastrProperties and the values presented in maastrOptions.
     * <BR><BR>Parse the string for properties and their respective values. As each property
     * is found the pair is stored in the supplied Properties object.
     * @param  strProperties The String containing the properties to process.
     * @param  props The Properties object receiving the driver properties.
     * @throws <CODE>ADSException</CODE> if the property format is incorrect.
     */
    private static void processProperties(String strProperties,
                                          Properties props)
                                                throws SQLException
    {
        int iPos;
        ADSDebug.ASSERT(strProperties != null);
        iPos = 0;
        while (iPos < strProperties.length())
        {
            int iequalPos = strProperties.indexOf('=', iPos);
            if (iequalPos < 0)
            {
                if (strProperties.substring(iPos).trim().length() == 0)
                    break;
                throw new ADSException("Incorrect property format.",
                                      null,ADSException.AE_INVALID_CONNECTION_STRING);
            }
            int iProp = isProperty(strProperties.substring(iPos, iequalPos).trim());
            if (iequalPos == strProperties.length()-1)
                throw new ADSException("Incorrect property format.",
                            null, ADSException.AE_INVALID_CONNECTION_STRING);

            int iSemiColonPos = strProperties.indexOf(';',iequalPos+1);
            if (iSemiColonPos < 0)
            {
                props.setProperty(mastrProperties[iProp],
                    isValidPropVal(iProp, strProperties.substring(iequalPos+1).trim()));
                break;
            }

            props.setProperty(mastrProperties[iProp],
                    isValidPropVal(iProp, strProperties.substring(iequalPos+1,
                                                                  iSemiColonPos).trim()));

            iPos = iSemiColonPos+1;
        }
    }

    /**
     * Strip the properties from the URL parameter. The properties stripped are
     * placed into the passed in Properties object. Verify that the URL
     * includes a connection target.
     * Return the location of the data dictionary.
     * @param  url The URL used to acquire a Connection object.
     * @param  props The Properties object containing the driver properties.
     * @return The name or IP address of the server.
     * @throws <CODE>ADSException</CODE>
     */
    private static String stripProperties(String url,
                                          Properties props)
                                                throws SQLException
    {
        if ((url.length() < mstrADSJDBCURL.length()+4) ||
            (url.charAt(mstrADSJDBCURL.length()) != ':') ||
            (url.charAt(mstrADSJDBCURL.length()+1) != '/') ||
            (url.charAt(mstrADSJDBCURL.length()+2) != '/'))
            throw new ADSException("Invalid URL.",null,
                                   ADSException.AE_INVALID_SERVER_NAME_OR_PORT);
        String strDataDict = url.substring(mstrADSJDBCURL.length()+1).trim();

        //  there might be a ; separating the connection target from the properties
        int iSemiPos = strDataDict.indexOf(';');
        if (iSemiPos > 0 && iSemiPos != strDataDict.length()-1)
        {
            // Only process the properties if a properties String is included.
            // and if the length is greater than 0.
            processProperties(strDataDict.substring(iSemiPos+1).trim(), props);
            strDataDict = strDataDict.substring(0,iSemiPos).trim();
        }
        int iSlashPos = strDataDict.indexOf('/',2);
        if (iSlashPos <= 0)
            return strDataDict.substring(2).trim();

        String strCatalog = GetPropertyNoCase(props,KEY_CATALOG,"" );
        if (strCatalog == "")
            props.setProperty(KEY_CATALOG, strDataDict);
        else if (strCatalog.charAt(0) == '/' )
        {
            // build new path, remove leading / if necessary
            if ( strDataDict.charAt( strDataDict.length() - 1 ) == '/' )
                props.setProperty( KEY_CATALOG, strDataDict + strCatalog.substring( 1 ) );
            else
                props.setProperty( KEY_CATALOG, strDataDict + strCatalog );
        }
        else
        {
            // strCatalog is really just Catalog name, build a full path.
            // add / separator if necessary
            if ( strDataDict.charAt( strDataDict.length() - 1 ) == '/' )
                props.setProperty( KEY_CATALOG, strDataDict + strCatalog );
            else
                props.setProperty( KEY_CATALOG, strDataDict + "/" + strCatalog );
        }

        return strDataDict.substring(2,iSlashPos).trim();
    }
    /**
     * A case-insenstive version of getProperty. This version is expensive but should not be
     * executed very often.
     * @param KEY the KEY of the property to retrieve
     * @param props the properties set to search for the value
     * @param strDefault the value to return if not found in the set, typically ""
     * @return the property value if found in the set, strDefault if not found
     */
    private static String GetPropertyNoCase(Properties props, String KEY, String strDefault)
    {
        String strVal;
        strVal = props.getProperty(KEY);
        if (strVal != null)
            return strVal;

        // no value for the exact property specified
        // iterate the properties list ignoring case to
        // really see if the value is there
        Enumeration e = props.propertyNames();
        String propName;
        while (e.hasMoreElements())
        {
            propName = (String)e.nextElement();
            if (KEY.equalsIgnoreCase(propName))
                return props.getProperty(propName, strDefault);
        }
        // not found, return the default
        return strDefault;
    }

    public ADSDriver()
    {
    }


    /**
     * Attempts to make a database connection to the given URL.
     * <BR><BR>The driver should return "null" if it realizes it is the wrong kind
     * of driver to connect to the given URL.  This will be common, as when
     * the JDBC driver manager is asked to connect to a given URL it passes
     * the URL to each loaded driver in turn.
     * <PRE>
     * The format of the URL is:
     * jdbc:torvilin:advantage://&lt;ip address|data source name&gt;[/&lt;catalog&gt;]
     * </PRE>
     * If the user and password properties are not specified, then they should
     * be included in the provided Properties object.
     * <PRE>
     * For example:
     * DriverManager.getConnection(&quot;jdbc:torvilin:advantage://&lt;ip address&gt;&quot;);
     * </PRE>
     * The &lt;ip address&gt; should be a string representing the IP address or resolvable
     * domain name of the machine running the database server.
     * A typical URL would look like:
     * <PRE>
     * jdbc:torvilin:advantage://dbserver.example
     * </PRE>
     * @param url the URL of the database to which to connect
     * @param props a list of arbitrary string tag/value pairs as
     * connection arguments; normally at least a "user" and
     * "password" property should be included.  Optional properties
     * include: setting the TableType (CDX, ADT, NTX, or VFP),
     * setting the LockType (PROPRIETARY or COMPATIBLE),
     * specifying a dictionary to open, or other occassionally used properties.
     * @return a Connection to the URL, or "null" if this is the wrong kind of Driver
     * to connect to this URL.
     * @exception java.sql.SQLException if a database-access error occurs.
     * @see #acceptsURL
     */
    public Connection connect(String url, Properties props) throws SQLException
    {
        if (acceptsURL(url) == false)
            return null;

        ADSDebug.logMethodCall(this, "Entering Connect", new String[] { url });

        ADSDebug.ASSERT(props != null);
        if (props == null)
            props = new Properties();
        else
            props = (Properties) props.clone(); // the URL's properties and path go into a copy

        String strTarget = stripProperties(url, props);
        int iPort = miDefaultPort;
        int iColon = strTarget.indexOf(':');
        if (iColon >= 0 )
        {
            try
            {
                iPort = Integer.parseInt(strTarget.substring(iColon + 1).trim());
            }
            catch (NumberFormatException e)
            {
                throw new ADSException("Port number is not a valid integer.",
                                       null, ADSException.AE_INVALID_SERVER_NAME_OR_PORT);
            }
            if (iPort < 0)
                throw new ADSException("Port number cannot be negative.",
                                       null, ADSException.AE_INVALID_SERVER_NAME_OR_PORT);
            strTarget = strTarget.substring(0, iColon);
        }

        String strShowDeleted = GetPropertyNoCase(props,KEY_SHOWDELETED, "false" );
        boolean bShowDeleted = new Boolean(strShowDeleted.trim()).booleanValue();
        ADSConnection con = new ADSConnection(
            strTarget,
            iPort,
            GetPropertyNoCase( props,KEY_CATALOG,"" ),
            GetPropertyNoCase( props,KEY_USER,""),
            GetPropertyNoCase( props,KEY_PASSWORD,""),
            bShowDeleted);

        String strTableType = GetPropertyNoCase(props, KEY_TABLETYPE, "");
        if (strTableType != "")
        {
            if (strTableType.trim().equalsIgnoreCase("adt"))
            {
                con.setTableType(ADSConnection.ADS_ADT);
            }
            else if (strTableType.trim().equalsIgnoreCase("cdx"))
            {
                con.setTableType(ADSConnection.ADS_CDX);
            }
            else if (strTableType.trim().equalsIgnoreCase("ntx"))
            {
                con.setTableType(ADSConnection.ADS_NTX);
            }
            else if (strTableType.trim().equalsIgnoreCase("vfp"))
            {
                con.setTableType(ADSConnection.ADS_VFP);
            }
            else
            {
                con.close();
                throw new ADSException("TableType must be adt, vfp, cdx or ntx.",
                                       null, ADSException.AE_INVALID_TABLETYPE);
            }
        }

        String strLockType = GetPropertyNoCase( props, KEY_LOCKTYPE, "" );
        if ( strLockType != "" )
        {
            if ( strLockType.trim().equalsIgnoreCase( "proprietary" ) )
            {
                con.setLockType( ADSConnection.ADS_PROPRIETARY_LOCKING );
            }
            else if ( strLockType.trim().equalsIgnoreCase( "compatible" ) )
            {
                con.setLockType( ADSConnection.ADS_COMPATIBLE_LOCKING );
            }
            else
            {
                con.close();
                throw new ADSException( "LockType must be proprietary or compatible.",
                                       null, ADSException.AE_INVALID_LOCKTYPE );
            }
        }

        String strCharType = GetPropertyNoCase( props, KEY_CHARTYPE, "" );
        if ( strCharType != "" )
        {
            if ( strCharType.trim().equalsIgnoreCase("ansi") )
            {
                // ansi is the default collation so nothing needs to be set
            }
            else
            {
                // map the short "oem" name to the default OEM collation name
                if ( strCharType.trim().equalsIgnoreCase( "oem" ) )
                    strCharType = "default_oem";

                try
                {
                    con.setCollation( strCharType );
                }
                catch ( SQLException e )
                {
                    con.close();
                    throw e;
                }
            }
        }

        // query timeout
        String strQueryTimeout = GetPropertyNoCase( props, KEY_QUERYTIMEOUT, "" );
        if ( strQueryTimeout != "" )
        {
            int iQueryTimeout;
            try
            {
                iQueryTimeout = Integer.parseInt( strQueryTimeout.trim() );
            }
            catch ( NumberFormatException e )
            {
                con.close();
                throw new ADSException( "SQL Timeout is not a valid integer.", null, ADSException.AE_INVALID_OPTION );
            }

            // Zero keeps the default of 0. Negative values are passed on unchanged.
            if ( 0 != iQueryTimeout )
            {
                try
                {
                    con.setQueryTimeout( iQueryTimeout );
                }
                catch ( SQLException e )
                {
                    con.close();
                    throw e;
                }
            }
        }

        return con;
    }

    /**
     * Returns whether or not the given URL is meant to connect to Advantage Data
     * Server. Checks to see that the URL string begins with "jdbc:torvilin:advantage".
     * This method is not able to determine if the actual target of the URL is at
     * the other end or not.
     * @param url the URL of the database to connect to.
     * @return true if this Driver can connect to the specified URL.
     */
    public boolean acceptsURL(String url) throws SQLException
    {
        if (url == null)
            return false;

        if (url.length() < mstrADSJDBCURL.length())
            return false;

        if (url.length() > mstrADSJDBCURL.length() &&
            url.charAt(mstrADSJDBCURL.length()) != ':')
            return false;

        if (mstrADSJDBCURL.equalsIgnoreCase(url.substring(0, mstrADSJDBCURL.length())))
            return true;

        return false;
    }

    /**
     * Retrieve information about the Advantage Connection properties.
     * The properties in DriverPropertyInfo[] are in the same order
     * as the mastrProperties array. If a property is only allowed
     * to have a specific value, that information can be retrieved
     * through DriverPropertyInfo.
     * @param url The URL of the database  to connect to.
     * @param props A proposed list of tag/value pairs that will be sent on connect open.
     * @return An array of DriverPropertyInfo objects describing possible properties.
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties props)
                                                throws SQLException
    {
        if (acceptsURL(url) == false)
            return null;

        DriverPropertyInfo[] dpi = new DriverPropertyInfo[mastrProperties.length];
        for (int i = 0; i < mastrProperties.length; i++)
        {
            dpi[i] = new DriverPropertyInfo(mastrProperties[i], null);
            dpi[i].required = mabRequired[i];
            if (maastrOptions[i] == null)
                continue;

            dpi[i].choices = new String[maastrOptions[i].length];
            for (int j = 0; j < maastrOptions[i].length; j++)
                dpi[i].choices[j] = new String(maastrOptions[i][j]);
        }

        return dpi;
    }

    /**
     * Gets the driver's major version number.
     * @return This driver's major version number.
     */
    public int getMajorVersion()
    {
        return miMajorVersion;
    }


    /**
     * Gets the driver's minor version number.
     * @return This driver's minor version number.
     */
    public int getMinorVersion()
    {
        return miMinorVersion;
    }

    /**
     * Reports whether this driver is a genuine JDBC COMPLIANT driver.
     * <BR><BR><I>Note:</I> this method always returns "true".
     * @return True if this driver is JDBC compliant; false otherwise.
     */
    public boolean jdbcCompliant()
    {
        return true;
    }

    /** The driver has no parent logger. */
    public Logger getParentLogger()
    {
        return null;
    }
}
