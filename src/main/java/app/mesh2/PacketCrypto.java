/*
 * Encrypts or decrypts an MCP packet by XORing every byte after its five-byte header with one AES
 * block built from header bytes and the network key. Because XOR with the same block undoes
 * itself, encryptMcp and decryptMcp run the identical path. The header bytes are copied to the
 * result unchanged.
 */
package app.mesh2;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class PacketCrypto {
    private static byte[] processMcp(byte[] mcpPacket, byte[] encryptionKey, boolean mode_enc) throws com.calterex.internal.mesh_le.MeshLeException {
        if (mcpPacket.length < 8) {
            throw new com.calterex.internal.mesh_le.MeshLeException("MCP header invalid.");
        }

        byte[] nonce = McpNode.getInstance().getNetworkKey();

        // build the AES input block from the packet header and the network key
        byte[] dataToEncipher = new byte[2 + 6 + nonce.length];
        // Block layout: packet bytes 0-2 at 0-2, byte 3 left zero, packet bytes 3-4 at 4-5, the
        // network key from 6, then two zero bytes. NoPadding AES needs a multiple of 16 bytes, so
        // only a key length such as 8 or 24 gives a valid block; any other length makes
        // aesEcbEncrypt return null.
        System.arraycopy(mcpPacket, 0, dataToEncipher, 2 - 2, 3);
        System.arraycopy(mcpPacket, 3, dataToEncipher, 2 + 2, 2);
        System.arraycopy(nonce, 0, dataToEncipher, 8 - 2, nonce.length);

        // extract payload data
        byte[] payloadData = new byte[mcpPacket.length - 5];
        System.arraycopy(mcpPacket, 5, payloadData, 0, payloadData.length);
        byte[] responsePacket = new byte[mcpPacket.length];
        System.arraycopy(mcpPacket, 0, responsePacket, 0, responsePacket.length);
        byte[] enciphered;

        if (mode_enc) {
            enciphered = aesEcbEncrypt(payloadData, encryptionKey, dataToEncipher);
        } else {
            // For decryption, use same AES step as encryption
            enciphered = aesEcbEncrypt(payloadData, encryptionKey, dataToEncipher);
        }

        if (enciphered == null) throw new com.calterex.internal.mesh_le.MeshLeException("AES ECB encryption step failed.");

        // xor with payloadData
        for (int i = 0; i < payloadData.length;i++) {
            payloadData[i] = (byte) (payloadData[i] ^ enciphered[i]);
        }

        //update responsePacket with xor results
        System.arraycopy(payloadData, 0, responsePacket, 5, responsePacket.length - 5);

        //return the enciphered packet
        return responsePacket;
    }

    /**
     * Encrypts the third argument, not the first, under key as one ECB operation, and returns null
     * on any failure, such as a key that is not 16, 24 or 32 bytes.
     */
    private static byte[] aesEcbEncrypt(byte[] in, byte[] key, byte[] AAD) {
        byte[] output;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            output = cipher.doFinal(AAD);
            return output;
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] encryptMcp(byte[] mcpPacket, byte[] encryptionKey) throws com.calterex.internal.mesh_le.MeshLeException {
        return processMcp(mcpPacket, encryptionKey, true);
    }

    static byte[] decryptMcp(byte[] mcpPacket, byte[] encryptionKey) throws com.calterex.internal.mesh_le.MeshLeException {
        return processMcp(mcpPacket, encryptionKey, false);
    }


}
