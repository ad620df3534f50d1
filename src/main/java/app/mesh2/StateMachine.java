package app.mesh2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class of the mesh stack's state machines. Each machine runs
 * its own looper thread and drives a transaction through its {@link State}s.
 * @see MeshManager
 * @see State
 */
abstract class StateMachine extends Thread 
{
	/**
     * Handle of the current request.
     */
    private int uniqueHandle;
    
    /**
     * Copied from the ready flag of the current state. If set,
     * a cancel is handled locally instead of being reported.
     */
    private boolean persistent;
    
    /**
     * If True, the machine resets after it responded to a packet.
     */
    private boolean finishRequested;

    /**
     * Id of the current state.
     */
    private int stateId;
       
    /**
     * Handler of the worker looper thread.
     */
    private Handler workerHandler;
    
    /**
     * Whether this machine has marked the manager as busy.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);
    
    /**
     * Opcode of the expected response.
     */
    private int expectedOp = 0; 
    
    /**
     * Response code given by the client.
     */
    private int clientResponse = 0;
    
    /**
     * Packet that waits for a response or a retry.
     */
    private MeshPacket currentPacket;
    
    /**
     * Set by the constructor; reset returns here and initialize sets it directly.
     */
    private int initialStateId;
    /**
     * Receives message 3 with MACHINEID on every reset and message 225 on a reported cancel. It is
     * also passed to McpMessageProcessor.dispatch.
     */
    private Handler replyHandler;
    /**
     * When false, the next timeout drops the current packet instead of retrying it. initialize
     * sets it back to true.
     */
    private boolean running;
    /**
     * Data bundle of the last request.
     */
    private Bundle lastBundle;
    
    /**
     * Identifier of this machine, reported when a transaction completes.
     */
    private long machineId = 0;
    
    /**
     * Id of the last handled packet.
     */
    private long lastTimestamp;
    
    /**
     * Runs when no reply arrived in time: sends the packets of the
     * state's multi packet source, retries the current packet or drops it.
     */
    private final Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			// A multi packet source takes priority over retrying currentPacket. Its packets are
			// resent in the current state through message 4.
			if(getCurrentState() != null && getCurrentState().getMultiPacketSource() != null) {
                MeshPacket[] packets = getCurrentState().getMultiPacketSource().getPackets();

                if (packets == null || packets.length == 0) {
                    reset();
                } else {
                    for (MeshPacket packet : packets) {
                        onPacketSent(packet);
                    }

                    sendMultiPacketMessage(packets);
                }
			} else {
                // The current packet is dropped when the machine is not running, nothing is
                // pending, or its retries are used up.
                if (!running || currentPacket == null || currentPacket.getRetries() <= 0) {
                    if (currentPacket != null) {
                        onPacketDropped(currentPacket);
                        currentPacket = null;
                    }

                    reset();
                } else {
                    onPacketSent(currentPacket);
                    // Resends currentPacket in the current state; case 1 consumes the retry.
                    sendPacketMessage();
                }
			}
						
		}
	};
	
	/**
     * States by id.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, app.mesh2.State> states;
    
    /**
     * If True, the machine resets instead of continuing the transaction.
     */
    private boolean cancelRequested;

    /**
     * Handles the messages of the worker thread.
     */
    private static class MessageHandler extends Handler {
        /**
         * A weak reference, so the handler does not keep the machine alive.
         */
        private final WeakReference<StateMachine> machine;

        MessageHandler(StateMachine machine) {
            // The no-argument Handler binds to the creating thread's looper: the worker thread in
            // run().
            super();
            this.machine = new WeakReference<>(machine);
        }

        @Override
        public void handleMessage(Message msg) {            
            switch(msg.what) {
                case 1: // send a packet and change state
                	MeshPacket packet = msg.getData().getParcelable("PACKET");
                	int stateId = msg.getData().getInt("STATEID");
                	int expectedRspOp = msg.getData().getInt("EXPECTEDRSPOP");
                	int clientRsp = msg.getData().getInt("CLIENTRESPONSE");
                	int uniqueHandle = msg.getData().getInt("UNIQUEHANDLE");

	                if(packet != null) {
	                    machine.get().lastTimestamp = packet.getPacketId();

	                    // setBusy returns the previous value, so only this machine's first send
	                    // marks the manager busy. With stateId 0 the packet is sent and the
	                    // machine resets.
	                    if(stateId != 0 && !machine.get().setBusy(true)) {
	                        MeshManager.getInstance().setBusy(true);
	                    }

	                    MeshManager.getInstance().sendPacket(packet);

	                    // The cancel is checked after sending, so this packet still goes out.
	                    if(machine.get().cancelRequested) {
	                    	machine.get().reset();
	                    	return;
	                    } 
	                    
	                    if(stateId != 0) {
	                        // A retry is consumed before the packet becomes current, so timeouts
	                        // count down its retries.
	                        packet.consumeRetry();
	                        machine.get().currentPacket = packet;
	                        machine.get().expectedOp = expectedRspOp;
	                        machine.get().clientResponse = clientRsp;
	                        machine.get().uniqueHandle = uniqueHandle;
	
	                        // The state change comes first: it may queue the new state's packets.
	                        // The timeout then uses the current packet's delay.
	                        machine.get().changeState(stateId);
	                        machine.get().startTimeout();
	                    } else {
	                        machine.get().reset();
	                    }
                }
                    
                break;

                case 2: // handle a received packet
                	MeshPacket pkt = msg.getData().getParcelable("PACKET");
                    if(pkt != null) {
                        machine.get().lastTimestamp = pkt.getPacketId();
                        // Any received packet restarts the timeout before it is handled.
                        machine.get().startTimeout();
                        machine.get().handlePacket(pkt);
                    }

                    break;
                case 3: // cancel the transaction
                    machine.get().sendCancel(msg.getData().getBoolean("FORCECANCEL"));

                    break;
                    
                case 4: // send multiple packets and change state
                	final MeshPacket[] packets  = (MeshPacket[])msg.getData().getParcelableArray("MULTIPACKETDATA");
                	final int state = msg.getData().getInt("STATEID");
                	final int expectedRspOpc = msg.getData().getInt("EXPECTEDRSPOP");
                	final int clientRsPns = msg.getData().getInt("CLIENTRESPONSE");
                	final int uniqueHa = msg.getData().getInt("UNIQUEHANDLE");

                    if(packets != null) {
                        long totalTimeout = MeshManager.getInstance().getPacketTimeout();
                        if (packets.length != 0)
                        {
                            // Each packet waits for all of them, e.g. 3 packets at 500 give 1500
                            // each. startTimeout uses getTimestamp as the delay. An empty array
                            // keeps the single timeout.
                            totalTimeout = packets.length * MeshManager.getInstance().getPacketTimeout();
                        }

                        if(state != 0 && !machine.get().setBusy(true)) {
                            MeshManager.getInstance().setBusy(true);
                        }

                    	for (MeshPacket pkts : packets)
                    	{
                    		pkts.setTimestamp(totalTimeout);
                            MeshManager.getInstance().sendPacket(pkts);
                            machine.get().lastTimestamp = pkts.getPacketId();
                    	}

						if (machine.get().cancelRequested)
						{
						    machine.get().reset();
                        } else {
                            if(state != 0) {
                                machine.get().expectedOp = expectedRspOpc;
                                machine.get().clientResponse = clientRsPns;
                                machine.get().uniqueHandle = uniqueHa;
                                machine.get().onMultiPacket(packets);

                                // Every packet consumes a retry, and currentPacket ends as the
                                // last one, so a plain timeout retries only that packet.
                                for (MeshPacket sentPacket : packets) {
                                    sentPacket.consumeRetry();
                                    machine.get().currentPacket = sentPacket;
                                }

                                machine.get().changeState(state);
                                machine.get().startTimeout();
                            } else {
                                machine.get().reset();
                            }
                        }
                    }
                    break;
            }
        }
    }
    
    /**
     * Cancels the current transaction. Unless the machine is persistent
     * or the cancel is forced, a cancel request is sent to the reply handler.
     * @param forceCancel If True, the transaction is finished and reset here.
     */
    private void sendCancel(boolean forceCancel)
    {
        // Unless the state is persistent or the cancel is forced, message 225 with MESHREQUESTID
        // goes to the reply handler and the machine keeps its state.
        if(!persistent && !forceCancel) {
            Message out = Message.obtain(this.getReplyHandler(), 225);
            Bundle outData = new Bundle();
            outData.putInt("MESHREQUESTID", this.getUniqueHandle());
            out.setData(outData);
            out.sendToTarget();
        } else {
        	Log.d("Mesh:StateMachine", "Transaction was cancelled");
            onFinish();
            reset();
        }
    }
    
    private void handlePacket(MeshPacket packet) {
        int opcode;
        try
        {
            opcode = getOpcode(packet);
        } catch (IllegalArgumentException e) {
            // Packets whose opcode cannot be read are ignored.
            return;
        }

        // In state 1 only the expected opcode is accepted; other states use the responder table.
        if(stateId == 1) {
            this.handleExpectedPacket(packet, opcode);
        } else {
            if(stateId == 0) {
                // A packet in state 0 re-initializes the machine with its current id.
                this.initialize(this.getMachineId());
            }

            app.mesh2.State currentState = this.states.get(this.stateId);
            opcode &= 0xFFFF;
            PacketResponder handler = currentState.getHandler(opcode);

            if(handler != null) {
                MeshPacket[] outgoingPackets = handler.respond(packet, lastBundle, opcode);

                if(outgoingPackets != null && outgoingPackets.length != 0) {
                    for(int i = 0; i < outgoingPackets.length; ++i) {
                        // Responses stay in the current state and expect no opcode.
                        this.sendPacketWithState(outgoingPackets[i], this.stateId, 0, this.clientResponse, this.uniqueHandle, this.lastBundle);
                    }
                }

                // finishRequested is read only after the responder ran, so a responder can end the
                // transaction.
                if(this.finishRequested) {
                    reset();
                }

            } else if(this.stateId == this.initialStateId) {
                reset();
            }
        }
    }
    
    /**
     * The timeout is removed before the state change so no pending retry fires afterwards.
     * Changing to the initial state may itself queue that state's packets. The manager's busy flag
     * is cleared only if this machine set it. Message 3 with MACHINEID then reports completion.
     */
    private void reset() {
        this.currentPacket = null;
        this.removeTimeout();
        this.changeState(this.initialStateId);

        if(this.setBusy(false)) {
        	MeshManager.getInstance().setBusy(false);
        }

        Message msg = Message.obtain(this.replyHandler, 3);
        Bundle bundle = new Bundle();
        bundle.putLong("MACHINEID", this.getMachineId());
        msg.setData(bundle);
        msg.sendToTarget();
    }
    
    /**
     * A constructor of the class.
     * @param initialStateId The state the machine starts in and returns to.
     * @param machineId The unique ID.
     * @param replyHandler The handler that receives completion
     * and cancel messages.
     */
    StateMachine(int initialStateId, long machineId, Handler replyHandler) 
    {
    	this.persistent = false;
    	this.cancelRequested = false;
    	this.finishRequested = false;
    	this.states = new HashMap<>();
    	this.initialStateId = initialStateId;
        this.replyHandler = replyHandler;
        this.initialize(machineId);
    }
    
    /**
     * Waits until the worker thread has created its handler.
     */ 
    private synchronized Handler getWorkerHandler() {
        // Blocks the caller until run() has created the handler, and ignores interrupts. Any send
        // called before the thread is started waits until it runs.
        while(this.workerHandler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }

        return this.workerHandler;
    }

    private void sendPacketMessage() {
    	Message msg = Message.obtain(this.getWorkerHandler(), 1);

        Bundle outData = new Bundle();
        outData.putParcelable("PACKET", currentPacket);
    	outData.putInt("STATEID", this.stateId);
    	outData.putInt("EXPECTEDRSPOP", this.expectedOp);
    	outData.putInt("UNIQUEHANDLE", this.uniqueHandle);
    	outData.putInt("CLIENTRESPONSE", this.clientResponse);
    	msg.setData(outData);
    	msg.sendToTarget();
    }
    
    /**
     * Resets the machine when the packet carries the expected opcode
     * and was dispatched.
     * @param packet The received packet.
     * @param opcode The opcode of the packet.
     */
    private void handleExpectedPacket(MeshPacket packet, int opcode) {
    	// The machine resets only if the opcode matches and dispatch reports it handled.
    	if (opcode == this.expectedOp
    		&& McpMessageProcessor.dispatch(opcode, this.replyHandler, this.uniqueHandle, packet)) {
    		this.reset();
    	}
    }
    
    private void sendMultiPacketMessage(MeshPacket[] packets) {
    	Message msg = Message.obtain(this.getWorkerHandler(), 4);
    	
    	Bundle outData = new Bundle();
    	
    	outData.putInt("STATEID", this.stateId);
    	outData.putInt("EXPECTEDRSPOP", this.expectedOp);
    	outData.putInt("UNIQUEHANDLE", this.uniqueHandle);
    	outData.putInt("CLIENTRESPONSE", this.clientResponse);
    	outData.putParcelableArray("MULTIPACKETDATA", packets);
    	
    	msg.setData(outData);
    	msg.sendToTarget();
    }

    /**
     * Passes a received packet to the worker thread.
     * @param packet The received packet.
     */
    void receivePacket(MeshPacket packet) {
        Message msg = Message.obtain(this.getWorkerHandler(), 2);
        Bundle outData = new Bundle();
        outData.putParcelable("PACKET", packet);
        msg.setData(outData);
        msg.sendToTarget();
    }

    /**
     * @return The "DeviceIdSrc" value of the last bundle, or -1.
     */
    int getDeviceIdSrc() {
        if (this.lastBundle != null) {
            return this.lastBundle.getInt("DeviceIdSrc", -1);
        }
        return -1;
    }

    /**
     * Drops the current packet and requests a finish.
     */
    void dropCurrentPacket() {
        onPacketDropped(this.currentPacket);
        this.currentPacket = null;
        requestFinish();
    }
    
    /**
     * Returns the response code that was given by the client
     * in the beginning of the transaction.
     * @return The client's response code.
     */
    int getClientResponse() {
    	return this.clientResponse;
    }
    
    /**
     * Checks if a current state is persistent. 
     * @see #persistent
     * @return If a persistent tag is set or not.
     */
    boolean isPersistent() 
    {
        return this.persistent;
    }

    /**
     * Restarts the timeout for the current packet.
     */
    protected void startTimeout() {
        // Removing first keeps at most one timeout pending. workerHandler is used directly, so
        // this needs run() to have started.
        this.removeTimeout();
        if(currentPacket != null) {
            // The delay is the packet's timestamp value, in milliseconds.
            workerHandler.postDelayed(timeoutRunnable, currentPacket.getTimestamp());
        }
    }
    
    /**
     * Adds a state with the given stateId and stateString.
     * @param stateId The ID of the state.
     * @param stateString The string id of the state.
     * @return The corresponding state of the given id.
     * @see #changeState(int)
     */
    app.mesh2.State addState(int stateId, String stateString) 
    {
        app.mesh2.State state = new app.mesh2.State(stateString);
        this.states.put(stateId, state);
        return state;
    }
    
    app.mesh2.State addStateWithFlags(int stateId, String stateString, int flags) 
    {
        app.mesh2.State state = new app.mesh2.State(stateString, flags);
        this.states.put(stateId, state);
        return state;
    }
    
    /**
     * Switch the StateMachine to a new status.
     * @param toState ID of the new status.
     */
    void changeState(int toState) {
        // Re-entering the current state is a no-op and does not rerun its packet source.
        if(this.stateId != toState) {
            this.stateId = toState;
            this.persistent = false;
            app.mesh2.State state = this.states.get(toState);
            
            if(state != null) {
                // persistent follows the new state's ready flag and is false for unknown states.
                this.persistent = state.isReady();
                BundlePacketSource packetSource = state.getPacketSource();

                if(packetSource != null) {
                    MeshPacket[] packets = packetSource.getPackets(this.lastBundle);
                    if (packets != null && packets.length != 0) {
                        for(int i = 0; i < packets.length; ++i) {
                            this.sendPacketWithState(packets[i], this.stateId, 0, this.clientResponse, this.uniqueHandle, this.lastBundle);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reset and reinitializes the current StateMachine.
     * @param machineId
     * The unique ID.
     * @see MeshManager
     */
    void initialize(long machineId) {
        // Sets the state directly without sending its packets. It leaves expectedOp,
        // clientResponse and lastBundle unchanged.
        this.stateId = this.initialStateId;
        this.persistent = false;
        this.machineId = machineId;
        this.uniqueHandle = 0;
        this.running = true;
        this.currentPacket = null;
        this.busy.set(false);
        this.finishRequested = false;
        this.cancelRequested = false;
    }

    /**
     * Sends a packet with the given state through the worker thread. 
     * @param targetPacket
     * The transmitted Packet.
     * @param stateId
     * The state to go after.
     * @param expectedRspOp
     * The expected return opCode.
     * @param clientRsPns
     * The client response to be sent if needed at the end of process.
     * @param uniqueHa
     * The unique handle ID.
     * @param ldBundle
     * The received last bundle.
     * @see MeshManager
     */
    void sendPacketWithState(MeshPacket targetPacket, int stateId, int expectedRspOp, int clientRsPns, int uniqueHa, Bundle ldBundle) {
    	// lastBundle is set on the calling thread before the message is queued.
    	this.lastBundle = ldBundle;
    	Message msg = Message.obtain(this.getWorkerHandler(), 1);
    	
    	Bundle outData = new Bundle();
    	outData.putParcelable("PACKET", targetPacket);
    	
    	outData.putInt("STATEID", stateId);
    	outData.putInt("EXPECTEDRSPOP", expectedRspOp);
    	outData.putInt("UNIQUEHANDLE", uniqueHa);
    	outData.putInt("CLIENTRESPONSE", clientRsPns);
    	msg.setData(outData);
    	msg.sendToTarget();
    }
    
    /**
     * Sends a cancel request for the current transaction to the worker Handler.
     * @param forceCancel
     * If True, the transaction is finished and reset without a cancel request
     * to the reply handler.
     * @see #sendCancel(boolean)
     * @see #run()
     */
    void sendForceCancel(boolean forceCancel)
    {
        Message msg = Message.obtain(this.getWorkerHandler(), 3);
        Bundle outData = new Bundle();
        outData.putBoolean("FORCECANCEL", forceCancel);
        msg.setData(outData);
        msg.sendToTarget();
    }
    
    /**
     * Variant of {@link #sendPacketWithState(MeshPacket, int, int, int, int, Bundle)}
     * that sends multiple packets with one state change.
     */
    void sendMultiPacketWithState(MeshPacket[] targetPackets, int stateId, int expectedRspOp, int clientRsPns, int uniqueHa, Bundle ldBundle) {
    	this.lastBundle = ldBundle;
    	Message msg = Message.obtain(this.getWorkerHandler(), 4);
    	
    	Bundle outData = new Bundle();
    	
    	outData.putInt("STATEID", stateId);
    	outData.putInt("EXPECTEDRSPOP", expectedRspOp);
    	outData.putInt("UNIQUEHANDLE", uniqueHa);
    	outData.putInt("CLIENTRESPONSE", clientRsPns);
    	outData.putParcelableArray("MULTIPACKETDATA", targetPackets);
    	
    	msg.setData(outData);
    	msg.sendToTarget();
    }
    
    /**
     * Runs the worker looper.
     */
    @Override
    public void run() {
        Looper.prepare();

        synchronized(this) {
            // Created inside the lock, and notifyAll wakes callers waiting in getWorkerHandler.
            this.workerHandler = new MessageHandler(this);
            this.notifyAll();
        }

        // Blocks until quit2 stops the looper.
        Looper.loop();
    }

    /**
     * Sets the busy flag.
     * @param busy The new value.
     * @return The previous value.
     */
    private boolean setBusy(boolean busy) 
    {
        return this.busy.getAndSet(busy);
    }
    
    /**
     * Removes a pending timeout.
     */
    private void removeTimeout() 
    {
    	this.workerHandler.removeCallbacks(timeoutRunnable);
    }
    
    /**
     * @return the machineId
     */
    long getMachineId() 
    {
        return this.machineId;
    }

    abstract void onPacketDropped(final MeshPacket packet);

    abstract int getOpcode(MeshPacket packet);

    abstract void onFinish();

    void onMultiPacket(final MeshPacket[] packets) {

    }

    void quit2() {
        // Looper.quit discards messages still queued.
        this.getWorkerHandler().getLooper().quit();
    }
    
    void onPacketSent(final MeshPacket packet) {

    }
    
    /**
     * @return the uniqueHandle
     */
    int getUniqueHandle() 
    {
        return this.uniqueHandle;
    }
    
    /**
     * @return the replyHandler
     */
    Handler getReplyHandler() 
    {
        return this.replyHandler;
    }
    
    /**
     * @return the currentState
     */
    app.mesh2.State getCurrentState() 
    {
        return this.states.get(this.stateId);
    }

    /**
     * @return the stateId
     */
    int getStateId() 
    {
        return this.stateId;
    }
    
    /**
     * @return the expected response opcode
     */
    int getExpectedOp() 
    {
        return this.expectedOp;
    }
    
    /**
     * Requests a reset after the next response was sent.
     */
    void requestFinish() 
    {
        // Cleared again only by initialize.
        this.finishRequested = true;
    }

    /**
     * Requests that the current transaction is cancelled.
     */
    void requestCancel() 
    {
        // Checked only on the worker thread, after sending in cases 1 and 4.
        this.cancelRequested = true;
    }

    void setRunning(boolean val) 
    {
        this.running = val;
    }
}
// end of the class.
