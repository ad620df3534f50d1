/*
 * Subclasses BreezeController without adding or overriding anything, so it behaves as its parent.
 */
package app.peripheral;

public class StubPeripheral extends BreezeController {
}
