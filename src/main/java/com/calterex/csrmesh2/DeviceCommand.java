package com.calterex.csrmesh2;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.mesh2.ByteUtils;

/**
 * Packet holding a command to a single device.
 *
 * Devices are identified by their address (16bit number).
 * A command consists of the device id, a one-byte opcode and optional parameters.
 */
public class DeviceCommand implements Parcelable {
	
	
	//All the parts of the byte sequence of a device command, keyed by name,
	//kept in insertion order.
	private LinkedHashMap<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

	//A pair of integers stored for each part added through putRange.
    HashMap<String,Pair<Integer,Integer>> ranges = new HashMap<String,Pair<Integer,Integer>>();

    //Name of the command.
	private String name;
    
    /**
     * Accepts device ids 0 to 0xFFFF only, so the id fits the two-byte "deviceID" part, and at
     * most 10 parameter bytes.
     */
    public DeviceCommand(String commandName, int deviceIndex, byte commandCode, byte[] data) {
		//check destination device ID
        if (deviceIndex < 0 || deviceIndex > 0xFFFF)
        {
            throw new IllegalArgumentException(String.format("Device id out of range. Must be between 0x%4x and 0x%4x.", 0x0000, 0xFFFF));
        }
        if (data != null && data.length > 10)
        {
            throw new IllegalArgumentException("Data length must not be more than 10");
        }
        this.name = commandName;
        byte[] value = new byte[2];
        ByteUtils.writeInt(deviceIndex, value, 0, value.length, true);
		entries.put("deviceID", value); //device id
		entries.put("opcode", new byte[] { commandCode }); //command code
		// Null or empty data adds no "params" part, so the command serializes to 3 bytes.
		if (data != null && data.length > 0) {
			entries.put("params", data); //parameters, if any
		}
    }
	
	//Join the byte parts together into one complete array.
	byte[] serialize() {
		// The constructor's parts fill at most 2 + 1 + 10 = 13 bytes of this buffer.
		int size = 0;
		for (byte[] part : entries.values()) {
			size += part.length;
		}
		byte[] combined = new byte[size]; //scratch buffer sized to hold every part
		int index = 0;
		// A LinkedHashMap iterates in insertion order, so bytes come out as deviceID, opcode,
		// params, then any later parts.
		for(Map.Entry<String,byte[]> entry : entries.entrySet()) {
			byte[] part = entry.getValue();
			ByteUtils.copyBytes(part, 0, combined, index, part.length, false);
			index += part.length;
		}
		// Trims to the bytes actually written, e.g. 3 with no parameters.
		byte[] full = new byte[index]; //create the actual size of the combined
		ByteUtils.copyBytes(combined, 0, full, 0, index, false);
		return full;
	}
	
	//Stores a value part together with a pair of integers for it.
	public void putRange(String key, byte[] val, int start, int end){
		// The range pair is neither serialized nor parcelled, so a copy read from a parcel has no
		// ranges.
		entries.put(key, val);
		ranges.put(key, new Pair<Integer,Integer>(start,end));
	}
	
	//Writes the keys, the concatenated values and the length of each value.
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor: keys, joined bytes, per-part lengths,
		// name.
		String[] keys = entries.keySet().toArray(new String[0]);
        byte[] voids = serialize();
        byte[] length = new byte[entries.size()];
        int i = 0;
        for(Map.Entry<String,byte[]> entry : entries.entrySet()) {
        	// Each part's length is stored in a single byte.
        	length[i++] = (byte) entry.getValue().length;
        }
        dest.writeStringArray(keys);
        dest.writeByteArray(voids);
        dest.writeByteArray(length);
        dest.writeString(name);
	}

	//standard describe content
	@Override
	public int describeContents() {
		return 0;
	}
    
    //standard creator
    public static final Creator<DeviceCommand> CREATOR = new Creator<DeviceCommand>() {
    	
		public DeviceCommand[] createArray(int size) {
			return new DeviceCommand[size];
		}
		
		public DeviceCommand create(Parcel source) {
			return new DeviceCommand(source);
		}

		@Override
		public DeviceCommand createFromParcel(Parcel source) {
			return create(source);
		}

		@Override
		public DeviceCommand[] newArray(int size) {
			return createArray(size);
		}
	};
    
    //custom constructor for the parcel, following above writeToParcel
    public DeviceCommand(Parcel source) {
    	// Splits the joined bytes back into parts by the stored lengths, e.g. lengths {2,1,3} give
    	// offsets 0, 2 and 3.
    	String[] keys = source.createStringArray();
    	byte[] voids = source.createByteArray();
    	byte[] length = source.createByteArray();
    	int offset = 0;
    	for (int j = 0; j < keys.length; j++) {
			byte len = length[j];
			byte[] part = new byte[len];
			System.arraycopy(voids, offset, part, 0, len);
			offset+=len;
			entries.put(keys[j], part);
		}
    	this.name = source.readString();
	}
    
    //Stores a value part under the given key.
    public void put(String key, byte[] voids){
    	// Re-putting an existing key replaces its bytes but keeps its original position.
    	entries.put(key, voids);
    }
}
