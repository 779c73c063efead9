/*
 * Log4j appender that formats each event with its layout, trims the text and appends it as one
 * line to a garlalin.log whose path is chosen from the os.name property. The file is opened,
 * written and closed again for every event, so no handle is kept between calls.
 */
package com.garlalin.agent.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class GarlalinAppender extends AppenderSkeleton {
    static private final String   SUN_LOG_FILE_PATH     = File.separator + "var"  + File.separator + "garlalin" + File.separator + "tmp" + File.separator + "garlalin.log";
    static private final String   WINDOWS_LOG_FILE_PATH = "C:" + File.separator + "tmp" + File.separator + "garlalin.log";
    static private final String   UNIX_LOG_FILE_PATH    = File.separator + "mnt"  + File.separator + "tmp" + File.separator + "garlalin.log";
    
    
    
    /**
     * Nothing is written when the layout yields null, and any failure while opening or writing is
     * printed to standard error instead of being passed back to log4j.
     */
    protected void append(LoggingEvent event) {
        String m = layout.format(event);
        
        if(m == null ) {
            return;
        }
        m = m.trim();
        String os = System.getProperty("os.name");
        String logFile;
        
        // Only names starting with "Windows" or "SunOS" get their own paths; every other system,
        // Linux included, uses the /mnt path.
        if( os.startsWith("Windows") ) {
            logFile = GarlalinAppender.WINDOWS_LOG_FILE_PATH;
        }
        else if( os.startsWith("SunOS") ) {
            logFile = GarlalinAppender.SUN_LOG_FILE_PATH;
        }
        else {
            logFile = GarlalinAppender.UNIX_LOG_FILE_PATH;
        }
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));

            writer.println(m);
            writer.flush();
            writer.close();
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
    }
    
    public void close() {
        // nothing to close
    }
    
    public boolean requiresLayout() {
        return true;
    }
}
