/*
 * Keeps one eagerly created SessionManager holding a SessionInfo that starts unauthenticated. It
 * also tracks an authentication state shared by the whole class. renewSession moves that state to
 * in-progress and then straight to failed within the same call. markExpired marks the session
 * expired unless a renewal is in progress. The auth flags are read from Crypto once, when the
 * class is initialized.
 */
package app.api;

import auth.AuthenticationStatus;
import app.mesh.Crypto;

/**
 * Singleton app.api.SessionManager to handle & store Session data
 */

public class SessionManager  {
    private static final int authFlags = Crypto.getAuthFlags();
    private static AuthenticationStatus authState = AuthenticationStatus.NOT_AUTHENTICATED;
    private static SessionManager INSTANCE = new SessionManager();
    private SessionInfo sessionData;

    // private Constructor
    private SessionManager() {
        sessionData = new SessionInfo();
        sessionData.setAuthenticated(false);

    }

    public synchronized static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the session renewal, which fails because the required data is missing.
     */
    public void renewSession(){
        // The in-progress state lasts only until the failed assignment below. A markExpired call
        // from another thread in that window leaves the state unchanged.
        authState = AuthenticationStatus.AUTHENTICATION_INPROGRESS;
        AppLog.debug("MeshSecurityApiImpl"," ~~~~~~~~~ Session renewal start ~~~~~~~~~");

        AppLog.debug("MeshSecurityApiImpl","Required data - MeshId, AppId, DeviceId or Listener missing.");

        authState = AuthenticationStatus.AUTHENTICATION_FAILED;

    }

    /**
     * An expiry reported during a renewal is ignored, so that the renewal's own outcome decides
     * the state.
     */
    public void markExpired(){
        if (authState != AuthenticationStatus.AUTHENTICATION_INPROGRESS){
            authState = AuthenticationStatus.AUTHENTICATION_EXPIRED;
        }
    }

    public SessionInfo getSessionData(){
        return this.sessionData;
    }


}
