/*
 * Upgrades the agent in three steps. It downloads an archive from a fixed URL into the temp path,
 * then checks the archive's MD5 digest against the checksum given to the constructor. Only after
 * that does it run the agent's upgrade command in the operations directory. download streams the
 * archive to disk and returns the digest, runJob compares the two digests byte by byte, and
 * toString formats both as hex for the mismatch message. A failed download, a mismatch, a nonzero
 * result, an interrupt or an I/O error each ends in a JobException.
 */
package com.garlalin.agent.job;

import com.garlalin.agent.Agent;
import com.garlalin.util.Job;
import com.garlalin.util.JobException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class Upgrade extends Job<Integer> {
	static private final Logger logger = Logger.getLogger(Upgrade.class);
	
	static public final String UPGRADE = "upgrade";
	
	static public final String UPGRADE_URL = "http://updates.example/agent.tar.gz";
	
	/**
	 * Expected digest of the archive; a run succeeds only if the downloaded MD5 equals it byte for
	 * byte.
	 */
	private byte[] checksum;
	
	public Upgrade(byte[] withArchiveChecksum) {
		super(Agent.getAgent().getCustomerId(), "upgrade()");
		this.checksum = withArchiveChecksum;
	}
	
	// saves the archive to the file and returns its MD5 digest
	private byte[] download(String fromUrl, File toFile) throws JobException {
		byte[] data = new byte[1024];
		URLConnection connection = null;
		BufferedOutputStream output = null;
		BufferedInputStream input = null;

		
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			URL url = new URL(fromUrl);
			int count;
			
			connection = url.openConnection();
			output = new BufferedOutputStream(new FileOutputStream(toFile));
			input = new BufferedInputStream(connection.getInputStream());
			
			// Each chunk of up to 1024 bytes updates the digest and the file in the same step, so
			// the hash covers exactly the bytes written.
			while( ( count = input.read(data) ) != -1 ) {
				md5.update(data, 0, count);
				output.write(data, 0, count);
			}
			output.flush();
			return md5.digest();
		}
		catch( IOException e ) {
			logger.error(e);
			e.printStackTrace();
			throw new JobException(e.getMessage());
		} catch( NoSuchAlgorithmException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException(e.getMessage());
		}			
		finally {
			// Both streams are closed on every path, and close errors are dropped so they cannot
			// replace the original failure.
			if( input != null ) {
				try { input.close(); }
				catch( IOException ignore ) { }
			}
			if( output != null ) {
				try { output.close(); }
				catch( IOException ignore ) { }
			}
		}
	}	
	
	public Integer runJob() throws JobException {
		byte[] hash = download(UPGRADE_URL, Agent.getAgent().getFile(Agent.getAgent().getTempPath(), "garlalin.tar.gz"));
		
		// MD5 digests are 16 bytes, so a checksum of any other length is rejected here before the
		// byte loop.
		if( hash.length != checksum.length ) {
			logger.error("Hash lengths did not match: " + hash.length + " vs. " + checksum.length);
			throw new JobException("Hash lengths did not match.");
		}
		for( int i=0; i<hash.length; i++ ) {
			if( hash[i] != checksum[i] ) {
				throw new JobException("Checksum violation: " + toString(hash) + " - " + toString(checksum));
			}
		}
		String[] commandLine = new String[] { Agent.getAgent().getCommandPath(UPGRADE) };
		
		commandLine = Agent.getAgent().getCommandLine(commandLine);
		try {
			int code = call(UPGRADE, Agent.getAgent().getOperationsDirectory(), commandLine);
			
			if( code != 0 ) {
				throw new JobException("Unable to complete upgrade: " + code);
			}
			return code;
		}
		catch( IOException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to complete upgrade: " + e.getMessage());
		}
		catch( InterruptedException e ) { 
			logger.error(e);
			e.printStackTrace();
			throw new JobException("Unable to complete upgrade: " + e.getMessage());
		}
	}
	
	private String toString(byte[] buf) {
	    StringBuffer strbuf = new StringBuffer(buf.length * 2); 
	    for( int i=0; i<buf.length; i++ )
	    { 
		// Masking with 0xff maps negative bytes to 0..255, and the padding keeps two digits per
		// byte: 0x0a gives "0a" and -1 gives "ff".
		if( ( buf[i] & 0xff ) < 0x10 ) {
			strbuf.append("0"); 
		}
		strbuf.append(Long.toString(buf[i] & 0xff, 16)); 
	    } 
	    return strbuf.toString(); 
	}
}
