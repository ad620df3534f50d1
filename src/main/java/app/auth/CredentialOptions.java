/*
 * Immutable option set that can be attached to a Play services Api as its optional options. All
 * eight fields are final and set only by the private constructor, so only this class can create
 * instances, and the one it creates is EMPTY. The getters return the stored fields unchanged.
 */
package app.auth;

public final class CredentialOptions implements com.google.android.gms.common.api.Api.ApiOptions.Optional {

    public static final CredentialOptions EMPTY;
    private final boolean secure;
    private final boolean verified;
    private final String subject;
    private final boolean enabled;
    private final boolean trusted;
    private final String tokenId;
    /**
     * Boxed so a value can be absent. EMPTY holds null in both Long fields, so a caller that
     * unboxes getMaxAge or getStartTime to long gets a NullPointerException.
     */
    private final Long maxAge;
    private final Long startTime;

    static {
        new Builder();
        // Built once at class load: every flag false and every value null.
        EMPTY = new CredentialOptions(false, false, null, false, null, false, null, null);
    }


    public Long getMaxAge() {
        return this.maxAge;
    }

    public String getSubject() {
        return this.subject;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public String getTokenId() {
        return this.tokenId;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public boolean isTrusted() {
        return this.trusted;
    }

    /**
     * Parameter order differs from field order: tokenId comes before trusted here. Arguments must
     * follow this list, not the field declarations.
     */
    private CredentialOptions(final boolean secure,
                              final boolean verified,
                              final String subject,
                              final boolean enabled,
                              final String tokenId,
                              final boolean trusted,
                              final Long maxAge,
                              final Long startTime) {
        this.secure = secure;
        this.verified = verified;
        this.subject = subject;
        this.enabled = enabled;
        this.trusted = trusted;
        this.tokenId = tokenId;
        this.maxAge = maxAge;
        this.startTime = startTime;
    }

    public static final class Builder {
    }
}
