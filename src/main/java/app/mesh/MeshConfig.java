package app.mesh;

/**
 * Settings of the gateway REST client: the channel requests travel on, the secure-channel path
 * on the gateway and the long-running request (status_url) polling.
 */
public final class MeshConfig {

    public enum ChannelType {
        /** Plain REST calls to the cloud. */
        CHANNEL_REST,
        /** Encrypted envelopes posted to the gateway's secure channel. */
        CHANNEL_GATEWAY
    }

    private static ChannelType channel = ChannelType.CHANNEL_REST;
    private static final String serverUrl = "/secure";
    private static int responseLinkMaxEnquiry = 10;
    private static int linkPollingInterval = 1000;
    private static int firstPollDelay = 1;

    private MeshConfig() {
    }

    public static ChannelType getChannel() {
        return channel;
    }

    public static void setChannel(ChannelType channelType) {
        channel = channelType;
    }

    /** Path of the gateway's secure channel; the session id is appended to it. */
    public static String getServerUrl() {
        return serverUrl;
    }

    /** Number of polls of a status_url before the last reply is handed on. */
    public static int getResponseLinkMaxEnquiry() {
        return responseLinkMaxEnquiry;
    }

    public static void setResponseLinkMaxEnquiry(int attempts) {
        responseLinkMaxEnquiry = attempts;
    }

    /** Pause between two polls, in milliseconds. */
    public static int getLinkPollingInterval() {
        return linkPollingInterval;
    }

    public static void setLinkPollingInterval(int millis) {
        linkPollingInterval = millis;
    }

    /** Wait before the first poll, in seconds. */
    public static int getFirstPollDelay() {
        return firstPollDelay;
    }

    public static void setFirstPollDelay(int seconds) {
        firstPollDelay = seconds;
    }
}
