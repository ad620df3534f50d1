/*
 * Holds the state of one security session: nonce, session, encryption and MAC key bytes, session
 * id, retry count, expiry time and an authenticated flag. Only the flag, retry count and expiry
 * time have setters here. The byte-array getters return the stored arrays themselves, so a caller
 * that changes an array changes this object's data.
 */
package app.api;

public class SessionInfo {
    private byte[] nonce;

    private byte[] sessionKey;

    private byte[] encKey;

    private byte[] macKey;

    private String sessionId;

    private int retryCount;

    private int expiryTime;

    private boolean authenticated;

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getSessionId(){
        return this.sessionId;
    }

    public byte[] getEncKey(){
        return this.encKey;
    }

    public byte[] getMacKey(){
        return this.macKey;
    }

    public byte[] getSessionKey(){
        return this.sessionKey;
    }

    public byte[] getNonce(){
        return this.nonce;
    }

    public int getRetryCount(){
        return this.retryCount;
    }

    public int getExpiryTime(){
        return this.expiryTime;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setExpiryTime(int expiryTime) {
        this.expiryTime = expiryTime;
    }
}
