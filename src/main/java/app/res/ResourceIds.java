/*
 * Holds two fixed integer resource identifiers as compile-time constants.
 */
package app.res;

public final class ResourceIds {
	public final static int resourceIdFirst = 0x7f040027; 
	public final static int resourceIdSecond = 0x7f04019f;
}
