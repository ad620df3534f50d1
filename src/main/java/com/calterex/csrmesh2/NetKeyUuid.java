package com.calterex.csrmesh2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.mesh2.ByteUtils;
import app.mesh2.MeshSecurity;

/**
 * Utility class that derives a UUID string for this mesh network
 * from its network key.
 */
final class NetKeyUuid {
	
	private static final byte[] key = { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	/**
	 * Returns null when there is no NETKEY, HmacSHA256 is unavailable, or the key is rejected.
	 */
	static String deriveNetKeyUuid(){
        String uuid = null;  
        byte[] netKey = MeshSecurity.getKey("NETKEY");
        if(netKey!=null){
			try {
				byte[] bytes = hmacTruncate(netKey, key, 16);
				if(bytes!=null && bytes.length==16){
		            // %02x prints a negative byte as its unsigned value, so each byte gives
		            // exactly two hex digits in 8-4-4-4-12 groups.
		            uuid = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x", 
		                    bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5], bytes[6], bytes[7],
		                    bytes[8], bytes[9], bytes[10], bytes[11], bytes[12], bytes[13], bytes[14], bytes[15]);			
				}
			} catch (InvalidKeyException e) {
			}
        }
        return uuid;
	}

	//HMAC-SHA256 of the data under the key; keeps the last "length" bytes, reversed.
	//Returns null if the algorithm is not available.
	private static byte[] hmacTruncate(byte[] voids, byte[] keyBytes, int length)
			throws InvalidKeyException {
		byte[] truncatedResult = new byte[length];
		Mac sha256;
		try {
			sha256 = Mac.getInstance("HmacSHA256");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		sha256.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
        byte[] rawresult = sha256.doFinal(voids);
        // HMAC-SHA256 gives 32 bytes, and length 16 keeps bytes 16 to 31, so after reversing,
        // result[0] is raw byte 31.
        System.arraycopy(rawresult, rawresult.length - length, truncatedResult, 0, length);
        ByteUtils.reverse(truncatedResult);
        return truncatedResult;
	}

}
