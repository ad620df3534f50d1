/*
 * Holds three fixed integer resource ids as compile-time constants.
 */
package app.resource;

public final class ResourceIds {
    public static final int resourceIdOne = 0x7f070094;
    public static final int resourceIdTwo = 0x7f070095;
    public static final int resourceIdThree = 0x7f070096;
}
