/*
 * Handler that forwards every incoming message, together with the connection thread, to a
 * MessageDispatcher; the thread is held only weakly, so the handler does not keep it alive.
 */
package app.bluetooth;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class BridgeHandler extends Handler {

    private final WeakReference<MeshConnectionThread> connection;
    private MessageDispatcher dispatcher;

    BridgeHandler(MeshConnectionThread connection) {
        this.connection = new WeakReference<>(connection);
        this.dispatcher = new MessageDispatcher();
    }

    @Override
    public void handleMessage(Message msg) {
        dispatcher.dispatch(connection.get(), msg);
    }
}
