/*
 * A log4j appender that sends each formatted message to the server through AgentSecurity.log.
 * Messages are held in a static list until open is called. open flushes the list and starts a
 * low-priority daemon reader that, every 500 ms, forwards each line of the agent's log file with
 * an "[INFO ] " prefix and then deletes the file. After close, messages are buffered again and the
 * reader stops at its next pass. The list also serves as the lock and wait monitor for the open
 * flag.
 */
package com.garlalin.agent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class ProvisioningAppender extends AppenderSkeleton {
    private static final ArrayList<String> starter = new ArrayList<String>();
    private static boolean open = false;
    
    /**
     * A repeated call returns early, so only one reader thread is started while the appender stays
     * open.
     */
    public static void open() {
        synchronized( starter ) {
            if( open ) {
                return;
            }
            for( String line : starter ) {
                AgentSecurity.getInstance().log(line);
            }
            open = true;
            starter.clear();
            
            Thread t = new Thread() {
                public void run() {
                    read();
                }
            };
            
            t.setName("Log Reader");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }
    
    /**
     * The file is deleted only after it has been read to the end. If reading fails, the file
     * remains and is read again from the start on the next pass.
     */
    private static void read() {
        while( true ) {
            synchronized( starter ) {
                if( !open ) {
                    return;
                }
            }
            File f = Agent.getAgent().getLogFile();
            
            if( f.exists() ) {
                try( BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(f))) ) {
                    String line;
                    
                    while( (line = input.readLine()) != null ) {
                        line = "[INFO ] " + line.trim();
                        synchronized( starter ) {
                            if( open ) {
                                AgentSecurity.getInstance().log(line);
                            }
                            else {
                                starter.add(line);
                            }
                        }
                    }
                    input.close();
                    f.delete();
                }
                catch( Throwable t ) {
                    System.out.println("ProvisioningAppender.read(): Error: " + t.getMessage());
                    t.printStackTrace();                    
                }
            }
            synchronized( starter ) {
                try {
                    // Pauses 500 ms between passes. A notify on the list would end the pause
                    // early.
                    starter.wait(500L);
                }
                catch( InterruptedException ignore ) {
                    // ignore
                }
            }
        }
    }
    
    public ProvisioningAppender() {}
    
    @Override
    protected void append(LoggingEvent event) {
        synchronized( starter ) {
            String message = layout.format(event);
        
            if( message == null ) {
                return;
            }
            message = message.trim();
            if( open ) {
                AgentSecurity.getInstance().log(message);
            }
            else {
                starter.add(message);
            }
        }
    }
 
    @Override
    public void close() {
        synchronized( starter ) {
            open = false;
        }
    }
 
    @Override
    public boolean requiresLayout() {
        return true;
    }
}
