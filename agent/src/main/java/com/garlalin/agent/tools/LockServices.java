/*
 * main launches each service's lock command through start(), polls the per-instance locked flags,
 * touches the lock file, then releases every command through unlock(). The static locks list is
 * both the registry and the monitor that all threads wait and notify on. Each watcher sets its
 * flag to true when the command touches its own file, or to null when the command exits first or
 * the watch fails. Unlocking sits in a finally block, so it also runs after a timeout.
 */
package com.garlalin.agent.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Runs every bin/garlalin-lock found under the services directory and waits until all report
 * locked or the deadline passes. It then touches the lock file and, after a line on stdin, sends
 * UNLOCK to each command.
 */
public class LockServices {
    static private ArrayList<LockServices> locks = new ArrayList<LockServices>();
    
    static public void main(String ... args) throws Exception {
        File servicesDirectory = new File(args[0]);
        long startTime = System.currentTimeMillis();
        String lockFileName = args[2];
        
        LockServices.timeout = Long.parseLong(args[1]);
        // args[1] is a duration in milliseconds; adding the start time makes timeout an absolute
        // deadline, e.g. 1,000,000 plus 30000 gives 1,030,000.
        LockServices.timeout = startTime + LockServices.timeout;
        int idx = 0;
        for( File svc : servicesDirectory.listFiles() ) {
            File lockCmd = new File(svc.getAbsolutePath() + File.separator + "bin" + File.separator + "garlalin-lock");

            if( lockCmd.exists() ) {
                // Each service gets its own done file: the lock file name with .0, .1 and so on
                // appended in discovery order.
                String tmpFile = lockFileName + "." + (idx++);
                LockServices lock = new LockServices(svc, lockCmd, tmpFile);
                File f = new File(tmpFile);

                // The file is created before start() reads its lastModified, so that value is the
                // baseline the watcher compares against. It is removed when this tool exits.
                f.createNewFile();
                f.deleteOnExit();
                locks.add(lock);
                lock.start();
            }
        }
        boolean locked = true;
        boolean timedout = false;
        
        if( locks.size() > 0 ) {
            // Each pass waits up to 100 ms or until a watcher notifies, then rescans. A null flag
            // is reported and skipped, so a failed service never holds the loop. One false flag
            // repeats the wait until the deadline sets timedout.
            do {
                synchronized( locks ) {
                    try { locks.wait(100L); } catch( InterruptedException ignore ) { }
                }
                locked = true;
                for( LockServices lock : locks ) {
                    if( lock.locked == null ) {
                        System.err.println("Failed to lock system, continuing anyways.");
                        continue;
                    }
                    if( !lock.locked ) {
                        locked = false;
                        break;
                    }
                }
                if( !locked ) {
                    if( System.currentTimeMillis() >= timeout ) {
                        timedout = true;
                        break;
                    }
                }
            } while( !locked );
        }
        File f = new File(lockFileName);

        // Applies the same one-second spacing as LockMySQL so the touch changes lastModified; with
        // no services found, the flow reaches this point at once.
        while( (System.currentTimeMillis() - f.lastModified()) < 1000L ) {
            try { Thread.sleep(100L); } catch( InterruptedException e ) { }
        }
        String[] cmd = new String[] { "touch" , lockFileName};
        ProcessBuilder builder = new ProcessBuilder();

        builder.command(cmd);
        builder.start().waitFor();
        try {
            // After a timeout the lock file is still touched, but no stdin line is awaited and the
            // finally block unlocks at once.
            if( timedout ) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
            String line = reader.readLine();
            
            // Any line, or null at end of input, still leads to unlocking; a mismatch is only
            // reported.
            if( !"UNLOCK".equals(line) ) {
                System.err.println("Unexpected command.");
            }
        }
        finally {
            for( LockServices lock : locks ) {
                try {
                    lock.unlock();
                }
                catch( Throwable ignore ) {
                    // ignore it
                }
            }
        }
    }

    static private long timeout;
    
    private Boolean locked = false;
    private File serviceDirectory;
    private File lockCommand;
    private String lockFile;
    private Process lockProcess = null;
    
    public LockServices(File serviceDirectory, File lockCommand, String lockFile) {
        this.serviceDirectory = serviceDirectory;
        this.lockCommand = lockCommand;
        this.lockFile = lockFile;
    }
    
    public void start() throws IOException {
        // The deadline is passed in whole seconds and truncated: 1,030,500 ms becomes "1030",
        // which LockMySQL turns back into 1,030,000.
        String[] cmd = new String[] { lockCommand.getAbsolutePath() , String.valueOf(timeout/1000L) , lockFile };
        ProcessBuilder builder = new ProcessBuilder();
        File f = new File(lockFile);
        final long ts = f.lastModified();

        builder.command(cmd);
        builder.directory(serviceDirectory);
        lockProcess = builder.start();
        Thread t = new Thread() {
            public void run() {
                try {
                    // exitValue throws IllegalThreadStateException while the process runs, so
                    // reaching the throw means it exited before touching the file; that counts as
                    // a failure whatever its exit code.
                    while( ts == f.lastModified() ) {
                        try {
                            int code = lockProcess.exitValue();

                            throw new IOException("Service lock exited abnormally with code: " + code);
                        }
                        catch( IllegalThreadStateException ignore ) {
                            // still running
                        }
                        synchronized( locks ) {
                            try { locks.wait(500L); } catch( InterruptedException ignore ) { }
                        }
                    }
                    synchronized( locks ) {
                        locked = true;
                        locks.notifyAll();
                    }
                }
                catch( Throwable t ) {
                    t.printStackTrace();
                    synchronized( locks ) {
                        locked = null;
                        locks.notifyAll();
                    }
                }
            } 
        };
        t.start();
    }

    private int unlock() throws InterruptedException {
        // Sends UNLOCK to the command's standard input and blocks until the command exits,
        // returning its exit code.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(lockProcess.getOutputStream()));

        writer.println("UNLOCK");
        writer.flush();
        return lockProcess.waitFor();
    }
}
