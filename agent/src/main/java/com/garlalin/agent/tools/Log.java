/*
 * Command-line entry point that appends one timestamped, tagged line to the OS-specific
 * garlalin.log. With a leading -t, the second argument becomes the tag and the rest the message.
 * Otherwise every argument is the message under the tag "unknown".
 */
package com.garlalin.agent.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Command-line logger that appends one timestamped line to the same OS-specific garlalin.log as
 * GarlalinAppender. It never throws.
 */
public abstract class Log {
    static private final String   SUN_LOG_FILE_PATH     = File.separator + "var"  + File.separator + "garlalin" + File.separator + "tmp" + File.separator + "garlalin.log";
    static private final String   WINDOWS_LOG_FILE_PATH = "C:" + File.separator + "tmp" + File.separator + "garlalin.log";
    static private final String   UNIX_LOG_FILE_PATH    = File.separator + "mnt"  + File.separator + "tmp" + File.separator + "garlalin.log";

    static private String getDate() {
        // Produces the day, abbreviated month, four-digit year and 24-hour time with milliseconds,
        // wrapped in square brackets.
        SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy HH:mm:ss.SSS");

        return "[" + fmt.format(new Date()) + "]";
    }
    
    /**
     * Joins args from offset onward with single spaces; an offset at or past the end gives an
     * empty string.
     */
    static private String getMessage(int offset, String ... args) {
        StringBuilder builder = new StringBuilder();
        
        for( int i=offset; i<args.length; i++ ) {
            builder.append(args[i]);
            if( i < args.length-1 ) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }
    
    static public void main(String ... args) {
        if( args.length < 1 ) {
            return;
        }
        try {
            String tag = "unknown";
            String message;
            
            if( args[0].equals("-t") ) {
                // With -t there must be a tag and at least one message word, otherwise nothing is
                // logged. For example, "-t backup done ok" gives tag backup and message "done ok",
                // written as "[date] [backup] [done ok]".
                if( args.length < 3 ) {
                    return;
                }
                tag = args[1];
                message = getMessage(2, args);
            }
            else {
                message = getMessage(0, args);
            }
            // The path choice matches GarlalinAppender's, so both write to the same file on a
            // given system.
            String os = System.getProperty("os.name");
            String logFile;
            
            if( os.startsWith("Windows") ) {
                logFile = Log.WINDOWS_LOG_FILE_PATH;
            }
            else if( os.startsWith("SunOS") ) {
                logFile = Log.SUN_LOG_FILE_PATH;
            }
            else {
                logFile = Log.UNIX_LOG_FILE_PATH;
            }
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));

            writer.println(Log.getDate() + " [" + tag + "] [" + message + "]");
            writer.flush();
            writer.close();
        }
        catch( Throwable ignore ) {
            // nothing we can do
        }
    }
}
