/*
 * Runs a Looper thread that turns Messages into work for per-machine StateMachine connections.
 * Incoming packets (what 1), single sends (what 2) and packet batches (what 4) are mapped by
 * subclass hooks to a machine id, then given to the machine already serving it, a reused idle
 * machine or a new one; when parallel work is off or ten machines exist they wait in pendingQueue.
 * A what 3 message idles a machine and starts one queued item, and other codes go to
 * callbackHandler. startWithHandler must come first, since senders block in getHandler until run
 * builds the handler.
 */
package app.mesh2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

abstract class PacketWorker extends Thread {
    /**
     * Shared by all workers; it starts at 1 and wraps through negative values after
     * Integer.MAX_VALUE, so generateRequestId can return negative ids but skips 0.
     */
    private static AtomicInteger requestIdCounter = new AtomicInteger(1);

    private static enum Direction {
        SEND,
        RECEIVE,
    }

    /**
     * Holds everything needed to replay startSingle or startMulti later, when a what 3 message
     * releases the item; multi chooses which of the two.
     */
    class QueuedPacket {
        Direction direction;
        long machineId;
        MeshPacket[] packets;
        boolean multi;
        int stateId;

        int expectedClientResponse;
        int expectedProcessorResponse;
        Bundle stateData;

        int requestId;

        public QueuedPacket(Direction direction, long machineId, MeshPacket packet, int stateId, int expectedProcessorResponse, int expectedClientResponse, int requestId, Bundle stateData) {
            this.direction = direction;
            this.machineId = machineId;
            this.packets = new MeshPacket[]{packet};
            this.multi = false;

            this.stateId = stateId;
            this.expectedProcessorResponse = expectedProcessorResponse;
            this.expectedClientResponse = expectedClientResponse;

            this.requestId = requestId;
            if (stateData != null) {
                this.stateData = stateData;
            }
        }

        public QueuedPacket(Direction direction, long machineId, MeshPacket[] packets, int stateId, int expectedProcessorResponse, int expectedClientResponse, int requestId, Bundle stateData) {

            this.direction = direction;
            this.machineId = machineId;
            if (packets != null) {
                // Shallow copy: later changes to the caller's array do not alter the queued batch,
                // but the packets themselves are shared. A null array leaves packets null.
                this.packets = Arrays.copyOf(packets, packets.length);
            }
            this.multi = true;

            this.stateId = stateId;
            this.expectedProcessorResponse = expectedProcessorResponse;
            this.expectedClientResponse = expectedClientResponse;
            this.requestId = requestId;
            if (stateData != null) {
                this.stateData = stateData;
            }
        }

    }

    /**
     * When false, a new transaction starts only while activeConnections is empty; otherwise it
     * waits in pendingQueue.
     */
    private boolean allowParallel = false;

    Handler callbackHandler = null;
    abstract int getDeviceId(MeshPacket packet);
    abstract long resolveMessage(int deviceId, MeshPacket packet, boolean isClient);
    abstract long resolveFromArray(int deviceId, MeshPacket[] packets, boolean isClient);
    abstract StateMachine createConnection(long interaction);
    abstract boolean isFilterable(MeshPacket packet);
    abstract int readType(MeshPacket packet);
    AtomicInteger activeThreadCount;
    /**
     * Machines currently serving a machine id; the handler checks it to route packets and to
     * decide whether to start or queue work.
     */
    Map<Long, StateMachine> activeConnections;
    /**
     * Finished machines kept for reuse; startSingle and startMulti take from index 0 before
     * creating new ones.
     */
    List<StateMachine> idleConnections;
    List<QueuedPacket> pendingQueue;

    Handler handler;
    private AtomicBoolean started = new AtomicBoolean(false);

    PacketWorker(boolean allowParallel) {
        this.allowParallel = allowParallel;
    }

    void forwardPacket(MeshPacket packet) {
        MeshManager.getInstance().sendPacket(packet);
    }

    private void enqueueSingle(Direction direction, long machineId, MeshPacket packet, int stateId, int expectedProcessorResponse, int expectedClientResponse, int requestId, Bundle stateData) {
        QueuedPacket queuedPacket = new QueuedPacket(direction, machineId, packet, stateId, expectedProcessorResponse, expectedClientResponse, requestId, stateData);
        pendingQueue.add(queuedPacket);
    }

    private void startSingle(Direction direction, long machineId, MeshPacket packet, boolean last, int stateId, int expectedProcessorResponse, int expectedClientResponse, int requestId, Bundle bundle) {
        StateMachine stateMachine;

        // An idle machine is reinitialized for the new id and does not count toward the limit of
        // ten created machines.
        if (idleConnections.size() > 0) {
            stateMachine = idleConnections.get(0);
            idleConnections.remove(0);
            stateMachine.initialize(machineId);
        } else {
            // With ten or more machines created and none idle, the work is queued and runs when a
            // what 3 message frees a machine.
            if (activeThreadCount.get() >= 10) {
                enqueueSingle(direction, machineId, packet, stateId, expectedProcessorResponse, expectedClientResponse, requestId, bundle);
                return;
            }
            stateMachine = createConnection(machineId);
            stateMachine.start();
            activeThreadCount.incrementAndGet();
        }
        // put replaces any machine already registered under this id, which happens when
        // allowParallel lets a second send start for a busy id.
        activeConnections.put(machineId, stateMachine);
        if (direction == Direction.SEND) {
            stateMachine.sendPacketWithState(packet, stateId, expectedProcessorResponse, expectedClientResponse, requestId, bundle);
        } else if (direction == Direction.RECEIVE) {
            stateMachine.receivePacket(packet);
        }
    }

    private void enqueueMulti(Direction direction, long machineId, MeshPacket[] packets, int stateId, int expectedProcessorResponse, int expectedClientResponse, int requestId, Bundle stateData) {
        QueuedPacket queuedPacket = new QueuedPacket(direction, machineId, packets, stateId, expectedProcessorResponse, expectedClientResponse, requestId, stateData);
        pendingQueue.add(queuedPacket);
    }

    private void startMulti(Direction direction, long machineId, MeshPacket[] packets, boolean last, int stateId, int expectedProcessorResponse, int expectedClientResponse, int requestId, Bundle bundle) {
        StateMachine stateMachine;

        if (idleConnections.size() > 0) {
            stateMachine = idleConnections.get(0);
            idleConnections.remove(0);
            stateMachine.initialize(machineId);
        } else {
            if (activeThreadCount.get() >= 10) {
                enqueueMulti(direction, machineId, packets, stateId, expectedProcessorResponse, expectedClientResponse, requestId, bundle);
                return;
            }
            stateMachine = createConnection(machineId);
            stateMachine.start();
            activeThreadCount.incrementAndGet();
        }
        activeConnections.put(machineId, stateMachine);
        // Every caller passes SEND here, so a batch is always sent as one transaction.
        if (direction == Direction.SEND) {
            stateMachine.sendMultiPacketWithState(packets, stateId, expectedProcessorResponse, expectedClientResponse, requestId, bundle);
        }
    }

    private boolean deliverToConnection(int requestId, boolean force) {
        // Only running transactions are searched; the first machine whose handle equals the
        // request id gets the cancel, and false means no running machine matched.
        for (StateMachine worker : activeConnections.values()) {
            if (worker.getUniqueHandle() == requestId) {
                worker.sendForceCancel(force);
                return true;
            }
        }
        return false;
    }

    public static int generateRequestId() {
        // 0 is never handed out as a request id
        int i = requestIdCounter.getAndIncrement();
        // Example: a counter reading 0 after wrap-around is skipped and 1 is returned instead.
        if (i == 0) {
            i = requestIdCounter.getAndIncrement();
        }
        return i;
    }

    void startWithHandler(Handler handler) {
        this.callbackHandler = handler;
        // The started flag makes repeat calls only refresh callbackHandler; the NEW check avoids
        // IllegalThreadStateException, since a thread that has run cannot be started again even
        // after shutdown resets the flag.
        if (started.compareAndSet(false, true) && this.getState() == State.NEW) {
            super.start();
        }
    }

    boolean cancelRequest(int requestId, boolean force) {
        // search the queue first, then search the active transactions
        for (QueuedPacket packet : pendingQueue) {
            if (packet.requestId == requestId) {
                // Removing inside the for-each works only because the loop returns at once, before
                // the iterator is used again.
                pendingQueue.remove(packet);
                return true;
            }
        }
        return deliverToConnection(requestId, force);
    }

    @Override
    public void run() {
        // The Looper must exist before WorkerHandler is created so that the handler is bound to
        // this thread.
        Looper.prepare();

        synchronized (this) {
            handler = new WorkerHandler(this);
            // Wakes any caller blocked in getHandler.
            notifyAll();
        }

        // Blocks, dispatching messages, until shutdown quits the Looper.
        Looper.loop();
    }

    void shutdown() {
        // Runs once per start; a second call finds started false and does nothing.
        if (started.compareAndSet(true, false)) {
            for (StateMachine stateMachine : activeConnections.values()) {
                stateMachine.quit2();
            }
            for (StateMachine stateMachine : idleConnections) {
                stateMachine.quit2();
            }

            activeConnections.clear();
            idleConnections.clear();
            pendingQueue.clear();

            // Quitting the Looper makes Looper.loop return so run ends; getHandler blocks here if
            // run has not yet built the handler.
            getHandler().getLooper().quit();
            interrupt();
        }
    }

    void postReceived(MeshPacket p) {
        // Packets the subclass reports as filterable are dropped; the rest go to the handler as
        // what 1, keyed by readType.
        if (!isFilterable(p)) {
            Handler h = getHandler();
            Message m = Message.obtain(h, 1);
            Bundle b = new Bundle();

            b.putInt("DEVICEIDENTIFIER", readType(p));
            b.putParcelable("PACKET", p);
            m.setData(b);
            m.sendToTarget();
        }
    }

    synchronized Handler getHandler() {
        // An interrupt is swallowed and the wait resumes, so this returns only once run has set
        // handler.
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return handler;
    }

    int sendRequest(MeshPacket packet, int stateId, Bundle bundle, int expectedClientResponse) {
        return sendRequestWithFlag(packet, stateId, bundle, expectedClientResponse, false);
    }

    int sendRequestWithFlag(MeshPacket packet, int stateId, Bundle bundle, int expectedClientResponse, boolean blockParallel) {
        // The request id is made here and returned before the handler runs, so a caller can pass
        // it to cancelRequest while the request is still queued.
        Message m = Message.obtain(getHandler(), 2);
        Bundle b = new Bundle();
        int requestId = generateRequestId();

        b.putInt("DEVICEIDENTIFIER", getDeviceId(packet));
        b.putParcelable("PACKET", packet);
        b.putInt("STATEID", stateId);
        b.putInt("UNIQUEREQUESTID", requestId);
        b.putInt("EXPECTEDCLIENTRESPONSED", expectedClientResponse);
        b.putBundle("STATEDATA", bundle);
        b.putBoolean("BLOCKPARALLELTRANNY", blockParallel);

        m.setData(b);
        m.sendToTarget();
        return requestId;
    }

    private static class WorkerHandler extends Handler {
        /**
         * Weak reference so that pending messages do not keep the worker reachable through this
         * handler.
         */
        private final WeakReference<PacketWorker> deviceRef;

        WorkerHandler(PacketWorker device) {
            deviceRef = new WeakReference<PacketWorker>(device);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MeshPacket p = msg.getData().getParcelable("PACKET");
                    // An incoming packet goes to the machine already serving its id; otherwise it
                    // starts on a new or idle machine when parallel work is allowed or nothing
                    // runs, and is queued in any other case.
                    if (p != null) {
                        int dId = msg.getData().getInt("DEVICEIDENTIFIER");
                        long machineId = deviceRef.get().resolveMessage(dId, p, false);

                        if (deviceRef.get().activeConnections.containsKey(machineId)) {
                            deviceRef.get().activeConnections.get(machineId).receivePacket(p);
                        } else if (deviceRef.get().allowParallel || deviceRef.get().activeConnections.size() == 0) {
                            deviceRef.get().startSingle(Direction.RECEIVE, machineId, p, false, 0, 0, 0, 0, null);
                        } else {
                            deviceRef.get().enqueueSingle(Direction.RECEIVE, machineId, p, 0, 0, 0, 0, null);
                        }
                    }
                    break;
                case 2:
                    p = msg.getData().getParcelable("PACKET");
                    int deviceId = msg.getData().getInt("DEVICEIDENTIFIER");
                    long machineId = deviceRef.get().resolveMessage(deviceId, p, true);
                    int requestId = msg.getData().getInt("UNIQUEREQUESTID");
                    int stateId = msg.getData().getInt("STATEID");
                    boolean blockParallel = msg.getData().getBoolean("BLOCKPARALLELTRANNY");
                    int expectedProcessorResponse = 0;
                    int expectedClientResponse = 0;
                    // Only one expected response survives: stateId 1 reads EXPECTEDPROCESSORRSP
                    // and any other id reads EXPECTEDCLIENTRESPONSED; Bundle.getInt gives 0 for a
                    // key that was never put.
                    if (stateId == 1) {
                        expectedProcessorResponse = msg.getData().getInt("EXPECTEDPROCESSORRSP");
                    } else {
                        expectedClientResponse = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
                    }
                    Bundle stateData = null;

                    if (msg.getData().containsKey("STATEDATA")) {
                        stateData = msg.getData().getBundle("STATEDATA");
                    }
                    if (p != null) {
                        // Example with allowParallel false: a request for id 9 while id 7 runs is
                        // queued by the last branch. With blockParallel true, a request for an id
                        // that is already running is queued even when parallel work is allowed.
                        if (deviceRef.get().activeConnections.containsKey(machineId) && blockParallel) {
                            deviceRef.get().enqueueSingle(Direction.SEND, machineId, p, stateId, expectedProcessorResponse,
                                    expectedClientResponse,
                                    requestId, stateData);

                        } else if (deviceRef.get().allowParallel || deviceRef.get().activeConnections.size() == 0) {
                            deviceRef.get().startSingle(Direction.SEND, machineId, p, true, stateId, expectedProcessorResponse,
                                    expectedClientResponse,
                                    requestId, stateData);
                        } else {
                            deviceRef.get().enqueueSingle(Direction.SEND, machineId, p, stateId, expectedProcessorResponse,
                                    expectedClientResponse,
                                    requestId, stateData);
                        }
                    }
                    break;
                case 4:
                    stateId = msg.getData().getInt("STATEID");
                    MeshPacket[] packets = (MeshPacket[]) msg.getData().getParcelableArray("MULTIPLEPACKETS");

                    // The batch's machine id comes from resolveFromArray over all of its packets
                    // rather than from a single packet.
                    machineId = deviceRef.get().resolveFromArray(msg.getData().getInt("DEVICEIDENTIFIER"), packets, true);
                    blockParallel = msg.getData().getBoolean("BLOCKPARALLELTRANNY");
                    requestId = msg.getData().getInt("UNIQUEREQUESTID");

                    expectedProcessorResponse = 0;
                    expectedClientResponse = 0;
                    if (stateId == 1) {
                        expectedProcessorResponse = msg.getData().getInt("EXPECTEDPROCESSORRSP");
                    } else {
                        expectedClientResponse = msg.getData().getInt("EXPECTEDCLIENTRESPONSED");
                    }

                    stateData = null;
                    if (msg.getData().containsKey("STATEDATA")) {
                        stateData = msg.getData().getBundle("STATEDATA");
                    }
                    if (deviceRef.get().activeConnections.containsKey(machineId) && blockParallel) {
                        deviceRef.get().enqueueMulti(Direction.SEND, machineId, packets, stateId, expectedProcessorResponse,
                                expectedClientResponse,
                                requestId, stateData);
                    } else if (deviceRef.get().allowParallel || deviceRef.get().activeConnections.size() == 0) {
                        deviceRef.get().startMulti(Direction.SEND, machineId, packets, true, stateId, expectedProcessorResponse,
                                expectedClientResponse,
                                requestId, stateData);
                    }
                    break;
                case 3:
                    machineId = msg.getData().getLong("MACHINEID");
                    // The finished machine moves from active to idle, which lets the queued item
                    // started below reuse it.
                    StateMachine stateMachine = deviceRef.get().activeConnections.remove(machineId);
                    if (stateMachine != null) {
                        deviceRef.get().idleConnections.add(stateMachine);
                    }

                    // Starts at most one queued item per release: the first RECEIVE, or the first
                    // SEND whose machine id is not busy. index tracks the position because the
                    // loop is a for-each, and the break right after remove keeps the iterator from
                    // being used again. Example: a queue of [SEND for busy id 5, RECEIVE for id 8]
                    // removes and starts index 1.
                    if (deviceRef.get().pendingQueue.size() > 0) {
                        int index = 0;
                        for (QueuedPacket packet : deviceRef.get().pendingQueue) {
                            if (packet.direction == Direction.SEND) {
                                // a send whose machine is still busy stays queued
                                if (!deviceRef.get().activeConnections.containsKey(packet.machineId)) {
                                    deviceRef.get().pendingQueue.remove(index);
                                    if (!packet.multi) {
                                        deviceRef.get().startSingle(Direction.SEND, packet.machineId, packet.packets[0], true, packet.stateId, packet.expectedProcessorResponse,
                                                packet.expectedClientResponse, packet.requestId, packet.stateData);
                                    } else {
                                        deviceRef.get().startMulti(Direction.SEND, packet.machineId, packet.packets, true, packet.stateId, packet.expectedProcessorResponse,
                                                packet.expectedClientResponse, packet.requestId, packet.stateData);
                                    }
                                    break;
                                }
                            } else if (packet.direction == Direction.RECEIVE) {
                                deviceRef.get().pendingQueue.remove(index);
                                deviceRef.get().startSingle(Direction.RECEIVE, packet.machineId, packet.packets[0], false, packet.stateId, packet.expectedProcessorResponse,
                                        packet.expectedClientResponse, packet.requestId, packet.stateData);
                                break;
                            }
                            index++;
                        }
                    }
                    break;
                default:
                    final Handler handler = deviceRef.get().callbackHandler;
                    // A fresh Message is needed because the Looper recycles msg once handleMessage
                    // returns; only what and the data bundle carry over to callbackHandler.
                    Message copyMessage = Message.obtain(handler, msg.what);
                    copyMessage.setData(msg.getData());
                    copyMessage.sendToTarget();
                    break;
            }
        }
    }
}
