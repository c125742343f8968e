/*
 * Holds driver-wide logging and assertion helpers in static state. When the class loads, it looks
 * for ads_jdbc.log in the working directory. If that file exists, its first bytes decide whether
 * instance class names are logged, and the file is reopened for appending with a banner and the
 * load time. If the file is missing or any step fails, LOG_FILE stays null and every log call does
 * nothing, while the ASSERT methods still throw Error on a false condition.
 */
package com.torvilin.jdbc.advantage;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;

public final class ADSDebug {
    /**
     * A compile-time constant, so both ASSERT methods always check their condition.
     */
    final static boolean DEBUG = true;
    
    private static PrintStream LOG_FILE;
    private final static String strLogInstOpt = "LogInstances";
    /**
     * Set when the log file begins with LogInstances in any letter case.
     */
    private static boolean mbLogInstance = false;
    private static int miObjCount = 0;
    
    static {
        try {            
            String strlogfile = System.getProperty("user.dir") + 
                                System.getProperty("file.separator") + "ads_jdbc.log";
            // The file is opened for reading first, so logging happens only when the file already
            // exists; a missing file lands in the catch and leaves logging off.
            FileInputStream optin = new FileInputStream(strlogfile);
            
            // Reads only as many bytes as the option name has and compares them without regard to
            // case, so later contents don't matter.
            if(optin.available() >= strLogInstOpt.length()) {
                byte[] bytes = new byte[strLogInstOpt.length()];
                optin.read(bytes);
                if(strLogInstOpt.compareToIgnoreCase(new String(bytes)) == 0) {
                    mbLogInstance = true;
                }
            }
            optin.close();
            // Append mode keeps earlier entries, and the banner separates each load of the driver.
            FileOutputStream optout = new FileOutputStream(strlogfile, true);
            LOG_FILE = new PrintStream(optout);
            
            LOG_FILE.println();
            LOG_FILE.println("********************************************************************************");
            LOG_FILE.println();
            LOG_FILE.print("ADS JDBC Driver Loaded. ");
            LOG_FILE.println(new Timestamp(System.currentTimeMillis()));
            
        } catch (Exception e) {
            // We should NOT print an exception here
            // Only possible exception is a file error
            // and we should NOT stop the application in that case.
            LOG_FILE = null;
        }
    }
    
    /**
     * Writes the method text, then the instance's class name in parentheses when instance logging
     * is on, then each argument on its own indented line. Arguments a and b give "name( ", "
     * a,", "   b )"; without arguments the entry is a single line.
     */
    static void logMethodCall(Object oLogInstance, String strMethod, String[] strArgs) {        
        
        if(LOG_FILE == null) {
            return;
        }
        
        if(oLogInstance != null && mbLogInstance) {
            LOG_FILE.print(strMethod + "(" + oLogInstance.getClass().getName() + ")");
        } else {
            LOG_FILE.print(strMethod);
        }
        
        if (strArgs != null) {
            LOG_FILE.println("( ");
            for (int i = 0; i < strArgs.length; i++) {
                LOG_FILE.print("   " + strArgs[i]);
                if (i != (strArgs.length - 1)) {
                    LOG_FILE.println(",");
                }
            }
            LOG_FILE.print(" )");
        }
        LOG_FILE.println();
    }
    
    /**
     * Tags the method with the id in brackets: method X with id 4 is logged as X[4].
     */
    static void logMethodCall(Object oLogInstance, int iUnqLogID, String strMethod, String[] strArgs) {
        logMethodCall(oLogInstance, strMethod + "[" + Integer.toString(iUnqLogID) + "]", strArgs);
    }
    
    /**
     * Pre-increment, so the first id returned is 1.
     */
    static int getObjID() {
        return ++miObjCount;
    }
    
    static void ASSERT(boolean b) {
        if(ADSDebug.DEBUG) {
            if(b == false) {
                throw new Error("Assertion Failure.");
            }
        }
    }
    
    /**
     * When a log file is open, writes the message with its id before throwing an Error that
     * carries the message.
     */
    static void ASSERT(boolean b, String strMsg, int logID) {
        if(ADSDebug.DEBUG) {            
            if(b == false) {
                logMethodCall(null, logID, "ASSERTION FAILURE: " + strMsg, null);
                throw new Error(strMsg);
            }
        }
    }
}
