/*
 * Turns a raw mesh message into a DeviceCommand whose name is a model call and whose fields are
 * byte arrays stored by parameter name. parseMessage wraps parseFields and turns an
 * IndexOutOfBoundsException or NegativeArraySizeException raised while parsing into a null result.
 * parseFields reads the 2-byte address, then one opcode byte, or two when McpNode.isExtended marks
 * the first byte as extended, and picks a case on the opcode value. Each case stores its opcode,
 * reads its parameters from msg in a fixed order (skipping some bytes without storing them), and
 * most add a zero "tid" byte. An opcode that matches no case leaves the command null.
 */
package app.mesh2;

import com.calterex.csrmesh2.DeviceCommand;
import com.calterex.csrmesh2.SensorData;

/**
 * Parses mesh messages into device commands.
 */
class MeshMessageParser {
    /**
     * Parse the message and return a {@link DeviceCommand}, or null if the opcode is not known
     * or the message is too short for the fields of its opcode.
     * @param msg The mesh PDU: 2 byte address, 1 or 2 byte opcode, then the parameters
     */
    static DeviceCommand parseMessage(byte[] msg) {
        // All parsing runs inside this try, so an index past the end of msg or a negative computed
        // array length ends as a null result instead of an exception reaching the caller.
        try {
            return parseFields(msg);
        } catch (IndexOutOfBoundsException | NegativeArraySizeException e) {
            // ArrayIndexOutOfBoundsException, which direct reads such as msg[index] throw, is a
            // subclass of IndexOutOfBoundsException, so it is caught here too. No partial command
            // escapes, because parseFields never returned.
            return null;
        }
    }

    /**
     * Keeps one cursor, index, into msg. It moves past the address and opcode, then each case
     * advances it by the width of every field it reads or skips, so each field starts where the
     * previous one ended. Returns null for an opcode that no case matches.
     */
    private static DeviceCommand parseFields(byte[] msg) {
        // Stays null when no case matches, which is how an unknown opcode becomes a null result.
        DeviceCommand command = null;
    	// Reassigned to a freshly allocated array before every field, so no two stored entries
    	// share one buffer and a later copy cannot overwrite an earlier field.
    	byte[] data;
    	int index = 0;
        // The address occupies the first two bytes of msg and is passed unchanged to every
        // DeviceCommand built below.
        int address = ByteUtils.readIntFromBytes(msg, index, 2, true);
        index += 2;
        // The opcode byte is widened with sign extension, so a byte of 0x80 or more becomes a
        // negative int here; the mask in the extended branch removes those upper bits.
        int opcode =  msg[index]; index++;
        // When the first opcode byte is marked extended, a second byte follows and the two form a
        // 16-bit opcode. Every case value above 127 can only be reached through this branch, since
        // a single signed byte is at most 127.
        if(McpNode.isExtended((byte) opcode)) {
            // Example: bytes 0x8A then 0x03 give -118 << 8 = 0xFFFF8A00, OR 0x03 gives 0xFFFF8A03,
            // and masking with 0xffff leaves 0x8A03 = 35331, the setRgb case.
            opcode= ((opcode << 8) | msg[index]) & 0xffff;
            index++;
        }
        // Cases are in no numeric order. Each one builds a command named after its model call,
        // stores the opcode, then reads parameters in a fixed sequence, so swapping any two reads
        // in a case changes which bytes land in which field.
        switch(opcode) {
            // Interval then ActiveAfterTime, 2 bytes each, so with a one-byte opcode msg needs at
            // least 2 + 1 + 4 = 7 bytes.
            case 1: command = new DeviceCommand("WatchdogModelApi.setInterval", address, (byte)0, null);
                // The opcode entry is rebuilt from the case value rather than copied from msg. It
                // is 1 byte wide here and in the other single-byte cases, and 2 bytes wide in the
                // extended cases.
                data = new byte[1]; ByteUtils.writeInt(1, data, 0, 1, false); command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Interval", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("ActiveAfterTime", data);
                // tid is not taken from msg; in every case that sets it, it is a single zero byte.
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // LastSequenceNumber is 3 bytes, so with a one-byte opcode msg needs at least 6 bytes.
            // This case adds no tid entry.
            case 3: command = new DeviceCommand("ConfigModelApi.lastSequenceNumber", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(3, data, 0, 1, false); command.put("opcode", data);
                data = new byte[3];  ByteUtils.copyBytes(msg, index, data, 0, 3, false); index += 3;
                command.put("LastSequenceNumber", data);
                break;
            // Needs 2 + 1 + 8 + 8 = 19 bytes with a one-byte opcode, since the signature is the
            // second block of 8 after the opcode. No tid entry is added.
            case 4: command = new DeviceCommand("ConfigModelApi.resetDevice", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(4, data, 0, 1, false); command.put("opcode", data);
                // the first 8 bytes are not stored
                index += 8;
                data = new byte[8];  ByteUtils.copyBytes(msg, index, data, 0, 8, false); index += 8;
                command.put("Signature", data);
                break;
            case 5: command = new DeviceCommand("ConfigModelApi.setDeviceIdentifier", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(5, data, 0, 1, false); command.put("opcode", data);
                // the first 8 bytes are not stored
                index += 8;
                // This case needs at least 21 bytes in msg: 2 address, 1 opcode, 8 skipped, 8
                // for DeviceHash and 2 for DeviceID.
                data = new byte[8];  ByteUtils.copyBytes(msg, index, data, 0, 8, false); index += 8;
                command.put("DeviceHash", data);
                // DeviceID follows DeviceHash
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                // No tid entry is added for this opcode.
                command.put("DeviceID", data);
                break;
            // Reads 7 parameter bytes in order, TxInterval and TxDuration as 2 bytes each, then
            // RxDutyCycle, TxPower and TimeToLive as 1 byte each; with a one-byte opcode msg needs
            // at least 10 bytes.
            case 6: command = new DeviceCommand("ConfigModelApi.setParameters", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(6, data, 0, 1, false); command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("TxInterval", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("TxDuration", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("RxDutyCycle", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("TxPower", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("TimeToLive", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Takes no parameters, so any msg holding the address and opcode is enough; bytes
            // after the opcode are not read.
            case 7: command = new DeviceCommand("ConfigModelApi.getParameters", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(7, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Also parameterless: only opcode and tid are stored.
            case 9: command = new DeviceCommand("ConfigModelApi.discoverDevice", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(9, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Info is one byte, so msg needs at least 4 bytes with a one-byte opcode.
            case 11: command = new DeviceCommand("ConfigModelApi.getInfo", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(11, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Info", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Three one-byte fields in order, TxQueueSize, RelayRepeatCount and DeviceRepeatCount,
            // giving a minimum length of 6 with a one-byte opcode.
            case 18: command = new DeviceCommand("ConfigModelApi.setMessageParams", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(18, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("TxQueueSize", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("RelayRepeatCount", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("DeviceRepeatCount", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Parameterless counterpart of case 18; any bytes after the opcode are not read.
            case 19: command = new DeviceCommand("ConfigModelApi.getMessageParams", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(19, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Model is one byte, so at least 4 bytes with a one-byte opcode.
            case 13: command = new DeviceCommand("GroupModelApi.getNumberOfModelGroupids", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(13, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Model", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Model then GroupIndex, one byte each, so at least 5 bytes with a one-byte opcode.
            case 16: command = new DeviceCommand("GroupModelApi.getModelGroupid", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(16, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Model", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("GroupIndex", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Reads Model, GroupIndex and Instance as single bytes, then a 2-byte GroupID. That is
            // 5 parameter bytes, so at least 8 bytes with a one-byte opcode.
            case 15: command = new DeviceCommand("GroupModelApi.setModelGroupid", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(15, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Model", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("GroupIndex", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Instance", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("GroupID", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Parameterless: stores only opcode and tid.
            case 65: command = new DeviceCommand("AssetModelApi.getState", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(65, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Three 2-byte fields (Interval, SideEffects, ToDestinationID), then three 1-byte
            // fields (TxPower, NumAnnounces, AnnounceInterval). That is 9 parameter bytes, so at
            // least 12 in msg with a one-byte opcode.
            case 64: command = new DeviceCommand("AssetModelApi.setState", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(64, data, 0, 1, false); command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Interval", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("SideEffects", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("ToDestinationID", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("TxPower", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("NumAnnounces", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("AnnounceInterval", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Reached only through the extended branch, so the opcode takes 2 bytes of msg.
            // Parameters are a 2-byte Flag and one byte each for Mode, RSSI and RSSI_BIN, 5 bytes
            // in all, for a minimum of 9. No tid entry is added.
            case 61248: command = new DeviceCommand("DiagnosticModelApi.state", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(61248, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Flag", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Mode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("RSSI", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("RSSI_BIN", data);
                break;
            // Parameterless; only opcode and tid.
            case 82: command = new DeviceCommand("ActionModelApi.getActionStatus", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(82, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // ActionIDS is kept as one 4-byte block rather than split, so at least 7 bytes with a
            // one-byte opcode.
            case 84: command = new DeviceCommand("ActionModelApi.delete", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(84, data, 0, 1, false); command.put("opcode", data);
                data = new byte[4];  ByteUtils.copyBytes(msg, index, data, 0, 4, false); index += 4;
                command.put("ActionIDS", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // ActionID is one byte, so at least 4 bytes with a one-byte opcode.
            case 86: command = new DeviceCommand("ActionModelApi.get", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(86, data, 0, 1, false); command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("ActionID", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Two-byte opcode with no parameters, so any msg of 4 or more bytes parses.
            case 33025: command = new DeviceCommand("BearerModelApi.getState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(33025, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Three 2-byte fields after a 2-byte opcode, so msg needs at least 10 bytes.
            case 33024: command = new DeviceCommand("BearerModelApi.setState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(33024, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("BearerRelayActive", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("BearerEnabled", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("BearerPromiscuous", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Two bytes after the opcode are skipped before FirstType, so at least 7 bytes with a
            // one-byte opcode.
            case 32: command = new DeviceCommand("SensorModelApi.getTypes", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(32, data, 0, 1, false);
                command.put("opcode", data);
                // the first 2 bytes are not stored
                index += 2;
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("FirstType", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            case 34: command = new DeviceCommand("SensorModelApi.setState", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(34, data, 0, 1, false);
                command.put("opcode", data);
                // the first 2 bytes are not stored
                index += 2;
                // Type is 2 bytes and RepeatInterval is the 1 byte after it. The minimum length is
                // 2 + 1 + 2 + 2 + 1 = 8 bytes.
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Type", data);
                // RepeatInterval follows Type
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("RepeatInterval", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Same layout as case 32: 2 skipped bytes, then a 2-byte Type, for at least 7 bytes.
            case 35: command = new DeviceCommand("SensorModelApi.getState", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(35, data, 0, 1, false);
                command.put("opcode", data);
                // the first 2 bytes are not stored
                index += 2;
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Type", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Unlike the fixed-width cases, each value's length depends on its type, so the total
            // length is only known while parsing.
            case 37: command = new DeviceCommand("SensorModelApi.writeValue", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(37, data, 0, 1, false);
                command.put("opcode", data);
                // sensor value: 2 byte type followed by the data of that type
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); 
                // The value array is the type's data length plus the 2 type bytes. For example, if
                // lengthOfType returned 4, the array would be 6 bytes and index would move 6 past
                // the type's start. A result below -2 makes the size negative, and the
                // NegativeArraySizeException is caught in parseMessage.
                byte[] writeValueData = new byte[SensorData.lengthOfType(ByteUtils.readIntFromBytes(data, 0, 2, true)) + 2];  
                // The two type bytes already in data are placed at the front, so the copy that
                // follows fills only the value bytes.
                System.arraycopy(data, 0, writeValueData, 0, 2);
                // Copies from index + 2 because index was not yet advanced past the type.
                // Advancing by the whole array length then steps over the type and the value
                // together.
                ByteUtils.copyBytes(msg, index + 2, writeValueData, 2, writeValueData.length - 2, false); index += writeValueData.length;
                command.put("SensorValue1", writeValueData);
                // A second value is parsed only when at least 2 bytes remain after the first. For
                // example, with index at 9, msg must be 11 or more bytes long; a single trailing
                // byte is left unread.
                if( msg.length > index+1) {
                    // Same steps as the first value, starting from the updated index, and stored
                    // under SensorValue2.
                    data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); 
                    writeValueData = new byte[SensorData.lengthOfType(ByteUtils.readIntFromBytes(data, 0, 2, true)) + 2];  
                    System.arraycopy(data, 0, writeValueData, 0, 2);
                    ByteUtils.copyBytes(msg, index + 2, writeValueData, 2, writeValueData.length - 2, false); index += writeValueData.length;
                    command.put("SensorValue2", writeValueData);
                }
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // After 2 skipped bytes, Type and Type2 are 2 bytes each, so at least 9 bytes with a
            // one-byte opcode.
            case 39: command = new DeviceCommand("SensorModelApi.readValue", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(39, data, 0, 1, false);
                command.put("opcode", data);
                // the first 2 bytes are not stored
                index += 2;
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Type", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Type2", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Same layout as case 32: 2 skipped bytes, then a 2-byte FirstType.
            case 48: command = new DeviceCommand("ActuatorModelApi.getTypes", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(48, data, 0, 1, false);
                command.put("opcode", data);
                // the first 2 bytes are not stored
                index += 2;
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("FirstType", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Reads one typed value the same way as case 37, but never looks for a second one.
            case 51: command = new DeviceCommand("ActuatorModelApi.setValue", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(51, data, 0, 1, false);
                command.put("opcode", data);
                // sensor value: 2 byte type followed by the data of that type
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); 
                // Size is lengthOfType plus 2 for the type bytes, as in case 37, so the same
                // negative-size path applies.
                byte[] setValueData = new byte[SensorData.lengthOfType(ByteUtils.readIntFromBytes(data, 0, 2, true)) + 2];  
                System.arraycopy(data, 0, setValueData, 0, 2);
                ByteUtils.copyBytes(msg, index + 2, setValueData, 2, setValueData.length - 2, false); index += setValueData.length;
                command.put("SensorValue1", setValueData);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // 2 skipped bytes, then a 2-byte Type, so at least 7 bytes with a one-byte opcode.
            case 52: command = new DeviceCommand("ActuatorModelApi.getValueAck", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(52, data, 0, 1, false);
                command.put("opcode", data);
                // the first 2 bytes are not stored
                index += 2;
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Type", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Two-byte opcode with no parameters.
            case 35335: command = new DeviceCommand("LightModelApi.getState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35335, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Level, Red, Green and Blue are one byte each, followed by a 2-byte ColorDuration.
            // That is 6 parameter bytes after a 2-byte opcode, so at least 10 bytes.
            case 35331: command = new DeviceCommand("LightModelApi.setRgb", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35331, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Level", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Red", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Green", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Blue", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("ColorDuration", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Level is one byte, so with the 2-byte opcode msg needs at least 5 bytes.
            case 35329: command = new DeviceCommand("LightModelApi.setLevel", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35329, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Level", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Counting address, the 2-byte opcode and the skipped byte, msg needs 2 + 2 + 9 = 13
            // bytes.
            case 35333: command = new DeviceCommand("LightModelApi.setPowerLevel", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35333, data, 0, 2, false);
                command.put("opcode", data);
                // the first byte is not stored
                index++;
                // Power and Level are the two bytes after the skipped one, so LevelDuration starts
                // 3 bytes past the opcode and Decay ends 9 bytes past it.
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Power", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Level", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("LevelDuration", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Sustain", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Decay", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Level is one byte and Duration 2, so at least 7 bytes with the 2-byte opcode.
            case 35338: command = new DeviceCommand("LightModelApi.setWhite", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35338, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Level", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Duration", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // ColorTemperature and TempDuration are 2 bytes each, so at least 8 bytes.
            case 35334: command = new DeviceCommand("LightModelApi.setColorTemp", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35334, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("ColorTemperature", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("TempDuration", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // No parameters after the 2-byte opcode.
            case 35340: command = new DeviceCommand("LightModelApi.getWhite", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35340, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // ExtensionHash is 6 bytes, ProposedOpCode 2 and Range 1. That is 9 parameter bytes,
            // so at least 13 in msg. No tid entry is added.
            case 61200: command = new DeviceCommand("ExtensionModelApi.request", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(61200, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[6];  ByteUtils.copyBytes(msg, index, data, 0, 6, false); index += 6;
                command.put("ExtensionHash", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("ProposedOpCode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Range", data);
                break;
            case 33280: command = new DeviceCommand("PingModelApi.request", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(33280, data, 0, 2, false);
                command.put("opcode", data);
                // the first 4 bytes are not stored
                index += 4;
                // This case needs at least 13 bytes in msg: 2 address, 2 opcode, 4 skipped,
                // 4 ArbitraryData and 1 RspTTL.
                data = new byte[4];  ByteUtils.copyBytes(msg, index, data, 0, 4, false); index += 4;
                command.put("ArbitraryData", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                // No tid entry is added for this opcode.
                command.put("RspTTL", data);
                break;
            // DeviceID is 2 bytes, so at least 5 bytes with a one-byte opcode.
            case 68: command = new DeviceCommand("TrackerModelApi.find", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(68, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("DeviceID", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Stores only the opcode: there are no parameters and no tid entry.
            case 71: command = new DeviceCommand("TrackerModelApi.clearCache", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(71, data, 0, 1, false);
                command.put("opcode", data);
                break;
            // In order: three one-byte zone thresholds, a 2-byte CacheDeleteInterval, one byte
            // each for DelayOffset and DelayFactor, and a 2-byte ReportDest. That is 9 bytes in
            // all, so at least 12 with a one-byte opcode. No tid entry is added.
            case 72: command = new DeviceCommand("TrackerModelApi.setProximityConfig", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(72, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Zone0RssiThreshold", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Zone1RssiThreshold", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Zone2RssiThreshold", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("CacheDeleteInterval", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("DelayOffset", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("DelayFactor", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("ReportDest", data);
                break;
            // Parameterless; opcode and tid only.
            case 120: command = new DeviceCommand("FirmwareModelApi.getVersion", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(120, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Parameterless like case 120.
            case 122: command = new DeviceCommand("FirmwareModelApi.updateRequired", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(122, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // A 2-byte first field followed by four single bytes, 6 parameter bytes after the
            // 2-byte opcode, so at least 10 bytes. No tid entry is added.
            case 61185: command = new DeviceCommand("TuningModelApi.probe", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(61185, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("TransmissionRateAndTxPower", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("NumAudibleNeighbours", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("AverageNumNeighbours", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("ScanDutyCycle", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("BatteryState", data);
                break;
            // MissingReplyParts is one 4-byte block, so at least 8 bytes. No tid entry is added.
            case 61186: command = new DeviceCommand("TuningModelApi.getStats", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(61186, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[4];  ByteUtils.copyBytes(msg, index, data, 0, 4, false); index += 4;
                command.put("MissingReplyParts", data);
                break;
            // Seven single-byte fields read in order, ending with AckRequest, so at least 11 bytes
            // with the 2-byte opcode.
            case 61189: command = new DeviceCommand("TuningModelApi.setConfig", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(61189, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("NumeratorHighTrafficNeighRatio", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("NumeratorNormalTrafficNeighRatio", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("DenominatorTrafficNeighRatio", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("NormalGoalValue", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("HighGoalValue", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("CurrentScanDutyCycle", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("AckRequest", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Reads only a 2-byte Flag, unlike case 61248, which reads Mode and RSSI bytes after
            // it; at least 6 bytes.
            case 61249: command = new DeviceCommand("DiagnosticModelApi.getStats", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(61249, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Flag", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Two-byte opcode with no parameters.
            case 33536: command = new DeviceCommand("BatteryModelApi.getState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(33536, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // AttractAttention is one byte and Duration 2, so at least 7 bytes.
            case 33792: command = new DeviceCommand("AttentionModelApi.setState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(33792, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("AttractAttention", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Duration", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Interval is 2 bytes, so at least 5 bytes with a one-byte opcode.
            case 117: command = new DeviceCommand("TimeModelApi.setState", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(117, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("Interval", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Parameterless counterpart of case 117.
            case 118: command = new DeviceCommand("TimeModelApi.getState", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(118, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Parameterless; opcode and tid only.
            case 100: command = new DeviceCommand("BeaconModelApi.getTypes", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(100, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // BeaconType and BeaconInterval are one byte each, MeshInterval 2, and MeshTime and
            // TXPower one each. That is 6 parameter bytes, so at least 9 in msg with a one-byte
            // opcode.
            case 96: command = new DeviceCommand("BeaconModelApi.setStatus", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(96, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("BeaconType", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("BeaconInterval", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("MeshInterval", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("MeshTime", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("TXPower", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // PayloadType is one byte; no tid entry is added.
            case 104: command = new DeviceCommand("BeaconModelApi.getPayload", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(104, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("PayloadType", data);
                break;
            // BeaconType is one byte, so at least 4 bytes with a one-byte opcode.
            case 98: command = new DeviceCommand("BeaconModelApi.getBeaconStatus", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(98, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("BeaconType", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // The device count comes from msg itself, so the length this case needs is 4 + 2 ×
            // count bytes with a one-byte opcode, ranging from 4 up to 18.
            case 105: command = new DeviceCommand("Beacon_ProxyModelApi.add", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(105, data, 0, 1, false);
                command.put("opcode", data);
                // flags byte: low 3 bits are the device count, bit 5 the group id flag, bit 6 the clear queue flag
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                // Masking with 0b0111 caps the count at 7, so the address block is at most 14
                // bytes.
                int NumDevices = data[0] & 0b0111;
                // Each flag is reduced to 0 or 1 before it is stored, whatever bit it came from.
                int HasGroupId = (data[0] & 0b0100000) > 0 ? 1 : 0;
                // Bit 6 (0x40) gives ClearQueue; bits 3, 4 and 7 of the flags byte are not read.
                int ClearQueue = (data[0] & 0b1000000) > 0 ? 1 : 0;
                // Example: flags 0x63 (0b1100011) gives NumDevices 3, HasGroupId 1 and ClearQueue
                // 1, so the next 6 bytes are copied as addresses. A count of 0 allocates an empty
                // array and reads nothing.
                data = new byte[NumDevices*2];  ByteUtils.copyBytes(msg, index, data, 0, NumDevices*2, false); index += NumDevices*2;
                // The count is stored as a one-byte array; it always fits, because it is at most
                // 7.
                command.put("NumDevices", new byte[]{(byte)(NumDevices & 0xFF)});
                // The address bytes are passed with 2 and the count, matching the 2 bytes read per
                // device.
                command.putRange("DeviceAddresses", data, 2, NumDevices);
                command.put("HasGroupId", new byte[]{(byte)HasGroupId});
                command.put("ClearQueue", new byte[]{(byte)ClearQueue});
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Same flags byte as case 105, except that the ClearQueue bit is not read.
            case 106: command = new DeviceCommand("Beacon_ProxyModelApi.remove", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(106, data, 0, 1, false);
                command.put("opcode", data);
                // flags byte: low 3 bits are the device count, bit 5 the group id flag
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                // These are the locals declared in the case 105 branch. A switch body is one
                // scope, so they are visible here, and they are assigned before use because that
                // declaration's initializer never ran on this path.
                NumDevices = data[0] & 0b0111;
                HasGroupId = (data[0] & 0b0100000) > 0 ? 1 : 0;
                // Reads NumDevices × 2 address bytes; for example, a count of 2 reads 4 bytes.
                data = new byte[NumDevices*2];  ByteUtils.copyBytes(msg, index, data, 0, NumDevices*2, false); index += NumDevices*2;
                command.put("NumDevices", new byte[]{(byte)(NumDevices & 0xFF)});
                command.putRange("DeviceAddresses", data, 2, NumDevices);
                command.put("HasGroupId", new byte[]{(byte)HasGroupId});
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Stores only the opcode; no tid entry is added.
            case 108: command = new DeviceCommand("Beacon_ProxyModelApi.getStatus", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(108, data, 0, 1, false);
                command.put("opcode", data);
                break;
            // Parameterless; opcode and tid only.
            case 110: command = new DeviceCommand("Beacon_ProxyModelApi.getDevices", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(110, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // CompanyCode 2, TypeEncoding 2, Size 1, ObjectVersion 3 and TargetDestination 2 make
            // 10 parameter bytes, so at least 13 with a one-byte opcode. No tid entry is added.
            case 26: command = new DeviceCommand("Large_Object_TransferModelApi.announce", address, (byte)0, null);
                data = new byte[1]; ByteUtils.writeInt(26, data, 0, 1, false);
                command.put("opcode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("CompanyCode", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("TypeEncoding", data);
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("Size", data);
                data = new byte[3];  ByteUtils.copyBytes(msg, index, data, 0, 3, false); index += 3;
                command.put("ObjectVersion", data);
                data = new byte[2];  ByteUtils.copyBytes(msg, index, data, 0, 2, false); index += 2;
                command.put("TargetDestination", data);
                break;
            // With the 2-byte opcode and one skipped byte, State is msg[5], so at least 6 bytes.
            case 35073: command = new DeviceCommand("PowerModelApi.setState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35073, data, 0, 2, false);
                command.put("opcode", data);
                // the first byte is not stored
                index++;
                data = new byte[1];  ByteUtils.copyBytes(msg, index, data, 0, 1, false); index++;
                command.put("State", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Two-byte opcode with no parameters.
            case 35075: command = new DeviceCommand("PowerModelApi.toggleState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35075, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
                command.put("tid", data);
                break;
            // Parameterless, like case 35075.
            case 35076: command = new DeviceCommand("PowerModelApi.getState", address, (byte)0, null);
                data = new byte[2]; ByteUtils.writeInt(35076, data, 0, 2, false);
                command.put("opcode", data);
                data = new byte[1];  data[0]=0; 
            	command.put("tid", data);
                break;
        }
        // Null here means no case matched; a matched case returns its command even when bytes
        // after its last field were left unread.
        return command;
    }
}
