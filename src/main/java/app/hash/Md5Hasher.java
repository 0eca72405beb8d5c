/*
 * Hashes a string or byte array with MD5 and returns the digest as lowercase hex, or null if MD5
 * is unavailable.
 */
package app.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
	
	public static String md5(String text) {
		// String.getBytes() uses the platform default charset.
		return md5(text.getBytes());
	}
	
	private static String digestToHex(MessageDigest md, byte[] bytes) {
		
		String result = null;
		
		if (md != null) {			
			md.update(bytes,0,bytes.length);
			byte[] messageDigest = md.digest();
			
			StringBuffer hexString = new StringBuffer();
			for (int i=0;i<messageDigest.length;i++) {
				// Adding 0x100 forces three hex digits so substring(1,3) keeps two zero-padded
				// ones: byte 0x0A gives "10a", then "0a".
				hexString.append(Integer.toHexString(0x0100 + (messageDigest[i] & 0x00FF)).substring(1,3));
			}
			result = hexString.toString();
		}
		
		return result;
	}
	
	public static String md5(byte[] bytes) {
		
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return digestToHex(md,bytes);
	}
	
}
