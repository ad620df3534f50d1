package auth;

/**
 * Authentication state of the gateway session.
 */
public enum AuthenticationStatus {
    NOT_AUTHENTICATED,
    AUTHENTICATION_INPROGRESS,
    AUTHENTICATION_FAILED,
    AUTHENTICATION_EXPIRED
}
