package bus;

/**
 * One event on the app's bundle bus: the event code (a mesh message "what" or an app code such as
 * 65532) and the data published with it, which may be null.
 */
public class BusEvent<K, V> {

    public final K code;
    public final V data;

    public BusEvent(K code, V data) {
        this.code = code;
        this.data = data;
    }
}
