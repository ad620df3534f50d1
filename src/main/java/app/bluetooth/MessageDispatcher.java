/*
 * Filters messages from the mesh service by destination, attaches any pending value for the
 * message's request id, and forwards the bundle under the message's what code to the app's bundle
 * cache.
 */
package app.bluetooth;

import android.os.Bundle;
import android.os.Message;

import com.dratalor.syrotix.ui.SmartHomeApp;

import app.syrotix.util.AppLog;

class MessageDispatcher {

    public void dispatch(MeshConnectionThread connection, Message message) {
        // Bundle.getInt gives 0 for a missing key, so a message with no destination passes the
        // filter and one with no request id skips the lookup.
        int requestId = message.getData().getInt("MESHREQUESTID");
        int messageID = message.getData().getInt("DESTDEVICEID");

        // Only messages for destination 0 or 32768 are handled
        if (!(messageID == 0 || messageID == 32768)) {
            return;
        }

        Bundle bundle = message.getData();
        AppLog.debug("CSRHttpClient", "Message received: " + message.what);
        if (requestId != 0) {
            int action = connection.getPendingValue(requestId);
            if (action != 0) {
                bundle.putInt("abc", action);

                // message type 216 keeps its pending request
                if (message.what != 216)
                    connection.removeRequest(requestId);
            }
            bundle.remove("MESHREQUESTID");
        }

        SmartHomeApp.getBundleCache().dispatch(message.what, bundle);
    }
}
