/*
 * Maps peripheral kinds to the numeric ids 1 to 5. getPeripheralType scans every constant for a
 * match and falls back to OTHERS, so 2 yields LIGHT and 9 yields OTHERS.
 */
package com.dratalor.syrotix.model;

public enum PeripheralType implements Data {
    FAN(1),
    LIGHT(2),
    GEYSER(3),
    MOSQUITO_REPELLENT(4),
    OTHERS(5);

    private int peripheralValue;

    PeripheralType(int mode) {
        this.peripheralValue = mode;
    }

    public static PeripheralType getPeripheralType(int mode) {
        for (PeripheralType type : values()) {
            if (type.peripheralValue == mode) {
                return type;
            }
        }
        return OTHERS;
    }

    public int getValue() {
        return peripheralValue;
    }
}
