package res;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import firmware.FirmwareProgress;
import firmware.UpgradeError;

/**
 * The GAIA side of a firmware upgrade: the GAIA commands written on the COMMAND characteristic,
 * their acknowledgements and the upgrade (VM upgrade) packets the device notifies on RESPONSE.
 *
 * A GAIA packet is the vendor id 0x000A and the command id (two bytes each, big-endian) followed by
 * the payload. An acknowledgement carries the command id with bit 15 set and a status byte first
 * (0 = success). Commands used: REGISTER_NOTIFICATION 0x4001 (event 0x12, upgrade packets),
 * EVENT_NOTIFICATION 0x4003 (from the device: 0x12 then an upgrade packet), SET_DATA_ENDPOINT_MODE
 * 0x022E (1 = RWCP on the DATA characteristic), VM_UPGRADE_CONNECT 0x0640, VM_UPGRADE_DISCONNECT
 * 0x0641 and VM_UPGRADE_CONTROL 0x0642 (payload: an upgrade packet).
 *
 * An upgrade packet is an opcode, a two-byte length and its data. The exchange: SYNC_REQ (last four
 * bytes of the file's MD5) → SYNC_CFM (resume point) → START_REQ → START_CFM (status) → by resume
 * point: START_DATA_REQ, then DATA_BYTES_REQ (count, bytes to skip) answered by DATA packets (a
 * last-packet flag then the bytes) until the file ends → IS_VALIDATION_DONE_REQ, answered by
 * IS_VALIDATION_DONE_CFM (retry delay) until TRANSFER_COMPLETE_IND → confirmed by the user
 * (TRANSFER_COMPLETE_RES), the device reboots → after reconnection IN_PROGRESS_RES → COMMIT_REQ →
 * COMMIT_CFM → COMPLETE_IND. ERROR_WARN_IND reports a device error; ABORT_REQ cancels.
 * The resume points, also the steps handed to onStateChanged and the confirmations asked through
 * onAckRequested: 0 data transfer, 1 validation, 2 transfer complete, 3 in progress, 4 commit.
 */
public class ProtocolHelper {

    public interface Callback {
        boolean sendGaiaPacket(byte[] packet, boolean allowRwcp);

        void onAckRequested(int confirmation);

        void onDataNotificationsDisabled();

        /** True once the device accepted the upgrade notifications (upgrade supported). */
        void onLinkModeChanged(boolean secured);

        void onStateChanged(int state);

        void onProgress(FirmwareProgress progress);

        void onTransferComplete();

        void onError(UpgradeError error);

        void setDataCharacteristicEnabled(boolean enabled);
    }

    static final int VENDOR_ID = 0x000A;
    static final int ACK_MASK = 0x8000;
    static final int REGISTER_NOTIFICATION = 0x4001;
    static final int EVENT_NOTIFICATION = 0x4003;
    static final int SET_DATA_ENDPOINT_MODE = 0x022E;
    static final int VM_UPGRADE_CONNECT = 0x0640;
    static final int VM_UPGRADE_DISCONNECT = 0x0641;
    static final int VM_UPGRADE_CONTROL = 0x0642;
    static final int EVENT_VMU_PACKET = 0x12;

    static final int START_REQ = 0x01;
    static final int START_CFM = 0x02;
    static final int DATA_BYTES_REQ = 0x03;
    static final int DATA = 0x04;
    static final int ABORT_REQ = 0x07;
    static final int ABORT_CFM = 0x08;
    static final int TRANSFER_COMPLETE_IND = 0x0B;
    static final int TRANSFER_COMPLETE_RES = 0x0C;
    static final int IN_PROGRESS_RES = 0x0E;
    static final int COMMIT_REQ = 0x0F;
    static final int COMMIT_CFM = 0x10;
    static final int ERROR_WARN_IND = 0x11;
    static final int COMPLETE_IND = 0x12;
    static final int SYNC_REQ = 0x13;
    static final int SYNC_CFM = 0x14;
    static final int START_DATA_REQ = 0x15;
    static final int IS_VALIDATION_DONE_REQ = 0x16;
    static final int IS_VALIDATION_DONE_CFM = 0x17;
    static final int ERROR_WARN_RES = 0x1F;

    public static final int STEP_DATA_TRANSFER = 0;
    public static final int STEP_VALIDATION = 1;
    public static final int STEP_TRANSFER_COMPLETE = 2;
    public static final int STEP_IN_PROGRESS = 3;
    public static final int STEP_COMMIT = 4;

    private static final String TAG = "ProtocolHelper";
    // GAIA header (4) + upgrade packet header (3) + last-packet flag (1).
    private static final int DATA_OVERHEAD = 8;

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mtuPayload = 20;
    private boolean rwcpActive;
    private byte[] file;
    private byte[] md5;
    private int position;
    private int resumePoint;
    private boolean uploading;
    private boolean upgradeConnected;
    // Set when the transfer was confirmed complete: the device reboots and the upgrade resumes
    // once it is connected again.
    private boolean awaitingReboot;

    private final Runnable validationRunnable = () -> sendUpgradePacket(IS_VALIDATION_DONE_REQ, new byte[0]);

    public ProtocolHelper(Callback callback) {
        this.callback = callback;
    }

    /** Clears the state of a link that went down; an upgrade awaiting the device's reboot stays. */
    public void reset() {
        handler.removeCallbacks(validationRunnable);
        upgradeConnected = false;
        uploading = false;
        if (!awaitingReboot) {
            rwcpActive = false;
            file = null;
            md5 = null;
        }
    }

    public void setMtuPayload(int mtuPayload) {
        this.mtuPayload = mtuPayload;
    }

    public boolean isUploading() {
        return uploading;
    }

    public boolean isRwcpActive() {
        return rwcpActive;
    }

    /** The RESPONSE characteristic notifies: the device is asked for upgrade packets. */
    public void onResponseSubscribed() {
        sendCommand(REGISTER_NOTIFICATION, new byte[]{EVENT_VMU_PACKET});
    }

    /** Asks the device to take RWCP segments on the DATA characteristic. */
    public void startRwcp() {
        sendCommand(SET_DATA_ENDPOINT_MODE, new byte[]{1});
    }

    public void onDataSubscriptionFailed() {
        rwcpActive = false;
    }

    /** Starts the upgrade with the given file. */
    public void startUpload(File firmware) {
        try {
            file = Files.readAllBytes(firmware.toPath());
            md5 = MessageDigest.getInstance("MD5").digest(file);
        } catch (IOException | NoSuchAlgorithmException | RuntimeException e) {
            Log.e(TAG, "Firmware file not readable: " + e.getMessage());
            file = null;
            callback.onError(new UpgradeError(UpgradeError.FILE_ERROR));
            return;
        }
        awaitingReboot = false;
        sendCommand(VM_UPGRADE_CONNECT, new byte[0]);
    }

    /** Answers a confirmation asked through onAckRequested. */
    public void sendAck(int confirmation, boolean accept) {
        byte action = (byte) (accept ? 0 : 1);
        switch (confirmation) {
            case STEP_TRANSFER_COMPLETE:
                awaitingReboot = accept;
                sendUpgradePacket(TRANSFER_COMPLETE_RES, new byte[]{action});
                break;
            case STEP_IN_PROGRESS:
                sendUpgradePacket(IN_PROGRESS_RES, new byte[]{action});
                break;
            case STEP_COMMIT:
                sendUpgradePacket(COMMIT_CFM, new byte[]{action});
                break;
            default:
                Log.w(TAG, "No confirmation " + confirmation);
        }
    }

    /** Aborts the upgrade. */
    public void cancel() {
        awaitingReboot = false;
        uploading = false;
        handler.removeCallbacks(validationRunnable);
        if (upgradeConnected) {
            sendUpgradePacket(ABORT_REQ, new byte[0]);
        } else {
            file = null;
        }
    }

    /** RWCP lost what it had not delivered: the device is asked where to resume. */
    public void resetTransfer() {
        if (upgradeConnected && file != null) {
            uploading = false;
            sendSync();
        }
    }

    /** Handles a notification of the RESPONSE characteristic. */
    public void handleResponse(byte[] data) {
        if (data == null || data.length < 4 || readInt(data, 0, 2) != VENDOR_ID) {
            return;
        }
        int command = readInt(data, 2, 2);
        if ((command & ACK_MASK) != 0) {
            boolean success = data.length > 4 && data[4] == 0;
            onAcknowledgement(command & ~ACK_MASK, success);
        } else if (command == EVENT_NOTIFICATION && data.length >= 8 && data[4] == EVENT_VMU_PACKET) {
            int length = readInt(data, 6, 2);
            byte[] payload = Arrays.copyOfRange(data, 8, Math.min(data.length, 8 + length));
            onUpgradePacket(data[5] & 0xFF, payload);
        }
    }

    private void onAcknowledgement(int command, boolean success) {
        switch (command) {
            case REGISTER_NOTIFICATION:
                callback.onLinkModeChanged(success);
                // After the device's reboot the upgrade goes on by itself.
                if (success && awaitingReboot && file != null) {
                    sendCommand(VM_UPGRADE_CONNECT, new byte[0]);
                }
                break;
            case SET_DATA_ENDPOINT_MODE:
                rwcpActive = success;
                if (success) {
                    callback.setDataCharacteristicEnabled(true);
                } else {
                    callback.onDataNotificationsDisabled();
                }
                break;
            case VM_UPGRADE_CONNECT:
                upgradeConnected = success;
                if (success && file != null) {
                    sendSync();
                } else if (!success) {
                    fail(new UpgradeError(UpgradeError.PROTOCOL_ERROR));
                }
                break;
            case VM_UPGRADE_CONTROL:
                if (!success) {
                    fail(new UpgradeError(UpgradeError.PROTOCOL_ERROR));
                }
                break;
            default:
                break;
        }
    }

    private void onUpgradePacket(int opcode, byte[] data) {
        switch (opcode) {
            case SYNC_CFM:
                awaitingReboot = false;
                resumePoint = data.length > 0 ? data[0] : STEP_DATA_TRANSFER;
                callback.onStateChanged(resumePoint);
                sendUpgradePacket(START_REQ, new byte[0]);
                break;
            case START_CFM:
                if (data.length == 0 || data[0] != 0) {
                    fail(new UpgradeError(UpgradeError.PROTOCOL_ERROR));
                } else {
                    resume();
                }
                break;
            case DATA_BYTES_REQ:
                if (data.length >= 8) {
                    sendData(readInt(data, 0, 4), readInt(data, 4, 4));
                }
                break;
            case IS_VALIDATION_DONE_CFM:
                handler.postDelayed(validationRunnable, data.length >= 2 ? readInt(data, 0, 2) : 0);
                break;
            case TRANSFER_COMPLETE_IND:
                uploading = false;
                handler.removeCallbacks(validationRunnable);
                callback.onStateChanged(STEP_TRANSFER_COMPLETE);
                callback.onAckRequested(STEP_TRANSFER_COMPLETE);
                break;
            case COMMIT_REQ:
                callback.onStateChanged(STEP_COMMIT);
                callback.onAckRequested(STEP_COMMIT);
                break;
            case COMPLETE_IND:
                sendCommand(VM_UPGRADE_DISCONNECT, new byte[0]);
                upgradeConnected = false;
                file = null;
                callback.onTransferComplete();
                break;
            case ERROR_WARN_IND:
                int code = data.length >= 2 ? readInt(data, 0, 2) : 0;
                sendUpgradePacket(ERROR_WARN_RES, Arrays.copyOf(data, 2));
                fail(new UpgradeError(UpgradeError.DEVICE_ERROR, code));
                break;
            case ABORT_CFM:
                sendCommand(VM_UPGRADE_DISCONNECT, new byte[0]);
                upgradeConnected = false;
                uploading = false;
                file = null;
                break;
            default:
                Log.w(TAG, "Unexpected upgrade packet " + opcode);
        }
    }

    private void resume() {
        switch (resumePoint) {
            case STEP_DATA_TRANSFER:
                position = 0;
                uploading = true;
                sendUpgradePacket(START_DATA_REQ, new byte[0]);
                break;
            case STEP_VALIDATION:
                sendUpgradePacket(IS_VALIDATION_DONE_REQ, new byte[0]);
                break;
            default:
                // Transfer complete, in progress and commit wait for the user's confirmation.
                callback.onAckRequested(resumePoint);
                break;
        }
    }

    /** Sends count bytes of the file after skipping the given number of bytes. */
    private void sendData(int count, int skip) {
        position = Math.min(file.length, position + skip);
        int end = Math.min(file.length, position + count);
        int chunk = Math.max(1, mtuPayload - DATA_OVERHEAD - (rwcpActive ? 1 : 0));
        while (position < end) {
            int length = Math.min(chunk, end - position);
            boolean last = position + length == file.length;
            byte[] packet = new byte[length + 1];
            packet[0] = (byte) (last ? 1 : 0);
            System.arraycopy(file, position, packet, 1, length);
            position += length;
            sendUpgradePacket(DATA, packet);
            callback.onProgress(new FirmwareProgress(position * 100.0 / file.length));
            if (last) {
                uploading = false;
                callback.onStateChanged(STEP_VALIDATION);
                sendUpgradePacket(IS_VALIDATION_DONE_REQ, new byte[0]);
            }
        }
    }

    private void sendSync() {
        sendUpgradePacket(SYNC_REQ, Arrays.copyOfRange(md5, md5.length - 4, md5.length));
    }

    private void fail(UpgradeError error) {
        uploading = false;
        awaitingReboot = false;
        handler.removeCallbacks(validationRunnable);
        callback.onError(error);
    }

    private void sendUpgradePacket(int opcode, byte[] data) {
        byte[] packet = new byte[data.length + 3];
        packet[0] = (byte) opcode;
        packet[1] = (byte) (data.length >> 8);
        packet[2] = (byte) data.length;
        System.arraycopy(data, 0, packet, 3, data.length);
        // Only the file's bytes may go over RWCP; the rest keeps its order on COMMAND.
        sendCommand(VM_UPGRADE_CONTROL, packet, opcode == DATA && rwcpActive);
    }

    private void sendCommand(int command, byte[] payload) {
        sendCommand(command, payload, false);
    }

    private void sendCommand(int command, byte[] payload, boolean allowRwcp) {
        byte[] packet = new byte[payload.length + 4];
        packet[0] = (byte) (VENDOR_ID >> 8);
        packet[1] = (byte) VENDOR_ID;
        packet[2] = (byte) (command >> 8);
        packet[3] = (byte) command;
        System.arraycopy(payload, 0, packet, 4, payload.length);
        if (!callback.sendGaiaPacket(packet, allowRwcp)) {
            Log.w(TAG, String.format("GAIA command 0x%04X not sent", command));
        }
    }

    private static int readInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
