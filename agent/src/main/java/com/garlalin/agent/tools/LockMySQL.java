/*
 * Writes MySQL's FLUSH TABLES and FLUSH TABLES WITH READ LOCK statements to standard output from a
 * worker thread. That thread then touches the done file so a watcher sees its timestamp change,
 * and keeps the output open while locked is true. A second thread clears locked on an UNLOCK line
 * from stdin, and also after any other line or end of input. main waits on the same monitor until
 * running turns false or the deadline passes; both threads are daemons, so returning from main
 * ends the process.
 */
package com.garlalin.agent.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class LockMySQL implements Runnable {
    static public void main(String ... args) throws Exception {
        // args[0] is the deadline in epoch seconds, as LockServices hands it to each service's lock
        // command, and is multiplied by 1000 to compare with the clock. args[1] is the path of the
        // done file.
        long deadline = Long.parseLong(args[0])*1000;
        LockMySQL lock = new LockMySQL(args[1]);
        Thread t = new Thread(lock);
        
        t.setDaemon(true);
        t.start();
        
        t = new Thread() {
            public void run() {
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                
                try { 
                    LockMySQL.waitFor(reader, "UNLOCK", true);
                }
                catch( IOException e ) {
                    e.printStackTrace();
                }
                synchronized( lock ) {
                    lock.locked = false;
                    lock.notifyAll();
                }
            }
        };
        t.setDaemon(true);
        t.start();
        
        synchronized( lock ) {
            while( lock.running ) {
                if( System.currentTimeMillis() >= deadline ) {
                    break;
                }
                // The 500 ms timeout makes the loop recheck the deadline and running, because the
                // worker sets running false without notifying.
                try { lock.wait(500L); } catch( InterruptedException ignore ) { }
            }
        }
    }
    
    private boolean locked = true;
    private boolean running = true;
    private String  doneFile = null;
    
    private LockMySQL(String doneFile) {
        this.doneFile = doneFile;
    }

    @Override
    public void run() {
        try {
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(System.out));
            ProcessBuilder builder = new ProcessBuilder();
            String[] cmd = new String[] { "touch" , doneFile};
            File f = new File(doneFile);
            long ts = f.lastModified();
            
            writer.println("FLUSH TABLES;"); writer.flush();
            writer.println("FLUSH TABLES WITH READ LOCK;");
            writer.flush();
            // Waits until at least one second after the done file's previous timestamp, so the
            // touch gives a new lastModified even at one-second resolution; e.g. ts 10,000 and
            // clock 10,400 sleeps until 11,000, and a missing file reports 0, so there is no wait.
            while( (System.currentTimeMillis() - ts) < 1000L ) {
                try { Thread.sleep(100L); } catch( InterruptedException e ) { }
            }
            builder.command(cmd);
            builder.start().waitFor();
            synchronized(this) {
                // Standard output stays open until the unlock thread clears locked; it is closed
                // only afterwards.
                while( locked ) {
                    try { wait(500L); } catch( InterruptedException e ) { }
                }
            }
            writer.close();
        }
        catch( Throwable t ) {
            t.printStackTrace();
        }
        finally {
            synchronized( this ) {
                running = false;
            }
        }
    }

    /**
     * Returns on the first line starting with prompt; with killIfNot any other line throws, and
     * end of input always throws.
     */
    static private void waitFor(BufferedReader reader, String prompt, boolean killIfNot) throws IOException {
        String line;
        
        while( (line = reader.readLine()) != null ) {            
            if( line.startsWith(prompt) ) {
                return;
            }
            else if( killIfNot ) {
                throw new IOException("Unexpected response: " + line);
            }
        }
        throw new IOException("Unexpected EOF");
    }
}
