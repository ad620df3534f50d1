package app.mesh;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Envelope cipher of the gateway's secure channel: AES in counter mode, keyed with the session
 * key of one direction, with a counter block made of the first 8 bytes of that direction's nonce,
 * the message's sequence number and a 4-byte block counter from 0, so no two messages of a
 * session share a key stream.
 */
public final class Crypto {

    /** The envelope body is encrypted. */
    public static final int AUTH_FLAG_ENCRYPTED = 0x01;
    /** Replies are bound to their sequence number. */
    public static final int AUTH_FLAG_SEQUENCED = 0x02;

    private static final int NONCE_LENGTH = 12;

    private Crypto() {
    }

    /** Protections the secure channel applies, as AUTH_FLAG_* bits. */
    public static int getAuthFlags() {
        return AUTH_FLAG_ENCRYPTED | AUTH_FLAG_SEQUENCED;
    }

    /**
     * Encrypts (encrypt true) or decrypts data.
     *
     * @param nonce at least 12 bytes; only the first 8 are used
     * @param sequenceNumber the envelope's SequenceNumber
     * @param key AES key of 16, 24 or 32 bytes
     */
    public static byte[] crypt(boolean encrypt, byte[] data, byte[] nonce, int sequenceNumber, byte[] key) {
        if (nonce == null || nonce.length < NONCE_LENGTH || key == null) {
            throw new IllegalStateException("No session keys");
        }
        byte[] counter = ByteBuffer.allocate(16).put(nonce, 0, 8).putInt(sequenceNumber).putInt(0).array();
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, "AES"), new IvParameterSpec(counter));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
