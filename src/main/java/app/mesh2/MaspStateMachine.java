/*
 * Runs both sides of a MASP association over MeshPacket payloads, and a later exchange that
 * distributes the network key and IV. It is a table of states whose handlers are chosen by the
 * first byte of each payload. One side sends its 48 local key bytes in six 8-byte chunks and gets
 * the peer's six back. It then derives a shared secret, trades HMAC confirmations and nonces, and
 * sends an encrypted device ID and a 16-byte network key in two fragments; the answering side
 * mirrors each step. Fields carry the exchange across handler calls, and results go to the reply
 * handler as Bundle messages.
 */
package app.mesh2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A state machine for the MASP association and key distribution exchange.
 */
final class MaspStateMachine extends StateMachine {
    private final static String TAG = "Mesh:MaspStateMachine";

    /**
     * Each TYPE_ value is the opcode in byte 0 of a MASP payload. getOpcode reads it to pick a
     * handler, and onPacketSent switches on it to find the counter byte, so changing a value
     * changes both lookups.
     */
    private final static byte TYPE_ADVERTISEMENT = 0;
    private final static byte TYPE_UUID_RESULT = 1;
    private final static byte TYPE_ASSOC_REQUEST = 2;
    private final static byte TYPE_ASSOC_RESPONSE = 3;
    private final static byte TYPE_PUB_KEY_RESPONSE = 5;
    private final static byte TYPE_PUB_KEY = 4;
    private final static byte TYPE_PUB_KEY_CONFIRM_REQ = 6;
    private final static byte TYPE_PUB_KEY_CONFIRM_RSP = 7;
    private final static byte TYPE_RANDOM_REQUEST = 8;
    private final static byte TYPE_RANDOM_RESPONSE = 9;
    private final static byte TYPE_ID_DISTRIBUTION = 10;
    private final static byte TYPE_ID_DISTRIBUTION_ACK = 11;
    private final static byte TYPE_ENCRYPTED_NETKEY = 12;
    private final static byte TYPE_ENCRYPTED_NETKEY_ACK = 13;
    private final static byte TYPE_DISTRIBUTION_ACK = 15;
    private final static byte TYPE_ENC_NID = 16;
    private final static byte TYPE_IV_KEY_STATUS = 17;
    private final static byte TYPE_IV_KEY_RESPONSE = 20;
    private final static byte TYPE_ENC_NK = 19;
    private final static byte TYPE_ENC_IV = 18;
    private final static byte TYPE_DISTRIBUTION_END = 21;
    private final static byte TYPE_DISTRIBUTION_END_ACK = 23;
    private final static byte TYPE_ENC_KEY_STATUS = 22;
    private final static byte TYPE_LAST_DISTRIBUTION_ACK = 24;
    private final static byte TYPE_ASSOC_CANCEL = 25;

    /**
     * Each STATE_ value is registered once in the constructor. STATE_IDLE holds the UUID result
     * and advertisement handlers, which finish the machine, and the network ID handler, which does
     * not.
     */
    private final static int STATE_IDLE = 2;

    /**
     * States 3 to 8 belong to the side that waits for TYPE_ASSOC_RESPONSE, in the order the
     * exchange visits them. STATE_KEY_DISTRIBUTE_SENT is entered again for the second network key
     * fragment.
     */
    private final static int STATE_ASSOC_REQUEST_SENT = 3;
    private final static int STATE_PUB_KEY_REQUEST_SENT = 4;
    private final static int STATE_CONFIRM_REQUEST_SENT = 5;
    private final static int STATE_RANDOM_REQUEST_SENT = 6;
    private final static int STATE_WAIT_ID_DIST_ACK = 7;
    private final static int STATE_KEY_DISTRIBUTE_SENT = 8;

    /* In this state, the pending packets are sent and TYPE_ASSOC_REQUEST is handled */
    private final static int STATE_ADVERTISE_FOR_ASSOCIATION = 9;
    /**
     * States 10 to 15 belong to the side that answers TYPE_ASSOC_REQUEST. States 10 and 11 both
     * accept public key chunks: the first chunk arrives in 10 and the later ones in 11.
     */
    private final static int STATE_ASSOC_RESPONSE_SENT = 10;
    private final static int STATE_PUB_KEY_RESPONSE_SENT = 11;
    private final static int STATE_PUB_KEY_RESPONSE_SENT_FINAL = 12;
    private final static int STATE_CONFIRM_RESPONSE_SENT = 13;
    private final static int STATE_RANDOM_RESPONSE_SENT = 14;
    private final static int STATE_EXPECT_KEY = 15;

    /**
     * States 16 to 20 carry the key and IV distribution. No handler here changes into 16 or 20;
     * from those states the handlers move on to 17, 18 or 19.
     */
    private final static int STATE_IV_STATUS_SENT = 16;
    private final static int STATE_NEW_KEY_REQUEST_SENT = 17;
    private final static int STATE_IV_DISTRIBUTION_SENT = 18;
    private final static int STATE_DISTRIBUTION_END_SENT = 19;
    private final static int STATE_WAITING_NK_IV = 20;


    /**
     * Step numbers feed reportProgress on a scale of 12, and initialStep is the first association
     * step that both sides report.
     */
    private final byte initialStep = 1;
    private final byte finalStep = 3;

    /**
     * Peer identifier bytes set by SetDeviceIdAction on the side that waits for
     * TYPE_ASSOC_RESPONSE. Its first four bytes go into the packets that side builds, and into the
     * hash used in reports and in removeAssociation.
     */
    private byte[] deviceUuid = null;

    /**
     * authAlgorithm and keyCount are set together once the association is accepted. Algorithm 0x01
     * goes with six 8-byte key chunks, which fills the 48-byte key buffers.
     */
    private byte authAlgorithm;
    private byte keyCount;

    /**
     * Eight-byte confirmation values. The local one is sent to the peer; the remote one is kept
     * until the peer's nonce arrives and the value can be checked against it.
     */
    private byte[] localConfirmation;
    private byte[] remoteConfirmation;

    /**
     * localNonce is refilled with random bytes just before the local confirmation is computed,
     * then revealed in the random request or response. remoteRandom collects the peer's six key
     * chunks, and remoteOffset is the next write position in it, always a multiple of 8.
     */
    private byte[] localNonce = new byte[8];
    private byte[] remoteRandom = new byte[48];
    private int remoteOffset;

    /**
     * localRandom holds this side's 48 key bytes, loaded by reset. localOffset is the start of the
     * next 8-byte chunk to send, for example 16 for the third chunk.
     */
    private byte[] localRandom = new byte[48];
    private int localOffset;

    /**
     * encryptedDeviceId is two bytes prepared on the waiting side for TYPE_ID_DISTRIBUTION.
     * encryptedNetworkKey is 16 bytes, sent or received as two 8-byte fragments; in the key
     * distribution exchange it is recomputed when key index 0 is built.
     */
    private byte[] encryptedDeviceId;
    private byte[] encryptedNetworkKey;

    /**
     * Counter shared by several phases: the public key chunk index, the network key fragment index
     * and the key distribution step. Each phase first sets it to a known value (through reset,
     * RestartAction or buildNetworkKeyPacket), so reordering those calls changes which data is
     * sent.
     */
    private byte keyIndex;

    /**
     * Packets stored by onMultiPacket. pendingPacketSource sends them again, with their counter
     * bumped, whenever it is asked for packets.
     */
    private MeshPacket[] pendingPackets;
    /**
     * authCode and hasAuthCode enter every confirmation. They come from extras or from a stored
     * association. On the answering side, hasAuthCode is then replaced by the flag in the
     * TYPE_ASSOC_REQUEST.
     */
    private long authCode;
    private boolean hasAuthCode;
    /**
     * Shared secret from computeSharedSecret. It masks the device ID and the network key, and it
     * is included in the completion reports.
     */
    private byte[] resetKey;
    /**
     * True only after this machine has answered a TYPE_ASSOC_REQUEST. It selects the message codes
     * of progress and drop reports, and initialize clears it.
     */
    private boolean associating = false;
    /**
     * meshDeviceId is this side's own ID from getDeviceIdSrc, which is sent encrypted.
     * remoteDeviceId is the peer's ID, decrypted in ExpectKeyAction. secResult carries the key
     * distribution outcome codes 2, 3 or 4 that are set below.
     */
    private int meshDeviceId;
    private int secResult;
    private int remoteDeviceId;
    /**
     * Peer identifier bytes taken from extras by ExtrasAction on the answering side and written
     * into each of its replies.
     */
    private byte[] peerUuid;

    /* The action responders for each of the protocol steps. */
    private final BundlePacketSource setDeviceIdHandler = new SetDeviceIdAction();
    private final PacketResponder uuidResultHandler = new UuidResultAction();
    private final PacketResponder advertisementHandler = new AdvertisementAction();
    private final PacketResponder networkIdHandler = new NetworkIdAction();
    private final PacketResponder assocResponseHandler = new AssocResponseAction();
    private final PacketResponder pubKeyResponseFinalHandler = new PublicKeyResponseFinalAction();
    private final PacketResponder confirmResponseHandler = new ConfirmResponseAction();
    private final PacketResponder remoteConfirmIdHandler = new RemoteConfirmIdAction();
    private final PacketResponder restartHandler = new RestartAction();
    private final PacketResponder distributionEndHandler = new DistributionEndAction();
    private final BundlePacketSource extrasHandler = new ExtrasAction();
    /**
     * Returns null when nothing is pending. Otherwise it returns every non-null pending packet in
     * order, after onPacketSent has raised each one's counter byte. The array is never cleared, so
     * a later call sends the same packets again, each one count higher.
     */
    private final MultiPacketSource pendingPacketSource = new MultiPacketSource() {
        @Override
        MeshPacket[] getPackets() {
            List<MeshPacket> sentPackets = new ArrayList<MeshPacket>();

            if (pendingPackets == null) {
                return null;
            } else {
                for (MeshPacket p : pendingPackets) {
                    if (p != null) {
                        onPacketSent(p);
                        sentPackets.add(p);
                    }
                }
            }

            return sentPackets.toArray(new MeshPacket[sentPackets.size()]);
        }
    };
    private final PacketResponder assocRequestHandler = new AssocRequestAction();
    private final PacketResponder pubKeyResponseHandler = new PublicKeyResponseAction();
    private final PacketResponder localConfirmHandler = new LocalConfirmAction();
    private final PacketResponder remoteConfirmHandler = new RemoteConfirmAction();
    private final PacketResponder expectKeyHandler = new ExpectKeyAction();
    private final PacketResponder pubKeyReceivedHandler = new PublicKeyReceivedAction();
    private final PacketResponder keyIvResultHandler = new KeyIvResultAction();
    private final PacketResponder keyIvStatusHandler = new KeyIvStatusAction();
    private final PacketResponder endAckHandler = new EndAckAction();
    private final PacketResponder keyIvResponseHandler = new KeyIvResponseAction();
    private final PacketResponder keyDistributeHandler = new KeyDistributeAction();

    /**
     * Creates a new MASP state machine for the specified handle.
     *
     * @param handle       The handle to create a state machine for.
     * @param replyHandler The handler to use for replies from the state machine.
     */
    MaspStateMachine(long handle, Handler replyHandler) {
        super(2, handle, replyHandler);

        // Each addState call registers a state under a name. Through putHandler8 it attaches the
        // responder run when a payload whose byte 0 equals that TYPE_ value arrives.
        // setPacketSource and setMultiPacketSource attach producers to a state.
        addState(STATE_IDLE, "MASP:IDLE").
                putHandler8(TYPE_UUID_RESULT, uuidResultHandler).
                putHandler8(TYPE_ADVERTISEMENT, advertisementHandler).
                putHandler8(TYPE_ENC_NID, networkIdHandler);

        addState(STATE_ASSOC_REQUEST_SENT, "MASP:STATE_ASSOC_REQUEST_SENT").
                setPacketSource(setDeviceIdHandler).
                putHandler8(TYPE_ASSOC_RESPONSE, assocResponseHandler).
                markReady();

        addState(STATE_PUB_KEY_REQUEST_SENT, "MASP:STATE_PUB_KEY_REQUEST_SENT").
                putHandler8(TYPE_PUB_KEY_RESPONSE, pubKeyResponseFinalHandler).
                markReady();

        addState(STATE_CONFIRM_REQUEST_SENT, "MASP:STATE_CONFIRM_REQUEST_SENT").
                putHandler8(TYPE_PUB_KEY_CONFIRM_RSP, confirmResponseHandler).
                markReady();

        addState(STATE_RANDOM_REQUEST_SENT, "MASP:STATE_RANDOM_REQUEST_SENT").
                putHandler8(TYPE_RANDOM_RESPONSE, remoteConfirmIdHandler).
                markReady();

        addState(STATE_WAIT_ID_DIST_ACK, "MASP:WAIT_ID_DIST_ACK").
                putHandler8(TYPE_ID_DISTRIBUTION_ACK, restartHandler).
                markReady();

        addState(STATE_KEY_DISTRIBUTE_SENT, "MASP:STATE_KEY_DISTRIBUTE_SENT").
                putHandler8(TYPE_ENCRYPTED_NETKEY_ACK, distributionEndHandler);

        // extrasHandler only stores the peer identifier and auth code and sends nothing. The multi
        // source is what sends the pending packets.
        addState(STATE_ADVERTISE_FOR_ASSOCIATION, "MASP:STATE_ADVERTISE_FOR_ASSOCIATION").
                setPacketSource(extrasHandler).
                setMultiPacketSource(pendingPacketSource). // Sends the pending packets
                putHandler8(TYPE_ASSOC_REQUEST, assocRequestHandler).
                markReady();

        // Two states share pubKeyResponseHandler. The first chunk arrives after the association
        // response, and the rest arrive after each public key response.
        addState(STATE_ASSOC_RESPONSE_SENT, "MASP:STATE_ASSOC_RESPONSE_SENT").
                putHandler8(TYPE_PUB_KEY, pubKeyResponseHandler).
                markReady();

        addState(STATE_PUB_KEY_RESPONSE_SENT, "MASP:STATE_PUB_KEY_RESPONSE_SENT").
                putHandler8(TYPE_PUB_KEY, pubKeyResponseHandler).
                markReady();

        addState(STATE_PUB_KEY_RESPONSE_SENT_FINAL, "MASP:STATE_PUB_KEY_RESPONSE_SENT_FINAL").
                putHandler8(TYPE_PUB_KEY_CONFIRM_REQ, localConfirmHandler).
                markReady();

        addState(STATE_CONFIRM_RESPONSE_SENT, "MASP:STATE_CONFIRM_RESPONSE_SENT").
                putHandler8(TYPE_RANDOM_REQUEST, remoteConfirmHandler).
                markReady();

        addState(STATE_RANDOM_RESPONSE_SENT, "MASP:STATE_RANDOM_RESPONSE_SENT").
                putHandler8(TYPE_ID_DISTRIBUTION, expectKeyHandler).
                markReady();

        addState(STATE_EXPECT_KEY, "MASP:STATE_EXPECT_KEY").
                putHandler8(TYPE_ENCRYPTED_NETKEY, pubKeyReceivedHandler);

        // From STATE_IV_STATUS_SENT the status is recovered by matching an HMAC; from
        // STATE_WAITING_NK_IV it is read in clear. Both paths then go through buildKeyIvPackets.
        addState(STATE_IV_STATUS_SENT, "MASP:STATE_IV_STATUS_SENT").
                putHandler8(TYPE_IV_KEY_STATUS, keyIvResultHandler).
                markReady();

        // Both states accept TYPE_IV_KEY_RESPONSE but answer differently. After a network key
        // packet, KeyDistributeAction picks the next step; after an IV packet, KeyIvResponseAction
        // closes with the end packet.
        addState(STATE_NEW_KEY_REQUEST_SENT, "MASP:STATE_NEW_KEY_REQUEST_SENT").
                putHandler8(TYPE_IV_KEY_RESPONSE, keyDistributeHandler);

        addState(STATE_IV_DISTRIBUTION_SENT, "MASP:STATE_IV_DISTRIBUTION_SENT").
                putHandler8(TYPE_IV_KEY_RESPONSE, keyIvResponseHandler);

        addState(STATE_DISTRIBUTION_END_SENT, "MASP:STATE_DISTRIBUTION_END_SENT").
                putHandler8(TYPE_DISTRIBUTION_END_ACK, endAckHandler);

        addState(STATE_WAITING_NK_IV, "MASP:STATE_WAITING_NK_IV").
                putHandler8(TYPE_ENC_KEY_STATUS, keyIvStatusHandler);
    }

    /**
     * Builds a 15-byte chunk packet: byte 0 is the type, bytes 1-4 come from deviceUuid, byte 5 is
     * the chunk index, bytes 6-13 are the localRandom chunk at localOffset and byte 14 is a
     * counter starting at 0. It then advances keyIndex and localOffset, so the third call sends
     * index 2 with bytes 16-23.
     */
    private MeshPacket buildPublicKeyPacket() {
        MeshPacket response = new MeshPacket(
                MeshPacket.PacketType.MASP,
                15
        );

        response.writeByte(TYPE_PUB_KEY, 0);
        response.encodeBytes(deviceUuid, 0, 1, 4, false);
        response.writeByte(keyIndex, 5);
        response.writeBytes(localRandom, localOffset, 6, 8);
        response.writeByte((byte) 0, 14);

        keyIndex++;
        localOffset += 8;

        return response;
    }

    /**
     * Sends the 8-byte half of encryptedNetworkKey that keyIndex selects: index 0 covers bytes 0-7
     * and index 1 covers bytes 8-15. Progress is reported as 10 plus the index. keyIndex is raised
     * afterwards, so DistributionEndAction can check the ack against keyIndex - 1.
     */
    private MeshPacket buildNetworkKeyFragment() {
        MeshPacket packet = new MeshPacket(
                MeshPacket.PacketType.MASP,
                15
        );

        packet.writeByte(TYPE_ENCRYPTED_NETKEY, 0);
        packet.encodeBytes(deviceUuid, 0, 1, 4, false);
        packet.writeByte(keyIndex, 5);
        packet.encodeBytes(encryptedNetworkKey, keyIndex * 8,
                6, 8, false);
        packet.writeByte((byte) 0, 14);

        reportProgress(10 + keyIndex,
                "Sending encrypted network key part " + (keyIndex + 1) + "/2");

        keyIndex += 1;

        return packet;
    }

    /* Loads the local key halves and resets the transfer counters. */
    private void reset() {
        // Bytes 0-23 take key part B and bytes 24-47 take key part A, so the 48-byte buffer splits
        // into six chunks of 8 (keyCount 6). Both association sides call this before their first
        // chunk.
        System.arraycopy(MeshSecurity.getKeyPartBCopy(), 0, localRandom, 0, 24);
        System.arraycopy(MeshSecurity.getKeyPartACopy(), 0, localRandom, 24, 24);

        // Clearing the counters here is what lets the chunk index checks in the public key
        // handlers start at 0.
        keyIndex = 0;
        localOffset = 0;
        remoteOffset = 0;
    }

    /**
     * Answering-side counterpart of buildPublicKeyPacket, with the same layout but addressed with
     * peerUuid. It is sent once per received chunk, so chunk n from the peer gets local chunk n
     * back.
     */
    private MeshPacket buildPublicKeyResponse() {
        MeshPacket response = new MeshPacket(
                MeshPacket.PacketType.MASP,
                15
        );

        response.writeByte(TYPE_PUB_KEY_RESPONSE, 0);
        response.encodeBytes(peerUuid, 0, 1, 4, true);
        response.writeByte(keyIndex, 5);
        response.writeBytes(localRandom, localOffset, 6, 8);
        response.writeByte((byte) 0, 14);

        keyIndex += 1;
        localOffset += 8;

        return response;
    }

    /**
     * Builds a TYPE_ENC_NK MASP packet.
     *
     * @param deviceIdSrc  The mesh device ID written into the packet.
     * @param rnd0         The share dhm rND0
     * @param rnd1         The share dhm rND1
     * @param dhmKey       The share dhm key
     * @param keyIndex     The key index to encode
     * @param networkKey   The network key to encode
     *
     * @return The new packet, or null if encryption failed and the entire association
     * operation should be aborted.
     */
    private MeshPacket buildNetworkKeyPacket(int deviceIdSrc, byte[] rnd0, byte[] rnd1,
                                             byte[] dhmKey, int keyIndex, byte[] networkKey) {
        // Layout: byte 0 is the type, bytes 1-2 are deviceIdSrc, bytes 3-4 are a 2-byte HMAC tag
        // of rnd0 under dhmKey, byte 5 is the key index, bytes 6-13 are one half of
        // encryptedNetworkKey and byte 14 is the node counter.
        MeshPacket packet = new MeshPacket(MeshPacket.PacketType.MASP,
                15);
        packet.writeByte(TYPE_ENC_NK, 0);
        packet.writeInt(deviceIdSrc, 1, 2, true);

        byte[] dhmRnd0hash;
        // A failure here throws instead of returning null. Only the later HMAC failures end the
        // exchange through requestFinish.
        try {
            dhmRnd0hash = MeshSecurity.hmacSha256(dhmKey, rnd0, 2);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }

        packet.encodeBytes(dhmRnd0hash, 0, 3, 2, false);
        // Sets the shared keyIndex to the requested fragment. KeyDistributeAction reads it on the
        // next response to decide whether the second fragment is still due.
        this.keyIndex = (byte) keyIndex;
        packet.writeInt(this.keyIndex, 5, 1, true);

        // Only fragment 0 derives the mask: an HMAC with dhmKey over rnd0 followed by rnd1, as
        // long as the network key and XORed into it byte by byte. Fragment 1 reuses that
        // encryptedNetworkKey, so fragment 0 must be built first in the same exchange.
        if (this.keyIndex == 0) {
            byte[] hmacSignature = new byte[rnd0.length + rnd1.length];
            ByteUtils.copyBytes(rnd0, 0, hmacSignature, 0, rnd0.length, false);
            ByteUtils.copyBytes(rnd1, 0, hmacSignature, rnd0.length, rnd1.length, false);

            byte[] rndt;
            try {
                rndt = MeshSecurity.hmacSha256(hmacSignature, dhmKey, networkKey.length);
            } catch (Exception e) {
                Log.e(TAG, "Error calculating HMAC for network key packet.");
                requestFinish();
                return null;
            }

            if (rndt != null) {
                this.encryptedNetworkKey = new byte[networkKey.length];

                for (int i = 0; i < this.encryptedNetworkKey.length; ++i) {
                    this.encryptedNetworkKey[i] = (byte) (networkKey[i] ^ rndt[i]);
                }
            } else {
                Log.e(TAG, "Error calculating HMAC for network key packet.");
                requestFinish();
                return null;
            }

            // Offset keyIndex * 8 picks bytes 0-7 for fragment 0 and bytes 8-15 for fragment 1.
            packet.encodeBytes(encryptedNetworkKey, this.keyIndex * 8,
                    6, 8, false);
        } else {
            packet.encodeBytes(encryptedNetworkKey, this.keyIndex * 8,
                    6, 8, false);
        }

        packet.writeByte(
                (byte)MaspNode.getInstance().nextCounter(),
                14
        );
        // A successful build also moves the machine to wait for TYPE_IV_KEY_RESPONSE in
        // STATE_NEW_KEY_REQUEST_SENT.
        changeState(STATE_NEW_KEY_REQUEST_SENT);
        return packet;
    }

    /**
     * Builds a TYPE_ENC_IV MASP packet.
     *
     * @param deviceIdSrc  The mesh device ID written into the packet.
     * @param rnd0         The share dhm rND0
     * @param rnd1         The share dhm rND1
     * @param dhmKey       The shared dhm key
     * @param networkIv    The network IV to encode
     *
     * @return The new packet, or null if encryption failed and the entire association
     * operation should be aborted.
     */
    private MeshPacket buildNetworkIvPacket(int deviceIdSrc, byte[] rnd0, byte[] rnd1,
                                            byte[] dhmKey, byte[] networkIv) {
        // 14-byte packet with the same first five bytes as the key packet, then 8 encrypted IV
        // bytes at 5-12 and the node counter at 13. There is no key index byte.
        MeshPacket packet = new MeshPacket(MeshPacket.PacketType.MASP,
                14);

        packet.writeByte(TYPE_ENC_IV, 0);
        packet.writeInt(deviceIdSrc, 1, 2, true);

        byte[] hmacDhmKey;
        try {
            hmacDhmKey = MeshSecurity.hmacSha256(dhmKey, rnd0, 2);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }

        packet.encodeBytes(hmacDhmKey, 0, 3, 2, false);

        // The mask input is rnd1 followed by rnd0, the reverse of the order used for the network
        // key mask.
        byte[] hmacSignature = new byte[rnd0.length + rnd1.length];
        ByteUtils.copyBytes(rnd1, 0, hmacSignature, 0, rnd1.length, false);
        ByteUtils.copyBytes(rnd0, 0, hmacSignature, rnd1.length, rnd0.length, false);

        byte[] rndt;
        try {
            rndt = MeshSecurity.hmacSha256(hmacSignature, dhmKey, networkIv.length);
        } catch (Exception e) {
            Log.e(TAG, "Error calculating HMAC for network IV packet.");
            requestFinish();
            return null;
        }

        if (rndt != null) {
            /* encrypted network IV = network IV xor rndt */
            byte[] encryptedNetworkIv = new byte[networkIv.length];

            for (int i = 0; i < encryptedNetworkIv.length; ++i) {
                encryptedNetworkIv[i] = (byte) (networkIv[i] ^ rndt[i]);
            }

            packet.encodeBytes(encryptedNetworkIv, 0, 5, 8, false);
        } else {
            Log.e(TAG, "Error calculating HMAC for network IV packet.");
            requestFinish();
            return null;
        }

        packet.writeByte(
                (byte)MaspNode.getInstance().nextCounter(),
                13
        );
        // In STATE_IV_DISTRIBUTION_SENT the next TYPE_IV_KEY_RESPONSE produces the end packet
        // through KeyIvResponseAction.
        changeState(STATE_IV_DISTRIBUTION_SENT);
        return packet;
    }

    private MeshPacket buildKeyDistributionPacket(int deviceIdSrc, byte[] dhmKey,
                                                  byte[] rnd0, byte[] rnd1,
                                                  byte[] networkIv, byte[] networkKey,
                                                  int status) {
        // Builds the 12-byte end packet. It has the same header as the other distribution packets,
        // a 6-byte HMAC signature at 5-10 and the node counter at 11.
        MeshPacket packet1 = new MeshPacket(
                MeshPacket.PacketType.MASP,
                12
        );
        packet1.writeByte(TYPE_DISTRIBUTION_END, 0);
        packet1.writeInt(deviceIdSrc, 1, 2, true);

        byte[] hmacDhmKey;
        try {
            hmacDhmKey = MeshSecurity.hmacSha256(dhmKey, rnd0, 2);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }

        packet1.encodeBytes(hmacDhmKey, 0, 3, 2, false);

        // The signature covers the 2-byte device ID, the network key, the IV, rnd0 and rnd1, in
        // that order. For example, a 16-byte key, an 8-byte IV and 4-byte rnd0 and rnd1 make a
        // 34-byte buffer.
        byte[] hmacSignature =
                new byte[networkKey.length + 2 + networkIv.length + rnd0.length + rnd1.length];
        ByteUtils.writeInt(deviceIdSrc, hmacSignature, 0, 2, true);
        ByteUtils.copyBytes(networkKey, 0, hmacSignature, 2, networkKey.length, false);
        ByteUtils.copyBytes(networkIv, 0, hmacSignature, 2 + networkKey.length,
                networkIv.length, false);
        ByteUtils.copyBytes(rnd0, 0, hmacSignature,
                2 + networkKey.length + networkIv.length, rnd0.length, false);
        ByteUtils.copyBytes(rnd1, 0, hmacSignature,
                2 + networkKey.length + networkIv.length + rnd0.length,
                rnd1.length, false);

        byte[] hmacDhmSignature;
        try {
            hmacDhmSignature = MeshSecurity.hmacSha256(hmacSignature, dhmKey, 6);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid dhmKey.");
        }

        packet1.encodeBytes(hmacDhmSignature, 0, 5, 6, false);

        packet1.writeByte(
                (byte)MaspNode.getInstance().nextCounter(),
                11
        );

        changeState(STATE_DISTRIBUTION_END_SENT);
        return packet1;
    }

    /**
     * The message is keyPrefix, the algorithm byte, an auth flag of 0 or 1, rand and then the
     * 8-byte auth code; with the 48-byte key buffers that is the prefix length plus 58 bytes. k is
     * a nonce in every call. Both sides must build the message identically, because a peer's value
     * is checked by recomputing it from the peer's key bytes and its revealed nonce.
     */
    private byte[] computeConfirmation(byte[] rand, byte[] k, byte algo, boolean hasAuthentication,
                                       long authenticationKey) throws InvalidKeyException {
        byte[] message = new byte[MaspNode.keyPrefix.length + 1 + 1 + rand.length + 8];
        int ofs = 0;
        ByteUtils.copyBytes(MaspNode.keyPrefix, 0, message, ofs, MaspNode.keyPrefix.length, true);
        ofs += MaspNode.keyPrefix.length;
        message[ofs] = algo;
        ofs += 1;
        message[ofs] = (byte)(hasAuthentication ? 1 : 0);
        ofs += 1;
        ByteUtils.copyBytes(rand, 0, message, ofs, rand.length, false);
        ofs += rand.length;
        ByteUtils.writeLong(authenticationKey, message, ofs, 8, true);

        return MeshSecurity.hmacSha256(message, k, 8);
    }

    /**
     * Turns a status byte into the next key distribution packet. 0x00 sends the end packet at
     * once; 0x0F or 0xFF start the two-part network key; 0xF0 sends only the IV and sets secResult
     * to 2; any other value throws.
     */
    private MeshPacket[] buildKeyIvPackets(int state, Bundle extras) {
        int deviceIdSrc = extras.getInt("DeviceIdSrc");
        byte[] dhmKey = extras.getByteArray("Dhm_key");
        byte[] networkIv = extras.getByteArray("NetworkIv");
        byte[] _networkKey = extras.getByteArray("_NetworkKey");
        byte[] rand0 = extras.getByteArray("RND0");
        byte[] rand1 = extras.getByteArray("RND1");

        // Saved before the switch, so KeyDistributeAction can later choose between the IV and the
        // end packet. The value is stored even when an unknown status then throws.
        extras.putInt("STATUS_KEY_IV", state);
        switch (state) {
            case 0x00:
                return new MeshPacket[] { buildKeyDistributionPacket(
                        deviceIdSrc,
                        dhmKey,
                        rand0,
                        rand1,
                        networkIv,
                        _networkKey,
                        0x00
                )};

            case 0x0F:
            case 0xFF:
                return new MeshPacket[] { buildNetworkKeyPacket(
                        deviceIdSrc,
                        rand0,
                        rand1,
                        dhmKey,
                        0,
                        _networkKey
                )};

            case 0xF0:
                secResult = 2;
                return new MeshPacket[] { buildNetworkIvPacket(
                    deviceIdSrc,
                    rand0,
                    rand1,
                    dhmKey,
                    networkIv
                )};
        }

        throw new IllegalArgumentException("Invalid keyIvUpdateState.");
    }

    /**
     * Integer division happens before Math.ceil, so step 10 gives 1000 / 12 = 83 and step 12 gives
     * 100. The message code depends on associating, and the hash is added only when deviceUuid has
     * at least 4 bytes.
     */
    private void reportProgress(int step, String info) {
        int progress = (int)Math.ceil(step * 100 / 12);
        Bundle extras = new Bundle();
        Log.d(TAG, "* Association Progress: " + step + "/12 - " + info + " - " + progress + "%");
        Message msg = Message.obtain(getReplyHandler(), associating ?
                106 :
                216);
        extras.putInt("_ Association progress", progress);
        extras.putString("_ Association progress message", info);
        extras.putBoolean("_CANCELLABLE", isPersistent());
        if (deviceUuid != null && deviceUuid.length >= 4)
            extras.putInt("UUIDHASH31", ByteUtils.readIntFromBytes(deviceUuid, 0, 4, true));
        msg.setData(extras);
        msg.sendToTarget();
    }

    @Override
    protected void onPacketDropped(MeshPacket p) {
        Bundle extras = new Bundle();

        if (deviceUuid != null) {
            int uuidHash = ByteUtils.readIntFromBytes(deviceUuid, 0, 4, true);

            MaspNode.getInstance().removeAssociation(uuidHash);
            extras.putInt("UUIDHASH31", uuidHash);
        }

        Message m = Message.obtain(getReplyHandler(), associating ?
                105 :
                103);
        extras.putInt("MESHREQUESTID", getUniqueHandle());
        m.setData(extras);
        m.sendToTarget();
    }

    @Override
    protected void onFinish() {
        Bundle extras = new Bundle();

        if (deviceUuid != null) {
            int uuidHash = ByteUtils.readIntFromBytes(deviceUuid, 0, 4, true);

            MaspNode.getInstance().removeAssociation(uuidHash);
        }

        Message m = Message.obtain(getReplyHandler(),
                223);
        extras.putInt("MESHREQUESTID", getUniqueHandle());
        m.setData(extras);
        m.sendToTarget();
    }

    @Override
    void initialize(long uniqueHandle) {
        // Cleared before the base initialization, so a reused machine reports with the
        // non-associating codes until a new TYPE_ASSOC_REQUEST arrives.
        associating = false;
        super.initialize(uniqueHandle);
    }

    /* Increments the counter byte of a packet that is sent again; its position depends on the type. */
    @Override
    protected void onPacketSent(MeshPacket p) {
        int pos;
        int packetType = p.readByte(0);

        // For packets built in this class, the position is the last byte. For example, 15-byte
        // TYPE_PUB_KEY packets use 14, 12-byte TYPE_DISTRIBUTION_END packets use 11 and 6-byte
        // TYPE_ID_DISTRIBUTION_ACK packets use 5.
        switch (packetType) {
            case TYPE_ADVERTISEMENT:
            case TYPE_UUID_RESULT:
            case 14:
            case TYPE_ENC_NID:
                pos = 17;
                break;

            case TYPE_ASSOC_REQUEST:
            case TYPE_PUB_KEY:
            case TYPE_PUB_KEY_RESPONSE:
            case TYPE_ENCRYPTED_NETKEY:
            case TYPE_ENC_NK:
                pos = 14;
                break;

            case TYPE_ASSOC_RESPONSE:
            case TYPE_ENCRYPTED_NETKEY_ACK:
                pos = 6;
                break;

            case TYPE_PUB_KEY_CONFIRM_REQ:
            case TYPE_PUB_KEY_CONFIRM_RSP:
            case TYPE_RANDOM_REQUEST:
            case TYPE_RANDOM_RESPONSE:
            case TYPE_ENC_IV:
                pos = 13;
                break;

            case TYPE_ID_DISTRIBUTION:
            case TYPE_IV_KEY_RESPONSE:
                pos = 7;
                break;

            case TYPE_ID_DISTRIBUTION_ACK:
                pos = 5;
                break;

            case TYPE_DISTRIBUTION_ACK:
            case TYPE_ENC_KEY_STATUS:
                pos = 8;
                break;

            case TYPE_IV_KEY_STATUS:
            case TYPE_LAST_DISTRIBUTION_ACK:
                pos = 15;
                break;

            case TYPE_DISTRIBUTION_END:
            case TYPE_DISTRIBUTION_END_ACK:
                pos = 11;
                break;

            case TYPE_ASSOC_CANCEL:
                pos = 9;
                break;

            default:
                pos = 0;
                break;
        }

        // The byte wraps within 8 bits, so a counter of 0xFF becomes 0x00.
        p.writeByte((byte) (p.readByte(pos) + 1), pos);
    }

    private void abort() {
        // Failed association checks use this, which drops the packet being handled rather than
        // calling requestFinish.
        dropCurrentPacket();
    }

    @Override
    protected int getOpcode(MeshPacket mPacket) {
        // Byte 0 is the TYPE_ value, which is matched against the putHandler8 keys.
        return mPacket.readByte(0);
    }

    @Override
    void onMultiPacket(MeshPacket[] mPackets) {
        // A null array leaves the earlier pending packets in place.
        if (mPackets != null) {
            pendingPackets = mPackets;
        }
    }

    /**
     * Runs on the reply to a network key packet. With keyIndex 0 only fragment 0 is out, so
     * fragment 1 follows. With keyIndex 1 both fragments are out and the saved status decides: 255
     * (0xFF) also needs the IV and sets secResult to 3, while any other status sends the end
     * packet. Other keyIndex values finish the machine.
     */
    private class KeyDistributeAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] dhmKey = extras.getByteArray("Dhm_key");
            byte[] rand0 = extras.getByteArray("RND0");
            byte[] rand1 = extras.getByteArray("RND1");
            int deviceIdSrc = extras.getInt("DeviceIdSrc");
            byte[] networkIv = extras.getByteArray("NetworkIv");
            byte[] _networkKey = extras.getByteArray("_NetworkKey");
            int statusKeyIv;

            if (MaspStateMachine.this.keyIndex == 1) {
                statusKeyIv = extras.getInt("STATUS_KEY_IV");
                if (statusKeyIv == 255) {
                    secResult = 3;
                    return new MeshPacket[] { buildNetworkIvPacket(
                            deviceIdSrc,
                            rand0,
                            rand1,
                            dhmKey,
                            networkIv
                    )};
                } else {
                    return new MeshPacket[] { buildKeyDistributionPacket(
                            deviceIdSrc,
                            dhmKey,
                            rand0,
                            rand1,
                            networkIv,
                            _networkKey,
                            1
                    )};
                }
            } else if (MaspStateMachine.this.keyIndex == 0) {
                return new MeshPacket[] { buildNetworkKeyPacket(
                        deviceIdSrc,
                        rand0,
                        rand1,
                        dhmKey,
                        1,
                        _networkKey
                )};
            } else {
                Log.e(TAG, "Invalid state for key distribution.");
                requestFinish();
            }

            return null;
        }
    }

    /**
     * Reply after the IV packet; it sends the end packet. secResult is then 2 when the IV came
     * alone and 3 when it followed the network key.
     */
    private class KeyIvResponseAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] dhmKey = extras.getByteArray("Dhm_key");
            byte[] rand0 = extras.getByteArray("RND0");
            byte[] rand1 = extras.getByteArray("RND1");
            byte[] networkIv = extras.getByteArray("NetworkIv");
            byte[] _networkKey = extras.getByteArray("_NetworkKey");
            int deviceIdSrc = extras.getInt("DeviceIdSrc");

            return new MeshPacket[] { buildKeyDistributionPacket(
                    deviceIdSrc,
                    dhmKey,
                    rand0,
                    rand1,
                    networkIv,
                    _networkKey,
                    secResult
            )};
        }
    }

    /**
     * Checks the peer's 6-byte signature at bytes 5-10 against an HMAC under dhmKey over rnd1,
     * rnd0, network key, IV and the 2-byte device ID. That order differs from the one in the end
     * packet. Missing inputs or a mismatch set secResult to 4; either way the result goes out with
     * code 108 and finish is requested.
     */
    private class EndAckAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] dhmKey = extras.getByteArray("Dhm_key");
            byte[] networkIv = extras.getByteArray("NetworkIv");
            byte[] rand0 = extras.getByteArray("RND0");
            byte[] _networkKey = extras.getByteArray("_NetworkKey");
            byte[] rand1 = extras.getByteArray("RND1");
            int extraDeviceId = extras.getInt("DeviceIdSrc");
            byte[] currentSignature = mPacket.readBytes(5,
                    6, false);
            byte[] newSignature;

            if (_networkKey == null || rand0 == null
                    || rand1 == null || networkIv == null) {
                Log.d(TAG, "Null input fields!");
                secResult = 4;
            } else {
                byte[] hmacSignature = new byte[rand1.length + rand0.length +
                        2 + _networkKey.length + networkIv.length];
                ByteUtils.copyBytes(rand1, 0, hmacSignature, 0, rand1.length, false);
                ByteUtils.copyBytes(rand0, 0, hmacSignature, rand1.length, rand0.length, false);
                ByteUtils.copyBytes(_networkKey, 0, hmacSignature,
                        rand1.length + rand0.length, _networkKey.length, false);
                ByteUtils.copyBytes(networkIv, 0, hmacSignature,
                        rand1.length + rand0.length + _networkKey.length, networkIv.length, false);
                ByteUtils.writeInt(extraDeviceId, hmacSignature,
                        rand1.length + rand0.length + _networkKey.length + networkIv.length,
                        2, true);

                try {
                    newSignature = MeshSecurity.hmacSha256(hmacSignature, dhmKey, 6);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Invalid dhmKey.");
                }

                if (!Arrays.equals(currentSignature, newSignature))
                    secResult = 4;
            }

            Bundle extras1 = new Bundle();
            Message m = Message.obtain(getReplyHandler(),
                    108);
            extras1.putInt("SECRESULT", secResult);
            extras1.putInt("MESHREQUESTID", getUniqueHandle());
            extras1.putInt("DeviceIdSrc", extras.getInt("DeviceIdSrc"));
            m.setData(extras1);
            m.sendToTarget();

            requestFinish();
            return null;
        }
    }

    private class KeyIvStatusAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            // The status is read in clear from byte 7 and masked to 0-255, so 0xF0 compares as 240
            // rather than as a negative byte.
            int status = mPacket.readByte(7) & 0xFF;

            return buildKeyIvPackets(status, extras);
        }
    }

    /**
     * The status arrives hidden in a signature. For each candidate, rand1 (bytes 5-8) is prefixed
     * with two bytes: 0xF0 uses 5C AB, 0x0F uses AB 5C, and 0x00 and 0xFF repeat one value. The
     * HMAC under dhmKey, asked for 6 bytes, is compared with bytes 9-14. The first match runs
     * buildKeyIvPackets, and no match finishes the machine.
     */
    private class KeyIvResultAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] dhmKey = extras.getByteArray("Dhm_key");
            byte[] signature = mPacket.readBytes(9, 6, false);
            byte[] rand1 = mPacket.readBytes(5, 4, false);
            // Saved into extras for the packet builders and for EndAckAction.
            extras.putByteArray("RND1", rand1);

            byte[] data = new byte[rand1.length + 2];
            int[] status = {0x00, 0xF0, 0x0F, 0xFF};
            for (int b : status) {
                if (b == 0x00) {
                    ByteUtils.writeInt(0x5C, data, 0, 1, false);
                    ByteUtils.writeInt(0x5C, data, 1, 1, false);
                } else if (b == 0xF0) {
                    ByteUtils.writeInt(0x5C, data, 0, 1, false);
                    ByteUtils.writeInt((byte) 0xAB, data, 1, 1, false);
                } else if (b == 0x0F) {
                    ByteUtils.writeInt((byte) 0xAB, data, 0, 1, false);
                    ByteUtils.writeInt(0x5C, data, 1, 1, false);
                } else if (b == 0xFF) {
                    ByteUtils.writeInt((byte) 0xAB, data, 0, 1, false);
                    ByteUtils.writeInt((byte) 0xAB, data, 1, 1, false);
                }

                ByteUtils.copyBytes(rand1, 0, data, 2, rand1.length, false);

                byte[] hmac;
                try {
                    hmac = MeshSecurity.hmacSha256(data, dhmKey, 6);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Invalid dhmKey.");
                }

                if (Arrays.equals(hmac, signature))
                    return buildKeyIvPackets(b, extras);
            }

            requestFinish();
            return null;
        }
    }

    /**
     * Collects the two network key fragments. Indexes outside 0-1 are ignored; each valid fragment
     * is copied to offset index * 8 and acknowledged. After fragment 1 the key is unmasked with
     * resetKey, its byte order is reversed, and it is reported with code 104 together with the
     * peer hash and remoteDeviceId.
     */
    private class PublicKeyReceivedAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte index = mPacket.readByte(5);

            if (index < 0 || index >= 2)
                return null;

            mPacket.readBytesInto(6,
                    encryptedNetworkKey, index * 8, 8);

            // Progress is 11 for fragment 0 and 12 for fragment 1, the end of the 12-step scale.
            reportProgress((10 + index) + 1,
                    "Public key received (" + (index + 1) + "/" + keyCount + ")");

            MeshPacket response = new MeshPacket(
                    MeshPacket.PacketType.MASP,
                    7
            );

            response.writeByte(TYPE_ENCRYPTED_NETKEY_ACK, 0);
            response.encodeBytes(peerUuid, 0, 1, 4, true);
            response.writeInt(index, 5, 1, true);
            response.writeByte((byte) 0, 6);

            if (index == 1) {
                byte[] plainKey;

                try {
                    plainKey = MeshSecurity.xorWithHmac(encryptedNetworkKey, resetKey, "NetworkKey");
                } catch (InvalidKeyException e) {
                    Log.e(TAG, "Invalid key when decrypting device id!");
                    abort();
                    return null;
                }

                // Finish is requested before the report, yet the ack built above is still returned
                // for fragment 1.
                requestFinish();
                int uuidHash_ = ByteUtils.readIntFromBytes(peerUuid, 0, 4, true);

                Message msg = Message.obtain(getReplyHandler(),
                        104);
                Bundle extras2 = new Bundle();
                ByteUtils.reverse(plainKey);
                extras2.putByteArray("_NetworkKey", plainKey);
                extras2.putInt("UUIDHASH31", uuidHash_);
                extras2.putByteArray("EXTRA_RESET_KEY", resetKey);
                extras2.putInt("DeviceIdSrc", remoteDeviceId);
                msg.setData(extras2);
                msg.sendToTarget();
            }

            return new MeshPacket[] { response };
        }
    }

    /**
     * Unmasks the peer's 2-byte device ID from bytes 5-6 with the same DeviceID mask the other
     * side applied, keeps it for the completion report, and then acknowledges. A decryption
     * failure drops the packet without an ack.
     */
    private class ExpectKeyAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] encryptedDeviceId_ = mPacket.readBytes(5,
                    2, false);
            MeshPacket response = new MeshPacket(
                    MeshPacket.PacketType.MASP,
                    6
            );

            response.writeByte(TYPE_ID_DISTRIBUTION_ACK, 0);
            response.encodeBytes(peerUuid, 0, 1, 4, true);
            response.writeByte((byte) 0, 5);

            try {
                byte[] plainDeviceId = MeshSecurity.xorWithHmac(encryptedDeviceId_,
                        resetKey, "DeviceID");
                remoteDeviceId = ByteUtils.readIntFromBytes(plainDeviceId, 0, 2, true);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key when decrypting device id!");
                abort();
                return null;
            }

            // A fresh buffer for each exchange keeps fragments from an earlier run out of the
            // unmasked key.
            encryptedNetworkKey = new byte[16];
            changeState(STATE_EXPECT_KEY);
            reportProgress(10, "Expecting key");

            return new MeshPacket[] { response };
        }
    }

    /**
     * The 8 bytes received are the peer's nonce. Recomputing the confirmation from the peer's key
     * bytes and this nonce must equal what the peer sent in TYPE_PUB_KEY_CONFIRM_REQ, or the
     * packet is dropped. localNonce is revealed in the random response only after that check.
     */
    private class RemoteConfirmAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] confirmation = mPacket.readBytes(5,
                    8, false);
            byte[] expectedConfirmation;

            try {
                expectedConfirmation = computeConfirmation(remoteRandom,
                        confirmation, authAlgorithm, hasAuthCode, authCode);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key when generating remote confirmation.");
                abort();
                return null;
            }

            if (Arrays.equals(remoteConfirmation, expectedConfirmation)) {
                MeshPacket responseP = new MeshPacket(
                        MeshPacket.PacketType.MASP,
                        14
                );

                responseP.writeByte(TYPE_RANDOM_RESPONSE, 0);
                responseP.encodeBytes(peerUuid, 0, 1, 4, true);
                responseP.encodeBytes(localNonce, 0, 5, 8, false);
                responseP.writeByte((byte) 0, 13);

                changeState(STATE_RANDOM_RESPONSE_SENT);

                reportProgress(9, "Remote confirmation received. Sending random response.");

                return new MeshPacket[] { responseP };
            } else {
                abort();
                return null;
            }
        }
    }

    /**
     * Answers the peer's confirmation request. The local value commits to localRandom and a fresh
     * nonce, and the nonce is revealed only after the peer's own nonce has checked out.
     */
    private class LocalConfirmAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            /* Save the remote confirmation value and reply with the local one */
            remoteConfirmation = mPacket.readBytes(5,
                    8, false);

            MaspNode.getInstance().fillRandom(localNonce);

            try {
                localConfirmation = computeConfirmation(localRandom, localNonce, authAlgorithm,
                        hasAuthCode, authCode);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key when generating local confirmation value.");
                abort();
                return null;
            }

            MeshPacket packet = new MeshPacket(MeshPacket.PacketType.MASP,
                    14);

            packet.writeByte(TYPE_PUB_KEY_CONFIRM_RSP, 0);
            packet.encodeBytes(peerUuid, 0, 1, 4, true);
            packet.encodeBytes(localConfirmation, 0, 5, 8, false);
            packet.writeByte((byte) 0, 13);

            changeState(STATE_CONFIRM_RESPONSE_SENT);

            reportProgress(8, "Requesting MASP confirmation");

            return new MeshPacket[] { packet };
        }
    }

    /**
     * Accepts only the next expected chunk: the index must equal remoteOffset / 8, so after two
     * chunks (offset 16) only index 2 is taken and repeats return nothing. With keyCount 6, index
     * 5 completes the 48 bytes and derives resetKey before the move to the final state.
     */
    private class PublicKeyResponseAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte index = mPacket.readByte(5);

            if (index != (byte)(remoteOffset / 8))
                return null;

            mPacket.readBytesInto(6,
                    remoteRandom, remoteOffset, 8);
            remoteOffset += 8;

            if (index < (keyCount - 1)) {
                changeState(STATE_PUB_KEY_RESPONSE_SENT);
            } else {
                resetKey = MeshSecurity.computeSharedSecret(remoteRandom);
                changeState(STATE_PUB_KEY_RESPONSE_SENT_FINAL);
            }

            reportProgress((1 + index) + 1,
                    "Public key response received (" + (index + 1) + "/" + keyCount + ")");

            // Each accepted chunk is answered with the local chunk of the same index.
            return new MeshPacket[] {buildPublicKeyResponse()};
        }
    }

    /**
     * Requires bit 0 of the 8-byte field at bytes 6-13, the only algorithm this side offers;
     * otherwise the request is dropped. The auth flag comes from byte 5 of the request and
     * replaces the one set from extras, while authCode itself stays.
     */
    private class AssocRequestAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            associating = true;

            long authField = mPacket.readLong(6, 8, true);

            if ((authField & 0x01) == 0) {
                abort();
                return null;
            }

            authAlgorithm = 0x01;
            keyCount = 6;
            hasAuthCode = mPacket.readByte(5) == 1;

            MeshPacket p = new MeshPacket(
                    MeshPacket.PacketType.MASP,
                    7
            );
            p.writeByte(TYPE_ASSOC_RESPONSE, 0);
            p.encodeBytes(peerUuid, 0, 1, 4, true);
            // 0x01 tells the requester to use algorithm 1, which AssocResponseAction accepts with
            // six chunks.
            p.writeByte((byte) 0x01, 5);
            p.writeByte(
                    (byte)MaspNode.getInstance().nextCounter(),
                    6
            );

            changeState(STATE_ASSOC_RESPONSE_SENT);
            // Runs before any chunk arrives, so the counters are zero when PublicKeyResponseAction
            // checks the first index.
            reset();
            reportProgress(initialStep, "Got association request");

            return new MeshPacket[] {p};
        }
    }

    /**
     * Stores the answering side's peer identifier and auth code from extras and sends nothing.
     * Without AUTHCODE the auth flag is cleared, and the old authCode value is left in place.
     */
    private class ExtrasAction extends BundlePacketSource {
        @Override
        MeshPacket[] getPackets(Bundle extras) {
            if (extras.containsKey("UUIDHASH31"))
                peerUuid = extras.getByteArray("UUIDHASH31");
            else
                peerUuid = null;

            if (extras.containsKey("AUTHCODE")) {
                authCode = extras.getLong("AUTHCODE") & 0xFFFFFFFFFFFFFFFFL;
                hasAuthCode = true;
            } else {
                hasAuthCode = false;
            }

            return null;
        }
    }

    /**
     * Ack for a network key fragment; its index must be keyIndex - 1, the fragment just sent.
     * After fragment 0 it sends fragment 1. Once keyIndex is 2 both fragments are acknowledged, so
     * the association is removed, finish is requested, and code 102 reports the device ID,
     * resetKey and the byte-reversed network key.
     */
    private class DistributionEndAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte index = mPacket.readByte(5);

            if (index != (MaspStateMachine.this.keyIndex - 1))
                return null;

            if (MaspStateMachine.this.keyIndex == 2) {
                int uuidHash_ = ByteUtils.readIntFromBytes(deviceUuid, 0, 4, true);

                MaspNode.getInstance().removeAssociation(uuidHash_);
                requestFinish();

                Message msg = Message.obtain(getReplyHandler(),
                        102);
                Bundle extras2 = new Bundle();
                extras2.putInt("UUIDHASH31", uuidHash_);
                extras2.putInt("DeviceIdSrc", meshDeviceId);
                extras2.putByteArray("EXTRA_RESET_KEY", resetKey);

                byte[] networkKey = MeshSecurity.getKey("NETKEY");
                extras2.putByteArray("_NetworkKey",
                        ByteUtils.reversed(networkKey));
                extras2.putInt("MESHREQUESTID", getUniqueHandle());
                msg.setData(extras2);
                msg.sendToTarget();
                return null;
            }

            changeState(STATE_KEY_DISTRIBUTE_SENT);
            return new MeshPacket[] {buildNetworkKeyFragment()};
        }
    }

    /**
     * The ID ack starts the network key phase. The chunk exchange left keyIndex at 6, so it must
     * go back to 0 for fragment 0 to be sent.
     */
    private class RestartAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            keyIndex = 0;
            changeState(STATE_KEY_DISTRIBUTE_SENT);
            return new MeshPacket[] {buildNetworkKeyFragment()};
        }
    }

    /**
     * Nonce check on the waiting side: the peer's nonce from bytes 5-12, together with
     * remoteRandom, must reproduce the confirmation received in TYPE_PUB_KEY_CONFIRM_RSP. On
     * success the encrypted device ID goes out; on mismatch the packet is dropped. The local
     * variable shadows the localConfirmation field, which stays unchanged.
     */
    private class RemoteConfirmIdAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] confirmation = mPacket.readBytes(5,
                    8, false);
            byte[] localConfirmation;

            try {
                localConfirmation = computeConfirmation(remoteRandom,
                        confirmation, authAlgorithm, hasAuthCode, authCode);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key when generating remote confirmation.");
                abort();
                return null;
            }

            if (Arrays.equals(remoteConfirmation, localConfirmation)) {
                final MeshPacket responseP = new MeshPacket(
                        MeshPacket.PacketType.MASP,
                        8
                );

                responseP.writeByte(TYPE_ID_DISTRIBUTION, 0);
                responseP.encodeBytes(deviceUuid, 0, 1, 4, false);
                responseP.encodeBytes(encryptedDeviceId, 0, 5,
                        2, false);
                responseP.writeByte((byte) 0, 7);

                reportProgress(9, "Sending encrypted device id");
                changeState(STATE_WAIT_ID_DIST_ACK);
                return new MeshPacket[] {responseP};
            } else {
                abort();
                return null;
            }
        }
    }

    /**
     * Keeps the peer's confirmation and reveals localNonce in the random request. The peer's
     * confirmation is verified only when the peer's nonce arrives.
     */
    private class ConfirmResponseAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            reportProgress(8, "Got confirm rsp");

            remoteConfirmation = mPacket.readBytes(5,
                    8, false);

            MeshPacket responseP = new MeshPacket(
                    MeshPacket.PacketType.MASP,
                    14
            );

            responseP.writeByte(TYPE_RANDOM_REQUEST, 0);
            responseP.encodeBytes(deviceUuid, 0, 1, 4, false);
            responseP.encodeBytes(localNonce, 0, 5, 8, false);
            responseP.writeByte((byte) 0, 13);

            changeState(STATE_RANDOM_REQUEST_SENT);

            return new MeshPacket[] {responseP};
        }
    }

    /**
     * Chunk handler on the waiting side, with the same index check as on the answering side. Here
     * each accepted chunk triggers the next local chunk until index keyCount - 1, when all setup
     * for confirmation runs at once.
     */
    private class PublicKeyResponseFinalAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            final byte index = mPacket.readByte(5);

            if (index != (byte)(remoteOffset / 8))
                return null;

            mPacket.readBytesInto(6,
                    remoteRandom, remoteOffset, 8);
            remoteOffset += 8;

            reportProgress(initialStep + index + 1,
                    "Public key response received (" + (index + 1) + "/" + keyCount + ")");

            // After the sixth chunk (index 5), this block makes the shared secret, the masked
            // device ID, the masked network key, a fresh nonce and the local confirmation. Any
            // failure drops the packet.
            if (index == (keyCount - 1)) {
                resetKey = MeshSecurity.computeSharedSecret(remoteRandom);
                if (resetKey == null) {
                    abort();
                    return null;
                }

                meshDeviceId = getDeviceIdSrc();

                if (meshDeviceId == -1) {
                    Log.e(TAG, "Invalid mesh device ID.");
                    abort();
                    return null;
                }

                // The ID goes low byte first, so 0x1234 becomes 34 12. ExpectKeyAction reads it
                // back from the unmasked bytes.
                byte[] clearDeviceId = { (byte) (meshDeviceId & 0xFF),
                        (byte) ((meshDeviceId >> 8) & 0xFF)
                };

                try {
                    encryptedDeviceId = MeshSecurity.xorWithHmac(clearDeviceId, resetKey, "DeviceID");
                } catch (InvalidKeyException e) {
                    Log.e(TAG, "Invalid key when generating encrypted device id.");
                    abort();
                    return null;
                }

                try {
                    encryptedNetworkKey = MeshSecurity.xorWithHmac(
                            MeshSecurity.getKey("NETKEY"),
                            resetKey, "NetworkKey");
                } catch (InvalidKeyException e) {
                    Log.e(TAG, "Invalid key when generating encrypted network key.");
                    abort();
                    return null;
                }

                MaspNode.getInstance().fillRandom(localNonce);

                try {
                    localConfirmation = computeConfirmation(localRandom, localNonce, authAlgorithm,
                            hasAuthCode, authCode);
                } catch (InvalidKeyException e) {
                    Log.e(TAG, "Invalid key when generating local confirmation value.");
                    abort();
                    return null;
                }

                final MeshPacket responseP = new MeshPacket(
                        MeshPacket.PacketType.MASP,
                        14
                );

                responseP.writeByte(TYPE_PUB_KEY_CONFIRM_REQ, 0);
                responseP.encodeBytes(deviceUuid, 0, 1, 4, false);
                responseP.encodeBytes(localConfirmation, 0, 5,
                        8, false);
                responseP.writeByte((byte) 0, 13);

                changeState(STATE_CONFIRM_REQUEST_SENT);
                return new MeshPacket[] {responseP};
            }

            // Chunks 1 to 5 go out from here; chunk 0 was sent by AssocResponseAction.
            changeState(STATE_PUB_KEY_REQUEST_SENT);
            return new MeshPacket[] {buildPublicKeyPacket()};
        }
    }

    /**
     * The auth code is first taken from a stored association for the hash in bytes 1-4, if there
     * is one. Then byte 5 picks the algorithm: 0x01 starts the six-chunk key exchange after reset,
     * 0x03 records eight chunks and algorithm 3 but drops the packet, and any other value drops
     * it.
     */
    private class AssocResponseAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            reportProgress(initialStep, "Got association response");

            final int hash = mPacket.readInt(1, 4, true);

            if (MaspNode.getInstance().isAssociated(hash)) {
                hasAuthCode = true;
                authCode = MaspNode.getInstance().getAssociation(hash);
            } else {
                authCode = 0L;
                hasAuthCode = false;
            }

            final byte rspField = mPacket.readByte(5);

            if (rspField == 0x03) {
                keyCount = 8;
                authAlgorithm = 0x03;
                abort();
                return null;
            }

            if (rspField == 0x01) {
                authAlgorithm = 0x01;
                keyCount = 6;

                reset();

                changeState(STATE_PUB_KEY_REQUEST_SENT);
                return new MeshPacket[] {buildPublicKeyPacket()};
            }

            abort();
            return null;
        }
    }

    /**
     * Reports the device ID in bytes 1-2 and the 14 bytes at 3-16 with code 107. Unlike the other
     * idle handlers, it does not request finish.
     */
    public class NetworkIdAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            Message msg_out = Message.obtain(getReplyHandler(),
                    107);
            Bundle params = new Bundle();
            int deviceIdSrc_ = mPacket.readInt(1, 2, true);
            byte[] networkId = mPacket.readBytes(3, 14, false);
            params.putInt("DeviceIdSrc", deviceIdSrc_);
            params.putByteArray("NetworkId", networkId);
            msg_out.setData(params);
            msg_out.sendToTarget();
            return null;
        }
    }

    private class AdvertisementAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            // Payloads shorter than 17 bytes end the machine with no report. Otherwise the hash in
            // bytes 1-4, the appearance in bytes 5-7 and the name in bytes 8-16 are reported with
            // code 100; the name is decoded with the platform default charset.
            if (mPacket.getPayloadLength() < 17) {
                requestFinish();
                return null;
            }

            int uuidHash_ = mPacket.readInt(1, 4, true);
            byte[] appearance = mPacket.readBytes(5, 3, true);
            byte[] shortName = mPacket.readBytes(8, 9, false);

            requestFinish();
            Bundle params = new Bundle();
            Message msg = Message.obtain(getReplyHandler(),
                    100);
            params.putByteArray("APPEARANCE", appearance);
            params.putString("SHORTNAME", new String(shortName));
            params.putInt("UUIDHASH31", uuidHash_);
            msg.setData(params);
            msg.sendToTarget();
            return null;
        }
    }

    /**
     * Reads the 16 UUID bytes twice with different flags. One copy feeds the two digestToLong
     * hashes, with the int one sent under UUIDHASH31; the other builds a java.util.UUID from its
     * first and last 8 bytes. Hop count and getIndex go out as TTL and RSSI with code 101.
     */
    private class UuidResultAction extends PacketResponder {
        @Override
        MeshPacket[] respond(MeshPacket mPacket, Bundle extras, int opcode) {
            byte[] uuid = mPacket.readBytes(1, 16, false);
            byte[] uuid128 = mPacket.readBytes(1, 16, true);
            int ttl = mPacket.getHopCount();
            int hash31 = (int) MeshSecurity.digestToLong(uuid, false, true);
            long hash128 = MeshSecurity.digestToLong(uuid, false, false);

            long high = ByteUtils.readLong(uuid128, 0, 8, false);
            long low = ByteUtils.readLong(uuid128, 8, 8, false);
            ParcelUuid uuid128_ = new ParcelUuid(new UUID(high, low));

            requestFinish();
            Bundle params = new Bundle();
            Message m = Message.obtain(getReplyHandler(),
                    101);
            params.putParcelable("UUID", uuid128_);
            params.putInt("UUIDHASH31", hash31);
            params.putLong("UUIDHASH64", hash128);
            params.putInt("TTL", ttl);
            params.putInt("RSSI", mPacket.getIndex());
            m.setData(params);
            m.sendToTarget();
            return null;
        }
    }

    /**
     * Counterpart of ExtrasAction on the waiting side: it takes the peer identifier bytes from
     * extras, or null when they are absent, and sends nothing. A null deviceUuid skips the hash in
     * reports and skips the association removal on drop and finish.
     */
    private class SetDeviceIdAction extends BundlePacketSource {
        @Override
        MeshPacket[] getPackets(Bundle extras) {
            if (extras.containsKey("UUIDHASH31"))
                deviceUuid = extras.getByteArray("UUIDHASH31");
            else
                deviceUuid = null;

            return null;
        }
    }
}
