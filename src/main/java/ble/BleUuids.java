package ble;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The GATT characteristics and descriptors the app knows by name. */
public final class BleUuids {

    private static final Map<String, UUID> CHARACTERISTICS = new HashMap<>();

    static {
        CHARACTERISTICS.put("CSR GAIA Command Endpoint", UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5"));
        CHARACTERISTICS.put("CSR GAIA Response Endpoint", UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5"));
        CHARACTERISTICS.put("CSR GAIA Data Endpoint", UUID.fromString("00001103-d102-11e1-9b23-00025b00a5a5"));
        CHARACTERISTICS.put("Client Characteristic Configuration", UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
    }

    private BleUuids() {
    }

    /** @return The UUID of the named characteristic or descriptor, or null when unknown. */
    public static UUID fromName(String name) {
        return CHARACTERISTICS.get(name);
    }
}
