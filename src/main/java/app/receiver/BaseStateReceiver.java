/*
 * Stores the local broadcast manager, intent filter and context given at construction for
 * subclasses typed by a state type, plus an empty listener set and a registration flag that starts
 * false.
 */
package app.receiver;

import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseStateReceiver<StateT> {

    protected final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;
    private final Context context;
    private final IntentFilter filter;
    private final Set<Object> listeners = new HashSet<>();
    /**
     * Being volatile, a write to this flag on one thread is visible to reads on other threads.
     */
    private volatile boolean registered = false;

    protected BaseStateReceiver(androidx.localbroadcastmanager.content.LocalBroadcastManager manager,
                                IntentFilter filter,
                                Context context) {
        this.manager = manager;
        this.filter = filter;
        this.context = context;
    }
}
