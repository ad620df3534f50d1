/*
 * Holds one sensor reading as a type plus a raw byte value whose length is fixed by the type. The
 * constructor looks up that length in valueLengths by the type's ordinal and allocates a zeroed
 * array. setValue later fills it, but only with an array of exactly that length. The Parcelable
 * methods write and read the ordinal followed by the bytes.
 */
package com.calterex.csrmesh2;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorData implements android.os.Parcelable
{
	public enum SensorType {
		UNKNOWN,
		INTERNAL_AIR_TEMPERATURE,
	    EXTERNAL_AIR_TEMPERATURE,
	    DESIRED_AIR_TEMPERATURE,
	    INTERNAL_HUMIDITY,
	    EXTERNAL_HUMIDITY,
	    EXTERNAL_DEWPOINT,
	    INTERNAL_DOOR,
	    EXTERNAL_DOOR,
	    INTERNAL_WINDOW,
	    EXTERNAL_WINDOW,
	    SOLAR_ENERGY,
	    NUMBER_OF_ACTIVATIONS,
	    FRIDGE_TEMPERATURE,
	    DESIRED_FRIDGE_TEMPERATURE,
	    FREEZER_TEMPERATURE,
	    DESIRED_FREEZER_TEMPERATURE,
	    OVEN_TEMPERATURE,
	    DESIRED_OVEN_TEMPERATURE,
	    SEAT_OCCUPIED,
	    WASHING_MACHINE_STATE,
	    DISH_WASHER_STATE,
	    CLOTHES_DRYER_STATE,
	    TOASTER_STATE,
	    CARBON_DIOXIDE,
	    CARBON_MONOXIDE,
	    SMOKE,
	    WATER_LEVEL,
	    HOT_WATER_TEMPERATURE,
	    COLD_WATER_TEMPERATURE,
	    DESIRED_WATER_TEMPERATURE,
	    COOKER_HOB_BACK_LEFT_STATE,
	    DESIRED_COOKER_HOB_BACK_LEFT_STATE,
	    COOKER_HOB_FRONT_LEFT_STATE,
	    DESIRED_COOKER_HOB_FRONT_LEFT_STATE,
	    COOKER_HOB_BACK_MIDDLE_STATE,
	    DESIRED_COOKER_HOB_BACK_MIDDLE_STATE,
	    COOKER_HOB_FRONT_MIDDLE_STATE,
	    DESIRED_COOKER_HOB_FRONT_MIDDLE_STATE,
	    COOKER_HOB_BACK_RIGHT_STATE,
	    DESIRED_COOKER_HOB_BACK_RIGHT_STATE,
	    COOKER_HOB_FRONT_RIGHT_STATE,
	    DESIRED_COOKER_HOB_FRONT_RIGHT_STATE,
	    DESIRED_WAKEUP_ALARM_TIME,
	    DESIRED_SECOND_WAKEUP_ALARM_TIME,
	    PASSIVE_INFRARED_STATE,
	    WATER_FLOWING,
	    DESIRED_WATER_FLOW,
	    AUDIO_LEVEL,
	    DESIRED_AUDIO_LEVEL,
	    FAN_SPEED,
	    DESIRED_FAN_SPEED,
	    WIND_SPEED,
	    WIND_SPEED_GUST,
	    WIND_DIRECTION,
	    WIND_DIRECTION_GUST,
	    RAIN_FALL_LAST_HOUR,
	    RAIN_FALL_TODAY,
	    BAROMETRIC_PRESSURE,
	    SOIL_TEMPERATURE,
	    SOIL_MOISURE,
	    WINDOW_COVER_POSITION,
	    DESIRED_WINDOW_COVER_POSITION,
	    GENERIC_1_BYTE,
	    GENERIC_2_BYTE
	}
	/**
	 * Byte length of the value for each SensorType, indexed by ordinal, so its order must follow
	 * the enum's declaration order; UNKNOWN at ordinal 0 maps to 0, giving an empty value.
	 */
	private static final int[] valueLengths = {
		0, 2, 4, 2, 1, 1, 2, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 2, 1,
		2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 2, 2, 1, 1, 1, 1, 2, 2, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 2
	};	
	private SensorType type;
	private byte[] value;
	
	/**
	 * Allocates the value at the type's length, all zeros until setValue is called.
	 */
	SensorData(SensorType t) {
	    type = t;
		value = new byte[valueLengths[t.ordinal()]];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected void setValue(byte[] val){
		if(val.length != value.length){
			throw new IllegalArgumentException("Attempt to set value with wrong length.");
		}
		// Copies the bytes instead of keeping the caller's array, so later changes to val do not
		// alter this reading.
		System.arraycopy(val, 0, value, 0, value.length);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The ordinal is written before the value, the same order the Parcel constructor reads
		// them back.
		dest.writeInt(type.ordinal());
		dest.writeByteArray(value);
	}

	public static final Parcelable.Creator<SensorData> CREATOR = new Parcelable.Creator<SensorData>() {
		@Override
		public SensorData[] newArray(int size) {
			return new SensorData[size];
		}
		@Override
		public SensorData createFromParcel(Parcel source) {
			return new SensorData(source);
		}
	};
	
	public SensorData(Parcel source){
		// Rebuilds the type from the written ordinal and takes the value array exactly as it was
		// written.
		type = SensorType.values()[source.readInt()];
		value = source.createByteArray();
	}
	
	/**
	 * ord must be 0 to 64, or ArrayIndexOutOfBoundsException is thrown.
	 */
	public static int lengthOfType(int ord){
		return valueLengths[ord];
	}
	
	protected int getValueLength(){
		// This is the length fixed at construction, which setValue requires of any new value.
		return value.length;
	}
}
