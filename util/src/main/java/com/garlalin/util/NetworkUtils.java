package com.garlalin.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility methods for common network data processing.
 */
public class NetworkUtils {
	/**
	 * Determines whether or not the address is a public address, i.e. not within one of the
	 * RFC 1918 private networks or the 169.254 link-local range.
	 * @param ipv4Address a valid IPv4 address.
	 * @return true if the address is not within a private or link-local network.
	 */
	static public boolean isPublicIpAddress(String ipv4Address) {
		// Prefix checks on the text. For 172, the second octet decides, since only 172.16 to
		// 172.31 is private.
		if ( ipv4Address.startsWith("10.") || ipv4Address.startsWith("192.168") || ipv4Address.startsWith("169.254") ) {
			return false;
		}
		if ( ipv4Address.startsWith("172.") ) {
			String[] parts = ipv4Address.split("\\.");
			int x = 0;
			
			if ( parts.length != 4 ) {
				return true;
			}
			else {
				// A non-numeric second part throws NumberFormatException.
				x = Integer.parseInt(parts[1]);
				if ( x >= 16 && x <= 31 ) { 
					return false;
				}
				else {
					return true;
				}
			}
		}
		return true;
	}
	
	/**
	 * Indicates whether or not an IP address or host name is within the defined CIDR block.
	 * @param cidr a CIDR block in the form xxx.xxx.xxx.xxx/y
	 * @param address an IP address or a host name
	 * @return true if the address falls within the cidr block
	 */
	static public boolean networkContains(String cidr, String address) {
		String[] cidrQuadString = cidr.split("\\.");
		String[] addressQuadString = address.split("\\.");
		int[] cidrQuad = new int[4];
		int[] addressQuad = new int[4];
		int x = 0;
		boolean isIp;
		InetAddress nslookup;

		int s,e,target;
		int netMask;
		
		if ( cidrQuadString.length != 4 ) {
			return false;
		}
		// Without a /y suffix, and with an unparsable one, the block is treated as /32.
		if( cidrQuadString[3].indexOf('/') == -1 ) {
			netMask = 32;
		}
		else {
			String[] parts = cidrQuadString[3].split("/");
			
			cidrQuadString[3] = parts[0];
			try { netMask = Integer.parseInt(parts[1]); } catch( NumberFormatException ex ) { netMask = 32; }
		}
		// A four-part string is taken as an IP. Otherwise the name is resolved, and a lookup that
		// fails or returns the name itself gives false.
		isIp = ( addressQuadString.length == 4 );
		if (!isIp) {
			try {
				nslookup = InetAddress.getByName(address);
			}
			catch( UnknownHostException ex ) {
				return false;
			}
			if ( nslookup != null && nslookup.getHostAddress() != null && !nslookup.getHostAddress().equalsIgnoreCase(address) ) {
				address = nslookup.getHostAddress();
				addressQuadString = address.split("\\.");

				if ( addressQuadString.length != 4 ) {
					return false;
				}
			}
			else {
				return false;
			}
		}
		// A four-part name with a non-numeric part, such as a host name with four labels, is
		// resolved here instead.
		isIp = true;
		for( String quad : addressQuadString ) {
			try { addressQuad[x++] = Integer.parseInt(quad); } 
			catch( NumberFormatException nex ) { nex.printStackTrace(); isIp = false; break; }
		}
		if ( !isIp ) {
			try {
				nslookup = InetAddress.getByName(address);
			}
			catch( UnknownHostException ex ) {
				ex.printStackTrace();
				return false;
			}			
			if ( nslookup != null && nslookup.getHostAddress() != null && !nslookup.getHostAddress().equalsIgnoreCase(address) ) {
				address = nslookup.getHostAddress();
				addressQuadString = address.split("\\.");

				if ( addressQuadString.length != 4 ) {
					return false;
				}
			}
			else {
				return false;
			}
		}
		x = 0;
		for ( String quad : addressQuadString ) {
			try { addressQuad[x++] = Integer.parseInt(quad); } 
			catch( NumberFormatException ex ) { ex.printStackTrace(); return false; }
		}
		x = 0;
		for ( String quad : cidrQuadString ) {
			try { cidrQuad[x++] = Integer.parseInt(quad); } 
			catch( NumberFormatException ex ) { ex.printStackTrace(); return false; }			
		}
		x = 0;
		
		// x counts the octets that follow the first differing one
		if ( cidrQuad[0] != addressQuad[0] ) {
			x = 3;
			s = cidrQuad[0];
			target = addressQuad[0];
		}
		else if ( cidrQuad[1] != addressQuad[1] ) {
			x = 2;
			s = cidrQuad[1];
			target = addressQuad[1];
		}
		else if ( cidrQuad[2] != addressQuad[2] ) {
			x = 1;
			s = cidrQuad[2];
			target = addressQuad[2];
		}
		else if ( cidrQuad[3] != addressQuad[3] ) {
			x = 0;
			s = cidrQuad[3];
			target = addressQuad[3];
		}
		else {
			return true;
		}
		if ( target < s ) {
			return false;
		}
		if ( target > 255 ) {
			return false;
		}
		x *= 8;
		x += netMask;
		// The mask reaches past the differing octet, so that octet had to match.
		if ( x > 32 ) {
			return false;
		}
		e = s + (int)Math.pow(2, 32 - x) - 1;
		return ( target <= e );
	}
	
	/**
	 * Converts an IP address and a network mask into a CIDR block. The address is expected
	 * as %d.%d.%d.%d and the network mask as a dotted quad such as 255.255.255.0.
	 * @param address an IP address
	 * @param netmask a dotted-quad network mask
	 * @return a CIDR block representing the network specified
	 */
	static public String toCidr(String address, String netmask) {
		String[] parts = netmask.split("\\.");
		int nm = 0;
		StringBuilder cidr = new StringBuilder();
		int i = 0;
		
		for ( String bite : parts ) {
			int x = Integer.parseInt(bite);
			
			while( x > 0 ) {
				nm++;
				x = (x << 1) % 256;
			}
		}
		parts = address.split("\\.");
		for( String ip : parts ) {
			if ( i + 8 < nm || nm == 0 ) {
				cidr.append(ip);
			}
			else {
				int dif = Math.min(i + 8 - nm, 8);
				int incr = (int)Math.pow(2, dif);
				int qty = 256 / incr;
				int now = Integer.parseInt(ip);
				
				for( int y=0; y<qty; y++ ) {
					int s = y * incr;
					int e = (y+1) * incr;
					
					if ( now >= s && now < e ) {
						cidr.append(String.valueOf(s));
						break;
					}
				}
			}
			i += 8;
			if ( i < 32 ) {
				cidr.append(".");
			}
		}
		cidr.append("/");
		cidr.append(String.valueOf(nm));
		return cidr.toString();
	}
}
