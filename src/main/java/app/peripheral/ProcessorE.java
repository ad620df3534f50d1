package app.peripheral;

/**
 * The handler of interface version "000D". Like "000C" (StubPeripheral) it speaks the Breeze fan
 * protocol and adds nothing to BreezeController.
 */
public class ProcessorE extends BreezeController {
}
