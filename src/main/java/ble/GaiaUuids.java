package ble;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The GATT services the app knows by name. */
public final class GaiaUuids {

    private static final Map<String, UUID> SERVICES = new HashMap<>();

    static {
        SERVICES.put("CSR GAIA", UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5"));
    }

    private GaiaUuids() {
    }

    /** @return The UUID of the named service, or null when the name is unknown. */
    public static UUID fromName(String name) {
        return SERVICES.get(name);
    }
}
