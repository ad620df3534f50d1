package meshlib;

/**
 * A bearer of the mesh stack: gets the bytes the stack transmits and the hint that replies are
 * awaited, so the bearer should listen continuously.
 */
public interface BearerCallback {

    /**
     * Called by the stack with a complete mesh packet to transmit.
     * @param data The packet bytes.
     */
    void onDataReceived(byte[] data);

    /**
     * @param frequentCall True while the stack expects traffic (discovery or a pending
     * transaction).
     */
    void setFrequentCall(boolean frequentCall);
}
