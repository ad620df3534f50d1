package app.mesh2;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECNamedCurveParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;

/**
 * Security functions of the mesh stack: key agreement, key cache,
 * digests and MACs.
 */
public final class MeshSecurity 
{
	/**
     * A map that stores keys used for encryption.
     */
	private static HashMap<String, byte[]> keys = new HashMap<String, byte[]>();
	
	/**
     * First 24-byte part of the tail of this node's encoded public key.
     * Filled by {@link #initKeyAgreement()}.
     */
	private static byte[] keyPartA;
	
	/**
     * Last 24-byte part of this node's encoded public key.
     * Filled by {@link #initKeyAgreement()}.
     */
	private static byte[] keyPartB;
	
	/**
     * Keypair of this Node
     */
	private static KeyPair keyPair;
	
	/**
     * Security algorithm used in key agreement
     */
	private static KeyAgreement keyAgreement;
	
	/**
     * Registers the Spongy Castle provider and allocates the key parts.
     */
	static {
		// Added after the platform providers, so lookups without a provider name (SHA-256,
		// HmacSHA256, SecureRandom) stay with the platform on Android and on the JVM. The "SC"
		// lookups only work once it is registered.
		Security.addProvider(new BouncyCastleProvider());
        keyPartA = new byte[24];
        keyPartB = new byte[24];
	}
	
    /**
     * Returns digest of data specified.
     * @param extractBytes The data to be digested.
     * @param bigEndian If is true, returned result is in BIG_ENDIAN order, else little.
     * @param lowerLong If is true, returned result is a 4 lowest byte value.
     * @return A long digest of data specified.
     */
    static long digestToLong(byte[] extractBytes, boolean bigEndian, boolean lowerLong)
    {
        long digest;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Without SHA-256 the result is 0, which callers cannot tell apart from a digest value
            // of 0.
            return 0L;
        }
        messageDigest.reset();

        byte[] hash = messageDigest.digest(extractBytes);
        if (lowerLong) {
            // clear highest bit because of sign
            hash[hash.length - 4] &= 0x7f;
            digest = ByteUtils.readIntFromBytes(hash, hash.length - 4, 4, bigEndian) & 0xFFFFFFFF;
            digest |= ByteUtils.readIntFromBytes(hash, hash.length - 4, 4, bigEndian) & 0xFFFFFFFF00000000L;
        }
        else
        {
            // Reads the last 8 of the 32 digest bytes, offsets 24 to 31.
            digest = ByteUtils.readLong(hash, hash.length - 8, 8, bigEndian);
        }
        return digest;
    }

    /**
     * Initializes public devices keys pair.
     */
    static void initKeyAgreement() {
        // Must run before computeSharedSecret and the key part getters. A second call replaces the
        // key pair, the agreement and both parts. prime192v1 coordinates are 24 bytes, matching
        // the part sizes.
        ECGenParameterSpec spec = new ECGenParameterSpec("prime192v1");

        KeyPairGenerator generator = null;
        try {
            generator = KeyPairGenerator.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        try {
            generator.initialize(spec, new SecureRandom());
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        // Generate one public and one private keys
        keyPair = generator.generateKeyPair();

        // Key agreement
        try {
            keyAgreement = KeyAgreement.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MeshSecurity", "No such algorithm: " + "ECDH");
        } catch (NoSuchProviderException e) {
            Log.e("MeshSecurity", "No such provider: " + "Spongy Castle");
        }

        try {
            // The agreement is bound to this node's private key once. computeSharedSecret reuses
            // it for every peer, because generateSecret resets it for another run.
            keyAgreement.init(keyPair.getPrivate());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        // Split the tail of the encoded public key into two 24-byte parts
        byte[] fullKeyA = keyPair.getPublic().getEncoded();
        // The last 48 bytes of the encoding are split. keyPartA gets the first 24 and keyPartB the
        // final 24; for a 75-byte encoding that is offsets 27 and 51.
        System.arraycopy(fullKeyA, fullKeyA.length - 48, keyPartA, 0, keyPartA.length);
        System.arraycopy(fullKeyA, fullKeyA.length - 24, keyPartB, 0, keyPartB.length);
    }
    
    /**
     * Stores derived key in a cache.
     * @param transferHandle The transfer handle associated with the key.
     * @param partB Public key part - part B.
     * @param partA Public key part - part A.
     */
    static void putDerivedKey(String transferHandle, String partB, String partA) {
        byte[] derivedKey = deriveKey(partB, partA);
    	
        if(keys.containsKey(transferHandle)) {
            keys.remove(transferHandle);
        }

        // The cache always holds the reversed form, and getKey hands out that form.
        ByteUtils.reverse(derivedKey);
        keys.put(transferHandle, derivedKey);
    }
    
    static void putNetworkKey(byte[] networkKey) {
        // Reverses the caller's array in place and caches that same array under "NETKEY".
        ByteUtils.reverse(networkKey);
        keys.put("NETKEY", networkKey);
    }
    
    /**
     * Returns binary key from a cache.
     * @param transferHandle The transfer handle associated with the key.
     * @return A binary key.
     */
    public static byte[] getKey(String transferHandle) {
        if(!keys.containsKey(transferHandle)) {
            // An unknown handle throws instead of returning null. A found key is the cached array
            // itself.
            throw new IndexOutOfBoundsException("Key with id " + transferHandle + "not found.");
        }

        return keys.get(transferHandle);
    }
    
    /**
     * Derives a key from the last 16 bytes of the SHA-256 digest of both parts.
     * @param partB The first part of the key string.
     * @param partA The second part of the key string.
     * @return The 16-bytes key.
     * @see #sha256(String)
     */
    static byte[] deriveKey(String partB, String partA) {
        // The strings are joined before hashing. The key is digest bytes 16 to 31.
        byte[] derivedKey = sha256(partB + partA);
        byte[] keyB = new byte[16];
        System.arraycopy(derivedKey, derivedKey.length - 16, keyB, 0, keyB.length);
        return keyB;
    }
    
    /**
     * Computes keyed MAC, a 8-byte message authentication code.
     * @param key The key used to compute MAC.
     * @param plainData The data to be signed.
     * @return A 8-bytes MAC.
     */
    static byte[] computeKeyedMac(String key, byte[] plainData)
    {
        if(!keys.containsKey(key)) {
            throw new IndexOutOfBoundsException("Key with id " + key + "not found.");
        }

        // Layout: 8 prefix bytes, then the data. For example, 5 data bytes give a 13-byte input
        // with the data at offsets 8 to 12. For keys other than MASPKEY and NETKEY the prefix
        // stays zero.
        byte[] data = new byte[plainData.length + 8];
        System.arraycopy(plainData, 0, data, 8, plainData.length);

        // 8-byte prefix taken from the MASP nonce
        if(key.compareTo("MASPKEY") == 0) {
            System.arraycopy(MaspNode.nonce, 0, data, 0, 8);
        }
        // 8-byte prefix taken from the network key
        else if(key.compareTo("NETKEY") == 0) {
            System.arraycopy(McpNode.getInstance().getNetworkKey(), 0, data, 0, 8);
        }

        byte[] keyBytes = keys.get(key);
        byte[] mac = null;
        try {
            // A rejected key leaves mac null, so null is returned.
            mac = MeshSecurity.hmacSha256(data, keyBytes, 8);
        } catch (InvalidKeyException ignored) {
        }

        return mac;
    }
    
    /**
     * Builds a public key encoding:
     * {@code [ 0x02 + (Y coordinate mod 2), <24 bytes of key payload> ]}
     * @param payloadA First part of key payload.
     * @param payloadB Second part of key payload.
     * @return Public key encoding of specified parts.
     */
    private static byte[] buildPublicKeyEncoding(byte[] payloadA, byte[] payloadB)
    {
        byte[] pubKey = new byte[payloadA.length + 1];
        // Only the last byte of payloadB is read. Its low bit picks prefix 0x02 for even or 0x03
        // for odd, e.g. 0x37 gives 0x03; 24-byte payloads give a 25-byte result.
        byte edge = payloadB[payloadB.length - 1];
        edge &= 0x01;
        pubKey[0] = (byte)(0x02 + edge);

        System.arraycopy(payloadA, 0, pubKey, 1, payloadA.length);

        return pubKey;
    }

    /**
     * Creates HMAC SHA256 of specified data.
     * @param plainData The data to sign.
     * @param keyBytes The key to sign data with.
     * @param macLength Length of returned MAC.
     * @return The MAC of specified data.
     */
    public static byte[] hmacSha256(byte[] plainData, byte[] keyBytes, int macLength) throws InvalidKeyException {
        byte[] mac = new byte [macLength];
        byte[] digest = null;
        Mac sha256 = null;

        try {
            sha256 = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MeshSecurity", "No such algorithm: " + "HMAC SHA256");
            return null;
        }
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "HmacSHA256");
        sha256.init(keySpec);

        digest = sha256.doFinal(plainData);
        // Keeps the last macLength bytes of the 32-byte HMAC in reversed order, e.g. macLength 8
        // takes bytes 24 to 31 with byte 31 first. A macLength above 32 makes arraycopy throw.
        System.arraycopy(digest, digest.length - macLength, mac, 0, mac.length);
        ByteUtils.reverse(mac);
        return mac;
    }
    
    /**
     * HMACs with SHA256 specified messages and next XOR it with given data. 
     * @param plainData The data to be HMACed and then XORed.
     * @param key Key used to HMAC data.
     * @param signatureString The message to HMAC data with.
     * @return The XORed digests of data specified.
     */
    static byte[] xorWithHmac(byte[] plainData, byte[] key, String signatureString)
            throws InvalidKeyException
    {
        byte[] xoredData = new byte[plainData.length];
        // The MAC is as long as the data, so plainData can be at most 32 bytes. XOR is its own
        // inverse: a second call with the same key and string restores the input.
        byte[] mac = MeshSecurity.hmacSha256(signatureString.getBytes(), key, plainData.length);

        for(int i = 0; i < xoredData.length; i++) {
            xoredData[i] = (byte) (plainData[i] ^ mac[i]);
        }

        return xoredData;
    }
    
    /**
     * Returns a copy of keyPartA.
     * @return A copy of keyPartA array.
     * @see #keyPartA 
     */
    static byte[] getKeyPartACopy() {
    	byte[] copy = new byte[keyPartA.length];
    	System.arraycopy(keyPartA, 0, copy, 0, copy.length);
    	// The copy is reversed; the stored part keeps its order.
    	ByteUtils.reverse(copy);
        return copy;
    }
    
    /**
     * Returns a copy of keyPartB.
     * @return A copy of keyPartB array.
     * @see #keyPartB 
     */
    static byte[] getKeyPartBCopy() {
    	byte[] copy = new byte[keyPartB.length];
    	System.arraycopy(keyPartB, 0, copy, 0, copy.length);
    	ByteUtils.reverse(copy); 	
        return copy;
    }

    /**
     * Returns a digest of a string using SHA-256 algorithm.
     * @param plainData the data to be secured
     * @return the secured data
     */
    public static byte[] sha256(String plainData)
    {
        byte[] digest = null;

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Log.e("MeshSecurity", "No such algorithm: " + "SHA 256");
            return null;
        }
        messageDigest.reset();

        // getBytes uses the platform default charset.
        digest = messageDigest.digest(plainData.getBytes());
        return digest;
    }
    
    /**
     * Computes shared secret with shared remote public key
     * defined by its parts A and B and based on secret on this Node.
     * @param remoteKey keyPartA + keyPartB, the public key received from remote device.
     * @return sharedSecret the shared secret between the local and the remote.
     */
    static byte[] computeSharedSecret(byte[] remoteKey)
    {
        byte[] sharedSecret;
        
        // Divide the remote public key into two parts.
        byte[] peerKeyB = new byte[24];
        byte[] peerKeyA = new byte[24];
        // remoteKey must hold at least 48 bytes. Bytes 24 to 47, reversed, become the encoded
        // payload; bytes 0 to 23, reversed, only supply the parity bit, which comes from
        // remoteKey[0].
        System.arraycopy(remoteKey, 0, peerKeyA, 0, 24);
        System.arraycopy(remoteKey, 24, peerKeyB, 0, 24);
        ByteUtils.reverse(peerKeyB);
        ByteUtils.reverse(peerKeyA);
        
        ECNamedCurveParameterSpec curveSpec = ECNamedCurveTable.getParameterSpec("prime192v1");

        ECPoint q;
        try {
            // Any runtime failure while decoding the point returns null, as do the failures below.
            q = curveSpec.getCurve().decodePoint(buildPublicKeyEncoding(peerKeyB, peerKeyA));
        } catch(RuntimeException e) {
            return null;
        }

        ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(q, curveSpec);

        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("ECDH", "SC");
        } catch (NoSuchAlgorithmException e1) {
            return null;
        } catch (NoSuchProviderException e2) {
            return null;
        }

        PublicKey remotePubKey;
        try {
            remotePubKey = keyFactory.generatePublic(pubKeySpec);
        } catch (InvalidKeySpecException e) {
            return null;
        }

        try {
            // lastPhase true completes the agreement in this single phase.
            keyAgreement.doPhase(remotePubKey, true);
        } catch (InvalidKeyException e1) {
            return null;
        } catch (IllegalStateException e2) {
            return null;
        }

        sharedSecret = keyAgreement.generateSecret();
        // The secret is returned in reversed byte order.
        ByteUtils.reverse(sharedSecret);

        return sharedSecret;
    }
}
// end of the class
