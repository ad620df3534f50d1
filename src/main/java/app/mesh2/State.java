package app.mesh2;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is used by the StateMachine. It
 * maps an incoming opcode to a {@link PacketResponder}
 * that handles this opcode.
 * @see StateMachine
 * @see PacketResponder
 */
final class State 
{
    /**
     * Flag copied to the machine's persistent flag when
     * the machine enters this state.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    
    /**
     * Generates packets and sends them when state is changed.
     * @see #setPacketSource(BundlePacketSource)
     */
    private BundlePacketSource packetSource;
    
    /**
     * Generates multiple packets and sends them
     * when the timeout of this state runs out.
     */
    private MultiPacketSource multiPacketSource;
    
    /**
     * Responder if no other responder is found.
     */
    private PacketResponder defaultResponder;
    
    /**
     * A label of this State.
     */
    private String name;

    /**
     * Flags of this state, -1 if none were given.
     */
    private int flags = -1;
    
    /**
     * A collection of responders.
     */
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer, PacketResponder> handlers = new HashMap<>();

    /**
     * Creates a state.
     * @param name The name of this state
     */
    State(String name) 
    {
        // Without flags the field stays -1.
        this.name = name;
    }

    /**
     * Creates a state.
     * @param name The name of this state
     * @param flags The flags of this state
     */
    State(String name, int flags) 
    {
        this.name = name;
        this.flags = flags;
    }

    /**
     * Sets a responder for a received two-byte opcode.
     * @see PacketResponder
     */
    State putHandler16(byte b0, byte b1, PacketResponder responder) 
    {
        // The mask below removes b0's sign extension. For example, b0 0x81 and b1 0x02 give
        // 0xFFFF8102, masked to key 0x8102, the form handlePacket looks up.
        int key = ((int)b0 << 8) | ((int)b1 & 0xFF);
        key &= 0xFFFF;
        this.handlers.put(key, responder);
        return this;
    }

    /**
     * Sets a responder for a received one-byte opcode.
     * @see PacketResponder
     */
    State putHandler8(byte op, PacketResponder responder) 
    {
        this.handlers.put((int)op, responder);
        return this;
    }

    /**
     * Sets a default responder. The default responder will be used
     * if there is no other responder set for some opcode
     * received in this State.
     * @param packetResponder The invoked responder
     * @return The current state.
     */
    State setDefaultResponder(PacketResponder packetResponder) 
    {
        // The setters return this, so a state added with addState can be configured in one chain.
        this.defaultResponder = packetResponder;
        return this;
    }

    /**
     * Sets a packet source for this state to send
     * when Mesh Stack transits into this state.
     * @param packetSource The generated packets
     * @return The current state.
     */
    State setPacketSource(BundlePacketSource packetSource) 
    {
        this.packetSource = packetSource;
        return this;
    }

    /**
     * Sets a packet source for this state to send
     * when the timeout of this state runs out.
     * @param multiPktSource The generated packets
     * @return The current state.
     */
    State setMultiPacketSource(MultiPacketSource multiPktSource) 
    {
        this.multiPacketSource = multiPktSource;
        return this;
    }

    /**
     * Gets a packet sources in this State.
     * @return The multi packet source in this state.
     */
    MultiPacketSource getMultiPacketSource() 
    {
        // May be null; the timeout then retries or drops the current packet instead.
        return this.multiPacketSource;
    }

    /**
     * Gets a packet source of this State.
     * @return The packet source of the current state, or null.
     */
    BundlePacketSource getPacketSource() 
    {
        return this.packetSource;
    }

    /**
     * Checks if the ready flag of this state is set.
     * @return If the current state is ready or not.
     */
    public boolean isReady() 
    {
        return this.ready.get();
    }

    public void markReady() 
    {
        // Nothing here clears the flag. StateMachine.changeState copies it into its persistent
        // flag each time it enters this state.
        this.ready.set(true);
    }

    /**
     * Returns default responder.
     * The default responder will be used
     * if there is no other responder set for some opcode
     * received in this State.
     * @return The invoked responder
     */
    PacketResponder getDefaultResponder() 
    {
        return this.defaultResponder;
    }

    /**
     * Gets a responder for an opcode.
     * @return The responder for received opcode, or the default
     * responder. This may be null.
     * @see #getDefaultResponder()
     */
    PacketResponder getHandler(int key) 
    {
    	PacketResponder handler = this.handlers.get(key);
        // Falls back to the default responder. If both are missing, StateMachine sends nothing and
        // resets only when in its initial state.
        return ( handler == null ? this.getDefaultResponder() : handler );
    }

    /**
     * Converts this state to a string.
     * @return The name of this state.
     */
    @Override
    public String toString() 
    {
        return this.name;
    }
}
// end of the class.
