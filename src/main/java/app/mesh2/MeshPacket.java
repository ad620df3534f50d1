/*
 * Wraps one mesh payload with its type, retry budget, creation timestamp, index, hop count, tag
 * and a numeric id. The constructors copy any given payload, and all except the Parcel one read
 * the retry count and current time from MeshManager, so that singleton must exist first. Ids come
 * from a shared counter unless the caller supplies one. Typed reads and writes go through
 * ByteUtils at caller-given offsets, and packets order by a separate sort key. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package app.mesh2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

final class MeshPacket implements Parcelable, Comparable
{
	public static enum PacketType
	{
		UNKNOWN,
		MTL,
		MASP,
		MCP
	}
	
	/**
	 * Packets whose key is never set all keep -1 and compare as equal.
	 */
	private int sortKey = -1;

	/**
	 * Shared across all packets; the first id handed out is 1, because incrementAndGet starts from
	 * 0.
	 */
	private static AtomicLong sequenceCounter = new AtomicLong(0);

	private byte[] payload;

	private MeshPacket.PacketType type;

	private int tag;

	private int retries;

	private long packetId;

	private long timestamp;

	private int index;

	private int hopCount;
	
	MeshPacket(PacketType type, int length)
	{
		super();
		this.tag = -1;
		this.type = type;
		// Payload length is fixed here; later writes past it throw ArrayIndexOutOfBoundsException
		// rather than growing the array.
		this.payload = new byte[length];
		this.retries = MeshManager.getInstance().getRetryCount();
		this.timestamp = MeshManager.getInstance().getCurrentTime();
		this.index = 0;
		this.packetId = MeshPacket.sequenceCounter.incrementAndGet();
	}

	MeshPacket(PacketType type, byte[] payload, int index, byte hops, long packetId)
	{
		super();
		this.tag = -1;
		this.type = type;
		// Copying keeps later changes to the caller's array out of this packet.
		this.payload = new byte[payload.length];
		System.arraycopy(payload, 0, this.payload, 0, payload.length);
		this.retries = MeshManager.getInstance().getRetryCount();
		this.timestamp = MeshManager.getInstance().getCurrentTime();
		this.index = index;
		this.hopCount = hops;
		// The caller's id is used as given, so it can repeat an id the counter has already issued.
		this.packetId = packetId;	
	}
	
	MeshPacket(PacketType type, byte[] payload, int index)
	{
		super();
		this.tag = -1;
		this.type = type;
		this.payload = new byte[payload.length];
		System.arraycopy(payload, 0, this.payload, 0, payload.length);
		this.retries = MeshManager.getInstance().getRetryCount();
		this.timestamp = MeshManager.getInstance().getCurrentTime();
		this.index = index;
		this.packetId = MeshPacket.sequenceCounter.incrementAndGet();		
	}

	MeshPacket(Parcel in)
	{
		super();
		this.tag = -1;
		// The type is restored by ordinal, so reordering PacketType changes what parceled packets
		// decode to.
		this.type = MeshPacket.PacketType.values()[in.readInt()];
		this.payload = in.createByteArray();
		this.retries = in.readInt();
		this.timestamp = in.readLong();
		this.index = in.readInt();
		this.packetId = in.readLong();
		this.hopCount = in.readInt();
		this.tag = in.readInt();		
	}

	int consumeRetry()
	{
		// Stops at zero: from 2 retries, successive calls return 1, 0, 0.
		if (this.retries > 0)
		{
			--this.retries;
		}
		return this.retries;
	}

	byte[] copyPayload()
	{
		byte[] copy;
		int length;
		copy = new byte[length = this.payload.length];
		System.arraycopy(this.payload, 0, copy, 0, length);
		return copy;
	}

	public int describeContents()
	{
		return 0;
	}

	public int compareTo(Object other)
	{
		// A non-MeshPacket argument throws ClassCastException from the cast.
		return compareSortKey((MeshPacket)other);
	}

	void encodeBytes(byte[] bs, int fromOffset, int toOffset, int length, boolean reverse)
	{
		ByteUtils.copyBytes(bs, fromOffset, this.payload, toOffset, length, reverse);
	}

	void readBytesInto(int offset, byte[] dest, int destOffset, int length)
	{
		System.arraycopy(this.payload, offset, dest, destOffset, length);
	}

	void writeBytes(byte[] bs, int fromOffset, int toOffset, int length)
	{
		System.arraycopy(bs, fromOffset, this.payload, toOffset, length);
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// The order here must match the Parcel constructor field for field.
		dest.writeInt(this.type.ordinal());
		dest.writeByteArray(this.payload);
		dest.writeInt(this.retries);
		dest.writeLong(this.timestamp);
		dest.writeInt(this.index);
		dest.writeLong(this.packetId);		
		dest.writeInt(this.hopCount);
		dest.writeInt(this.tag);
	}

	void setTimestamp(long seconds)
	{
		this.timestamp = seconds;
	}

	void writeLongAt(long value, int offset, int length, boolean reverse)
	{
		ByteUtils.writeLong(value, this.payload, offset, length, reverse);
	}

	int getRetries()
	{
		return this.retries;
	}

	long readLong(int offset, int length, boolean reverse)
	{
		return ByteUtils.readLong(this.payload, offset, length, reverse);
	}

	long getTimestamp()
	{
		return this.timestamp;
	}

	void setSortKey(int value)
	{
		this.sortKey = value;
	}

	byte[] readBytes(int offset, int length, boolean reverse)
	{
		return ByteUtils.copyOfRange(this.payload, offset, length, reverse);
	}

	int getIndex()
	{
		return this.index;
	}

	int getHopCount()
	{
		return this.hopCount;
	}

	int getTag()
	{
		return this.tag;
	}

	long getPacketId()
	{
		return this.packetId;
	}

	public int compareSortKey(MeshPacket other)
	{
		int value = 0;
		// Explicit comparisons give -1, 0 or 1 without the overflow a subtraction of keys could
		// cause.
		if (this.sortKey > other.sortKey)
		{
			value = 1;
		}
		else if (this.sortKey < other.sortKey)
		{
			value = -1;
		}
		return value;
	}

	byte readByte(int offset)
	{
		// Returns the signed byte, so stored values 0x80 to 0xFF come back negative.
		return this.payload[offset];
	}

	int readInt(int offset, int length, boolean reverse)
	{
		return ByteUtils.readIntFromBytes(this.payload, offset, length, reverse);
	}
	
	int getPayloadLength()
	{
		return payload.length;
	}
	
	public static final Creator<MeshPacket> CREATOR = new Creator<MeshPacket>()
	{
		@Override
		public MeshPacket createFromParcel(Parcel source)
		{
			return new MeshPacket(source);
		}

		@Override
		public MeshPacket[] newArray(int size)
		{
			return new MeshPacket[size];
		}
	};

	MeshPacket.PacketType getType()
	{
		return this.type;
	}

	void writeByte(byte value, int offset)
	{
		this.payload[offset] = value;
	}

	void writeInt(int value, int offset, int length, boolean reverse)
	{
		ByteUtils.writeInt(value, this.payload, offset, length, reverse);
	}
}
